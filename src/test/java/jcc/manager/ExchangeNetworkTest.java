package jcc.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;

/**
 * A slave (ExchangeSlave) and the master (ExchangeManager, ExchangeUser behind the TLS manager
 * port listener) in one JVM. Both use the one ExchangeManager: each slave is set up while the
 * manager holds its own id, then the manager is made the master. ExchangeMaster's timer is held
 * off, so the slave alone carries the frames queued in the manager to the master; the test sends
 * the master's keep-alive itself, which wakes the slave out of its socket read.
 */
public class ExchangeNetworkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static ExchangeServerInfo server(String id, int port) {
		ExchangeServerInfo s = new ExchangeServerInfo();
		s.m_ID = id;
		s.m_Name = id.toLowerCase();
		s.m_description = s.m_address = s.m_latitude = s.m_longitude = "";
		s.m_IP = "127.0.0.1";
		s.m_managerport = port;
		s.m_httpsport = 9443;
		s.m_priority = 1;
		return s;
	}

	/**
	 * Settings in a temporary folder, marked as after a database replication (slaves connect), with
	 * the event log's Derby port at a closed port.
	 */
	static void allowSlaveConnect(File dir) throws Exception {
		new File(dir, ".systemPrefs").mkdirs();
		System.setProperty("java.util.prefs.systemRoot", dir.getAbsolutePath());
		CC1KConfigApi.SetSlaveSyncDataFailFlag(true);
		try (ServerSocket s = new ServerSocket(0)) {
			new CC1KConfig("InternalConfig").setCfg(CC1KInternalConfig.DERBY_PORT, String.valueOf(s.getLocalPort()));
		}
	}

	@Test
	public void slaveRegistersAndFramesReachTheOtherSide() throws Exception {
		File store = new File(tmp.getRoot(), "security/.keystore");
		store.getParentFile().mkdirs();
		Files.copy(new File("security/.keystore").toPath(), store.toPath());
		System.setProperty("user.dir", tmp.newFolder("run").getAbsolutePath());
		allowSlaveConnect(tmp.newFolder("prefs"));
		FakeListener fake = new FakeListener();
		FakeListener.setReady();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}

		// the master accepts SLAVE001 and refuses anyone else; the slave's side is only recorded
		List<ExchangeServerInfo> masters = new CopyOnWriteArrayList<ExchangeServerInfo>();
		ExchangeManager em = ExchangeManager.getInstance();
		fake.answers.put("e2cReportServerInfo", (Function<Object[], Object>)a -> {
			ExchangeServerInfo s = (ExchangeServerInfo)a[0];
			if (!(Boolean)a[1]) {
				masters.add(s);
				return 0;
			}
			if (!s.m_ID.equals("SLAVE001"))
				return 2;
			em.addOnlineExchangeServer(s);
			return 0;
		});
		fake.answers.put("i2cGetServerRunningIPList", new ArrayList<String>());
		fake.answers.put("getNamePushPullSettings", new byte[]{(byte)0x81, 0});
		fake.answers.put("getAllExchangeServersFromDB", new String[]{"MASTER01", "SLAVE001"});
		fake.answers.put("e2cGetOnlineDevice4PLC", new DeviceInformation());
		// the master's own device list: one entry longer than the slave's 36 KiB buffer
		fake.answers.put("getStaticOnlineDeviceInfo", (Function<Object[], Object>)a -> {
			ArrayList<java.nio.ByteBuffer> list = new ArrayList<java.nio.ByteBuffer>();
			if (a[0].equals("MASTER01"))
				list.add(java.nio.ByteBuffer.wrap(new byte[40000]));
			return list;
		});

		em.init(fake.proxy);
		ExchangeServerInfo master = server("MASTER01", port);
		em.setMasterServerInfo(master);
		ExchangeSlave.CHECK_PERIOD = 5;
		ExchangeMaster.CHECK_PERIOD = 3600000;
		ExchangeSlave slave = new ExchangeSlave();
		em.setLocalServerInfo(server("SLAVE001", 0));
		slave.init(fake.proxy);
		ExchangeSlave refused = new ExchangeSlave();
		em.setLocalServerInfo(server("SLAVE002", 0));
		refused.init(fake.proxy);
		em.setLocalServerInfo(master);

		MyServerSocket listener = new MyServerSocket(ManagerConstants.SERVERSIDE, fake.proxy);
		assertEquals(0, listener.init(port, true));
		new Thread(listener).start();
		em.start();
		slave.start();
		try {
			// 81 -> 209 accepted: the slave takes the master's settings, the master lists the slave
			for (int i = 0; i < 200 && masters.isEmpty(); i++)
				Thread.sleep(50);
			assertEquals(1, masters.size());
			assertEquals("MASTER01", masters.get(0).m_ID);
			assertEquals(0, masters.get(0).m_ServerRole);
			assertEquals(port, masters.get(0).m_managerport);
			assertTrue(em.getOnlineExchangeServer("SLAVE001").getSocketUser() instanceof ExchangeUser);
			assertNotNull("the long entry was not handled", fake.await("setOnlineDeviceInformation", 10000));
			// the lists were swapped up to the last one, the generic devices the slave monitors
			Object[] monitored = fake.await("getStaticMonitorGenericDevice", 10000);
			assertNotNull(monitored);
			assertEquals("SLAVE001", monitored[0]);

			// 80 with a version: the slave rebuilds its network
			em.restart(1);
			Object[] rebuild = fake.await("e2cRebuildCCNetwork", 10000);
			assertNotNull("no rebuild", rebuild);
			assertEquals(2000, rebuild[1]);

			// 84, and 82 relaying a session timeout and a device status, from the slave's queue
			ExchangeServerInfo other = server("SLAVE009", 4009);
			em.updateServerOnline2CCServers(other, 1);
			em.broadcastSessionTimeout2CCServers(9, 1);
			em.broadcastDeviceStatus2CCServers(new byte[]{0, 0x10, 0x74, 1, 2, 3}, "ID=1".getBytes());
			// the master's keep-alive wakes the slave's read, so it sends what is queued
			byte[] idle = em.master.getIdleCommand(0);
			em.getOnlineExchangeServer("SLAVE001").getSocketUser().sendData(idle, 0, idle.length);
			Object[] status = fake.await("e2cUpdateServerInfo", 10000);
			assertNotNull("no server status", status);
			ExchangeServerInfo got = (ExchangeServerInfo)status[0];
			assertEquals("SLAVE009", got.m_ID);
			assertEquals(4009, got.m_managerport);
			assertEquals("slave009", got.m_Name);
			Object[] logout = fake.await("e2cLogoutSession", 10000);
			assertNotNull("no session timeout", logout);
			assertEquals(9, logout[0]);
			assertEquals("MASTER01", logout[2]);
			assertEquals("SLAVE001", fake.await("e2cFWD2NextServer", 10000)[0]);
			Object[] devstatus = fake.await("updateDeviceStatus4PLC", 10000);
			assertNotNull("no device status", devstatus);
			assertEquals("ID=1", new String((byte[])devstatus[1]));

			// 81 -> 209 refused: the refused slave hangs up before it is listed
			refused.start();
			Object[] closed = fake.await("closedConnection", 20000);
			assertNotNull("refused slave still connected", closed);
			assertNull(((ExchangeUser)closed[0]).getServerID());
			assertNull(em.getOnlineExchangeServer("SLAVE002"));
		} finally {
			refused.stop();
			slave.stop();
			em.stop();
			listener.close();
		}
	}
}
