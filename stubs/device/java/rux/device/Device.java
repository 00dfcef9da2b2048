// Stand-in for the phone (stubs/): runs the app's screens under Robolectric as a device would. It
// starts the server stand-in and points the app's server setting at it, grants what a user would
// allow, launches screens, runs the main thread until the next screen or dialog, and reads the
// texts that a screen shows.
package rux.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import rux.server.StubServer;
import rux.ws.WSAsyncTask;

public class Device
{
	public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};

	private static StubServer server;

	/**
	 * A fresh server stand-in (fresh data) for each run, at the app's server setting.
	 */
	public static StubServer connect ()
	{
		if (server != null)
			server.stop();
		server = StubServer.start();
		WSAsyncTask.serverUrl = server.url();
		return server;
	}

	public static void grantPermissions ()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
	}

	public static void setLocation (double latitude, double longitude)
	{
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * Creates, starts, resumes and shows the screen, and gives its window the focus.
	 */
	public static <T extends Activity> T launch (Class<T> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
	}

	/**
	 * Runs the main thread, with the app's background work going on, until a screen is started
	 * (its intent is returned), a dialog shows (null), or the time runs out (null).
	 */
	public static Intent waitForNext (long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			if (dialog() != null)
				return null;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Runs the main thread until the condition holds or the time runs out.
	 */
	public static boolean idleUntil (java.util.function.BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/**
	 * The dialog on top, while it shows.
	 */
	public static AlertDialog dialog ()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * The texts of the views that show, in layout order.
	 */
	public static List<String> texts (View view)
	{
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect (View view, List<String> texts)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ImageView && view.getId() != View.NO_ID)
			texts.add("(image " + view.getResources().getResourceEntryName(view.getId()) + ")");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
