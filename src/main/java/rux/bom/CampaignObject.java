/*
 * Static accessors that read campaign data from an untyped object that may be a CampaignSummary or
 * a SiteCampaign. Any other argument, including null, gets a fixed fallback of 0, null or false.
 * The limit and message accessors ignore their argument and return Global.DEFAULT_INT_VALUE or an
 * empty string.
 */
package rux.bom;

import rux.misc.Global;

public class CampaignObject {

    /**
     * A CampaignSummary's id comes from getId and a SiteCampaign's from getCampId; null fails both
     * instanceof tests and yields 0.
     */
    public static long getId(Object obj) {
        if (obj instanceof CampaignSummary) {
            return ((CampaignSummary) obj).getId();
        }
        if (!(obj instanceof SiteCampaign)) {
            return 0;
        }
        return ((SiteCampaign) obj).getCampId();
    }

    /**
     * Only CampaignSummary carries a description, so a SiteCampaign argument also yields null.
     */
    public static String getDescription(Object obj) {
        if (!(obj instanceof CampaignSummary)) {
            return null;
        }
        return ((CampaignSummary) obj).getDescription();
    }

    public static String getName(Object obj) {
        if (obj instanceof CampaignSummary) {
            return ((CampaignSummary) obj).getName();
        }
        if (!(obj instanceof SiteCampaign)) {
            return null;
        }
        return ((SiteCampaign) obj).getName();
    }

    /**
     * Only a CampaignSummary has an org id here; a SiteCampaign gives 0.
     */
    public static long getOrgId(Object obj) {
        if (!(obj instanceof CampaignSummary)) {
            return 0;
        }
        return ((CampaignSummary) obj).getOrgId();
    }

    public static boolean getAuthenticate(Object obj) {
        if (!(obj instanceof CampaignSummary)) {
            return false;
        }
        return ((CampaignSummary) obj).getAuthenticate();
    }

    /**
     * The argument is not read; each of the four limit accessors below returns
     * Global.DEFAULT_INT_VALUE.
     */
    public static int daysBetweenSite(Object obj) {
        return Global.DEFAULT_INT_VALUE;
    }

    public static int daysBetweenAll(Object obj) {
        return Global.DEFAULT_INT_VALUE;
    }

    public static int siteLimitMonth(Object obj) {
        return Global.DEFAULT_INT_VALUE;
    }

    public static int campaignLimitMonth(Object obj) {
        return Global.DEFAULT_INT_VALUE;
    }

    public static int surveysDayCamp(Object obj) {
        return Global.DEFAULT_INT_VALUE;
    }

    /**
     * Both message accessors return an empty string for any argument.
     */
    public static String dynamicMsg(Object obj) {
        return "";
    }

    public static String staticMsg(Object obj) {
        return "";
    }

}
