/*
 * Reads the id, title and text of one user-guide page from its tuple when asked.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * One page of the user guide.
 */
public class UserGuide extends BomTuple
{
	public UserGuide(Tuple tuple)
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

	public String getText()
	{
		return tuple.getElemByKey("text").getStringVal();
	}
}
