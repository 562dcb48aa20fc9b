/*
 * Records audit events for the server and fans each one out to several outputs. An instance
 * collects an event ID, user, client, device and parameter values. putlog() checks them against
 * the eventtable flags and the jcc.loglib.logdescription bundle, inserts one LogRecordsTable row,
 * and then passes the same event to the u001 command plugin, to e-mail notification, to the syslog
 * queue and to the SNMP trap queue. Message text comes from localized bundles keyed by event ID,
 * with {0}, {1}… replaced by the stored parameters and marker parameters swapped for the
 * instance's own server, user and client fields. Static helpers create and reset the schema,
 * export and import tables as comma-delimited files, trim log tables by age or row count, compute
 * task schedule times, read systemconfig values and zip or unzip the upload directory; except
 * initDatabase, each takes and closes its own pooled connection and reports failure by return
 * value.
 */
package jcc.loglib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jcc.auth.ADschema_define;
import jcc.auth.CBBase64;
import jcc.auth.CUtility_IP;
import jcc.auth.Conn_Para;
import jcc.auth.Device_Util;
import jcc.auth.Device_info;
import jcc.auth.Server_Tree;
import jcc.auth.Server_info;
import jcc.auth.Server_info_SNMP;
import jcc.config.api.CC1KConfigApi;
import jcc.loglib.billing.BillingTablesUpdate;
import jcc.loglib.db.ApplianceFileDB;
import jcc.loglib.db.EmailTaskDB;
import jcc.loglib.db.eventmailrelationDB;
import jcc.loglib.db.systemconfigDB;
import jcc.loglib.mail.MailInformation;
import jcc.loglib.mail.MailManager;
import jcc.loglib.mail.SMTPClient;
import jcc.loglib.pubfun.UtilProperties;
import jcc.loglib.schema.ApplianceFileSchema;
import jcc.loglib.schema.EmailTaskSchema;
import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.schema.eventtableSchema;
import jcc.loglib.schema.systemconfigSchema;
import jcc.loglib.snmp.SNMPTrapSender;
import jcc.loglib.snmp.TrapQueueManager;
import jcc.loglib.syslog.SyslogEntity;
import jcc.loglib.syslog.SyslogManager;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.vdb.eventtableDBSet;
import jcc.loglib.vschema.ApplianceFileSet;
import jcc.loglib.vschema.EmailTaskSet;
import jcc.loglib.vschema.eventmailrelationSet;
import jcc.loglib.vschema.eventtableSet;
import jcc.loglib.vschema.systemconfigSet;

/**
 * An instance is reusable, but each putlog overload overwrites only the fields it takes. Any user,
 * client, department, location, type or device value set by an earlier call stays in place and is
 * stored with the next event unless it is passed again.
 */
public class LogInfo {
	
	
	/**
	 * Result slot for getnexttime. Each recursive step writes its candidate time here and the
	 * outermost call returns it, so every getnexttime call in the process shares this one value.
	 */
	public static long l_flag;
	
	
	    /**
	     * Buffer size in bytes for the read loop and BufferedOutputStream in Uncompress and for
	     * the copy buffer in zipAllFiles. Every call allocates a fresh array of this size, roughly
	     * one megabyte.
	     */
	    final static int BUFFER = 1024000;
	    
	
	public static final int RUNENV_MANAGER = 2;
	public static final int RUNENV_SERVLET = -2;  
	  
	/**
	 * Pattern shared by getTimestamp, getnextTimestamp and getTimebyZone. Its output is always 19
	 * characters long, so substring(0,10) is the yyyy-MM-dd part and substring(11,19) the HH:mm:ss
	 * part, which initDatabase relies on when seeding tasks.
	 */
	private static String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
	private static DateFormat formatter = new SimpleDateFormat(strFormatter, Locale.US);
	private static final String sLogDbgFN = "CC1KBLogDbg.txt";
	private static FileOutputStream fDbg;
	
	/**
	 * Single character with code 31 that prefixes every marker below. replaceConst compares whole
	 * parameter values against these strings, so a marker is recognised only when it forms an
	 * entire parameter, never as part of a longer text.
	 */
	private static byte delimit[] = {(byte) 31};
	/**
	 * Marker parameters. A caller stores one of these in mParameters, for instance through
	 * addParameters with position 1 and the name SN, SI, UN, CI, ID, DE or LO. When a message is
	 * rendered, replaceConst swaps it for the server name, server IP, user name, client IP, device
	 * ID, department or location. ParametersList in LogRecordsTable stores the marker itself, not
	 * the resolved value.
	 */
	public static String SN = new String(delimit)+"1SN";
	public static String SI = new String(delimit)+"2SI";
	public static String UN = new String(delimit)+"3UN";
	public static String CI = new String(delimit)+"4CI";
	public static String ID = new String(delimit)+"5ID";
	public static String DE = new String(delimit)+"6DE";
	public static String LO = new String(delimit)+"7LO";
	
	/**
	 * TP has no entry in addParameters or in either replaceConst table, so it passes through
	 * message rendering unchanged.
	 */
	public static String TP = new String(delimit)+"8TP";
	
	
	/**
	 * The message queries in GetMsgCount and getMessageID filter on the literal 'sent' rather than
	 * on this field.
	 */
	public static String MSG_STATUS_SENT = "sent";
	public static String MSG_STATUS_DRAFT = "draft";
	
	public static String MSG_TYPE_OBLIGATE = "obligatory";
	public static String MSG_TYPE_ELECTIVE = "elective";
	
	
	/**
	 * Event IDs are seven characters: getCategoryID takes the first two and getSeverityID the
	 * third. "0130000" therefore gives category "01" and severity "3", while "0119000" gives "01"
	 * and "1". Each ID must also be a key in jcc.loglib.logdescription and have an eventtable row
	 * with logflag "01", or isReady rejects it. initDatabase builds eventtable from the keys of
	 * the jcc.loglib.event bundle.
	 */
	public static String EVENT_SYSTEM_STARTSERVICE = "0130000";
	public static String EVENT_SYSTEM_STOPSERVICE = "0130001";
	public static String EVENT_SYSTEM_UPGRADE = "0130002";
	public static String EVENT_SYSTEM_UPDATE = "0130003";
	public static String EVENT_SYSTEM_DEVONLINE = "0130020";
	public static String EVENT_SYSTEM_DEVOFFLINE = "0130021";
	public static String EVENT_SYSTEM_ADDFW = "0130030";
	public static String EVENT_SYSTEM_DELFW = "0130031";
	
	public static String EVENT_SYSTEM_RSTDEVCFG = "0130040";
	public static String EVENT_SYSTEM_DELDEVCFG = "0130041";
	public static String EVENT_SYSTEM_CCNETWORK_SECURITY = "0130090";
	
	public static String EVENT_SYSTEM_CHGSERVSYS = "0130100";
	public static String EVENT_SYSTEM_CHGSERVSMTP = "0130101";
	public static String EVENT_SYSTEM_CHGSERVSECU = "0130102";
	
	
	public static String EVENT_SYSTEM_CHG_SERV_NTP = "0130103";
	public static String EVENT_SYSTEM_CHG_SERV_SYSLOG = "0130104";
	
	
	public static String EVENT_SYSTEM_CHG_SERV_OOB = "0130105";
	public static String EVENT_SYSTEM_CHG_SNMPSETTING = "0130106";
	
	public static String EVENT_SYSTEM_UPSERVCER = "0130110";
	public static String EVENT_SYSTEM_ISSCSR = "0130111";
	public static String EVENT_SYSTEM_IMPORTCER = "0130112";
	public static String EVENT_SYSTEM_SERVREG = "0130120";
	public static String EVENT_SYSTEM_PROSERVROLE = "0130121";
	public static String EVENT_SYSTEM_CHGSERVROLE = "0130122";
	public static String EVENT_SYSTEM_DELSLASERV = "0130123";
	public static String EVENT_SYSTEM_MODLOGOPT = "0130130";
	public static String EVENT_SYSTEM_MOD_DEVLOG_OPT = "0130131";
	public static String EVENT_SYSTEM_MOD_SESSHIS_OPT = "0130132";
	public static String EVENT_SYSTEM_MOD_SNMPTRAP_OPT = "0130133";
	public static String EVENT_SYSTEM_ADDLOGNOTIF = "0130140";
	public static String EVENT_SYSTEM_DELLOGNOTIF = "0130141";
	public static String EVENT_SYSTEM_MODLOGNOTIF = "0130142";
	public static String EVENT_SYSTEM_EXPORTLOG = "0130150";
	public static String EVENT_SYSTEM_EXPLOGFAIL = "0130151";
	public static String EVENT_SYSTEM_CCKEYERR = "0119000";
	public static String EVENT_SYSTEM_FATALERR = "0119001";
	public static String EVENT_SYSTEM_SSLICVIOLATION = "0119010";
	public static String EVENT_SYSTEM_MSLICVIOLATION = "0119011";
	public static String EVENT_SYSTEM_LOSTCONN = "0119020";
	public static String EVENT_SYSTEM_RECONNECTED = "0139021";
	public static String EVENT_SYSTEM_SERVSYNERR = "0119030";
	public static String EVENT_SYSTEM_SERVNOTCOMP = "0119040";
	public static String EVENT_SYSTEM_SERVPORTCONFLICT = "0119050";
	
	public static String EVENT_SYSTEM_IPviolation = "0129060";
	public static String EVENT_SYSTEM_MACviolation = "0129061";
	
	public static String EVENT_SYSTEM_SEND_EMAIL_TIMEOUT = "0120161";
    public static String EVENT_SYSTEM_SEND_EMAIL_FAIL = "0120162";
    
    public static String EVENT_SYSTEM_DOWN_VMRC_SUCC = "0130170";
	public static String EVENT_SYSTEM_DOWN_VMRC_FAIL = "0120171";
       
    public static String EVENT_SYSTEM_NOTIFI_ISSUED = "0130180";
    public static String EVENT_SYSTEM_NOTIFI_DELETE = "0130181";
	
	
	
	
	/**
	 * Authentication events share category "02", while the severity digit varies. USRLOGINFAIL
	 * "0220001" has severity "2" and USRLOCK "0210005" has severity "1".
	 */
	public static String EVENT_AUTH_USRLOGIN = "0230000";
	public static String EVENT_AUTH_USRLOGINFAIL = "0220001";
	public static String EVENT_AUTH_USRLOGOUT = "0230002";
	public static String EVENT_AUTH_SESSTIMEOUT = "0230003";
	public static String EVENT_AUTH_LOSTCONN = "0230004";
	public static String EVENT_AUTH_USRLOCK = "0210005";
	public static String EVENT_AUTH_ENDSESS = "0230010";
	
	/**
	 * User management events share category "03". CHGUSERTYPE "0320004" is the only one here whose
	 * third character is "2" rather than "3".
	 */
	public static String EVENT_USER_ADDUSR = "0330000";
	public static String EVENT_USER_DELUSR = "0330001";
	public static String EVENT_USER_MODUSRACCOUNT = "0330002";
	public static String EVENT_USER_MODUSRAR = "0330003";
	public static String EVENT_USER_CHGUSERTYPE = "0320004";
	
	public static String EVENT_USER_ADDGRO = "0330020";
	public static String EVENT_USER_DELGRO = "0330021";
	public static String EVENT_USER_MODGRO = "0330022";
	public static String EVENT_USER_MODGROAR = "0330023";
	public static String EVENT_USER_MODGROMEMB = "0330024";
	
	public static String EVENT_USER_ADDUSRTYPE = "0330040";
	public static String EVENT_USER_DELUSRTYPE = "0330041";
	public static String EVENT_USER_MODUSRTYPE = "0330042";
	
	public static String EVENT_USER_MODIAUTHSERV = "0330060";
	public static String EVENT_USER_ADDAUTHSERV = "0330070";
	public static String EVENT_USER_DELAUTHSERV = "0330071";
	public static String EVENT_USER_MODAUTHSERV = "0330072";
	public static String EVENT_USER_ADDAUTHGRP = "0330090";
	public static String EVENT_USER_DELAUTHGRO = "0330091";
	public static String EVENT_USER_MODAUTHGRO = "0330092";
	
	
	public static String EVENT_DEVMNG_ADDDEV = "0430000";
	public static String EVENT_DEVMNG_DELDEV = "0430001";
	public static String EVENT_DEVMNG_TRANSFER = "0430011";
	public static String EVENT_DEVMNG_MODDEV = "0430020";
	public static String EVENT_DEVMNG_MODDEVAR = "0430021";
	public static String EVENT_DEVMNG_MODPORT = "0430040";
	public static String EVENT_DEVMNG_MODPORTAR = "0430041";
	public static String EVENT_DEVMNG_ADDGDEV = "0430060";
	public static String EVENT_DEVMNG_DELGDEV = "0430061";
	public static String EVENT_DEVMNG_MODGDEV = "0430062";
	public static String EVENT_DEVMNG_MODGDEVAR = "0430063";
	public static String EVENT_DEVMNG_ADDGRODEV = "0430090";
	public static String EVENT_DEVMNG_DELGRODEV = "0430091";
	public static String EVENT_DEVMNG_MODGRODEV = "0430092";
	public static String EVENT_DEVMNG_ADDPORTGRODEV = "0430094";
	public static String EVENT_DEVMNG_DELPORTGRODEV = "0430095";
	public static String EVENT_DEVMNG_ADDTARGETDEV = "0430100";
	public static String EVENT_DEVMNG_DELTARGETDEV = "0430101";
	public static String EVENT_DEVMNG_MODTARGETDEV = "0430102";
	public static String EVENT_DEVMNG_MOD_AGG_ACR = "0430103";
	public static String EVENT_DEVMNG_ADDPORTTARGETDEV = "0430104";
	public static String EVENT_DEVMNG_DELPORTTARGETDEV = "0430105";
	
	public static String EVENT_DEVMNG_ADD_BLAD_CHASIS = "0430130";
	public static String EVENT_DEVMNG_DEL_BLAD_CHASIS = "0430131";
	public static String EVENT_DEVMNG_MOD_BLAD_CHASIS = "0430132";
	public static String EVENT_DEVMNG_MOD_BLACH_ACC = "0430133";
	public static String EVENT_DEVMNG_ADD_PORT_BLACH = "0430134";
	public static String EVENT_DEVMNG_DEL_PORT_BLACH = "0430135";
	
	public static String EVENT_DEVMNG_ADD_BLAD = "0430150";
	public static String EVENT_DEVMNG_DEL_BLAD = "0430151";
	public static String EVENT_DEVMNG_MOD_BLAD = "0430152";
	public static String EVENT_DEVMNG_MOD_BLAD_ACC = "0430153";
	public static String EVENT_DEVMNG_ADD_PORT_BLAD = "0430154";
	public static String EVENT_DEVMNG_DEL_PORT_BLAD = "0430155";
	public static String EVENT_DEVMNG_CHG_BLAD_SLOT = "0430156";
	
	public static String EVENT_DEVMNG_ADD_VMWARE_SERV = "0430170";
	public static String EVENT_DEVMNG_DEL_VMWARE_SERV = "0430171";
	public static String EVENT_DEVMNG_MOD_VMWARE_SERV = "0430172";
	public static String EVENT_DEVMNG_MOD_VMWARE_SERV_ACC = "0430173";
	public static String EVENT_DEVMNG_ADD_PORT_VMSERV = "0430174";
	public static String EVENT_DEVMNG_DEL_PORT_VMSERV = "0430175";
	
	public static String EVENT_DEVMNG_MOD_VMWARE_VM = "0430192";
	public static String EVENT_DEVMNG_MOD_VMWARE_VM_ACC = "0430193";
	
	//Task Manageent
	
	public static String EVENT_SYSTASK_ADDTASK_OLD = "0530000";
	public static String EVENT_SYSTASK_DELTASK_OLD = "0530001";
	public static String EVENT_SYSTASK_MODTASK_OLD = "0530002";
	/**
	 * The three _NEW task IDs are rendered differently in getFullMessage and in putlog's syslog
	 * step. Their first parameter is a task type code, which replaceConst(String[],Locale) turns
	 * into localized text before substitution.
	 */
	public static String EVENT_SYSTASK_ADDTASK_NEW = "0530010";
	public static String EVENT_SYSTASK_DELTASK_NEW = "0530011";
	public static String EVENT_SYSTASK_MODTASK_NEW = "0530012";
	public static String EVENT_SYSTASK_STARTTASK = "0530020";
	public static String EVENT_SYSTASK_STARTTASKFAIL = "0520021";
	public static String EVENT_SYSTASK_MISSEDTASK = "0520022";
	public static String EVENT_SYSTASK_COMTASK = "0530030";
	public static String EVENT_SYSTASK_COMTASKFAIL = "0520031";
	public static String EVENT_SYSTASK_COMTASKPARTIAL = "0520032"; 
	
	public static String EVENT_SYSTASK_UPGFWFAIL = "0520040";
	public static String EVENT_SYSTASK_UPGFWSUCC = "0530041";
	public static String EVENT_SYSTASK_BAKCFGFAIL = "0520050";
	public static String EVENT_SYSTASK_POWCFAIL = "0520060";
	public static String EVENT_SYSTASK_EXPLOGFAIL = "0520070";
	public static String EVENT_SYSTASK_BAKDATAFAIL = "0510080";
	/**
	 * Logging REPLIDATAFAIL or REPLIDATASUCC also closes the SYNCDB round opened by
	 * setSyncDatabaseTime; putlog does this right after its insert.
	 */
	public static String EVENT_SYSTASK_REPLIDATAFAIL = "0510090";
	public static String EVENT_SYSTASK_REPLIDATASUCC = "0530091";
	
	   
	
	//Device operation
	public static String EVENT_DEVICE_MODDEVCFG = "0630000";
	public static String EVENT_DEVICE_MODPORTCFG = "0630020";
	public static String EVENT_DEVICE_POWERON = "0630040";
	public static String EVENT_DEVICE_POWEROFF = "0630041";
	public static String EVENT_DEVICE_POWERRST = "0630042";
	public static String EVENT_DEVICE_TELNETCON = "0630060";
	public static String EVENT_DEVICE_TELNETCONFAIL = "0630061";
	public static String EVENT_DEVICE_SSHCON = "0630080";
	public static String EVENT_DEVICE_SSHCONFAIL = "0630081";
	public static String EVENT_DEVICE_KVMCON = "0630100";
	public static String EVENT_DEVICE_KVMCONFAIL = "0630101";
	public static String EVENT_DEVICE_RSTDEVCFGFAIL = "0630161";
	
	public static String EVENT_DEVOPT_NAME_SYNC_SUC = "0630171";
	public static String EVENT_DEVOPT_NAME_SYNC_FAIL = "0630172";
	public static String EVENT_DEVOPT_DIRC_WEB_CONN = "0630180";
	public static String EVENT_DEVOPT_DIRC_WEB_FAIL = "0630181";
	public static String EVENT_DEVOPT_MULT_PORT_CONN = "0630190";
	public static String EVENT_DEVOPT_MULT_PORT_FAIL = "0630191";
	public static String EVENT_DEVOPT_GENE_SSH_CONN = "0630200";
	public static String EVENT_DEVOPT_GENE_TEL_CONN = "0630201";
	public static String EVENT_DEVOPT_GENE_WEB_CONN = "0630202";
	public static String EVENT_DEVOPT_VMWARE_VM_CONN = "0630210";
	
	/**
	 * The three trap IDs share category "07" and differ only in severity digit: "0730000" gives 3,
	 * "0720001" gives 2 and "0710002" gives 1.
	 */
	public static String EVENT_DEVTRAP_INFORMATION = "0730000";
	public static String EVENT_DEVTRAP_WARNING = "0720001";
	public static String EVENT_DEVTRAP_CRITICAL = "0710002";
	  
	
	/**
	 * Per-event state written by the constructors and the putlog overloads. Category, severity and
	 * log ID are derived from mEventID by their getters; no code assigns them directly from
	 * outside.
	 */
	private String mEventID = new String("");
	private String mCategoryID = new String("");
	private String mSeverityID = new String("");
	private String mLogID = new String("");
	private String mTimestamp = new String("");
	private String mServerID = new String("");
	
	/**
	 * mServerIP holds the local addresses joined with ';' as built by getMyRealServerInfo.
	 * getServerIP returns mHttpServerIP instead whenever that is non-empty.
	 */
	public String  mServername = new String("");
	public String  mServerIP = new String("");
	private String mUsername = new String("");
	private String mClientIP = new String("");
	private String mDepartment = new String("");
	private String mLocation = new String("");
	private String mType = new String("");
	private String mDeviceID = new String("");
	/**
	 * Set only through setHttpServerIP. While non-empty it takes the place of mServerIP in
	 * getServerIP, and every putlog overload copies it into mServerIP.
	 */
	private String mHttpServerIP = new String("");
	/**
	 * Syslog facility and severity handed to SyslogEntity in putlog. Only puttraplog assigns them,
	 * so other putlog calls reuse the last values or the default 0.
	 */
	private int mFacility, mSeverity;
    
	/**
	 * String parameters in {0}, {1}… order, possibly including marker constants.
	 * ParametersToString casts each element to String, so an element of any other type fails
	 * there.
	 */
	public Vector mParameters = new Vector();
    
