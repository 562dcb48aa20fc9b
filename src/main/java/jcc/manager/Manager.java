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

}
