/*
 * Holds a tree of key/type/value nodes and converts it to and from the compact JSON form
 * {"k","t","v"}. fromJson builds a tree from a reply, recursing into arrays; toJson writes a tree
 * back for a request. The typed getters coerce loosely between strings, numbers, booleans, symbols
 * and dates, so callers can read an answer without checking its type first. Lookups that miss
 * return the shared nullTuple, so chained reads never meet a null.
 */
package rux.ws;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A typed node of a server call or reply: a key, a type name and a value. Scalars are "string",
 * "int" (Long), "real" (Double), "boolean", "date" (Date) and "symbol" (Symbol). "array" and "map"
 * hold an ArrayList of element tuples, and so does a class object, whose type is its class name.
 * A missing element is nullTuple, whose getters give null, 0 or false and which never changes.
 */
public class Tuple
{
	/**
	 * Because getElemByKey and getElemByIndex return this instance on a miss, a chain such as
	 * a.getElemByKey("x").getElemByIndex(1).getStringVal() ends in null instead of throwing.
	 */
	public static final Tuple nullTuple = new Tuple(null, "null", null);

	/**
	 * getDateVal picks a pattern by text length: a text longer than DATE (ten characters) is
	 * parsed with DATE_TIME, and any other text with DATE.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	private String key;
	private String type;
	private Object value;

	/**
	 * The type name is interned, so callers may compare getType() with a literal by reference.
	 */
	public Tuple (String key, String type, Object value)
	{
		this.key = key;
		// A null type stays null, so isArray, isMap and the "string" check in getStringVal are all
		// false for it.
		this.type = type == null ? null : type.intern();
		this.value = value;
	}

	public String getKey ()
	{
		return key;
	}

	public String getType ()
	{
		return type;
	}

	public Object getValue ()
	{
		return value;
	}

	public void setValue (Object value)
	{
		if (this != nullTuple)
			this.value = value;
	}

	public void setStringType (String type)
	{
		if (this != nullTuple)
			this.type = type.intern();
	}

	@SuppressWarnings("unchecked")
	private List<Tuple> elems ()
	{
		// Any List value is treated as the element list, and its entries are assumed to be Tuples.
		return value instanceof List ? (List<Tuple>) value : null;
	}

	/**
	 * The key argument must not be null, since key.equals is called on it; the scan is linear and
	 * the first element with that key wins.
	 */
	public Tuple getElemByKey (String key)
	{
		if (elems() != null)
			for (Tuple elem : elems())
				if (key.equals(elem.key))
					return elem;
		return nullTuple;
	}

	public Tuple getElemByIndex (int index)
	{
		List<Tuple> elems = elems();
		// A negative or too large index, or a tuple with no element list, gives nullTuple.
		return elems != null && index >= 0 && index < elems.size() ? elems.get(index) : nullTuple;
	}

	public int countElems ()
	{
		return elems() == null ? 0 : elems().size();
	}

	/**
	 * Replaces the element with the same key, or adds it at the end.
	 */
	public void putElem (Tuple elem)
	{
		if (this == nullTuple)
			return;
		// The element list is created on the first put, so the value must be null or a List; any
		// other value leaves elems() null and the loop throws.
		if (value == null)
			value = new ArrayList<Tuple>();
		List<Tuple> elems = elems();
		for (int i = 0; i < elems.size(); i++)
		{
			// An element with a null key never replaces another one and is always appended, so
			// several null-keyed elements can exist side by side.
			if (elem.key != null && elem.key.equals(elems.get(i).key))
			{
				elems.set(i, elem);
				return;
			}
		}
		elems.add(elem);
	}