        /**
         * Zeroes and blanks two columns in each of four tables in one batch: RCRDID and
         * TRAPOTHEROIDS in LOGRECORDSTABLE, SYNCFLAG and SERVERID in DEVICELOG and SESSIONHISTORY,
         * and INTTYPE2 and STRTYPE2 in SNMPTRAPTABLE. None of the updates has a WHERE clause, so
         * every row is touched. Any failure is swallowed after the statement and connection are
         * closed.
         */
        static public void CleanLogSyncFlag()
    {
    	DBConn conn = null;
    	Statement stmt = null;
    	try
    	{
    		conn = DBConnPool.getConnection();  
        	stmt = conn.createStatement();  
        	stmt.addBatch("update LOGRECORDSTABLE set RCRDID = 0, TRAPOTHEROIDS = '' "); 
        	stmt.addBatch("update DEVICELOG set SYNCFLAG = 0, SERVERID = '' "); 
        	stmt.addBatch("update SESSIONHISTORY set SYNCFLAG = 0, SERVERID = '' "); 
        	stmt.addBatch("update SNMPTRAPTABLE set INTTYPE2 = 0, STRTYPE2 = '' ");
        	stmt.executeBatch();
            stmt.close();
            conn.close(); 
    	}
    	catch(Exception ee)
    	{
    		if (stmt!=null) try{stmt.close();} catch (Exception e) {}
            if (conn != null) try {conn.close();} catch (Exception e) {} 
            return;
    	}
    	
    }
    
    
/**
 * Soft-deletes messages whose remark0 holds a date on or before today and does not contain 'ever'.
 * Both usermessage and messagemain rows get deltag 2 and a timetag of the current epoch
 * milliseconds. Only rows whose deltag is null or below 1 are changed, so rows already deleted
 * keep their original timetag. Errors are swallowed.
 */
static public void ExpireSysNotifi()
{
	 DBConn conn = null;
	 java.sql.Statement stmt = null;
	 
	 try
	 {
		 conn = DBConnPool.getConnection();  
		 stmt = conn.createStatement();
		 
		 // Computed once and spliced into both statements, so the two tables receive the identical
		 // timetag for one expiry run.
		 String stringnow = System.currentTimeMillis()+"";
     	 
		 stmt.addBatch("update usermessage set deltag = 2,timetag = "+stringnow+" where (deltag is null or deltag < 1 ) and messageid in (select messageid from messagemain where remark0 not like '%ever%' and CAST (remark0 AS Date) <= CURRENT_DATE )");
		 
		 stmt.addBatch("update messagemain set deltag = 2,timetag = "+stringnow+" where (deltag is null or deltag < 1 ) and remark0 not like '%ever%' and CAST (remark0 AS Date) <= CURRENT_DATE ");
		 
         stmt.executeBatch();
         stmt.close();
         conn.close();
 	 }
	 catch(Exception ee)
	 {
		 if (stmt!=null) try{stmt.close();} catch (Exception e) {}
         if (conn != null) try {conn.close();} catch (Exception e) {}
         return;
	 }
}
    

	
	/**
	 * Splits a comma-separated list of group IDs into values that can be bound as statement
	 * parameters. Entries may be bare or single-quoted; inside quotes a doubled quote stands for
	 * one quote character, and bare entries are trimmed. "'g1','a''b', g3" yields [g1, a'b, g3].
	 * Commas and whitespace between entries are skipped, so null or "" yields an empty list. An
	 * unterminated quote takes the rest of the string.
	 */
	private static ArrayList<String> parseIdList(String ids)
	{
		ArrayList<String> list = new ArrayList<String>();
		if(ids==null) return list;
		int i = 0, n = ids.length();
		while(i<n)
		{
			char c = ids.charAt(i);
			if(c==',' || Character.isWhitespace(c)) { i++; continue; }
			StringBuilder sb = new StringBuilder();
			if(c=='\'')
			{
				i++;
				while(i<n)
				{
					c = ids.charAt(i++);
					if(c=='\'')
					{
						if(i<n && ids.charAt(i)=='\'') { sb.append('\''); i++; }
						else break;
					}
					else sb.append(c);
				}
				list.add(sb.toString());
			}
			else
			{
				while(i<n && ids.charAt(i)!=',') sb.append(ids.charAt(i++));
				list.add(sb.toString().trim());
			}
		}
		return list;
	}
	
	/**
	 * Builds the group branch with one ? per group ID, matching the binding loops in GetMsgCount
	 * and getMessageID. A count of 3 gives "(um.remark0 = 'group' and um.userid in (?,?,?))". With
	 * no IDs it returns (1=0), which is always false, so only messages addressed directly to the
	 * user match and no placeholder is left unbound.
	 */
	private static String groupCondition(int count)
	{
		if(count<1) return "(1=0)";
		StringBuilder sb = new StringBuilder("(um.remark0 = 'group' and um.userid in (");
		for(int i=0;i<count;i++)
		{
			sb.append(i>0 ? ",?" : "?");
		}
		sb.append("))");
		return sb.toString();
	}
	
	/**
	 * Counts distinct unread, sent, non-deleted messages for a user. A message counts if it is
	 * addressed directly (userid matches and remark0 is null) or to one of the groups in ids
	 * (remark0 'group'). It is left out when the matched row's remark2 contains "userid,", or when
	 * any usermessage row of the same message has remark1 containing ",userid," or starting with
	 * "userid,". Any error gives 0.
	 */
	static public int GetMsgCount(String userid,String ids)
	{
		ArrayList<String> idlist = parseIdList(ids);
		// The SUBSTR length is userid.length()+1, so the prefix compared is the user ID plus its
		// comma. For user "bob" the test is SUBSTR(remark1,1,4) = 'bob,', which matches a remark1
		// of "bob,amy,".
		String stringsql = "select count(distinct um.messageid) as msgcount from messagemain mm inner join usermessage um on mm.messageid = um.messageid where mm.messagestatus = 'sent' and (mm.deltag is NULL or mm.deltag < 1) and (um.deltag is NULL or um.deltag < 1) and "+
		"(um.remark2 is NULL or um.remark2 not like ?) and "+
		"((um.userid = ? and um.remark0 is NULL) or "+groupCondition(idlist.size())+") and "+
		"um.mstatus = 'unread' and "+
		"NOT EXISTS (select a.messageid from usermessage a where a.messageid = mm.messageid and (a.remark1 like ? or SUBSTR(a.remark1,1,"+(userid.length()+1)+") = ?)) "; 
		
		DBConn conn = null;
        PreparedStatement stmt = null;
        ResultSet res = null;

		try
		{
		  conn = DBConnPool.getConnection();
		  stmt = conn.prepareStatement(stringsql);
		  // Parameters are bound in the order their ? appear in the SQL: the remark2 pattern, the
		  // user ID, each group ID, then the two remark1 tests. Any change to the query text needs
		  // the same change here.
		  int p = 1;
		  stmt.setString(p++, "%"+userid+",%");
		  stmt.setString(p++, userid);
		  for(String gid : idlist)
		  {
			  stmt.setString(p++, gid);
		  }
		  stmt.setString(p++, "%,"+userid+",%");
		  stmt.setString(p++, userid+",");
		
		  res = stmt.executeQuery();
		  int count = 0;
		  if(res.next())
		  {
			 count = res.getInt("msgcount");
		  }
		  
		  res.close();
		  stmt.close();
		  conn.close();
		  return count;
		}
		catch(Exception e)
		{
			if (res != null) try{res.close();} catch (Exception ee) {}
            if (stmt != null) try{stmt.close();} catch (Exception ee) {}
            if (conn!=null) try {conn.close();} catch (Exception ee) {}
		}
		
		// Reached only after an exception, so to the caller an error looks the same as a count of
		// 0.
		return 0;
	}
	
	/**
	 * Opens a replication round in the SYNCDB systemconfig row: vtype becomes 'wait', the old
	 * value2 moves to value1 and value2 takes the new time. putlog later sets vtype 'finish'. For
	 * EVENT_SYSTASK_REPLIDATAFAIL it also copies value1 back into value2, which undoes this step.
	 * Errors are swallowed.
	 */
	static public void setSyncDatabaseTime(long times)
	{
		
		DBConn conn = null;
        Statement stmt = null;
        
        try
        {
    		conn = DBConnPool.getConnection();
    		stmt = conn.createStatement();
            stmt.execute("update systemconfig set vtype ='wait',value1 = value2,value2 = '"+times+"'  where vname = 'SYNCDB' ");
            stmt.close();
            conn.close();
        }
        catch (Exception e) 
        {
        	if (stmt!=null) try{stmt.close();} catch (Exception ee) {}
            if (conn!=null) try {conn.close();} catch (Exception ee) {}
		}
	}
	
	/**
	 * Same as the overload above, using the current epoch milliseconds as the new time.
	 */
	static public void setSyncDatabaseTime()
	{
		
		DBConn conn = null;
        Statement stmt = null;
        
        try
        {
    		conn = DBConnPool.getConnection();
    		stmt = conn.createStatement();
            stmt.execute("update systemconfig set vtype ='wait',value1 = value2,value2 = '"+System.currentTimeMillis()+"'  where vname = 'SYNCDB' ");
            stmt.close();
            conn.close();
        }
        catch (Exception e) 
        {
        	if (stmt!=null) try{stmt.close();} catch (Exception ee) {}
            if (conn!=null) try {conn.close();} catch (Exception ee) {}
		}
	}
	
	/**
	 * Returns the ID of the newest unread, sent, non-deleted 'forcing' message for the user,
	 * ordered by messagemain timetag, or "" when none matches or an error occurs. With a non-empty
	 * ids list, group messages for those groups also qualify, and the row's own remark1 must not
	 * contain "userid,". Without ids only direct messages count, and remark1 is not tested.
	 */
	static public String getMessageID(String userid,String ids)
	{
		DBConn conn = null;
        PreparedStatement stmt = null;
        ResultSet res = null;
        ArrayList<String> idlist = null;
        
        String msgid_val = "";

		String stringsql = "";
		
		if(ids!=null && (ids.length() > 0))
		{
			idlist = parseIdList(ids);
			stringsql = "select mm.messageid as messageid,mm.messagetitle as messagetitle,mm.messagetype as messagetype,um.mstatus as mstatus,um.remark0 as groupflag,um.remark1 as readlist ";
			
			stringsql += "from messagemain as mm,usermessage as um ";
			stringsql += "where mm.messageid = um.messageid ";
			stringsql += "and mm.messagestatus = 'sent' ";
			stringsql += "and mm.messagetype = 'forcing' ";
			stringsql += "and um.mstatus = 'unread' ";
			stringsql += "and (mm.deltag is NULL or mm.deltag < 1) ";
			stringsql += "and (um.deltag is NULL or um.deltag < 1) ";
			
			stringsql += "and (um.remark2 is NULL or um.remark2 not like ?) ";
			
			stringsql += "and ((um.userid = ? and um.remark0 is NULL) or "+groupCondition(idlist.size())+") ";
			
			stringsql += "and (um.remark1 is NULL or um.remark1 not like ?) ";
			
			stringsql += "order by mm.timetag  DESC";
		}
		else
		{
			stringsql += "select mm.messageid as messageid,mm.messagetitle as messagetitle,mm.messagetype as messagetype,um.mstatus as mstatus,um.remark0 as groupflag,um.remark1 as readlist ";
			
			stringsql += "from messagemain as mm,usermessage as um ";
			stringsql += "where mm.messageid = um.messageid ";
			stringsql += "and mm.messagetype = 'forcing' ";
			stringsql += "and mm.messagestatus = 'sent' ";
			stringsql += "and um.mstatus = 'unread' ";
			stringsql += "and (mm.deltag is NULL or mm.deltag < 1) ";
			stringsql += "and (um.deltag is NULL or um.deltag < 1) ";
			
			stringsql += "and (um.remark2 is NULL or um.remark2 not like ?) ";
			
			stringsql += "and um.userid = ? and um.remark0 is NULL ";
			
			stringsql += "order by mm.timetag  DESC";
		}
		
		try
		{
		  conn = DBConnPool.getConnection();
		  stmt = conn.prepareStatement(stringsql);
		  // Bindings follow the placeholders: the remark2 pattern and the user ID, then in the
		  // group form each group ID and the remark1 pattern. The direct form has only the first
		  // two.
		  int p = 1;
		  stmt.setString(p++, "%"+userid+",%");
		  stmt.setString(p++, userid);
		  if(idlist!=null)
		  {
			  for(String gid : idlist)
			  {
				  stmt.setString(p++, gid);
			  }
			  stmt.setString(p++, "%"+userid+",%");
		  }
		
		  res = stmt.executeQuery();
		  // Rows arrive newest first, so the first non-null ID is the answer and the loop stops
		  // there.
		  while(res.next())
		  {
			 String msgid = res.getString("messageid");

			 if(msgid!=null)
			 {
				 msgid_val = msgid;
				 break;
			 }
			 
		  }
		  
		  res.close();
		  stmt.close();
		  conn.close();
		  
		  return msgid_val;
		}
		catch(Exception e)
		{
			if (res != null) try{res.close();} catch (Exception ee) {}
            if (stmt != null) try{stmt.close();} catch (Exception ee) {}
            if (conn!=null) try {conn.close();} catch (Exception ee) {}
		}
		
		return "";
	}
	
	/**
	 * Deletes from disk the files of appliancefile rows whose deltag is above 1, resolving each
	 * stored filepath under getrealfilepath(). The rows themselves stay in the table. File.delete
	 * results are not checked, so true means the query ran, not that every file is gone. Any
	 * exception gives false.
	 */
	static public boolean deleteFWFile()
	{
		DBConn conn = null;
        
        Statement stmt = null;
        
        ResultSet res = null;

        try
        {
    		conn = DBConnPool.getConnection();
    		
    		stmt = conn.createStatement();
        
    		res = stmt.executeQuery("select * from appliancefile where deltag is not NULL and deltag > 1");
    		
    		while(res.next())
    		{
    			String first_path = res.getString("filepath");
    			
    			File fz = new File(LogInfo.getrealfilepath()+File.separator+first_path);
    			
    			if(fz.isFile()&&(fz.exists()))
    			{
    				fz.delete();
    			}
    		}	
    		res.close();
        	stmt.close();
	        conn.close();
	        
	        return true;        
        }
        catch (Exception e) 
        {
        	if (res!=null) try{res.close();} catch (Exception ee) {}
        	if (stmt!=null) try{stmt.close();} catch (Exception ee) {}
            if (conn!=null) try { conn.rollback(); conn.close();} catch (Exception ee) {}
            return false;
		}
	}
	
	
	
	/**
	 * Decides whether the text is an IPv6 literal, with or without surrounding brackets. A regex
	 * chosen by shape runs first. Text with exactly one "::" and two to eight colon-separated
	 * parts uses the compressed patterns, with or without a leading "::". Other text ending in
	 * "::" uses the open-ended pattern, and everything else needs six groups followed by two
	 * groups or a dotted tail. A one-character input returns false, and astringip must not be
	 * null.
	 */
	static public boolean isIPV6Format(String astringip)
	{
	
	   boolean isipv6format = false;
	   String stringip = astringip.trim().toLowerCase();
	   
	   if(stringip.length()==1)
	   {
		   return isipv6format;
	   }
	   
	   String first_n = stringip.substring(0, 1);
	   String last_n = stringip.substring(stringip.length()-1);
	   
	   if(first_n.equals("[") && last_n.equals("]"))
	   {
		   stringip = stringip.substring(1, stringip.length()-1);
	   }
	   
	   // String.split drops trailing empty strings. "::1" split on "::" therefore gives ["", "1"]
	   // (two parts, compressed branch), while "fe80::" gives only ["fe80"] and goes to the branch
	   // that handles a trailing "::".
	   int colonparts = Pattern.compile(":").split(stringip).length;
	   int doublecolonparts = Pattern.compile("::").split(stringip).length;
	   
	   if(colonparts > 1 && colonparts <= 8 && doublecolonparts == 2)//compressed form with one ::
	   {
		   if(stringip.substring(0, 2).equals("::"))
		   {
			   isipv6format = Pattern.matches("^::([\\da-f]{1,4}(:)){0,4}(([\\da-f]{1,4}(:)[\\da-f]{1,4})|([\\da-f]{1,4})|((\\d{1,3}.){3}\\d{1,3}))", stringip);
		   }
		   else
		   {
			   isipv6format = Pattern.matches("^([\\da-f]{1,4}(:|::)){1,5}(([\\da-f]{1,4}(:|::)[\\da-f]{1,4})|([\\da-f]{1,4})|((\\d{1,3}.){3}\\d{1,3}))", stringip);
		   }
	   }
	   else
	   {
		   if(stringip.substring(stringip.length()-2).equals("::"))
		   {
			   isipv6format = Pattern.matches("^([\\da-f]{1,4}(:|::)){1,7}", stringip);
		   }
		   else
		   {
			   isipv6format = Pattern.matches("^([\\da-f]{1,4}:){6}(([\\da-f]{1,4}:[\\da-f]{1,4})|((\\d{1,3}.){3}\\d{1,3}))", stringip);
		   }
	   }
	   
	   if(isipv6format)
	   {
		   try 
		   {
			byte[] tb = ((Inet6Address)Inet6Address.getAllByName(stringip)[0]).getAddress();
			String atb = new String(tb);
			System.out.println(atb);
			
			// reject multicast and loopback addresses
			if(tb[0] == (byte)0xFF)
			{
				isipv6format = false;
			}else
			{
				boolean b_lowip = true;
				
				// b_lowip stays true only when the first fifteen bytes are all zero. Together with
				// a last byte of 1 that identifies ::1.
				for(int i=0;i<tb.length;i++)
				{
					if(i<(tb.length-1))
					{
						if(tb[i]!=0)
						{
							b_lowip = false;
						}
					}
					System.out.println(tb[i]);
				}
				if(b_lowip && tb[tb.length-1]==1)
				{
					isipv6format = false;
				}
			}
		    
		} catch (Exception e) 
		{
			isipv6format = false;
		}
	  }
	   
	   return isipv6format;
	  
	}
	
	
	/**
	 * Returns <install dir>/UPLOADFILE, creating the directory if it is missing. Returns "" when a
	 * non-directory already has that name or creation fails. The instance method getfilepath
	 * applies the same rules.
	 */
	static public String getrealfilepath()
	{
		String first_path = CC1KConfigApi.GetInstallDir();
		
		first_path = first_path + File.separator + "UPLOADFILE";
		
		File fz = new File(first_path);
		
		if(fz.exists())
		{
			if(fz.isDirectory())
			{
				return first_path;
			}else
			{
				return "";
			}
		}else
		{
			if(fz.mkdirs())
			{
				return first_path;
			}
			else
			{
				return "";
			}
			
		}
		
	}
	
	
	/**
	 * Resolves a device ID to its display name by looking up the entry "cn=<id>" through
	 * Device_Util. Falls back to the ID itself when no device or name is found. A null or empty ID
	 * returns the literal text "null", not a null reference.
	 */
	static public String getDeviceName(String deviceID)
    {
    	if(deviceID==null || deviceID.equals(""))
    		
    		return "null";
    	else
    	{
    		Device_Util m_util = new Device_Util();
        	Device_info m_device = null;
        	m_device = m_util.getAdevinfo("cn="+deviceID);
        	if(m_device!=null && m_device.m_strDeviceName!=null && !m_device.m_strDeviceName.equals(""))
        	{
        		return m_device.m_strDeviceName;
        	}
        	else
        		return deviceID;
    	}
    }
	
	
	/**
	 * Looks up a server's name by building and enumerating the whole server tree from the stored
	 * auth-server connection settings on every call. Returns "" for null or empty input. Returns
	 * the ID itself when the server or its name is missing or any step throws.
	 */
	static public String getServerName(String serverID)
	{
		try
		{
			if( serverID==null || serverID.equals("") ) return "";
			else
			{
				ADschema_define m_var = ADschema_define.getreg_Internal();
				Conn_Para m_pConndata = m_var.m_AuthSvrConfig;
				Server_Tree stree = new Server_Tree(m_pConndata);
	        	stree.EnumServerContainer();
	        	
	        	
	        	Server_info serv_info = stree.findServ(serverID);
	        	if(serv_info==null)
	        		return serverID;
	        	String serverName = serv_info.getName();
	        	
	        	if(serverName==null)
	        		return serverID;
	        	else
	        		return serverName;
			}
			
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			return serverID;
		}
	}
	
	/**
	 * Copies this server's name and ID from ADschema_define and builds mServerIP from the local
	 * address lists. All IPv4 addresses are used, joined with ';', when any exist; otherwise all
	 * IPv6 addresses; otherwise "". Two IPv4 addresses A and B give "A;B". Addresses are appended
	 * to the current mServerIP, which both constructors leave as "" before calling this.
	 */
	public void getMyRealServerInfo(){
		mServername = ADschema_define.thisServerName;
		mServerID = ADschema_define.thisServerID;
		if(CUtility_IP.m_LocalIPs_V4!=null && CUtility_IP.m_LocalIPs_V4.length>0)
		{
			for(int i=0;i<CUtility_IP.m_LocalIPs_V4.length;i++)
			{
				if(mServerIP.length()>0) 
					mServerIP += (";"+ CUtility_IP.m_LocalIPs_V4[i]);
				else
					mServerIP += (CUtility_IP.m_LocalIPs_V4[i]);
			}
		}
		else if(CUtility_IP.m_LocalIPs_V6!=null && CUtility_IP.m_LocalIPs_V6.length>0)
		{
			for(int i=0;i<CUtility_IP.m_LocalIPs_V6.length;i++)
			{
				if(mServerIP.length()>0) 
					mServerIP += (";" + CUtility_IP.m_LocalIPs_V6[i]);
				else
					mServerIP += CUtility_IP.m_LocalIPs_V6[i];
			}
		}else{
			mServerIP = "";
		}
		
	}
	
//	constructor
    public LogInfo(){
    	// Leaves every event field empty; a later putlog overload supplies the event ID and
    	// derives the rest from it.
    	mEventID = "";
    	mCategoryID = "";
    	mSeverityID = "";
    	mLogID = "";
    	mTimestamp = "";
    	getMyRealServerInfo();
    	mUsername = "";
    	mClientIP = "";
    	mDepartment = "";
    	mLocation = "";
    	mType = "";
    	mDeviceID = "";
    	mParameters = new Vector();
    }
    
