/*
 * Wraps one question record held in a Tuple and reads each property by looking up a named element
 * of that tuple and converting it with the matching typed getter. The Symbol constants name the
 * question kinds and subkinds, the same kind of value that getType and getSubType return. The pick
 * list and sub-text views are built lazily from their elements and kept in fields. The applicable
 * flag and the answer are the only values written back into the tuple. The two image getters turn
 * URL-encoded Base64 text into Android bitmaps.
 */
package rux.bom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.kobjects.base64.Base64;

import rux.ws.BomTuple;
import rux.ws.Symbol;
import rux.ws.Tuple;

public class QtnData extends BomTuple
{
	public static final Symbol INFO_QTN      		= Symbol.define("info");
	public static final Symbol TEXT_QTN      		= Symbol.define("text");
	public static final Symbol DATE_QTN      		= Symbol.define("date");
	public static final Symbol HOUR_QTN      		= Symbol.define("hour");
	public static final Symbol TIME_QTN      		= Symbol.define("time");
	public static final Symbol DURATION_QTN  		= Symbol.define("duration");
	public static final Symbol CURRENCY_QTN  		= Symbol.define("currency");  
	public static final Symbol NUMBER_QTN    		= Symbol.define("number");
	public static final Symbol YN_QTN        		= Symbol.define("yn");
	public static final Symbol YNA_QTN       		= Symbol.define("yna");
	public static final Symbol SPICK_QTN     		= Symbol.define("spick");
	public static final Symbol MPICK_QTN     		= Symbol.define("mpick");
	public static final Symbol IMAGE_QTN     		= Symbol.define("image");
	public static final Symbol AUDIO_QTN     		= Symbol.define("audio");
	public static final Symbol VIDEO_QTN     		= Symbol.define("video");
	public static final Symbol QR_SCAN_QTN   		= Symbol.define("qrscan");
	public static final Symbol CALC_QTN      		= Symbol.define("calc");
	public static final Symbol SSLIDE_QTN    		= Symbol.define("sslide");
	
	
	public static final Symbol AMPM_QTN	 	 		= Symbol.define("ampm");
	public static final Symbol HR24_QTN	 	 		= Symbol.define("hr24");
	public static final Symbol PHONE_TEXT_QTN	 	= Symbol.define("phoneText");
	public static final Symbol EMAIL_TEXT_QTN	 	= Symbol.define("emailText");
	public static final Symbol PREFERED_TIME_TEXT_QTN = Symbol.define("preferedTime");
	public static final Symbol EMOJI_QTN    		= Symbol.define("emoji");
	public static final Symbol RATING_QTN    		= Symbol.define("rating");
	public static final Symbol IMAGE_PICK_QTN    		= Symbol.define("imagePick");
	
	
	/**
	 * Built on the first call to getPicklist and reused after that, so every caller shares one
	 * wrapper object.
	 */
	protected PickListData picklist;
	protected SubTextData subText;
	
	/**
	 * The tuple is stored as is; every getter reads it on demand, so nothing is parsed or checked
	 * here.
	 */
	public QtnData (Tuple tuple)
	{
		this.tuple = tuple;
	}
	
	public String getName ()
	{
		return tuple.getElemByKey ("name").getStringVal ();
	}
	
	public Symbol getType ()
	{
		return tuple.getElemByKey ("type").getSymbolVal ();
	}
	
	public String getText ()
	{
		return tuple.getElemByKey ("text").getStringVal ();
	}
	
	public String getFormat ()
	{
		return tuple.getElemByKey ("format").getStringVal ();
	}
	
	/**
	 * The "lcid" element is read with getIntVal and its value is returned as a long.
	 */
	public long getLcid ()
	{
		return tuple.getElemByKey ("lcid").getIntVal ();
	}
	
	public PickListData getPicklist ()
	{	
		// Creating the wrapper only once means repeated calls return the same PickListData
		// instance.
		if (picklist == null)
			picklist = new PickListData (tuple.getElemByKey ("picklist"));
	
		return picklist;
	}
	
	public SubTextData getSubText()
	{
		// Same lazy pattern as getPicklist, keyed on the "subtext" element.
		if(subText == null)
		{
			subText = new SubTextData (tuple.getElemByKey("subtext"));
		}
		
		return subText;
	}
	
	
	
	public boolean getApplicable ()
	{
		return tuple.getElemByKey ("applicable").getBooleanVal ();
	}
	
	public void setApplicable (boolean applicable)
	{
		// Writes into the existing "applicable" element instead of adding a new one, so
		// getApplicable sees the new value at once.
		tuple.getElemByKey ("applicable").setValue(applicable);
	}
	
