/*
 * Read-only view of the tuple that a server check returns; the code and the message are looked up
 * by key on every call, never cached.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * The result of an assignment check: code 0 and no message when the check passed.
 */
public class AssignmentValidationError extends BomTuple
{
	public AssignmentValidationError(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getCode()
	{
		return tuple.getElemByKey("code").getIntVal();
	}

	public String getMessage()
	{
		return tuple.getElemByKey("message").getStringVal();
	}
}
