/*
 * Runs the startup screen: it asks for the location and storage or media permissions that are
 * missing, then hands off to AppSpecificInit and decides where the app goes next. Once nothing is
 * left to request, onCreate or onRequestPermissionsResult calls AppSpecificInit.init with this
 * activity as its listener, and onProgressUpdate and onCompleted implement that listener's
 * callbacks. onCompleted checks connectivity in the background and then shows an error, waits for
 * Global.CB_READY work, or calls redirectScreen. redirectScreen sends a "siteBundle" deep link to
 * a survey, a campaign list or MainActivity. Each time the window gains focus, the logo slides and
 * fades in.
 */
package rux.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rux.app.app.BaseActivity;
import rux.app.utils.Logger;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteObject;
import rux.init.AppSpecificInit;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class SplashActivity extends BaseActivity implements AppSpecificInit.OnAppSpecificInitCompleteListener
{

    ProgressBar mProgressBar;
    private boolean isConnected = true;
    TextView mProgressPercentage;
    @BindView(R.id.rotatingLogo)
    AppCompatImageView animationview;
    /**
     * Request code shared by every permission request here, so onRequestPermissionsResult handles
     * first requests and re-requests the same way.
     */
    private final int PERMISSIONS = 1;
    /**
     * SharedPreferences key for the number of times the permission dialog has been shown; because
     * it is stored, the count carries over into later launches.
     */
    private final String ALERT_DISPLAY_COUNT = "AlertDisplayCount";
    /**
     * Loaded in onCreate and raised by one on each denial; once it is 2 or more, the dialog offers
     * app settings instead of asking again.
     */
    private int displayedAlertCount = 0;
    private boolean settingsOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        //added custom loading bar for client 78
        if (Global.ACTIVE_CLIENT.equals("78"))
        {
            mProgressPercentage = findViewById(R.id.progress_percentage);
            mProgressPercentage.setVisibility(View.VISIBLE);
            mProgressPercentage.setText("0%");
            mProgressBar = findViewById(R.id.loadingwheel);
            mProgressBar.setIndeterminate(false);
            mProgressBar.setMax(100);
            findViewById(R.id.loading_text).setVisibility(View.VISIBLE);
        }
        // The logo starts hidden; the animation listener in onAnimate makes it visible only when
        // the slide-in starts, so it never shows at its final place first.
        if (animationview != null)
        {
            animationview.setVisibility(View.INVISIBLE);
        }
        getWindow().setWindowAnimations(0);
        // Holds only the permission groups still missing; it decides between asking the user and
        // starting init straight away.
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Location is requested only when neither fine nor coarse is granted, so coarse alone is
        // enough. Both are added, coarse first, and onRequestPermissionsResult relies on that
        // order.
        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {

            // Below Android 13 (TIRAMISU) the legacy storage pair is requested only when both read
            // and write are missing; from 13 on, the three media permissions are requested only
            // when all three are missing.
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
                listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
                listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
        }
        // Read before any request, so a denial in this launch adds to the count kept from earlier
        // launches.
        displayedAlertCount = Application.mPrefs.getInt(ALERT_DISPLAY_COUNT,0);

        if (!listPermissionsNeeded.isEmpty())
        {
            ActivityCompat.requestPermissions(SplashActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS);
        }
        else{
            // Nothing is missing, so init starts without any permission prompt.
            AppSpecificInit.init(SplashActivity.this);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Back from the app's settings, where the user may have granted what was denied: onCreate
        // checks the grants again, and either runs init or asks once more.
        if (settingsOpened)
        {
            settingsOpened = false;
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS) {
            // Picks the result slots by the shape of the request. Location plus storage gives 4
            // results, [coarse, fine, read, write], and location plus media gives 5; in both, slot
            // 0 is coarse location and slot 2 is the first storage or media permission. A single
            // group gives 2 or 3 results, and only slot 0 is checked. An empty array, as when the
            // request is cancelled, falls through to the alert.
            if (grantResults.length > 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                AppSpecificInit.init(this);
            } else if (grantResults.length > 0 && grantResults.length <= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppSpecificInit.init(this);
            } else {
                updateAlertDisplayCount();
                showAlert();
            }
        }
    }
    /**
     * Stores the new count with apply(), which writes asynchronously; the in-memory field is
     * already updated for showAlert, which reads it next.
     */
    private void updateAlertDisplayCount(){
        displayedAlertCount++;
        SharedPreferences.Editor editor = Application.mPrefs.edit();
        editor.putInt(ALERT_DISPLAY_COUNT, displayedAlertCount);
        editor.apply();
    }
    /**
     * Checks the current grants again instead of using the result arrays, so both the message and
     * any re-request cover only the groups that are still missing.
     */
    private void showAlert(){
        List<String> permissions = new ArrayList<>();
        boolean isLoc = false, isDisk = false;
        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            isLoc= true;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {

            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isDisk = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
                isDisk = true;
            }
        }

        String messageFormat = MLHelper.get("permissionRequestMsg");
        // messageFormat is a format string taking one %s. It gets "s" only when both location and
        // storage are missing, for the plural wording. Each missing group then adds its own title
        // and reason block.
        String message = String.format("%s%s%s",
                String.format(messageFormat, ((isLoc && isDisk) ? "s" : "")),
                isLoc ? String.format("\n\n- %s\n%s", MLHelper.get("locationServices"), MLHelper.get("locationServicesPermissionReason")) : "",
                isDisk ? String.format("\n\n- %s\n%s", MLHelper.get("permissionRequestFilesnFolder"), MLHelper.get("permissionRequestFilesnFolderReason")) : "");
        // The dialog cannot be dismissed, so the user must either act on the permissions or leave.
        // Example: after the first denial the count is 1 and the button reads
        // "permissionRequestAgain"; after the second it is 2 and the button opens settings.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(MLHelper.get("permissionRequire"))
                .setMessage(message)
                .setPositiveButton(MLHelper.get((displayedAlertCount>=2)?"goToSetting":"permissionRequestAgain"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With settingsOpened set before startActivity, onStart recreates the
                            // activity on return, which runs the onCreate permission check again.
                            if (displayedAlertCount >= 2) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                settingsOpened = true;
                                startActivity(intent);
                            } else {
                                if (permissions.size() > 0) {
                                    // The re-request uses the same code, so its outcome comes back
                                    // through onRequestPermissionsResult and may raise the count
                                    // again.
                                    ActivityCompat.requestPermissions(SplashActivity.this, permissions.toArray(new String[permissions.size()]), PERMISSIONS);
                                }
                            }
                        }
                    }
                )
                .setNegativeButton(MLHelper.get("exitTheApp"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing to exit closes the splash, and init never runs.
                            finish();
                        }
                    }
                )
                .show();
    }

    @Override
    public void onCompleted()
    {
        // The connectivity check runs on a background thread. This activity is passed in as
        // activity[0], and onPostExecute uses the isConnected field it sets.
        new AsyncTask<Activity, Void, Void>()
        {
            Activity activity;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Activity... activity)
            {
                this.activity = activity[0];
                // isConnected starts true and is set only to false, here, so onPostExecute sees
                // false only when this check failed.
                if (WSHelper.isNotConnected(this.activity, Global.USE_CB))
                {
                    isConnected = false;
                    Logger.d("not connected");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                // Three outcomes: offline with Global.CB_READY false shows an error whose OK
                // button closes the app; offline with CB_READY true waits and then opens
                // MainActivity; any connected case goes through redirectScreen.
                if (!Global.CB_READY && !isConnected)
                {
                    new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                            .setTitle(MLHelper.getNetworkErrorHeader())
                            .setMessage(MLHelper.getNetworkErrorBody())
                            .setNeutralButton(MLHelper.getOk(), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    activity.finish();
                                }
                            }).setCancelable(false)
                            .show();
                }
                else
                {
                    if (Global.CB_READY && !isConnected)
                    {
                        new AsyncTask<Activity, Void, Void>()
                        {
                            @Override
                            protected void onPreExecute()
                            {
                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Activity... activity)
                            {
                                // wait up to 30 seconds for CB to become ready
                                Date start = new Date();
                                long diff = 0;
                                boolean isCBReady = Util.isCBReady(activity[0]);
                                // Polls Util.isCBReady again and again without sleeping until it
                                // returns true or 30000 ms have passed; MainActivity opens after
                                // either outcome.
                                while (!isCBReady && diff < 30000)
                                {
                                    isCBReady = Util.isCBReady(activity[0]);
                                    diff = new Date().getTime() - start.getTime();
                                }
                                Intent intent = new Intent(activity[0], MainActivity.class);
                                activity[0].startActivity(intent);
                                activity[0].finish();
                                return null;
                            }
                        }.execute(activity);
                    }
                    else
                        redirectScreen(SplashActivity.this, getIntent());
                }
            }
        }.execute(this);
    }

    @Override
    public void onProgressUpdate(int progress)
    {
        // Turns the percentage into a label, e.g. 45 becomes "45%", and moves the determinate bar
        // to the same value out of its maximum of 100.
        mProgressPercentage.setText(String.format("%d%%",progress));
        mProgressBar.setProgress(progress);
    }

    /**
     * Routes the launch intent. Only a "siteBundle" extra together with shopperType "36" leads
     * past the main screen; every other case, and every failed lookup, opens MainActivity and
     * finishes the caller.
     */
    public void redirectScreen(Activity activity, Intent intent)
    {

        boolean isOfflineMode = false;
        Bundle InputExtras = intent.getBundleExtra("siteBundle");
        String siteObjectId = "";
        Object siteObject = null;
        Object campaignObject = null;
        String shopperType = null;

        // Kept for survey creation, which is told whether to work offline.
        isOfflineMode = WSHelper.isNotConnected(activity);
        Global.selectedVersion = Global.ACTIVE_CLIENT;

        // A field agent takes the type from the logged-in shopper; otherwise, outside promo mode,
        // the active client id is used as the type.
        if (Global.isFieldAgent())
            shopperType = Global.shopper.getShopperType();
        else if (!Global.isPromo() && Global.ACTIVE_CLIENT != "")
            shopperType = Global.selectedVersion;

        if (InputExtras != null && "36".equals(shopperType))
        {

            // The bundle's int "site" becomes the string id used in the lookup, e.g. 1024 becomes
            // "1024", matched together with shopperType.
            int clientKey = InputExtras.getInt("site");
            siteObjectId = String.valueOf(clientKey);
            siteObject = WSHelper.getSiteSummaryByIdNorgId(activity, siteObjectId, shopperType);


            //site found
            if (siteObject != null)
            {
                // The display address is filled in before the site is published in
                // Global.siteObject for later screens.
                SiteObject.setDisplayAddress(siteObject, Util.formatDisplayAddress(siteObject));
                Global.siteObject = siteObject;
                List<Object> campaignObjects = WSHelper.getSiteCampaigns(activity, SiteObject.getSiteId(siteObject));
                // The number of campaigns decides the route: exactly one goes straight to a
                // survey, more than one opens the campaign list, and none falls back to the main
                // screen.
                if (campaignObjects.size() == 1)
                {
                    campaignObject = campaignObjects.get(0);
                    RuleResponse rules = WSHelper.checkSurveyRules(activity, SiteObject.getSiteId(siteObject), campaignObject);
                    // Any static or dynamic text in the rule response blocks the survey; the alert
                    // shows the static text, a newline, then the dynamic text.
                    if (rules != null && (rules.getDynamicText().length() > 0 || rules.getStaticText().length() > 0))
                    {
                        Util.alert(activity, MLHelper.get("rrError"), rules.getStaticText() + "\n" + rules.getDynamicText(), 3);
                    }
                    else
                    {
                        // The device user is set up on demand so that its LCID can be read for the
                        // new survey.
                        if (Global.deviceUser == null)
                            WSHelper.initDeviceUser(activity);
                        long deviceUserLCID = DeviceUserObject.getValidLcid(Common.getDeviceUser(activity));
                        String ip = Util.getIpAddress();
                        String siteID = String.valueOf(SiteObject.getSiteId(siteObject));
                        // The survey record is built from the campaign id, the device user's LCID,
                        // the site id, the user id and the device IP. isOfflineMode is passed
                        // along so creation matches the connectivity found above.
                        QnrDataDetails qnrdata = WSHelper.createNewSurvey(activity,
                                new QnrDataDetails(CampaignObject.getId(campaignObject), deviceUserLCID,
                                        siteID, WSHelper.userId, null, ip), isOfflineMode);
                        if (qnrdata != null)
                        {
                            // The pending survey is stored and QnrActivity is flagged for update
                            // before it starts, and the deep-link flags tell it that it came from
                            // the splash screen.
                            Global.pendingSurvey.setQnrData(qnrdata);
                            ActivityState.setNeedsUpdate(QnrActivity.class, true);
                            Util.parentActivity = "SplashActivity";
                            Util.isDeeplinkInstance=true;
                            Util.safeStartActivity(activity, QnrActivity.class);
                            activity.finish();
                        }
                    }
                }
                else if (campaignObjects.size() > 1)
                {
                    // The list is shared through Global.siteCampaigns so CampaignsActivity can
                    // show it, with the same deep-link flags set.
                    Global.siteCampaigns = campaignObjects;
                    Util.parentActivity = "SplashActivity";
                    Util.isDeeplinkInstance=true;
                    Util.safeStartActivity(activity, CampaignsActivity.class);
                    activity.finish();
                }
                else
                {
                    Intent mainIntent = new Intent(activity, MainActivity.class);
                    activity.startActivity(mainIntent);
                    activity.finish();
                }
            }
            else
            {

                // The site id and type did not match any site, so the pair is logged and the user
                // lands on the main screen.
                Log.e("ERROR", "Client_ref '" + clientKey + "' is not link with orgId '" + shopperType + "'.");
                Intent mainIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(mainIntent);
                activity.finish();
            }
        }
        else
        {
            Intent mainIntent = new Intent(activity, MainActivity.class);
            activity.startActivity(mainIntent);
            activity.finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs each time the window regains focus, for example after a dialog closes, so the logo
        // animation can replay.
        if (hasFocus)
            onAnimate();
    }

    public void onAnimate()
    {

        if (animationview != null)
        {

            // The set shares one interpolator (true) for both parts. Over 500 ms the logo moves up
            // from half the screen height below its place while fading from transparent to opaque.
            AnimationSet animation = new AnimationSet(true);

            TranslateAnimation translate = new TranslateAnimation(0, 0, Global.SCREEN_HEIGHT / 2, 0); //Vertical
            translate.setDuration(500);
            // setFillAfter on the translate keeps the logo at its end position once the motion
            // stops.
            translate.setFillAfter(true);
            animation.addAnimation(translate);

            AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
            fadein.setDuration(500);
            animation.addAnimation(fadein);

            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    animationview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            animationview.startAnimation(animation);
        }
    }
}
