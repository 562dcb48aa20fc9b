package jcc.manager;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import jcc.config.api.CC1KConfig;

/**
 * Watches the out-of-band (PPP dial-up) link: when its address changes, the new address is
 * mailed to the recipients of the "OOB" settings section. Also tests hosts and URLs for the
 * out-of-band settings page.
 */
public class NetworkMonitor extends TimerTask
{
	private static NetworkMonitor instance;
	private MainEventListener listener;
	private String serverID;
	private Timer timer;
	private String pppIP;
	private String mailTo = "";
	private String mailFrom = "";
	private String[] mailServer;

	public static synchronized NetworkMonitor getInstance()
	{
		if (instance == null)
			instance = new NetworkMonitor();
		return instance;
	}

	public void init(MainEventListener listener, String serverID)
	{
		this.listener = listener;
		this.serverID = serverID;
		UpdateOOBSettings();
	}

	public synchronized void start()
	{
		if (timer != null)
			return;
		timer = new Timer(true);
		timer.schedule(this, 60000, 60000);
	}

	/** reads the recipients and the mail server (SMTP server, SSL flag, port[, user, password]) */
	public void UpdateOOBSettings()
	{
		CC1KConfig c = new CC1KConfig("OOB");
		mailTo = c.getCfg("Mail To", "");
		mailFrom = c.getCfg("Mail From", "");
		String smtp = c.getCfg("SMTP Server", "");
		if (smtp.length() == 0)
			mailServer = null;
		else if (c.getCfg("SMTP User", "").length() == 0)
			mailServer = new String[] { smtp, c.getCfg("SMTP SSL", "0"), c.getCfg("SMTP Port", "25") };
		else
			mailServer = new String[] { smtp, c.getCfg("SMTP SSL", "0"), c.getCfg("SMTP Port", "25"),
					c.getCfg("SMTP User", ""), c.getCfg("SMTP Password", "") };
	}

	/** null: mail through the server's own SMTP settings */
	public String[] GetMailServerInfo()
	{
		return mailServer;
	}

	public String getPPPMailContent()
	{
		if (pppIP == null)
			return null;
		return "The server " + serverID + " is now reachable through its dial-up link at " + pppIP + ".";
	}

	/** the IPv4 address of the first point-to-point interface that is up, or null */
	private static String pppAddress()
	{
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || !ni.isPointToPoint())
					continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
					if (a instanceof Inet4Address)
						return a.getHostAddress();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void run()
	{
		String ip = pppAddress();
		boolean changed = ip != null && !ip.equals(pppIP);
		pppIP = ip;
		if (changed && mailTo.length() > 0 && listener != null)
			listener.i2cEmailOutIP4PPP(mailFrom, mailTo);
	}

	public boolean PingAServerTest(String host)
	{
		try {
			return InetAddress.getByName(host).isReachable(3000);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean URLConnectionTest(String url)
	{
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			int code = con.getResponseCode();
			con.disconnect();
			return code > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** takes the dial-up link down (Debian's poff) */
	public void HangupPPPConnection()
	{
		if (pppAddress() == null)
			return;
		try {
			new ProcessBuilder("poff", "-a").inheritIO().start().waitFor();
		} catch (Exception e) {
			DebugCenter.putDebug("Failed to hang up the dial-up link: " + e.getMessage(), 1);
		}
	}
}
