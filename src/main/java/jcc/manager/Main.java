/*
 * Boots and shuts down the manager process, which runs OpenLDAP, the Derby database, Tomcat and
 * the Manager component. It starts either as a background service thread calling start() or as an
 * interactive console via startApplication(). Both paths run the same order: init() loads the
 * configs and the network cards, the listen ports are checked, then LDAP, Derby, the
 * authentication-server check, a database probe, the upgrades, Tomcat and Manager start. The
 * static ready flag and the cached configs are shared by every method and decide whether the stop
 * paths do anything. A shutdown hook is registered before startup begins.
 */
package jcc.manager;

import java.net.SocketException;
import java.util.Locale;
import java.util.Scanner;

import jcc.auth.AD4Manager;
import jcc.auth.ADschema_define;
import jcc.auth.Conn_Para;
import jcc.auth.Server_Util;
import jcc.auth.Server_info;
import jcc.auth.com_Utility.jvmHandler;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.config.api.CC1KServerConfig;
import jcc.config.api.CC1KSystemCfg;
import jcc.loglib.SyslogClient;
import jcc.loglib.SyslogServerInfo;
import jcc.loglib.billing.BillingHistory;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.commUtil.logwriter;
import jcc.manager.commUtil.prtstream;
import jcc.manager.commUtil.restoreUtil;
import jcc.manager.upgrade_TL.upgrade_tlAS;
import jcc.manager.upgrade_TL.upgrade_tlderby;


public class Main
{
  /**
   * Set to true by main() for service mode; start() returns null without starting anything while
   * it is false.
   */
  public static boolean isCC2000ServiceMode = false;
  /**
   * Single instance used by every lifecycle call; main() replaces it, and start() or
   * startApplication() create it only if it is still null.
   */
  private static Main mainprogram;
  private static Manager manager;

  private static CC1KServerConfig serverConfig;
  private static CC1KSystemCfg systemConfig;
  private static CC1KInternalConfig iconfig;

  private static LogCenter logcenter;
  /**
   * Lifecycle state: -1 until init() finishes, 0 once initialized or stopped, 1 once every service
   * is running; stop paths act only at 1.
   */
  private static int ready = -1;

  public static CC1KServerConfig getServerConfig() {return serverConfig;}
  public static CC1KSystemCfg    getSystemConfig() {return systemConfig;}
  public static CC1KInternalConfig getInternalConfig() {return iconfig;}

  /**
   * The setters write through to CC1KConfigApi but leave the cached static fields unchanged, so
   * the getters keep returning the objects loaded during init() or checkAuthServer().
   */
  public static void setServerConfig(CC1KServerConfig c) {CC1KConfigApi.SetServersConfig(c);}
  public static void setSystemConfig(CC1KSystemCfg    c) {CC1KConfigApi.SetCC1KSystemCfg(c);   }
  public static void setInternalConfig(CC1KInternalConfig c) {CC1KConfigApi.SetInternalConfig(c);}

  public static String getOSType( )
  {
    String OS;
    // Matching is on the upper-cased os.name, so "Windows Server" gives WINDOWS and every other
    // value, such as "Mac OS X", falls through to LINUX.
    OS = System.getProperty("os.name").toUpperCase();
    if (OS.indexOf("WINDOWS")>=0) return "WINDOWS";
    else  return "LINUX";
  }


  public static int getReadyFlag() { return ready; }
  /**
   * Reads the slave sync status live from CC1KConfigApi on each call rather than from a cached
   * field.
   */
  public static boolean getSlaveConnectFlag() { return CC1KConfigApi.GetSlaveSyncDataStatus(); }

