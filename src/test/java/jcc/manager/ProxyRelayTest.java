package jcc.manager;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProxyRelayTest {
	ServerSocket device;

	/** A device port that echoes one line. */
	@Before
	public void startDevice() throws IOException {
		device = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = device.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				s.getOutputStream().write(("echo " + line + "\n").getBytes());
			} catch (IOException e) {
			}
		}).start();
	}

	@After
	public void stopDevice() throws IOException {
		device.close();
	}

	private static String ask(Socket s, String text) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write(text.getBytes());
		out.flush();
		return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
	}

	@Test
	public void devicePortIsForwarded() throws Exception {
		DeviceInformation dev = new DeviceInformation();
		dev.ip2 = new byte[]{127, 0, 0, 1};
		dev.lp = new int[]{device.getLocalPort()};
		Proxy p = ProxyManager.getInstance().getProxy(dev, new byte[]{127, 0, 0, 1});
		try (Socket s = new Socket("127.0.0.1", p.ports[0])) {
			assertEquals("echo hi", ask(s, "hi\n"));
		} finally {
			ProxyManager.getInstance().removeProxy(dev);
		}
	}

	@Test
	public void proxyPortTunnelsOnlyToOnlineDevices() throws Exception {
		FakeListener fake = new FakeListener();
		HashMap<String, DeviceInformation> online = new HashMap<String, DeviceInformation>();
		online.put("127.0.0.1", new DeviceInformation());
		fake.answers.put("getOnlineDeviceIPMap", online);
		NetworkManager nm = NetworkManager.getInstance();
		nm.listener = fake.proxy;
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertEquals(0, nm.resetProxyService(port));
		try {
			try (Socket s = new Socket("127.0.0.1", port)) {
				assertEquals("HTTP/1.0 502 Bad Gateway", ask(s, "CONNECT 127.0.0.2:" + device.getLocalPort() + " HTTP/1.1\r\n\r\n"));
			}
			try (Socket s = new Socket("127.0.0.1", port)) {
				s.getOutputStream().write(("CONNECT 127.0.0.1:" + device.getLocalPort() + " HTTP/1.1\r\n\r\n").getBytes());
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				assertEquals("HTTP/1.0 200 Connection established", in.readLine());
				assertEquals("", in.readLine());
				s.getOutputStream().write("hi\n".getBytes());
				assertEquals("echo hi", in.readLine());
			}
		} finally {
			nm.close();
		}
	}
}
