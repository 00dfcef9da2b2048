/*
 * Calls WSHelper's static web-service methods directly against the server and checks the objects
 * they return, the Global and WSHelper fields they set, cached bitmaps and the alert dialogs they
 * raise. setUp resets AppState, grants permissions, fixes the last known GPS location, builds a
 * MainActivity as the context for the calls and only then initialises the client with it. Failing
 * calls show an AlertDialog whose message ends in a code, which assertAlert checks and dismisses;
 * each maps a result list to one value per element so whole lists compare with assertEquals. One
 * test replaces the server through Device.connect, another turns the network off through the
 * connectivity shadow.
 */
package rux.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import rux.AppState;
import rux.app.MainActivity;
import rux.app.SplashActivity;
import rux.app.bus.BusProvider;
import rux.app.bus.SiteListChangedEvent;
import rux.bom.AssignmentSummary;
import rux.bom.Banner;
import rux.bom.CampaignObject;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.OpenHours;
import rux.bom.Promotion;
import rux.bom.QnrDataDetails;
import rux.bom.Reward;
import rux.bom.RewardObject;
import rux.bom.RuleResponse;
import rux.bom.SiteCampaign;
import rux.bom.SiteLists;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.StoredImage;
import rux.bom.UserGuide;
import rux.bom.ValidationStage;
import rux.device.Device;
import rux.misc.Global;
import rux.misc.Util;

@RunWith(RobolectricTestRunner.class)
public class WSHelperTest
{
	/**
	 * Built fresh in setUp and passed as the Context or Activity to most calls.
	 */
	private Activity activity;
	/**
	 * Filled by onSiteListChanged while the test is registered on the bus.
	 */
	private List<SiteSummary> posted;

	@Before
	public void setUp ()
	{
		AppState.reset();
		Device.grantPermissions();
		// Site distances below, such as the roughly 1000 to the first site, are measured from this
		// point.
		Device.setLocation(-33.87, 151.21);
		// setup() takes the activity through create, start, resume and visible.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WSHelper.initWsClient(activity);
	}

	@Test
	public void deviceUserIsFoundSavedAndFoundAgain () throws Exception
	{
		// Sets the secure ANDROID_ID that the initDeviceUser call below runs with; that call then
		// yields the user Sam Seed and language 1033.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "seed-device");
		WSHelper.initDeviceUser(activity);
		assertEquals("Sam Seed", DeviceUserObject.getName(Global.deviceUser));
		assertEquals(1033, WSHelper.lcid);
		// With the in-memory id cleared, the check below proves the stored copy.
		WSHelper.userId = 0;
		assertEquals(1, Common.getDeviceUserId()); // read back from the preferences
		assertEquals("morning visits", WSHelper.getUserData(activity, "prefs").getData());
		WSHelper.checkDeviceVersion(activity);
		assertEquals(1, Global.NEED_UPGRADE); // version 1 is below client 36's minimum

		DeviceUserObject.setName(Global.deviceUser, "Ann");
		// The language goes in as the text "1042" and, after persisting and reloading, comes back
		// as the int lcid 1042.
		DeviceUserObject.setLcid(Global.deviceUser, "1042");
		WSHelper.persistDeviceUser(activity);
		// Dropping the cached user makes initDeviceUser load what persistDeviceUser sent.
		Global.deviceUser = null;
		WSHelper.initDeviceUser(activity);
		assertEquals("Ann", DeviceUserObject.getName(Global.deviceUser));
		assertEquals(1042, WSHelper.lcid);
		// No call in this test raised an alert.
		assertNull(Device.dialog());
	}

