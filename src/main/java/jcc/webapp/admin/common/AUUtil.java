package jcc.webapp.admin.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding of request parameters (UTF-8); null gives "".
 */
public class AUUtil
{
	public static String urlencode(String s)
	{
		try
		{
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}

	/**
	 * Text that is not validly encoded is returned unchanged.
	 */
	public static String urldecode(String s)
	{
		try
		{
			return s == null ? "" : URLDecoder.decode(s, "UTF-8");
		}
		catch (Exception e)
		{
			return s;
		}
	}
}
