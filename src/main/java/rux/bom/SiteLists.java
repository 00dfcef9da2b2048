/*
 * Fetches nearby sites for the current location, caches them in a static field and posts a change
 * event on the bus.
 */
package rux.bom;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class SiteLists
{
  private static List<SiteSummary> sites;
  
  
  public static List<SiteSummary> getNearbySitesAndCache(Activity act)
  {
    // Field agents send their shopper type; otherwise promo mode or an empty active client sends
    // null, and any other case sends the selected version.
    sites = WSHelper.getNearbySites(act, Util.getLocation(act),Global.isFieldAgent()?Global.shopper.getShopperType():Global.isPromo()||Global.ACTIVE_CLIENT.equals("")?null:Global.selectedVersion);
    try
	{
    	// A RuntimeException from posting is only logged, so the fetched list is still returned.
    	BusProvider.getInstance().post(new SiteListChangedEvent(sites));
	}
    catch(RuntimeException e)
	{
    	Log.d("onSiteListChanged", e.getMessage());
	}
    return sites;
  }
  
  
  
}
