/*
 * Central logging entry point reached through one shared instance. Most put methods build a
 * LogInfo, add parameters in a fixed order and pass them to putlog with an event type. Device
 * reports, session history and SNMP traps are instead wrapped in cells stamped with the current
 * time and queued on their managers. Incoming traps get a severity parsed from their text and may
 * also be queued for forwarding. Role changes can clear task rows and the log sync flag, and close
 * shuts the event stream and stops the trap queue thread.
 */
package jcc.manager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Statement;
import java.util.Calendar;

import jcc.auth.AD4Manager;
import jcc.auth.ADschema_define;
import jcc.auth.Server_info_SNMP;
import jcc.loglib.DeviceLogCell;
import jcc.loglib.DeviceLogManager;
import jcc.loglib.LogInfo;
import jcc.loglib.SNMPTrapCell;
import jcc.loglib.SNMPTrapManager;
import jcc.loglib.mail.SMTPClient;
import jcc.loglib.putSessHistory;
import jcc.loglib.putSessHistory_Q;
import jcc.loglib.snmp.SNMPTrapSender;
import jcc.loglib.snmp.TrapQueueManager;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.snmpagent.Cc2kSnmpConstants;
import jcc.webapp.admin.ApplicationServlet;

public class LogCenter
{
	// severity
	final public static int TRAP_SEVERITY_UNKNOWN	= 0;
	final public static int TRAP_SEVERITY_NORMAL 	= 3;
	final public static int TRAP_SEVERITY_WARNING 	= 2;
	final public static int TRAP_SEVERITY_CRITICAL 	= 1;

	// protocol version
	final public static int PROTOCOL_V1 		= 1;
	final public static int PROTOCOL_V2C 		= 2;
	final public static int PROTOCOL_V3 		= 3;

	private static LogCenter center = new LogCenter();

	byte[] mac;

	FileOutputStream os = null;

	/**
	 * Set by init so repeated init calls return 0 and leave existing state alone.
	 */
	boolean inited = false;

	/**
	 * Next serial number for putEvent; starts at 1 and clearEvent sets it back to 1.
	 */
	long lEventSerialNo = 1;

	public static LogCenter getInstance()
	{
		return center;
	}

	LogCenter()
	{
	}

	/**
	 * Returns 1 on the first call, after filling the six-byte mac, and 0 on every later call.
	 */
	public int init()
	{
		if (inited)
			return 0;

		mac = new byte[6];

		mac[0] = (byte) 0xff;
		mac[1] = (byte) 0xff;
		mac[2] = (byte) 0xff;
		mac[3] = (byte) 0xff;
		mac[4] = (byte) 0xff;
		mac[5] = (byte) 0xff;

		inited = true;
		return 1;
	}

	public void clearDatabase()
	{
		AD4Manager.getInstance().clearCCDB_force();
		new LogInfo().cleanDatabase();
	}

	public void putServerPortConflictLog(String s)
	{
		LogInfo log = new LogInfo();

		log.addParameters(s, 0); // server port

		log.putlog(LogInfo.EVENT_SYSTEM_SERVPORTCONFLICT, log.mParameters);
	}

	/**
	 * Only type, id and username vary per call; the two parameters are fixed tokens passed with
	 * flag 1, unlike the literal values passed with 0 elsewhere.
	 */
	public void putSessionLog(String type, String id, String username)
	{
		LogInfo log = new LogInfo();

		log.addParameters("UN", 1); // user name
		log.addParameters("CI", 1); // client ip
		log.putlog(type, id, username, log.mParameters);
	}

	public void putServerRegisterLog(String svid, String svname)
	{
		LogInfo log = new LogInfo();

		log.addParameters(svname, 0); // server name
		log.addParameters(svid, 0); // server id

		log.putlog(LogInfo.EVENT_SYSTEM_SERVREG, log.mParameters);
	}

	/**
	 * A positive newrole also deletes the tasktype 100 task rows and clears the log sync flag;
	 * zero or a negative value only logs.
	 */
	public void putServerRoleLog(String svid, int newrole)
	{
		LogInfo log = new LogInfo();

		log.addParameters(svid, 0); // server id

		log.putlog(LogInfo.EVENT_SYSTEM_CHGSERVROLE, log.mParameters);
		
		if(newrole > 0)
		{
			cleantask();
			LogInfo.CleanLogSyncFlag();
		}
	}

	/**
	 * Same as putServerRoleLog, except a positive newrole clears only the log sync flag and leaves
	 * the task rows.
	 */
	public void putServerRoleLog4Master(String svid, int newrole)
	{
		LogInfo log = new LogInfo();

		log.addParameters(svid, 0); // server id

		log.putlog(LogInfo.EVENT_SYSTEM_CHGSERVROLE, log.mParameters);
		
		if(newrole > 0)
			LogInfo.CleanLogSyncFlag();
	}
	
