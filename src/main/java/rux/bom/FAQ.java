/*
 * Reads the id, version and text of an FAQ tuple when asked. Nothing is copied, so each getter
 * shows the tuple as it stands at the time of the call.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * The current FAQ text in one language. Built on Tuple.nullTuple its getters give null or 0.
 */
public class FAQ extends BomTuple
{
	public FAQ(Tuple tuple)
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

	public String getText()
	{
		return tuple.getElemByKey("text").getStringVal();
	}
}
