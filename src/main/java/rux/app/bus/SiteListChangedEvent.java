/*
 * Carries a fetched site list to the bus's subscribers; the list is passed on as given, without a
 * copy.
 */
package rux.app.bus;

import java.util.List;

import rux.bom.SiteSummary;

/**
 * Posted when a fresh list of nearby sites has been fetched.
 */
public class SiteListChangedEvent
{
    private final List<SiteSummary> sites;

    public SiteListChangedEvent(List<SiteSummary> sites)
    {
        this.sites = sites;
    }

    public List<SiteSummary> getSites()
    {
        return sites;
    }
}
