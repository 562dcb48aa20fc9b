package jcc.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import jcc.auth.AD4Manager;
import jcc.auth.CC1KDevList;
import jcc.auth.Macro_info;
import jcc.auth.NTP_info;
import jcc.auth.PollingDevInfo;
import jcc.auth.Server_comm;
import jcc.auth.Server_info;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KServerConfig;
import jcc.config.api.CC1KSystemCfg;
import jcc.loglib.lidl.lidlHandler;
import jcc.loglib.mail.SMTPClient;
import jcc.manager.lidl.TaskExecutor;
import jcc.webapp.admin.common.redundant.RedundantStatusMgr;
import java.net.Socket;
import jcc.webapp.admin.common.devStatusMgr;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.TimeZone;
import jcc.loglib.mail.MailInformation;
import jcc.loglib.mail.MailManager;
import java.nio.ByteBuffer;
import java.io.UnsupportedEncodingException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import jcc.webapp.admin.action.devices.deviceInstallcfg;
import jcc.webapp.admin.common.AUUtil;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import jcc.auth.Device_Status;
import jcc.loglib.LogInfo;
import jcc.webapp.admin.common.devCommon;
import java.util.Arrays;
import jcc.auth.Server_info_SNMP;
import jcc.manager.snmpagent.SnmpAgentInfo;
import jcc.manager.snmpmanager.SnmpManagerInfo;

@SuppressWarnings("unchecked")
public class Manager extends TimerTask implements MainEventListener {
    SocketManager sockmanager;
    LicenseInfo license;
    DeviceManager devicemanager;
    SessionManager sessionmanager;
    ExchangeManager exchangemanager;
    GenericManager genericmanager;
    MacroManager macromanager;
    TaskManager taskmanager;
    TaskExecutor lidltaskexecutor;
    SMTPClient smtpclient;
    RoutineJobs routinejob;
    ServletUser servletuser;
    LauncherUser launcheruser;
    ThirdPartyUser thirdpartyuser;
    AcrossNet acrossnet;

    BroadcastLicenseServer legalserver;
    SnmpAgent snmpagent;
    SnmpManager snmpmanager;

    CC1KServerConfig serverconfig;
    CC1KSystemCfg systemconfig;

    LogCenter logcenter;
    NetworkManager network;
    NetworkMonitor netmonitor;
    LockManager lockmanager;

    Timer timer;

    boolean closingflag = false;

    /* local server info. */
    String szLocalServerID = "";

    HashMap map4nid2mac = new HashMap();
    HashMap map4nid2portid = new HashMap();

    String szLocalKeySN;
    byte[] bLocalKeySN = new byte[20];
    byte[] bLocalInstallTM = new byte[8];
    int iLocalIllegalFlag = 0;
    long lLocalInstallTM;

    int iLicenseCheckCount = 0;

    /* Push/Pull settings */
    NamePushPullSettings namePushPull = new NamePushPullSettings();

    Session internalsession = null;

    NTPSettings ntpsettings = new NTPSettings();

    static long CHECK_PERIOD = 5000;
    static long Count30Seconds = 6;
    static long Count5minutes = 60;
    static long CurrentCount = 0;

    static boolean broadcastflag = true;

    static boolean waitingSynchTaskFinish = false;
    static boolean loadingPollingDevices = false;

    // for devices lock/unlock func.
    HashMap lockportmap = new HashMap();

    int[] servicesStatus;
    int serviceCheckCount = 0;

    @SuppressWarnings("unchecked")
    Manager() {

        // Each singleton is given this Manager through init() before init() below starts any of
        // them.
        snmpagent = SnmpAgent.getInstance();
        snmpagent.init(this);

        snmpmanager = SnmpManager.getInstance();
        snmpmanager.init(this);

        logcenter = LogCenter.getInstance();

        devicemanager = new DeviceManager();
        sessionmanager = new SessionManager();

        exchangemanager = ExchangeManager.getInstance();
        exchangemanager.init(this);

        genericmanager = GenericManager.getInstance();
        genericmanager.init(this);

        macromanager = MacroManager.getInstance();
        macromanager.init(this);

        smtpclient = SMTPClient.getInstance();

        serverconfig =  Main.getServerConfig();

        taskmanager = new TaskManager(this);
        // lidltaskexecutor stays null when lidl sync is not supported, so any use of it must check
        // for null.
        if (lidlHandler.getInstance().sync_issupported()) {
            lidltaskexecutor = new TaskExecutor(this);
        }
        routinejob = new RoutineJobs(this);

        servletuser = ServletUser.getInstance();
        servletuser.init(this);

        launcheruser = LauncherUser.getInstance();
        launcheruser.init(this);

        thirdpartyuser = ThirdPartyUser.getInstance();
        thirdpartyuser.init(this);

        acrossnet = AcrossNet.getInstance();
        acrossnet.init(this);

        legalserver = new BroadcastLicenseServer(this);
        legalserver.start();
    }

    /**
     * Load server license. Must be calling before server itself start.
     * @return always 0.
     */
    int loadLicense() {
        license = LicenseInfo.getLicense();
        license.loadLicense();
        return 0;
    }

    void restartSystemTimer() {
    }

    @Override
    public void run() {
        try {
			/*
			 * Check the timed out sessions, disconnected devices and expired port locks every few ticks.
			 */
            if (CurrentCount++ >= Count30Seconds) {
                checkSessionsTimeout();
                checkDeviceOffline();
                checkLockPortExpire();
                CurrentCount = 0;
            }

            updateDeviceStatus2CCServers();
            updateDeviceMonitoringInfo2CCServers();

            // This has the same post-increment pattern: with Count5minutes at 60 it runs every
            // 61st tick, about every 305 s.
            if (serviceCheckCount++ >= Count5minutes) {
                checkServiceStatus();
                serviceCheckCount = 0;
            }
        } catch (Exception e) {
            DebugCenter.putDebug("Exception in Manager Running Timer ......", 2);
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on success, -1 if network init fails, -2 if the server list cannot be read and -3
     * if the device list cannot be read. These early returns leave the timer unscheduled.
     */
    int init() {
        Server_info server_info;
        Vector vector;
        int index;
        CC1KDevList device;
        DeviceInformation deviceinfo;
        Server_comm servcomm;
        NTP_info ntpinfo;

        sockmanager = new SocketManager(this);

        NTPClient.init();
        RedundantStatusMgr.init();

        network = NetworkManager.getInstance();
        servicesStatus = network.init(this);
        if (servicesStatus == null) {
            return -1;
        }

        vector = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
        if (vector == null) {
            DebugCenter.putDebug("Failed to get registered server list from AD.", 0);
            return -2;
        }

        for (index = 0; index < vector.size(); index++) {
            server_info = (Server_info)vector.get(index);

            ExchangeServerInfo exch = new ExchangeServerInfo();
            exch.copyDBServerInfo(server_info);

            // Type 0 marks this server itself, and every other type is added as an exchange peer.
            // Role 0 marks the master, which may also be the local server.
            if (server_info.getType() == 0) {
                exchangemanager.setLocalServerInfo(exch);
                szLocalServerID = exch.m_ID;

                // SMTP authentication is used only when an account name is configured.
                boolean needAuth = server_info.getSMTPacc().length() > 0;
                smtpclient.init(server_info.getSMTPIP(), needAuth, server_info.getSMTPacc(), server_info.getSMTPpsw(), server_info.getSMTPPort(), server_info.getSMTPssl(), server_info.getSMTPfrom(), server_info.getSMTPLang(), server_info.getSNMP());
            } else {
                exchangemanager.addExchangeServer(exch);
            }

            if (server_info.getRole() == 0) {
                exchangemanager.setMasterServerInfo(exch);
            }

        }

        vector = AD4Manager.getInstance().GetRegisterDevList(Main.getInternalConfig().m_AuthSvrConfig);
        if (vector == null) {
            DebugCenter.putDebug("Failed to get the registered device list from AD.", 0);
            return -3;
        }

        for (index = 0; index < vector.size(); index++) {
            device = (CC1KDevList)vector.get(index);

            deviceinfo = new DeviceInformation();
            // Only the first 6 bytes of the MAC are copied, so both arrays must hold at least 6
            // bytes.
            System.arraycopy(device.m_MAC, 0, deviceinfo.mac, 0, 6);
            deviceinfo.dsr = device.m_devopt;
            devicemanager.addRegisteredDevice(deviceinfo);
        }

        servcomm = AD4Manager.getInstance().getServCommSettings();
        namePushPull.pushEnable = servcomm.getdevsync_enpush();
        namePushPull.pushSettings[0] = servcomm.getdevsync_kvmpush();
        namePushPull.pushSettings[1] = servcomm.getdevsync_powerpush();
        namePushPull.pushSettings[2] = servcomm.getdevsync_serialpush();
        namePushPull.pullEnable = servcomm.getdevsync_enpull();
        namePushPull.pullSettings[0] = servcomm.getdevsync_kvmpull();
        namePushPull.pullSettings[1] = servcomm.getdevsync_powerpull();
        namePushPull.pullSettings[2] = servcomm.getdevsync_serialpull();

        ntpinfo = AD4Manager.getInstance().NTPgetSettings();
        ntpsettings.enableNTP = ntpinfo.getNTPenable();
        ntpsettings.szNTPSevIP1 = ntpinfo.getNTPeffectIP1();
        ntpsettings.szNTPSevIP2 = ntpinfo.getNTPeffectIP2();
        ntpsettings.interval = ntpinfo.getNTPdays();
        routinejob.updateNTPSettings(ntpsettings.interval, false);

        // load all the polling generic devices from AD
        LoadGenericDeviceFromDB(1, 1, 1);

        LoadMacroListFromDB();

        // Load license
        loadLicense();

        exchangemanager.start();
        genericmanager.start();
        taskmanager.start();
        routinejob.start();

        // license is set only by loadLicense(), so that call must stay above this line.
        szLocalKeySN = license.getAuthenticationKeySN();
        // The key SN must fit the 20-byte buffer, or System.arraycopy throws
        // IndexOutOfBoundsException. Bytes past the key stay zero.
        System.arraycopy(szLocalKeySN.getBytes(), 0, bLocalKeySN, 0, szLocalKeySN.length());

        String szInstallTM = CC1KConfigApi.GetInstallTime();
        // An empty install time falls back to the current time. A non-numeric value throws
        // NumberFormatException out of init().
        if (szInstallTM.length() > 0) {
            lLocalInstallTM = Long.parseLong(szInstallTM);
        } else {
            lLocalInstallTM = System.currentTimeMillis();
        }

        bLocalInstallTM = MyUtils.long2bytearray(lLocalInstallTM);

        timer = new Timer();
        // A TimerTask can be scheduled only once, so calling init() a second time on the same
        // Manager throws IllegalStateException here.
        timer.schedule(this, CHECK_PERIOD, CHECK_PERIOD);

        legalserver.setIPFilter(szLocalServerID);

        netmonitor = NetworkMonitor.getInstance();
        netmonitor.init(this, szLocalServerID);
        netmonitor.start();

        lockmanager = LockManager.getInstance();
        lockmanager.init(this, szLocalServerID);
        lockmanager.start();

        // network.init() must return an array with at least six entries, because slots 4 and 5
        // take the SNMP agent and manager start results.
        servicesStatus[4] = snmpagent.start();
        snmpagent.updateServerTable();
        servicesStatus[5] = snmpmanager.start();

        // update redundant server list
        i2cSetRedundantCCServers(0);
        return 0;
    }

    // load the polling list of generic device from database
    // pollingFlag : > 0 - load the polling devices; the other parameters are unused
    void LoadGenericDeviceFromDB(int pollingFlag, int reserved1, int reserved2) {
        if (pollingFlag <= 0) {
            return;
        }
        GenericDevInfo dev, mondev;
        // The flag covers only the database fetch, not the adding loop. During that time
        // reLoadGenericDeviceMonitorList() returns early.
        loadingPollingDevices = true;
        Vector vector = AD4Manager.getInstance().PollingDev_GetList(null);
        loadingPollingDevices = false;
        if (vector != null) {
            for (int index = 0; index < vector.size(); index++) {
                PollingDevInfo pdevinfo = (PollingDevInfo)vector.get(index);
                // to handle the generic device info
                dev = new GenericDevInfo();
                dev.m_iType = pdevinfo.getCCtype();
                dev.m_subType = pdevinfo.getdbkeyTP();
                dev.m_DID = pdevinfo.getDevID();
                // default SVID when it is missing or too short
                dev.m_SVID = pdevinfo.getsrvID();
                // A null or short SVID becomes "00000000"; for example, "1234" becomes "00000000".
                if (dev.m_SVID == null || dev.m_SVID.length() < 8) {
                    dev.m_SVID = "00000000";
                }

                dev.m_IP = pdevinfo.getadminIP();
                dev.m_iPort = pdevinfo.getadminPort();
                dev.m_iPort2 = pdevinfo.getadminPort2();
                dev.m_adminName = pdevinfo.getadminUsrname();
                dev.m_adminPSW = pdevinfo.getadminPsw();
                dev.m_iTimeout = pdevinfo.getadminTmout();
                dev.m_UUID = pdevinfo.getUUID();
                dev.m_iConnType = pdevinfo.getadmincontype();
                dev.m_unField = pdevinfo.getadminUsrnameFld();
                dev.m_pswField = pdevinfo.getadminPswFld();
                dev.m_iMonitFlag = pdevinfo.getadminauto();
                dev.m_iMonitInterval = pdevinfo.getadminautotm();
                dev.m_Pdevinfo.copy(pdevinfo);

                // With monitoring off, the interval is forced to 20.
                if (dev.m_iMonitFlag == 0) {
                    dev.m_iMonitInterval = 20;
                }

                // to handle at the manage module in this CC server
                genericmanager.addGenericDevice(dev);

                // separate copy for monitoring
                mondev = new GenericDevInfo();
                mondev.copyGenericInfoFrom(dev);
                genericmanager.addMonitGenericDevice(mondev);
            }
        }
    }

    void reLoadGenericDeviceMonitorList(String szDeviceID) {
        // Reloads are ignored while close() runs, and also while a sync task or another polling
        // load is active.
        if ( closingflag ) {
            return;
        }
        // skip while a synch task or another load is running
        GenericDevInfo mondev;
        if (waitingSynchTaskFinish || loadingPollingDevices ) {
            DebugCenter.putDebug("\tServer is busy when try to reload polling generic device list", 3);
            return;
        }
        loadingPollingDevices = true;
        Vector vector = AD4Manager.getInstance().PollingDev_GetList(szDeviceID);
        loadingPollingDevices = false;

        if (vector != null) {
            for (int index = 0; index < vector.size(); index++) {
                PollingDevInfo pdevinfo = (PollingDevInfo)vector.get(index);
                mondev = new GenericDevInfo();
                mondev.m_iType = pdevinfo.getCCtype();
                mondev.m_subType = pdevinfo.getdbkeyTP();
                mondev.m_DID = pdevinfo.getDevID();
                // Unlike the initial load, the SVID is taken as is, with no "00000000" default.
                // Only the monitoring list is updated here.
                mondev.m_SVID = pdevinfo.getsrvID();
                mondev.m_IP = pdevinfo.getadminIP();
                mondev.m_iPort = pdevinfo.getadminPort();
                mondev.m_iPort2 = pdevinfo.getadminPort2();
                mondev.m_adminName = pdevinfo.getadminUsrname();
                mondev.m_adminPSW = pdevinfo.getadminPsw();
                mondev.m_iTimeout = pdevinfo.getadminTmout();
                mondev.m_UUID = pdevinfo.getUUID();
                mondev.m_iConnType = pdevinfo.getadmincontype();
                mondev.m_unField = pdevinfo.getadminUsrnameFld();
                mondev.m_pswField = pdevinfo.getadminPswFld();
                mondev.m_iMonitFlag = pdevinfo.getadminauto();
                mondev.m_iMonitInterval = pdevinfo.getadminautotm();
                mondev.m_Pdevinfo.copy(pdevinfo);
                if (mondev.m_iMonitFlag == 0) {
                    mondev.m_iMonitInterval = 20;
                }
                genericmanager.addMonitGenericDevice(mondev);
            }
        }
    }

    void LoadMacroListFromDB() {
        Vector vector;
        Macro_info macroinfo;
        Macro macrobj;
        int index;

        vector = AD4Manager.getInstance().GetSystemMacroList();
        if (vector != null) {
            for (index = 0; index < vector.size(); index++) {
                macroinfo = (Macro_info)vector.get(index);

                macrobj = new Macro();
                macrobj.type = macroinfo.getMacroType();
                // Only system macros carry a system ID. User macros below leave szSysID unset.
                macrobj.szSysID = macroinfo.getMacroID();
                macrobj.szName = macroinfo.getMacroName();
                macrobj.content = macroinfo.getMacroContent();
                macrobj.szDescript = macroinfo.getMacroDescript();

                macromanager.addSystemMacro(macrobj);
            }
        }

        String key;
        UserMacro usermacro;
        ArrayList macrolist;

        // UserMacro_GetList() must not return null, or this loop throws NullPointerException. A
        // key with a null list still creates a UserMacro, but nothing is registered for it.
        for (Map.Entry entry : (Set<Map.Entry>) (Set) AD4Manager.getInstance().UserMacro_GetList().entrySet()) {
            key = (String)entry.getKey();

            usermacro = new UserMacro(key);

            macrolist = (ArrayList)entry.getValue();
            if (macrolist != null) {
                for (index = 0; index < macrolist.size(); index++) {
                    macroinfo = (Macro_info)macrolist.get(index);

                    macrobj = new Macro();
                    macrobj.type = macroinfo.getMacroType();
                    macrobj.szName = macroinfo.getMacroName();
                    macrobj.content = macroinfo.getMacroContent();
                    macrobj.szDescript = macroinfo.getMacroDescript();

                    usermacro.addMacro(macrobj);

                    macromanager.addUserMacro(key, macrobj, usermacro);
                }
            }
        }
    }

    public void close(boolean sysclose) {

        // closingflag blocks monitor reloads during shutdown. It is cleared at the end, so reloads
        // work again once close() returns.
        closingflag = true;

        // Cancelling the timer first stops new ticks from touching sessions or devices during
        // teardown. A tick that is already running still finishes.
        timer.cancel();

        // Sessions are killed while the network and sockets are still open, because killing a
        // session sends DELCN commands to devices.
        closeAllSessions();
        // close all network processes first.
        network.close();
        sockmanager.close();

        exchangemanager.stop();
        genericmanager.stop();
        taskmanager.stop();

        routinejob.stop();

        snmpagent.stop();
        snmpmanager.stop();

        if (sysclose) {
            LogCenter.getInstance().close();
        }
        // Together these two sleeps give other threads about 1.5 s to wind down before returning.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        closingflag = false;
    }

    /**
     * Unlike close(), this stops only the timer and optionally the log. Sessions, sockets and
     * managers are left as they are, and closingflag is not set.
     */
    public void fataerrorClose(boolean sysclose) {

        timer.cancel();

        if (sysclose) {
            LogCenter.getInstance().close();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    void closeAllSessions() {
        Object[] sessions;
        Object[] exchangeservers;
        Object[] remotesessions;
        ExchangeServerInfo exchangeserver;

        // Local sessions go first. Then the sessions held by each online exchange server are
        // killed, and that server is closed. The session and device managers are closed last.
        sessions = sessionmanager.getActiveSessions();
        if (sessions != null) {
            for (int index = 0; index < sessions.length; index++) {
                internalKillSession((Session)sessions[index]);
            }
        }

        exchangeservers = exchangemanager.getOnlineExchangeServers();
        if (exchangeservers != null) {
            for (int index = 0; index < exchangeservers.length; index++) {
                exchangeserver = (ExchangeServerInfo)exchangeservers[index];
                if (exchangeserver != null) {
                    remotesessions = exchangeserver.getActiveSessions();
                    if (remotesessions != null) {
                        for (int sessionindex = 0; sessionindex < remotesessions.length; sessionindex++) {
                            remoteKillSession((Session)remotesessions[sessionindex], exchangeserver);
                        }
                    }
                    exchangeserver.close();
                }
            }
        }

        sessionmanager.close();
        devicemanager.close();
    }

    /**
     * The order matters here. First the launcher is disconnected. Then, for each PLC device, the
     * connection IDs are deleted before the logout. Then the viewers are ended, and finally the
     * session is closed and removed. Always returns 0.
     */
    int internalKillSession(Session session) {

        Launcher launcher = session.getLauncher();
        if (launcher != null) {
            ViewerUser viewui = null;
            viewui = (ViewerUser) launcher.getSocketUser();
            if (viewui != null) {
                viewui.disconnectLauncher(session.uid, 0);
            }
        }

        Object[] plcdevices = session.getPLCDevices();
        if (plcdevices != null) {

            for (int index = 0; index < plcdevices.length; index++) {
                DeviceInformation deviceinfo = (DeviceInformation)plcdevices[index];

                killConnectionIDbyDevice(session, deviceinfo);

                killUserPLCLogin(deviceinfo, deviceinfo.pi);
                devicemanager.logoutPLCDevice(deviceinfo);

            }
        }

        Object[] viewers = session.getActiveViewers();
        if (viewers != null) {
            for (int index = 0; index < viewers.length; index++) {
                Viewer viewerobj = (Viewer)viewers[index];
                ViewerUser viewerui = (ViewerUser)viewerobj.getSocketUser();
                // A viewer with a socket user is told to end and is marked with status 1. A viewer
                // without one is dropped from the session directly.
                if (viewerui != null) {
                    viewerui.endViewerConnection(viewerobj.uid, viewerobj.vid, session.getUsername());
                    viewerobj.setViewerStatus(1);
                } else {
                    session.removeViewer(viewerobj.vid);
                }
            }
        }

        /* post process without active viewer */
        postProcessSessionOut(session);

        session.close();
        sessionmanager.removeSession(session.uid);
        return 0;
    }

    /**
     * For sessions owned by another CC server, only the PLC devices are released. The session is
     * removed from that exchange server, not from the local session manager. Always returns 0.
     */
    int remoteKillSession(Session session, ExchangeServerInfo exchangeserver) {
        Object[] plcdevices = session.getPLCDevices();
        if (plcdevices != null) {
            for (int index = 0; index < plcdevices.length; index++) {
                DeviceInformation deviceinfo = (DeviceInformation)plcdevices[index];

                killConnectionIDbyDevice(session, deviceinfo);

                killUserPLCLogin(deviceinfo, deviceinfo.pi);

                devicemanager.logoutPLCDevice(deviceinfo);
            }
        }
        session.close();
        exchangeserver.removeSession(session.uid);
        return 0;
    }

    void killConnectionIDbyDevice(Session session, DeviceInformation deviceinfo) {
        Object[] viewers;
        Viewer viewerobj;
        SecurityData security;
        String command;
        String localserverID = getDBLocalServerID();

        viewers = session.getActiveViewers();
        if (viewers != null) {
            for (int index = 0; index < viewers.length; index++) {
                viewerobj = (Viewer)viewers[index];

                security = viewerobj.getSecurityData(deviceinfo.mac);
                if (security != null) {
                    // Devices of type 2 are sent no DELCN command, but their security data is
                    // still removed below. A failed send is only logged, and the removal still
                    // happens.
                    if (deviceinfo.getDeviceType() != 2) {
                        // The command format is "DELCN=<connect id>" ending in a newline. The
                        // newline is replaced with a space only for the debug log.
                        command = "DELCN=" + security.szConnectID + "\n";
                        DebugCenter.putDebug("Delete Viewer Connection ID from Device by Device: " + command.replace("\n", " "), 3);
                        if (i2cSetDeviceStatusByPLC(session.uid, localserverID, deviceinfo.mac, 0, command.getBytes(), null) < 0) {
                            DebugCenter.putDebug("Failed to Delete Viewer Connection ID from Device by Device", 1);
                        }
                    }
                    viewerobj.removeSecurityData(deviceinfo.mac);
                }
            }
        }
    }

    void killConnectionIDbyViewer(Session session, Viewer viewerobj) {
        SecurityData security;
        Object[] devices;
        String command;
        DeviceInformation deviceinfo;
        String localserverID;

        // getDBLocalServerID() is called only when the viewer has devices.
        devices = viewerobj.getDevices();
        if (devices != null) {
            localserverID = getDBLocalServerID();
            for (int index = 0; index < devices.length; index++) {
                deviceinfo = (DeviceInformation)devices[index];
                security = viewerobj.getSecurityData(deviceinfo.mac);
                if (security != null) {
                    if (deviceinfo.getDeviceType() != 2) {
                        command = "DELCN=" + security.szConnectID + "\n";
                        DebugCenter.putDebug("Delete Viewer Connection ID from Device by Viewer: " + command.replace("\n", " "), 3);
                        if (i2cSetDeviceStatusByPLC(session.uid, localserverID, deviceinfo.mac, 0, command.getBytes(), null) < 0) {
                            DebugCenter.putDebug("Failed to Delete Viewer Connection ID from Device by Viewer", 1);
                        }
                    }
                    viewerobj.removeSecurityData(deviceinfo.mac);
                }
            }
        }
    }

    /**
     * The lock order is this object, then sessionmanager. The other timer checks take this object,
     * then devicemanager. Other code that takes these locks should use the same order.
     */
    synchronized void checkSessionsTimeout() {
        synchronized (sessionmanager) {
            Object[] sessions;
            Session session;

            String szLocalServerID = "";

            sessions = sessionmanager.getActiveSessions();
            if (sessions == null) {
                return ;
            }

            for (int index = 0; index < sessions.length; index++) {
                session = (Session)sessions[index];
                // A timeout and an unexpected disconnect are logged with different codes but get
                // the same teardown: a local kill, then a broadcast to the other CC servers.
                if (session.isTimeout()) {
                    DebugCenter.putDebug("Session " + session.toString() + " timed out, uid=" + session.uid, 3);
                    logcenter.putSessionLog(ManagerConstants.SES_TIMEOUT, session.getUsername(), session.getClientIP());
                    internalKillSession(session);
                    exchangemanager.broadcastSessionTimeout2CCServers(session.uid, 1);
                } else if (session.isUnexpectedClosed()) {
                    DebugCenter.putDebug("Session " + session.toString() + " timed out because of unexpected disconnection, uid=" + session.uid, 3);
                    logcenter.putSessionLog(ManagerConstants.SES_TIMEOUT2, session.getUsername(), session.getClientIP());
                    internalKillSession(session);
                    exchangemanager.broadcastSessionTimeout2CCServers(session.uid, 1);
                }
            }
        }
    }

    /* This function is called periodically by the timer. */
    synchronized void checkDeviceOffline() {
        synchronized (devicemanager) {
            Object[] devices;
            DeviceInformation device;

            devices = devicemanager.getOnlineDevices();
            if (devices == null) {
                return ;
            }

            for (int index = 0; index < devices.length; index++) {
                device = (DeviceInformation)devices[index];
                // Only devices registered to this server are handled here. The socket is closed
                // before the offline processing runs.
                if ((device.registeredServID.equals(szLocalServerID)) && (device.isDeviceOffline())) {
                    devicemanager.closeOnlineDevice(device); /* close socket connection first */
                    deviceOfflineProcess(device.getSocketUser());
                }
            }
        }
    }

    synchronized void updateDeviceStatus2CCServers() {
        synchronized (devicemanager) {
            Object[] devices;
            DeviceInformation device;
            byte[] status;

            devices = devicemanager.getOnlineDevices();
            if (devices == null) {
                return ;
            }

            for (int index = 0; index < devices.length; index++) {
                device = (DeviceInformation) devices[index];
                status = device.getUpdateStatusInfo();
                // The pending status is cleared before the broadcast, so each status is sent once
                // per tick. Devices registered to other servers keep their pending status
                // untouched.
                if ((device.registeredServID.equals(szLocalServerID)) && (status != null)) {
                    device.setUpdateStatusInfo(null);
                    exchangemanager.broadcastDeviceStatus2CCServers(device.mac, status);
                }
            }
        }
    }



	
	
	
	
	
	
	
	//local cc server ID in Exchange Mode.
	  
	
	
	/**
	 * Sends queued monitoring info to the other CC servers, but only for online devices registered
	 * to this server. Locks this manager and then the device manager.
	 */
	synchronized void updateDeviceMonitoringInfo2CCServers()
	{
		synchronized(devicemanager)
		{
			Object []devs=devicemanager.getOnlineDevices();
			
			if(devs==null){return;}
					
				for (int i=0;i<devs.length;i++)
				{
					DeviceInformation tdev=(DeviceInformation)devs[i];
					
					byte moninfo[]= tdev.getUpdateMonitoringInfo();
					
					if (!(tdev.registeredServID.equals(szLocalServerID)) || moninfo==null)
						continue;
					
					// The pending snapshot is cleared before the broadcast, so each snapshot goes
					// out at most once and is not resent if the broadcast fails.
					tdev.setUpdateMonitoringInfo(null);
					
					exchangemanager.broadcastDeviceMonitoringInfo2CCServers(tdev.mac,moninfo);				
				}
		}
	}
	
	/**
	 * Has two modes. With removeFromCCServer true, only server svID is closed, and only devices
	 * and generic devices owned by svID are dropped. With false, every online exchange server is
	 * closed, and everything not owned by svID is dropped.
	 */
	void removeDeviceFromCCServer(String svID,boolean removeFromCCServer)
	{
		Object []remotesvs=exchangemanager.getOnlineExchangeServers();
		
		if (remotesvs!=null)
		{
			for (int i=0;i<remotesvs.length;i++)
			{
				ExchangeServerInfo rsinfo=(ExchangeServerInfo)remotesvs[i];
				
				if (removeFromCCServer==false)//close every online exchange server
				{								
					Object []rsions=rsinfo.getActiveSessions();
					
					if (rsions!=null)
					{
						for (int k=0;k<rsions.length;k++)
						{
							this.remoteKillSession((Session)rsions[k],rsinfo);
						}
					}	
					
					rsinfo.close();
				}
				else
				{
					if (rsinfo.m_ID.equals(svID))
					{
						Object []rsions=rsinfo.getActiveSessions();
						
						if (rsions!=null)
						{
							for (int k=0;k<rsions.length;k++)
							{
								this.remoteKillSession((Session)rsions[k],rsinfo);
							}
						}	
						
						rsinfo.close();
					}
				}
			}
		}

		synchronized(devicemanager)
		{
			Object []devs=devicemanager.getOnlineDevices();
			
			if (devs!=null)
			{
				for (int i=0;i<devs.length;i++)
				{
					DeviceInformation tdev=(DeviceInformation)devs[i];
					
					// Mode true skips devices registered elsewhere; mode false skips devices
					// registered to svID.
					if (removeFromCCServer==true && !(tdev.registeredServID.equals(svID)))
					{
						continue;
					}					
					
					if (removeFromCCServer==false && (tdev.registeredServID.equals(svID)))
					{
						continue;
					}

					sessionmanager.removeRemotePLCDevice(tdev);
					
					if (removeFromCCServer==true )
					{
						Object []remotesvs1=exchangemanager.getOnlineExchangeServers();
						
						if (remotesvs1!=null)
						{
							for (int k=0;k<remotesvs1.length;k++)
							{
								((ExchangeServerInfo)remotesvs1[k]).removeRemotePLCDevice(tdev);
							}
						}
					}	
					
					devicemanager.unRegisterDevice(tdev);
					
					devicemanager.removeOnlineDevice(tdev);
					
					// Passes null as the new install info, so the device is recorded as
					// uninstalled from its registered server.
					updateDeviceInstall4PLC(tdev.installinfo,null,tdev.getMAC(),tdev.getConnectIP(),tdev.registeredServID,tdev);				
				}				
			}
		}
		
	    synchronized(genericmanager)
	    {
		    Object []devs1=genericmanager.getOnlineGenericDevices();

			if(devs1!=null)
		    {
		   	     for(int i=0;i <devs1.length ;i++)
		   	     {
		   		     GenericDevInfo dev=(GenericDevInfo)devs1[i];
					// The generic-device filters mirror the PLC ones: mode true drops devices
					// polled by svID, and mode false drops the rest.
					if (removeFromCCServer==true && (dev.m_pollingSVID.equals(svID)))
					{
						devStatusMgr.InstChange(dev.m_instInfo.getBytes(),null,dev.m_DID,dev.m_IP,"",dev.m_pollingSVID);
				   		genericmanager.removeOnlineGenericDevice(dev.m_DID);
						continue;
					}

					if (removeFromCCServer==false && !(dev.m_pollingSVID.equals(svID)))
					{
						devStatusMgr.InstChange(dev.m_instInfo.getBytes(),null,dev.m_DID,dev.m_IP,"",dev.m_pollingSVID);
				   		genericmanager.removeOnlineGenericDevice(dev.m_DID);
						continue;
					}
		   	     }
		    }
		 }							
	}

	/**
	 * Order matters: devices not owned by serverID are dropped and the exchange servers are closed
	 * before the master link is cut. The generic monitor list is then reloaded with no server
	 * filter.
	 */
	public void masterDisconnect(String serverID)
	{
		removeDeviceFromCCServer(serverID,false);
		exchangemanager.disconnect2ExchangeMaster();
		reLoadGenericDeviceMonitorList(null);
	}

	public void promoteRole2Master(String serverID,boolean shouldnotify)
	{
		// Holds the change-role lock while the exchange manager is stopped and rebuilt; it is
		// released only at the end of this method.
		lockmanager.LocalLockService(LockManager.Lock_S_ChangeRole,90);
		if (shouldnotify==true && !exchangemanager.isLocalExchangeServer(serverID))
		{
			// Other servers are told serverID is offline (code 2) only when serverID is remote,
			// followed by a 5000 pause before the rebuild.
			exchangemanager.updateServerOffline2CCServers(serverID,2);
			MyUtils.sleep(5000);
		}			
		
		ExchangeServerInfo mysvinf=exchangemanager.getLocalServerInfo();	
		// The role is read before promptMaster so that a role log is written only when the role
		// actually changes.
		int oldrole=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig,mysvinf.m_ID).getRole();

		AD4Manager.getInstance().promptMaster(serverID);
		exchangemanager.stop();

		Vector licsvrs=AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
		for(int i=0;i<licsvrs.size();i++)
		{
			Server_info sinfo=(Server_info)licsvrs.get(i);
			ExchangeServerInfo einfo=new ExchangeServerInfo();
			einfo.copyDBServerInfo(sinfo);
				// In the auth server list, type 0 marks the local server and role 0 marks the
				// master. A local master is both set as local and set as master.
				if(sinfo.getType()==0)
				{
					exchangemanager.setLocalServerInfo(einfo);
					szLocalServerID=einfo.m_ID;					
				}
				else
				{
					exchangemanager.addExchangeServer(einfo);
				}

				if(sinfo.getRole()==0)//master
				{
		 	        exchangemanager.setMasterServerInfo(einfo);
				}
		}

		exchangemanager.start();
		int newrole=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig,mysvinf.m_ID).getRole();
		if(oldrole!=newrole)
			logcenter.putServerRoleLog(mysvinf.m_Name,newrole);

		lockmanager.UnlockService(LockManager.Lock_S_ChangeRole);
	}

	public void acceptConnection(int socketID,Socket sock)
	{
		// Each accepted socket runs on its own thread. On failure only a debug line is written.
		SocketUser sockuser=sockmanager.createSocketUser(socketID,sock);
		
		if (sockuser!=null)
		{
			Thread thr=new Thread(sockuser);
			thr.start();
		}
		else
		{
			DebugCenter.putDebug("Failed to accept connection, id="+socketID,0);
		}
	}
	
	/**
	 * Type-specific cleanup runs first, and the socket user is always removed afterwards.
	 */
	public void closedConnection(SocketUser sockuser)
	{
		if (sockuser instanceof DeviceUser)
		{
			deviceLogout((DeviceUser)sockuser);
		}
		else
		if (sockuser instanceof ExchangeUser)
		{
			exchangeDisconnect((ExchangeUser)sockuser);
		}
		else//viewers and launchers.
		if (sockuser instanceof ViewerUser)
		{
			viewerDisconnect((ViewerUser)sockuser);
		}
		
		sockmanager.removeSocketUser(sockuser);		
	}
	
	/**
	 * Only device connections are handled; other socket types are ignored.
	 */
	void deviceOfflineProcess(SocketUser sockuser)
	{
		if (sockuser instanceof DeviceUser)//when disconnect with a device, the device must be offline.
		{
			deviceLogout((DeviceUser)sockuser);
			
			sockmanager.removeSocketUser(sockuser);
		}
	}
	
	/**
	 * connectedFlag 1 marks a CC Viewer; anything else is treated as a Launcher.
	 */
	void viewerDisconnect(ViewerUser viewerUser)
	{
		//a connected viewer is a CC Viewer
		Viewer exviewer=viewerUser.getViewerInformation();
		
		
		if (exviewer.connectedFlag==1)
		{
			Session exsession=sessionmanager.getSession(exviewer.uid);
			
	    	if (exsession!=null)
	    	{	    	
	    		// Billing happens before the viewer is removed from its session, while its data is
	    		// still attached.
	    		if (exsession.getBillingType() >0)
	    		{
       			 	BillingCenter.putCCViewerBill(exviewer);
	    		}
			      	
	    		killConnectionIDbyViewer(exsession,exviewer);
	    		
	    		exsession.removeViewer(exviewer.vid);	    		
	    	}
	    		    	
	    	//inform all local viewers of the disconnection
	    	
	    	Object []isions=sessionmanager.getActiveSessions();
	    	
	    	if (isions!=null)
	    	{
	    		// Every local viewer in every session is told, not just viewers of the same
	    		// session.
	    		for (int i=0;i<isions.length;i++)
	    		{
	    			Object []sions=((Session)isions[i]).getActiveViewers();
	    			
	    			if (sions!=null)
	    			{
	    				for (int k=0;k<sions.length;k++)
	    				{
	    					ViewerUser vsuser=(ViewerUser)((Viewer)sions[k]).getSocketUser();
	    					
	    					if (vsuser!=null)
	    					{
	    						vsuser.informViewerDisconnect(exviewer.uid,exviewer.vid,szLocalServerID);
	    					}
	    				}
	    			}
	    		}
	    	}

			exchangemanager.broadcastViewerDisconnect2CCServers(exviewer);
	    	
	    	DebugCenter.putDebug("A CCViewer disconnected, uid="+exviewer.uid+" vid="+exviewer.vid+", (Username: "+exviewer.szName+", IP: "+exviewer.szUIP+")",3);
		}
		else//it is a Launcher
		{
			Launcher launcher=viewerUser.getMylancherinfo();
			
			// Launchers with no uid, or uid 0, are ignored.
			if (launcher!=null && launcher.uid>0)
			{
				Session sion=sessionmanager.getSession(launcher.uid);
				
				if (sion!=null)
				{
					sion.removeLauncher(launcher.uid,viewerUser.getRemotePort());					
				}
								
				DebugCenter.putDebug("A CCLauncher Agent disconnected, uid="+launcher.uid+" ("+launcher.remoteIP+" / "+launcher.remotePort+")",3);
			}
			
		}
	}
	
	/**
	 * Returns early unless the peer is both registered and online, so a repeated disconnect does
	 * no cleanup twice.
	 */
	void exchangeDisconnect(ExchangeUser exchangeUser)
	{
		String csvID=exchangeUser.getServerID();
		
		if (csvID==null || exchangemanager.getExchangeServer(csvID)==null || exchangemanager.getOnlineExchangeServer(csvID)==null)
		{
			DebugCenter.putDebug("\t\tIt is not a registered or online server when disconnect with me (master).",3);
			return;
		}
		
		removeDeviceFromCCServer(csvID,true);
		
		exchangemanager.disconnectExchangeServer(csvID);
		
		// Code 0 marks an ordinary peer disconnect, unlike code 2 used when a master is replaced.
		exchangemanager.updateServerOffline2CCServers(csvID,0);//tell the other servers that csvID went offline

		reLoadGenericDeviceMonitorList(csvID);
	}
	
	/**
	 * The record is looked up as online, then registered, then unregistered. Only an online device
	 * has its PLC entries cleared from local and remote sessions.
	 */
	void deviceLogout(DeviceUser devuser)
	{
		byte[] usmac=devuser.getMac();
		
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
		{
			onlineDevice= devicemanager.getDevice(usmac);
			
			if (onlineDevice==null)
			{
				onlineDevice= devicemanager.getUnRegisteredDevice(usmac);
				
				if (onlineDevice==null)
					return;
			}
		}
		else
		{
			// This repeats the lookup that was just found non-null, so plchostdev is never null
			// here.
			DeviceInformation  plchostdev = devicemanager.getOnlineDevice(usmac);
			
			DeviceInformation  atDev = plchostdev==null?null:devicemanager.getPLCLoginDevice(plchostdev.pi); 
			
			if (atDev!=null)
			{
				Object []sions=sessionmanager.getActiveSessions();
		    	
		    	if (sions!=null)
		    	{		    	
		    		for (int i=0;i<sions.length;i++)
		    		{
		    			Session tsion=(Session)sions[i];
		    			
		    			Object []devs=tsion.getPLCDevices();
		    			
		    			if (devs==null)
		    				continue;
		    			
		    			for (int k=0;k<devs.length;k++)
		    			{
		    				DeviceInformation tdev=(DeviceInformation)devs[k];
		    				
		    				if (ManagerConstants.memcmp(tdev.mac, 0, usmac, 0, usmac.length)==0)
		    				{
		    					devicemanager.logoutPLCDevice(tdev);
		    					
		    					tsion.removePLCDevice(tdev.mac);
		    				}
		    			}    			    			
		    		}
		    	}    	
		    	
		    	// The condition is constant, so remote sessions are always scanned.
		    	if (true )
		    	{
		    		Object []rssion=exchangemanager.getOnlineExchangeServers();
		    		
		    		if (rssion!=null)
		    		{
		    			for (int i=0;i<rssion.length;i++)
		    			{
		    				ExchangeServerInfo exinfo=(ExchangeServerInfo)rssion[i];
		    				
		    				if (exinfo!=null)
		    				{
		    					Object []siont=exinfo.getActiveSessions();
		    					
		    					if (siont!=null)
		    					{
		    						for (int j=0;j<siont.length;j++)
		    						{
		    							Session tsion=(Session)siont[j];
		    							
		    							Object []pdevs=tsion.getPLCDevices();
		    							
		    							if (pdevs==null)
		    								continue;
		    							
		    							for (int k=0;k<pdevs.length;k++)
		    							{
		    								DeviceInformation tdev=(DeviceInformation)pdevs[k];
		    								
		    								if (ManagerConstants.memcmp(tdev.mac, 0, usmac, 0, usmac.length)==0)
		    								{
		    									devicemanager.logoutPLCDevice(tdev);
		    									
		    									tsion.removePLCDevice(tdev.mac);
		    								}
		    							}
		    						}
		    					}
		    				}
		    			}
		    		}
		    	}
			}
		}
		
			
		devicemanager.unRegisterDevice(onlineDevice);
		
		sessionmanager.removeDevice(onlineDevice);
		
		sessionmanager.removePLCDevice(onlineDevice);
		
		// The online entry is re-read after unregistering. The offline log and broadcast happen
		// only when install info exists and the CC version is supported.
		DeviceInformation inf=devicemanager.getOnlineDevice(onlineDevice.mac);

    	if (inf!=null)
    	{
    		if (inf.installinfo!=null)
    		{
    			devicemanager.removeOnlineDevice(inf);			
    		
	    		DebugCenter.putDebug("device offline(deviceLogout) - : "+inf.toString(),3);
	    		
	    		updateDeviceInstall4PLC(inf.installinfo,null,inf.getMAC(),inf.getConnectIP(),inf.registeredServID,inf);

		    	if (isSupportDevice(inf.szCCVersion))
		    	{
		    		DebugCenter.putDebug("Device "+inf.toString()+" is offline",3);		    		
		    		logcenter.putDeviceLog(ManagerConstants.DEV_OFFLINE,inf.getModelName(),inf.getMAC(),inf.getDisplayIP());
		    		exchangemanager.broadcastDeviceOffline2CCServers(inf.mac);
	    		}
    		}
    		else
    		{
    			devicemanager.removeOnlineDevice(inf);
    			DebugCenter.putDebug("device offline, no installation info yet!(deviceLogout) - : "+inf.toString(),3);
    		}		    	
    	}
    	else
    	{
    		DebugCenter.putDebug("device offline after closed!(deviceLogout) - : "+onlineDevice.toString(),3);
    	}    	
	}
	
	/**
	 * Returns 1 when the online device was refreshed, and 0 when udev is null or not online.
	 */
	public int d2cOnlineRefresh(DeviceInformation udev)
	{
		if (udev!=null)
    	{
    		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(udev.mac);
    		
    		if (onlineDevice!=null)
    		{
    			onlineDevice.refreshDevice();
                return 1;
    		}
    	}
		
		return 0;
	}
	
	/**
	 * Handles cmd 137/0 only. Returns 0 when the device is newly online, 3 when it was already
	 * online, 4 while a synch or polling load is running, and 2 for any other command.
	 */
	public int d2cReportDeviceInformation(ProtocolData proData,DeviceInformation udev,DeviceUser sockuser)
	{
		if (proData.cmdtype==137 && proData.subcmd==0)
        {	
			if(waitingSynchTaskFinish==true || loadingPollingDevices==true)
			{
				return 4; //need finish exchange server synch task first.
			}
			
			DeviceInformation onlineDevice= devicemanager.getOnlineDevice(udev.mac);
			
			if (onlineDevice==null)
			{
				udev.setSocketUser(sockuser);
				
				devicemanager.registerDevice(udev);
				
				udev.sis.clear();

				devicemanager.addOnlineDevice(udev);
				
				DebugCenter.putDebug("Device info report: "+udev.toString()
						+" RemotePort="+udev.getSocketUser().getRemotePort(),3);
				
				udev.refreshDevice();

			    return 0;
			}
			else
			{
				// A local duplicate gets its old socket closed, and the new socket user is
				// attached to udev. A device with no socket user was online through a remote
				// server, so it is logged out instead. In both cases udev is not added online
				// here.
				if (onlineDevice.getSocketUser()!=null)
				{
					DebugCenter.putDebug("Device info report before closed, local device: "+
							onlineDevice.toString()+" RemotePort="+onlineDevice.getSocketUser().getRemotePort(),3);
					
					onlineDevice.getSocketUser().exceptionclose();//1.close old
					
					udev.setSocketUser(sockuser);
				}
				else
				{
					DebugCenter.putDebug("Device info report before closed, remote device: "+
							onlineDevice.toString(),3);
					
					remoteLogoutDevice(onlineDevice.mac);
				}
				
				return 3;
			}
        }
		return 2;
	}
	
	/**
	 * Does the same as deviceLogout, except that only local sessions are scanned and no device log
	 * is written. Returns the record that was cleaned up, or null when the MAC is unknown.
	 */
	private DeviceInformation remoteLogoutDevice(byte[] usmac)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
			
		if (onlineDevice==null)
		{
			onlineDevice= devicemanager.getDevice(usmac);
			
			if (onlineDevice==null)
			{
				onlineDevice= devicemanager.getUnRegisteredDevice(usmac);
				
				if (onlineDevice==null)
					return null;
			}
		}
		else
		{
			DeviceInformation  atDev = devicemanager.getPLCLoginDevice(onlineDevice.pi);
			
			if (atDev!=null)
			{
				Object []sions=sessionmanager.getActiveSessions();
		    	
		    	if (sions!=null)
		    	{		    	
		    		for (int i=0;i<sions.length;i++)
		    		{
		    			Session tsion=(Session)sions[i];
		    			
		    			Object []devs=tsion.getPLCDevices();
		    			
		    			if (devs==null)
		    				continue;
		    			
		    			for (int k=0;k<devs.length;k++)
		    			{
		    				DeviceInformation tdev=(DeviceInformation)devs[k];
		    				
		    				if (ManagerConstants.memcmp(tdev.mac, 0, usmac, 0, usmac.length)==0)
		    				{
		    					devicemanager.logoutPLCDevice(tdev);
		    					
		    					tsion.removePLCDevice(tdev.mac);
		    				}
		    			}    			    			
		    		}
		    	}
			}
		}
		
			
		devicemanager.unRegisterDevice(onlineDevice);
		
		sessionmanager.removeDevice(onlineDevice);
		
		sessionmanager.removePLCDevice(onlineDevice);
		
		DeviceInformation inf=devicemanager.getOnlineDevice(onlineDevice.mac);

    	if (inf!=null)
    	{
    		if (inf.installinfo!=null)
    		{
    			devicemanager.removeOnlineDevice(inf);
    		
	    		DebugCenter.putDebug("device offline(remoteLogoutDevice) - : "+inf.toString(),3);
	    		
	    		updateDeviceInstall4PLC(inf.installinfo,null,inf.getMAC(),inf.getConnectIP(),inf.registeredServID,inf);
	    		
		    	if (isSupportDevice(inf.szCCVersion))
		    	{
		    		DebugCenter.putDebug("device offline(remoteLogoutDevice), online from remote cc server before, so broadcast offline to remote cc servers - : "
		    				+inf.toString(),3);
		    		exchangemanager.broadcastDeviceOffline2CCServers(inf.mac);
		    	}
    		}
    		else
    		{
    			devicemanager.removeOnlineDevice(inf);
    			DebugCenter.putDebug("device offline, no installation info yet!(remoteLogoutDevice) - : "+inf.toString(),3);
    		}			    	
    	}
    	else
    	{
    		DebugCenter.putDebug("device offline after closed!(remoteLogoutDevice) - : "+onlineDevice.toString(),3);
    	}
    	
    	return onlineDevice;
	}
	
	/**
	 * Handles cmd 137/1. Only the update fields are copied into the online record, and udev itself
	 * is not stored. Returns 0 when updated, 3 when the device is not online, and 2 for any other
	 * command.
	 */
	public int d2cUpdateDeviceInformation(ProtocolData proData,DeviceInformation udev,DeviceUser sockuser)
	{
		if (proData.cmdtype==137 && proData.subcmd==1)
		{
			DeviceInformation onlineDevice= devicemanager.getOnlineDevice(udev.mac);
			
			if (onlineDevice!=null)
			{
				udev.setSocketUser(sockuser);
				
				onlineDevice.copyUpdateInfoFrom(udev);
				
				DebugCenter.putDebug("Device info update from a online device: "+udev.toString(),3);
				
				onlineDevice.refreshDevice();
			}
			else
			{
				DebugCenter.putDebug("Device info update from a offline device!: "+ udev.toString(),3);
				
				return 3;
			}
			
            return 0;
		}
		return 2;
	}
	
	public DeviceInformation d2cGetOnlineDevice4PLC(byte[] udevmac)
	{
		return devicemanager.getOnlineDevice(udevmac);
	}
	
	public void d2cUpdateDevInstallInfo4PLC(byte[] udevmac,DeviceInformation udev,boolean dev_exist)
	{
		Object []sions=sessionmanager.getActiveSessions();
    	
    	if (sions!=null)
    	{
    		for (int i=0;i<sions.length;i++)
    		{
    			Object []tdevs=((Session)sions[i]).getPLCDevices();

    			if (tdevs==null)
    				continue;
    			
    			for (int k=0;k<tdevs.length;k++)
    			{
    				if (ManagerConstants.memcmp(((DeviceInformation)tdevs[k]).mac, 0, udevmac, 0, udevmac.length)==0)
    				{
    				}
    			}
    		}
    	}
    	
		// An existing device gets only a debug line; a new one also gets an online device log.
		if (dev_exist)
		{
			DebugCenter.putDebug("Device "+udev.toString()+" update installation info",3);
		}
		else
		{
			logcenter.putDeviceLog(ManagerConstants.DEV_ONLINE,udev.getModelName(),udev.getMAC(),udev.getDisplayIP());
			
			DebugCenter.putDebug("Device "+udev.toString()+" is online"+" - F/M Ver: "+udev.szFWVersion+", CC Ver: "+udev.szCCVersion,3);
		}
	}
	
	/**
	 * Returns null when the device is not online. A device that is online but not registered gets
	 * dsr reset to 0.
	 */
	public DeviceInformation d2cTimeSync(byte []usmac,int gmt)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
		{
			return null;
		}
		
		if (devicemanager.getDevice(usmac)==null)
		{
			onlineDevice.dsr=0;//unregistered device;
		}
		
		onlineDevice.refreshDevice();//refresh the online device
    	onlineDevice.syncTime(gmt);
    	
    	return onlineDevice;
	}
		
	/**
	 * Returns 2 when the device is not online and 0 otherwise. The log is stored under the root
	 * DID.
	 */
	public int d2cSendLog(byte []usmac,int gmt,byte []data,byte []portid,int facility,int severity)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
			return 2;
		
		onlineDevice.refreshDevice();//refresh the online device

		String did=onlineDevice.getRootDID();
		// Decodes with the platform default charset.
		String szlog=new String(portid);
		String szip=onlineDevice.getDisplayIP();
		
		logcenter.putDeviceReportLog(did,szlog,gmt, data,facility, severity,szip);		
		
		return 0;
	}
	
	public int d2cSendSessionHistory(byte []usmac,int gmt,byte []data,byte []portid,int sequence)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
			return 2;
		
		onlineDevice.refreshDevice();//refresh the online device

		String did=onlineDevice.getRootDID();
		String szlog=new String(portid);
		
		logcenter.putDeviceSessionhistory(did,szlog,gmt, data,sequence);		
		
		return 0;
	}

	

	
	
	
	
	
	

	@Override
	public int d2cEventTrap(byte[] mac, int gmt, byte[] content,
			byte[] mail, byte[] oid, int facility, int severity) {
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if(dev == null){
			return 2;
		}
		String oidStr = new String(oid);
		dev.refreshDevice(); //Refresh device info for latest DN value
		String trapLevel = new String("The trap from device " + dev.toString());
		DebugCenter.putDebug(trapLevel, 3);
		String trapContent = new String(content);
		String dn = "";
		if(dev.dn != null){
			dn = dev.getDeviceName();
		}
		logcenter.putTrapLog(ManagerConstants.DEV_TRAP_INFO, dn, oidStr, trapContent, facility, severity);
		
		//get the emails that should be notified for this trap OID
		String mailto = AD4Manager.getInstance().getTrapEmail(oidStr);
		if(mailto.length() > 0){
			String to = mailto;
			String subject = trapLevel;
			String email = new String("Dear User:\r\n\r\n" + new String(mail));
			email += "\r\n\r\nBest Regards\r\n";
			email += LogInfo.getDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			email += " (GMT)";
			MailInformation mi = new MailInformation(to, subject, email);
			MailManager.getInstance().addMail(mi);
		}		
		return 0;
	}

	@Override
	public DeviceInformation d2cGetTemplateFiles(byte[] mac, int spaceSize) {
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if(dev == null){
			return null;
		}
		//Refresh device info before return used to get template
		dev.refreshDevice();
		return dev;
	}

	@Override
	public int i2cEmailOutIP4PPP(String mailFrom, String mailto) {
		String subject = "The dynamic IP address from ISP";
		// verify the mailto addresses
		if(mailto.length() <= 0){
			return 0;
		}
		NetworkMonitor nm = NetworkMonitor.getInstance();
		String[] mailinfo = nm.GetMailServerInfo();
		// line breaks become a separator character for the split below
		String to = mailto.replaceAll("\\r\\n", String.valueOf('\u007f'));
		String email = new String("Dear User:\r\n\r\n");
		String PPPmail = nm.getPPPMailContent();
		if(PPPmail == null){
			DebugCenter.putDebug("Failed to send email for PPP dynamic IP to " + to + ", IP is not available.", 1);
			return -1;
		}
		email += PPPmail;
		email += "\r\n\r\nBest Regards\r\n";
		email += LogInfo.getDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		email += " (GMT)";
		
		String[] part = to.split("[,\\s;\\x7f]");
		String toArr = "";
		if(part != null){
			for(int i = 0; i < part.length; i ++){
				toArr += part[i] + ";";
			}		
		}
		MailInformation mi;
		if(mailinfo == null){
			mi = new MailInformation(toArr, subject, email);
		}else{
			String smtp = mailinfo[0];
			int enssl = Integer.parseInt(mailinfo[1]);
			int port = Integer.parseInt(mailinfo[2]);
			String username = "";
			String password = "";
			if(mailinfo.length == 5){				
				username = mailinfo[3];
				password = mailinfo[4];
			}
			mi = new MailInformation(smtp, enssl, username, port, username, password, mailFrom, mailFrom, toArr, subject, email);
		}
		MailManager.getInstance().addMail(mi);
		return 0;
	}

	@Override
	public boolean isRegisteredDevice(byte[] mac) {
		DeviceInformation dev = null;
		dev = devicemanager.getDevice(mac);
		if(dev == null){
			return false;
		}
		return true;
	}

	@Override
	public DeviceInformation i2cGetDevice(byte[] mac) {
		DeviceInformation dev = null;
		dev = devicemanager.getDevice(mac);
		if(dev == null){
			dev = devicemanager.getUnRegisteredDevice(mac);
		}
		return dev;
	}

	@Override
	public DeviceInformation i2cGetOnlineDevice4PLC(byte[] mac){
		return devicemanager.getOnlineDevice(mac);
	}
	@Override
	public LicenseInfo i2cGetLicenseInformation() {
		return license;
	}

	@Override
	public int i2cUserLogin(Session session) {
		int ret = 0;
		if(session.ut == 0){ // No limitation for this user type
			sessionmanager.addSession(session);
			return ret;
		}
		//Do not allow login if (u, pw) has been log in more than allowed.
		if(session.lmt > 0){
			int occupy = 0;
			{// under user base, check whether meet the maximum
				Object[] sess = sessionmanager.getActiveSessions();
				if(sess != null){
					for(int i = 0; i < sess.length; i ++){
						Session sn = (Session) sess[i];
						if(sn.ut == 0){
							continue;
						}
						if(sn.getUsername().equals(session.getUsername())){
							occupy ++;
						}
					}
				}
				if(occupy >= session.lmt){
					return 2;
				}
			}
			{// also count the sessions of this user on the exchange servers
				int num = occupy; // get the real occupy number
				Object[] servlist = exchangemanager.getExchangeServers();
				if(servlist != null){
					for(int sn = 0; sn < servlist.length; sn ++){
						ExchangeServerInfo sl = (ExchangeServerInfo) servlist[sn];
						Object[] usrlist = sl.getActiveSessions();
						if(usrlist != null){
							for(int i = 0; i < usrlist.length; i ++){
								Session usr = (Session) usrlist[i];
								if(usr.ut == 0){
									continue;
								}
								if(usr.getUsername().equals(session.getUsername())){
									num ++;
								}
							}
						}
					}
					if(num >= session.lmt){
						return 2;
					}
				}
			}
		}
		// finish limitation under user(account)
		// under namespace base, check number
		int cn = 0; // if acquire exchange server session, no limitation
		if(session.ut != 65535){
			cn = license.acquireLicenseNumber(session.getUsername());
		}
		if(cn < 0){// acquiring number failed
			return 2;
		}
		// get license successfully
		ret = sessionmanager.addSession(session);
		if(ret == 0){
			String log = new String("The user " + session.toString() + " Logged in.");
			DebugCenter.putDebug(log, 3);
			logcenter.putSessionLog(ManagerConstants.SES_LOGIN, session.getUsername(), session.getClientIP());
			/* if user Login successfully, put the license to okay. */
			if(session.ut == 65535){
				license.setLicenseStatus(1);
			}
			session.confirmSession();
		}
		return ret;
	}

	@Override
	public DeviceInformation i2cGetDeviceInfo(int session, byte[] mac) {
		Session sn = sessionmanager.getSession(session);
		if(sn == null){
			return null;
		}
		DeviceInformation dev = devicemanager.getDevice(mac);
		if(dev == null){
			dev = devicemanager.getUnRegisteredDevice(mac);
			if(dev == null){
				return null;
			}
		}
		// seems got a registered device.
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null){// device is getting offline
			dev.setOnlineType(0);// online status initial value
			dev.ack = 0; 
			return dev;
		}
		// only when binstInfoUpdate is true that we refresh device information
		if(onlinedev.isOnline() && onlinedev.binstInfoUpdate){
			onlinedev.szDevWebIP = onlinedev.szUsingIP; // Refresh web server access IP
			String servid = onlinedev.registeredServID; // The server that device registered
			if(exchangemanager.isLocalExchangeServer(servid)){
				boolean flag = isSupportDevice(onlinedev.szCCVersion);
				if(flag == false){
					return null;
				}
				ExchangeServerInfo curserv = exchangemanager.getLocalServerInfo();
				onlinedev.setOnlineType(1);// 1 for local.
				onlinedev.mnghttps = curserv.m_httpsport;
				try{
					onlinedev.mngwebip = InetAddress.getByName(curserv.m_IP).getAddress();
					onlinedev.szMngWebIP = curserv.m_IP; // Refresh it with current IP
				}catch(UnknownHostException e){
					e.printStackTrace();
					return null;
				}
			}else{// device registered at another server
				ExchangeServerInfo otherserv = exchangemanager.getOnlineExchangeServer(servid);
				if(otherserv == null){
					return null;
				}
				onlinedev.setOnlineType(2);// 2 for exchange
				if(network.needBridge(otherserv.serverip, otherserv.m_ServerRole) == true){// need bridge
					otherserv = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(otherserv.serverstatus == 0) {
						otherserv = exchangemanager.getSubstituteMasterServerInfo();
					}
				}
				onlinedev.mnghttps = otherserv.m_httpsport;
				try{
					onlinedev.mngwebip = InetAddress.getByName(otherserv.m_IP).getAddress();
					onlinedev.szMngWebIP = otherserv.m_IP; // Refresh it with refreshed IP
				}catch(UnknownHostException e){
					e.printStackTrace();
					return null;
				}
			}			
		}
		onlinedev.ack = 0;
		return onlinedev;
	}

	@Override
	public String i2cGetNetworkBridgeInfo(String httpServerIp, String serverID) {
		if(exchangemanager.isLocalExchangeServer(serverID)) {
			return "";
		}
		ExchangeServerInfo otherserv = exchangemanager.getOnlineExchangeServer(serverID);
		if(otherserv == null) {
			return "";
		}
		String destServerInfo = otherserv.m_IP + ";" + otherserv.m_httpsport;
		DebugCenter.putDebug("Master/Substitute Master as bridge, destination server info: " + destServerInfo, 3);
		return destServerInfo;
	}
	
	@Override
	public DeviceInformation i2cLoginDevice4PLC(int session, String szServerID,
			byte[] mac) {
		Session sn = null;
		if(exchangemanager.isLocalExchangeServer(szServerID))
		{
			sn = sessionmanager.getSession(session);
		}
		else
		{
			ExchangeServerInfo exchg_server = exchangemanager.getOnlineExchangeServer(szServerID);
			if(exchg_server == null)
				return null;
			sn = exchg_server.getSession(session);
		}
		if(sn == null)
			return null;
		
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null)
			return null;
		
		SocketUser sockuser = null;
		
		String servid = onlinedev.registeredServID; // The server that device registered
		if(exchangemanager.isLocalExchangeServer(servid))
		{
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getPLCDevice(mac);
				if(d != null)
				{
					d.ack = 0;
					return d;
				}
				sockuser = onlinedev.getSocketUser();				
				if(sockuser instanceof DeviceUser)
					d = devuserLogin2Device4PLC((DeviceUser)sockuser, sn, onlinedev);
				if(d != null)
					d.ack = 0;
				return d;
			}
			else
				return null;
		}
		else
		{
			ExchangeServerInfo exchange_server = exchangemanager.getOnlineExchangeServer(servid);
			if(exchange_server == null)
				return null;
			
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getRemotePLCDevice(mac);
				if(d != null)
				{
					d.ack = 0;
					return d;
				}
				
				if(network.needBridge(exchange_server.serverip, exchange_server.m_ServerRole) == true)// need bridge 
				{
					exchange_server = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(exchange_server.serverstatus == 0)
						exchange_server = exchangemanager.getSubstituteMasterServerInfo();
				}
				boolean ret = postLogintoRemoteSvr(exchange_server, session, szServerID, servid, mac, onlinedev);
				if(ret == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to login device for PLC - " + onlinedev.toString(), 1);
					return null;
				}
				d = excuserLogin2Device4PLC(exchange_server, sn, onlinedev);
				if(d != null)
					d.ack = 0;
				return d;
			}
			else
				return null;
		}
	}
	
	DeviceInformation devuserLogin2Device4PLC(DeviceUser userdev, Session sn, DeviceInformation dev){
		DeviceInformation d = null;
		
		d = devicemanager.getDevice(dev.mac);
		if(d == null)
		{
			d = devicemanager.getUnRegisteredDevice(dev.mac);
			if(d == null)
			{
				return null;
			}
		}
		    		
		/* if the device has been registered to this device server */
		byte[] okToken = new byte[32];
		try{
			// ok0 + sync + pid + t0 + token0
			byte pid = 40;
			System.arraycopy(dev.mac, 0, okToken, 0, 6);
			int t0 = dev.sync + dev.reviseTime();
			okToken[9] = (byte)(t0 & 0xff);
			okToken[8] = (byte)((t0 >> 8) & 0xff);
			okToken[7] = (byte)((t0 >> 16) & 0xff);
			okToken[6] = (byte)((t0 >> 24) & 0xff);
			okToken[10] = pid;
			okToken[11] = (byte)0;//reserved.
			for(int i = 12; i < 32; i ++){
				okToken[i] = (byte)(100 * Math.random());
			}
			int cn = 0;
			int ei = license.getAuthenticationEIData(dev.mac, t0, sn.ei);
			if(ei < 0){// no license remaining
				DebugCenter.putDebug("Failed to get authentication EI data when login to device 4 PLC, cn = " + ei, 0);
				return null;
			}
			userdev.acquire();
			cn = userdev.loginUser2Device4PLC(sn, dev);
			if(cn == 0){
				d = new DeviceInformation(dev);
				d.setSession(sn);// remember the session ID
				sn.addPLCDevice(d);
				devicemanager.loginPLCDevice(d);
				userdev.release();
				return d;
			}
			// first login failed, try once more
			cn = userdev.loginUser2Device4PLC(sn, dev);
			if(cn == 0){
				// Add this device to online list
				d = new DeviceInformation(dev);
				d.setSession(sn);// remember the session ID
				sn.addPLCDevice(d);
				devicemanager.loginPLCDevice(d);
				userdev.release();
				return d;
			}
			userdev.release();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			userdev.release();
		}
		return null;
	}
	
	DeviceInformation excuserLogin2Device4PLC(ExchangeServerInfo exserv, Session sn, DeviceInformation dev)
	{
		DeviceInformation d = null;
		
		try
		{
			d = new DeviceInformation(dev);
			d.setSession(sn);// remember the session ID
			sn.addRemotePLCDevice(d);
			devicemanager.loginPLCDevice(d);
			return d;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	@Override
	public int i2cSetDeviceStatusByPLC(int session, String szServerID, byte[] mac, int rack, byte[] param, byte[] shrOK) {
		Session sn = null;
		if(exchangemanager.isLocalExchangeServer(szServerID))
		{
			sn = sessionmanager.getSession(session);
		}
		else
		{
			ExchangeServerInfo exchg_server = exchangemanager.getOnlineExchangeServer(szServerID);
			if(exchg_server == null)
				return -1;
			sn = exchg_server.getSession(session);
		}
		if(sn == null)
			return -2;
		
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null)
			return -3;
		
		SocketUser sockuser = null;
		
		String servid = onlinedev.registeredServID; // The server that device registered
		if(exchangemanager.isLocalExchangeServer(servid))
		{
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getPLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set device status because not logged in yet.", 0);
					return -6;		
				}
				// copy the latest registration information from the online device
				d.copyRegInformationFrom(onlinedev);
				sockuser = onlinedev.getSocketUser();
				if(sockuser instanceof DeviceUser)
					return devuserSetDeviceStatusByPLC((DeviceUser)sockuser, d, param);
				else
					return -5;
			}
			else
			{
				return -7;
			}
		}
		else
		{
			ExchangeServerInfo exchange_server = exchangemanager.getOnlineExchangeServer(servid);
			if(exchange_server == null)
				return -10;
			
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getRemotePLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set remote device status because not logged in yet.", 0);
					return -13;			
				}
				d.copyRegInformationFrom(onlinedev);
				if(network.needBridge(exchange_server.serverip, exchange_server.m_ServerRole) == true)// need bridge 
				{
					exchange_server = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(exchange_server.serverstatus == 0)
						exchange_server = exchangemanager.getSubstituteMasterServerInfo();
				}
				boolean ret = postOPtoRemoteSvr(exchange_server, session, szServerID, servid, mac, param, shrOK);
				if(ret == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to set device status - " + d.toString(), 0);
					return -11;
				}
				return excuserSetDeviceStatusByPLC(exchange_server, sn, d, param);
			}
			else
				return -14;
		}
	}
	
	int devuserSetDeviceStatusByPLC(DeviceUser userdev, DeviceInformation dev, byte[] param){
		
		try{
			userdev.acquire();
			int ret = userdev.setDeviceStatusByPLC(dev, param);
			if(ret == 0){
				userdev.release();
				return 0;
			}else{
				userdev.release();
				return -21;
			}
		}catch(Exception e){
			userdev.release();
			return -22;
		}
	}
	
	int excuserSetDeviceStatusByPLC(ExchangeServerInfo exserv, Session sn, DeviceInformation dev, byte[] param)
	{
		return 0;
	}
	
	@Override
	public int i2cSetDevRedundantPortStatus(int session, String szServerID, byte[] mac, int rack, int port, int status, byte[] param, byte[] shrOK) {
		Session sn = null;
		if(exchangemanager.isLocalExchangeServer(szServerID))
		{
			sn = sessionmanager.getSession(session);
		}
		else
		{
			ExchangeServerInfo exchg_server = exchangemanager.getOnlineExchangeServer(szServerID);
			if(exchg_server == null)
				return -1;
			sn = exchg_server.getSession(session);
		}
		if(sn == null)
			return -2;
		
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null)
			return -3;
		
		SocketUser sockuser = null;
		
		String servid = onlinedev.registeredServID; // The server that device registered
		if(exchangemanager.isLocalExchangeServer(servid))
		{
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getPLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set redundant port status because not logged in yet.", 0);
					return -6;		
				}
				// copy the latest registration information from the online device
				d.copyRegInformationFrom(onlinedev);
				sockuser = onlinedev.getSocketUser();
				if(sockuser instanceof DeviceUser)
					return devuserSetDevRedundantPortStatus((DeviceUser)sockuser, d, param, port, status);
				else
					return -5;
			}
			else
			{
				DebugCenter.putDebug("Failed to set redundant port status because device offline.", 0);
				return -7;
			}
		}
		else
		{
			ExchangeServerInfo exchange_server = exchangemanager.getOnlineExchangeServer(servid);
			if(exchange_server == null)
				return -10;
			
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getRemotePLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set remote redundant port status because not logged in yet.", 0);
					return -13;			
				}
				d.copyRegInformationFrom(onlinedev);
				if(network.needBridge(exchange_server.serverip, exchange_server.m_ServerRole) == true)// need bridge 
				{
					exchange_server = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(exchange_server.serverstatus == 0)
						exchange_server = exchangemanager.getSubstituteMasterServerInfo();
				}
				boolean ret = postRedundantOPtoRemoteSvr(exchange_server, session, szServerID, servid, mac, param, shrOK, port, status);
				if(ret == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to set device(PN9108) redundant port status - " + d.toString(), 0);
					return -11;
				}
				return excuserSetDevRedundantPortStatus(exchange_server, sn, d, param, port, status);
			}
			else
			{
				DebugCenter.putDebug("Failed to set remote redundant port status because device offline.", 0);
				return -14;
			}
		}
	}
	
	int devuserSetDevRedundantPortStatus(DeviceUser userdev, DeviceInformation dev, byte[] param, int port, int status){
		if(dev.getDeviceType() == 1)
		{
			try
			{ 
				userdev.acquire();
				int ret = userdev.setDevRedundantPortStatus(dev, param, port, status);
				if(ret == 0)
				{
					userdev.release();
					return 0;
				}
				else
				{
					userdev.release();
					return -21;
				}
			}
			catch(Exception e)
			{
				userdev.release();
				return -22;
			}
		}
		else
		{
			// collect the values of all "ID=" lines
			ArrayList lstID = new ArrayList();
			String OutBoundString = new String(param);
			int i1 = - 1,i2 = -1;
			while(true)
			{
				i1 = OutBoundString.indexOf("ID=");
				i2 = OutBoundString.indexOf("\n",i1+3);
				if(i1 < 0 || i2 <= 0 || i2 <= i1)
					break;
				lstID.add(OutBoundString.substring(i1+3,i2));
				OutBoundString = OutBoundString.substring(i2);
			}	
			String newID = "";
			for(int i = 0;i < lstID.size();i++)
				newID += (String)lstID.get(i) + "\n";		
			byte[] b = newID.getBytes();
			try{
				int proptype = 64;
				userdev.acquire();
				int ret = userdev.setDevPortProperty(dev, proptype, port, status, b);
				if(ret != 0){
					userdev.release();
					return -22;				
				}else{
					ret = userdev.setDeviceStatusByPLC(dev, param);
					if(ret == 0){
						userdev.release();
						return 0;
					}else{
						userdev.release();
						return -21;
					}
				}
			}catch(Exception e){
				userdev.release();
				return -23;
			}			
		}
	}


	/************************************************************************************************/
	/* 产品信息 */
	

	/************************************************************************************************/
	/* 设备管理器 */
	

	/************************************************************************************************/
	/* 会话管理器 */
	

	/************************************************************************************************/
	/* 交换服务器管理器 */
	

	/************************************************************************************************/
	/* 日志管理器 */
	

	/************************************************************************************************/
	/* 网络管理器 */
	

	/************************************************************************************************/
	/* 内部功能 */
	/**
	 * 设置设备的冗余端口状态, 当前直接返回 0.
	 * 
	 * @param adminServ
	 * @param adminSes
	 * @param devinfo
	 * @param deviceid
	 * @param portindex
	 * @param portstatus
	 * @return
	 */
	int excuserSetDevRedundantPortStatus(ExchangeServerInfo adminServ,
			Session adminSes, DeviceInformation devinfo, byte[] deviceid,
			int portindex, int portstatus) {
		return 0;
	}

	@Override
	public String i2cSetRemoteGenericDeviceOP(String servID, int sessionID,
			String deviceAddress, String userDu, int passwd, String op) {
		return postRemoteGenericDeviceOP(servID, sessionID, deviceAddress,
				userDu, passwd, op);
	}

	/**
	 * 注销从此设备进入的所有PLC 用户
	 * 
	 * @param devinfo
	 */
	void killUserPLCLogin(DeviceInformation devinfo, byte[] deviceid) {
		DeviceUser duTmp = (DeviceUser) devinfo.getSocketUser();
		if (duTmp != null) {
			try {
				duTmp.acquire();
				duTmp.killUserPLCLogin(deviceid);
				duTmp.release();
			} catch (Exception ee) {
				duTmp.release();
			}
		}
	}

	/**
	 * i2cKillSession: 结束某指定用户会话
	 *
	 * @param sid          结束会话命令发起者会话uid.
	 * @param sessionid    被结束会话uid.
	 * @param servID       被结束会话所在服务器名
	 * @return int         执行结果.
	 */
	@Override
	public int i2cKillSession(int sid, int sessionid, String servID) {
		Session admin = null, TempSession = null;
		ExchangeServerInfo esi = null;
		/********************************************************************************************/
		admin = sessionmanager.getSession(sid);
		if (admin == null) {
			return 2;
		}

		/********************************************************************************************/

		if (exchangemanager.isLocalExchangeServer(servID)) {
			TempSession = sessionmanager.getSession(sessionid);
			if (TempSession == null) {
				return 2;
			}
			internalKillSession(TempSession);
		} else {
			esi = exchangemanager.getOnlineExchangeServer(servID);
			if (esi == null) {
				return 2;
			}
			TempSession = esi.getSession(sessionid);
			if (TempSession == null) {
				return 2;
			}
			remoteKillSession(TempSession, esi);
		}

		/********************************************************************************************/
		DebugCenter.putDebug(
				new StringBuffer("Session ").append(TempSession.toString())
						.append(" has been ended by the administrator ")
						.append(admin.toString()).append(".").toString(),
				3);

		return 0;
	}

	/**
	 * 在注销一个会话后,作后续处理.
	 * 
	 * @param ses
	 */
	void postProcessSessionOut(Session ses) {
		if (ses == null)
			return;

		if (ses.ut == 65535) {
			license.setLicenseStatus(0);
		} else {
			license.releaseLicenseNumber(ses.getUsername());
		}
	}

	@Override
	public Session i2cLogoutSession(int sessionid, int timeouttype) {
		Session TempSession = sessionmanager.getSession(sessionid);
		if (TempSession == null)
			return null;
		internalKillSession(TempSession);

		String Infor = null;
		switch (timeouttype) {
		case 0: { // 成功注销
			Infor = new StringBuffer("Session ").append(TempSession.toString())
					.append(" Logged out, uid=").append(TempSession.uid)
					.toString();
			break;
		}
		case -1: { // 会话已注销或已超时
			Infor = null;
			DebugCenter
					.putDebug(
							new StringBuffer(
									"Session (uid=")
									.append(sessionid)
									.append(") has logged out or timed out already when logging out this session.")
									.toString(), 3);
			/**
			 * 向其他服务器广播该会话超时
			 */
			exchangemanager
					.broadcastSessionTimeout2CCServers(sessionid, 1);
			break;
		}
		default: { // 异常断开导致超时
			Infor = new StringBuffer("Session ").append(TempSession.toString())
					.append(" timed out because of unexpected disconnection, uid=")
					.append(TempSession.uid).toString();
			break;
		}
		}

		if (Infor != null && TempSession.ut != 0) {
			DebugCenter.putDebug(Infor, 3);
			switch (timeouttype) {
			case 0: { // 记录正常登出日志
				logcenter.putSessionLog(
						ManagerConstants.SES_LOGOUT,
						TempSession.getUsername(),
						TempSession.getClientIP());
				break;
			}
			case -1: {
				break;
			}
			default: { // 记录强制登出/超时异常 日志
				logcenter.putSessionLog(
						ManagerConstants.SES_TIMEOUT2,
						TempSession.getUsername(),
						TempSession.getClientIP());
				break;
			}
			}

		}

		if (TempSession.getBillingType() > 0) {
			BillingCenter.putCCWebBill(TempSession);

		}
		/*********************************************************************************/
		return TempSession;
	}

	/**
	 * i2cGetSessionStatus: 取得会话并确认其状态.
	 *
	 * @param sessionid    会话uid.
	 * @return Session     会话, 不存在时为null.
	 */
	@Override
	public Session i2cGetSessionStatus(int sessionid) {
		Session TempSession = sessionmanager.getSession(sessionid);
		if (TempSession != null)
			TempSession.confirmSession();

		return TempSession;
	}

	/**
	 * i2cRefreshSession: 刷新会话的最后操作时间,使其不超时.
	 *
	 * @param sessionid    会话uid.
	 * @return int         执行结果.
	 */
	@Override
	public int i2cRefreshSession(int sessionid) {
		Session ses = sessionmanager.getSession(sessionid);
		if (ses == null) {
			return 2;
		}
		ses.refreshSession();
		return 0;
	}

	/**
	 * 把一个字节数组转化为字符串,直到碰到字节数组中的空值为止.
	 * 
	 * @param s
	 * @return
	 */
	String makeString(byte[] s) {
		int index = 0;
		for (; index < s.length; index++) {
			if (s[index] == '\0')
				break;
		}
		return new String(s, 0, index);
	}

	/**
	 * i2cChangePassword: 用户修改自己的密码.
	 *
	 * @param username     用户名.
	 * @param oldpassword  用户旧密码.
	 * @param newpassword  用户新密码.
	 * @return int         执行结果.
	 */
	@Override
	public int i2cChangePassword(String username, String oldpassword,
			String newpassword) {
		/********************************************************************************************/
		return 2;
	}

	/**
	 * i2cGetActiveSessionsInfo: 取得当前系统所有在线会话的信息.
	 * 
	 * @param sid
	 *            命令发出者uid.
	 * @param sessionid
	 *            被查询的指定用户的会话uid.
	 * @param servID
	 *            服务器名.
	 * @return 所有活动会话信息集合
	 */
	@Override
	public Object[] i2cGetActiveSessionsInfo(int sid, int sessionid,
			String servID) {
		Session admin = null;
		Object[] activesession = null;
		ExchangeServerInfo esi = null;
		admin = sessionmanager.getSession(sid);
		if (admin == null) {
			return null;
		}
		if (exchangemanager.isLocalExchangeServer(servID)) {
			activesession = sessionmanager.getActiveSessions();
		} else {
			esi = exchangemanager.getOnlineExchangeServer(servID);
			if (esi == null) {
				return null;
			}
			activesession = esi.getActiveSessions();
		}

		return activesession;
	}

	/**
	 * i2cGetDeviceViewerParameters: 获得某指定设备或组的DV参数.
	 *
	 * @param sid          会话uid.
	 * @param deviceid     设备ip或组名称.
	 * @return ProxyParameter  DV参数, 无法取得时为null.
	 */
	@Override
	public ProxyParameter i2cGetDeviceViewerParameters(int sid, byte[] deviceid) {

		/********************************************************************************************/
		Session tmp1 = null;
		DeviceInformation devinfo = null;
		ProxyParameter uPara = null;

		/*******************************************************************************************/
		tmp1 = sessionmanager.getSession(sid);	
		if (tmp1 == null) {
			return null;
		}

		// 先确认设备是否被注册,如果没有注册则返回
		if (devicemanager.getDevice(deviceid) == null
				&& devicemanager.getUnRegisteredDevice(deviceid) == null) {
			return null;
		}
		devinfo = devicemanager.getOnlineDevice(deviceid);
		if (devinfo == null)
			/** 设备不在线 */
			return null;

		if(!devinfo.isOnline() || !devinfo.binstInfoUpdate){
			/** 设备不在线或者还没有上传过loadinst信息 */
			return null;
		}
		
		// 取得该设备所注册的服务器信息的服务器名
		String registedservnm = devinfo.registeredServID;
		
		if (exchangemanager.isLocalExchangeServer(registedservnm)) {
			/******************************************************************/
			/* 设备在本地注册 */
			/* 读 取 配 置 参 数 */
			/******************************************************************/
			ExchangeServerInfo local = exchangemanager.getLocalServerInfo();
			
			String usIP = MyUtils.getIPString(tmp1.sip);
			String usIP_v6 = tmp1.szServerIPv6;

			int[] myip_v4_ints;
			byte[][] myip_v6_bytes;
			byte[] dipbytes;
			int index;
			uPara = network.needProxy(tmp1.sip,devinfo.usingIP,tmp1.sip_v6, devinfo.usingIP	,local.m_proxyflag);
			uPara.dpt = devinfo.hsp;
			uPara.szDIP = devinfo.szUsingIP;
			switch (uPara.proxytype) {
			case 0:
				uPara.vct = 0;
				break;
			case 2:
				/* 先设为经本地代理, 再按 case 1 继续判断 */
				uPara.szFSIP = MyUtils.getIPString(tmp1.sip);
				uPara.fspt = local.m_proxyport;
				uPara.vct = 1;
			case 1: /* 通过ES 代理接入,需要ES 的IP 和端口 */
				if (local.m_proxyport != 0) {
					uPara.szFSIP = MyUtils.getIPString(tmp1.sip);
					uPara.fspt = local.m_proxyport;
					uPara.vct = 1;
					break;
				}
				myip_v4_ints = network.getMyIPs();
				if (myip_v4_ints != null) {
					index = 0;

					/******************************************/
					// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
					/******************************************/

					for (index = 0; index < myip_v4_ints.length; index++) {
						byte[] bytes = MyUtils
								.int2bytearray(myip_v4_ints[index]);
						if (usIP.equals(MyUtils.getIPString(bytes))) {
							uPara.vct = 0;
							break;
						}
					}
					if (index == myip_v4_ints.length) {
						for (index = 0; index < myip_v4_ints.length; index++) {
							dipbytes = MyUtils
									.int2bytearray(myip_v4_ints[index]);
							if (!network.needProxyV4(dipbytes, devinfo.usingIP)) {
								uPara.szTempIP = (MyUtils.getIPString(tmp1.sip));
								uPara.szFSIP = uPara.szTempIP;
								uPara.vct = 4;
								break;
							}
						}
					}

					/******************************************/
					if (index == myip_v4_ints.length) {
						uPara.vct = 0;
						break;
					}
				}
				break;
			case 3:
				uPara.vct = 0;
				break;
			case 5:
				/* 先设为经本地代理, 再按 case 4 继续判断 */
				uPara.szFSIP = tmp1.szServerIPv6;
				uPara.fspt = local.m_proxyport;
				uPara.vct = 1;
			case 4: /* 通过ES 代理接入,需要ES 的IP 和端口 */
				if (local.m_proxyport != 0) {
					uPara.szFSIP = tmp1.szServerIPv6;
					uPara.fspt = local.m_proxyport;
					uPara.vct = 1;
					break;
				}
				myip_v6_bytes = network.getMyIPs_v6();
				String[] myip_v6_strs = network.getMyLocalIP_v6();
				if (myip_v6_bytes != null) {
					index = 0;
					for (index = 0; index < myip_v6_bytes.length; index++) {
						if (usIP_v6.equals(myip_v6_strs[index])) {
							uPara.vct = 0;
							break;
						}
					}
					if (index == myip_v6_bytes.length) {
						for (index = 0; index < myip_v6_bytes.length; index++) {
							if (!network.needProxyV6(myip_v6_bytes[index],
									devinfo.usingIP)) {
								uPara.szTempIP = (tmp1.szServerIPv6);
								uPara.szFSIP = uPara.szTempIP;
								uPara.vct = 4;
								break;
							}
						}
					}
					if (index == myip_v6_bytes.length) {
						uPara.vct = 0;
						break;
					}
				}
				break;
			}
			/**************************************************************************************/
		} else {

			/**************************************************************************************/
			/* 设备在其他服务器注册 */
			/*****************************************************************************/
			/* 获 得 设 备 注 册 服 务 器 的 信 息 */
			/*****************************************************************************/
			ExchangeServerInfo registerServer = exchangemanager.getOnlineExchangeServer(registedservnm);
			if (registerServer == null) {
				/** 设备注册的服务器别名,在本系统中未找到，弃之不用 */
				return null;
			}
			
			/******************************************************************************/
			String szServerIP_v6 = tmp1.szServerIPv6;
			String usIP = MyUtils.getIPString(tmp1.sip);
			MyUtils.getIPString(registerServer.serverip);
			int[] myip_v4_ints;
			byte[][] myip_v6_bytes;
			byte[] dipbytes;
			boolean need;
			int index;

			uPara = network.needProxy(tmp1.sip,registerServer.serverip,tmp1.sip_v6, registerServer.serverip_v6,0);
			uPara.dpt = devinfo.hsp;
			uPara.szDIP = devinfo.szUsingIP;
			switch (uPara.proxytype) {
			case 0:
				need = network.needProxyV4(registerServer.serverip,devinfo.usingIP);
				if (registerServer.m_proxyflag == 1) { // 服务器属性需要代理
					need = true;
				}
				if (need) {/* 超越了局域网 */
					uPara.szFSIP = registerServer.m_IP;
					uPara.fspt = registerServer.m_proxyport;
					uPara.vct = 1;
					if (registerServer.m_proxyport == 0) {/* 穿透 */

						/******************************************/
						// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
						/******************************************/
						myip_v4_ints = network.getMyIPs();
						if (myip_v4_ints != null) {
							index = 0;
							for (index = 0; index < myip_v4_ints.length; index++) {
								byte[] bytes = MyUtils
										.int2bytearray(myip_v4_ints[index]);
								if (usIP.equals(MyUtils.getIPString(bytes))) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v4_ints.length) {
								for (index = 0; index < myip_v4_ints.length; index++) {
									dipbytes = MyUtils
											.int2bytearray(myip_v4_ints[index]);
									if (!network.needProxyV4(dipbytes,
											devinfo.usingIP)) {
										uPara.szTempIP = (MyUtils
												.getIPString(tmp1.sip));
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;

									}
								}
							}
							/******************************************/
							if (index == myip_v4_ints.length) {
								uPara.vct = 0;
								break;
							}

						}
					}
				} else {
					/** 对于同一局域网的不需要代理的情况 */
					uPara.vct = 0;
				}
				break;
			case 1: /* 通过ES 代理接入,需要ES 的IP 和端口 */
			case 2:
				ExchangeServerInfo localServerInfo = exchangemanager
						.getLocalServerInfo(); // 获得本地服务器信息
				uPara.szFSIP = tmp1.szServerIP;
				uPara.fspt = localServerInfo.m_proxyport;
				/**
				 * 不需要bridge时, 经本地服务器和注册服务器两级代理
				 */

				if (!network.needBridge(registerServer.serverip,
						registerServer.m_ServerRole)) {
					uPara.szSSIP = registerServer.m_IP;
					uPara.sspt = registerServer.m_proxyport;
					uPara.vct = 2;
					/******************************************/
					// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
					/******************************************/
					if (localServerInfo.m_proxyport == 0
							|| registerServer.m_proxyport == 0) {

						myip_v4_ints = network.getMyIPs();
						if (myip_v4_ints != null) {
							index = 0;
							for (index = 0; index < myip_v4_ints.length; index++) {
								byte[] bytes = MyUtils
										.int2bytearray(myip_v4_ints[index]);
								if (usIP.equals(MyUtils.getIPString(bytes))) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v4_ints.length) {
								for (index = 0; index < myip_v4_ints.length; index++) {
									dipbytes = MyUtils
											.int2bytearray(myip_v4_ints[index]);
									if (!network.needProxyV4(dipbytes,
											devinfo.usingIP)) {
										uPara.szTempIP = (MyUtils
												.getIPString(tmp1.sip));
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;
									}
								}
							}
							/******************************************/
							if (index == myip_v4_ints.length) {
								uPara.vct = 0;
								break;
							}
						}
					}

					break;
				}
				/***
				 * 需要bridge时, 再经Master服务器中转.
				 */
				ExchangeServerInfo masterServer = exchangemanager
						.getMasterServerInfo(); // 获得Master服务器信息
				if (masterServer.serverstatus == 0) {
					// 该服务器不在线，用候选Master服务器
					/**************************************************************************/
					/* 获 取 Candidate Master 服 务 器 信 息 */
					/**************************************************************************/
					masterServer = exchangemanager
							.getSubstituteMasterServerInfo(); // 获得候选Master服务器信息.
				}
				uPara.szMSIP = masterServer.m_IP;
				uPara.mspt = masterServer.m_proxyport;
				uPara.szSSIP = registerServer.m_IP;
				uPara.sspt = registerServer.m_proxyport;
				uPara.vct = 3;
				if ((localServerInfo.m_proxyport == 0)
						|| (registerServer.m_proxyport == 0)
						|| (masterServer.m_proxyport == 0)) {

					myip_v4_ints = network.getMyIPs();
					if (myip_v4_ints != null) {
						index = 0;
						for (index = 0; index < myip_v4_ints.length; index++) {
							byte[] bytes = MyUtils
									.int2bytearray(myip_v4_ints[index]);
							if (usIP.equals(MyUtils.getIPString(bytes))) {
								uPara.vct = 0;
								break;
							}
						}
						if (index == myip_v4_ints.length) {
							for (index = 0; index < myip_v4_ints.length; index++) {
								dipbytes = MyUtils
										.int2bytearray(myip_v4_ints[index]);
								if (!network.needProxyV4(dipbytes,
										devinfo.usingIP)) {
									uPara.szTempIP = (MyUtils
											.getIPString(tmp1.sip));
									uPara.szFSIP = uPara.szTempIP;
									uPara.vct = 4;
									break;
								}
							}
						}
						/******************************************/
						if (index == myip_v4_ints.length) {
							uPara.vct = 0;
							break;
						}

					}
				}
				break;

			case 3:
				need = network.needProxyV6(registerServer.serverip,
						devinfo.usingIP);
				if (registerServer.m_proxyflag == 1) {
					need = true;
				}
				if (need)
				{ /* 超越了局域网 */
					uPara.szFSIP = registerServer.m_IP;
					uPara.fspt = registerServer.m_proxyport;
					uPara.vct = 1;
					if (registerServer.m_proxyport == 0) {/* 穿透 */
						myip_v6_bytes = network.getMyIPs_v6();
						String[] myip_v6_strs = network.getMyLocalIP_v6();
						if (myip_v6_bytes != null) {
							index = 0;
							/******************************************/
							// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
							/******************************************/
							for (index = 0; index < myip_v6_bytes.length; index++) {
								if (szServerIP_v6.equals(myip_v6_strs[index])) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v6_bytes.length) {
								for (index = 0; index < myip_v6_bytes.length; index++) {
									if (!network.needProxyV6(
											myip_v6_bytes[index],
											devinfo.usingIP)) {
										uPara.szTempIP = (tmp1.szServerIPv6);
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;
									}
								}
							}
							/******************************************/
							if (index == myip_v6_bytes.length) {
								uPara.vct = 0;
								break;
							}
							/******************************************/
						}
					}
				} else { /* 同一局域网 */
					uPara.vct = 0;
				}
				break;
			case 4:
			case 5:
				localServerInfo = exchangemanager.getLocalServerInfo();
				/** 获得本地服务器信息 */
				uPara.szFSIP = tmp1.szServerIPv6;
				uPara.fspt = localServerInfo.m_proxyport;
				if (!network.needBridge(registerServer.serverip,
						registerServer.m_ServerRole)) {
					uPara.szSSIP = registerServer.m_IP;
					uPara.sspt = registerServer.m_proxyport;
					uPara.vct = 2;
					/******************************************/
					// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
					/******************************************/
					if ((localServerInfo.m_proxyport == 0)
							|| (registerServer.m_proxyport == 0)) {
						myip_v6_bytes = network.getMyIPs_v6();
						String[] myip_v6_strs = network.getMyLocalIP_v6();
						if (myip_v6_bytes != null) {
							index = 0;
							for (index = 0; index < myip_v6_bytes.length; index++) {
								if (szServerIP_v6.equals(myip_v6_strs[index])) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v6_bytes.length) {
								for (index = 0; index < myip_v6_bytes.length; index++) {
									if (!network.needProxyV6(
											myip_v6_bytes[index],
											devinfo.usingIP)) {
										uPara.szTempIP = (tmp1.szServerIPv6);
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;
									}
								}
							}
							/******************************************/
							if (index == myip_v6_bytes.length) {
								uPara.vct = 0;
								break;
							}

						}
					}
					/******************************************/
					break;
				}
				/***
				 * 需要bridge时, 再经Master服务器中转.
				 */
				masterServer = exchangemanager.getMasterServerInfo();
				/** 获得Master服务器信息. */
				if (masterServer.serverstatus == 0) {

					/**
					 * 不在线，用候选Master服务器 如果候选服务器也不在线，不保证会发生什么 获取 CandidateMaster
					 * 服务器信息
					 */
					masterServer = exchangemanager
							.getSubstituteMasterServerInfo();
					/** 获得候选Master服务器信息. */
				}
				uPara.szMSIP = masterServer.m_IP;
				uPara.mspt = masterServer.m_proxyport;
				uPara.szSSIP = registerServer.m_IP;
				uPara.sspt = registerServer.m_proxyport;
				uPara.vct = 3;
				/******************************************/
				// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
				/******************************************/
				if ((localServerInfo.m_proxyport == 0)
						|| (registerServer.m_proxyport == 0)
						|| (masterServer.m_proxyport == 0)) {
					myip_v6_bytes = network.getMyIPs_v6();
					String[] myip_v6_strs = network.getMyLocalIP_v6();
					if (myip_v6_bytes != null) {
						index = 0;
						for (index = 0; index < myip_v6_bytes.length; index++) {
							if (szServerIP_v6.equals(myip_v6_strs[index])) {
								uPara.vct = 0;
								break;
							}
						}
						if (index == myip_v6_bytes.length) {
							for (index = 0; index < myip_v6_bytes.length; index++) {
								if (!network.needProxyV6(myip_v6_bytes[index],
										devinfo.usingIP)) {
									uPara.szTempIP = (tmp1.szServerIPv6);
									uPara.szFSIP = uPara.szTempIP;
									uPara.vct = 4;
									break;
								}
							}
						}
						/******************************************/
						if (index == myip_v6_bytes.length) {
							uPara.vct = 0;
							break;
						}

					}
				}
				/******************************************/
				break;
			}

		}

		return uPara;
	}


		
	

	
	
	
	
	
	
		
	@Override
	public String i2cGetDeviceViewerSettings(int sessionID)
	{
		int vct = 0;
		Session session = sessionmanager.getSession(sessionID);
		if(session == null)
		{
			return null;
		}
		
		String re = "";
		if(vct == 0)
		{
			re += serverconfig.m_wPort4Viewer;
		}
		else
		{
			re += serverconfig.m_wPort4Proxy;
			re += "\n127.0.0.1:" + serverconfig.m_wPort4Viewer;
		}

		return re;
	}	

	@Override
	public ProxyParameter i2cGetServerLoginParameters(int sessionID, String remoteServID) 
	{
		Session session = null;
		ExchangeServerInfo remotesvrinfo = null;
		ProxyParameter proxyparam = null;
		/*
		 * check session first
		 */
		session = sessionmanager.getSession(sessionID);
		if(session == null)
		{
			return null;
		}
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			return null;
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				return null;
			}			
		}
		
		String szCIP = MyUtils.getIPString(session.sip);
		String szServerIPv6 = session.szServerIPv6;

		proxyparam = network.needProxy(session.sip, remotesvrinfo.serverip, 
				session.sip_v6, remotesvrinfo.serverip_v6, 0);
		proxyparam.dpt = remotesvrinfo.m_httpsport;
		proxyparam.szDIP = remotesvrinfo.m_IP;

		switch(proxyparam.proxytype)
		{
		case 0:
			proxyparam.vct = 0;
			break;
		case 1:
		case 2:
			ExchangeServerInfo localexchangeinfo = exchangemanager.getLocalServerInfo();
			if(localexchangeinfo.m_proxyport != 0)
			{
				proxyparam.szFSIP = session.szServerIP;
				proxyparam.fspt = localexchangeinfo.m_proxyport;
				proxyparam.vct = 1;
				break;
			}
			
			int[] ips = network.getMyIPs();
			if(ips != null)	{
				int i = 0;
			    /* if it's not a proxy connection,
			     * return the address and port of the actual server
			     */
				for (i = 0; i < ips.length; i ++)
				{
					if (szCIP.equals(MyUtils.getIPString(MyUtils.int2bytearray(ips[i]))))
					{
				        break;
					}
				}
				if (i != ips.length)
				{
					proxyparam.vct = 0;
					break;
				}
				
				//do we need a relay?
				for(i = 0; i < ips.length; i++)	{
					byte[] bip = MyUtils.int2bytearray(ips[i]);
					if(!network.needProxyV4(bip, remotesvrinfo.serverip))	{
						//one of our addresses reaches the server without proxy
						proxyparam.szTempIP = MyUtils.getIPString(session.sip);
						proxyparam.szFSIP = proxyparam.szTempIP;
						proxyparam.vct = 4;
						break;
					}
				}

				//with ipv4 address, did not find vector
				if(i == ips.length)	{
					proxyparam.vct = 0;
					break;
				}
			}	            
			break;
		case 3:
			proxyparam.vct = 0;
			break;
		case 4:
		case 5:
			ExchangeServerInfo localinfo = exchangemanager.getLocalServerInfo();
			if(remotesvrinfo.m_proxyport != 0)
			{
				proxyparam.szFSIP = session.szServerIP;
				proxyparam.fspt = localinfo.m_proxyport;
				proxyparam.vct = 1;
				break;
			}
			
			byte[][] ips_v6 = null;
			String[] myLocalIPv6 = null;
			
			ips_v6 = network.getMyIPs_v6();
			myLocalIPv6 = network.getMyLocalIP_v6();
			if(ips_v6 != null)	{
				int i = 0;
			    /* if it's not a proxy connection,
			     * return the address and port of the actual server
			     */
				for (i = 0; i < ips_v6.length; i ++)
				{
					String ipv6 = myLocalIPv6[i];
					if (szServerIPv6.equals(ipv6))
					{
				        break;
					}
				}
				if (i != ips_v6.length)
				{
					proxyparam.vct = 0;
					break;
				}
				
				//do we need a relay?
				for(i = 0; i < ips_v6.length; i++)	{
					byte[] bip = ips_v6[i];
					if(!network.needProxyV6(bip, remotesvrinfo.serverip))	{
						//one of our addresses reaches the server without proxy
						proxyparam.szTempIP = session.szServerIPv6;
						proxyparam.szFSIP = proxyparam.szTempIP;
						proxyparam.vct = 4;
						break;
					}
				}

				//with ipv6 address, did not find vector
				if(i == ips_v6.length)	{
					proxyparam.vct = 0;
					break;
				}
			}	            
			break;
		}

		return proxyparam;
	}

	@Override
	public DeviceInformation i2cLoginDeviceDirectAccess(int protocol, int sessionID, int type, int port, 
			String remoteServID, byte[] mac) 
	{
		SocketUser socketuser = null;
		DeviceInformation returndev = null;
		ExchangeServerInfo remotesvrinfo = null;

		Session session = null;
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			session = sessionmanager.getSession(sessionID);
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				return null;
			}
			session = remotesvrinfo.getSession(sessionID);
		}
		if(session == null)
		{
			return null;
		}

		DeviceInformation dev = null;
		dev = devicemanager.getOnlineDevice(mac);
		if(dev == null)
		{
			return null;
		}
		
		boolean remote = true;
		String regServerID = dev.registeredServID;

		if(exchangemanager.isLocalExchangeServer(regServerID))
		{
			remote = false;
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(regServerID);
			if(remotesvrinfo == null)
			{
				return null;
			}			
		}

		if(remote == true)
		{
			DeviceInformation devuserdevinfo = null;
			if(dev.isOnline())
			{	
				devuserdevinfo = session.getRemotePLCDevice(mac);
				if(devuserdevinfo == null)
				{
					return null;	
				}
				
				ExchangeServerInfo realRemoteSvrinfo = remotesvrinfo;
				if(network.needBridge(realRemoteSvrinfo.serverip, realRemoteSvrinfo.m_ServerRole))
				{
					//change to ds master
					realRemoteSvrinfo = exchangemanager.getMasterServerInfo();
					if(realRemoteSvrinfo.serverstatus == 0)
					{
						realRemoteSvrinfo = exchangemanager.getSubstituteMasterServerInfo();
					}					
				}

				if(postLoginDeviceDirectAccesstoRemoteSvr(realRemoteSvrinfo, sessionID, remoteServID, regServerID, mac, 
						dev, type, port, protocol) == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to login device for direct web access - " + dev.toString(), 
							0);
					return null;
				}
				
				returndev = excuserLoginDeviceDirectAccess(realRemoteSvrinfo, session, dev, type, port);//connected to remote sever for ds access
				if(returndev != null)
				{
					returndev.ack = 0;//remove existing route
					returndev.webDirectDS = 2;
				}					
			}	
		}
		else
		{
			DeviceInformation realRegDev = dev;			

			DeviceInformation devuserdevinfo = null;
			if(realRegDev.isOnline())
			{
				devuserdevinfo = session.getPLCDevice(mac);
				if(devuserdevinfo == null)
				{
					socketuser = realRegDev.getSocketUser();
					if(socketuser instanceof DeviceUser)
					{
						devuserdevinfo = devuserLogin2Device4PLC((DeviceUser)socketuser, session, realRegDev);
					}					
					if(devuserdevinfo != null)
					{
						returndev = devuserLoginDeviceDirectAccess((DeviceUser)socketuser, session, devuserdevinfo, type, port, protocol);
						if(returndev != null)
						{
							returndev.ack = 0;//remove existing route
							returndev.webDirectDS = 1;
						}						
					}
					else
					{
						returndev = null;
					}
				}
				else
				{
					socketuser = realRegDev.getSocketUser();
					if(socketuser instanceof DeviceUser)
					{
						returndev = devuserLoginDeviceDirectAccess((DeviceUser)socketuser, session, realRegDev, 
										type, port, protocol);
					}
					
					if(returndev != null)
					{
						returndev.ack = 0;//remove existing route
						returndev.webDirectDS = 1;						
					}
					
				}				
			}					
		}
		return returndev;
	}
	
	DeviceInformation devuserLoginDeviceDirectAccess(
			DeviceUser devuser,  
			Session session, 
			DeviceInformation dev,
			int type, int port, int protocol)
	{
		DeviceInformation returndev = null;
		try
		{
			devuser.acquire();
			int dssuccess = devuser.loginDeviceDirectAccess(session, dev, type, port, protocol);
			if(dssuccess == 0)
			{
				returndev = new DeviceInformation(dev);
				devuser.release();
				return returndev;
			}
			else
			{
				//connect to device server again
				dssuccess = devuser.loginDeviceDirectAccess(session, dev, type, port, protocol);
				if(dssuccess == 0)
				{
					returndev = new DeviceInformation(dev);
					devuser.release();
					return returndev;
				}
				else
				{
					returndev = null;
				}
			}

			devuser.release();
		}
		catch(Exception ex){
			devuser.release();
			ex.printStackTrace();
			returndev = null;	
		}
		
		return returndev;
	}
	
	DeviceInformation excuserLoginDeviceDirectAccess(
			ExchangeServerInfo svrinfo, 
			Session session, 
			DeviceInformation dev, 
			int type, int port)
	{
		DeviceInformation returndev = null;

		try
		{
			returndev = new DeviceInformation(dev);
		}
		catch(Exception ex)
		{
			returndev = null;
		}
		
		return returndev;
	}
	
	@Override
	public DeviceInformation s2cGetDeviceFirmwareUpgradeInfo(int sessionID, String mac)
	{
		Session session = sessionmanager.getSession(sessionID);
		if(session == null)
		{
			return null;
		}

		byte[] bmac = MyUtils.str2mac(mac);
		DeviceInformation device = null;
		device = devicemanager.getOnlineDevice(bmac);
		if(device == null)
		{
			DebugCenter.putDebug("Failed to post to device to do F/W upgrade, no online device can be found.", 
							0);
			return null;
		}
		
		String regServerID = device.registeredServID;

		if(!exchangemanager.isLocalExchangeServer(regServerID))
		{
			return null;//remote firmware upgrade is not supported
		}

		DeviceInformation retdevinfo = device;

		if(retdevinfo.isOnline())
		{
			DeviceInformation devuserdevinfo = null;
			devuserdevinfo = session.getPLCDevice(bmac);	
			if(devuserdevinfo == null)
			{
				SocketUser socketuser = retdevinfo.getSocketUser();
				if(socketuser instanceof DeviceUser)
				{
					devuserdevinfo = devuserLogin2Device4PLC((DeviceUser)socketuser, session, retdevinfo);
				}
				if(devuserdevinfo != null)
				{
					retdevinfo = devuserdevinfo;
				}
				else
				{
					retdevinfo = null;
				}
			}
			else
			{
				retdevinfo = devuserdevinfo;					
			}
		}
		else
		{
			retdevinfo = null;
		}

		if(retdevinfo != null)
		{
			retdevinfo.copyRegInformationFrom(device);
		}
		
		return retdevinfo;
	}

//////////////////////////////////////////////////////////////////
//	Devices
/////////////////////////////////////////////////////////////////
	@Override
	public Object[] getUnregisterDevices(int uid)
	{
		//uid 0 does not need a session
		Object localSession = sessionmanager.getSession(uid);		
		if (uid != 0 && localSession == null) 	{
			return null;
		}
		
		return devicemanager.getUnRegisteredDevices();
	}
	
	@Override
	public int i2cSetRegisteredDeviceInformation(int sessionid, byte[] mac, int ddsr)
	{
		Session session = sessionmanager.getSession(sessionid);
		if(session == null)
		{
			DebugCenter.putDebug("Add device, Session has been logged out / timed out, uid: " + sessionid, 
					2);
		}

		DeviceInformation unRegDev = null;
		unRegDev = devicemanager.getUnRegisteredDevice(mac);
		if(unRegDev != null)
		{
			unRegDev.dsr = ddsr;
			devicemanager.unRegisterDevice(unRegDev);
			devicemanager.addRegisteredDevice(unRegDev);	

			return 0;
		}
		
		DeviceInformation regdev = devicemanager.getDevice(mac);
		if(regdev == null)
		{
			regdev = new DeviceInformation();
			regdev.dsr = ddsr;
			if(mac!=null){
				regdev.mac = regdev.copyBytes(mac);
			}
			
			devicemanager.addRegisteredDevice(regdev);
			
			return 0;
		}
		
		regdev.dsr = ddsr;

		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);	
		if(onlinedev != null)
		{
			onlinedev.dsr = ddsr;
		}

    	return 0;
	}

	@Override
	public int i2cDeleteDevice(int sessionid, byte[] mac, String remoteServID)
	{
		Session session1 = null;
		ExchangeServerInfo remotesvrinfo = null;
		
		Session session = sessionmanager.getSession(sessionid);
		Object[] sessions = sessionmanager.getActiveSessions();
		int ret = 2;
		DeviceInformation dev = null;	
		boolean local = true;

		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			local = true;
			session1 = sessionmanager.getSession(sessionid);
			sessions = sessionmanager.getActiveSessions();
		}
		else
		{
			local = false;

			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				return ret;
			}
			
			session1 = remotesvrinfo.getSession(sessionid);
			sessions = remotesvrinfo.getActiveSessions();
		}
		if(session1 == null)
		{
			DebugCenter.putDebug("Delete device, Session has been logged out / timed out, uid: " + sessionid, 
					2);
		}
		
		dev = devicemanager.getDevice(mac);	
		if(dev == null)
		{
			return ret;
		}
		
		boolean remote = true;
		String regServerID = "";

		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev != null)
		{
			regServerID = onlinedev.registeredServID;
	
			if(exchangemanager.isLocalExchangeServer(regServerID))
			{
				remote = false;
			}

			if(remote == true)
			{
				ret = deleteRemoteDevice(sessionid, mac, sessions, remoteServID, regServerID);//return devuser status
			}
			else
			{
				ret = deleteLocalDevice(sessionid, mac, sessions, local);//return devuser status
			}

			if(local)
			{
				sessionmanager.removeDevice(onlinedev);
				sessionmanager.removePLCDevice(onlinedev);
				devicemanager.removeDevice(onlinedev);
				devicemanager.registerDevice(onlinedev);
			}
			else
			{
				remotesvrinfo.removePLCDevice(dev);
			}
		}
		else
		{
			ret = 0;
			sessionmanager.removeDevice(dev);
			sessionmanager.removePLCDevice(dev);
			devicemanager.removeDevice(dev);
		}
		return ret;
	}

	int deleteRemoteDevice(int sessionid, byte[] mac, Object[] sessions, 
			String fromRemoteServerID, String toRemoteServerID)
	{
		int ret = 2;
		DeviceInformation dev = null;	

		dev = devicemanager.getOnlineDevice(mac);
		if(dev == null)
		{
			return 0;
		}

		ExchangeServerInfo remotesvrinfo = null;
		remotesvrinfo = exchangemanager.getOnlineExchangeServer(toRemoteServerID);
		if(remotesvrinfo == null)
		{
			DebugCenter.putDebug("Fail to post to remote cc server to delete device - " + dev.toString() + " cc server is offline", 
					0);
			return ret;
		}
			
		if(dev.isOnline())
		{
			ExchangeServerInfo realRemoteSvrinfo = remotesvrinfo;
			if(network.needBridge(realRemoteSvrinfo.serverip, realRemoteSvrinfo.m_ServerRole))
			{
				//change to ds master
				realRemoteSvrinfo = exchangemanager.getMasterServerInfo();
				if(realRemoteSvrinfo.serverstatus == 0)
				{
					realRemoteSvrinfo = exchangemanager.getSubstituteMasterServerInfo();
				}
			}

			if(postDeleteDevice2RemoteSvr(realRemoteSvrinfo, sessionid, fromRemoteServerID, mac) == false)
			{
				DebugCenter.putDebug("Fail to post to remote cc server to delete device - " + dev.toString(), 
						0);
				return ret;
			}
			
			DeviceInformation dssdevinfo = devicemanager.getPLCLoginDevice(dev.pi);
			if(dssdevinfo != null && sessions != null)
			{
				for(int i = 0; i < sessions.length; i++)
				{
					Session releasesession = (Session)sessions[i] ;
	
					Object[] objs = releasesession.getPLCDevices();
					if(objs!=null && objs.length>0)
					{
						for(int j = 0; j < objs.length; j++)
						{
							DeviceInformation devuserdevinfo = (DeviceInformation)objs[j] ;
							
							if(ManagerConstants.memcmp(devuserdevinfo.mac, 0, dssdevinfo.mac, 0, mac.length) != 0)
							{
								continue;
							}
	
							devicemanager.logoutPLCDevice(devuserdevinfo);
							releasesession.removePLCDevice(devuserdevinfo.mac);
						}			
					}
				}			
			}
		}
		
		ret = 0;	
		return ret;
	}

	int deleteLocalDevice(int sessionid, byte[] mac, Object[] sessions, boolean clonedevice)
	{
		int ret = 2;
		DeviceInformation dev = null;
		dev = devicemanager.getOnlineDevice(mac);
		if(dev == null)
		{
			return 0;
		}

		DeviceInformation dssdevinfo = devicemanager.getPLCLoginDevice(dev.pi);
		if(dssdevinfo != null && sessions != null)
		{
			for(int i = 0; i < sessions.length; i++)
			{
				Session releasesession = (Session)sessions[i] ;

				Object[] objs = releasesession.getPLCDevices();
				if(objs!=null && objs.length>0)
				{
					for(int j = 0; j < objs.length; j++)
					{
						DeviceInformation devuserdevinfo = (DeviceInformation)objs[j] ;
						
						if(ManagerConstants.memcmp(devuserdevinfo.mac, 0, dssdevinfo.mac, 0, mac.length) != 0)
						{
							continue;
						}

						killUserPLCLogin(devuserdevinfo, devuserdevinfo.pi);

						devicemanager.logoutPLCDevice(devuserdevinfo);
						releasesession.removePLCDevice(devuserdevinfo.mac);
					}
				}
			}			
		}

		ret = 0;
		return ret;
	}


//////////////////////////////////////////////////////////////////
//	Exchange servers
/////////////////////////////////////////////////////////////////

	@Override
	public ExchangeServerInfo i2cGetCCServerStatus(int uid, String remoteServID)
	{
		ExchangeServerInfo remotesvrinfo = null;
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			remotesvrinfo = exchangemanager.getLocalServerInfo();
			remotesvrinfo.m_ServerRole = exchangemanager.getLocalServerRunningRole();			
			remotesvrinfo.serverstatus = 1;
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				remotesvrinfo = exchangemanager.getExchangeServer(remoteServID);
				if(remotesvrinfo == null)
				{
					DebugCenter.putDebug("??? It's an invalid cc server in local database: " + remoteServID, 2);
					return null;
				}
				else
				{
					remotesvrinfo.serverstatus = 0;
				}
			}
		}

		return remotesvrinfo;
	}
	
	@Override
	public int i2cUpdateServerSettings(int sessionID, String remoteServID, int mflag)
	{
		if(sessionmanager.getSession(sessionID) == null)
		{
			return 2;
		}
		
		ExchangeServerInfo axsvrinfo = exchangemanager.getLocalServerInfo();	
		Server_info serverinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, remoteServID);
		if(serverinfo == null)
		{
			return 2;
		}

		ExchangeServerInfo remotesvrinfo = new ExchangeServerInfo();
		remotesvrinfo.copyDBServerInfo(serverinfo);
		
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			int resetservices = 0;
	
			if(axsvrinfo.m_httpport != remotesvrinfo.m_httpport
					|| axsvrinfo.m_httpsport != remotesvrinfo.m_httpsport)
			{
				resetservices |= 1 << 1;//web server
			}

			serverconfig = Main.getServerConfig();
			if(axsvrinfo.m_proxyport != remotesvrinfo.m_proxyport)	{
				resetservices |= 1 << 2;//proxy service
				serverconfig.m_wPort4Proxy = remotesvrinfo.m_proxyport;
			}
			
			if(axsvrinfo.m_deviceport != remotesvrinfo.m_deviceport)	{
				resetservices |= 1 << 3;//device service
				serverconfig.m_wPort4Device = remotesvrinfo.m_deviceport;
			}
			
			if(axsvrinfo.m_managerport != remotesvrinfo.m_managerport)	{
				resetservices |= 1 << 4;//exchange service
				serverconfig.m_wPort4Admin = remotesvrinfo.m_managerport;
			}
			
			if(axsvrinfo.m_viewerport != remotesvrinfo.m_viewerport)	{
				resetservices |= 1 << 5;//viewer service
				serverconfig.m_wPort4Viewer = remotesvrinfo.m_viewerport;
			}					

			if(axsvrinfo.m_proxyflag != remotesvrinfo.m_proxyflag)	{
				serverconfig.m_wPort4Proxy_flag = remotesvrinfo.m_proxyflag;
			}

			Main.setServerConfig(serverconfig);
			
			axsvrinfo.copyDBServerInfo(serverinfo);
			
			ExchangeServerInfo onlineremotesvrinfo = null;
			onlineremotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(onlineremotesvrinfo != null)
			{
				onlineremotesvrinfo.copyStaticServerInfo(remotesvrinfo);
			}
			
			exchangemanager.setLocalServerInfo(axsvrinfo);
			exchangemanager.updateServerOnline2CCServers(axsvrinfo, 1);
			
			if((resetservices & (1 << 1)) != 0)	{
				//reset webserver
				resetWebService(remotesvrinfo.m_httpport + "", remotesvrinfo.m_httpsport + "");
			}
			
			if((resetservices & (1 << 2)) != 0)
			{
				servicesStatus[2] = 0;						
				resetProxyService(remotesvrinfo.m_proxyport);
			}
	
			if((resetservices & (1 << 3)) != 0)
			{
				servicesStatus[0] = 0;	
				resetDeviceService(remotesvrinfo.m_deviceport);
				i2cSetRedundantCCServers(0);	
			}
	
			if((resetservices & (1 << 4)) != 0)
			{
				servicesStatus[1] = 0;
				resetExchangeService(remotesvrinfo.m_managerport);		
			}
			
			if((resetservices & (1 << 5)) != 0)
			{
				servicesStatus[3] = 0;
				resetViewerService(remotesvrinfo.m_viewerport);				
			}
		}
		else
		{
			if(axsvrinfo.m_ServerRole != 0
					&& remotesvrinfo.m_ServerRole == 0)
			{
				axsvrinfo = exchangemanager.getMasterServerInfo();
				
				DebugCenter.putDebug("My master settings were changed, ManagerPort from " 
						+ axsvrinfo.m_managerport + " to " + remotesvrinfo.m_managerport, 
						3);
				
				exchangemanager.updateMasterServerInfo(remotesvrinfo);
				
				exchangemanager.restart(0);				
			}
			else
			{
				return 2;
			}
		}
		
		return 0;
	}

	
	@Override
	public int i2cDeleteServer(int sessionID, String remoteServID, int mflag)
	{
		if(sessionmanager.getSession(sessionID) == null)
		{
			return 2;
		}
		
		ExchangeServerInfo axsvrinfo = exchangemanager.getLocalServerInfo();	
		Server_info serverinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, remoteServID);
		if(serverinfo == null)
		{
			if(axsvrinfo.m_ServerRole != 0)
			{			
				return 2;
			}
			
			ExchangeServerInfo remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo != null)
			{
				SocketUser socketuser = remotesvrinfo.getSocketUser();
				if(socketuser != null)
				{
				}					
			}
			
			DebugCenter.putDebug("Master inform servlet to update device status from remote server which will be deleted: "
					+ remoteServID, 2);
			removeDeviceFromCCServer(remoteServID, true);
			
			exchangemanager.updateServerOffline2CCServers(remoteServID, 3);

			MyUtils.sleep(5000);

			exchangemanager.removeExchangeServer(remoteServID);
			exchangemanager.removeOnlineExchangeServer(remoteServID);	
			
			i2cSetRedundantCCServers(0);
			
			DebugCenter.putDebug("Master inform cc servers to delete a slave server: "
					+ remoteServID, 2);
			
			return 0;
		}
		else
		{
			DebugCenter.putDebug("Warning, server should be deleted at servlet first before tell manager.", 
					0);
		}

		return 2;
	}

	
	@Override
	public int i2cPromoteServer(int sessionID, String fromRemoteServID, int role)
	{
		if(sessionmanager.getSession(sessionID) == null)
		{
			return 2;
		}
		
		exchangemanager.getLocalServerInfo();	
		Server_info serverinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, fromRemoteServID);
		if(serverinfo == null)
		{
			return 2;
		}

		exchangemanager.updateServerOffline2CCServers(fromRemoteServID, 2);

		return 0;
	}




	// Variables

	

	

	

	

	

	/**
	 * Static, so shared by every instance. While this or loadingPollingDevices is true,
	 * e2cReportServerInfo refuses all reports with 4.
	 */
	

	

	// Methods

	public int i2cRestartServer(int ClientHandle, String szID, int port)
	{

		// Returns 2 for an unknown client handle, a non-local server ID or a missing database
		// record, and 0 once the web service has been reset.
		Session session = sessionmanager.getSession(ClientHandle);

		if (session == null)
		{
			return 2;
		}

		if ((exchangemanager.isLocalExchangeServer(szID)) == false)
		{
			return 2;
		}

		exchangemanager.getLocalServerInfo();

		Server_info servinfo = AD4Manager.getInstance().getAServinfo(
				Main.getInternalConfig().m_AuthSvrConfig, szID);

		if (servinfo == null)
		{
			return 2;
		}

		ExchangeServerInfo exchageserverinfo = new ExchangeServerInfo();
		exchageserverinfo.copyDBServerInfo(servinfo);

		// Ports are handed over as decimal strings, so 8443 becomes "8443".
		resetWebService(exchageserverinfo.m_httpport + "", exchageserverinfo.m_httpsport + "");
		return 0;
	}

	/**
	 * Returns -1 when the ID is the local server, -2 when iRegToFlag is 0 and the local master is
	 * not running, and -3 when the record cannot be read back. Otherwise it returns the stored
	 * priority of the registered server.
	 */
	public int i2cRegisterServerInfo(int iRegToFlag, String szSevID, int iMPT, int iHPT,
			String szSevIP, String szName)
	{

		if ((exchangemanager.isLocalExchangeServer(szSevID)) == true)
		{
			// can not register to itself
			DebugCenter.putDebug("Failed to register to master, server can not register to itself",
					1);

			return -1;
		}

		Server_info servinfo = AD4Manager.getInstance().getAServinfo(
				Main.getInternalConfig().m_AuthSvrConfig, szSevID);

		if (servinfo == null)
		{
			// An unknown ID gets a fresh record, so registering both creates and updates.
			servinfo = new Server_info(szSevID);
		}

		servinfo.setManagerPort(iMPT);
		servinfo.setHttpsPort(iHPT);
		servinfo.setIP(szSevIP);
		servinfo.setName(szName);

		DebugCenter.putDebug("i2cRegisterServerInfo: Update server info, szSevID=" + szSevID
				+", szSevIP=" + szSevIP + ", iMPT=" + iMPT + ", iHPT=" + iHPT, 2);

		// With a flag of 0 the remote server is stored with role 1. Any other flag stores it with
		// role 0 and later makes it this server's master.
		if (iRegToFlag == 0)
		{
			// The server register to a slave server, refuse this. ....

			if ((exchangemanager.isLocalMasterRunning()) == false)
			{
				DebugCenter.putDebug(
						"i2cRegisterServerInfo: Failed to register server to a Slave Server!!!!!",
						1);
				return -2;
			}

			// The role log is written only when setRole returns a positive value.
			if (servinfo.setRole(1) > 0)
			{
				logcenter.putServerRoleLog4Master(servinfo.getName(), 1);
			}
		}
		else
		{
			if (servinfo.setRole(0) > 0)
			{
				logcenter.putServerRoleLog(servinfo.getName(), 0);
			}

			DebugCenter
					.putDebug(
							"Slave register to Master, Clear database before create master server on slave, also before database synchronization.",
							3);
		}

		servinfo.setType(1);

		AD4Manager.getInstance().registAServinfo(
				Main.getInternalConfig().m_AuthSvrConfig, servinfo);

		// Read back after registering so every later step works with the stored values rather than
		// the locally built object.
		servinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig,
				szSevID);
		// 重新获得数据库服务信息
		//
		ExchangeServerInfo chg = null;

		if (servinfo == null)
		{
			DebugCenter
					.putDebug(
							"i2cRegisterServerInfo: Failed to get server info by jcc.auth.AD4Manager.getInstance().getAServinfo : "
									+szSevID, 0);
			return -3;
		}
		else
		{
			if (servinfo.getRole() == 1)
			{
				logcenter.putServerRegisterLog(szSevIP, szName);
			}
		}

		// The cached entry is updated in place when present and created otherwise. An online copy,
		// if any, only takes the static fields.
		chg = exchangemanager.getExchangeServer(szSevID);
		if (chg != null)
		{
			chg.copyDBServerInfo(servinfo);
		}
		else
		{
			chg = new ExchangeServerInfo();
			chg.copyDBServerInfo(servinfo);
			exchangemanager.addExchangeServer(chg);
		}

		ExchangeServerInfo online_chg = exchangemanager.getOnlineExchangeServer(szSevID);
		if (online_chg != null)
		{
			online_chg.copyStaticServerInfo(chg);
		}

		if (iRegToFlag > 0)
		{
			exchangemanager.updateMasterServerInfo(chg);
		}

		if (iRegToFlag > 0)
		{
			// 将主Server注册到此从上后，需要同时将自己注册到主上面
			//
			ExchangeServerInfo my_info = exchangemanager.getLocalServerInfo();

			// When the remote becomes master, this server's own record is set to type 0 and role
			// 1, with the flag as its priority. A synchronisation task aimed at the new master's
			// IP and https port is then queued.
			Server_info my_servinfo = AD4Manager.getInstance().getAServinfo(
					Main.getInternalConfig().m_AuthSvrConfig, my_info.m_ID);
			my_servinfo.setType(0);

			if (my_servinfo.setRole(1) > 0)
			{
				logcenter.putServerRoleLog(my_servinfo.getName(), 1);
			}

			my_servinfo.setPriority(iRegToFlag);
			AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig,
					my_servinfo);

			my_info.copyDBServerInfo(my_servinfo);

			exchangemanager.setLocalServerInfo(my_info);

			TaskInformation task = new TaskInformation(2);

			task.setSynchTaskProperties(0, "", my_info.m_httpsport, chg.m_IP, chg.m_httpsport,
					null, 0, chg.m_ID, 2);

			task.setRES(0);

			taskmanager.addTask(task);

			DebugCenter.putDebug("i2cRegisterServerInfo: RTT=" + task.getRTT() + " TID="
					+ task.getTID(), 2);
		}

		return servinfo.getPriority();

	}

	public int i2cTaskRequest(int typ, String ip, int port, int tid, String dev_id, String p1)
	{
		// Types 0, 88, 2 and 6 target the current master. Types 1, 3, 4 and 5 target the caller's
		// ip and port. Any other type returns 2 without queueing anything.
		String szMSvrIP = ""; // 同步任务目标IP
		int iMSvrSPT = 0; // 同步任务目标端口

		ExchangeServerInfo my_info = exchangemanager.getLocalServerInfo();

		ExchangeServerInfo chg = exchangemanager.getMasterServerInfo();

		DebugCenter.putDebug("i2cTaskRequest: RTT=" + typ + " TID=" + tid, 2);

		TaskInformation task = new TaskInformation(0);

		String szMSevID = p1;

		String szASevIP = my_info.m_IP; // 同步过程主Server验证IP
		int iASevSPT = my_info.m_httpsport; // 同步过程主Server验证端口

		switch (typ)
		{
			case 0:
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;

				szMSevID = chg.m_ID;

				// A tid of 9999 reuses the existing task for dev_id and raises typ to 9999. That
				// skips setSynchTaskProperties below, so the stored properties are kept.
				if (tid == 9999)
				{
					task = taskmanager.getTaskInfo(dev_id);
					typ = 9999;
				}
				break;

			case 88:
				// Type 88 runs as type 0 with author 3. The author is set on the reused task as
				// well when tid is 9999.
				typ = 0;
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;

				szMSevID = chg.m_ID;

				if (tid == 9999)
				{
					task = taskmanager.getTaskInfo(dev_id);
					typ = 9999;
				}
				task.Setauthor(3);
				break;

			case 100:
				// Type 100 requeues the existing task for dev_id unchanged.
				task = taskmanager.getTaskInfo(dev_id);
				break;

			case 1:
				szMSvrIP = ip;
				iMSvrSPT = port;
				// Types 1 and 2 back up the online server list first. Sessions saved there are
				// moved back when a server reports online again in e2cReportServerInfo.
				exchangemanager.backupPreviousOnlineExchangeServers();
				break;

			case 2:
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;
				exchangemanager.backupPreviousOnlineExchangeServers();
				break;

			case 3:
				szMSvrIP = ip;
				iMSvrSPT = port;
				break;

			case 4:
				szMSvrIP = ip;
				iMSvrSPT = port;
				break;

			case 5:
				szMSvrIP = ip;
				iMSvrSPT = port;
				break;

			case 6:
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;
				break;

			default:
				return 2;
		}

		// Only new tasks get their properties set. The 9999 and 100 paths are queued as they are.
		if (typ < 100)
		{
			task.setSynchTaskProperties(typ, szASevIP, iASevSPT, szMSvrIP, iMSvrSPT, dev_id, tid,
					szMSevID, task.Getauthor());
		}

		taskmanager.addTask(task);

		return 0;
	}

	public int getLocalServerRunningRole()
	{
		return exchangemanager.getLocalServerRunningRole();
	}

	public boolean isLocalMasterRunning()
	{
		return exchangemanager.isLocalDoingMasterJobs();
	}

	public ExchangeServerInfo getLocalServerInfo()
	{
		return exchangemanager.getLocalServerInfo();
	}

	public ExchangeServerInfo getMasterServerInfo()
	{
		return exchangemanager.getMasterServerInfo();
	}

	public byte[] getLocalServerID()
	{
		return exchangemanager.getLocalExchangeServerID();
	}

	public String getDBLocalServerID()
	{
		return szLocalServerID;
	}

	public int d2cFWD2NextServer(byte[] PDU_BYTE, int offset, int NumBytes)
	{
		exchangemanager.cc2LocalExchangeServer(PDU_BYTE, offset, NumBytes);
		// Returns the requested length whatever the forwarding call did.
		return NumBytes;
	}

	public int d2cFWD2NextServer(byte[] PDU_BYTE, int offset, int NumBytes, byte[] addData)
	{
		exchangemanager.cc2LocalExchangeServer(PDU_BYTE, offset, NumBytes, addData);
		return NumBytes;
	}

	public int i2cFWD2NextServer(byte[] pBuf, int offset, int iLength, int targetid)
	{

		exchangemanager.cc2LocalExchangeServer(pBuf, offset, iLength, targetid);
		return iLength;
	}

	public int e2cFWD2NextServer(String szEXCSvrID, byte[] bpData, int offset, int len)
	{
		exchangemanager.cc2RemoteExchangeServer(szEXCSvrID, bpData, offset, len);
		return len;
	}

	public int v2cFWD2NextServer(byte[] bpData, int offset, int len)
	{
		exchangemanager.cc2LocalExchangeServer(bpData, offset, len);
		return len;
	}
	
	public int v2cFWD2NextServer(byte[] bpData, int offset, int len, byte[] addData)
	{
		exchangemanager.cc2LocalExchangeServer(bpData, offset, len, addData);
		return len;
	}
	
	public int e2cReportServerInfo(ExchangeServerInfo exchangeserverinfo, boolean bUpdate2AllCCServers)
	{

		// 需要排除自身
		//
		ExchangeServerInfo OldExchangeserverinfo = null;

		int Status_DB = -1;
		// The ID bytes are decoded with the platform default charset.
		String szOpenID = new String(exchangeserverinfo.serverid);

		if ((exchangemanager.isLocalExchangeServer(szOpenID)) == true)
		{

			// Ignore this server info
			//
			return 0;
		}

		// Reports from this server itself are ignored before this check, so they return 0 even
		// while synchronisation is pending.
		if ((waitingSynchTaskFinish == true) || (loadingPollingDevices == true))
		{
			// 正在等待数据同步时，暂时不接收任何注册信息

			DebugCenter
					.putDebug(
							"Refuse slave's server info when waiting for database replication, please wait & retry.......",
							3);

			return 4;
		}

		int iLocalServerType = exchangemanager.getLocalServerRunningRole();

		OldExchangeserverinfo = exchangemanager.getExchangeServer(szOpenID);

		Server_info servinfo = null;

		// Status 0 means offline, 1 online and 3 deleted. Any other value changes nothing, but
		// still reaches i2cSetRedundantCCServers.
		switch (exchangeserverinfo.serverstatus)
		{

			case 0:
				DebugCenter.putDebug("Report Server Info - Received exchange server report - "
						+ szOpenID + " offline", 3);

				// Devices are removed before the online entry.
				removeDeviceFromCCServer(szOpenID, true);

				exchangemanager.removeOnlineExchangeServer(szOpenID);
				break;

			case 1:
				// Received information from other exchange server, update the
				// DB - ensure consistency
				//
				DebugCenter.putDebug("Report Server Info - Received exchange server info report from "
						+ exchangeserverinfo.m_IP + "[" + szOpenID + "]" + " online",
						3);

				if (OldExchangeserverinfo == null)
				{
					// Create a new exchange server
					//

					ExchangeServerInfo master_info = exchangemanager.getMasterServerInfo();

					switch (iLocalServerType)
					{

						case 0: // Master Server

							// A master never admits an unknown server here. An ID that
							// PreRegSrvAuth rejects gets 2; any other unknown ID gets 255.
							Status_DB = jcc.auth.AD4Manager.getInstance().PreRegSrvAuth(szOpenID);
							if (Status_DB < 0)
							{

								DebugCenter
										.putDebug(
												"Report Server Info - Master: Refuse slave server's connection request("
														+szOpenID
														+ ") - not a registered server!",
												3);
								return 2;
							}
							else
							{
								DebugCenter
										.putDebug(
												"Report Server Info - Master: Refuse slave server's connection request("
														+szOpenID
														+ ") - it's a pre-registered server",
												3);
							}

							return 255;

						case 1: // Slave Server

							// On a slave, a reporter claiming role 2, or role 0 without being the
							// current master, is tagged as a substitute master and is not stored
							// in the database.
							if ((exchangeserverinfo.m_ServerRole == 2)
									|| ((exchangeserverinfo.m_ServerRole == 0) && (exchangeserverinfo.m_ID
											.equals(master_info.m_ID) == false)))
							{

								// Substitute Master Server.
								//
								exchangeserverinfo.m_ServerRole = 2;
								DebugCenter
										.putDebug(
												"Report Server Info - Substitute master server info (unregistered) "
														+ exchangeserverinfo.m_ID,
												1);

							}
							else
							{

								// Otherwise the record is built from the report, stored, cached
								// and read back, so the cache mirrors the database.
								servinfo = new Server_info(szOpenID);
								servinfo.setIP(exchangeserverinfo.m_IP);

								servinfo.setHttpsPort(exchangeserverinfo.m_httpsport);
								servinfo.setManagerPort(exchangeserverinfo.m_managerport);
								servinfo.setProxyPort(exchangeserverinfo.m_proxyport);
								servinfo.setDevicePort(exchangeserverinfo.m_deviceport);
								servinfo.setProxyPort_flag(exchangeserverinfo.m_proxyflag);

								servinfo.setName(exchangeserverinfo.m_Name);
								servinfo.setDesp(exchangeserverinfo.m_description);
								servinfo.setMappara(exchangeserverinfo.m_maptype,
										exchangeserverinfo.m_address,
										exchangeserverinfo.m_longitude, exchangeserverinfo.m_latitude);

								servinfo.setType(exchangeserverinfo.m_ServerType);
								if (servinfo.setRole(exchangeserverinfo.m_ServerRole) > 0)
								{
									int lRole = 0;
									if ((servinfo.getType() == 0)
											&& (servinfo.getRole() > 0))
									{
										lRole = 1;
									}
									logcenter.putServerRoleLog(servinfo.getName(), lRole);
								}

								servinfo.setPriority(exchangeserverinfo.m_priority);

								jcc.auth.AD4Manager.getInstance().updateAServinfo(
										Main.getInternalConfig().m_AuthSvrConfig, servinfo);

								// 刷新缓存
								exchangemanager.addExchangeServer(exchangeserverinfo);
								// 取得数据库的状态
								OldExchangeserverinfo = exchangemanager
										.getExchangeServer(szOpenID);
								servinfo = AD4Manager.getInstance().getAServinfo(
										Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
								if (servinfo != null)
								{
									OldExchangeserverinfo.copyDBServerInfo(servinfo); // 服务信息从数据库获得
									// 更新缓存信息
									DebugCenter.putDebug(
											"Report Server Info - Create a cc server (" + szOpenID
													+ ") in my database.", 3);
								}
								else
								{
									DebugCenter.putDebug(
											"Report Server Info - Failed to create a cc server ("
													+ szOpenID + ") in my database.",
											0);
								}
							}
							break;

						case 2: // Substitute Master Server

							DebugCenter
									.putDebug(
											"Report Server Info - Substitute Master: Refuse slave server's connection request("
													+szOpenID
													+ ") - not a registered server!",
											3);
							return 2;

						default:
							break;
					}
				}
				else
				{
					ExchangeServerInfo master_info = exchangemanager.getMasterServerInfo();
					if (exchangeserverinfo.m_ServerRole == 2)
					{
						exchangeserverinfo.m_ServerRole = 2;
						DebugCenter
								.putDebug(
										"Report Server Info - Substitute master server info (registered) "
												+ exchangeserverinfo.m_ID, 1);
					}
					else
					{

						servinfo = AD4Manager.getInstance().getAServinfo(
								Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
						// A cached server with no database record is dropped from the cache and
						// refused.
						if (servinfo == null)
						{
							DebugCenter
									.putDebug(
											"Report Server Info - Refuse slave server's connection request("
													+szOpenID
													+ ") - can't find in database !!!!!!!!!!!!!!!!",
											0);

							exchangemanager.removeExchangeServer(szOpenID);

							return 2;
						}

						servinfo.setIP(exchangeserverinfo.m_IP);

						servinfo.setHttpsPort(exchangeserverinfo.m_httpsport);
						servinfo.setManagerPort(exchangeserverinfo.m_managerport);
						servinfo.setProxyPort(exchangeserverinfo.m_proxyport);
						servinfo.setDevicePort(exchangeserverinfo.m_deviceport);
						servinfo.setProxyPort_flag(exchangeserverinfo.m_proxyflag);

						servinfo.setName(exchangeserverinfo.m_Name);
						servinfo.setDesp(exchangeserverinfo.m_description);
						servinfo.setMappara(exchangeserverinfo.m_maptype,
								exchangeserverinfo.m_address, exchangeserverinfo.m_longitude,
								exchangeserverinfo.m_latitude);

						servinfo.setType(exchangeserverinfo.m_ServerType);
						if (servinfo.setRole(exchangeserverinfo.m_ServerRole) > 0)
						{
							int lRole = 0;
							if ((servinfo.getType() == 0)
									&& (servinfo.getRole() > 0))
							{
								lRole = 1;
							}
							logcenter.putServerRoleLog(servinfo.getName(), lRole);
						}
						servinfo.setPriority(exchangeserverinfo.m_priority);

						jcc.auth.AD4Manager.getInstance().updateAServinfo(
								Main.getInternalConfig().m_AuthSvrConfig, servinfo);

						// 刷新缓存

						servinfo = AD4Manager.getInstance().getAServinfo(
								Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
						// 取得数据库的状态
						OldExchangeserverinfo.copyDBServerInfo(servinfo); // 服务信息从数据库获得
						// 更新缓存信息

						DebugCenter.putDebug(
								"Report Server Info - Update a cc server (" + szOpenID
										+ ") in my database.", 3);

						// A role 0 report from another ID replaces the master info only after its
						// database record has been updated.
						if ((exchangeserverinfo.m_ServerRole == 0)
								&& (exchangeserverinfo.m_ID.equals(master_info.m_ID) == false))
						{
							DebugCenter.putDebug("Report Server Info - Update my master server (from "
									+master_info.m_IP + " to "
									+ exchangeserverinfo.m_IP + ").", 3);

							exchangemanager.setMasterServerInfo(exchangeserverinfo);
						}
					}
				}

				// Runs for both new and known servers. A server already online is updated; a new
				// one is added and inherits sessions left from its previous online entry.
				OldExchangeserverinfo = exchangemanager.getOnlineExchangeServer(szOpenID);
				if (OldExchangeserverinfo != null)
				{

					// Update the original online server info with the latest
					// report
					//

					OldExchangeserverinfo.updateServerInformation(exchangeserverinfo);
					DebugCenter
							.putDebug(
									"Report Server Info - The exchange server already in the online server list, so update online server info",
									3);
				}
				else
				{

					// Add the server to online server list
					//

					exchangemanager.addOnlineExchangeServer(exchangeserverinfo);

					DebugCenter
							.putDebug(
									"Report Server Info - The exchange server is not in the online server list, so add to online server list",
									3);

					// 查看以前是否有此Server的以前离线时的会话

					OldExchangeserverinfo = exchangemanager
							.getPreviousOnlineExchangeServer(exchangeserverinfo.m_ID);

					if (OldExchangeserverinfo != null)
					{
						Object[] session_list = OldExchangeserverinfo.getPreActiveSessions();

						if (session_list != null)
						{

							// Each session is moved by uid, so it ends up on one server info only.
							for (int i = 0; i < session_list.length; i++)
							{

								Session exchsession = (Session) session_list[i];

								exchangeserverinfo.addSession(exchsession);

								// remove from old server info
								OldExchangeserverinfo.removePreSession(exchsession.uid);
							}

						}
					}
				}

				if (bUpdate2AllCCServers == true)
				{
					exchangemanager.updateServerOnline2CCServers(exchangeserverinfo, 1);
				}

				break;

			case 3:
				if ((exchangemanager.isLocalExchangeServer(szOpenID)) == false)
				{
					DebugCenter.putDebug("Report Server Info - Received exchange server report - "
							+ szOpenID + " was deleted", 3);

					// Order matters: devices first, then the cache and online entries, then the
					// database record.
					removeDeviceFromCCServer(szOpenID, true);

					exchangemanager.removeExchangeServer(szOpenID);

					exchangemanager.removeOnlineExchangeServer(szOpenID);

					AD4Manager.getInstance().deleteAServinfo(
							Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
				}
				else
				{
					DebugCenter
							.putDebug(
									"Report Server Info - Myself was deleted by master, so i will be promoted as master by automatically",
									3);

					promoteMyself2Master(szOpenID);
				}
				break;
		}

		// Runs after every status that did not return early.
		i2cSetRedundantCCServers(0);

		return 0;
	}



	
	
	
		
	
	
	
	
	@Override
	public int e2cUpdateServerInfo(ExchangeServerInfo srvinfo, boolean bSync2CC){
		String szServerID = new String(srvinfo.serverid);
		// The local server's own update is ignored, so nothing below ever removes, re-registers or
		// re-logs this server from its own broadcast.
		if (this.exchangemanager.isLocalExchangeServer(szServerID))
			return 0;
		
		ExchangeServerInfo tmpInfo;
		boolean bExist = false;
		
		int iLocalRunningRole = exchangemanager.getLocalServerRunningRole();
		
		tmpInfo = exchangemanager.getExchangeServer(szServerID);
		bExist = (tmpInfo != null);

		switch(srvinfo.serverstatus) {
			case 0:
				DebugCenter.putDebug("Update Server Info - Received exchange server update - " + szServerID + " offline", 3);
				
				removeDeviceFromCCServer(szServerID, true);
				this.exchangemanager.removeOnlineExchangeServer(szServerID);

				break;
			case 1:
			{
				DebugCenter.putDebug("Update Server Info - Received exchange server info update from " + srvinfo.m_IP + "[" + szServerID + "]" + " online", 3);
				if (!bExist)
				{
					switch(iLocalRunningRole)
					{
					// A master never adopts an unknown server from a status update. Both branches
					// refuse: 2 when the pre-registration check fails, 255 when the server is
					// pre-registered.
					case 0:		// Master Server
						{
							if (AD4Manager.getInstance().PreRegSrvAuth(szServerID) < 0)
							{
								DebugCenter.putDebug("Master: Refuse slave server's connection request(" + szServerID + ") - not a registered server!", 1);
								return 2;
							}
							else {	
								DebugCenter.putDebug("Master: Refuse slave server's connection request(" + szServerID + ") - it's a pre-registered server", 1);
								return 255;
							}
						}
					case 2:		// Substitute master
						DebugCenter.putDebug("Substitute Master: Refuse slave server's connection request(" + szServerID + ") - not a registered server!", 1);						
						return 2;
					case 1:		// Slave Server
						// A remote server reporting role 2 is not added to the database or the
						// known list here. Only the online-list handling below still applies to
						// it.
						if (srvinfo.m_ServerRole == 2)
							break;
									
						Server_info dbSvrInfo = new Server_info(szServerID);
						dbSvrInfo.setIP(srvinfo.m_IP);
						dbSvrInfo.setHttpsPort(srvinfo.m_httpsport);
						dbSvrInfo.setManagerPort(srvinfo.m_managerport);
						dbSvrInfo.setProxyPort(srvinfo.m_proxyport);
						dbSvrInfo.setDevicePort(srvinfo.m_deviceport);
						dbSvrInfo.setProxyPort_flag(srvinfo.m_proxyflag);
						dbSvrInfo.setName(srvinfo.m_Name);
						dbSvrInfo.setDesp(srvinfo.m_description);
						dbSvrInfo.setMappara(srvinfo.m_maptype, srvinfo.m_address, srvinfo.m_longitude, srvinfo.m_latitude);
						dbSvrInfo.setType(srvinfo.m_ServerType);
						int iRet = dbSvrInfo.setRole(srvinfo.m_ServerRole);
						// A role event is logged only when setRole reports a change. Event role 1
						// is used for a type-0 server with a role above 0, otherwise 0.
						if (iRet > 0)
						{
							int m_eventRole = 0;
							if (dbSvrInfo.getType() == 0) {
								if (dbSvrInfo.getRole() > 0)
									m_eventRole = 1;
							}
							this.logcenter.putServerRoleLog(dbSvrInfo.getName(), m_eventRole);
						}
						dbSvrInfo.setPriority(srvinfo.m_priority);
						AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, dbSvrInfo);
					
						this.exchangemanager.addExchangeServer(srvinfo);
						// The entry is looked up again after adding and then filled from the
						// database record, so database values, not the raw report, end up in the
						// known list.
						tmpInfo = this.exchangemanager.getExchangeServer(szServerID);
						Server_info hasSvrInfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID);
							
						if (hasSvrInfo != null)
						{
							tmpInfo.copyDBServerInfo(hasSvrInfo);
							DebugCenter.putDebug("Create a cc server (" + szServerID + ") in my database.", 3);
						}
						else {
							DebugCenter.putDebug("Failed to create a cc server (" + szServerID + ") in my database.", 0);
						}
						break;
					}
				}
				else {
					// Update Server Information from the Server.
					if (srvinfo.m_ServerRole != 2)
					{
						Server_info dbSvrInfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID);
						// A known server must still have a database record, otherwise it is
						// refused with 2 and its online state is left untouched.
						if (dbSvrInfo == null)
						{
							DebugCenter.putDebug("Refuse slave server's connection request(" + szServerID + ") - can't find in database !!!!!!!!!!!!!!!!", 1);
							return 2;
						}
						
						dbSvrInfo.setIP(srvinfo.m_IP);
						dbSvrInfo.setHttpsPort(srvinfo.m_httpsport);
						dbSvrInfo.setManagerPort(srvinfo.m_managerport);
						dbSvrInfo.setProxyPort(srvinfo.m_proxyport);
						dbSvrInfo.setDevicePort(srvinfo.m_deviceport);
						dbSvrInfo.setProxyPort_flag(srvinfo.m_proxyflag);
						dbSvrInfo.setName(srvinfo.m_Name);
						dbSvrInfo.setDesp(srvinfo.m_description);
						dbSvrInfo.setMappara(srvinfo.m_maptype, srvinfo.m_address, srvinfo.m_longitude, srvinfo.m_latitude);
						dbSvrInfo.setType(srvinfo.m_ServerType);
						int iRet = dbSvrInfo.setRole(srvinfo.m_ServerRole);
						if (iRet > 0)
						{
							int m_eventRole = 0;
							if (dbSvrInfo.getType() == 0) {
								if (dbSvrInfo.getRole() > 0)
									m_eventRole = 1;
							}
							this.logcenter.putServerRoleLog(dbSvrInfo.getName(), m_eventRole);
						}
						dbSvrInfo.setPriority(srvinfo.m_priority);
						AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, dbSvrInfo);
					
						tmpInfo.copyDBServerInfo(AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID));
						
						DebugCenter.putDebug("Update a cc server (" + szServerID + ") in my database.", 3);
					}
				}
				
				ExchangeServerInfo onlineInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
				if (onlineInfo != null)
				{
					onlineInfo.updateServerInformation(srvinfo);
					DebugCenter.putDebug("The exchange server already in the online server list, so update online server info", 
												3);
				}
				else {
					this.exchangemanager.addOnlineExchangeServer(srvinfo);
					DebugCenter.putDebug("The exchange server is not in the online server list, so add to online server list", 
												3);
					// When a server comes back online, sessions held by its previous online entry
					// are moved onto the new entry and dropped from the previous one.
					onlineInfo = this.exchangemanager.getPreviousOnlineExchangeServer(srvinfo.m_ID);
					if (onlineInfo != null)
					{
						Session tmpSession;
						Object[] allPreSession = onlineInfo.getPreActiveSessions();
						if (allPreSession != null)
						{
							for (int i = 0; i < allPreSession.length; i++)
							{
								tmpSession = (Session)allPreSession[i];
								srvinfo.addSession(tmpSession);
								onlineInfo.removePreSession(tmpSession.uid);
							}
						}
					}
				}
				
				if (bSync2CC == true)
				{
					// update the online status to exchange servers
					this.exchangemanager.updateServerOnline2CCServers(srvinfo, 1);
				}
				
				ExchangeServerInfo masterServerInfo = this.exchangemanager.getMasterServerInfo();
				if (srvinfo.m_ID.equals(masterServerInfo.m_ID))
				{
					// my master setting is updated
					if (masterServerInfo.m_managerport != tmpInfo.m_managerport)
					{
						DebugCenter.putDebug("My master settings were updated, ManagerPort was changed to " + srvinfo.m_managerport, 3);
						this.exchangemanager.updateMasterServerInfo(srvinfo);
						this.exchangemanager.restart(0);
					}
					else if (masterServerInfo.m_httpsport != tmpInfo.m_httpsport)
					{
						DebugCenter.putDebug("My master settings were updated, HpptsPort was changed to " + srvinfo.m_httpsport, 3);
						this.exchangemanager.updateMasterServerInfo(srvinfo);
					}
					else if (masterServerInfo.m_proxyport != tmpInfo.m_proxyport)
					{
						DebugCenter.putDebug("My master settings were updated, ProxyPort was changed to " + srvinfo.m_proxyport, 3);
						this.exchangemanager.updateMasterServerInfo(srvinfo);
					}
					else 
						this.exchangemanager.updateMasterServerInfo(srvinfo);
				}
			}
				break;
			case 3:
				if (this.exchangemanager.isLocalExchangeServer(szServerID))
				{
					// I was deleted by master, so I should be the master by automatically
					DebugCenter.putDebug("Myself was deleted by master, so i will be promoted as master by automatically", 3);
					promoteMyself2Master(szServerID);
				}
				else {
					DebugCenter.putDebug("Received exchange server report - " + szServerID + " was deleted", 3);
					removeDeviceFromCCServer(szServerID, true);
					this.exchangemanager.removeExchangeServer(szServerID);
					this.exchangemanager.removeOnlineExchangeServer(szServerID);
					AD4Manager.getInstance().deleteAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID);
						
					break;
				}
		}
		
		// Runs for offline, online and deleted reports alike, unless one of the refusals above
		// returned early.
		this.i2cSetRedundantCCServers(0);
		return 0;
	}
	
	@Override
	public void promoteMyself2Master(String szServerID)
	{
		AD4Manager.getInstance().promptThis();
		
		ExchangeServerInfo selfSrvInfo = exchangemanager.getLocalServerInfo();
		this.logcenter.putServerRoleLog(selfSrvInfo.m_Name, 0);
		
		// The exchange manager is stopped before the server and device lists are rebuilt from the
		// database. It is started again only at the end.
		this.exchangemanager.stop();

		// create all the exchange servers
		ExchangeServerInfo tmpSvrInfo;
		Vector ccsvrs = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);		
		for (int i = 0; i < ccsvrs.size(); i++)
		{
			Server_info serverinfo = (Server_info)ccsvrs.get(i);
			tmpSvrInfo = new ExchangeServerInfo();
			tmpSvrInfo.copyDBServerInfo(serverinfo);
			
			// Type 0 marks the local server, role 0 marks the master. A single record may set
			// both.
			if (serverinfo.getType() == 0)
			{
				// local server
				this.exchangemanager.setLocalServerInfo(tmpSvrInfo);
				szLocalServerID = tmpSvrInfo.m_ID;
			}
			else {
				this.exchangemanager.addExchangeServer(tmpSvrInfo);
			}	
			
			if (serverinfo.getRole() == 0)
				this.exchangemanager.setMasterServerInfo(tmpSvrInfo);
		}
		
		DeviceInformation tmpDevInfo;
		DeviceInformation dbDevInfo;
		Vector allDevices = AD4Manager.getInstance().GetRegisterDevList(Main.getInternalConfig().m_AuthSvrConfig);
		for (int i = 0; i < allDevices.size(); i++)
		{
			CC1KDevList dev = (CC1KDevList)allDevices.get(i);
			tmpDevInfo = this.devicemanager.getDevice(dev.m_MAC);
			if (tmpDevInfo == null)
			{
				tmpDevInfo = new DeviceInformation();
				// Only the first 6 bytes of the database MAC are copied.
				System.arraycopy(dev.m_MAC, 0, tmpDevInfo.mac, 0, 6);
				tmpDevInfo.dsr = dev.m_devopt;
				this.devicemanager.addRegisteredDevice(tmpDevInfo);
				
				dbDevInfo = this.devicemanager.getOnlineDevice(tmpDevInfo.mac);
				// A device already online keeps its online entry and only takes the DSR value from
				// the database.
				if (dbDevInfo != null)
				{
					// online, just update DSR information
					dbDevInfo.dsr = tmpDevInfo.dsr;
				}
			}
		}
		

		// remove the devices in the device list which were deleted from the database
		int k;
		Object[] devices = this.devicemanager.getRegisteredDevices();
		if (devices != null)
		{
			for (k = 0; k < devices.length; k++)
			{
				dbDevInfo = (DeviceInformation)devices[k];
				// Registered devices missing from the database list are dropped, so the registered
				// list mirrors the database.
				if (isDeviceDeletedfromDB(dbDevInfo, allDevices))
					this.devicemanager.removeDevice(dbDevInfo);
			}
		}
		
		// if device is online now, auto to register it.
		devices = this.devicemanager.getOnlineDevices();
		if (devices != null) 
		{
			// Online devices become registered when they are not yet registered. Already
			// registered ones are taken off the unregistered list.
			for (k = 0; k < devices.length; k++)
			{
				dbDevInfo = (DeviceInformation)devices[k];
				DeviceInformation registerDev = this.devicemanager.getDevice(dbDevInfo.mac);
				if (registerDev == null)
					this.devicemanager.registerDevice(dbDevInfo);
				else {
					// has been registered
					this.devicemanager.removeUnregisteredDevice(dbDevInfo);
				}
			}
		}
		
		// remove non-existed devices in the unregister device list
		devices = this.devicemanager.getUnRegisteredDevices();
		if(devices != null) 
		{
			for (k = 0; k < devices.length; k++)
			{
				dbDevInfo = (DeviceInformation)devices[k];				
				
				// An unregistered entry is kept only while it is still unregistered and still
				// online.
				if ((this.devicemanager.getDevice(dbDevInfo.mac) != null) || (this.devicemanager.getOnlineDevice(dbDevInfo.mac) == null)) {					
					this.devicemanager.removeUnregisteredDevice(dbDevInfo);
				}
			}
		}
		
		// start generic devices
		this.genericmanager.reset();
		LoadGenericDeviceFromDB(2, 2, 2);
		
		// start the exchange manager
		this.exchangemanager.start();		
	}
	
	@Override
	public void e2cRebuildCCNetwork(int iType, int waitTime)
	{
		// Sleeps on the calling thread before the restart.
		MyUtils.sleep(waitTime);
		this.exchangemanager.restart(iType);
	}
	
	@Override
	public int e2cReportDeviceInformation(ProtocolData protocolData, DeviceInformation devInfo)
	{
		DeviceInformation devTmp = null;
		int iRet = 0;
		
		// Only command 137 with subcommand 0 is a registration report. Anything else returns 2 and
		// is logged as a command error.
		if (protocolData.cmdtype != 137)
			iRet = 2;
		else {
			if (protocolData.subcmd != 0)
				iRet = 2;
			else {
				// Report Device Registration
				devTmp = this.devicemanager.getOnlineDevice(devInfo.mac);
				// A report for a device that is already online is treated as arriving before the
				// old connection closed. It returns 3 and nothing changes.
				if (devTmp != null)
				{
					DebugCenter.putDebug("Device info report before closed from cc server: " + devTmp.toString(), 3);
					return 3;
				}
				else {
					iRet = this.devicemanager.registerDevice(devInfo);
					// Session information on the reported device is cleared before it enters the
					// online list.
					devInfo.sis.clear();			
					this.devicemanager.addOnlineDevice(devInfo);
					DebugCenter.putDebug("Device info " + devInfo.toString() + " report from cc server: " + devInfo.registeredServID, 3);
					return iRet;
				}
			}
		}
		
		if (iRet != 0)
		{
			DebugCenter.putDebug("Device info report from cc server: " + devInfo.registeredServID + " but command error - " + protocolData.cmdtype + " " + protocolData.subcmd, 0);
		}
		
		return iRet;
	}
	
	@Override
	public int e2cUpdateDeviceInformation(ProtocolData protocolData, DeviceInformation devInfo)
	{
		int iRet = 0;
		DeviceInformation onlineDev = null;
		
		if (protocolData.cmdtype != 137)
			iRet = 2;
		else {
			// Only subcommand 1 updates a device. An update for a device that is not online
			// returns 3.
			if (protocolData.subcmd == 1)
			{
				onlineDev = this.devicemanager.getOnlineDevice(devInfo.mac);
				if (onlineDev != null)
				{
					onlineDev.copyUpdateInfoFrom(devInfo);
					DebugCenter.putDebug("Device(online) info " + devInfo.toString() + " update from cc server: " + devInfo.registeredServID, 3);
				}
				else {
					DebugCenter.putDebug("Device(offline) info update from cc server: " + devInfo.toString(), 3);
					return 3;
				}			
			}
			else 
				iRet = 2;
		}
		
		if (iRet != 0)
		{
			DebugCenter.putDebug("Device info report from cc server: " + devInfo.registeredServID + " but command error - " + protocolData.cmdtype + " " + protocolData.subcmd, 0);
		}
		
		return iRet;
	}

	@Override
	public DeviceInformation e2cGetOnlineDevice4PLC(byte[] mac, String szServerID) {
		if (this.exchangemanager.getOnlineExchangeServer(szServerID) == null)
		{
			DebugCenter.putDebug("e2cGetOnlineDevice4PLC(), remote server is offline: " + szServerID, 2);
			return null;
		}
		
		return this.devicemanager.getOnlineDevice(mac);
	}
	
	@Override
	public void e2cUpdateDevInstallInfo4PLC(byte[] info, String szServerID)
	{
		// Requests from a server that is not online are ignored.
		if (this.exchangemanager.getOnlineExchangeServer(szServerID) == null)
			return;
		
		Object[] av = sessionmanager.getActiveSessions();
		if (av != null)
		{
			for (int i=0; i< av.length; i++) {
				Session session = (Session)av[i];
				Object[] remotePLC = session.getRemotePLCDevices();
				if (remotePLC != null)
				{
					for(int j=0; j<remotePLC.length; j++) {						
						DeviceInformation devInfo = (DeviceInformation)remotePLC[j];
						if (ManagerConstants.memcmp(devInfo.mac, 0, info, 0, info.length) == 0)
						{
							// nothing is done for a matching device
						}
					}
				}
			}
		}
	}
	
	@Override
	public int e2cUserLogin(Session session, String szServerID)
	{
		ExchangeServerInfo remoteSrvInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
		// Returns 3 when the server is not online and 2 when the session cannot be added,
		// otherwise 0.
		if (remoteSrvInfo == null)
			return 3;
		
		if (remoteSrvInfo.addSession(session) < 0)
			return 2;
		else
			return 0;
	}

	@Override
	public int e2cKillSession(int iType, int iSessionID, String szServerID, String szServerSID)
	{
		Session session = null;
		
		// A local session ID is looked up in the session manager. A remote one must belong to an
		// online server. Both paths return 2 when not found.
		if (this.exchangemanager.isLocalExchangeServer(szServerID))
		{
			session = this.sessionmanager.getSession(iSessionID);
			if (session == null)
				return 2;
			
			this.internalKillSession(session);
		}
		else {
			ExchangeServerInfo remoteSrvInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
			if (remoteSrvInfo == null)
				return 2;
			
			session = remoteSrvInfo.getSession(iSessionID);
			if (session == null)
				return 2;
			
			remoteKillSession(session, remoteSrvInfo);
		}
		
		return 0;
	}
	
	@Override
	public int e2cLogoutSession(int iSessionID, int reserved, String szServerID)
	{
		ExchangeServerInfo remoteSrvInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
		if (remoteSrvInfo != null)
		{
			Session session = remoteSrvInfo.getSession(iSessionID);
			// A session that is already gone counts as logged out (0). An offline server returns
			// 1.
			if (session == null)
				return 0;
			
			Object[] pd = session.getPLCDevices();
			if (pd != null)
			{
				DeviceInformation devOnline;					
				// PLC logins are ended before the session is post-processed, closed and removed.
				for(int i=0; i<pd.length; i++)
				{
					devOnline = (DeviceInformation)pd[i];					
					
					killUserPLCLogin(devOnline, devOnline.pi);
					devicemanager.logoutPLCDevice(devOnline);
				}
			}
			
			postProcessSessionOut(session);
			session.close();
			remoteSrvInfo.removeSession(session.uid);			
		}
		else
		{
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public DeviceInformation e2cLogoutDevice(byte[] mac, String szServerID)
	{
		if (this.exchangemanager.getOnlineExchangeServer(szServerID) == null)
			return null;
		
		DeviceInformation devOnline;
		DeviceInformation devInfo = this.devicemanager.getOnlineDevice(mac);
		// The device is looked up as online, then registered, then unregistered. Null is returned
		// when none of these match.
		if (devInfo == null) {
			devOnline = null;
			devInfo = this.devicemanager.getDevice(mac);
			if (devInfo == null) {
				if ( ( devInfo = this.devicemanager.getUnRegisteredDevice(mac) ) == null) {
					return null;
				}			
			}				
		}
		else
		{					
			// found the device, maybe its a PLC device
			if ((devOnline = this.devicemanager.getPLCLoginDevice(devInfo.pi)) != null)
			{		
				// its a PLC device, delete from session
				Object[] av = sessionmanager.getActiveSessions();
				if (av != null)
				{
					for (int i=0; i< av.length; i++) {
						Session session = (Session)av[i];
						Object o[] = session.getPLCDevices();
						if (o != null)
						{
							for (int j=0; j<o.length; j++) {
								DeviceInformation plcDev = (DeviceInformation)o[j];
								if (ManagerConstants.memcmp(plcDev.mac, 0, mac, 0, mac.length) == 0)
								{
									this.devicemanager.logoutPLCDevice(plcDev);
									session.removePLCDevice(plcDev.mac);
								}
							}
						}
						
						o = session.getRemotePLCDevices();
						if (o != null)
						{
							for (int j=0; j<o.length; j++) {
								DeviceInformation plcDev = (DeviceInformation)o[j];
								if (ManagerConstants.memcmp(plcDev.mac, 0, mac, 0, mac.length) == 0)
								{
									this.devicemanager.logoutPLCDevice(plcDev);
									session.removeRemotePLCDevice(plcDev.mac);
								}
							}
						}
					}
				}
			}
		}			
			
		this.devicemanager.unRegisterDevice(devInfo);
		this.sessionmanager.removeDevice(devInfo);
		this.sessionmanager.removePLCDevice(devInfo);
		
		// The online entry is read again after unregistering, since it may already have been
		// removed while the session was cleaned up.
		devOnline = this.devicemanager.getOnlineDevice(devInfo.mac);
		if (devOnline != null)
		{
			if (devOnline.installinfo != null)
			{
				this.devicemanager.removeOnlineDevice(devOnline);
				DebugCenter.putDebug("device offline(e2cLogoutDevice) - : " + devOnline.toString(), 3);
			
				// update auth server installation information directly
				updateDeviceInstall4PLC(devOnline.installinfo, null, devOnline.getMAC(), devOnline.getConnectIP(), devOnline.registeredServID, devOnline);
			
				// Only a device registered to this server with an open socket is disconnected and
				// logged offline here.
				if (devOnline.registeredServID.equals(this.szLocalServerID) && (devOnline.getSocketUser() != null))
				{
					DebugCenter.putDebug("device offline(e2cLogoutDevice), it was online from me before, so disconnect the connecton and log it offline here - : " + devOnline.toString() + " RemotePort=" + devOnline.getSocketUser().getRemotePort(),
										 3);
					devOnline.getSocketUser().exceptionclose();
					logcenter.putDeviceLog(ManagerConstants.DEV_OFFLINE, devOnline.getModelName(), devOnline.getMAC(), devOnline.getDisplayIP());
				}
			}
			else {
				this.devicemanager.removeOnlineDevice(devOnline);
				DebugCenter.putDebug("device offline, no installation info yet!(e2cLogoutDevice) - : " + devOnline.toString(), 3);
			}
		}
		else {
			DebugCenter.putDebug("device offline after closed!(e2cLogoutDevice) - : " + devInfo.toString(), 3);
		}
		
		return devInfo;
	}
	
	@Override
	public void e2cAutoRegisteration(ExchangeServerInfo remoteServer)
	{
		ExchangeServerInfo localSrvInfo = this.exchangemanager.getLocalServerInfo();
		
		int iReplyCode = postAutoRegisterRequest2Master(remoteServer, localSrvInfo);
		// -1 is an error and changes nothing. 0 means the master rejected the request, so this
		// server promotes itself. Other codes do nothing.
		if (iReplyCode == -1)
		{
			DebugCenter.putDebug("Other errors, failed to register to master by automatically.", 0);
		}
		else if (iReplyCode == 0)
		{
			// master reject my request, becase of the limitation
			// I will declare it self as the master
			
			DebugCenter.putDebug("License limited, failed to register to master by automatically. Promote myself to master.", 1);
			promoteMyself2Master(localSrvInfo.m_ID);
		}
	}
	
	@Override
	public void e2cCCServersSynchronization(String syncList, int listCount)
	{
		int nBegin = 0;
		int nEnd = 0;
		boolean bIsExist = false;
		
		// the list holds fixed-length 8-character server IDs
		if (syncList == null || listCount < 0 || listCount > syncList.length() / 8)
		{
			DebugCenter.putDebug("CC Server synchronization list does not match the reported count - " + listCount, 1);
			return;
		}
		String[] localServerIDs = new String[listCount];
		for (int i = 0; i < localServerIDs.length; i++)
		{
			nEnd += 8;
			localServerIDs[i] = syncList.substring(nBegin, nEnd);
			nBegin += 8;
		}

		String[] dbServerIDs = getAllExchangeServersFromDB();
		
		// Any server in the database whose ID is not in the list, compared without case, loses its
		// devices and is removed from both server lists and the database. The flag is reset after
		// every database entry.
		for (int j = 0; j < dbServerIDs.length; j++) 
		{
			for (int i = 0; i < localServerIDs.length; i++)
			{
				if (dbServerIDs[j].equalsIgnoreCase(localServerIDs[i])) 
				{
					bIsExist = true;
					break;
				}
					
			}
			if (bIsExist == false) 
			{
				DebugCenter.putDebug("CC Server mismatch at slave, delete the offline server - " + dbServerIDs[j], 3);
				
				removeDeviceFromCCServer(dbServerIDs[j], true);
				this.exchangemanager.removeExchangeServer(dbServerIDs[j]);
				this.exchangemanager.removeOnlineExchangeServer(dbServerIDs[j]);
				AD4Manager.getInstance().deleteAServinfo(Main.getInternalConfig().m_AuthSvrConfig, dbServerIDs[j]);
			}
			bIsExist = false;
		}
	}
	
	@Override
	public Object[] getRemoteExchangeServers()
	{
		return exchangemanager.getOnlineExchangeServers();
	}
	
	@Override
	public String[] getAllExchangeServersFromDB()
	{
		Vector db_ExchangeServers = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
		int svrCount = db_ExchangeServers.size();
		// Holds every server record from the database, including the local type-0 one. The array
		// is empty when the database has none.
		String[] dbSvrIDs = new String[svrCount];
		for (int i = 0; i < svrCount; i++) 
		{
			Server_info dbSrv = (Server_info) db_ExchangeServers.get(i);
			dbSvrIDs[i] = dbSrv.getID();
		}
		return dbSvrIDs;
	}


	
	
	

	@Override
	public ArrayList getStaticOnlineDeviceInfo(String SVID) {
		DeviceInformation device = null;
		int j = 0;
		ByteBuffer buf = null;
		ArrayList list = new ArrayList();
		Object[] onlinedevices;
		// The lock covers only fetching the snapshot array, and the loop runs outside it.
		synchronized (devicemanager) {
			if ((onlinedevices = devicemanager.getOnlineDevices()) == null)
				return list;
		}
		for (int i = 0; i < onlinedevices.length; i++) {
			device = (DeviceInformation) onlinedevices[i];
			if (device != null && device.registeredServID.equals(SVID)) {
				int offset = 0;
				// Fixed part: 6 MAC, 4 IPv4, 2 hsp and 1 dt. Each optional field then adds its
				// prefix width plus its data length, so a 5-byte dn adds 6 bytes.
				int length = 6 + 4 + 2 + 1;
				length += 1 + (device.dn == null ? 0 : device.dn.length);
				length += 1 + (device.mn == null ? 0 : device.mn.length);
				length += 1 + (device.dd == null ? 0 : device.dd.length);
				length += 2 + (device.fwversion == null ? 0 : device.fwversion.length);
				length += 1 + (device.ccversion == null ? 0 : device.ccversion.length);
				length += 2 + (device.installinfo == null ? 0 : device.installinfo.length);
				length += 2 + (device.statusinfo == null ? 0 : device.statusinfo.length);
				length += 2 + (device.extinfo == null ? 0 : device.extinfo.length);
				// The size computed above must match the writes below exactly, so any new field
				// needs both.
				byte[] bs = new byte[length];
				System.arraycopy(device.mac, 0, bs, offset, 6);
				offset += 6;
				System.arraycopy(device.ip2, 0, bs, offset, 4);
				offset += 4;
				bs[offset++] = (byte) device.dt;
				ProtocolData.htons((short) device.hsp, bs, offset);
				offset += 2;
				if (device.dn != null) {
					ProtocolData.putLNData(device.dn, 1, bs, offset);
					offset += 1 + device.dn.length;
				} else
					bs[offset++] = 0;
				if (device.mn != null) {
					ProtocolData.putLNData(device.mn, 1, bs, offset);
					offset += 1 + device.mn.length;
				} else
					bs[offset++] = 0;
				if (device.dd != null) {
					ProtocolData.putLNData(device.dd, 1, bs, offset);
					offset += 1 + device.dd.length;
				} else
					bs[offset++] = 0;
				if (device.fwversion != null) {
					ProtocolData.putLNData(device.fwversion, 2, bs, offset);
					offset += 2 + device.fwversion.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				if (device.ccversion != null) {
					ProtocolData.putLNData(device.ccversion, 1, bs, offset);
					offset += 1 + device.ccversion.length;
				} else
					bs[offset++] = 0;

				if (device.installinfo != null) {
					ProtocolData.putLNData(device.installinfo, 2, bs, offset);
					offset += 2 + device.installinfo.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				if (device.statusinfo != null) {
					ProtocolData.putLNData(device.statusinfo, 2, bs, offset);
					offset += 2 + device.statusinfo.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				if (device.extinfo != null) {
					ProtocolData.putLNData(device.extinfo, 2, bs, offset);
					offset += 2 + device.extinfo.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				buf = ByteBuffer.wrap(bs);
				list.add(buf);
			}
		}
		return list;
	}

	@Override
	public DeviceInformation setOnlineDeviceInformation(ProtocolData prto) {
		DeviceInformation device = null;
		DeviceInformation eqdevice;
		byte[] bs = new byte[8];
		// The first 8 bytes are the server ID that the record is registered under.
		System.arraycopy(prto.buf, prto.curpos, bs, 0, bs.length);
		prto.curpos += bs.length;
		String SVID = new String(bs);
		int type = ProtocolData.ntohs(prto.buf, prto.curpos) & 0xFFFF;
		prto.curpos += 2;
		device = new DeviceInformation();
		System.arraycopy(prto.buf, prto.curpos, device.mac, 0, 6);
		prto.curpos += 6;
		System.arraycopy(prto.buf, prto.curpos, device.ip2, 0, 4);
		prto.curpos += 4;
		device.dt = prto.buf[prto.curpos++] & 0xFF;
		device.at = 1;
		device.hp = 80;
		device.hsp = ProtocolData.ntohs(prto.buf, prto.curpos) & 0xFFFF;
		prto.curpos += 2;
		try {
			// Each field is a length prefix of the width given as the third argument, followed by
			// the data. The prefix is always skipped, and the data is skipped only when getLNData
			// returns bytes.
			device.dn = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 128);
			prto.curpos++;
			if (device.dn != null)
				prto.curpos += device.dn.length;
			device.mn = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 32);
			prto.curpos++;
			if (device.mn != null)
				prto.curpos += device.mn.length;
			device.dd = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 256);
			prto.curpos++;
			if (device.dd != null)
				prto.curpos += device.dd.length;
			// A failure here is logged with its own message before returning null. Any other parse
			// failure reaches the outer catch.
			try {
				device.fwversion = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 1024);
				prto.curpos += 2;
				if (device.fwversion != null) {
					prto.curpos += device.fwversion.length;
					device.szFWVersion = new String(device.fwversion);
				} else {
					device.szFWVersion = "No Version Info";
				}
			} catch (Exception e) {
				DebugCenter.putDebug("Exception when parse F/W Version device info", 1);
				return null;
			}
			device.ccversion = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 128);
			prto.curpos++;
			if (device.ccversion != null) {
				prto.curpos += device.ccversion.length;
				device.szCCVersion = new String(device.ccversion);
			} else {
				device.szCCVersion = "No Version Info";
			}
			device.installinfo = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 8192);
			if (device.installinfo == null)
				prto.curpos += 2;
			else {
				prto.curpos += device.installinfo.length + 2;
				device.binstInfoUpdate = true;
			}
			device.statusinfo = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 8192);
			if (device.statusinfo == null)
				prto.curpos += 2;
			else {
				prto.curpos += device.statusinfo.length + 2;
				device.bsttsInfoUpdate = true;
			}
			device.extinfo = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 8192);
			if (device.extinfo != null) {
				// the extra info length prefix is 2 bytes
				prto.curpos += device.extinfo.length + 2;
				// extinfo is a sequence of tag byte plus 1-byte length-prefixed value. An unlisted
				// tag advances only past its tag byte, so its length and value bytes are read as
				// further tags.
				for (int i = 0; i < device.extinfo.length;) {
					byte[] bs_ipv6 = null, bs_usingip = null, bs_ver = null;
					String szIPv6 = "", szUsingIP = "", szVer = "";
					switch (device.extinfo[i++] & 0xFF) {
					case 1:
						bs_ipv6 = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						// This holds the raw text bytes until line 229 replaces them with the
						// resolved address.
						device.ip2_v6 = bs_ipv6;
						i++;
						if (bs_ipv6 != null) {
							i += bs_ipv6.length;
							szIPv6 = new String(bs_ipv6);
							device.szIPv6 = szIPv6;
						}
						break;

					case 2:
						bs_ver = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						i++;
						if (bs_ver != null) {
							i += bs_ver.length;
							szVer = new String(bs_ver);
							device.szVer = szVer;
						}
						break;
					case 128:
						bs_ipv6 = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						i++;
						if (bs_ipv6 != null) {
							i += bs_ipv6.length;
							szIPv6 = new String(bs_ipv6);
							device.szDisplayIP = szIPv6;
						}
						break;

					case 129:
						// address the device is currently reached through
						bs_usingip = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						i++;
						if (bs_usingip != null) {
							i += bs_usingip.length;
							szUsingIP = new String(bs_usingip);
							device.szUsingIP = szUsingIP;
							try {
								// A using-IP that cannot be resolved rejects the whole record.
								device.usingIP = InetAddress.getByName(device.szUsingIP).getAddress();
							} catch (Exception e) {
								DebugCenter.putDebug("Exception when parse szUsingIP of device info: " + device.szUsingIP, 1);
								return null;
							}
						}
						break;
					}
				}
			} else {
				prto.curpos += 2;
			}
			// Runs after the loop, so it resolves whichever IPv6 text was parsed last.
			device.ip2_v6 = InetAddress.getByName(device.szIPv6).getAddress();
			device.registeredServID = SVID;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		int ot_diff_min = 0;
		// If the exchange server is not online yet, the record is handed to a delayed job with
		// attempt count 1. The caller gets null, the same as on a parse failure.
		if (exchangemanager.getOnlineExchangeServer(SVID) == null) {
			DebugCenter.putDebug("1, Static device info " + device.toString() + " report from cc server, but server is not online yet: " + SVID, 3);
			DelayTimerJobs tmrTask = new DelayTimerJobs();
			tmrTask.setStaticDeviceInfo(1, SVID, device);
			tmrTask.start(this, ManagerConstants.JOB_DEVICE_ONLINE, 1000);
			return null;

		}
		// Only the first record for a MAC is stored. A later report for an already-online MAC is
		// logged, and the parsed record is still returned without being stored.
		if ((eqdevice = devicemanager.getOnlineDevice(device.mac)) == null) {

			devicemanager.registerDevice(device);
			// Cleared after registerDevice and before the device becomes visible as online.
			device.sis.clear();

			devicemanager.addOnlineDevice(device);
			DebugCenter.putDebug("Static device info " + device.toString() + " report from cc server: " + SVID, 3);
			/*
			 * check if same device is on another branch
			 */
			device.szConflictIDs = updateDeviceInstall4PLC(null, device.installinfo, device.getMAC(), device.getConnectIP(), device.registeredServID, device);
			// Status is reported only when registerDevice left the device retrievable by
			// getDevice.
			if (devicemanager.getDevice(device.mac) != null) {
				if (device.statusinfo != null)
					devStatusMgr.StatusChange(device.getRootDID(), device.getMAC(), device.statusinfo);
			}
		} else {
			DebugCenter.putDebug("Static device info " + eqdevice.toString() + " report from cc server before closed: " + SVID, 3);
		}

		return device;
	}

	/* ltime counts the delayed attempts made so far */
	@Override
	public void setOnlineDeviceInformationAfterDelay(int ltime, String SVID, DeviceInformation devInfo) {
		DeviceInformation eqdevice;
		ExchangeServerInfo svrInfo;
		int tickDelta = 0;
		// The count is raised before the check. The first deferral passes 1, so delayed calls
		// receive 1 to 9 and reschedule while the raised value is below 10. That makes nine
		// delayed attempts, after which the record is dropped.
		ltime++;
		if ((svrInfo = exchangemanager.getOnlineExchangeServer(SVID)) == null) {
			if (ltime < 10) {
				DelayTimerJobs tmrTask = new DelayTimerJobs();
				tmrTask.setStaticDeviceInfo((ltime), SVID, devInfo);
				tmrTask.start(this, ManagerConstants.JOB_DEVICE_ONLINE, 1000);
			}
			DebugCenter.putDebug(ltime + ", Static device info " + devInfo.toString() + " report from cc server, but server is not online yet: " + SVID,
					3);
			return;
		}

		if ((eqdevice = devicemanager.getOnlineDevice(devInfo.mac)) == null) {
			devicemanager.registerDevice(devInfo);
			devInfo.sis.clear();

			devicemanager.addOnlineDevice(devInfo);
			DebugCenter.putDebug(ltime + ", Static device info " + devInfo.toString() + " report from cc server after server online: " + SVID,
					3);

			/*
			 * check if same device is on another branch
			 */
			devInfo.szConflictIDs = updateDeviceInstall4PLC(null, devInfo.installinfo, devInfo.getMAC(), devInfo.getConnectIP(), devInfo.registeredServID,
					devInfo);
			if (devicemanager.getDevice(devInfo.mac) != null) {
				// Unlike the immediate path, this passes statusinfo even when it is null.
				devStatusMgr.StatusChange(devInfo.getRootDID(), devInfo.getMAC(), devInfo.statusinfo);
			}
			// Check if device is in other branch
			if (devInfo.szConflictIDs != null && devInfo.szConflictIDs.length() > 0) {
				if (devInfo.oldinstallinfo != null)
					devInfo.installinfo = devInfo.oldinstallinfo;

				if (svrInfo != null && exchangemanager.getLocalServerRunningRole() != 1) {
					ExchangeUser user = (ExchangeUser) svrInfo.getSocketUser();
					if (user != null) {
						user.resetDeviceDongleIDBySlave(devInfo.szConflictIDs, devInfo);
						DebugCenter.putDebug("+++++ Master inform slave to reset device(static) dongle ID: " + devInfo.szConflictIDs.replace('\n', ' '),
								2);
					}
				}
			}
		} else {
			DebugCenter.putDebug(ltime + ", Static device info " + eqdevice.toString() + " report from cc server before closed after server online: " + SVID,
					3);
		}

	}

	@Override
	public int updateDeviceStatus4PLC(byte[] did, byte[] status, int isUpdate, String serverType) {
		// The whole update runs under the device-manager lock. An offline device returns -1 and
		// changes nothing.
		synchronized (devicemanager) {
			DeviceInformation device;
			if ((device = devicemanager.getOnlineDevice(did)) == null) {
				DebugCenter.putDebug("Failed to update device status because of offline", 0);
				return -1;
			}
			// The flag stays false while the status is being replaced and is set back to true
			// afterwards.
			device.bsttsInfoUpdate = false;
			if (device.statusinfo != null && isUpdate != 0) {
				byte[] oldstatusinfo = device.getStatusInfo();
				byte[] orlstatusinfo = device.getUpdateStatusInfo();
				int[] statusinfolength = new int[2];
				statusinfolength[0] = oldstatusinfo == null ? 0 : oldstatusinfo.length;
				statusinfolength[1] = orlstatusinfo == null ? 0 : orlstatusinfo.length;

				ArrayList newlist = new ArrayList();
				ArrayList oldlist = new ArrayList();
				ArrayList orllist = new ArrayList();
				// new status
				for (int i = 0, end; i < status.length - 3; i++) {
					if (status[i] == 'I' && status[i + 1] == 'D' && status[i + 2] == '=') {
						for (end = i + 3; end < status.length - 3; end++) {
							if (status[end] == 'I' && status[end + 1] == 'D' && status[end + 2] == '=') {
								byte[] block = new byte[end - i];
								System.arraycopy(status, i, block, 0, end - i);
								newlist.add(block);
								break;
							}
						}
						// last block runs to the end of the buffer
						if (end == status.length - 3) {
							byte[] block = new byte[status.length - i];
							System.arraycopy(status, i, block, 0, status.length - i);
							newlist.add(block);
							break;
						}
					}
				}
				// old status
				for (int i = 0, end; i < oldstatusinfo.length - 3; i++) {
					if (oldstatusinfo[i] == 'I' && oldstatusinfo[i + 1] == 'D' && oldstatusinfo[i + 2] == '=') {
						for (end = i + 3; end < oldstatusinfo.length - 3; end++) {
							if (oldstatusinfo[end] == 'I' && oldstatusinfo[end + 1] == 'D' && oldstatusinfo[end + 2] == '=') {
								byte[] block = new byte[end - i];
								System.arraycopy(oldstatusinfo, i, block, 0, end - i);
								oldlist.add(block);
								break;
							}
						}
						// last block runs to the end of the buffer
						if (end == oldstatusinfo.length - 3) {
							byte[] block = new byte[oldstatusinfo.length - i];
							System.arraycopy(oldstatusinfo, i, block, 0, oldstatusinfo.length - i);
							oldlist.add(block);
							break;
						}
					}
				}
				if (orlstatusinfo != null) {
					// old real status
					for (int i = 0, end; i < orlstatusinfo.length - 3; i++) {
						if (orlstatusinfo[i] == 'I' && orlstatusinfo[i + 1] == 'D' && orlstatusinfo[i + 2] == '=') {
							for (end = i + 3; end < orlstatusinfo.length - 3; end++) {
								if (orlstatusinfo[end] == 'I' && orlstatusinfo[end + 1] == 'D' && orlstatusinfo[end + 2] == '=') {
									byte[] block = new byte[end - i];
									System.arraycopy(orlstatusinfo, i, block, 0, end - i);
									orllist.add(block);
									break;
								}
							}
							// last block runs to the end of the buffer
							if (end == orlstatusinfo.length - 3) {
								byte[] block = new byte[orlstatusinfo.length - i];
								System.arraycopy(orlstatusinfo, i, block, 0, orlstatusinfo.length - i);
								orllist.add(block);
								break;
							}
						}
					}
				}
				// combine old status with new status
				for (int i = 0; i < newlist.size(); i++) {
					byte[] newstatus = (byte[]) (newlist.get(i));
					String stringnewstatus = new String(newstatus);
					int startid = stringnewstatus.indexOf("ID=");
					int endid = stringnewstatus.indexOf("\n", startid + 3);
					if (startid < 0 || endid < 0 || endid <= startid)
						continue;
					String newid = stringnewstatus.substring(startid, endid);
					for (int j = 0; j < oldlist.size(); j++) {
						byte[] oldstatus = (byte[]) (oldlist.get(j));
						String oldcstatus = new String(oldstatus);
						if (oldcstatus.indexOf(newid) < 0)
							continue;
						int startnm = stringnewstatus.indexOf("NM=");
						int oldnm = oldcstatus.indexOf("NM=");
						if (startnm >= 0 && oldnm >= 0) {
							deviceNamePull(device, oldstatus, oldnm + 3, newstatus, startnm + 3, newid.substring(3));
						}
						// remove old meter and insert a new one
						oldlist.remove(j);
						// The running lengths must track every remove and add, because they size
						// the arrays that the lists are copied into.
						statusinfolength[0] -= oldstatus.length;
						oldlist.add(newstatus);
						statusinfolength[0] += newstatus.length;
						// remove old real meter and insert a new one
						for (int k = 0; k < orllist.size(); k++) {
							byte[] orstatus = (byte[]) (orllist.get(k));
							String orcstatus = new String(orstatus);
							if (orcstatus.indexOf(newid) < 0)
								continue;
							orllist.remove(k);
							statusinfolength[1] -= orstatus.length;
							break;
						}
						// The new block is appended to the real-status list even when no matching
						// real block was found.
						orllist.add(newstatus);
						statusinfolength[1] += newstatus.length;
						break;
					}
				}
				byte[][] normalstatusbytes = new byte[2][];
				normalstatusbytes[0] = new byte[statusinfolength[0]];
				normalstatusbytes[1] = new byte[statusinfolength[1]];
				for (int i = 0, curpos = 0; i < oldlist.size(); i++) {
					byte[] oldstatus = (byte[]) (oldlist.get(i));
					System.arraycopy(oldstatus, 0, normalstatusbytes[0], curpos, oldstatus.length);
					curpos += oldstatus.length;
				}
				device.setStatusInfo(normalstatusbytes[0]);
				// The update status is rebuilt only for a "DEVICE" server and only when there is
				// something to write.
				if (serverType.equals("DEVICE") && statusinfolength[1] > 0) {
					for (int i = 0, curpos = 0; i < orllist.size(); i++) {
						byte[] orstatus = (byte[]) (orllist.get(i));
						System.arraycopy(orstatus, 0, normalstatusbytes[1], curpos, orstatus.length);
						curpos += orstatus.length;
					}
					device.setUpdateStatusInfo(normalstatusbytes[1]);
				}
			} else
				device.setStatusInfo(status);
			device.bsttsInfoUpdate = true;

			if (devicemanager.getDevice(did) != null) {
				// Reports the raw incoming status, not the merged one.
				devStatusMgr.StatusChange(device.getRootDID(), device.getMAC(), status);
			}
			return 0;
		}
	}

	/*
	 * Removes the online generic devices monitored by the given server.
	 */
	@Override
	public int e2cRemoveSlaveMonitorOnlineGenericDevice(String svid) {
		GenericDevInfo devinfo = null;
		Object[] devs;
		int i, removedOnlineGenericDevnum = 0;
		if ((devs = genericmanager.getOnlineGenericDevices()) != null) {
			for (i = 0; i < devs.length; i++) {
				devinfo = (GenericDevInfo) (devs[i]);
				// Each matching device is reported as offline through InstChange before it is
				// removed, and the removals are counted in the return value.
				if (devinfo.m_SVID.equals(svid)) {
					/*
					 * mark it offline
					 */
					devStatusMgr.InstChange(devinfo.m_instInfo.getBytes(), null, devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
					genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
					removedOnlineGenericDevnum++;
				}
			}
		}

		DebugCenter.putDebug("Remove Online Generic Device (" + removedOnlineGenericDevnum + ") should be monitored by " + svid, 2);
		return removedOnlineGenericDevnum;
	}

	@Override
	public ArrayList getStaticOnlineGenericDevInfo(String SVID) {
		GenericDevInfo devinfo = null;
		int j = 0;
		ByteBuffer buf = null;
		ArrayList list = new ArrayList();
		Object[] onlinedevices;
		synchronized (genericmanager) {
			if ((onlinedevices = genericmanager.getOnlineGenericDevices()) == null)
				return list;
		}
		// Unlike the device version, this is not filtered by SVID, so every online generic device
		// is written.
		for (int i = 0; i < onlinedevices.length; i++) {
			devinfo = (GenericDevInfo) onlinedevices[i];
			if (devinfo != null) {
				int offset = 0;

				int len_did = 0, len_inst = 0, len_stat = 0;
				if (devinfo.m_DID != null) {
					len_did = devinfo.m_DID.getBytes().length;
				}
				if (devinfo.m_instInfo != null) {
					len_inst = devinfo.m_instInfo.getBytes().length;
				}
				if (devinfo.m_sttsInfo != null) {
					len_stat = devinfo.m_sttsInfo.getBytes().length;
				}
				/* DID length byte, status byte, two 2-byte length prefixes and the 8-byte polling SVID */
				int length = 2 + len_did + 2 + len_inst + 2 + len_stat + 8;
				byte[] bs = new byte[length];

				// The DID length is a single byte, so the prefix matches the data only for DIDs
				// under 256 bytes.
				bs[offset++] = (byte) len_did;
				System.arraycopy(devinfo.m_DID.getBytes(), 0, bs, offset, len_did);
				offset += len_did;

				bs[offset++] = (byte) devinfo.m_iStatus;

				ProtocolData.putLNData(devinfo.m_instInfo.getBytes(), 2, bs, offset);
				offset += len_inst + 2;
				ProtocolData.putLNData(devinfo.m_sttsInfo.getBytes(), 2, bs, offset);
				offset += len_stat + 2;

				// Exactly 8 bytes are copied, matching the 8-byte SVID that
				// setOnlineDeviceInformation reads, so the polling SVID must be at least that
				// long.
				System.arraycopy(devinfo.m_pollingSVID.getBytes(), 0, bs, offset, 8);
				offset += 8;
				buf = ByteBuffer.wrap(bs);
				list.add(buf);
			}
		}
		return list;
	}


	
	
	
	
	
	
	
	
	
	
	@Override
	public GenericDevInfo setOnlineGenericDevInfo(ProtocolData protocoldata) {
		
		if(!hasBytes(protocoldata, 8 + 2 + 1)){
			return null;
		}
		byte[] DeviceID = new byte[8];
		System.arraycopy(protocoldata.buf, protocoldata.curpos, DeviceID, 0, 8);
		protocoldata.curpos += 8;
		new String(DeviceID);
		
		int nlen = ProtocolData.ntohs(protocoldata.buf, protocoldata.curpos) & 0xFFFF;
		protocoldata.curpos += 2;
		// The length byte is signed, so values 0x80 to 0xFF give a negative dt, which hasBytes
		// rejects.
		int dt = protocoldata.buf[protocoldata.curpos++];
		if(!hasBytes(protocoldata, dt)){
			return null;
		}
		byte[] dn = new byte[dt];
		System.arraycopy(protocoldata.buf, protocoldata.curpos, dn, 0, dt);
		String genericDevName = new String(dn);
		protocoldata.curpos += dt;
		
		GenericDevInfo devinfo = genericmanager.getGenericDevice(genericDevName);
		if(devinfo==null){
			return null;
		}else{
			if(!hasBytes(protocoldata, 1 + 2)){
				return null;
			}
			byte status = protocoldata.buf[protocoldata.curpos++];
			int ltLen = ProtocolData.ntohs(protocoldata.buf, protocoldata.curpos) & 0xFFFF;
			protocoldata.curpos += 2;
			// The extra 2 bytes cover the status-length field read right after this text, so it
			// needs no check of its own.
			if(!hasBytes(protocoldata, ltLen + 2)){
				return null;
			}
			byte[] lt = new byte[ltLen];
			System.arraycopy(protocoldata.buf, protocoldata.curpos, lt, 0, ltLen);
			String instInfo = new String(lt);
			protocoldata.curpos += ltLen;
			
			int stLen = ProtocolData.ntohs(protocoldata.buf, protocoldata.curpos) & 0xFFFF;
			protocoldata.curpos += 2;
			// The extra 8 bytes cover the fixed-size polling id read below.
			if(!hasBytes(protocoldata, stLen + 8)){
				return null;
			}
			byte[] st = new byte[stLen];
			System.arraycopy(protocoldata.buf, protocoldata.curpos, st, 0, stLen);
			String sttsInfo = new String(st);
			protocoldata.curpos += stLen;
			
			byte[] vid = new byte[8];
			System.arraycopy(protocoldata.buf, protocoldata.curpos, vid, 0, 8);
			// The stored device is only changed after every bounds check has passed, so a
			// truncated packet leaves it untouched.
			devinfo.m_iStatus = status;
			devinfo.m_instInfo = instInfo;
			devinfo.m_sttsInfo = sttsInfo;
			devinfo.m_pollingSVID = new String(vid);
			
			// Any existing entry with this name is removed before adding, so a repeated report
			// replaces the entry instead of adding a second one.
			GenericDevInfo existingDev = genericmanager.getOnlineGenericDevice(genericDevName);
			if(existingDev==null){
				genericmanager.addOnlineGenericDevice(devinfo);
				devStatusMgr.InstChange(null, devinfo.m_instInfo.getBytes(), devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
				DebugCenter.putDebug("Online generic device("+devinfo.m_IP+") report from master", 3);
			}else{
				genericmanager.removeOnlineGenericDevice(existingDev.m_DID);
				genericmanager.addOnlineGenericDevice(devinfo);
				devStatusMgr.InstChange(null, devinfo.m_instInfo.getBytes(), devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
				DebugCenter.putDebug("Online generic device("+devinfo.m_IP+") report from master (Update)", 3);
			}
		}
		
		return devinfo;
	}

	/**
	 * The bound is written as curpos <= length - len rather than curpos + len <= length, so a huge
	 * len cannot overflow int. For example, with a 20-byte buffer, curpos 9 and len 11, the check
	 * 9 <= 9 passes and exactly the last 11 bytes are readable. A negative len or curpos always
	 * fails.
	 */
	private static boolean hasBytes(ProtocolData protocoldata, int len){
		return protocoldata.buf != null && len >= 0 && protocoldata.curpos >= 0
				&& protocoldata.curpos <= protocoldata.buf.length - len;
	}

	@Override
	public void clearOnlineGenericeDeviceInfo(){
		// Each online device is reported as going from its inst info to none before the list is
		// emptied, because the list can no longer be walked after clearing.
		Object[] objarrdev = genericmanager.getOnlineGenericDevices();
		if(objarrdev!=null){
			for(int i=0;i<objarrdev.length;i++){
				GenericDevInfo dev = (GenericDevInfo) objarrdev[i];
				devStatusMgr.InstChange(dev.m_instInfo.getBytes(), null , dev.m_DID , dev.m_IP, "", dev.m_pollingSVID);
			}
			DebugCenter.putDebug("Clear Online Generic Device Info("+objarrdev.length+") after build the connection with Master." , 2);
		}
		genericmanager.clearOnlineGenericDevices();
	}
	
	@Override
	public int updateDeviceMonitoringInfo(byte[] dDID, byte[] monitinfo, int tableflag, String devicetype){
		// tableflag 0 replaces the whole monitoring info, otherwise the items are merged by their ID line
		synchronized(devicemanager){
			DeviceInformation devinfo = devicemanager.getOnlineDevice(dDID);
			if(devinfo==null){
				DebugCenter.putDebug("Failed to update device monitoring info because of offline",0);
				return -1;
			}
			
			//Update device information for monitoring
			devinfo.bmonitInfoUpdate = false;

			if(devinfo.monitinfo==null || tableflag==0){
				devinfo.setMonitoringInfo(monitinfo);
			}else{
				byte[] oldmonit = devinfo.getMonitoringInfo();
				byte[] updatedmonit = devinfo.getUpdateMonitoringInfo();
				int oldlen = oldmonit==null ? 0 : oldmonit.length;
				int updatelen = updatedmonit==null ? 0 : updatedmonit.length;
				
				ArrayList newrec = new ArrayList();
				ArrayList oldrec = new ArrayList();
				ArrayList updatedrec = new ArrayList();

				// split the new info into items, each one starting at "ID="
				for(int i=0; i<monitinfo.length-3; i++){
					if(monitinfo[i]=='I' && monitinfo[i+1]=='D' && monitinfo[i+2]=='='){
						int j;
						for(j=i+3; j<monitinfo.length-3; j++){
							if(monitinfo[j]=='I' && monitinfo[j+1]=='D' && monitinfo[j+2]=='='){
								byte[] transdata = new byte[j-i];
								System.arraycopy(monitinfo, i, transdata, 0, j-i);
								newrec.add(transdata);
								break;
							}
						}
						if(j==monitinfo.length-3){
							byte[] transdata = new byte[monitinfo.length-i];
							System.arraycopy(monitinfo, i, transdata, 0, monitinfo.length-i);
							newrec.add(transdata);
							break;
						}
					}
				}

				// split the old monitoring info into items
				for(int i=0; i<oldmonit.length-3; i++){
					if(oldmonit[i]=='I' && oldmonit[i+1]=='D' && oldmonit[i+2]=='='){
						int j;
						for(j=i+3; j<oldmonit.length-3; j++){
							if(oldmonit[j]=='I' && oldmonit[j+1]=='D' && oldmonit[j+2]=='='){
								byte[] transdata = new byte[j-i];
								System.arraycopy(oldmonit, i, transdata, 0, j-i);
								oldrec.add(transdata);
								break;
							}
						}
						if(j==oldmonit.length-3){
							byte[] transdata = new byte[oldmonit.length-i];
							System.arraycopy(oldmonit, i, transdata, 0, oldmonit.length-i);
							oldrec.add(transdata);
							break;
						}
					}
				}

				// split the updated monitoring info into items
				if(updatedmonit!=null){
					for(int i=0; i<updatedmonit.length-3; i++){
						if(updatedmonit[i]=='I' && updatedmonit[i+1]=='D' && updatedmonit[i+2]=='='){
							int j;
							for(j=i+3; j<updatedmonit.length-3; j++){
								if(updatedmonit[j]=='I' && updatedmonit[j+1]=='D' && updatedmonit[j+2]=='='){
									byte[] transdata = new byte[j-i];
									System.arraycopy(updatedmonit, i, transdata, 0, j-i);
									updatedrec.add(transdata);
									break;
								}
							}
							if(j==updatedmonit.length-3){
								byte[] transdata = new byte[updatedmonit.length-i];
								System.arraycopy(updatedmonit, i, transdata, 0, updatedmonit.length-i);
								updatedrec.add(transdata);
								break;
							}
						}
					}
				}

				// replace the old and updated items having the same ID by the new ones
				for(int k=0; k<newrec.size(); k++){
					byte[] newdata = (byte[]) newrec.get(k);
					String tempstr = new String(newdata);
					//compare to the ID number
					int idpos = tempstr.indexOf("ID=");
					int crpos = tempstr.indexOf("\n", idpos+3);
					if(idpos<0 || crpos<=0 || crpos <= idpos)continue;
					String IDstr = tempstr.substring(idpos, crpos);
					for(int j=0; j<oldrec.size(); j++){
						byte[] olddata = (byte[]) oldrec.get(j);
						if(new String(olddata).indexOf(IDstr)>=0){
							oldrec.remove(j);
							// oldlen and updatelen track the total item sizes, so the buffers
							// built below fit the lists exactly.
							oldlen -= olddata.length;
							oldrec.add(newdata);
							oldlen += newdata.length;
							for(int l=0; l<updatedrec.size(); l++){
								byte[] upddata = (byte[]) updatedrec.get(l);
								if(new String(upddata).indexOf(IDstr)>=0){
									updatedrec.remove(l);
									updatelen -= upddata.length;
									break;
								}
							}
							updatedrec.add(newdata);
							updatelen += newdata.length;
							break;
						}
					}
				}

				// set status info
				byte[] bufmonit = new byte[oldlen];
				byte[] bufupdated = new byte[updatelen];
				int buflen = 0;
				for(int i=0; i<oldrec.size(); i++){
					byte[] tempmonit = (byte[]) oldrec.get(i);
					System.arraycopy(tempmonit, 0, bufmonit, buflen, tempmonit.length);
					buflen += tempmonit.length;
				}
				devinfo.setMonitoringInfo(bufmonit);
				
				// devicetype must be non-null here. Unless it is "DEVICE" with merged items
				// present, the stored update info is left as it was.
				if(devicetype.equals("DEVICE") && updatelen>0){
					int updbuflen = 0;
					for(int i=0; i<updatedrec.size(); i++){
						byte[] tempmonit = (byte[]) updatedrec.get(i);
						System.arraycopy(tempmonit, 0, bufupdated, updbuflen, tempmonit.length);
						updbuflen += tempmonit.length;
					}
					devinfo.setUpdateMonitoringInfo(bufupdated);
				}
			}

			devinfo.bmonitInfoUpdate = true;
			
			return 0;
		}
	}

	private void deviceNamePull(DeviceInformation devinfo, byte[] olddevicename, int namelenptr, byte[] inputname, int inputnameptr, String serialkey){

		//Name Pull
		int dt = devinfo.dt;
		// Masking to 0..7 keeps the index inside pullSettings, which must have at least 8 entries.
		dt&=7;
		if(namePushPull.pullEnable&&namePushPull.pullSettings[dt]){
			DeviceInformation onlinedev = devicemanager.getOnlineDevice(devinfo.mac);
			if(onlinedev==null){
				return;
			}
			String inputnameString = MyUtils.multiLanguageDecoder(olddevicename, namelenptr);
			String devicenameString = MyUtils.multiLanguageDecoder(inputname, inputnameptr);
			// Only a changed name is pulled.
			if(devicenameString.equals(inputnameString))return;
			ArrayList serialkeylist = new ArrayList();
			ArrayList devicenamelist = new ArrayList();
			serialkeylist.add(serialkey);
			devicenamelist.add(devicenameString);
			AD4Manager.getInstance().DevNMPull(serialkeylist, devicenamelist);
		}
	}
	
	private void deviceNamePull4All(DeviceInformation devinfo, byte[] inputname){

		//Name Pull
		int dt = devinfo.dt;
		dt&=7;
		if(namePushPull.pullEnable&&namePushPull.pullSettings[dt]){
			DeviceInformation onlinedev = devicemanager.getOnlineDevice(devinfo.mac);
			if(onlinedev==null){
				return;
			}
			
			ArrayList serialkeylist = new ArrayList();
			ArrayList devicenamelist = new ArrayList();
			
			// split into items, each one starting at "ID="
			ArrayList tempArrayList = new ArrayList();
			byte[] bArrDevList = null;
			for(int i=0; i<inputname.length-3; i++){
				if(inputname[i]=='I' && inputname[i+1]=='D' && inputname[i+2]=='='){
					int pface;
					for(pface=i+3; pface<inputname.length-3; pface++){
						if(inputname[pface]=='I' && inputname[pface+1]=='D' && inputname[pface+2]=='='){
							bArrDevList = new byte[pface-i];
							System.arraycopy(inputname, i, bArrDevList, 0, pface-i);
							tempArrayList.add(bArrDevList);
							break;
						}
					}
					
					if(pface==inputname.length-3){
						bArrDevList = new byte[inputname.length-i];
						System.arraycopy(inputname, i, bArrDevList, 0, inputname.length-i);
						tempArrayList.add(bArrDevList);
						
						//no further search need
						break;
					}
				}
			}
			
			byte[] tempByte;
			for(int i=0; i<tempArrayList.size(); i++){
				tempByte = (byte[]) tempArrayList.get(i);
				String tempString = new String(tempByte);
				
				int pos1 = tempString.indexOf("ID=");
				int pos2 = tempString.indexOf("\n", pos1+3);
				// Items without a newline after "ID=" are skipped. The serial key is the text
				// between "ID=" and that newline, and the name is decoded from just after "NM=".
				if(pos1<0 || pos2<=0 || pos2 <= pos1)continue;
				
				String idString = tempString.substring(pos1, pos2);
				pos1 = tempString.indexOf("NM=");
				
				if(pos1>=0){
					idString = idString.substring(3);
					String devicenameString = MyUtils.multiLanguageDecoder(tempByte, pos1+3);
					serialkeylist.add(idString);
					devicenamelist.add(devicenameString);
				}
			}
			
			// Both lists are always non-null, so the pull runs even when no names were found.
			if(serialkeylist!=null && devicenamelist!=null){
				int nmPullResult = AD4Manager.getInstance().DevNMPull(serialkeylist, devicenamelist);
				int serialkeylistSize = devicenamelist.size();
				DebugCenter.putDebug("Total "+ serialkeylistSize + " names may update in database by name pull, " +
						"result: "+nmPullResult,2);
			}
		}
	}
	
	/**
	 * Pulls every name found in the device's status info. Returns the number of names sent, or -1
	 * if the device is offline.
	 */
	@Override 
	public int i2cSyncNameWithDevice(int sessionID, String dnOld, byte[] targetdDID, 
			ArrayList<String> kwd, ArrayList<String> v){
		
		DeviceInformation devinfo = devicemanager.getOnlineDevice(targetdDID);
		if(devinfo==null){
			return -1;
		}
		
		byte[] inputname = devinfo.getStatusInfo();
		if(inputname==null){
			return 0;
		}
		
			//Name Pull
			ArrayList serialkeylist = new ArrayList();
			ArrayList devicenamelist = new ArrayList();
			
			// split into items, each one starting at "ID="
			ArrayList tempArrayList = new ArrayList();
			byte[] bArrDevList = null;
			for(int i=0; i<inputname.length-3; i++){
				if(inputname[i]=='I' && inputname[i+1]=='D' && inputname[i+2]=='='){
					int pface;
					for(pface=i+3; pface<inputname.length-3; pface++){
						if(inputname[pface]=='I' && inputname[pface+1]=='D' && inputname[pface+2]=='='){
							bArrDevList = new byte[pface-i];
							System.arraycopy(inputname, i, bArrDevList, 0, pface-i);
							tempArrayList.add(bArrDevList);
							break;
						}
					}
					
					if(pface==inputname.length-3){
						bArrDevList = new byte[inputname.length-i];
						System.arraycopy(inputname, i, bArrDevList, 0, inputname.length-i);
						tempArrayList.add(bArrDevList);
						
						//no further search need
						break;
					}
				}
			}
			
			byte[] tempByte;
			for(int i=0; i<tempArrayList.size(); i++){
				tempByte = (byte[]) tempArrayList.get(i);
				String tempString = new String(tempByte);
				
				int pos1 = tempString.indexOf("ID=");
				int pos2 = tempString.indexOf("\n", pos1+3);
				if(pos1<0 || pos2<=0 || pos2 <= pos1)continue;
				
				String idString = tempString.substring(pos1, pos2);
				pos1 = tempString.indexOf("NM=");
				
				if(pos1>=0){
					idString = idString.substring(3);
					String devicenameString = MyUtils.multiLanguageDecoder(tempByte, pos1+3);
					serialkeylist.add(idString);
					devicenamelist.add(devicenameString);
				}
			}
			
			if(serialkeylist!=null && devicenamelist!=null){
				int nmPullResult = AD4Manager.getInstance().DevNMPull(serialkeylist, devicenamelist);
				DebugCenter.putDebug("Total "+ devicenamelist.size() + " names may update in database by name pull, " +
						"result: "+nmPullResult,2);
				return devicenamelist.size();
			}

		return 0;
	}
	
	@Override 
	public void i2cPushDeviceName2DeviceNow(byte[] targetdDID, String devicename) {
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(targetdDID);
		if(onlinedev==null){
			DebugCenter.putDebug("Failed to push device names because of offline",0);
			return;
		}
		// The internal session is created once and reused for later pushes.
		if(internalsession==null){
			internalUserLogin("InternalUser", "password");
		}
		internalUserPushDeviceNames(internalsession.uid, targetdDID, devicename);
	}
	
	/**
	 * Returns the new uid, -1 if the loopback lookup fails or no licence is free, and -2 if the
	 * session manager rejects the session. The licence is taken before the session is added.
	 */
	private int internalUserLogin(String username, String password){
		
		
		internalsession = new Session();
		
		InetAddress inetaddress;
		try {
			inetaddress = InetAddress.getByName("127.0.0.1");
			
			// Both addresses are set to the 4-byte IPv4 loopback address.
			System.arraycopy(inetaddress.getAddress(), 0, internalsession.sip, 0, 4);
			System.arraycopy(inetaddress.getAddress(), 0, internalsession.uip, 0, 4);
	
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		}
		
		internalsession.ut = 0;
		internalsession.setTP(0);
		internalsession.setUnexpectedTP(0);
		
		internalsession.un = username.getBytes();
		internalsession.psw = password.getBytes();
		
		if( license.acquireLicenseNumber(internalsession.getUsername()) < 0 ){
			return -1;
		}

		if( sessionmanager.addSession(internalsession)==0 ){
			DebugCenter.putDebug("Session "+internalsession.toString()+" Logged in, uid="+internalsession.uid,3);
			internalsession.confirmSession();
			return internalsession.uid;
		}else{
			return -2;
		}
	}
	
	/**
	 * Returns -1 with no session, -3 or -6 if the device is offline, and -7 if the device is
	 * registered on a non-local exchange server. Returns -4 or -5 if its socket user is not a
	 * DeviceUser or the device login fails. Otherwise it returns the result of setting the status.
	 */
	private int internalUserPushDeviceNames(int uid, byte[] devid, String msg) {
		byte[] bArrmsg = new byte[msg.length()];
		System.arraycopy(msg.getBytes(), 0, bArrmsg, 0, msg.length());
		
		Session session = sessionmanager.getSession(uid);
		if(session==null)return -1;

		DeviceInformation devinfo = devicemanager.getOnlineDevice(devid);
		if(devinfo==null)return -3;
		
		String targetMainExID=devinfo.registeredServID;
		if(!exchangemanager.isLocalExchangeServer(targetMainExID)){
			return -7;
		}
		
		if(!devinfo.isOnline())return -6;

		//If the session owns the device
		DeviceInformation plcdev = session.getPLCDevice(devid);
		// A session that already holds the device reuses it; otherwise it logs in to the device
		// first. Either way, the current registration data is copied in before the status is sent.
		if(plcdev!=null)
		{
			//Copy the registration info from the online device
			plcdev.copyRegInformationFrom(devinfo);
			SocketUser socketuser = devinfo.getSocketUser();
			if(socketuser instanceof DeviceUser)
			{
				return taskuserSetDeviceStatus((DeviceUser)socketuser, plcdev, bArrmsg);
			}
			return -4;
		}
		else
		{
			//If the session not owns the device
			DeviceInformation info = taskuserLoginDevice(uid, devid);
			if(info!=null)
			{
				//Copy the registration info from the online device
				info.copyRegInformationFrom(devinfo);
				SocketUser socketuser = devinfo.getSocketUser();
				if(socketuser instanceof DeviceUser)
				{
					return taskuserSetDeviceStatus((DeviceUser)socketuser, info, bArrmsg);
				}
			}
		}
		return -5;
	}
	


	
	
	
	
	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#getStaticActiveSessionInfo(java.lang.String)
	 */
	@Override
	public ArrayList getStaticActiveSessionInfo(String clusterID)
	{
		Object[] sessions;
		jcc.manager.Session s;
		jcc.manager.ExchangeServerInfo svrinfo;
		byte[] b;
		int bLength;
		int nlen;
		int plen;
		int slen;
		int ulen;
		int nOffset;
		int i;
		ArrayList ret = new ArrayList();
	
		//check if the ClusterID is our own
		if(exchangemanager.isLocalExchangeServer(clusterID))
		{
			synchronized (sessionmanager)
			{
				sessions = sessionmanager.getActiveSessions();
				if(sessions == null)
					return ret;
				
			}
			
			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
		
				if(s != null && s.ut != 0)
				{
					nOffset = 0;
					
					//calculate the length
					nlen = s.un != null? s.un.length : 0;
					slen = s.psw != null? s.psw.length : 0;
					plen = s.szServerIPv6 != null? s.szServerIPv6.getBytes().length : 0;
					ulen = s.szUserIPv6 != null? s.szUserIPv6.getBytes().length : 0;
					bLength = 4 + 4 + 1 + 2 + 2 + 1 + 1 + nlen + 1 + slen + 1 + plen + 1 + ulen + 2;
					
					b = new byte[bLength];
					
					//sip
					System.arraycopy(s.sip, 0, b, nOffset, 4);
					nOffset += 4;
					//uip
					System.arraycopy(s.uip, 0, b, nOffset, 4);
					nOffset += 4;
					//ut
					b[nOffset++] = (byte)s.ut;
					//tp
					ProtocolData.htons((short)s.getTP(), b, nOffset);
					nOffset += 2;
					//ptp
					ProtocolData.htons((short)s.getUnexpectedTP(), b, nOffset);
					nOffset += 2;
					//lmt
					b[nOffset++] = (byte)s.lmt;
					//name
					b[nOffset++] = (byte)nlen;
					if(nlen > 0)
					{
						System.arraycopy(s.un, 0, b, nOffset, nlen);
						nOffset += nlen;
					}
					//password
					b[nOffset++] = (byte)slen;
					if(slen > 0)
					{
						System.arraycopy(s.psw, 0, b, nOffset, slen);
						nOffset += slen;
					}
					//r.v6ip
					b[nOffset++] = (byte)plen;
					if(plen > 0)
					{
						System.arraycopy(s.szServerIPv6.getBytes(), 0, b, nOffset, plen);
						nOffset += plen;
					}
					//u.v6ip
					b[nOffset++] = (byte)ulen;
					if(ulen > 0)
					{
						System.arraycopy(s.szUserIPv6.getBytes(), 0, b, nOffset, ulen);
						nOffset += ulen;
					}
					//uid
					ProtocolData.htons((short)s.uid, b, nOffset);
					nOffset += 2;
					
					ret.add(ByteBuffer.wrap(b));
				}
			}
			
			return ret;
		}

		//not our own session list, take it from the online exchange server
		svrinfo = exchangemanager.getOnlineExchangeServer(clusterID);
		if(svrinfo == null)
			return null;
		else 
		{
			
			sessions = svrinfo.getActiveSessions();
			if(sessions == null)
				return ret;
			
			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
		
				if(s != null && s.ut != 0)
				{
					
					nOffset = 0;
					
					//calculate the length
					nlen = s.un != null? s.un.length : 0;
					slen = s.psw != null? s.psw.length : 0;
					plen = s.szServerIPv6 != null? s.szServerIPv6.getBytes().length : 0;
					ulen = s.szUserIPv6 != null? s.szUserIPv6.getBytes().length : 0;
					bLength = 4 + 4 + 1 + 2 + 2 + 1 + 1 + nlen + 1 + slen + 1 + plen + 1 + ulen + 2;
					b = new byte[bLength];
					
					//sip
					System.arraycopy(s.sip, 0, b, nOffset, 4);
					nOffset += 4;
					//uip
					System.arraycopy(s.uip, 0, b, nOffset, 4);
					nOffset += 4;
					//ut
					b[nOffset++] = (byte)s.ut;
					//tp
					ProtocolData.htons((short)s.getTP(), b, nOffset);
					nOffset += 2;
					//ptp
					ProtocolData.htons((short)s.getUnexpectedTP(), b, nOffset);
					nOffset += 2;
					//lmt
					b[nOffset++] = (byte)s.lmt;
					//name
					b[nOffset++] = (byte)nlen;
					if(nlen > 0)
					{
						System.arraycopy(s.un, 0, b, nOffset, nlen);
						nOffset += nlen;
					}
					//password
					b[nOffset++] = (byte)slen;
					if(slen > 0)
					{
						System.arraycopy(s.psw, 0, b, nOffset, slen);
						nOffset += slen;
					}
					//r.v6ip
					b[nOffset++] = (byte)plen;
					if(plen > 0)
					{
						System.arraycopy(s.szServerIPv6.getBytes(), 0, b, nOffset, plen);
						nOffset += plen;
					}
					//u.v6ip
					b[nOffset++] = (byte)ulen;
					if(ulen > 0)
					{
						System.arraycopy(s.szUserIPv6.getBytes(), 0, b, nOffset, ulen);
						nOffset += ulen;
					}
					//uid
					ProtocolData.htons((short)s.uid, b, nOffset);
					nOffset += 2;
					
					ret.add(ByteBuffer.wrap(b));
					
				}
			}
			
			return ret;
			
		}
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#setActiveSessionInformation(jcc.manager.ProtocolData)
	 */
	@Override
	public jcc.manager.Session setActiveSessionInformation(
			ProtocolData data) {
				int ver = 2;
				String clusterID;
				jcc.manager.Session s = null;
				int r = -1;
				byte[] ipv6Buffer;
				int uid;
				int nlen;
				int slen;
				int plen;
				int ulen;
	
				// the first 8 bytes are the cluster ID of the exchange server
				byte[] temp = new byte[8];
				System.arraycopy(data.buf, data.curpos, temp, 0, 8);
				data.curpos += 8;
				clusterID = new String(temp);
	
				// now comes the uID
				uid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
				s = new jcc.manager.Session();
				// now the session parameters
				System.arraycopy(data.buf, data.curpos, s.sip, 0, 4);
				data.curpos += 4;
	
				System.arraycopy(data.buf, data.curpos, s.uip, 0, 4);
				data.curpos += 4;
	
				s.ut = (data.buf[data.curpos++] & 0xff);
	
				s.setTP(ProtocolData.ntohs(data.buf, data.curpos) & 0xffff);
				data.curpos += 2;
	
				s.setUnexpectedTP(ProtocolData.ntohs(data.buf, data.curpos) & 0xffff);
				data.curpos += 2;
	
				s.lmt = (data.buf[data.curpos++] & 0xff);
	
				try
				{
					// name
					nlen = data.buf[data.curpos++];
					s.un = new byte[nlen];
					System.arraycopy(data.buf, data.curpos, s.un, 0, nlen);
					data.curpos += nlen;
	
					// pass
					slen = data.buf[data.curpos++];
					s.psw = new byte[slen];
					System.arraycopy(data.buf, data.curpos, s.psw, 0, slen);
					data.curpos += slen;
	
					// ipv6
					plen = data.buf[data.curpos++];
					if (plen > 0)
					{
						ipv6Buffer = new byte[plen];
						System.arraycopy(data.buf, data.curpos, ipv6Buffer, 0, plen);
						data.curpos += plen;
						s.szServerIPv6 = new String(ipv6Buffer);
					}
	
					// u.ipv6
					ulen = data.buf[data.curpos++];
					if (ulen > 0)
					{
						ipv6Buffer = new byte[ulen];
						System.arraycopy(data.buf, data.curpos, ipv6Buffer, 0, ulen);
						data.curpos += ulen;
						s.szUserIPv6 = new String(ipv6Buffer);
					}
	
					s.uid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
					data.curpos += 2;
	
					r = e2cUserLogin(s, clusterID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
	
				if (r == 0)
					DebugCenter.putDebug(
							"User login from " + clusterID + " " + s.toString()
									+ ", UID=" + s.uid, 3);
	
				return s;
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#getViewerPortInfo(jcc.manager.Viewer)
	 */
	@Override
	public byte[] getViewerPortInfo(jcc.manager.Viewer v) {
		
		Object[] ports = v.getAllPorts();
		jcc.manager.PortInfo parray;
		byte[] ret = null;
		byte[][] did;
		byte[][] device;
		byte[][] port;
		byte[][] model;
		byte[][] dip;
		int[] vt;
		int[] vct;
		int[] dlen;
		int[] dvlen;
		int[] slen;
		int[] mlen;
		int[] idip;
		int iRetLength;
		int iPortNum;
		int iOffset;
		int l;

		if(ports == null)
		{
			ret = new byte[2];
			ret[0] = 0;
			ret[1] = 0;
			return ret;
		}

		iRetLength = 2;
		iPortNum = ports.length;

		dlen = new int[iPortNum];
		dvlen = new int[iPortNum];
		slen = new int[iPortNum];
		mlen = new int[iPortNum];
		idip = new int[iPortNum];
		did = new byte[iPortNum][];
		device = new byte[iPortNum][];
		port = new byte[iPortNum][];
		model = new byte[iPortNum][];
		dip = new byte[iPortNum][];
		vt = new int[iPortNum];
		vct = new int[iPortNum];

		for(l = 0; l < iPortNum; l++)
		{

			parray = (PortInfo)ports[l];
			try
			{
				if(parray.szDID != null)
				{
					did[l] = parray.szDID.getBytes();
					dlen[l] = did[l].length;
				}

				if(parray.szPortName != null)
				{
					port[l] = parray.szPortName.getBytes("UTF-8");
					slen[l] = port[l].length;
				}

				if(parray.szDeviceName != null)
				{
					device[l] = parray.szDeviceName.getBytes("UTF-8");
					dvlen[l] = device[l].length;
				}

				if(parray.szModelName != null)
				{
					model[l] = parray.szModelName.getBytes();
					mlen[l] = model[l].length;
				}

				if(parray.szDIP != null)
				{
					dip[l] = parray.szDIP.getBytes();
					idip[l] = dip[l].length;
				}
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				break;
			}
			vt[l] = parray.viewerType;
			vct[l] = parray.iVCT;

			iRetLength = iRetLength + dlen[l] + 1 + slen[l] + 1 + dvlen[l] + 1 + mlen[l] + 1 + idip[l] + 1 + 1;
		}
		ret = new byte[iRetLength];

		iOffset = 0;

		ret[iOffset++] = (byte)((iPortNum >> 8) & 0xff);
		ret[iOffset++] = (byte)(iPortNum & 0xff);

		// missing strings are written as empty fields
		for(l = 0; l < iPortNum; l++)
		{
			if(dlen[l] > 0)
				System.arraycopy(did[l], 0, ret, iOffset, dlen[l]);
			iOffset += dlen[l];

			ret[iOffset++] = (byte)slen[l];
			if(slen[l] > 0)
				System.arraycopy(port[l], 0, ret, iOffset, slen[l]);
			iOffset += slen[l];

			ret[iOffset++] = (byte)dvlen[l];
			if(dvlen[l] > 0)
				System.arraycopy(device[l], 0, ret, iOffset, dvlen[l]);
			iOffset += dvlen[l];

			ret[iOffset++] = (byte)mlen[l];
			if(mlen[l] > 0)
				System.arraycopy(model[l], 0, ret, iOffset, mlen[l]);
			iOffset += mlen[l];

			// dip
			ret[iOffset++] = (byte)idip[l];
			if(idip[l] > 0)
				System.arraycopy(dip[l], 0, ret, iOffset, idip[l]);
			iOffset += idip[l];

			ret[iOffset++] = (byte)vt[l];
			ret[iOffset++] = (byte)vct[l];
		}

		return ret;		
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#getStaticActiveViewerInfo(java.lang.String)
	 */
	@Override
	public ArrayList getStaticActiveViewerInfo(String clusterID) {

		Object[] sessions;
		jcc.manager.Session s;
		jcc.manager.ExchangeServerInfo svrinfo;
		jcc.manager.Viewer v;
		Object[] viewers;
		byte[] ports;
		int nOffset;
		int ret;
		int i, l;
		ArrayList retArray = new ArrayList();
		
		// check if the ClusterID is our own
		if(exchangemanager.isLocalExchangeServer(clusterID))
		{
			//get the local session list
			synchronized(sessionmanager)
			{
				sessions = sessionmanager.getActiveSessions();
				if(sessions == null)
					return retArray;
			}

			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
				if(s != null && s.ut != 0)
				{
					viewers = s.getActiveViewers();
					if(viewers != null)
					{
						for(l = 0; l < viewers.length; l++)
						{
							v = (jcc.manager.Viewer)viewers[l];
							if(v.connectedFlag == 0) //not a established viewer, skip
								continue;

							ports = getViewerPortInfo(v);
							ret = ports == null? 0 : ports.length;

							nOffset = 0;

							byte[] b1 = new byte[2 + 2 + 1 + v.uip.length + 1 + (v.un != null ? v.un.length : 0) + ret];

							// session id
							ProtocolData.htons((short)v.uid, b1, nOffset);
							nOffset += 2;
							// viewer id
							ProtocolData.htons((short)v.vid, b1, nOffset);
							nOffset += 2;
							// viewer ip length
							b1[nOffset++] = (byte)(v.uip.length);
							// viewer ip
							System.arraycopy(v.uip, 0, b1, nOffset, v.uip.length);
							nOffset += v.uip.length;
							// viewer name len
							if (v.un != null) {

								ProtocolData.putLNData(v.un, 1, b1, nOffset);
								nOffset += (v.un.length + 1);
							}
							else {

								b1[nOffset++] = 0;
							}

							// now, the port count
							if(ret > 0)
							{
								System.arraycopy(ports, 0, b1, nOffset, ret);
								nOffset += ret;
							}

							retArray.add(ByteBuffer.wrap(b1));
						}
					}
				}
			}
			
			return retArray;
		}

		svrinfo = exchangemanager.getOnlineExchangeServer(clusterID);
		if(svrinfo == null)
			return null;
		else 
		{
			sessions = svrinfo.getActiveSessions();
			if(sessions == null)
				return retArray;

			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
				if(s != null && s.ut != 0)
				{
					viewers = s.getActiveViewers();
					if(viewers != null)
					{
						for(l = 0; l < viewers.length; l++)
						{
							v = (jcc.manager.Viewer)viewers[l];

							if(v.connectedFlag == 0) //not a established viewer, skip
								continue;

							ports = getViewerPortInfo(v);
							ret = ports == null ? 0 : ports.length;

							nOffset = 0;

							byte[] b1 = new byte[2 + 2 + 1 + v.uip.length + 1 + (v.un != null ? v.un.length : 0) + ret];

							// session id
							ProtocolData.htons((short)v.uid, b1, nOffset);
							nOffset += 2;
							// viewer id
							ProtocolData.htons((short)v.vid, b1, nOffset);
							nOffset += 2;
							// viewer ip length
							b1[nOffset++] = (byte)(v.uip.length);
							// viewer ip
							System.arraycopy(v.uip, 0, b1, nOffset, v.uip.length);
							nOffset += v.uip.length;
							// viewer name len
							if (v.un != null) {
								ProtocolData.putLNData(v.un, 1, b1, nOffset);
								nOffset += (v.un.length + 1);
							}
							else {
								b1[nOffset++] = 0;
							}
							// now, the port count
							if(ret > 0)
							{
								System.arraycopy(ports, 0, b1, nOffset, ret);
								nOffset += ret;
							}

							retArray.add(ByteBuffer.wrap(b1));
						}
					}
				}
			}

			return retArray;

		}
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#setActiveViewerInformation(jcc.manager.ProtocolData)
	 */
	@Override
	public jcc.manager.Viewer setActiveViewerInformation(
			ProtocolData data) {
				String clusterID;
				jcc.manager.Viewer v = null;
				int r = -1;
				int ver = 2;
				int count;
				int len;
	
				// the first 8 bytes are the cluster ID of the exchange server
				byte[] temp = new byte[8];
				System.arraycopy(data.buf, data.curpos, temp, 0, 8);
				data.curpos += 8;
				clusterID = new String(temp);
	
				// skip exid
				data.curpos += 2;
	
				v = new jcc.manager.Viewer();
	
				v.uid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
	
				v.vid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
	
				v.connectedFlag = (byte)1;
				// viewer ip
				len = data.buf[data.curpos++];
				v.uip = new byte[len];
				System.arraycopy(data.buf, data.curpos, v.uip, 0, len);
				data.curpos += len;
				String szIP = new String(v.uip);
				v.szUIP = szIP;
	
				// viewer acc info
				len = data.buf[data.curpos++];
				v.un = new byte[len];
				System.arraycopy(data.buf, data.curpos, v.un, 0, len);
				data.curpos += len;
				try
				{
					String szAccInfo = new String(v.un, "UTF-8");
					v.szName = szAccInfo;
				}
				catch(UnsupportedEncodingException e)
				{
	
					e.printStackTrace();
					return null;
				}
				v.szSVID = clusterID;
				// now the port count
				count = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
	
				// now the ports
				jcc.manager.PortInfo parray[] = new jcc.manager.PortInfo[count];
				for(int i = 0; i < count; i++)
				{
					parray[i] = new jcc.manager.PortInfo();
	
					byte[] temp1 = new byte[16];
					System.arraycopy(data.buf, data.curpos, temp1, 0, 16);
					data.curpos += 16;
					parray[i].szDID = new String(temp1);
	
					len = data.buf[data.curpos++];
					byte[] szPortName = new byte[len];
					System.arraycopy(data.buf, data.curpos, szPortName, 0, len);
					data.curpos += len;
	
					len = data.buf[data.curpos++];
					byte[] szDeviceName = new byte[len];
					System.arraycopy(data.buf, data.curpos, szDeviceName, 0, len);
					data.curpos += len;
	
					len = data.buf[data.curpos++];
					byte[] szModelName = new byte[len];
					System.arraycopy(data.buf, data.curpos, szModelName, 0, len);
					data.curpos += len;
	
					// dip
					len = data.buf[data.curpos++];
					byte[] dipB = new byte[len];
					System.arraycopy(data.buf, data.curpos, dipB, 0, len);
					data.curpos += len;
	
					parray[i].viewerType = data.buf[data.curpos++];
					parray[i].iVCT = data.buf[data.curpos++];
	
					parray[i].szModelName = new String(szModelName);
					parray[i].szDIP = new String(dipB);
					try
					{
						parray[i].szPortName = new String(szPortName,"UTF-8");
						parray[i].szDeviceName = new String(szDeviceName,"UTF-8");
					}
					catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
						break;
					}
					v.addPort(parray[i]);
				}
	
				r = e2cViewerConnect(v,clusterID);
	
				if(r == 0)
					DebugCenter.putDebug("Viewer login from " + clusterID + ", UID="+v.uid+", VID="+v.vid, 3);
				return v;
	}

	@Override
	public ArrayList v2cGetActiveViewersInfo(int uid, int vid) {

				jcc.manager.Session s = null;
				jcc.manager.Viewer v;
				jcc.manager.ExchangeServerInfo svrinfo;
				Object[] o;
				ArrayList viewerList;
				int i, l;
				Object[] sessions;
	
				viewerList = new ArrayList();
	
				// first, get our own viewers
				synchronized(sessionmanager)
				{
					sessions = sessionmanager.getActiveSessions();
					if(sessions == null)
						return null;
				}
	
				for(i = 0; i < sessions.length; i++)
				{
	
					s = (jcc.manager.Session)sessions[i];
	
					if(s != null && s.ut != 0)
					{
	
						o = s.getActiveViewers();
						if(o != null)
						{ // this is the local viewer list
							for(l = 0; l < o.length; l++)
							{
								v = (jcc.manager.Viewer)o[l];
								if(v.uip == null || v.un == null)
									continue;
								viewerList.add(v);
											} // end of for(l=-;-;-)
						} // end of if(o != null)
					}
				}
	
				// now, try our peers
				// get all the peers
				Object[] svrlst = exchangemanager.getOnlineExchangeServers();
	
				if(svrlst == null) // no peers, return
					return viewerList;
	
				for(int count = 0; count < svrlst.length; count++)
				{
	
					svrinfo = (jcc.manager.ExchangeServerInfo)svrlst[count];
					o = svrinfo.getActiveSessions();
					if(o == null) // this peer has no sessions, try the next one
						continue;
	
					for(i = 0; i < o.length; i++)
					{
						s = (jcc.manager.Session)o[i];
	
						if(s != null && s.ut != 0)
						{
	
							Object[] o2 = s.getActiveViewers();
							if(o2 != null)
							{
								for(l = 0; l < o2.length; l++)
								{
									v = (jcc.manager.Viewer)o2[l];
									if(v.uip == null || v.un == null)
										continue;
									viewerList.add(v);
								}
							}
						}
					}
				}
	
				return viewerList;
	}



	/**
	 * Set true for the whole database reload in t2cSynchTaskFinish and cleared again on both of
	 * its return paths.
	 */
	
	
	
	
	
	
	
	
	
	/*
	 * Main event handler
	 */
	@Override
	public int t2cSynchTaskFinish(int resetType, String lsid){
		// Reloads server, device, generic device and macro state from the database after
		// replication. resetType 0 adds only the server lsid; any other value rebuilds the whole
		// exchange server list. Returns -1 if lsid is not in the database, else 0.
		Vector vecDBlist;
		Object[] alldevlist;
		CC1KDevList tmplist;
		DeviceInformation info;
		DeviceInformation tmpinfo;
		waitingSynchTaskFinish = true;
		DebugCenter.putDebug("\t\t ***** Start to wait for database reloading after replication *****", 2);
		/*
		 * Take a synchronization action
		 */
		if(resetType == 0){
			// Get server info which is just added into database
			Server_info servinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, lsid);
		    if(servinfo == null) {
				DebugCenter.putDebug("Failed to get the remote server info from local database after synchronization ????????????", 0);
				// The flag must be cleared here too, because this early return skips the reset at
				// the end.
				waitingSynchTaskFinish = false;
				return -1;
		    }
			// Add server into exchange servers
			ExchangeServerInfo tmpserv = new ExchangeServerInfo();
			tmpserv.copyDBServerInfo(servinfo);
			exchangemanager.addExchangeServer(tmpserv);
			// Remove ID from PreRegSrvIDs
			AD4Manager.getInstance().PreRegSrvIDsdel(lsid);
		}
		else {
			// Full rebuild: a type 0 row becomes the local server and every other row an exchange
			// server. Role is checked separately, so the local server can also be the master.
			exchangemanager.dbSynchInit();
			// Reset exchange server_info_list
			vecDBlist = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
			for(int i=0;i< vecDBlist.size();i++){
				Server_info tmpdbinfo = (Server_info)vecDBlist.get(i);
				ExchangeServerInfo tmpserv = new ExchangeServerInfo();
				tmpserv.copyDBServerInfo(tmpdbinfo);
				if(tmpdbinfo.getType() == 0){
					exchangemanager.setLocalServerInfo(tmpserv);
					szLocalServerID = tmpserv.m_ID;
				}else exchangemanager.addExchangeServer(tmpserv);
				if(tmpdbinfo.getRole() == 0) exchangemanager.setMasterServerInfo(tmpserv);
			}
		}
		/*
		 * Try to load device list from database
		 */
		vecDBlist = AD4Manager.getInstance().GetRegisterDevList(Main.getInternalConfig().m_AuthSvrConfig);
		// Add those registered devices to the registered device list
		for(int i=0;i< vecDBlist.size();i++){
			tmplist = (CC1KDevList)vecDBlist.get(i);
			DeviceInformation exsitinfo = devicemanager.getDevice(tmplist.m_MAC);
			// Devices already registered keep their current entry, so their dsr is not refreshed
			// from the database.
			if(exsitinfo != null) continue;
			info = new DeviceInformation();
			// Only the first 6 bytes of the database MAC are taken.
			System.arraycopy(tmplist.m_MAC, 0, info.mac, 0, 6);
			info.dsr = tmplist.m_devopt;
			devicemanager.addRegisteredDevice(info);
			tmpinfo = devicemanager.getOnlineDevice(info.mac);
			// Mirror dsr onto the online entry so both views of the device agree.
			if(tmpinfo != null) tmpinfo.dsr = info.dsr;
		}
		//
		// Remove those registered devices 
		// from the registered device list which not in DB
		//
		alldevlist = devicemanager.getRegisteredDevices();
		// Runs after the add pass, so the list here also holds devices just added. Those are found
		// in vecDBlist and kept.
		if(alldevlist != null) for(int j=0;j< alldevlist.length;j++){
			info = (DeviceInformation)alldevlist[j];
			if(isDeviceDeletedfromDB(info,vecDBlist)){
				devicemanager.removeDevice(info);	
			}
		}
		//
		// Check the online device list, 
		// If the device has been registered, it isn't an unregistered device any more
		//
		alldevlist = devicemanager.getOnlineDevices();
		// Depends on the registered list settled above: an online device is registered only if
		// getDevice no longer finds it.
		if(alldevlist != null) for(int j=0;j< alldevlist.length;j++){
			info = (DeviceInformation)alldevlist[j];
			if(devicemanager.getDevice(info.mac)==null){
				// Register it !!
				devicemanager.registerDevice(info);
			}else{
				// Remove this device from unregistered device list
				devicemanager.removeUnregisteredDevice(info);
			}
		}
		//
		// Check the unregistered device list
		// Remove duplicated devices , i.e. remove those devices which have been registered or is offline.
		//
		alldevlist = devicemanager.getUnRegisteredDevices();
		// An unregistered entry stays only while it is still online and still not registered.
		if(alldevlist != null) for(int j=0;j< alldevlist.length;j++){
			info = (DeviceInformation)alldevlist[j];
			if(devicemanager.getDevice(info.mac) != null
					|| devicemanager.getOnlineDevice(info.mac)==null) devicemanager.removeUnregisteredDevice(info);
		}
		// Reset and reload generic device from Database, 
		// in order to synch generic device information
		genericmanager.reset();
		LoadGenericDeviceFromDB(3, 3, 3);
		// Reset and reload macro from Database, 
		// in order to synch macro information
		macromanager.close();
		LoadMacroListFromDB();

		
		// The local servlet is told before the exchange restart. For resetType 1 the restart waits
		// 5000 ms first.
		postDBSynchFinish2LocalServlet(exchangemanager.getLocalServerInfo(), resetType);
		if(resetType == 1){
			MyUtils.sleep(5000);
			exchangemanager.restart(1);
		}
		DebugCenter.putDebug("\t\t ***** Finish to wait for database reloading after replication *****", 2);
		waitingSynchTaskFinish = false;
		return 0;
	}
	
	/**
	 * True when no database row has the same MAC. Whole arrays are compared, so a MAC of another
	 * length never matches.
	 */
	private boolean isDeviceDeletedfromDB(DeviceInformation info,Vector vecDBlist){
		for(int i=0;i< vecDBlist.size();i++){
			CC1KDevList tmplist = (CC1KDevList)vecDBlist.get(i);
			if(new String(info.mac).equals(new String(tmplist.m_MAC))) return false;
		}
		return true;
	}
	
	@Override
	public int t2cUserLogin(String username, String pswd) {
		// Logs in a local user whose session and user addresses are both 127.0.0.1. Returns -1 if
		// no license number is granted or the address lookup fails, -2 if the session manager
		// refuses the session, else the new uid.
		Session session = new Session();
		try {
			InetAddress localhostAddr = InetAddress.getByName("127.0.0.1");
			System.arraycopy(localhostAddr.getAddress(), 0, session.sip, 0, 4);
			System.arraycopy(localhostAddr.getAddress(), 0, session.uip, 0, 4);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		}
		session.ut = 0;
		session.setTP(0);
		session.setUnexpectedTP(0);
		session.un = username.getBytes();
		session.psw = pswd.getBytes();
		int ln = license.acquireLicenseNumber(session.getUsername());
		if(ln < 0){
			return -1;
		}
		if(sessionmanager.addSession(session) != 0){
			return -2;
		}
		DebugCenter.putDebug("Session "+session.toString()+" Logged in, uid="+session.uid, 3);
		session.confirmSession();
		return session.uid;
	}

	@Override
	public byte[] t2cGetDeviceStatus(String nid) {
		DeviceInformation info;
		
		byte[] mac = getMacByNID(nid);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		if(info == null) return null;
		
		return info.statusinfo;
	}

	@Override
	public DeviceInformation t2cGetOnlineDeviceByDID(String nid) {
		DeviceInformation info;
		
		byte[] mac = getMacByNID(nid);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		if(info == null) return null;
		
		return info;
	}
	
	@Override
	public String t2cGetDeviceFWVersion(String nid) {
		DeviceInformation info;
		
		byte[] mac = getMacByNID(nid);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		if(info == null) return null;
		
		return new String(info.fwversion);
	}
	
	@Override
	public DeviceInformation t2cGetOnlineDeviceByMAC(String did) {
		DeviceInformation info;
		
		byte[] mac = MyUtils.str2mac(did);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		return info;
	}
	
	@Override
	public int t2cSetDeviceStatus(int sn, String nid, String sd) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		mac = getMacByNID(nid);
		
		// Set status data buffer
		status = new byte[sd.length()];
		System.arraycopy(sd.getBytes(), 0, status, 0, sd.length());
		
		// Get session
		s = sessionmanager.getSession(sn);
		// The session check runs first, so a bad session gives -1 even when nid does not resolve
		// either.
		if(s == null){
			return -1;
		}
		
		if(mac == null) return -2;

		// Get an online device
		info = devicemanager.getOnlineDevice(mac);
		if(info == null){
			return -3;
		}
		
		String servid = info.registeredServID;
		if(exchangemanager.isLocalExchangeServer(servid)==false){
			DebugCenter.putDebug("Task failed to set port status because device on remote server.", 1);
			return -7;
		}
		
		if(info.isOnline() == false){
			DebugCenter.putDebug("Task failed to set port status because device offline.", 1);
			return -6;
		}
		
		// Get the target information
		target_info = s.getPLCDevice(mac);
		if(target_info == null){
			// This is to try to find device in online device list
			target_info = taskuserLoginDevice(sn, mac);
			if(target_info == null) return -5;
			target_info.copyRegInformationFrom(info);

			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDeviceStatus((DeviceUser)u,target_info,status);
		}else{
			target_info.copyRegInformationFrom(info);
			
			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDeviceStatus((DeviceUser)u,target_info,status);
			return -4;
		}
		
		return -5;
	}
	
	/**
	 * The device user is released on every path. Returns -21 if the device rejects the status and
	 * -22 on an exception.
	 */
	private int taskuserSetDeviceStatus(DeviceUser devuser, DeviceInformation tdinfo, byte[] status){
		
		try {
			devuser.acquire();
			if(devuser.setDeviceStatusByPLC(tdinfo, status) == 0){
				devuser.release();
				return 0;
			}else{
				devuser.release();
				return -21;
			}
		} catch (Exception e) {
			devuser.release();
			return -22;
		}
	}

	@Override
	public int t2cSetDevRedundantPortStatus(int sn, String nid, int portID, int redundantID, String sd) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		mac = getMacByNID(nid);
		
		// Set status data buffer
		status = new byte[sd.length()];
		System.arraycopy(sd.getBytes(), 0, status, 0, sd.length());
		
		// Get session
		s = sessionmanager.getSession(sn);
		if(s == null){
			return -1;
		}
		
		if(mac == null) return -2;

		// Get an online device
		info = devicemanager.getOnlineDevice(mac);
		if(info == null){
			return -3;
		}
		
		String servid = info.registeredServID;
		if(exchangemanager.isLocalExchangeServer(servid)==false){
			DebugCenter.putDebug("Task failed to set redundant port status because device on remote server.", 1);
			return -7;
		}
		
		if(info.isOnline() == false){
			DebugCenter.putDebug("Task failed to set redundant port status because device offline.", 1);
			return -6;
		}
		
		// Get the target information
		target_info = s.getPLCDevice(mac);
		if(target_info == null){
			// This is to try to find device in online device list
			target_info = taskuserLoginDevice(sn, mac);
			if(target_info == null) return -5;
			target_info.copyRegInformationFrom(info);

			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDevRedundantPortStatus((DeviceUser)u,target_info,status,portID,redundantID);
		}else{
			target_info.copyRegInformationFrom(info);
			
			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDevRedundantPortStatus((DeviceUser)u,target_info,status,portID,redundantID);
			return -4;
		}
		
		return -5;
	}
	
	private int taskuserSetDevRedundantPortStatus(DeviceUser devuser, DeviceInformation tdinfo, byte[] status, int portID, int redundantID){
		
		// Type 1 devices take the status directly. Other types get the IDs set as a port property
		// first, and then the status.
		if(tdinfo.getDeviceType() == 1){
			try {
				devuser.acquire();
				if(devuser.setDevRedundantPortStatus(tdinfo, status, portID, redundantID) == 0){
					devuser.release();
					return 0;
				}else{
					devuser.release();
					return -21;
				}
			} catch (Exception e) {
				devuser.release();
				return -22;
			}
		}else{
			 // Collect the values following each "ID=" up to the line end
			 ArrayList<String> v = new ArrayList<String>();
			 String sbStr  = new String(status);
			 int start = sbStr.indexOf("ID=");
			 int end = sbStr.indexOf("\n", start+3);

			 // For status "ID=5\nID=7\n" this collects "5" and "7", so vidList becomes "5\n7\n".
			 // An ID with no newline after it is dropped.
			 while((start >= 0) && (end > 0) && (end > start))
			 {
				 v.add(sbStr.substring(start+3, end));
				 sbStr = sbStr.substring(end);
				 start = sbStr.indexOf("ID=");
				 end = sbStr.indexOf("\n", start+3);
			 }
				
			 sbStr = "";
			 for(int i=0;i<v.size();i++)
				 sbStr += v.get(i)+"\n";
			
			byte[] vidList = sbStr.getBytes();
			int prop = 64;
			
			try {
				devuser.acquire();
				if(devuser.setDevPortProperty(tdinfo, prop, portID, redundantID, vidList) == 0){
					if(devuser.setDeviceStatusByPLC(tdinfo, status) == 0){
						devuser.release();
						return 0;
					}else{
						devuser.release();
						return -21;
					}
				}else{
					devuser.release();
					return -22;
				}
			} catch (Exception e) {
				devuser.release();
				return -23;
			}
	     }
	}

	/**
	 * Returns the session's PLC entry for the device, logging in first if needed, or null if the
	 * session, device, owner or online check fails. The returned entry always has ack set to 0.
	 */
	private DeviceInformation taskuserLoginDevice(int sn, byte nid[]){
		DeviceInformation info;
		DeviceInformation target_info = null;
		DeviceInformation reged_dev;
		DeviceInformation tempreged_dev;
		DeviceInformation tmpregedinfo;
		DeviceInformation tmploginedinfo;
		Object[] devlist;
		SocketUser u;
		Session session = null;

		// Get session
		session = sessionmanager.getSession(sn);
		if(session==null){
			return null;
		}
		
		// Get an online device
		info = devicemanager.getOnlineDevice(nid);
		if(info == null){
			return null;
		}

		String servid = info.registeredServID;
		// Check the device is owns to local server
		if(exchangemanager.isLocalExchangeServer(servid)==false){
			return null;
		}

		// Check the device is online
		if(info.isOnline() == false){
			return null;
		}
		// Get the target information
		target_info = session.getPLCDevice(nid);
		if(target_info == null){
			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				target_info = taskuserLogin2Device4PLC((DeviceUser)u,session,info);
			if(target_info != null){
				target_info.ack = 0;
				return target_info;
			}
		}else{
			target_info.ack = 0;
			return target_info;
		}
		return null;
	}

	/**
	 * Logs in only to a device that is in the registered or unregistered list. On success, a copy
	 * bound to the session is added to the session and the device manager, and that copy is
	 * returned.
	 */
	private DeviceInformation taskuserLogin2Device4PLC(DeviceUser devuser, Session session, DeviceInformation tdinfo){
		if(devicemanager.getDevice(tdinfo.mac)!= null ||
				devicemanager.getUnRegisteredDevice(tdinfo.mac) != null){
			byte[] ei = new byte[32];
			
			try {
				System.arraycopy(tdinfo.mac, 0, ei, 0, 6);
				// Timestamp passed to the license; the sum is truncated to int.
				int ts = tdinfo.sync+tdinfo.reviseTime();
				ei[6] = (byte)(ts>>24&0xFF);
				ei[7] = (byte)(ts>>16&0xFF);
				ei[8] = (byte)(ts>>8&0xFF);
				ei[9] = (byte)(ts&0xFF);
				ei[10] = 40;
				ei[11] = 0;
				for(int k=12;k<32;k++) ei[k] = ( byte ) (Math.random () * 100);
				int cn = license.getAuthenticationEIData(tdinfo.mac, ts, session.ei);
				if(cn < 0){
					DebugCenter.putDebug("Failed to get authentication EI data when login to device 4 PLC, cn = "+cn,0);
					return null;
				}
				// The device user stays acquired across both login attempts, and it is released on
				// every exit after this line.
				devuser.acquire();
				cn = devuser.loginUser2Device4PLC(session, tdinfo);
				if(cn==0){
					// Add tdinfo in session's the plc device list
					DeviceInformation stdinfo = new DeviceInformation(tdinfo);
					stdinfo.setSession(session);
					session.addPLCDevice(stdinfo);
					devicemanager.loginPLCDevice(stdinfo);
					devuser.release();
					return stdinfo;
				}else{
					// Retry the login once
					cn = devuser.loginUser2Device4PLC(session, tdinfo);
					if(cn==0){
						// Add tdinfo in session's the plc device list
						DeviceInformation stdinfo = new DeviceInformation(tdinfo);
						stdinfo.setSession(session);
						session.addPLCDevice(stdinfo);
						devicemanager.loginPLCDevice(stdinfo);
						devuser.release();
						return stdinfo;
					}else{
						devuser.release();
						return null;
					}
				}
			} catch (Exception e) {
				devuser.release();
				return null;
			}
		}else return null;
	}

	@Override
	public int t2cFirmwareUpgrade(int sn, String nid, String dirname, String startfile, String filelist) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		// Get session
		s = sessionmanager.getSession(sn);
		if(s == null){
			return -1;
		}

		/*
		 * Post all online devices to do F/W upgrade
		 */
		Map<String,DeviceInformation> vfwdevs = new HashMap<String,DeviceInformation> ();
		// One device mac one line
		if(nid.length() == 12){
			mac = new byte[6];
			MyUtils.hexStringToBytes(nid, mac, 0, 12);
			// Get an online device to do F/W upgrade
			info = devicemanager.getOnlineDevice(mac);
			if(info!=null){
				vfwdevs.put(info.getMacID(), info);
			}
		}else{  // Muti-line Device MAC addresses
			String[] macaddrs = nid.split("\n");
			for(int i=0;i<macaddrs.length;i++){
				// Get mac address
				mac = getMacByNID(macaddrs[i]);
				if(mac == null) continue;
				// Get an online device
				info = devicemanager.getOnlineDevice(mac);
				// Devices are keyed by MAC ID, so a device listed twice is upgraded once.
				if(info != null && vfwdevs.get(info.getMacID()) == null){
					vfwdevs.put(info.getMacID(), info);
				}
			}
		}
		
		if(vfwdevs.isEmpty()){
			DebugCenter.putDebug("Failed to post to device to do F/W upgrade, no online device can be found.",0);
			return -1;
		}
		
		Object[] alldevs = vfwdevs.values().toArray();
		// Stops at the first device that fails. Devices already posted keep their upgrade, and
		// HashMap order decides which ones those are.
		for(int m = 0;m<alldevs.length;m++){
			info = (DeviceInformation)alldevs[m];
		
			String servid = info.registeredServID;
			if(exchangemanager.isLocalExchangeServer(servid)==false){
				DebugCenter.putDebug("Failed to post to device to do F/W upgrade, device is not belong to local server.",0);
				return -1;
			}
			
			if(info.isOnline() == true){
				target_info = s.getPLCDevice(info.mac);
				if(target_info == null){
					// Try to login into device
					target_info = taskuserLoginDevice(sn, info.mac);
					if(target_info == null){
						DebugCenter.putDebug("Failed to post to device to do F/W upgrade, device is null.",0);
						return -1;
					}
					target_info.copyRegInformationFrom(info); // Have to login device before coyp RegInformation
				
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						if(postFirmwareUpgrade2Device(target_info, dirname, startfile, filelist) == true){
							DebugCenter.putDebug("Successed to post to device to do F/W upgrade "+target_info.toString(),3);
						}else{
							DebugCenter.putDebug("Failed to post to device to do F/W upgrade "+target_info.toString(),0);
							return -1;
						}
					}else{
						DebugCenter.putDebug("Failed to post to device to do F/W upgrade, it's not a device.",0);
						return -1;
					}
				}else{
					target_info.copyRegInformationFrom(info);
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						if(postFirmwareUpgrade2Device(target_info,dirname, startfile, filelist) == true){
							DebugCenter.putDebug("Successed to post to device to do F/W upgrade "+target_info.toString(),3);
						}else{
							DebugCenter.putDebug("Failed to post to device to do F/W upgrade "+target_info.toString(),0);
							return -1;
						}
					}else{
						DebugCenter.putDebug("Failed to post to device to do F/W upgrade, it's not a device.",0);
						return -1;
					}
				}
			}else{ //offline
				DebugCenter.putDebug("Failed to post to device to do F/W upgrade, device is offline.",0);
				return -1;
			}
		}
		
		return 0;
	}

	@Override
	public byte[] t2cBackupConfigAccountInfo(int sn, String nid, String prefix, String username) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		// Get session
		s = sessionmanager.getSession(sn);
		if(s == null){
			return null;
		}

		/*
		 * Post the first online device to do backup
		 */
		Map<String,DeviceInformation> vfwdevs = new HashMap<String,DeviceInformation> ();
		
		// Muti-line Device MAC addresses
			String[] macaddrs = nid.split("\n");
			for(int i=0;i<macaddrs.length;i++){
				// Get mac address
				mac = getMacByNID(macaddrs[i]);
				if(mac == null) continue;
				// Get an online device
				info = devicemanager.getOnlineDevice(mac);
				if(info != null && vfwdevs.get(info.getMacID()) == null){
					vfwdevs.put(info.getMacID(), info);
				}
			}
		
		
		if(vfwdevs.isEmpty()){
			DebugCenter.putDebug("Failed to backup config from device, no online device can be found.",0);
			return null;
		}
		
		Object[] alldevs = vfwdevs.values().toArray();
		for(int m = 0;m<alldevs.length;m++){
			info = (DeviceInformation)alldevs[m];
		
			String servid = info.registeredServID;
			if(exchangemanager.isLocalExchangeServer(servid)==false){
				return null;
			}
			
			if(info.isOnline() == true){
				target_info = s.getPLCDevice(info.mac);
				if(target_info == null){
					// Try to login into device
					target_info = taskuserLoginDevice(sn, info.mac);
					if(target_info == null) return null;
					target_info.copyRegInformationFrom(info); // Have to login device before coyp RegInformation
				
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						data = postBackup2Device(target_info, prefix,username);
						if(data == null){
							DebugCenter.putDebug("Failed to post to device to do backup config/account info "+target_info.toString(),0);
							return null;
						}
						return data;
					}else return null;
				}else{
					target_info.copyRegInformationFrom(info);
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						data = postBackup2Device(target_info, prefix,username);
						if(data == null){
							DebugCenter.putDebug("Failed to post to device to do backup config/account info "+target_info.toString(),0);
							return null;
						}
						return data;
					}else return null;
				}
			}else return null; //offline
		}
		
		return null;
	}


	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@Override
	public int t2cRestoreConfigAccountInfo(
			int session, 
			String DeviceIDs,
			String szusername, 
			String szpassword, 
			byte[] configinfo
			)
	{
		int error = 0;
		byte[] macbyte = null;
		DeviceInformation dev;
		Object devlist[]; 
		DeviceInformation tmpdevice;
		Session sess = sessionmanager.getSession(session);
		if(sess == null){
			error = -1;
			return error;
		}
		else {
			// Keyed by MAC, because several NIDs in DeviceIDs can resolve to the same device.
			HashMap onlinemaclist = new HashMap();
			// DeviceIDs is a newline-separated list of NIDs. NIDs with no known MAC are skipped,
			// and if none resolve, 0 is returned without doing anything.
			String[] macidarray = DeviceIDs.split("\n");
			for (int i = 0; i < macidarray.length; i++) {
				macbyte = getMacByNID(macidarray[i]);
				if(macbyte == null)
					continue;
				dev = devicemanager.getOnlineDevice(macbyte);
				if(dev != null && (DeviceInformation)onlinemaclist.get(dev.getMacID()) == null)
					onlinemaclist.put(dev.getMacID(), dev);
			}
			
			devlist = onlinemaclist.values().toArray();
			// only the first online device is handled; every path leaves the loop
			for (int i = 0; i < devlist.length; i++) {
				dev = (DeviceInformation) devlist[i];
				String serid = dev.registeredServID;
				// -7: the device is registered to another exchange server.
				if(!exchangemanager.isLocalExchangeServer(serid))
				{
					error = -7;
					break;					
				}
				if(dev.isOnline())
				{
					// The session's own device is preferred. -2 means the post failed; -3 means
					// the socket user is not a DeviceUser.
					tmpdevice = sess.getPLCDevice(dev.mac);
					if(tmpdevice != null)
					{
						tmpdevice.copyRegInformationFrom(dev);
						boolean ret = false;
						if(dev.getSocketUser() instanceof DeviceUser) {
							ret = this.postRestore2Device(tmpdevice, szusername, szpassword, configinfo);
							if(!ret){
								error =-2;
								DebugCenter.putDebug("Failed to post to device to do restore config/account info " + tmpdevice.toString(), 0);
								break;
							}
						}
						else {
							error = -3;
						}
						break;
					}
					
					// Falls back to a task-user login to the device. -4 means the post failed.
					tmpdevice = taskuserLoginDevice(session, dev.mac);
					if(tmpdevice != null)
					{
						tmpdevice.copyRegInformationFrom(dev);
						if(dev.getSocketUser() instanceof DeviceUser) {
							boolean ret = this.postRestore2Device(tmpdevice, szusername, szpassword, configinfo);
							if(!ret){
								DebugCenter.putDebug("Failed to post to device to do restore config/account info " + tmpdevice.toString(), 0);
								error = -4;
								break;
							}
							break;
						}
					}
					// -5 is reached when no device could be obtained, or when the logged-in
					// device's socket user is not a DeviceUser. -6 means the device is offline.
					error = -5;
					break;
				}
				else
				{
					error = -6;
					break;
				}
				
			}
		}
		
		return error;
	}
	
	@Override
	public int t2cCheckRemoteCCServerStatus(String ccsvr)
	{
		// 1 when the server is online, 0 otherwise.
		ExchangeServerInfo dcc = exchangemanager.getOnlineExchangeServer(ccsvr);
		if(dcc == null){
			return 0;
		}
		else {
			return 1;
		}
	}
	@Override
	public int t2cTaskStatusUpdate(int tskid, byte[] data) {
		
		// The status is pushed to the other servers as coming from the local server. The method
		// always returns 0.
		ExchangeServerInfo localServerInfo = exchangemanager.getLocalServerInfo();
		exchangemanager.updateRealtimeData2CCServers(localServerInfo, ManagerConstants.RTD_TASK_STATUS, tskid, data);
		
		return 0;
	}
	
	
	@Override
	public void e2cUpdateTaskStatus(ExchangeServerInfo ccServer, byte[] data, boolean updateDB) {
		
		// The update is scheduled as JOB_TASK_UPDATE through DelayTimerJobs rather than done here.
		DelayTimerJobs dj = new DelayTimerJobs();
		dj.setTaskServerInfo(ccServer.m_ID, ccServer.m_IP, ccServer.m_httpsport, data);
		dj.start(this, ManagerConstants.JOB_TASK_UPDATE, 100);	
	}
	
	@Override
	public  void i2cUpdateTaskStatusNow(
			String systemID,
			String serverconnect,
			int taskid, 
			byte[] data
			)
	{
		taskmanager.refreshReplicateTaskWaitTime(systemID, serverconnect, taskid, data);
	}
	
	@Override
	public  void i2cUpdateTaskStatusServerRegister(
			String systemID,
			String serverconnect,
			int taskid, 
			byte[] data
			)
	{
		taskmanager.refreshReplicateTaskWaitTime(systemID, serverconnect, taskid, data);
	}
	
	
	@Override
	public ExchangeServerInfo t2cGetCCServerInfo(String serverID)
	{
		// Null is returned when the server is neither online nor known.
		ExchangeServerInfo dcc = new ExchangeServerInfo();
		
		if(exchangemanager.isLocalExchangeServer(serverID)){
			// For the local server, m_IP is overwritten on the object returned by
			// getLocalServerInfo with the current local IPv4.
			dcc = exchangemanager.getLocalServerInfo();
			String ip = network.getMyLocalIPv4();
			dcc.m_IP = ip;
		}
		else {
			dcc = exchangemanager.getOnlineExchangeServer(serverID);
			if(dcc == null)
				dcc = exchangemanager.getExchangeServer(serverID);
		}		
		return dcc;
	}

	
	/**
	 * Returns false on an empty reply. Only the first 6 bytes of macaddress are sent, as hex.
	 */
	boolean postLogintoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			DeviceInformation di)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    UtilParse response = new UtilParse(1, session, szusername, szpassword, md, server_address, server_port);
		
		String value = response.PostComm();
		
		if(!value.equals("")) {
			response.setValue(value);
			String piinfo = response.getValue("PI");
			String tmpdir = response.getValue("DIR");
			String upcode = response.getValue("UPC");
			String uscode = response.getValue("USC");
			
			// di.pi must already hold at least piinfo.length() bytes, and its remaining bytes are
			// left as they were. Lengths are counted in chars, so the values must be single-byte
			// in the default charset.
			System.arraycopy(piinfo.getBytes(), 0, di.pi, 0, piinfo.length());
			
			di.tmpdir = new byte[tmpdir.length()];
			System.arraycopy(tmpdir.getBytes(), 0, di.tmpdir, 0, tmpdir.length());
			di.tmpupc = new byte[upcode.length()];
			System.arraycopy(upcode.getBytes(), 0, di.tmpupc, 0, upcode.length());
			di.tmpusc = new byte[uscode.length()];
			System.arraycopy(uscode.getBytes(), 0, di.tmpusc, 0, uscode.length());	
			
			ret = true;
		}
	    
		return ret;
	}
	boolean postLoginDeviceDirectAccesstoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			DeviceInformation di,
			int sockettype, 
			int userlevel,
			int height
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    UtilParse response = new UtilParse(21, session, szusername, szpassword, md, server_address, server_port, sockettype, userlevel);
		
		String vs = response.PostWebURLComm(height);
		
		if(!vs.equals(""))
		{
			di.webDirectURL = new byte[vs.length()];
			System.arraycopy(vs.getBytes(), 0, di.webDirectURL, 0, vs.length());
			ret = true;
		}
	    	   	    
		return ret;
	}
	boolean postOPtoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			byte[] itemdata,
			byte[] bindata
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    String itdata = new String(itemdata);
	    String stbindata;
		
	    String value;
	    
	    // A null bindata is sent as an empty string.
	    if(bindata == null)
	    	stbindata = "";
	    else
	    	stbindata = new String(bindata);
	    
	    UtilParse response = new UtilParse(2, session, szusername, szpassword, md, server_address, server_port, itdata, stbindata);
		
		value = response.PostOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}

	boolean postSysMacrotoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			byte[] itemdata
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    String itdata = new String(itemdata);
		
	    String value;
	    
	    UtilParse response = new UtilParse(999999, 
	    		session, szusername, szpassword, md, server_address, server_port, itdata, "");
		
		value = response.PostOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}

	boolean postRedundantOPtoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			byte[] itemdata,
			byte[] bindata,
			int des,
			int ver
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    String itdata = new String(itemdata);
	    String stbindata;
		
	    String value;
	    
	    if(bindata == null)
	    	stbindata = "";
	    else
	    	stbindata = new String(bindata);
	    
	    // This UtilParse constructor takes ver before des.
	    UtilParse response = new UtilParse(20, session, szusername, szpassword, md, server_address, server_port, itdata, stbindata, ver, des);
		
		value = response.PostReduntOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}
	
	boolean postRedundantPowerOPtoLocalSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			String dcname, 
			int operation,
			int delay,
			int param
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String value;
	    
	    // This constructor takes the port first and the password after dcname.
	    UtilParse response = new UtilParse(
	    		server_port, server_address, session, szusername, dcname, szpassword, operation, param, delay);
		
		value = response.PostPowerOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}

	
	boolean postDeleteDevice2RemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			byte[] macaddress
			)
	{
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);

	    return true;
	}
	
	/**
	 * Always posts to loopback; dcc supplies only the https port. An empty body is only logged, so
	 * false is returned only on IOException.
	 */
	boolean postDBSynchFinish2LocalServlet(
			ExchangeServerInfo dcc,
			int role
			)
	{
		boolean ret = false;
		
	    String server_address = "127.0.0.1";
	    int server_port = dcc.m_httpsport;
		    
	    Protocol httpsProtocol = new Protocol("https", new jcc.manager.SSLSocketFactory(), server_port);

	    HttpClient httpclient = new HttpClient();
	    httpclient.getHostConfiguration().setHost(server_address, server_port, httpsProtocol);
            
	    String targetURL = "/ccadmin/mgrsvr.srv";
	    
	    targetURL += "?type=7&ROLE=" + String.valueOf(role);

		PostMethod httppost = new PostMethod(targetURL);

		try {
			String xmlcontent;

			httpclient.executeMethod(httppost);
			xmlcontent = httppost.getResponseBodyAsString();

			if (xmlcontent.equals("")) {
				DebugCenter.putDebug("Reload merging failure", 0);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return ret;
		}

		ret = true;
		return ret;
	
	}
	

	/**
	 * Returns -1 on connection or registration failure, 0 when the master answers "License
	 * Limited", and 1 when the master is registered here.
	 */
	int postAutoRegisterRequest2Master(
			ExchangeServerInfo dcc_master,
			ExchangeServerInfo dcc_slave
			)
	{
		int ret = 0;
		
		String svrip_master = dcc_master.m_IP;
		int svrport_master = dcc_master.m_httpsport;
		String szusername = "";
		String szpassword = "";
		String slaves = "";
		
		int mngport_S = dcc_slave.m_managerport;
		int httpsport_S = dcc_slave.m_httpsport;
		String svrname_S = dcc_slave.m_Name;
		String svrid_S = dcc_slave.m_ID;
		
		String urlserver;
		// IPv6 literals contain ':' and must be bracketed in a URL.
		if(svrip_master.indexOf(":") > -1) {
			urlserver = "https://" + "[" + svrip_master + "]" + ":" + svrport_master + "/ccadmin/mgrsvr.srv";
		}
		else {
			urlserver = "https://" + svrip_master + ":" + svrport_master + "/ccadmin/mgrsvr.srv";
		}
		
		int type = 5;
		
		int postitem = 2;
		UtilSend httpssend = new UtilSend();
		postitem = httpssend.initPostConnection(urlserver);
		if(postitem < 0) {
			System.out.println("Failed to post the request to remote server: " + svrip_master + " : " + svrport_master);
			return -1;
		}
		
		String input = null;
		
		String requestdata = "";
		requestdata = "type=" + type + "&AUTO=1&HTPS_PORT=" +
			httpsport_S + "&MNG_PORT=" + mngport_S + "&SVRNAME=" + 
				AUUtil.urlencode(svrname_S)+ "&SVRID=" + svrid_S + 
				"&USERNAME=" + szusername + "&PASSWORD=" + szpassword +
				"&OTP=&MASTER_IP=" +
				svrip_master + "&MASTER_PORT=" + svrport_master +
				"&SLAVES=" + slaves;	
		
		try {
			
			input = httpssend.postDataRemote(requestdata);
			String ipcontent;
			
			ipcontent = URLDecoder.decode(input, "UTF-8");
			if(ipcontent.equals("")) {
				DebugCenter.putDebug("automatically register post slave failure", 0);
				return -1;
			}
			else {
				if(ipcontent.equalsIgnoreCase("License Limited")) {
					ret = 0;
				}
				else {
					// Expected reply: id,name,https port,manager port,lib path,session id.
					// i2cRegisterServerInfo takes the manager port before the https port.
					String[] st = ipcontent.split(",");
					int serid = Integer.parseInt(st[0]);
					String sername = st[1];
					int https = Integer.parseInt(st[2]);
					int manport = Integer.parseInt(st[3]);
					String userlibptah = st[4];
					String sesionid = st[5];
					
					if(this.i2cRegisterServerInfo(serid, sername, manport, https, userlibptah, sesionid) < 0){
						DebugCenter.putDebug("automatically register create master failure", 0);
						return -1;
					}
					ret = 1;
				}
			}
						
		}
		catch (UnsupportedEncodingException e) {
			return -1;
		}
		
		return ret;
	}

	boolean postFirmwareUpgrade2Device(DeviceInformation dev, String fwpath,
			String prefix, String postpath) {
		boolean ret = false;

		String folderpath = postpath; 
		String deviceIDStr = new String(dev.pi, 0, dev.pi.length).trim();
		// Each '#' in prefix becomes the device ID from pi, e.g. "fw_#.bin" with ID "A1" gives
		// "fw_A1.bin". An empty reply means the upload failed.
		String filename = prefix.replace("#", deviceIDStr);

		UtilFile response = new UtilFile("", folderpath);

		deviceIDStr = response.PostFileToDevice(dev.getConnectIP(), dev.hsp,
				fwpath, filename);
		if (deviceIDStr.equalsIgnoreCase("")) {
			DebugCenter.putDebug("invalid file can not be uploaded", 0);
		} else {
			ret = true;
		}

		return ret;
	}

	byte[] postBackup2Device(DeviceInformation dev,
					String fwpath, String prefix)
	{
		byte[] ret = null;
		
		String deviceIDStr = new String(dev.pi, 0, dev.pi.length).trim();
		String filename = prefix.replace("#", deviceIDStr);
		
	    UtilFile response = new UtilFile("", "");
		
	    // Returns null when the file could not be fetched.
	    ret = response.GetFileFromDevice(dev.getConnectIP(), dev.hsp, fwpath, filename);
		if(ret == null)
		{
			DebugCenter.putDebug("invalid file can not be uploaded", 0);
		}
	
		return ret;
	}
	boolean postRestore2Device(DeviceInformation dev, 
								String szusername, 
								String szpassword, 
								byte[] content
								)
	{
		boolean ret = false;		
		ret = true;
		return ret;
	}

	/**
	 * optionvalue is sent as the whole request body. Returns null if the connection cannot be set
	 * up, otherwise the raw reply.
	 */
	String postRemoteGenericDeviceOP(
			String server_address, 
			int server_port, 
			String sessionid,
			String deviceid,
			int ptype, 
			String optionvalue)
	{
		String value = "";
		
		int postitem = 2;
		UtilSend httpssend = new UtilSend();
		
		String urlserver;
		if(server_address.indexOf(":") > -1) {
			urlserver = "https://" + "[" + server_address + "]" + ":" + server_port + "/ccadmin/mgrsvr.srv";
		}
		else {
			urlserver = "https://" + server_address + ":" + server_port + "/ccadmin/mgrsvr.srv";
		}
		
		postitem = httpssend.initPostConnection(urlserver);
		if(postitem < 0) {
			System.out.println("Failed to post the request to remote server: " + server_address + " : " + server_port);
			return null;
		}
		
		String requestdata = optionvalue;
		
		String input = null;
		input = httpssend.postDataRemote(requestdata);
		
		return input;
	}

	/**
	 * Scratch buffers filled while walking one device's install tree. They are reset at the start
	 * of each build, so only one build may run at a time.
	 */
	String tempDevPortNIDs = "";
	String tempDevDupIDs = "";
	
		
	/**
	 * Returns -1 if the device is offline. Devices registered to another server are left alone and
	 * 0 is returned.
	 */
	@Override
	public int e2cResetDeviceDongleID(byte[] mac, String dongleID) {

		int ret = 0;

		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if (dev == null)
			return -1;

		String serID = dev.registeredServID;
		if (!exchangemanager.isLocalExchangeServer(serID))
			return ret;

		DeviceUser user = (DeviceUser) dev.getSocketUser();
		if (user != null) {
			try {
				// The user lock is released on both the normal and the exception path.
				user.acquire();
				user.resetDeviceDongleID(dongleID);
				user.release();

			} catch (Exception e) {
				user.release();
			}
		}

		return ret;
	}
	
	@Override
	public String updateDeviceInstall4PLC(
			byte[] oldinstall, 
			byte[] newinstall, 
			String id, 
			String ipheader, 
			String nat,
			DeviceInformation dev)
	{
		return internalUpdateDeviceInstallation(oldinstall, newinstall, id, ipheader, dev.getDisplayIP(), nat, dev);
	}
	
	/**
	 * Synchronized so that map rebuilds and the shared tempDevPortNIDs/tempDevDupIDs buffers are
	 * never used by two updates at once. A null newinstall means the device went offline; a
	 * non-null one means it is online.
	 */
	private synchronized String internalUpdateDeviceInstallation(
					byte[] oldinstall, 
					byte[] newinstall, 
					String id, 
					String ipheader, 
					String iplocal, 
					String nat,
					DeviceInformation dev)
	{
		String conflictIDs = "";
		byte[] mac = MyUtils.str2mac(id);
		DeviceInformation devinmemory = devicemanager.getOnlineDevice(mac);
		
		// A stale update whose online/offline state no longer matches the device manager is
		// dropped, and null is returned.
		if(devinmemory == null && newinstall != null){
			DebugCenter.putDebug("Device get offline when update the online information", 1);
			return null;
		}
		
		if(devinmemory != null && newinstall == null){
			DebugCenter.putDebug("Device get online again when update the offline informaton", 1);
			return null;
		}
		
		// A device going offline, or replacing an earlier install, drops its old NIDs first. A
		// first install (oldinstall null) has nothing to clear.
		if((newinstall == null) || (oldinstall != null && newinstall != null)) {
			clearMap4NID2MacPortID(id);
		}
		
		
		if(newinstall != null) {
			conflictIDs = buildMap4NID2MacPortID(id);
		}
		
		// The servlet is not told about devices unknown to the device manager, or about devices
		// whose NIDs clash with another device's.
		if(null == devicemanager.getDevice(mac) || conflictIDs.length() > 0) {
			if(conflictIDs.length() > 0) {
				DebugCenter.putDebug("Dongle id conflict at device - " + dev.toString() + ", do not inform servlet its online status.", 1);
			}
		}
		else {
			// A first install that already has conflicts is not reported either. The conflict list
			// is still returned to the caller.
			if(dev.installinfo != null && dev.oldinstallinfo == null && dev.szConflictIDs.length() > 0) {
				DebugCenter.putDebug("Dongle id conflict at device - " + dev.toString() + ", do not inform servlet its offline status because of no updates.", 1);
				return conflictIDs;
			}
			devStatusMgr.InstChange(oldinstall, newinstall, id, ipheader, iplocal, nat);
		}

		return conflictIDs;
	}

	/**
	 * Removes every NID that maps to this MAC, comparing mac.length bytes. map4nid2portid is left
	 * unchanged.
	 */
	private int clearMap4NID2MacPortID(String id)
	{	
		byte[] mac = MyUtils.str2mac(id);
		synchronized(map4nid2mac)
		{
			byte[] macbyte;
			Iterator iter = map4nid2mac.entrySet().iterator(); 
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				macbyte = (byte[]) entry.getValue();
				if(ManagerConstants.memcmp(macbyte, 0, mac, 0, mac.length) == 0){
					iter.remove();
				}
			}
		}
			
		return 0;
	}

	
	/**
	 * The first MAC to claim a NID keeps it, and later claims are collected as newline-separated
	 * duplicates. Returns null when the device is offline or has no install info.
	 */
	private String buildMap4NID2MacPortID(String id)
	{
		byte[] mac = MyUtils.str2mac(id);
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if(dev != null && dev.installinfo != null)
		{
			deviceInstallcfg devinstall = new deviceInstallcfg(dev.installinfo, 0);
			String id_root = devinstall.getID();
			dev.szRootNID = id_root;
			int devtype = dev.getDeviceType();
			
			tempDevPortNIDs = "";
			tempDevDupIDs = "";
			if(map4nid2mac.containsKey(id_root)) {
				tempDevDupIDs += (id_root + "\n");
			}
			else {
				map4nid2mac.put(id_root, mac);
			}
			
			int childnum = devinstall.getChildNum();
			for(int i = 0; i < childnum; i++){
				deviceInstallcfg deviceInstall = devinstall.getChild(i);
				addNID2MacMap(deviceInstall, deviceInstall.getID(), mac, devtype);
			}
			
			// Port NIDs are kept only for device type 2, as a ';'-separated list.
			if(devtype == 2) {
				dev.szPortNIDs = new String(tempDevPortNIDs);
			}
			
			// Conflicts are reported only for device types of 0 or less. Any positive type clears
			// them.
			if(devtype > 0){
				dev.szConflictIDs = "";
			}
			else {
				dev.szConflictIDs = new String(tempDevDupIDs);
			}
			
			return dev.szConflictIDs;
		}
		
		return null;
	}
	
	/**
	 * Depth-first walk of the install tree. Port IDs are mapped for node types D, P, P1 and P2,
	 * but only "P" nodes count as port NIDs.
	 */
	private int addNID2MacMap(deviceInstallcfg node, String currentid, byte[] mac, int devtype) 
	{
		int nodenum = 0;
		
		if(map4nid2mac.containsKey(currentid)) {
			tempDevDupIDs += (currentid + "\n");
		}
		else {
			map4nid2mac.put(currentid, mac);
		}
		
		String nodetype = node.getNodeType();
		if(nodetype != null && (nodetype.equals("D") || nodetype.equals("P")||
				nodetype.equals("P1") || nodetype.equals("P2"))) {
			
			String portID = node.getPortID();
			if(portID != null && portID.length() > 0){
				map4nid2portid.put(currentid, portID);
			}

			if(devtype == 2) {
				if(nodetype.equals("P")) {
					tempDevPortNIDs += (currentid + ";");
				}
			}
		}
		
		nodenum = node.getChildNum();
		for(int i = 0; i < nodenum; i++){
			deviceInstallcfg deviceInstall = node.getChild(i);
			addNID2MacMap(deviceInstall, deviceInstall.getID(), mac, devtype);
		}
		
		return 0;
	}
	
	private byte[] getMacByNID(String id)
	{
		return (byte[]) map4nid2mac.get(id);
	}

	private String getPortIDByNID(String id)
	{
		return (String)map4nid2portid.get(id);
	}

	/**
	 * A nonzero slot holds the port of a service that failed to start: 0 device, 1 exchange, 2
	 * proxy and 3 viewer (TCP); 4 SNMP agent and 5 SNMP manager (UDP). Each is retried once its
	 * port is free.
	 */
	public void checkServiceStatus()
	{
		//check device service status
		if(servicesStatus[0] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[0])) {
				resetDeviceService(servicesStatus[0]);
				servicesStatus[0] = 0;
				DebugCenter.putDebug("Device service was restarted by retrying.....................", 3);
			}
		}
		
		if(servicesStatus[1] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[1])) {
				resetExchangeService(servicesStatus[1]);
				servicesStatus[1] = 0;
				DebugCenter.putDebug("CC Admin service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[2] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[2])) {
				resetProxyService(servicesStatus[2]);
				servicesStatus[2] = 0;
				DebugCenter.putDebug("Proxy service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[3] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[3])) {
				resetViewerService(servicesStatus[3]);
				servicesStatus[3] = 0;
				DebugCenter.putDebug("Viewer service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[4] != 0) {
			if(!MyUtils.udpPortConflictCheck(servicesStatus[4])) {
				// The slot takes start()'s result, so any nonzero value is retried on the next
				// check.
				servicesStatus[4] = snmpagent.start();
				snmpagent.updateServerTable();
				DebugCenter.putDebug("SNMP Agent service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[5] != 0) {
			if(!MyUtils.udpPortConflictCheck(servicesStatus[5])) {
				servicesStatus[5] = snmpmanager.start();
				DebugCenter.putDebug("SNMP Manager(Trap Receiver) service was restarted by retrying.....................", 3);
			}
		}

	}
	
	public  int resetDeviceService(int nport)
	{
		int ret = 0;
		DebugCenter.putDebug("!!!!!Reset Device Service.....................", 3);
		ret = network.resetDeviceService(nport);	
		// Existing device connections are dropped and the server settings are rebroadcast. Returns
		// -1 if the broadcast fails.
		sockmanager.closeDeviceUsers();
		try {
			this.broadcastCCServerSettings2Device(170);

		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return ret;
	}

	public  int resetViewerService(int nport)
	{
		int ret = 0;
		DebugCenter.putDebug("!!!!!Reset Viewer Service.....................", 3);
		ret = network.resetViewerService(nport);
		sockmanager.closeViewerUsers();
		return ret;
	}

	public  int resetProxyService(int nport)
	{
		int ret = 0;
		DebugCenter.putDebug("!!!!!Reset Proxy Service.....................", 3);
		ret = network.resetProxyService(nport);
		return ret;
	}

	
	public  int resetExchangeService(int newccport)
	{
		int ret = 0;

		// The restart is deferred as job 5 with 3000 passed as the delay. The method always
		// returns 0.
		DelayTimerJobs tj = new DelayTimerJobs();
		tj.setNewCCPort(newccport);
		tj.start(this, ManagerConstants.JOB_RST_EXCHANGE, 3000);

		return ret;
	}


	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Order matters here: the network is reset first, then exchange users are closed, then local
	 * exchange data is cleared. The network reset result is returned.
	 */
	public int i2cResetExchangeServiceNow( int errortype )
	{
		DebugCenter.putDebug("!!!!!Reset Exchange Service.....................", 3);
		int iret = network.resetExchangeService(errortype);
		sockmanager.closeExchangeUsers();
		exchangemanager.clearLocalExchangeData();
		return iret;
	}
	
	/**
	 * The new ports are saved before the delayed job is scheduled. The 0 returned says nothing
	 * about the job's outcome.
	 */
	public int resetWebService(String newHttpPort, String newHttpsPort)
	{
		systemconfig = Main.getSystemConfig();
		systemconfig.m_TomcatCfg.m_HttpPort = newHttpPort;
		systemconfig.m_TomcatCfg.m_HttpsPort = newHttpsPort;
		Main.setSystemConfig(systemconfig);
		
    	new DelayTimerJobs().start(this, ManagerConstants.JOB_RST_WEB, 500);
    	return 0;
	}
	
	public int i2cResetWebServiceNow()
	{
		DebugCenter.putDebug("!!!!!Reset Tomcat Service.....................", 3);
		Main jcc = Main.getInstance();
    	// There is a 500 ms gap between stop and start, and a follow-up job is scheduled 5 s after
    	// the start.
    	jcc.stopTomcat();
    	MyUtils.sleep(500);
    	jcc.startTomcat();
    	
		new DelayTimerJobs().start(this, ManagerConstants.JOB_RLD_STATUSINFO, 5000);
		
    	return 0;
	}
	
	public int resetLdapService()
	{
    	new DelayTimerJobs().start(this, ManagerConstants.JOB_RST_LDAP, 500);
    	return 0;
	}

	public int i2cResetLdapServiceNow()
	{
		DebugCenter.putDebug("!!!!!Reset Ldap Service.....................", 3);
		Main jcc = Main.getInstance();
    	jcc.stopOpenLdap();
    	MyUtils.sleep(500);
    	jcc.startOpenLdap();
    	return 0;
	}	
	
	public int i2cInformServletNow()
	{
		devStatusMgr.ReloadRegisterList();
		return 0;
	}
	
	private int deleteLdapDatabaseB4Register()
	{
		DebugCenter.putDebug("!!!!!Delete Ldap Database Before Server Register...............", 3);
		Main jcc = Main.getInstance();
		jcc.stopOpenLdap();
		MyUtils.sleep(500);
		jcc.startOpenLdap();
		MyUtils.sleep(500);
		return 0;
	}
	
	public int resetWebServiceTest(String newHttpPort, String newHttpsPort)
	{
		DebugCenter.putDebug("!!!!!Reset Tomcat Service.....................", 3);
		Main jcc = Main.getInstance();
    	jcc.stopTomcat();
		systemconfig = Main.getSystemConfig();
		systemconfig.m_TomcatCfg.m_HttpPort = newHttpPort;
		systemconfig.m_TomcatCfg.m_HttpsPort = newHttpsPort;
		Main.setSystemConfig(systemconfig);
    	// The config is changed while Tomcat is stopped, and there is a 2 s gap before the
    	// restart.
    	MyUtils.sleep(2000);
    	jcc.startTomcat();
    	return 0;
	}
	/**
	 * The IOException is only printed, so callers always get 0.
	 */
	public int i2cBroadcastCCSetings2Device( int status )
	{
		try {
			broadcastCCServerSettings2Device(status);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * IPv4 addresses are announced first, then there is a 3 s pause before IPv6. status is sent as
	 * its low 8 bits only.
	 */
	int broadcastCCServerSettings2Device( int status ) throws IOException
	{
		String myID = szLocalServerID;
		int port = serverconfig.m_wPort4Device;
		byte[][] myip_V4 = network.getMyIPs_v4();
		if ( myip_V4 != null )
		{
			for (int i = 0; i < myip_V4.length; i++)
			{
				new BroadcastServer(port, (byte)status, myip_V4[i], myID).broadcast(0);
			}
		}
		MyUtils.sleep(3000);
		byte[][] myip_V6 = network.getMyIPs_v6();
		if ( myip_V6 != null )
		{
			for (int i = 0; i < myip_V6.length; i++)
			{
				// skip link-local (fe80::) addresses
				if ( myip_V6[i][0] == (byte)0xFE && myip_V6[i][1] == (byte)0x80 )
					continue;
				new BroadcastServer(port, (byte)status, myip_V6[i], myID).broadcast(1);
			}
		}
  		DebugCenter.putDebug("Finish broadcasting Server's Settings to all devices.", 3);
		return 0;
	}

	public int i2cMulticastCCSetings2Device( int status, String multicastipaddress )
	{
		String myID = szLocalServerID;
		int port = serverconfig.m_wPort4Device;
		byte[][] myip_V4 = network.getMyIPs_v4();
		if ( myip_V4 != null )
		{
			for (int i = 0; i < myip_V4.length; i++)
			{
				new MulticastServer(port, (byte)status, myip_V4[i], myID, 0).multicastAdvance(multicastipaddress);
			}
		}
		MyUtils.sleep(3000);
		byte[][] myip_V6 = network.getMyIPs_v6();
		if ( myip_V6 != null )
		{
			for (int i = 0; i < myip_V6.length; i++)
			{
				// skip link-local (fe80::) addresses
				if ( myip_V6[i][0] == (byte)0xFE && myip_V6[i][1] == (byte)0x80 )
					continue;
				new MulticastServer(port, (byte)status, myip_V6[i], myID, 1).multicastAdvance(multicastipaddress);
			}
		}
		return 0;
	}
	
	public int i2cBroadcastLicenseAutoDetect()
	{
		return broadcastLicenseAutoDetect();
	}

	/**
	 * Nothing is sent when the local role is 1 or the redundant license does not allow
	 * broadcasting. Returns -1 only on IOException.
	 */
	int broadcastLicenseAutoDetect()
	{
		int myExchangeRole = exchangemanager.getLocalServerRunningRole();
		boolean isSupportMultipleServer = RedundantStatusMgr.broadlicense();
		if (1 != myExchangeRole && isSupportMultipleServer)
		{
			String key = RedundantStatusMgr.getredt_key();
			try {
				BroadcastLicenseClient bc = new BroadcastLicenseClient();
				// The receiving side must listen on this same fixed port.
				bc.broadcastLicenseAutoDetect(37213, szLocalServerID.getBytes(), bLocalKeySN, bLocalInstallTM, iLocalIllegalFlag, myExchangeRole, key );
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}			
		}
		return 0;
	}
	
	/**
	 * Checks a remote server's license announcement against ours. Returns 0 for no change, -1 when
	 * this server locks itself for a later install, -2 when it locks itself for a role 1 sender,
	 * and 1 when a lock is lifted. iLocalIllegalFlag holds the lock state, 0 or 1.
	 */
	public int i2cLicenseLegalityCheck( byte[] szRemoteServerID,
				byte[] szKeySN, byte[] bInstallTM, int iRunningRole, String remoteip, int remoteLockFlag, String key )
	{
		// While replication is busy, every check is skipped and returns 0, so no lock state
		// changes then.
		if (!TaskStatusMgr.replicatetaskisidle())
		{
			DebugCenter.putDebug("No license conflict check when doing database replication.", 2);
			return 0;
		}
		long lRemoteInstallTM;
		String szRemoteID;
		String szRemoteKeySN;
		
		lRemoteInstallTM = MyUtils.bytearray2long( bInstallTM );
		szRemoteID = new String(szRemoteServerID, 0, szRemoteServerID.length);
		// The remote SN is trimmed and compared ignoring case, so padding and letter case cannot
		// hide a match.
		szRemoteKeySN = new String(szKeySN, 0, szKeySN.length).trim();
		if ( szLocalKeySN.equalsIgnoreCase(szRemoteKeySN) )
		{
			int iLicensepass =RedundantStatusMgr.checklicense(key);
			if (1==iLicensepass)
			{
				return 0;
			}
			else if (2==iLicensepass)
			{
				if( iRunningRole == 1)
				{
					if ( iLocalIllegalFlag == 0 )
					{
						DebugCenter.putDebug("Slave - My Main's Searial Number is conflict with remote server, I'll be locked.", 2);
						iLocalIllegalFlag = 1;
						devStatusMgr.setsrvlockflag(true);
						logcenter.putLicenseviolateLog();
						return -2;
					}
				}
				else
				{
					if ( iLocalIllegalFlag == 1 )
					{
						DebugCenter.putDebug("Slave - My Main's Searial Number was changed from illegal to legal, I'll be unlocked.", 2);
						iLocalIllegalFlag = 0;
						devStatusMgr.setsrvlockflag(false);
						return 1;
					}		
				}
				return 0;
			}		

			int myExchangeRole = exchangemanager.getLocalServerRunningRole();
			ExchangeServerInfo removeServer = exchangemanager.getExchangeServer(szRemoteID);
			Server_info authRemoteServer = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szRemoteID);
			
			// An exchange server that the auth config no longer knows is dropped here. It is then
			// handled as unknown (null) below.
			if (removeServer!=null && authRemoteServer == null)
			{
				exchangemanager.removeExchangeServer(szRemoteID);
				removeServer=null;
			}
			
			if( myExchangeRole != 1)
			{
				if ( iRunningRole == 1 )
				{
					return 0;
				}
				if (removeServer == null || (myExchangeRole == 0
						&& remoteLockFlag==0) )
				{
					if ( iLocalIllegalFlag == 0 )
					{
						// The earlier install wins. Only the server with the later install time
						// locks itself.
						if ( lLocalInstallTM > lRemoteInstallTM )
						{
							DebugCenter.putDebug("Master - My Searial Number is conflict with remote server: " + szRemoteID + ", I'll be locked.", 2);
							iLocalIllegalFlag = 1;
							devStatusMgr.setsrvlockflag(true);
							logcenter.putMasterLicenseviolateLog(remoteip);
							return -1;
						}
						if ( iLicenseCheckCount == 0 )
						{
							DebugCenter.putDebug("Master - My Searial Number is conflict with remote server: " + szRemoteID + ", I'm Ok.", 2);
							logcenter.putMasterLicenseviolateLog(remoteip);
						}
						if ( iLicenseCheckCount++ > 10 )
						{
							iLicenseCheckCount = 0;
						}
						return 0;
					}
				}
			}
			else
			{
				if( removeServer != null )
				{
					if ( iRunningRole == 1 )
					{
						if ( iLocalIllegalFlag == 0 )
						{
							DebugCenter.putDebug("Slave - My Master's Searial Number is conflict with remote server, I'll be locked.", 2);
							iLocalIllegalFlag = 1;
							devStatusMgr.setsrvlockflag(true);
							logcenter.putLicenseviolateLog();
							return -2;
						}
					}
					else
					{
						if ( iLocalIllegalFlag == 1 )
						{
							DebugCenter.putDebug("Slave - My Master's Searial Number was changed from illegal to legal, I'll be unlocked.", 2);
							iLocalIllegalFlag = 0;
							devStatusMgr.setsrvlockflag(false);
							return 1;
						}
					}
				}
			}
		}
		return 0;
	}
	
	public int i2cUpgradeAuthKeyInfo( int iPort, String szRemoteServerID )
	{
		byte bAuthKeySN[] = new byte[20];
		szLocalKeySN = license.getAuthenticationKeySN();
		// The key SN must fit in 20 bytes, or arraycopy throws. Unused trailing bytes stay zero.
		System.arraycopy( szLocalKeySN.getBytes(), 0, bAuthKeySN, 0, szLocalKeySN.length() );
		// The whole zeroed buffer is copied, so bytes left over from a longer earlier SN are
		// cleared.
		System.arraycopy( bAuthKeySN, 0, bLocalKeySN, 0, bAuthKeySN.length );

		// Upgrading the key clears any lock and restarts the conflict log counter before
		// announcing again.
		iLocalIllegalFlag = 0;
		iLicenseCheckCount = 0;
		devStatusMgr.setsrvlockflag(false);
		broadcastLicenseAutoDetect();
		DebugCenter.putDebug("My key info was just upgraded from web page.", 2);
		return 0;
	}

	public int t2cUpgradeAuthKeyInfo( int iPort, String szRemoteServerID, int iErrorCode )
	{
		byte bAuthKeySN[] = new byte[20];
		szLocalKeySN = license.getAuthenticationKeySN();
		System.arraycopy( szLocalKeySN.getBytes(), 0, bAuthKeySN, 0, szLocalKeySN.length() );
		System.arraycopy( bAuthKeySN, 0, bLocalKeySN, 0, bAuthKeySN.length );

		iLocalIllegalFlag = 0;
		iLicenseCheckCount = 0;
		devStatusMgr.setsrvlockflag(false);
		if ( iErrorCode == 0) {
			broadcastLicenseAutoDetect();
		}
		DebugCenter.putDebug("My key info was just upgraded from taskwork.", 2);
		return 0;
	}
	
	public String s2cGetDeviceMAC(String nid)
	{
		byte[] bSockPort = getMacByNID(nid);
		if (bSockPort==null)
			return "";

		// Only the first 6 bytes are rendered. An unknown nid gives "".
		return MyUtils.bytesToHexString(bSockPort, 0, 6);
	}
	
	public String s2cGetDevicePortID(String nid)
	{
		String szPortID;
		
		szPortID = getPortIDByNID(nid);
		// A null or empty port ID falls back to "FFFFFFFF".
		if (szPortID == null || szPortID.length()==0)
			szPortID = "FFFFFFFF";

		return szPortID;
	}
	
	public int s2cGetSystemMacroID( String szPortID, int flag )
	{
		int iMacroId = 0;
		
		// A flag of 100 or more always yields 0, and so does a port with no matching macro.
		if ( flag < 100 )
		{
			Macro_info thismacro;
			AD4Manager mymgr = AD4Manager.getInstance();
			thismacro = mymgr.GetSystemMacroByPort( szPortID );
			
			if ( thismacro != null )
			{
				String macroname = thismacro.getMacroName();
				Macro mymacro = macromanager.getSystemMacro(macroname);
				if (mymacro!=null)
					iMacroId = mymacro.mid;
			}
		}
		return iMacroId;
	}
	
	public Object[] getAllOnlineDevices(int sessionid)
	{
		return devicemanager.getOnlineDevices();
	}
	
	public HashMap<String, DeviceInformation> getOnlineDeviceIPMap( )
	{
		return devicemanager.getOnlineDeviceIPMap();
	}
	
	/**
	 * Returns 0 without starting anything when NTP is disabled.
	 */
	public int i2cStartNTPClient()
	{
		String NTPIPs[] = new String[2];
		if ( ntpsettings.enableNTP )
		{
			NTPIPs[0] = ntpsettings.szNTPSevIP1;
			NTPIPs[1] = ntpsettings.szNTPSevIP2;
			return NTPClient.startNTPClient(NTPIPs);
		}
		return 0;
	}

	/**
	 * Settings and the routine job interval are updated even when NTP is disabled. The client
	 * starts only when it is enabled.
	 */
	public int i2cUpdateNTPSettings( boolean enableNTP, String szNTPSevIP1, String szNTPSevIP2, int interval )
	{
		ntpsettings.enableNTP = enableNTP;
		ntpsettings.szNTPSevIP1 = szNTPSevIP1;
		ntpsettings.szNTPSevIP2 = szNTPSevIP2;
		ntpsettings.interval = interval;
		routinejob.updateNTPSettings(interval, true);
		if (enableNTP)
		{
			String NTPIPs[] = new String[2];
			NTPIPs[0] = szNTPSevIP1;
			NTPIPs[1] = szNTPSevIP2;
			return NTPClient.startNTPClient(NTPIPs);
		}
		return 0;
	}
	
	/**
	 * Two bytes, push then pull. Bit 7 is the enable flag and bits 0 to 2 are settings[0..2].
	 * Example: enabled with settings[0] and [2] gives 0x80|1|4 = 0x85 (-123 as a Java byte).
	 */
	public byte[] getNamePushPullSettings()
	{
		byte p[] = new byte[2];
		byte p1 = 0;
		byte p2 = 0;
		byte p3 = 0;
		byte push = (byte)((namePushPull.pushEnable?0x80:0) | ((byte)(namePushPull.pushSettings[0]?1:0)) | ((byte)(namePushPull.pushSettings[1]?2:0)) | ((byte)(namePushPull.pushSettings[2]?4:0)));
		byte pull = (byte)((namePushPull.pullEnable?0x80:0) | ((byte)(namePushPull.pullSettings[0]?1:0)) | ((byte)(namePushPull.pullSettings[1]?2:0)) | ((byte)(namePushPull.pullSettings[2]?4:0)));
		
		p[0] = push;
		p[1] = pull;
		
		return p;
	}
	
	/**
	 * The parameter order is push 0, 2, 1 and pull 0, 2, 1. Callers must pass the settings in that
	 * order.
	 */
	public void i2cUpdateNamePushPullSettings( boolean pushEnable, boolean pushSetting0, boolean pushSetting2, boolean pushSetting1,
							boolean pullEnable, boolean pullSetting0, boolean pullSetting2, boolean pullSetting1 )
	{
		byte p1 = 0;
		byte p2 = 0;
		byte p3 = 0;
		byte m_push = (byte)((pushEnable?0x80:0) | ((byte)(pushSetting0?1:0)) | ((byte)(pushSetting0?2:0)) | ((byte)(pushSetting0?4:0)));
		byte m_pull = (byte)((pullEnable?0x80:0) | ((byte)(pullSetting0?1:0)) | ((byte)(pullSetting1?2:0)) | ((byte)(pullSetting2?4:0)));
		
		namePushPull.pushEnable = pushEnable;
		namePushPull.pushSettings[0] = pushSetting0;
		namePushPull.pushSettings[1] = pushSetting1;
		namePushPull.pushSettings[2] = pushSetting2;
		namePushPull.pullEnable = pullEnable;
		namePushPull.pullSettings[0] = pullSetting0;
		namePushPull.pullSettings[1] = pullSetting1;
		namePushPull.pullSettings[2] = pullSetting2;
	}
	
	/**
	 * Decodes the same bit layout that getNamePushPullSettings writes. When forwarding, the raw
	 * bytes go out unchanged as update type 0.
	 */
	public void e2cUpdateNamePushPullSettings( ExchangeServerInfo remote, boolean bSend2Others )
	{
		byte m_push = (byte)remote.m_push;
		byte m_pull = (byte)remote.m_pull;
		
		if ( (m_push & 0x80) != 0 )
			namePushPull.pushEnable = true;
		else
			namePushPull.pushEnable = false;

		if ( (m_push & 0x01) != 0 )
			namePushPull.pushSettings[0] = true;
		else
			namePushPull.pushSettings[0] = false;

		if ( (m_push & 0x02) != 0 )
			namePushPull.pushSettings[1] = true;
		else
			namePushPull.pushSettings[1] = false;

		if ( (m_push & 0x04) != 0 )
			namePushPull.pushSettings[2] = true;
		else
			namePushPull.pushSettings[2] = false;

		if ( (m_pull & 0x80) != 0 )
			namePushPull.pullEnable = true;
		else
			namePushPull.pullEnable = false;

		if ( (m_pull & 0x01) != 0 )
			namePushPull.pullSettings[0] = true;
		else
			namePushPull.pullSettings[0] = false;

		if ( (m_pull & 0x02) != 0 )
			namePushPull.pullSettings[1] = true;
		else
			namePushPull.pullSettings[1] = false;

		if ( (m_pull & 0x04) != 0 )
			namePushPull.pullSettings[2] = true;
		else
			namePushPull.pullSettings[2] = false;
		
		if ( bSend2Others )
		{
			byte realtimedata[] = new byte[2];
			realtimedata[0] = m_push;
			realtimedata[1] = m_pull;
			
			exchangemanager.updateRealtimeData2CCServers(remote, ManagerConstants.RTD_PP_SETTINGS, realtimedata.length, realtimedata);
		}

	}
	
	public void passDeviceName2CCServer(byte[] addr, String name, int port)
	{
		DelayTimerJobs mydelay = new DelayTimerJobs();
		mydelay.setPassDeviceNames(addr, name, port);
		mydelay.start(this, ManagerConstants.JOB_PASS_NAME2SERVER, 100);
	}

	public void i2cPassDeviceName2CCServerNow(byte[] addr, String name, int port)
	{
		ExchangeServerInfo myinfo = exchangemanager.getLocalServerInfo(); 
		// layout: port (1 byte), MAC (6 bytes), device name
		byte bRealTimeUpdateData[] = new byte[ 1 + 6 + name.getBytes().length];
		int i = 0;
		
		bRealTimeUpdateData[i++] = (byte)port;
		System.arraycopy(addr, 0, bRealTimeUpdateData, i, 6);
		i += 6; 
		System.arraycopy(name.getBytes(), 0, bRealTimeUpdateData, i, name.getBytes().length);
		i += name.getBytes().length; 
		
		exchangemanager.updateRealtimeData2CCServers(myinfo, ManagerConstants.RTD_PP_DEVNAMES, bRealTimeUpdateData.length, bRealTimeUpdateData);
	}
	
	public void e2cUpdateNamePushPullData( ExchangeServerInfo remote, byte[] bdata, boolean bSend2Others )
	{
		byte port;
		int i = 0;

		// layout: port (1 byte), MAC (6 bytes), device name
		if ( bdata == null || bdata.length < 1 + 6 )
			return;

		port = bdata[i++];
		byte mac[] = new byte[6];
		System.arraycopy(bdata, i, mac, 0, 6);
		i += 6; 
		byte name[] = new byte[bdata.length - 6 - 1];
		System.arraycopy(bdata, i, name, 0, bdata.length - 6 - 1);
		i += bdata.length - 6 - 1;
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if ( dev != null )
		{
			// Names are pushed only for devices registered to this server and only for port 0.
			// Other entries are just forwarded.
			if ( dev.registeredServID.equals(szLocalServerID) && port == 0 )
			{
				String myname = new String(name);
				DelayTimerJobs mydelay = new DelayTimerJobs();
				mydelay.setPushDeviceNames(dev.mac, myname);
				mydelay.start(this, ManagerConstants.JOB_PUSH_NAME2DEVICE, 100);
			}
		}
		if ( dev != null && devicemanager.getDevice(dev.mac) != null )
		{
			
		}
		
		if ( bSend2Others )
		{
			// The original bytes are forwarded as they arrived, including the port byte.
			exchangemanager.updateRealtimeData2CCServers(remote, ManagerConstants.RTD_PP_DEVNAMES, bdata.length, bdata);
		}
	}
	
	public boolean isSupportDevice(String version)
	{
		if ( VersionManager.IsSupportDevice(version) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isSupportDevice(byte mac[])
	{
		DeviceInformation info = devicemanager.getOnlineDevice(mac);
		if ( info == null )
		{
			return false;
		}
		if ( VersionManager.IsSupportDevice(info.szCCVersion) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns null for an unknown session or when there are no online devices. Flags are set on
	 * the shared DeviceInformation objects, and the map keyed by MAC ID drops duplicates.
	 */
	public Object[] getUnsupportDevices(int sessionid)
	{
		HashMap<String, DeviceInformation> mymap = new HashMap<String, DeviceInformation>(); 
		if ( sessionmanager.getSession(sessionid) == null )
			return null;
		
		Object[] mydev = devicemanager.getOnlineDevices();
		
		if ( mydev == null )
			return null;
		
		for (int i = 0; i < mydev.length; i++ )
		{
			DeviceInformation thisdev = (DeviceInformation) mydev[i];
			
			if ( thisdev.registeredServID.equals(szLocalServerID) )
			{
				if ( !isSupportDevice(thisdev.szCCVersion) )
				{
					thisdev.setSupportFlag(false);
					if ( devicemanager.getUnRegisteredDevice(thisdev.mac) == null )
					{
						// Registered means the device is absent from the unregistered list.
						thisdev.setRegisterFlag(true);
					}
					else
					{
						thisdev.setRegisterFlag(false);
					}
					mymap.put(thisdev.getMacID(), thisdev);
				}
			}
		}
		return mymap.values().toArray();
	}

	public Object[] getLocalOnlineDevices(int sessionid)
	{
		HashMap<String, DeviceInformation> mymap = new HashMap<String, DeviceInformation>(); 
		if ( sessionmanager.getSession(sessionid) == null )
			return null;
		
		Object[] mydev = devicemanager.getOnlineDevices();
		
		if ( mydev == null )
			return null;
		
		for (int i = 0; i < mydev.length; i++ )
		{
			DeviceInformation thisdev = (DeviceInformation) mydev[i];
			
			if ( thisdev.registeredServID.equals(szLocalServerID) )
			{
				if ( isSupportDevice(thisdev.szCCVersion) )
				{
					thisdev.setSupportFlag(true);
				}
				else
				{
					thisdev.setSupportFlag(false);
				}

				if ( devicemanager.getUnRegisteredDevice(thisdev.mac) == null )
				{
					thisdev.setRegisterFlag(true);
				}
				else
				{
					thisdev.setRegisterFlag(false);
				}
				mymap.put(thisdev.getMacID(), thisdev);
			}
		}
		return mymap.values().toArray();
	}

	public boolean e2cAddUnsupportCCServer( ExchangeServerInfo remote, int isremote )
	{
		// Logging happens only when addUnsupportCCServer reports an addition. isremote 0 means the
		// remote side rejected us.
		if ( exchangemanager.addUnsupportCCServer(remote) )
		{
			logcenter.putServercompatible(remote.m_Name, remote.m_IP);
			if ( isremote == 0 )
			{
				DebugCenter.putDebug("CC Server: " + remote.m_ID + " " + remote.m_IP + " does not support me.", 2);
			}
			else
			{
				DebugCenter.putDebug("I do not support CC Server: " + remote.m_ID + " " + remote.m_IP, 2);
			}
			return true;
		}
		else
			return false;
	}
	
	public void e2cRemoveUnsupportCCServer( String theServID )
	{
		exchangemanager.removeUnsupportCCServer(theServID);
	}


    
    

    

    @Override
    public int v2cLauncherKeepAlive(int uid) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)    return -1;
        return  0; // valid
    }

    @Override
    public int v2cLauncherRegister(int uid, Launcher launcher) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)        return -1;

        // The launcher takes the session's username before it is added.
        launcher.szName = Sess.getUsername();
        int  result = Sess.addLauncher (launcher);
        DebugCenter.putDebug("A CCLauncher Agent connected, uid="+uid+ " ("+launcher.remoteIP+" / "+launcher.remotePort+")", 3);
        return result;
    }

    @Override
    public Launcher v2cGetLauncher(int uid) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)     return null;
        Launcher laun   = Sess.getLauncher();
        if (laun == null) return null;
        return laun;
    }

    @Override
    public int i2cPassLauncherPara(int uid, int vid, String info) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)    return -1;

        Launcher laun   = Sess.getLauncher();
        if (laun == null) return -2;
        ViewerUser  ui  = (ViewerUser)laun.getSocketUser();
        // Returns 0 even when the launcher has no socket user and nothing is passed on.
        if  (ui  != null) ui.passInfo2Launcher(uid, vid, info);
        return 0;

    }

    @Override
    public byte[] i2cGetLauncherInfo(int uid, int vid, String info) {
        byte[]   result = null;
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)    return null;

        Launcher laun   = Sess.getLauncher();
        if (laun == null) return null;

        ViewerUser  ui  = (ViewerUser)laun.getSocketUser();
        if  (ui  != null) result = ui.getLauncherInfo(uid, vid, info);
        return result;

    }

    @Override
    public int i2cViewerRegister(int uid, int vid, Viewer viewer) {
        Session  sess   = sessionmanager.getSession(uid);
        if (sess == null)        return -1;

        return sess.addViewer (vid, viewer);
    }

    @Override
    public Viewer v2cGetViewer(int uid,int vid) {
        Session  sess   = sessionmanager.getSession(uid);
        if (sess == null)     return null;
        Viewer   vi     = sess.getViewer(vid);
        if (vi == null)  return null;
        return vi;
    }

    @Override
    public void v2cViewerConnect(Viewer viewer) {
        Session sess  = sessionmanager.getSession(viewer.uid);
        if (sess != null) {
            // IPv6 is used only when present and not 4 bytes long, otherwise the IPv4 address is
            // used. The arrays are cloned so the viewer holds its own copy. With no session, the
            // viewer's address is left unchanged.
            if (sess.uip_v6 != null && sess.uip_v6.length != 4) {
                viewer.uip   = sess.uip_v6.clone();
                viewer.szUIP = sess.szUserIPv6;
            } else {
                viewer.uip   = sess.uip.clone();
                viewer.szUIP = sess.szUserIP;
            }
        }

        // Every active viewer in every session is told of the new viewer, along with this server's
        // ID.
        Object[]     sesss  = sessionmanager.getActiveSessions();
        if (sesss != null) {
            for (int i=0;i<sesss.length;i++){
                Object[] viewers=((Session)sesss[i]).getActiveViewers();
                if (viewers!=null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        if (ui != null) ui.informViewerConnect(viewer, szLocalServerID);
                    }
                }
            }
        }
        DebugCenter.putDebug("A CCViewer connected, uid="+viewer.uid+" vid="+viewer.vid+", (Username: "+viewer.szName+", IP: "+viewer.szUIP+")", 3);
    }


    @Override
    public UserPreference v2cGetViewerUserPreference(Viewer viewer) {
        // Language, ID duration and initial port are fixed. Only the display mode and scan
        // duration depend on the viewer. The result is also stored on the viewer.
        UserPreference oUserPref = new UserPreference();
        oUserPref.languageID = 1;
        oUserPref.displayMode = viewer.dispIDMode;
        oUserPref.idDuration = 3;
        oUserPref.scanDuration = AD4Manager.getInstance().GetUser_ScanDur(viewer.szName);

        oUserPref.initPortNum = 1;

        viewer.userPref = oUserPref;

        return oUserPref;
    }


    @Override
    public Object[] v2cGetViewerPortInfo(int uid, int vid, String did) {
        Session sess = sessionmanager.getSession(uid);
        if (sess == null)        return null;

        Viewer vi = sess.getViewer(vid);
        if (vi == null)          return null;

        // A DID of sixteen zeros requests all ports. Any other DID returns a one-element array.
        if (did.equals("0000000000000000")) { // all ports
            return vi.getAllPorts();
        }
        HashMap<String, PortInfo> pihash = new HashMap<String, PortInfo>();
        PortInfo pi = vi.getPortInfo(did);
        pihash.put(pi.szDID, pi);
        return pihash.values().toArray();
    }

    @Override
    public SecurityData  v2cGetViewerSecurityData(int uid, int vid, String did){
        Session  sess = sessionmanager.getSession(uid);
        if (sess==null)        return null;

        Viewer vi = sess.getViewer(vid);
        if (vi==null)          return null;

        PortInfo pi = vi.getPortInfo(did);
        if (pi == null)        return null;

        // An all-zero MAC string makes this return null before any device login.
        if (pi.szMac.equals("000000000000")) {
            return null;
        }


        byte[] mac = new byte[6];
        // Converts the 12 hex characters of szMac into the 6 bytes used for the device login and
        // parameter push.
        MyUtils.hexStringToBytes(pi.szMac, mac, 0, 12);
        SecurityData sd = vi.getSecurityData(pi.mac);
        // Security data is built only on the first request for this MAC. Later calls return the
        // cached entry without contacting the device again.
        if (sd == null) {
            String idbLocalserverId = getDBLocalServerID();
            DeviceInformation   devinfo = i2cLoginDevice4PLC (uid, idbLocalserverId, mac);
                if (devinfo == null){
                // On any failure the entry is removed, so the next request starts the login and
                // parameter push again.
                vi.removeSecurityData(mac);
                return null;
            }

            //debug log
            if (pi.iVCT == 1) {
                DebugCenter.putDebug("Viewer Info: VCT=1, FSIP="+pi.szFSIP+", FSPT="+pi.iFSPT, 2);
            }
            else if (pi.iVCT == 2) {
                DebugCenter.putDebug("Viewer Info: VCT=2, FSIP="+pi.szFSIP+", FSPT="+pi.iFSPT+
                                     ", SSIP="+pi.szSSIP+", SSPT="+pi.iSSPT, 2);
            }
            else if (pi.iVCT == 3) {
                DebugCenter.putDebug("Viewer Info: VCT=3, FSIP="+pi.szFSIP+", FSPT="+pi.iFSPT+
                                     ", SSIP="+pi.szSSIP+", SSPT="+pi.iSSPT+
                                     ", MSIP="+pi.szMSIP+", MSPT="+pi.iMSPT, 2);
            }


            int devtype = devinfo.getDeviceType();
            String szModal = devinfo.getModelName();
            sd=vi.setSecurityData(mac, devtype);
            if (devtype == 2) {
                sd.szConnectID=new String(devinfo.pi).trim();

                String szUAR = "";
                String szBPL = "";
                String szBTO = "";
                String szPAR = "";
                String szTOT = "0";
                Object[] allports = vi.getAllPorts();
                if (allports == null)  return null;
                String[] uar=null;
                for (int j=0;j<allports.length;j++) {
                    pi= (PortInfo) allports[j];
                    if (pi.szDID.equals(did)) {
                        // Fields are comma-separated. Index 3 is UAR, 4 is BTO, 5 is BPL and the
                        // optional 6 is PAR. If no port matches did, uar stays null and sd is
                        // returned without pushing parameters.
                        uar=pi.szUAR.split(",");
                        break;
                    }
                }

                if (uar != null && uar.length > 5) {
                    szUAR = uar[3];
                    // A non-numeric BTO field throws NumberFormatException here.
                    int iBTO = Integer.parseInt(uar[4]);
                    szBTO = ""+iBTO;
                    szBPL = uar[5];

                    // A BPL shorter than 16 characters returns sd without sending anything to the
                    // device.
                    if (szBPL.length() < 16) return sd;
                    if (uar.length > 6) szPAR = uar[6];

                    // Each parameter is a KEY=value line ending in a newline. TOT is always sent
                    // as 0.
                    String msg = "ID="+pi.szDID+"\n"+
                                 "CN="+sd.szConnectID+"\n"+
                                 "UN="+sess.getUsername()+"\n"+
                                 "UAR="+szUAR+"\n"+
                                 "TOT="+szTOT+"\n"+
                                 "BPL="+szBPL+"\n"+
                                 "BTO="+szBTO+"\n"+
				 		         "PAR="+szPAR+"\n";
                    DebugCenter.putDebug("Set Viewer Parameter to Device: "+msg.replace("\n", " "), 3);
                    int setdevst = i2cSetDeviceStatusByPLC(uid, idbLocalserverId, mac,
                                                           0, msg.getBytes(), null);

                    if (setdevst < 0) {
                        vi.removeSecurityData(mac);
                        return null;
                    }
                }
            } else if(szModal.equalsIgnoreCase("CS1708i")
                      ||szModal.equalsIgnoreCase("CS1716i")
                      ||szModal.equalsIgnoreCase("KN9008")
                      ||szModal.equalsIgnoreCase("KN9016")
                      ||szModal.equalsIgnoreCase("KH1508Ai")
					  ||szModal.equalsIgnoreCase("KH1516Ai")
                      ||szModal.equalsIgnoreCase("KL1508Ai")
                      ||szModal.equalsIgnoreCase("KL1516Ai")
                      ||szModal.equalsIgnoreCase("KN1001")
                ) {
                //多筆UAR
                String szUAR = "";
                Object[] allports = vi.getAllPorts();
                if (allports == null)  return null;
                // Builds one UAR string covering every port, for example ports A and B with UAR x
                // and y give "A:x#B:y#".
                for (int j=0;j<allports.length;j++) {
                    pi= (PortInfo) allports[j];
                    szUAR += pi.szDID+":"+pi.szUAR+"#";
                }
                // After the loop pi is the last port, so ID carries that port's DID, not
                // necessarily did.
                String msg = "ID="+pi.szDID+"\n"+
                             "CN="+sd.szConnectID+"\n"+
                             "PUB="+sd.szPublicKey+"\n"+
                             "PRI="+sd.szPrivateKey+"\n"+
                             "UN="+sess.getUsername()+"\n"+
                             "UAR="+szUAR+"\n"+
                             "TOT=0\n";

                // private key is masked in the log
                String logMsg = msg.replace("PRI="+sd.szPrivateKey+"\n", "PRI=***\n");
                // Only the log copy masks the private key. The message sent to the device still
                // contains it.
                DebugCenter.putDebug("Set Viewer Parameter to Device: "+logMsg.replace("\n", " "), 3);
                int setdevst = i2cSetDeviceStatusByPLC(uid, idbLocalserverId, mac, 0, msg.getBytes(), null);

                if (setdevst < 0) {
                    vi.removeSecurityData(mac);
                    return null;
                }
            } else {
                String msg = "ID="+pi.szDID+"\n"+
                             "CN="+sd.szConnectID+"\n"+
                             "PUB="+sd.szPublicKey+"\n"+
                             "PRI="+sd.szPrivateKey+"\n"+
                             "UN="+sess.getUsername()+"\n"+
                             "UAR="+pi.szUAR+"\n"+
                             "TOT=0\n";
                // private key is masked in the log
                String logMsg = msg.replace("PRI="+sd.szPrivateKey+"\n", "PRI=***\n");
                DebugCenter.putDebug("Set Viewer Parameter to Device: "+logMsg.replace("\n", " "), 3);
                int setdevst = i2cSetDeviceStatusByPLC(uid, idbLocalserverId, mac, 0, msg.getBytes(), null);

                if (setdevst < 0) {
                    vi.removeSecurityData(mac);
                    return null;
                }
            }
        } // Sd == null
        return  sd;
    }


    @Override
    public int v2cViewerKeepAlive(int uid, int vid) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess==null)    return -1;
        Viewer     vi=sess.getViewer(vid);
        if (vi==null) return -2;
        vi.refreshViewerTick();
        return  0; //valid
    }

    @Override
    public int v2cViewerDisconnect(int uid, int vid) {
        Session    sess   = sessionmanager.getSession(uid);
        if (sess==null)    return -1;
        Viewer     vi     = sess.getViewer(vid);
        if (vi==null)  return -2;

        // The connection ID is killed while the viewer is still registered. Other viewers are
        // informed only after it is removed.
        killConnectionIDbyViewer(sess, vi);
        sess.removeViewer (vid);

        Object[]   sesss  = sessionmanager.getActiveSessions();
        if (sesss!=null){
            for (int i=0;i<sesss.length;i++){
                Object[] viewers=((Session)sesss[i]).getActiveViewers();
                if (viewers!=null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui = (ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        if (ui != null) ui.informViewerDisconnect(uid, vid, szLocalServerID);
                    }
                }
            }
        }
        return  0;
    }

    @Override
    public int v2cViewerSetStatus(int uid, int vid, int status, String msg) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess==null)        return -1;
        Viewer     vi=sess.getViewer(vid);
        if (vi==null)          return  -2;
        // The busy status is stored on the viewer before every active viewer is informed.
        vi.setViewerBusy(status);
        Object[]   sesss  = sessionmanager.getActiveSessions();
        if (sesss!=null){
            for (int i=0;i<sesss.length;i++){
                Object[] viewers=((Session)sesss[i]).getActiveViewers();
                if (viewers!=null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        if (ui != null) ui.informViewerStatus(uid, vid, status, msg);
                    }
                }
            }
        }
        return  0;
    }

    @Override
    public int v2cViewerRepaintWindow(int uid, int vid, int screenWidth, int screenHeight) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess==null)    return -1;
        Viewer     vi=sess.getViewer(vid);
        if (vi==null)  return -2;

        Object[] viewers = sess.getActiveViewers();
        // Window positions follow the sorted order, with index j giving the slot and colmax coming
        // from the total viewer count.
        viewers = sess.insertionSort(viewers);
        if (viewers==null) return 0;

        int total = viewers.length;
        int colmax = MyUtils.getDisplayWindowNumber(total);

        for (int j=0; j<viewers.length; j++) {
            Viewer sview = (Viewer)viewers[j];
            sview.setViewerWindowPosition(colmax, j, screenWidth, screenHeight);
            ViewerUser ui = (ViewerUser)sview.getSocketUser();
            if (ui != null) ui.informViewerRepaint(sview, viewers.length);
        }
        return  0;
    }

    @Override
    public int v2cViewerMessageBoard(int uid, int vid, String msg, int toUID, int toVID, String toSVRID, byte[] data) {
        // Returns -1 if the target is on another server. Returns -2 if the local target session,
        // viewer or socket user is missing. Returns 0 only once the message has been handed to the
        // target.
        if (toSVRID.equals(szLocalServerID)) {
            Session sess = sessionmanager.getSession(toUID);
            if (sess != null) {
                Viewer vi = sess.getViewer(toVID);
                if (vi != null) {
                    ViewerUser ui = (ViewerUser)vi.getSocketUser();
                    if (ui != null) {
                        ui.informViewerMessage(uid, vid, msg, toUID, toVID, toSVRID, data);
                        return 0;
                    }
                }
            }
            return -2;
        } else {
            return -1;
        }
    }

    @Override
    public int v2cViewerSetPortStatus(int uid, int vid, int status, String szDID, String szMAC, int nParam, byte[] pdata) {
        // Broadcasts to all viewers without checking uid or vid, and always returns 0.
        Object[] sesss = sessionmanager.getActiveSessions();
       if (sesss!=null){
           for (int i=0;i<sesss.length;i++){
              Object[] viewers=((Session)sesss[i]).getActiveViewers();
              if (viewers!=null){
                  for (int j=0;j<viewers.length;j++){
                      ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                      if (ui != null) ui.informViewerPortStatus(uid, vid, status, szDID, szMAC, nParam, pdata);
                  }
              }
             }
       }
        return 0;
    }


    @Override
    public byte[] v2cGetSystemMacro(int uid, int vid) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess == null)        return null;
        Viewer vi = sess.getViewer(vid);
        if (vi == null)          return null;

        Object[] sysmacro = macromanager.getSystemMacros();
        if (sysmacro == null) {
            // With no macros the reply is just the 2-byte count, both bytes zero.
            byte[] results = new byte[2]; // macro count 0
            results[0] = 0;
            results[1] = 0;
            return results;
        }

        int idx = 0;
        int iTotal = 2;
        int[] iID = new int[sysmacro.length];
        int[] iNameLen = new int[sysmacro.length];
        int[] iContentLen = new int[sysmacro.length];
        byte[][] szName = new byte[sysmacro.length][];
        byte[][] byteContent = new byte[sysmacro.length][];
        int[] iType = new int[sysmacro.length];
        for (int i=0; i<sysmacro.length; i++) {
            Macro smacro = (Macro)sysmacro[i];
            iID[i] = smacro.mid;
            try {
                szName[i] = smacro.szName.getBytes("UTF-8");
                iNameLen[i] = szName[i].length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            iContentLen[i] = smacro.content.length;
            byteContent[i] = new byte[iContentLen[i]];
            System.arraycopy(smacro.content, 0, byteContent[i], 0, iContentLen[i]);
            iType[i] = smacro.type;
            // Per-macro size is 4 (id + name length) + name + 2 (content length) + content + 1
            // (type). For a 2-byte name and 3-byte content that is 12 bytes, so one macro gives 14
            // bytes with the count header.
            iTotal += 4+iNameLen[i]+2+iContentLen[i]+1;
        }

        // Layout, all integers big-endian: 2-byte macro count, then per macro a 2-byte id, 2-byte
        // name length, UTF-8 name, 2-byte content length, content, and a 1-byte type. Only the low
        // 16 bits of count, id and lengths and the low 8 bits of the type are written.
        byte[] results = new byte[iTotal]; //ID + NAME + CONTENT + iTYPE
        results[idx++] = (byte)((sysmacro.length>>8) & 0xff);
        results[idx++] = (byte)(sysmacro.length & 0xff);
        for (int i=0; i<sysmacro.length; i++) {
            results[idx++] = (byte)((iID[i]>>8) & 0xff);
            results[idx++] = (byte)(iID[i] & 0xff);
            results[idx++] = (byte)((iNameLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iNameLen[i] & 0xff);
            System.arraycopy(szName[i], 0, results, idx, iNameLen[i]);
            idx += iNameLen[i];
            results[idx++] = (byte)((iContentLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iContentLen[i] & 0xff);
            System.arraycopy(byteContent[i], 0, results, idx, iContentLen[i]);
            idx += iContentLen[i];
            results[idx++] = (byte)iType[i];
        }

        return results;
    }

    @Override
    public int v2cSetSystemMacro(int uid, int vid, int op, Macro macro) {
        Session sess = sessionmanager.getSession(uid);
        if (sess == null) return -1;
        Viewer vi = sess.getViewer(vid);
        if (vi == null)  return -2;
        // The in-memory macro list is changed first. A failed database write undoes it by removing
        // the macro again and returns -1. A negative newid skips the database write and the
        // broadcast.
        int newid = macromanager.setSystemMacro(op, macro);
        if (newid >= 0) {
        //資料庫更新同步化
        	Macro_info macro_info = new Macro_info();
        	macro_info.setMacroContent(macro.content);
        	macro_info.setMacroDescript(macro.szDescript);
        	macro_info.setMacroID(macro.szSysID);
        	macro_info.setMacroName(macro.szName);
        	macro_info.setMacroType(macro.type);

            if (AD4Manager.getInstance().SetSystemMacro(op,macro_info)<0) {
                DebugCenter.putDebug("Failed to set system macro to database, op="+op+" name="+macro.szName, 0);
                macromanager.removeSystemMacro(macro, macro);
                return -1;
            }
            // Only an add (op 0) takes the new id and reads the system ID back from macro_info
            // after the database call. For other ops a mismatched id is logged but still
            // broadcast.
            if (op == 0) {
                macro.mid = newid;
                macro.szSysID = macro_info.getMacroID();
            }
            else if (newid != macro.mid) {
                DebugCenter.putDebug("Viewer delete/update wrong system macro, name: "+macro.szName, 0);
            }
            Object[] sesss = sessionmanager.getActiveSessions();
            if (sesss == null)  return newid;

            for (int i=0;i<sesss.length;i++) {
                Object[] viewers = ((Session)sesss[i]).getActiveViewers();
                if(viewers != null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        // Every connected viewer, including the sender, is told of the change
                        // along with the originating viewer.
                        if (ui != null) ui.informViewerSysMacroUpdate(vi, op, macro);
                    }
                }
            }
        }
        return newid;
    }

    @Override
    public byte[] v2cGetUserMacro(int uid, int vid) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess == null)        return null;
        Viewer vi = sess.getViewer(vid);
        if (vi == null)          return null;
        String username = sess.getUsername();
        Object[] usermacro = macromanager.getUserMacros(username);
        if (usermacro == null) {
            // With no macros for this user the reply is just the 2-byte count, both bytes zero.
            byte[] results = new byte[2]; // macro count 0
            results[0] = 0;
            results[1] = 0;
            return results;
        }

        int idx = 0;
        int iTotal = 2;
        int[] iID = new int[usermacro.length];
        int[] iNameLen = new int[usermacro.length];
        int[] iContentLen = new int[usermacro.length];
        byte[][] szName = new byte[usermacro.length][];
        byte[][] byteContent = new byte[usermacro.length][];
        int[] iType = new int[usermacro.length];
        for (int i=0; i<usermacro.length; i++) {
            Macro smacro = (Macro)usermacro[i];
            iID[i] = smacro.mid;
            try {
                szName[i] = smacro.szName.getBytes("UTF-8");
                iNameLen[i] = szName[i].length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            iContentLen[i] = smacro.content.length;
            byteContent[i] = new byte[iContentLen[i]];
            System.arraycopy(smacro.content, 0, byteContent[i], 0, iContentLen[i]);
            iType[i] = smacro.type;
            iTotal += 4+iNameLen[i]+2+iContentLen[i]+1;
        }

        // Same byte layout as the system macro reply: count, then id, name length, name, content
        // length, content and type per macro.
        byte[] results = new byte[iTotal]; //ID + NAME + CONTENT + iTYPE
        results[idx++] = (byte)((usermacro.length>>8) & 0xff);
        results[idx++] = (byte)(usermacro.length & 0xff);
        for (int i=0; i<usermacro.length; i++) {
            results[idx++] = (byte)((iID[i]>>8) & 0xff);
            results[idx++] = (byte)(iID[i] & 0xff);
            results[idx++] = (byte)((iNameLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iNameLen[i] & 0xff);
            System.arraycopy(szName[i], 0, results, idx, iNameLen[i]);
            idx += iNameLen[i];
            results[idx++] = (byte)((iContentLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iContentLen[i] & 0xff);
            System.arraycopy(byteContent[i], 0, results, idx, iContentLen[i]);
            idx += iContentLen[i];
            results[idx++] = (byte)iType[i];
        }

        return results;
    }


	
	/**
	 * Workers
	 */
	
	
	
	
	
	
	/**
	 * definitions
	 */	
	

	/* 
	 * Set user macro based on sessionID, viewerID and macro content;
	 * Returns:		>= 0: result of storing the macro, the new macro ID for a new macro;
	 *				-1: failed to get session by SID;
	 *				-2: failed to get viewer by VID;
	 */
	@Override
	public int v2cSetUserMacro(int SID, int VID, int MID, Macro macro){	
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}	
		String username = session.getUsername();
		
		int ret_mid = macromanager.setUserMacro(MID, username, macro);
		if(	ret_mid >= 0){			
			ArrayList<Macro_info> macroinfo_list = new ArrayList<Macro_info>();
			Object[] macros = macromanager.getUserMacros(username);
			if(macros != null){
				for(int i=0; i<macros.length; i++){
					Macro m = (Macro)macros[i];
					Macro_info macro_info = new Macro_info();
					macro_info.setMacroContent(m.content);
					macro_info.setMacroDescript(m.szDescript);
					macro_info.setMacroName(m.szName);
					macro_info.setMacroType(m.type);
					
					macroinfo_list.add(macro_info);
				}
			}			
			
			// Update to AD4 server;
			AD4Manager.getInstance().UserMacro_set(username, macroinfo_list);
			
			// Change macro ID if it is a new user macro;
			if(MID == 0){
				macro.mid = ret_mid;
			}else if(ret_mid != macro.mid){
				DebugCenter.putDebug("Viewer delete/update wrong user macro, name: " + macro.szName, 0);
			}
			
			// inform all viewers of this user to update user macro;						
			Object[] active_sessions = sessionmanager.getActiveSessions();
			if(active_sessions != null){
				for(int i=0; i<active_sessions.length; i++){	
					Session current_session = (Session)active_sessions[i];
					if(current_session.getUsername().equalsIgnoreCase(username)){
						Object[] active_viewers = current_session.getActiveViewers();
						if(active_viewers != null){
							for(int j=0; j<active_viewers.length; j++){
								Viewer current_viewer = (Viewer)active_viewers[j];
								ViewerUser socketuser = (ViewerUser)current_viewer.getSocketUser();
								if(socketuser != null){
									socketuser.informViewerUserMacroUpdate(viewer, MID, macro);
								}
							}
						}
					}
				}
			}
		}
		return ret_mid;		
	}
	
	/**
	 * MAC filtering check; returns 0 when allowed, 1 when rejected;
	 * Parameters:
	 *		SID		- session ID;
	 * 		VID		- Viewer ID;
	 * 		mac		- mac address;
	 * 		ip		- ip addresss
	 */
	@Override
	public int v2cMacFiltering(int SID, int VID, String mac, String ip){
		try{
			InetAddress addr = InetAddress.getByName(ip);
			int length = addr.getAddress().length;
			if(length != 4 || network.isLocalHost(ip) || ip.equals("127.0.0.1") || mac.equals("000000000000")){
				return 0;
			}
		}catch(Exception e){
			e.printStackTrace();
			return 1;
		}

		if(devCommon.CheckMacFilter(mac, ip) < 0){
			return 1;
		}else{
			return 0;
		}
	}
	
	/**
	 * Get power port info from memory for specified Viewer;
	 */
	@Override
	public PowerportInfo v2cGetPowerportInfo(int SID, int VID){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return null;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return null;
		}
		return viewer.pportInfo;
	}
		
	/**
	 * Power port operation for the viewer's node;
	 * Parameters:
	 *		SID		- session ID;
	 * 		VID		- Viewer ID;
	 * 		OP		- Power operation;
	 * 		PI		- PortIDs;
	 */
	@Override
	public int v2cPowerportOperation(int SID, int VID, int OP, String PI){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}
		if(viewer.pportInfo == null){
			return -3;
		}		
		
		int delayEnable = viewer.pportInfo.delayEnable;
		int offDelay = viewer.pportInfo.offDelay;
		int onDelay = viewer.pportInfo.onDelay;
		
		ExchangeServerInfo esInfo = exchangemanager.getLocalServerInfo(); 
		if(postRedundantPowerOPtoLocalSvr(esInfo, SID, esInfo.m_ID, OP+"", PI, delayEnable, offDelay, onDelay) == false){
			DebugCenter.putDebug("Failed to post to local server for redundant power operation by CC Viewer, IDs: " + PI, 0);
			return -3;
		}		
		LogInfo logInfo = new LogInfo();
		logInfo.setHttpServerIP(esInfo.getServerIP());
		logInfo.addParameters(viewer.getNodeName(), 0);
		logInfo.addParameters(PI, 0);
		if(OP == 0){	
			logInfo.putlog(LogInfo.EVENT_DEVICE_POWEROFF, session.getUsername() + " (CC-Viewer)", session.getClientIP(), "", "", "", "", logInfo.mParameters);		
		}else if(OP == 1){
			logInfo.putlog(LogInfo.EVENT_DEVICE_POWERON, session.getUsername() + " (CC-Viewer)", session.getClientIP(), "", "", "", "", logInfo.mParameters);		
		}else if(OP == 2){
			logInfo.putlog(LogInfo.EVENT_DEVICE_POWERRST, session.getUsername() + " (CC-Viewer)", session.getClientIP(), "", "", "", "", logInfo.mParameters);				
		}
		return 0;
	}
	
	/**
	 * Get the combined status of power ports;
	 * Parameters:
	 *		SID			- session ID;
	 *		PI			- PortIDs, multiple IDs should be separated by ",";
	 * Return:			0: all off; 1: all on; 3: any rebooting; 2: otherwise;
	 *					-1: session not found or no PortIDs;
	 */
	@Override
	public int v2cGetPowerportStatus(int SID, String PI){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}											
		if(PI == null){
			return -1;
		}
		
		int on = 0;
		int off = 0;
		int other = 0;
		int rebooting = 0;
		
		String[] portIDs = PI.split(",");
		if(portIDs != null && portIDs.length > 0){
			int[] devStatus = new int[portIDs.length];
			for(int i=0; i < portIDs.length; i++){
				Device_Status status = devStatusMgr.getDevObject(portIDs[i]);
				if(status == null){
					DebugCenter.putDebug("No power port status for portID: " + portIDs[i], 0);
				}else{
					devStatus[i] = status.getStatus()&0x38;
				
					if(devStatus[i] == 0){
						off ++;
					}else if(devStatus[i] == 8){
						on ++;
					}else if(devStatus[i] == 16){
						rebooting ++;
					}else{
						other ++;
					}				
				}
			}
		}
		
		int ret = 0;
		if(off == portIDs.length){
			ret = 0;
		}else if(on == portIDs.length){
			ret = 1;
		}else{
			if(rebooting > 0){
				ret = 3;
			}else{
				ret = 2;
			}
		}
		return ret;
	}
	
	
	/**
	 * Push the viewer to top
	 * Parameters:
	 *		SID	- session ID;
	 * 		VID		- Viewer ID;
	 */
	@Override
	public int i2cViewerPush2Top(int SID, int VID){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}
				
		ViewerUser socketuser = (ViewerUser)viewer.getSocketUser();
		if(socketuser != null){
			socketuser.pushViewer2Top(SID, VID);
		}else{
			// To remove dummy connections;
			session.removeViewer(VID);
		}
		return 0;		
	}
	
	/**
	 * End viewer connection
	 * Parameters:
	 *		SID	- session ID;
	 * 		VID		- Viewer ID;
	 *		reason	- API called from;  
	 */
	@Override
	public int i2cEndViewerConnection(int SID, int VID, String reason){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}
				
		ViewerUser socketuser = (ViewerUser)viewer.getSocketUser();
		if(socketuser != null){
			socketuser.endViewerConnection(SID, VID, reason);
			viewer.setViewerStatus(1);
		}else{
			// To remove dummy connections;
			session.removeViewer(VID);
		}
		return 0;	
	}
	
	/**
	 * New viewer connection on specified exchange server;
	 * Return:		0, valid;
	 *				1, exchange server not online;
	 *				2, session not found on that server;
	 */
	@Override
	public int e2cViewerConnect(Viewer viewer, String GroupID){
		ExchangeServerInfo serverInfo = exchangemanager.getOnlineExchangeServer(GroupID);
		if(serverInfo == null){
			return 1;
		}
		Session session = serverInfo.getSession(viewer.uid);
		if(session == null){
			return 2;
		}
		
		// User IP;
		if(session.uip_v6 != null && session.uip_v6.length != 4){
			viewer.uip = session.uip_v6.clone();
			viewer.szUIP = session.szUserIPv6;
		}else{
			viewer.uip = session.uip.clone();
			viewer.szUIP = session.szUserIP;
		}
		
		session.addViewer(viewer.vid, viewer);
		
		// Inform all connected CC Viewers;
		Object[] active_sessions = sessionmanager.getActiveSessions();
		if(active_sessions != null){
			for(int i=0; i<active_sessions.length; i++){	
				Session current_session = (Session)active_sessions[i];
				Object[] active_viewers = current_session.getActiveViewers();
				if(active_viewers != null){
					for(int j=0; j<active_viewers.length; j++){
						Viewer current_viewer = (Viewer)active_viewers[j];								
						ViewerUser socketuser = (ViewerUser)current_viewer.getSocketUser();
						if(socketuser != null){
							socketuser.informViewerConnect(viewer, GroupID);
						}
					}
				}
			}
		}			
		return 0;
	}
	
	/**
	 * Viewer disconnected on specified exchange server;
	 * Return:		0, valid;
	 *				1, exchange server not online;
	 *				2, session not found;
	 */
	@Override
	public int e2cViewerDisconnect(Viewer viewer, String GroupID){
		int UID = viewer.uid;
		int VID = viewer.vid;
		
		ExchangeServerInfo serverInfo = exchangemanager.getOnlineExchangeServer(GroupID);
		if(serverInfo == null){			
			return 1;
		}
		Session session = serverInfo.getSession(UID);
		if(session == null){
			return 2;
		}
		
		killConnectionIDbyViewer(session, viewer);
		session.removeViewer(VID);
		
		// Inform all connected CC Viewers;
		Object[] active_sessions = sessionmanager.getActiveSessions();
		if(active_sessions != null){
			for(int i=0; i<active_sessions.length; i++){	
				Session current_session = (Session)active_sessions[i];
				Object[] active_viewers = current_session.getActiveViewers();
				if(active_viewers != null){
					for(int j=0; j<active_viewers.length; j++){
						Viewer current_viewer = (Viewer)active_viewers[j];
						ViewerUser socketuser = (ViewerUser)current_viewer.getSocketUser();
						if(socketuser != null){
							socketuser.informViewerDisconnect(UID, VID, GroupID);				
						}
					}
				}
			}
		}			
		return 0;
	}
	
	/**
	 * add generic-monit device,
	 * for a new generic device setting with monitoring enabled
	 */
	@Override
	public int i2cAddMonitorGenericDevice(GenericDevInfo gdev){
		if(exchangemanager.isLocalDoingMasterJobs() == false){
			return -1;
		}
		// Add device to real time sync queue;
		ExchangeServerInfo esInfo = exchangemanager.getLocalServerInfo();

		int DL = gdev.m_DID.getBytes().length;
		int IPL = gdev.m_IP.getBytes().length;
		int SBTL = gdev.m_subType.getBytes().length;
		int ADNL = gdev.m_adminName.getBytes().length;
		int ADPL = gdev.m_adminPSW.getBytes().length;
		int UL = gdev.m_UUID.getBytes().length;
		int UNL = gdev.m_unField.getBytes().length;
		int PSWL = gdev.m_pswField.getBytes().length;			
		int PDL = gdev.m_Pdevinfo.encode().length;
		int dataLen = 4 + 8 + 1 + DL + 1 + IPL + 2 + 1 + SBTL + 1 + ADNL +
					  1 + ADPL + 2 + 2 + UL + 2 + 1 + UNL + 1 + PSWL + 2 + 2 + 2 + 2 + PDL;
		
		byte[] data = new byte[dataLen];
		int offset = 0;			//Buf offset;
		ProtocolData.htoni(gdev.m_iType, data, offset);
		offset += 4;
		
		// Monitoring server ID;
		System.arraycopy(gdev.m_SVID.getBytes(), 0, data, offset, 8);
		offset += 8;
		
		data[offset++] = (byte)DL;
		System.arraycopy(gdev.m_DID.getBytes(), 0, data, offset, DL);
		offset += DL;
		
		data[offset++] = (byte)IPL;
		System.arraycopy(gdev.m_IP.getBytes(), 0, data, offset, IPL);
		offset += IPL;
		data[offset++] = (byte)((gdev.m_iPort >> 8) & 0xFF);	// Port;
		data[offset++] = (byte)(gdev.m_iPort & 0xFF);
		
		// type, admin name and admin psw;
		data[offset++] = (byte)SBTL;
		System.arraycopy(gdev.m_subType.getBytes(), 0, data, offset, SBTL);
		offset += SBTL;
		data[offset++] = (byte)ADNL;
		System.arraycopy(gdev.m_adminName.getBytes(), 0, data, offset, ADNL);
		offset += ADNL;
		data[offset++] = (byte)ADPL;
		System.arraycopy(gdev.m_adminPSW.getBytes(), 0, data, offset, ADPL);
		offset += ADPL;
		
		// timeout value; uuid
		data[offset++] = (byte)((gdev.m_iTimeout >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iTimeout & 0xFF);
		data[offset++] = (byte)((UL >> 8) & 0xFF);
		data[offset++] = (byte)(UL & 0xFF);
		System.arraycopy(gdev.m_UUID.getBytes(), 0, data, offset, UL);
		offset += UL;
		
		// Connection type and username and password field
		data[offset++] = (byte)((gdev.m_iConnType >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iConnType & 0xFF);
		data[offset++] = (byte)UNL;
		System.arraycopy(gdev.m_unField.getBytes(), 0, data, offset, UNL);
		offset += UNL;
		data[offset++] = (byte)PSWL;
		System.arraycopy(gdev.m_pswField.getBytes(), 0, data, offset, PSWL);
		offset += PSWL;
		
		// Port for further secure connection;
		data[offset++] = (byte)((gdev.m_iPort2>> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iPort2 & 0xFF);
		// monitor flag & interval;
		data[offset++] = (byte)((gdev.m_iMonitFlag >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitFlag & 0xFF);
		data[offset++] = (byte)((gdev.m_iMonitInterval >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitInterval & 0xFF);
		// power devices;
		data[offset++] = (byte)((PDL>> 8) & 0xFF);
		data[offset++] = (byte)(PDL & 0xFF);
		if(PDL > 0){
			byte[] payload = gdev.m_Pdevinfo.encode();
			System.arraycopy(payload, 0, data, offset, PDL);
			offset += PDL;
		}
													
		exchangemanager.updateRealtimeData2CCServers(esInfo, ManagerConstants.RTD_GDEV_MONITOR, dataLen, data);
			
		// add to generic device list;
		genericmanager.addGenericDevice(gdev);
		// check if it is monitored by current server;
		if(gdev.m_SVID.equals(szLocalServerID) || gdev.m_SVID.equals("00000000")){
			genericmanager.addMonitGenericDevice(gdev);
		}else{
			// check if the monitoring server is offline;
			ExchangeServerInfo e_s_info = exchangemanager.getOnlineExchangeServer(gdev.m_SVID);
			if(e_s_info == null){
				DebugCenter.putDebug("The generic device monitoring server (" + gdev.m_SVID + ") is offline, I will handle it.", 3);
				genericmanager.addMonitGenericDevice(gdev);
			}
		}		
		return 0;
	}
			
	
	/**
	 * update monitor generic device, handing the monitoring over when the monitoring server changed;
	 * for an updated generic device setting with monitoring enabled
	 */
	@Override
	public int i2cUpdateMonitorGenericDevice(GenericDevInfo gdev){	
		if(exchangemanager.isLocalDoingMasterJobs() == false){
			return -1;
		}
		
		GenericDevInfo oldInfo = genericmanager.getGenericDevice(gdev.m_DID);
		if(oldInfo == null){
			return -2;
		}
		String oldSVID = oldInfo.m_SVID;
		String newSVID = gdev.m_SVID;
		
		// Add device to real time sync queue;
		ExchangeServerInfo esInfo = exchangemanager.getLocalServerInfo();
							
		// update device settings;	
		int ret = genericmanager.updateGenericDevice(gdev);
		if(ret == 0){			// No update occurred; 
			return 0;
		}	
		
		// Hand the monitoring over according to old and new monitoring server;
		if((oldSVID.equals(szLocalServerID) || oldSVID.equals("00000000")) 
			&& (newSVID.equals(szLocalServerID) == false && newSVID.equals("00000000") == false)){		// Changed from local to remote server;
			DebugCenter.putDebug("Local generic device monitoring server changed from me to slave(" + newSVID + ").", 2);
			genericmanager.removeMonitGenericDevice(gdev.m_DID);
			
			// Take over if the new monitoring server is offline;			
			ExchangeServerInfo e_s_info = exchangemanager.getOnlineExchangeServer(newSVID);
			if(e_s_info == null){
				DebugCenter.putDebug("The monitoring server (" + newSVID + ") is offline, I will handle it.", 3);
				genericmanager.addMonitGenericDevice(gdev);
			}
		}else if((oldSVID.equals(szLocalServerID) == false && oldSVID.equals("00000000") == false) 
				 && (newSVID.equals(szLocalServerID) || newSVID.equals("00000000"))){		// Changed from remote to local server;
			DebugCenter.putDebug("Local generic device monitoring server changed from slave to me(" + newSVID + ").", 2);
			genericmanager.addMonitGenericDevice(gdev);			
		}else if(oldSVID.equals(newSVID) == false){		// Changed between remote servers;
			DebugCenter.putDebug("Local generic device monitoring server changed from slave(" + oldSVID + ") to slave(" + newSVID + ").", 2);
			genericmanager.removeMonitGenericDevice(gdev.m_DID);
			
			// Take over if the new monitoring server is offline;			
			ExchangeServerInfo e_s_info = exchangemanager.getOnlineExchangeServer(newSVID);
			if(e_s_info == null){
				genericmanager.addMonitGenericDevice(gdev);
				DebugCenter.putDebug("The monitoring server (" + newSVID + ") is offline, I will handle it.", 3);
			}
		}else{
			DebugCenter.putDebug("Local generic device settings changed, but monitoring server not changed(" + newSVID + ").", 2);
			genericmanager.updateMonitGenericDevice(gdev);
		}
	
		// Add device to real time sync queue;		
		int DL = gdev.m_DID.getBytes().length;
		int IPL = gdev.m_IP.getBytes().length;
		int SBTL = gdev.m_subType.getBytes().length;
		int ADNL = gdev.m_adminName.getBytes().length;
		int ADPL = gdev.m_adminPSW.getBytes().length;
		int UL = gdev.m_UUID.getBytes().length;
		int UNL = gdev.m_unField.getBytes().length;
		int PSWL = gdev.m_pswField.getBytes().length;			
		int PDL = gdev.m_Pdevinfo.encode().length;
		int dataLen = 4 + 8 + 1 + DL + 1 + IPL + 2 + 1 + SBTL + 1 + ADNL +
					  1 + ADPL + 2 + 2 + UL + 2 + 1 + UNL + 1 + PSWL + 2 + 2 + 2 + 2 + PDL;
		
		byte[] data = new byte[dataLen];
		int offset = 0;			//Buf offset;
		ProtocolData.htoni(gdev.m_iType, data, offset);
		offset += 4;
		
		// Monitoring server ID;
		System.arraycopy(gdev.m_SVID.getBytes(), 0, data, offset, 8);
		offset += 8;
		
		data[offset++] = (byte)DL;
		System.arraycopy(gdev.m_DID.getBytes(), 0, data, offset, DL);
		offset += DL;
		
		data[offset++] = (byte)IPL;
		System.arraycopy(gdev.m_IP.getBytes(), 0, data, offset, IPL);
		offset += IPL;
		data[offset++] = (byte)((gdev.m_iPort >> 8) & 0xFF);	// Port;
		data[offset++] = (byte)(gdev.m_iPort & 0xFF);
		
		// type, admin name and admin psw;
		data[offset++] = (byte)SBTL;
		System.arraycopy(gdev.m_subType.getBytes(), 0, data, offset, SBTL);
		offset += SBTL;
		data[offset++] = (byte)ADNL;
		System.arraycopy(gdev.m_adminName.getBytes(), 0, data, offset, ADNL);
		offset += ADNL;
		data[offset++] = (byte)ADPL;
		System.arraycopy(gdev.m_adminPSW.getBytes(), 0, data, offset, ADPL);
		offset += ADPL;
		
		// timeout value; uuid
		data[offset++] = (byte)((gdev.m_iTimeout >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iTimeout & 0xFF);
		data[offset++] = (byte)((UL >> 8) & 0xFF);
		data[offset++] = (byte)(UL & 0xFF);
		System.arraycopy(gdev.m_UUID.getBytes(), 0, data, offset, UL);
		offset += UL;
		
		// Connection type and username and password field
		data[offset++] = (byte)((gdev.m_iConnType >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iConnType & 0xFF);
		data[offset++] = (byte)UNL;
		System.arraycopy(gdev.m_unField.getBytes(), 0, data, offset, UNL);
		offset += UNL;
		data[offset++] = (byte)PSWL;
		System.arraycopy(gdev.m_pswField.getBytes(), 0, data, offset, PSWL);
		offset += PSWL;
		
		// Port for further secure connection;
		data[offset++] = (byte)((gdev.m_iPort2>> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iPort2 & 0xFF);
		// monitor flag & interval;
		data[offset++] = (byte)((gdev.m_iMonitFlag >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitFlag & 0xFF);
		data[offset++] = (byte)((gdev.m_iMonitInterval >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitInterval & 0xFF);
		// power devices;
		data[offset++] = (byte)((PDL>> 8) & 0xFF);
		data[offset++] = (byte)(PDL & 0xFF);
		if(PDL > 0){
			byte[] payload = oldInfo.m_Pdevinfo.encode();
			System.arraycopy(payload, 0, data, offset, PDL);
			offset += PDL;
		}
										
		exchangemanager.updateRealtimeData2CCServers(esInfo, ManagerConstants.RTD_GDEV_MONITOR, dataLen, data);
		
		// Need to go offline immediately;
		GenericDevInfo tmpInfo = genericmanager.getOnlineGenericDevice(gdev.m_DID);
		if(tmpInfo != null){
			int DL1 = tmpInfo.m_DID.getBytes().length;
			int IL1 = tmpInfo.m_instInfo.getBytes().length;
			int SL1 = tmpInfo.m_sttsInfo.getBytes().length;
			
			dataLen = 10 + DL1 + 2 + IL1 + 2 + SL1 + 8;
			data = new byte[dataLen];
			offset = 0;
			
			// Generic device ID;
			data[offset++] = (byte)DL1;
			System.arraycopy(tmpInfo.m_DID.getBytes(), 0, data, offset, DL);
			offset += DL;
			
			data[offset++] = (byte)0xFF;
			data[offset++] = (byte)((IL1 >> 8) & 0xFF);
			data[offset++] = (byte)(IL1 & 0xFF);
			System.arraycopy(tmpInfo.m_instInfo.getBytes(), 0, data, offset, IL1);
			offset += IL1;
			data[offset++] = (byte)((SL1 >> 8) & 0xFF);
			data[offset++] = (byte)(SL1 & 0xFF);
			System.arraycopy(tmpInfo.m_sttsInfo.getBytes(), 0, data, offset, SL1);
			offset += SL1;
			
			System.arraycopy(tmpInfo.m_pollingSVID.getBytes(), 0, data, offset, 8);
			offset += 8;
			
			exchangemanager.updateRealtimeData2CCServers(esInfo, ManagerConstants.RTD_GDEV_REPORT, dataLen, data);
			genericmanager.removeOnlineGenericDevice(gdev.m_DID);
			
			// update the device status change event detection;
			DebugCenter.putDebug("Local generic device offline becasue of monitoring device info changed.", 2);	
			devStatusMgr.InstChange(tmpInfo.m_instInfo.getBytes(), null, tmpInfo.m_DID, tmpInfo.m_IP, "", tmpInfo.m_pollingSVID);	
		}
		return 1;		
	}



	
	
	
	
	

	// -1:Not do master jobs, -2:device not found otherwise OK.
	@Override
	public int i2cDeleteMonitorGenericDevice(String szDID)
	{
		// Nothing is changed when this server is not doing master jobs.
		if(exchangemanager.isLocalDoingMasterJobs()==false )
			return -1;//Only master can handle this request.
		
		GenericDevInfo gdinfo=genericmanager.getGenericDevice(szDID);
		if(gdinfo==null)
			return -2;
		GenericDevInfo gdinfoOnline=genericmanager.getOnlineGenericDevice(szDID);
		if(gdinfoOnline!=null)
		{
			ExchangeServerInfo localServerInfo=exchangemanager.getLocalServerInfo();
			 int DID_len;
		     int inst_len;
		     int stts_len;
		     
		     DID_len = gdinfoOnline.m_DID.getBytes().length;
		     inst_len= gdinfoOnline.m_instInfo.getBytes().length;
		     stts_len= gdinfoOnline.m_sttsInfo.getBytes().length;
		     
			 
			// Layout written below: 1-byte DID length, DID, 0xfe marker, 2-byte big-endian inst
			// length, inst, 2-byte stts length, stts, then 8 bytes of polling server ID. The DID
			// length has one byte, so a DID over 255 bytes would wrap.
			int updata_len=10+DID_len+2+inst_len+2+stts_len+8;
			int i=0;
			
			byte[] szbuf=new byte[updata_len];
			
			
			szbuf[i++]=(byte)DID_len;
			System.arraycopy(gdinfoOnline.m_DID.getBytes(), 0, szbuf, i, DID_len);
			i+=DID_len;
			
			szbuf[i++]=(byte)0xfe;
			
			szbuf[i++]=(byte)((inst_len>>8)&0xff);
			szbuf[i++]=(byte)((inst_len)&0xff);
			System.arraycopy(gdinfoOnline.m_instInfo.getBytes(), 0, szbuf, i, inst_len);
			i+=inst_len;
			szbuf[i++]=(byte)((stts_len>>8)&0xff);
			szbuf[i++]=(byte)((stts_len)&0xff);
			System.arraycopy(gdinfoOnline.m_sttsInfo.getBytes(), 0, szbuf, i, stts_len);
			i+=stts_len;
			
			// Exactly 8 bytes are copied, so m_pollingSVID must encode to at least 8 bytes or
			// arraycopy throws IndexOutOfBoundsException.
			System.arraycopy(gdinfoOnline.m_pollingSVID.getBytes(), 0, szbuf, i, 8);
			i+=8;			
			/*---------------------------------------------*/
			DebugCenter.putDebug("Local generic device deleted (online -> delete), monitoring server ("+gdinfoOnline.m_pollingSVID+").",2);
	
			// Type 3 carries the online-removal record built above; type 2 is the full device
			// record.
			exchangemanager.updateRealtimeData2CCServers(localServerInfo, ManagerConstants.RTD_GDEV_REPORT, updata_len, szbuf);
			
			//Now remove from online list.
			genericmanager.removeOnlineGenericDevice(szDID);			
		}
		
		
		
		//Now check monitoring list. If it is in 'Monitoring' list. Deleted from it.
		if(genericmanager.getMonitGenericDevice(szDID)!=null)
		{
			genericmanager.removeMonitGenericDevice(szDID);
			DebugCenter.putDebug("Local generic device is deleted, it is monitoring by local server.", 2);
		}
		else
		{
			// Not monitored here, so the full record is announced to the other servers with its
			// server ID forced to FFFFFFFF.
			ExchangeServerInfo localServerInfo=exchangemanager.getLocalServerInfo();
			/*---------------------------------------------*/
			int DID_len = gdinfo.m_DID.getBytes().length;
			int IP_len = gdinfo.m_IP.getBytes().length;
			int Type_len= gdinfo.m_subType.getBytes().length;
			int Admin_len = gdinfo.m_adminName.getBytes().length;
			int PSW_len = gdinfo.m_adminPSW.getBytes().length;
			int UUID_len = gdinfo.m_UUID.getBytes().length;
			int unField_len= gdinfo.m_unField.getBytes().length;
			int psw_len= gdinfo.m_pswField.getBytes().length;
			byte[] pdevbuf=gdinfo.m_Pdevinfo.encode();
			int pdev_len= pdevbuf.length;
			
			// Set data.
			int updata_len=4+8+1+DID_len+1+IP_len+2+1+Type_len+1+Admin_len+1+PSW_len+2+2+UUID_len+2+1+unField_len+1+psw_len+2+2+2+2+pdev_len;
			// Force to use ffffffff
			gdinfo.m_SVID="FFFFFFFF";		
			
			int i=0;
			byte[] szbuf=new byte[updata_len];
			ProtocolData.htoni(gdinfo.m_iType, szbuf, i);
			i+=4;
			// Exactly 8 bytes of server ID go out, so m_SVID must encode to at least 8 bytes.
			System.arraycopy(gdinfo.m_SVID.getBytes(), 0, szbuf, i, 8);
			i+=8;
			
			// One-byte length fields hold 0..255, so longer strings would wrap; only UUID and
			// product info use 2-byte lengths.
			szbuf[i++]=(byte)DID_len;
			System.arraycopy(gdinfo.m_DID.getBytes(), 0, szbuf, i, DID_len);
			i+=DID_len;
			
			szbuf[i++]=(byte)IP_len;
			System.arraycopy(gdinfo.m_IP.getBytes(), 0, szbuf, i, IP_len);
			i+=IP_len;

			szbuf[i++]=(byte)((gdinfo.m_iPort>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iPort)&0xff);
			
			szbuf[i++]=(byte)Type_len;
			System.arraycopy(gdinfo.m_subType.getBytes(), 0, szbuf, i, Type_len);
			i+=Type_len;
			
			szbuf[i++]=(byte)Admin_len;
			System.arraycopy(gdinfo.m_adminName.getBytes(), 0, szbuf, i, Admin_len);
			i+=Admin_len;

			szbuf[i++]=(byte)PSW_len;
			System.arraycopy(gdinfo.m_adminPSW.getBytes(), 0, szbuf, i, PSW_len);
			i+=PSW_len;

			szbuf[i++]=(byte)((gdinfo.m_iTimeout>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iTimeout)&0xff);


			szbuf[i++]=(byte)((UUID_len>>8)&0xff);
			szbuf[i++]=(byte)((UUID_len)&0xff);			
			System.arraycopy(gdinfo.m_UUID.getBytes(), 0, szbuf, i, UUID_len);
			i+=UUID_len;
			
			szbuf[i++]=(byte)((gdinfo.m_iConnType>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iConnType)&0xff);			
			
			szbuf[i++]=(byte)unField_len;
			System.arraycopy(gdinfo.m_unField.getBytes(), 0, szbuf, i, unField_len);
			i+=unField_len;

			szbuf[i++]=(byte)psw_len;
			System.arraycopy(gdinfo.m_pswField.getBytes(), 0, szbuf, i, psw_len);
			i+=psw_len;
			
			szbuf[i++]=(byte)((gdinfo.m_iPort2>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iPort2)&0xff);
		
			szbuf[i++]=(byte)((gdinfo.m_iMonitFlag>>8)&0xff);//usUpdateFlag
			szbuf[i++]=(byte)((gdinfo.m_iMonitFlag)&0xff);

			szbuf[i++]=(byte)((gdinfo.m_iMonitInterval>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iMonitInterval)&0xff);
			
			szbuf[i++]=(byte)((pdevbuf.length>>8)&0xff);
			szbuf[i++]=(byte)((pdevbuf.length)&0xff);			
			
			// With no product info the 2-byte length above is already 0 and nothing follows.
			if(pdev_len>0)
			{
				// encode() runs again here, so it must return as many bytes as pdevbuf did, or the
				// copy and the length field disagree.
				System.arraycopy(gdinfo.m_Pdevinfo.encode(), 0, szbuf, i, pdev_len);
				i+=pdev_len;
			}
			
			/*----------------------------------------*/			
			exchangemanager.updateRealtimeData2CCServers(localServerInfo, ManagerConstants.RTD_GDEV_MONITOR, updata_len, szbuf);
			DebugCenter.putDebug("Local generic device deleted, it is monitoring by remote server.", 2);

		}
		
		// Remove from total list .
		genericmanager.removeGenericDevice(szDID);
		
		// Every path that reaches here has removed the device from the total list.
		return 0;
	}
	// Handle by monitor gateway. Just update it's status as polling request.
	@Override
	public int i2cPollingGenericDeviceStatus(String szDID)
	{
		ExchangeServerInfo localServerInfo=exchangemanager.getLocalServerInfo();
	
		GenericDevInfo gdev=genericmanager.getOnlineGenericDevice(szDID);
		if(gdev==null)
		{
			// Not exist. I can do nothing.
			DebugCenter.putDebug("Servlet try to get an offline device's status, DID: "+szDID, 1);		
			// Nothing is flagged or sent for a device that is not in the online list.
			return -1;
		}
		else
		{
			// To mark a polling flag and send out. 
			gdev.m_iMonitFlag=gdev.m_iMonitFlag|(0x80);
			// To build dev info message:
			/*---------------------------------------------*/
			int DID_len = gdev.m_DID.getBytes().length;
			int IP_len = gdev.m_IP.getBytes().length;
			int Type_len= gdev.m_subType.getBytes().length;
			int Admin_len = gdev.m_adminName.getBytes().length;
			int PSW_len = gdev.m_adminPSW.getBytes().length;
			int UUID_len = gdev.m_UUID.getBytes().length;
			int unField_len= gdev.m_unField.getBytes().length;
			int psw_len= gdev.m_pswField.getBytes().length;
			byte[] pdevbuf=gdev.m_Pdevinfo.encode();
			int pdev_len= pdevbuf.length;
			
			// Set data.
			int updata_len=4+8+1+DID_len+1+IP_len+2+1+Type_len+1+Admin_len+1+PSW_len+2+2+UUID_len+2+1+unField_len+1+psw_len+2+2+2+2+pdev_len;
		
			int i=0;
			byte[] szbuf=new byte[updata_len];
			ProtocolData.htoni(gdev.m_iType, szbuf, i);
			i+=4;
			System.arraycopy(gdev.m_SVID.getBytes(), 0, szbuf, i, 8);
			i+=8;
			
			szbuf[i++]=(byte)DID_len;
			System.arraycopy(gdev.m_DID.getBytes(), 0, szbuf, i, DID_len);
			i+=DID_len;
			
			szbuf[i++]=(byte)IP_len;
			System.arraycopy(gdev.m_IP.getBytes(), 0, szbuf, i, IP_len);
			i+=IP_len;

			szbuf[i++]=(byte)((gdev.m_iPort>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iPort)&0xff);
			
			szbuf[i++]=(byte)Type_len;
			System.arraycopy(gdev.m_subType.getBytes(), 0, szbuf, i, Type_len);
			i+=Type_len;
			
			szbuf[i++]=(byte)Admin_len;
			System.arraycopy(gdev.m_adminName.getBytes(), 0, szbuf, i, Admin_len);
			i+=Admin_len;

			szbuf[i++]=(byte)PSW_len;
			System.arraycopy(gdev.m_adminPSW.getBytes(), 0, szbuf, i, PSW_len);
			i+=PSW_len;

			szbuf[i++]=(byte)((gdev.m_iTimeout>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iTimeout)&0xff);


			szbuf[i++]=(byte)((UUID_len>>8)&0xff);
			szbuf[i++]=(byte)((UUID_len)&0xff);			
			System.arraycopy(gdev.m_UUID.getBytes(), 0, szbuf, i, UUID_len);
			i+=UUID_len;
			
			szbuf[i++]=(byte)((gdev.m_iConnType>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iConnType)&0xff);			
			
			szbuf[i++]=(byte)unField_len;
			System.arraycopy(gdev.m_unField.getBytes(), 0, szbuf, i, unField_len);
			i+=unField_len;

			szbuf[i++]=(byte)psw_len;
			System.arraycopy(gdev.m_pswField.getBytes(), 0, szbuf, i, psw_len);
			i+=psw_len;
			
			szbuf[i++]=(byte)((gdev.m_iPort2>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iPort2)&0xff);
		
			// The 0x80 polling bit was set on the stored online object, so it goes out in the low
			// byte here and stays set on that object afterwards.
			szbuf[i++]=(byte)((gdev.m_iMonitFlag>>8)&0xff);//usUpdateFlag
			szbuf[i++]=(byte)((gdev.m_iMonitFlag)&0xff);

			szbuf[i++]=(byte)((gdev.m_iMonitInterval>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iMonitInterval)&0xff);
			
			szbuf[i++]=(byte)((pdevbuf.length>>8)&0xff);
			szbuf[i++]=(byte)((pdevbuf.length)&0xff);			
			
			if(pdev_len>0)
			{
				System.arraycopy(gdev.m_Pdevinfo.encode(), 0, szbuf, i, pdev_len);
				i+=pdev_len;
			}
			
			/*----------------------------------------*/
			ExchangeServerInfo monitExchangeServer=exchangemanager.getOnlineExchangeServer(gdev.m_SVID);
			// Monitor locally when the device names this server, is already in the local monitor
			// list, or is unassigned ("00000000") while this server does master jobs. Otherwise a
			// master takes it over only if its assigned server is not online, and every other case
			// is broadcast as a type 2 record.
			GenericDevInfo gd=genericmanager.getMonitGenericDevice(szDID);
			
			// Let my slave handle this request, check online status of slave firstly. if offline,I will change it. 
			if(gdev.m_SVID.equals(szLocalServerID)==true || gd!=null ||
					(gdev.m_SVID.equals("00000000")==true && exchangemanager.isLocalDoingMasterJobs()==true))
			{
				// Local or I ever monitoring it.
				genericmanager.addMonitGenericDevice(gdev);
			}
			else
			{
				// Remote data.Check it in slave list. if no this slave. I will change it.
				if(monitExchangeServer==null && exchangemanager.isLocalDoingMasterJobs()==true )
				{
					//Offline or just deleted, Let master handle this request.
					genericmanager.addMonitGenericDevice(gdev);
					DebugCenter.putDebug("The polling slave is offline, I will handle it.", 2);
				}
				else
				{
					// Send it out to other CCservers for echo. if it is dummy. no one will handle it.
					exchangemanager.updateRealtimeData2CCServers(localServerInfo, ManagerConstants.RTD_GDEV_MONITOR, updata_len, szbuf);				
				}
			}		
			
		}
		
		
		
		// 0 is returned also when the request was only broadcast to other servers.
		return 0;
	}
	@Override
	public GenericDevInfo getMonitGenericDevice(String szDID)
	{
		// Falls back to the total list, so null means the device is in neither list.
		GenericDevInfo gdev=genericmanager.getMonitGenericDevice(szDID);
		if(gdev==null)
			gdev=genericmanager.getGenericDevice(szDID);
		
		return gdev;
	}
	
	// Receive a generic device from another server and decide whether to monitor it locally.
	@Override
	public void e2cAddMonitorGenericDevice(ExchangeServerInfo source,byte[] data,boolean bforward)
	{
		int content_len=data.length;
		
        GenericDevInfo gd=new GenericDevInfo();
        
		int i=0;
		
		// 4-byte type plus 8-byte server ID. Any short field abandons the message after one debug
		// line, leaving every list unchanged and forwarding nothing.
		if(!checkRemain(data, i, 12)) return;
		gd.m_iType=ProtocolData.ntohi(data, i);
		i+=4;
		System.arraycopy(data, i, gd.serverid, 0, 8);
		gd.m_SVID=new String(gd.serverid);
		i+=8;
		
		// device id 
		if(!checkRemain(data, i, 1)) return;
		// Masking with 0xff keeps the length 0..255 instead of a negative byte value.
		int len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		byte[] cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_DID=new String(cstr);
		i+=len;
		
		// ip address
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_IP=new String(cstr);
		i+=len;
		// port
		if(!checkRemain(data, i, 2)) return;
		int netport=ProtocolData.ntohs(data, i);
		gd.m_iPort=netport&0x0000ffff;
		i+=2;

		// type
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_subType=new String(cstr);
		i+=len;
		
		// admin name
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		// UTF-8 is supported on every Java platform, so this catch does not run; malformed bytes
		// are replaced, not rejected.
		try {
			gd.m_adminName=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;

		// admin psw
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		try {
			gd.m_adminPSW=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;

		// timeout.
		if(!checkRemain(data, i, 2)) return;
		netport=ProtocolData.ntohs(data, i);
		gd.m_iTimeout=netport&0x0000ffff;
		i+=2;
		
		// UUID
		if(!checkRemain(data, i, 2)) return;
		netport=ProtocolData.ntohs(data, i)&0x0000ffff;
		i+=2;
		len=netport;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_UUID=new String(cstr);
		i+=len;

		// connection type
		if(!checkRemain(data, i, 2)) return;
		netport=ProtocolData.ntohs(data, i);
		gd.m_iConnType=netport&0x0000ffff;
		i+=2;
		// un field
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		try {
			gd.m_unField=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;
		
		// psw field
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		try {
			gd.m_pswField=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;

		// port 2
		if(!checkRemain(data, i, 8)) return;
		netport=ProtocolData.ntohs(data, i);
		gd.m_iPort2=netport&0x0000ffff;
		i+=2;
		// Monitor flag.
		netport=ProtocolData.ntohs(data, i);
		gd.m_iMonitFlag=netport&0x0000ffff;
		i+=2;
		// Monitor interval
		netport=ProtocolData.ntohs(data, i);
		gd.m_iMonitInterval=netport&0x0000ffff;
		i+=2;

		// Product device information
		netport=ProtocolData.ntohs(data, i)&0x0000ffff;
		i+=2;
		len=netport;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_Pdevinfo.decode(cstr);
		i+=len;		
	
		
		// The wire record has no status fields, so status from an existing online entry is copied
		// into gd before gd is stored.
		GenericDevInfo gddemo=genericmanager.getOnlineGenericDevice(gd.m_DID);
		if(gddemo!=null)
		{
			// Backup current status
			gd.copyStatusInfoFrom(gddemo);
		}

		// Check it if I should monitor it again.
		
		ExchangeServerInfo monitExchangeServer=exchangemanager.getOnlineExchangeServer(gd.m_SVID);
		
		// Same ownership rule as polling, except that a device already monitored here is dropped
		// when the record assigns it to another online server, or when this server is not master.
		if(gd.m_SVID.equals(szLocalServerID)==true ||
				(gd.m_SVID.equals("00000000")==true && exchangemanager.isLocalDoingMasterJobs()==true ) )
		{
			genericmanager.addMonitGenericDevice(gd);	
			DebugCenter.putDebug("Remote generic device polling request, let me handle it now.", 2);
		}
		else
		{
			// Remote data.Check it in slave list. if no this slave. I will change it.
			if(monitExchangeServer==null && exchangemanager.isLocalDoingMasterJobs()==true )
			{
				//Offline or just deleted, Let master handle this request.
				genericmanager.addMonitGenericDevice(gd);
				DebugCenter.putDebug("Remote generic device polling request, let me handle it (polling server offline).", 2);
			}
			else
			{
				// Remote device. can't handle it.==========
				// Maybe some change. 
				genericmanager.removeMonitGenericDevice(gd.m_DID);
				DebugCenter.putDebug("Remote generic device add/update, it is not my monitoring device anymore.", 2);
			}
		}
		
		// The original bytes go on unchanged under the original source, including any bytes past
		// the parsed fields.
		if(bforward==true)
		exchangemanager.updateRealtimeData2CCServers(source, ManagerConstants.RTD_GDEV_MONITOR, content_len, data);
	}
	private static boolean checkRemain(byte[] data, int offset, int count)
	{
		// Written as a subtraction so a huge offset plus count cannot overflow int and slip past
		// the check; negative offsets or counts are refused as well.
		if(offset>=0 && count>=0 && count<=data.length-offset)
			return true;
		DebugCenter.putDebug("Generic device message is too short, ignored.", 1);
		return false;
	}
	@Override
	public ArrayList getStaticMonitorGenericDevice(String szSVID)
	{
			ArrayList alst=new ArrayList();
			
			
			// A null list yields an empty result, never null.
			Object[] gdvlist= genericmanager.getGenericDevices();

			if(gdvlist!=null)
			{	
				for(int i=0;i<gdvlist.length;i++)
				{
					GenericDevInfo gt=(GenericDevInfo) gdvlist[i];
					// Server IDs match ignoring case.
					if(gt.m_SVID.equalsIgnoreCase(szSVID)==false)
						continue;
								
					int DID_len = gt.m_DID.getBytes().length;
					int IP_len = gt.m_IP.getBytes().length;
					int Type_len= gt.m_subType.getBytes().length;
					int Admin_len = gt.m_adminName.getBytes().length;
					int PSW_len = gt.m_adminPSW.getBytes().length;
					int UUID_len = gt.m_UUID.getBytes().length;
					int unField_len= gt.m_unField.getBytes().length;
					int psw_len= gt.m_pswField.getBytes().length;
					byte[] pdevbuf=gt.m_Pdevinfo.encode();
					int pdev_len= pdevbuf.length;
					
					// Set data.
					int updata_len=4+8+1+DID_len+1+IP_len+2+1+Type_len+1+Admin_len+1+PSW_len+2+2+UUID_len+2+1+unField_len+1+psw_len+2+2+2+2+pdev_len;
				
					int ibuf=0;
					byte[] szbuf=new byte[updata_len];
					ProtocolData.htoni(gt.m_iType, szbuf, ibuf);
					ibuf+=4;
					System.arraycopy(gt.m_SVID.getBytes(), 0, szbuf, ibuf, 8);
					ibuf+=8;
					
					szbuf[ibuf++]=(byte)DID_len;
					System.arraycopy(gt.m_DID.getBytes(), 0, szbuf, ibuf, DID_len);
					ibuf+=DID_len;
					
					szbuf[ibuf++]=(byte)IP_len;
					System.arraycopy(gt.m_IP.getBytes(), 0, szbuf, ibuf, IP_len);
					ibuf+=IP_len;

					szbuf[ibuf++]=(byte)((gt.m_iPort>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iPort)&0xff);
					
					szbuf[ibuf++]=(byte)Type_len;
					System.arraycopy(gt.m_subType.getBytes(), 0, szbuf, ibuf, Type_len);
					ibuf+=Type_len;
					
					szbuf[ibuf++]=(byte)Admin_len;
					System.arraycopy(gt.m_adminName.getBytes(), 0, szbuf, ibuf, Admin_len);
					ibuf+=Admin_len;

					szbuf[ibuf++]=(byte)PSW_len;
					System.arraycopy(gt.m_adminPSW.getBytes(), 0, szbuf, ibuf, PSW_len);
					ibuf+=PSW_len;

					szbuf[ibuf++]=(byte)((gt.m_iTimeout>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iTimeout)&0xff);


					szbuf[ibuf++]=(byte)((UUID_len>>8)&0xff);
					szbuf[ibuf++]=(byte)((UUID_len)&0xff);			
					System.arraycopy(gt.m_UUID.getBytes(), 0, szbuf, ibuf, UUID_len);
					ibuf+=UUID_len;
					
					szbuf[ibuf++]=(byte)((gt.m_iConnType>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iConnType)&0xff);			
					
					szbuf[ibuf++]=(byte)unField_len;
					System.arraycopy(gt.m_unField.getBytes(), 0, szbuf, ibuf, unField_len);
					ibuf+=unField_len;

					szbuf[ibuf++]=(byte)psw_len;
					System.arraycopy(gt.m_pswField.getBytes(), 0, szbuf, ibuf, psw_len);
					ibuf+=psw_len;
					
					szbuf[ibuf++]=(byte)((gt.m_iPort2>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iPort2)&0xff);
				
					szbuf[ibuf++]=(byte)((gt.m_iMonitFlag>>8)&0xff);//usUpdateFlag
					szbuf[ibuf++]=(byte)((gt.m_iMonitFlag)&0xff);

					szbuf[ibuf++]=(byte)((gt.m_iMonitInterval>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iMonitInterval)&0xff);
					
					szbuf[ibuf++]=(byte)((pdevbuf.length>>8)&0xff);
					szbuf[ibuf++]=(byte)((pdevbuf.length)&0xff);			
					
					if(pdev_len>0)
					{
						System.arraycopy(gt.m_Pdevinfo.encode(), 0, szbuf, ibuf, pdev_len);
						ibuf+=pdev_len;
					}
					
					// The buffer is wrapped, not copied, at position 0 with the whole record
					// remaining.
					ByteBuffer bbuf=ByteBuffer.wrap(szbuf);
					alst.add(bbuf);
					// Each matching device leaves the local monitor list once its record is queued
					// for that server.
					genericmanager.removeMonitGenericDevice(gt.m_DID);
				}
				
			}
			
			if(alst.size()>0)
			{
				DebugCenter.putDebug("Slave ("+szSVID+") monitor generic device, total: "+alst.size(),2);
			}
			
			return alst;

	}	// End for getStaticMonitorGenericDevice()


	
	
	
	
 
	@Override
	public GenericDevInfo setMonitorGenericDevice(ProtocolData data)
	{
		byte[] buf2 = new byte[8];
		System.arraycopy(data.buf, data.curpos, buf2, 0, 8);
		String svrid = new String(buf2);
		data.curpos += 8;
		int port = ProtocolData.ntohs(data.buf, data.curpos)&0xffff;
		data.curpos += 2;
		
		byte[] buffer = data.buf;
		int pos = data.curpos;
		
		GenericDevInfo devinfo = new GenericDevInfo();
		devinfo.m_iType = ProtocolData.ntohi(buffer, pos);
		pos += 4;
		
		System.arraycopy(buffer, pos, devinfo.serverid, 0, 8);
		devinfo.m_SVID = new String(devinfo.serverid);
		pos += 8;
		
		int len = buffer[pos++] & 0xff;
		byte[] buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_DID = new String(buf);			
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_IP = new String(buf);
		pos += len;
		
		devinfo.m_iPort = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_subType = new String(buf);
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_adminName = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_adminPSW = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		devinfo.m_iTimeout = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_UUID = new String(buf);
		pos += len;
		
		devinfo.m_iConnType = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_unField = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_pswField = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		devinfo.m_iPort2 = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		devinfo.m_iMonitFlag = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;

		devinfo.m_iMonitInterval = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_Pdevinfo.decode(buf);
		pos += len;
		
		// monitor the device only if it belongs to this server, otherwise drop it
		if (!devinfo.m_SVID.equals(szLocalServerID)) {
			genericmanager.removeMonitGenericDevice(devinfo.m_DID);
		}
		else {
			genericmanager.addMonitGenericDevice(devinfo);
		}
		
		return devinfo;
	}
	
	@Override
	public void clearMonitorGenericeDeviceList()
	{
		Object[] objs = genericmanager.getMonitGenericDevices();
		if (null != objs)
		{
			genericmanager.clearMonitGenericDevices();
			DebugCenter.putDebug("Clear Local Monitoring Generic Device List("+objs.length+")" +
					" after build the connection with Master.", 2);
		}
	}
	
	@Override
	public int i2cReportGenericDevice(GenericDevInfo devinfo,int iGenericReportType)
	{
		int			 iRet = 0, len;
		ExchangeServerInfo svrinfo = exchangemanager.getLocalServerInfo();
		int bodylen = 0;
		int curpos;
		byte data[];
		GenericDevInfo cc_devinfo;
		len = devinfo.m_DID.getBytes().length;
		bodylen += 1;				// 1 byte!
		bodylen += len;
		bodylen += 1;				// 1 byte! realtime status
		len = devinfo.m_instInfo.getBytes().length;
		bodylen += 2;				// 2 bytes! instance info length
		bodylen += len;
		len = devinfo.m_sttsInfo.getBytes().length;
		bodylen += 2;				// 2 bytes! status info length
		bodylen += len;
		bodylen += 8;				// 8 bytes! polling svr ID
		
		data = new byte[bodylen];
		
		curpos = 0;
		len = devinfo.m_DID.getBytes().length;
		data[curpos++] = (byte)len;
		System.arraycopy(devinfo.m_DID.getBytes(), 0, data, curpos, len);
		curpos += len;
		
		data[curpos++] = (byte)devinfo.m_iStatus;
		len = devinfo.m_instInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(devinfo.m_instInfo.getBytes(), 0, data, curpos, len);
		curpos += len;

		len = devinfo.m_sttsInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(devinfo.m_sttsInfo.getBytes(), 0, data, curpos, len);
		curpos += len;
		
		devinfo.m_pollingSVID = svrinfo.m_ID;
		System.arraycopy(devinfo.m_pollingSVID.getBytes(), 0, data, curpos, 8);
		curpos += 8;
		
		// look up the registered generic device for local exchange
		cc_devinfo = genericmanager.getGenericDevice(devinfo.m_DID);
		if (null != cc_devinfo)
		{
			// only polling local monitoring generic devcie
			if (null != genericmanager.getMonitGenericDevice(cc_devinfo.m_DID))
			{
				if (devinfo.m_iStatus > 0) {
					len = genericmanager.addOnlineGenericDevice(devinfo);
				}
				else {
					len = genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
				}
				if (len > 0)
					DebugCenter.putDebug("Local generic device("+devinfo.m_IP
							+") status report ("+devinfo.m_iStatus+").", 2);

				devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
										devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
			}
		}
		else  // not a registered generic device, still update the online list
		{
			if (devinfo.m_iStatus > 0)
				len = genericmanager.addOnlineGenericDevice(devinfo);
			else
				len = genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
			if (len > 0)
				DebugCenter.putDebug("Local generic device("+devinfo.m_IP
							+") status report ("+devinfo.m_iStatus+"), but not a registered device for me.",
							2);
		}
		exchangemanager.updateRealtimeData2CCServers(svrinfo, ManagerConstants.RTD_GDEV_REPORT, bodylen, data);

		return iRet;
	}

	@Override
	public void e2cReportGenericDevice(ExchangeServerInfo svrinfo,byte[] data,boolean bReset)
	{
		int len,curpos;
		curpos = 0;
		len = data[curpos++] & 0xff;
		byte[] buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		String szDeviceID = new String(buf);
		curpos += len;
		GenericDevInfo devinfo = genericmanager.getGenericDevice(szDeviceID);
		if (null == devinfo)
		{
			DebugCenter.putDebug("Remote generic device status report/update, but not a registered device for me.",
				2);
			return;
		}
		GenericDevInfo online_devinfo = genericmanager.getOnlineGenericDevice(szDeviceID);
		if (null != online_devinfo)
			devinfo.copyStatusInfoFrom(online_devinfo);
		
		devinfo.m_iStatus = data[curpos++];
		
		len = ProtocolData.ntohs(data, curpos)&0xffff;
		curpos += 2;
		buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		String instInfo = new String(buf);
		curpos += len;
		
		len = ProtocolData.ntohs(data, curpos)&0xffff;
		curpos += 2;
		buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		String sttsInfo = new String(buf);
		curpos += len;
		if (len > 0)
			devinfo.m_sttsInfo = sttsInfo;
		
		len = 8;
		buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		devinfo.m_pollingSVID = new String(buf);
		curpos += len;
		
		// 当前是在线状态
		if (devinfo.m_iStatus > 0)
		{
			if (null == online_devinfo)
			{
				devinfo.m_oldInstInfo = "";
				devinfo.m_instInfo = instInfo;
			}
			else if (!instInfo.equals(devinfo.m_instInfo))
			{
				devinfo.m_oldInstInfo = devinfo.m_instInfo;
				devinfo.m_instInfo = instInfo;
			}
		}
		else
		// 当前是不可用状态
			if (devinfo.m_iStatus == 0)
			{
				if (null != online_devinfo)
				{
					devinfo.m_oldInstInfo = devinfo.m_instInfo;
					devinfo.m_instInfo = "";
				}
				else
				if (null == devinfo.m_oldInstInfo)
				{
					devinfo.m_oldInstInfo = "";
					devinfo.m_instInfo = "";
				}
			}
			else
			// 当前是连接失败状态
			if (devinfo.m_iStatus == -1)
			{
				if (null != online_devinfo)
				{
					devinfo.m_oldInstInfo = devinfo.m_instInfo;
					devinfo.m_instInfo = "";
				}
			}
			else
			// 当前是设备已删除/认证失败状态
			if (devinfo.m_iStatus == -2)
			{
				if (null != online_devinfo)
				{
					devinfo.m_oldInstInfo = devinfo.m_instInfo;
					devinfo.m_instInfo = "";
				}
				genericmanager.removeMonitGenericDevice(devinfo.m_DID);
			}
		
		if (null == genericmanager.getMonitGenericDevice(devinfo.m_DID) ||
			devinfo.m_iStatus < 0)
		{
			// not a monitoring generic device, update the online list
			if (devinfo.m_iStatus > 0)
				len = genericmanager.addOnlineGenericDevice(devinfo);
			else
				len = genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
			if (len > 0)
				DebugCenter.putDebug("Remote generic device("+devinfo.m_IP
						+") status report/update ("+devinfo.m_iStatus+") from "+svrinfo.m_ID, 2);

			if (null == devinfo.m_oldInstInfo)
				devinfo.m_oldInstInfo = "";
			if (null == devinfo.m_instInfo)
				devinfo.m_instInfo = "";
			devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
									devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
		}
		else
		// 本地有监控该设备，并且远段服务器状态没问题，可能是设备已下线，上线或者其他属性
		if (devinfo.m_iStatus > 0)
		{
			if (null == genericmanager.getMonitGenericDevice(devinfo.m_DID) &&
				devinfo.m_iStatus > 0)
			{
				DebugCenter.putDebug("Remote generic device("+devinfo.m_IP
								+") status update ("+devinfo.m_iStatus+") from "+svrinfo.m_ID, 2);
				if (null == devinfo.m_oldInstInfo)
					devinfo.m_oldInstInfo = "";
				if (null == devinfo.m_instInfo)
					devinfo.m_instInfo = "";
				devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
										devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
			}
		}

		// continue to report to other cc servers
		if (bReset)
			exchangemanager.updateRealtimeData2CCServers(svrinfo, ManagerConstants.RTD_GDEV_REPORT, data.length, data);
	}
	
	@Override
	public int i2cUpdateGenericDevice(int iStatus,String szDeviceID,String szInstanceInfo)
	{
		int			 iRet = 0;
		ExchangeServerInfo svrinfo = exchangemanager.getLocalServerInfo();

		byte[]  data = null;
		int len;
		int bodylen = 0;
		int curpos;
		
		len = szDeviceID.getBytes().length;
		bodylen += 1;			// 1 byte!
		bodylen += len;
		bodylen += 1;			// 1 byte!
		len = szInstanceInfo.getBytes().length;
		bodylen += 2;			// 2 bytes!
		bodylen += len;
		String szSttsInfo = "";
		len = szSttsInfo.getBytes().length;
		bodylen += 2;			// 2 bytes!
		bodylen += len;
		
		bodylen += 8;			// 8 bytes!
		
		data = new byte[bodylen];
		
		curpos = 0;
		data[curpos++] = (byte)szDeviceID.getBytes().length;
		System.arraycopy(szDeviceID.getBytes(), 0, data, curpos, szDeviceID.getBytes().length);
		curpos += szDeviceID.getBytes().length;
		
		data[curpos++] = (byte)iStatus;
		len = szInstanceInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(szInstanceInfo.getBytes(), 0, data, curpos, szInstanceInfo.getBytes().length);
		curpos += szInstanceInfo.getBytes().length;

		len = szSttsInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(szSttsInfo.getBytes(), 0, data, curpos, szSttsInfo.getBytes().length);
		curpos += szSttsInfo.getBytes().length;
		
		String szSVID = svrinfo.m_ID;
		GenericDevInfo devinfo = genericmanager.updateOnlineGenericDevice(szDeviceID, szInstanceInfo);
		if (null != devinfo)
		{
			szSVID = devinfo.m_pollingSVID;
			
			DebugCenter.putDebug("Local generic device("+devinfo.m_IP
					+") status update ("+iStatus+").", 2);
			devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
							devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
		}
		else
		{
			DebugCenter.putDebug("Local generic device("+szDeviceID
					+") status update ("+iStatus+"), but not a registered device for me.",
					2);
		}
		
		System.arraycopy(szSVID.getBytes(), 0, data, curpos, 8);
		curpos += 8;
		
		exchangemanager.updateRealtimeData2CCServers(svrinfo, ManagerConstants.RTD_GDEV_REPORT, bodylen, data);

		return iRet;
	}

	@Override
	public ProxyParameter i2cGetGenericDeviceStatus(int uid, String devuid,String devip,int devport)
	{
		if (null == devip || 
			devip.length() <= 0 ||
			devport <= 0)
			return null;
		
		ProxyParameter  pp = new ProxyParameter();
		ExchangeServerInfo svrinfo = null;
		String  szDeviceSVID = null;
		// search local genric device list first
		GenericDevInfo devinfo = genericmanager.getOnlineGenericDevice(devuid);
		
		// try to get the refresh realtime status from remote, not local monitoring devices!
		GenericDevInfo polling_devinfo = genericmanager.getMonitGenericDevice(devuid);

		// found the generic device status
		if (null != devinfo && devinfo.m_iStatus > 0 &&
			null == polling_devinfo)
		{
			szDeviceSVID = devinfo.m_SVID;
			if (szDeviceSVID.equals("00000000"))
				szDeviceSVID = exchangemanager.getMasterServerInfo().m_ID;
			
			try {
				devinfo.dip = InetAddress.getByName(devip).getAddress();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// check local exchange server
			if (exchangemanager.isLocalExchangeServer(szDeviceSVID))
			{
				svrinfo = exchangemanager.getLocalServerInfo();
				pp.vct = 0;
			}
			else
			{
				svrinfo = exchangemanager.getOnlineExchangeServer(szDeviceSVID);
				if (null == svrinfo)
				{
					svrinfo = exchangemanager.getMasterServerInfo();
					if (svrinfo.serverstatus == 0)
						svrinfo = exchangemanager.getSubstituteMasterServerInfo();
					
					if (svrinfo.m_ID.equals(szLocalServerID) ||
						svrinfo.serverstatus == 0)
					{
						pp.vct = 0;
						return pp;
					}
				}

				if (!network.needBridge(svrinfo.serverip,svrinfo.m_ServerRole))
				{
					pp.szFSIP = svrinfo.m_IP;
					pp.fspt = svrinfo.m_httpsport;
					pp.vct = 2;
				}
				else
				{
					// bridge through the master: first hop master, second hop the device's server
					ExchangeServerInfo masterinfo = exchangemanager.getMasterServerInfo();
					if (masterinfo.serverstatus == 0)
						masterinfo = exchangemanager.getSubstituteMasterServerInfo();
					pp.szFSIP = masterinfo.m_IP;
					pp.fspt = masterinfo.m_httpsport;
					pp.szSSIP = svrinfo.m_IP;
					pp.sspt = svrinfo.m_httpsport;
					pp.vct = 3;
				}
			}

			pp.szDeviceSVID = szDeviceSVID;
		}
		else
		{
			pp.vct = 0;
		}
		
		return pp;
	}



	
	
	
	
	
	

	//for I2C operation
	
	@Override
	public ProxyParameter i2cGetGenericDeviceViewerParameters(int uid, String devuid, String devip, int devport, String mainsvid, int condition)
	{
		if(devip == null || devip.length()<=0 || devport<=0)
			return null;
		
		ProxyParameter pp = new ProxyParameter();
		GenericDevInfo devinfo = null;
		devinfo = genericmanager.getOnlineGenericDevice(devuid);
		Session su = sessionmanager.getSession(uid);
		if(su==null)
			return null;
		String svid = "FFFFFF";
		if(devinfo!=null && devinfo.m_iStatus>0)
		{
			svid = devinfo.m_SVID;
			if(svid.equals("00000000"))
			{
				ExchangeServerInfo masterinfo = exchangemanager.getMasterServerInfo();
				svid = masterinfo.m_ID;
			}
		}
		else
		{
			svid = mainsvid;
			devinfo = new GenericDevInfo();
		}
		try
		{
		 devinfo.dip = InetAddress.getByName(devip).getAddress();
	  }
	  catch (IOException e)
	  {
	  	e.printStackTrace();
	  }
		if(exchangemanager.isLocalExchangeServer(svid) || genericmanager.getMonitGenericDevice(devuid)!=null)
		{
			ExchangeServerInfo svinfo = exchangemanager.getLocalServerInfo();
			String dip = MyUtils.getIPString(su.sip);
			String dip_v6 = su.szServerIPv6;
			pp = network.needProxy(su.sip, devinfo.dip, su.sip_v6, devinfo.dip, svinfo.m_proxyflag);
			switch(pp.proxytype)
			{
				case 1:  //ipv4
					if(svinfo.m_proxyport != 0)
					{
						pp.szFSIP = MyUtils.getIPString(su.sip);
						pp.fspt = svinfo.m_proxyport;
		 				pp.vct = 1;
		 		 }
		 		 else
		 		 {
					 if(condition==2)
					 {
						 pp.szFSIP = MyUtils.getIPString(su.sip);
						 pp.fspt = svinfo.m_proxyport;
						 pp.vct = 1;
					 }
					 else
		  			 {
		 				int ipvector[] = network.getMyIPs();
		 				byte[] szip;   
		 				if(ipvector!=null)
						{
		 					int i=0;
		 					for(i=0;i<ipvector.length;i++)
							{
		 						szip = MyUtils.int2bytearray(ipvector[i]);
		 						if(dip.equals(MyUtils.getIPString(szip)))
								{
		 							pp.vct = 0;
		 							break;
		 						}
		 					}
		 					if(i==ipvector.length)
							{
		 						for(i=0;i<ipvector.length;i++)
								{
		 							szip = MyUtils.int2bytearray(ipvector[i]);
		 							boolean flag = network.needProxyV4(szip, devinfo.dip);
		 							if(flag == false)
									{						
		 								pp.szTempIP = MyUtils.getIPString(su.sip);
										 pp.szFSIP = pp.szTempIP;
		 								pp.vct = 4;
		 								break;
		 							}
		 						}
		 					}
		 					if(i==ipvector.length)
		 					{
		 						pp.vct = 0;
		 					}
		 				}
		 			}
		 		 }
		        break;
		     case 2:
		     	 if(svinfo.m_proxyport != 0)
		     	 {
		     	 	 pp.szFSIP = MyUtils.getIPString(su.sip);
		     	 	pp.fspt = svinfo.m_proxyport;
		  	 	 	pp.vct = 1;
		  	}
		  	else
		  	{
		  		 pp.szFSIP = MyUtils.getIPString(su.sip);
		  		pp.fspt = svinfo.m_proxyport;
		  	 	pp.vct = 1;			
		  	}
		       break;
		    case 3:
		    	pp.vct = 0;
		    	break;
		    case 4:
		   	 if(svinfo.m_proxyport != 0)
		   	 {
		   	 	 pp.szFSIP = su.szServerIPv6;
		   	 	pp.fspt = svinfo.m_proxyport;
		   	 	pp.vct = 1;
		   	}
		   	 else
		   	 {
		   	 	 if(condition == 2)
					 {
						 pp.szFSIP = MyUtils.getIPString(su.sip);
						 pp.fspt = svinfo.m_proxyport;
						 pp.vct = 1;
					 }
		 			 else
		  			 {
		 				byte[][] ipvector = network.getMyIPs_v6();
		 				String[] szipV6vector = network.getMyLocalIP_v6();
		 				byte[] szip;  
		 				String szipV6;
		 				if(ipvector!=null)
						{
		 					int i=0;
		 					for(i=0;i<ipvector.length;i++)
		 					{
		 						szipV6 = szipV6vector[i];
		 						if(dip_v6.equals(szipV6))
								{
		 							pp.vct = 0;
		 							break;
		 						}		
		 					}
		 					if(i==ipvector.length)
		 					{
		 						for(i=0;i<ipvector.length;i++)
								{
		 							szip = ipvector[i];
									szipV6 = szipV6vector[i];
		 							boolean flag = network.needProxyV6(szip, devinfo.dip);
		 							if(flag == false)
									{						
		 								pp.szTempIP = su.szServerIPv6;
										pp.szFSIP = pp.szTempIP;
		 								pp.vct = 4;
		 								break;
		 							}
		 						}
		 					}
		 					if(i==ipvector.length)
		 					{
		 						pp.vct = 0;
		 					}
		 				}
		 			}        	
		     	}
		      break;
	       case 0:
		 		 pp.vct = 0;
		 	break;
		case 5:
		   	if(svinfo.m_proxyport != 0)
		   	{
		   		 pp.szFSIP = su.szServerIPv6;
		   		pp.fspt = svinfo.m_proxyport;
		 	 	 	pp.vct = 1;
		 	}
		 	else
		 	{
		 		 pp.szFSIP = su.szServerIPv6;
		 		pp.fspt = svinfo.m_proxyport;
		 	 	 	pp.vct = 1;
		 	}
		 	break;
			default:
		  		break;
			}
			
			pp.httpsPort = svinfo.m_httpsport;
			pp.szHttpsIP = pp.szFSIP;	
			
			if(condition==1)
			{
				if (pp.vct == 0)
				{
					if(pp.proxytype==0)
					{
						pp.szFSIP = MyUtils.getIPString(su.sip);
						pp.fspt = svinfo.m_proxyport;
						pp.vct = 1;
					}	
					else if(pp.proxytype==3)
					{
						pp.szFSIP = su.szServerIPv6;
						pp.fspt =  svinfo.m_proxyport;
						pp.vct = 1;
					}
				}
			}
			
		}
		else
		{
			ExchangeServerInfo subinfo = exchangemanager.getOnlineExchangeServer(svid);
	
			if(subinfo==null)
			{
				subinfo = exchangemanager.getMasterServerInfo();
				if(subinfo.serverstatus==0)
					subinfo = exchangemanager.getSubstituteMasterServerInfo();
				if(subinfo.m_ID.equals(this.szLocalServerID) || subinfo.serverstatus==0)
					subinfo = exchangemanager.getLocalServerInfo();
			}
			String su_v4_ip = MyUtils.getIPString(su.sip);
			String svr_v4_ip = MyUtils.getIPString(subinfo.serverip);
			pp = network.needProxy(su.sip, subinfo.serverip, su.sip_v6, subinfo.serverip_v6, 0);
			boolean istrans = false;
			switch(pp.proxytype)
			{
				case 0:  //ipv4
					istrans = network.needProxyV4(subinfo.serverip, devinfo.dip);
					if(subinfo.m_proxyflag==1)	
						istrans = true;

					if(istrans)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt = subinfo.m_proxyport;
						pp.vct = 1;
					}
					else
						pp.vct = 0;
		       	break;
		     case 1:
		     case 2:
		     {
		    	 ExchangeServerInfo locinfo = exchangemanager.getLocalServerInfo();
		    	 pp.szFSIP = su.szServerIP;
		    	 pp.fspt = locinfo.m_proxyport;
		    	 if(network.needBridge(subinfo.serverip, subinfo.m_ServerRole))
		    	 {
		    		 ExchangeServerInfo mserver = exchangemanager.getMasterServerInfo();
		    		 if(mserver.serverstatus==0)  
		    			mserver = exchangemanager.getSubstituteMasterServerInfo();           			     		 
		    		 
		    		 pp.szMSIP = mserver.m_IP;
		    		 pp.mspt = mserver.m_proxyport;
		    		 pp.szSSIP = subinfo.m_IP;
		    		 pp.sspt = subinfo.m_proxyport;
		    		 pp.vct = 3;
		    	}
		    	else
		    	{
					pp.szSSIP = subinfo.m_IP;
					pp.sspt = subinfo.m_proxyport;
		    		pp.vct = 2;
		    	}
		       	break;
		     }
		     case 3:
					istrans = network.needProxyV6(subinfo.serverip, devinfo.dip);
					if(subinfo.m_proxyflag==1)	
						istrans = true;

					if(istrans)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt = subinfo.m_proxyport;
						pp.vct = 1;
					}
					else
						pp.vct = 0;
		       	break;
		 	case 4:
		 	case 5:
		 	{
			   ExchangeServerInfo locinfo = exchangemanager.getLocalServerInfo();
			   pp.szFSIP = su.szServerIPv6;
			   pp.fspt = locinfo.m_proxyport;
				  if(network.needBridge(subinfo.serverip, subinfo.m_ServerRole))
				  {
					ExchangeServerInfo mserver = exchangemanager.getMasterServerInfo();
					if(mserver.serverstatus == 0)
					  mserver = exchangemanager.getSubstituteMasterServerInfo();
					pp.szMSIP = mserver.m_IP;
					pp.mspt = mserver.m_proxyport;
					pp.szSSIP = subinfo.m_IP;
					pp.sspt = subinfo.m_proxyport;
					pp.vct = 3;
				}
				else
				{
					pp.szSSIP = subinfo.m_IP;
					pp.sspt = subinfo.m_proxyport;
					pp.vct = 2;
				}
			 break;
		 	}
			 default:
			        		
			        	break;	        		
			}
			
			pp.httpsPort = subinfo.m_httpsport;
			pp.szHttpsIP = subinfo.m_IP;
					
			if(condition==1)
			{
				if (pp.vct == 0)
				{
					if(pp.proxytype==0)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt =  subinfo.m_proxyport;
						pp.vct = 1;
					}	
					else if(pp.proxytype==3)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt =  subinfo.m_proxyport;
						pp.vct = 1;
					}
				}
			}
		}
		return pp;
	}
	
	@Override
	public GenericDevInfo i2cGetGenericDeviceInstallInfo(String uid)
	{
		return genericmanager.getOnlineGenericDevice(uid);
	}
	
	@Override
	public GenericDevInfo i2cGetMonitorGenericDevice(String uid)
	{
		return genericmanager.getMonitGenericDevice(uid);
	}
	
	@Override
	public GenericDevInfo i2cGetOnlineGenericDevice(String uid)
	{
		return genericmanager.getOnlineGenericDevice(uid);
	}

	@Override
	public Object[] i2cGetOnlineGenericDevices()
	{
		return genericmanager.getOnlineGenericDevices();
	}

	@Override
	public int i2cCheckRegisteredGenericDevice(String devip, int dtype, String dsubtype)
	{
		Object[] objects = genericmanager.getGenericDevices();
		if(objects!=null)
		{
			for(int i=0; i<objects.length; i++)
			{
				GenericDevInfo devinfo = (GenericDevInfo)objects[i];
				if(devip.equalsIgnoreCase(devinfo.m_IP) && dtype==devinfo.m_iType && dsubtype.equalsIgnoreCase(devinfo.m_subType))
					return 3;
				else if(devip.equalsIgnoreCase(devinfo.m_IP) && dtype==devinfo.m_iType)
					return 2;
				else if(devip.equalsIgnoreCase(devinfo.m_IP))
					return 1;
			}
		}
		return 0;
	}
	
	@Override
	public ArrayList<Session> i2cGetAllOnlineSessions(int sessionuid)
	{	
		ArrayList<Session> arraysessions = null;
		arraysessions=new ArrayList<Session>();
		Session usp = this.sessionmanager.getSession(sessionuid);
		if(usp==null)
		{
			DebugCenter.putDebug("Current session is timed out or logged out when get online sessions - uid: "+sessionuid, 1);
			return null;
		}
		usp.szServerID = this.szLocalServerID;
		arraysessions.add(usp);
		Object[] objarray = this.sessionmanager.getActiveSessions();
		Session su = null;
		if(objarray!=null && objarray.length>0)
		{
			for(int i=0; i<objarray.length; i++)
			{
				su = (Session)objarray[i];
				if(su.ut==0 || su.uid == sessionuid)
					continue;
				su.szServerID = this.szLocalServerID;
				arraysessions.add(su);
			}
		}
		objarray = this.exchangemanager.getOnlineExchangeServers();
		Session subinfo = null;
		if(objarray!= null && objarray.length>0)
		{
			for(int i=0; i<objarray.length; i++)
			{
				ExchangeServerInfo esi = (ExchangeServerInfo)objarray[i];
				Object[] sessarray = esi.getActiveSessions();
				if(sessarray!=null && sessarray.length>0)
				{
					for(int j=0; j<sessarray.length; j++)
					{
						subinfo = (Session)sessarray[j];
						if(subinfo!=null && subinfo.ut!=0)
						{
							subinfo.szServerID = esi.m_ID;
							arraysessions.add(subinfo);
						}						
					}
				}
			}
		}
		return arraysessions;
	}
	
	@Override
	public ArrayList<MessageRecord> i2cGetMyMessageBoard(int sessionuid)
	{		
		ArrayList<MessageRecord> arraymessage = new ArrayList<MessageRecord>();
		Session usp = sessionmanager.getSession(sessionuid);
		if(usp!=null)
			arraymessage = usp.getMessageBoard();
		else
		{
			DebugCenter.putDebug("Current session is timed out or logged out when get message board - uid: "+sessionuid, 1);
		}
		return arraymessage;
	}
	
	@Override
	public void i2cClearMyMessageBoard(int sessionuid)
	{
		Session usp = sessionmanager.getSession(sessionuid);
		if(usp!=null)
			usp.clearMessageBoard();
	}
	
	@Override
	public int i2cGetNewMessageFlag(int sessionuid)
	{
		int flag = 0;
		Session usp = sessionmanager.getSession(sessionuid);
		if(usp!=null)
			flag = usp.getNewMessageFlag();
		return flag;
	}
	
	@Override
	public ArrayList<MessageRecord> i2cSendMessage2OnineUser(String senderinfo, String usernames, String message)
	{
		String[] szsender = senderinfo.split("@");
		String[] szuname = usernames.split(",");
		String[] szmcon = message.split(String.valueOf((char)127));
		int uid = Integer.parseInt(szsender[0]);
		String svid = szsender[1];
		boolean toexchange = false;
		ArrayList<MessageRecord> arraymessage = new ArrayList<MessageRecord>();
		
		String dt = MyUtils.getCurrentDateTime();
		String mt = szmcon[1];
		MessageRecord instm = new MessageRecord(senderinfo, usernames, mt, dt);
		String si = "";
		Session su = this.sessionmanager.getSession(uid);
		if(su!=null)
		{
			Session sess = null;
			si = su.getUsername()+"@"+su.getClientIP();
			instm.ownerflag = true;
			instm.senderinfo = si;
			su.appendOneMessage(instm, 0);
			arraymessage = su.getMessageBoard();
			MessageRecord tm = new MessageRecord(senderinfo, usernames, mt, dt);
			tm.senderinfo = si;  
			for(int i=0; i<szuname.length; i++)
			{
				String[] szlname = szuname[i].split("@");
				int ruid = Integer.parseInt(szlname[0]);
				svid = szlname[1];
				if(svid.equals("00000000"))
				{
					//broadcast to every local session except the sender
					Object[] objarray = this.sessionmanager.getActiveSessions();
					if(objarray!=null)
					{
						for(int j=0; j<objarray.length; j++)
						{
							sess = (Session)objarray[j];
							if(sess.uid==uid)
								continue;							
							sess.appendOneMessage(tm, 1);
						}
					}
					toexchange = true;
					break;
				}
				else
				{
					if(this.exchangemanager.isLocalExchangeServer(svid))
					{
						sess = this.sessionmanager.getSession(ruid);
						if(sess!=null)
							sess.appendOneMessage(tm, 1);
					}
					else
					 toexchange = true;
				}
			}
			//transmit to exchange
			if(toexchange==true && this.exchangemanager.getOnlineExchangeServers()!=null)
			{
				ExchangeServerInfo ei = this.exchangemanager.getLocalServerInfo();
				byte[] m = new byte[message.getBytes().length];
				byte[] ss = new byte[senderinfo.getBytes().length];
				byte[] uu = new byte[usernames.getBytes().length];
				ss = senderinfo.getBytes();
				uu = usernames.getBytes();
				try
				{
					m = message.getBytes("UTF-8");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				} 
				int bcsize = ss.length+2+uu.length+2+m.length+2;
				int bcr = 0;
				byte[] bc = new byte[bcsize];
				bc[bcr++] = (byte)((ss.length>>8)&0xFF);
				bc[bcr++] = (byte)((ss.length)&0xFF);
				System.arraycopy(ss, 0, bc, bcr, ss.length);
				bcr+=ss.length;
				bc[bcr++] = (byte)((uu.length>>8)&0xFF);
				bc[bcr++] = (byte)((uu.length)&0xFF);
				System.arraycopy(uu, 0, bc, bcr, uu.length);
				bcr+=uu.length;
				bc[bcr++] = (byte)((m.length>>8)&0xFF);
				bc[bcr++] = (byte)((m.length)&0xFF);
				System.arraycopy(m, 0, bc, bcr, m.length);
				bcr+=m.length;
				this.exchangemanager.updateRealtimeData2CCServers(ei, ManagerConstants.RTD_CHAT_MESSAGE, bcsize, bc);
			}
		}
		else
		{
			DebugCenter.putDebug("Current session is timed out or logged out when send message board - uid: "+uid, 1);
		}
		return arraymessage;	
	}
	
	@Override
	public void e2cChatMessageExchange(ExchangeServerInfo esi, byte[] datacontent, boolean fromclient)
	{
		int curp = 0;
		int len,mlen;	
		byte[] mt,ss,uu;	
		String sender,usernames,ctstring,mtstring;
		//get real data
		if(datacontent==null || curp+2>datacontent.length)
			return;
		len = (int)ProtocolData.ntohs(datacontent, curp)&0xffff;
		curp+=2;
		if(len>datacontent.length-curp)
			return;
		ss = new byte[len];
		System.arraycopy(datacontent, curp, ss, 0, len);
		curp+=len;
		sender = new String(ss);
		
		if(curp+2>datacontent.length)
			return;
		len = (int)ProtocolData.ntohs(datacontent, curp)&0xffff;
		curp+=2;
		if(len>datacontent.length-curp)
			return;
		uu = new byte[len];
		System.arraycopy(datacontent, curp, uu, 0, len);
		curp+=len;
		usernames = new String(uu);
		
		if(curp+2>datacontent.length)
			return;
		mlen = (int)ProtocolData.ntohs(datacontent, curp)&0xffff;
		curp+=2;
		if(mlen>datacontent.length-curp)
			return;
		mt = new byte[mlen];
		System.arraycopy(datacontent, curp, mt, 0, mlen);
		curp+=mlen;		
		String m = "";
		try
		{
			m = new String(mt,"UTF-8");  
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		String[] szmcon = m.split(String.valueOf((char)127));
		if(szmcon.length<2)
			return;
		ctstring = szmcon[0];
		mtstring = szmcon[1];
		
		String[] szsender = sender.split("@");
		String[] szuname = usernames.split(",");
		if(szsender.length<2)
			return;
		int uid;
		try
		{
			uid = Integer.parseInt(szsender[0]);
		}
		catch(NumberFormatException e)
		{
			return;
		}
		String svid = szsender[1];
		boolean toexchange = false;
		
		MessageRecord instm = new MessageRecord(sender, usernames, mtstring, ctstring);
		Session usp = null;
		ExchangeServerInfo exi = this.exchangemanager.getOnlineExchangeServer(svid);
		if(exi!=null)
		{
			usp = exi.getSession(uid);
			if(usp!=null)
			{
				String si = usp.getUsername()+"@"+usp.getClientIP();
				instm.senderinfo = si;
			}
		}
		Session sess = null;
		for(int i=0; i<szuname.length; i++)
		{
			String[] szlname = szuname[i].split("@");
			if(szlname.length<2)
				continue;
			try
			{
				uid = Integer.parseInt(szlname[0]);
			}
			catch(NumberFormatException e)
			{
				continue;
			}
			svid = szlname[1];
			if(svid.equals("00000000"))
			{
				Object[] objarray = this.sessionmanager.getActiveSessions();
				if(objarray!=null)
				{
					for(int j=0; j<objarray.length; j++)
					{
						sess = (Session)objarray[j];
						sess.appendOneMessage(instm, 1);
					}
				}
				toexchange = true;
				break;
			}
			else
			{
				if(this.exchangemanager.isLocalExchangeServer(svid))
				{
					sess = this.sessionmanager.getSession(uid);
					if(sess!=null)
				 		sess.appendOneMessage(instm, 1);
				}
				else
					toexchange = true;
			}
		}
		if(fromclient)
		{
			this.exchangemanager.updateRealtimeData2CCServers(esi, ManagerConstants.RTD_CHAT_MESSAGE, datacontent.length, datacontent);  
		}
	}
	


	
	
	

	

	//locked port id -> LockPortInfo
	

	private byte[] redundantCCServersBuf = null;

	/*i2cLockPortStatus
	 * CC receives a request to lock ports
	 *
	 * Para:
	 *   lockingPortID	- id list of locking ports, with '\n' seperator
	 *   expiration		- expiration time
	 *
	 * Return:
	 *   0	- Success: ports are locked and broadcast to all other CC servers
	 *   -1	- Failure: there are port(s) being locked already
	 */
	@Override
	public int i2cLockPortStatus(String lockingPortID, int expiration) {
		String lockPorts = "";
		// Ids are '\n' separated and empty pieces are skipped; the first id that is already in the
		// map ends the call with -1, and the broadcast below is not reached.
		String IDs[] = lockingPortID.split("\n");
		if (IDs != null && IDs.length > 0) {
			for (int i = 0; i < IDs.length; i++) {
				if (IDs[i].length() > 0) {
					LockPortInfo lpi = new LockPortInfo(IDs[i], expiration);
					if (lockportmap.get(IDs[i]) != null)
					{
						return -1;
					}
					lockportmap.put(IDs[i], lpi);
					devStatusMgr.WaitStChange(IDs[i], 1);
					// Each port adds "id\nexpiration\n", so the receiver can read id/expiration
					// pairs. For example, "A\nB" with expiration 30 gives "A\n30\nB\n30\n".
					lockPorts = lockPorts + IDs[i] + "\n" + expiration + "\n";
				}
			}
		}
		//broadcast infor to all other exchange servers
		if (lockPorts.length() > 0) {
			DebugCenter.putDebug("***Lock Port: " + lockPorts.replace("\n", " "), 2);
			ExchangeServerInfo localServer = exchangemanager.getLocalServerInfo();

			//is lock, add 1 to lockPorts.getBytes().length
			byte[] szData = new byte[1 + lockPorts.getBytes().length];
			int pos = 0;
			szData[pos] = 1;
			pos++;
			System.arraycopy(lockPorts.getBytes(), 0, szData, pos, lockPorts.getBytes().length);
			// Type 5 is the same code that e2cLockUnlockPortStatus relays, so locks and unlocks
			// share one message kind and differ only by the flag byte.
			exchangemanager.updateRealtimeData2CCServers(localServer, ManagerConstants.RTD_LOCK_UNLOCK, szData.length, szData);
		}
		return 0;
	}

	/*i2cUnlockPortStatus
	 * CC receives a request to unlock ports
	 *
	 * Para:
	 *   unlockingPortID	- id list of unlocking ports, with '\n' seperator
	 *
	 * Return:
	 *   0	- Success: ports are unlocked and broadcast to all other CC servers
	 */
	@Override
	public int i2cUnlockPortStatus(String unlockingPortID) {
		String unlockPorts = "";
		String IDs[] = unlockingPortID.split("\n");
		if (IDs != null && IDs.length > 0) {
			for (int i = 0; i < IDs.length; i++) {
				if (IDs[i].length() > 0) {
					lockportmap.remove(IDs[i]);
					devStatusMgr.WaitStChange(IDs[i], 0);
					// Expiration is sent as 0 only to keep the id/expiration pair shape that
					// e2cLockUnlockPortStatus expects.
					unlockPorts = unlockPorts + IDs[i] + "\n" + 0 + "\n";
				}
			}
		}
		if (unlockPorts.length() > 0) {
			DebugCenter.putDebug("***Unlock Port: " + unlockPorts.replace("\n", " "), 2);
			ExchangeServerInfo localServer = exchangemanager.getLocalServerInfo();
			//first byte is lock flag 0 (unlock), followed by the port list
			byte[] szData = new byte[1 + unlockPorts.getBytes().length];
			int pos = 0;
			szData[pos] = 0;
			pos++;
			System.arraycopy(unlockPorts.getBytes(), 0, szData, pos, unlockPorts.getBytes().length);
			exchangemanager.updateRealtimeData2CCServers(localServer, ManagerConstants.RTD_LOCK_UNLOCK, szData.length, szData);
		}
		return 0;
	}

	/*i2cCheckPortLockStatus
	 * CC gets checking port lock status
	 *
	 * Para:
	 *   PortID	- port id to check
	 *
	 * Return:
	 *   true	- Port is locked
	 *   false	- Port NOT locked
	 */
	@Override
	public boolean i2cCheckPortLockStatus(String PortID) {

		// An entry counts as locked until checkLockPortExpire removes it, even if its expiry time
		// has already passed.
		if (lockportmap.get(PortID) != null)
		{
			return true;
		}

		return false;
	}

	/*checkLockPortExpire
	 * CC checks locked port expiration and release expired ones, write to debugCenter
	 *
	 * Para:
	 *
	 * Return:
	 *   0	- Success
	 */
	private int checkLockPortExpire() {
		String expiredLockPortIDs = "";
		Object[] lockportArray;
		LockPortInfo pi;
		String temppi;
		int i;
		synchronized (lockportmap)
		{
			// Iterating over a snapshot array lets entries be removed from the map inside the loop
			// without disturbing the iteration.
			lockportArray = lockportmap.values().toArray();
			if (lockportArray != null && lockportArray.length > 0) {
				for (i = 0; i < lockportArray.length; i++) {
					//check if expire
					pi = (LockPortInfo)lockportArray[i];
					if (pi != null)
					{
						temppi = pi.portid;
						if (pi.IsLockExpired()) {
							//expired, remove from lockportMap
							lockportmap.remove(temppi);
							devStatusMgr.WaitStChange(temppi,0);
							expiredLockPortIDs = expiredLockPortIDs + temppi + " ";
						}
					}
				}
			}
		}

		if (expiredLockPortIDs.length() > 0) {
			DebugCenter.putDebug("***Lock Port Expired: " + expiredLockPortIDs, 2);
		}

		return 0;
	}

	/*setLockingPortInfo
	 * CC set static locking port information, with existing timestamp and expiration
	 *
	 * Para:
	 *   data	- Received locking port list data
	 *
	 * Return:
	 *   none
	 */
	@Override
	public void setLockingPortInfo(ProtocolData data) {
		// Need at least the 8 skipped header bytes plus the 2-byte list length before anything is
		// read.
		if (data.buf == null || data.curpos < 0 || data.buf.length - data.curpos < 8 + 2) {
			System.out.println("Invalid port locking status data received");
			return;
		}
		byte[] pad = new byte[8];
		System.arraycopy(data.buf, data.curpos, pad, 0, 8);
		data.curpos += 8;

		//the message body is 8 bytes, then the list length, then port/expire/timestamp entries
		int LockPortListLen = (int)ProtocolData.ntohs(data.buf, data.curpos) & 0xFFFF;
		data.curpos += 2;
		if (LockPortListLen > data.buf.length - data.curpos) {
			System.out.println("Invalid port locking list length: " + LockPortListLen);
			return;
		}

		//next is lock port
		byte[] IPAndPortListData = new byte[LockPortListLen];
		System.arraycopy(data.buf, data.curpos, IPAndPortListData, 0, LockPortListLen);

		String szIPAndPort = new String(IPAndPortListData);

		if (szIPAndPort != null)
		{
			String[] ipAndPortArray = szIPAndPort.split("\n");
			if (ipAndPortArray != null && ipAndPortArray.length > 0) {
				// Entries are id/expire/timestamp triples as built by getStaticLockingPortList; a
				// trailing incomplete triple is ignored. For example, 7 lines give 2 entries.
				int count = ipAndPortArray.length / 3;
				int ii=0;
				for (int i = 0; i < count; i++) {
					String portid;
					int expire;
					long timestamp;
					try {
						portid = ipAndPortArray[ii++];
						expire = Integer.parseInt(ipAndPortArray[ii++]);
						timestamp = Long.parseLong(ipAndPortArray[ii++]);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Exception when processing set port locking status: " + szIPAndPort.replace("\n", " "));
						// A bad number stops parsing, but the entries before it have already been
						// stored.
						return;
					}
					LockPortInfo lpi = new LockPortInfo(portid, expire);
					// The sender's timestamp replaces the local one, so expiry is counted from the
					// original lock time, not from receipt.
					lpi.updateTimestamp(timestamp);
					lockportmap.put(portid, lpi);
					devStatusMgr.WaitStChange(portid, 1);
				}
			}
		}
	}

	/*getStaticLockingPortList
	 * CC gets static locking port information, for info send out
	 *
	 * Para:
	 *   ServerID	- local Server ID
	 *
	 * Return:
	 *   byte array	- The static list for locking port information
	 */
	@Override
	public byte[] getStaticLockingPortList(String ServerID) {
		// Output is "id\nexpire\ntimestamp\n" per locked port, the format setLockingPortInfo
		// reads; ServerID does not affect it, and an empty map gives an empty array.
		String lockedPortList = "";
		LockPortInfo pi;
		Object[] lockportArray;
		int i;
		synchronized (lockportmap)
		{
			lockportArray = lockportmap.values().toArray();
			{
				if (lockportArray != null && lockportArray.length > 0) {
					for (i = 0; i < lockportArray.length; i++) {
						pi = (LockPortInfo)lockportArray[i];
						if (pi != null)
						{
							lockedPortList = lockedPortList + pi.portid + "\n";
							lockedPortList = lockedPortList + String.valueOf(pi.expire) + "\n";
							lockedPortList = lockedPortList + String.valueOf(pi.timestamp) + "\n";
						}
					}
				}
			}
		}
		return lockedPortList.getBytes();
	}

	/*e2cLockUnlockPortStatus
	 * CC gets information form other CC servers to lock/unlock lock ports
	 *
	 * Para:
	 *   server	- Who sent out the lock/unlock information
	 *   buf	- the data received
	 *   IsFromRemoteServer	- whether to pass the data on to the other CC servers
	 * Return:
	 *   none
	 */
	@Override
	public void e2cLockUnlockPortStatus(ExchangeServerInfo server, byte[] buf, boolean IsFromRemoteServer) {

		int pos = 0;
		// Flag 0 means unlock, and any other value means lock; buf must hold at least this flag
		// byte.
		int locked_status = buf[pos];
		pos++;

		byte[] lockportBuf;
		lockportBuf = new byte[buf.length - 1];
		System.arraycopy(buf, pos, lockportBuf, 0, buf.length - 1);

		String szIPAndPort = new String(lockportBuf);

		if (szIPAndPort != null)
		{
			String []ipAndPortArray = szIPAndPort.split("\n");
			if (ipAndPortArray != null && ipAndPortArray.length > 0) {
				// Pairs of id and expiration; an odd trailing line is ignored.
				int count = ipAndPortArray.length / 2;
				int i=0;
				for (int j = 0; j < count; j++) {
					String portid;
					int expire;
					try {
						portid = ipAndPortArray[i++];
						expire = Integer.parseInt(ipAndPortArray[i++]);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Exception when processing lock/unlock port status: " + szIPAndPort);
						return;
					}
					LockPortInfo lpi = new LockPortInfo(portid, expire);
					if (locked_status == 0)
					{
						//unlock the port
						lockportmap.remove(portid);
						devStatusMgr.WaitStChange(portid, 0);
					}
					else
					{//lock port
						lockportmap.put(portid, lpi);
						devStatusMgr.WaitStChange(portid, 1);
					}
				}

				if (locked_status == 0)
				{
					DebugCenter.putDebug("***Unlock Port from Remote: " + szIPAndPort.replace("\n", " "), 2);
				}
				else

				{
					DebugCenter.putDebug("***Lock Port from Remote: " + szIPAndPort.replace("\n", " "), 2);
				}
			}

			//broad cast to other ccs
			if (IsFromRemoteServer)
			{
				// The original buffer, flag byte included, is forwarded unchanged with the same
				// type 5.
				exchangemanager.updateRealtimeData2CCServers(server, ManagerConstants.RTD_LOCK_UNLOCK, buf.length, buf);
			}
		}
	}

	/*i2cSetRedundantCCServers
	 * CC sets Redundant Controller Center Servers information to devices
	 *
	 * Para:
	 *   includeNIO	- not used
	 *
	 * Return:
	 *   return 0 for success.
	 */
	@Override
	public int i2cSetRedundantCCServers(int includeNIO)
	{
		byte[] buf = getRedundantCCServers();
		// Arrays.equals also handles the first call, when the cached buffer is still null; an
		// unchanged list touches no devices.
		if (Arrays.equals(buf, redundantCCServersBuf))
		{
			DebugCenter.putDebug("No change with the Redundant CC Servers.", 2);
			return 0;
		}
		else
		{
			redundantCCServersBuf = buf;
		}
		int pos;
		Object object;
		Object[] devices = devicemanager.getOnlineDevices();
		DeviceInformation di;
		if (devices != null) {
			for (pos = 0; pos < devices.length; pos++) {
				object = devices[pos];
				di = (DeviceInformation) object;
				// Only devices registered to this server are marked with updateFlag 1.
				if (di.registeredServID.equals(szLocalServerID))
				{
					di.updateFlag = 1;
				}
			}
		}

		return 0;
	}
	/*getRedundantCCServers
	 * CC gets Redundant Controller Center Servers in format of
	 * 		a. three zero bytes and the number of IP addresses
	 * 		b. [[length of IP][IP address][port]]
	 *
	 * Para:
	 *   none
	 *
	 * Return:
	 * 	 buffer data for the servers
	 */
	private byte[] getRedundantCCServers()
	{
		int bufLen = 4;
		// Starts at 1 for the local server, which always occupies index 0 of the per-server
		// arrays.
		int numOtherServers = 1;
		int myPort = 0;
		byte[] buf;
		String szDebug = "";


		ExchangeServerInfo mySelfServer = exchangemanager.getLocalServerInfo();
		Object[] otherServers = exchangemanager.getExchangeServers();
		if (otherServers != null) {
			numOtherServers = numOtherServers + otherServers.length;
		}

		String szMyIps;
		String szMyIPv4s="";
		int[] otherServerPort = new int[numOtherServers];

		String[][] retRunningIPList = new String[numOtherServers][];

		//local server ip
		szMyIps = mySelfServer.getRunningIPList();
		String[] ipv4Array = szMyIps.split("#");
		for (int ii = 0; ii < ipv4Array.length; ii++)
		{
			// Only addresses the network manager reports as local are kept for this server; the
			// address lists of the other servers are used as they are.
			if (network.isLocalHost(ipv4Array[ii]))
			{
				szMyIPv4s = szMyIPv4s + ipv4Array[ii];
				if (ii < (ipv4Array.length - 1))
				{
					szMyIPv4s = szMyIPv4s + "#";
				}
			}
		}
		otherServerPort[0] = mySelfServer.m_deviceport;
		retRunningIPList[0] = szMyIPv4s.split("#");
		int numRealServers = retRunningIPList[0].length;
		szDebug = "Server_1: " + szMyIPv4s + " Port:" + mySelfServer.m_deviceport + "; ";
		for (int i = 1; i < numOtherServers; i++) {
			ExchangeServerInfo esi;
			esi = (ExchangeServerInfo)otherServers[i-1];
			// A server with no running IPs gets port 0, which both later loops use to skip it.
			if (esi.getRunningIPList().length() == 0) {
				otherServerPort[i] = 0;
			}
			else
			{
				otherServerPort[i] = esi.m_deviceport;
				retRunningIPList[i] = esi.getRunningIPList().split("#");
				numRealServers += retRunningIPList[i].length;
			}
			szDebug = szDebug + "Server_" + (i+1) +": " + esi.getRunningIPList() + " Port:" + esi.m_deviceport + "; ";
		}

		DebugCenter.putDebug("Redundant CC Servers, " + szDebug, 2);
		int arraySize = numRealServers;

		int iPArrayLen[] = new int[arraySize];
		byte[][] iPArray = new byte[arraySize][];

		int vPosition = 0;
		for (int j = 0; j < numOtherServers; j++) {
			if (otherServerPort[j] != 0) {
				for (int k = 0; k < retRunningIPList[j].length; k++) {
					iPArrayLen[vPosition] = retRunningIPList[j][k].getBytes().length;
					iPArray[vPosition] = retRunningIPList[j][k].getBytes();
					vPosition++;
				}
			}
		}

		for (int ii = 0; ii < arraySize; ii++)
		{
			bufLen += 1 + iPArrayLen[ii] + 2;
		}
		buf = new byte[bufLen];
		vPosition = 0;

		//header: three zero bytes, then the number of IP addresses
		buf[vPosition++] = 0;
		buf[vPosition++] = 0;
		// myPort is never changed from 0, so this byte is always zero.
		buf[vPosition++] = (byte)((myPort) & 0xff);
		// The count is stored in one byte, so only its low 8 bits are sent.
		buf[vPosition++] = (byte)(numRealServers & 0xff);

		int m = 0;
		for (int j = 0; j < numOtherServers; j++) {
			if (otherServerPort[j] != 0) {
				for (int k = 0; k < retRunningIPList[j].length; k++) {
					buf[vPosition++] = (byte)(iPArrayLen[m] & 0xff);
					System.arraycopy(iPArray[m], 0, buf, vPosition, iPArrayLen[m]);
					vPosition += iPArrayLen[m];
					m++;
					// Port is big-endian: 5000 (0x1388) is written as 0x13, 0x88.
					buf[vPosition++] = (byte)((otherServerPort[j] >> 8) & 0xff);
					buf[vPosition++] = (byte)(otherServerPort[j] & 0xff);
				}
			}
		}
		return buf;
	}
	@Override
	public byte[] d2cGetRedundantCCServers(DeviceInformation dev)
	{
		// Unsupported model/firmware gets null; supported devices get the cached buffer, which
		// stays null until i2cSetRedundantCCServers has run once.
		if (!VersionManager.IsSupportRedundantCCServers(dev.getFamilyModelName(), dev.getFWVersion()))
		{
			return null;
		}
		else
		{
			return redundantCCServersBuf;
		}
	}

	@Override
	public Object[] g2cEnumerateCCServers() {
		Object[] gatewayServerList = null;
		int pos;
		GatewayCenter gc;
		if (network.szMyIPs != null)
		{
			// One enumerate request is sent per local address, spaced 100 ms apart, and the
			// replies collect in GatewayManager.
			for (pos=0;pos<network.szMyIPs.length;pos++)
			{
				gc = new GatewayCenter(network.szMyIPs[pos], 37213, 0);
				gc.enumerateServers();
				MyUtils.sleep(100);
			}
		}
		//wait for seconds
		MyUtils.sleep(5000);
		GatewayManager gm = GatewayManager.getInstance();
		gatewayServerList = gm.getOnlineGatewayServers();
		if (gatewayServerList != null) {
			int j;
			GatewayServerInfo gi;
			for (j=0;j<gatewayServerList.length;j++) {
				gi = (GatewayServerInfo) gatewayServerList[j];
				System.out.println((j+1) + ". " + "ServerName: " + gi.getName() + ", ServerIP: " + gi.getServerIP());
			}
		}
		//clear the list
		gm.clearOnlineGatewayServer();
		return gatewayServerList;
	}

	@Override
	public byte[] g2cGetLocalServerInfo() {
		//serialize the local server information

		ExchangeServerInfo myselfServer = exchangemanager.getLocalServerInfo();

		int offset = 0;
		int byteCount = 0;
		byte[] name=null, sversion=null, address=null, latitude=null, longitude=null, ipv6=null;
		byte[] ipv6_source;
		byte[] descrption = null;
		int nNameLength = 0, nDescriptionLength = 0, nAddressLength=0;
		int sVersionLength = 0, nLatitudeLength = 0, nLongitudeLength = 0;
		int nIPv6Length = 0;

		try {
			name = myselfServer.m_Name.getBytes("UTF-8");
			nNameLength = name.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		try {
			descrption = myselfServer.m_description.getBytes("UTF-8");
			nDescriptionLength = descrption.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		sversion = VersionManager.GetCCServerVersion().getBytes();
		sVersionLength = sversion.length;

		try {
			address = myselfServer.m_address.getBytes("UTF-8");
			nAddressLength = address.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		latitude = myselfServer.m_latitude.getBytes();
		nLatitudeLength = latitude.length;

		longitude = myselfServer.m_longitude.getBytes();
		nLongitudeLength = longitude.length;

		ipv6_source = myselfServer.m_IPv6.getBytes();
		ipv6 = ipv6_source;
		nIPv6Length = ipv6.length;

		// Fixed part is 31 bytes: id 8, IPv4 4, role 1, three ports 6, length fields
		// 2+2+1+2+1+1+1, map type 1 and proxy flag 1. g2cAddRemoteServerInfo reads the same
		// layout.
		byte[] writeIPbuf = new byte[8 + 4 + 1 + 6 + 2 + nNameLength + 2 + nDescriptionLength
		                  + 1 + sVersionLength + 2 + nAddressLength + 1 + nLatitudeLength
		                  + 1 + nLongitudeLength + 1 + 1 + 1 + nIPv6Length];

		// Exactly 8 bytes of the id are copied, so the id must encode to at least 8 bytes; any
		// extra bytes are dropped.
		System.arraycopy(myselfServer.m_ID.getBytes(), 0, writeIPbuf, offset, 8);
		offset += 8;

		try {
			// Only the first 4 address bytes are written, the IPv4 slot.
			System.arraycopy(InetAddress.getByName(myselfServer.m_IP).getAddress(),0,writeIPbuf,offset, 4);
			offset += 4;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}

		writeIPbuf[offset++] = (byte)(myselfServer.m_ServerRole & 0xff);
		byteCount = myselfServer.m_managerport;
		// Ports are written big-endian in 2 bytes: manager, https, then proxy.
		writeIPbuf[offset++] = (byte)((byteCount >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(byteCount & 0xff);

		byteCount = myselfServer.m_httpsport;
		writeIPbuf[offset++] = (byte)((byteCount >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(byteCount & 0xff);

		byteCount = myselfServer.m_proxyport;
		writeIPbuf[offset++] = (byte)((byteCount >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(byteCount & 0xff);

		writeIPbuf[offset++] = (byte)((nNameLength >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(nNameLength & 0xff);
		System.arraycopy(name, 0, writeIPbuf, offset, nNameLength);
		offset += nNameLength;

		writeIPbuf[offset++] = (byte)((nDescriptionLength >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(nDescriptionLength & 0xff);
		System.arraycopy(descrption, 0, writeIPbuf, offset, nDescriptionLength);
		offset += nDescriptionLength;

		// Version, latitude, longitude and IPv6 have 1-byte lengths, so only values up to 255
		// bytes keep a correct length. Name, description and address allow up to 65535 bytes.
		writeIPbuf[offset++] = (byte)(sVersionLength & 0xff);
		System.arraycopy(sversion, 0, writeIPbuf, offset, sVersionLength);
		offset += sVersionLength;

		writeIPbuf[offset++] = (byte)((nAddressLength >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(nAddressLength & 0xff);
		System.arraycopy(address, 0, writeIPbuf, offset, nAddressLength);
		offset += nAddressLength;

		writeIPbuf[offset++] = (byte)(nLatitudeLength & 0xff);
		System.arraycopy(latitude, 0, writeIPbuf, offset, nLatitudeLength);
		offset += nLatitudeLength;

		writeIPbuf[offset++] = (byte)(nLongitudeLength & 0xff);
		System.arraycopy(longitude, 0, writeIPbuf, offset, nLongitudeLength);
		offset += nLongitudeLength;

		writeIPbuf[offset++] = (byte)(myselfServer.m_maptype & 0xff);
		writeIPbuf[offset++] = (byte)(myselfServer.m_proxyflag & 0xff);

		writeIPbuf[offset++] = (byte)(nIPv6Length & 0xff);
		System.arraycopy(ipv6, 0, writeIPbuf, offset, nIPv6Length);
		offset += nIPv6Length;

		return writeIPbuf;
	}

	/*g2cAddRemoteServerInfo
	 * Parses remote server information and adds it to the online gateway server list
	 *
	 * Para:
	 *   addressIP   : 	IP address that get the data
	 *   buf		: 	The data that received
	 *
	 * Return:
	 *   none
	 */
	@Override
	public void g2cAddRemoteServerInfo(String addressIP, byte[] buf)
	{
		GatewayServerInfo gsi = new GatewayServerInfo();

		//ServerID
		int pos = 0;
		// The fixed 19 bytes (id, IPv4, role, three ports) are read outside the try, so a shorter
		// buffer throws to the caller.
		System.arraycopy(buf, pos, gsi.serverid, 0, 8);
		pos += 8;
		gsi.m_ID = new String(gsi.serverid);
		System.arraycopy(buf, pos, gsi.serverip_v4, 0, 4);
		gsi.m_IPv4 = MyUtils.getIPString(gsi.serverip_v4);
		pos += 4;

		// m_IP is the address the data came from, while m_IPv4 is the address the sender
		// advertised.
		gsi.m_IP = addressIP;
		try {
			gsi.serverip = InetAddress.getByName(addressIP).getAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}

		gsi.m_ServerRole = buf[pos++] & 0xFF;

		gsi.m_managerport = (int)ProtocolData.ntohs(buf, pos) & 0xFFFF;
		pos += 2;
		gsi.m_httpsport = (int)ProtocolData.ntohs(buf, pos) & 0xFFFF;
		pos += 2;
		gsi.m_proxyport = (int)ProtocolData.ntohs(buf, pos) & 0xFFFF;
		pos += 2;

		byte [] retData = null;
		try {
			// Position moves past the 2-byte length field even when getLNData returns null, so the
			// following fields stay aligned.
			retData = ProtocolData.getLNData(buf,pos,2,0xFFFF);
			pos += 2;
			if (retData!=null)
			{
				try {
					gsi.m_Name = new String(retData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pos += retData.length;
			}
			else
			{
				gsi.m_Name = "";
			}

			retData = ProtocolData.getLNData(buf,pos,2, 0xFFFF);
			pos += 2;
			if (retData!=null)
			{
				try {
					gsi.m_description = new String(retData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pos += retData.length;
			}
			else
			{
				gsi.m_description = "";
			}

			// Version has a 1-byte length and an upper limit of 128; a null result is replaced by
			// a placeholder.
			gsi.sversion = ProtocolData.getLNData(buf,pos,1, 128);
			pos+=1;
			if (gsi.sversion != null)
			{
				pos += gsi.sversion.length;
				gsi.szSVersion = new String(gsi.sversion);
			}
			else
			{
				gsi.szSVersion = "No Version Info";
				gsi.sversion = gsi.szSVersion.getBytes();
			}

			retData = ProtocolData.getLNData(buf,pos,2, 0xFFFF);
			pos += 2;
			if (retData != null)
			{
				try {
					gsi.m_address = new String(retData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pos += retData.length;
			}
			else
			{
				gsi.m_address = "";
			}

			int nlatitudelen = buf[pos++] & 0xFF;
			if (nlatitudelen > 0)
			{
				retData = new byte[nlatitudelen];
				System.arraycopy(buf, pos, retData, 0, nlatitudelen);
				pos += nlatitudelen;
				gsi.m_latitude = new String(retData);
			}
			else
			{
				gsi.m_latitude = "";
			}


			int nlongitudelen = buf[pos++] & 0xFF;
			if (nlongitudelen > 0)
			{
				retData = new byte[nlongitudelen];
				System.arraycopy(buf, pos, retData, 0, nlongitudelen);
				pos += nlongitudelen;
				gsi.m_longitude = new String(retData);
			}
			else
			{
				gsi.m_longitude = "";
			}

			gsi.m_maptype = buf[pos++]&0xFF;

			gsi.m_proxyflag = buf[pos++] & 0xFF;

			int nipv6len = buf[pos++]&0xFF;
			if (nipv6len > 0)
			{
				retData = new byte[nipv6len];
				System.arraycopy(buf, pos, retData, 0, nipv6len);
				gsi.m_IPv6 = new String(retData);
				pos +=nipv6len;
				// An IPv6 text that cannot be resolved throws into the catch below, and the server
				// is not added.
				gsi.serverip_v6 = InetAddress.getByName(gsi.m_IPv6).getAddress();
			}
			else
			{
				gsi.m_IPv6 = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		GatewayManager gm = GatewayManager.getInstance();
		gm.addOnlineGatewayServer(gsi);
	}


	
	//inner module
	
	
	
	
	
	
	
	//runnning info
	//this is server ID in CCS database
	


	@Override
	public SnmpAgentInfo getSnmpAgentInfo(int resetFlag) {			
		SnmpAgentInfo info = new SnmpAgentInfo();
		
		Server_info_SNMP snmpinfo = AD4Manager.getInstance().SNMPgetSettings();
		if (snmpinfo != null)
		{
			// The masks keep their bit values rather than 1: agtopt 3 gives v1v2cEnable 1 and
			// v3Enable 2, so test these fields for nonzero, never for 1.
			info.v1v2cEnable	= snmpinfo.getagtopt() & 1;
			info.v3Enable	= snmpinfo.getagtopt() & 2;
			if(info.v1v2cEnable==0 && info.v3Enable == 0){
				info.agentEnable = 0;
			}else{
				info.agentEnable = 1;
			}
			// trapEnable holds 0x4000 when that bit is set in trapopt, not 1.
			info.trapEnable		= snmpinfo.gettrapopt() & 0x4000;
			info.agentIP = "0.0.0.0";
			info.agentPort = snmpinfo.getagtPort();
			ArrayList<Server_info_SNMP.Server_info_SNMPagtC> comms = snmpinfo.getagtv12C();
			if(comms != null){
				for(int i=0; i<comms.size(); i++){
					info.AddOneCommunity(comms.get(i).getComm(),comms.get(i).getCommfltIP(),comms.get(i).getCommopt());
				}
			}
			ArrayList<Server_info_SNMP.Server_info_SNMPuser> users = snmpinfo.getagtv3usr();
			if(users != null){
				for(int i=0; i<users.size(); i++){
					if(users.get(i).getstatus()==1){
						info.AddOnev3User(users.get(i).getusrname(),users.get(i).getsclevel(),
								users.get(i).getauthptl(),users.get(i).getauthpsw(),
								users.get(i).getprivptl(),users.get(i).getprivpsw(),users.get(i).getfltIPs());	
					}
				}
			}
		}else{
			info.agentEnable	= 1;
			info.v1v2cEnable	= 1;
			info.v3Enable	= 1;
			info.agentIP = "0.0.0.0";
			info.agentPort = 161;
			info.AddOneCommunity("public","0.0.0.0", 2);
		}
		ExchangeServerInfo exchangeinfo = exchangemanager.getLocalServerInfo();

		info.sysDescr		= exchangeinfo.m_description;
		info.sysName		= exchangeinfo.m_Name;
		info.sysLocation	= exchangeinfo.m_address;		
		info.sysContact		= "Example Vendor Corp.";
		info.sysServices	= 10;			
		info.serverName		= exchangeinfo.m_Name;
		info.serverDescr	= exchangeinfo.m_description;
		info.serverRole		= exchangeinfo.m_ServerRole==0?"Master":"Slave";
				
		info.httpPort = exchangeinfo.m_httpport;
		info.httpsPort = exchangeinfo.m_httpsport;
		info.ccPort	= exchangeinfo.m_managerport;
		info.devicePort = exchangeinfo.m_deviceport;
		info.viewerPort = exchangeinfo.m_viewerport;
		info.proxyPort = exchangeinfo.m_proxyport;
			
		info.proxyEnable =   exchangeinfo.m_proxyport> 0 ? 1:0 ;
		info.proxyForce =  exchangeinfo.m_proxyflag ;
			
		// A positive resetFlag clears entry 4 of servicesStatus, which must already be allocated.
		if(resetFlag>0){
			this.servicesStatus[4]= 0;
		}
			
		return info;
	}

	@Override
	public ArrayList<ExchangeServerInfo> getServerList4SnmpAgent() {
		ArrayList<ExchangeServerInfo> servers = new ArrayList<ExchangeServerInfo>();
		ExchangeServerInfo localsvr ;
		ExchangeServerInfo svr;		
		ExchangeServerInfo remotesvr;
		
		localsvr = new ExchangeServerInfo();
		// The local entry is a new object, so setting its status and IP here leaves the exchange
		// manager's own record untouched.
		localsvr.copyServerInformation(exchangemanager.getLocalServerInfo());
		localsvr.serverstatus = 1;
		localsvr.m_IP = network.getMyLocalIPv4();
		servers.add(localsvr);
		
		Object []vals = exchangemanager.getExchangeServers();
		if(vals!=null){
			for(int i=0;i<vals.length;i++){
				svr= new ExchangeServerInfo();
				remotesvr = (ExchangeServerInfo)vals[i];
				svr.copyServerInformation(remotesvr);
				
				// For a server that is online, its live record overlays the stored copy.
				ExchangeServerInfo remotesvr_onlie = exchangemanager.getOnlineExchangeServer(remotesvr.m_ID);		
				if(remotesvr_onlie!=null){
					svr.updateServerInformation(remotesvr_onlie);
				}
				
				servers.add(svr);
			}
		}
			
		return servers;
	}

	@Override
	public ArrayList<Session> getSessionList4SnmpAgent() {
		ArrayList<Session> sessions = new ArrayList<Session>();
		Session aSession;
		
		Object []vals = sessionmanager.getActiveSessions();
		if(vals != null){
			for(int i=0;  i< vals.length; i++){
				aSession = (Session)vals[i];
				if(aSession.ut != 0){ //sessions whose ut is 0 are skipped
					sessions.add(aSession);
				}
			}
		}
		
		Object [] onlines = exchangemanager.getOnlineExchangeServers();
		ExchangeServerInfo info;
		if(onlines!=null){
			for(int i=0;i<onlines.length;i++){
				info = (ExchangeServerInfo)onlines[i];
				if(info!=null){
					vals = info.getActiveSessions();
					if(vals != null){
						for(int j=0;  j < vals.length;  j++){
							// Sessions from remote servers are added without the ut filter used
							// for local ones.
							sessions.add((Session)vals[j]);
						}
					}
				}
			}
		}
		
		
		return sessions;
	}

	@Override
	public SnmpManagerInfo getSnmpManagerInfo() {
		SnmpManagerInfo info = new SnmpManagerInfo();

		Server_info_SNMP snmpinfo =  AD4Manager.getInstance().SNMPgetSettings();
		if (snmpinfo != null){		
			info.v1v2cEnable	= snmpinfo.getmngopt() & 1;
			info.v3Enable	= snmpinfo.getmngopt() & 2;
			if(info.v1v2cEnable==0 && info.v3Enable == 0){
				info.trapRcvEnable = 0;
			}else{
				info.trapRcvEnable = 1;
			}
			// trapFwdEnable holds 0x2000 when that bit of mngopt is set, not 1.
			info.trapFwdEnable	= snmpinfo.getmngopt() & 0x2000;
			info.mngIP			= "0.0.0.0";
			info.mngPort		= snmpinfo.getmngPort();
			info.mngCommunity	= snmpinfo.getmngv12C();
			ArrayList<Server_info_SNMP.Server_info_SNMPuser> users = snmpinfo.getmngv3usr();
			if(users != null){
				for(int i=0; i<users.size(); i++){
					if(users.get(i).getstatus()==1){
						info.AddOnev3User(users.get(i).getusrname(),users.get(i).getsclevel(),
								users.get(i).getauthptl(),users.get(i).getauthpsw(),
								users.get(i).getprivptl(),users.get(i).getprivpsw());	
					}
				}
			}
		}else{
			info.trapRcvEnable	= 0;
			info.v1v2cEnable	= 0;
			info.v3Enable	= 0;

			info.trapFwdEnable	= 0;
			info.mngIP = "0.0.0.0";
			info.mngPort = 162;
			info.mngCommunity = "public";
		}
			
		// Entry 4 is cleared only on a reset, but entry 5 is cleared on every call.
		servicesStatus[5]= 0; 
		return info;
	}
	
	
	
	@Override
	public int SnmpSetServerName(String name)
	{
		ExchangeServerInfo sinfo= exchangemanager.getLocalServerInfo();
		Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, this.szLocalServerID);
		
		if(aServinfo!=null)
		{
			// The database and the agent's server table are written only when the name really
			// changes. A missing database record leaves everything unchanged, and 0 is returned
			// either way.
			if(!name.equals(sinfo.m_Name))
			{
				aServinfo.setName(name);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);
				sinfo.m_Name =name;
				snmpagent.updateServerTable();
			}
		}
		return 0;
	}
	
	@Override
	public int SnmpSetServerDescription(String description)
	{
		ExchangeServerInfo sinfo= exchangemanager.getLocalServerInfo();
		Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, this.szLocalServerID);
		
		if(aServinfo!=null)
		{
			if(!description.equals(sinfo.m_description))
			{
				aServinfo.setDesp(description);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);
				sinfo.m_description =description;
			}
		}
		return 0;
	}
	
	//returns the local server's ip list, and the other servers' ones when includeRemote>0
	@Override
	public  ArrayList<String> i2cGetServerRunningIPList(int includeRemote)
	{
		ArrayList<String> list=new ArrayList<String>();
		ExchangeServerInfo tmp;
		String tmpString="";
		//get my ip list
		tmp= exchangemanager.getLocalServerInfo();
		// Each entry has the form "<id>@<running IP list>".
		tmpString=tmp.m_ID+"@"+tmp.getRunningIPList();
		list.add(tmpString);
		DebugCenter.putDebug("Get My IP List: "+tmpString,3);
		if(includeRemote>0)
		{
			
			String remote="";
			Object []vals=  exchangemanager.getExchangeServers();
			if(vals!=null)
			{
				for(int i=0;i<vals.length;i++)
				{
					tmp=(ExchangeServerInfo)vals[i];
					String iplist=tmp.getRunningIPList();
					// Remote servers with an empty list are left out, but the local entry is
					// always present.
					if(iplist.length()>0){
						tmpString=tmp.m_ID+"@"+iplist;
						list.add(tmpString);
						DebugCenter.putDebug("Get Other IP List: "+tmpString,3);
					}
				}
			}
		}
		
		return list;
	}
	
	//updates the local running ip list and sends a change to the other CC servers
	@Override
	public void i2cUpdateServerRunningIPList(int success)
	{
		//get configured server ip list for the local server
		String serverIPs;
		byte []data;
		
		String operateIPlist="";
		ExchangeServerInfo self = exchangemanager.getLocalServerInfo();
		operateIPlist=self.getRunningIPList();
		
		if(success==0)
		{
			DebugCenter.putDebug("One or more of my IP addresses may be changed.");
			i2cSetRedundantCCServers(0);
			//schedule a delayed job after 120 seconds
			new DelayTimerJobs().start(this, ManagerConstants.JOB_BROADCAST, 120000);
		}
		else
		{
			serverIPs=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, self.m_ID).getServerIPs();
			// The compare ignores case, so a change in case alone is neither stored nor sent to
			// other servers.
			if(!operateIPlist.equalsIgnoreCase(serverIPs)){
				self.setRunningIPList(serverIPs);
				// The bytes use the platform default charset, and the receiver decodes with the
				// same default, so both ends must share it.
				data =serverIPs.getBytes();
				int dataLen = data.length;
				// Type 7 carries the IP list, and the length field is the byte count, not the
				// character count.
				exchangemanager.updateRealtimeData2CCServers(self,ManagerConstants.RTD_SERVER_IPLIST,dataLen,data);
				DebugCenter.putDebug("Update My IP List to Remote: "+serverIPs,3);
				i2cSetRedundantCCServers(0);
			}
		}
	}
	
	@Override
	public void e2cUpdateServerRunningIPList(ExchangeServerInfo server,byte[]ldata,boolean bforward)
	{
		String remoteIPList =new String(ldata);
		
		ExchangeServerInfo local=exchangemanager.getLocalServerInfo();
		ExchangeServerInfo remotesvr =exchangemanager.getExchangeServer(server.m_ID);
	
		if(remotesvr!=null)
		{	
			String operateIPList=remotesvr.getRunningIPList();
			
			// An unchanged list returns before anything is forwarded, so a list that arrives a
			// second time stops here.
			if(operateIPList.equalsIgnoreCase(remoteIPList)){
				return ;
			}else{
				//update Running IP list in ccsdatabase
				Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, server.m_ID);
				aServinfo.setServerIPs(remoteIPList);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);	
				//update in exchange manager
				remotesvr.setRunningIPList(remoteIPList);
			}
		}
		else if(exchangemanager.isLocalExchangeServer(server.m_ID))
		{//local server
			String operateIPList=local.getRunningIPList();
			
			if(operateIPList.equalsIgnoreCase(remoteIPList)){
				return ;
			}else{
				//update Running IP list in ccsdatabase
				Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, local.m_ID);
				aServinfo.setServerIPs(remoteIPList);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);	
				//update in exchange manager
				local.setRunningIPList(remoteIPList);
			}
		}
		
		//need to update online server as well.
		remotesvr=exchangemanager.getOnlineExchangeServer(server.m_ID);
		if(remotesvr!=null)
		{
			remotesvr.setRunningIPList(remoteIPList);
		}
		//update other CCs
		if(bforward)
		{
			exchangemanager.updateRealtimeData2CCServers(server,ManagerConstants.RTD_SERVER_IPLIST,ldata.length,ldata);
		}
		DebugCenter.putDebug("Update IP List from Remote: "+remoteIPList,3);
		i2cSetRedundantCCServers(0);
		
	}

	@Override
	public ExchangeServerInfo i2cGetOnlineCCServerInfo(String id) {
		return exchangemanager.getOnlineExchangeServer(id);
	}
	
}