	public boolean getOptional ()
	{
		return tuple.getElemByKey ("optional").getBooleanVal ();
	}
	
	public String getDepend ()
	{
		return tuple.getElemByKey ("depend").getStringVal ();
	}

	/*Whether to use site open hours for date/hour/time qtn*/
	public boolean getUseOpenHour ()
	{
		return tuple.getElemByKey ("useOpenHour").getBooleanVal ();
	}
	
	public boolean getPreventFutureTime()
	{
		return tuple.getElemByKey("preventFutureTime").getBooleanVal();
	}
	
/////////////////Group Question properties/////////////////////////////////
	public boolean getGroupQtn ()
	{
		return tuple.getElemByKey ("groupqtn").getBooleanVal ();
	}
	
	public boolean getHeaderQtn ()
	{
		return tuple.getElemByKey ("headerqtn").getBooleanVal ();
	}
	
	public String getQtnGroupText ()
	{
		return tuple.getElemByKey ("qtngrouptext").getStringVal ();
	}
/////////////////////////////////////////////////////////////////////////////////////////	
	
	
	
	public Tuple getAnswer ()
	{
		return tuple.getElemByKey ("answer");
	}
	
	public void setAnswer (String key, Object value)
	{
		// Builds a new element named "answer" holding the given key and value and puts it into the
		// tuple; getAnswer reads it back through the same "answer" key.
		tuple.putElem (new Tuple ("answer", key, value));
	}

	public double getScore()
	{
		// The score is read as a real number with getRealVal, not as an integer.
		return tuple.getElemByKey("score").getRealVal();
	}

	public String getSubTypeText ()
	{
			return tuple.getElemByKey ("subTypeText").getStringVal ();
	}

	
		public Symbol getSubType()
	    {
		  return tuple.getElemByKey("subType").getSymbolVal();
		
	    }
	
	
	  /* disables upload functionality on a qtn */
	public boolean getDisableUpload() {
		return tuple.getElemByKey("disableUpload").getBooleanVal();
	}

	

	public String getOptionalRule() {
		return tuple.getElemByKey("optionalRule").getStringVal();
	}
	
	public String getAppRule() {
		return tuple.getElemByKey("appRule").getStringVal();
	}
	
	public String getDateRange() 
	{
		return tuple.getElemByKey("dateRange").getStringVal();
	}
	
	public Bitmap getImageData()
	{
		
		try {
			// A null value means there is no image, and the method falls through to return null.
			if (tuple.getElemByKey("imageData").getValue() != null) 
			{
				// URL decoding turns each '+' into a space, but '+' is a Base64 character, so
				// spaces are turned back; for example "ab%2Bc+d" decodes to "ab+c d" and then
				// becomes "ab+c+d".
				String strImage = URLDecoder.decode(tuple.getElemByKey("imageData").getValue().toString(),"UTF-8").replace(" ","+");
				
				if (!strImage.isEmpty()) 
				{
					byte[] out = Base64.decode(strImage);
					// BitmapFactory returns null when it cannot read the bytes as an image, so
					// callers get null both for missing and for unreadable data.
					return BitmapFactory.decodeByteArray(out, 0, out.length);
				}
			}

		} catch (UnsupportedEncodingException e) {
			Log.d("getImageData () ", e.getMessage());
		}

		return null;
		
		
	}
	
	/**
	 * The element key comes from the caller, so one method serves any prefix-type element that is
	 * stored as a symbol.
	 */
	public Symbol getImagePrefixType(String pfix) {

		return tuple.getElemByKey(pfix).getSymbolVal();
	}
	
	public Bitmap getCustomImagePrefixData()
	{
		
		try {
			if (tuple.getElemByKey("prefixImageData").getValue() != null) 
			{
				// Same decoding steps as getImageData, applied to the "prefixImageData" element.
				String strImage = URLDecoder.decode(tuple.getElemByKey("prefixImageData").getValue().toString(),"UTF-8").replace(" ","+");
				
				if (!strImage.isEmpty()) 
				{
					byte[] out = Base64.decode(strImage);
					return BitmapFactory.decodeByteArray(out, 0, out.length);
				}
			}

		} catch (UnsupportedEncodingException e) {
			Log.d("getCustImgPfxData () ", e.getMessage());
		}

		return null;
		
		
	}
	
	public boolean getDisplayPLIndicator() {
		
		return tuple.getElemByKey("displayPLIndicator").getBooleanVal();
	}
	
	public long getMaxDigit()
	{
		return tuple.getElemByKey("maxDigit").getIntVal();
	}
}
