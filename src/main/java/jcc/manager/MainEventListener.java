/*
 * Declares the full set of calls a central manager object must provide, grouped by the file's own
 * section comments into device-side, web and internal, launcher and viewer, exchange-server peer,
 * synchronous task, SNMP and a final unlabeled block. The interface holds no state and no code:
 * every method is abstract, so the implementing class decides ordering, threading and error
 * handling. Most calls return an int code, a record object or an untyped array, while void calls
 * report nothing back. With no default methods, every member added here must be implemented by
 * every concrete implementing class.
 */
package jcc.manager;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import jcc.manager.snmpagent.SnmpAgentInfo;
import jcc.manager.snmpmanager.SnmpManagerInfo;

/**
 * Every member is implicitly public and abstract, so the explicit public modifiers change nothing.
 * Parameter names here do not bind implementers; only types and order do, so reordering parameters
 * breaks every caller even when the types line up.
 */
public interface MainEventListener 
{
    /**
     * A new connection arrives as an int id plus the raw java.net.Socket, while its end is
     * reported as a SocketUser, so the two ends of a connection's life use different types.
     */
    public void acceptConnection(int socketID, Socket sock);
    public void closedConnection(SocketUser sockuser);
    public void masterDisconnect(String serverID);
    /**
     * Both promotion calls name the server by a String id; only promoteRole2Master carries the
     * boolean notify flag.
     */
    public void promoteRole2Master(String serverID,boolean shouldnotify);
    public void promoteMyself2Master(String szServerID);
    
