/*
 * Reads the name and stage number of a project validation stage from its tuple.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * One validation stage of a project.
 */
public class ValidationStage extends BomTuple
{
	public ValidationStage(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}

	public long getStage()
	{
		return tuple.getElemByKey("stage").getIntVal();
	}
}
