/*
 * Wraps a server tuple that holds one stored item of the device user, and reads its "kind" and
 * "data" string elements when asked.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * One stored data item of the device user, found by its kind.
 */
public class DeviceUserData extends BomTuple
{
	public DeviceUserData(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getKind()
	{
		return tuple.getElemByKey("kind").getStringVal();
	}

	public String getData()
	{
		return tuple.getElemByKey("data").getStringVal();
	}
}
