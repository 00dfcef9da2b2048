/*
 * Adapts an untyped object to SiteSummary: each static method forwards to the matching SiteSummary
 * method when the object is one, and otherwise returns a default. The defaults are an empty string
 * for address parts and formatted text, null for most other text and objects, and 0 for numbers.
 * getTemplate has its own logic: it turns the site's template tuple into a list of address-field
 * names and caches that list on the SiteSummary. getDefinedValueForKey picks one of four getters
 * from a key, and checkOpen tests an hours string.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.misc.Global;
import rux.ws.Tuple;

public class SiteObject {
	public static long getSiteId(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getId();

		return 0;
	}

	public static long getOrgId(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getOrgId();

		return 0;
	}
	
	public static String getSiteName(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getName();

		return null;
	}

	public static String getDisplayAddress(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getDisplayAddress();

		return null;
	}

	public static long getDistance(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getDistance();

		return 0;
	}
	
	/**
	 * Returns the ordered names of the address fields that the site's template lists, or null when
	 * the object is not a SiteSummary.
	 */
	public static List<String> getTemplate (Object object) {
		if (object instanceof SiteSummary) 
		{
			// Get the list of pertinent address fields
			// for the template
			SiteSummary siteSummary = (SiteSummary) object;
			
			// The list is built only once per SiteSummary; later calls return the stored list
			// without reading the template tuple again.
			if (siteSummary.getTemplateList() == null)
			{
				Tuple templateTuple = siteSummary.getTemplate();
				List<String> templateList = new ArrayList<String>();
				int n = templateTuple.countElems();
	
				// Each element's symbol is compared with the known address symbols in turn, and
				// its name is appended in template order; for example a template of ADDRESS_SYM,
				// an unmatched symbol and PCODE_SYM gives ["address", "pcode"], since unmatched
				// symbols add nothing.
				for (int i = 0; i < n; ++i)
				{
								Tuple addrPartTuple = templateTuple.getElemByIndex(i);
		
								if (addrPartTuple.getSymbolVal().equals(Global.ADDRESS_SYM))
											templateList.add("address");
								else if (addrPartTuple.getSymbolVal().equals(Global.STREET_SYM))
											templateList.add("street");
								else if (addrPartTuple.getSymbolVal().equals(Global.TOWN_SYM))
											templateList.add("town");
								else if (addrPartTuple.getSymbolVal().equals(Global.STATE_SYM))
											templateList.add("state");		
								else if (addrPartTuple.getSymbolVal().equals(Global.PCODE_SYM))
											templateList.add("pcode");
								else if (addrPartTuple.getSymbolVal().equals(Global.COUNTRY_SYM))
											templateList.add("country");
								else if (addrPartTuple.getSymbolVal().equals(Global.PHONE_SYM))
											templateList.add("phone");
								else if (addrPartTuple.getSymbolVal().equals(Global.ASSIGNMENT_NUM_SYM))
											templateList.add("assignmentNumber");
				}
				
				// Storing the list on the SiteSummary is what lets the null check above skip the
				// rebuild on the next call.
				siteSummary.setTemplateList(templateList);
			}
			
			return siteSummary.getTemplateList();
		}

		return null;
	}

	public static String formatAddress(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).formatAddress();

		return "";
	}
	
	public static String formatAddressPart(Object object, String addrPart) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).formatAddressPart(addrPart);

		return "";
	}
	
	public static String getStreet(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getStreet();

		return "";
	}

	public static String getTown(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getTown();

		return "";
	}
	
	public static String getState(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getState();

		return "";
	}

	public static String getPostCode(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getPostCode();

		return "";
	}

	public static String getPhone(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getPhone();

		return "";
	}

	public static String getCountry(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getCountry();

		return "";
	}

	public static String getAssignmentNoString(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getAssignmentNoString();

		return "";
	}

	/**
	 * A non-SiteSummary is ignored, so the call does nothing.
	 */
	public static void setDisplayAddress(Object object, String disp) {
		if (object instanceof SiteSummary)
			((SiteSummary) object).setDisplayAddress(disp);
	}
	
	public static long getAssignmentNumber(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getAssignmentNumber();

		return 0;
	}
	
	public static String getBinaryData(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getBinaryData();

		return "";
	}
	
	public static String getCategory(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getCategory();

		return null;
	}
	
	public static String getType(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getType();

		return null;
	}
	
	public static String getGroup(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getGroup();

		return null;
	}
	
	/**
	 * The key is compared with equals, so it must not be null; "level1" maps to the binary data,
	 * and any key other than the four listed gives null. The object may be of any type, since each
	 * getter handles a non-SiteSummary.
	 */
	public static String getDefinedValueForKey(Object object, String key) {
		if(key.equals("category"))
			return getCategory(object);
		if(key.equals("type"))
			return getType(object);
		if(key.equals("group"))
			return getGroup(object);
		if(key.equals("level1"))
			return getBinaryData(object);
		
		return null;
	}
	
	public static OpenHours getOpenHours(Object object) {
		
		if(object instanceof SiteSummary)
			return ((SiteSummary) object).getOpenHours();
		
		return null;
	}
	
	/**
	 * True when the string holds the character "1" anywhere; for example "0001000" gives true and
	 * "0000000" gives false. The string must not be null.
	 */
	public static boolean checkOpen(String hours){
		if(hours.contains("1")){
			return true;
		}
		else{
			return false;
		}
	}
	
	
	
	public static String getLatitude(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getLatitude();

		return null;
	}
	
	public static String getLongitude(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getLongitude();

		return null;
	}

	public static List<SiteCampaign> getSiteCampaigns(Object object) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).getSiteCampaigns();

		return null;
	}
	
	public static SiteGroup asGroup(Object object, String query) {
		if (object instanceof SiteSummary)
			return ((SiteSummary) object).asSiteGroup(query);

		return null;
	}
	
}