  public static boolean isAuthServerReady=false;
  public static boolean isIPChangedExit = false;
  public static boolean bCleanupTempWebFilesFlag = false;
  /**
   * Returns 0 on success and sets ready to 0; every failure ends the JVM through System.exit(0)
   * instead of returning.
   */
  int init() 
  {
	  // The log center is initialized before any other startup step.
	  logcenter = LogCenter.getInstance();
	  logcenter.init();



	jvmHandler.printRunEnv();


    String java_version = System.getProperty("java.version");
    // Only the first two dot-separated parts are read: "1.8.0_202" gives 1 and 8, which passes,
    // "1.6.0" gives 1 and 6, which exits, and "11" has no dot, so the minor part stays 0 and 11
    // passes.
    String[] verspt = java_version.split("\\.");
    int firstver = Integer.parseInt(verspt[0]);
    int secondver = 0;
    if (verspt.length>1) {
        secondver = Integer.parseInt(verspt[1]);
    }
	if (firstver < 2 && secondver < 7) {
      DebugCenter.putDebug("JRE 1.7.0 or higher is required to run the the Services.",3);
      System.exit(0);
    }

    servicemanager = ServiceManager.getInstance();
	// A negative ServiceManager.init() result stops the process before any configuration is read.
	if (servicemanager.init()<0) { DebugCenter.putDebug("Something is wrong with the Tomcat or OpenLDAP settings, stop starting",0); System.exit(0); }
	systemConfig = CC1KConfigApi.GetCC1KSystemCfg( );
	// A missing system configuration is replaced by a default object and saved back, so later code
	// can read systemConfig without a null check; the server configuration below is handled the
	// same way.
	if ( systemConfig== null )
	{
		systemConfig = new CC1KSystemCfg();
		CC1KConfigApi.SetCC1KSystemCfg(systemConfig);
	}

	serverConfig = CC1KConfigApi.GetServersConfig();
	if ( serverConfig== null )
	{
		serverConfig = new CC1KServerConfig();
		CC1KConfigApi.SetServersConfig(serverConfig);
	}

    int netretry = 0;
    int ip_cnt = 0;
    // Runs at most 21 tries (netretry 0 through 20), each failed one followed by a 3-second sleep,
    // so this waits about 63 seconds before giving up. A SocketException counts the same as
    // finding no addresses.
    while(netretry <= 20 )
    {
    	try
    	{
    		NetworkManager networkmanager = NetworkManager.getInstance();
    		ip_cnt = networkmanager.loadNics();
    		if ( ip_cnt > 0 ) break;
    	}
    	catch (SocketException e)
    	{
    	}
    	netretry++;
    	MyUtils.sleep(3000);
		DebugCenter.putDebug("Retry to get Network information. " + netretry,0);
    }

    // Startup needs at least one address reported by loadNics(); without one the process exits.
    if ( ip_cnt <= 0 )
    {
    	DebugCenter.putDebug("Network error with your computer, stop starting.",0);
    	System.exit(0);
    }
    ready = 0;
    return 0;
  }
  public int startTomcat() {
	int retcode = 0;
    retcode = servicemanager.Start_TomcatService();
    return retcode;
  }

  public int stopTomcat() {
	int retcode = 0;
	retcode = servicemanager.Stop_TomcatService();
    return retcode;
  }
  public int startOpenLdap() {
	int retcode = 0;
    retcode = servicemanager.Start_OpenLdap();
    return retcode;
  }
  public int stopOpenLdap() {
	int retcode = 0;
    // A null service manager is only logged, and 0 is returned, so callers read the skipped stop
    // as a success.
    if(servicemanager == null)
    {
        DebugCenter.putDebug("servicemanager is null when call stopOpenLdap. ???????????????????",0);
    }
    else retcode = servicemanager.Stop_OpenLdap();
    return retcode;
  }
  /**
   * The billing thread is started only when Derby reports success, that is a result of zero or
   * more.
   */
  public int startDerby() {
	int retcode = 0;
    retcode = servicemanager.Start_Derby();
    if (retcode >= 0)
    	BillingHistory.StartBillingThread();
    return retcode;
  }
  public int stopDerby()
  {
	int retcode = 0;
	// Shutdown runs in the reverse order of startDerby: the billing thread stops before Derby
	// does.
	BillingHistory.StopBillingThread();
	retcode = servicemanager.Stop_Derby();
    return retcode;
  }
  /**
   * On failure, ready keeps its old value; on success, ready becomes 1 and the server-start event
   * is written to the server log.
   */
  public int startManager() {
    String ret="";
	manager = new Manager();
	if (manager.init()<0) {
		DebugCenter.putDebug("Failed to start the services because of network error.",0);
		return -1;
	}
	DebugCenter.putDebug("The services have been started successfully - (Version: " + CC1KConfigApi.GetVersion() + ", Updates: " + CC1KConfigApi.GetUpdates() + ").",3);
	
	ready = 1;
    logcenter.putServerLog(ManagerConstants.SVR_STARTED);
    return 0;
  }
  public int stopManager(boolean localAction)
  {
    // Does nothing unless the services are fully started; on success, ready drops to 0 so a second
    // stop call is a no-op.
    if (ready != 1) return 0;
	DebugCenter.putDebug("Stopping the services ...",3);

	manager.close(localAction);
	ready = 0;

    return 0;
  }
  /**
   * Set in init(); every start and stop helper depends on it, and stop() reloads it from the
   * singleton.
   */
  ServiceManager  servicemanager;

