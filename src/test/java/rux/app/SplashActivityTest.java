/*
 * Robolectric tests that drive SplashActivity from a launcher intent or a site deep link and check
 * which screen it starts. Each test begins with AppState.reset. The Device helpers launch
 * activities, grant permissions, return the next started intent and read dialog texts. The tests
 * cover the permission flow, the progress and logo views, the no-network dialog and deep-link
 * routing. The deepLink helper stores the launched splash in linked, and later asserts read the
 * Global and WSHelper statics that the splash filled in.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import rux.AppState;
import rux.bom.QnrDataDetails;
import rux.device.Device;
import rux.misc.Global;
import rux.ws.WSHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	/**
	 * The intent the home screen sends; the deep-link tests use an ACTION_VIEW intent instead.
	 */
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	/**
	 * The splash from the latest deepLink call, used as context for submitSurvey and checked to
	 * still be running.
	 */
	private SplashActivity linked;

	@Before
	public void setUp ()
	{
		AppState.reset();
	}

	@Test
	public void grantedPermissionsRegisterTheDeviceUserAndOpenMain ()
	{
		Device.grantPermissions();
		Device.launch(SplashActivity.class, LAUNCHER);
		assertEquals(MainActivity.class.getName(), Device.waitForNext(30000).getComponent().getClassName());
		assertNotNull(Global.deviceUser);
		assertTrue(WSHelper.userId > 0);
		// The user id stored in the preferences under "kodoDeviceUserId" must match the one
		// WSHelper holds.
		assertEquals(WSHelper.userId, Application.mPrefs.getLong("kodoDeviceUserId", 0));
	}

	@Test
	public void deniedPermissionsAskAgainThenOpenTheAppSettingsAndStartOnceGrantedThere ()
	{
		// setup() runs the activity up to resumed without granted permissions, so a permission
		// request is left pending for deny to answer.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, LAUNCHER).setup();
		SplashActivity splash = controller.get();
		ShadowActivity.PermissionsRequest first = deny(splash);
		List<String> texts = Device.texts(Device.dialog().getWindow().getDecorView());
		assertTrue(texts.contains("Permission required"));
		// Index 1 assumes the dialog's title is its first text and the message its second.
		String message = texts.get(1);
		assertTrue(message, message.startsWith("This app needs the following permissions to work:"));
		assertTrue(message, message.contains("- Location services\nYour location is used to find the sites near you."));
		assertTrue(message, message.contains("- Files and folders\n"));

		click(AlertDialog.BUTTON_POSITIVE, "Ask again");
		// "Ask again" issues a new request, so the last requested permission is a different object
		// from the first one.
		assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
		deny(splash);
		// After the second denial the positive button changes to "Go to settings", which opens the
		// app details screen for package rux.app.
		click(AlertDialog.BUTTON_POSITIVE, "Go to settings");
		Intent settings = Device.waitForNext(2000);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:rux.app", settings.getDataString());

		Device.grantPermissions();
		// Without this, waitForNext would return an intent queued earlier instead of the screen
		// started after resume.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission requests
		// Going back through stop, restart and resume is what returning from the settings screen
		// looks like; with permissions now granted, start-up continues.
		controller.pause().stop().restart().resume();
		assertEquals(MainActivity.class.getName(), Device.waitForNext(30000).getComponent().getClassName());
	}

	@Test
	public void denialCountCarriesOverLaunchesAndExitFinishes ()
	{
		SplashActivity splash = Device.launch(SplashActivity.class, LAUNCHER);
		deny(splash);
		click(AlertDialog.BUTTON_NEGATIVE, "Exit the app");
		// Exit finishes the splash without starting another screen.
		assertTrue(splash.isFinishing());

		deny(Device.launch(SplashActivity.class, LAUNCHER));
		// The very first denial of the new launch already offers settings, so the denial count
		// survives the end of the previous activity instance.
		assertEquals("Go to settings", Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void client78ShowsTheProgressUpTo100 ()
	{
		// Set after reset and before launch; only this client's run is expected to show the
		// percentage view.
		Global.ACTIVE_CLIENT = "78";
		Device.grantPermissions();
		SplashActivity splash = Device.launch(SplashActivity.class, LAUNCHER);
		TextView percentage = splash.findViewById(R.id.progress_percentage);
		assertEquals(View.VISIBLE, percentage.getVisibility());
		// Waiting for the next screen ensures loading has finished before the final 100% is
		// checked.
		assertNotNull(Device.waitForNext(30000));
		assertEquals("100%", percentage.getText().toString());
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.loadingwheel)).getProgress());
	}

	@Test
	public void logoShowsWhenTheSplashGetsTheFocus ()
	{
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, LAUNCHER).setup();
		View logo = controller.get().findViewById(R.id.rotatingLogo);
		// The logo stays invisible until the window gains focus; idling the main looper runs the
		// work posted on focus.
		assertEquals(View.INVISIBLE, logo.getVisibility());
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, logo.getVisibility());
	}

	@Test
	public void noNetworkShowsTheErrorUnlessCbIsReady ()
	{
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are reported as disconnected, so the splash sees no network at
		// all.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		Device.grantPermissions();
		SplashActivity splash = Device.launch(SplashActivity.class, LAUNCHER);
		// No screen starts; only the three-text error dialog is shown.
		assertNull(Device.waitForNext(30000));
		assertEquals(Arrays.asList("No connection", "Please check your network connection and try again.", "OK"),
				Device.texts(Device.dialog().getWindow().getDecorView()));
		click(AlertDialog.BUTTON_NEUTRAL, "OK");
		assertTrue(splash.isFinishing());

		// With CB_READY set, the same disconnected network still leads to MainActivity.
		Global.CB_READY = true;
		Device.launch(SplashActivity.class, LAUNCHER);
		assertEquals(MainActivity.class.getName(), Device.waitForNext(30000).getComponent().getClassName());
	}

	@Test
	public void deepLinkToASiteWithOneCampaignOpensItsNewSurvey ()
	{
		assertEquals(QnrActivity.class.getName(), deepLink(5).getComponent().getClassName());
		QnrDataDetails survey = Global.pendingSurvey.getQnrData();
		// Campaign 7 and a positive id show that the deep link created a new survey for the site's
		// single campaign.
		assertEquals(7, survey.getCampId());
		assertTrue(survey.getId() > 0);
	}

	@Test
	public void deepLinkToASiteWithSeveralCampaignsOpensThePicker ()
	{
		assertEquals(CampaignsActivity.class.getName(), deepLink(6).getComponent().getClassName());
		assertEquals(2, Global.siteCampaigns.size());
	}

	@Test
	public void deepLinkWithoutCampaignsOrSiteOpensMain ()
	{
		assertEquals(MainActivity.class.getName(), deepLink(7).getComponent().getClassName());
		// Both a site without campaigns (7) and an unknown site (99) fall back to the main screen.
		assertEquals(MainActivity.class.getName(), deepLink(99).getComponent().getClassName());
	}

	@Test
	public void deepLinkBlockedByARuleShowsTheRulesAndNoScreen ()
	{
		deepLink(5);
		// Sending the survey deep link 5 just created makes the next deep link to site 5 fail the
		// once-a-day rule.
		assertNotNull(WSHelper.submitSurvey(linked, Global.pendingSurvey.getQnrData().getId(), null));

		assertNull(deepLink(5));
		List<String> texts = Device.texts(Device.dialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("This survey cannot be started"));
		assertTrue(texts.toString(), texts.get(1).contains("You have already done this survey here today."));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A refused deep link leaves the splash running behind the rules dialog, with no screen
		// queued.
		assertFalse(linked.isFinishing());
	}

	/**
	 * Launches the splash (kept in linked) with a site deep link and returns the screen it opens (null: none).
	 */
	private Intent deepLink (int site)
	{
		// Permissions are granted on every call so the splash goes straight to routing the link.
		Device.grantPermissions();
		Bundle bundle = new Bundle();
		bundle.putInt("site", site);
		// The site id goes inside a Bundle under "site", carried in the "siteBundle" extra.
		linked = Device.launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW).putExtra("siteBundle", bundle));
		return Device.waitForNext(30000);
	}

	/**
	 * Answers the splash's last permission request with all denied.
	 */
	private static ShadowActivity.PermissionsRequest deny (SplashActivity splash)
	{
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		// One result per requested permission, all denied.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		// Every denial in these tests is expected to bring up a dialog.
		assertNotNull(Device.dialog());
		return request;
	}

	private static void click (int which, String text)
	{
		AlertDialog dialog = Device.dialog();
		// The label is checked before clicking, so a test fails on the wrong button instead of
		// clicking it.
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		// Idling runs the work the click posts before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
