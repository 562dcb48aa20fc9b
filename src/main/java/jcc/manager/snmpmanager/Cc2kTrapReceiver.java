/*
 * Receives SNMP traps on a configured address, logs their variable bindings, and can also send one
 * v1 trap. A caller passes a listener to initTrapReceiver and then calls startTrapReceiver with a
 * SnmpManagerInfo. That call builds a two-thread dispatcher, a UDP or TCP transport, the enabled
 * message processing models and the USM users, then registers this object and starts listening.
 * Each incoming PDU reaches processPdu on a pool thread, which filters v1/v2c traps by community
 * and passes the formatted bindings to LogCenter; stopTrapReceiver closes the session. The private
 * init path builds a fixed setup used only by run and main.
 */
package jcc.manager.snmpmanager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import jcc.manager.DebugCenter;
import jcc.manager.LogCenter;
import jcc.manager.MainEventListener;
import jcc.manager.MyUtils;
import jcc.manager.snmpagent.Cc2kSnmpConstants;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserEntry;
import org.snmp4j.security.UsmUserTable;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * Shared through getInstance; main builds its own separate instance, so a receiver started from
 * main does not touch the singleton's session.
 */
public class Cc2kTrapReceiver implements CommandResponder {
	private boolean runningflag = false;
	private MainEventListener listener = null;
	/**
	 * Settings from the last startTrapReceiver call, assigned before listen starts; processPdu
	 * reads the community and forward flag from it.
	 */
	private SnmpManagerInfo mnginfo;

	private MultiThreadedMessageDispatcher dispatcher;
	private Snmp snmp = null;
	private String address;
	private Address listenAddress;
	private ThreadPool threadPool;

	private LogCenter logcenter = LogCenter.getInstance();

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static Cc2kTrapReceiver cc2ktrap = new Cc2kTrapReceiver();

	public static Cc2kTrapReceiver getInstance() {
		return cc2ktrap;
	}

