package jcc.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

/**
 * The licence without a key, and the LAN check for a second server announcing our key.
 */
public class LicenseTest {

	@Test
	public void noKeyRunsUnlicensedAndRefusesSeats() {
		LicenseInfo license = LicenseInfo.getLicense();
		assertTrue(license.loadLicense() < 0);
		assertEquals("", license.getAuthenticationKeySN());
		assertEquals(-1, license.acquireLicenseNumber("user1"));
		assertTrue(license.getAuthenticationEIData(new byte[6], 0, new byte[128]) < 0);
	}

	@Test
	public void duplicateAnnouncementIsDetected() throws Exception {
		FakeListener listener = new FakeListener();
		// The listener on a free loopback port instead of UDP 37213.
		BroadcastLicenseServer server = new BroadcastLicenseServer(listener.proxy);
		if (server.socket != null)
			server.socket.close();
		server.socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int port = server.socket.getLocalPort();
		server.start();

		// A second server announcing the same key: its broadcast is sent to that port only.
		BroadcastLicenseClient client = new BroadcastLicenseClient();
		Field socket = BroadcastLicenseClient.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((DatagramSocket) socket.get(client)).close();
		socket.set(client, new DatagramSocket(0, InetAddress.getLoopbackAddress()) {
			@Override
			public void send(DatagramPacket p) throws IOException {
				p.setAddress(InetAddress.getLoopbackAddress());
				p.setPort(port);
				super.send(p);
			}
		});
		byte[] keySN = Arrays.copyOf("KEYSN-0001".getBytes(), 20);
		byte[] installTime = { 0, 0, 0, 0, 0, 0x12, 0x34, 0x56 };
		client.broadcastLicenseAutoDetect(37213, "00000002".getBytes(), keySN, installTime, 1, 0, "");

		Object[] args = listener.await("i2cLicenseLegalityCheck", 5000);
		server.socket.close();
		assertEquals("00000002", new String((byte[]) args[0]));
		assertEquals("KEYSN-0001", new String((byte[]) args[1]).trim());
		assertArrayEquals(installTime, (byte[]) args[2]);
		assertEquals("running role", 0, args[3]);
		assertEquals("127.0.0.1", args[4]);
		assertEquals("lock flag", 1, args[5]);
	}
}
