/*
 * Reads a reward's fields from its server tuple when asked. Each getter looks up one element by
 * key and converts it to a string, long, boolean or Date. Nothing is cached, so the values follow
 * the tuple.
 */
package rux.bom;

import java.util.Date;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * A reward of the device user. Dates come back as java.util.Date.
 */
public class Reward extends BomTuple
{
	public Reward(Tuple tuple)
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

	public long getUserId()
	{
		return tuple.getElemByKey("userId").getIntVal();
	}

	public String getTitle()
	{
		return tuple.getElemByKey("title").getStringVal();
	}

	public String getDescription()
	{
		return tuple.getElemByKey("description").getStringVal();
	}

	public String getSiteName()
	{
		return tuple.getElemByKey("siteName").getStringVal();
	}

	public String getRewardTC()
	{
		return tuple.getElemByKey("rewardTC").getStringVal();
	}

	public boolean getShowRewardTC()
	{
		return tuple.getElemByKey("showRewardTC").getBooleanVal();
	}

	/**
	 * validFrom and validFromWithLineBreak are two separate elements, each read as given. Neither
	 * is derived from startDate here.
	 */
	public String getValidFrom()
	{
		return tuple.getElemByKey("validFrom").getStringVal();
	}

	public String getValidFromWithLineBreak()
	{
		return tuple.getElemByKey("validFromWithLineBreak").getStringVal();
	}

	/**
	 * expiry, startDate and redeemExpiry are the only Date reads. dateFormat is a separate string
	 * element.
	 */
	public Date getExpiry()
	{
		return tuple.getElemByKey("expiry").getDateVal();
	}

	public Date getStartDate()
	{
		return tuple.getElemByKey("startDate").getDateVal();
	}

	public String getRewardType()
	{
		return tuple.getElemByKey("rewardType").getStringVal();
	}

	public String getDateFormat()
	{
		return tuple.getElemByKey("dateFormat").getStringVal();
	}

	public boolean getValidYet()
	{
		return tuple.getElemByKey("validYet").getBooleanVal();
	}

	public boolean getShowValidOnly()
	{
		return tuple.getElemByKey("showValidOnly").getBooleanVal();
	}

	public String getRewardInvalidMsg()
	{
		return tuple.getElemByKey("rewardInvalidMsg").getStringVal();
	}

	public String getRewardRuleMsg()
	{
		return tuple.getElemByKey("rewardRuleMsg").getStringVal();
	}

	/**
	 * The element key is "qrNumber" in lower camel case, unlike the getter's name.
	 */
	public String getQRNumber()
	{
		return tuple.getElemByKey("qrNumber").getStringVal();
	}

	public String getUniqueCode()
	{
		return tuple.getElemByKey("uniqueCode").getStringVal();
	}

	public Date getRedeemExpiry()
	{
		return tuple.getElemByKey("redeemExpiry").getDateVal();
	}

	public boolean getUseRedeemTimer()
	{
		return tuple.getElemByKey("useRedeemTimer").getBooleanVal();
	}

	/**
	 * Reads an int element and returns it as a long count of seconds.
	 */
	public long getRedeemTimeInSeconds()
	{
		return tuple.getElemByKey("redeemTimeInSeconds").getIntVal();
	}

	/**
	 * Reads the "redeemed" element. This getter uses the is- prefix, while the other boolean
	 * getters use get.
	 */
	public boolean isRedeemed()
	{
		return tuple.getElemByKey("redeemed").getBooleanVal();
	}

	public String getMessage()
	{
		return tuple.getElemByKey("message").getStringVal();
	}
}