    //device side operation
    public int d2cReportDeviceInformation(ProtocolData proData, DeviceInformation udev, DeviceUser sockuser);
    /**
     * Same parameter list and int return as d2cReportDeviceInformation, so calling the wrong one
     * of the pair still compiles.
     */
    public int d2cUpdateDeviceInformation(ProtocolData proData, DeviceInformation udev, DeviceUser sockuser);
    /**
     * Three online-device lookups share this shape: this one and i2cGetOnlineDevice4PLC take only
     * the byte[] address, while e2cGetOnlineDevice4PLC also takes a String server id.
     */
    public DeviceInformation d2cGetOnlineDevice4PLC(byte[] udevmac);
    public DeviceInformation d2cTimeSync(byte[] usmac, int gmt);
    /**
     * d2cSendLog and d2cSendSessionHistory share their first four parameters and differ only in
     * the trailing ints: facility and severity here, a single sequence there.
     */
    public int d2cSendLog(byte[] usmac, int gmt, byte[] data, byte[] portid, int facility, int severity);
    public int d2cSendSessionHistory(byte[] usmac, int gmt, byte[] data, byte[] portid, int sequence);
    /**
     * Three byte[] arguments, content, mail and oid, sit side by side after mac and gmt; swapping
     * any two still type-checks, so call sites must follow this order exactly.
     */
    public int d2cEventTrap(byte[] mac, int gmt, byte[] content, byte[] mail, byte[] oid, int facility, int severity);
    public int d2cOnlineRefresh(DeviceInformation udev);
    public DeviceInformation d2cGetTemplateFiles(byte[] mac, int spaceSize);
    /**
     * Whether the device already exists is decided by the caller and handed in as dev_exist,
     * alongside the device record.
     */
    public void d2cUpdateDevInstallInfo4PLC(byte[] udevmac, DeviceInformation udev, boolean dev_exist);
    public byte[] d2cGetRedundantCCServers(DeviceInformation dev);
    //Web/Internal interface
    public DeviceInformation i2cGetDevice(byte[] mac);
    public DeviceInformation i2cGetOnlineDevice4PLC(byte[] mac);
    public LicenseInfo i2cGetLicenseInformation();
    //authentication
    public int i2cUserLogin(Session session);
    //first filter for normal operation!
    public DeviceInformation i2cGetDeviceInfo(int session, byte[] mac);
    //device function invoking
    public String i2cGetNetworkBridgeInfo(String httpServerIp, String serverID);
    /**
     * i2cKillSession and i2cGetActiveSessionsInfo take the same (int sid, int sessionid, String
     * servID) triple; the two adjacent ints can be swapped without a compile error.
     */
    public int i2cKillSession(int sid, int sessionid, String servID);
    public Session i2cLogoutSession(int sessionid, int timeouttype);
    public Session i2cGetSessionStatus(int sessionid);
    public int i2cRefreshSession(int sessionid);
    public int i2cChangePassword(String username, String oldpassword, String newpassword);
    public Object[] i2cGetActiveSessionsInfo(int sid, int sessionid, String servID);
    public DeviceInformation i2cLoginDevice4PLC(int session, String szServerID, byte[] mac);
    /**
     * The trailing byte[] shrOK sits beside byte[] param with no type difference between them;
     * i2cSetDevRedundantPortStatus repeats this pair after its extra rack, port and status ints.
     */
    public int i2cSetDeviceStatusByPLC(int session, String szServerID, byte[] mac, int rack, byte[] param, byte[] shrOK);//for PLC!
    public ProxyParameter i2cGetDeviceViewerParameters(int sid, byte[] deviceid);//for device viewer!
    public ProxyParameter i2cGetServerLoginParameters(int sessionID, String remoteServID);//for server viewer!
    public String i2cGetDeviceViewerSettings(int sessionID);
    public DeviceInformation i2cLoginDeviceDirectAccess(int protocol, int sessionID, int type, int port, String remoteServID, byte[] mac);
    public int i2cSetDevRedundantPortStatus(int session, String szServerID, byte[] mac, int rack, int port, int status, byte[] param, byte[] shrOK);
    public int i2cUpdateServerSettings(int sessionID, String remoteServID, int mflag);//to update server settings!
    public int i2cDeleteServer(int sessionID, String remoteServID, int mflag);//delete server
    public int i2cPromoteServer(int sessionID, String fromRemoteServID, int role);//promote current server
    public int i2cRestartServer(int ClientHandle, String szID, int port);//restart server
    /**
     * Two pairs of adjacent same-typed parameters, iMPT and iHPT as ints and szSevIP and szName as
     * Strings, can be swapped at a call site without a compile error.
     */
    public int i2cRegisterServerInfo(int iRegToFlag, String szSevID, int iMPT, int iHPT, String szSevIP, String szName);//register info
    public int i2cTaskRequest(int typ, String ip, int port, int tid, String dev_id, String p1);
    public int i2cBroadcastCCSetings2Device(int status);
    public int i2cMulticastCCSetings2Device(int status, String multicastipaddress);
    public int i2cResetLdapServiceNow();
    public int i2cResetWebServiceNow();
    public int i2cResetExchangeServiceNow(int errortype);
    public int i2cInformServletNow();
    public void i2cPushDeviceName2DeviceNow(byte[] targetdDID, String devicename);
    /**
     * This method and i2cPassDeviceName2CCServerNow take identical parameters (byte[] addr, String
     * name, int port), so only the method name separates them.
     */
    public void passDeviceName2CCServer(byte[] addr, String name, int port);
    public void i2cPassDeviceName2CCServerNow(byte[] addr, String name, int port);
    public int i2cBroadcastLicenseAutoDetect();
    /**
     * Three byte[] arguments come first, then int option and the String addresses with slavePort
     * between localIP and outgoIP; mixing up the two IP strings still compiles.
     */
    public int i2cLicenseLegalityCheck(byte[] deviceid, byte[] lockPort, byte[] lockUser, int option, String localIP, int slavePort, String outgoIP);
    public int i2cStartNTPClient();
    public int i2cUpdateNTPSettings(boolean enableNTP, String szNTPSevIP1, String szNTPSevIP2, int interval);
    /**
     * Both the push and pull flags are declared in the order 0, 2, 1, so a caller passing them in
     * numeric order swaps settings 1 and 2.
     */
    public void i2cUpdateNamePushPullSettings(boolean pushEnable, boolean pushSetting0, boolean pushSetting2, boolean pushSetting1, boolean pullEnable, boolean pullSetting0, boolean pullSetting2, boolean pullSetting1);
    public int i2cEmailOutIP4PPP(String mailFrom, String mailto);
    public int i2cSyncNameWithDevice(int sessionID, String dnOld, byte[] targetdDID, ArrayList<String> kwd, ArrayList<String> v);
    public int i2cAddMonitorGenericDevice(GenericDevInfo gdev);
    public int i2cUpdateMonitorGenericDevice(GenericDevInfo gdev);
    public int i2cDeleteMonitorGenericDevice(String szDID);
    public int i2cReportGenericDevice(GenericDevInfo devinfo, int iGenericReportType);
    public int i2cUpdateGenericDevice(int iStatus, String szDeviceID, String szInstanceInfo);
    public ProxyParameter i2cGetGenericDeviceStatus(int uid, String devuid, String devip, int devport);
    public ProxyParameter i2cGetGenericDeviceViewerParameters(int uid, String devuid, String devip, int devport, String mainsvid, int condition);
    public GenericDevInfo i2cGetGenericDeviceInstallInfo(String uid);
    public GenericDevInfo i2cGetMonitorGenericDevice(String uid);
    public GenericDevInfo i2cGetOnlineGenericDevice(String uid);
    /**
     * Object[] returns here and elsewhere carry no element type, so callers must cast each
     * element, and a wrong cast fails only at run time with ClassCastException.
     */
    public Object[] i2cGetOnlineGenericDevices();
    public void i2cUpdateTaskStatusNow(String systemID, String serverconnect, int taskid, byte[] data);
    public void i2cUpdateTaskStatusServerRegister(String systemID, String serverconnect, int taskid, byte[] data);
    public int i2cPollingGenericDeviceStatus(String szDID);
    public int i2cSetRedundantCCServers(int includeNIO);
    public boolean isRegisteredDevice(byte[] mac);
    public int i2cCheckRegisteredGenericDevice(String devip, int dtype, String dsubtype);
    public ExchangeServerInfo i2cGetOnlineCCServerInfo(String id);
    public String i2cSetRemoteGenericDeviceOP(String servID, int sessionID, String deviceAddress, String userDu, int passwd, String op);
    public ArrayList<Session> i2cGetAllOnlineSessions(int sessionuid);
    public ArrayList<MessageRecord> i2cSendMessage2OnineUser(String senderinfo, String usernames, String message);
    public void e2cChatMessageExchange(ExchangeServerInfo esi, byte[] datacontent, boolean fromclient);
    public ArrayList<MessageRecord> i2cGetMyMessageBoard(int sessionuid);
    public void i2cClearMyMessageBoard(int sessionuid);
    public int i2cGetNewMessageFlag(int sessionuid);
    
