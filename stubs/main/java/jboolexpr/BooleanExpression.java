// Stand-in for the jboolexpr library (not served by any registry): evaluates true and false joined
// by &&, || and !, with brackets, read from left to right with no operator precedence, so
// "true || false && false" is false. Spaces are ignored.
package jboolexpr;

public class BooleanExpression
{
	private final String expression;
	private final boolean value;
	private int pos;

	private BooleanExpression (String expression) throws MalformedBooleanException
	{
		this.expression = expression.replace(" ", "");
		value = readExpression();
		if (pos != this.expression.length())
			throw new MalformedBooleanException("unexpected text at " + pos + ": " + expression);
	}

	public static BooleanExpression readLeftToRight (String expression) throws MalformedBooleanException
	{
		return new BooleanExpression(expression);
	}

	public boolean booleanValue ()
	{
		return value;
	}

	private boolean readExpression () throws MalformedBooleanException
	{
		boolean result = readOperand();
		while (true)
		{
			if (expression.startsWith("&&", pos))
			{
				pos += 2;
				boolean right = readOperand();
				result = result && right;
			}
			else if (expression.startsWith("||", pos))
			{
				pos += 2;
				boolean right = readOperand();
				result = result || right;
			}
			else
				return result;
		}
	}

	private boolean readOperand () throws MalformedBooleanException
	{
		if (expression.startsWith("!", pos))
		{
			pos++;
			return !readOperand();
		}
		if (expression.startsWith("(", pos))
		{
			pos++;
			boolean result = readExpression();
			if (!expression.startsWith(")", pos))
				throw new MalformedBooleanException("missing ) at " + pos + ": " + expression);
			pos++;
			return result;
		}
		for (String literal : new String[] {"true", "false"})
		{
			if (expression.startsWith(literal, pos))
			{
				pos += literal.length();
				return literal.equals("true");
			}
		}
		throw new MalformedBooleanException("expected true or false at " + pos + ": " + expression);
	}

	@Override
	public String toString ()
	{
		return expression;
	}
}
