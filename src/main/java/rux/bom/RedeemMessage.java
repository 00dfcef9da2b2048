/*
 * Reads the id, version and text of a redeem message from its tuple when asked, one element per
 * getter.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * The message shown when a reward is redeemed. Built on Tuple.nullTuple its getters give null or 0.
 */
public class RedeemMessage extends BomTuple
{
	public RedeemMessage(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public String getVersion()
	{
		return tuple.getElemByKey("version").getStringVal();
	}

	public String getMessage()
	{
		return tuple.getElemByKey("message").getStringVal();
	}
}
