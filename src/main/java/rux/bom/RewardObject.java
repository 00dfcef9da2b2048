/*
 * Adapts an untyped object to Reward: each static getter checks whether the object is a Reward
 * and, if so, forwards to the matching Reward method, otherwise it returns a default. The defaults
 * are 0 for ids and times, false for flags, null for most text and dates, and an empty string for
 * the rule message. The one setter writes a redeem-expiry element into the reward's tuple, and
 * only getRedeemTimeInMills changes the value it forwards.
 */
package rux.bom;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

import rux.ws.Tuple;

public class RewardObject
{
	/**
	 * Returns 0 for null as well as for any object that is not a Reward, since instanceof is false
	 * for null.
	 */
	public static long getId (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getId ();
		
		return 0;
	}
	
	public static long getOrgId (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getOrgId ();
		
		return 0;
	}
	
	public static long getUserId (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getUserId ();
		
		return 0;
	}

	public static String getTitle (Object object, Activity act)
	{
		if (object instanceof Reward)
		{
			return ((Reward) object).getTitle ();
		
		}
		
		return null;
	}
	
	public static String getDescription (Object object, Activity act)
	{
		if (object instanceof Reward)
		{
			return ((Reward) object).getDescription ();
		}
		
		return null;
	}
	
	public static String getSiteName (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getSiteName ();
		
		return null;
	}
	
	public static String getRewardTC (Object object, Activity act)
	{
		if (object instanceof Reward)
		{
				return ((Reward) object).getRewardTC ();
		
		}
		
		return null;
	}
	
	/**
	 * A non-Reward reports false, so the terms and conditions count as not shown.
	 */
	public static boolean getShowRewardTC (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getShowRewardTC ();
		
		return false;
	}
	
	public static String getValidFrom (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getValidFrom ();
		
		return null;
	}
	
	public static String getValidFromWithLineBreak (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getValidFromWithLineBreak ();
		
		return null;
	}
	
	public static Date getExpiry (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getExpiry ();
		
		return null;
	}
	
	public static Date getStartDate (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getStartDate ();
		
		return null;
	}
	
	
	public static String getRewardType (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getRewardType ();
		
		return null;
	}
	
	public static String getDateFormat (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getDateFormat ();
		
		return null;
	}
	
	public static boolean getValidYet (Object object, Context con)
	{
		if (object instanceof Reward)
			return ((Reward) object).getValidYet ();
		
		return false;
	}
	
	public static boolean getShowValidOnly (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getShowValidOnly ();
		
		return false;
	}
	
	public static String getRewardInvalidMsg (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getRewardInvalidMsg ();
		
		return null;
	}
	
	/**
	 * Unlike the other text getters, a non-Reward yields an empty string rather than null, so
	 * callers can use the result without a null check.
	 */
	public static String getRewardRuleMsg (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getRewardRuleMsg ();
		
		return "";
	}
	
	public static String getQRNumber (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getQRNumber ();
		
		return null;
	}
	
	public static String getUniqueCode (Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getUniqueCode ();
		
		return null;
	}
	
	public static Date getRedeemExpiry(Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getRedeemExpiry ();
		
		return null;
	}
	
	public static boolean getUseRedeemTimer(Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getUseRedeemTimer();
		
		return false;
	}
	
	/**
	 * Reward gives the redeem time in seconds; multiplying by 1000 gives milliseconds, for example
	 * 90 seconds becomes 90000.
	 */
	public static long getRedeemTimeInMills(Object object)
	{
		if (object instanceof Reward)
		{
			long timeInSeconds = ((Reward) object).getRedeemTimeInSeconds();
			
			return timeInSeconds * 1000;
		}
		
		return 0;
	}
	

	
	/**
	 * Puts an element named "redeemExpiry" with the "date" tag and the given date into the
	 * reward's tuple; a non-Reward object is left unchanged.
	 */
	public static void setRedeemExpiry(Object object, Date date)
	{
		if (object instanceof Reward)
			 ((Reward) object).getTuple().putElem(new Tuple("redeemExpiry", "date", date));
		
	}
	
	/**
	 * A non-Reward counts as not redeemed.
	 */
	public static boolean isRedeemed(Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).isRedeemed();
		
		return false;
	}
	
	public static String getMessage(Object object)
	{
		if (object instanceof Reward)
			return ((Reward) object).getMessage();
		
		return null;
	}
	
	
	
}
