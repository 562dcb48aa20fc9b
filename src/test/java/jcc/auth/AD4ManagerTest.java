package jcc.auth;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.loglib.LogInfo;
import jcc.loglib.billing.BillingHistory;
import jcc.manager.ServiceManager;
import jcc.manager.upgrade_TL.upgrade_tlAS;

/**
 * The directory layer against slapd started by ServiceManager, in a temporary working folder on
 * a free port, with settings in a preferences node of its own.
 */
public class AD4ManagerTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Conn_Para conn;
	static int port;

	@BeforeClass
	public static void startSlapd() throws Exception
	{
		System.setProperty("jcc.config.node", "/jcc/test/h3-" + System.nanoTime());
		System.setProperty("user.dir", tmp.getRoot().getAbsolutePath());
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		CC1KInternalConfig cfg = new CC1KInternalConfig();
		cfg.m_AuthSvrConfig.setPort(String.valueOf(port));
		CC1KConfigApi.SetInternalConfig(cfg);
		ServiceManager sm = ServiceManager.getInstance();
		assertEquals(0, sm.init());
		assertEquals(0, sm.Start_OpenLdap());
		conn = AD4Manager.getInstance().CheckAuthConnection("127.0.0.1", String.valueOf(port), 1);
		assertNotNull(conn);
		assertEquals(0, new upgrade_tlAS().start(conn, 1));
	}

	@AfterClass
	public static void stopSlapd() throws Exception
	{
		ServiceManager.getInstance().Stop_OpenLdap();
		Preferences.systemRoot().node(System.getProperty("jcc.config.node")).removeNode();
		Preferences.systemRoot().flush();
	}

	@Test
	public void firstStartCreatesThisServerAndLaterStartsKeepIt()
	{
		Server_info self = new Server_Util(conn).getcurrentServ_0();
		assertNotNull(self);
		assertEquals(0, self.getType());
		assertEquals(0, self.getRole());
		assertEquals(self.getID(), ADschema_define.thisServerID);
		assertEquals(0, new upgrade_tlAS().start(conn, 1));
		assertEquals(self.getID(), new Server_Util(conn).getcurrentServ_0().getID());
	}

	@Test
	public void serverRegisteredUpdatedPromotedListedAndDeleted()
	{
		AD4Manager m = AD4Manager.getInstance();
		Server_info peer = new Server_info("0A0B0C0D");
		peer.setName("peer");
		peer.setIP("127.0.0.1");
		peer.setHttpsPort(9443);
		peer.setType(1);
		assertEquals(0, m.registAServinfo(conn, peer));
		peer = m.getAServinfo(conn, "0A0B0C0D");
		peer.setMappara(1, "hall", "8.5", "47.3");
		assertEquals(1, peer.setRole(0));
		assertEquals(0, m.updateAServinfo(conn, peer));

		peer = m.getAServinfo(conn, "0A0B0C0D");
		assertEquals(9443, peer.getHttpsPort());
		assertEquals("hall", peer.getMappara().get_address());
		assertEquals(0, peer.getRole());
		assertEquals(2, m.GetServerList(conn).size());

		assertEquals(0, m.promptThis());
		assertEquals(1, m.getAServinfo(conn, "0A0B0C0D").getRole());
		assertEquals(0, new Server_Util(conn).getcurrentServ_0().getRole());

		assertEquals(0, m.deleteAServinfo(conn, "0A0B0C0D"));
		assertNull(m.getAServinfo(conn, "0A0B0C0D"));
		assertEquals(1, m.GetServerList(conn).size());
	}

	@Test
	public void macroAndNtpSettingsReadBack() throws Exception
	{
		AD4Manager m = AD4Manager.getInstance();
		Macro_info macro = new Macro_info();
		macro.setMacroName("reboot");
		macro.setMacroType(2);
		macro.setMacroContent(new byte[] {0, 1, (byte) 0xfe});
		assertEquals(0, m.SetSystemMacro(0, macro));
		Vector<Macro_info> list = m.GetSystemMacroList();
		assertEquals(1, list.size());
		assertEquals(macro.getMacroID(), list.get(0).getMacroID());
		assertEquals("reboot", list.get(0).getMacroName());
		assertArrayEquals(new byte[] {0, 1, (byte) 0xfe}, list.get(0).getMacroContent());
		assertEquals(0, m.SetSystemMacro(1, macro));
		assertEquals(0, m.GetSystemMacroList().size());

		DirContext ctx = conn.connect();
		BasicAttributes at = new BasicAttributes(ADschema_define.ATTR_VALUE, "ntp.enable=1");
		at.get(ADschema_define.ATTR_VALUE).add("ntp.ip1=127.0.0.1");
		at.get(ADschema_define.ATTR_VALUE).add("ntp.days=7");
		ctx.modifyAttributes(ADschema_define.SETTINGS_DN, DirContext.REPLACE_ATTRIBUTE, at);
		ctx.close();
		NTP_info ntp = m.NTPgetSettings();
		assertTrue(ntp.getNTPenable());
		assertEquals("127.0.0.1", ntp.getNTPeffectIP1());
		assertEquals(7, ntp.getNTPdays());
	}

	@Test
	public void devicesListedNamePulledAndNamesLookedUp() throws Exception
	{
		AD4Manager m = AD4Manager.getInstance();
		PollingDevInfo poll = new PollingDevInfo();
		DirContext ctx = conn.connect();
		BasicAttributes at = new BasicAttributes(true);
		at.put("objectClass", ADschema_define.OBJ_CLASS);
		at.put(ADschema_define.ATTR_VALUE, "mac=0010740000AB");
		at.get(ADschema_define.ATTR_VALUE).add("name=old");
		at.put(ADschema_define.ATTR_BLDVM, poll.encode());
		ctx.createSubcontext("cn=DEV1," + ADschema_define.DEVICES_DN, at);
		ctx.close();

		Vector<CC1KDevList> devs = m.GetRegisterDevList(conn);
		assertEquals(1, devs.size());
		assertArrayEquals(new byte[] {0, 0x10, 0x74, 0, 0, (byte) 0xab}, devs.get(0).m_MAC);
		assertEquals(1, m.PollingDev_GetList("DEV1").size());

		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("DEV1", "NONE"));
		assertEquals(1, m.DevNMPull(ids, new ArrayList<String>(Arrays.asList("rack 1", "x"))));
		assertEquals("rack 1", LogInfo.getDeviceName("DEV1"));
		Server_info self = new Server_Util(conn).getcurrentServ_0();
		assertEquals(self.getName(), LogInfo.getServerName(self.getID()));
	}

	@Test
	public void billingUsersAreTheUserEntriesOfThatKind() throws Exception
	{
		DirContext ctx = conn.connect();
		String[][] users = {{"payer", "5"}, {"admin", "1"}};
		for (String[] u : users)
		{
			BasicAttributes at = new BasicAttributes(true);
			at.put("objectClass", ADschema_define.OBJ_CLASS);
			at.put(ADschema_define.ATTR_VALUE, "commtype=2047");
			at.get(ADschema_define.ATTR_VALUE).add("usertype=" + u[1]);
			at.get(ADschema_define.ATTR_VALUE).add("createts=1000");
			ctx.createSubcontext("cn=" + u[0] + "," + ADschema_define.USERS_DN, at);
		}
		ctx.close();
		Map<String, Calendar> billed = BillingHistory.GetAllBillingUsers();
		assertEquals(1, billed.size());
		assertEquals(1000L, billed.get("payer").getTimeInMillis());
	}

	@Test
	public void ldifExportFailsWhenTheDiskIsFull()
	{
		assertEquals(-1, AD4Manager.getInstance().LdifExport("/dev/full"));
	}

	@Test
	public void wrongPortFailsTheConnectionCheck() throws Exception
	{
		int free;
		try (ServerSocket s = new ServerSocket(0))
		{
			free = s.getLocalPort();
		}
		assertNull(AD4Manager.getInstance().CheckAuthConnection("127.0.0.1", String.valueOf(free), 1));
	}
}
