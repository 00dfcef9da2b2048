/*
 * Helpers for the device user and for choosing locale id strings. getDeviceUser fills
 * Global.deviceUser on demand through WSHelper. The device user id is stored both in shared
 * preferences and in WSHelper.userId, which acts as a cache. Of the two lcid methods, one chooses
 * from the app's client and configured locale and the other from the device's default language.
 */
package rux.bom;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Locale;

import rux.app.Application;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class Common {

    /**
     * The user is reinitialised when none exists yet, or when the current object is a DeviceUser
     * and Util.isCBReady(act) is true; otherwise the cached object is returned unchanged.
     */
    public static Object getDeviceUser(Activity act) {
        if (Global.deviceUser == null || (Global.deviceUser instanceof DeviceUser && Util.isCBReady(act))) {
            WSHelper.initDeviceUser(act);
        }
        return Global.deviceUser;
    }

    /**
     * Writing the cache as well as the preferences keeps getDeviceUserId, which reads the cache
     * first, consistent with the stored value.
     */
    public static void setDeviceUserId(long id) {
        SharedPreferences.Editor edit = Application.mPrefs.edit();
        edit.putLong("kodoDeviceUserId", id);
        edit.commit();
        WSHelper.userId = id;
    }

    /**
     * A cached value of 0 counts as not loaded, so a user id of 0, including one never stored,
     * makes every call read preferences again.
     */
    public static long getDeviceUserId() {
        // the ID is cached in preferences
        if (WSHelper.userId == 0) {
            WSHelper.userId = Application.mPrefs.getLong("kodoDeviceUserId", 0);
        }
        return WSHelper.userId;
    }

    /**
     * The checks run in order: Japanese client, then ACTIVE_CLIENT "38" or "52", then
     * Global.locale; for example client "38" with locale "JP" yields "1042", because the client
     * test comes first.
     */
    public static String getAppDefaultLcid() {
        String lcid = "1033";
        if (Global.isJapaneseClient()) {
            lcid = "1041"; // Japanese
        } else {
            if (Global.ACTIVE_CLIENT.equals("38") || Global.ACTIVE_CLIENT.equals("52")) {
                lcid = "1042"; // Korean
            } else if (Global.locale.equals("JP")) {
                lcid = "1041"; // Japanese
            } else if (Global.locale.equals("KR")) {
                lcid = "1042"; // Korean
            } else {
                lcid = "1033"; // default to US English
            }
        }
        return lcid;
    }

    /**
     * The choice uses only the default locale's language code, except for Chinese; any language
     * not listed falls back to "1033".
     */
    public static String getLocaleLcid() {
        String lcid = "1033";
        if (Locale.getDefault() != null) {
            String currLocale = Locale.getDefault().getLanguage();
            if (currLocale.equals("ja")) {
                lcid = "1041"; // Japanese
            } else if (currLocale.equals("ko")) {
                lcid = "1042"; // Korean
            } else if (currLocale.equals("ar")) {
                lcid = "8193"; // Arabic
            } else if (currLocale.equals("fr")) {
                lcid = "1036"; // French (France)
            } else if (currLocale.equals("zh")) {
                // zh_CN
                // zh_SG
                if (Locale.getDefault().toString().equals("zh_CN") || Locale.getDefault().toString().equals("zh_SG")) {
                    lcid = "2052"; // Chinese (PR China)
                } else {
                    lcid = "1028"; // Chinese (Traditional)
                }
            } else if (currLocale.equals("nl")) {
                lcid = "1043"; // Dutch (Netherlands)
            } else if (currLocale.equals("pt")) {
                lcid = "2070"; // Portuguese (Portugal)
            } else if (currLocale.equals("vi")) {
                lcid = "1066"; // Vietnamese (Viet Nam)
            } else if (currLocale.equals("ru")) {
                lcid = "1049"; // Russian (Russia)
            } else if (currLocale.equals("uk")) {
                lcid = "1058"; // Ukrainian (Ukraine)
            } else if (currLocale.equals("it")) {
                lcid = "1040"; // Italian (Italy)
            } else if (currLocale.equals("ms")) {
                lcid = "1086"; // Malay (Malaysia)
            } else if (currLocale.equals("in") || currLocale.equals("id")) {
                lcid = "1057"; // Indonesian (Indonesia)
            } else {
                lcid = "1033"; // default to US English
            }
        }
        return lcid;
    }
}
