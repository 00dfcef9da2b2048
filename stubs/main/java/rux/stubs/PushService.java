// Stand-in for the push-notification service's SDK (the service itself is not rebuilt): the tags
// the app sets are kept in memory and logged.
package rux.stubs;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PushService
{
	private static final Map<String, String> tags = new HashMap<String, String>();

	public static synchronized void sendTag (String key, String value)
	{
		tags.put(key, value);
		Log.d("PushService", "tag " + key + "=" + value);
	}
}