	/**
	 * A "string" tuple without a value, such as a skipped answer, reads as empty text.
	 */
	public String getStringVal ()
	{
		if (value == null)
			return "string" == type ? "" : null;
		if (value instanceof Date)
			return new SimpleDateFormat(DATE_TIME).format((Date) value);
		// A whole Double prints without its fraction, so 3.0 gives "3" while 2.5 gives "2.5";
		// infinities are left to toString and give "Infinity".
		if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value))
			return String.valueOf(((Double) value).longValue());
		return value.toString();
	}

	public long getIntVal ()
	{
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		try
		{
			// Text is parsed as a double and then truncated, so "3.7" gives 3; text that is not a
			// number, and a null value, give 0.
			return value instanceof String ? (long) Double.parseDouble(((String) value).trim()) : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public double getRealVal ()
	{
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		try
		{
			return value instanceof String ? Double.parseDouble(((String) value).trim()) : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public boolean getBooleanVal ()
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		// Only the exact texts "true" and "1" count as true, so "TRUE" and "yes" are false.
		return value instanceof String && (value.equals("true") || value.equals("1"));
	}

	public Symbol getSymbolVal ()
	{
		if (value instanceof Symbol)
			return (Symbol) value;
		if (value instanceof String)
			return Symbol.define(((String) value).startsWith("$") ? ((String) value).substring(1) : (String) value);
		return null;
	}

	public Date getDateVal ()
	{
		if (value instanceof Date)
			return (Date) value;
		if (value instanceof Number)
			return new Date(((Number) value).longValue());
		if (value instanceof String)
		{
			String text = (String) value;
			try
			{
				// A date text that fails to parse gives null, not an exception.
				return new SimpleDateFormat(text.length() > DATE.length() ? DATE_TIME : DATE).parse(text);
			}
			catch (ParseException e)
			{
				return null;
			}
		}
		return null;
	}

	public boolean isArray ()
	{
		// The reference comparison works because the constructor and setStringType always intern
		// the type.
		return "array" == type || "vector" == type;
	}

	public boolean isMap ()
	{
		return "map" == type;
	}

	public boolean isClassObj ()
	{
		// A class object is any list-valued tuple that is neither an array nor a map, whatever its
		// type name.
		return value instanceof List && !isArray() && !isMap();
	}

	/**
	 * A date answer as it is sent to the server.
	 */
	public String getDateStringFormat ()
	{
		Date date = getDateVal();
		return date == null ? null : new SimpleDateFormat(DATE_TIME).format(date);
	}

	/**
	 * A date answer as it is stored on the question, and compared by the appRules.
	 */
	public String getDateStringFormatOkQtn ()
	{
		Date date = getDateVal();
		return date == null ? null : new SimpleDateFormat(DATE).format(date);
	}

	public JSONObject toJson () throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("k", key == null ? JSONObject.NULL : key);
		json.put("t", type);
		// A BomTuple value is written as the value of its wrapped tuple, under this tuple's own
		// key and type.
		Object v = value instanceof BomTuple ? ((BomTuple) value).getTuple().getValue() : value;
		if (v instanceof List)
		{
			JSONArray array = new JSONArray();
			for (Object elem : (List<?>) v)
				array.put(((Tuple) elem).toJson());
			json.put("v", array);
		}
		else if (v instanceof Date)
			json.put("v", ((Date) v).getTime());
		else if (v instanceof Symbol)
			json.put("v", ((Symbol) v).getName());
		else if (v instanceof Number || v instanceof Boolean || v instanceof String)
			json.put("v", v);
		else
			json.put("v", v == null ? JSONObject.NULL : v.toString());
		return json;
	}

	public static Tuple fromJson (JSONObject json) throws JSONException
	{
		String type = json.getString("t");
		Object v = json.get("v");
		Object value;
		if (v instanceof JSONArray)
		{
			ArrayList<Tuple> elems = new ArrayList<Tuple>();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				elems.add(fromJson(((JSONArray) v).getJSONObject(i)));
			value = elems;
		}
		else if (v == JSONObject.NULL)
			value = null;
		else if (type.equals("date") && v instanceof Number)
			value = new Date(((Number) v).longValue());
		else if (type.equals("symbol"))
			value = Symbol.define(v.toString());
		else if (v instanceof Number)
			value = type.equals("real") || !(v instanceof Integer || v instanceof Long) ? (Object) ((Number) v).doubleValue() : (Object) ((Number) v).longValue();
		else
			value = v;
		return new Tuple(json.isNull("k") ? null : json.getString("k"), type, value);
	}
}
