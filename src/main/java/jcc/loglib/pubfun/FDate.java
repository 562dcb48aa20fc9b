package jcc.loglib.pubfun;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text of the schema rows: "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") in the local time zone.
 */
public class FDate
{
	/** The date of the text, or null when it is not a date. */
	public Date getDate(String dateString)
	{
		if (dateString == null)
			return null;
		String s = dateString.trim();
		try
		{
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
		}
		catch (ParseException ex)
		{
			return null;
		}
	}
}