	/**
	 * Maps an instance model name to its display name; when the type lookup returns a negative
	 * value, the input is returned unchanged.
	 */
	public String getDevDisplayModelName(String InsName)
	{
		String newname = "";
		String oldname = InsName;
		int _md = ADschema_define.getCCType_byInstMdNM(oldname);
		if (_md < 0) {
			newname = InsName;
		}
		else {
			newname = ApplicationServlet.getGlobalType().getModelNameDisp(_md, ADschema_define.getType2ID(oldname));
		}
		return newname;
	}
	
	public void putDeviceLog(String type, String modelname, String alias, String deviceIP)
	{
		LogInfo log = new LogInfo();
		
		String newmodelname = getDevDisplayModelName(modelname);
		
		// Parameter order is display model name, alias, then device IP.
		log.addParameters(newmodelname, 0); // type/name
		log.addParameters(alias, 0); // alias name
		log.addParameters(deviceIP, 0); // device ip

		log.putlog(type, log.mParameters);
	}

	public void putTrapLog(String szSNMPversion, String szSourceIP, String szSourceName, String szTrapname, int facility, int severity) {
		LogInfo log = new LogInfo();
		
		log.addParameters(szSourceIP, 0); // device ip
		log.addParameters(szSourceName, 0); // device name
		log.addParameters(szTrapname, 0); // trap name
		log.puttraplog(szSNMPversion, log.mParameters, facility, severity);
	}
	
	public void putDeviceSessionhistory(String root, String portid, int devicetime, byte[] body, int sequence){
		// The record is stamped with the current time in milliseconds and queued on the session
		// history manager, not written here.
		long starttime = System.currentTimeMillis();
		putSessHistory_Q sesshistotyQ = new putSessHistory_Q(root, portid, devicetime, body,sequence , starttime);
		putSessHistory.getInstance().addInfo(sesshistotyQ);
	}

	
	public void putLicenseviolateLog()
	{
		LogInfo log = new LogInfo();
		
		log.putlog(LogInfo.EVENT_SYSTEM_SSLICVIOLATION, log.mParameters);	
	}
	
	public void putMasterLicenseviolateLog(String SvrID)
	{
		LogInfo log = new LogInfo();
		
		log.addParameters(SvrID, 0); 	// ID	
		log.putlog(LogInfo.EVENT_SYSTEM_MSLICVIOLATION, log.mParameters);
	}
	
	public void putLostConnection(String SvrName,String SvrID)
	{
		LogInfo log = new LogInfo();
		
		log.addParameters(SvrName, 0); 	//	Name
		log.addParameters(SvrID, 0); 	// ID	
		log.putlog(LogInfo.EVENT_SYSTEM_LOSTCONN, log.mParameters);
	}
	public void putServercompatible(String SvrName,String SvrID)
	{
		LogInfo log = new LogInfo();
		
		log.addParameters(SvrName, 0); 	//	Name
		log.addParameters(SvrID, 0); 	// ID
		
		log.putlog(LogInfo.EVENT_SYSTEM_SERVNOTCOMP, log.mParameters);
	}	

	public void putDeviceReportLog(String root, String portid, int devicetime, byte[] body, int facility, int severity, String deviceip){
		// Same queuing pattern as session history, with facility, severity and device IP carried
		// in the cell.
		long starttime = System.currentTimeMillis();
		DeviceLogCell deviceLogCell = new DeviceLogCell(root, portid, devicetime, body,facility , severity, starttime, deviceip);
		DeviceLogManager.getInstance().addInfo(deviceLogCell);
	}