	@Test
	public void sitesComeNearestFirstWithAddressHoursAndGroup ()
	{
		Location here = Util.getLocation(activity);
		// All three sites of org 36 in nearness order; with the third argument "2026" only 103
		// remains.
		assertEquals(Arrays.asList(101L, 102L, 103L), each(WSHelper.getSiteSummaryByOrgId(activity, "36", ""), SiteSummary::getId));
		assertEquals(Arrays.asList(103L), each(WSHelper.getSiteSummaryByOrgId(here, "36", "2026"), SiteSummary::getId));
		assertEquals(Arrays.asList(201L), each(WSHelper.getNearbySites(here, "78", ""), SiteSummary::getId)); // 202 is too far
		assertEquals(Arrays.asList(101L, 102L, 103L), each(WSHelper.getNearbySites(activity, null, "36"), SiteSummary::getId));
		// SplashActivity's order: site reference, then shopper type (the org)
		assertEquals("Harbour Cafe Quay", SiteObject.getSiteName(WSHelper.getSiteSummaryByIdNorgId(activity, "5", "36")));
		assertNull(WSHelper.getSiteSummaryByIdNorgId(activity, "9", "36"));
		// Results keep the order of the asked ids, 202 before 101, not nearness.
		List<SiteSummary> byIds = WSHelper.getSiteSummaryByIdArray(new ArrayList<>(Arrays.asList("202", "101")));
		assertEquals(Arrays.asList(202L, 101L), each(byIds, SiteSummary::getId));
		assertEquals("20 Lygon Street, Carlton, 3053, 03 9100 0002", SiteObject.formatAddress(byIds.get(0)));

		// Otto delivers posts synchronously, so posted is set before getNearbySitesAndCache
		// returns; assertSame shows the posted list is the very list returned.
		BusProvider.getInstance().register(this);
		List<SiteSummary> sites = SiteLists.getNearbySitesAndCache(activity);
		BusProvider.getInstance().unregister(this);
		assertSame(sites, posted);
		Object quay = sites.get(0);
		assertEquals("Harbour Cafe Quay", SiteObject.getSiteName(quay));
		// About 1000 from the point set in setUp, in the units getDistance returns.
		assertTrue(SiteObject.getDistance(quay) > 900 && SiteObject.getDistance(quay) < 1100);
		// formatAddress follows the template's part order and joins the parts with ", ";
		// formatAddressPart picks one part by its key.
		assertEquals(Arrays.asList("street", "town", "state", "pcode"), SiteObject.getTemplate(quay));
		assertEquals("1 Circular Quay, Sydney, NSW, 2000", SiteObject.formatAddress(quay));
		assertEquals("2000", SiteObject.formatAddressPart(quay, "pcode"));
		OpenHours hours = SiteObject.getOpenHours(quay);
		assertEquals("000000111111111111000000", hours.getOpenHour("mon"));
		assertFalse(SiteObject.checkOpen(hours.getOpenHour("sun")));
		assertEquals("city", SiteObject.asGroup(quay, "group").getName());
		assertEquals("1011", SiteObject.getDefinedValueForKey(quay, "level1"));
		assertEquals(Arrays.asList(7L), each(SiteObject.getSiteCampaigns(quay), SiteCampaign::getCampId));
	}

	/**
	 * Otto finds this handler by its annotation and event type, so it has to stay public.
	 */
	@Subscribe
	public void onSiteListChanged (SiteListChangedEvent event)
	{
		posted = event.getSites();
	}

	@Test
	public void campaignsRunAtTheirSitesAndTheRulesCountSubmittedSurveys ()
	{
		// Site 102 runs two campaigns, in this order; manager campaigns come from a separate call.
		assertEquals(Arrays.asList("Coffee check", "New menu"), each(WSHelper.getSiteCampaigns(activity, 102), CampaignObject::getName));
		assertEquals(Arrays.asList("Manager check"), each(WSHelper.getSiteManagerCampaigns(activity, 101), CampaignObject::getName));
		// Campaign 11 accepts the code PROMO78 only together with 4455.
		assertTrue(WSHelper.authenticateForCampaign(11, "PROMO78", "4455", activity));
		assertFalse(WSHelper.authenticateForCampaign(11, "PROMO78", "0000", activity));

		Object coffee = WSHelper.getSiteCampaigns(activity, 101).get(0);
		RuleResponse rules = WSHelper.checkSurveyRules(activity, 101, coffee);
		// No static and no dynamic text means nothing stops the survey at 101; at 103 the static
		// text says it does not run there today.
		assertEquals("", rules.getStaticText() + rules.getDynamicText());
		assertEquals("This survey does not run at this site today.", WSHelper.checkSurveyRules(activity, 103, coffee).getStaticText());

		// initDeviceUser sets WSHelper.userId, which the new survey and the document count use.
		WSHelper.initDeviceUser(activity);
		QnrDataDetails qnr = WSHelper.createNewSurvey(activity, new QnrDataDetails(7, 1033, "101", WSHelper.userId, null, ""), false);
		Global.pendingSurvey.setQnrData(qnr);
		assertNotNull(WSHelper.submitSurvey(activity, qnr.getId(), null));
		assertEquals(1, WSHelper.getNumberOfDocuments(WSHelper.userId));
		// After one submission the same check at 101 now gives a dynamic text refusing a second
		// survey today.
		rules = WSHelper.checkSurveyRules(activity, 101, coffee);
		assertEquals("You have already done this survey here today.", rules.getDynamicText());
	}

