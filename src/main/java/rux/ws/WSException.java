/*
 * Exception type the network layer uses to report failed operations.
 */
package rux.ws;

/**
 * A server operation that failed; the message is the server's error text.
 */
public class WSException extends Exception
{
	public WSException (String message)
	{
		super(message);
	}
}
