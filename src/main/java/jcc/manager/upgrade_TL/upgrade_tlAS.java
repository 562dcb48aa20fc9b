package jcc.manager.upgrade_TL;

import java.net.InetAddress;
import java.security.SecureRandom;

import javax.naming.NameNotFoundException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import jcc.auth.AD4Manager;
import jcc.auth.ADschema_define;
import jcc.auth.Conn_Para;
import jcc.auth.Server_Util;
import jcc.auth.Server_info;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KServerConfig;
import jcc.config.api.CC1KSystemCfg;

/**
 * Brings the authentication server's directory to this version's layout. On a first start that
 * is: the suffix entry, the containers, and this server's own entry (type 0, master) with a new
 * server ID; a later start finds them and changes nothing.
 */
public class upgrade_tlAS
{
	/**
	 * Returns 0, or -1 when the directory cannot be reached or written.
	 */
	public int start(Conn_Para conn, int flag)
	{
		DirContext ctx = null;
		try
		{
			ctx = conn.connect();
			if (!exists(ctx, ADschema_define.BASE_DN))
			{
				BasicAttributes at = new BasicAttributes(true);
				BasicAttribute oc = new BasicAttribute("objectClass");
				oc.add("dcObject");
				oc.add("organization");
				at.put(oc);
				at.put("dc", "tl");
				at.put("o", "tl");
				ctx.createSubcontext(ADschema_define.BASE_DN, at);
			}
			for (String dn : ADschema_define.BASE_ENTRIES)
			{
				if (exists(ctx, dn))
					continue;
				BasicAttributes at = new BasicAttributes(true);
				at.put("objectClass", ADschema_define.OBJ_CLASS);
				at.put("cn", dn.substring(3, dn.indexOf(',')));
				ctx.createSubcontext(dn, at);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				if (ctx != null)
					ctx.close();
			}
			catch (Exception e)
			{
			}
		}

		if (new Server_Util(conn).getcurrentServ_0() != null)
			return 0;
		return AD4Manager.getInstance().updateAServinfo(conn, newSelf(conn));
	}

	private static boolean exists(DirContext ctx, String dn) throws Exception
	{
		try
		{
			ctx.getAttributes(dn);
			return true;
		}
		catch (NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * This server's first entry: a new 8-digit hex ID, the host name, the master role and the
	 * configured ports.
	 */
	private static Server_info newSelf(Conn_Para conn)
	{
		Server_info self = new Server_info(String.format("%08X", new SecureRandom().nextInt()));
		String name = "localhost";
		try
		{
			name = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
		}
		self.setName(name);
		self.setIP(conn.getIP());
		self.setType(0);
		self.setRole(0);
		CC1KServerConfig sc = CC1KConfigApi.GetServersConfig();
		if (sc != null)
		{
			self.setManagerPort(sc.m_wPort4Admin);
			self.setDevicePort(sc.m_wPort4Device);
			self.setProxyPort(sc.m_wPort4Proxy);
			self.setProxyPort_flag(sc.m_wPort4Proxy_flag);
			self.setViewerPort(sc.m_wPort4Viewer);
		}
		CC1KSystemCfg sys = CC1KConfigApi.GetCC1KSystemCfg();
		if (sys != null && sys.m_TomcatCfg != null)
		{
			try
			{
				self.setHttpPort(Integer.parseInt(sys.m_TomcatCfg.m_HttpPort));
				self.setHttpsPort(Integer.parseInt(sys.m_TomcatCfg.m_HttpsPort));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return self;
	}
}
