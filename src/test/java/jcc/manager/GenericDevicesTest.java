package jcc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jcc.auth.ADschema_define;
import jcc.auth.PollingDevInfo;
import jcc.auth.Server_info_autodft;
import jcc.manager.netdiscover.DiscoverEngine;
import jcc.manager.netdiscover.ScanConfiger;
import jcc.manager.netdiscover.TargetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import tw.com.aten.snmp.snmpWrapper.SnmpDevice;

/**
 * Generic devices against an SNMP PDU on 127.0.0.1 (an snmp4j responder serving the PDU OIDs
 * that AutoDiscoveryManager names) and a web server recognised by net-discover-probes.xml.
 */
public class GenericDevicesTest implements CommandResponder {
	static final String PDU_MIB = "1.3.6.1.4.1.21317.1.3.2.2.";
	final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	Snmp agent;
	int agentPort;
	FakeListener listener = new FakeListener();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startDevice() throws IOException {
		mib.put(new OID(PDU_MIB + "3.4.1.0"), new OctetString("PDU01"));
		mib.put(new OID(PDU_MIB + "2.1.13.0"), new Integer32(2));
		mib.put(new OID(PDU_MIB + "2.1.5.1.2.1"), new OctetString("on"));
		mib.put(new OID(PDU_MIB + "2.1.5.1.2.2"), new OctetString("off"));
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		agent = new Snmp(transport);
		agent.addCommandResponder(this);
		agent.listen();
		agentPort = transport.getListenAddress().getPort();
	}

	@After
	public void stopDevice() throws IOException {
		GenericManager.getInstance().stop();
		agent.close();
	}

	public void processPdu(CommandResponderEvent e) {
		PDU rsp = (PDU)e.getPDU().clone();
		rsp.setType(PDU.RESPONSE);
		for (VariableBinding vb : rsp.getVariableBindings()) {
			java.util.Map.Entry<OID, Variable> next = mib.higherEntry(vb.getOid());
			if (e.getPDU().getType() == PDU.GETNEXT) {
				vb.setOid(next == null ? vb.getOid() : next.getKey());
				vb.setVariable(next == null ? Null.endOfMibView : next.getValue());
			} else {
				vb.setVariable(mib.containsKey(vb.getOid()) ? mib.get(vb.getOid()) : Null.noSuchObject);
			}
		}
		try {
			e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
				e.getSecurityName(), e.getSecurityLevel(), rsp, e.getMaxSizeResponsePDU(), e.getStateReference(),
				new StatusInformation());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// the device entry as the directory gives it: SNMP v2c (connection type 8), community public
	PollingDevInfo snmpDevice(String uuid) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(ADschema_define.CCTYPE_SNMP);
		for (String s : new String[] {"snmp", "DEV1", "00000000", "127.0.0.1"})
			out.writeUTF(s);
		out.writeInt(agentPort);
		out.writeInt(0);
		out.writeUTF("public");
		out.writeUTF("");
		out.writeInt(1);
		out.writeUTF(uuid);
		out.writeInt(8);
		out.writeUTF("");
		out.writeUTF("");
		out.writeInt(1);
		out.writeInt(1);
		out.writeUTF("");
		out.writeUTF("");
		PollingDevInfo info = new PollingDevInfo();
		assertEquals(0, info.decode(bytes.toByteArray()));
		return info;
	}

	static final String ONLINE = "BLVMR\nDEV1\nPDU01\n0\n1\n2\nBLVMP\nPDU011\n1\n1\n1\nBLVMP\nPDU012\n2\n0\n1\n";

	@Test
	public void snmpDeviceIsPolledOnlineThenOffline() throws Exception {
		final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		final GenericManager gm = GenericManager.getInstance();
		// the Manager's part of a report: the online list
		listener.answers.put("i2cReportGenericDevice", (Function<Object[], Object>)a -> {
			GenericDevInfo d = (GenericDevInfo)a[0];
			if (d.m_iStatus > 0)
				gm.addOnlineGenericDevice(d);
			else
				gm.removeOnlineGenericDevice(d.m_DID);
			reports.add(d.m_iStatus + ":" + d.m_instInfo);
			return 0;
		});
		GenericDevInfo dev = new GenericDevInfo();
		dev.m_DID = "DEV1";
		dev.m_iMonitFlag = 1;
		dev.m_iMonitInterval = 1;
		dev.m_Pdevinfo.copy(snmpDevice("PDU01"));
		gm.init(listener.proxy);
		gm.addGenericDevice(dev);
		gm.addMonitGenericDevice(dev);
		gm.start();

		assertEquals("1:" + ONLINE, reports.poll(15, TimeUnit.SECONDS));
		assertTrue(gm.getOnlineGenericDevice("DEV1") != null);

		agent.close();
		String report;
		while ((report = reports.poll(20, TimeUnit.SECONDS)) != null && !report.startsWith("0:"))
			;
		assertEquals("0:", report);
		assertEquals(null, gm.getOnlineGenericDevice("DEV1"));
	}

