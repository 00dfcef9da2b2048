/*
 * Holds the app's shared static state and a few helpers that read it: camp-type tests, a
 * package-name test, and analytics events built into a Bundle.
 */
package rux.misc;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rux.bom.AssignmentSummary;
import rux.bom.Shopper;
import rux.stubs.AnalyticsService;
import rux.ws.Symbol;

/**
 * App-wide state: the client this build is for, the signed-in user and shopper, the survey being
 * answered and the flags set during start-up.
 */
public class Global
{
	/**
	 * The client this build is for: "78" shows the splash progress, "36" takes deep links, "38"
	 * and "52" are Korean.
	 */
	public static String ACTIVE_CLIENT = "36";
	/**
	 * Takes ACTIVE_CLIENT's value when the class loads. Later changes to ACTIVE_CLIENT do not
	 * reach selectedVersion or CLIENT.
	 */
	public static String selectedVersion = ACTIVE_CLIENT;
	/**
	 * "CUSTSAT", "FIELD_AGENT" or "PROMO", as the shopper sign-in sets it.
	 */
	public static String CAMP_TYPE = "CUSTSAT";
	public static String custVersion;
	public static String CLIENT = ACTIVE_CLIENT;
	/**
	 * The country of the default locale at the moment Global first loaded, for example "US". It is
	 * not refreshed when the locale changes.
	 */
	public static String locale = Locale.getDefault().getCountry();

	public static String logData = "";
	public static boolean activateLog = false;
	public static boolean USE_CB = false;
	public static boolean CB_READY = false;
	public static boolean INIT_DEVICE_ERROR = false;
	public static long NEED_UPGRADE = 0;
	public static boolean hasInitShopper = false;

	public static int SCREEN_HEIGHT;
	public static int ruxVersionCode;
	public static String ruxVersionName;
	public static final int DEFAULT_INT_VALUE = 0;

	/**
	 * The campaign of the survey being answered; camp(id) rules compare with it.
	 */
	public static long campId;
	public static Object siteObject;
	public static Object deviceUser;
	public static Shopper shopper;
	public static AssignmentSummary assignmentSummary;
	public static List<Object> siteCampaigns;
	/**
	 * Starts out non-null, so callers test pendingSurvey.isEmpty() rather than testing for null.
	 */
	public static PendingSurvey pendingSurvey = new PendingSurvey();
	public static List<String> recordedQnrIdEvent = new ArrayList<>();

	/**
	 * The eight address-part names, the same ones that SiteSummary.formatAddressPart accepts.
	 */
	public static final Symbol ADDRESS_SYM = Symbol.define("address");
	public static final Symbol STREET_SYM = Symbol.define("street");
	public static final Symbol TOWN_SYM = Symbol.define("town");
	public static final Symbol STATE_SYM = Symbol.define("state");
	public static final Symbol PCODE_SYM = Symbol.define("pcode");
	public static final Symbol COUNTRY_SYM = Symbol.define("country");
	public static final Symbol PHONE_SYM = Symbol.define("phone");
	public static final Symbol ASSIGNMENT_NUM_SYM = Symbol.define("assignmentNumber");

	public static boolean isFieldAgent ()
	{
		// Comparing from the literal side means a null CAMP_TYPE gives false instead of throwing.
		return "FIELD_AGENT".equals(CAMP_TYPE);
	}

	public static boolean isPromo ()
	{
		return "PROMO".equals(CAMP_TYPE);
	}

	/**
	 * No client of this build is a Japanese one; Japanese comes from the locale instead.
	 */
	public static boolean isJapaneseClient ()
	{
		return false;
	}

	/**
	 * The China build has a package name ending in ".cn".
	 */
	public static boolean isKODOChina (String packageName)
	{
		// For example, "com.example.cn" gives true, while "com.example.cnx" and null give false.
		return packageName != null && packageName.endsWith(".cn");
	}

	public static void sendFAScreenAsEvent (Activity activity, String screen, String event, String value1, String value2)
	{
		// The screen name goes under the "screen" key; sendFACategoryAsEvent uses "category"
		// instead.
		sendEvent(event, "screen", screen, value1, value2);
	}

	public static void sendFACategoryAsEvent (Activity activity, String category, String event, String value1, String value2)
	{
		sendEvent(event, "category", category, value1, value2);
	}

	private static void sendEvent (String event, String kind, String name, String value1, String value2)
	{
		// Every event carries three parameters. For example, ("tap", "screen", "Home", "a", null)
		// logs event "tap" with screen=Home, value1=a and value2=null.
		Bundle params = new Bundle();
		params.putString(kind, name);
		params.putString("value1", value1);
		params.putString("value2", value2);
		AnalyticsService.logEvent(event, params);
	}
}
