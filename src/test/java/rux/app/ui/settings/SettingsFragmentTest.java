/*
 * Drives the settings screen inside MainActivity under Robolectric, starting each time from the
 * launcher screen and checking what taps lead to: dialog messages, the intents of started screens,
 * view visibility and the data the server keeps. Every test calls openSettings first, which sets
 * main, and all view lookups go through it. tapForDialog and tapForScreen click a view, then run
 * the main thread through Device until a dialog shows or a screen starts, so the app's background
 * requests can finish.
 */
package rux.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import butterknife.Unbinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rux.AppState;
import rux.app.MainActivity;
import rux.app.R;
import rux.app.SplashActivity;
import rux.bom.DeviceUserObject;
import rux.device.Device;
import rux.misc.Global;
import rux.ws.WSHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest
{
	/**
	 * Set by openSettings; view() reads from it, so a test that skips openSettings fails with
	 * NullPointerException at its first lookup.
	 */
	private MainActivity main;

	@Before
	public void setUp ()
	{
		AppState.reset();
		// Grants every permission in Device.PERMISSIONS (location and media reads) before any
		// screen exists.
		Device.grantPermissions();
	}

	/**
	 * Runs what the last tap left queued: ButterKnife's taps stay off until the main thread runs
	 * its re-enable, which a test's end would drop.
	 */
	@After
	public void tearDown ()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the app from its launcher screen and shows the main screen that the splash opens.
	 */
	private void openSettings ()
	{
		// The splash has 30 seconds to start its next screen, and that started intent launches
		// MainActivity; on a dialog or a timeout waitForNext gives null instead.
		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		main = Device.launch(MainActivity.class, Device.waitForNext(30000));
	}

	/**
	 * The return type comes from the caller, so reading an id as the wrong view class fails with
	 * ClassCastException where the result is used, not here.
	 */
	private <T extends View> T view (int id)
	{
		return main.findViewById(id);
	}

	/**
	 * Taps the view and runs the main thread until a dialog shows (its message) or the time runs out.
	 */
	private String tapForDialog (int id)
	{
		view(id).performClick();
		// The result of idleUntil is not checked: if no dialog shows within 10 seconds, dialog is
		// null and the test fails with NullPointerException.
		Device.idleUntil(() -> Device.dialog() != null, 10000);
		AlertDialog dialog = Device.dialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// Device.dialog() returns the latest dialog while it shows, so an undismissed dialog would
		// answer the next tapForDialog at once with this message.
		dialog.dismiss();
		return message;
	}

	/**
	 * Waits up to 2 seconds; on a dialog or a timeout it returns null, and the caller's getAction
	 * then throws.
	 */
	private Intent tapForScreen (int id)
	{
		view(id).performClick();
		return Device.waitForNext(2000);
	}

	@Test
	public void signInFailsWithWrongCodesAndSucceedsWithRightOnes ()
	{
		openSettings();
		// Held from before sign-in, so every visibility check reads the same panel object.
		View panel = view(R.id.login_layout);
		((TextView) view(R.id.username_text)).setText("FA100");
		((TextView) view(R.id.password_text)).setText("9999");
		// With the wrong password the refusal comes back as a dialog and the login panel stays
		// visible.
		assertEquals("The username or password was not accepted.", tapForDialog(R.id.signin_button));
		assertEquals(View.VISIBLE, panel.getVisibility());

		((TextView) view(R.id.password_text)).setText("1111");
		// A plain click, since success shows no dialog; the progress bar is read before the main
		// thread runs, while the request is still outstanding.
		view(R.id.signin_button).performClick();
		assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
		assertTrue(Device.idleUntil(() -> panel.getVisibility() == View.GONE, 10000));
		// After a good sign-in the header shows the shopper code SH-FA1, not the typed user name
		// FA100.
		assertEquals("SH-FA1", ((TextView) view(R.id.username_id)).getText().toString());
		assertEquals("Signed in as", ((TextView) view(R.id.username_label_top)).getText().toString());
		assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
	}

	@Test
	public void tappingTheLoginPanelHidesTheKeyboard ()
	{
		openSettings();
		InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		view(R.id.username_text).requestFocus();
		keyboard.showSoftInput(view(R.id.username_text), 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		view(R.id.login_layout).performClick();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void profileEditStoresTheChangeOnTheServer ()
	{
		openSettings();
		view(R.id.username_label_below).performClick();
		Device.idleUntil(() -> Device.dialog() != null, 10000);
		AlertDialog dialog = Device.dialog();
		// The form's field is found by walking the dialog's whole view tree, not by id.
		EditText name = findEditText((ViewGroup) dialog.getWindow().getDecorView());
		name.setText("Kim Newname");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the dialog has closed and the progress bar has gone, which marks the end of
		// the save.
		Device.idleUntil(() -> !dialog.isShowing() && view(R.id.progressBar).getVisibility() == View.GONE, 10000);

		// Dropping the cached user and loading it again makes the assertion read what the server
		// stored, not the copy in memory.
		Global.deviceUser = null;
		WSHelper.initDeviceUser(main);
		assertEquals("Kim Newname", DeviceUserObject.getName(Global.deviceUser));
	}

	/**
	 * The first edit field of the profile form: the name.
	 */
	private static EditText findEditText (ViewGroup group)
	{
		// Depth-first over children in layout order: the first EditText found wins, and null comes
		// back when the tree holds none.
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child instanceof EditText)
				return (EditText) child;
			if (child instanceof ViewGroup && findEditText((ViewGroup) child) != null)
				return findEditText((ViewGroup) child);
		}
		return null;
	}

	@Test
	public void locationAndNotificationOpenTheDeviceSettings ()
	{
		openSettings();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tapForScreen(R.id.location_view).getAction());
		Intent notification = tapForScreen(R.id.notification_label);
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
		assertEquals("rux.app", notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void termsFaqAndHelpShowTheServersTexts ()
	{
		openSettings();
		// The terms and FAQ messages equal the English texts getTNC and getFAQ return in
		// WSHelperTest; help lists each guide entry as title, newline, text, with a blank line
		// between entries.
		assertEquals("Use this app fairly. One survey per visit.", tapForDialog(R.id.info_view));
		assertEquals("Q: How do I get a reward? A: Finish a survey.", tapForDialog(R.id.faqLabel));
		assertEquals("Find a site\nPick a site near you.\n\nAnswer\nAnswer each question and submit.", tapForDialog(R.id.help_view));
	}

	@Test
	public void enquiryWritesAMailToSupport ()
	{
		openSettings();
		Intent mail = tapForScreen(R.id.enquiry_view);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + main.getString(R.string.support_email), mail.getDataString());
	}

	@Test
	public void logoutShowsTheLoginPanelAgainAndTheNextStartOpensMain ()
	{
		openSettings();
		View panel = view(R.id.login_layout);
		((TextView) view(R.id.username_text)).setText("FA100");
		((TextView) view(R.id.password_text)).setText("1111");
		view(R.id.signin_button).performClick();
		assertTrue(Device.idleUntil(() -> panel.getVisibility() == View.GONE, 10000));
		view(R.id.logout_btn).performClick();
		// Logging out brings the panel back, clears Global.shopper and resets the header label.
		assertTrue(Device.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 10000));
		assertNull(Global.shopper);
		assertEquals("Not signed in", ((TextView) view(R.id.username_label_top)).getText().toString());

		// After logout, a fresh start from the launcher still leads from the splash to
		// MainActivity within 30 seconds.
		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(MainActivity.class.getName(), Device.waitForNext(30000).getComponent().getClassName());
	}

	@Test
	public void unbindClearsTheBindingsWhenTheViewGoes () throws Exception
	{
		openSettings();
		// The unbinder field is private, so reflection reads it while the fragment still holds it.
		SettingsFragment fragment = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
		Field field = SettingsFragment.class.getDeclaredField("unbinder");
		field.setAccessible(true);
		Unbinder unbinder = (Unbinder) field.get(fragment);
		// Taken now, because once the fragment is removed its views leave the activity and view()
		// would not find this one.
		View signIn = view(R.id.signin_button);

		main.getFragmentManager().beginTransaction().remove(fragment).commit();
		// Runs the removal at once, so the fragment's view is destroyed before the asserts.
		main.getFragmentManager().executePendingTransactions();
		assertNull(fragment.mBtnSignIn);
		assertNull(fragment.mEnquiryPanel);
		assertFalse(signIn.hasOnClickListeners());
		// Bound fields are nulled and the button loses its listener; a second unbind throws
		// IllegalStateException, as ButterKnife's generated unbinders do once cleared.
		assertThrows(IllegalStateException.class, unbinder::unbind);
	}
}
