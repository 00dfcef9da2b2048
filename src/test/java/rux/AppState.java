/*
 * Called from each test class's @Before, reset sets client and version "36" and campaign type
 * CUSTSAT, clears user, site, campaign, upgrade and log fields, empties the pending survey, resets
 * the WSHelper ids and answers and the Util deep-link and server-date fields, and calls
 * Device.connect last.
 */
package rux;

import java.util.ArrayList;

import rux.device.Device;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

/**
 * The app keeps its state in statics, which live on from one test to the next: each test starts
 * from a fresh app state and a fresh server stand-in.
 */
public class AppState
{
	public static void reset ()
	{
		Global.ACTIVE_CLIENT = Global.selectedVersion = "36";
		Global.CAMP_TYPE = "CUSTSAT";
		Global.custVersion = null;
		Global.shopper = null;
		Global.deviceUser = null;
		Global.CB_READY = false;
		Global.campId = 0;
		Global.siteObject = null;
		Global.siteCampaigns = null;
		Global.NEED_UPGRADE = 0;
		Global.activateLog = false;
		Global.logData = "";
		Global.pendingSurvey.reset();
		WSHelper.userId = 0;
		WSHelper.lcid = 0;
		WSHelper.answersList = new ArrayList<>();
		WSHelper.reset();
		Util.isDeeplinkInstance = false;
		Util.currentServerDate = null;
		Device.connect();
	}
}
