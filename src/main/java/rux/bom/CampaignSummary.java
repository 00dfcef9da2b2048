/*
 * Read-only wrapper for a campaign tuple from a list. Each getter looks its key up on every call;
 * ids come back as whole numbers and the authenticate flag as a boolean.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A campaign as a list of campaigns shows it.
 */
public class CampaignSummary extends BomTuple
{
	public CampaignSummary(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}

	public String getDescription()
	{
		return tuple.getElemByKey("description").getStringVal();
	}

	public long getOrgId()
	{
		return tuple.getElemByKey("orgId").getIntVal();
	}

	public boolean getAuthenticate()
	{
		return tuple.getElemByKey("authenticate").getBooleanVal();
	}
}
