/*
 * Reads a signed-in shopper's type and code from its tuple. Global.shopper holds the current one.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A signed-in shopper. The type is "CUSTSAT", "PROMO" or a client number.
 */
public class Shopper extends BomTuple
{
	public Shopper(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public String getShopperType()
	{
		return tuple.getElemByKey("shopperType").getStringVal();
	}

	public String getShopperCode()
	{
		return tuple.getElemByKey("shopperCode").getStringVal();
	}
}
