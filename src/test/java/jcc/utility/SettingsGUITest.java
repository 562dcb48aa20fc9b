package jcc.utility;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.loglib.DBBackupManager;

/**
 * The settings utility's rules, headless: what it saves is what the server reads, and the
 * restore of a database backup (wrong password refused; the backup replaces var and LogDB).
 */
public class SettingsGUITest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static String node = "/jcc/test/h2-utility-" + System.nanoTime();
	static File run;

	@BeforeClass
	public static void setUp()
	{
		System.setProperty("java.awt.headless", "true");
		System.setProperty("jcc.config.node", node);
		System.setProperty("java.util.prefs.systemRoot", tmp.getRoot().getAbsolutePath());
		run = new File(tmp.getRoot(), "Runable");
		run.mkdirs();
		System.setProperty("user.dir", run.getAbsolutePath());
	}

	@AfterClass
	public static void removeNode() throws Exception
	{
		Preferences n = Preferences.systemRoot().node(node), parent = n.parent();
		n.removeNode();
		parent.flush();
	}

	@Test
	public void savedPortsAreWhatTheServerReads()
	{
		SettingsGUI gui = new SettingsGUI();
		gui.m_fields.get("httpPort").setText("28081");
		gui.m_fields.get("devicePort").setText("29011");
		gui.m_fields.get("derbyPort").setText("21527");
		assertNull(gui.saveSettings());
		assertEquals("28081", CC1KConfigApi.GetCC1KSystemCfg().m_TomcatCfg.m_HttpPort);
		assertEquals(29011, CC1KConfigApi.GetServersConfig().m_wPort4Device);
		assertEquals("21527", new CC1KConfig("InternalConfig").getCfg(CC1KInternalConfig.DERBY_PORT, null));

		gui.m_fields.get("proxyPort").setText("29011");
		assertNotNull("one port given twice is refused", gui.saveSettings());
		gui.m_fields.get("proxyPort").setText("70000");
		assertNotNull(gui.saveSettings());
		assertEquals(new jcc.config.api.CC1KServerConfig().m_wPort4Proxy, CC1KConfigApi.GetServersConfig().m_wPort4Proxy);
	}

	@Test
	public void backupIsCheckedAndRestored() throws Exception
	{
		// the live folders of the server that makes the backup (ID 00000001), with its settings
		new File(run, "var").mkdirs();
		new File(run, "LogDB").mkdirs();
		CC1KConfig in = new CC1KConfig("InternalConfig");
		in.setCfg("Server ID", "00000001");
		in.flush();
		new jcc.manager.commUtil.logwriter().writelog_upgrade();
		assertEquals(0, CC1KConfigApi.Registry_Backup());
		write(new File(run, "LogDB/data"), "before");
		File bk = new File(tmp.getRoot(), "bk");
		File cbk = new File(DBBackupManager.backupfile(bk.getPath(), CC1KConfigApi.GetInstallDir(), "secret", "secret"));

		String[] ver = { null, null, null, "00000002" };
		assertTrue(restoreU.checkpassword(cbk.getPath(), "wrong", ver) < 0);
		assertEquals(0, restoreU.checkpassword(cbk.getPath(), "secret", ver));
		assertEquals(CC1KConfigApi.GetVersion(), ver[0]);
		assertEquals("false", ver[3]);

		write(new File(run, "LogDB/data"), "after");
		write(new File(run, "LogDB/newer"), "x");
		assertEquals(0, restoreU.restore(cbk.getPath(), "secret", "00000002"));
		assertEquals("before", new String(java.nio.file.Files.readAllBytes(new File(run, "LogDB/data").toPath())));
		assertFalse(new File(run, "LogDB/newer").exists());
		assertEquals("00000002", in.getCfg("Restore Server ID", null));
	}

	static void write(File f, String s) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}
}
