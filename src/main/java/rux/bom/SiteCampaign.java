/*
 * Reads the campaign id and name of one entry in a site's campaign list.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A campaign running at a site, as the site's "siteCampaigns" element lists it.
 */
public class SiteCampaign extends BomTuple
{
	public SiteCampaign(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getCampId()
	{
		return tuple.getElemByKey("campId").getIntVal();
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}
}