	@Test
	public void rewardsAreGeneratedShownAndRedeemedOnce ()
	{
		WSHelper.initDeviceUser(activity);
		// A reward from campaign 7 for the current user; it is then the only entry getRewards
		// returns.
		Reward reward = WSHelper.generateReward(activity, 7);
		assertEquals("A free coffee", reward.getTitle());
		List<Object> rewards = WSHelper.getRewards(activity, false);
		assertEquals(Arrays.asList(reward.getUniqueCode()), each(rewards, RewardObject::getUniqueCode));
		assertTrue(WSHelper.generateBarcode(activity, String.valueOf(reward.getId())).getWidth() > 0);
		// The boolean changes the image, so the same pixel differs between false and true; an id
		// with no reward gives null.
		assertEquals(0xFFF9A825, WSHelper.getRewardImage(String.valueOf(reward.getId()), false, activity).getPixel(24, 24));
		assertEquals(0xFF616161, WSHelper.getRewardImage(String.valueOf(reward.getId()), true, activity).getPixel(24, 24));
		assertNull(WSHelper.getRewardImage("1", false, activity));
		assertEquals("Show this reward to staff before you pay.", WSHelper.getRedeemMessage("1", "1033").getMessage());
		// A reward deletes once; the second delete returns false and the list ends empty.
		assertTrue(WSHelper.deleteReward(activity, rewards.get(0)));
		assertFalse(WSHelper.deleteReward(activity, rewards.get(0)));
		assertTrue(WSHelper.getRewards(activity, false).isEmpty());
	}

	@Test
	public void promotionsBannersAndImagesAreFetchedAndCached ()
	{
		assertEquals(Arrays.asList("Two for one", "Muffin Monday"), each(WSHelper.getPromotions(false), p -> ((Promotion) p).getTitle()));
		// The last argument picks promotion 2 alone.
		assertEquals(Arrays.asList(2L), each(WSHelper.getPromotions(false, null, 2), p -> ((Promotion) p).getId()));
		// Campaigns 7 and 8 together give one banner.
		assertEquals(Arrays.asList("Tell us about your coffee"), each(WSHelper.getBanners(new ArrayList<>(Arrays.asList(7L, 8L))), Banner::getTitle));

		Bitmap logo = WSHelper.getOrgLogo(activity, 36);
		assertEquals(0xFF1565C0, logo.getPixel(24, 24));
		// The logo is cached: a second call returns the same Bitmap object.
		assertSame(logo, WSHelper.getOrgLogo(activity, 36));
		assertEquals(0xFF1565C0, WSHelper.getTitleImage(activity, "36").getPixel(24, 24));
		// The cache key is the org id followed by "logo": after putting "78logo", org 78 returns
		// the bitmap fetched for org 36.
		WSHelper.putOrgLogos("78logo", logo);
		assertSame(logo, WSHelper.getOrgLogo(activity, 78));
		// reset() empties the cache, so org 78 is fetched again and gets its own logo.
		WSHelper.reset();
		assertEquals(0xFFE65100, WSHelper.getOrgLogo(activity, 78).getPixel(24, 24));
		Bitmap promo = WSHelper.getPromotionImage(1);
		assertEquals(0xFF6A1B9A, promo.getPixel(24, 24));
		assertSame(promo, WSHelper.getPromotionImage(1));

		// Stores image 2 locally; getImageData returns its encoded bytes and getImage the decoded
		// bitmap.
		StoredImage.saveToDb(2);
		assertTrue(StoredImage.isExistsInDb(2));
		byte[] stored = StoredImage.getImageData(2);
		assertEquals(0xFFAD1457, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(24, 24));
		assertEquals(0xFFAD1457, StoredImage.getImage(2).getPixel(24, 24));
		// Deletes every stored image whose id is missing from the list, so image 2 goes.
		StoredImage.deleteFromDbNotInList(new long[] {1});
		assertFalse(StoredImage.isExistsInDb(2));
	}

