/*
 * Reads the elements of one picklist option from its tuple, and lets the applicable mark be
 * written back into that same tuple.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * One option of a picklist.
 */
public class OptData extends BomTuple
{
	public OptData(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}

	public String getText()
	{
		return tuple.getElemByKey("text").getStringVal();
	}

	public String getPicklistRule()
	{
		String rule = tuple.getElemByKey("picklistRule").getStringVal();
		// A missing rule string becomes "", so callers can test the rule without checking for
		// null.
		return rule == null ? "" : rule;
	}

	public long getBinaryDigitPos()
	{
		return tuple.getElemByKey("binaryDigitPos").getIntVal();
	}

	public boolean getApplicable()
	{
		return tuple.getElemByKey("applicable").getBooleanVal();
	}

	public void setApplicable(boolean applicable)
	{
		tuple.putElem(new Tuple("applicable", "boolean", applicable));
	}
}
