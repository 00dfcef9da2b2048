/*
 * Static client for the app's remote object service: each request is built with RequestComposer,
 * sent through execMethodCall on a WSAsyncTask that carries the session token in wsClient, and the
 * ParsedResponse return tuple is turned into business objects such as Promotion, Reward or
 * SiteSummary. initWsClient must have run to obtain that token, and a failure whose message
 * contains "unauthenticated" makes execMethodCall re-authenticate once and resend. Connectivity is
 * judged by isNotConnected, which pairs the system's network state with a short HTTP probe run on
 * its own thread. Survey navigation works on shared static state: createNewSurvey loads
 * surveyQuestions and qtns, _gotoQtn and appRules step currentIndex and previousIndex through qtns
 * by interpreting rules against answersList and the current site, okQtnAnswer records answers, and
 * submitSurvey sends the whole tuple back. Most methods catch every exception, log the elapsed
 * time, and fall back to an empty list, null, false or 0.
 */
package rux.ws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jboolexpr.BooleanExpression;
import jboolexpr.MalformedBooleanException;

import org.kobjects.base64.Base64;

import rux.app.utils.Logger;
import rux.bom.AssignmentSummary;
import rux.bom.AssignmentValidationError;
import rux.bom.Attachment;
import rux.bom.Banner;
import rux.bom.CampaignObject;
import rux.bom.CampaignSummary;
import rux.bom.Common;
import rux.bom.DeviceUser;
import rux.bom.DeviceUserData;
import rux.bom.DeviceUserObject;
import rux.bom.FAQ;
import rux.bom.MLHelper;
import rux.bom.OpenHours;
import rux.bom.OptData;
import rux.bom.Promotion;
import rux.bom.QnrDataDetails;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.RedeemMessage;
import rux.bom.Reward;
import rux.bom.RewardObject;
import rux.bom.RuleResponse;
import rux.bom.Shopper;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.TNC;
import rux.bom.UserFactory;
import rux.bom.UserGuide;
import rux.bom.ValidationStage;
import rux.misc.Global;
import rux.misc.OneSignalAppSpecific;
import rux.misc.Util;

/**
 * Every member is static, so all callers share one session token, one set of image caches and one
 * survey navigation state; the public constructor adds nothing.
 */
public class WSHelper {

	public WSHelper () {}
		
	private static final String TAG = "WSHelper";
	/**
	 * Session token returned by the authenticate call and sent as the "client" argument of every
	 * methodCall, downloadFile and uploadFile task. It stays null until initWsClient first
	 * succeeds.
	 */
	private static String wsClient;
	
	/**
	 * Current user id sent with reward, site search, user data and log requests; this class only
	 * reads it.
	 */
	public static long userId;
	public static int lcid;
	/**
	 * surveyQuestions is the whole survey tuple from newSurveyOffline and is sent back on submit.
	 * qtns is its "qtns" element, the ordered question list that navigation walks.
	 */
	public static Tuple qtns,surveyQuestions;
	
	/**
	 * Fixed credentials passed to the authenticate call in initWsClient.
	 */
	private static final String USERNAME = "soap";
	private static final String PASSWORD = "YOUR_WS_PASSWORD";
	
	/**
	 * Bitmap caches with no size limit or eviction; entries live until reset clears them. orgLogos
	 * is keyed by the org id followed by "logo" and can also be filled through putOrgLogos,
	 * titleImages by the numeric org id, promotionImages by the promotion id as text.
	 */
	private static Map<String,Bitmap> orgLogos = new TreeMap<String,Bitmap>();
	private static Map<Integer,Bitmap> titleImages = new TreeMap<Integer,Bitmap>();
	private static Map<String,Bitmap> promotionImages = new TreeMap<String,Bitmap>();
	
	/**
	 * Drops every cached bitmap, so the next getOrgLogo, getTitleImage or getPromotionImage call
	 * downloads again.
	 */
	public static void reset() {
		
		orgLogos.clear();
		titleImages.clear();
		promotionImages.clear();
	}
	
	/**
	 * Blocks the calling thread until the authenticate task answers. Synchronized so two callers,
	 * such as concurrent re-authentications from execMethodCallAuthenticated, never overwrite
	 * wsClient at the same time; activity may be null, as that caller passes null.
	 */
	public synchronized static void initWsClient(Activity activity) {
		
		WSAsyncTask task = new WSAsyncTask(activity,"authenticate", "username", USERNAME, "password", PASSWORD);
		task.execute();
		try {
			// Assigned only when the result validates; on WSException the catch leaves wsClient at
			// its previous value, so later calls keep sending the old token.
			wsClient = task.waitForValidatedResult();
			Log.d("finish geting wsclient", wsClient != null ? "received" : "null");
		} catch (WSException e) {
			Log.e(TAG, "initWsClient", e);
		}	
	}
		
	/**
	 * Two-stage check that returns true for offline: first the system's record of Wi-Fi and mobile
	 * links, and only when one of them is reported up, a live HTTP probe through checkConnection.
	 * Both network helpers answer true when their own query throws, so a failing query leads on to
	 * the probe rather than to an offline verdict.
	 */
	public static boolean isNotConnected(Context context) {
		
		if(!isMobileConnected(context) && !isWifiConnected(context))
			return true;
		
		return !checkConnection(context);
	}
	
	/**
	 * With ignoreCbReady set and Util.isCBReady true, reports connected at once without querying
	 * networks or probing; otherwise behaves exactly like isNotConnected(Context).
	 */
	public static boolean isNotConnected(Activity activity, boolean ignoreCbReady) {
		
		if(ignoreCbReady && Util.isCBReady(activity)) {
			return false;
		}
		else
			return isNotConnected(activity);
	}
	