    //launcher(applet)
    public int v2cLauncherKeepAlive(int uid);
    /**
     * Launcher registration and lookup are keyed by a single int uid, while the viewer calls below
     * use a pair of ints.
     */
    public int v2cLauncherRegister(int uid, Launcher launcher);
    public Launcher v2cGetLauncher(int uid);
    public int i2cPassLauncherPara(int uid, int vid, String info);
    public byte[] i2cGetLauncherInfo(int uid, int vid, String info);
    //viewer(applet)
    public int i2cViewerRegister(int uid, int vid, Viewer viewer);
    public int i2cViewerPush2Top(int SID, int VID);
    public int i2cEndViewerConnection(int SID, int VID, String reason);
    public Viewer v2cGetViewer(int uid, int vid);//get viewer!
    public UserPreference v2cGetViewerUserPreference(Viewer viewer);//user preference!
    public void v2cViewerConnect(Viewer viewer);//viewer connect!
    public Object[] v2cGetViewerPortInfo(int uid, int vid, String did);
    public SecurityData v2cGetViewerSecurityData(int uid, int vid, String did);
    public int v2cViewerKeepAlive(int uid, int vid);
    public int v2cViewerDisconnect(int uid, int vid);
    /**
     * Returns a raw ArrayList, as do the getStatic methods further down, so each element reads as
     * Object and assigning the list to a typed ArrayList gives an unchecked warning.
     */
    public ArrayList v2cGetActiveViewersInfo(int uid, int vid);
    public int v2cViewerMessageBoard(int uid, int vid, String msg, int toUID, int toVID, String toSVRID, byte[] data);
    public int v2cViewerSetPortStatus(int uid, int vid, int status, String szDID, String szMAC, int nParam, byte[] pdata);
    public int v2cViewerSetStatus(int uid, int vid, int status, String msg);
    public byte[] v2cGetSystemMacro(int uid, int vid);
    public int v2cSetSystemMacro(int uid, int vid, int op, Macro macro);
    public byte[] v2cGetUserMacro(int uid, int vid);
    public int v2cSetUserMacro(int SID, int VID, int MID, Macro macro);
    public int v2cMacFiltering(int SID, int VID, String mac, String ip);
    public int v2cViewerRepaintWindow(int uid, int vid, int screenWidth, int screenHeight);
    public int v2cPowerportOperation(int SID, int VID, int OP, String PI);
    public int v2cGetPowerportStatus(int SID, String PI);
    public PowerportInfo v2cGetPowerportInfo(int SID, int VID);
    public Object[] getUnregisterDevices(int uid);
    public int i2cSetRegisteredDeviceInformation(int sessionid, byte[] mac, int ddsr);//device accept or ignore in web interface!
    public int i2cDeleteDevice(int sessionid, byte[] mac, String remoteServID);//admin delete the device!
    public int i2cUpgradeAuthKeyInfo(int DO, String pw); //authkey upgrade
    public ExchangeServerInfo i2cGetCCServerStatus(int uid, String remoteServID);
    public Object[] getAllOnlineDevices(int sessionid);
    /**
     * Declared with the concrete HashMap type keyed by String rather than Map, so every
     * implementation must return that class or a subclass.
     */
    public HashMap<String, DeviceInformation> getOnlineDeviceIPMap();
    /**
     * Locking, unlocking and checking all name the port by the same String id; only locking takes
     * an int expiration.
     */
    public int i2cLockPortStatus(String lockingPortID, int expiration);
    public int i2cUnlockPortStatus(String unlockingPortID);
    public boolean i2cCheckPortLockStatus(String PortID);
    public void setLockingPortInfo(ProtocolData data);
    public byte[] getStaticLockingPortList(String ServerID);
    public void e2cLockUnlockPortStatus(ExchangeServerInfo server, byte[] buf, boolean IsFromRemoteServer);