  /**
   * Returns 0 once the authentication server answers and the local server record is found,
   * otherwise -1. Each of the nNicNumber passes tries the loopback address with the configured
   * LDAP port, and the first non-null connection result ends the loop. With zero cards, no attempt
   * is made and -1 is returned.
   */
  public int checkAuthServer()
  {
	    String ret = "";
	    String retf = "";
	    // Cleared at the start of each call so a failed retry does not leave an earlier success
	    // visible.
	    isAuthServerReady = false;

	    iconfig = CC1KConfigApi.GetInternalConfig( );
        if (iconfig == null)
        	iconfig = new CC1KInternalConfig();

        String ldapport = servicemanager.getLdapport();


		int nNicNumber = NetworkManager.getInstance().getNicNumber();
			
		for (int i=0; i<nNicNumber; i++) 
		{
        ret  = "127.0.0.1";

		Conn_Para config = AD4Manager.getInstance().CheckAuthConnection(ret,ldapport,1);

        if (config==null) continue;
        else
        {
        	DebugCenter.putDebug( "Connected to the CC Authentication Server (IP: " + ret +").",3);

        	// The connection settings are copied into the internal config and saved before the
        	// server record is read. A later -1 from a missing record therefore still leaves
        	// isAuthServerReady true and the config saved.
        	iconfig.m_AuthSvrConfig.copy(config);
	        iconfig.m_AuthSvrConfig.setIP(ret);
	        isAuthServerReady = true;
	        CC1KConfigApi.SetInternalConfig(iconfig);
	        new upgrade_tlAS().start(iconfig.m_AuthSvrConfig, 1);
	      	Server_info currServer = null;
	      	Server_Util allinfo = new Server_Util(iconfig.m_AuthSvrConfig);
	      	currServer = allinfo.getcurrentServ_0();
	      	if (currServer==null)
	      	{
	      		DebugCenter.putDebug("getcurrentServ_0... no Local Server Information????, can not start service!!",0);
	      		return -1;
	      	}
	      	DebugCenter.putDebug("getcurrentServ_0... OK",3);
	      	// Syslog forwarding is set from the local server record, so log routing follows the
	      	// record stored on the authentication server.
	      	SyslogClient.setSyslogServer(new SyslogServerInfo(
	      			currServer.getSyslogEnable(),currServer.getSyslogIP(),currServer.getSyslogPort(),
	      			currServer.getSyslogLang(),currServer.getSyslogmsg(),currServer.getSyslogptl(),currServer.getSyslogptl_tls()));
	      	return 0;
	    }
		}

	    return -1;
  }

  /**
   * Acts only while the services are running. It closes just the Manager component through
   * fataerrorClose(true) and leaves LDAP, Derby and Tomcat untouched.
   */
  public void fataerrorProcess() {
		if (ready != 1) return;

		manager.fataerrorClose(true);

		ready = 0;
  }

  /**
   * Returns "OK" or the message for the first conflict found, with HTTP checked before HTTPS.
   * Ports are stored as strings and parsed here, so a non-numeric value throws
   * NumberFormatException.
   */
  String systemListenPortCheck() {
	  String str = "OK";

	  if (MyUtils.listenPortConflictCheck(Integer.parseInt(systemConfig.m_TomcatCfg.m_HttpPort))) {
		  str = "Tomcat HTTP port: " + systemConfig.m_TomcatCfg.m_HttpPort +" conflict.";
		  return str;
	  }
	  if (MyUtils.listenPortConflictCheck(Integer.parseInt(systemConfig.m_TomcatCfg.m_HttpsPort))) {
		  str = "Tomcat HTTPS port: " + systemConfig.m_TomcatCfg.m_HttpsPort +" conflict.";
		  return str;
	  }
	  return str;
  }