	@Test
	public void snmpInstallInfoTakesOutletControlFromOraMask() throws Exception {
		mib.put(new OID(PDU_MIB + "20.1.0"), new OctetString("ORA=2;"));
		mib.put(new OID(PDU_MIB + "20.2.0"), new OctetString("BRA=1;"));
		GenericStatusPolling polling = new GenericStatusPolling();
		// bit 0 of ORA clear: outlet 1 not switchable
		assertEquals("BLVMR\nDEV1\nPDU01\n0\n1\n2\nBLVMP\nPDU011\n1\n1\n0\nBLVMP\nPDU012\n2\n0\n1\n",
			polling.pollingInst(snmpDevice("PDU01"), 1, null));
		assertEquals("ORA=2;;BRA=1;", polling.getPollingStatus());
		assertEquals("POLLOFF\nDEV1\n", polling.pollingInst(snmpDevice("OTHER"), 1, null));
	}

	@Test
	public void snmpScanFindsDeviceInRange() {
		final int port = agentPort;
		AutoDiscoveryManager adm = AutoDiscoveryManager.getInstance();
		adm.init(listener.proxy);
		HashMap<String, Object> found = adm.discoveryGeneralAPI("127.0.0.1", 1, "00000000", new Server_info_autodft() {
			public int get_dftopt() { return 1; }
			public int get_snmpv12admPort() { return port; }
			public int get_snmpv12_Tmout() { return 1; }
		});
		ArrayList<SnmpDevice> snmp = (ArrayList<SnmpDevice>)found.get(AutoDiscoveryManager.MAPKey_Snmpv12Devices);
		assertEquals(1, snmp.size());
		assertEquals("127.0.0.1", snmp.get(0).devIP);
		assertEquals("PDU01", snmp.get(0).devUUID);
		assertEquals(2, snmp.get(0).portNum);
	}

	@Test
	public void webScanRecognisesServerByProbes() throws Exception {
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		ArrayList<TargetServer> found = scanOnePage(server, ("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nConnection: close\r\n\r\n"
			+ "<html><title>VMware ESX Server</title></html>").getBytes(), "http");
		assertEquals(1, found.size());
		assertEquals("VMware ESX Server", found.get(0).getName());
		assertEquals("127.0.0.1", found.get(0).getIP());
		assertEquals(server.getLocalPort(), found.get(0).getPort());
	}

	@Test
	public void httpsScanReadsGzipPageOfSelfSignedDevice() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("security/.keystore")) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		final ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// header and compressed body in one write, as a device sends them
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		page.write("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nConnection: close\r\n\r\n".getBytes());
		try (GZIPOutputStream gz = new GZIPOutputStream(page)) {
			gz.write("<html><title>VMware ESX Server</title></html>".getBytes());
		}
		ArrayList<TargetServer> found = scanOnePage(server, page.toByteArray(), "https");
		assertEquals(1, found.size());
		assertEquals("VMware ESX Server", found.get(0).getName());
	}

	// answers one request on server with reply, and scans the server's port with the protocol
	private ArrayList<TargetServer> scanOnePage(ServerSocket server, byte[] reply, String protocol) throws Exception {
		Thread web = new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write(reply);
			} catch (IOException e) {
			}
		});
		web.start();
		// the server runs in <install>/Runable and reads the probes from there
		File runable = tmp.newFolder("Runable");
		Files.copy(Paths.get("Runable", "net-discover-probes.xml"), runable.toPath().resolve("net-discover-probes.xml"));
		System.setProperty("user.dir", runable.getPath());
		DiscoverEngine engine = DiscoverEngine.getInstance();
		engine.init(listener.proxy);
		ScanConfiger cfg = new ScanConfiger();
		cfg.protocol = protocol;
		cfg.port = server.getLocalPort();
		cfg.startIP = "127.0.0.1";
		cfg.ttlNumber = 1;
		ArrayList<TargetServer> found = engine.discoverByWebService(cfg);
		server.close();
		return found;
	}
}