    //basic functions
    public int getLocalServerRunningRole();
    public boolean isLocalMasterRunning();
    public ExchangeServerInfo getLocalServerInfo();
    public ExchangeServerInfo getMasterServerInfo();
    public byte[] getLocalServerID();
    public String getDBLocalServerID();
    public Object[] getRemoteExchangeServers();
    public String[] getAllExchangeServersFromDB();
    /**
     * Each getStatic method takes a String id and returns a raw list, and its matching set method
     * takes a ProtocolData and returns a single record (DeviceInformation, Session or Viewer); the
     * generic-device pairs below follow the same shape.
     */
    public ArrayList getStaticOnlineDeviceInfo(String SVID);
    public DeviceInformation setOnlineDeviceInformation(ProtocolData prto);
    /**
     * The delay is passed as int ltime; its unit is not fixed by the signature.
     */
    public void setOnlineDeviceInformationAfterDelay(int ltime, String SVID, DeviceInformation devInfo);
    public ArrayList getStaticActiveSessionInfo(String clusterID);
    public Session setActiveSessionInformation(ProtocolData data);
    public ArrayList getStaticActiveViewerInfo(String clusterID);
    public Viewer setActiveViewerInformation(ProtocolData data);
    
    //generic device
    public ArrayList getStaticOnlineGenericDevInfo(String SVID);
    public GenericDevInfo setOnlineGenericDevInfo(ProtocolData protocoldata);
    public ArrayList getStaticMonitorGenericDevice(String szSVID);
    public GenericDevInfo setMonitorGenericDevice(ProtocolData data);

