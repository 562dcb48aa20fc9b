package jcc.manager;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jcc.config.api.CC1KConfig;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.snmpagent.Cc2kSnmpAgent;
import jcc.mngapi.CC1KClientApi;
import jcc.mngapi.ManagerAPIBean;

/** The whole server, started as Main starts it, on free ports in a temporary installation folder. */
public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String node = "/jcc/test-main-" + System.nanoTime();
	int devicePort, internalPort;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** the installation folder with its key store, free ports in a settings node of its own */
	File install() throws Exception {
		File inst = tmp.getRoot();
		new File(inst, "security").mkdirs();
		Files.copy(new File("security/.keystore").toPath(), new File(inst, "security/.keystore").toPath());
		File run = new File(inst, "Runable");
		run.mkdirs();
		System.setProperty("jcc.config.node", node);
		CC1KConfig sys = new CC1KConfig("SystemConfig");
		sys.setCfg("Tomcat HTTP Port", "" + freePort());
		sys.setCfg("Tomcat HTTPS Port", "" + freePort());
		sys.flush();
		CC1KConfig srv = new CC1KConfig("ServersConfig");
		srv.setCfg("Device Port", devicePort = freePort());
		srv.setCfg("Admin Port", freePort());
		srv.setCfg("Proxy Port", freePort());
		srv.setCfg("Viewer Port", freePort());
		srv.flush();
		CC1KConfig internal = new CC1KConfig("InternalConfig");
		internal.setCfg("Internal Manager Port", internalPort = freePort());
		internal.setCfg("Internal LDAP Port", "" + freePort());
		internal.setCfg("Internal Derby Port", "" + freePort());
		internal.flush();
		return run;
	}

	@After
	public void removeSettings() throws Exception {
		Preferences.systemRoot().node(node).removeNode();
	}

	@Test
	public void serviceModeStartsAnswersAndStops() throws Exception {
		File run = install();
		System.setProperty("user.dir", run.getPath());
		System.setProperty("javax.net.ssl.trustStore", new File(run, "../security/.keystore").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		// relative files open in the JVM's start folder: the agent's go to the working folder
		Cc2kSnmpAgent.getInstance().setConfigFile(new File(run, "SNMPAgentConfig.cfg"));
		Cc2kSnmpAgent.getInstance().setBootCounterFile(new File(run, "SNMPAgentBC.cfg"));
		TaskManager.CHECK_PERIOD = 1000;
		Main.main(new String[0]);
		for (int i = 0; i < 240 && Main.getReadyFlag() != 1; i++)
			Thread.sleep(500);
		assertEquals("the server did not start", 1, Main.getReadyFlag());
		try {
			DebugSimulator device = new DebugSimulator("PE9324rB", "001074347702");
			device.init();
			device.szCCV = "ND-DEVICE-DEBUG"; // the version VersionManager lists for tests
			device.szServerIP = "127.0.0.1";
			device.iServerPort = devicePort;
			device.start();
			ManagerAPIBean api = new ManagerAPIBean();
			api.manageApi.setIP("127.0.0.1");
			api.manageApi.setPort(internalPort);
			api.StartApi();
			try {
				// without a licence key the server runs unlicensed: no seats
				assertEquals(0, api.ValidateUserLicence());
				assertEquals(0, api.getLicenceNum());
				Object[] online = new Object[0];
				for (int i = 0; i < 180 && online.length == 0; i++) {
					Thread.sleep(500);
					online = ServletUser.getInstance().GetUnregisterDeviceList(0);
				}
				assertEquals("the simulated device is not online", 1, online.length);
				assertEquals("PE9324rB", ((DeviceInformation)online[0]).getModelName());
				clientApiAnswersFromTheServersState(api, device);
				deviceLogExportReachesAnSmbShare();
			} finally {
				api.StopApi();
				device.stop();
			}
			DBConn c = DBConnPool.getConnection();
			try {
				assertTrue("no event of the start in the log",
						c.createStatement().executeQuery("select * from LOGRECORDSTABLE").next());
			} finally {
				c.close();
			}
		} finally {
			Main.getInstance().stop(0);
		}
	}

	/** the internal port's device, server and port-level commands, each with its refusal */
	void clientApiAnswersFromTheServersState(ManagerAPIBean api, DebugSimulator device) throws Exception {
		String mac = "001074347702";
		int uid = api.LoginSuccessInform(30, 5, 0, "admin", "secret", "127.0.0.1", "127.0.0.1", 0);
		assertTrue(uid > 0);
		String svid = api.getUserServerID();
		CC1KClientApi c = api.manageApi;
		// devices (service 1)
		byte[] r = ((ByteBuffer)c.D_IsDeviceActive(uid, mac).get(0)).array();
		assertEquals(0, r[2]);
		assertEquals("PE9324rB", new String(r, 8 + r[6], r[7 + r[6]])); // after status, type, down port and the IP
		assertEquals(1, ((ByteBuffer)c.D_IsDeviceActive(uid + 1, mac).get(0)).array()[2]);
		assertEquals(1, api.DeviceLogin(uid, mac, null, null, null, 0));
		assertEquals("https://127.0.0.1:443", api.getDeviceURL()); // the simulator's HTTPS access
		assertEquals(-1, api.DeviceLogin(uid + 1, mac, null, null, null, 0));
		assertEquals(1, api.SnmpGetDevInfo(uid, mac, null, 0));
		assertEquals(device.szDN, api.getDevName());
		assertEquals(-1, api.SnmpGetDevInfo(uid, "000000000000", null, 0));
		// servers and tasks
		assertEquals("a server can not register to itself", -4, api.RegisterCCServerInfo(1, svid, 1, 19002, "127.0.0.1", "self"));
		assertEquals("unknown task type", -4, api.TaskRequest(7, "127.0.0.1", 1, 1, "", svid));
		// port-level control (service 4): install and status info of the simulator's ports, its viewer address
		String install = info(c.D_GetDevInstallationInfo(uid, mac));
		assertTrue(install, install.contains("P\n" + device.szOIDs[0] + "\n1\n"));
		assertTrue(info(c.D_GetDevStatusInfo(uid, mac, 1, device.szOIDs[1])).startsWith("ID=" + device.szOIDs[1] + "\nNM="));
		assertEquals(1, ((ByteBuffer)c.D_GetDevInstallationInfo(uid, "000000000000").get(0)).array()[2]);
		r = ((ByteBuffer)c.D_GetDeviceViewerParameters(uid, mac).get(0)).array();
		assertEquals(0, r[2]);
		assertEquals("127.0.0.1", new String(r, 5, r[4]));
		assertEquals(1, ((ByteBuffer)c.D_GetDeviceViewerParameters(uid + 1, mac).get(0)).array()[2]);
		// no licence key: no seat for a PLC login or a direct access, so the port can not be set either
		assertEquals(-3, api.LoginDevice4PLC(uid, svid, mac));
		assertEquals(-3, api.LoginDeviceDirectAccess(uid, 0, 1, svid, mac));
		assertEquals(-4, api.SetDevRedundantPortStatus(uid, svid, mac, 1, 0, 2, "PS=0\n", ""));
	}

	/** a device log export task to a Samba share (NT1, as the SMB client speaks), user root with a password */
	void deviceLogExportReachesAnSmbShare() throws Exception {
		File d = tmp.newFolder("samba"), share = tmp.newFolder("share");
		int port = freePort();
		File conf = new File(d, "smb.conf");
		Files.write(conf.toPath(), ("[global]\nsmb ports = " + port + "\ninterfaces = lo\nbind interfaces only = yes\n"
				+ "server min protocol = NT1\ndisable netbios = yes\nprivate dir = " + d + "\nlock directory = " + d
				+ "\nstate directory = " + d + "\ncache directory = " + d + "\npid directory = " + d
				+ "\n[logs]\npath = " + share + "\nread only = no\n").getBytes());
		Process add = new ProcessBuilder("pdbedit", "-s", conf.getPath(), "-a", "-u", "root", "-t").start();
		add.getOutputStream().write("secret\nsecret\n".getBytes());
		add.getOutputStream().close();
		assertEquals(0, add.waitFor());
		Process smbd = new ProcessBuilder("smbd", "-F", "-s", conf.getPath()).start();
		DBConn c = DBConnPool.getConnection();
		try {
			for (int i = 0; i < 120 && !ServiceManagerTest.open(port); i++)
				Thread.sleep(250);
			PreparedStatement ps = c.prepareStatement("insert into TASKMAIN (taskid,taskname,tasktype,status,scheduletype,runtimes,"
					+ "nexttime,periods,multiple,behavior,param1,param2,param3,param4,param5,param6,param7)"
					+ " values (601,'smb export',600,2,1,0,?,0,0,'',?,?,?,?,?,?,?)");
			ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() / 1000 * 1000 + 3000)); // due in whole seconds
			String[] p = { "0", "2", String.join(TaskExportDeviceLog.str_split, "127.0.0.1:" + port, "root", "secret", "/logs"), "", "0", "first", "last" };
			for (int i = 0; i < p.length; i++)
				ps.setString(2 + i, p[i]);
			ps.executeUpdate();
			ps.close();
			File[] f = {};
			for (int i = 0; i < 240 && f.length == 0; i++, Thread.sleep(250))
				f = share.listFiles((x, n) -> n.startsWith("ExportDeviceLogs-"));
			assertEquals("no export reached the share", 1, f.length);
		} finally {
			c.close();
			smbd.destroy();
		}
	}

	/** the data of install or status info frames (after status and continue flag) */
	static String info(java.util.ArrayList frames) {
		StringBuilder s = new StringBuilder();
		for (Object f : frames) {
			byte[] a = ((ByteBuffer)f).array();
			assertEquals(0, a[2]);
			s.append(new String(a, 4, a.length - 4));
		}
		return s.toString();
	}

	@Test
	public void consoleCommandsRunThroughMainsLoop() throws Exception {
		File run = install();
		// in a network namespace of its own with only loopback: the device command broadcasts to the LAN
		ProcessBuilder pb = new ProcessBuilder("unshare", "-n", "sh", "-c", "ip link set lo up && exec \"$0\" \"$@\"",
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djcc.config.node=" + node, "-Djcc.snmp.trapHost=127.0.0.1", "-cp", System.getProperty("java.class.path"),
				"jcc.manager.Main", "APPLICATION");
		pb.directory(run).redirectErrorStream(true);
		Process p = pb.start();
		StringBuilder out = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null;)
					synchronized (out) { out.append(l).append('\n'); }
			} catch (Exception e) {
			}
		});
		reader.start();
		try {
			assertTrue("no start:\n" + out, await(out, "Entering exit will stop the program.", 120));
			OutputStream cmd = p.getOutputStream();
			for (String c : new String[]{"device", "manager", "proxy", "tomcat", "ldap"}) {
				cmd.write((c + "\n").getBytes());
				cmd.flush();
				assertTrue("command " + c + ":\n" + out, await(out, "The input is: " + c, 30));
			}
			Thread.sleep(8000);
			cmd.write("exit\n".getBytes());
			cmd.flush();
			assertTrue("no exit:\n" + out, p.waitFor(90, TimeUnit.SECONDS));
			assertTrue(out.toString(), out.indexOf("Stopping the services and exiting") >= 0);
			assertTrue("OpenLDAP was not started again:\n" + out, count(out, "OpenLDAP started") >= 2);
			assertTrue("Tomcat was not started again:\n" + out, count(out, "Starting ProtocolHandler [\"http-nio") >= 2);
		} finally {
			p.destroy();
		}
	}

	static boolean await(StringBuilder out, String text, int seconds) throws Exception {
		for (int i = 0; i < seconds * 4; i++) {
			synchronized (out) {
				if (out.indexOf(text) >= 0)
					return true;
			}
			Thread.sleep(250);
		}
		return false;
	}

	static int count(StringBuilder out, String text) {
		synchronized (out) {
			int n = 0;
			for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1))
				n++;
			return n;
		}
	}
}
