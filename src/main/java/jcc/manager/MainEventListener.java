package jcc.manager;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import jcc.manager.snmpagent.SnmpAgentInfo;
import jcc.manager.snmpmanager.SnmpManagerInfo;

/**
 * Every implementation must supply all of these methods, so a method added here breaks each
 * implementing class until it is implemented there too.
 */
public interface MainEventListener 
{
    public void acceptConnection(int zone, Socket newsock);
    public void closedConnection(SocketUser socket);
    public void masterDisconnect(String remoteServerID);
    public void promoteRole2Master(String remoteServerID,boolean isReport);
    public void promoteMyself2Master(String remoteServerID);
    
    //device side operation
    public int d2cReportDeviceInformation(ProtocolData protocolData, DeviceInformation newDevice, DeviceUser ndu);
    public int d2cUpdateDeviceInformation(ProtocolData protocolData, DeviceInformation newDevice, DeviceUser ndu);
    /**
     * Device ids and MACs travel as byte[] references, so an implementation that keeps or edits
     * the array shares those changes with the caller.
     */
    public DeviceInformation d2cGetOnlineDevice4PLC(byte[] deviceid);
    public DeviceInformation d2cTimeSync(byte[] deviceid, int devicePID);
    public int d2cSendLog(byte[] data, int isSync, byte[] deviceid, byte[] portid, int logPID, int eventGroupID);
    public int d2cSendSessionHistory(byte[] data, int des, byte[] deviceid, byte[] portid, int EventID);
    public int d2cEventTrap(byte[] data, int loglength, byte[] deviceid, byte[] portid, byte[] trapOID, int deviceLoginSrc, int deviceLoginPort);
    public int d2cOnlineRefresh(DeviceInformation currentOnlineDevice);
    public DeviceInformation d2cGetTemplateFiles(byte[] deviceid, int PID);
    public void d2cUpdateDevInstallInfo4PLC(byte[] deviceid, DeviceInformation nodi, boolean updateSupInfo);
    public byte[] d2cGetRedundantCCServers(DeviceInformation redundantDevice);
    //Web/Internal interface
    public DeviceInformation i2cGetDevice(byte[] mac);
    /**
     * Same parameters and return type as d2cGetOnlineDevice4PLC. Implementations can handle the
     * two sides apart, but callers cannot tell them apart by signature.
     */
    public DeviceInformation i2cGetOnlineDevice4PLC(byte[] deviceid);
    public LicenseInfo i2cGetLicenseInformation();
    //authentication
    public int i2cUserLogin(Session SessInfo);
    //first filter for normal operation!
    public DeviceInformation i2cGetDeviceInfo(int requestSrc, byte[] id);
    //device function invoking
    public String i2cGetNetworkBridgeInfo(String deviceid, String currentuser);
    public int i2cKillSession(int uid, int mif, String devid);
    public Session i2cLogoutSession(int src, int mid);
    public Session i2cGetSessionStatus(int usrid);
    public int i2cRefreshSession(int usrid);
    public int i2cChangePassword(String userpass, String username, String devid);
    /**
     * Object[] gives no element type, so callers must cast each entry and agree with the
     * implementation on what each position holds.
     */
    public Object[] i2cGetActiveSessionsInfo(int config, int userid, String userpass);
    public DeviceInformation i2cLoginDevice4PLC(int requestSrc, String deviceid, byte[] mac);
    public int i2cSetDeviceStatusByPLC(int reply, String deviceid, byte[] mac, int LED, byte[] lockPort, byte[] lockUser);//for PLC!
    public ProxyParameter i2cGetDeviceViewerParameters(int requestSrc, byte[] id);//for device viewer!
    public ProxyParameter i2cGetServerLoginParameters(int requestSrc, String id);//for server viewer!
    public String i2cGetDeviceViewerSettings(int requestSrc);
    public DeviceInformation i2cLoginDeviceDirectAccess(int requestSrc, int acctype, int lan, int wan, String username, byte[] mac);
    public int i2cSetDevRedundantPortStatus(int status, String deviceid, byte[] mac, int portid, int activePortID, int option, byte[] lockPort, byte[] lockUser);
    public int i2cUpdateServerSettings(int DO, String oldAddr, int oldSessionPort);//to update server settings!
    public int i2cDeleteServer(int DO, String oldAddr, int oldSessionPort);//delete server
    public int i2cPromoteServer(int DO, String oldAddr, int oldSessionPort);//promote current server
    public int i2cRestartServer(int DO, String oldAddr, int oldSessionPort);//restart server
    public int i2cRegisterServerInfo(int DO, String oldAddr, int oldSessionPort, int confPW, String localIP, String outgoIP);//register info
    public int i2cTaskRequest(int dest, String oldAddr, int oldSessionPort, int taskpid, String filename, String prefix);
    public int i2cBroadcastCCSetings2Device(int mif);
    public int i2cMulticastCCSetings2Device(int mif, String devid);
    public int i2cResetLdapServiceNow();
    public int i2cResetWebServiceNow();
    public int i2cResetExchangeServiceNow(int mif);
    public int i2cInformServletNow();
    public void i2cPushDeviceName2DeviceNow(byte[] deviceid, String portid);
    public void passDeviceName2CCServer(byte[] devid, String portid, int mif);
    public void i2cPassDeviceName2CCServerNow(byte[] devid, String portid, int mif);
    public int i2cBroadcastLicenseAutoDetect();
    public int i2cLicenseLegalityCheck(byte[] deviceid, byte[] lockPort, byte[] lockUser, int option, String localIP, int slavePort, String outgoIP);
    public int i2cStartNTPClient();
    public int i2cUpdateNTPSettings(boolean able, String namip, String interval, int countdown);
    public void i2cUpdateNamePushPullSettings(boolean ppPN, boolean ppSN, boolean ppEM, boolean ppKVM, boolean plPN, boolean plSN, boolean plEM, boolean plKVM);
    public int i2cEmailOutIP4PPP(String mailAddr, String message);
    /**
     * The two ArrayList<String> arguments are passed by reference, so additions or removals made
     * by the implementation are visible to the caller afterwards.
     */
    public int i2cSyncNameWithDevice(int useOPT, String devserial, byte[] uparr, ArrayList<String> uplist, ArrayList<String> knlist);
    public int i2cAddMonitorGenericDevice(GenericDevInfo infor);
    public int i2cUpdateMonitorGenericDevice(GenericDevInfo infor);
    public int i2cDeleteMonitorGenericDevice(String devser);
    public int i2cReportGenericDevice(GenericDevInfo infor, int ctt);
    public int i2cUpdateGenericDevice(int qpr, String pid, String uid);
    public ProxyParameter i2cGetGenericDeviceStatus(int cfg, String pid, String uid, int dpp);
    public ProxyParameter i2cGetGenericDeviceViewerParameters(int cfg, String pid, String uid, int acctype, String token, int stym);
    public GenericDevInfo i2cGetGenericDeviceInstallInfo(String devser);
    public GenericDevInfo i2cGetMonitorGenericDevice(String devser);
    public GenericDevInfo i2cGetOnlineGenericDevice(String devser);
    public Object[] i2cGetOnlineGenericDevices();
    public void i2cUpdateTaskStatusNow(String tid, String resp, int errid, byte[] pmac);
    public void i2cUpdateTaskStatusServerRegister(String tid, String resp, int errid, byte[] sset);
    public int i2cPollingGenericDeviceStatus(String devserrack);
    public int i2cSetRedundantCCServers(int cmd);
    public boolean isRegisteredDevice(byte[] mac);
    public int i2cCheckRegisteredGenericDevice(String devser, int denfid, String croot);
    public ExchangeServerInfo i2cGetOnlineCCServerInfo(String info);
    public String i2cSetRemoteGenericDeviceOP(String devid, int portid, String nrm, String dom, int repeat, String info);
    public ArrayList<Session> i2cGetAllOnlineSessions(int type);
    public ArrayList<MessageRecord> i2cSendMessage2OnineUser(String sender, String revs, String words);
    public void e2cChatMessageExchange(ExchangeServerInfo sender, byte[] dtt, boolean status);
    public ArrayList<MessageRecord> i2cGetMyMessageBoard(int userid);
    public void i2cClearMyMessageBoard(int userid);
    public int i2cGetNewMessageFlag(int userid);
    
