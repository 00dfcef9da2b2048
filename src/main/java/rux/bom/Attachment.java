/*
 * Reads an attachment's id and stored path from its server tuple by key, on every call.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A stored file on the server; the path is what downloadFile fetches.
 */
public class Attachment extends BomTuple
{
	public Attachment(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public String getPath()
	{
		return tuple.getElemByKey("path").getStringVal();
	}
}
