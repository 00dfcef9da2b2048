/*
 * Every tap that needs the server goes through runCall. runCall runs the call on the thread pool,
 * counts running calls to show the progress bar and passes the result to a main-thread callback
 * only while the views are bound. onCreateView binds the views and shows the sign-in state from
 * Global.shopper. onDestroyView unbinds and sets unbinder to null, which is the signal runCall
 * checks. Sign-in, sign-out and profile edits change shared state in Global or in the device user,
 * and showShopper then redraws the panel.
 */
package rux.app.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.UnsupportedEncodingException;

import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.utils.Logger;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.UserGuide;
import rux.misc.Global;
import rux.ws.WSHelper;

/**
 * The settings screen: shopper sign-in and sign-out, the device user's profile, the device's
 * location and notification settings, terms, FAQ, user guide and the support address. Its views
 * and taps are bound by SettingsFragment_ViewBinding.
 */
public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";

    /**
     * The binding sets these views; only code that runs while unbinder is non-null may use them.
     */
    ProgressBar mProgressBar;
    Button mBtnSignIn;
    TextView mUsername;
    TextView mPassword;
    ViewGroup mHiddenPanel;
    ViewGroup mSettingsPanel;
    ViewGroup mProfilePanel;
    ViewGroup mLocationPanel;
    ViewGroup mInfoPanel;
    ViewGroup mFaqPanel;
    ViewGroup mNotificationPanel;
    TextView mUsernameID;
    TextView mUsernameLabelTop;
    TextView mUsernameLabelBelow;
    Button mLogoutBtn;
    ViewGroup mHelpPanel;
    ViewGroup mEnquiryPanel;
    TextView notificationLabel;
    TextView locationLabel;
    TextView termscondLabel;
    TextView faqLabel;
    TextView helpLabel;
    TextView enquiryLabel;

    /**
     * Non-null only between onCreateView and onDestroyView; runCall skips its callback while it is
     * null.
     */
    private Unbinder unbinder;
    /**
     * runCall tasks started and not yet finished; the progress bar shows while this is above zero.
     */
    private int runningCalls = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);
        showShopper();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unbinder = null;
    }

    /**
     * Reads the fields on the main thread before the call, because views must not be touched from
     * the background. On success the password is cleared and the panel shows whatever
     * Global.shopper then holds.
     */
    void loginClicked() {
        hideKeyboard();
        final Activity activity = getActivity();
        final String username = mUsername.getText().toString();
        final String password = mPassword.getText().toString();
        runCall(() -> WSHelper.authenticateShopper(activity, username, password), signedIn -> {
            if (signedIn) {
                mPassword.setText("");
                showShopper();
            } else {
                showText(getString(R.string.settings_login_failed), getString(R.string.settings_login_failed_msg));
            }
        });
    }

    void loginLayoutTapped() {
        hideKeyboard();
    }

    /**
     * Fetches the device user in the background because that lookup blocks; the profile dialog
     * then edits that same object.
     */
    void profileClicked() {
        final Activity activity = getActivity();
        runCall(() -> Common.getDeviceUser(activity), user -> editProfile(activity, user));
    }

    void openLocation() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    void openNotification() {
        startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName()));
    }

    /**
     * Passes an empty first argument and the user's lcid; the lcid is looked up inside the
     * background work because it blocks.
     */
    void openTnc() {
        final Activity activity = getActivity();
        runCall(() -> WSHelper.getTNC("", lcid(activity)).getText(),
                text -> showText(getString(R.string.settings_tnc), text));
    }

    void openFaq() {
        final Activity activity = getActivity();
        runCall(() -> WSHelper.getFAQ("", lcid(activity)).getText(),
                text -> showText(getString(R.string.settings_faq), text));
    }

    /**
     * Joins all user-guide entries into one text: each entry is its title, a newline and its body,
     * with a blank line between entries. For guides A and B this gives "A\n<text of A>\n\nB\n<text
     * of B>"; with no entries the text is empty and showText shows the stock message.
     */
    void openHelp() {
        final Activity activity = getActivity();
        runCall(() -> {
            StringBuilder text = new StringBuilder();
            for (UserGuide guide : WSHelper.getUserGuide("", lcid(activity))) {
                if (text.length() > 0) text.append("\n\n");
                text.append(guide.getTitle()).append('\n').append(guide.getText());
            }
            return text.toString();
        }, text -> showText(getString(R.string.settings_help), text));
    }

    void openEnquiry() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email))));
    }

    /**
     * Logs out on the server, clears the shopper and puts the campaign type back to "CUSTSAT", all
     * before the panel is redrawn as signed out.
     */
    void logoutClicked() {
        final Activity activity = getActivity();
        runCall(() -> {
            WSHelper.logout(activity);
            Global.shopper = null;
            Global.CAMP_TYPE = "CUSTSAT";
            return null;
        }, result -> showShopper());
    }

    /**
     * Shows the login panel while no shopper is signed in; otherwise hides it and shows the
     * shopper's code.
     */
    private void showShopper() {
        // Signed in means a shopper that has a code; a shopper without a code shows as signed out.
        boolean signedIn = Global.shopper != null && Global.shopper.getShopperCode() != null;
        mHiddenPanel.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        mLogoutBtn.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        mUsernameLabelTop.setText(signedIn ? R.string.settings_signed_in_as : R.string.settings_not_signed_in);
        mUsernameID.setText(signedIn ? Global.shopper.getShopperCode() : "");
    }

    /**
     * Builds a three-field form filled from the user's name, email and mobile. Save copies the
     * fields onto the user object on the main thread and then persists the device user in the
     * background; Cancel changes nothing.
     */
    private void editProfile(final Activity activity, final Object user) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        form.setPadding(48, 16, 48, 0);
        final EditText name = addField(form, R.string.settings_name, DeviceUserObject.getName(user));
        final EditText email = addField(form, R.string.settings_email, DeviceUserObject.getEmail(user));
        final EditText mobile = addField(form, R.string.settings_mobile, DeviceUserObject.getMobile(user));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_profile)
                .setView(form)
                .setNegativeButton(R.string.settings_cancel, null)
                .setPositiveButton(R.string.settings_save, (dialog, which) -> {
                    try {
                        DeviceUserObject.setName(user, name.getText().toString());
                    } catch (UnsupportedEncodingException e) {
                        Logger.e(TAG, "setName", e);
                    }
                    DeviceUserObject.setEmail(user, email.getText().toString());
                    DeviceUserObject.setMobile(user, mobile.getText().toString());
                    // No callback is passed: nothing is shown when the save finishes.
                    runCall(() -> {
                        WSHelper.persistDeviceUser(activity);
                        return null;
                    }, null);
                })
                .show();
    }

    /**
     * Returns the new field so that the Save handler can read it.
     */
    private static EditText addField(LinearLayout form, int hint, String value) {
        EditText field = new EditText(form.getContext());
        field.setHint(hint);
        field.setText(value);
        form.addView(field);
        return field;
    }

    /**
     * Null or empty text shows the stock empty message instead of a blank dialog.
     */
    private void showText(String title, String text) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text == null || text.isEmpty() ? getString(R.string.settings_nothing) : text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mHiddenPanel.getWindowToken(), 0);
    }

    /** The device user's language, as the server calls take it. Blocks: call it off the main thread. */
    private static String lcid(Activity activity) {
        return String.valueOf(DeviceUserObject.getValidLcid(Common.getDeviceUser(activity)));
    }

    private interface Work<T> {
        T run();
    }

    private interface Done<T> {
        void with(T result);
    }

    /**
     * Runs a blocking server call off the main thread with the progress bar shown, then hands its
     * result to done on the main thread while the view is still there.
     */
    private <T> void runCall(final Work<T> work, final Done<T> done) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected void onPreExecute() {
                // Counted on the main thread before the work starts, so overlapping calls keep the
                // bar shown until the last one ends.
                showProgress(1);
            }

            @Override
            protected T doInBackground(Void... params) {
                return work.run();
            }

            @Override
            protected void onPostExecute(T result) {
                showProgress(-1);
                // The count always goes down, even after the view is gone, but the callback runs
                // only while the views are bound.
                if (done != null && unbinder != null) done.with(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * change is +1 or -1; with two overlapping calls the count goes 1, 2, 1, 0 and the bar hides
     * only at 0. The bar is null once unbound.
     */
    private void showProgress(int change) {
        runningCalls += change;
        if (mProgressBar != null) mProgressBar.setVisibility(runningCalls > 0 ? View.VISIBLE : View.GONE);
    }
}
