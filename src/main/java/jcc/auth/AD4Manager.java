package jcc.auth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The service's access to the authentication server (the slapd directory): servers, registered
 * devices, macros, polling devices and the settings entry. Entries are of class ccObject; their
 * settings are "key=value" values of ccValue, binary data is in ccData.
 */
public class AD4Manager
{
	private static AD4Manager instance = new AD4Manager();

	private Conn_Para m_Conn;

	public static AD4Manager getInstance()
	{
		return instance;
	}

	private Conn_Para conn()
	{
		Conn_Para c = m_Conn;
		return c != null ? c : ADschema_define.getreg_Internal().m_AuthSvrConfig;
	}

	// ---- entry helpers ----

	interface Op<T>
	{
		T run(DirContext ctx) throws Exception;
	}

	/**
	 * Runs op on a new connection; fail is returned (and the error printed) when it throws.
	 */
	static <T> T with(Conn_Para c, T fail, Op<T> op)
	{
		DirContext ctx = null;
		try
		{
			ctx = c.connect();
			return op.run(ctx);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return fail;
		}
		finally
		{
			close(ctx);
		}
	}

	static void close(DirContext ctx)
	{
		try
		{
			if (ctx != null)
				ctx.close();
		}
		catch (NamingException e)
		{
		}
	}