    /**
     * Fills the event fields without writing anything; nothing is stored until putlog runs.
     * mEventID is set before category, severity and log ID are derived, because those getters read
     * it. vPara is cloned, so later additions or removals on the caller's vector do not change
     * this event; it must not be null.
     */
    public LogInfo(String EID,String UserName,String ClientIP,String DepartMent,String Location,String Dev_ID,Vector vPara)
    {
    	mEventID = EID;
    	mUsername = UserName;
    	mClientIP = ClientIP;
    	mDepartment = DepartMent;
    	mLocation =Location;
    	mParameters = (Vector)vPara.clone();
    	mTimestamp = LogInfo.getTimestamp();
    	mCategoryID = getCategoryID();
    	mSeverityID = getSeverityID();
    	mLogID = getLogID();
    	getMyRealServerInfo();
    	mDeviceID = Dev_ID;
    }
/**
 * Same flow as putlog(String,Vector), but it also records the syslog facility and severity that
 * putlog hands to SyslogEntity. It is the only path that sets them.
 */
public boolean puttraplog(String EventID,Vector para,int facility, int severity)//Event ID, Event description parameters, Facility and Severity codes.
{
		mEventID = EventID;
		mParameters = (Vector) para.clone();
    	mTimestamp = LogInfo.getTimestamp();
    	mCategoryID = getCategoryID();
    	mSeverityID = getSeverityID();
    	mLogID = getLogID();
    	// getServerID and getServername return the current fields, so these two lines change
    	// nothing. getServerIP copies mHttpServerIP into mServerIP when an HTTP address has been
    	// set.
    	mServerID = getServerID();
    	mServername = getServername();
    	mServerIP=getServerIP();
    	mFacility = facility;
    	mSeverity = severity;
    	
    	return putlog();
    }
    
    
    /**
     * Stores an event from an ID and parameters alone. User, client, department, location, type
     * and device keep whatever this object already holds.
     */
    public boolean putlog(String EventID,Vector para)
    {
    	
    	mEventID = EventID;
    	mParameters = (Vector)para.clone();
    	mTimestamp = LogInfo.getTimestamp();
    	mCategoryID = getCategoryID();
    	mSeverityID = getSeverityID();
    	mLogID = getLogID();
    	mServerID = getServerID();
    	mServername = getServername();
    	mServerIP=getServerIP();
    	return putlog();
    }
    
    /**
     * Like putlog(String,Vector), but also sets the device ID, which is written to DevIDStr and
     * substituted for the ID marker.
     */
    public boolean putlog(String EventID,String DeviceID,Vector para)
    {
    	
    	mEventID = EventID;
    	mParameters = (Vector)para.clone();
    	mTimestamp = LogInfo.getTimestamp();
    	mCategoryID = getCategoryID();
    	mSeverityID = getSeverityID();
    	mLogID = getLogID();
    	mServerID = getServerID();
    	mServername = getServername();
    	mServerIP=getServerIP();
    	mDeviceID = DeviceID;
    	return putlog();
    }
    
    /**
     * Sets the user and client IP, which are written to ResveredStr03 and ResveredStr01 and
     * substituted for the UN and CI markers. The device ID is left as it was.
     */
    public boolean putlog(String EventID,String UserName,String ClientIP,Vector para)
    {
    	
    	mEventID = EventID;
    	mUsername = UserName;
    	mClientIP = ClientIP;
    	mParameters = (Vector)para.clone();
    	mTimestamp = LogInfo.getTimestamp();
    	mCategoryID = getCategoryID();
    	mSeverityID = getSeverityID();
    	mLogID = getLogID();
    	mServerID = getServerID();
    	mServername = getServername();
    	mServerIP=getServerIP();
    	return putlog();
    }
    
  /**
   * Adds the device ID to the user and client fields set by the previous overload.
   */
  public boolean putlog(String EventID,String UserName,String ClientIP,String deviceID,Vector para)
  {
  	
  	mEventID = EventID;
  	mUsername = UserName;
  	mClientIP = ClientIP;
  	mParameters = (Vector)para.clone();
  	mTimestamp = LogInfo.getTimestamp();
  	mCategoryID = getCategoryID();
  	mSeverityID = getSeverityID();
  	mLogID = getLogID();
  	mServerID = getServerID();
  	mServername = getServername();
  	mServerIP=getServerIP();
  	mDeviceID = deviceID;
  	return putlog();
  }
    /**
     * Sets department, location and the type string written to ResveredStr04. The device ID is not
     * changed.
     */
    public boolean putlog(String EventID,String UserName,String ClientIP,String DepartMent, String Location,String type,Vector para)
    {
    	
    	mEventID = EventID;
    	mUsername = UserName;
    	mClientIP = ClientIP;
    	mDepartment = DepartMent;
    	mLocation = Location;
    	mType = type;
    	mParameters = (Vector)para.clone();
    	mTimestamp = LogInfo.getTimestamp();
    	mCategoryID = getCategoryID();
    	mSeverityID = getSeverityID();
    	mLogID = getLogID();
    	mServerID = getServerID();
    	mServername = getServername();
    	mServerIP=getServerIP();
    	return putlog();
    } 
    
   /**
    * Fullest form: sets every caller-supplied field, including device ID and type, before storing.
    */
   public boolean putlog(String EventID,String UserName,String ClientIP,String DepartMent, String Location,String Dev_ID,String type,Vector para)
    {
    	
    	mEventID = EventID;
    	mUsername = UserName;
    	mClientIP = ClientIP;
    	mDepartment = DepartMent;
    	mLocation = Location;
    	mParameters = (Vector)para.clone();
    	mTimestamp = LogInfo.getTimestamp();
    	mCategoryID = getCategoryID();
    	mSeverityID = getSeverityID();
    	mLogID = getLogID();
    	mServerID = getServerID();
    	mServername = getServername();
    	mServerIP=getServerIP();
    	mDeviceID = Dev_ID;
    	mType=type;
    	return putlog();
    } 
  //get Functions
    public String getHttpServerIP() {
        return mHttpServerIP;
    }
    
    public void setHttpServerIP(String ip) {
    	if(ip.indexOf("0.0.0.0")>-1||ip.indexOf("127.0.0.1")>-1)
    		this.mHttpServerIP = mServerIP;
    	else
    		this.mHttpServerIP = ip;
    }
    
    public String getDeviceID() {
    	return mDeviceID;
    }
    /**
     * Assigns mDeviceID; apart from the constructor and the putlog overloads, this is the only way
     * to set it.
     */
    public void set(String deviceID){
    	mDeviceID = deviceID;
    }
    
    public String getEventID() {
        return mEventID;
    }
    /**
     * Only a seven-character value is kept; any other length clears the ID, which later makes
     * isReady fail. A null argument throws.
     */
    public void setEventID(String eventid){
    	if(eventid.length()==7){
    		mEventID=eventid;
    	}else
    		mEventID="";
    }
    /**
     * returns the current GMT time
     * @return long - GMT time in milliseconds
     */
    
    
    public long getTimeInMillis()
    {
    	// Epoch milliseconds do not depend on the calendar's zone, so this returns the same value
    	// as System.currentTimeMillis().
    	Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	
    	return tempDate.getTimeInMillis();
    }
    
/**
 * Formats the current instant in GMT. For example, 13:05 wall time in a +02:00 zone comes out as
 * 11:05:00. A new SimpleDateFormat is built on every call, so no formatter instance is shared
 * between threads. The result fills GDT in both log tables and supplies substrings in
 * initDatabase.
 */
public static String getTimestamp() {
        String time = "";
        Calendar tempTime = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(strFormatter);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        time = formatter.format(tempTime.getTime());
        return time;
    }
    
/**
 * Same format, for the current time plus l_interval milliseconds. initDatabase passes 604800000,
 * which is 7 × 24 × 60 × 60 × 1000, one week ahead.
 */
public static String getnextTimestamp(long l_interval) {
      String time = "";
      Calendar tempTime = Calendar.getInstance(TimeZone.getDefault());
      SimpleDateFormat formatter = new SimpleDateFormat(strFormatter);
      formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
      tempTime.setTimeInMillis(tempTime.getTimeInMillis()+l_interval);
      time = formatter.format(tempTime.getTime());
      return time;
    }
    
    /**
     * Returns the first two characters of a seven-character event ID and caches them in
     * mCategoryID; "0630061" gives "06". Any other ID gives "" and leaves the cache untouched.
     */
    public String getCategoryID() {
        if (mEventID == null || mEventID.compareTo("") == 0
                || mEventID.length() != 7)
            return "";
        mCategoryID = mEventID.substring(0, 2);
        return mCategoryID;
    }
    /**
     * Returns the third character of the ID, so "0520021" gives "2". An ID that is not seven
     * characters gives "".
     */
    public String getSeverityID() {
        if (mEventID == null || mEventID.compareTo("") == 0
                || mEventID.length() != 7)
            return "";

        mSeverityID = mEventID.substring(2, 3);
        return mSeverityID;
    }
    /**
     * Returns the whole event ID once it passes the seven-character check; log ID and event ID are
     * the same string.
     */
    public String getLogID() {
        if (mEventID == null || mEventID.compareTo("") == 0
                || mEventID.length() != 7)
            return "";
        
            return mEventID;
    }
    public String getServername(){
    	
    	return	mServername;
    	
    
     	
    }
    public String getServerID(){
     	
    	return	mServerID;
    	
    	
    }
    public String getServerIP() 
    {
    	if(mHttpServerIP!=null&&mHttpServerIP.length()>0)
    		return mHttpServerIP;
        return mServerIP;
    }
    
    
    public String getUsername() {
        return mUsername;
    }
    
    public void setUsername(String Username)
    {
    	mUsername=Username;
    }
    public String getClientIP() {
        return mClientIP;
    }
    
   public void setClientIP(String ClientIP)
   {
	   mClientIP=ClientIP;
   }
    public String getDepartment() {
        return mDepartment;
    }
    
    public void setDepartment(String department)
    {
    	mDepartment=department;
    }
    
    public String getLocation() {
        return mLocation;
    }
    
    public void setLocation(String location)
    {
    	mLocation=location;
    }
    
    /**
     * Returns the live vector, not a copy, so changes made by the caller alter what the next
     * putlog stores.
     */
    public Vector getParameters() {
        return mParameters;
    }
    
    /**
     * Stores a shallow clone, so later additions to the caller's vector do not reach this event.
     * vPara must not be null.
     */
    public void setParameters(Vector vPara)
    {
    	mParameters =(Vector)vPara.clone();
    }
    
    /**
     * Position 0 appends the text as a literal parameter, with null becoming "". Position 1
     * appends the marker constant named by the text (SN, UN, SI, CI, ID, DE or LO); any other name
     * returns false without adding anything. Every other position returns false.
     * addParameters("UN",1) followed by addParameters("disk",0) gives [UN marker, "disk"], which
     * renders as the user name and "disk".
     */
    public boolean addParameters(String newPara,int position)
    {
    	String test="";
    	if(newPara!=null) test=newPara;
    	switch(position)
    	{
    	case 0: //append
    		mParameters.add(test);
    		return true;
    		
    	case 1: //hardcode
    		if(test.compareTo("SN")==0) mParameters.add(LogInfo.SN);
    		else if(test.compareTo("UN")==0) mParameters.add(LogInfo.UN);
    		else if(test.compareTo("SI")==0) mParameters.add(LogInfo.SI);
    		else if(test.compareTo("CI")==0) mParameters.add(LogInfo.CI);
    		else if(test.compareTo("ID")==0) mParameters.add(LogInfo.ID);
    		else if(test.compareTo("DE")==0) mParameters.add(LogInfo.DE);
    		else if(test.compareTo("LO")==0) mParameters.add(LogInfo.LO);
    		else return false;
    		return true;
    	}
    	return false;

    }
    
    public void clearParameters()
    {
    	this.mParameters.removeAllElements();
    }
    
