// Stand-in for the kobjects Base64 codec (not served by any registry): decode hands on to
// java.util.Base64.
package org.kobjects.base64;

public class Base64
{
	public static byte[] decode (String text)
	{
		// The MIME decoder here drops every character outside the base64 alphabet, whereas the
		// kobjects codec skips only whitespace and throws a RuntimeException on any other
		// character it cannot decode.
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
