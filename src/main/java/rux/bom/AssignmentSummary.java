/*
 * Read-only view of an assignment tuple: each getter looks its key up in the tuple on every call
 * and converts the element to a string or a date; nothing is cached or copied.
 */
package rux.bom;

import java.util.Date;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A field agent's assignment.
 */
public class AssignmentSummary extends BomTuple
{
	public AssignmentSummary(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getProjectCode()
	{
		return tuple.getElemByKey("projectCode").getStringVal();
	}

	public String getAssignmentNumber()
	{
		return tuple.getElemByKey("assignmentNumber").getStringVal();
	}

	public String getSiteName()
	{
		return tuple.getElemByKey("siteName").getStringVal();
	}

	public Date getExpectedShopDate()
	{
		return tuple.getElemByKey("expectedShopDate").getDateVal();
	}
}
