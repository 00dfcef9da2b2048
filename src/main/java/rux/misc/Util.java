/*
 * Shared helpers for activities: alerts posted to the main thread, device identity and network
 * address, the newest last-known location, bitmap and file I/O, and a clock that follows the
 * server's time. The clock needs currentServerDate and lastSavedServerBootTime set together; until
 * then getCurrentTime falls back to the device clock.
 */
package rux.misc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import rux.bom.MLHelper;
import rux.bom.SiteObject;

public class Util
{
	public static String parentActivity;
	public static boolean isDeeplinkInstance = false;
	public static boolean locationUndetected = false;
	/**
	 * The server's time as getServerTime read it, and the boot clock at that moment.
	 */
	public static Date currentServerDate;
	/**
	 * Must hold the SystemClock.elapsedRealtime value taken when currentServerDate was stored,
	 * because getCurrentTime adds the time elapsed since then.
	 */
	public static long lastSavedServerBootTime;

	/**
	 * The offline store is ready once Global.CB_READY is set; this build keeps no other store.
	 */
	public static boolean isCBReady (Activity activity)
	{
		return Global.CB_READY;
	}

	public static String formatDisplayAddress (Object site)
	{
		return SiteObject.formatAddress(site);
	}

	/**
	 * Shows a message with an OK button on the main thread, so background tasks may call it.
	 */
	public static void alert (final Activity activity, final String title, final String message, int type)
	{
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The check runs when the Runnable runs, so no dialog is shown for an activity
				// that began finishing after the call.
				if (!activity.isFinishing())
					new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(MLHelper.getOk(), null).show();
			}
		});
	}

	public static void alertNoConnection (Activity activity, String code)
	{
		// The code is appended after a space. For example, code "E1" gives the body text followed
		// by " E1".
		alert(activity, MLHelper.getNetworkErrorHeader(), MLHelper.getNetworkErrorBody() + " " + code, 0);
	}

	public static void alertNoLocationService (Activity activity)
	{
		alert(activity, MLHelper.get("locationServices"), MLHelper.get("failLocation"), 0);
	}

	public static String getIpAddress ()
	{
		try
		{
			// Returns the first non-loopback IPv4 address in interface order and skips IPv6
			// addresses. Any exception is logged and gives "", as does having no such address.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(nif.getInetAddresses()))
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
		}
		catch (Exception e)
		{
			Log.d("getIpAddress", String.valueOf(e));
		}
		return "";
	}

	public static String getAndroidID (Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceId (Activity activity)
	{
		return getAndroidID(activity.getApplicationContext());
	}

	public static void safeStartActivity (Activity activity, Class<?> cls)
	{
		try
		{
			activity.startActivity(new Intent(activity, cls));
		}
		catch (Exception e)
		{
			// Failures, such as an activity missing from the manifest, are logged with the class
			// name and not passed on.
			Log.e("safeStartActivity", cls.getName(), e);
		}
	}

	/**
	 * The most recent last known location of the enabled providers, or null.
	 */
	public static Location getLocation (Activity activity)
	{
		// Returns null unless fine or coarse location permission is granted.
		if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return null;
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true))
		{
			Location location = manager.getLastKnownLocation(provider);
			// Keeps the newest fix across the enabled providers. For example, gps at time 100 and
			// network at time 200 picks network. The result is null if no provider has a fix.
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}

	public static byte[] convertBitmapToByteArray (Bitmap bitmap)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static void writeBinFile (byte[] data, String path) throws IOException
	{
		// try-with-resources closes the stream even when write throws. An existing file at the
		// path is overwritten.
		try (FileOutputStream out = new FileOutputStream(path))
		{
			out.write(data);
		}
	}

	public static byte[] readBinFile (File file) throws IOException
	{
		return Files.readAllBytes(file.toPath());
	}

	public static void deleteQnrFiles (File dir)
	{
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a readable directory. Only direct entries are
		// deleted: non-empty subfolders stay, and failed deletes are not reported.
		if (files != null)
			for (File file : files)
				file.delete();
	}

	/**
	 * The server's clock moved on by the boot clock since it was read, or the device's clock
	 * before getServerTime has run.
	 */
	public static Date getCurrentTime ()
	{
		if (currentServerDate == null)
			return new Date();
		// Adds the boot-clock time elapsed since the server's time was read. For example, a server
		// date of 1,000,000 ms read at boot time 5,000, with the boot clock now at 65,000, gives
		// 1,060,000. The boot clock ignores changes the user makes to the wall clock.
		return new Date(currentServerDate.getTime() + SystemClock.elapsedRealtime() - lastSavedServerBootTime);
	}

	public static boolean isNum (String text)
	{
		// matches needs the whole string to be digits: "42" gives true, while "-3", "4.2" and null
		// give false.
		return text != null && text.matches("\\d+");
	}
}
