/*
 * Runs an SNMP agent on the SNMP4J base agent and fills it from a SnmpAgentInfo the caller
 * supplies: it listens on the given IP and port, sets up communities, USM users, VACM groups,
 * access rules and views, and a notification target, and serves the system-management MIB whose
 * values are pushed in from application data. One shared instance is built when the class loads.
 * Callers pass the listener with initSnmpAgent, call startSnmpAgent, then call the update methods,
 * which do nothing unless the agent is running, and finish with stopSnmpAgent. During startup the
 * base agent calls back into the overridden methods, which read the agentinfo and address fields,
 * so both must be set before init. The send methods each build and send one trap over a UDP
 * transport of their own, and main runs a stand-alone agent.
 */
package jcc.manager.snmpagent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import jcc.manager.DebugCenter;
import jcc.manager.ExchangeServerInfo;
import jcc.manager.MainEventListener;
import jcc.manager.MyUtils;
import jcc.manager.Session;

import org.apache.log4j.BasicConfigurator;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.ManagedObject;
import org.snmp4j.agent.mo.DefaultMOFactory;
import org.snmp4j.agent.mo.MOTableRow;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SNMPv2MIB;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.TransportDomains;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.transport.TransportMappings;
import org.snmp4j.util.ThreadPool;

public class Cc2kSnmpAgent extends BaseAgent {
	/**
	 * Set only after startSnmpAgent gets through its whole startup sequence, and cleared by
	 * stopSnmpAgent; the update methods and stopSnmpAgent do nothing while it is false.
	 */
	private boolean runningflag = false;
	/**
	 * Handed to Cc2kSysmgmtMib when registerSnmpMIBs builds it, so initSnmpAgent has to run before
	 * startSnmpAgent or the MIB gets null.
	 */
	private MainEventListener listener = null;
    /**
     * Read by addUsmUser, addCommunities and addViews while the base agent initialises, so it must
     * be set before init(); a later update replaces it but does not rebuild users or communities.
     */
    private SnmpAgentInfo agentinfo;
	private String address; // The address to listen on
	/**
	 * Stays null until registerSnmpMIBs runs, so stop and update guard on runningflag before using
	 * it.
	 */
	private Cc2kSysmgmtMib cc2kSysmgmtMib;
	private Cc2kUsermgmtMib cc2kUsermgmtMib;
	/** where the agent's notifications and main's test traps go: the setting jcc.snmp.trapHost, else the address the code names */
	static String trapHost = System.getProperty("jcc.snmp.trapHost", "10.0.0.26");
	/**
	 * Static, so every agent in the process shares it, the singleton and the one main builds
	 * alike; its engine ID is generated once when the class loads, and its source-address filter
	 * is set from the four lists below in addNotificationTargets.
	 */
	static SourceFilterCommandProcessor cmdprocessor = new SourceFilterCommandProcessor(new OctetString(MPv3.createLocalEngineID()));
	/**
	 * Parallel lists: entry i of each describes one allowed source, giving the name, the model
	 * number (3 for a v3 user, 1 and 2 for a community), the host address and the mask; for
	 * example, one community adds two entries that differ only in model.
	 */
	ArrayList<OctetString> nameList = new ArrayList<OctetString>();
	ArrayList<Integer> secuList = new ArrayList<Integer>();
	ArrayList<OctetString> addrList = new ArrayList<OctetString>();
	ArrayList<OctetString> maskList = new ArrayList<OctetString>();
	/**
	 * Static and set in registerSnmpMIBs, so whichever agent registered its MIBs last owns it;
	 * updateSnmpAgent, stopSnmpAgent and sendv3Trap all read it.
	 */
	private static SNMPv2MIB v2MIB;
	/**
	 * Built eagerly when the class loads, with both file names resolved against the working
	 * directory; nothing is read or bound until startSnmpAgent runs init().
	 */
	private static Cc2kSnmpAgent cc2ksnmpagent = new Cc2kSnmpAgent(new File("SNMPAgentBC.cfg"),
												  new File("SNMPAgentConfig.cfg"));
	public static Cc2kSnmpAgent getInstance()
	{
		return cc2ksnmpagent;
	}

