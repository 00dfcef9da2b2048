/*
 * Wraps a site's open-hours tuple and hands out the hour text of one day at a time.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A site's open hours: one element per day, each a text of "0"/"1" hour flags.
 */
public class OpenHours extends BomTuple
{
	public OpenHours(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getOpenHour(String day)
	{
		String hours = tuple.getElemByKey(day).getStringVal();
		// A day with no string value gives "" rather than null.
		return hours == null ? "" : hours;
	}
}