  /**
   * Checks only the device and proxy ports. start() and startApplication() log a conflict here but
   * keep starting, unlike a Tomcat port conflict, which stops startup.
   */
  String managerListenPortCheck() {
	  String str = "OK";

	  if (MyUtils.listenPortConflictCheck(serverConfig.m_wPort4Device)) {
		  str = "Manager settings - Device port: " + serverConfig.m_wPort4Device +" conflict.";
		  return str;
	  }
	  if (MyUtils.listenPortConflictCheck(serverConfig.m_wPort4Proxy)) {
		  str = "Manager settings - Proxy port: " + serverConfig.m_wPort4Proxy +" conflict.";
		  return str;
	  }
	  return str;
  }

  private Main()
  {
  }
  /**
   * Returns null on success or when not in service mode, otherwise an error code: -1 for a
   * JVM-handler or Tomcat-port problem, 1 for OpenLDAP, 2 for Derby or a Derby upgrade, 3 for the
   * authentication server, its upgrade or Tomcat, 4 for Manager, 5 for an init result of 1, and 11
   * when closing the probe connection fails.
   */
  public Integer start()
  {
	   if (!isCC2000ServiceMode) return null;
	   // A result of 1 is only logged and startup continues, -1 aborts, and any other value
	   // proceeds without a message.
	   int ins = jvmHandler.getInstance().needRestart();
	   if (ins == 1) {
		   DebugCenter.putDebug("==> CCJVM Issue: -- Restart Service ...",0);
	   } else if (ins == -1) {
		   DebugCenter.putDebug("==> CCJVM Issue: -- Registry missing, failed to restore",0);
		   return -1;
	   }

    if (mainprogram == null) mainprogram = new Main();
    int res = mainprogram.init();
    if (res == 0)
    {
    	String str = "OK";
    	str = systemListenPortCheck();
    	if (!str.equals("OK")) { DebugCenter.putDebug(str,0); return -1; }
    	str = managerListenPortCheck();
    	if (!str.equals("OK")) { DebugCenter.putDebug(str,0); }

    	ready = 0;
    	// These jcifs system properties are set before any service starts, so SMB clients created
    	// later in the process read them.
    	System.setProperty("jcifs.smb.lmCompatibility","3");
    	System.setProperty("jcifs.smb.client.useExtendedSecurity", "true");
    	if ( mainprogram.startOpenLdap() < 0 )
    	{
    		DebugCenter.putDebug( "Failed to start OpenLDAP when starting the service.",0);
    		return new Integer(1);
    	}

    	if ( mainprogram.startDerby() < 0 )
    	{
    		DebugCenter.putDebug( "Failed to start Derby when starting the service.",0);
    		mainprogram.stopOpenLdap();
    		return new Integer(2);
    	}

        int netretry =0;
    	DebugCenter.putDebug( "checking AuthServer......",3);
        // A check that fails, including one that connects but finds no local server record, is
        // retried. Twelve failed checks with eleven 3-second sleeps give up with code 3.
        while ( mainprogram.checkAuthServer()  <0 )
        {
        	netretry++;
        	if (netretry > 11)
        	{
        		DebugCenter.putDebug( "Failed to connect with the CC Authentication Server.",0);
        		DebugCenter.putDebug( "Failed to start the services.",0);
        		return new Integer(3);
        	}
        	MyUtils.sleep(3000);
			DebugCenter.putDebug( "Retry to connect with the CC Authentication Server.",0);
        }
        netretry = 0;

        DBConn cnn = null;
        // The counter is raised before each attempt, so at most 11 connections are tried, each
        // failure followed by a 3-second sleep, before code 2 is returned and OpenLDAP is stopped.
        while ( cnn==null )
        {
	        netretry++;
	        if (netretry > 11)
        	{
        		DebugCenter.putDebug( "Failed to start Derby when starting the service.",0);
	    		mainprogram.stopOpenLdap();
	    		return new Integer(2);
	    	}
        	cnn = DBConnPool.getConnection();
        	if ( cnn != null ) {
        		break;
        	}
        	MyUtils.sleep(3000);
			DebugCenter.putDebug( "Retry to connect with the Derby Database Server.",0);
        }
        // The connection only proves that Derby accepts connections, so it is closed at once.
        if (cnn != null) try {cnn.close();} catch (Exception e) { e.printStackTrace(); return new Integer(11); }

        String restoreSrvID;
        restoreUtil restoreobj = new restoreUtil();
        // The restore check runs before both upgrades, and any server ID it returns is applied
        // only after they succeed, further down.
        restoreSrvID = restoreobj.restoreDB_treat(iconfig.m_AuthSvrConfig,1);
        String userdir = System.getProperty("user.dir");
        ADschema_define.BillMng_support = false;
        upgrade_tlAS upgradeAS = new upgrade_tlAS();
        if (upgradeAS.start(iconfig.m_AuthSvrConfig,1)<0){
      	  DebugCenter.putDebug( "Failed to upgrade the TL Authentication Server.",0);
      	  DebugCenter.putDebug( "Failed to start the services.",0);
      	  return new Integer(3);
        }

        upgrade_tlderby upgradederby = new upgrade_tlderby();
        if (upgradederby.start(1)<0) {
      	  DebugCenter.putDebug( "Failed to upgrade the TL Derby Database.",0);
      	  DebugCenter.putDebug( "Failed to start the services.",0);
      	  return new Integer(2);
        }
  	    if (restoreSrvID!=null) restoreobj.modifySrvID(iconfig.m_AuthSvrConfig,restoreSrvID);

    	// On failure every service started so far is stopped, and Tomcat is stopped too.
    	if ( mainprogram.startTomcat() < 0 )
    	{
    		DebugCenter.putDebug( "Failed to start Tomcat when starting the service.",0);
    		mainprogram.stopOpenLdap();
    		mainprogram.stopDerby();
    		mainprogram.stopTomcat();
    		return new Integer(3);
    	}

    	if ( mainprogram.startManager() < 0 )
    	{
    		DebugCenter.putDebug( "Failed to start Manager when starting the service.",0);
    		mainprogram.stopOpenLdap();
    		mainprogram.stopDerby();
    		mainprogram.stopTomcat();
    		return new Integer(4);
    	}
	    // Set again after startManager() so the flag is 1 before the upgrade and update logs are
	    // written and the registry is backed up.
	    ready = 1;

	    logwriter logWriter=new logwriter();
	    logWriter.writelog_upgrade();
	    logWriter.writelog_update();
        CC1KConfigApi.Registry_Backup();
    }
    else if(res == 1)
    {
    	DebugCenter.putDebug( "Failed to initialize service when starting the service.",0);
    	return new Integer(5);
    }
    return null;
  }

