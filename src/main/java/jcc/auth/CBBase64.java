package jcc.auth;

import java.util.Base64;

/**
 * Base64 text of binary data.
 */
public class CBBase64
{
	public static String binaryToString(byte[] data)
	{
		if (data == null)
			return "";
		return Base64.getEncoder().encodeToString(data);
	}
}
