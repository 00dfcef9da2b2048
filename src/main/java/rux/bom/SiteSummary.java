/*
 * Wraps a site tuple from a site search and reads its fields when asked. It builds the site's
 * one-line address from the part order that SiteObject.getTemplate supplies, fetching each part
 * through formatAddressPart, unless a display address has been set. It also lists the site's
 * campaigns, gives its open hours, and gives its group for a grouping key.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A site as a site search returns it. The template list and the display address are kept on the
 * wrapper, not in the tuple.
 */
public class SiteSummary extends BomTuple
{
	/**
	 * These are the only part names formatAddressPart reads. Global defines the same eight names
	 * as symbols.
	 */
	private static final List<String> ADDRESS_PARTS = Arrays.asList("address", "street", "town", "state",
			"pcode", "country", "phone", "assignmentNumber");

	/**
	 * Both stay null until their setters are called.
	 */
	private List<String> templateList;
	private String displayAddress;

	public SiteSummary(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getOrgId()
	{
		return tuple.getElemByKey("orgId").getIntVal();
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}

	public long getDistance()
	{
		return tuple.getElemByKey("distance").getIntVal();
	}

	public String getStreet()
	{
		return tuple.getElemByKey("street").getStringVal();
	}

	public String getTown()
	{
		return tuple.getElemByKey("town").getStringVal();
	}

	public String getState()
	{
		return tuple.getElemByKey("state").getStringVal();
	}

	public String getPostCode()
	{
		return tuple.getElemByKey("postCode").getStringVal();
	}

	public String getPhone()
	{
		return tuple.getElemByKey("phone").getStringVal();
	}

	public String getCountry()
	{
		return tuple.getElemByKey("country").getStringVal();
	}

	public long getAssignmentNumber()
	{
		return tuple.getElemByKey("assignmentNumber").getIntVal();
	}

	public String getAssignmentNoString()
	{
		return tuple.getElemByKey("assignmentNoString").getStringVal();
	}

	public String getBinaryData()
	{
		return tuple.getElemByKey("binaryData").getStringVal();
	}

	public String getCategory()
	{
		return tuple.getElemByKey("category").getStringVal();
	}

	public String getType()
	{
		return tuple.getElemByKey("type").getStringVal();
	}

	public String getGroup()
	{
		return tuple.getElemByKey("group").getStringVal();
	}

	public String getLatitude()
	{
		return tuple.getElemByKey("latitude").getStringVal();
	}

	public String getLongitude()
	{
		return tuple.getElemByKey("longitude").getStringVal();
	}

	/**
	 * The "template" array: address-part symbols such as $street and $town, in display order.
	 */
	public Tuple getTemplate()
	{
		return tuple.getElemByKey("template");
	}

	public List<String> getTemplateList()
	{
		return templateList;
	}

	public void setTemplateList(List<String> templateList)
	{
		this.templateList = templateList;
	}

	/**
	 * The address set by setDisplayAddress, or formatAddress() while none is set.
	 */
	public String getDisplayAddress()
	{
		// Nothing is cached: while no address is set, each call formats the address again. Setting
		// null brings this behaviour back.
		if (displayAddress == null)
			return formatAddress();

		return displayAddress;
	}

	public void setDisplayAddress(String displayAddress)
	{
		this.displayAddress = displayAddress;
	}

	/**
	 * The non-empty address parts in template order, joined by ", ".
	 */
	public String formatAddress()
	{
		StringBuilder address = new StringBuilder();
		for (String part : SiteObject.getTemplate(this))
		{
			String text = formatAddressPart(part);
			// An empty part is dropped along with its separator. For example, street "1 Main St",
			// town "" and pcode "2000" give "1 Main St, 2000".
			if (text.isEmpty())
				continue;
			// The separator goes only before the second and later non-empty parts, so the result
			// never starts or ends with ", ".
			if (address.length() > 0)
				address.append(", ");
			address.append(text);
		}

		return address.toString();
	}

	/**
	 * One address part by its template name ("address", "street", "town", "state", "pcode",
	 * "country", "phone" or "assignmentNumber"); "" when the site has none or the name is unknown.
	 */
	public String formatAddressPart(String part)
	{
		if (!ADDRESS_PARTS.contains(part))
			return "";

		// Only "pcode" maps to an element with a different name. Every other part is read from the
		// element of its own name, as a string, even assignmentNumber.
		String key = part.equals("pcode") ? "postCode" : part;
		String text = tuple.getElemByKey(key).getStringVal();
		return text == null ? "" : text;
	}

	public List<SiteCampaign> getSiteCampaigns()
	{
		// Each call builds a new list of new wrappers, unlike PickListData, which keeps its
		// options.
		List<SiteCampaign> campaigns = new ArrayList<SiteCampaign>();
		Tuple array = tuple.getElemByKey("siteCampaigns");
		int n = array.countElems();
		for (int i = 0; i < n; ++i)
			campaigns.add(new SiteCampaign(array.getElemByIndex(i)));

		return campaigns;
	}

	/**
	 * The site's "openHours" element, or null when the site has none.
	 */
	public OpenHours getOpenHours()
	{
		Tuple hours = tuple.getElemByKey("openHours");
		// A tuple whose value is null counts as no open hours, so callers must check the result
		// for null.
		if (hours.getValue() == null)
			return null;

		return new OpenHours(hours);
	}

	public SiteGroup asSiteGroup(String query)
	{
		// The group's name comes from SiteObject.getDefinedValueForKey for the given key.
		return new SiteGroup(query, SiteObject.getDefinedValueForKey(this, query));
	}
}