	//Disadvantage: detects connection but does not know if there is actually connectivity
	public static boolean isWifiConnected(Context context) {
		
		try {
			// A null NetworkInfo or a failing system service throws inside the try, and the catch
			// then reports connected.
			ConnectivityManager connMgr = 
				(ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			return networkInfo.isConnected();
		}
		catch(Exception e) {
			return true;// assume connected when the check itself fails
		}
	}
	
	/**
	 * Result flag shared between the probe thread in doInternetCheck and the polling loop in
	 * waitforInternetCheck; volatile so the polling thread sees the probe thread's write without
	 * further locking.
	 */
	private static volatile boolean connected = false;
	/**
	 * Synchronized so only one probe sequence uses the shared connected flag at a time. When
	 * Global.isKODOChina matches the package name, a single probe expecting HTTP 200 decides;
	 * otherwise a probe expecting 204 runs first and, only if it has not succeeded within its
	 * wait, a second probe expecting 200. Each wait lasts up to one second, so the worst case
	 * blocks for about two seconds.
	 */
	private static synchronized boolean checkConnection(final Context context) {
		
		// Cleared first so a true left by an earlier check, or by a late answer from an earlier
		// probe, does not count for this one.
		connected = false;
		
		if(Global.isKODOChina(context.getPackageName())) {
			doInternetCheck("http://www.baidu.com",HttpURLConnection.HTTP_OK,context);
			waitforInternetCheck();
			return connected;
		}
		else {
			doInternetCheck("http://clients3.google.com/generate_204",HttpURLConnection.HTTP_NO_CONTENT,context);
			waitforInternetCheck();
			if(connected)
				return true;
			else {
				doInternetCheck("http://www.apple.com/library/test/success.html",HttpURLConnection.HTTP_OK,context);
				waitforInternetCheck();
				return connected;
			}
		}
	}
	
	/**
	 * Polls every 100 ms for at most 1000 ms and returns as soon as connected becomes true. A
	 * probe that fails quickly still costs the full second, because only true ends the loop early.
	 * Example: a success written at 350 ms is seen after the fourth sleep, at 400 ms.
	 */
	private static void waitforInternetCheck() {
		
		long waitTime = 1000;
		long sleepTime = 100;
		long timeElapsed = 0;

		while(!connected && timeElapsed < waitTime) {
				
			try {
				// An interrupted sleep is ignored and adds nothing to timeElapsed, so the loop
				// simply sleeps again.
				Thread.sleep(sleepTime);
				timeElapsed += sleepTime;
			} catch (Exception e) {}
		}
	}

	/**
	 * Runs the request on a new thread and reports only through connected. A response code other
	 * than expectedStatusCode leaves connected unchanged. A late answer can still set connected
	 * after the wait has ended.
	 */
	private static void doInternetCheck(final String strUrl, final int expectedStatusCode, final Context context) {
		
		// The request runs on its own thread and the caller only polls connected, so a slow
		// connection cannot hold the caller beyond the one-second wait.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					URL url = new URL(strUrl);
					HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
					urlc.connect();
					
					if(urlc.getResponseCode() == expectedStatusCode) { // will get a success if there is either Wifi or mobile connectivity
						connected = true;
					}
					
					urlc.disconnect();
				}
				catch (MalformedURLException e) {
					// A failure whose message contains "failed to connect" counts as offline; any
					// other failure falls back to the system's link state, so for example a read
					// error while Wi-Fi is up still counts as connected. The IOException branch
					// below applies the same rule.
					if(e.getMessage() != null && e.getMessage().contains("failed to connect")) {
						connected = false;
					}
					else {
						connected = isMobileConnected(context) || isWifiConnected(context);
					}
				}
				catch (IOException e) {
					if(e.getMessage() != null && e.getMessage().contains("failed to connect")) {
						connected = false;
					}
					else {
						connected = isMobileConnected(context) || isWifiConnected(context);
					}
				}
			}
		}).start();
	}
	
	/**
	 * True when the system reports a mobile network that is connected; no mobile network gives
	 * false, and a failing query gives true, matching isWifiConnected.
	 */
	private static boolean isMobileConnected(Context context) {
		
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			return !(connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ||
					!connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected());
		}
		catch(Exception e) {
			return true;// assume connected when the check itself fails
		}
	}	
	
	/**
	 * Connectivity-checked form: returns null without sending when isNotConnected reports offline.
	 * Callers that call getReturn on the result directly then throw inside their own try and take
	 * their failure path, usually an alert.
	 */
	protected static ParsedResponse execMethodCall(String call,Activity activity) {		
		
		if(WSHelper.isNotConnected(activity))
			return null;		
		else
			return execMethodCall(call);
	}
	
	/**
	 * Sends without any connectivity check. Every failure returns null, except one whose message
	 * contains "unauthenticated": the session token is then renewed and the call resent once
	 * through execMethodCallAuthenticated.
	 */
	protected static ParsedResponse execMethodCall(String call) {
		try { 

			// logActivity records the call before sending and again after the reply has been
			// parsed, so a call that appears only once in the log never got a parsed reply.
			logActivity(call);
			Logger.d("execMethodCall : " + call);
			WSAsyncTask task = new WSAsyncTask("methodCall","client", wsClient, "call", call);
			task.execute();
			String result = task.waitForValidatedResult();
			ParsedResponse response = new ParsedResponse(result);
			logActivity(call);
			return response;
		} 
		catch (Exception e) {
			Logger.w(TAG, "execMethodCall", e);			
			if (e.getMessage() != null && e.getMessage().contains("unauthenticated")) 
				 return execMethodCallAuthenticated(call);
		}
		return null;
	}
	
	protected static ParsedResponse execMethodCallAuthenticated(String call) {
		try { 
			// Re-authenticates synchronously before resending; no further retry follows, so a
			// second failure returns null.
			initWsClient(null);
			Logger.d("execMethodCallAuthenticated : " + call);
			WSAsyncTask task = new WSAsyncTask("methodCall","client", wsClient, "call", call);
			task.execute();
			String result = task.waitForValidatedResult();
			
			return new ParsedResponse(result);
		} 
		catch (Exception e) {
			Logger.w(TAG, "execMethodCallAuthenticated", e);
		}
		return null;
	}

	/**
	 * Stores the app's version in Global, then asks the server for the device user matching this
	 * device's Android id, together with a platform string, the version code, the device id, an
	 * empty string and the active client. A class-object reply becomes Global.deviceUser and its
	 * id is handed to Common.
	 */
	public static void initDeviceUser (Activity activity) {
		
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			Global.ruxVersionCode = pInfo.versionCode;
			Global.ruxVersionName = pInfo.versionName;
		} catch (Exception e) {
			Log.e("Exception", "Exception" + e);
		}
		
		// Start time for the duration written by the finally block; most methods below follow the
		// same timing pattern.
		long date = (new Date()).getTime();
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.DeviceUser", null);						
			String deviceId = Util.getAndroidID(activity.getApplicationContext());
			
			String call = composer.method("findByDeviceId")
					.arg("string", deviceId)
					.arg("string", "andoid")
					.arg("int", Global.ruxVersionCode)
					.arg("string", Util.getDeviceId(activity))
					.arg("string", "")
					.arg("string", Global.ACTIVE_CLIENT)
					.serialize();		
			Log.d("call", call);
			// A null response from a failed call makes getReturn throw, so the catch sets
			// INIT_DEVICE_ERROR true; it becomes false only once a reply has arrived.
			Tuple reply = execMethodCall(call).getReturn();
			Global.INIT_DEVICE_ERROR = false;
			if(reply != null && reply.isClassObj()) {
				Global.deviceUser = new DeviceUser (reply);
				Common.setDeviceUserId(DeviceUserObject.getId(Global.deviceUser));			
				UserFactory.setInitLcid(activity); // set the language and but make sure dont store it in DB
				DeviceUserObject.getSuspended(Global.deviceUser);
			}		
		}
		catch(Exception e) {
			Global.INIT_DEVICE_ERROR = true;
		}
		finally {
			Logger.write("WSHelper.initDeviceUser(): " + (((new Date()).getTime() - date)) + "ms");
		}
	}
	
	/**
	 * Sends the installed version code, the platform string and the active client; the reply's
	 * integer becomes Global.NEED_UPGRADE. With no reply or on any failure NEED_UPGRADE keeps its
	 * previous value.
	 */
	public static void checkDeviceVersion(Activity activity) {
		
		long date = (new Date()).getTime();
		try {
			
			int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			RequestComposer composer = new RequestComposer("rux.bom.DeviceUser", null);						
			
			String call = composer.method("checkDeviceVersion")
					.arg("string", "andoid")
					.arg("int", versionCode)
					.arg("string", Global.ACTIVE_CLIENT)
					.serialize();		
			
			Log.d("call", call);
			Tuple reply = execMethodCall(call).getReturn();
			if(reply != null) {
				Global.NEED_UPGRADE = reply.getIntVal();
			}		
		}
		catch(Exception e) {
			Log.e("Exception", "Exception" + e);
		}
		finally {
			Logger.write("WSHelper.checkDeviceVersion(): " + (((new Date()).getTime() - date)) + "ms");
		}
	}
	
	// stores the current device user on the server
	public static void persistDeviceUser(Activity activity) {
		
		long date = (new Date()).getTime();
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.DeviceUser", null);	
			String call = composer.method("persist")
					.object(((DeviceUser)Common.getDeviceUser(activity)).getTuple()).serialize();	
			
			// The reply is not used. When the connectivity check reports offline, execMethodCall
			// returns null, getReturn throws, and the catch shows the no-connection alert tagged
			// "#3".
			execMethodCall(call,activity).getReturn();
		}
		catch(Exception e) {
			Util.alertNoConnection(activity,"#3");
		}
		finally {
			Logger.write("WSHelper.persistDeviceUser(): " + (((new Date()).getTime() - date)) + "ms");
		}
	}
	
	/**
	 * Unfiltered form: a null language and -1, which the full overload turns into a null promotion
	 * id.
	 */
	public static List<Object> getPromotions(boolean isStandalone) { 
		
		return getPromotions(isStandalone,null,-1);
	}
	
	/**
	 * Standalone mode returns an empty list without contacting the server. Each element of an
	 * array reply becomes a Promotion in reply order; a non-array or failed reply leaves the list
	 * empty, and nothing is alerted.
	 */
	public static List<Object> getPromotions(boolean isStandalone,String lang,int promoId) { 
		
		List<Object> promotions = new ArrayList<Object>();
		
		if(isStandalone) {
			return promotions;
		}

		long date = (new Date()).getTime();
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Promotion", null);			
			String call = composer.method("getPromotions")
					.arg("int", Global.ACTIVE_CLIENT)
					.arg("string", lang)
					.arg("int", promoId == -1 ? null : promoId)
					.serialize();
			Tuple replyArray = execMethodCall(call).getReturn();
			
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					promotions.add(new Promotion(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getPromotions", e);
		}
		finally {
			Logger.write("WSHelper.getPromotions(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return promotions;
	}
	
	/**
	 * Wraps each campaign id or type as an "id" tuple typed int and sends them as a vector along
	 * with the current locale id parsed to an int. A locale id that is not an integer throws
	 * inside the try and gives an empty list; an empty input list still sends the request, with an
	 * empty vector.
	 */
	public static List<Banner> getBanners(ArrayList<Long> campIdsOrCampTypes) {
		
		long date = (new Date()).getTime();
		List<Banner> banners = new ArrayList<Banner>();

		ArrayList<Tuple> idTuples = new ArrayList<Tuple>();
		for(long campIdOrCampType : campIdsOrCampTypes) {
			idTuples.add(new Tuple("id","int", campIdOrCampType));
		}
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Banner", null);
			
			//Get all the banners relating specific lcid and campaigns
			String call = composer.method("getCurrentBannerWithLcidAndCamp")
					.arg("int", Integer.parseInt(Common.getLocaleLcid()))
					.arg("vector",idTuples)
					.serialize();
			
			Tuple replyArray = execMethodCall(call).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					banners.add(new Banner(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getCurrentBannerWithLcidAndCamp", e);
		}
		finally {
			Logger.write("WSHelper.getCurrentBannerWithLcidAndCamp(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return banners;
	}
	
	/**
	 * Lists the current user's rewards for the active client. The locale id string is sent as it
	 * is under the int type, and the activity's CB-ready state goes along as a boolean. Standalone
	 * mode returns an empty list without a request.
	 */
	public static List<Object> getRewards(Activity activity,boolean isStandalone) {
		
		List<Object> rewards = new ArrayList<Object>();
		
		if(isStandalone) {
			return rewards;
		}
		
		long date = (new Date()).getTime();
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Reward", null);
			
			String lcidStr = Common.getLocaleLcid();
			boolean isCBReady = Util.isCBReady(activity);
			String call = composer.method("findByUserId")
					.arg("int", userId)
					.arg("int", lcidStr) // lcid
					.arg("int", Global.ACTIVE_CLIENT)
					.arg("boolean", isCBReady) // isCb
					.serialize();
			
			Tuple replyArray = execMethodCall(call).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					rewards.add(new Reward(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getRewards", e);
		}
		finally {
			Logger.write("WSHelper.getRewards(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return rewards;
	}
	
	/**
	 * Runs the connectivity check now and passes its answer to the overloads below.
	 */
	public static RuleResponse checkSurveyRules(Activity activity, long siteId, Object campaign) {
		
		return checkSurveyRules(activity, siteId, campaign, isNotConnected(activity));
	}
	
	/**
	 * Takes the campaign id from the campaign object through CampaignObject.getId.
	 */
	public static RuleResponse checkSurveyRules(Activity activity, long siteId, Object campaign, boolean notConnected) {
		
		return checkSurveyRules(activity, siteId, CampaignObject.getId(campaign), notConnected);
	}
	
	/**
	 * The site id is sent under the string type and the locale id parsed to an int. A null
	 * response makes the log line throw, so the catch alerts "#35" and null is returned; otherwise
	 * the reply tuple is wrapped in a RuleResponse as given.
	 */
	public static RuleResponse checkSurveyRules(Activity activity, long siteId, long campId, boolean notConnected) {
					
		long date = (new Date()).getTime();	
		try {
			RequestComposer composer = new RequestComposer("rux.bom.Site", null);	
			
			String call = composer.method("checkSurveyRules")
					.arg("string", siteId)
					.arg("string",Util.getDeviceId(activity))
					.arg("int", campId)
					.arg("int", Integer.parseInt(Common.getLocaleLcid()))
					.serialize();	
			
			ParsedResponse response = execMethodCall(call);
			Log.d("handy",String.valueOf(response.getReturn().countElems()));
			Tuple reply = response.getReturn();
			return new RuleResponse (reply);
		}
		catch(Exception e) {
			Logger.e(TAG, "checkSurveyRules", e);
			Util.alertNoConnection(activity,"#35");
		}
		finally {
			Logger.write("WSHelper.getSurveyRules(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;
	}
	
	/**
	 * Cache first: a hit returns without any request. On a miss, asks for the organisation's
	 * "logo" attachment, downloads the file at its relative path as Base64 text, decodes it to a
	 * bitmap and caches it. Failures alert "#6" and return null.
	 */
	public static Bitmap getOrgLogo(Activity activity, long orgId) {
		
		Bitmap logo = orgLogos.get(orgId + "logo");		
		
		if(logo != null) {
			return logo;
		}
		
		long date = (new Date()).getTime();
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Attachment", null);			
			String call = composer.method("findAndRetrieve")
					.arg("int", orgId)
					.arg("string", "logo")		
					.serialize();
			
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null && reply.isClassObj()) {
				Attachment attachment = new Attachment (reply);
				String relPath = attachment.getPath();
				
				WSAsyncTask task = new WSAsyncTask("downloadFile","client", wsClient, "relPath", relPath);
				task.execute();
				// The task is awaited twice, first for completion and then for a validated result,
				// which can throw WSException; that throw lands in the catch below.
				task.waitForResult();
				String strData = task.waitForValidatedResult();
				byte[] data = Base64.decode(strData);
				// decodeByteArray gives null for bytes that are not an image, and that null is
				// what gets cached and returned.
				logo = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				// Stored under the org id cast to int plus "logo"; for org 42 the key is "42logo",
				// the same text the lookup above builds.
				orgLogos.put(((int)orgId) + "logo", logo);
			}		
		}
		catch(Exception e) {
			Logger.e(TAG, "getOrgLogo", e);
			e.printStackTrace();
			Util.alertNoConnection(activity,"#6");
		}
		finally {
			Logger.write("WSHelper.getOrgLogo(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return logo;
	}
	
	/**
	 * Returns the server's document count for the given device user, or 0 when the reply is
	 * missing or the call fails.
	 */
	public static long getNumberOfDocuments(long deviceUserId) {
		
		try {
			long numDocs = 0;		
	
			RequestComposer composer = new RequestComposer("rux.bom.DeviceUser", null);			
			String call = composer.method("getNumberOfDocuments")
					.arg("int", deviceUserId)		
					.serialize();
			
			Tuple reply = execMethodCall(call).getReturn();
			if(reply != null) {
				numDocs = reply.getIntVal();
				Log.d("DocCount", "number of docs " + numDocs);
			} 
			return numDocs;
		}
		catch(Exception e) {
			Logger.w(TAG, "getNumberOfDocuments", e);
			return 0;
		}
	}	
	
	/**
	 * Same cache-then-download flow as getOrgLogo, keyed by the promotion id as text and fetched
	 * through Attachment.retrieveById_. Failures are only logged, with no alert, and return null.
	 */
	public static Bitmap getPromotionImage(long promoId) {
		  
		long date = (new Date()).getTime();
		Bitmap image = promotionImages.get(String.valueOf(promoId));
		if(image != null) {
			return image;
		}
		
		try { 		
			String call = new RequestComposer("rux.bom.Attachment", null).method("retrieveById_") 
				.arg("int", promoId)
				.serialize();
			
			Tuple reply = execMethodCall(call).getReturn();
			if(reply != null && reply.isClassObj()) {
				Attachment attachment = new Attachment (reply);
				String relPath = attachment.getPath();
			
				WSAsyncTask task = new WSAsyncTask("downloadFile","client", wsClient, "relPath", relPath);
				task.execute();
				task.waitForResult();
				String strData = task.waitForValidatedResult();
				byte[] data = Base64.decode(strData);
				image = BitmapFactory.decodeByteArray(data, 0, data.length);
			
				promotionImages.put(String.valueOf(promoId), image);
			}		
		}
		catch(Exception e) {
			Logger.w(TAG, "getPromotionImage", e);
		}
		finally {
			Logger.write("WSHelper.getPromotionImage(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return image;
	}
	
	/**
	 * Not cached: every call asks the server for the reward type's image attachment, passing the
	 * hidden flag and the locale id string under the int type, then downloads and decodes it.
	 * Returns null when the reply is not a class object or on failure.
	 */
	public static Bitmap getRewardImage(String rewardId,boolean hidden,Activity activity) {
		
		long date = (new Date()).getTime(); 
		
		try { 
			String localeLcid = Common.getLocaleLcid();		
			String call = new RequestComposer("rux.bom.RewardType", null).method("retrieveImage") 
					.arg("int", rewardId)
					.arg("boolean", hidden)
					.arg("int", localeLcid)
					.serialize();
			
			Bitmap image = null;
			Tuple reply = execMethodCall(call).getReturn();
			if(reply != null && reply.isClassObj()) {
				Attachment attachment = new Attachment (reply);
				String relPath = attachment.getPath();
				
				WSAsyncTask task = new WSAsyncTask("downloadFile","client", wsClient, "relPath", relPath);
				task.execute();
				task.waitForResult();
				String strData = task.waitForValidatedResult();
				byte[] data = Base64.decode(strData);
				image = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			
			return image;
		}
		catch(Exception e) {
			Logger.w(TAG, "getRewardImage", e);
		}		
		finally {
			Logger.write("WSHelper.getRewardImage(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;
	}
	
	// sync call, gets images, attachments
	public static Bitmap getTitleImage(Activity activity, String orgId) {
		
		// orgId must be a decimal integer: this parse runs outside the try, so other text throws
		// NumberFormatException out of the method. A cache hit returns without a request.
		Bitmap image = titleImages.get(Integer.parseInt(orgId));
		if(image != null) {
			return image;
		}
		
		long date = (new Date()).getTime(); 
		try { 
						
			String call = new RequestComposer("rux.bom.Organisation", null).method("retrieveTitleImage") 
					.arg("string", orgId)
					.serialize();
			
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null && reply.isClassObj()) {
				Attachment attachment = new Attachment (reply);
				String relPath = attachment.getPath();
				
				WSAsyncTask task = new WSAsyncTask("downloadFile","client", wsClient, "relPath", relPath);
				task.execute();
				task.waitForResult();
				String strData = task.waitForValidatedResult();
				byte[] data = Base64.decode(strData);
				image = BitmapFactory.decodeByteArray(data, 0, data.length);
				titleImages.put(Integer.parseInt(orgId), image);
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getTitleImage", e);
			e.printStackTrace();
			Util.alertNoConnection(activity,"#7");
		}		
		finally {
			Logger.write("WSHelper.getImageByAttachmentID(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return image;
	}	
	
	/**
	 * Downloads the server file at relPath as Base64 text and writes the decoded bytes to locPath.
	 * Returns true once written; any failure alerts "#8" and returns false.
	 */
	public static boolean downloadFile(Activity activity,String locPath, String relPath) {
		
		long date = (new Date()).getTime();
		try { 
			WSAsyncTask task = new WSAsyncTask("downloadFile","client", wsClient, "relPath", relPath);
			task.execute();
			task.waitForResult();
			String strData = task.waitForValidatedResult();
			Util.writeBinFile(Base64.decode(strData), locPath);
		}
		catch(Exception e) {	
			Logger.e(TAG, "downloadFile", e);
			Util.alertNoConnection(activity,"#8");
			return false;
		}
		finally {
			Logger.write("WSHelper.downloadFile(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return true;
	}
	
	/**
	 * Reads the whole local file into memory and hands it to the upload task before execute.
	 * Success means waitForResult returned without throwing.
	 */
	public static boolean uploadFile(Activity activity, String locPath, String relPath) {
		
		long date = (new Date()).getTime();
		try { 
			WSAsyncTask task = new WSAsyncTask("uploadFile","client", wsClient, "relPath", relPath);
			File file = new File(locPath);
			task.setUploadData(Util.readBinFile(file));
			task.execute();
			task.waitForResult();
		}
		catch(Exception e) {	
			Logger.e(TAG, "uploadFile", e);
			Util.alertNoConnection(activity,"#9");
			return false;
		}
		finally {
			Logger.write("WSHelper.uploadFile(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return true;
	}
	
	/**
	 * The server answers with a relative path to a generated barcode image, which is then
	 * downloaded and decoded; nothing is cached. A null reply returns null without an alert, while
	 * a failure alerts "#10".
	 */
	public static Bitmap generateBarcode(Activity activity,String siteRewardId) {
		
		long date = (new Date()).getTime();
		Bitmap logo = null;
		try { 		
			String call = new RequestComposer("rux.bom.Reward", null).method("generateBarcodeImage")
				.arg("string", siteRewardId)
				.serialize();
			
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null) {
				
				String relPath = reply.getStringVal();
				
				WSAsyncTask task = new WSAsyncTask("downloadFile","client", wsClient, "relPath", relPath);
				task.execute();
				String strData = task.waitForValidatedResult();
				byte[] data = Base64.decode(strData);
				logo = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "generateBarcode", e);
			Util.alertNoConnection(activity,"#10");
		}
		finally {
			Logger.write("WSHelper.generateBarcode(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return logo;
	}	
	
	/**
	 * Asks the server to generate a reward for the current user in the given campaign. Returns
	 * null when the reply is not a class object, or after the "#11" alert on failure.
	 */
	public static Reward generateReward(Activity activity, long campId) {
		
		long date = (new Date()).getTime();
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Reward", null);
			String call = composer.method("generate") 
					.arg("int", userId)
					.arg("int", campId)
					.serialize();
			
			Reward reward = null;
			Tuple reply = execMethodCall(call,activity).getReturn();
			Logger.d("generateReward " + reply);
			if(reply != null && reply.isClassObj()) {
				reward = new Reward (reply);
			}
			return reward;
		}
		catch(Exception e) {
			Logger.e(TAG, "generateReward", e);
			Util.alertNoConnection(activity,"#11");
		}
		finally {
			Logger.write("WSHelper.generateReward(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;
	}
	
	/**
	 * Deletes the reward for the current user and device. On a reply, a redeem event goes to
	 * analytics and the reply's value is returned as a Boolean; with no reply, or after a failure
	 * that sends an error event and alerts "#12", false is returned.
	 */
	public static boolean deleteReward(Activity activity, Object rewardObject) {
		
		long id = RewardObject.getId(rewardObject);
		
		long date = (new Date()).getTime();		
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Reward", null);
			String call = composer.method("deleteById") 
					.arg("int", id)
					.arg("int", userId)
					.arg("string", Util.getDeviceId(activity))
					.serialize();
			
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null) {
				// send event to analytics
        		Global.sendFAScreenAsEvent(activity, "RedeemReward", "NCBRewardRedeemed", RewardObject.getRewardType(rewardObject),  RewardObject.getSiteName(rewardObject));
				return (Boolean)reply.getValue();
			}
		}
		catch(Exception e) {
      		Global.sendFAScreenAsEvent(activity, "RedeemReward", "NCBRewardRedeemedError", RewardObject.getRewardType(rewardObject), RewardObject.getSiteName(rewardObject));
			Logger.e(TAG, "deleteReward", e);
			Util.alertNoConnection(activity,"#12");
		}
		finally {
			Logger.write("WSHelper.deleteReward(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return false;
	}
	
	/**
	 * Searches sites near the device's current location. In promo mode the org filter is dropped.
	 * After the location, the request carries the current time, the user id, 50, and 100000 only
	 * when the app is neither promo nor field agent, otherwise null. Each array element becomes a
	 * SiteSummary.
	 */
	public static List<SiteSummary> getSiteSummaryByOrgId(Activity activity, String orgId, String postcode) {

		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long date = (new Date()).getTime();
		
		try {
			if(Global.isPromo()) {
				orgId = null; // means no restriction by org
			}
			
			Location loc = Util.getLocation(activity);
	
			// Only alerts; it does not return. With a null location the latitude read below
			// throws, the catch alerts "#*1", and an empty list is returned.
			if (loc == null || Util.locationUndetected) {
				Util.alertNoLocationService(activity);			
			}
			
			Date d = Calendar.getInstance().getTime();
			RequestComposer composer = new RequestComposer("rux.bom.Site", null);
			String call = composer.method("searchSites")
					.arg("int", orgId)
					.arg("string", postcode)
					.arg("real", loc.getLatitude())
					.arg("real", loc.getLongitude())
					.arg("date", d)
					.arg("int", userId)
					.arg("int", 50)
					.arg("int", !Global.isPromo() && !Global.isFieldAgent() ? 100000 : null)
					.serialize();
			
			
			Tuple replyArray = execMethodCall(call).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new SiteSummary(reply));
				}
			}
		}
		catch(Exception e) {
			
			Logger.e(TAG, "getSiteSummaryByOrgId", e);
			Util.alertNoConnection(activity,"#*1");
		}
		finally {
			Logger.write("WSHelper.getSummariesByOrgId(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}
	
	/**
	 * Same search with a location supplied by the caller and no location-service alert; failures
	 * are only logged and give an empty list.
	 */
	public static List<SiteSummary> getSiteSummaryByOrgId(Location loc, String orgId, String postcode) {
		
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long date = (new Date()).getTime();
		
		try {
			if(Global.isPromo()) {
				orgId = null; // means no restriction by org
			}

			Date d = Calendar.getInstance().getTime();
			RequestComposer composer = new RequestComposer("rux.bom.Site", null);
			String call = composer.method("searchSites")
					.arg("int", orgId)
					.arg("string", postcode)
					.arg("real", loc.getLatitude())
					.arg("real", loc.getLongitude())
					.arg("date", d)
					.arg("int", userId)
					.arg("int", 50)
					.arg("int", !Global.isPromo() && !Global.isFieldAgent() ? 100000 : null)
					.serialize();
					
			Tuple replyArray = execMethodCall(call).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new SiteSummary(reply));
				}
			}
		}
		catch(Exception e) {
			
			Logger.e(TAG, "getSiteSummaryByOrgId", e);
		    e.printStackTrace();
		}
		finally {
			Logger.write("WSHelper.getSiteSummaryByOrgId():" + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}
	
	/**
	 * Looks up sites by id, each wrapped as an "id" tuple typed string inside a vector. A
	 * non-array reply or a failure gives an empty list without an alert.
	 */
	public static List<SiteSummary> getSiteSummaryByIdArray(ArrayList<String> siteIds) {
		
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long date = (new Date()).getTime();
		
		ArrayList<Tuple> ids = new ArrayList<Tuple>();
		for(String id : siteIds) {
			ids.add(new Tuple("id", "string", id));
		}
		
		try { 
			
			String call = new RequestComposer("rux.bom.Site", null).method("findSitesByIdsInclSiteTemplate")
					.arg("vector", ids)
					.serialize();
			
			Tuple replyArray = execMethodCall(call).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new SiteSummary(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getSiteSummaryByIdArray", e);
		}
		finally {
			Logger.write("WSHelper.getSummariesByOrgId(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}

	/**
	 * Fetches one site by org id and site id, both sent under the int type. It checks the response
	 * for null itself, so a failed call returns null without an alert; only exceptions alert
	 * "#*1". A reply whose value is null also gives null.
	 */
	public static Object getSiteSummaryByIdNorgId(Activity activity, String siteId, String orgId) {
		
		SiteSummary site = null;
		long date = (new Date()).getTime();
		try {

			String call = new RequestComposer("rux.bom.Site", null).method("getSiteByOrgId")
					.arg("int", orgId)
					.arg("int", siteId)
					.serialize();
			
			ParsedResponse response = execMethodCall(call);
			Tuple reply = null;
			if(response!= null) 
				reply = response.getReturn();
			if(reply != null && reply.getValue() != null)
				site = new SiteSummary(reply);
		}
		catch(Exception e) {
			Logger.e(TAG, "getSiteSummaryByIdNorgId", e);
			Util.alertNoConnection(activity,"#*1");
		}
		finally {
			Logger.write("WSHelper.getSiteSummaryByIdNorgId(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return site;
	}
	
	/**
	 * Prefers the device's own fix from Util.getLocation and falls back to the loc passed in; with
	 * neither, an exception carrying the localized failLocation text is thrown and caught, giving
	 * an empty list. Sends an empty postcode and the values 10 and 50000 after the user id.
	 */
	public static List<SiteSummary> getNearbySites(Activity activity, Location loc, String orgId) {
		
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long date = (new Date()).getTime();
		
		try {
			Location bestLocation = Util.getLocation(activity);
			
			if (bestLocation != null) {
				loc = bestLocation;
			}
	
			if (loc == null)
				throw new Exception(MLHelper.get("failLocation"));
			
			Date d = Calendar.getInstance().getTime();			
			RequestComposer composer = new RequestComposer("rux.bom.Site", null);
			String call = composer.method("searchSites")
					.arg("int", orgId)
					.arg("string", "")
					.arg("real", loc.getLatitude())
					.arg("real", loc.getLongitude())
					.arg("date", d)
					.arg("int", userId)
					.arg("int", 10)
					.arg("int", 50000)
					.serialize();
					
			Tuple replyArray = execMethodCall(call).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new SiteSummary(reply));
				}
			}
		}
		catch(Exception e) {
			
			Logger.e(TAG, "getNearbySites", e);
			e.printStackTrace();
		}
		finally {
			Logger.write("WSHelper.getNearbySites(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}
	
	/**
	 * Uses only the given location, together with the caller's postcode; otherwise the same
	 * request as the overload above.
	 */
	public static List<SiteSummary> getNearbySites(Location loc, String orgId, String postcode) {
		
		List<SiteSummary> list = new ArrayList<SiteSummary>();
		long date = (new Date()).getTime();
		
		try {
			if (loc == null)
				throw new Exception(MLHelper.get("failLocation"));
			
			Date d = Calendar.getInstance().getTime();			
			RequestComposer composer = new RequestComposer("rux.bom.Site", null);
			String call = composer.method("searchSites")
					.arg("int", orgId)
					.arg("string", postcode)
					.arg("real", loc.getLatitude())
					.arg("real", loc.getLongitude())
					.arg("date", d)
					.arg("int", userId)
					.arg("int", 10)
					.arg("int", 50000)
					.serialize();
					
			Tuple replyArray = execMethodCall(call).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new SiteSummary(reply));
				}
			}
		}
		catch(Exception e) {
			
			Logger.e(TAG, "getNearbySites", e);
			e.printStackTrace();
		}
		finally {
			Logger.write("WSHelper.getNearbySites(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}
	
	/**
	 * True only when a reply arrives and its boolean value is true; a missing reply or a failure
	 * gives false.
	 */
	public static boolean authenticateForCampaign(long campId, String accessCode, String cardCode,Activity activity) {
	    
		boolean isAuth = false;
		
		long date = (new Date()).getTime();
	    try {
	        
            RequestComposer composer = new RequestComposer("rux.bom.Campaign", null);
            String call = composer.method("authenticate").arg("int", campId).arg("string", accessCode).arg("string", cardCode).serialize();
            
            Tuple reply = execMethodCall(call,activity).getReturn();
            if(reply != null) {
            	if(reply.getBooleanVal()) {
            		isAuth = true;
            	}
            }	       
	    }
	    catch(Exception e) {
	    	Logger.e(TAG, "authenticateForCampaign", e);
	    }	
		finally {
			Logger.write("WSHelper.authenticateForCampaign(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return isAuth;
	}
	
	public static List<AssignmentSummary> getShopperAssignments(Activity activity) {
		
		List<AssignmentSummary> list = new ArrayList<AssignmentSummary>();
		long date = (new Date()).getTime();
		
		// Global.shopper must be set: its code is read outside the try, so a null shopper throws
		// out of the method. Each element of an array reply becomes an AssignmentSummary; failures
		// alert "#16".
		String shopperCode = Global.shopper.getShopperCode(); 
		try { 
			RequestComposer composer = new RequestComposer("rux.shopperbom.ShopperInformation", null);
			String call = composer.method("getShopperAssignments")
					.arg("string", shopperCode)
					.serialize();
			
			Tuple replyArray = execMethodCall(call,activity).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new AssignmentSummary(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getShopperAssignments", e);
			Util.alertNoConnection(activity,"#16");
		}
		finally {
			Logger.write("WSHelper.getShopperAssignments: " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}
	
	/**
	 * Same shape as getShopperAssignments but asks the DeviceShopper service, and a failure shows
	 * an alert carrying the exception message instead of the numbered no-connection alert.
	 */
	public static List<AssignmentSummary> getAssignmentsAssignedToShopper(Activity activity) {
		
		List<AssignmentSummary> list = new ArrayList<AssignmentSummary>();
		long date = (new Date()).getTime();
		
		String shopperCode = Global.shopper.getShopperCode(); 
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.DeviceShopper", null);
			String call = composer.method("getAssignmentsAssignedToShopper")
					.arg("string", shopperCode)
					.serialize();
			
			Tuple replyArray = execMethodCall(call,activity).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new AssignmentSummary(reply));
				}
			}
		}
		catch(Exception e) {
			Util.alert(activity, "Can't find any assignment!","Error: " + e.getMessage(), 0);
		}
		finally {
			Logger.write("WSHelper.getShopperAssignments: " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}
	
	/**
	 * Sends the shopper code, the device's latitude and longitude, "10" under the int type, the
	 * fixed latitude and longitude below, and 30. With no device location, the localized
	 * failLocation message is thrown into the catch, which alerts "#17".
	 */
	public static List<AssignmentSummary> getAvailableAssignments(Activity activity) {
		
		List<AssignmentSummary> list = new ArrayList<AssignmentSummary>();
		long date = (new Date()).getTime();
		
		try {
			Location loc = Util.getLocation(activity);
			if (loc == null)
				throw new Exception(MLHelper.get("failLocation"));
			
  		  	// Fixed values sent as the second latitude and longitude pair; they do not come from
  		  	// the device.
  		  	String longitude = "-1.081564 ";
  		  	String latitude = "51.267366";
			
			RequestComposer composer = new RequestComposer("rux.shopperbom.ShopperInformation", null);
			String call = composer.method("nearbyAssignment")
					.arg("string", Global.shopper.getShopperCode())
					.arg("real", loc.getLatitude())
					.arg("real", loc.getLongitude())
					.arg("int", "10")// radius
					.arg("real", latitude)
					.arg("real", longitude)
					.arg("int", 30)
					.serialize();
			
			Tuple replyArray = execMethodCall(call,activity).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new AssignmentSummary(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getAvailableAssignements", e);
		    Util.alertNoConnection(activity,"#17");
		}
		finally {
			Logger.write("WSHelper.getShopperAssignments: " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return list;
	}
	
	/**
	 * Fetches the current user's data record of the given kind. Returns null when the reply is not
	 * a class object, or on failure, which also shows an alert with the exception message.
	 */
	public static DeviceUserData getUserData(Activity activity, String key) {
		
		DeviceUserData userData = null;
		long date = (new Date()).getTime();
		
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.DeviceUserData", null);
			String call = composer.method("findByIdAndKind")
					.arg("int", userId)
					.arg("string", key)
					.serialize();
							
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null && reply.isClassObj()) {
				userData = new DeviceUserData (reply);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Util.alert(activity, "Can't get DeviceUserData", "Error: " + e.getMessage(), 0);
		}
		finally {
			Logger.write("WSHelper.getUserData(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return userData;
		
	}
	
	/**
	 * Campaigns for a site, filtered by Global.CAMP_TYPE, each wrapped as a CampaignSummary;
	 * failures alert "#2a" and give the list gathered so far.
	 */
	public static List<Object> getSiteManagerCampaigns (Activity activity,long siteId) {
		
		List<Object> campList = new ArrayList<Object>();	
		long date = (new Date()).getTime();		
		
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Campaign", null);
			
			String call = composer.method("getSiteManagerCampaign")
					.arg("int", siteId)
					.arg("string", Global.CAMP_TYPE)
					.serialize();
			
			Tuple replyArray = execMethodCall(call,activity).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					campList.add(new CampaignSummary(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getSitesManagerCampaigns", e);
			Util.alertNoConnection(activity,"#2a");
		}
		finally {
			Logger.write("WSHelper.getSiteManagerCampaigns(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return campList;
		
	}
	
	/**
	 * Same as getSiteManagerCampaigns but through getSiteCampaigns; failures show the same "#2a"
	 * alert.
	 */
	public static List<Object> getSiteCampaigns (Activity activity,long siteId) {
		
		List<Object> campList = new ArrayList<Object>();	
		long date = (new Date()).getTime();
		
		try { 
			RequestComposer composer = new RequestComposer("rux.bom.Campaign", null);
			
			String call = composer.method("getSiteCampaigns")
					.arg("int", siteId)
					.arg("string", Global.CAMP_TYPE)
					.serialize();
			
			Tuple replyArray = execMethodCall(call,activity).getReturn();
			if(replyArray != null && replyArray.isArray()) {
				
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					campList.add(new CampaignSummary(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getSitesCampaigns", e);
			Util.alertNoConnection(activity,"#2a");
		}
		finally {
			Logger.write("WSHelper.getSiteCampaigns(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return campList;
		
	}
	
	/**
	 * Starts a new survey: clears recorded question events and the files left in the qnr pictures
	 * folder, then loads the questions from the server. surveyQuestions and qtns are cleared
	 * before the call, so a failed call leaves no survey loaded.
	 */
	public static QnrDataDetails createNewSurvey(Activity activity, QnrDataDetails qnrDataDetails, boolean isFuture) {
		
		Global.recordedQnrIdEvent = new ArrayList<>();
		File dir = new File(activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),"qnr");
		Util.deleteQnrFiles(dir);	
		OneSignalAppSpecific.sendNewSurveyTags(qnrDataDetails.getCampId());
		
		Util.getCurrentTime();
		surveyQuestions = null;
		qtns = null;		
		long date = (new Date()).getTime();
		
		// Captured before the try so the error event in the catch can still report the campaign
		// and site.
		String campId = String.valueOf(qnrDataDetails.getCampId());
		String siteName = SiteObject.getSiteName(Global.siteObject);
		
		try {
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);	
			String call = composer.method("newSurveyOffline")
					.arg("rux.bom.QnrDataDetails", qnrDataDetails)
					.serialize();	
			
			// A null response from an offline check throws at getReturn, sends the
			// NCBSurveyStartedError event, and the method returns null.
			ParsedResponse response = execMethodCall(call,activity);
			Tuple reply = response.getReturn();
			
			// Answers from any earlier survey are dropped before the new questions load, so
			// applicability rules only see answers given in this survey.
			answersList = new ArrayList<QnrDataPos>();
			
			surveyQuestions = response.getReturn();
			qtns = surveyQuestions.getElemByKey("qtns");
			ArrayList<Tuple> qtnList = (ArrayList<Tuple>)qtns.getValue();
			// Records each question name against its position in qtns.
			for(int idx = 0; idx < qtnList.size(); idx++) {
				// put overwrites, so a question name that occurs at positions 0 and 3 ends up
				// mapped to 3.
				String elemName = qtnList.get(idx).getElemByKey("name").getStringVal();
				qtnIndex.put(elemName, idx);			
			}
			// Set only after the questions load; a failure before this point leaves the previous
			// survey's indices in place.
			currentIndex = -1;
			previousIndex = -1;	
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "NCBSurveyStartedForCamp", campId, siteName);	
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "NCBSurveyStartedForSite", siteName, String.valueOf(userId));
			// The analytics events above fire for any loaded survey; only a class-object reply
			// becomes the returned QnrDataDetails, otherwise null is returned with the questions
			// still loaded.
			if(reply != null && reply.isClassObj()) {
				return new QnrDataDetails (reply);
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "createNewSurvey", e);
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "NCBSurveyStartedError", campId, siteName);	
		}
		finally {
			Logger.write("WSHelper.createNewSurvey(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;
	}
	
	/**
	 * Clears the loaded survey, its answers, the pending survey and the current site. answersList
	 * becomes null here, so createNewSurvey must run again before okQtnAnswer or any rule that
	 * reads saved answers.
	 */
	public static void resetSurveyVariables() {

		surveyQuestions = null;
		qtns = null;
		answersList = null;
		Global.pendingSurvey.reset();
		Global.siteObject = null;
		System.gc();
	}
	
	/**
	 * Returns true without a request when the pending survey already holds this qnr data id;
	 * otherwise true only when the server's reply is boolean true.
	 */
	public static boolean loadSurvey(Activity activity, long qnrDataId) {
	
		if (!Global.pendingSurvey.isEmpty()) {
			
			long pendingId = Global.pendingSurvey.getQnrData().getId();
			
			if (qnrDataId == pendingId)
				return true;
		}
		
		long date = (new Date()).getTime();
		try {
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);	
			
			String call = composer.method("loadSurvey")
					.arg("int", qnrDataId)
					.serialize();	
			
			Tuple reply = execMethodCall(call,activity).getReturn();
			return (reply != null && reply.getBooleanVal());
		}
		catch(Exception e) {
			Logger.e(TAG, "loadSurvey", e);
			Util.alertNoConnection(activity,"#22");
		}
		finally {
			Logger.write("WSHelper.loadSurvey(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return false;
	}
	
	/**
	 * Returns the reply only when it is a map tuple; anything else, or a failure that alerts
	 * "#23", gives null.
	 */
	public static Tuple getSurveyInfo(Activity activity, long qnrDataId) {
		
		long date = (new Date()).getTime();
		try {
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);	
			
			String call = composer.method("getInfo")
					.arg("int", qnrDataId)
					.serialize();	
			
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null && reply.isMap()) {		
				return reply;
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getSurveyInfo", e);
			Util.alertNoConnection(activity,"#23");
		}
		finally {
			Logger.write("WSHelper.getSurveyInfo(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;
	}

	/**
	 * Navigation is worked out locally from qtns by _gotoQtn; no request is sent.
	 */
	public static QnrDataPos gotoPrevQtn(Activity activity, long qnrDataId) {
		
		return _gotoQtn(activity, qnrDataId, "gotoPrevQtn");
	}
	
	/**
	 * gotoCurrQtn and gotoNextQtn both pass currentIndex and both step forward by one in appRules,
	 * so they land on the same question.
	 */
	public static QnrDataPos gotoCurrQtn(Activity activity, long qnrDataId) {
		
		return _gotoQtn(activity, qnrDataId, "gotoCurrQtn");
	}
	
	public static QnrDataPos gotoNextQtn(Activity activity, long qnrDataId) {
		
		return _gotoQtn(activity, qnrDataId, "gotoNextQtn");
	}
	

	/**
	 * Navigation state for the loaded survey. -1 means no question has been shown yet, so the
	 * first gotoNextQtn moves currentIndex to 0. qtnIndex maps a question name to its position in
	 * qtns. answersList holds saved answers that appRuleInterpretor matches by name.
	 */
	public static long currentIndex = -1;
	/**
	 * Index of the question before currentIndex; appRules moves it along with currentIndex, and
	 * gotoPrevQtn steps to it.
	 */
	public static long previousIndex = -1;
	/**
	 * currentIndex as it was when the current navigation began; appRules returns to it when the
	 * step runs past the last question.
	 */
	public static long originalIndex = -1;
	/**
	 * Last answered question, set by okQtnAnswer; returned with percent 100 when no applicable
	 * question is left. It is null until the first answer is saved.
	 */
	private static Tuple finalQuestion = null;
	public static HashMap<String,Integer> qtnIndex = new HashMap<String,Integer>();
	public static ArrayList<QnrDataPos> answersList = new ArrayList<QnrDataPos>();
	
	/**
	 * Shared navigation over qtns for previous, current and next. Returns null when no survey is
	 * loaded, when stepping before the first question, or on any failure.
	 */
	protected static QnrDataPos _gotoQtn(Activity activity, long qnrDataId, String method) {
		
		long date = (new Date()).getTime();
		originalIndex = currentIndex; // remember where we started
		try {
			
			// Nothing happens unless a survey is loaded and qtns is an array; otherwise null is
			// returned.
			if(surveyQuestions != null && qtns.isArray()) {							
											
				Tuple q = null;
				// gotoPrevQtn starts from previousIndex, the other two from currentIndex; appRules
				// then does the actual stepping and skipping.
				if (method.equals("gotoPrevQtn"))
					q = appRules((int) previousIndex,method);
				else if (method.equals("gotoCurrQtn"))
					q = appRules((int) currentIndex,method);
				else if (method.equals("gotoNextQtn")) 
					q = appRules((int) currentIndex,method);
								
				if(q == null) {
					return null;
				}
				
				QnrDataPos pos = new QnrDataPos (q);	

				// The indices are written into surveyQuestions because okQtnAnswer reads
				// currQtnIdx and prevQtnIdx from there to find the question being answered.
				surveyQuestions.putElem(new Tuple ("prevQtnIdx", "int", previousIndex));
				surveyQuestions.putElem(new Tuple ("currQtnIdx", "int", currentIndex));
				
				if(!nextQtnExist((int)currentIndex)) {  // no applicable question follows, so this is the final one
					// finalQuestion is null before any answer has been saved; putElem then throws,
					// and the catch returns null.
					finalQuestion.putElem(new Tuple ("percent", "int", 100L));
					return new QnrDataPos (finalQuestion);
				}	
				else {
					return pos;
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "_gotoQtn", e);
			e.printStackTrace();
		}
		finally {
			Logger.write("WSHelper." + method + "(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;
	}
	
	/**
	 * True only for text Integer.parseInt accepts, such as "12" or "-3"; "1=1", "1.5" and values
	 * outside the int range give false.
	 */
	public static boolean isInteger(String input) {  
	   try {  
	      Integer.parseInt( input );  
	      return true;  
	   } catch( NumberFormatException e) {  
		  return false;  
	   }  
	}
	
	/**
	 * Evaluates an applicability rule against saved answers in answersList and the current site
	 * and campaign. Tokens are separated by single spaces; a comparison token has the form
	 * name="value", optionally followed by "= 1" or "= 0", and "and", "or", "(" and ")" stand as
	 * their own tokens. Each operand gets a name result1, result2 and so on, and the rebuilt
	 * expression goes to BooleanExpression. Example: q1="A" = 1 and q2="B" = 1, with q1 answered A
	 * and q2 answered C, becomes true && false, so false.
	 */
	public static boolean appRuleInterpretor(String rule) {
		
		// Constant rules are answered without parsing.
		if(rule.equals("1=1") || rule.equals("1 = 1")) {
			return true;
		}
		
		if(rule.equals("0=1") || rule.equals("1=0") || rule.equals("1 = 0") || rule.equals("0 = 1")) {
			return false;
		}
		
		if (isInteger(rule))
			return false;
		
		
		// exp holds operand names and operators in rule order; bvalues maps each operand name to
		// its truth value.
		ArrayList<String> exp = new ArrayList<String>();
		ArrayList<String> evalAnd = new ArrayList<String>();
		String split[] = rule.split(" ");
		
		Map<String, Boolean> bvalues = new HashMap<String,Boolean>();		
		
		boolean containsOr = false;
		boolean containsAnd = false;
		boolean result = false;
		String resultName = null;
		int j=0;
		int count = 0;
		boolean first = true;
		// j tracks the position of str in split, so the branches below can look ahead at the
		// tokens after it.
		for (String str : split){
			
			if (str.equals("and")){
				
				exp.add("&");
				evalAnd.add("&&");
			}
			else if (str.equals("or")){
				exp.add("|");
				evalAnd.add("||");
			}
			else if (str.equals("(")){
				exp.add("(");
				evalAnd.add("(");
			}
			else if (str.equals(")")){
				exp.add(")");
				evalAnd.add(")");			
			}

			else if (!str.equals("=") && !str.equals("1") && !str.equals("0"))
			{
				// Every token that is not an operator, a bracket, "=", "1" or "0" opens a new
				// operand name, so in q1="A" = 1 only the first token counts and gets result1.
				count++;
				resultName = "result"+count;
			}
			
			// strip quotes and brackets before splitting into name and value
			String strNQ = str.replace("\"", "").replace("(", ":").replace(")", "");
			// Splitting on punctuation turns q1="A" into ["q1", "A"]; the colon from a replaced
			// "(" is not in the set, so camp(id)="7" becomes ["camp:id", "7"].
			String[] aspl = strNQ.split("[$&+,;=?@#|'<>.^*()%!-]");
			if (Arrays.asList(aspl).contains("or"))
				containsOr = true;
			else if (Arrays.asList(aspl).contains("and"))
				containsAnd = true;
			// A token that opened with "(" now starts with a colon, which is removed so a
			// bracketed first operand still matches a question name; for example (q1="A" yields
			// the name q1.
			if (aspl.length>1){
				if (aspl[0].startsWith(":")){
					aspl[0] = aspl[0].replace(":", "");
				}	
			}				
			// Name-and-value tokens are checked against every saved answer, except site level1
			// tokens, which go to the site branch further down. The site, campaign and open-day
			// branches inside this loop run once per saved answer.
			if (aspl.length>=2 && !aspl[0].contains("level1")){
				
				for (QnrDataPos qdp : WSHelper.answersList){	
					
					Logger.d("appRuleInterpretor q " + aspl[0] + " " + qdp.getTuple().getElemByKey("name").getStringVal() + " answer " + aspl[1]  + " saved " + qdp.getTuple().getElemByKey("answer").getStringVal());	
					boolean isSame = false;
					if(aspl[0].equals(qdp.getTuple().getElemByKey("name").getStringVal())) {					
						// For a multiple-pick question the stored answer is a list of option
						// tuples, and the value matches if any selected option's text equals it;
						// the loop stops at the first match.
						if(qdp.getTuple().getElemByKey("type").getSymbolVal().equals(QtnData.MPICK_QTN)) {
							ArrayList<Tuple> opts = null;
							
							if(qdp.getTuple().getElemByKey("answer").getValue() != null && qdp.getTuple().getElemByKey("answer").getValue().equals("")) {
								// an empty answer has no options to compare
								opts = null;
							}
							else {
								opts = (ArrayList<Tuple>) qdp.getTuple().getElemByKey("answer").getValue();
							}
							if(opts != null && !opts.isEmpty()) { // its a multiple pick									
								int opcnt = opts.size();
								for(int i = 0; i < opcnt; i++) {

									isSame = false;
									if (aspl[0].equals(qdp.getTuple().getElemByKey("name").getStringVal()) && aspl[1].equals(qdp.getTuple().getElemByKey("answer").getElemByIndex(i).getStringVal()))
										isSame = true;
									if (isSame)
										break;
								}
							}							    	
						}
						else {
							// Single answers are compared with their spaces removed, because rule
							// tokens are split on spaces and cannot hold one: a stored answer
							// "Very good" matches the value Verygood.
							if (aspl[0].equals(qdp.getTuple().getElemByKey("name").getStringVal()) && aspl[1].equals(qdp.getTuple().getElemByKey("answer").getStringVal().replace(" ","")))							    	   
								isSame = true;
						}						   
					}
						
					if(j+2 < split.length && split[j+2].equals("0"))
						isSame = !isSame;// "= 0" negates the comparison
					
					// A match sets the operand to true. bvalues is overwritten on every match,
					// while a false is written only when the operand is not yet in exp, so when
					// the same question appears more than once in answersList any matching entry
					// makes the operand true.
					if (isSame && aspl[0].equals(qdp.getTuple().getElemByKey("name").getStringVal())) {
						if (first)
							first = false;
						
						if(!exp.contains(resultName)) {
							exp.add(resultName);
							evalAnd.add(String.valueOf(true));
						}
						evalAnd.add(String.valueOf(true));
						bvalues.put(resultName, true);
						result = true;
					}
					else {
						
					// The site, camp and open-day branches rebuild the comparison from the tokens
					// that follow: each later token without "or", "and" or "=" is appended with
					// brackets stripped, stopping after a token that ends with a quote or holds an
					// operator or bracket. The result, name = "value", is checked by checkSite,
					// checkCamp or checkDays.
					if (aspl[0].equals("site")) {
						Logger.d(" checkSite here " + rule + " site ");
						
						
						String right = "";
						for (int i=j+1; i<split.length; i++) {
							
							if (!split[i].contains("or") && !split[i].contains("and") && !split[i].contains("=")){
								
								String strQ = split[i].replace("(", "").replace(")", "");
								
								right += strQ + " ";
							}
							
							if (split[i].endsWith("\"") || split[i].contains("or") || split[i].contains("and")|| split[i].contains("(")|| split[i].contains(")"))
								break;
						}
						String left = split[j];
						
						String siteRule = left + " = " + right.trim();
						result = checkSite(siteRule);
						
						if (first)
							first = false;
						
						if(!exp.contains(resultName)) {
							exp.add(resultName);
							evalAnd.add(String.valueOf(result));
						}
						
						bvalues.put(resultName, result);		
					}
					else {
						
						if (strNQ.contains("camp:")) {
							
						Logger.d(" checkCamp here " + rule + " camp ");
						
						
						String right = "";
						for (int i=j+1; i<split.length; i++) {
							
							if (!split[i].contains("or") && !split[i].contains("and") && !split[i].contains("=")){
								
								String strQ = split[i].replace("(", "").replace(")", "");
								
								right += strQ + " ";
							}
							
							if (split[i].endsWith("\"") || split[i].contains("or") || split[i].contains("and")|| split[i].contains("(")|| split[i].contains(")"))
								break;
						}
						String left = split[j];
						
						String siteRule = left + " = " + right.trim();
						result = checkCamp(siteRule);
						
						if (first)
							first = false;
						
						if(!exp.contains(resultName)) {
							exp.add(resultName);
							evalAnd.add(String.valueOf(result));
						}
						
						bvalues.put(resultName, result);		
						}
						else {
					if (aspl[0].equals("openday")) {
						
						Logger.d(" check OpenDay here " + rule + " site ");
						
						
						String right = "";
						for (int i=j+1; i<split.length; i++) {
							
							if (!split[i].contains("or") && !split[i].contains("and") && !split[i].contains("=")){
								
								String strQ = split[i].replace("(", "").replace(")", "");
								
								right += strQ + " ";
							}
							
							if (split[i].endsWith("\"") || split[i].contains("or") || split[i].contains("and")|| split[i].contains("(")|| split[i].contains(")"))
								break;
						}
						String left = split[j];
						
						String siteRule = left + " = " + right.trim();
						result = checkDays(siteRule);
						
						if (first)
							first = false;
						
						if(!exp.contains(resultName)) {
							exp.add(resultName);
							evalAnd.add(String.valueOf(result));
						}
						
						bvalues.put(resultName, result);		
					}
					else {
						
						// A saved answer to the same question that does not match makes the
						// operand false, unless an earlier entry already set it.
						if (!isSame && aspl[0].equals(qdp.getTuple().getElemByKey("name").getStringVal())) {
							Logger.d(" result " + resultName + " res " + String.valueOf(result));
							if (first)
								first = false;
							
							if(!exp.contains(resultName)) {
								exp.add(resultName);
								evalAnd.add(String.valueOf(false));
								bvalues.put(resultName, false);
							}
							
							result = false;
						}
					}
						}
					}	
					}
				}
			}	
			else if (strNQ.contains("site:")) {
				
				
				// Reached for site level1 tokens, and for other site tokens that split into fewer
				// than two parts, such as site(level1,2) in the spaced form site(level1,2) = "1",
				// which checkSite then reads.
				Logger.d(" checkSite " + rule + " s " + strNQ);
				
				
				String right = "";
				for (int i=j+1; i<split.length; i++) {
					
					if (!split[i].contains("or") && !split[i].contains("and") && !split[i].contains("=")){
						
						String strQ = split[i].replace("(", "").replace(")", "");
						
						right += strQ + " ";
					}
					
					if (split[i].endsWith("\"") || split[i].contains("or") || split[i].contains("and")|| split[i].contains("(")|| split[i].contains(")"))
						break;
				}
				String left = split[j];
				
				String siteRule = left + " = " + right.trim();
				result = checkSite(siteRule);
					
				// This branch does not depend on answersList, so it is evaluated even before any
				// answer has been saved.
				if(!exp.contains(resultName)) {
					exp.add(resultName);
				}
				
				bvalues.put(resultName, result);		
			}
			else if (strNQ.contains("camp:") || strNQ.contains("openday:")) {
				
				// Reached for camp and openday words that split into fewer than two parts, the
				// spaced forms camp(id) = "7" and openday(mon) = "1".
				Logger.d(" checkCamp " + rule + " s " + strNQ);
				
				
				String right = "";
				for (int i=j+1; i<split.length; i++) {
					
					if (!split[i].contains("or") && !split[i].contains("and") && !split[i].contains("=")){
						
						String strQ = split[i].replace("(", "").replace(")", "");
						
						right += strQ + " ";
					}
					
					if (split[i].endsWith("\"") || split[i].contains("or") || split[i].contains("and")|| split[i].contains("(")|| split[i].contains(")"))
						break;
				}
				String left = split[j];
				
				String siteRule = left + " = " + right.trim();
				result = strNQ.contains("camp:") ? checkCamp(siteRule) : checkDays(siteRule);
					
				if(!exp.contains(resultName)) {
					exp.add(resultName);
				}
				
				bvalues.put(resultName, result);		
			}
			j++;
		}

		Logger.d("appRuleInterpretor result1" + String.valueOf(result) + " result 2 " + String.valueOf(false));		
		
		
		if (containsOr){
			
			if (result)
				result = true;
			else result = false;
		}
		else if (containsAnd){
			
			result = false;
		}
		
		// Builds two strings from exp: evaluate keeps names and single-character operators for the
		// fallback, and expEval substitutes each operand's value and spells operators as && and
		// ||. Example: exp [result1, |, result2] with values false and true gives "false || true
		// ", which reads as true.
		StringBuilder evaluate = new StringBuilder();
		StringBuilder expEval = new StringBuilder();
		for(String er: exp) {
			
			Logger.d("exp " + er);
			evaluate.append(er);
			evaluate.append(" ");	
			
			if(er.equals("&")) {
				expEval.append("&& ");
			}
			else if (er.equals("|")) {
				expEval.append("|| ");
			}
			else if (er.equals("(")){
				expEval.append("(");
			}
			else if (er.equals(")")){
				expEval.append(")");
			}
			else {
				expEval.append(bvalues.get(er));
				expEval.append(" ");				
			}
		}
		
		Logger.d("evalute expression " + evaluate);	
		Logger.d("Expression eval " + expEval.toString());
		boolean value = false;
		
		try {
			
			// When no operand or operator was recognised the string is empty and value stays
			// false.
			if(!expEval.toString().isEmpty()) {
				
				// readLeftToRight parses the substituted expression; a malformed one throws
				// MalformedBooleanException, and the catch retries with evaluate on the name form.
				BooleanExpression sExp = BooleanExpression.readLeftToRight(expEval.toString());
				value =sExp.booleanValue();				
				Logger.d( sExp.toString() + " == " + value);
			}
		} catch (MalformedBooleanException e1) {
			
			if(!evaluate.equals("") && exp.size() > 0 && (!exp.get(0).equals("&") || exp.get(0).equals("|"))) // this is an infix without a prefix i.e. result1 | result2.
				value = evaluate(bvalues, evaluate.toString(), result);			
		}
		
		Logger.d("evaluate value " + value);
		return value;
	}
	
	/**
	 * Fallback evaluator over space-separated operand names and & or | tokens, read left to right
	 * with no precedence. At each operator token the running result is combined with the latest
	 * operand value using that operator, and at the end the last operand is folded in with the
	 * last operator. Example: "result1 | result2" with false and true gives false, stays false
	 * after "|", then false || true, so true.
	 */
	public static boolean evaluate(Map<String, Boolean> values, String expression,Boolean isSingle) {				
		
	    String[] tokens = expression.split(" ");
	    Logger.d(" first " + isSingle);
	    String currentOperator = "&";
	    String lastOperator = "&";	 
	    boolean currentResult = false;
	    boolean currentValue = false;
	    boolean first = true;
	    
	    for (String t: tokens){
	    		        
	        //Check if token is an operator
	        if(t.equals("&")){
	         
	        	if(currentResult && currentValue){
	        		currentResult = true;
	        	}
	        	else{
	        		currentResult = false;
	        	}
	        	currentOperator = "&";
	        }	         
	        else if(t.equals("|")){
	         
	        	if(!currentResult && !currentValue){
	        		currentResult = false;
	        	}
	        	else{
	        		currentResult = true;
	        	}
	            currentOperator = "|";
	        }
	        else{
	         
	        	Logger.d("exp " + t + " value " + String.valueOf(values.get(t)));
	            currentValue = values.get(t);
	            if(first){
	        		currentResult = currentValue;
	        		first = false;
 	        	}
	         
	        }
	    }
	    
	    if(currentOperator.equals("&")){
	         
	    	if(currentResult && currentValue){
	    		currentResult = true;
	    	}
	    	else{
	    		currentResult = false;
	    	}
	    	lastOperator = currentOperator;
	    }     
	    else if(currentOperator.equals("|")){
	     
	    	if(!currentResult && !currentValue){
	    		currentResult = false;
	    	}
	    	else{
	    		currentResult = true;
	    	}
	    	lastOperator = "|";
	    }
	    
	    Logger.d( "eq " + expression + "orgVal " + currentResult + " prevVal " + currentValue + " lastOpr " + lastOperator);
	    
	    return currentResult;
	}

	
	/**
	 * Rebuilds a site comparison from the current site's values and compares it with the rule,
	 * ignoring spaces and quotes. Example: for site(level1,2) = "1" the rule becomes
	 * site(level1,2)=1; the token site(level1,2) splits into site, level1 and 2, so the second
	 * character of the site's level1 value is appended, and a value of "0110" gives
	 * site(level1,2)=1, a match. Other site keys append the site's value for that key.
	 */
	protected static boolean checkSite(String siteRule) {
		
		String originalRule = siteRule.replace(" ", "");
		
		String unquotedRule = originalRule.replace("\"", "");
		
		StringBuilder rebuiltRule = new StringBuilder();
		String[] split = siteRule.split(" ");
		
		for (String str : split) {
			String[] equalSplit = str.split("[=(),]"); 
			
			if (equalSplit.length>=2 && equalSplit[0].equals("site")) {
				
				rebuiltRule.append(str);
				rebuiltRule.append("=");
				
				if (equalSplit[1].equals("level1")) {
					
					String level1 = SiteObject.getDefinedValueForKey(Global.siteObject, equalSplit[1]);
					
					if (level1 == null || level1.equals(""))
						rebuiltRule.append("0");
					else {
						
						// The position is 1-based; an empty level1 value, or a position outside 1
						// to its length, appends 0.
						if (Integer.parseInt(equalSplit[2]) > 0 && Integer.parseInt(equalSplit[2]) <= level1.length())
							rebuiltRule.append(String.valueOf(level1.charAt((Integer.parseInt(equalSplit[2])-1))));
						else
							rebuiltRule.append("0");
					}					
				}
				else
					rebuiltRule.append(SiteObject.getDefinedValueForKey(Global.siteObject, equalSplit[1]));
			}
		}
		
		return unquotedRule.equals(rebuiltRule.toString().replace(" ", ""));
	}
	
	/**
	 * Rebuilds camp(id)= followed by Global.campId and compares it with the rule without spaces
	 * and quotes. Example: camp(id) = "7" matches when Global.campId is 7; any other camp key adds
	 * nothing, so the comparison fails.
	 */
	protected static boolean checkCamp(String siteRule) {
		
		String originalRule = siteRule.replace(" ", "");
		
		String unquotedRule = originalRule.replace("\"", "");
		
		StringBuilder rebuiltRule = new StringBuilder();
		String[] split = siteRule.split(" ");
		
		for (String str : split) {
			String[] equalSplit = str.split("[=()]"); 
			
			if (equalSplit.length>=2 && equalSplit[0].equals("camp")) {
			
				if (equalSplit[1].equals("id")) {
					
					rebuiltRule.append(str);
					rebuiltRule.append("=");
					rebuiltRule.append(String.valueOf(Global.campId));	
				}
			}
		}
		
		return unquotedRule.equals(rebuiltRule.toString().replace(" ", ""));
	}
	
	/**
	 * Same comparison for open-day rules: openday(x) = "1" is rebuilt with 1 when
	 * SiteObject.checkOpen reports the site open for the opening hours under key x, otherwise 0.
	 * With no opening hours for the site nothing follows the "=", so a rule asking for 1 or 0
	 * fails.
	 */
	protected static boolean checkDays(String siteRule) {
		
		String originalRule = siteRule.replace(" ", "");
		
		String unquotedRule = originalRule.replace("\"", "");
		
		StringBuilder rebuiltRule = new StringBuilder();
		String[] split = siteRule.split(" ");
		
		for (String str : split) {
			String[] hour = str.split("[=()]"); 
			
			if (hour.length>=2 && hour[0].equals("openday")) {
				
				rebuiltRule.append(str);
				rebuiltRule.append("=");
				
				OpenHours oh = SiteObject.getOpenHours(Global.siteObject);
								
				if (oh != null) {
				
					boolean isOpen = SiteObject.checkOpen(oh.getOpenHour(hour[1]));					
					
					if (isOpen)
						rebuiltRule.append("1");
					else
						rebuiltRule.append("0");
				}
			}
		}
		
		return unquotedRule.equals(rebuiltRule.toString().replace(" ", ""));
	}
	
	// finds the next applicable question starting from the given index, following the applicability rules
	protected static Tuple appRules(int idx, String method) {
		
		// Steps currentIndex and previousIndex itself, then recurses to skip group questions,
		// questions marked "1=0" or whose rule is false, and auto-answered ones. Each recursion
		// takes one more step in the same direction, so going back also skips non-applicable
		// questions. Any exception, such as an index outside qtns, returns null.
		try {
			// Reaching the count means the step went past the last question; the indices go back
			// to originalIndex and that question is returned at 100 percent.
			if (idx == qtns.countElems()) {
				// past the last question, go back to where we started
				long startIdx = originalIndex;
				currentIndex = startIdx;
				previousIndex = startIdx - 1;
				Tuple q = qtns.getElemByIndex((int) startIdx);
				q.putElem(new Tuple ("prevQtnIdx", "int", previousIndex));
				q.putElem(new Tuple ("currQtnIdx", "int", currentIndex));
				q.putElem(new Tuple ("percent", "int", 100L));
				return q;
			}
			
			// Example going forward in a fresh survey of 4 questions: currentIndex -1 becomes 0
			// with previousIndex -1, and if question 0 is unconditional its percent is 1 / 4 * 100
			// = 25. Going back from current 5, previous 4 gives current 4, previous 3.
			if (method.equals("gotoPrevQtn")) {
				long prevIdx = previousIndex;
				currentIndex = prevIdx;
				previousIndex = prevIdx - 1;
				idx = (int) prevIdx;
			}
			else if (method.equals("gotoCurrQtn")) {
				previousIndex = currentIndex;
				currentIndex = previousIndex + 1;
				idx = (int) currentIndex;
			}
			else if (method.equals("gotoNextQtn")) {
				previousIndex = currentIndex;
				currentIndex = previousIndex + 1;
				idx = (int) currentIndex;
			}
			
			// Stepping back from question 0 lands here, since previousIndex was -1; null tells
			// _gotoQtn there is nothing before.
			if (idx < 0) {
				Logger.d("appRule return null");
				return null;
			}
			
			Tuple q = qtns.getElemByIndex(idx);
			String appRule = q.getElemByKey("appRule").getStringVal();
			boolean groupQtn = q.getElemByKey("groupqtn").getBooleanVal();
			List<OptData> applicableOpts = new ArrayList<OptData>();
			// For single and multiple pick questions, each option is marked applicable unless it
			// has a picklist rule that evaluates false; binaryRuleInterpretor always answers true.
			// The applicable options are kept for auto-selection.
			if (q != Tuple.nullTuple && (q.getElemByKey("type").getValue().equals(QtnData.SPICK_QTN)
					|| q.getElemByKey("type").getValue().equals(QtnData.MPICK_QTN))) {
				for (OptData opt : new QtnData(q).getPicklist().getOptions()) {
					String picklistRule = opt.getPicklistRule();
					if (!picklistRule.isEmpty() && !appRuleInterpretor(picklistRule)
							|| !binaryRuleInterpretor(opt.getBinaryDigitPos())) {
						opt.setApplicable(false);
						continue;
					}
					opt.setApplicable(true);
					applicableOpts.add(opt);
				}
			}
			
			Logger.d(" appRule " + appRule.trim() + " " + String.valueOf(qtns.countElems()) + " " + String.valueOf(currentIndex));
			Logger.d("appRule currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex) + " method " + method);
			
			if (appRule.equals("1=0") || groupQtn) {
				// never applicable on its own, move on
				return appRules(idx, method);
			}
			
			// A conditional rule that holds gives a percent from the position after this question,
			// or 100 when no applicable question follows. Example: idx 2 of 8 gives 3 / 8 * 100 =
			// 37.5, stored as 37.
			if (!appRule.equals("1=1") && !appRule.equals("")) {
				
				if (appRuleInterpretor(appRule)) {
					int nextIdx = idx + 1;
					float percent = (float) nextIdx / qtns.countElems() * 100;
					if (!nextQtnExist(nextIdx))
						percent = 100;
					q.putElem(new Tuple ("prevQtnIdx", "int", previousIndex));
					q.putElem(new Tuple ("currQtnIdx", "int", currentIndex));
					q.putElem(new Tuple ("percent", "int", (long) percent));
					Logger.d("appRule currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex));
					// With auto-selection and exactly one applicable option, the option's name is
					// written as the answer and navigation moves on without showing the question.
					if (q.getElemByKey("autoSelection").getBooleanVal() && applicableOpts.size() == 1) {
						q.putElem(new Tuple ("answer", "string", applicableOpts.get(0).getName()));
						return appRules((int) currentIndex, method);
					}
					return q;
				}
				
				// A rule that fails clears any answer stored on the question before moving on to
				// the next one.
				q.putElem(new Tuple ("answer", "string", ""));
				Logger.d("appRule currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex));
				return appRules((int) currentIndex, method);
			}
			
			float percent = (float) (idx + 1) / qtns.countElems() * 100;
			if (!nextQtnExist((int) currentIndex)) {
				q = finalQuestion;
				currentIndex = originalIndex;
				previousIndex = currentIndex - 1;
				percent = 100;
			}
			Logger.d("QUESTION>>> " + q.getElemByKey("name").getStringVal() + " appRule " + appRule);
			q.putElem(new Tuple ("prevQtnIdx", "int", previousIndex));
			q.putElem(new Tuple ("currQtnIdx", "int", currentIndex));
			q.putElem(new Tuple ("percent", "int", (long) percent));
			// Auto-answered unconditional questions are also added to answersList, so later rules
			// can test the chosen option.
			if (q.getElemByKey("autoSelection").getBooleanVal() && applicableOpts.size() == 1) {
				q.putElem(new Tuple ("answer", "string", applicableOpts.get(0).getName()));
				QnrDataPos pos = new QnrDataPos (q);
				answersList.add(pos);
				return appRules((int) currentIndex, method);
			}
			return q;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Scans forward from idx, recursing once per question, for the first question that is not a
	 * group question and whose rule is "1=1", empty, or evaluates true. Example: with 5 questions
	 * where question 3 is a group question and question 4 has rule "1=0", nextQtnExist(3) returns
	 * false.
	 */
	protected static boolean nextQtnExist(int idx) {
		
		if (idx >= qtns.countElems())
			return false;
		
		Tuple q = qtns.getElemByIndex(idx);
		String appRule = q.getElemByKey("appRule").getStringVal();
		if (!q.getElemByKey("groupqtn").getBooleanVal()
				&& (appRule.equals("1=1") || appRule.equals("") || appRuleInterpretor(appRule)))
			return true;
		
		return nextQtnExist(idx + 1);
	}
	
	/**
	 * Always true, so option applicability in appRules depends only on picklist rules.
	 */
	public static boolean binaryRuleInterpretor(long binaryPos) {
		
		return true;
	}
	
	/**
	 * True for any text Double.parseDouble accepts, such as "3", "-2.5" or "1e3"; other text gives
	 * false.
	 */
	public static boolean isNumeric(String str){
	
		try {
			Double.parseDouble(str);
		}
		catch(NumberFormatException nfe){
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Registers an attachment for the questionnaire on the server and returns the integer from the
	 * reply, or 0 when there is none or the call fails, which alerts "#24".
	 */
	public static long saveQtnAttachment(Activity activity, long qnrId, String attachmentName, String attachmentPath) {
		
		Logger.d("Attachment " + attachmentName + " " + attachmentPath);
		long date = (new Date()).getTime();
		try {
			
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);				
			String call = composer.method("saveQtnAttachment")
					.arg("int", qnrId)
					.arg("string", attachmentName)
					.arg("string", attachmentPath)
					.serialize();
			Logger.d("Attachment " + call);
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null) {
				return reply.getIntVal();
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "saveQtnAttachment", e);
			Util.alertNoConnection(activity,"#24");
		}
		finally {
			Logger.write("WSHelper.saveQtnAttachment(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return 0;
	}
	
	
	/**
	 * Returns the attachment's string value from the reply; null when there is none or the call
	 * fails, which alerts "#25".
	 */
	public static String extractQtnAttachment(Activity activity, long attachmentId) {
		
		long date = (new Date()).getTime();
		try { 
			
			RequestComposer composer = new RequestComposer("rux.bom.Attachment", null);			
			String call = composer.method("retrieveById")
					.arg("int", attachmentId)
					.serialize();
			
			Tuple reply = execMethodCall(call,activity).getReturn();
			if(reply != null) {
				return reply.getStringVal();
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "extractQtnAttachment", e);
			Util.alertNoConnection(activity,"#25");
		}
		finally {
			Logger.write("WSHelper.extractQtnAttachment(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;
	}
	
	/**
	 * The reply is ignored. When offline, execMethodCall returns null without throwing, so nothing
	 * is alerted; only exceptions alert "#26".
	 */
	public static void deleteQtnAttachment(Activity activity, long attachmentId) {
		
		long date = (new Date()).getTime();
		try { 
			
			RequestComposer composer = new RequestComposer("rux.bom.Attachment", null);			
			String call = composer.method("deleteById")
					.arg("int", attachmentId)
					.serialize();
			execMethodCall(call,activity);
			
		}
		catch(Exception e) {
			Logger.e(TAG, "deleteQtnAttachement", e);
			Util.alertNoConnection(activity,"#26");
		}
		finally {
			Logger.write("WSHelper.deleteQtnAttachment(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
	}
	
	/**
	 * Saves the answer to the question at currQtnIdx, which _gotoQtn wrote into surveyQuestions.
	 * The answer is stored on the question in qtns and on results, and results joins answersList
	 * so later appRule checks can match it. Always returns null.
	 */
	public static String okQtnAnswer(Activity activity, long qnrDataId, Tuple currQtn, boolean canSkipAsked, 
			QnrDataPos results) {
		
		// _gotoQtn must have run first, since the question being answered is taken from these
		// indices in surveyQuestions.
		long date = (new Date()).getTime();
		long currIdx = surveyQuestions.getElemByKey("currQtnIdx").getIntVal();
		long prevIdx = surveyQuestions.getElemByKey("prevQtnIdx").getIntVal();
		Tuple q = qtns.getElemByIndex((int) currIdx);
		try { 
			
			String resultStr = null;					
			// Double quotes in the answer text become commas; for example, say "hi" becomes say
			// ,hi,.
			if (currQtn.getValue() != null)
				resultStr = currQtn.getValue().toString().replace("\"", ",");
			
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);			
			// When a skippable question has no value the request carries an empty string; date
			// answers go as strings in getDateStringFormat, string answers as the quote-replaced
			// text, and others with their own type and value.
			String call = composer.method("okAnswer")
					.arg("int", qnrDataId)
					.arg((!canSkipAsked || currQtn.getValue() != null) && currQtn.getType() != "date" ? currQtn.getType() : "string", 
							canSkipAsked && currQtn.getValue() == null ? "" :  currQtn.getType() == "date" ? currQtn.getDateStringFormat() 
									: currQtn.getType() == "string" ? resultStr : currQtn.getValue())
					.serialize();
			
			// The answer is written both on the question in qtns and on results, the copy that
			// joins answersList; dates are stored in getDateStringFormatOkQtn form, and an image
			// question skipped without a value stores an empty string.
			if (currQtn.getType() == "date") {
				
				String strDate = currQtn.getDateStringFormatOkQtn();
				q.putElem(new Tuple ("answer", "string" , strDate));
				q.getElemByKey("answer").setStringType("string");
				results.getTuple().putElem(new Tuple ("answer", "string" , strDate));
			}
			else if (currQtn.getType() == "string") {
				
				if(q.getElemByKey("type").getStringVal().equals("$image") && (canSkipAsked && currQtn.getValue() == null))
					resultStr = "";
				
				results.getTuple().putElem(new Tuple ("answer", "string", resultStr));
				q.putElem(new Tuple ("answer", "string", resultStr));
			}
			else {
				q.putElem(new Tuple ("answer", currQtn.getType(), currQtn.getValue()));
				results.getTuple().putElem(new Tuple ("answer", currQtn.getType(), currQtn.getValue()));
			}
			// Appended even when an answer to this question is already in the list;
			// appRuleInterpretor then treats any matching entry as a match.
			answersList.add(results);
			Logger.d(" question " + call);
			for (QnrDataPos qN : answersList){	
				
				Logger.d(" question " + qN.getCurrQtn().getName());
			}
			// The answered question becomes finalQuestion, which _gotoQtn and appRules return once
			// no applicable question remains.
			finalQuestion = q;
			Logger.d(" finalQuestion " + finalQuestion.getElemByKey("prevQtnIdx").getStringVal() + " currentIdx "  + finalQuestion.getElemByKey("currQtnIdx").getStringVal());
			// When navigation ended one past the last question, the indices step back by one and
			// finalQuestion becomes the question at prevIdx.
			if(currentIndex == qtns.countElems()) { // last question, change the percent
				
				Logger.d("current " + currentIndex + " prev " + previousIndex + " percent ");
				currentIndex = previousIndex;
				previousIndex = currentIndex-1;				
				
				finalQuestion = qtns.getElemByIndex((int) prevIdx);
				float percent = (float)currentIndex/qtns.countElems()*100;
				Logger.d("current " + currentIndex + " prev " + previousIndex + " percent " + percent);
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "okQtnAnswer", e);
			Util.alertNoConnection(activity,"#27");
		}
		finally {
			Logger.write("WSHelper.okQtnAnswer(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;		
	}	
	
	/**
	 * Sends the whole surveyQuestions tuple, including answers written into qtns, with the device
	 * id, location, assignment number, shopper code, current time and locale id. A class-object
	 * reply becomes the returned Reward. When offline there is no response, so null comes back
	 * without an alert; exceptions show the timeout alert tagged "#28".
	 */
	public static Object submitSurvey(final Activity activity, long qnrDataId, Location loc) {
		
		// Global.pendingSurvey and its qnr data must be set, since this read is outside the try.
		String campId = String.valueOf(Global.pendingSurvey.getQnrData().getCampId());
		OneSignalAppSpecific.sendSubmitTags();
		long date = (new Date()).getTime();		
		String siteName = SiteObject.getSiteName(Global.siteObject);
		try {
		
			Date d = Util.getCurrentTime();
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);				
			String call = composer.method("submitSurveyOffline")
					.arg("string", Util.getDeviceId(activity))
					.arg("string", loc == null ? "" : loc.getLatitude()) // empty string when there is no location
					.arg("string", loc == null ? "" : loc.getLongitude())
					.arg("int", SiteObject.getAssignmentNumber(Global.siteObject))
					.arg("string", Global.shopper != null ? Global.shopper.getShopperCode() : null)
					.arg("date", d)
					.arg("int", Integer.parseInt(Common.getLocaleLcid()))
					.object(surveyQuestions)
					.serialize();
			
			ParsedResponse response = execMethodCall(call,activity);
			Tuple reply = null;

			// Both submission events are sent whenever no exception occurred, including when the
			// response is null.
			Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBSurveySubmittedForCamp", campId, siteName);	
			Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBSurveySubmittedForSite", siteName, String.valueOf(userId));
			
			if(response != null) {
				
				reply = response.getReturn();	
				if(reply != null && reply.isClassObj()) {
					
					Reward rew = new Reward(reply);
					
					if (rew.getRewardType() != "")
						Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBRewardGenerated", rew.getRewardType(), rew.getSiteName());	
					
					return rew;
				}
			}
		}
		catch(Exception e) {
			
			Log.d("ErrorIN SubmitSurvey", e.getMessage());
			
			Logger.e(TAG, "submitSurvey", e);
			
			Util.alert(activity, MLHelper.get("timeoutMsgHeader"), MLHelper.get("timeoutMsgHeader") + " #28", 0);
			Global.sendFACategoryAsEvent(activity, "SubmitSurvey", "NCBSurveySubmittedError", campId, siteName);	
		}
		finally {
			Logger.write("WSHelper.submitSurvey(): " + (((new Date()).getTime() - date)) + "ms");
		}
		
		return null;		
	}
	/**
	 * Logs a shopper in and sets the campaign type from the shopper type in the reply. CUSTSAT
	 * sets the type but clears Global.shopper and returns false; a numeric type, say "1234",
	 * selects FIELD_AGENT and is also stored as custVersion and CLIENT; PROMO selects PROMO. Only
	 * the last two return true.
	 */
	public static boolean authenticateShopper(Activity activity, String accessCode, String cardCode) {

		boolean ret = false;
		long date = (new Date()).getTime();

		try {

			RequestComposer composer = new RequestComposer("rux.shopperbom.ShopperInformation", null);

			String call = composer.method("authenticateShopperLogin")
					.arg("string", accessCode)
					.arg("string", cardCode)
					.arg("string", Util.getDeviceId(activity))
					.serialize();

			Tuple reply = execMethodCall(call,activity).getReturn();
			Shopper shopper = new Shopper (reply);
			// Global.shopper is set before the type is checked, so an empty or missing type leaves
			// it set while the method returns false; an unknown non-empty type clears it again.
			Global.shopper = shopper;
			String cType = shopper.getShopperType();
			if (cType != null && !cType.equals("")) {

				if (cType.equals("CUSTSAT")) {

					Global.CAMP_TYPE = "CUSTSAT";
					Global.shopper = null;
				}
				else if (Util.isNum(cType)){

					Global.CAMP_TYPE = "FIELD_AGENT";
					Global.custVersion = cType;
					Global.CLIENT = cType;
					ret = true;
				}
				else if (cType.equals("PROMO")) {

					Global.CAMP_TYPE = "PROMO";
					ret = true;
				}
				else {

					Logger.e(TAG, "authenticateShopper", new Exception("invalid campaign type returned"));
					Global.shopper = null;
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "authenticateShopper", e);
		}
		finally {
			Logger.write("WSHelper.authenticateShopper(): " + (((new Date()).getTime() - date)) + "ms");
		}
		return ret;
	}

	/**
	 * True only when the reply's boolean is true; a null response throws at getReturn and gives
	 * false.
	 */
	public static boolean checkLoginStatus(Activity activity, String accessCode, String cardCode) {

		boolean ret = false;
		long date = (new Date()).getTime();
		try {
			RequestComposer composer = new RequestComposer("rux.shopperbom.ShopperInformation", null);
			String call = composer.method("checkLoginStatus")
					.arg("string", accessCode)
					.arg("string", cardCode)
					.serialize();

			Tuple reply = execMethodCall(call,activity).getReturn();
			ret = reply.getBooleanVal();
		}
		catch(Exception e) {
			Logger.e(TAG, "checkLoginStatus", e);
		}
		finally {
			Logger.write("WSHelper.checkLoginStatus(): " + (((new Date()).getTime() - date)) + "ms");
		}

		return ret;
	}

	/**
	 * Requires Global.assignmentSummary for the project code. A null response throws at dump,
	 * which shows the timeout alert tagged "#29" and returns an empty list.
	 */
	public static List<ValidationStage> getValidationStages(Activity activity) {

		List<ValidationStage> list = new ArrayList<ValidationStage>();
		long date = (new Date()).getTime();

		try {
			RequestComposer composer = new RequestComposer("rux.bom.Validation", null);
			String call = composer.method("getValidations")
					.arg("string", Global.assignmentSummary.getProjectCode())
					.serialize();
			
			ParsedResponse r = execMethodCall(call,activity);
			r.dump();
			Tuple replyArray = r.getReturn();
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					list.add(new ValidationStage(reply));
				}
			}
		}
		catch(Exception e) {
			Logger.e(TAG, "getValidationStages", e);
			Util.alert(activity, MLHelper.get("timeoutMsgHeader"), MLHelper.get("timeoutMsgHeader") + " #29", 0);
		}
		finally {
			Logger.write("WSHelper.getValidationStages(): " + (((new Date()).getTime() - date)) + "ms");
		}

		return list;
	}

	/**
	 * Returns false when the call fails. mapData is sent as the text of its values collection.
	 */
	public static boolean saveValData(Activity activity, String assignmentNo,String shopperCode,String data,Map<Integer,Map<String,Map<String,String>>> mapData) {

		// Example: a map {1={x={k=v}}} is sent as [{x={k=v}}], so the outer integer keys are not
		// part of the request. A null response throws at dump and gives false.
		long date = (new Date()).getTime();

		try {

			RequestComposer composer = new RequestComposer("rux.bom.Validation", null);
			String call = composer.method("saveValData")
					.arg("string", shopperCode)
					.arg("string", assignmentNo) // assignment No
					.arg("string", data)
					.arg("map<int,vague>", mapData.values().toString())  // map data values
					.serialize();

			ParsedResponse r = execMethodCall(call,activity);
			r.dump();

		}
		catch(Exception e) {
			Logger.e(TAG, "saveValData", e);
			Util.alert(activity, "Can't determine location", "Error: " + e.getMessage(), 0);

			return false;
		}
		finally {

			Logger.write("WSHelper.getValidationStages(): " + (((new Date()).getTime() - date)) + "ms");
		}

		return true;
	}

	/**
	 * Returns false when the call fails. Global.shopper must be set, or the call fails inside the try.
	 */
	public static boolean saveWebXpress(Activity activity, String assignmentNo,String customerCode,String vinValue,String status,String values1,String values2,String values3,String values4) {

		// The server receives status before vinValue, the reverse of the parameter order here. A
		// null response throws at dump and returns false without an alert.
		long date = (new Date()).getTime();

		try {

			RequestComposer composer = new RequestComposer("rux.bom.Validation", null);
			String call = composer.method("saveWebxpressResponse")
					.arg("string", Global.shopper.getShopperCode())
					.arg("string",assignmentNo) // assignment No
					.arg("string",customerCode) // customer code
					.arg("string",status)
					.arg("string",vinValue)
					.arg("string",values1) // other values
					.arg("string",values2) // other values
					.arg("string",values3) // other values
					.arg("string",values4) // other values
					.serialize();

			ParsedResponse r = execMethodCall(call,activity);
			r.dump();

		}
		catch(Exception e) {
			Logger.e(TAG, "saveWebXpress", e);

			return false;
		}
		finally {

			Logger.write("WSHelper.getValidationStages(): " + (((new Date()).getTime() - date)) + "ms");
		}

		return true;
	}

	/**
	 * Calls checkExpectedShopDate with the final flag "false"; assignShopperAssignment below is
	 * the same call with "true". The reply is wrapped in an AssignmentValidationError, and a
	 * failure alerts with the message and returns null.
	 */
	public static AssignmentValidationError validateShopperAssignment(Activity activity,String shopperId,String assignmentNo, String activityCode) {

		AssignmentValidationError error = null;
		long date = (new Date()).getTime();

		try {
			RequestComposer composer = new RequestComposer("rux.shopperbom.ShopperInformation", null);
			String call = composer.method("checkExpectedShopDate")
					.arg("string", shopperId)
					.arg("string", activityCode)
					.arg("string", assignmentNo)
					.arg("boolean", "false")
					.serialize();

			
			ParsedResponse r = execMethodCall(call,activity);
			r.dump();
			
			Tuple reply = r.getReturn();
			error = new AssignmentValidationError(reply);
		}
		catch(Exception e) {
			Logger.e(TAG, "validateShopperAssignment", e);
			Util.alert(activity, "Cant send!", "Error: " + e.getMessage(), 0);
		}
		finally {

			Logger.write("WSHelper.getValidationStages(): " + (((new Date()).getTime() - date)) + "ms");
		}

		return error;
	}

	/**
	 * Same request as validateShopperAssignment except that the final flag is "true".
	 */
	public static AssignmentValidationError assignShopperAssignment(Activity activity,String shopperId,String assignmentNo, String activityCode) {

		AssignmentValidationError error = null;
		long date = (new Date()).getTime();

		try {
			RequestComposer composer = new RequestComposer("rux.shopperbom.ShopperInformation", null);
			String call = composer.method("checkExpectedShopDate")
					.arg("string", shopperId)
					.arg("string", activityCode)
					.arg("string", assignmentNo)
					.arg("boolean", "true")
					.serialize();

			ParsedResponse r = execMethodCall(call,activity);
			r.dump();


			Tuple reply = r.getReturn();
			error = new AssignmentValidationError(reply);
		}
		catch(Exception e) {
			e.printStackTrace();
			Util.alert(activity, "Cant send!", "Error: " + e.getMessage(), 0);
		}
		finally {

			Logger.write("WSHelper.getValidationStages(): " + (((new Date()).getTime() - date)) + "ms");
		}

		return error;
	}

	/**
	 * Asks for hint text for the given text and the device user's id; returns "" when the reply
	 * has no string or the call fails.
	 */
	public static String getDesText(Activity activity, String text) {

		try {
			RequestComposer composer = new RequestComposer("rux.bom.Validation", null);
			String call = composer.method("getHint")
					.arg("string", text)
					.arg("string", DeviceUserObject.getId(Common.getDeviceUser(activity)))
					.serialize();
			
			ParsedResponse r = execMethodCall(call,activity);
			r.dump();

			Tuple reply = r.getReturn();
			if (reply.getStringVal() != null)
				return reply.getStringVal();
		}
		catch(Exception e) {
			Logger.e(TAG, "getDesText", e);
		}
		return "";
	}

	/**
	 * Unlike authenticateShopper, a CUSTSAT type keeps Global.shopper, and unknown types leave
	 * CAMP_TYPE unchanged. hasInitShopper is set once the call has answered, with a shopper or
	 * without; a failed call is logged and leaves it unset.
	 */
	public static void initDeviceShopper(String shopperCode) {

		// A numeric shopper type, such as "1234", selects FIELD_AGENT and is stored as custVersion
		// and CLIENT, as in authenticateShopper.
		try {			

			RequestComposer composer = new RequestComposer("rux.bom.DeviceShopper", null);
			String call = composer.method("initDeviceShopper")
					.arg("string", shopperCode)
					.serialize();

			Tuple reply = execMethodCall(call).getReturn();
			String retString = reply.getStringVal();
			if (retString.length() > 0) {
				Global.shopper = new Shopper(reply);
				String cType = Global.shopper.getShopperType();

				if (cType.equals("CUSTSAT")) {
					Global.CAMP_TYPE = "CUSTSAT";
				} else if (Util.isNum(cType)) {
					Global.CAMP_TYPE = "FIELD_AGENT";
					Global.custVersion = cType;
					Global.CLIENT = cType;
				} else if (cType.equals("PROMO")) {
					Global.CAMP_TYPE = "PROMO";
				}
			}
			Global.hasInitShopper = true;
		} catch (Exception e) {
			Logger.e(TAG, "initDeviceShopper", e);
		}
	}
	
	/**
	 * Tells the server the current shopper has logged out; the reply is ignored and Global.shopper
	 * is not cleared here. If Global.shopper is null, the exception is logged and nothing is sent.
	 */
	public static void logout(Activity activity) {

		try {			
			String shopperCode = Global.shopper.getShopperCode();
			RequestComposer composer = new RequestComposer("rux.bom.DeviceShopper", null);
			String call = composer.method("logout")
					.arg("string", shopperCode)
					.serialize();

			execMethodCall(call);
			
		} catch (Exception e) {
			Log.e("exception", e.toString());
		} 
	}

	/**
	 * Asks for the current terms for the locale, sending version 1 when version is empty. A
	 * failure returns a TNC built from Tuple.nullTuple, so callers never get null.
	 */
	public static TNC getTNC(String version, String lcid) {

		try {
			RequestComposer composer = new RequestComposer("rux.bom.TnC", null);
			
			String call = composer.method("getCurrentTnCVersionWithLcid").arg("int", lcid).arg("int", version.equals("") ? 1 : version).serialize(); // just getting the current version without getting the exact index
			ParsedResponse r = execMethodCall(call);
			r.dump();

			return new TNC (r.getReturn());
		}
		catch(Exception e) {
			Logger.e(TAG, "getTNC", e);
			return new TNC(Tuple.nullTuple);			
		}
	}		

	/**
	 * Same pattern as getTNC for the FAQ: the same empty-version default, and a FAQ built from
	 * Tuple.nullTuple on failure.
	 */
	public static FAQ getFAQ(String version, String lcid) {

		try {
			RequestComposer composer = new RequestComposer("rux.bom.Faq", null);
			
			String call = composer.method("getCurrentFaqVersionWithLcid").arg("int", lcid).arg("int", version.equals("") ? 1 : version).serialize(); // just getting the current version without getting the exact index
			ParsedResponse r = execMethodCall(call);
			r.dump();

			return new FAQ (r.getReturn());
		}
		catch(Exception e) {
			Logger.e(TAG, "getCurrentVersionWithLcid", e);
			return new FAQ(Tuple.nullTuple);			
		}
	}
	
	/**
	 * Sends the locale id and 1 as the version; each element of an array reply becomes a
	 * UserGuide, and failures give an empty list.
	 */
	public static ArrayList<UserGuide> getUserGuide(String version, String lcid) {

		ArrayList<UserGuide> userGuideList = new ArrayList<UserGuide>();		
				
		try {
			
			RequestComposer composer = new RequestComposer("rux.bom.UserGuide", null);
			
			String call = composer.method("getCurrentUserGuideWithLcid").arg("int", lcid).arg("int", 1).serialize(); // just getting the current version without getting the exact index
			ParsedResponse r = execMethodCall(call);
			r.dump();

			Tuple replyArray = r.getReturn(); 
			if(replyArray != null && replyArray.isArray()) {
				int count = replyArray.countElems();
				for(int i = 0; i < count; i++) {
					Tuple reply = replyArray.getElemByIndex(i);
					userGuideList.add(new UserGuide(reply));
				}
			}			
		}
		catch(Exception e) {
			Logger.e(TAG, "getCurrentVersionWithLcid", e);			
		}

		return userGuideList;
	}

	/**
	 * Sends a log line for the current user; the reply is ignored and failures only print a stack
	 * trace.
	 */
	public static void writeLog(String str, Activity activity) {

		try {
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);
			String call = composer.method("writeLog")
					.arg("int", userId)
					.arg("string", str)
					.serialize();
			execMethodCall(call,activity);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the app's launch activity again with CLEAR_TOP, so activities above an existing
	 * instance in the task are finished; a null activity does nothing.
	 */
	public static void restart(Activity activity) {

		if (activity != null) {

			Intent i = activity.getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( activity.getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				activity.startActivity(i);
			}
			catch(Exception e) {
				Log.d("Exception", e.getMessage());
			}
		}
	}

	/**
	 * When Global.activateLog is on, appends the entry to Global.logData, prefixed by month, day,
	 * year, hour, minute and second separated by spaces; entries are separated by the literal text
	 * " lineBreak " rather than newline characters.
	 */
	public static void logActivity(String log) {

		if (Global.activateLog) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM dd yyyy HH mm ss");
			String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

			Global.logData += currentDateandTime + " - " + log + " lineBreak ";
		}
	}


	/**
	 * True only when the server's reply is boolean true; a null response or a failure gives false.
	 */
	public static boolean isValidReceipt(Activity activity, String code) {
		boolean ret = false;
		try {
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);
			String call = composer.method("validateReceipt")
					.arg("string", code)
					.serialize();
			ParsedResponse r = execMethodCall(call,activity);
			r.dump();
			ret = r.getReturn().getBooleanVal();
			
		}
		catch(Exception e) {
			Logger.e(TAG, "isValidReceipt", e);
		}
		return ret;
	}

	/**
	 * Seeds the org logo cache; getOrgLogo finds the entry only when the key follows its org id
	 * plus "logo" form.
	 */
	public static void putOrgLogos(String key, Bitmap promoLogo) {

		orgLogos.put(key,promoLogo);
	}

	/**
	 * The device id and date strings are sent as they are under the int type and the notification
	 * id as a string; the reply is ignored.
	 */
	public static void saveNotificationReceivedDate(String deviceId, String notificationId, String dateNow) {

		try {
			RequestComposer composer = new RequestComposer("rux.bom.Notification", null);
			String call = composer.method("saveNotificationReceivedDate")
					.arg("int", deviceId)
					.arg("string", notificationId)
					.arg("int", dateNow)
					.serialize();
			execMethodCall(call);
			
		}
		catch(Exception e) {
			Logger.e(TAG, "saveNotificationReceivedDate", e);
		}

	}

	/**
	 * version is sent without the empty-string default used by getTNC and getFAQ. A failure
	 * returns a RedeemMessage built from Tuple.nullTuple rather than null.
	 */
	public static RedeemMessage getRedeemMessage(String version, String lcid) {

		try {
			RequestComposer composer = new RequestComposer("rux.bom.RedeemMessage", null);

			String call = composer.method("getCurrentMessageVersionWithLcid").arg("int", lcid).arg("int", version).serialize(); // just getting the current version without getting the exact index
			ParsedResponse r = execMethodCall(call);
			r.dump();

			return new RedeemMessage (r.getReturn());
		}
		catch(Exception e) {
			Logger.e(TAG, "getCurrentVersionWithLcid", e);
			return new RedeemMessage(Tuple.nullTuple);			
		}
	}
	
	/**
	 * Sets Util.currentServerDate from the reply's integer, which Date reads as milliseconds since
	 * the epoch, and records SystemClock.elapsedRealtime at the same moment, pairing server time
	 * with the device's boot-relative clock. Failures are only logged.
	 */
	public static void getServerTime() {
		

		try {
			RequestComposer composer = new RequestComposer("rux.bom.SurveyProxy", null);

			String call = composer.method("getServerTime").serialize(); 
			ParsedResponse r = execMethodCall(call);
			r.dump();

			Tuple reply = r.getReturn();
			Util.currentServerDate = new Date(reply.getIntVal());
			Util.lastSavedServerBootTime = SystemClock.elapsedRealtime();
			
		}
		catch(Exception e) {
			Logger.e(TAG, "getServerTime", e);
		}
	}
}
