/*
 * Holds a survey record as a tuple: either built on the device from the request fields, or
 * wrapping a tuple received from the server.
 */
package rux.bom;

import java.util.ArrayList;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A survey record: built on the device to ask for a new survey, or wrapping the server's reply.
 */
public class QnrDataDetails extends BomTuple
{
	public QnrDataDetails(long campId, long lcid, String siteId, long userId, Object unused, String ip)
	{
		// The new tuple carries campId, lcid, siteId, userId and ip but no "id" element, which is
		// the element getId reads.
		tuple = new Tuple("qnrDataDetails", "rux.bom.QnrDataDetails", new ArrayList<Tuple>());
		tuple.putElem(new Tuple("campId", "int", campId));
		tuple.putElem(new Tuple("lcid", "int", lcid));
		tuple.putElem(new Tuple("siteId", "string", siteId));
		tuple.putElem(new Tuple("userId", "int", userId));
		tuple.putElem(new Tuple("ip", "string", ip));
	}

	public QnrDataDetails(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getCampId()
	{
		return tuple.getElemByKey("campId").getIntVal();
	}
}