    //launcher(applet)
    public int v2cLauncherKeepAlive(int proxyid);
    public int v2cLauncherRegister(int lchtype, Launcher nainfo);
    public Launcher v2cGetLauncher(int usrid);
    public int i2cPassLauncherPara(int usrid, int lchtype, String nailma);
    public byte[] i2cGetLauncherInfo(int launchtp, int appletID, String url);
    //viewer(applet)
    public int i2cViewerRegister(int accid, int acctype, Viewer newinfo);
    public int i2cViewerPush2Top(int accid, int acctype);
    public int i2cEndViewerConnection(int usrid, int appletID, String url);
    public Viewer v2cGetViewer(int lsttp, int referID);//get viewer!
    public UserPreference v2cGetViewerUserPreference(Viewer vw);//user preference!
    public void v2cViewerConnect(Viewer vw);//viewer connect!
    public Object[] v2cGetViewerPortInfo(int mcf, int appletID, String instructionName);
    public SecurityData v2cGetViewerSecurityData(int viewerseq, int dctyp, String linkpt);
    public int v2cViewerKeepAlive(int optcd, int ptype);
    public int v2cViewerDisconnect(int mulvar, int condition);
    /**
     * Raw ArrayList: the element type is unchecked at compile time, and a wrong cast by a caller
     * fails only at run time.
     */
    public ArrayList v2cGetActiveViewersInfo(int usrmod, int simtyp);
    public int v2cViewerMessageBoard(int requestid, int useropt, String devname, int safelevel, int acctype, String userchat, byte[] dmac);
    public int v2cViewerSetPortStatus(int actid, int keyvalue, int viewactid, String usrnm, String domnm, int token, byte[] dmac);
    public int v2cViewerSetStatus(int type, int page, int proxyID, String langTag);
    public byte[] v2cGetSystemMacro(int reqid, int macroID);
    public int v2cSetSystemMacro(int userid, int proxyID, int size, Macro macro);
    public byte[] v2cGetUserMacro(int dataType, int macroDBID);
    public int v2cSetUserMacro(int macro, int sysidx, int userid, Macro macrodata);
    public int v2cMacFiltering(int requestid, int version, String devname, String domanname);
    public int v2cViewerRepaintWindow(int typeid, int invslot, int insdata, int rid);
    public int v2cPowerportOperation(int invoke, int delvar, int vcode, String dirpar);
    public int v2cGetPowerportStatus(int method, String ddtl);
    public PowerportInfo v2cGetPowerportInfo(int ptlslot, int varlnd);
    /**
     * Object[] result: the element type is not declared, so callers cast the entries themselves.
     */
    public Object[] getUnregisterDevices(int orderBy);
    public int i2cSetRegisteredDeviceInformation(int DO, byte[] mac, int status);//device accept or ignore in web interface!
    public int i2cDeleteDevice(int DO, byte[] mac, String pw);//admin delete the device!
    public int i2cUpgradeAuthKeyInfo(int DO, String pw); //authkey upgrade
    public ExchangeServerInfo i2cGetCCServerStatus(int DO, String pw);
    public Object[] getAllOnlineDevices(int usreq);
    /**
     * Declared as HashMap rather than Map, so an implementation must return that concrete class or
     * a subclass of it.
     */
    public HashMap<String, DeviceInformation> getOnlineDeviceIPMap();
    public int i2cLockPortStatus(String portid, int DO);
    public int i2cUnlockPortStatus(String portid);
    public boolean i2cCheckPortLockStatus(String portid);
    public void setLockingPortInfo(ProtocolData lockingPort);
    public byte[] getStaticLockingPortList(String content);
    public void e2cLockUnlockPortStatus(ExchangeServerInfo sender, byte[] dtt, boolean status);

