package jcc.manager;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Sets the system clock from the first NTP server that answers.
 */
public class NTPClient
{
	private static long lastOffset = 0;

	public static void init()
	{
		lastOffset = 0;
	}

	/** 0 when a server answered, -1 when none did */
	public static synchronized int startNTPClient(String[] servers)
	{
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(3000);
		try {
			for (int i = 0; servers != null && i < servers.length; i++) {
				if (servers[i] == null || servers[i].trim().length() == 0)
					continue;
				try {
					TimeInfo info = client.getTime(InetAddress.getByName(servers[i].trim()));
					info.computeDetails();
					if (info.getOffset() == null)
						continue;
					lastOffset = info.getOffset().longValue();
					DebugCenter.putDebug("NTP server " + servers[i] + ": clock offset " + lastOffset + " ms", 3);
					if (Math.abs(lastOffset) > 1000)
						setClock(System.currentTimeMillis() + lastOffset);
					return 0;
				} catch (Exception e) {
					DebugCenter.putDebug("NTP server " + servers[i] + " did not answer: " + e.getMessage(), 1);
				}
			}
		} finally {
			client.close();
		}
		return -1;
	}

	private static void setClock(long millis)
	{
		if (Main.getOSType().equals("WINDOWS"))
			return;
		try {
			new ProcessBuilder("date", "-s", "@" + (millis / 1000)).inheritIO().start().waitFor();
		} catch (Exception e) {
			DebugCenter.putDebug("Failed to set the system clock: " + e.getMessage(), 1);
		}
	}
}
