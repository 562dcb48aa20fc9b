/*
 * Gathers the manager package's shared constants: buffer sizes, event, side, job, request, proxy
 * and service codes, log-level numbers and event names taken from LogInfo, plus one byte-range
 * comparison helper. Every field is static and final and nothing is mutated, so the class serves
 * only as a namespace.
 */
package jcc.manager;

import jcc.loglib.LogInfo;

public class ManagerConstants {
	
	
	/**
	 * Fields here that are set from a literal are compile-time constants, so the compiler copies
	 * their values into each class that reads them; changing one means recompiling those readers,
	 * and code guarded by debugmode is dropped while it stays false.
	 */
	public final static boolean debugmode = false;
    public final static int MAX_BW = 200;

	/**
	 * Returns 0 when len bytes starting at b1[i1] equal those starting at b2[i2], and -1 at the
	 * first mismatch; unlike C memcmp it never returns a positive value, so it gives equality, not
	 * order. Example: b1={1,2,3}, i1=1, b2={2,3}, i2=0, len=2 compares 2 with 2 and 3 with 3,
	 * giving 0. A len of 0 returns 0, and a range past either array's end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int memcmp(byte[] b1,int i1,byte[] b2,int i2,int len){
		for(int i=0; i<len; i++){
			if( b1[i1+i] != b2[i2+i]){
				return -1;
			}
		}
		
		return 0;
	}
	
	/**
	 * A relative path, so if opened as a file it resolves against the process working directory.
	 */
	public final static String default_log = "logs/CC2KEvents.log";
	public final static String KEYSTORE = ".keystore";
	public final static int SOCKETBUFFERSIZE = 8192;
	/**
	 * 9216 is 8192 plus 1024, so each protocol buffer is 1.125 times its socket buffer.
	 */
	public final static int PROTOCOLBUFFERSIZE = 9216;
    //for exchange server connections
    public final static int SOCKETBUFFERSIZE_SVR = 32768;
    /**
     * The server pair keeps the same ratio: 36864 is 32768 plus 4096, again 1.125 times.
     */
    public final static int PROTOCOLBUFFERSIZE_SVR = 36864;
	
	public final static int CLOSESOCKET_EVENT = 0;	
	public final static int I2DREQUEST_EVENT = 1;
	public final static int D2IREPLY_EVENT = 2;
	
	/**
	 * Side codes start at 1, unlike the event codes above, which start at 0, so 0 matches no side.
	 */
	public final static int DEVICESIDE = 1;
	public final static int INTERNALSIDE = 2;
	public final static int SERVERSIDE = 3;
    public final static int VIEWERSIDE = 4;
	
	public final static String SVR_STARTED = LogInfo.EVENT_SYSTEM_STARTSERVICE;
	public final static String SVR_STOPED = LogInfo.EVENT_SYSTEM_STOPSERVICE;
	public final static String DEV_ONLINE = LogInfo.EVENT_SYSTEM_DEVONLINE;
	public final static String DEV_OFFLINE = LogInfo.EVENT_SYSTEM_DEVOFFLINE;
	public final static String DEV_TRAP_INFO = LogInfo.EVENT_DEVTRAP_INFORMATION;
	public final static String SYS_KEYERROR = LogInfo.EVENT_SYSTEM_CCKEYERR;
	public final static String SYS_FATALERROR = LogInfo.EVENT_SYSTEM_FATALERR;
	public final static String SES_LOGIN = LogInfo.EVENT_AUTH_USRLOGIN;
	public final static String SES_LOGOUT = LogInfo.EVENT_AUTH_USRLOGOUT;
	public final static String SES_TIMEOUT = LogInfo.EVENT_AUTH_SESSTIMEOUT;
    public final static String SES_TIMEOUT2 = LogInfo.EVENT_AUTH_LOSTCONN;
	
    public final static String EXCHANGE_DIR = "temp";
    public final static String EXCHANGE_FIRMWAREDIR = "firmwaretemp";
    
    //log levels
    public final static int LOG_ERROR = 0;
    public final static int LOG_WARN = 1;
    public final static int LOG_DEBUG = 2;
    public final static int LOG_INFO = 3;
    
    //web task jobs
    public final static int JOB_BROADCAST = 0;
    public final static int JOB_RST_LDAP = 1;
    public final static int JOB_RST_WEB = 2;
    public final static int JOB_RST_PROXY = 3;
    public final static int JOB_RST_DEVICE = 4;
    public final static int JOB_RST_EXCHANGE = 5;
    public final static int JOB_RLD_STATUSINFO = 6;
    public final static int JOB_RLD_INSTALLINFO = 7;
    public final static int JOB_PUSH_NAME2DEVICE = 8;
    public final static int JOB_PASS_NAME2SERVER = 9;
    public final static int JOB_PPP_EMAIL = 10;
    public final static int JOB_TASK_UPDATE = 11;
    public final static int JOB_DEVICE_ONLINE = 12;
    public final static int JOB_XEN_CONSOLE = 13;
    
    public final static int BROADCAST_UDP_PORT = 37213;
    public final static int KVM = 0;
    public final static int PN = 1;
    public final static int SN = 2;
    public final static int EM = 3;
    
    //exchange server peer request!
    public final static int RTD_PP_SETTINGS = 0;
    public final static int RTD_PP_DEVNAMES = 1;
    public final static int RTD_GDEV_MONITOR = 2;
    public final static int RTD_GDEV_REPORT = 3;
    public final static int RTD_TASK_STATUS = 4;
    public final static int RTD_LOCK_UNLOCK = 5;
    public final static int RTD_CHAT_MESSAGE = 6;
    public final static int RTD_SERVER_IPLIST = 7;
    
    public final static int PROXY_V4No = 0;
    public final static int PROXY_V4ToV4 = 1;
    public final static int PROXY_V4ToV6 = 2;
    public final static int PROXY_V6No = 3;
    public final static int PROXY_V6ToV6 = 4;
    public final static int PROXY_V6ToV4 = 5;
    /**
     * SERVICE_TotalNum equals the number of SERVICE_ indexes that follow, 0 through 5, so adding a
     * service index means raising it to keep the two in step.
     */
    public final static int SERVICE_TotalNum = 6;
    public final static int SERVICE_DEVICE = 0;
    public final static int SERVICE_CC = 1;
    public final static int SERVICE_PROXY = 2;
    public final static int SERVICE_VIEWER = 3;
    public final static int SERVICE_SNMPAgent = 4;
    public final static int SERVICE_SNMPManager = 5;
    
    public final static int NO_POLLING_INTERVAL = 20;
    
}