    //basic functions
    public int getLocalServerRunningRole();
    public boolean isLocalMasterRunning();
    public ExchangeServerInfo getLocalServerInfo();
    public ExchangeServerInfo getMasterServerInfo();
    public byte[] getLocalServerID();
    public String getDBLocalServerID();
    /**
     * Object[] result, cast by callers. The String[] form below keeps its element type.
     */
    public Object[] getRemoteExchangeServers();
    public String[] getAllExchangeServersFromDB();
    public ArrayList getStaticOnlineDeviceInfo(String devname);
    public DeviceInformation setOnlineDeviceInformation(ProtocolData pdt);
    public void setOnlineDeviceInformationAfterDelay(int option, String devid, DeviceInformation migInfo);
    public ArrayList getStaticActiveSessionInfo(String srcCont);
    public Session setActiveSessionInformation(ProtocolData pdt);
    public ArrayList getStaticActiveViewerInfo(String srcCont);
    public Viewer setActiveViewerInformation(ProtocolData pdt);
    
    //generic device
    public ArrayList getStaticOnlineGenericDevInfo(String orderBy);
    public GenericDevInfo setOnlineGenericDevInfo(ProtocolData pdt);
    public ArrayList getStaticMonitorGenericDevice(String orderBy);
    public GenericDevInfo setMonitorGenericDevice(ProtocolData pdt);

