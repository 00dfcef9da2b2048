package rux.bom;

import rux.misc.Global;

/**
 * Static accessors over an untyped campaign: a CampaignSummary or a SiteCampaign. Any other
 * object, including null, yields 0, null or false.
 */
public class CampaignObject {

    /**
     * A SiteCampaign supplies its id through getCampId rather than getId.
     */
    public static long getId(Object obj) {
        CampaignSummary summary;
        SiteCampaign activeCampaign;
        if (obj instanceof CampaignSummary) {
            summary = (CampaignSummary) obj;
            return summary.getId();
        }
        if (!(obj instanceof SiteCampaign)) {
            return 0;
        }
        activeCampaign = (SiteCampaign) obj;
        return activeCampaign.getCampId();
    }

    /**
     * Only a CampaignSummary has a description; a SiteCampaign gives null.
     */
    public static String getDescription(Object obj) {
        CampaignSummary summary;
        if (!(obj instanceof CampaignSummary)) {
            return null;
        }
        summary = (CampaignSummary) obj;
        return summary.getDescription();
    }

    public static String getName(Object obj) {
        CampaignSummary summary;
        SiteCampaign activeCampaign;
        if (obj instanceof CampaignSummary) {
            summary = (CampaignSummary) obj;
            return summary.getName();
        }
        if (!(obj instanceof SiteCampaign)) {
            return null;
        }
        activeCampaign = (SiteCampaign) obj;
        return activeCampaign.getName();
    }

    /**
     * A SiteCampaign has no org id here and yields 0.
     */
    public static long getOrgId(Object obj) {
        CampaignSummary summary;
        if (!(obj instanceof CampaignSummary)) {
            return 0;
        }
        summary = (CampaignSummary) obj;
        return summary.getOrgId();
    }

    public static boolean getAuthenticate(Object obj) {
        CampaignSummary summary;
        if (!(obj instanceof CampaignSummary)) {
            return false;
        }
        summary = (CampaignSummary) obj;
        return summary.getAuthenticate();
    }

    /**
     * These limits ignore obj and always return Global.DEFAULT_INT_VALUE.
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

    public static String dynamicMsg(Object obj) {
        return obj instanceof CampaignSummary ? "" : "";
    }

    public static String staticMsg(Object obj) {
        return obj instanceof CampaignSummary ? "" : "";
    }

}
