/*
 * Lists the campaigns of the site in Global.siteObject and, on a tap, starts a survey for that
 * campaign on a background thread. The task checks the survey rules on the server, makes sure a
 * device user exists, creates the survey and stores it in Global.pendingSurvey. It then flags
 * QnrActivity through ActivityState, so that QnrActivity's onResume loads the survey when the
 * screen opens. The busy flag is set and cleared on the main thread and keeps a second tap from
 * creating a parallel survey while one is still being made.
 */
package rux.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import rux.app.app.BaseActivity;
import rux.bom.ActivityState;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.RuleResponse;
import rux.bom.SiteObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * The campaign picker: lists the campaigns of Global.siteObject (Global.siteCampaigns). Choosing
 * one starts its survey as the splash does for a site with a single campaign.
 */
public class CampaignsActivity extends BaseActivity
{

    /**
     * True from a tap until the background task reports back; taps in between are ignored.
     */
    private boolean busy = false;
    private Object site;
    private long siteId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaigns);
        // Kept here: a finished survey clears Global.siteObject.
        site = Global.siteObject;
        // Read once here, so the background task uses this screen's site rather than whatever the
        // global holds later.
        siteId = SiteObject.getSiteId(site);
        setTitle(SiteObject.getSiteName(site));
        // Positions in the list view match indexes in this list, because one name is added per
        // campaign in order.
        final List<Object> campaigns = Global.siteCampaigns;
        List<String> names = new ArrayList<String>();
        for (Object campaign : campaigns)
            names.add(CampaignObject.getName(campaign));
        ListView list = findViewById(R.id.campaigns_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (!busy)
                    startSurvey(campaigns.get(position));
            }
        });
    }

    private void startSurvey(final Object campaign)
    {
        busy = true;
        // Puts the kept site back into the global before each start, so a second survey from this
        // screen sees the same site as the first.
        Global.siteObject = site;
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                CampaignsActivity activity = CampaignsActivity.this;
                RuleResponse rules = WSHelper.checkSurveyRules(activity, siteId, campaign);
                // Any rule text means the survey may not start.
                if (rules != null && (rules.getDynamicText().length() > 0 || rules.getStaticText().length() > 0))
                {
                    Util.alert(activity, MLHelper.get("rrError"), rules.getStaticText() + "\n" + rules.getDynamicText(), 3);
                    return false;
                }
                // The survey request needs the device user, so the device user is created first
                // when it is missing.
                if (Global.deviceUser == null)
                    WSHelper.initDeviceUser(activity);
                QnrDataDetails qnrdata = WSHelper.createNewSurvey(activity,
                        new QnrDataDetails(CampaignObject.getId(campaign), DeviceUserObject.getValidLcid(Common.getDeviceUser(activity)),
                                String.valueOf(siteId), WSHelper.userId, null, Util.getIpAddress()), WSHelper.isNotConnected(activity));
                // A failed creation stays silent here: onPostExecute only clears busy and opens
                // nothing.
                if (qnrdata == null)
                    return false;
                Global.pendingSurvey.setQnrData(qnrdata);
                // Set before the task returns, so the flag is in place when QnrActivity resumes.
                ActivityState.setNeedsUpdate(QnrActivity.class, true);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean started)
            {
                busy = false;
                if (started)
                {
                    Util.safeStartActivity(CampaignsActivity.this, QnrActivity.class);
                    // Opened by deep link, the survey screen opens MainActivity when it is left.
                    if (Util.isDeeplinkInstance)
                        finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
