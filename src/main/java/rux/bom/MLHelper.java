/*
 * Looks up the app's texts among its string resources at call time, through the shared Application
 * instance.
 */
package rux.bom;

import rux.app.Application;

/**
 * The app's texts by name: each key is the name of a string resource. A key without a resource
 * gives the key itself.
 */
public class MLHelper
{
	public static String get(String key)
	{
		int id = Application.instance.getResources().getIdentifier(key, "string",
				Application.instance.getPackageName());
		// getIdentifier gives 0 when no resource has that name, so get("noSuchText") returns
		// "noSuchText".
		if (id == 0)
			return key;

		return Application.instance.getString(id);
	}

	public static String getNetworkErrorHeader()
	{
		return get("networkErrorHeader");
	}

	public static String getNetworkErrorBody()
	{
		return get("networkErrorBody");
	}

	public static String getOk()
	{
		return get("ok");
	}
}
