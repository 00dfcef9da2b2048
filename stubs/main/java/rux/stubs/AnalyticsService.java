// Stand-in for the analytics service's SDK (the service itself is not rebuilt): events are only
// logged.
package rux.stubs;

import android.os.Bundle;
import android.util.Log;

public class AnalyticsService
{
	public static void logEvent (String name, Bundle params)
	{
		Log.d("AnalyticsService", name + " " + params);
	}
}