	/**
	 * Only stores the listener; it must come before startSnmpAgent, because registerSnmpMIBs hands
	 * it to the system-management MIB.
	 */
	public void initSnmpAgent(MainEventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns 0 on success, the agent port when the port is taken or an IOException occurs (for
	 * example 161 when port 161 is busy), and -1 for any other exception; on failure runningflag
	 * stays false.
	 */
	public int startSnmpAgent(SnmpAgentInfo agentinfo) {
		this.agentinfo = agentinfo;
		// Checked before anything is configured, so a conflict leaves the agent fully untouched.
		if (MyUtils.udpPortConflictCheck(agentinfo.agentPort)) {
			DebugCenter.putDebug("Failed to start SNMP Agent Service because of port conflict: " + agentinfo.agentPort, 0);
			return agentinfo.agentPort;
        }
		// Configure the Log4j utility to write all output to the console.
		BasicConfigurator.configure();
		// The address to listen on
		try {
			// Must be set before init(), because init() calls initTransportMappings, which parses
			// it.
			address = agentinfo.agentIP + "/" + agentinfo.agentPort;
			// init() builds transports and standard MIBs and calls registerSnmpMIBs; loadConfig
			// then loads stored settings, and finishInit completes setup before run() starts
			// serving requests.
			init();
			loadConfig(1);
			addShutdownHook();
			// The context "public" is what the community rows and the v1/v2c access entries in
			// addViews name, so v1/v2c requests resolve against it.
			getServer().addContext(new OctetString("public"));
			finishInit();
			run();
	        // Takes the SNMP4J configuration and security MIB groups out of the tree served to
	        // managers once the agent is running.
	        unregisterManagedObject(getSnmp4jLogMIB());
	        unregisterManagedObject(getSnmp4jConfigMIB());
	        unregisterManagedObject(getSnmpTargetMIB());
	        unregisterManagedObject(getSnmpCommunityMIB());
	        unregisterManagedObject(getSnmpNotificationMIB());
	        unregisterManagedObject(getUsmMIB());
	        unregisterManagedObject(getVacmMIB());
	        // Set before updateSnmpAgent, which would otherwise do nothing and leave the MIB
	        // values unfilled.
	        runningflag = true;
			updateSnmpAgent(agentinfo);
			return 0;
		} catch (IOException ex) {
			DebugCenter.putDebug("Failed to start service (SNMP Agent), address already in use.", 0);
			return agentinfo.agentPort;
		} catch (Exception e) {
			DebugCenter.putDebug("Exception happens while starting service (SNMP Agent).", 0);
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Does nothing unless running; it unregisters the remaining standard MIBs and the application
	 * MIB, then stops the base agent.
	 */
	public void stopSnmpAgent() {
		if (runningflag) {
			unregisterManagedObject(getSnmpv2MIB());
	        unregisterManagedObject(getSnmpFrameworkMIB());
	        unregisterManagedObject(getSnmpProxyMIB());
			v2MIB.unregisterMOs(server, null);
	        cc2kSysmgmtMib.unregisterMOs(server, null);
			this.stop();
			runningflag = false;
	    }
	}

	/**
	 * Copies the descriptive and port fields into the standard system MIB and the application
	 * scalars; users, communities and views are read only during startup, so changes to them here
	 * have no effect until a restart.
	 */
	public void updateSnmpAgent(SnmpAgentInfo agentinfo) {
		if (runningflag) {
	        this.agentinfo = agentinfo;
	    	v2MIB.setName(new OctetString(agentinfo.sysName));
	    	v2MIB.setContact(new OctetString(agentinfo.sysContact));
	    	v2MIB.setLocation(new OctetString(agentinfo.sysLocation));
	    	cc2kSysmgmtMib.getServerName().setValue(new OctetString(agentinfo.serverName));
	    	cc2kSysmgmtMib.getServerDescription().setValue(new OctetString(agentinfo.serverDescr));
	    	cc2kSysmgmtMib.getServerRole().setValue(new OctetString(agentinfo.serverRole));
	    	cc2kSysmgmtMib.getHttpPort().setValue(new Integer32(agentinfo.httpPort));
	    	cc2kSysmgmtMib.getHttpsPort().setValue(new Integer32(agentinfo.httpsPort));
	    	cc2kSysmgmtMib.getCcPort().setValue(new Integer32(agentinfo.ccPort));
	    	cc2kSysmgmtMib.getDevicePort().setValue(new Integer32(agentinfo.devicePort));
	    	cc2kSysmgmtMib.getViewerPort().setValue(new Integer32(agentinfo.viewerPort));
	    	cc2kSysmgmtMib.getProxyPort().setValue(new Integer32(agentinfo.proxyPort));
	    	cc2kSysmgmtMib.getProxyEnable().setValue(new Integer32(agentinfo.proxyEnable));
	    	cc2kSysmgmtMib.getProxyForce().setValue(new Integer32(agentinfo.proxyForce));
		}
	}

	/**
	 * Replaces the server table rows with the list given; the call is dropped while the agent is
	 * not running.
	 */
	public void updateServerTable(ArrayList<ExchangeServerInfo> serverlist)
	{
		if (runningflag) {
			cc2kSysmgmtMib.setServerEntry(serverlist);
		}
	}

	/**
	 * Same as updateServerTable, for the session rows.
	 */
	public void updateSessionTable(ArrayList<Session> sessionlist)
	{
		if (runningflag) {
			cc2kSysmgmtMib.setSessionEntry(sessionlist);
		}
	}

	public Cc2kSnmpAgent(File bcFile, File configFile) {
		super(bcFile, configFile, cmdprocessor);
		// sysDescr becomes the fixed prefix, then " - ", the OS name (empty if unset), the
		// architecture and the version; a missing os.arch or os.version is appended as the text
		// "null".
		StringBuffer descr = new StringBuffer("CC2000-SNMPAgent");
		descr.append(" - ");
		descr.append(System.getProperty("os.name", "")).append(" - ");
		descr.append(System.getProperty("os.arch")).append(" - ");
		descr.append(System.getProperty("os.version"));
		sysDescr = new OctetString(descr.toString());
		sysOID = new OID(Cc2kSnmpConstants.CC2K_Enterprise_OID);

		// Requests are handled on a pool of four worker threads, so up to four can run at once.
		agent.setWorkerPool(ThreadPool.create("RequestPool", 4));
	}

	/**
	 * Runs only when v3 is enabled and a user list exists. Every user gets a model-3 filter entry,
	 * but only exact, case-sensitive matches of level and protocol strings register a USM user,
	 * keyed to the local engine ID. An unknown level or protocol registers nothing, yet the filter
	 * entry stays. Example: "Auth,Priv" with "SHA" and "AES128" makes a user with AuthSHA and
	 * PrivAES128 and both passwords.
	 */
	protected void addUsmUser(USM usm) {
		
    	if (agentinfo.v3userList != null && agentinfo.v3Enable > 0) {
	    	for (int i = 0; i < agentinfo.v3userList.size(); i++) {
	    		SnmpAgentInfo.SNMPv3UserInfo info = agentinfo.v3userList.get(i);
	    		OctetString octname = new OctetString(info.userName);
	    		Integer model = new Integer(3);
	    		OctetString octaddr = new OctetString(info.nmsHostAddr);
	    		OctetString octmask = new OctetString(info.nmsHostMask);
	    		nameList.add(octname);
	    		secuList.add(model);
	    		addrList.add(octaddr);
	    		maskList.add(octmask);
		        // A NoAuth,NoPriv user is registered with no protocols or passwords.
		        if (info.secuLevel.equals("NoAuth,NoPriv")) {
			        UsmUser user = new UsmUser(new OctetString(info.userName), null, null, null, null);
			        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		        } else if (info.secuLevel.equals("Auth,NoPriv")) {
		    		if (info.authProtocol.equals("MD5")) {
				        UsmUser user = new UsmUser(new OctetString(info.userName), AuthMD5.ID,
				        								  new OctetString(info.authPassword), null, null);
				        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    		} else if (info.authProtocol.equals("SHA")) {
				        UsmUser user = new UsmUser(new OctetString(info.userName), AuthSHA.ID,
				        								  new OctetString(info.authPassword), null, null);
				        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    		}
		        } else if (info.secuLevel.equals("Auth,Priv")) {
		    		if (info.authProtocol.equals("MD5")) {
		    			if (info.privProtocol.equals("DES")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthMD5.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivDES.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			} else if (info.privProtocol.equals("AES128")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthMD5.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivAES128.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			} else if (info.privProtocol.equals("AES192")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthMD5.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivAES192.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			} else if (info.privProtocol.equals("AES256")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthMD5.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivAES256.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			}
		    		} else if (info.authProtocol.equals("SHA")) {
		    			if (info.privProtocol.equals("DES")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthSHA.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivDES.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			} else if (info.privProtocol.equals("AES128")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthSHA.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivAES128.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			} else if (info.privProtocol.equals("AES192")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthSHA.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivAES192.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			} else if (info.privProtocol.equals("AES256")) {
					        UsmUser user = new UsmUser(new OctetString(info.userName), AuthSHA.ID,
					        								  new OctetString(info.authPassword),
					        								  PrivAES256.ID, new OctetString(info.privPassword));
					        usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		    			}
		    		}
		        }
			}
    	}
	}

	@Override
	protected void addCommunities(SnmpCommunityMIB communityMIB) {
		// Runs only when v1/v2c is enabled. Names that are null or empty are skipped entirely.
		// Each remaining community adds two filter entries, for v1 and v2c, with the same address
		// and mask.
		if (agentinfo.v1v2cEnable > 0) {
	    	for (int i = 0; i < agentinfo.communityList.size(); i++) {
	    		SnmpAgentInfo.CommunityInfo info = agentinfo.communityList.get(i);
				if (info.commName != null && !info.commName.isEmpty()) {
		    		OctetString octname = new OctetString(info.commName);
		    		Integer model = new Integer(1);
		    		OctetString octaddr = new OctetString(info.nmsHostAddr);
		    		OctetString octmask = new OctetString(info.nmsHostMask);
		    		nameList.add(octname);
		    		secuList.add(model);
		    		addrList.add(octaddr);
		    		maskList.add(octmask);

		    		octname = new OctetString(info.commName);
		    		model = new Integer(2);
		    		octaddr = new OctetString(info.nmsHostAddr);
		    		octmask = new OctetString(info.nmsHostMask);
		    		nameList.add(octname);
		    		secuList.add(model);
		    		addrList.add(octaddr);
		    		maskList.add(octmask);

		    		// Level 1 maps the community to security name "rpublic" and level 2 to
		    		// "wpublic"; any other level adds only the filter entries and no community
		    		// row, so that community cannot match a row.
		    		if (info.accessLevel == 1) {
					    Variable[] com2sec = new Variable[] {
					            new OctetString(info.commName),
					            new OctetString("rpublic"), // security name
					            getAgent().getContextEngineID(), // local engine ID
					            new OctetString("public"), // default context name
					            new OctetString("public"), // transport tag
					            new Integer32(StorageType.nonVolatile), // storage type
					            new Integer32(RowStatus.active) // row status
					    };
					    // The row index is fixed per level ("read2public" or "write2public") and
					    // is not derived from the community name.
					    SnmpCommunityMIB.SnmpCommunityEntryRow row = communityMIB.getSnmpCommunityEntry().createRow(
					            new OctetString("read2public").toSubIndex(true), com2sec);
					    communityMIB.getSnmpCommunityEntry().addRow(row);
		    		} else if (info.accessLevel == 2) {
					    Variable[] com2sec = new Variable[] {
					            new OctetString(info.commName),
					            new OctetString("wpublic"), // security name
					            getAgent().getContextEngineID(), // local engine ID
					            new OctetString("public"), // default context name
					            new OctetString("public"), // transport tag
					            new Integer32(StorageType.nonVolatile), // storage type
					            new Integer32(RowStatus.active) // row status
					    };
					    SnmpCommunityMIB.SnmpCommunityEntryRow row = communityMIB.getSnmpCommunityEntry().createRow(
					            new OctetString("write2public").toSubIndex(true), com2sec);
					    communityMIB.getSnmpCommunityEntry().addRow(row);
		    		}
				}
	    	}
		}
	}

	@Override
	protected void addViews(VacmMIB vacm) {
	    // Groups the v1/v2c security names: "cpublic" goes to v1v2group, the level-1 "rpublic" to
	    // v1v2group4read and the level-2 "wpublic" to v1v2group4write, for both v1 and v2c.
	    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("cpublic"),
	            new OctetString("v1v2group"), StorageType.nonVolatile);
	    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("cpublic"),
	            new OctetString("v1v2group"), StorageType.nonVolatile);
	    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("rpublic"),
	            new OctetString("v1v2group4read"), StorageType.nonVolatile);
	    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("rpublic"),
	            new OctetString("v1v2group4read"), StorageType.nonVolatile);
	    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("wpublic"),
	            new OctetString("v1v2group4write"), StorageType.nonVolatile);
	    vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("wpublic"),
	            new OctetString("v1v2group4write"), StorageType.nonVolatile);
    	// Unlike addUsmUser, this does not check v3Enable: every listed user is placed in a group
    	// by exact level string: NoAuth,NoPriv goes to v3group4read, Auth,NoPriv to
    	// v3group4control and Auth,Priv to v3group4write.
    	if (agentinfo.v3userList != null) {
	    	for (int i = 0; i < agentinfo.v3userList.size(); i++) {
	    		SnmpAgentInfo.SNMPv3UserInfo info = agentinfo.v3userList.get(i);
		        if (info.secuLevel.equals("NoAuth,NoPriv")) {
				    vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(info.userName),
				            new OctetString("v3group4read"), StorageType.nonVolatile);
		        } else if (info.secuLevel.equals("Auth,NoPriv")) {
				    vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(info.userName),
				            new OctetString("v3group4control"), StorageType.nonVolatile);
		        } else if (info.secuLevel.equals("Auth,Priv")) {
				    vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(info.userName),
				            new OctetString("v3group4write"), StorageType.nonVolatile);
		        }
	    	}
    	}

	    // The v1/v2c access entries apply only in the exact context "public" and require no
	    // authentication; they differ in their views: full, read-only (writes excluded under 1.3),
	    // or writes limited to advancedWriteView.
	    vacm.addAccess(new OctetString("v1v2group"), new OctetString("public"),
	            SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT,
	            new OctetString("fullReadView"), new OctetString("fullWriteView"),
	            new OctetString("fullNotifyView"), StorageType.nonVolatile);

	    vacm.addAccess(new OctetString("v1v2group4read"), new OctetString("public"),
	            SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT,
	            new OctetString("fullReadView"), new OctetString("prohibitedWriteView"),
	            new OctetString("prohibitedNotifyView"), StorageType.nonVolatile);

	    vacm.addAccess(new OctetString("v1v2group4write"), new OctetString("public"),
	            SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT,
	            new OctetString("fullReadView"), new OctetString("advancedWriteView"),
	            new OctetString("advancedNotifyView"), StorageType.nonVolatile);

	    // The v3 entries use the default empty context. The read, control and write groups share
	    // one set of views, limited writes and notifications, and differ only in the minimum
	    // security level. Example: an Auth,NoPriv user may read all of 1.3 but write only under
	    // 1.3.6.1.2.1 and the enterprise subtree below.
	    vacm.addAccess(new OctetString("v3group"), new OctetString(),
	            SecurityModel.SECURITY_MODEL_USM, SecurityLevel.AUTH_PRIV, MutableVACM.VACM_MATCH_EXACT,
	            new OctetString("fullReadView"), new OctetString("fullWriteView"),
	            new OctetString("fullNotifyView"), StorageType.nonVolatile);

	    vacm.addAccess(new OctetString("v3group4read"), new OctetString(),
	            SecurityModel.SECURITY_MODEL_USM, SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT,
	            new OctetString("fullReadView"), new OctetString("advancedWriteView"),
	            new OctetString("advancedNotifyView"), StorageType.nonVolatile);

	    vacm.addAccess(new OctetString("v3group4control"), new OctetString(),
	            SecurityModel.SECURITY_MODEL_USM, SecurityLevel.AUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT,
	            new OctetString("fullReadView"), new OctetString("advancedWriteView"),
	            new OctetString("advancedNotifyView"), StorageType.nonVolatile);

	    vacm.addAccess(new OctetString("v3group4write"), new OctetString(),
	    		SecurityModel.SECURITY_MODEL_USM, SecurityLevel.AUTH_PRIV, MutableVACM.VACM_MATCH_EXACT,
	            new OctetString("fullReadView"), new OctetString("advancedWriteView"),
	            new OctetString("advancedNotifyView"), StorageType.nonVolatile);

	    // The full views include everything under 1.3.
	    vacm.addViewTreeFamily(new OctetString("fullReadView"), new OID("1.3"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    vacm.addViewTreeFamily(new OctetString("fullWriteView"), new OID("1.3"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    vacm.addViewTreeFamily(new OctetString("fullNotifyView"), new OID("1.3"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);

	    vacm.addViewTreeFamily(new OctetString("restrictedReadView"),
	            new OID("1.3.6.1.2"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    vacm.addViewTreeFamily(new OctetString("restrictedWriteView"),
	            new OID("1.3.6.1.2.1"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    vacm.addViewTreeFamily(new OctetString("restrictedNotifyView"),
	            new OID("1.3.6.1.2"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    vacm.addViewTreeFamily(new OctetString("restrictedNotifyView"),
	            new OID("1.3.6.1.6.3.1"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    
	    // Writes are allowed only under these two subtrees; both vacmViewIncluded families share
	    // one view name, so the view is their union.
	    vacm.addViewTreeFamily(new OctetString("advancedWriteView"),
	            new OID("1.3.6.1.2.1"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);

	    vacm.addViewTreeFamily(new OctetString("advancedWriteView"),
	            new OID("1.3.6.1.4.1.21317.1.2.1.1.1"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);

	    vacm.addViewTreeFamily(new OctetString("advancedNotifyView"),
	            new OID("1.3.6.1.2"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    vacm.addViewTreeFamily(new OctetString("advancedNotifyView"),
	            new OID("1.3.6.1.6.3.1"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);

	    // Excluding all of 1.3 means no object can be written through this view.
	    vacm.addViewTreeFamily(new OctetString("prohibitedWriteView"),
	            new OID("1.3"),
	            new OctetString(), VacmMIB.vacmViewExcluded,
	            StorageType.nonVolatile);

	    vacm.addViewTreeFamily(new OctetString("prohibitedNotifyView"),
	            new OID("1.3.6.1.2"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	    vacm.addViewTreeFamily(new OctetString("prohibitedNotifyView"),
	            new OID("1.3.6.1.6.3.1"),
	            new OctetString(), VacmMIB.vacmViewIncluded,
	            StorageType.nonVolatile);
	}

	@Override
	protected void addNotificationTargets(SnmpTargetMIB targetMIB,
	        SnmpNotificationMIB notificationMIB) {
		// Hands the four lists gathered by addUsmUser and addCommunities to the shared command
		// processor as its source-address filter.
		cmdprocessor.setSourceAddressFilterParams(nameList, secuList, addrList, maskList );
		
	    targetMIB.addDefaultTDomains();

	    // One UDP target at trapHost port 162, with a timeout of 200 (hundredths of a second in
	    // the target MIB, so two seconds) and one retry; its tag "notify" matches the notify entry
	    // below, and it uses the "v1v2cread" parameters.
	    targetMIB.addTargetAddress(new OctetString("v1v2creadfilter"),
	            TransportDomains.transportDomainUdpIpv4,
	            new OctetString(new UdpAddress(trapHost + "/162").getValue()),
	            200, 1,
	            new OctetString("notify"),
	            new OctetString("v1v2cread"),
	            StorageType.permanent);

	    // Notifications go out as v2c under security name "rpublic", which maps to v1v2group4read,
	    // so what is sent is limited to prohibitedNotifyView: the 1.3.6.1.2 and 1.3.6.1.6.3.1
	    // subtrees.
	    targetMIB.addTargetParams(new OctetString("v1v2cread"), MessageProcessingModel.MPv2c,
	            SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("rpublic"),
	            SecurityLevel.NOAUTH_NOPRIV, StorageType.permanent);

	    // Entry "default" selects every target tagged "notify" and sends informs, which expect an
	    // acknowledgement, not plain traps.
	    notificationMIB.addNotifyEntry(new OctetString("default"),
	            new OctetString("notify"),
	            SnmpNotificationMIB.SnmpNotifyTypeEnum.inform,
	            StorageType.permanent);
	}

	/**
	 * The application MIB must exist before the superclass call, because registerManagedObjects,
	 * reached from that call, registers it.
	 */
	protected void registerSnmpMIBs() {
		this.v2MIB = getSnmpv2MIB();
		cc2kSysmgmtMib = new Cc2kSysmgmtMib(DefaultMOFactory.getInstance(), this.listener);
		cc2kSysmgmtMib.setSnmpCommunityMIB(snmpCommunityMIB);
	    cc2kSysmgmtMib.setPrimaryProvider(defaultPersistenceProvider);
	    super.registerSnmpMIBs();
	}

	protected void unregisterSnmpMIBs(){
		cc2kSysmgmtMib.unregisterMOs(server, null);
		super.unregisterSnmpMIBs();
	}

	/**
	 * A failure here is printed and not rethrown, so startup goes on without the application MIB.
	 */
	protected void registerManagedObjects() {
		try {
			cc2kSysmgmtMib.registerMOs(server, null);
		}
	    catch (Exception e) {
			e.printStackTrace();
	    }
	}

	protected void unregisterManagedObjects() {
	}

	protected void initTransportMappings() throws IOException {
	    // A single transport, with its kind taken from the parsed address; GenericAddress.parse
	    // treats a plain "ip/port" as UDP.
	    transportMappings = new TransportMapping[1];
	    Address addr = GenericAddress.parse(address);
	    TransportMapping tm = TransportMappings.getInstance().createTransportMapping(addr);
	    transportMappings[0] = tm;
	}

	/**
	 * A duplicate registration is rethrown as an unchecked RuntimeException.
	 */
	public void registerManagedObject(ManagedObject mo) {
	    try {
	        server.register(mo, null);
	    } catch (DuplicateRegistrationException ex) {
	        throw new RuntimeException(ex);
	    }
	}

	public void unregisterManagedObject(MOGroup moGroup) {
	    // Unregisters the group from the context the base agent assigns to it.
	    moGroup.unregisterMOs(server, getContext(moGroup));
	}
	
	/**
	 * Opens a fresh UDP transport for each call and closes it through snmp.close(). The PDU is an
	 * enterprise-specific v1 trap with the given specific type and the model name, severity and
	 * message bindings. A v1 trap gets no reply, so the retries and timeout do not matter. Any
	 * exception is printed to stderr and not rethrown.
	 */
	public void sendv1Trap(String hostAddr, int port, String community, int specificType, String messageInfo) {
		try {
		    TransportMapping transport = new DefaultUdpTransportMapping();
		    transport.listen();

		    // Target
		    CommunityTarget target = new CommunityTarget();
		    target.setCommunity(new OctetString(community));
		    target.setVersion(SnmpConstants.version1);
		    target.setAddress(new UdpAddress(hostAddr + "/" + port));
		    target.setRetries(2);
		    target.setTimeout(5000);

		    PDUv1 pdu = new PDUv1();
		    pdu.setType(PDU.V1TRAP);
		    pdu.setEnterprise(new OID(Cc2kSnmpConstants.CC2K_Enterprise_OID));
		    pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		    // The JVM uptime from MyUtils is divided by ten to give the trap timestamp.
		    pdu.setTimestamp(MyUtils.getJVMUptime() / 10);
		    pdu.setSpecificTrap(specificType);
		    pdu.setAgentAddress(new IpAddress(hostAddr));

		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapModelName_OID), new OctetString("CC2000")));
		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapSeverity_OID), new OctetString("Normal")));
		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapMessage_OID), new OctetString(messageInfo)));

		    Snmp snmp = new Snmp(transport);
		    snmp.send(pdu, target);
		    snmp.close();
		    System.out.println("Sending v1 Trap to " + hostAddr + " on Port " + port);
		} catch(Exception e) {
		    System.err.println("Error in Sending v1 Trap to " + hostAddr + " on Port " + port);
		    System.err.println("Exception Message = " + e.getMessage());
		}
	}

	/**
	 * Same flow as sendv1Trap, for v2c. The bindings open with sysUpTime and snmpTrapOID, in the
	 * order a v2 trap PDU requires, and eventOid becomes the trap OID. A malformed eventOid throws
	 * inside the try and is only printed.
	 */
	public void sendv2cTrap(String hostAddr, int port, String community, String eventOid, String messageInfo) {
		try {
		    TransportMapping transport = new DefaultUdpTransportMapping();
		    transport.listen();

		    // Target
		    CommunityTarget target = new CommunityTarget();
		    target.setCommunity(new OctetString(community));
		    target.setVersion(SnmpConstants.version2c);
		    target.setAddress(new UdpAddress(hostAddr + "/" + port));
		    target.setRetries(2);
		    target.setTimeout(5000);

		    PDU pdu = new PDU();
		    pdu.setType(PDU.TRAP);
		    pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(MyUtils.getJVMUptime() / 10)));
		    pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(eventOid)));

		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapModelName_OID), new OctetString("CC2000")));
		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapSeverity_OID), new OctetString("Normal")));
		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapMessage_OID), new OctetString(messageInfo)));

		    Snmp snmp = new Snmp(transport);
		    snmp.send(pdu, target);
		    snmp.close();
		    System.out.println("Sending v2c Trap to " + hostAddr + " on Port " + port);
		} catch(Exception e) {
		    System.err.println("Error in Sending v2c Trap to " + hostAddr + " on Port " + port);
		    System.err.println("Exception Message = " + e.getMessage());
		}
	}

	/**
	 * Sends a v3 trap to the given host and port under the fixed security name "MD5DES",
	 * registered with the transport's USM below. It reads sysUpTime from the static v2MIB, so the
	 * agent must have registered its MIBs first. Only IOException is caught; runtime exceptions
	 * reach the caller.
	 */
	public void sendv3Trap( String hostAddr, int port, String userName,String password, String messageInfo) {
		try {
			TransportMapping transport = new DefaultUdpTransportMapping();
			transport.listen();

			//Target
			UserTarget target = new UserTarget();
			target.setAddress(new UdpAddress(hostAddr + "/" + port));
			target.setRetries(3);
			target.setTimeout(5000);
			target.setVersion(SnmpConstants.version3);
			target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
			target.setSecurityName(new OctetString("MD5DES"));

			//Create PDU for V3
			ScopedPDU pdu = new ScopedPDU();
			pdu.setType(PDU.TRAP);
			TimeTicks sysTime = v2MIB.getSysUpTime().get();
			pdu.add(new VariableBinding(SnmpConstants.sysUpTime, sysTime));
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, SnmpConstants.linkDown));
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress("10.0.0.26")));
			pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.1.1"), new Integer32(1)));
		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapModelName_OID), new OctetString("CC2000")));
		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapSeverity_OID), new OctetString("Normal")));
		    pdu.add(new VariableBinding(new OID(Cc2kSnmpConstants.CC2K_TrapMessage_OID), new OctetString(messageInfo)));

			//Send Request
			Snmp snmp = new Snmp(transport);
			USM usm = snmp.getUSM();
			// Adds this USM to the process-wide SecurityModels registry, not just to this Snmp
			// instance.
			SecurityModels.getInstance().addSecurityModel(usm);
			snmp.getUSM().addUser(new OctetString("MD5DES"),
	                  			  new UsmUser(new OctetString("MD5DES"),
               					  AuthMD5.ID,
               					  new OctetString("AUTH_PASSWORD_PLACEHOLDER"),
                   				  PrivDES.ID,
                   				  new OctetString("PRIV_PASSWORD_PLACEHOLDER")));
			ResponseEvent response = snmp.send(pdu, target);

			// A trap normally gets no response, so this loop prints bindings only when one does
			// arrive.
			if (response != null && response.getResponse() != null && response.getResponse().getVariableBindings() != null) {
				Vector vb = response.getResponse().getVariableBindings();
				for (int i = 0; i < vb.size(); i++) {
					VariableBinding var = (VariableBinding) vb.elementAt(i);
					System.out.println(var.getOid() + " : " + var.getVariable());
				}					
			}
			snmp.close();
			System.out.println("Sending v3 Trap to " + hostAddr + " on Port " + port);
		} catch (IOException e) {
            System.err.println("Error in Sending v3 Trap to " + hostAddr + " on Port " + port);
            System.err.println("Exception Message = " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
	    String host = "0.0.0.0";
	    int port = 161;
	    String listenAddress = host + "/" + port;
		if (MyUtils.listenPortConflictCheck(port)) {
			DebugCenter.putDebug("SNMP Agent listen port conflict - " + port, 0);
            System.exit(1);
		}
	    // Configure the Log4j utility to write all output to the console.
	    BasicConfigurator.configure();

	    try {
	        Cc2kSnmpAgent agent = new Cc2kSnmpAgent(
	                               new File("SNMPAgentBC.cfg"),
	                               new File("SNMPAgentConfig.cfg"));
	        // The address to listen on
	        agent.address = "0.0.0.0/161";
	        // init() reads the settings; the stand-alone agent serves community "public".
	        agent.agentinfo = new SnmpAgentInfo();
	        // agentinfo must be filled before init(), because the community and view callbacks
	        // read it during startup.
	        agent.agentinfo.v1v2cEnable = 1;
	        agent.agentinfo.AddOneCommunity("public", "0.0.0.0", 2);
	        agent.init();
	        agent.loadConfig(1);
	        agent.addShutdownHook();
	        agent.getServer().addContext(new OctetString("public"));
	        agent.finishInit();
	        
	        agent.run();

	        SNMPv2MIB v2MIB = agent.getSnmpv2MIB();
	    	v2MIB.setName(new OctetString("CC2000-TestAgent"));
	    	v2MIB.setContact(new OctetString("Sample Corp."));
	    	v2MIB.setLocation(new OctetString("Unit 1 - 100 Example Street, Sample City"));
	        agent.unregisterManagedObject(agent.getSnmp4jLogMIB());
	        agent.unregisterManagedObject(agent.getSnmp4jConfigMIB());
	        agent.unregisterManagedObject(agent.getSnmpTargetMIB());
	        agent.unregisterManagedObject(agent.getSnmpCommunityMIB());
	        agent.unregisterManagedObject(agent.getSnmpNotificationMIB());
	        agent.unregisterManagedObject(agent.getUsmMIB());
	        agent.unregisterManagedObject(agent.getVacmMIB());
	        
	        agent.sendv1Trap(trapHost, 162, "public", 230000, "User(adminitrator) logged in from 10.0.0.26");
	        agent.sendv2cTrap(trapHost, 162, "public", "1.3.6.1.4.1.21317.1.2.1", "User(adminitrator) logged in from 10.0.0.26");
	        // wait forever
	        try {
	            // Keeps the JVM alive so the agent threads keep serving; an interrupt ends the
	            // loop and main returns.
	            while (true) {
	                Thread.sleep(1000);
	            }
	        } catch (InterruptedException ex) {
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
       }
	}
}
