package jcc.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jcc.auth.Conn_Para;
import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.config.api.CC1KSystemCfg;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.upgrade_TL.upgrade_tlderby;

/**
 * slapd, Derby and Tomcat started and stopped by ServiceManager in an empty working folder (the
 * Runable folder of a temporary installation), on free ports.
 */
public class ServiceManagerTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static String node = "/jcc/test/h2-services-" + System.nanoTime();
	static ServiceManager sm;

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static boolean open(int port)
	{
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("jcc.config.node", node);
		System.setProperty("java.util.prefs.systemRoot", tmp.getRoot().getAbsolutePath());
		File run = new File(tmp.getRoot(), "Runable");
		run.mkdirs();
		File ks = new File(System.getProperty("basedir", "."), "security/.keystore");
		new File(tmp.getRoot(), "security").mkdirs();
		Files.copy(ks.toPath(), new File(tmp.getRoot(), "security/.keystore").toPath());
		System.setProperty("user.dir", run.getAbsolutePath());
		CC1KConfig in = new CC1KConfig("InternalConfig");
		in.setCfg(CC1KInternalConfig.LDAP_PORT, "" + freePort());
		in.setCfg(CC1KInternalConfig.DERBY_PORT, "" + freePort());
		in.flush();
		sm = ServiceManager.getInstance();
		assertEquals(0, sm.init());
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		sm.Stop_OpenLdap();
		sm.Stop_Derby();
		sm.Stop_TomcatService();
		Preferences n = Preferences.systemRoot().node(node), parent = n.parent();
		n.removeNode();
		parent.flush();
	}

	@Test
	public void slapdTakesARootBindAndStops() throws Exception
	{
		assertEquals(0, sm.Start_OpenLdap());
		Conn_Para cp = new Conn_Para();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + sm.getLdapport());
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, cp.getRootDN());
		env.put(Context.SECURITY_CREDENTIALS, cp.getPassword());
		new InitialDirContext(env).close();
		assertEquals(0, sm.Stop_OpenLdap());
		assertFalse(open(Integer.parseInt(sm.getLdapport())));
	}

	@Test
	public void derbyFirstStartCreatesTheDatabase() throws Exception
	{
		assertEquals(0, sm.Start_Derby());
		assertEquals(0, new upgrade_tlderby().start(1));
		assertEquals("a later start changes nothing", 0, new upgrade_tlderby().start(1));
		DBConn c = DBConnPool.getConnection();
		assertNotNull(c);
		ResultSet rs = c.getMetaData().getTables(null, null, "EVENTTABLE", null);
		assertTrue(rs.next());
		c.close();
		assertEquals(0, sm.Stop_Derby());
		assertFalse(open(Integer.parseInt(sm.getDerbyport())));
	}

	@Test
	public void tomcatServesItsPortsAndRefusesATakenOne() throws Exception
	{
		CC1KSystemCfg cfg = new CC1KSystemCfg();
		cfg.m_TomcatCfg.m_HttpPort = "" + freePort();
		cfg.m_TomcatCfg.m_HttpsPort = "" + freePort();
		CC1KConfigApi.SetCC1KSystemCfg(cfg);
		assertEquals(0, sm.Start_TomcatService());
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + cfg.m_TomcatCfg.m_HttpPort + "/ccadmin/").openConnection();
		assertEquals(404, con.getResponseCode());
		assertTrue(open(Integer.parseInt(cfg.m_TomcatCfg.m_HttpsPort)));
		assertEquals(0, sm.Stop_TomcatService());
		assertFalse(open(Integer.parseInt(cfg.m_TomcatCfg.m_HttpPort)));

		try (ServerSocket taken = new ServerSocket(Integer.parseInt(cfg.m_TomcatCfg.m_HttpPort))) {
			assertEquals(-1, sm.Start_TomcatService());
		}
	}
}
