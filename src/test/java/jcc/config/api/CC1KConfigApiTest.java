package jcc.config.api;

import static org.junit.Assert.*;

import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings written and read back through CC1KConfigApi, in a preferences node of the test's own.
 */
public class CC1KConfigApiTest
{
	static String node = "/jcc/test/h2-config-" + System.nanoTime();

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setNode()
	{
		System.setProperty("jcc.config.node", node);
		System.setProperty("java.util.prefs.systemRoot", tmp.getRoot().getAbsolutePath());
	}

	@AfterClass
	public static void removeNode() throws Exception
	{
		Preferences n = Preferences.systemRoot().node(node), parent = n.parent();
		n.removeNode();
		parent.flush();
	}

	@Test
	public void settingsSavedAreReadBack()
	{
		assertNull("nothing saved yet: Main saves the defaults", CC1KConfigApi.GetServersConfig());

		CC1KSystemCfg sys = new CC1KSystemCfg();
		sys.m_TomcatCfg.m_HttpPort = "28080";
		CC1KServerConfig srv = new CC1KServerConfig();
		srv.m_wPort4Device = 29001;
		srv.m_wPort4Proxy_flag = 1;
		CC1KInternalConfig in = new CC1KInternalConfig();
		in.m_wInternalMngrPort = 26000;
		in.m_AuthSvrConfig.setPort("20389");
		assertEquals(0, CC1KConfigApi.SetCC1KSystemCfg(sys));
		assertEquals(0, CC1KConfigApi.SetServersConfig(srv));
		assertEquals(0, CC1KConfigApi.SetInternalConfig(in));

		assertEquals("28080", CC1KConfigApi.GetCC1KSystemCfg().m_TomcatCfg.m_HttpPort);
		assertEquals(new CC1KSystemCfg().m_TomcatCfg.m_HttpsPort, CC1KConfigApi.GetCC1KSystemCfg().m_TomcatCfg.m_HttpsPort);
		assertEquals(29001, CC1KConfigApi.GetServersConfig().m_wPort4Device);
		assertEquals(1, CC1KConfigApi.GetServersConfig().m_wPort4Proxy_flag);
		CC1KInternalConfig back = CC1KConfigApi.GetInternalConfig();
		assertEquals(26000, back.m_wInternalMngrPort);
		assertEquals("20389", back.m_AuthSvrConfig.getPort());
		assertEquals("20389", new CC1KConfig("InternalConfig").getCfg(CC1KInternalConfig.LDAP_PORT, null));
	}

	@Test
	public void installTimeIsKeptFromFirstCall()
	{
		String t = CC1KConfigApi.GetInstallTime();
		assertTrue(Long.parseLong(t) > 0);
		assertEquals(t, CC1KConfigApi.GetInstallTime());
	}
}
