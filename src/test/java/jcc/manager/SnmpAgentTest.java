package jcc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import jcc.manager.snmpagent.Cc2kSnmpAgent;
import jcc.manager.snmpagent.SnmpAgentInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP agent as SnmpAgent starts it from the Manager's settings: GET of the server name and
 * the server table, SET of the server name reaching the Manager, a wrong community refused.
 */
public class SnmpAgentTest {
	static final String SERVER_NAME = "1.3.6.1.4.1.21317.1.2.1.1.1.1.0";
	static final String SERVER_TABLE_NAME = "1.3.6.1.4.1.21317.1.2.1.1.2.2.1.2.0";
	static int port;
	static FakeListener listener = new FakeListener();
	static Snmp snmp;

	@BeforeClass
	public static void startAgent() throws Exception {
		DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		port = free.getLocalPort();
		free.close();
		SnmpAgentInfo info = new SnmpAgentInfo();
		info.agentEnable = 1;
		info.v1v2cEnable = 1;
		info.agentIP = "127.0.0.1";
		info.agentPort = port;
		info.serverName = "srv1";
		info.AddOneCommunity("public", "127.0.0.1", 2);
		ExchangeServerInfo server = new ExchangeServerInfo();
		server.m_Name = "srv1";
		server.m_IP = "127.0.0.1";
		ArrayList<ExchangeServerInfo> servers = new ArrayList<ExchangeServerInfo>();
		servers.add(server);
		listener.answers.put("getSnmpAgentInfo", info);
		listener.answers.put("getServerList4SnmpAgent", servers);
		// The agent's configuration files go to a temporary folder.
		File dir = Files.createTempDirectory("snmpagent").toFile();
		Cc2kSnmpAgent.getInstance().setConfigFile(new File(dir, "SNMPAgentConfig.cfg"));
		Cc2kSnmpAgent.getInstance().setBootCounterFile(new File(dir, "SNMPAgentBC.cfg"));
		SnmpAgent agent = SnmpAgent.getInstance();
		agent.init(listener.proxy);
		assertEquals(0, agent.start());
		agent.updateServerTable();
		snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
		snmp.listen();
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		snmp.close();
		SnmpAgent.getInstance().stop();
	}

	static PDU send(String community, int type, VariableBinding vb) throws Exception {
		CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + port),
				new OctetString(community));
		target.setVersion(SnmpConstants.version2c);
		target.setTimeout(1500);
		target.setRetries(0);
		PDU pdu = new PDU();
		pdu.setType(type);
		pdu.add(vb);
		ResponseEvent event = snmp.send(pdu, target);
		return event.getResponse();
	}

	@Test
	public void getAndSetThroughTheAgent() throws Exception {
		PDU reply = send("public", PDU.GET, new VariableBinding(new OID(SERVER_NAME)));
		assertEquals("srv1", reply.get(0).getVariable().toString());
		reply = send("public", PDU.GET, new VariableBinding(new OID(SERVER_TABLE_NAME)));
		assertEquals("srv1", reply.get(0).getVariable().toString());

		reply = send("public", PDU.SET, new VariableBinding(new OID(SERVER_NAME), new OctetString("renamed")));
		assertEquals(PDU.noError, reply.getErrorStatus());
		assertEquals("renamed", listener.calls.get("SnmpSetServerName")[0]);
	}

	@Test
	public void wrongCommunityIsRefused() throws Exception {
		assertNull(send("private", PDU.GET, new VariableBinding(new OID(SERVER_NAME))));
	}
}
