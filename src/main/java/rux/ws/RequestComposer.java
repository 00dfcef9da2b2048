/*
 * Collects a call step by step through chained setters and turns it into one JSON object in
 * serialize. The arguments go in as tuples, and the optional object goes in through Tuple.toJson.
 */
package rux.ws;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one method call for the server: the class, the method, its arguments in order and the
 * object the method works on. serialize gives the text that WSAsyncTask sends as "call".
 */
public class RequestComposer
{
	private final String className;
	private String method;
	private final JSONArray args = new JSONArray();
	private Tuple object;

	public RequestComposer (String className, Object unused)
	{
		this.className = className;
	}

	public RequestComposer method (String method)
	{
		this.method = method;
		return this;
	}

	public RequestComposer arg (String type, Object value) throws JSONException
	{
		// Each argument is keyed by the count of arguments before it, so three calls give keys
		// "arg0", "arg1" and "arg2" in call order.
		args.put(new Tuple("arg" + args.length(), type, value).toJson());
		return this;
	}

	public RequestComposer object (Tuple object)
	{
		this.object = object;
		return this;
	}

	public String serialize () throws JSONException
	{
		JSONObject call = new JSONObject();
		call.put("class", className);
		call.put("method", method);
		call.put("args", args);
		// The "object" key is written only after object() has been called with a non-null tuple;
		// otherwise the call has no object at all.
		if (object != null)
			call.put("object", object.toJson());
		return call.toString();
	}
}
