package jcc.auth;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This host's own IPv4 and IPv6 addresses, read again by initIP when the network changes.
 */
public class CUtility_IP
{
	public static String[] m_LocalIPs_V4 = new String[0];
	public static String[] m_LocalIPs_V6 = new String[0];

	static
	{
		initIP();
	}

	/**
	 * Loads the addresses of the interfaces that are up; loopback addresses only when there is
	 * no other.
	 */
	public static synchronized void initIP()
	{
		ArrayList<String> v4 = new ArrayList<String>();
		ArrayList<String> v6 = new ArrayList<String>();
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
				{
					if (a instanceof Inet4Address)
						v4.add(a.getHostAddress());
					else if (a instanceof Inet6Address && !a.isLinkLocalAddress())
						v6.add(a.getHostAddress());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (v4.isEmpty() && v6.isEmpty())
			v4.add("127.0.0.1");
		m_LocalIPs_V4 = v4.toArray(new String[0]);
		m_LocalIPs_V6 = v6.toArray(new String[0]);
	}

	/**
	 * True for a dotted IPv4 address of four numbers 0-255.
	 */
	public static boolean ValidateIP4(String ip)
	{
		if (ip == null)
			return false;
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4)
			return false;
		for (String p : parts)
		{
			if (p.length() == 0 || p.length() > 3)
				return false;
			for (int i = 0; i < p.length(); i++)
				if (!Character.isDigit(p.charAt(i)))
					return false;
			if (Integer.parseInt(p) > 255)
				return false;
		}
		return true;
	}
}