	@Test
	public void uploadedFilesDownloadAgain () throws Exception
	{
		File up = new File(activity.getCacheDir(), "up.txt"), down = new File(activity.getCacheDir(), "down.txt");
		Files.write(up.toPath(), "receipt 42".getBytes(StandardCharsets.UTF_8));
		// Upload and download use the same remote path, so the bytes come back as written.
		assertTrue(WSHelper.uploadFile(activity, up.getPath(), "qnr/up.txt"));
		assertTrue(WSHelper.downloadFile(activity, down.getPath(), "qnr/up.txt"));
		assertEquals("receipt 42", new String(Files.readAllBytes(down.toPath()), StandardCharsets.UTF_8));
		// A remote path that does not exist returns false and raises alert #8.
		assertFalse(WSHelper.downloadFile(activity, down.getPath(), "qnr/none.txt"));
		assertAlert("#8");
	}

	@Test
	public void shoppersSignInTakeAssignmentsAndSignOut ()
	{
		assertTrue(WSHelper.authenticateShopper(activity, "FA100", "1111"));
		assertEquals("FIELD_AGENT", Global.CAMP_TYPE);
		assertEquals("36", Global.custVersion);
		assertTrue(WSHelper.checkLoginStatus(activity, "FA100", "1111"));
		// FA100 holds 1001 and 1002; 1003 is open to take.
		assertEquals(Arrays.asList("1001", "1002"), each(WSHelper.getShopperAssignments(activity), AssignmentSummary::getAssignmentNumber));
		assertEquals(Arrays.asList("1003"), each(WSHelper.getAvailableAssignments(activity), AssignmentSummary::getAssignmentNumber));
		// Validating the open assignment 1003 gives code 0, 1004 gives 2.
		assertEquals(0, WSHelper.validateShopperAssignment(activity, "SH-FA1", "1003", "SHOP").getCode());
		assertEquals(2, WSHelper.validateShopperAssignment(activity, "SH-FA1", "1004", "SHOP").getCode());
		assertEquals(Arrays.asList("1001"), each(WSHelper.getAssignmentsAssignedToShopper(activity), AssignmentSummary::getAssignmentNumber));
		// Taking 1003 adds it after 1001 in the assigned list.
		assertEquals(0, WSHelper.assignShopperAssignment(activity, "SH-FA1", "1003", "SHOP").getCode());
		assertEquals(Arrays.asList("1001", "1003"), each(WSHelper.getAssignmentsAssignedToShopper(activity), AssignmentSummary::getAssignmentNumber));
		// getValidationStages takes no assignment argument, so the assignment goes on
		// Global.assignmentSummary first.
		Global.assignmentSummary = WSHelper.getShopperAssignments(activity).get(0);
		assertEquals(Arrays.asList("Receipt photo", "Store front photo"), each(WSHelper.getValidationStages(activity), ValidationStage::getName));
		WSHelper.saveValData(activity, "1001", "SH-FA1", "ok", new HashMap<>());
		assertTrue(WSHelper.saveWebXpress(activity, "1001", "C1", "VIN1", "done", "a", "b", "c", "d"));
		assertEquals("Photograph the whole receipt, with its date.", WSHelper.getDesText(activity, "receipt"));
		assertNull(Device.dialog()); // none of the calls failed

		WSHelper.logout(activity);
		// After logout the same codes no longer pass the login check.
		assertFalse(WSHelper.checkLoginStatus(activity, "FA100", "1111"));
		// Sets the shopper from a code alone, with no password, and with it the type PROMO.
		WSHelper.initDeviceShopper("SH-PR1");
		assertEquals("PROMO", Global.CAMP_TYPE);
		assertEquals("SH-PR1", Global.shopper.getShopperCode());
		// A refused sign-in clears Global.shopper and sets the type CUSTSAT.
		assertFalse(WSHelper.authenticateShopper(activity, "CS300", "3333")); // a survey customer is no shopper
		assertNull(Global.shopper);
		assertEquals("CUSTSAT", Global.CAMP_TYPE);
		assertFalse(WSHelper.saveWebXpress(activity, "1001", "C1", "VIN1", "done", "a", "b", "c", "d")); // no shopper: nothing saved
	}

	@Test
	public void contentComesInTheAskedLanguageElseEnglish ()
	{
		assertEquals("Use this app fairly. One survey per visit.", WSHelper.getTNC("", "1033").getText());
		// Languages are Windows locale ids: 1042 gets the Korean text, while 1036 gets the same
		// FAQ text as English.
		assertEquals("공정하게 사용하세요. 방문당 설문 하나.", WSHelper.getTNC("", "1042").getText());
		assertEquals("Q: How do I get a reward? A: Finish a survey.", WSHelper.getFAQ("", "1036").getText());
		assertEquals(Arrays.asList("Find a site", "Answer"), each(WSHelper.getUserGuide("", "1033"), UserGuide::getTitle));
	}