    //exchange server peer!
    public int d2cFWD2NextServer(byte[] PDU_BYTE, int offset, int NumBytes);
    /**
     * This overload adds byte[] addData; Java picks the overload by argument count, so passing
     * null for addData still selects this form, and v2cFWD2NextServer pairs the same way.
     */
    public int d2cFWD2NextServer(byte[] PDU_BYTE, int offset, int NumBytes, byte[] addData);
    /**
     * Here the target is chosen by an int id, and e2cFWD2NextServer takes a String server id as
     * its first argument, while the d2c and v2c forms name no target.
     */
    public int i2cFWD2NextServer(byte[] pBuf, int offset, int iLength, int targetid);
    public int e2cFWD2NextServer(String szEXCSvrID, byte[] bpData, int offset, int len);
    public int v2cFWD2NextServer(byte[] bpData, int offset, int len);
    public int v2cFWD2NextServer(byte[] bpData, int offset, int len, byte[] addData);
    public int e2cReportServerInfo(ExchangeServerInfo exchangeserverinfo, boolean bUpdate2AllCCServers);
    public int e2cUpdateServerInfo(ExchangeServerInfo srvinfo, boolean bSync2CC);
    public int e2cReportDeviceInformation(ProtocolData protocolData, DeviceInformation devInfo);
    public int e2cUpdateDeviceInformation(ProtocolData protocolData, DeviceInformation devInfo);
    public DeviceInformation e2cGetOnlineDevice4PLC(byte[] mac, String szServerID);
    public void e2cUpdateDevInstallInfo4PLC(byte[] info, String szServerID);
    public int e2cUserLogin(Session session, String szServerID);
    public int e2cLogoutSession(int iSessionID, int reserved, String szServerID);
    public DeviceInformation e2cLogoutDevice(byte[] mac, String szServerID);
    public int e2cKillSession(int iType, int iSessionID, String szServerID, String szServerSID);
    public void e2cAutoRegisteration(ExchangeServerInfo remoteServer);
    public void e2cCCServersSynchronization(String syncList, int listCount);
    public int e2cViewerConnect(Viewer viewer, String GroupID);
    public int e2cViewerDisconnect(Viewer viewer, String GroupID);
    /**
     * Several peer methods end in a boolean (bSend2Others, bforward, bReset, updateDB), so a bare
     * true or false at a call site needs checking against the parameter name here.
     */
    public void e2cUpdateNamePushPullSettings(ExchangeServerInfo remote, boolean bSend2Others);
    public void e2cUpdateNamePushPullData(ExchangeServerInfo remote, byte[] bdata, boolean bSend2Others);
    public void e2cAddMonitorGenericDevice(ExchangeServerInfo source, byte[] data, boolean bforward);
    public void e2cReportGenericDevice(ExchangeServerInfo svrinfo, byte[] data, boolean bReset);
    public void e2cUpdateTaskStatus(ExchangeServerInfo ccServer, byte[] data, boolean updateDB);
    public void e2cRebuildCCNetwork(int iType, int waitTime);
    public int e2cResetDeviceDongleID(byte[] mac, String devser);
    public int e2cRemoveSlaveMonitorOnlineGenericDevice(String svid);
    public int updateDeviceStatus4PLC(byte[] did, byte[] status, int isUpdate, String serverType);
    public String updateDeviceInstall4PLC(byte[] oldinstall, byte[] newinstall, String id, String ipheader, String nat, DeviceInformation dev);
    public byte[] getNamePushPullSettings();
    public int updateDeviceMonitoringInfo(byte[] dDID, byte[] monitinfo, int tableflag, String devicetype);
    public void clearMonitorGenericeDeviceList();
    public void clearOnlineGenericeDeviceInfo();
    public GenericDevInfo getMonitGenericDevice(String szDID);
    public byte[] getViewerPortInfo(Viewer vsi);
    