	public void putSNMPTrap(int snmpversion, int trapsrcport, String sourceip,
			String servicename, String data) {
		// Severity comes from whether the severity OID followed by a level word appears. The
		// checks run Information, Warning, Critical, so if several appear the first in that order
		// wins, and none leaves TRAP_SEVERITY_UNKNOWN.
		int severity = TRAP_SEVERITY_UNKNOWN;
		if(data.lastIndexOf(Cc2kSnmpConstants.CC2K_TrapSeverity_OID + " : Information") >= 0)
			severity = TRAP_SEVERITY_NORMAL;
		else if(data.lastIndexOf(Cc2kSnmpConstants.CC2K_TrapSeverity_OID + " : Warning") >= 0)
			severity = TRAP_SEVERITY_WARNING;
		else if(data.lastIndexOf(Cc2kSnmpConstants.CC2K_TrapSeverity_OID + " : Critical") >= 0)
			severity = TRAP_SEVERITY_CRITICAL;
		
		try {
			SNMPTrapCell cell = new SNMPTrapCell(severity, snmpversion, sourceip, servicename,
					data);
			// Every trap is stored first, whether or not it is forwarded.
			SNMPTrapManager.getInstance().addInfo(cell);

			// forward the trap when trap forwarding is enabled
			SMTPClient smtp = SMTPClient.getInstance();
            Server_info_SNMP SNMPInfo = smtp.getSNMPInfo();
            // Forwarding needs SNMP settings, the 0x2000 bit set in the trap options, and data
            // whose model-name OID entry does not carry the excluded model value.
            if (SNMPInfo != null && 
            		data.indexOf(Cc2kSnmpConstants.CC2K_TrapModelName_OID + " : " + "CC2000") < 0 &&
            		(SNMPInfo.gettrapopt() & 0x2000) == 0x2000) {
            	Server_info_SNMP.Server_info_SNMPtrap[] traps = SNMPInfo.gettraps();
            	String trapoid = "";
                // Each severity selects a fixed trap OID string, which is handed to the sender
                // together with the original data and targets.
                switch(severity)
                {
	                case TRAP_SEVERITY_UNKNOWN:
	                	trapoid = "0800000";
	                	break;
					case TRAP_SEVERITY_CRITICAL:
						trapoid = "0710002";
						break;
					case TRAP_SEVERITY_WARNING:
						trapoid = "0720001";
						break;
					case TRAP_SEVERITY_NORMAL:
						trapoid = "0730000";
						break;
					default:
						break;
                }
                SNMPTrapSender trapSender = new SNMPTrapSender(trapoid, data, traps, SNMPInfo.gettrapopt());
        		TrapQueueManager.getInstance().addTrapQueue(trapSender);
            }
		} catch (Exception e) {
		}	
	}
	
	public void putServerConnectedLog(String SvrName,String SvrID)
	{
		LogInfo log = new LogInfo();
		
		log.addParameters(SvrName, 0); 	//	Name
		log.addParameters(SvrID, 0); 	// ID
		
		log.putlog(LogInfo.EVENT_SYSTEM_RECONNECTED, log.mParameters);
	}

	public void putServerLog(String type)
	{
		LogInfo log = new LogInfo();

		log.addParameters("SI", 1); // Server ID
		
		log.putlog(type, log.mParameters);
	}

	public void putServerLog(int eventid, byte[] ip)
	{
	}

	public void putErrorLog(String type, int err)
	{
		LogInfo log = new LogInfo();

		log.addParameters(err + "", 0); // error

		log.putlog(type, log.mParameters);
	}

	public void clearEvent()
	{
		lEventSerialNo = 1;
	}

	/**
	 * One event line: text plus the time setLog was called, printed as date, four spaces, then
	 * text.
	 */
	class EventLog
	{
		Calendar date;
		String log;

		void setLog(String log)
		{
			this.log = log;
			this.date = Calendar.getInstance();
		}

		public String toString()
		{
			return LogInfo.getDate(date) + "    " + log; //$NON-NLS-1$
		}
	}

	/**
	 * Advances the serial on every call, even when no stream is open. When os is set, it appends
	 * the timestamped line followed by CRLF, and write errors are ignored.
	 */
	public synchronized void putEvent(String log)
	{
		String prefix = ""; //$NON-NLS-1$
		String sno = "" + lEventSerialNo++; //$NON-NLS-1$

		// Left-pads the serial with zeros to five digits, e.g. 42 becomes "00042: "; serials of
		// five or more digits get no padding.
		for (int i = 0; i < 5 - sno.length(); i++)
			prefix += "0"; //$NON-NLS-1$

		prefix += sno + ": "; //$NON-NLS-1$

		EventLog eventlog = new EventLog();

		eventlog.setLog(log);

		if (os != null)
		{
			try
			{
				os.write(eventlog.toString().getBytes());

				os.write("\r\n".getBytes()); //$NON-NLS-1$
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Closes the event stream if one is open, then stops the trap queue thread in every case.
	 */
	public void close()
	{
		if (os != null)
		{
			try
			{
				os.close();
			}
			catch (IOException e)
			{
			}
		}
		
		TrapQueueManager.getInstance().stopThread();
	}

	/**
	 * Deletes every taskmain row with tasktype 100. On failure it prints the trace and still tries
	 * to close the statement and connection, ignoring errors from those closes.
	 */
	private void cleantask()
	{
		Statement stmt=null;
		DBConn con=null;
		
		try
		{
			con=DBConnPool.getConnection();
			stmt = con.createStatement();
			stmt.executeUpdate("delete from taskmain where tasktype = 100");	
			stmt.close();
			con.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception ex){}
			}
			if(con != null)
			{
				try
				{
					con.close();
				}
				catch(Exception ex){}
			}
		}		
	}
	
	public static void main(String[] args)
	{
	}
}
