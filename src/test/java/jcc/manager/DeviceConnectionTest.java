package jcc.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceConnectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void simulatedDeviceReportReachesTheListener() throws Exception {
		// The listeners read <user.dir>/../security/.keystore; the simulator trusts that store.
		File store = new File(tmp.getRoot(), "security/.keystore");
		store.getParentFile().mkdirs();
		Files.copy(new File("security/.keystore").toPath(), store.toPath());
		System.setProperty("user.dir", tmp.newFolder("run").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		FakeListener fake = new FakeListener();
		FakeListener.setReady();

		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		NetworkManager nm = NetworkManager.getInstance();
		nm.listener = fake.proxy;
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
			nm.close();
		}
	}
}
