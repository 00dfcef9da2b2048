/*
 * Reads the text element of a question's subtext tuple.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * The subtext of a question.
 */
public class SubTextData extends BomTuple
{
	public SubTextData(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getText()
	{
		return tuple.getElemByKey("text").getStringVal();
	}
}