    /**
     * Joins the parameters with the character of code 30, the separator getParameterArray splits
     * on. ["a","b","c"] becomes a, b and c separated by that character, with no trailing
     * separator. Returns "" for a null or empty vector. The result is what ParametersList stores;
     * a null element becomes the text "null" through concatenation.
     */
    public String ParametersToString()
      {
        String re = "";
        String rl = "";
        int index = 0;
        
        byte[] delimit = {(byte) 30};
        String separator = new String(delimit);
        if(mParameters == null || mParameters.isEmpty() || mParameters.size()<1)
            return "";
        
        
        int size = mParameters.size();
        while (index<size) {
            rl = (String) mParameters.get(index);
            if (index<size-1) 
                re += (rl+separator);
            else re += rl;
            index++;
        }
        
        return re;
    }
    
   
    /**
     * True only when eventtable has a row for the ID whose logflag is exactly "01". For a missing
     * row, next() returns false and getString then throws; the catch turns that into false, as it
     * does any other database error.
     */
    private boolean getlogflag(String eventid)
    {
        String sqlstring = "select logflag from eventtable where eventid ='" + eventid + "'";
        Connection Conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        
        try {
            Conn = DBConnPool.getConnection();
            stmt = Conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                        ResultSet.CONCUR_READ_ONLY);
            rset = stmt.executeQuery(sqlstring);
            String check = "";
            if (rset != null) {
                rset.next();
                check = rset.getString(1);
            }
            rset.close();
            stmt.close();
            Conn.close();

            if (check.compareTo("01") != 0)
                return false;
            else
                return true;
        }
        catch (Exception e) {
            if (rset != null) {
                try {
                    rset.close();
                }
                catch (Exception e1) {}
                ;
            }
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception e1) {}
                ;
            }
            if (Conn != null) {
                try {
                    Conn.close();
                }
                catch (Exception e1) {}
                ;
            }
            return false;
        }

    }
    
    /**
     * Gate for storing a record. The event ID must be seven characters long with logflag "01" in
     * eventtable. Its jcc.loglib.logdescription text must exist and use exactly as many {n}
     * placeholders as there are parameters. For example, a description using {0} and {1} with
     * three parameters fails and prints a warning. Any exception gives false.
     */
    public boolean isReady()
    {
    	try{
	    	if(mEventID == null || mEventID.compareTo("") == 0)
	    		return false;
	    		
	    	if(mEventID.length() != 7) return false;
	    	if(!getlogflag(mEventID)) return false;
	    	
	    	if(getTimestamp()==null||getTimestamp().compareTo("")==0) 
	    		return false;
	
	        if(getLogID().compareTo("") == 0)
	            return false;
	        if(getSeverityID().compareTo("") == 0)
	            return false;
	        if(getCategoryID().compareTo("") == 0)
	            return false;
	    	
	    	
	        String stringlog = UtilProperties.getResourceStr(Locale.ENGLISH, getLogID(),"jcc.loglib.logdescription");
	        
	        if(stringlog==null||stringlog.length()==0) return false;

	        int defnum = getMaxParams(stringlog);
	        
	        if(defnum!=mParameters.size())
	        {
	        	System.out.println("WARNING::: write Log ID: "+mEventID+" need para Num = "+defnum+". real Number = "+mParameters.size());
	        	return false;
	        }
	        
	        return true;
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
    	
    }

/**
 * Queues an SNMP trap for the event only when all three conditions hold: SNMP settings are
 * available, bit 0x4000 of their trap options is set, and the event's snmpflag is "01", the only
 * value for which checkSNMPflag returns 1. The trap carries the full English message and the
 * configured trap targets, and is handed to TrapQueueManager. Any failed check or exception
 * returns false.
 */
public boolean sendSNMPTrap(String eventID)
{
	try
	{
		Server_info_SNMP SNMPServer = SMTPClient.getInstance().getSNMPInfo();
		
		if(SNMPServer == null) return false;
		
		if((SNMPServer.gettrapopt() & 0x4000) != 0x4000)
			return false;
		else if(checkSNMPflag(eventID)<=0) return false;
		else 
		{
			Locale _Locale = new Locale("en");

			Server_info_SNMP.Server_info_SNMPtrap[] traps = SNMPServer.gettraps();
			
			// isLongEvent is fixed at 1, so the full message is always chosen.
			int isLongEvent = 1;
			
			String sMessage = "";
			
			if(isLongEvent>0)
				sMessage = getFullMessage(_Locale,eventID);
			else
				sMessage = getShortMessage(_Locale,eventID);
			
				SNMPTrapSender mSender = new SNMPTrapSender(eventID, sMessage, traps,SNMPServer.gettrapopt());
				
				TrapQueueManager.getInstance().addTrapQueue(mSender);
			return true;
		}
		
	}
	catch(Exception e)
	{
		return false;
	}
}
    
/**
 * Pairs of time zone ID and the GMT offset label shown in notification mails; getGMTPrefixByID
 * searches it linearly. The labels are fixed and do not follow daylight saving; notification
 * appends ", DST" separately.
 */
private static String[][] tzMapping = new String[][]{{"Etc/GMT+12" , "GMT-12:00"}, {"Pacific/Midway" ,"GMT-11:00"}, {"Pacific/Honolulu" ,"GMT-10:00"}, {"US/Alaska" ,"GMT-09:00"},
                                                     {"Canada/Pacific" ,"GMT-08:00"}, {"US/Mountain" ,"GMT-07:00"}, {"America/Chihuahua" ,"GMT-07:00"}, {"US/Arizona" ,"GMT-07:00"},
                                                     {"US/Central" ,"GMT-06:00"}, {"Canada/Saskatchewan" ,"GMT-06:00"}, {"America/Mexico_City" ,"GMT-06:00"}, {"America/Guatemala" ,"GMT-06:00"},
                                                     {"US/Eastern" ,"GMT-05:00"}, {"US/East-Indiana" ,"GMT-05:00"}, {"America/Bogota" ,"GMT-05:00"}, 
                                                     {"Canada/Atlantic" ,"GMT-04:00"}, {"America/La_Paz" ,"GMT-04:00"}, {"America/Santiago" ,"GMT-04:00"},
                                                     {"Canada/Newfoundland" ,"GMT-03:30"},
                                                     {"Brazil/East" ,"GMT-03:00"}, {"America/Buenos_Aires" ,"GMT-03:00"}, {"America/Godthab" ,"GMT-03:00"},
                                                     {"Atlantic/South_Georgia" ,"GMT-02:00"},
                                                     {"Atlantic/Azores" ,"GMT-01:00"}, {"Atlantic/Cape_Verde" ,"GMT-01:00"},
                                                     {"Europe/London" ,"GMT"}, {"Africa/Casablanca" ,"GMT"},
                                                     {"Europe/Belgrade" ,"GMT+01:00"}, {"Europe/Sarajevo" ,"GMT+01:00"}, {"Europe/Brussels" ,"GMT+01:00"}, {"Europe/Amsterdam" ,"GMT+01:00"}, {"Africa/Bangui" ,"GMT+01:00"},
                                                     {"Europe/Bucharest" ,"GMT+02:00"}, {"Africa/Cairo" ,"GMT+02:00"}, {"Europe/Helsinki" ,"GMT+02:00"}, {"Europe/Athens" ,"GMT+02:00"}, {"Asia/Jerusalem" , "GMT+02:00"}, {"Africa/Harare" , "GMT+02:00"},
                                                     {"Europe/Moscow" ,"GMT+03:00"}, {"Asia/Kuwait" ,"GMT+03:00"}, {"Africa/Nairobi" ,"GMT+03:00"}, {"Asia/Baghdad" , "GMT+03:00"},
                                                     {"Asia/Tehran" ,"GMT+03:30"}, 
                                                     {"Asia/Muscat" ,"GMT+04:00"}, {"Asia/Baku" ,"GMT+04:00"},
                                                     {"Asia/Kabul" ,"GMT+04:30"}, 
                                                     {"Asia/Yekaterinburg" ,"GMT+05:00"}, {"Asia/Karachi" ,"GMT+05:00"},
                                                     {"Asia/Kolkata" ,"GMT+05:30"},
													 {"Asia/Kathmandu" ,"GMT+05:45"},
                                                     {"Asia/Dhaka" ,"GMT+06:00"}, {"Asia/Bishkek" ,"GMT+06:00"}, {"Asia/Almaty" , "GMT+06:00"}, 
													 {"Asia/Rangoon" ,"GMT+06:30"}, 
                                                     {"Asia/Bangkok" ,"GMT+07:00"}, {"Etc/GMT-7" ,"GMT+07:00"},
                                                     {"Asia/Chongqing" ,"GMT+08:00"}, {"Asia/Kuala_Lumpur" ,"GMT+08:00"}, {"Asia/Taipei" ,"GMT+08:00"}, {"Australia/Perth" ,"GMT+08:00"}, {"Asia/Ulaanbaatar" , "GMT+08:00"},
                                                     {"Asia/Seoul" ,"GMT+09:00"}, {"Asia/Tokyo" ,"GMT+09:00"}, {"Asia/Yakutsk" , "GMT+09:00"},
                                                     {"Australia/Darwin" ,"GMT+09:30"}, {"Australia/Adelaide" ,"GMT+09:30"},
                                                     {"Australia/Canberra" ,"GMT+10:00"}, {"Australia/Brisbane" ,"GMT+10:00"}, {"Australia/Hobart" ,"GMT+10:00"}, {"Asia/Vladivostok" , "GMT+10:00"}, {"Pacific/Guam" ,"GMT+10:00"},
                                                     {"Pacific/Guadalcanal" ,"GMT+11:00"},
                                                     {"Pacific/Fiji" ,"GMT+12:00"}, {"Pacific/Auckland" ,"GMT+12:00"},
                                                     {"Pacific/Tongatapu" ,"GMT+13:00"}};

/**
 * Case-insensitive lookup in tzMapping: "asia/tokyo" gives "GMT+09:00". Null, and any ID not in
 * the table, give "", so the mail then shows an empty pair of parentheses unless ", DST" is added.
 */
private String getGMTPrefixByID(String TimeZones)
{
  if (TimeZones == null || TimeZones == "")
    return "";
  else
  {
    String desc = "";
    for (int i=0;i < tzMapping.length; i++)
    {
      if (TimeZones.equalsIgnoreCase(tzMapping[i][0]))
      {
        desc = tzMapping[i][1].trim();
        break;
      }
    }

    return desc;
  }
}

/**
 * Sends mail for an event through each EmailTask linked to it in EVENTMAILRELATION; nothing
 * happens unless the SMTP client has a server address. For each linked task it reads the language
 * (remark), the time zone ID (message) and a flag in the eventid column. It then builds a body,
 * the full message or an HTML detail page, and queues a MailInformation with MailManager. Returns
 * true only when every link found a live task and every mail was queued; a missing task does not
 * stop the rest.
 */
public boolean notification(String eventid,String time,String catagory,String severity,String user,
        String ip,String srv,String srvip,String department,String location,String type)
{
	SMTPClient m_SMTP = SMTPClient.getInstance();
	String sendfrom = m_SMTP.getServerIP();

	if(sendfrom==null || sendfrom.length()<1) return false;

    // Only live relations count (deltag null or below 1). An event with none returns false before
    // any mail work.
    String queryCond = "select * from EVENTMAILRELATION where (deltag is NULL or deltag < 1) and EVENTID = '"+eventid+"' ";
    

    DBConn conn = null;
    EmailTaskSet mailtaskset = null;

    int nError = 0;
    try
    {
        conn = DBConnPool.getConnection();
        eventmailrelationDB relationDB = new eventmailrelationDB(conn);
        eventmailrelationSet  relationset = relationDB.executeQuery(queryCond);
        conn.close();

        if (relationset == null || relationset.size() < 1)
        {
            return false;
        }
        else
        {
            conn = DBConnPool.getConnection();
            EmailTaskDB etDB = new EmailTaskDB(conn);
            EmailTaskSet etSet = null;
            
            // _Locale starts from the SMTP language and is replaced only when a task has a remark,
            // so a task without one inherits the locale of the task handled before it.
            Locale _Locale = getLocale(m_SMTP.getSMTPLANG());

            for (int i = 1; i <= relationset.size(); i++)
            {
                queryCond = "select * from EMAILTASK where (deltag is NULL or deltag < 1) and TASK_ID = "+relationset.get(i).gettask_id();
                etSet = new EmailTaskSet();
                etSet = etDB.executeQuery(queryCond);

                if (etSet != null && etSet.size() >= 1){
                    EmailTaskSchema etSchema = etSet.get(1);
                    String lang = etSchema.getremark();
                    String strtimezone = etSchema.getmessage();
                    String usesystime = etSchema.geteventid();
                    
                    // The default zone is GMT. An eventid column holding "false" (any case)
                    // switches from true zone conversion to adding only the raw offset; see
                    // getDateString(boolean,…).
                    TimeZone tz = TimeZone.getTimeZone("GMT");
                    boolean usetz = true;
                    
                    if(usesystime!=null && usesystime.equalsIgnoreCase("false"))
                    {
                    	usetz = false;
                    }
                    
                    
                    if(strtimezone!=null && strtimezone.length()>0){
                    	tz = TimeZone.getTimeZone(strtimezone);
                    }

                    if(lang!=null && lang.length()>0)
                    {
                    	_Locale = getLocale(lang);
                    }
                    String[] mailto = etSet.get(1).getmailto().split(";");
                    
                    String stringtitle = getShortMessage(_Locale,eventid);
                    String stringdetail = "";
                    
                    // Message type "01" sends only the full description text; any other value
                    // sends the HTML page from GetNotificationDetail.
                    if(etSet.get(1).getmessagetype().equals("01"))
                    {
                    	stringdetail = getFullMessage(_Locale,eventid);
                    }
                    else
                    {
                    
	                    // time is the GMT timestamp from putlog. With Asia/Tokyo and usetz true,
	                    // 12:00:00 becomes 21:00:00, followed by " (GMT+09:00)".
	                    String timedetails = getDateString(usetz,time,TimeZone.getTimeZone("GMT"),tz);

	                    String GMTPrefix =getGMTPrefixByID(strtimezone);
	                    
	                    timedetails += " ("+GMTPrefix;
	                    
	                    // DST is judged for the current moment, not for the event time, and is
	                    // shown only when true zone conversion is used.
	                    boolean isDST = tz.inDaylightTime(new Date());
                        
	                    if(usetz)
	                    if(isDST)
	                    {
	                    	timedetails += ", DST";
	                    }
	                    
	                    timedetails += ")";
	                    
	                    stringdetail = GetNotificationDetail(_Locale,eventid,timedetails,catagory,severity,user,ip,srv,srvip,department,location,type);
                    }
                    try
                    {
                    	MailInformation mailinfo = new MailInformation(
								etSet.get(1).getmailfrom(),etSet.get(1).getmailfrom(),
								etSet.get(1).getmailto(), etSet.get(1).getsubject()+" --- "+stringtitle,stringdetail);
                    	// The core message is always the full description, whichever body was
                    	// chosen above.
                    	mailinfo.setCoreMessage(getFullMessage(_Locale,eventid));
                    	
                    	MailManager.getInstance().addMail(mailinfo);
                    }
                    catch (Exception exc)
                    {
                    	exc.printStackTrace();
                        nError = 3;
                    }
                }
                else
                {
                    nError = 1;
                }
            }
            conn.close();
        }
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    
        if(conn!=null)try{conn.close();}catch(Exception e2){}
        nError = 2;
    }

    if (nError > 0)
    {        
        return false;
    }

    return true;
}

/**
 * Renders the event as an XHTML page with a table of localized labels and values. The rows are
 * event ID, time, category, severity, user, client IP, server, server IP, department, location,
 * type and full description, in that order. Category and severity codes appear as their localized
 * names from keys PLOG.Title.category.<code> and PLOG.Title.severity.<code>. A missing key gives
 * null, which prints as "null". Values are inserted as given.
 */
private String GetNotificationDetail(Locale locale,String eventid,String timedetails,String catagory,String severity,String user,
        String ip,String srv,String srvip,String department,String location,String type)
{
	
	String catagoryStr = getResourceStr(locale, "PLOG.Title.category."+catagory, "jcc.loglib.logdescription");
    String severityStr = getResourceStr(locale, "PLOG.Title.severity."+severity,"jcc.loglib.logdescription");

    catagory = catagoryStr;
    severity = severityStr;

    String logdetails = getFullMessage(locale,eventid);
    
	String eventidtitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.eventid","jcc.loglib.logdescription");
	String timetitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.datetime","jcc.loglib.logdescription");
	String categorytitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.category","jcc.loglib.logdescription");
	String severitytitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.severity","jcc.loglib.logdescription");
	
	
	String usertitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.username","jcc.loglib.logdescription");
	String ipstitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.clientip","jcc.loglib.logdescription");
	String serventitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.server","jcc.loglib.logdescription");
	String serverIptitle = getResourceStr(locale, "PLOG.LOGR.log.detailPG.serverip","jcc.loglib.logdescription");
	
	String departmentStr = getResourceStr(locale, "PLOG.LOGR.log.detailPG.department","jcc.loglib.logdescription");
	String locationStr = getResourceStr(locale, "PLOG.LOGR.log.detailPG.location","jcc.loglib.logdescription");
	String typeStr = getResourceStr(locale, "PLOG.LOGR.log.detailPG.devtype","jcc.loglib.logdescription");
	String logdetailsStr = getResourceStr(locale, "PLOG.LOGR.log.detailPG.description","jcc.loglib.logdescription");
	
	String stringdetail="";
	stringdetail +="<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" ;  
	stringdetail +="<html xmlns=\"http://www.w3.org/1999/xhtml\">" ;  
	stringdetail +="<head>" ; 
	stringdetail +="<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" ; 
	stringdetail +="<title>Log detail</title>" ;  
	stringdetail +="</head>" ;  
	stringdetail +="<body>" ;  
	stringdetail +="<table  border=\"0\" cellspacing=\"0\"  cellpadding=\"0\" width=\"98%\" align=\"center\">" ; 
	stringdetail +="<tr><td width=\"100%\" align=\"left\" colspan=\"4\"><label id=\"eventdetails\"> CC2000 Notification:</label></td></tr>" ;
	stringdetail +="<tr><td  width=\"5%\" ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=eventidtitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=eventid;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=timetitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=timedetails;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=categorytitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=catagory;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=severitytitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=severity;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=usertitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=user;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=ipstitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=ip;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=serventitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=srv;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=serverIptitle+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=srvip;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=departmentStr+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=department;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=locationStr+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=location;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=typeStr+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=type;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="<tr><td width=\"5%\"  ></td><td width=\"20%\"  scope=\"row\" nowrap><div align=\"left\" ><label for=\"eventid\">" ;
	stringdetail +=logdetailsStr+" : " ;
	stringdetail +="</label></div></td><td  width=\"5%\" ></td>" ;
	stringdetail +="<td width=\"70%\"><div align=\"left\" >" ;
	stringdetail +=logdetails;
	stringdetail +="</div></td></tr>" ;
	
	stringdetail +="</table>" ;
	stringdetail +="</body>" ;
	stringdetail +="</html>" ;  

	return stringdetail;
}

/**
 * Runs the configured u001 program with the event message as its single quoted argument. This
 * happens on Windows only, and only when path, file name and message type are all configured.
 * Message type "short" sends the short event text; anything else sends the full message. The
 * program starts once, at the first relation whose email task is live, and the loop stops there. A
 * relation without a live task before that point still makes the result false.
 */
private boolean notification_plugin_u001(String eventid)
{
    if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS")<0) return false;
    String cmd = CC1KConfigApi.GetU001_path();
    if(cmd==null) return false;
    String file = CC1KConfigApi.GetU001_file();
    if(file==null) return false;
    String type = CC1KConfigApi.GetU001_msgtype();
    if(type==null) return false;
    String[] TestCmd = new String[2];
    // Program path and file name are joined with a backslash, which matches the Windows-only check
    // above.
    TestCmd[0] = cmd+"\\"+file;
    String para = "";
    SMTPClient m_SMTP = SMTPClient.getInstance();
    Locale _Locale = getLocale(m_SMTP.getSMTPLANG());
    String shortMessage = getShortMessage(_Locale,eventid);
    if(type.equalsIgnoreCase("short"))para = shortMessage;
    else para = getFullMessage(_Locale,eventid);
    TestCmd[1] = "\""+para+"\"";
    
    String queryCond = "select * from EVENTMAILRELATION where (deltag is NULL or deltag < 1) and EVENTID = '"+eventid+"' ";
    
    DBConn conn = null;
    EmailTaskSet mailtaskset = null;

    int nError = 0;
    try
    {
        conn = DBConnPool.getConnection();
        eventmailrelationDB relationDB = new eventmailrelationDB(conn);
        eventmailrelationSet  relationset = relationDB.executeQuery(queryCond);
        conn.close();

        if (relationset == null || relationset.size() < 1)
        {
            return false;
        }
        else
        {
            conn = DBConnPool.getConnection();
            EmailTaskDB etDB = new EmailTaskDB(conn);
            EmailTaskSet etSet = null;

            for (int i = 1; i <= relationset.size(); i++)
            {
                queryCond = "select * from EMAILTASK where (deltag is NULL or deltag < 1) and TASK_ID = "+relationset.get(i).gettask_id();
                etSet = new EmailTaskSet();
                etSet = etDB.executeQuery(queryCond);

                if (etSet != null && etSet.size() >= 1){
                	try{
                    	System.out.println("plugin 001 cmd=="+TestCmd[0]);
                       	System.out.println("plugin 001 par=="+TestCmd[1]);
                    	
                		notification_plugin_exec(TestCmd,"u001");
                		break;
                	}
                	catch(Exception exc)
                	{
                        nError = 3;
                	}
                }
                else
                {
                    nError = 1;
                }
            }
            conn.close();
        }
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    
        if(conn!=null)try{conn.close();}catch(Exception e2){}
        nError = 2;
    }

    if (nError > 0)
    {        
        return false;
    }
    
    return true;
}

/**
 * Starts the process plus two StreamGobbler threads that read its error and output streams, so the
 * child is not blocked by an unread pipe. The method returns without waiting for the process to
 * end. A start failure is printed, not thrown.
 */
private void notification_plugin_exec(String[] cmd,String name)
{
	try
	{
	Process proc = Runtime.getRuntime().exec(cmd);
	
	StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), name);            
    
    StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), name);
            
    errorGobbler.start();
    outputGobbler.start();
	}
	catch(Exception e)
	{
		System.out.println("notification_plugin_exec "+name+" "+e.toString());
	}
      
}

/**
 * Short text for an event from the jcc.loglib.event bundle in the given locale; "" when the bundle
 * or key is missing.
 */
