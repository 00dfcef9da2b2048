/*
 * Pairs a grouping key with a site's value for that key. Both are fixed when the object is built
 * and never change.
 */
package rux.bom;

/**
 * The group a site falls in for one grouping key ("category", "type", "group" or "level1"): the
 * key and the site's value for it.
 */
public class SiteGroup
{
	private final String key;
	private final String name;

	public SiteGroup(String key, String name)
	{
		this.key = key;
		this.name = name;
	}

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}
}