	/**
	 * The entry's attributes, null when it does not exist.
	 */
	static Attributes read(DirContext ctx, String dn) throws NamingException
	{
		try
		{
			return ctx.getAttributes(dn);
		}
		catch (NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * The entries one level below dn; none when dn does not exist.
	 */
	static List<SearchResult> children(DirContext ctx, String dn) throws NamingException
	{
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		List<SearchResult> list = new ArrayList<SearchResult>();
		try
		{
			NamingEnumeration<SearchResult> en = ctx.search(dn, "(objectClass=*)", sc);
			while (en.hasMore())
				list.add(en.next());
		}
		catch (NameNotFoundException e)
		{
		}
		return list;
	}

	private static String cn(SearchResult sr) throws NamingException
	{
		return String.valueOf(sr.getAttributes().get("cn").get());
	}

	/**
	 * Creates the entry, or replaces its values and the given binary data (null keeps it).
	 */
	static void write(DirContext ctx, String dn, Properties values, byte[] data) throws NamingException
	{
		BasicAttributes at = new BasicAttributes(true);
		if (read(ctx, dn) == null)
		{
			at.put("objectClass", ADschema_define.OBJ_CLASS);
			at.put("cn", dn.substring(dn.indexOf('=') + 1, dn.indexOf(',')));
			if (!values.isEmpty())
				at.put(CUtility.toAttribute(values));
			if (data != null && data.length > 0)
				at.put(ADschema_define.ATTR_DATA, data);
			ctx.createSubcontext(dn, at);
			return;
		}
		at.put(values.isEmpty() ? new BasicAttribute(ADschema_define.ATTR_VALUE) : CUtility.toAttribute(values));
		if (data != null)
			at.put(data.length > 0 ? new BasicAttribute(ADschema_define.ATTR_DATA, data) : new BasicAttribute(ADschema_define.ATTR_DATA));
		ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, at);
	}

	/**
	 * Deletes the entry and everything below it.
	 */
	static void deleteTree(DirContext ctx, String dn) throws NamingException
	{
		for (SearchResult sr : children(ctx, dn))
			deleteTree(ctx, sr.getNameInNamespace());
		try
		{
			ctx.destroySubcontext(dn);
		}
		catch (NameNotFoundException e)
		{
		}
	}

	/**
	 * Every DN below dn, parents first.
	 */
	private static void collect(DirContext ctx, String dn, List<String> out) throws NamingException
	{
		for (SearchResult sr : children(ctx, dn))
		{
			out.add(sr.getNameInNamespace());
			collect(ctx, sr.getNameInNamespace(), out);
		}
	}

	private Properties readValues(String dn)
	{
		return with(conn(), new Properties(), ctx -> CUtility.getValues(read(ctx, dn)));
	}

	/**
	 * Sets (or with a null value removes) one value of the settings entry.
	 */
	private int changeSettings(String key, String value)
	{
		return with(conn(), -1, ctx -> {
			Properties p = CUtility.getValues(read(ctx, ADschema_define.SETTINGS_DN));
			if (value == null)
				p.remove(key);
			else
				p.setProperty(key, value);
			write(ctx, ADschema_define.SETTINGS_DN, p, null);
			return 0;
		});
	}

	private static String serverDN(String id)
	{
		return "cn=" + id + "," + ADschema_define.SERVERS_DN;
	}

	private static String deviceDN(String id)
	{
		return "cn=" + id + "," + ADschema_define.DEVICES_DN;
	}

	// ---- connection ----

	/**
	 * Binds to the directory at ip:port with the configured root DN and password. Returns the
	 * settings that worked, or null when the bind fails.
	 */
	public Conn_Para CheckAuthConnection(String ip, String port, int flag)
	{
		Conn_Para c = new Conn_Para();
		c.copy(ADschema_define.getreg_Internal().m_AuthSvrConfig);
		c.setIP(ip);
		c.setPort(port);
		DirContext ctx = null;
		try
		{
			ctx = c.connect();
			ctx.getAttributes("");
			m_Conn = c;
			return c;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			close(ctx);
		}
	}

	// ---- servers ----

	/**
	 * All server entries, null when the directory cannot be read.
	 */
	public Vector<Server_info> GetServerList(Conn_Para c)
	{
		return with(c, null, ctx -> {
			Vector<Server_info> list = new Vector<Server_info>();
			for (SearchResult sr : children(ctx, ADschema_define.SERVERS_DN))
				list.add(new Server_info(cn(sr), CUtility.getValues(sr.getAttributes())));
			return list;
		});
	}

	/**
	 * The server entry with this ID, null when there is none.
	 */
	public Server_info getAServinfo(Conn_Para c, String id)
	{
		if (id == null || id.length() == 0)
			return null;
		return with(c, null, ctx -> {
			Attributes at = read(ctx, serverDN(id));
			return at == null ? null : new Server_info(id, CUtility.getValues(at));
		});
	}

	/**
	 * Writes the server entry, creating it when it is new. Returns 0, or -1 on failure.
	 */
	public int updateAServinfo(Conn_Para c, Server_info info)
	{
		return with(c, -1, ctx -> {
			String dn = serverDN(info.getID());
			write(ctx, dn, info.toValues(CUtility.getValues(read(ctx, dn))), null);
			return 0;
		});
	}

	/**
	 * Registers a remote server: its entry is written as given.
	 */
	public int registAServinfo(Conn_Para c, Server_info info)
	{
		return updateAServinfo(c, info);
	}

	public int deleteAServinfo(Conn_Para c, String id)
	{
		return with(c, -1, ctx -> {
			deleteTree(ctx, serverDN(id));
			return 0;
		});
	}

	/**
	 * Gives a server entry (with what is below it) a new ID. Returns 0, or -1 on failure.
	 */
	public int renameAServinfo(Conn_Para c, String oldID, String newID)
	{
		return with(c, -1, ctx -> {
			ctx.rename(serverDN(oldID), serverDN(newID));
			return 0;
		});
	}

	/**
	 * Makes the server with this ID the master (role 0) and every other server a slave (role 1).
	 */
	public int promptMaster(String id)
	{
		Conn_Para c = conn();
		Vector<Server_info> list = GetServerList(c);
		if (list == null)
			return -1;
		int ret = 0;
		for (Server_info s : list)
		{
			if (s.setRole(s.getID().equals(id) ? 0 : 1) > 0 && updateAServinfo(c, s) < 0)
				ret = -1;
		}
		return ret;
	}

	/**
	 * Makes this server (type 0) the master.
	 */
	public int promptThis()
	{
		Server_info self = new Server_Util(conn()).getcurrentServ_0();
		return self == null ? -1 : promptMaster(self.getID());
	}

	/**
	 * 0 when the server ID is pre-registered (allowed to register), else -1.
	 */
	public int PreRegSrvAuth(String id)
	{
		return readValues(ADschema_define.SETTINGS_DN).getProperty("prereg." + id) != null ? 0 : -1;
	}

	public int PreRegSrvIDsdel(String id)
	{
		return changeSettings("prereg." + id, null);
	}

	/**
	 * Notes the end of a replication with the server of this ID in its entry.
	 */
	public int finishRepli(String id)
	{
		return with(conn(), -1, ctx -> {
			Attributes at = read(ctx, serverDN(id));
			if (at == null)
				return -1;
			Properties p = CUtility.getValues(at);
			p.setProperty("replts", String.valueOf(System.currentTimeMillis()));
			write(ctx, serverDN(id), p, null);
			return 0;
		});
	}

	// ---- settings ----

	public NTP_info NTPgetSettings()
	{
		return new NTP_info(readValues(ADschema_define.SETTINGS_DN));
	}

	public Server_comm getServCommSettings()
	{
		return new Server_comm(readValues(ADschema_define.SETTINGS_DN));
	}

	/**
	 * The SNMP settings of this server, null when it has none.
	 */
	public Server_info_SNMP SNMPgetSettings()
	{
		Server_info self = new Server_Util(conn()).getcurrentServ_0();
		return self == null ? null : self.getSNMP();
	}

	/**
	 * The mail addresses to notify of a trap with this OID, "" when none.
	 */
	public String getTrapEmail(String oid)
	{
		return readValues(ADschema_define.SETTINGS_DN).getProperty("trapmail." + oid, "");
	}

	/**
	 * A user's scan duration in seconds (3 when not set).
	 */
	public int GetUser_ScanDur(String user)
	{
		return CUtility.getInt(readValues("cn=" + user + "," + ADschema_define.USERS_DN), "scandur", 3);
	}

	// ---- devices ----

	/**
	 * The registered devices (device entries with a MAC), null when the directory cannot be read.
	 */
	public Vector<CC1KDevList> GetRegisterDevList(Conn_Para c)
	{
		return with(c, null, ctx -> {
			Vector<CC1KDevList> list = new Vector<CC1KDevList>();
			for (SearchResult sr : children(ctx, ADschema_define.DEVICES_DN))
			{
				Properties p = CUtility.getValues(sr.getAttributes());
				String mac = p.getProperty("mac", "");
				if (mac.length() != 12)
					continue;
				CC1KDevList d = new CC1KDevList();
				for (int i = 0; i < 6; i++)
					d.m_MAC[i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
				d.m_devopt = CUtility.getInt(p, "devopt", 0);
				list.add(d);
			}
			return list;
		});
	}

	/**
	 * Name pull: gives each device (by ID) its name from the device. Returns the number of
	 * entries changed, -1 when the directory cannot be written.
	 */
	public int DevNMPull(ArrayList ids, ArrayList names)
	{
		return with(conn(), -1, ctx -> {
			int changed = 0;
			for (int i = 0; i < ids.size() && i < names.size(); i++)
			{
				String dn = deviceDN(String.valueOf(ids.get(i)));
				Attributes at = read(ctx, dn);
				if (at == null)
					continue;
				Properties p = CUtility.getValues(at);
				String name = String.valueOf(names.get(i));
				if (name.equals(p.getProperty("name")))
					continue;
				p.setProperty("name", name);
				write(ctx, dn, p, null);
				changed++;
			}
			return changed;
		});
	}

	/**
	 * The polling settings of every attached device that has them, or of the one device given;
	 * null when the directory cannot be read.
	 */
	public Vector<PollingDevInfo> PollingDev_GetList(String devID)
	{
		return with(conn(), null, ctx -> {
			Vector<PollingDevInfo> list = new Vector<PollingDevInfo>();
			for (SearchResult sr : children(ctx, ADschema_define.DEVICES_DN))
			{
				Attribute a = sr.getAttributes().get(ADschema_define.ATTR_BLDVM);
				if (a == null || (devID != null && !devID.equals(cn(sr))))
					continue;
				PollingDevInfo info = new PollingDevInfo();
				if (info.decode((byte[]) a.get()) == 0)
					list.add(info);
			}
			return list;
		});
	}

	// ---- macros ----

	private static Macro_info toMacro(SearchResult sr) throws NamingException
	{
		Properties p = CUtility.getValues(sr.getAttributes());
		Macro_info m = new Macro_info();
		m.setMacroID(p.getProperty("id", ""));
		m.setMacroName(p.getProperty("name", ""));
		m.setMacroType(CUtility.getInt(p, "type", 0));
		m.setMacroDescript(p.getProperty("desp", ""));
		Attribute a = sr.getAttributes().get(ADschema_define.ATTR_DATA);
		if (a != null)
			m.setMacroContent((byte[]) a.get());
		return m;
	}

	private static Properties macroValues(Macro_info m)
	{
		Properties p = new Properties();
		p.setProperty("id", m.getMacroID());
		p.setProperty("name", m.getMacroName());
		p.setProperty("type", String.valueOf(m.getMacroType()));
		p.setProperty("desp", m.getMacroDescript());
		return p;
	}

	/**
	 * The system macros, null when the directory cannot be read.
	 */
	public Vector<Macro_info> GetSystemMacroList()
	{
		return with(conn(), null, ctx -> {
			Vector<Macro_info> list = new Vector<Macro_info>();
			for (SearchResult sr : children(ctx, ADschema_define.MACROS_DN))
				list.add(toMacro(sr));
			return list;
		});
	}

	/**
	 * The system macro set for the port (its entry's "macro" value), null when none.
	 */
	public Macro_info GetSystemMacroByPort(String portID)
	{
		String id = readValues(deviceDN(portID)).getProperty("macro");
		Vector<Macro_info> list = id == null ? null : GetSystemMacroList();
		if (list != null)
			for (Macro_info m : list)
				if (m.getMacroID().equals(id))
					return m;
		return null;
	}

	/**
	 * op 0 adds the macro (giving it a new ID when it has none), 1 deletes it, any other op
	 * writes it. Returns 0, or -1 on failure.
	 */
	public int SetSystemMacro(int op, Macro_info m)
	{
		return with(conn(), -1, ctx -> {
			if (op == 0 && m.getMacroID().length() == 0)
			{
				long id = System.currentTimeMillis();
				while (read(ctx, "cn=" + id + "," + ADschema_define.MACROS_DN) != null)
					id++;
				m.setMacroID(String.valueOf(id));
			}
			String dn = "cn=" + m.getMacroID() + "," + ADschema_define.MACROS_DN;
			if (op == 1)
				deleteTree(ctx, dn);
			else
				write(ctx, dn, macroValues(m), m.getMacroContent());
			return 0;
		});
	}

	/**
	 * Each user's macros, in their order; empty when the directory cannot be read.
	 */
	public HashMap<String, ArrayList<Macro_info>> UserMacro_GetList()
	{
		HashMap<String, ArrayList<Macro_info>> map = new HashMap<String, ArrayList<Macro_info>>();
		return with(conn(), map, ctx -> {
			for (SearchResult user : children(ctx, ADschema_define.USERMACROS_DN))
			{
				Map<Integer, Macro_info> sorted = new TreeMap<Integer, Macro_info>();
				for (SearchResult sr : children(ctx, user.getNameInNamespace()))
					sorted.put(Integer.valueOf(cn(sr)), toMacro(sr));
				map.put(cn(user), new ArrayList<Macro_info>(sorted.values()));
			}
			return map;
		});
	}

	/**
	 * Replaces the user's macros with the list. Returns 0, or -1 on failure.
	 */
	public int UserMacro_set(String user, ArrayList<Macro_info> macros)
	{
		return with(conn(), -1, ctx -> {
			String dn = "cn=" + user + "," + ADschema_define.USERMACROS_DN;
			deleteTree(ctx, dn);
			write(ctx, dn, new Properties(), null);
			for (int i = 0; i < macros.size(); i++)
				write(ctx, "cn=" + i + "," + dn, macroValues(macros.get(i)), macros.get(i).getMacroContent());
			return 0;
		});
	}

	// ---- whole directory ----

	/**
	 * Empties the directory's containers, keeping this server's own entry. Returns 0, or -1 on
	 * failure.
	 */
	public int clearCCDB_force()
	{
		Server_info self = new Server_Util(conn()).getcurrentServ_0();
		String selfDN = self == null ? null : serverDN(self.getID());
		return with(conn(), -1, ctx -> {
			for (String container : ADschema_define.BASE_ENTRIES)
			{
				if (container.equals(ADschema_define.ROOT_DN))
					continue;
				for (SearchResult sr : children(ctx, container))
				{
					String dn = sr.getNameInNamespace();
					if (!dn.equals(ADschema_define.DEVDETACHED_DN) && !dn.equals(selfDN))
						deleteTree(ctx, dn);
				}
			}
			return 0;
		});
	}

	/**
	 * Writes every entry below the directory's root to an LDIF file, parents first, every value
	 * base64. Returns the number of entries, or -1 on failure.
	 */
	public int LdifExport(String fileName)
	{
		return with(conn(), -1, ctx -> {
			List<String> dns = new ArrayList<String>();
			collect(ctx, ADschema_define.ROOT_DN, dns);
			Base64.Encoder b64 = Base64.getEncoder();
			try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")))
			{
				for (String dn : dns)
				{
					out.print("dn:: " + b64.encodeToString(dn.getBytes("UTF-8")) + "\n");
					for (NamingEnumeration<? extends Attribute> en = ctx.getAttributes(dn).getAll(); en.hasMore();)
					{
						Attribute a = en.next();
						for (NamingEnumeration<?> vals = a.getAll(); vals.hasMore();)
						{
							Object v = vals.next();
							byte[] b = v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes("UTF-8");
							out.print(a.getID() + ":: " + b64.encodeToString(b) + "\n");
						}
					}
					out.print("\n");
				}
				if (out.checkError())
					return -1;
			}
			return dns.size();
		});
	}

	/**
	 * Reads an LDIF file written by LdifExport (of another server) into the directory. The
	 * sender's own server entry comes in as a remote server (type 1); this server's own entry is
	 * kept. With replicate 0 (a register) the local entries are replaced by the file's, else the
	 * file's entries are merged in. Returns the number of entries read, or -1 on failure.
	 */
	public int LdifImport(int replicate, File file, int rpltype)
	{
		Map<String, BasicAttributes> entries = new LinkedHashMap<String, BasicAttributes>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")))
		{
			String line;
			BasicAttributes at = null;
			while ((line = in.readLine()) != null)
			{
				int sep = line.indexOf(":: ");
				if (sep <= 0)
					continue;
				String name = line.substring(0, sep);
				byte[] b = Base64.getDecoder().decode(line.substring(sep + 3));
				if (name.equals("dn"))
				{
					entries.put(new String(b, "UTF-8"), at = new BasicAttributes(true));
					continue;
				}
				Attribute a = at.get(name);
				if (a == null)
					at.put(a = new BasicAttribute(name));
				boolean binary = name.equalsIgnoreCase(ADschema_define.ATTR_DATA) || name.equalsIgnoreCase(ADschema_define.ATTR_BLDVM);
				a.add(binary ? b : new String(b, "UTF-8"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		Server_info self = new Server_Util(conn()).getcurrentServ_0();
		String selfDN = self == null ? null : serverDN(self.getID());
		return with(conn(), -1, ctx -> {
			if (replicate == 0)
			{
				List<String> old = new ArrayList<String>();
				collect(ctx, ADschema_define.ROOT_DN, old);
				Collections.reverse(old);
				for (String dn : old)
					if (!dn.equals(selfDN) && !Arrays.asList(ADschema_define.BASE_ENTRIES).contains(dn))
						deleteTree(ctx, dn);
			}
			for (Map.Entry<String, BasicAttributes> e : entries.entrySet())
			{
				String dn = e.getKey();
				BasicAttributes at = e.getValue();
				if (dn.equals(selfDN))
					continue;
				if (dn.endsWith("," + ADschema_define.SERVERS_DN))
				{
					Properties p = CUtility.getValues(at);
					if ("0".equals(p.getProperty("type")))
					{
						p.setProperty("type", "1");
						at.put(CUtility.toAttribute(p));
					}
				}
				if (read(ctx, dn) == null)
					ctx.createSubcontext(dn, at);
				else
				{
					at.remove("objectClass");
					at.remove("cn");
					ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, at);
				}
			}
			return entries.size();
		});
	}
}
