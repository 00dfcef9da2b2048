/*
 * Static accessors that treat an untyped object as a DeviceUser and read or change its profile
 * fields. Each getter checks the type first and returns a fallback when the argument is not a
 * DeviceUser, null included: 0, null or false, and 1033 for getValidLcid. Each setter simply
 * returns without effect in that case. Callers can therefore pass Global.deviceUser without
 * checking what it holds.
 */
package rux.bom;

import java.io.UnsupportedEncodingException;

public class DeviceUserObject {

    /**
     * Any argument that is not a DeviceUser, null included, gives 0, the same value
     * Common.getDeviceUserId treats as unset.
     */
    public static long getId(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return 0;
        }
        return ((DeviceUser) obj).getId();
    }

    public static String getName(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getName();
    }

    /**
     * An UnsupportedEncodingException from DeviceUser.setName passes through to the caller; a
     * non-DeviceUser argument returns before any such exception could arise.
     */
    public static void setName(Object obj, String name) throws UnsupportedEncodingException {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setName(name);
    }

    public static String getCountry(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getCountry();
    }

    public static void setCountry(Object obj, String country) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setCountry(country);
    }

    /**
     * cc is passed through to DeviceUser.setCC unchanged; this wrapper has no getter for it.
     */
    public static void setCC(Object obj, String cc) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setCC(cc);
    }

    public static String getState(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getState();
    }

    public static void setState(Object obj, String state) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setState(state);
    }

    public static String getMobile(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getMobile();
    }

    public static void setMobile(Object obj, String mobile) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setMobile(mobile);
    }

    public static String getEmail(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getEmail();
    }

    public static void setEmail(Object obj, String email) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setEmail(email);
    }

    public static String getContact(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getContact();
    }

    public static void setContact(Object obj, String contact) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setContact(contact);
    }

    public static String getLanguage(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getLanguage();
    }

    public static void setLanguage(Object obj, String lang) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setLanguage(lang);
    }

    /**
     * A missing user gives 0 here, unlike getValidLcid below, which falls back to 1033.
     */
    public static long getLcid(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return 0;
        }
        return ((DeviceUser) obj).getLcid();
    }

    /**
     * The 1033 fallback matches the US English default chosen by Common's lcid helpers, so callers
     * always get a usable id.
     */
    public static long getValidLcid(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return 1033;
        }
        return ((DeviceUser) obj).getValidLcid();
    }

    /**
     * The lcid is set from a String, even though getLcid returns a long; any conversion happens
     * inside DeviceUser.setLcid.
     */
    public static void setLcid(Object obj, String lang) {
        if (!(obj instanceof DeviceUser)) {
            return;
        }
        ((DeviceUser) obj).setLcid(lang);
    }

    /**
     * A missing user counts as not suspended.
     */
    public static boolean getSuspended(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return false;
        }
        return ((DeviceUser) obj).getSuspended();
    }

    /**
     * Both exempt dates are returned as the strings DeviceUser holds, with no parsing here, and
     * are null when there is no DeviceUser.
     */
    public static String getExemptStartDate(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getExemptStartDate();
    }

    public static String getExemptEndDate(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getExemptEndDate();
    }

    /**
     * The org id is returned as a String here, while CampaignObject.getOrgId returns a long, so
     * callers comparing the two must convert.
     */
    public static String getOrgId(Object obj) {
        if (!(obj instanceof DeviceUser)) {
            return null;
        }
        return ((DeviceUser) obj).getOrgId();
    }

}