private String getShortMessage(Locale _Locale,String eventID)
{
	String tt = getResourceStr(_Locale,eventID, "jcc.loglib.event");
	try
	{
		if(tt!=null)
		{
			byte tbb[] = tt.getBytes("UTF-8");
			tt = new String(tbb,"UTF-8");
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
    if( tt==null ) tt="";        
	
    return tt;
}

/**
 * Returns null, after printing the stack trace, when the bundle or key cannot be found; callers
 * test for null.
 */
private String getResourceStr(Locale _Locale,String str,String Bundle)
{
	try
	{
		return ResourceBundle.getBundle(Bundle, _Locale).getString(str);
	}
	catch(Exception e)
	{
		e.printStackTrace();
		return null;
	}
}

 /**
  * Counts placeholders {0}, {1}, … up to the first missing index. "{0} to {1}" gives 2, "{1}"
  * alone gives 0 and "{0} {2}" gives 1. val starts at -1 because the loop pre-increments before
  * each test. null gives 0.
  */
 private int getMaxParams(String strX)
    {
        int val=-1;
        if(strX==null) return 0;
        while(strX.indexOf("{"+(++val)+"}")!=-1)
        {
        }
        return val;
    }
    
 /**
  * Substitutes parameters into every occurrence of each placeholder that getMaxParams counts.
  * Indexes beyond the array become "N/A": template "{0} moved to {1}" with ["dev1"] gives "dev1
  * moved to N/A". Returns null for a null or empty template, and the template unchanged when it
  * has no {0}.
  */
 private String getCombinedString(String[] paras,String strX)
    {
        int val=-1;
        
        String re = strX;
        
        if(re==null||re.length()==0) return null;
        val = getMaxParams(re);
        if(val==0) return re;
        else
        {
            for(int i=0;i<val;i++)
            {
                String k = "{" +i+"}";
                if(i>=paras.length) re = re.replace(k,"N/A");
                else re = re.replace(k,paras[i]);
            }
        }
        return re;
    }
 
 
 /**
  * Works on a copy of the array. Each entry equal to a marker constant is replaced by this
  * object's matching field (server name, server IP, user, client IP, device ID, department or
  * location), with null fields becoming "". Every other entry is returned as it is.
  */
 private String[] replaceConst(String[] a)
    {
        String[] b = a.clone();
        Hashtable tb = new Hashtable();
        String uu = getServerID();
        // Uses getServerIP, so SI renders as the HTTP server IP when one is set.
        String ip = getServerIP();
        String un = getUsername();
        String cip = getClientIP();
        String dic = getDeviceID();
        String de = getDepartment();
        String lo = getLocation();
        String sn = getServername();
               
        if(uu==null) uu = "";
        if(sn==null) sn = "";
        if(ip==null) ip = "";
        if(un==null) un = "";
        if(cip==null) cip = "";
        if(dic==null) dic = "";
        if(de==null) de = "";
        if(lo==null) lo = "";
        
        tb.put(SN,sn);
        tb.put(SI,ip);
        tb.put(UN,un);
        tb.put(CI,cip);
        tb.put(ID,dic);
        tb.put(DE,de);
        tb.put(LO,lo);    
        
        
        for(int i=0;i<b.length;i++)
        {
            if(tb.containsKey(b[i]))
            {
                b[i]=(String)tb.get(b[i]);
            }
        }    
        
        
        return b;
        
    }
 
 /**
  * Inverse of ParametersToString: splits on the code-30 separator and resolves marker entries.
  * String.split drops trailing empty entries, so a last parameter of "" disappears and shows as
  * "N/A" after getCombinedString.
  */
 private String[] getParameterArray(String strParameter)
 {
	 	byte[] _separator = {(byte) 30};
         
	 return replaceConst(strParameter.split(new String(_separator)));
 }

 
 /**
  * Builds the full localized description. When parameters exist it fills the
  * jcc.loglib.logdescription template; the three _NEW task events go through the locale-aware
  * split that names the task type. When there are no parameters, or the parameter string is
  * "null", it returns the template unchanged. A null locale falls back to the JVM default. A
  * missing template gives "" in the first case and null in the second.
  */
 private String getFullMessage(Locale _Locale,String eventID)
 {
	 String tempresult="";
	 String strparameter = ParametersToString();
	 if(_Locale==null) _Locale = Locale.getDefault();
	 
	 if(strparameter != null && strparameter.compareTo("")!=0&&strparameter.compareTo("null")!=0){
	 	String msg = getResourceStr(_Locale, eventID, "jcc.loglib.logdescription");
	 	if(msg==null || msg.length()==0) return "";
	 
	 	if(eventID.equals(EVENT_SYSTASK_ADDTASK_NEW)||eventID.equals(EVENT_SYSTASK_DELTASK_NEW)||eventID.equals(EVENT_SYSTASK_MODTASK_NEW))
	 	{
	 		tempresult = getCombinedString(getParameterArray(ParametersToString(),_Locale),msg);
	 	}
	 	else
	 	{
	 		tempresult = getCombinedString(getParameterArray(ParametersToString()),msg);
	 	}
	 }
	 else
	 {
		 tempresult = getResourceStr(_Locale, eventID, "jcc.loglib.logdescription");
	 }
	 
     try
	 {
		if(tempresult!=null)
		{
			byte tbb[] = tempresult.getBytes("UTF-8");
			tempresult = new String(tbb,"UTF-8");
		}
     }
	catch(Exception e)
	{
		e.printStackTrace();
	 }
	 
	 return tempresult;
 }
 /**
  * Builds the unique TT key: current epoch milliseconds followed by four random digits.
  * (int)(s*10000) lies in 0..9999; adding 10000 gives a fixed five digits and substring(1) drops
  * the leading 1, so s = 0.0421 appends "0421". TT is therefore millis × 10000 + 0..9999, which
  * getDeleteMark divides by 10000 to recover the time.
  */
 private String getKey()
   {
        String v = "";
        long sec=0;
        long t = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
        double s = Math.random();
        v = String.valueOf(t) + String.valueOf(10000 + (int)(s*10000)).substring(1);
        return v;
   }
        
   private String getType()
   {
    	return mType;
   }
   
    /**
     * Write path shared by every public putlog. One LogRecordsTable row is inserted only when
     * isReady passes. The u001 plugin, mail, syslog and SNMP steps that follow run in every case,
     * each gated by its own settings. The return value reflects only the insert: it starts true,
     * so an event rejected by isReady still returns true, while an insert error returns false.
     */
    private boolean putlog()
    {
        boolean result = true;
        
        String logtime = "";
        String logservity="";
        String logcategory="";
        String loguser="";
        String logclientip="";
        String logservername="";
        String logserverip="";
        String logdepartment="";
        String loglocation="";
        String logtype="";
        
        
        if(isReady())
        {
        Connection conn = null;
        Statement stmt =  null;
        
        try
        {
            conn = DBConnPool.getConnection();
            
            if(conn == null)
                return false;
            
            logtime = getTimestamp();//do it before database operation
        	logcategory = getCategoryID();
            logservity = getSeverityID();
            loguser = getUsername();
            logclientip =getClientIP();
            
            logservername = getServername();
            logserverip = getServerIP();
            logdepartment = getDepartment();
            loglocation = getLocation();
            logtype = getType();
            

            PreparedStatement ps = conn.prepareStatement("INSERT INTO LogRecordsTable " +
                                                         "(PID,GDT,TT,Priority,DevIDNum,DevIDStr,DevMAC," +
                                                         "SvrIDNum,SvrIDStr,SvrMAC,LogID,Serverity,Category," +
                                                         "TrapType,TrapSCode,TrapEprise,ParametersList," +
                                                         "Location,Department,TrapOtherOIDs," +
                                                         "RcrdID,ResveredInt01,ResveredInt02,ResveredInt03,ResveredInt04," +
                                                         "ResveredStr01,ResveredStr02,ResveredStr03,ResveredStr04) " +
                                                         "VALUES (?,?,?,?," +
                                                                "?,?,?,"+
                                                                "?,?,?,"+
                                                                "?,?,?,"+
                                                                "?,?,?,"+
                                                                "?,?,?,"+
                                                                "?,"+
                                                                "?,?,?,"+
                                                                "?,?,?,"+
                                                                "?,?,?)");
            // Columns map by position to the 29 placeholders. Fields with no source are filled
            // with 0 or "" so the column count stays fixed. SvrMAC holds the server IP text, and
            // the ResveredStr columns carry client IP, server name, user and type.
            ps.setInt(1,0);//PID
            ps.setString(2,logtime);//GDT
            // TT is the primary key. getKey appends random digits so that two records in the same
            // millisecond seldom share a key.
            ps.setLong(3,Long.valueOf(getKey()).longValue());//TT                               
            ps.setInt(4, 0);//Priority;
            ps.setInt(5, 0);//DevIDNum;
            ps.setString(6, getDeviceID());//DevIDStr;
            ps.setString(7, ""); //DevMAC;
            ps.setInt(8, 0); //SvrIDNum;
            ps.setString(9, getServerID()); //SvrIDStr
            ps.setString(10, logserverip); //SvrMAC
            ps.setString(11, getLogID()); //LogID
            ps.setString(12, logservity); //Serverity
            ps.setString(13, logcategory); //Category
            ps.setInt(14, 0); //TrapType
            ps.setInt(15, 0); //TrapSCode
            ps.setString(16, ""); //TrapEprise
            ps.setString(17, ParametersToString()); //ParametersList
            ps.setString(18, loglocation); //Location
            ps.setString(19, logdepartment); //Department
            ps.setString(20, ""); //TrapOtherOIDs
            ps.setInt(21, 0); //RcrdID
            ps.setInt(22, 0); //ResveredInt01
            ps.setInt(23, 0); //ResveredInt02
            ps.setInt(24, 0); //ResveredInt03
            ps.setInt(25, 0); //ResveredInt04
            ps.setString(26, logclientip);//ResveredStr01
            ps.setString(27, logservername);//ResveredStr02
            ps.setString(28, loguser);//ResveredStr03
            ps.setString(29, logtype);//ResveredStr04
            
            // The commit runs on both outcomes, which covers a pooled connection that has
            // auto-commit turned off.
            if(ps.executeUpdate() > 0)
            {
                result = true;
                conn.commit();
            }
            else 
            {
            	result = false;
            	conn.commit();
            }
            ps.close();
            
            // Closes the SYNCDB round opened by setSyncDatabaseTime. A failure restores value2
            // from value1, and a success keeps the new time. Both updates touch the row only while
            // its vtype is 'wait'.
            if(getLogID().equals(EVENT_SYSTASK_REPLIDATAFAIL))
            {
            	stmt = conn.createStatement();
            	stmt.execute("update systemconfig set vtype = 'finish',value2 = value1 where vname = 'SYNCDB' and vtype ='wait' ");
            	stmt.close();
            }
            else if(getLogID().equals(EVENT_SYSTASK_REPLIDATASUCC))
            {
            	stmt = conn.createStatement();
            	stmt.execute("update systemconfig set vtype = 'finish' where vname = 'SYNCDB' and vtype ='wait' ");
            	stmt.close();
            }
            conn.close();

        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	try
        	{
        		fDbg.write("fail to save logrecord into database\r\n".getBytes());
        		fDbg.write ((e.getMessage()+"\r\n").getBytes());
        	}
        	catch(Exception eee){}
        	result = false;
        	if(stmt!=null)try{stmt.close();}catch(SQLException ee){}
        	if(conn!=null) try{ conn.rollback();conn.close();}catch(Exception ee){}
        }
        }
        
        // These steps use logtime and the other locals, which stay "" when isReady failed.
        notification_plugin_u001(getLogID());
        notification(getLogID(),logtime,logcategory,logservity,loguser,logclientip,logservername,logserverip,logdepartment,loglocation,logtype);
        
        try
        {
        	String syslog_str = "";
        	String snmp_str = "";
        	
        	Object v;
        	// Syslog needs the server's activation flag and an eventtable status of "01" or "02",
        	// for which checksyslogflag returns 1 or 2. "03", other values and errors stop it.
        	if(SyslogClient.getSyslogServer().getActivationflag())
        	if(checksyslogflag(getLogID())>0)
        	{
        		String syslog_region = "";
        		
        		// Language codes 1 to 10 map to the same locales as getLocale(int); any other code
        		// falls back to English.
        		switch(SyslogClient.getSyslogServer().getSysloglanguage())
        		{
	        		case 1: {syslog_region = "en";break;}
	        		case 2:{syslog_region = "zh_CN";break;}
	        		case 3:{syslog_region = "zh_TW";break;}
	        		case 4:{syslog_region = "ja";break;}
	        		case 5:{syslog_region = "de";break;}
	        		case 6:{syslog_region = "ru";break;}
	        		case 7:{syslog_region = "ko";break;}
	        		case 8:{syslog_region = "fr";break;}
	        		case 9:{syslog_region = "es";break;}
	        		case 10:{syslog_region = "pt";break;}
	        		default:{syslog_region = "en";break;}
        		}
        		
        		Locale _Locale = getLocale(syslog_region);
        		
        		// Syslog type 0 sends the short event text from jcc.loglib.event. Any other type
        		// sends the full description, built the same way as in getFullMessage but through
        		// UtilProperties.
        		switch(SyslogClient.getSyslogServer().getSyslogtype())
        		{
        		case 0: //short message
        			{
        				syslog_str = UtilProperties.getResourceStr(_Locale, getLogID(), "jcc.loglib.event");
        				break;
        			}
        		default:
        			{
        				String strparameter = ParametersToString();
        				if(strparameter != null && strparameter.compareTo("")!=0&&strparameter.compareTo("null")!=0){
        					String msg = UtilProperties.getResourceStr(_Locale, getLogID(), "jcc.loglib.logdescription");
        					
        					if(msg==null || msg.length()==0) syslog_str = "";
        					else
        					{
		        				if(getLogID().equals(EVENT_SYSTASK_ADDTASK_NEW)||getLogID().equals(EVENT_SYSTASK_DELTASK_NEW)||getLogID().equals(EVENT_SYSTASK_MODTASK_NEW))
		        				{
		        					syslog_str = UtilProperties.getCombinedString(getParameterArray(ParametersToString(),_Locale),msg);
		        				}
		        				else
		        				{
		        					syslog_str = UtilProperties.getCombinedString(getParameterArray(ParametersToString()),msg);
		        				}
        					}
        				}
        				else
        				{
        					syslog_str = UtilProperties.getResourceStr(_Locale, getLogID(), "jcc.loglib.logdescription");
        				}
        				
        				break;
        			}
        		}
        		// mFacility and mSeverity come from puttraplog, or keep earlier values, which
        		// default to 0.
        		SyslogEntity se = new SyslogEntity(getLogID(),syslog_str,mFacility,mSeverity);
        		
        		SyslogManager.PutSyslogIntoQueue(se);
        		
        	}
        	
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        sendSNMPTrap(getLogID());
        return result;
    }
    
    /**
     * Chinese variants are split into language and country, because new Locale("zh_CN") would take
     * the whole text as a language and not match zh_CN bundles.
     */
    private Locale getLocale(int lang)
    {
    	String strlocale = "";
    	
		switch(lang)
		{
		case 1:{strlocale = "en";break;}
		case 2:{strlocale = "zh_CN";break;}
		case 3:{strlocale = "zh_TW";break;}
		case 4:{strlocale = "ja";break;}
		case 5:{strlocale = "de";break;}
		case 6:{strlocale = "ru";break;}
		case 7:{strlocale = "ko";break;}
		case 8:{strlocale = "fr";break;}
		case 9:{strlocale = "es";break;}
		case 10:{strlocale = "pt";break;}
		default:{strlocale = "en";break;}
		}
		
		if(strlocale.equalsIgnoreCase("zh_CN"))
			return new Locale("zh","CN");
		else if(strlocale.equalsIgnoreCase("zh_TW"))
			return new Locale("zh","TW");
		else
			return new Locale(strlocale);
    }
    
    /**
     * Maps eventtable.snmpflag to 1 for "01" and 0 for "03". "02", any other value, a missing row
     * or an error give -1. sendSNMPTrap proceeds only on 1.
     */
    private int checkSNMPflag(String eventid)
    {
    	String sql = "select snmpflag from eventtable where eventid='"+eventid+"'";
    	String str_master = "";
        
        Connection Conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        
        try
        {
        	Conn = DBConnPool.getConnection();
            stmt = Conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rset = stmt.executeQuery(sql);
            
            str_master ="";
            if(rset!=null)
            {
            	rset.next();
            	str_master = rset.getString(1);
            }
            
            rset.close();
            stmt.close();
            Conn.close();
            
            if(str_master.compareTo("01")==0) return 1;
            else if(str_master.compareTo("02")==0) return -1;
            else if(str_master.compareTo("03")==0) return 0;
            else return -1;
        }
        catch(Exception e)
        {
        	if(rset!=null) try{rset.close();}catch(Exception ee){}
        	if(stmt!=null) try{stmt.close();}catch(Exception ee){}
        	if(Conn!=null) try{Conn.close();}catch(Exception ee){}
        	return -1;
        }
    }
    
    /**
     * Maps eventtable.status to 1 for "01", 2 for "02" and 0 for "03", and to -1 for anything else
     * or an error. putlog therefore sends syslog for "01" and "02".
     */
    private int checksyslogflag(String log_id)
    {
    	String sqlstring = "select status from eventtable where eventid ='"+log_id+"'";
    	String str_master = "";
        
        Connection Conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        
        try
        {
        	Conn = DBConnPool.getConnection();
            stmt = Conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rset = stmt.executeQuery(sqlstring);
            
            str_master ="";
            if(rset!=null)
            {
            	rset.next();
            	str_master = rset.getString(1);
            }
            
            rset.close();
            stmt.close();
            Conn.close();
            
            if(str_master.compareTo("01")==0) return 1;
            else if(str_master.compareTo("02")==0) return 2;
            else if(str_master.compareTo("03")==0) return 0;
            else return -1;
        }
        catch(Exception e)
        {
        	if(rset!=null) try{rset.close();}catch(Exception ee){}
        	if(stmt!=null) try{stmt.close();}catch(Exception ee){}
        	if(Conn!=null) try{Conn.close();}catch(Exception ee){}
        	return -1;
        }
    }
    
    
    
/**
 * Inserts one session history record whose key is the current epoch milliseconds followed by a
 * four-digit index. index is a signed byte, so 0x80+index lies in 0..255 and is padded: index 5
 * gives 133 and "0133", index -128 gives "0000". Up to 256 records per millisecond can therefore
 * get distinct keys. Returns 1 on insert, and -1 for missing input, no connection or an error.
 */
public static int putsessionhistory(String rootid,String id,int devicetime,
                                        byte data[],byte index)
    {   String indexstr = String.valueOf(0x80+index);
        switch(indexstr.length())
        {
        case 1: indexstr = "000" + indexstr;break;
        case 2: indexstr = "00" + indexstr;break;
        case 3: indexstr = "0" + indexstr;break;
        }
        
        String sql="";
        
        Connection conn = null;
        Statement stmt =  null;
        
        int result = -1;
        int g = 0;
        String sql_column_2="";
        if(rootid == null||rootid.equals("")||id == null||data==null||data.length<1)
            return -1;
        // When the device ID equals the root ID, DID is stored as '' instead of repeating it.
        if(id.equals(rootid)) g = 1;
        
        
            try
            { 
                conn = DBConnPool.getConnection();
                if(conn == null)        	
                    return -1;
                
                conn.setAutoCommit(false);
              
                // The millisecond text and indexstr join into one numeric literal for Inserttime.
                // The remaining values follow the next SESSIONHISTORY columns in order, with TYPE
                // a fixed label and Size fixed at 1024.
                sql="insert into Sessionhistory values ("+System.currentTimeMillis()+indexstr;
                sql+=", '"+rootid+"'";
                if(g==1) sql+=", ''";
                else sql+=", '"+id+"'";
                sql+=", "+devicetime;
                sql+=", '"+getTimestamp()+"'";
                sql+=", 'SN_SESSIONHISTORY'";
                sql+=", "+1024;
                sql+=", '"+CBBase64.binaryToString(data)+"'";
                sql+=")";
                stmt = conn.createStatement();
                
                if(stmt.executeUpdate(sql)>0)
                {
                    result = 1;
                }
                else result = -1;
                stmt.close();
                conn.commit();
                conn.close();
            }
            catch(Exception e)
            {
                result = -1;
                try{stmt.close();}catch(SQLException ee){}
                try{conn.rollback();conn.close();}catch(Exception ee){}
               
            }
        return result;
    }


/**
 * Stores the flag in value2 of the CURVER/String/Derby systemconfig row, '01' for true and '02'
 * for false; getDeviceSyslogFlag reads the same cell. Errors are printed and otherwise ignored.
 */
public static void setDeviceSyslogFlag(boolean bfalg)
{
	Connection Conn = null;
	Statement stmt = null;

	String sql = "";
	if(bfalg)
		sql="update systemconfig set value2 = '01' where vname = 'CURVER' and vtype = 'String' and model = 'Derby' ";
	else
		sql="update systemconfig set value2 = '02' where vname = 'CURVER' and vtype = 'String' and model = 'Derby' ";
	try
    {
		Conn = DBConnPool.getConnection();
		if(Conn == null)        	
            return;
        
        stmt = Conn.createStatement();
        stmt.executeUpdate(sql);
        stmt.close();
        Conn.commit();
        Conn.close();
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	if(stmt!=null)try{stmt.close();}catch(SQLException ee){}
        if(Conn!=null) try{Conn.close();}catch(SQLException ee){}
    }
    return;
}


/**
 * True when the cell holds "01" or is null, empty or "null", and also when there is no connection
 * or an error. Only another value, such as "02", gives false. initDatabase seeds the cell with
 * '01'.
 */
public static boolean getDeviceSyslogFlag()
{
	Connection Conn = null;
	Statement stmt = null;
	ResultSet rset = null;

	String sql =  "select value2 from systemconfig where vname='CURVER' and vtype='String' and model='Derby' ";
	String str_result = "";
	try
    {
        
        Conn = DBConnPool.getConnection();
        if(Conn == null)        	
            return true;
        
        stmt = Conn.createStatement();  
        
        rset = stmt.executeQuery(sql);
        
        if(rset.next())
        {
        	str_result = rset.getString(1);
        }
        
        rset.close();
        stmt.close();
        Conn.close();
        
        if(str_result==null || str_result.length()<=0 || str_result.equalsIgnoreCase("null"))
        {
        	return true;
        }
        else
        {
        	if(str_result.equalsIgnoreCase("01"))
        	{
        		return true;
        	}
        	else
        	{
        		return false;
        	}
        }
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	if(rset!=null)try{rset.close();}catch(SQLException ee){}
    	if(stmt!=null)try{stmt.close();}catch(SQLException ee){}
        if(Conn!=null) try{Conn.close();}catch(SQLException ee){}
    }
    return true;
}

/**
 * Deletes a directory after emptying it through delAllFile, or deletes a single file. A path that
 * is neither is left alone, and failed deletes are not reported.
 */
private void delFolder(String folderPath)
{
    try
    {
        String filePath = folderPath.toString();
        File myFilePath = new File(filePath);
        if(myFilePath.isDirectory())
        {
        	delAllFile(folderPath); //delete files and sub direcotries
        	myFilePath.delete(); // delete empty directory
        }else if(myFilePath.isFile())
        if(myFilePath.exists()) myFilePath.delete(); 
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
} 

/**
 * Empties a directory recursively but keeps the directory itself. A missing path is created as an
 * empty directory, and a path that is a file is left untouched. Subdirectories are emptied and
 * then removed through delFolder.
 */
private void delAllFile(String path)
{
	
    File file = new File(path);  
    if (!file.exists()) 
    {  
        file.mkdirs();  
        return;  
    }  
    if (!file.isDirectory()) 
    {  
        return;  
    }  
    String[] tempList = file.list();  
    File temp = null;
    for (int i = 0; i < tempList.length; i++) 
    {
        if (path.endsWith(File.separator)) 
        {
            temp = new File(path + tempList[i]);  
        }
        else 
        {
            temp = new File(path + File.separator + tempList[i]);  
        }
        if (temp.isFile())
        {
            temp.delete();
        }
        if (temp.isDirectory())
        {
            delAllFile(path+File.separator+tempList[i]); //delete files and sub directories
            delFolder(path+File.separator+tempList[i]); //delete empty directory
        }
    }

}
/**
 * Resets the replicated data. It drops and recreates the log, message, device log, session
 * history, device configuration, appliance file, mail and SNMP trap tables. It then deletes every
 * task except types 0 and 555, the two initDatabase creates, removes systemconfig rows whose
 * value1 is 'syncdb', and empties the upload directory. Each of the three batches has its own
 * catch, so a drop that fails because a table is absent does not stop recreation. Returns 1, or -1
 * without a connection or on an outer error.
 */
public int cleanDatabase()
{
	DBConn conn = null;
	Statement statement = null;
	try
	{
		conn = DBConnPool.getConnection();
		if (conn== null)
            return -1;
		statement = conn.createStatement();
		
		//-----Clear old tables-----//
		try
		{
			statement.clearBatch();
			statement.addBatch("drop table LogRecordsTable");
			statement.addBatch("drop table USERMESSAGE");
			statement.addBatch("drop table MESSAGEMAIN");
			statement.addBatch("drop table DEVICELOG");
			statement.addBatch("drop table SESSIONHISTORY");
			statement.addBatch("drop table DEVICECONFIGRATION");
			statement.addBatch("drop table APPLIANCEFILE");
			statement.addBatch("drop table eventmailrelation");
			statement.addBatch("drop table EmailTask");
			statement.addBatch("drop table SNMPTRAPTABLE");

			statement.executeBatch();
		}
		catch (Exception ex) {}
		
		//-----Reset old tables-----//
		try
		{
			statement.clearBatch();
            // The merge methods copy select * from staging tables that initDatabase derives from
            // these tables, so these definitions need the same columns, in the same order, as the
            // ones there.
            statement.addBatch("create table LogRecordsTable (" +
            		"PID INT," +
            		"GDT timestamp," +
            		"TT BIGINT," +
            		"Priority INT," +
            		"DevIDNum INT," +
            		"DevIDStr VARCHAR(2048)," +
            		"DevMAC VARCHAR(24)," +
            		"SvrIDNum INT," +
            		"SvrIDStr VARCHAR(64)," +
            		"SvrMAC VARCHAR(512)," +
            		"LogID VARCHAR(7)," +
            		"Serverity VARCHAR(1)," +
            		"Category VARCHAR(2)," +
            		"TrapType INT," +
            		"TrapSCode INT," +
            		"TrapEprise VARCHAR(256)," +
            		"ParametersList VARCHAR(2048)," +
            		"Location VARCHAR(128)," +
            		"Department VARCHAR(128)," +
            		"TrapOtherOIDs VARCHAR(2048)," +
            		"RcrdID INT," +
            		"ResveredInt01 INT," +
            		"ResveredInt02 INT," +
            		"ResveredInt03 INT," +
            		"ResveredInt04 INT," +
            		"ResveredStr01 VARCHAR(128)," +
            		"ResveredStr02 VARCHAR(128)," +
            		"ResveredStr03 VARCHAR(128)," +
            		"ResveredStr04 VARCHAR(128)," +
            		"PRIMARY KEY(TT))");
            statement.addBatch("create table EmailTask ( "+
					   		   "task_id BIGINT not null,subject varchar(2048) not null,mailfrom varchar(2048) not null,"+
					   		   "mailto varchar(2048) not null,status varchar(2) not null,eventid varchar(7),messagetype varchar(2) not null,"+
					   		   "remark varchar(2048),message varchar(2048),timetag BIGINT,deltag INT,primary key (task_id))");

            statement.addBatch("create table eventmailrelation ( task_id BIGINT not null,eventid varchar(7) not null,timetag BIGINT,deltag INT,primary key (task_id, eventid))");
            statement.addBatch("create table APPLIANCEFILE(FILEID BIGINT not null, MODELNAME VARCHAR(2048), TYPE VARCHAR(32), VERSION VARCHAR(2048), FILEPATH VARCHAR(2048), RELEASE TIMESTAMP, DESCRIPTION VARCHAR(2048), REMARK VARCHAR(2048), timetag BIGINT,deltag INT,primary key (FILEID) )");
            statement.addBatch("create table DEVICECONFIGRATION(INSERTTIME BIGINT not null,DEVICEID VARCHAR(128) not null,MODELNAME VARCHAR(128) not null,BACKUPTIME VARCHAR(48) not null,OPERTYPE VARCHAR(128),CONBLOB BLOB, timetag BIGINT,deltag INT,primary key (INSERTTIME))");
            statement.addBatch("create table SESSIONHISTORY(Inserttime BIGINT not null,Rootid varchar(128),DID varchar(128),Devicetime bigint,GDT timestamp,TYPE varchar(128),Size bigint,Logstring varchar(2048),SYNCFLAG INT,SERVERID varchar(2048),primary key (Inserttime))");
            statement.addBatch("create table DEVICELOG(Inserttime BIGINT not null,Deviceid varchar(128),Portid varchar(128),Datetime timestamp,Devicelogtime varchar(48),Logstring varchar(2048),SYNCFLAG INT,SERVERID varchar(2048),DEVICEIP varchar(256),primary key (Inserttime))");
            statement.addBatch("create table MESSAGEMAIN ( MESSAGEID BIGINT NOT NULL,MESSAGETITLE VARCHAR(256),MESSAGEBODY VARCHAR(2048),MESSAGESTATUS VARCHAR(128),MESSAGETYPE VARCHAR(128),MESSAGEAUTHOR VARCHAR(128),SERVERID VARCHAR(128),REMARK0 VARCHAR(2048),REMARK1 VARCHAR(2048),REMARK2 VARCHAR(2048),REMARK3 VARCHAR(2048),REMARK4 VARCHAR(2048),TIMETAG BIGINT,DELTAG INTEGER,PRIMARY KEY (MESSAGEID))");
            statement.addBatch("create table USERMESSAGE ( MESSAGEID BIGINT NOT NULL,USERID VARCHAR(128) NOT NULL,FROMID VARCHAR(128),MSTATUS VARCHAR(128),REMARK0 VARCHAR(64),REMARK1 VARCHAR(2048),REMARK2 VARCHAR(2048),REMARK3 VARCHAR(2048),REMARK4 VARCHAR(2048),TIMETAG BIGINT,DELTAG INTEGER,PRIMARY KEY (MESSAGEID,USERID))");
            statement.addBatch("create table SNMPTRAPTABLE (inserttime BIGINT not null,msgsource VARCHAR(128),protocoltype INTEGER,identification VARCHAR(256),severity INTEGER,traptime timestamp,enterprise VARCHAR(512),message VARCHAR(2048),inttype1 INTEGER,inttype2 INTEGER,strtype1 VARCHAR(128),strtype2 VARCHAR(2048),timetag BIGINT,deltag INTEGER, primary key (inserttime) )");

            statement.executeBatch();
		}
		catch (Exception ex)
		{
		}
		
		try
		{
			statement.clearBatch();
			statement.addBatch("delete from TASKMAIN where tasktype != 0 and tasktype != 555 ");
			statement.addBatch("delete from systemconfig where value1 = 'syncdb' ");
			statement.executeBatch();
		}
		catch (Exception ex)
		{
		}
		
		statement.close();
		conn.close();
		delAllFile(getfilepath());
		return 1;
	}
	catch (Exception e)
	{
		if (statement != null) try { statement.close(); } catch (Exception ee) {}
		if (conn != null) try { conn.close(); } catch (Exception ee) {}
		return -1;
	}
}
/**
 * Create an new database, using the connection passed as a parameter. 
 * @param conn - an existing connection
 * @return int - the number of event entries created in the new database. -1 if error
 */
public static int initDatabase(Connection conn)
{
	int summ = -1;
	// Billing tables are set up first by BillingTablesUpdate; its outcome does not affect the
	// steps below.
	BillingTablesUpdate.upgradeBillingTables(1,null);
	Statement stmt  = null;
	
	try	{
		stmt = conn.createStatement();
		stmt.addBatch("create table LogRecordsTable (" +
				  		"PID INT," +
				  		"GDT timestamp," +
				  		"TT BIGINT," +
				  		"Priority INT," +
				  		"DevIDNum INT," +
				  		"DevIDStr VARCHAR(2048)," +
				  		"DevMAC VARCHAR(24)," +
				  		"SvrIDNum INT," +
				  		"SvrIDStr VARCHAR(64)," +
				  		"SvrMAC VARCHAR(512)," +
				  		"LogID VARCHAR(7)," +
				  		"Serverity VARCHAR(1)," +
				  		"Category VARCHAR(2)," +
				  		"TrapType INT," +
				  		"TrapSCode INT," +
				  		"TrapEprise VARCHAR(256)," +
				  		"ParametersList VARCHAR(2048)," +
				  		"Location VARCHAR(128)," +
				  		"Department VARCHAR(128)," +
				  		"TrapOtherOIDs VARCHAR(2048)," +
				  		"RcrdID INT," +
				  		"ResveredInt01 INT," +
				  		"ResveredInt02 INT," +
				  		"ResveredInt03 INT," +
				  		"ResveredInt04 INT," +
				  		"ResveredStr01 VARCHAR(128)," +
				  		"ResveredStr02 VARCHAR(128)," +
				  		"ResveredStr03 VARCHAR(128)," +
				  		"ResveredStr04 VARCHAR(128)," +
	            		"PRIMARY KEY(TT))");
		stmt.addBatch("create table eventtable (" +
	  				"eventid varchar(7) not null,status varchar(2) not null,"+
	  				"logflag varchar(2) not null,message varchar(256),remark varchar(512),timetag BIGINT,deltag INT,snmpflag varchar(64) DEFAULT '01',"+
	  				"primary key (eventid))");
		stmt.addBatch("create table EmailTask ( "+
				   		   "task_id BIGINT not null,subject varchar(2048) not null,mailfrom varchar(2048) not null,"+
				   		   "mailto varchar(2048) not null,status varchar(2) not null,eventid varchar(7),messagetype varchar(2) not null,"+
				   		   "remark varchar(2048),message varchar(2048),timetag BIGINT,deltag INT,primary key (task_id))");

		stmt.addBatch("create table eventmailrelation ( task_id BIGINT not null,eventid varchar(7) not null,timetag BIGINT,deltag INT,primary key (task_id, eventid))");
		stmt.addBatch("create table systemconfig ( vname varchar(48) not null,vtype varchar(16) not null,model varchar(32) not null,value1 varchar(32),value2 varchar(32),timetag BIGINT,deltag INT,primary key (vname, vtype, model))");
		stmt.addBatch("create table TASKMAIN( TASKID BIGINT not null, TASKNAME VARCHAR(256), TASKTYPE INTEGER, STATUS INTEGER," +
				" PROP VARCHAR(4), SCHEDULETYPE INTEGER, STARTDATE DATE, STARTTIME TIME, RUNTIMES INTEGER, LASTSTATUS INTEGER, LASTTIME TIMESTAMP, NEXTTIME TIMESTAMP," +
				" BEHAVIOR VARCHAR(128), PERIODS INTEGER, MULTIPLE INTEGER, OFFSET INTEGER, INVALIDATION TIMESTAMP," +
				" PARAM1 VARCHAR(64), PARAM2 VARCHAR(2048), PARAM3 VARCHAR(2048), PARAM4 VARCHAR(2048), PARAM5 VARCHAR(32600), PARAM6 VARCHAR(32600), PARAM7 VARCHAR(32600), PARAM8 VARCHAR(32600), PARAM9 VARCHAR(2048), PARAM10 VARCHAR(2048)," +
				" REMARK VARCHAR(2048),timetag BIGINT,deltag INT,primary key (TASKID) )");

		stmt.addBatch("create table APPLIANCEFILE(FILEID BIGINT not null, MODELNAME VARCHAR(2048), TYPE VARCHAR(32), VERSION VARCHAR(2048), FILEPATH VARCHAR(2048), RELEASE TIMESTAMP, DESCRIPTION VARCHAR(2048), REMARK VARCHAR(2048), timetag BIGINT,deltag INT,primary key (FILEID) )");

		stmt.addBatch("create table DEVICECONFIGRATION(" +
				"INSERTTIME BIGINT not null,DEVICEID VARCHAR(128) not null,MODELNAME VARCHAR(128) not null,BACKUPTIME VARCHAR(48) not null,OPERTYPE VARCHAR(128),CONBLOB BLOB, timetag BIGINT,deltag INT," +
	    		 	"primary key (INSERTTIME))");

		stmt.addBatch("create table SESSIONHISTORY(" +
				"Inserttime BIGINT not null,Rootid varchar(128),DID varchar(128),Devicetime bigint,GDT timestamp,TYPE varchar(128),Size bigint,Logstring varchar(2048),SYNCFLAG INT,SERVERID varchar(2048),primary key (Inserttime))");
		stmt.addBatch("create table DEVICELOG(" +
				"Inserttime BIGINT not null,Deviceid varchar(128),Portid varchar(128),Datetime timestamp,Devicelogtime varchar(48),Logstring varchar(2048),SYNCFLAG INT,SERVERID varchar(2048),DEVICEIP varchar(256),primary key (Inserttime))");
		stmt.addBatch("create table MESSAGEMAIN ( " +
				"MESSAGEID BIGINT NOT NULL," +
				"MESSAGETITLE VARCHAR(256)," +
				"MESSAGEBODY VARCHAR(2048)," +
				"MESSAGESTATUS VARCHAR(128)," +
				"MESSAGETYPE VARCHAR(128)," +
				"MESSAGEAUTHOR VARCHAR(128)," +
				"SERVERID VARCHAR(128)," +
				"REMARK0 VARCHAR(2048)," +
				"REMARK1 VARCHAR(2048)," +
				"REMARK2 VARCHAR(2048)," +
				"REMARK3 VARCHAR(2048)," +
				"REMARK4 VARCHAR(2048)," +
				"TIMETAG BIGINT," +
				"DELTAG INTEGER,PRIMARY KEY (MESSAGEID))");
		
		stmt.addBatch("create table USERMESSAGE ( MESSAGEID BIGINT NOT NULL,USERID VARCHAR(128) NOT NULL,FROMID VARCHAR(128),MSTATUS VARCHAR(128),REMARK0 VARCHAR(64),REMARK1 VARCHAR(2048),REMARK2 VARCHAR(2048),REMARK3 VARCHAR(2048),REMARK4 VARCHAR(2048),TIMETAG BIGINT,DELTAG INTEGER,PRIMARY KEY (MESSAGEID,USERID))");
		
		stmt.addBatch("create table SNMPTRAPTABLE (" +
    			"inserttime BIGINT not null," +
    			"msgsource VARCHAR(128)," +
    			"protocoltype INTEGER," +
    			"identification VARCHAR(256)," +
    			"severity INTEGER," +
    			"traptime timestamp," +
    			"enterprise VARCHAR(512)," +
    			"message VARCHAR(2048)," +
    			"inttype1 INTEGER," +
    			"inttype2 INTEGER," +
    			"strtype1 VARCHAR(128)," +
    			"strtype2 VARCHAR(2048)," +
    			"timetag BIGINT," +
    			"deltag INTEGER, " +
    			"primary key (inserttime) )");

		stmt.addBatch("create table TASKDATA ( TASKID BIGINT not null,DEVICEID VARCHAR(32600) not null,DANGLEID VARCHAR(32600),RESERVE VARCHAR(32600),TIMETAG BIGINT,DELTAG INTEGER )");

		stmt.addBatch("create index  DID on TASKDATA (DEVICEID)");
        stmt.addBatch("create index  PID on TASKDATA (DANGLEID)");
        stmt.addBatch("create index  TID on TASKDATA (TASKID)");
        stmt.addBatch("create table usageratio (" +
        					"tstamp BIGINT not null," +
        					"uname VARCHAR(2048) not null," +
        					"id VARCHAR(2048) not null," +
        					"dtype INTEGER not null," +
        					"rootid VARCHAR(128) not null," +
        					"sid VARCHAR(64) not null," +
        					"ocount INTEGER," +
        					"TIMETAG BIGINT," +
        					"DELTAG INTEGER," +
        					"primary key(tstamp,uname,id,dtype,rootid,sid))");
		// staging tables that the replication imports (mergelog, mergedevicelog, mergesessionhistory, mergetask) fill
		stmt.addBatch("create table LRT as select * from LogRecordsTable with no data");
		stmt.addBatch("create table TDL as select * from DEVICELOG with no data");
		stmt.addBatch("create table TSH as select * from SESSIONHISTORY with no data");
		stmt.addBatch("create table TTM as select * from TASKMAIN with no data");

		// Any EXECUTE_FAILED entry in the batch result ends the method with -1.
		int[] result = stmt.executeBatch();
		for (int i = 0; i < result.length; i++)
		{
			if (result[i] == Statement.EXECUTE_FAILED) return -1;
		}
		stmt.clearBatch();
		
		// key is the timetag of every seeded row and also the ID of the replication task, which is
		// published through GlobalVariable.SetRPTaskID below. The clean task uses the time plus 5
		// so its ID is kept apart from key.
		long key = System.currentTimeMillis();
		// Default retention settings per log kind, all held in value1: limit by record count, 7
		// days, 100000 or 10000 records, 25 rows per page, store mode 'displayed'. getDeleteMark
		// reads limittype, daylimit and recordslimit from these rows.
		stmt.addBatch("insert into systemconfig values ('limittype','String','log','records','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('limittype','String','devicelog','records','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('limittype','String','sessionhistory','records','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('limittype','String','snmptrap','records','',"+key+", null )");
		
		stmt.addBatch("insert into systemconfig values ('syslogflag','boolean','devicelog','true','',"+key+", null )");
		
		stmt.addBatch("insert into systemconfig values ('daylimit','int','log','7','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('daylimit','int','devicelog','7','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('daylimit','int','sessionhistory','7','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('daylimit','int','snmptrap','7','',"+key+", null )");
		
		stmt.addBatch("insert into systemconfig values ('recordslimit','int','log','100000','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('recordslimit','int','devicelog','100000','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('recordslimit','int','sessionhistory','10000','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('recordslimit','int','snmptrap','10000','',"+key+", null )");
		
		stmt.addBatch("insert into systemconfig values ('perpage','int','log','25','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('perpage','int','devicelog','25','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('perpage','int','sessionhistory','25','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('perpage','int','snmptrap','25','',"+key+", null )");
		
		stmt.addBatch("insert into systemconfig values ('storemode','String','log','displayed','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('storemode','String','devicelog','displayed','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('storemode','String','sessionhistory','displayed','',"+key+", null )");
		stmt.addBatch("insert into systemconfig values ('storemode','String','snmptrap','displayed','',"+key+", null )");
		
		
		
		//Version label of the database
		stmt.addBatch("INSERT INTO SYSTEMCONFIG VALUES ('CURVER', 'String', 'Derby','1.0.071','01' ,"+key+", null )");
		
		// SYNCDB starts with vtype 'master' and both times equal to key; setSyncDatabaseTime later
		// moves it to 'wait'.
		stmt.addBatch("insert into systemconfig values ('SYNCDB','master','','"+key+"','"+key+"',"+key+",null)");
		
		String fullsql="";
		// Replication task: type 0, status 2, schedule type 3 with periods 3 and multiple 1. It is
		// first due at 23:59:00 on today's GMT date, the first 10 characters of getTimestamp().
		fullsql = "insert into taskmain (taskid,taskname,tasktype,status,scheduletype,startdate,starttime,runtimes,nexttime,periods,multiple,timetag) values("+String.valueOf(key);
		fullsql+=", 'Replicate database'";//TASKNAME, VARCHAR(256)
		fullsql+=", 0";//TASKTYPE, INTEGER
		fullsql+=", 2";//STATUS, INTEGER
		fullsql+=", 3";//SCHEDULETYPE, INTEGER
		fullsql+=", '"+getTimestamp().substring(0, 10)+"'";//STARTDATE, DATE
		
		fullsql+=",'23:59:00'";//STARTTIME, TIME
		fullsql+=",0";//RUNTIMES, INTEGER
		fullsql+=",'"+getTimestamp().substring(0, 10)+" 23:59:00'";//NEXTTIME, TIMESTAMP
		fullsql+=",3";//PERIODS, INTEGER
		fullsql+=",1";//MULTIPLE, INTEGER
		fullsql+=", "+String.valueOf(key);//timetag, BIGINT
		
		stmt.addBatch(fullsql+")");
		
		// Clean task: type and schedule type 555, starting now (characters 11 to 19 of
		// getTimestamp() give HH:mm:ss) and next due one week later. param10 stores the same
		// 604800000 ms interval.
		fullsql = "insert into taskmain (taskid,taskname,tasktype,status,scheduletype,startdate,starttime,runtimes,nexttime,periods,multiple,param10,timetag) values("+String.valueOf(System.currentTimeMillis()+5);
		fullsql+=", 'Clean delete ID'";//TASKNAME, VARCHAR(256)
		fullsql+=", 555";//TASKTYPE, INTEGER
		fullsql+=", 2";//STATUS, INTEGER
		fullsql+=", 555";//SCHEDULETYPE, INTEGER
		fullsql+=", '"+getTimestamp().substring(0, 10)+"'";//STARTDATE, DATE
		
		fullsql+=", '"+getTimestamp().substring(11, 19)+"'";//STARTTIME, TIME
		fullsql+=",0";//RUNTIMES, INTEGER
		fullsql+=",'"+getnextTimestamp(604800000)+"'";//NEXTTIME, TIMESTAMP
		fullsql+=",3";//PERIODS, INTEGER
		fullsql+=",1";//MULTIPLE, INTEGER
		fullsql+=",'604800000' ";//param10
		fullsql+=", "+String.valueOf(System.currentTimeMillis()+5);//timetag, BIGINT
		
		stmt.addBatch(fullsql+")");
		
		int[] result2 = stmt.executeBatch();
		for (int i = 0; i < result2.length; i++)
		{
			if (result2[i] == Statement.EXECUTE_FAILED) return -1;
		}
		// The replication task ID is published once both task rows are in place.
		GlobalVariable.SetRPTaskID(key);
		stmt.close();
		
		
		//------------build eventable-------------------------------//
		ResourceBundle rb = ResourceBundle.getBundle("jcc.loglib.event", Locale.ENGLISH);
		// Every key of the English jcc.loglib.event bundle becomes an eventtable row with logflag,
		// status and snmpflag all "01", and the English short text as its message. Each event
		// therefore passes the per-event checks in isReady, in putlog's syslog step and in
		// sendSNMPTrap by default.
		Enumeration<String> enu = rb.getKeys();
		String key1,value1;
		eventtableSet sSet = null;
		sSet = new eventtableSet();
		
	
		while(enu.hasMoreElements())
		{
			key1 = enu.nextElement();
			value1 =  rb.getString(key1);
			
			eventtableSchema sschema = new eventtableSchema();
			sschema.seteventid(key1);
			sschema.setlogflag("01");
			sschema.setstatus("01");
			sschema.setsnmpflag("01");
			sschema.setmessage(value1);
			sschema.settimetag(System.currentTimeMillis());
			sSet.add(sschema);
		}
		
		eventtableDBSet sSet1 = new eventtableDBSet(conn);
		sSet1.set(sSet);
		// The event rows are inserted through eventtableDBSet on the caller's connection; a false
		// result ends the method with -1.
		if(!sSet1.insert())
			return -1;
		
		stmt = conn.createStatement();
		stmt.clearBatch();

		// Assigns remark values '4', '3' and '2' to fixed lists of event IDs. The lists use IDs
		// defined as constants above; '0520040', for example, is EVENT_SYSTASK_UPGFWFAIL.
		stmt.addBatch("update eventtable set remark = '4' where eventid in('0520040','0530041')");
		stmt.addBatch("update eventtable set remark = '3' where eventid in('0520050','0520060','0630000','0630020','0630200','0630201','0630202')");
		stmt.addBatch("update eventtable set remark = '2' where eventid in('0430020','0430021','0430040','0430041','0430094','0430095','0430104','0430105','0430130','0430131','0430132','0430133','0430134','0430135','0430150','0430151','0430152','0430153','0430154','0430155','0430156','0430170','0430171','0430172','0430173','0430174','0430175','0430190','0430191','0430192','0430193','0630040','0630041','0630060','0630080','0630100','0630161','0630171','0630172','0630180','0630181','0630190','0630210','0730000','0720001','0710002')");

		int[] result3 = stmt.executeBatch();
		stmt.close();
		
		for (int i = 0; i < result3.length; i++)
		{
			if (result3[i] == Statement.EXECUTE_FAILED) return -1;
		}
		// On success, returns the number of event rows created.
		return sSet.size();
	}
	catch (Exception ex)
	{
		// For a batch failure, the chained exception is printed as well as the batch exception
		// itself.
		if (ex instanceof BatchUpdateException && ((BatchUpdateException) ex).getNextException() != null)
			((BatchUpdateException) ex).getNextException().printStackTrace();
		if (stmt != null) try {stmt.close();} catch (Exception ee) {}
		ex.printStackTrace();
		return -1;
	}
}

/**
 * Imports a task export file into TASKMAIN. atype 0 first deletes all tasks except types 0 and
 * 555. A file under 3 bytes counts as empty, and only that delete is committed. Otherwise the file
 * is loaded into staging table TTM, and tasks whose TASKID is not yet present are copied in.
 * Returns false, after rollback, when the path does not exist or any step fails.
 */
public boolean mergetask(String filepath,int atype)
{
    DBConn conn = null;
    Statement stmt = null;
    CallableStatement imstmt = null;
    
    File f = new File(filepath);
    if(!f.exists() && !f.isFile()) return false; 
    
    try
    {
    	conn = DBConnPool.getConnection();
        stmt = conn.createStatement();
        
    	if(atype==0)
    	{
    		stmt.execute("delete from TASKMAIN where tasktype != 0 and tasktype != 555");
        }
    	
    	if(f.length()<3)
    	{
    		stmt.close();
    		conn.commit();
    		conn.close();
    		return true;
    	}
    	
    	// Arguments follow SYSCS_IMPORT_TABLE: schema (null for the current one), table, file,
    	// column delimiter, character delimiter (null for the default), codeset, and a non-zero
    	// replace flag that empties the target before loading. The codeset and delimiter match the
    	// package* exports.
    	imstmt = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
    	imstmt.setString( 1, null);
    	imstmt.setString( 2, "TTM");
    	imstmt.setString( 3, filepath);
    	imstmt.setString( 4, ",");
    	imstmt.setString( 5, null);
    	imstmt.setString( 6, "UnicodeLittle");
    	imstmt.setString( 7, "1");
    	imstmt.execute();
        
    	imstmt.close();
    	
    	// Insert-if-absent keyed on TASKID: tasks already here keep their values even when the
    	// file holds another version.
    	stmt.execute("insert into TASKMAIN (select * from TTM where not exists (select * from TASKMAIN where TASKMAIN.TASKID = TTM.TASKID))");
        stmt.close();
        conn.commit();
        conn.close();
        return true;
    }
    catch (Exception e)
    {
    	if(imstmt!=null)try{imstmt.close();}catch(Exception ee){}
        if(stmt!=null)try{stmt.close();}catch(Exception ee){}
        if(conn!=null)try{conn.rollback();conn.close();}catch(Exception ee){}

        e.printStackTrace();
    }
    return false;
  }

/**
 * Exports the whole APPLIANCEFILE table to filepath as comma-delimited UnicodeLittle text, the
 * form mergeappf imports. Any existing file at that path is deleted first.
 */
public boolean packageappf(String filepath)
{
    DBConn Conn = null;
    PreparedStatement stmt = null;
    
    File f = new File(filepath);
    if(f.exists() && f.isFile())
    	f.delete();

    try
    {
        Conn = DBConnPool.getConnection();
        stmt = Conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");

        stmt.setString(1, null);
        stmt.setString(2, "APPLIANCEFILE");
        stmt.setString(3, filepath);
        stmt.setString(4, ",");
        stmt.setString(5, null);
        stmt.setString(6, "UnicodeLittle");

        stmt.execute();
        stmt.close();
        Conn.close();
        return true;
    }
    catch (Exception e)
    {
    	if(stmt!=null)try{stmt.close();}catch(Exception ee){}
        if(Conn!=null)try{Conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
  }

/**
 * Exports only TASKMAIN rows with tasktype 300, 400 or 500 through SYSCS_EXPORT_QUERY, in the same
 * comma-delimited UnicodeLittle form that mergetask reads back.
 */
public boolean packagetask(String filepath)
{
    DBConn Conn = null;
    PreparedStatement stmt = null;
    
    File f = new File(filepath);
    if(f.exists() && f.isFile())
    	f.delete();

    try
    {
        Conn = DBConnPool.getConnection();
        
        stmt = Conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
        
        stmt.setString(1, "select * from taskmain where tasktype = 400 or tasktype = 500  or tasktype = 300 ");
        stmt.setString(2, filepath);
        stmt.setString(3, ",");
        stmt.setString(4, null);
        stmt.setString(5, "UnicodeLittle");
        stmt.execute();
        
        
        
        stmt.close();
        Conn.close();

        return true;
    }
    catch (Exception e)
    {
    	if(stmt!=null)try{stmt.close();}catch(Exception ee){}
        if(Conn!=null)try{Conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
  }

/**
 * Exports all of SESSIONHISTORY in the form mergesessionhistory imports.
 */
public boolean packagesessionhistory(String filepath)
{
    DBConn Conn = null;
    PreparedStatement stmt = null;
  
    
    File f = new File(filepath);
    if(f.exists() && f.isFile())
    	f.delete();

    try
    {
        Conn = DBConnPool.getConnection();
        stmt = Conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");

        stmt.setString(1, null);
        stmt.setString(2, "SESSIONHISTORY");
        stmt.setString(3, filepath);
        stmt.setString(4, ",");
        stmt.setString(5, null);
        stmt.setString(6, "UnicodeLittle");

        stmt.execute();
        stmt.close();
        Conn.close();
        return true;
    }
    catch (Exception e)
    {
    	if(stmt!=null)try{stmt.close();}catch(Exception ee){}
        if(Conn!=null)try{Conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
  }

/**
 * Exports all of DEVICELOG in the form mergedevicelog imports.
 */
public boolean packagedevicelog(String filepath)
{
    DBConn Conn = null;
    PreparedStatement stmt = null;
    
    File f = new File(filepath);
    if(f.exists() && f.isFile())
    	f.delete();

    try
    {
        Conn = DBConnPool.getConnection();
        stmt = Conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");

        stmt.setString(1, null);
        stmt.setString(2, "DEVICELOG");
        stmt.setString(3, filepath);
        stmt.setString(4, ",");
        stmt.setString(5, null);
        stmt.setString(6, "UnicodeLittle");

        stmt.execute();
        stmt.close();
        Conn.close();
        return true;
    }
    catch (Exception e)
    {
    	if(stmt!=null)try{stmt.close();}catch(Exception ee){}
        if(Conn!=null)try{Conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
  }

/**
 * Exports all of LOGRECORDSTABLE in the form mergelog imports.
 */
public boolean packagelog(String filepath)
{
    DBConn Conn = null;
    PreparedStatement stmt = null;
    
    File f = new File(filepath);
    if(f.exists() && f.isFile())
    	f.delete();

    try
    {
        Conn = DBConnPool.getConnection();
        stmt = Conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");

        stmt.setString(1, null);
        stmt.setString(2, "LOGRECORDSTABLE");
        stmt.setString(3, filepath);
        stmt.setString(4, ",");
        stmt.setString(5, null);
        stmt.setString(6, "UnicodeLittle");

        stmt.execute();
        stmt.close();
        Conn.close();
        return true;
    }
    catch (Exception e)
    {
    	if(stmt!=null)try{stmt.close();}catch(Exception ee){}
        if(Conn!=null)try{Conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
  }
    
    
/**
 * Lists upload-directory paths for live APPLIANCEFILE rows whose timetag is greater than the given
 * value. Only the file name of each stored path is kept, placed under getrealfilepath(). Returns
 * null for an empty timetag, when nothing matches, without a connection, or on error. timetag is
 * spliced into the SQL, so it must be numeric text.
 */
public static String[] eportnewfirmwarelist(String timetag)
{
	DBConn conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	
	ArrayList<String> listarrayz = new ArrayList<String>();
	String[] lines = null;
	
    try
    {
    	conn = DBConnPool.getConnection();
        if(conn == null)
            return null;
        
        String FileFilter = "select * from APPLIANCEFILE where (deltag is Null or deltag < 1)";
        FileFilter+=" and  timetag > "+timetag;

        ArrayList listarray = null;
        ApplianceFileSet FSet = null;
        ApplianceFileDB FDB = new ApplianceFileDB(conn);
        
        if(timetag.length()>0)
        {
        	
        }
        else
        	return null;
        
        FSet = FDB.executeQuery(FileFilter);

        conn.close();
        conn=null;
        
        if( FSet==null || FSet.size() <1 )
        {
        	return null;
        }
        else
        {
        	
        	// FSet indexes from 1, hence get(i+1).
        	for(int i=0;i<FSet.size();i++)
            {
            	ApplianceFileSchema para1 = FSet.get(i+1); 
            	if(para1==null) continue;
            	
            	String objfullname = para1.getfilepath();
                File f = new File(objfullname);
                String objname = f.getName();
                
                if(para1.getfilepath()!=null)
                {
                	listarrayz.add(getrealfilepath()+File.separator+objname);
                }
            }
            
            
            if(listarrayz==null || listarrayz.size()<=0) return null;
            
            lines = listarrayz.toArray(new String[listarrayz.size()]);
            return lines;
        	
        }
    }
    catch(Exception e)
    {
    	e.printStackTrace();
	    if(conn!=null)
	       	try{conn.close();}catch(SQLException ee){}
	 
	    return null;
    }
	
	
}



/**
 * Same listing for every live APPLIANCEFILE row whose filepath is not in namelist. An empty
 * namelist lists all live rows.
 */
public static String[] eportfirmwarelist(String namelist)
{
	DBConn conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	
	ArrayList<String> listarrayz = new ArrayList<String>();
	String[] lines = null;
	
    try
    {
    	conn = DBConnPool.getConnection();
        if(conn == null)
            return null;

        ArrayList listarray = null;
        ApplianceFileSet FSet = null;
        ApplianceFileDB FDB = new ApplianceFileDB(conn);
        
        // namelist is pasted inside NOT IN ( ), so it must already be an SQL value list such as
        // 'a.bin','b.bin', compared against the full stored filepath.
        if(namelist.length()>0)
        FSet =  FDB.executeQuery("select * from APPLIANCEFILE where (deltag is Null or deltag < 1) and filepath NOT IN ("+namelist+")");
        else
        FSet =  FDB.executeQuery("select * from APPLIANCEFILE where deltag is Null or deltag < 1 ");


        conn.close();
        conn=null;
        
        if( FSet==null || FSet.size() <1 )
        {
        	return null;
        }
        else
        {
        	String preFirmwares = "";
            for(int i=0;i<FSet.size();i++)
            {
            	ApplianceFileSchema para1 = FSet.get(i+1); 
            	if(para1==null) continue;
            	
            	String objfullname = para1.getfilepath();
                File f = new File(objfullname);
                String objname = f.getName();
                
                if(para1.getfilepath()!=null)
                {
                	listarrayz.add(getrealfilepath()+File.separator+objname);
                }
                
            }
            if(listarrayz==null || listarrayz.size()<=0) return null;
            
            lines = listarrayz.toArray(new String[listarrayz.size()]);
            return lines;
        	
        }
    }
    catch(Exception e)
    {
    	e.printStackTrace();
	    if(conn!=null)
	       	try{conn.close();}catch(SQLException ee){}
	 
	    return null;
    }
	
}



/**
 * Zips the upload directory into firmware.zip in the install directory and returns that path.
 * Returns "" when the directory cannot be created or is not a directory, or when zipping fails.
 * Entries are named relative to the upload directory, so Uncompress can rebuild the same layout
 * elsewhere.
 */
public String eportFirmware()
{
	String ret="";
	
	String zipFileName=CC1KConfigApi.GetInstallDir()+File.separator+"firmware.zip";
	String ddStr=getfilepath();
	if(ddStr==null||ddStr.equals("")) return "";
	
	String[] listStr=new String[1];
	
	try{
		File f=new File(ddStr);
		if(!f.exists())
		{
			if(!f.mkdirs()) return "";
		}
		else
		{
			if(!f.isDirectory()) return "";
			// An existing empty directory yields a zero-length firmware.zip instead of an archive;
			// Uncompress treats a zero-length file as nothing to extract.
			if(f.list().length < 1)
			{
				new FileOutputStream(zipFileName).close();
				return zipFileName;
			}
		}
		listStr[0]=ddStr;
		ZipOutputStream z=new ZipOutputStream(new FileOutputStream(zipFileName));
		z.setLevel(Deflater.DEFAULT_COMPRESSION);
		for(int i=0;i<listStr.length;i++)
		{
			zipAllFiles(new File(listStr[i]),z,ddStr);
		}
		try
		{
			z.closeEntry();
		}
		catch(Exception e){e.printStackTrace();}
		z.close();
	}
	catch(Exception ee)
	{
		ee.printStackTrace();
		return "";
	}
	
	return zipFileName;
	
}
/**
 * Extracts a zip into desDir and deletes the zip afterwards. The text "false" returns -2 without
 * touching any file. A zero-length or missing file returns 1, matching the empty output of
 * eportFirmware. An I/O error returns -1. Entries whose canonical path falls outside desDir, such
 * as "../x", are skipped.
 */
public static int Uncompress(String fileStr,String desDir)
{
	try
	{
		if (fileStr.equals("false")) {
			return -2;
		}
		File file = new File(fileStr);

		if (file.length() < 1) {
			return 1;
		}

		File outFile = new File(desDir);

		ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);

		Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();

		while (zipEnum.hasMoreElements()) {
			ZipEntry entry = zipEnum.nextElement();

			String entryName = entry.getName();
			// File(parent, child) resolves even a name starting with '/' inside outFile. This
			// matters because zipAllFiles writes names with a leading '/'.
			File f = new File(outFile, entryName);
			// The trailing separator in the prefix keeps a sibling such as desDir2 from passing
			// for desDir.
			if (!f.getCanonicalPath().startsWith(outFile.getCanonicalPath() + File.separator)) {
				continue;
			}
			File fp = f.getParentFile();
			// Parent directories are created for file and directory entries alike, so directory
			// entries need no separate handling.
			fp.mkdirs();
			if (!entry.isDirectory()) {
				BufferedInputStream bis = new BufferedInputStream(zipFile
						.getInputStream(entry));

				int count;
				byte data[] = new byte[BUFFER];

				FileOutputStream fos = new FileOutputStream(f);
				BufferedOutputStream dest = new BufferedOutputStream(fos,
				    BUFFER);

				while ((count = bis.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}

				dest.flush();
				dest.close();
				bis.close();
			}
		}

		zipFile.close();

		file.delete();
		
		return 1;
	}
	catch(IOException e)
	{
		e.printStackTrace();
		return -1;
	}
}



/**
 * Adds every regular file under f, recursing into directories. Directories themselves get no
 * entry, so empty subdirectories are not archived. Entry names are the path after basePath with
 * '/' separators: base <dir> and file <dir>/a/b.bin give "/a/b.bin". A file that fails is printed
 * and the walk continues.
 */
private static void zipAllFiles(File f,ZipOutputStream zos,String basePath)
{
	if(f.isDirectory())
	{
		String[] listFiles=f.list();
		for(int j=0;j<listFiles.length;j++)
		{
			zipAllFiles(new File(f,listFiles[j]),zos,basePath);
		}
	}
	else
	{
		byte[] buf=new byte[BUFFER];
		try
		{
			FileInputStream in=new FileInputStream(f.getPath());
			String relativePath=f.getPath().substring(basePath.length());
			zos.putNextEntry(new ZipEntry(relativePath.replace(File.separatorChar,'/')));
			int len;
			while((len=in.read(buf))>0)
			{
				zos.write(buf,0,len);
			}
			zos.closeEntry();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}



/**
 * Instance twin of getrealfilepath with the same result rules.
 */
private String getfilepath()
{
	String first_path = CC1KConfigApi.GetInstallDir();
	
	first_path = first_path + File.separator + "UPLOADFILE";
	
	File fz = new File(first_path);
	
	if(fz.exists())
	{
		if(fz.isDirectory())
		{
			return first_path;
		}else
		{
			return "";
		}
	}else
	{
		if(fz.mkdirs())
		{
			return first_path;
		}
		else
		{
			return "";
		}
		
	}
}



/**
 * Imports an APPLIANCEFILE export through a staging table TAF that is recreated for each call.
 * With atype below 1 the whole table is replaced by the file's rows. Otherwise a local row is
 * replaced when the file has the same fileid with a larger timetag, and fileids not yet present
 * are added. Local fileid 7 at timetag 100 against file row 7 at 200 ends with the file's row; at
 * 50 the local row stays. For a file under 3 bytes the import is skipped, though atype 0 has
 * already emptied the table.
 */
public boolean mergeappf(String filepath,int atype)
{
    DBConn conn = null;
    Statement stmt = null;
    CallableStatement imstmt = null;
    
    File f = new File(filepath);
    if(!f.exists() && !f.isFile()) return false; 
    
    try
    {
    	conn = DBConnPool.getConnection();
        stmt = conn.createStatement();
        
        try
        {
        	if(atype==0)
        	{
        		stmt.execute("delete from APPLIANCEFILE");
        	}
        	// Drops any TAF left from an earlier call. If TAF is absent, the exception is ignored,
        	// along with any from the delete above it.
        	stmt.execute("DROP TABLE TAF");
        	stmt.clearBatch();
        }
        catch(Exception z){}
        
        if(f.length()<3)
    	{
        	stmt.close();
        	conn.commit();
        	conn.close();
        	return true;
    	}
        
        // TAF is created with APPLIANCEFILE's columns and committed before the import runs on a
        // fresh connection.
        stmt.addBatch("CREATE TABLE TAF  AS SELECT * FROM APPLIANCEFILE WITH NO DATA");
        stmt.executeBatch();
        stmt.clearBatch();
        
        
        stmt.close();
        conn.commit();
        conn.close();
        
        conn = DBConnPool.getConnection();
        imstmt = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
    	imstmt.setString( 1, null);
    	imstmt.setString( 2, "TAF");
    	imstmt.setString( 3, filepath);
    	imstmt.setString( 4, ",");
    	imstmt.setString( 5, null);
    	imstmt.setString( 6, "UnicodeLittle");
    	imstmt.setString( 7, "1");
    	imstmt.execute();
    	imstmt.close();
        
        stmt = conn.createStatement();
        
        if(atype<1)
        {
        	stmt.addBatch("delete from appliancefile");
        	stmt.addBatch("insert into appliancefile select * from TAF");
        	stmt.addBatch("drop table TAF ");
        }
        else
        {
        	// The delete comes first: removing the older local copies lets the NOT IN insert bring
        	// in the newer rows for those fileids together with brand-new ones.
        	stmt.addBatch("delete from appliancefile where fileid  IN ( select aa.fileid from appliancefile as aa,TAF as bb where aa.fileid = bb.fileid and aa.timetag < bb.timetag  )");
        	stmt.addBatch("insert into appliancefile select * from TAF where fileid NOT IN (select fileid from appliancefile )");
        	stmt.addBatch("drop table TAF ");
        }


        
        stmt.executeBatch();
        stmt.close();
        conn.commit();
        conn.close();
        
        return true;
    }
    catch (Exception e)
    {
    	if(imstmt!=null)
        try{imstmt.close();}catch(Exception ee){}
    	if(stmt!=null)
        try{stmt.close();}catch(Exception ee){}
        if(conn!=null)
        try{conn.rollback();conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
}

/**
 * Loads a SESSIONHISTORY export into staging table TSH and adds rows whose Inserttime is not
 * already present. atype 0 empties SESSIONHISTORY first, even when the file is under 3 bytes and
 * nothing is imported. Returns false, after rollback, when the path does not exist or any step
 * fails.
 */
public boolean mergesessionhistory(String filepath,int atype)
{
    DBConn conn = null;
    Statement stmt = null;
    CallableStatement imstmt = null;
    
    File f = new File(filepath);
    if(!f.exists() && !f.isFile()) return false; 
    
    try
    {
    	conn = DBConnPool.getConnection();
        stmt = conn.createStatement();
        
    	if(atype==0)
    	{
    		stmt.execute("delete from SESSIONHISTORY");
    	}
        
        if(f.length()<3)
    	{
        	stmt.close();
        	conn.commit();
        	conn.close();
        	return true;
    	}
        
        imstmt = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
    	imstmt.setString( 1, null);
    	imstmt.setString( 2, "TSH");
    	imstmt.setString( 3, filepath);
    	imstmt.setString( 4, ",");
    	imstmt.setString( 5, null);
    	imstmt.setString( 6, "UnicodeLittle");
    	imstmt.setString( 7, "1");
    	imstmt.execute();
    	imstmt.close();
        
        stmt.execute("insert into SESSIONHISTORY (select * from TSH where not exists (select * from SESSIONHISTORY where SESSIONHISTORY.INSERTTIME = TSH.INSERTTIME))");

        stmt.close();
        conn.commit();
        conn.close();
        
        return true;
    }
    catch (Exception e)
    {
    	if(imstmt!=null)
        try{imstmt.close();}catch(Exception ee){}
    	if(stmt!=null)
        try{stmt.close();}catch(Exception ee){}
        if(conn!=null)
        try{conn.rollback();conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
}



/**
 * Loads a DEVICELOG export into staging table TDL and adds rows whose INSERTTIME is not already
 * present. atype 0 empties DEVICELOG first, even for a file under 3 bytes. Returns false, after
 * rollback, on a missing path or any failure.
 */
public boolean mergedevicelog(String filepath,int atype)
{
    DBConn conn = null;
    Statement stmt = null;
    CallableStatement imstmt = null;
    
    File f = new File(filepath);
    if(!f.exists() && !f.isFile()) return false; 
    
    try
    {
    	conn = DBConnPool.getConnection();
        stmt = conn.createStatement();
        
    	if(atype==0)
    	{
    		stmt.execute("delete from DEVICELOG");
    	}
        
        if(f.length()<3)
    	{
        	stmt.close();
        	conn.commit();
        	conn.close();
        	return true;
    	}
        
        
        imstmt = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
    	imstmt.setString( 1, null);
    	imstmt.setString( 2, "TDL");
    	imstmt.setString( 3, filepath);
    	imstmt.setString( 4, ",");
    	imstmt.setString( 5, null);
    	imstmt.setString( 6, "UnicodeLittle");
    	imstmt.setString( 7, "1");
    	imstmt.execute();
    	imstmt.close();
        
        stmt.execute("insert into DEVICELOG (select * from TDL where not exists (select * from DEVICELOG where DEVICELOG.INSERTTIME = TDL.INSERTTIME))");
        stmt.close();
        conn.commit();
        conn.close();
        
        return true;
    }
    catch (Exception e)
    {
    	if(imstmt!=null)
        try{imstmt.close();}catch(Exception ee){}
    	if(stmt!=null)
        try{stmt.close();}catch(Exception ee){}
        if(conn!=null)
        try{conn.rollback();conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
}



/**
 * Like the other merges but keyed by TT, and ordered so the table changes only after a successful
 * import. The file is loaded into LRT first; only then does atype 0 empty LOGRECORDSTABLE before
 * rows with new TT values are copied. Auto-commit is turned off, so a failure rolls back the
 * delete too. A file under 3 bytes returns true before any change, so atype 0 clears nothing in
 * that case.
 */
public boolean mergelog(String filepath,int atype)
{
    DBConn conn = null;
    Statement stmt = null;
    CallableStatement imstmt = null;
    
    File f = new File(filepath);
    if(!f.exists() && !f.isFile()) return false; 
    if(f.length()<3) return true;
    
    try
    {
    	conn = DBConnPool.getConnection();
    	conn.setAutoCommit(false);
        stmt = conn.createStatement();
        
        
        imstmt = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
       	imstmt.setString( 1, null);
       	imstmt.setString( 2, "LRT");
       	imstmt.setString( 3, filepath);
       	imstmt.setString( 4, ",");
       	imstmt.setString( 5, null);
       	imstmt.setString( 6, "UnicodeLittle");
       	imstmt.setString( 7, "1");
       	imstmt.execute();
       	imstmt.close();
        
        if(atype==0)
       	{
       		stmt.execute("delete from LOGRECORDSTABLE");
       	}
        
        stmt.execute("insert into LOGRECORDSTABLE (select * from LRT where not exists (select * from LOGRECORDSTABLE where LOGRECORDSTABLE.TT = LRT.TT))");
        stmt.close();
        conn.commit();
        conn.close();
        
        return true;
    }
    catch (Exception e)
    {
    	if(imstmt!=null)
        try{imstmt.close();}catch(Exception ee){}
    	if(stmt!=null)
        try{stmt.close();}catch(Exception ee){}
        if(conn!=null)
        try{conn.rollback();conn.close();}catch(Exception ee){}
        e.printStackTrace();
    }
    return false;
}
/**
 * Steps forward from currenttimemillis by the task's schedule until the result reaches
 * comparetimemillis, and returns the first step at or after it. Each step sets l_flag and recurses
 * while it moved forward and is still before comparetimemillis. The recursive return value is
 * ignored, because the deepest step's l_flag is what is returned. Schedule type 3 with multiple 2,
 * from day D with compare at D+5, steps to D+2, D+4 and D+6 and returns D+6. Unhandled types give
 * 0, and a non-positive multiple stops after one step.
 */
public static long getnexttime(TaskMainSchema schema,long currenttimemillis,long originaltimemillis,long comparetimemillis)
{
	long thedifferent = 0;
	long startl = currenttimemillis;
	long collectl = 0;
	GregorianCalendar gc = new GregorianCalendar();
	
	// schedule types: 2 = every N minutes/hours/days/weeks/months, 3 = days, 4 = weeks, 5 = months
	switch(schema.getscheduletype())
	{
		case 2:
		{
			// Periods 1 to 4 add multiple minutes, hours, days or weeks as fixed millisecond
			// spans, which ignore daylight-saving changes. Periods 5 works in calendar months.
			if(schema.getperiods() == 1)
			{
				thedifferent = 60*1000;
				collectl = startl + schema.getmultiple()*thedifferent;
			}
			else if(schema.getperiods() == 2)
			{
				thedifferent = 60*60*1000;
				collectl = startl + schema.getmultiple()*thedifferent;
			}
			else if(schema.getperiods() == 3)
			{
				thedifferent = 24*60*60*1000;
				collectl = startl + schema.getmultiple()*thedifferent;
			}
			else if(schema.getperiods() == 4)
			{
				thedifferent = 7*24*60*60*1000;
				collectl = startl + schema.getmultiple()*thedifferent;
			}
			else if(schema.getperiods() == 5)
			{
				// Monthly rule: add multiple months, then move to day offset of that month in the
				// JVM default zone. The calendar is lenient, so a day past the month's end rolls
				// over: offset 31 in a 30-day month gives the 1st of the next month.
				int mutl = schema.getmultiple();
				int offlet = schema.getoffset();
				
				Calendar ca = new GregorianCalendar();
				ca.setTimeInMillis(startl);
				ca.add(Calendar.MONTH, mutl);
				ca.set(Calendar.DATE, offlet);
				collectl = ca.getTimeInMillis();
				
				break;
			}
			break;
		}
		// Calendar.add keeps the time of day across daylight-saving changes, unlike the fixed
		// spans of type 2.
		case 3:
		{
			int mutl = schema.getmultiple();
			
			Calendar ca = new GregorianCalendar();
			ca.setTimeInMillis(startl);
			ca.add(Calendar.DATE, mutl);
			collectl = ca.getTimeInMillis();
			
			break;
		}
		case 4:
		{
			int mutl = schema.getmultiple();
			
			Calendar ca = new GregorianCalendar();
			ca.setTimeInMillis(startl);
			ca.add(Calendar.WEEK_OF_YEAR, mutl);
			collectl = ca.getTimeInMillis();
			
			break;
		}
		// Same monthly rule as periods 5 of schedule type 2.
		case 5:
		{
				int mutl = schema.getmultiple();
				int offlet = schema.getoffset();
				
				Calendar ca = new GregorianCalendar();
				ca.setTimeInMillis(startl);
				ca.add(Calendar.MONTH, mutl);
				ca.set(Calendar.DATE, offlet);
				collectl = ca.getTimeInMillis();
				
				break;
		}
		default:
			break;
	}
	l_flag = collectl;
	
	if(collectl>startl && comparetimemillis-collectl>0)
		getnexttime( schema, collectl, originaltimemillis, comparetimemillis);
	
	return l_flag;
}


/**
 * Holder for mail fields. As a non-static inner class, each instance needs an enclosing LogInfo.
 */
class MailEntity
{
	public String str_mailto = "";
	public String str_mailfrom = "";
	public String str_subject = "";
	public String str_messtype = "";
	public String str_message = "";
	
	public MailEntity(){}
	public String getMailTO()
	{
		return str_mailto;
	}
	public void setMailTo(String mailto){
		str_mailto = mailto;
	}
	public String getMailFrom(){
		return str_mailfrom;
	}
	public void setMailFrom(String mailfrom){
		str_mailfrom = mailfrom;
	}
	public String getSubject(){
		return str_subject;
	}
	public void setSubject(String strsub){
		str_subject = strsub;
	}
	public String getMessType(){
		return str_messtype;
	}
	public void setMessType(String strsub){
		str_messtype = strsub;
	}	
}

/**
 * Pads values below 10 to two digits for getDate: 7 gives "07", 12 gives "12".
 */
public static String fillInt(int value)
{
	if(value<10) 
		return "0"+value;
	else
		return ""+value;
}

/**
 * Formats a calendar in its own zone as yyyy-MM-dd HH:mm:ss. MONTH is zero-based, hence the +1, so
 * month index 0 prints as 01.
 */
public static String getDate(Calendar _Calendar)
{
	String current = ""+_Calendar.get(Calendar.YEAR)+"-"+fillInt(_Calendar.get(Calendar.MONTH)+1)+"-"+fillInt(_Calendar.get(Calendar.DATE));
			
	current+=" "+fillInt(_Calendar.get(Calendar.HOUR_OF_DAY))+":"+fillInt(_Calendar.get(Calendar.MINUTE))+":"+fillInt(_Calendar.get(Calendar.SECOND));
	
	return current;
}

/**
 * Runs a count query and returns its result column, which must be named countnumber. Returns -1
 * when no row comes back or on error.
 */
public static long getcount(String sql)
{
    long count = -1;
    
    DBConn conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String sqlstring = "";
    sqlstring =sql;
    
    try{

	    	conn = DBConnPool.getConnection();
	    	stmt = conn.createStatement(); 
	
	    	rs = stmt.executeQuery(sqlstring);
	    	if(rs.next()){
	    		count = rs.getLong("countnumber");
	    	}
	    	
	    	rs.close();
	    	stmt.close();  
	    	conn.close(); 
    	return count;
    }catch (Exception e) {
    	e.printStackTrace();
    	 if (rs != null) try{rs.close();}catch(Exception ee){}
        if (stmt != null) try{stmt.close();}catch(Exception ee){}
        if(conn!=null) try {conn.close();} catch (Exception ee) {}
    	return count;
    }
}

public static void modifypara(String type)
{
	int lastreccount=0;//last time max count
	lastreccount++;
	type+="|"+lastreccount;
	return;
}

public static int deleteovercountlog()
{
	int result = -1;
	String sql;
	
	sql = "select * from logrecordstable order by TT DESC";
	
	sql = "delete from logrecordstable where TT > ";
	return result;
}

/**
 * Computes the cut-off key below which rows of one store are deleted. Type 0 is LOGRECORDSTABLE
 * keyed by TT; types 1 and 2 are DEVICELOG and SESSIONHISTORY keyed by Inserttime. Settings come
 * from the systemconfig value1 rows that initDatabase seeds. Returns -1 when no cut-off applies:
 * the limit type is neither "period" nor "records", the table is within its record limit, or an
 * error occurs.
 */
public static long getDeleteMark(int type)
{
	long result= -1;
	
	String daylimt = "7";
	String records = "100000";
	
	DBConn conn = null;
	Statement stmt = null;
    ResultSet rs = null;
    
	String sql="";
	long count = 0;
	long _deletemark=0;
	
	String limittype = getSysConfig("limittype","String","log");
	
	switch(type)
    {
    case 0:
    	limittype = getSysConfig("limittype","String","log");
    	daylimt = getSysConfig("daylimit","int","log");
    	records = getSysConfig("recordslimit","int","log");
    	break;
    case 1:
    	limittype = getSysConfig("limittype","String","devicelog");
    	daylimt = getSysConfig("daylimit","int","devicelog");
    	records = getSysConfig("recordslimit","int","devicelog");
    	break;
    case 2:
    	limittype = getSysConfig("limittype","String","sessionhistory");
    	daylimt = getSysConfig("daylimit","int","sessionhistory");
    	records = getSysConfig("recordslimit","int","sessionhistory");
    	break;
    }
	
	
	try
	{
		// Period mode anchors on the newest row, not on the current time. The cut-off is
		// daylimit+1 days before that row, with hour, minute and second zeroed. With daylimit 7
		// and the newest row on day N, rows before day N-8 are deleted.
		if(limittype.equalsIgnoreCase("period"))
		{
			if(daylimt==null || daylimt.equals("") || (daylimt.equals(("null"))))
				daylimt = "7";
			
			int k = Integer.valueOf(daylimt).intValue();
			k++;
			k = 0-k;
			
			switch(type)
		    {
		    case 0:sql = "select * from logrecordstable order by TT DESC";break;
		    case 1:sql = "select * from devicelog order by inserttime DESC";break;
		    case 2:sql = "select * from sessionhistory order by inserttime DESC";break;
		    }
			
			conn = DBConnPool.getConnection();
			stmt = conn.createStatement(); 
			rs = stmt.executeQuery(sql);
			
			if(rs.next())
			{
				// TT carries four random digits (see getKey), so it is divided by 10000 to get
				// milliseconds, and the result is multiplied back below to stay in TT units.
				if(type>0)
					_deletemark =rs.getLong("inserttime");
				else
					_deletemark =rs.getLong("TT")/10000;
			}
			rs.close();
			stmt.close();  
			conn.close();
			
			// A value of 10000 or less, including the 0 left by an empty table, produces no
			// cut-off.
			if(_deletemark>10000)
			{
				Calendar ca = new GregorianCalendar();
				ca.setTimeInMillis(_deletemark);
				ca.add(Calendar.DATE, k);
				ca.set(Calendar.HOUR_OF_DAY, 0);
				ca.set(Calendar.MINUTE,  0);
				ca.set(Calendar.SECOND, 0);
				
				result = ca.getTimeInMillis();
				
				if(type<=0)
					result=result*10000;
			}
		}
		
		// Record mode walks rows newest first to the k-th and returns its key, and the delete
		// methods then remove keys strictly below it, leaving k rows. With a limit of 100000 and
		// 100050 rows, the 100000th newest key is returned and 50 rows go.
		if(limittype.equalsIgnoreCase("records"))
		{
			if(records==null || records.equals("") || (records.equals(("null"))))
				records = "100000";
			
			long k = Long.valueOf(records).longValue();

			switch(type)
		    {
		    case 0:
		    	{
		    		sql = "select * from logrecordstable order by TT DESC";
		    		count = getcount("select count(*) as countnumber from logrecordstable ");
		    		break;
		    	}
		    case 1:
		    	{
		    		sql = "select * from devicelog order by inserttime DESC";
		    		count = getcount("select count(*) as countnumber from devicelog ");
		    		break;
		    	}
		    case 2:
		    	{
		    		sql = "select * from sessionhistory order by inserttime DESC";
		    		count = getcount("select count(*) as countnumber from sessionhistory ");
		    		break;
		    	}
		    }
			
			if(count>k)
			{
				conn = DBConnPool.getConnection();
				stmt = conn.createStatement(); 
				rs = stmt.executeQuery(sql);
				
				int index = 0;
				
				while(rs.next())
				{
					index++;
					if(index>=k)
					{
						if(type>0)
							result =rs.getLong("inserttime");
						else
							result =rs.getLong("TT");
						break;
					}
				}
				rs.close();
				stmt.close();  
				conn.close();
				return result;
			}
			
		}
	}
	catch(Exception e){
		e.printStackTrace();
		if (rs != null) try{rs.close();}catch(Exception ee){}
        if (stmt != null) try{stmt.close();}catch(Exception ee){}
        if(conn!=null) try {conn.close();} catch (Exception ee) {}
	}
	return result;
}


/**
 * Deletes log rows with TT below the cut-off from getDeleteMark(0) and returns the number removed.
 * A cut-off under 50000, which covers the -1 meaning nothing to delete, returns -1 without
 * touching the table.
 */
public static int deleteCClog()
{
	int result = -1;
	long limitt = getDeleteMark(0);
	if(limitt<50000) return -1;
	
	String sql = "delete from logrecordstable where TT < "+String.valueOf(limitt);
	
	DBConn conn = null;
    Statement stmt = null;
    try
    {
    	conn = DBConnPool.getConnection();
        stmt = conn.createStatement();  
        result = stmt.executeUpdate(sql);
        stmt.close();
        conn.close();
        return result;
    }
	catch (Exception e)
	{ 
        e.printStackTrace();
        if (stmt != null) try{stmt.close();}catch(Exception ee){}
        if(conn!=null) try {conn.close();} catch (Exception ee) {}
        return -1;
    }
}
        
/**
 * Same as deleteCClog for DEVICELOG, keyed by Inserttime.
 */
public static int deleteDevicelog()
{
	int result = -1;
	long limitt = getDeleteMark(1);
	if(limitt<50000) return -1;
	String sql = "delete from devicelog where inserttime < "+String.valueOf(limitt);
	
	DBConn conn = null;
    Statement stmt = null;
    try
    {
    	conn = DBConnPool.getConnection();
        stmt = conn.createStatement();  
        result = stmt.executeUpdate(sql);
        stmt.close();
        conn.close();
        return result;
    }
	catch (Exception e)
	{ 
        e.printStackTrace();
        if (stmt != null) try{stmt.close();}catch(Exception ee){}
        if(conn!=null) try {conn.close();} catch (Exception ee) {}
        return -1;
    }
}
	
/**
 * Same as deleteCClog for SESSIONHISTORY, keyed by Inserttime.
 */
public static int deleteSessionhistory()
{
	
	int result = -1;
	long limitt = getDeleteMark(2);
	if(limitt<50000) return -1;
	
	String sql = "delete from sessionhistory where inserttime < "+String.valueOf(limitt);
	
	DBConn conn = null;
    Statement stmt = null;
    try
    {
    	conn = DBConnPool.getConnection();
        stmt = conn.createStatement();  
        result = stmt.executeUpdate(sql);
        stmt.close();
        conn.close();
        return result;
    }
	catch (Exception e)
	{ 
        e.printStackTrace();
        if (stmt != null) try{stmt.close();}catch(Exception ee){}
        if(conn!=null) try {conn.close();} catch (Exception ee) {}
        return -1;
    }
}


public static int deleteovertimelog()
{
	int result = 0;
	
	String sql;
	
	String limittype = getSysConfig("limittype","String","log");
	if(limittype!=null&&limittype.compareTo("period")==0)
	{
		
	}
	else if(limittype!=null&&limittype.compareTo("records")==0)
	{
		long count = getcount("select count(*) as countnumber from logrecordstable ");
		String str_count = getSysConfig("recordslimit","int","log");
		if(str_count==null||str_count.equals("")) return -1;
		else
		{
			if(count>Long.valueOf(str_count))
			{
				
			}
		}
	}
	
	return result;
}

/**
 * Retrieve the value of a system config in the database
 * @param vname Name of the configuration variable
 * @param vtype Type of the value
 * @param model Model-unique tag
 * @return String representation of the value or empty String
 */
public static String getSysConfig(String vname, String vtype, String model)
{
	DBConn DBWrap=null;
	// vname, vtype and model are pasted into the SQL as quoted text, so none of them may contain a
	// quote. Only value1 of the first matching row is returned; the value2 cells used by SYNCDB
	// and CURVER are read elsewhere.
	String query="select * from systemconfig where vname ='"+vname+"' and vtype ='"+vtype+"' and model='"+model+"'";
	try{
		DBWrap=DBConnPool.getConnection();
		systemconfigDB DBObj=new systemconfigDB(DBWrap);
		systemconfigSet SetObj=DBObj.executeQuery(query);
		if(SetObj==null||SetObj.size()<1){ DBWrap.close(); return "";}
		systemconfigSchema Schema=SetObj.get(1);
		DBWrap.close();
		String value = Schema.getvalue1();
		
		if(value==null||value.length()==0||value.compareTo("null")==0) return "";
		
		return value;
	}catch(Exception e){e.printStackTrace(); if(DBWrap!=null) try{DBWrap.close();}catch(Exception ee){ee.printStackTrace();}; return ""; }
}

	/**
	 * String form of the locale rule in getLocale(int); lang must not be null.
	 */
	private Locale getLocale(String lang)
	{
    	if(lang.equalsIgnoreCase("zh_CN"))
			return new Locale("zh","CN");
		else if(lang.equalsIgnoreCase("zh_TW"))
			return new Locale("zh","TW");
		else
			return new Locale(lang);
	}
	
    
    /**
     * Accepts one address, or a ';'-separated list in which every part passes ValidateEmail.
     * String.split drops trailing empty strings, so a list ending in ';' passes, while ';;' inside
     * the list creates an empty part that fails. Parts are not trimmed, so a space after ';'
     * fails.
     */
    public static boolean ValidateSendTo(String addr)
    {
    	if(addr==null||addr.length()<1) return false;
    	else
    	{
    		if(ValidateEmail(addr)) return true;
    		else
    		{
    			String[] A = addr.split(";");
    			
    			for(int i=0;i<A.length;i++)
    			{
    				if(!ValidateEmail(A[i])) return false;
    			}
    			return true;
    		}
    	}
    }
    
    /**
     * Whole-string match: word characters optionally joined by '-', '+' or '.', an '@', then a
     * domain that must contain at least one '.' followed by word characters. A domain without a
     * dot is rejected.
     */
    public static boolean ValidateEmail(String str){
    	if(str==null||str.length()<1) return false;
    	else
    	{
    		String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    		  Pattern regex = Pattern.compile(check);
    		  return regex.matcher(str).matches();
    	}
    }
    
    public static int FTPClient(String host,String account,String password,String upload)
    {
    	return -1;
    }
    
    public static void syncFileDatabase()
    {
    	ArrayList listarray = null;
    	ApplianceFileSet FSet = null;
        DBConn conn = null;
        
        try
        {
	        conn = DBConnPool.getConnection();
	   
	        ApplianceFileDB FDB = new ApplianceFileDB(conn);
	        
	        FSet =  FDB.executeQuery("select * from APPLIANCEFILE ");
	        conn.close();
        }
        catch (Exception e) 
        {
			e.printStackTrace();
			if(conn!=null) try{conn.close();}catch(Exception ee){}
			return;
		}
    }
    
    
    /**
	 * Transform the string containing all the parameters (separator = 30 ASCII)
	 * into an array; the first entry is translated as a task type.
	 * @param paras - the string containing all the parameters
	 * @param locale - the locale used for the task type text
	 */
	public String[] getParameterArray(String paras, Locale locale) {
		byte[] delimit = {(byte) 30};
		String separator = new String(delimit);
		return replaceConst(paras.split(separator),locale);
	}
	
    
    /**
     * Locale-aware variant of replaceConst for task events. Entry 0 is replaced first by the
     * localized text of key PSys.Task.MNTask.PGtasks.tasktable.tasktype.<entry>, with the entry
     * trimmed. Every entry, the translated one included, then goes through the same marker
     * substitution as replaceConst(String[]).
     */
    private String[] replaceConst(String[] a,Locale locale)
	{
		String[] b = a.clone();
		Hashtable tb = new Hashtable();
		String uu = getServerID();
		String ip = getServerIP();
		String un = getUsername();
		String cip = getClientIP();
		String dic = getDeviceID();
		String de = getDepartment();
		String lo = getLocation();
		String sn = getServername();
		if(uu==null) uu = "";
        if(sn==null) sn = "";
        if(ip==null) ip = "";
        if(un==null) un = "";
        if(cip==null) cip = "";
        if(dic==null) dic = "";
        if(de==null) de = "";
        if(lo==null) lo = "";
		
		tb.put(SN,sn);
		tb.put(SI,ip);
		tb.put(UN,un);
		tb.put(CI,cip);
		tb.put(ID,dic);
		tb.put(DE,de);
		tb.put(LO,lo);
		
		for(int i=0;i<b.length;i++)
		{
			if(i==0)
				b[i]=UtilProperties.getResourceStr(locale, "PSys.Task.MNTask.PGtasks.tasktable.tasktype."+b[i].trim(), "jcc.loglib.logdescription");
			if(tb.containsKey(b[i]))
			{
				b[i]=(String)tb.get(b[i]);
			}
		}
		return b;
	}
    
    /**
     * Current instant formatted with strFormatter in the given zone.
     */
    public static String getTimebyZone(TimeZone default12)
    {
		String time = "";
        Calendar tempTime = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(strFormatter);
        formatter.setTimeZone(default12);
        time = formatter.format(tempTime.getTime());
        return time;
    }
    
    /**
     * Parses either a compact 14-digit yyyyMMddHHmmss or six '-'-separated numbers (year, month,
     * day, hour, minute, second) as wall-clock time in zone. clear() zeroes milliseconds and the
     * other fields first, and the month is stored minus 1, as Calendar expects. Fewer than six
     * fields throws NoSuchElementException.
     */
    public static Calendar getCalendar(String time, TimeZone zone)
    {
        if(time.length()==14) time = time.substring(0, 4)+"-"+time.substring(4, 6)+"-"+time.substring(6, 8)+"-"+
        							 time.substring(8, 10)+"-"+time.substring(10, 12)+"-"+time.substring(12, 14);
        StringTokenizer st = new StringTokenizer(time, "-");
        int year = Integer.parseInt(st.nextToken());
        int month = Integer.parseInt(st.nextToken());
        int day = Integer.parseInt(st.nextToken());
        int hour = Integer.parseInt(st.nextToken());
        int minutes = Integer.parseInt(st.nextToken());
        int seconds = Integer.parseInt(st.nextToken());
        Calendar calObj = null;
        calObj = Calendar.getInstance(zone);
        calObj.clear();
        calObj.set(year, month-1, day, hour, minutes, seconds);
        return calObj;
    }
    
    /**
     * Reinterprets a timestamp written in zone from as the same instant in zone to. ':', ' ' and
     * '/' all become '-', so both "yyyy-MM-dd HH:mm:ss" and "yyyy/MM/dd HH:mm:ss" reach
     * getCalendar as six fields.
     */
    public static String getDateString(String datetime, TimeZone from, TimeZone to)
    {
        datetime = datetime.replace(':', '-');
        datetime = datetime.replace(' ', '-');
        datetime = datetime.replace('/', '-');
        Calendar tmp = null;
        tmp = getCalendar(datetime, from);
        DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(to);
        return formatter.format(tmp.getTime()).toString();
    }
    
    /**
     * With isabsolutedate true, this is the plain zone conversion above, daylight saving included.
     * With false, it adds only the raw offset of to and formats in from, ignoring daylight saving.
     * For Europe/London in summer, 12:00:00 GMT becomes 13:00:00 with true but stays 12:00:00 with
     * false.
     */
    public static String getDateString(boolean isabsolutedate, String datetime, TimeZone from, TimeZone to)
    {
    	long diff = to.getRawOffset();
    	
        datetime = datetime.replace(':', '-');
        datetime = datetime.replace(' ', '-');
        datetime = datetime.replace('/', '-');
        Calendar tmp = null;
        if(isabsolutedate)
        {
            tmp = getCalendar(datetime, from);
            DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            
            formatter.setTimeZone(to);
            return formatter.format(tmp.getTime()).toString();
        }
        else
        {
        	tmp = getCalendar(datetime, from);
        	tmp.setTimeInMillis(tmp.getTimeInMillis()+diff);
            DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            
            formatter.setTimeZone(from);
            return formatter.format(tmp.getTime()).toString();
        }
    }
    
            
	public static void main(String[] args)
	{
	}
}