	@Test
	public void logReceiptsNotificationsServerTimeAndRestart ()
	{
		// Logging is on only around these two calls, so only their entries land in Global.logData.
		Global.activateLog = true;
		WSHelper.writeLog("hello", activity);
		WSHelper.saveNotificationReceivedDate("42", "n-1", "20240101");
		Global.activateLog = false;
		// logActivity records each call when it is sent and again when its reply came
		assertEquals(2, Global.logData.split("writeLog", -1).length - 1);
		assertEquals(2, Global.logData.split("saveNotificationReceivedDate", -1).length - 1);

		assertTrue(WSHelper.isValidReceipt(activity, "R-1002"));
		// A receipt passes once; the same number again, or an unknown one, is refused.
		assertFalse(WSHelper.isValidReceipt(activity, "R-1002"));
		assertFalse(WSHelper.isValidReceipt(activity, "R-9999"));

		WSHelper.getServerTime();
		long server = Util.currentServerDate.getTime();
		assertTrue(Math.abs(server - System.currentTimeMillis()) < 60000);
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// Moving the shadow clock one hour puts getCurrentTime exactly 3600000 ms past the stored
		// server date, so elapsed clock time is added to that date.
		assertEquals(server + 3600000, Util.getCurrentTime().getTime());

		WSHelper.restart(activity);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// restart starts the splash with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void anUnknownClientSignsInAgainAndKeepsTheNewHandle ()
	{
		File file = new File(activity.getCacheDir(), "logo.png");
		Device.connect(); // a fresh server knows no client handle
		assertFalse(WSHelper.downloadFile(activity, file.getPath(), "org/36/logo.png")); // downloads do not sign in again
		assertAlert("#8");
		// This call signs in again and keeps the new handle, which the next download then uses.
		assertEquals(2, WSHelper.getPromotions(false).size());
		assertTrue(WSHelper.downloadFile(activity, file.getPath(), "org/36/logo.png"));
	}

	@Test
	public void withNoNetworkCallsTakeTheirOfflinePathsAndReachNoServer ()
	{
		WSHelper.initDeviceUser(activity);
		// Made while online, so there is a reward to try deleting offline.
		Reward reward = WSHelper.generateReward(activity, 7);
		network(false);
		assertTrue(WSHelper.isNotConnected(activity));
		WSHelper.persistDeviceUser(activity);
		// Each offline path raises its own alert code.
		assertAlert("#3");
		assertNull(WSHelper.getOrgLogo(activity, 36));
		assertAlert("#6");
		assertNull(WSHelper.generateReward(activity, 7));
		assertAlert("#11");
		assertFalse(WSHelper.deleteReward(activity, reward));
		assertAlert("#12");
		assertTrue(WSHelper.getSiteCampaigns(activity, 101).isEmpty());
		assertAlert("#2a");
		assertFalse(WSHelper.authenticateForCampaign(11, "PROMO78", "4455", activity));
		// These two are only checked for false; no alert is read.
		assertFalse(WSHelper.isValidReceipt(activity, "R-1001"));

		network(true);
		// Once online, R-1001 is still accepted and the reward still deletes, so the offline calls
		// changed nothing on the server.
		assertTrue(WSHelper.isValidReceipt(activity, "R-1001"));
		assertTrue(WSHelper.deleteReward(activity, reward));
	}

	private static void network (boolean up)
	{
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the same state for both Wi-Fi and mobile.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static void assertAlert (String code)
	{
		AlertDialog dialog = Device.dialog();
		assertNotNull("no alert " + code, dialog);
		String message = shadowOf(dialog).getMessage().toString();
		// The code has to be the message's last word after a space; dismissing the dialog keeps
		// the next assertAlert, which reads the latest showing dialog, from seeing it again.
		assertTrue(message, message.endsWith(" " + code));
		dialog.dismiss();
	}

	/**
	 * Keeps the list's order, one mapped value per element.
	 */
	private static <T> List<Object> each (List<T> list, Function<T, Object> value)
	{
		List<Object> values = new ArrayList<Object>();
		for (T t : list)
			values.add(value.apply(t));
		return values;
	}
}
