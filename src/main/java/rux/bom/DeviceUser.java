/*
 * Wraps the device user's server tuple. Getters read an element by key on every call. Setters
 * replace the element under that key with a new typed one, so each change lands in the tuple
 * object that is later sent. The constructor keeps the given tuple itself, so every holder of that
 * tuple sees a change at once.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * The user of this device, as the server keeps it. The setters change the tuple that
 * persistDeviceUser sends.
 */
public class DeviceUser extends BomTuple
{
	public DeviceUser(Tuple tuple)
	{
		this.tuple = tuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}

	public void setName(String value)
	{
		tuple.putElem(new Tuple("name", "string", value));
	}

	public String getCountry()
	{
		return tuple.getElemByKey("country").getStringVal();
	}

	public void setCountry(String value)
	{
		tuple.putElem(new Tuple("country", "string", value));
	}

	public void setCC(String value)
	{
		tuple.putElem(new Tuple("cc", "string", value));
	}

	public String getState()
	{
		return tuple.getElemByKey("state").getStringVal();
	}

	public void setState(String value)
	{
		tuple.putElem(new Tuple("state", "string", value));
	}

	public String getMobile()
	{
		return tuple.getElemByKey("mobile").getStringVal();
	}

	public void setMobile(String value)
	{
		tuple.putElem(new Tuple("mobile", "string", value));
	}

	public String getEmail()
	{
		return tuple.getElemByKey("email").getStringVal();
	}

	public void setEmail(String value)
	{
		tuple.putElem(new Tuple("email", "string", value));
	}

	public String getContact()
	{
		return tuple.getElemByKey("contact").getStringVal();
	}

	public void setContact(String value)
	{
		tuple.putElem(new Tuple("contact", "string", value));
	}

	public String getLanguage()
	{
		return tuple.getElemByKey("language").getStringVal();
	}

	public void setLanguage(String value)
	{
		tuple.putElem(new Tuple("language", "string", value));
	}

	public long getLcid()
	{
		return tuple.getElemByKey("lcid").getIntVal();
	}

	/**
	 * The user's lcid, or the app's default when the user has none (0).
	 */
	public long getValidLcid()
	{
		// An lcid of 0 falls back to the parsed app default, so a default that is not a number
		// throws NumberFormatException; any other lcid is returned unchanged.
		long lcid = getLcid();
		if (lcid == 0)
			return Long.parseLong(Common.getAppDefaultLcid());

		return lcid;
	}

	/**
	 * Takes the lcid as text and stores it as an int element, so "7" becomes 7; text that is not a
	 * number throws NumberFormatException before the tuple is touched.
	 */
	public void setLcid(String lcid)
	{
		tuple.putElem(new Tuple("lcid", "int", Long.valueOf(lcid)));
	}

	public boolean getSuspended()
	{
		return tuple.getElemByKey("suspended").getBooleanVal();
	}

	/**
	 * The exempt dates come back as the stored strings and are not parsed into dates.
	 */
	public String getExemptStartDate()
	{
		return tuple.getElemByKey("exemptStartDate").getStringVal();
	}

	public String getExemptEndDate()
	{
		return tuple.getElemByKey("exemptEndDate").getStringVal();
	}

	/**
	 * The org id is read as a string here, unlike the numeric id above.
	 */
	public String getOrgId()
	{
		return tuple.getElemByKey("orgId").getStringVal();
	}
}
