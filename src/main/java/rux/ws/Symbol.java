/*
 * Interns names into one shared registry, so each name maps to a single Symbol for the life of the
 * process. Tuple creates its symbol values through define.
 */
package rux.ws;

import java.util.HashMap;
import java.util.Map;

/**
 * A named constant such as $spick or $street. define gives one Symbol per name, so symbols can be
 * compared with equals or by reference.
 */
public class Symbol
{
	/**
	 * Entries are added and never removed, and all access goes through the synchronized define.
	 */
	private static final Map<String, Symbol> symbols = new HashMap<String, Symbol>();

	private final String name;

	private Symbol (String name)
	{
		this.name = name;
	}

	public static synchronized Symbol define (String name)
	{
		Symbol symbol = symbols.get(name);
		if (symbol == null)
		{
			symbol = new Symbol(name);
			symbols.put(name, symbol);
		}
		return symbol;
	}

	public String getName ()
	{
		return name;
	}

	@Override
	public boolean equals (Object other)
	{
		return other instanceof Symbol && ((Symbol) other).name.equals(name);
	}

	@Override
	public int hashCode ()
	{
		return name.hashCode();
	}

	@Override
	public String toString ()
	{
		// toString adds the "$" prefix while getName does not; Tuple.toJson writes getName, so the
		// prefix never reaches the JSON.
		return "$" + name;
	}
}
