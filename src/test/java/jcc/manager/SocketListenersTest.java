package jcc.manager;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SocketListenersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	FakeListener fake;
	NetworkManager nm = NetworkManager.getInstance();
	int port;

	@Before
	public void setUp() throws Exception {
		// The listeners read <user.dir>/../security/.keystore; the simulator trusts that store.
		File store = new File(tmp.getRoot(), "security/.keystore");
		store.getParentFile().mkdirs();
		Files.copy(new File("security/.keystore").toPath(), store.toPath());
		System.setProperty("user.dir", tmp.newFolder("run").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		fake = new FakeListener();
		FakeListener.setReady();
		nm.listener = fake.proxy;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
	}

	@After
	public void tearDown() {
		nm.close();
	}

	@Test
	public void simulatedDeviceReportReachesTheListener() throws Exception {
		assertEquals(0, nm.resetDeviceService(port));
		DebugSimulator device = new DebugSimulator("PE9324rB", "001074347701");
		device.init();
		device.szServerIP = "127.0.0.1";
		device.iServerPort = port;
		device.start();
		try {
			Object[] report = fake.await("d2cReportDeviceInformation", 20000);
			assertNotNull("no device report", report);
			DeviceInformation dinfo = (DeviceInformation)report[1];
			assertEquals("001074347701", MyUtils.bytesToHexString(dinfo.mac, 0, 6).toLowerCase());
			assertTrue(report[2] instanceof DeviceUser);
			assertNotNull("no time sync", fake.await("d2cTimeSync", 5000));
		} finally {
			device.stop();
		}
	}

	@Test
	public void resetListenerReopensItsPort() throws Exception {
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, new TrustManager[]{new MyTrustManager()}, null);
		for (int i = 0; i < 10; i++) {
			assertEquals("reset " + i, 0, nm.resetDeviceService(port));
			// a finished handshake: the listener has accepted and waits in accept again
			try (SSLSocket s = (SSLSocket)tls.getSocketFactory().createSocket("127.0.0.1", port)) {
				s.startHandshake();
			}
		}
	}

	@Test
	public void launcherRegistersOnTheViewerPort() throws Exception {
		assertEquals(0, nm.resetViewerService(port));
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, new TrustManager[]{new MyTrustManager()}, null);
		try (Socket s = tls.getSocketFactory().createSocket("127.0.0.1", port)) {
			byte[] req = {0x1B, 0x24, (byte)0xB2, (byte)0xB3, 0, 4, (byte)140, 1, 0, 5};
			s.getOutputStream().write(req);
			byte[] reply = new byte[9];
			new DataInputStream(s.getInputStream()).readFully(reply);
			assertEquals(3, ProtocolData.ntohs(reply, 4));
			assertEquals((byte)140, reply[6]);
			assertEquals((byte)0x81, reply[7]);
			assertEquals(0, reply[8]);
			Object[] reg = fake.await("v2cLauncherRegister", 5000);
			assertEquals(5, reg[0]);
			assertEquals("127.0.0.1", ((Launcher)reg[1]).szUIP);
		}
	}
}