    //exchange server peer!
    public int d2cFWD2NextServer(byte[] dft, int dl, int status);
    public int d2cFWD2NextServer(byte[] dft, int dl, int status, byte[] uft);
    public int i2cFWD2NextServer(byte[] dft, int dl, int status, int option);
    public int e2cFWD2NextServer(String sender, byte[] dft, int dl, int option);
    /**
     * Overloaded in the same way as d2cFWD2NextServer: the longer form only adds uft.
     */
    public int v2cFWD2NextServer(byte[] dft, int dl, int status);
    public int v2cFWD2NextServer(byte[] dft, int dl, int status, byte[] uft);
    public int e2cReportServerInfo(ExchangeServerInfo rmi, boolean auto);
    public int e2cUpdateServerInfo(ExchangeServerInfo rmi, boolean auto);
    public int e2cReportDeviceInformation(ProtocolData pdt, DeviceInformation ndi);
    public int e2cUpdateDeviceInformation(ProtocolData pdt, DeviceInformation ndi);
    public DeviceInformation e2cGetOnlineDevice4PLC(byte[] mac, String devserial);
    public void e2cUpdateDevInstallInfo4PLC(byte[] rmac, String digstack);
    public int e2cUserLogin(Session nsi, String usernam);
    public int e2cLogoutSession(int uid, int mif, String names);
    public DeviceInformation e2cLogoutDevice(byte[] mac, String total);
    public int e2cKillSession(int uid, int mif, String devid, String sender);
    public void e2cAutoRegisteration(ExchangeServerInfo eps);
    public void e2cCCServersSynchronization(String data, int dtt);
    public int e2cViewerConnect(Viewer vsi, String numname);
    public int e2cViewerDisconnect(Viewer vsi, String namipq);
    public void e2cUpdateNamePushPullSettings(ExchangeServerInfo eps, boolean asymmetric);
    public void e2cUpdateNamePushPullData(ExchangeServerInfo eps, byte[] data, boolean asymmetric);
    public void e2cAddMonitorGenericDevice(ExchangeServerInfo eps, byte[] data, boolean asymmetric);
    public void e2cReportGenericDevice(ExchangeServerInfo eps, byte[] data, boolean asymmetric);
    public void e2cUpdateTaskStatus(ExchangeServerInfo eps, byte[] data, boolean asymmetric);
    public void e2cRebuildCCNetwork(int mtype, int uft);
    public int e2cResetDeviceDongleID(byte[] mac, String devser);
    public int e2cRemoveSlaveMonitorOnlineGenericDevice(String invoke);
    public int updateDeviceStatus4PLC(byte[] deviceid, byte[] ipaddr, int amount, String namipqr);
    public String updateDeviceInstall4PLC(byte[] mac, byte[] info, String first, String second, String third, DeviceInformation nodi);
    public byte[] getNamePushPullSettings();
    public int updateDeviceMonitoringInfo(byte[] mac, byte[] uft, int aconid, String errinfo);
    public void clearMonitorGenericeDeviceList();
    public void clearOnlineGenericeDeviceInfo();
    public GenericDevInfo getMonitGenericDevice(String dname);
    public byte[] getViewerPortInfo(Viewer vsi);
    
