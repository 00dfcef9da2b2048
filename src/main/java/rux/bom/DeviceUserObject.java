package rux.bom;

import java.io.UnsupportedEncodingException;

/**
 * Static accessors over an untyped user object. Getters return 0, null or false when obj is not a
 * DeviceUser, null included; setters then return without doing anything, so a write to the wrong
 * type is silently lost.
 */
public class DeviceUserObject {

    public static long getId(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return 0;
        }
        user = (DeviceUser) obj;
        return user.getId();
    }

    public static String getName(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getName();
    }

    /**
     * The checked exception is declared even though a non-DeviceUser returns before anything could
     * throw it.
     */
    public static void setName(Object obj, String name) throws UnsupportedEncodingException {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setName(name);
    }

    public static String getCountry(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getCountry();
    }

    public static void setCountry(Object obj, String country) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setCountry(country);
    }

    public static void setCC(Object obj, String cc) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setCC(cc);
    }

    public static String getState(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getState();
    }

    public static void setState(Object obj, String state) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setState(state);
    }

    public static String getMobile(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getMobile();
    }

    public static void setMobile(Object obj, String mobile) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setMobile(mobile);
    }

    public static String getEmail(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getEmail();
    }

    public static void setEmail(Object obj, String email) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setEmail(email);
    }

    public static String getContact(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getContact();
    }

    public static void setContact(Object obj, String contact) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setContact(contact);
    }

    public static String getLanguage(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getLanguage();
    }

    public static void setLanguage(Object obj, String lang) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setLanguage(lang);
    }

    /**
     * Without a user this yields 0, while getValidLcid below falls back to 1033; pick the one
     * whose default fits the caller.
     */
    public static long getLcid(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return 0;
        }
        user = (DeviceUser) obj;
        return user.getLcid();
    }

    /**
     * 1033 matches the fallback used by Common.getAppDefaultLcid and getLocaleLcid, though here as
     * a number rather than a string.
     */
    public static long getValidLcid(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return 1033;
        }
        user = (DeviceUser) obj;
        return user.getValidLcid();
    }

    /**
     * Takes the LCID as a String, though getLcid returns a long.
     */
    public static void setLcid(Object obj, String lang) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        user = (DeviceUser) obj;
        user.setLcid(lang);
    }

    /**
     * With no user, the user counts as not suspended.
     */
    public static boolean getSuspended(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return false;
        }
        user = (DeviceUser) obj;
        return user.getSuspended();
    }

    /**
     * Exemption dates come back as unparsed strings; both are null with no user.
     */
    public static String getExemptStartDate(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getExemptStartDate();
    }

    public static String getExemptEndDate(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getExemptEndDate();
    }

    /**
     * Returns a String, unlike CampaignObject.getOrgId, which returns a long and defaults to 0.
     */
    public static String getOrgId(Object obj) {
        DeviceUser user;
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        user = (DeviceUser) obj;
        return user.getOrgId();
    }

}
