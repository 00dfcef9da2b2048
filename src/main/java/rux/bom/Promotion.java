/*
 * Reads a promotion's id, title and description from its server tuple each time a getter is
 * called.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A promotion of the client; its image is fetched by its id.
 */
public class Promotion extends BomTuple
{
	public Promotion(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public String getTitle()
	{
		return tuple.getElemByKey("title").getStringVal();
	}

	public String getDescription()
	{
		return tuple.getElemByKey("description").getStringVal();
	}
}