  /**
   * Returns the given code unchanged. In console mode with services not running it returns at
   * once; otherwise it logs the stop event and, when ready is 1, stops Manager, OpenLDAP, Derby
   * and Tomcat in that order, logging each failure without stopping.
   */
  public int stop(int code)
  {
	  if (!isCC2000ServiceMode && ready != 1) return code;

	logcenter.putServerLog(ManagerConstants.SVR_STOPED);
	// Reloaded from the singleton, so this instance has a service manager even if init() never ran
	// on it.
	servicemanager = ServiceManager.getInstance();
    if ((ready == 1) && (mainprogram != null)) {
	  System.out.println("\r\n\r\nStopping the services and exiting ...");

      if ( mainprogram.stopManager(true)  < 0 )
      {
    	  DebugCenter.putDebug( "Failed to stop manager when stopong the service.",0);
      }

      if ( mainprogram.stopOpenLdap()  < 0 )
      {
    	  DebugCenter.putDebug( "Failed to stop OpenLDAP when stoping the service.",0);

      }
      if ( mainprogram.stopDerby()  < 0 )
      {
    	  DebugCenter.putDebug( "Failed to stop Derby when stoping the service.",0);
      }
      if ( mainprogram.stopTomcat()  < 0 )
      {
    	  DebugCenter.putDebug( "Failed to stop Tomcat when stoping the service.",0);
      }
    }
    return code;
  }
  public static void main(String[] args) {

      // The default locale is set before any other work, so later default-locale calls such as
      // toUpperCase() in getOSType() use English rules.
      Locale.setDefault(new Locale("en"));

	  mainprogram = new Main();
      Runtime runtime = Runtime.getRuntime();
      // The shutdown hook is registered with mainprogram before either startup path runs.
      ShutdownHooks oTask = new ShutdownHooks();
      oTask.init(mainprogram);
      runtime.addShutdownHook(new Thread(oTask));

	  // "APPLICATION" as the first argument runs the console mode on this thread, where it blocks
	  // in the command loop; any other argument list runs service mode.
	  if(args.length > 0 && args[0].equals("APPLICATION")) {
		  DebugCenter.putDebug("The Manager Application is initializing...",3);
		  mainprogram.startApplication();
		  isCC2000ServiceMode = false;
	  } else {
		  new prtstream().setlogencode(args);
		  DebugCenter.putDebug("The Services is initializing...",3);
		  // Must be set before the thread starts, because start() returns null at once while this
		  // flag is false.
		  isCC2000ServiceMode = true;
		  new Thread() {
			  public void run() {
				  try {
					  System.out.println("Start thread to complete the initialization and service startup......");
					  Integer ret = mainprogram.start();
					  // A non-null result is a startup error code; the code is printed and the JVM
					  // exits. An exception is only printed.
					  if(ret != null) {
						  System.out.println("Failed to start cc service, error code: " + ret);
						  System.exit(0);
					  }
				  } catch(Exception e) {
					  System.out.println(e);
				  }
			  }
		  }.start();
	  }
  }


