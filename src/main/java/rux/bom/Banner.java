/*
 * Read-only wrapper for a banner tuple whose getters look up their keys on every call; the
 * campaign id ties the banner to its campaign.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A banner shown for a campaign.
 */
public class Banner extends BomTuple
{
	public Banner(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getCampId()
	{
		return tuple.getElemByKey("campId").getIntVal();
	}

	public String getTitle()
	{
		return tuple.getElemByKey("title").getStringVal();
	}
}
