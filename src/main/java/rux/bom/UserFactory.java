/*
 * Sets the web-service language for this run from the device user held in Global.
 */
package rux.bom;

import android.app.Activity;

import rux.misc.Global;
import rux.ws.WSHelper;

public class UserFactory
{
	/**
	 * Puts the device user's language in use for this run. Nothing is stored: the user keeps the
	 * lcid the server holds. It reads Global.deviceUser, not Common.getDeviceUser, because
	 * WSHelper.initDeviceUser calls it and Common.getDeviceUser may call initDeviceUser again.
	 */
	public static void setInitLcid(Activity activity)
	{
		// The cast narrows getValidLcid's result to int.
		WSHelper.lcid = (int) DeviceUserObject.getValidLcid(Global.deviceUser);
	}
}
