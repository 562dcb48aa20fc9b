package jcc.auth;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

/**
 * Byte, text and date helpers of the directory layer. Two-byte integers are little-endian.
 */
public class CUtility
{
	public static int Bytes1ToInt(byte[] buf, int pos)
	{
		return buf[pos] & 0xff;
	}

	public static int Bytes2ToInt(byte[] buf, int pos)
	{
		return (buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8);
	}

	/**
	 * Text of len bytes at pos, cut at the first zero byte.
	 */
	public static String BytetoString_com(byte[] buf, int pos, int len)
	{
		int end = pos;
		while (end < pos + len && end < buf.length && buf[end] != 0)
			end++;
		return new String(buf, pos, end - pos);
	}

	/**
	 * Escapes the characters that HTML gives a meaning to.
	 */
	public static String stringToHTMLString(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Days to bill up to dateTo (inclusive), counted from the later of the user's creation and
	 * the last bill; 0 when that start is after dateTo.
	 */
	public static int getbilldays(Calendar created, Calendar lastBill, Calendar dateTo)
	{
		Calendar start = dayOf(created.after(lastBill) ? created : lastBill);
		Calendar end = dayOf(dateTo);
		int days = 0;
		while (!start.after(end))
		{
			days++;
			start.add(Calendar.DATE, 1);
		}
		return days;
	}

	private static Calendar dayOf(Calendar c)
	{
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d;
	}

	/**
	 * The "key=value" values of an entry's ccValue attribute.
	 */
	static Properties getValues(Attributes attrs) throws NamingException
	{
		Properties p = new Properties();
		Attribute a = attrs == null ? null : attrs.get(ADschema_define.ATTR_VALUE);
		if (a == null)
			return p;
		NamingEnumeration<?> en = a.getAll();
		while (en.hasMore())
		{
			String v = String.valueOf(en.next());
			int eq = v.indexOf('=');
			if (eq > 0)
				p.setProperty(v.substring(0, eq), v.substring(eq + 1));
		}
		return p;
	}

	static Attribute toAttribute(Properties p)
	{
		BasicAttribute a = new BasicAttribute(ADschema_define.ATTR_VALUE);
		for (Enumeration<?> en = p.propertyNames(); en.hasMoreElements();)
		{
			String k = (String) en.nextElement();
			a.add(k + "=" + p.getProperty(k));
		}
		return a;
	}

	static int getInt(Properties p, String key, int dft)
	{
		try
		{
			return Integer.parseInt(p.getProperty(key, "").trim());
		}
		catch (NumberFormatException e)
		{
			return dft;
		}
	}
}
