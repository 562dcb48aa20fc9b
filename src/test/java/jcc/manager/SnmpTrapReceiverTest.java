package jcc.manager;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;
import java.net.InetAddress;

import jcc.loglib.LogDbTestBase;
import jcc.manager.snmpagent.Cc2kSnmpAgent;
import jcc.manager.snmpmanager.SnmpManagerInfo;

import org.junit.Test;

/**
 * The trap receiver as SnmpManager starts it: a v2c trap with the right community lands in the
 * trap log, one with a wrong community does not.
 */
public class SnmpTrapReceiverTest extends LogDbTestBase {

	@Test
	public void trapIsReceivedAndLogged() throws Exception {
		DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		SnmpManagerInfo info = new SnmpManagerInfo();
		info.trapRcvEnable = 1;
		info.v1v2cEnable = 1;
		info.trapFwdEnable = 0;
		info.mngIP = "127.0.0.1";
		info.mngPort = port;
		info.mngCommunity = "public";
		FakeListener listener = new FakeListener();
		listener.answers.put("getSnmpManagerInfo", info);
		SnmpManager.getInstance().init(listener.proxy);
		assertEquals(0, SnmpManager.getInstance().start());

		Cc2kSnmpAgent.getInstance().sendv2cTrap("127.0.0.1", port, "private", "", "refused trap");
		Cc2kSnmpAgent.getInstance().sendv2cTrap("127.0.0.1", port, "public", "", "accepted trap");
		String logged = "select count(*) from SNMPTRAPTABLE where msgsource like '127.0.0.1/%' and protocoltype = 2"
				+ " and identification = 'public' and message like '%accepted trap%'";
		assertEquals(1, waitCount(logged, 1));
		assertEquals(0, count("select count(*) from SNMPTRAPTABLE where message like '%refused trap%'"));
		SnmpManager.getInstance().stop();
	}
}