    //for Synchronous Task Function
    public int t2cSynchTaskFinish(int tid, String result);
    public int t2cUserLogin(String userid, String result);
    public int t2cSetDeviceStatus(int tid, String sn, String status);
    public int t2cFirmwareUpgrade(int tid, String sn, String digstack, String used, String vvb);
    public byte[] t2cBackupConfigAccountInfo(int tid, String sn, String status, String orgtime);
    public int t2cRestoreConfigAccountInfo(int tid, String sn, String status, String orgtime, byte[] clgram);
    public DeviceInformation t2cGetOnlineDeviceByDID(String did);
    public byte[] t2cGetDeviceStatus(String did);
    public int t2cSetDevRedundantPortStatus(int tid, String sn, int pid, int status, String did);
    public int t2cCheckRemoteCCServerStatus(String isp);
    public int t2cUpgradeAuthKeyInfo(int didx, String status, int option);
    public String t2cGetDeviceFWVersion(String smac);
    public DeviceInformation t2cGetOnlineDeviceByMAC(String did);
    public int t2cTaskStatusUpdate(int did, byte[] ipt);
    public ExchangeServerInfo t2cGetCCServerInfo(String hostname);
    
    //ip list info
    public void i2cUpdateServerRunningIPList(int tpyd);
    /**
     * The int argument is named forcereload, but how its values are read is left to the
     * implementation.
     */
    public ArrayList<String> i2cGetServerRunningIPList(int forcereload);
    public void e2cUpdateServerRunningIPList(ExchangeServerInfo inroot, byte[] data, boolean errid);
    
    //for SNMP management
    public String s2cGetDeviceMAC(String did);
    public String s2cGetDevicePortID(String did);
    public int s2cGetSystemMacroID(String pmac, int denfid);
    public DeviceInformation s2cGetDeviceFirmwareUpgradeInfo(int mid, String did);
    
    //for unsupport device checking
    public boolean isSupportDevice(String did);
    public boolean isSupportDevice(byte[] mac);
    public Object[] getUnsupportDevices(int orderBy);
    public Object[] getLocalOnlineDevices(int extraReturnParameter);
    public boolean e2cAddUnsupportCCServer(ExchangeServerInfo cww, int isSubUpdate);
    public void e2cRemoveUnsupportCCServer(String sn);
    public SnmpAgentInfo getSnmpAgentInfo(int custid);
    public ArrayList<ExchangeServerInfo> getServerList4SnmpAgent();
    public ArrayList<Session> getSessionList4SnmpAgent();
    public SnmpManagerInfo getSnmpManagerInfo();
    /**
     * These two setters return int status codes rather than throwing, so callers must check the
     * result.
     */
    public int SnmpSetServerName(String newServerName);
    public int SnmpSetServerDescription(String newDes);
    
    public byte[] g2cGetLocalServerInfo();
    public void g2cAddRemoteServerInfo(String customerID, byte[] xen);
    public Object[] g2cEnumerateCCServers();
}
