/*
 * Wraps the server's answer to a survey rule check and hands out its two texts, with null turned
 * into "".
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * The answer to a survey rule check. Both texts are "" when the survey may start.
 */
public class RuleResponse extends BomTuple
{
	public RuleResponse(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getStaticText()
	{
		String text = tuple.getElemByKey("staticText").getStringVal();
		// Because null becomes "", callers can call isEmpty() on the result directly.
		return text == null ? "" : text;
	}

	public String getDynamicText()
	{
		String text = tuple.getElemByKey("dynamicText").getStringVal();
		return text == null ? "" : text;
	}
}