    //for Synchronous Task Function
    public int t2cSynchTaskFinish(int resetType, String lsid);
    public int t2cUserLogin(String username, String pswd);
    public int t2cSetDeviceStatus(int sn, String nid, String sd);
    public int t2cFirmwareUpgrade(int sn, String nid, String dirname, String startfile, String filelist);
    public byte[] t2cBackupConfigAccountInfo(int sn, String nid, String prefix, String username);
    public int t2cRestoreConfigAccountInfo(int session, String DeviceIDs, String szusername, String szpassword, byte[] configinfo);
    public DeviceInformation t2cGetOnlineDeviceByDID(String nid);
    public byte[] t2cGetDeviceStatus(String nid);
    public int t2cSetDevRedundantPortStatus(int sn, String nid, int portID, int redundantID, String sd);
    public int t2cCheckRemoteCCServerStatus(String ccsvr);
    public int t2cUpgradeAuthKeyInfo(int didx, String status, int option);
    public String t2cGetDeviceFWVersion(String nid);
    public DeviceInformation t2cGetOnlineDeviceByMAC(String did);
    public int t2cTaskStatusUpdate(int tskid, byte[] data);
    public ExchangeServerInfo t2cGetCCServerInfo(String serverID);
    
    //ip list info
    public void i2cUpdateServerRunningIPList(int success);
    /**
     * The int argument is named includeRemote, but how its values are read is left to the
     * implementation.
     */
    public ArrayList<String> i2cGetServerRunningIPList(int includeRemote);
    /**
     * The running IP list arrives from a peer server as raw bytes with a forward flag, while
     * i2cGetServerRunningIPList hands it out as a list of Strings.
     */
    public void e2cUpdateServerRunningIPList(ExchangeServerInfo server, byte[] ldata, boolean bforward);
    
    //for SNMP management
    public String s2cGetDeviceMAC(String nid);
    public String s2cGetDevicePortID(String nid);
    public int s2cGetSystemMacroID(String szPortID, int flag);
    public DeviceInformation s2cGetDeviceFirmwareUpgradeInfo(int sessionID, String mac);
    
    //for unsupport device checking
    public boolean isSupportDevice(String version);
    /**
     * isSupportDevice is overloaded on String version and byte[] mac, so a literal null argument
     * is ambiguous and fails to compile without a cast.
     */
    public boolean isSupportDevice(byte[] mac);
    public Object[] getUnsupportDevices(int sessionid);
    public Object[] getLocalOnlineDevices(int sessionid);
    public boolean e2cAddUnsupportCCServer(ExchangeServerInfo remote, int isremote);
    public void e2cRemoveUnsupportCCServer(String theServID);
    public SnmpAgentInfo getSnmpAgentInfo(int resetFlag);
    public ArrayList<ExchangeServerInfo> getServerList4SnmpAgent();
    public ArrayList<Session> getSessionList4SnmpAgent();
    public SnmpManagerInfo getSnmpManagerInfo();
    public int SnmpSetServerName(String name);
    public int SnmpSetServerDescription(String description);
    
    /**
     * Server info in these calls travels as raw bytes: g2cGetLocalServerInfo returns it,
     * g2cAddRemoteServerInfo takes it with a String address, and g2cEnumerateCCServers returns an
     * untyped Object[].
     */
    public byte[] g2cGetLocalServerInfo();
    public void g2cAddRemoteServerInfo(String addressIP, byte[] buf);
    public Object[] g2cEnumerateCCServers();
}
