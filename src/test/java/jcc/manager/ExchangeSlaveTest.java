package jcc.manager;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExchangeSlaveTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void slaveStandsInWhenTheMasterIsGone() throws Exception {
		ExchangeNetworkTest.allowSlaveConnect(tmp.newFolder("prefs"));
		FakeListener fake = new FakeListener();
		FakeListener.setReady();
		int deadport;
		try (ServerSocket s = new ServerSocket(0)) {
			deadport = s.getLocalPort();
		}

		ExchangeManager em = ExchangeManager.getInstance();
		em.init(fake.proxy);
		ExchangeServerInfo master = ExchangeNetworkTest.server("MASTER01", deadport);
		ExchangeServerInfo local = ExchangeNetworkTest.server("SLAVE002", 0);
		local.m_priority = 2;
		em.setMasterServerInfo(master);
		em.setLocalServerInfo(local);
		em.addExchangeServer(master);
		em.addExchangeServer(local);
		ExchangeSlave.CHECK_PERIOD = 5;

		// a server before this one in the stand-in order is tried first, so no role change yet
		ExchangeServerInfo first = ExchangeNetworkTest.server("SLAVE001", deadport);
		em.addExchangeServer(first);
		assertSame(first, em.getNextMasterServer(0));
		em.removeExchangeServer("SLAVE001");
		assertNull(em.getNextMasterServer(0));

		em.start();
		try {
			assertEquals(1, em.getLocalServerRunningRole());
			for (int i = 0; i < 200 && em.getLocalServerRunningRole() != 2; i++)
				Thread.sleep(50);
			assertEquals(2, em.getLocalServerRunningRole());
			assertTrue(em.isLocalDoingMasterJobs());
			assertFalse(em.isLocalMasterRunning());
			assertSame(local, em.getSubstituteMasterServerInfo());
			// a rebuild, once the slave has marked its stand-in, stops it; with the master still gone it stands in again
			java.lang.reflect.Field standing = ExchangeSlave.class.getDeclaredField("substituteMasterRunning");
			standing.setAccessible(true);
			for (int i = 0; i < 200 && !standing.getBoolean(em.slave); i++)
				Thread.sleep(50);
			em.restart(1);
			assertEquals(1, em.getLocalServerRunningRole());
			for (int i = 0; i < 400 && em.getLocalServerRunningRole() != 2; i++)
				Thread.sleep(50);
			assertEquals(2, em.getLocalServerRunningRole());
		} finally {
			em.stop();
		}
		assertFalse(em.isLocalDoingMasterJobs());
	}

	@Test
	public void framesReadTogetherAreEachHandled() throws Exception {
		FakeListener fake = new FakeListener();
		ExchangeManager.getInstance().setMasterServerInfo(ExchangeNetworkTest.server("MASTER01", 1));
		ExchangeSlave slave = new ExchangeSlave();
		slave.init(fake.proxy);
		// 209 "refused, retry later", 209 "denied" and the start of a third frame in one read
		byte[] retry = ExchangeManager.frame(5, 209, new byte[]{4});
		byte[] deny = ExchangeManager.frame(5, 209, new byte[]{2});
		byte[] read = new byte[retry.length + deny.length + 5];
		System.arraycopy(retry, 0, read, 0, retry.length);
		System.arraycopy(deny, 0, read, retry.length, deny.length);
		System.arraycopy(retry, 0, read, retry.length + deny.length, 5);
		slave.processData(read, 0, read.length);
		assertTrue(slave.retryFlag);
		assertTrue(slave.bconnectdeny);
	}
}
