package tw.com.aten.snmp.snmpWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the SNMP wrapper of the maker's library, on snmp4j. Scalars added by addScanOID
 * are read with GET, groups added by addScanGroup are walked with GETNEXT. The values land in
 * SnmpDevice by scan name: UUID, autoBasic, autoRating, portnum, and the group cldpowerst as
 * portPStatus; other names are read but not kept. Versions 1, 2 (v2c) and 3; timeout in seconds.
 */
public class SnmpWrapper {
	private ArrayList<String[]> scanOIDs = new ArrayList<String[]>();
	private ArrayList<String[]> scanGroups = new ArrayList<String[]>();

	public void addScanOID(String name, String oid, String method, String vindex) {
		scanOIDs.add(new String[] {name, oid});
	}

	public void addScanGroup(String name, String oid, String method) {
		scanGroups.add(new String[] {name, oid});
	}

	/**
	 * null when the device does not answer.
	 */
	public SnmpDevice PollingSnmpDevice(String ip, int port, int ver, String community, int authType, int privType,
			String user, String authPsw, String privPsw, int timeout, int retries) {
		ArrayList<String> ips = new ArrayList<String>();
		ips.add(ip);
		ArrayList<SnmpDevice> found = DiscoverSnmpDevice(ips, port, ver, community, authType, privType, user, authPsw, privPsw, timeout, retries);
		return found.size() > 0 ? found.get(0) : null;
	}

	/**
	 * The devices among ips that answer.
	 */
	public ArrayList<SnmpDevice> DiscoverSnmpDevice(ArrayList<String> ips, int port, int ver, String community, int authType,
			int privType, String user, String authPsw, String privPsw, int timeout, int retries) {
		ArrayList<SnmpDevice> found = new ArrayList<SnmpDevice>();
		Snmp snmp = null;
		try {
			MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv2c());
			USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(MPv3.createLocalEngineID()), 0);
			dispatcher.addMessageProcessingModel(new MPv3(usm));
			snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			snmp.listen();
			if (ver == 3) {
				usm.addUser(new OctetString(user), new UsmUser(new OctetString(user),
						authType == 1 ? AuthMD5.ID : authType == 2 ? AuthSHA.ID : null, authType > 0 ? new OctetString(authPsw) : null,
						privType == 1 ? PrivDES.ID : privType == 2 ? PrivAES128.ID : null, privType > 0 ? new OctetString(privPsw) : null));
			}
			// one request at a time per device, up to 32 devices at once
			final Snmp session = snmp;
			ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(ips.size(), 32)));
			ArrayList<Future<SnmpDevice>> polls = new ArrayList<Future<SnmpDevice>>();
			for (final String ip : ips) {
				Target target;
				if (ver == 3) {
					UserTarget ut = new UserTarget();
					ut.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
					ut.setSecurityName(new OctetString(user));
					ut.setSecurityLevel(privType > 0 ? SecurityLevel.AUTH_PRIV : authType > 0 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
					target = ut;
				} else {
					CommunityTarget ct = new CommunityTarget();
					ct.setCommunity(new OctetString(community));
					target = ct;
				}
				target.setVersion(ver == 3 ? SnmpConstants.version3 : ver == 2 ? SnmpConstants.version2c : SnmpConstants.version1);
				target.setAddress(GenericAddress.parse("udp:" + ip + "/" + port));
				target.setTimeout(timeout * 1000L);
				target.setRetries(retries);
				final Target t = target;
				polls.add(pool.submit(() -> poll(session, t, ip, port)));
			}
			for (Future<SnmpDevice> poll : polls) {
				try {
					if (poll.get() != null) {
						found.add(poll.get());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			pool.shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snmp != null) {
				try {
					snmp.close();
				} catch (IOException e) {
				}
			}
		}
		return found;
	}

	/**
	 * Stand-in: the sensor, bank and outlet readings need the device MIB's table layout, which is
	 * not known here, so this answers as a device that gives no reply (null).
	 */
	public SnmpDevice getMonitorValues(SnmpSettings settings, int sensorNum, int bankNum, int portNum, String did, int opportNum) {
		return null;
	}

	private SnmpDevice poll(Snmp snmp, Target target, String ip, int port) throws IOException {
		SnmpDevice dev = new SnmpDevice(ip, port);
		boolean answered = false;
		for (String[] scan : scanOIDs) {
			PDU rsp = request(snmp, target, PDU.GET, new OID(scan[1]));
			if (rsp == null) {
				return null;
			}
			answered = true;
			if (rsp.getErrorStatus() == 0 && rsp.size() > 0 && !rsp.get(0).getVariable().isException()) {
				String value = rsp.get(0).getVariable().toString();
				if (scan[0].equals("UUID")) {
					dev.devUUID = value;
				} else if (scan[0].equals("autoBasic")) {
					dev.autoBasic = value;
				} else if (scan[0].equals("autoRating")) {
					dev.autoRating = value;
				} else if (scan[0].equals("portnum") && value.matches("\\d+")) {
					dev.portNum = Integer.parseInt(value);
				}
			}
		}
		for (String[] scan : scanGroups) {
			OID root = new OID(scan[1]);
			OID oid = root;
			ArrayList<String> values = new ArrayList<String>();
			PDU rsp;
			while ((rsp = request(snmp, target, PDU.GETNEXT, oid)) != null) {
				answered = true;
				VariableBinding vb = rsp.size() > 0 ? rsp.get(0) : null;
				if (rsp.getErrorStatus() != 0 || vb == null || vb.getVariable().isException()
						|| !vb.getOid().startsWith(root) || vb.getOid().compareTo(oid) <= 0) {
					break;
				}
				values.add(vb.getVariable().toString());
				oid = vb.getOid();
			}
			if (scan[0].equals("cldpowerst")) {
				dev.portPStatus = values.toArray(new String[values.size()]);
			}
		}
		return answered ? dev : null;
	}

	private static PDU request(Snmp snmp, Target target, int type, OID oid) throws IOException {
		PDU pdu = target.getVersion() == SnmpConstants.version3 ? new ScopedPDU() : new PDU();
		pdu.setType(type);
		pdu.add(new VariableBinding(oid));
		ResponseEvent event = snmp.send(pdu, target);
		// a v3 report (unknown user, wrong key ...) is no answer
		PDU rsp = event == null ? null : event.getResponse();
		return rsp == null || rsp.getType() == PDU.REPORT ? null : rsp;
	}
}
