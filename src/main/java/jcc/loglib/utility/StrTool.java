package jcc.loglib.utility;

/**
 * String helpers of the schema classes. Derby keeps Unicode, so the GBK conversions pass the
 * text through; null reads as "".
 */
public class StrTool
{
	public static String GBKToUnicode(String str)
	{
		return str == null ? "" : str;
	}

	public static String unicodeToGBK(String str)
	{
		return str == null ? "" : str;
	}

	public static String cTrim(String str)
	{
		return str == null ? "" : str.trim();
	}

	/** The n-th (1-based) field of a record separated by delim, "" when absent. */
	public static String getStr(String str, int n, String delim)
	{
		if (str == null || n < 1)
			return "";
		int begin = 0;
		for (int i = 1; i < n; i++)
		{
			int pos = str.indexOf(delim, begin);
			if (pos < 0)
				return "";
			begin = pos + delim.length();
		}
		int end = str.indexOf(delim, begin);
		return end < 0 ? str.substring(begin) : str.substring(begin, end);
	}
}