	public void initTrapReceiver(MainEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the configured port when that UDP port is already in use, otherwise 0. Setup
	 * exceptions are only printed, and 0 is returned in that case too.
	 */
	public int startTrapReceiver(SnmpManagerInfo info) {
		mnginfo = info;

		/* Check any Conflicts */
		if (MyUtils.udpPortConflictCheck(info.mngPort)) {
			DebugCenter.putDebug(
					"Failed to start SNMP Trap Receiver because of port conflict: "
							+ info.mngPort, 0);
			return info.mngPort;
		}

		try {

			// Two worker threads named Trap run processPdu, so up to two traps may be handled at
			// the same time.
			threadPool = ThreadPool.create("Trap", 2);
			dispatcher = new MultiThreadedMessageDispatcher(threadPool,
					new MessageDispatcherImpl());
			// Joined as IP/port, the form GenericAddress.parse accepts.
			address = mnginfo.mngIP + "/" + mnginfo.mngPort;
			listenAddress = GenericAddress.parse(address);
			TransportMapping transport;

			// A TCP transport is used only when the parsed address is not a UdpAddress.
			if (listenAddress instanceof UdpAddress) {
				transport = new DefaultUdpTransportMapping((UdpAddress) listenAddress);
			} else {
				transport = new DefaultTcpTransportMapping(
						(TcpAddress) listenAddress);
			}

			snmp = new Snmp(dispatcher, transport);

			// Flags count as enabled when above 0; v1 and v2c are switched on together, and a
			// version with no model added is not processed by the dispatcher.
			if (mnginfo.v1v2cEnable > 0) {
				snmp.getMessageDispatcher().addMessageProcessingModel(
						new MPv1());
				snmp.getMessageDispatcher().addMessageProcessingModel(
						new MPv2c());
			}

			if (mnginfo.v3Enable > 0) {
				snmp.getMessageDispatcher().addMessageProcessingModel(
						new MPv3());
			}

			// Registers the standard auth and privacy protocols so the AuthMD5, AuthSHA, PrivDES
			// and PrivAES IDs used for the users below resolve.
			SecurityProtocols.getInstance().addDefaultProtocols();
			USM usm = snmp.getUSM();
			if (usm != null) {
				UsmUserTable userTable = usm.getUserTable();
				if (userTable != null) {
					List list = userTable.getUserEntries();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							UsmUserEntry uue = (UsmUserEntry) list.get(i);
							if (uue.getEngineID() != null
									&& uue.getEngineID().length() == 0) {
								// drop users that are not bound to an engine ID
								usm.removeUser(null,uue.getUserName());
							}
						}
					}
				}
			} else {
				// When the session has no USM, a new one is built with a freshly generated local
				// engine ID and engine boots 0.
				usm = new USM(SecurityProtocols.getInstance(), new OctetString(
						MPv3.createLocalEngineID()), 0);
			}
			// SecurityModels is a process-wide singleton, so this registration is shared by every
			// Snmp session in the process.
			SecurityModels.getInstance().addSecurityModel(usm);

			UsmUser user = null;

			// v3 users are loaded only when v3 is enabled; secuLevel must equal one of the three
			// strings written by SnmpManagerInfo.AddOnev3User, and a level or protocol name that
			// matches no branch adds no user for that entry.
			if (mnginfo.v3userList != null && mnginfo.v3Enable > 0) {

				// Each user is added under its security name with a null engine ID.
				for (int i = 0; i < mnginfo.v3userList.size(); i++) {
					SnmpManagerInfo.SNMPv3UserInfo targetUserSettings = mnginfo.v3userList
							.get(i);
					if (targetUserSettings.secuLevel.equals("NoAuth,NoPriv")) {
						user = new UsmUser(new OctetString(
								targetUserSettings.userName), null, null, null,
								null);
						usm.addUser(user.getSecurityName(), null, user);
					} else if (targetUserSettings.secuLevel
							.equals("Auth,NoPriv")) {
						if (targetUserSettings.authProtocol.equals("MD5")) {
							user = new UsmUser(new OctetString(
									targetUserSettings.userName), AuthMD5.ID,
									new OctetString(
											targetUserSettings.authPassword),
									null, null);
							usm.addUser(user.getSecurityName(), null, user);
						} else if (targetUserSettings.authProtocol
								.equals("SHA")) {
							user = new UsmUser(new OctetString(
									targetUserSettings.userName), AuthSHA.ID,
									new OctetString(
											targetUserSettings.authPassword),
									null, null);
							usm.addUser(user.getSecurityName(), null, user);
						}
					} else if (targetUserSettings.secuLevel
							.equals("Auth,Priv")) {
						// Auth,Priv covers two auth protocols times four privacy protocols, eight
						// combinations, each built with both the auth and the privacy passphrase.
						if (targetUserSettings.authProtocol.equals("MD5")) {
							if (targetUserSettings.privProtocol.equals("DES")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthMD5.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivDES.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							} else if (targetUserSettings.privProtocol
									.equals("AES128")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthMD5.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivAES128.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							} else if (targetUserSettings.privProtocol
									.equals("AES192")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthMD5.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivAES192.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							} else if (targetUserSettings.privProtocol
									.equals("AES256")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthMD5.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivAES256.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							}
						} else if (targetUserSettings.authProtocol
								.equals("SHA")) {
							if (targetUserSettings.privProtocol.equals("DES")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthSHA.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivDES.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							} else if (targetUserSettings.privProtocol
									.equals("AES128")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthSHA.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivAES128.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							} else if (targetUserSettings.privProtocol
									.equals("AES192")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthSHA.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivAES192.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							} else if (targetUserSettings.privProtocol
									.equals("AES256")) {
								user = new UsmUser(new OctetString(
										targetUserSettings.userName),
										AuthSHA.ID, new OctetString(
												targetUserSettings.authPassword),
										PrivAES256.ID, new OctetString(
												targetUserSettings.privPassword));
								usm.addUser(user.getSecurityName(), null, user);
							}
						}
					}
				}
			}

			// The responder is registered before listen, so a trap arriving as soon as the
			// transport opens is still delivered to processPdu.
			snmp.addCommandResponder(this);
			snmp.listen();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Closes the session opened by startTrapReceiver; errors are printed and 0 is returned either
	 * way.
	 */
	public int stopTrapReceiver() {
		try {
			snmp.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The security model number (1 for v1, 2 for v2c, 3 for USM) doubles as the version passed to
	 * LogCenter. v1 and v2c traps whose community differs from mngCommunity return early and are
	 * not logged, while USM traps skip the community check.
	 */
	public void processPdu(CommandResponderEvent event) {
		String enterNewLine = "\r\n";
		if (event != null && event.getPDU() != null) {

			byte[] securityName = event.getSecurityName();
			// Decoded with the platform default charset; for v1/v2c this is the community string.
			String strSecurityName = new String(securityName);
			String peeraddr = event.getPeerAddress().toString();
			int version = 0;
			String message = "";

			version = event.getSecurityModel();
			int SecurityLevel = event.getSecurityLevel();

			switch (event.getSecurityModel()) {

			case SecurityModel.SECURITY_MODEL_SNMPv1:
				if (!strSecurityName.equals(mnginfo.mngCommunity)) {
					return;
				}
				PDUv1 pdu = (PDUv1) event.getPDU();
				// v1 header text; it is not part of the logged message
				String v1Header = (enterNewLine + "Type: v1 Trap" + "\r\n");
				v1Header += ("Source: " + event.getPeerAddress().toString() + "\r\n");
				v1Header += ("Enterprise: " + pdu.getEnterprise() + "\r\n");
				v1Header += ("Generic Type: " + pdu.getGenericTrap() + "\r\n");
				v1Header += ("Specific Type: " + pdu.getSpecificTrap() + "\r\n");
				v1Header += ("Message: \r\n");
				break;

			case SecurityModel.SECURITY_MODEL_SNMPv2c:
				if (!strSecurityName.equals(mnginfo.mngCommunity)) {
					return;
				}

				PDU pdu2 = event.getPDU();
				break;

			case SecurityModel.SECURITY_MODEL_USM:
				ScopedPDU pdu3 = (ScopedPDU) event.getPDU();
				break;
			}

			// 以下为公共部分
			Vector vbs = event.getPDU().getVariableBindings();

			// Each binding adds one "oid : value" line; for example two bindings give two
			// CRLF-terminated lines, and an empty binding list logs an empty message.
			for (int i = 0; i < vbs.size(); i++) {
				VariableBinding element = (VariableBinding) vbs.elementAt(i);
				message = message + element.getOid() + " : "
						+ element.getVariable() + "\r\n";
			}

			// The logged message holds only the bindings, for every version; the second argument
			// is always 0.
			logcenter
					.putSNMPTrap(version, 0, peeraddr, strSecurityName, message);

			// With forwarding enabled the message is only printed to standard output; sendv1Trap
			// is not called from here.
			if (mnginfo.trapFwdEnable > 0) {
				// 转发Trap的代码加在此处。
				System.out.println("Forward SNMP Trap: \r\n" + message);
			}

		}

	}

	/**
	 * Sends one v1 trap from a temporary UDP transport on a system-chosen local port, closing the
	 * session afterwards. The agent address is set to trapdest itself, so trapdest must parse as
	 * an IpAddress. Failures are printed to stderr and not rethrown.
	 */
	public void sendv1Trap(String trapdest, int trapport, String community,
			int specificTragNo, String desc) {
		try {
			TransportMapping transport = new DefaultUdpTransportMapping();
			transport.listen();

			CommunityTarget comtarget = new CommunityTarget();
			comtarget.setCommunity(new OctetString(community));
			comtarget.setVersion(SnmpConstants.version1);
			comtarget.setAddress(new UdpAddress(trapdest + "/" + trapport));
			comtarget.setRetries(2);
			comtarget.setTimeout(5000);

			PDUv1 pdu = new PDUv1();
			pdu.setType(PDU.V1TRAP);
			pdu.setEnterprise(new OID(Cc2kSnmpConstants.CC2K_Enterprise_OID));
			// Generic type 6 is the v1 enterprise-specific trap, so receivers read the meaning
			// from the specific number and the enterprise OID.
			pdu.setGenericTrap(6);
			pdu.setSpecificTrap(specificTragNo);
			// The description travels as one OctetString binding under the enterprise OID.
			pdu.add(new VariableBinding(new OID(
					Cc2kSnmpConstants.CC2K_Enterprise_OID), new OctetString(
					desc)));
			pdu.setAgentAddress(new IpAddress(trapdest));

			Snmp snmp = new Snmp(transport);
			snmp.send(pdu, comtarget);

			snmp.close();
			System.out.println("Forward v1 Trap to " + trapdest + " on Port "
					+ trapport);
		} catch (Exception e) {
			System.err.println("Error in Forwarding v1 Trap to " + trapdest
					+ " on Port " + trapport);
			System.err.println("Exception Message = " + e.getMessage());
		}
	}

	/**
	 * Fixed setup used only by run: listens on the wildcard address at the standard trap port with
	 * all three versions and two built-in USM users. No port conflict check is done here.
	 */
	private void init() throws UnknownHostException, IOException {

		threadPool = ThreadPool.create("Trap", 2);
		dispatcher = new MultiThreadedMessageDispatcher(threadPool,
				new MessageDispatcherImpl());
		address = "0.0.0.0/162";
		listenAddress = GenericAddress.parse(address);
		TransportMapping transport;
		
		if (listenAddress instanceof UdpAddress) {
			transport = new DefaultUdpTransportMapping((UdpAddress) listenAddress);
		} else {
			transport = new DefaultTcpTransportMapping(
					(TcpAddress) listenAddress);
		}
		
		snmp = new Snmp(dispatcher, transport);
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3());

		SecurityProtocols.getInstance().addDefaultProtocols();
		USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(
				MPv3.createLocalEngineID()), 0);
		SecurityModels.getInstance().addSecurityModel(usm);

		// These users go into the session's own USM through snmp.getUSM(), not into the USM built
		// just above.
		snmp.getUSM().addUser(
				new OctetString("MD5DES"),
				new UsmUser(new OctetString("MD5DES"), AuthMD5.ID,
						new OctetString("MD5DESAuthPassword"), PrivDES.ID,
						new OctetString("MD5DESPrivPassword")));

		UsmUser user = new UsmUser(new OctetString("testuser3"), AuthMD5.ID,
				new OctetString("password"), PrivDES.ID, new OctetString(
						"password"));
		snmp.getUSM().addUser(user.getSecurityName(), user);

		CommunityTarget comtarget = new CommunityTarget();
		comtarget.setCommunity(new OctetString("public"));

		snmp.addCommandResponder(this);
		snmp.listen();
	}

	/**
	 * Fills mnginfo with the defaults init relies on, so processPdu has a community and a forward
	 * flag; v3userList stays empty because init adds its own users.
	 */
	private void initTrapSettings() {
		this.mnginfo = new SnmpManagerInfo();
		this.mnginfo.trapRcvEnable = 1;
		this.mnginfo.v1v2cEnable = 1;
		this.mnginfo.v3Enable = 1;
		this.mnginfo.trapFwdEnable = 1;
		this.mnginfo.mngIP = "0.0.0.0";
		this.mnginfo.mngPort = 162;
		this.mnginfo.mngCommunity = "public";
	}

	/**
	 * initTrapSettings must run before init so mnginfo is set before listening begins; any
	 * exception is printed and not rethrown.
	 */
	public void run() {
		try {
			initTrapSettings();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a standalone receiver with the fixed settings; the session stays open after main
	 * returns.
	 */
	public static void main(String[] args) {
		Cc2kTrapReceiver trap = new Cc2kTrapReceiver();
		trap.run();
	}

}
