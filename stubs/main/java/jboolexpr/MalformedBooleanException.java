// Stand-in for the jboolexpr library (not served by any registry): thrown for an expression that
// is not made of true, false, &&, ||, ! and brackets.
package jboolexpr;

public class MalformedBooleanException extends Exception
{
	public MalformedBooleanException (String message)
	{
		super(message);
	}
}
