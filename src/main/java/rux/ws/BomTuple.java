/*
 * Base class for business objects that keep a reply tuple and hand it out.
 */
package rux.ws;

/**
 * Base of the business objects that wrap a reply tuple and read its elements by key.
 */
public class BomTuple
{
	protected Tuple tuple;

	public Tuple getTuple ()
	{
		return tuple;
	}
}