  /**
   * Runs the same startup order as start(), but every failure ends the JVM through System.exit(0)
   * rather than returning a code. After a full start it reads console commands until "exit".
   */
  public void startApplication() {
	   int ins = jvmHandler.getInstance().needRestart();
	   if (ins == 1) {
		   DebugCenter.putDebug("==> CCJVM Issue: -- Restart Service ...",0);
	   } else if (ins == -1) {
		   DebugCenter.putDebug("==> CCJVM Issue: -- Registry missing, failed to restore",0);
		   return;
	   }

	if (mainprogram == null) mainprogram = new Main();
	if (mainprogram.init() ==0 ) {
		String str = "OK";
		str = mainprogram.systemListenPortCheck();
		if (!str.equals("OK")) { DebugCenter.putDebug(str,0); return; }
		str = mainprogram.managerListenPortCheck();
		if (!str.equals("OK")) { DebugCenter.putDebug(str,0); }

    	ready = 0;
    	System.setProperty("jcifs.smb.lmCompatibility","3");
    	System.setProperty("jcifs.smb.client.useExtendedSecurity", "true");
    	if ( mainprogram.startOpenLdap() < 0 ) {
    		DebugCenter.putDebug( "Failed to start OpenLDAP when starting the application.",0);
    		System.exit(0);
    	}
    	if ( mainprogram.startDerby() < 0 ) {
    		DebugCenter.putDebug( "Failed to start Derby when starting the application.",0);
    		mainprogram.stopOpenLdap();
    		System.exit(0);
    	}
        int netretry =0;
        while ( mainprogram.checkAuthServer()  <0 )
        {
        	netretry++;
        	if (netretry > 11)
        	{
        		DebugCenter.putDebug( "Failed to connect with the CC Authentication Server.",0);
        		DebugCenter.putDebug( "Failed to start the services.",0);
        		System.exit(0);
        	}
        	MyUtils.sleep(3000);
			DebugCenter.putDebug( "Retry to connect with the CC Authentication Server.",0);
        }
        netretry = 0;

        DBConn cnn = null;
        while ( cnn==null )
        {
	        netretry++;
	        if (netretry > 11)
        	{
        		DebugCenter.putDebug( "Failed to start Derby when starting the service.",0);
	    		mainprogram.stopOpenLdap();
	    		System.exit(0);
	    	}
        	cnn = DBConnPool.getConnection();
        	if ( cnn != null ) break;
        	MyUtils.sleep(3000);
			DebugCenter.putDebug( "Retry to connect with the Derby Database Server.",0);
        }
        if (cnn != null) try {cnn.close();} catch (Exception e) {}

        String restoreSrvID;
        restoreUtil restoreobj = new restoreUtil();
        // Passes -1 as the second argument, where start() passes 1 to restoreDB_treat().
        restoreSrvID = restoreobj.restoreDB_treat(iconfig.m_AuthSvrConfig,-1);
        String userdir = System.getProperty("user.dir");
        ADschema_define.BillMng_support = false;
        upgrade_tlAS upgradeAS = new upgrade_tlAS();
        if (upgradeAS.start(iconfig.m_AuthSvrConfig,1)<0){
      	  DebugCenter.putDebug( "Failed to upgrade the TL Authentication Server.",0);
      	  DebugCenter.putDebug( "Failed to start the services.",0);
      	  System.exit(0);
        }

        upgrade_tlderby upgradederby = new upgrade_tlderby();
        if (upgradederby.start(1)<0) {
      	  DebugCenter.putDebug( "Failed to upgrade the TL Derby Database.",0);
      	  DebugCenter.putDebug( "Failed to start the services.",0);
      	  System.exit(0);
        }
  	    if (restoreSrvID!=null) restoreobj.modifySrvID(iconfig.m_AuthSvrConfig,restoreSrvID);

    	if ( mainprogram.startTomcat() < 0 ) {
    		DebugCenter.putDebug( "Failed to start Tomcat when starting the application.",0);
    		mainprogram.stopOpenLdap();
    		mainprogram.stopDerby();
    		mainprogram.stopTomcat();
    		System.exit(0);
    	}
    	if ( mainprogram.startManager() < 0 ) {
    		DebugCenter.putDebug( "Failed to start Manager when starting the application.",0);
    		mainprogram.stopOpenLdap();
    		mainprogram.stopDerby();
    		mainprogram.stopTomcat();
    		System.exit(0);
    	}
	    ready = 1;

	    logwriter logWriter=new logwriter();
	    logWriter.writelog_upgrade();
	    logWriter.writelog_update();
	} else {
		System.exit(0);
	}

			// Commands are read as whitespace-separated tokens. "exit" stops everything, while
			// "device", "manager", "proxy", "tomcat" and "ldap" call the matching Manager reset
			// with ports from the cached configs. Any other token is only echoed, and each command
			// is followed by a 1-second pause.
			Scanner scan = new Scanner(System.in);
			System.out.println("Entering exit will stop the program.");
			while (true) {
	    	    String str = scan.next();
				System.out.println("The input is: " + str);
				if (str.equalsIgnoreCase("exit")) {
					mainprogram.stopApplication();
					return;
				}
				if (str.equalsIgnoreCase("device")) {
					manager.resetDeviceService(serverConfig.m_wPort4Device);
				}
				if (str.equalsIgnoreCase("manager")) {
					manager.resetExchangeService(serverConfig.m_wPort4Admin);
				}
				if (str.equalsIgnoreCase("proxy")) {
					manager.resetProxyService(serverConfig.m_wPort4Proxy);
				}
				if (str.equalsIgnoreCase("tomcat")) {
					manager.resetWebServiceTest(systemConfig.m_TomcatCfg.m_HttpPort, systemConfig.m_TomcatCfg.m_HttpsPort);
				}

				if (str.equalsIgnoreCase("ldap")) {
					manager.resetLdapService();
				}

				MyUtils.sleep(1000);
			}
  }
  /**
   * Stops everything only when ready is 1 and then ends the JVM, so the status value is returned
   * only when nothing was running, which gives 0. Its bits are 1 for OpenLDAP, 2 for Derby and 4
   * for Tomcat.
   */
  public int stopApplication()
  {
	  int status=0;

	logcenter.putServerLog(ManagerConstants.SVR_STOPED);
    if ((ready == 1) && (mainprogram != null)) {
	  System.out.println("\r\n\r\nStopping the services and exiting ...");

      mainprogram.stopManager(true );

      if ( mainprogram.stopOpenLdap()  < 0 )
      {
    	  status |= 1;
      }
      if ( mainprogram.stopDerby()  < 0 )
      {
    	  status |= 2;
      }
      if ( mainprogram.stopTomcat()  < 0 )
      {
    	  status |= 4;
      }
      ready = 0;
      System.exit(0);
    }
    return status;
  }

  /**
   * Returns null until main() or one of the start methods has created the instance.
   */
  public static Main getInstance()
  {
	  return mainprogram;
  }

}
