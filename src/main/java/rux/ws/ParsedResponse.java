/*
 * Parses a server reply text once in the constructor and keeps both the raw text, for logging
 * through dump, and the decoded return tuple.
 */
package rux.ws;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: {"return": tuple}, where a null return stands for a reply without a value.
 */
public class ParsedResponse
{
	private final String text;
	private final Tuple reply;

	public ParsedResponse (String text) throws JSONException
	{
		this.text = text;
		JSONObject json = new JSONObject(text);
		// isNull is also true when the "return" key is absent, so such a reply reads as having no
		// value; a "return" that is neither null nor an object makes getJSONObject throw
		// JSONException.
		reply = json.isNull("return") ? null : Tuple.fromJson(json.getJSONObject("return"));
	}

	public Tuple getReturn ()
	{
		return reply;
	}

	public void dump ()
	{
		Log.d("ParsedResponse", text);
	}
}
