/*
 * Copies a group of tables from the Derby database 4MDB, reached through a network server on
 * localhost, into the application's pooled database and merges them into the live tables. The
 * constructor recreates empty tmp* copies of the live tables, exports each 4MDB table to a file in
 * the working directory, imports those files into the tmp tables, deletes the files, shuts 4MDB
 * down and removes the given folder. mergeDB then runs the per-table merges in sequence, stops at
 * the first negative code, and always drops the tmp tables, so it must follow a successful
 * constructor on the same instance. register_flag chooses between full replacement and an
 * incremental, timetag- or key-based merge.
 */
package jcc.manager;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import jcc.auth.AD4Servlet;
import jcc.config.api.CC1KConfig;
import jcc.loglib.LogInfo;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.webapp.admin.common.AUMsg;

/**
 * One instance serves one copy-and-merge run; its fields hold the 4MDB connection details and the
 * mode, while the tmp table names it uses are fixed, so two runs at once would share the same tmp
 * tables.
 */
public class MergeDatabase {
	
	
	/**
	 * Names of the live tables involved; the SQL in this class writes these names out literally
	 * instead of using the constants, so renaming a table means changing both places.
	 */
	public static final String TABFIRMWARE = "appliancefile";
	public static final String TABDEVICELOG = "devicelog";
	public static final String TABNOTIFICA = "emailtask";
	public static final String TABRELATION = "eventmailrelation";
	public static final String TABEVENT = "eventtable";
	public static final String TABLOG = "logrecordstable";
	public static final String TABSESSION = "sessionhistory";
	public static final String TABSYSCONF = "systemconfig";
	public static final String TABTASK = "taskmain";
	public static final String TABTASKDATA = "taskdata";
	public static final String TABDEVCON = "deviceconfigration";
	public static final String TABSNMPTRAP = "snmptraptable";
	public static final String TABUSAGERATIO = "usageratio";
	
	/**
	 * Connection to 4MDB, opened in the constructor as the source of every export and closed there
	 * before the shutdown; the imports and merges use separate DBConnPool connections instead.
	 */
	protected Connection con4m;
	/**
	 * Kept as fields because the constructor builds the 4MDB URL from host and port twice, once to
	 * connect and once to shut the database down.
	 */
	protected String host;
	protected String port;
	protected long l_lastclean, l_lastsync, l_lastsync_opposite;
	
	/**
	 * Starts at 1 but the constructor always overwrites it; each merge method tests register_flag
	 * < 0 to pick its register branch (replace or overwrite) over its incremental sync branch.
	 */
	protected int register_flag =1;
	
	/**
	 * Drops and recreates the twelve tmp* tables on a pool connection, each as an empty copy of
	 * the matching live table. Returns true only when every CREATE in the batch reports a
	 * non-negative count; any exception, for example a CREATE whose tmp table still exists, is
	 * printed and yields false, which the constructor turns into IOException("Database error").
	 */
	private boolean preparetable(){
		DBConn conn = DBConnPool.getConnection();
		Statement stmt = null;
		int[] lres;
		
		
		
		try{		
			stmt = conn.createStatement();
			stmt.addBatch("drop table tmpdevicelog");
			stmt.addBatch("drop table tmpemailtask");
			stmt.addBatch("drop table tmpeventmailrelation");
			stmt.addBatch("drop table tmpeventtable");
			stmt.addBatch("drop table tmplogrecordstable");
			stmt.addBatch("drop table tmpsessionhistory");
			stmt.addBatch("drop table tmpsystemconfig");
			stmt.addBatch("drop table tmptaskmain");
			stmt.addBatch("drop table tmpdeviceconfigration");
			stmt.addBatch("drop table tmpsnmptraptable");
			stmt.addBatch("drop table tmptaskdata");
			stmt.addBatch("drop table tmpusageratio");
			
			// the tmp tables may not exist yet, so drop failures are ignored
			try {
				stmt.executeBatch();
			} catch (Exception eg) {
				stmt.clearBatch();
			}
			// Clearing again covers the success path as well, so the CREATE batch below starts
			// without any leftover DROP commands, whichever way the drop batch ended.
			stmt.clearBatch();
			// WITH NO DATA copies only the column definitions, so each tmp table starts empty with
			// the same column order as its live table; that matching order is what lets the merges
			// copy rows with insert ... select *.
			stmt.addBatch("CREATE TABLE tmpdevicelog AS SELECT * FROM devicelog WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpemailtask AS SELECT * FROM emailtask WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpeventmailrelation AS SELECT * FROM eventmailrelation WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpeventtable AS SELECT * FROM eventtable WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmplogrecordstable AS SELECT * FROM logrecordstable WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpsessionhistory AS SELECT * FROM sessionhistory WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpsystemconfig AS SELECT * FROM systemconfig WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmptaskmain AS SELECT * FROM taskmain WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpdeviceconfigration AS SELECT * FROM deviceconfigration WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpsnmptraptable AS SELECT * FROM snmptraptable WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmptaskdata AS SELECT * FROM taskdata WITH NO DATA");
			stmt.addBatch("CREATE TABLE tmpusageratio AS SELECT * FROM usageratio WITH NO DATA");
			
			// Each entry is the update count of one CREATE; DDL statements report 0, so only a
			// negative driver code in the result marks the preparation as failed.
			lres = stmt.executeBatch();
			stmt.close();
			conn.close();
			
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return false;
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) 
				try { conn.close(); } catch (Exception ee) {}
			return false;
		}
	}
	
	/**
	 * Fills the tmp tables from 4MDB in a fixed order: prepare the tables, check dbname, connect,
	 * export each table to a file, import each file into its tmp table, delete the files, shut
	 * 4MDB down and remove the dbname folder. A failed preparation surfaces as IOException, but
	 * every failure inside the try, the folder checks included, is rethrown as SQLException
	 * wrapping the cause, after the last statement and both connections are closed.
	 */
	public MergeDatabase(String dbname, int register_flag) throws SQLException, IOException {
		
	    	// Stored before any work so the merge methods called later on this instance see the
	    	// caller's mode rather than the default of 1.
	    	this.register_flag = register_flag;
		AUMsg.OutputMsg(getClass(), "############ Start Prepare Database #################");
		// The imports below need the tmp tables to exist and be empty, so the constructor stops
		// here when preparation fails.
		if (!preparetable())
			throw new IOException("Database error");
					
		// This pool connection receives all twelve imports into the tmp tables, while con4m is
		// only the export side; it stays open until every import has run.
		DBConn conn = DBConnPool.getConnection();
		PreparedStatement callExport = null;
		
		try {
			
			// dbname must be an existing directory; both checks throw the same message, and
			// because they sit inside the try the caller receives them wrapped in SQLException.
			File f = new File(dbname);
			if (!f.exists())
				throw new IOException("Database is not exist.");
			if (!f.isDirectory())
				throw new IOException("Database is not exist.");
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			host = "localhost";
							
			// Reads "Internal Derby Port" from the InternalConfig settings with "1527" passed as
			// the second argument; 1527 is also the standard Derby network server port.
			CC1KConfig cc2kcfg = new CC1KConfig("InternalConfig");
			port = cc2kcfg.getCfg("Internal Derby Port", "1527");
			
			// Connects through the network server to the database named 4MDB; every SYSCS_EXPORT
			// call below runs on this connection.
			con4m = DriverManager.getConnection(
					"jdbc:derby://" + host + ":"
							+ port + "/4MDB;", "dbadmin", "<DB_PASSWORD>");
			
			AUMsg.OutputMsg(getClass(), "############ Finishi Prepare Database #################");
			
			
			// Each path lives until the end because the export writes it, the matching import
			// reads it and the cleanup deletes it, so the import of a table must use the exact
			// string its export produced.
			String deviceLogPath;
			String sessionHistoryPath;
			String taskPath;
			String sysConfPath;
			String logPath;
			String eventPath;
			String notificationPath;
			String relationPath;
			String devConfigPath;
			String devConfigLobPath;
			String snmpTrapPath;	
			String taskDataPath;	
			String usageRatioPath;
			
			AUMsg.OutputMsg(getClass(), "############ Start deal device log #################");
			// Names join a prefix with the current time in milliseconds; a reading of 123456789
			// gives <user.dir>/DEVICELOG123456789.csv, and the distinct prefixes keep the files of
			// one run apart even if two readings are equal.
			deviceLogPath = System.getProperty("user.dir") + File.separator+
					"DEVICELOG"+System.currentTimeMillis()+".csv";
			// SYSCS_EXPORT_TABLE takes schema, table name, file, column delimiter, character
			// delimiter and codeset in that order, and writes every row of the table to the file.
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			// A null schema makes Derby use the connection's current schema, which is where the
			// unqualified table name is looked up.
			callExport.setString(1,null);
			callExport.setString(2, "DEVICELOG");
			callExport.setString(3,deviceLogPath);
			callExport.setString(4,","); 
			// A null character delimiter selects Derby's default, the double quote, around
			// character values; the imports pass null too, so both sides agree.
			callExport.setString(5,null);
			// UnicodeLittle is Java's name for little-endian UTF-16 with a byte-order mark; the
			// import of the same file passes the same codeset, and the two must match for the data
			// to read back correctly.
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			// Each step closes its statement before the variable is reassigned, so the catch at
			// the end only has the most recent statement to close.
			callExport.close();
			// After every finished export and import the Lock_S_DBSync watchdog is reset with 360;
			// the constructor switches to 90 only when it ends or fails.
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal device log #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal sessionhistory #################");
			// SESSIONHISTORY is exported the same way; its file later fills TMPSESSIONHISTORY,
			// which mergeSessionHistory matches on INSERTTIME.
			sessionHistoryPath = System.getProperty("user.dir") + File.separator + "SESSIONHIS" + System.currentTimeMillis() + ".csv";
			
			callExport  =con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2, "SESSIONHISTORY");
			callExport.setString(3,sessionHistoryPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  sessionhistory file #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal  task file #################");
			// TASKMAIN is exported whole, including the task types 0, 555 and 100 that mergeTask
			// later leaves out.
			taskPath = System.getProperty("user.dir") + File.separator+
					"TASK"+System.currentTimeMillis()+".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TASKMAIN");
			callExport.setString(3,taskPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  task file #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal  task data file #################");
			// TASKDATA goes to its own file; mergeTaskData later matches its rows by taskid,
			// independently of TASKMAIN.
			taskDataPath = System.getProperty("user.dir") + File.separator+
					"TASKDATA"+System.currentTimeMillis()+".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TASKDATA");
			callExport.setString(3,taskDataPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  task data file #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal  systemconfig file #################");
			// The whole SYSTEMCONFIG table is exported, although mergeSystemConfig reads only
			// specific vname, vtype and model keys from its copy.
			sysConfPath = System.getProperty("user.dir") + File.separator+
					"SYSCONF"+System.currentTimeMillis()+".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"SYSTEMCONFIG");
			callExport.setString(3,sysConfPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  systemconfig file #################");

			AUMsg.OutputMsg(getClass(), "############ Start deal  log file #################");
			// LOGRECORDSTABLE is exported here; mergeLog later uses its TT column to decide which
			// rows are new.
			logPath = System.getProperty("user.dir") + File.separator+
					"LOG"+System.currentTimeMillis()+".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"LOGRECORDSTABLE");
			callExport.setString(3,logPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  log file #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal  event file #################");
			// EVENTTABLE rows are later merged by eventid, with timetag deciding whether an
			// incoming row replaces a local one.
			eventPath = System.getProperty("user.dir") + File.separator+
					"EVENT"+System.currentTimeMillis()+".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"EVENTTABLE");
			callExport.setString(3,eventPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  event file #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal  event notification #################");
			// EMAILTASK and EVENTMAILRELATION are exported as separate files, but mergeEmailTable
			// merges the pair together in one transaction keyed on task_id.
			notificationPath = System.getProperty("user.dir") + File.separator+
					"NOTIFI"+System.currentTimeMillis()+".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"EMAILTASK");
			callExport.setString(3,notificationPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  event notification #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal  notification relation #################");
			relationPath = System.getProperty("user.dir") + File.separator+
					"RELATION"+System.currentTimeMillis()+".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"EVENTMAILRELATION");
			callExport.setString(3,relationPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  notification relation #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal  deviceconfig file #################");
			// DEVICECONFIGRATION is the one table exported in two parts: row data goes to the .csv
			// file and large-object column data to the .dat file.
			devConfigPath =System.getProperty("user.dir") + File.separator+
					"DEVCONFIG"+System.currentTimeMillis()+".csv";
			devConfigLobPath = System.getProperty("user.dir") + File.separator+
					"DEVCONFIGLOB"+System.currentTimeMillis()+".dat";
			// SYSCS_EXPORT_TABLE_LOBS_TO_EXTFILE takes the same six arguments plus a seventh, the
			// LOB file; the CSV then records, for each LOB value, its position in that file
			// instead of the data, so the .dat file has to stay until the deviceconfig import has
			// read it.
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE_LOBS_TO_EXTFILE(?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"DEVICECONFIGRATION");
			callExport.setString(3,devConfigPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,devConfigLobPath);
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal  deviceconfig file #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal snmp trap #################");
			// SNMPTRAPTABLE is exported with the same six arguments; mergeTrap later treats
			// INSERTTIME as the identity of its rows.
			snmpTrapPath = System.getProperty("user.dir") + File.separator + "SNMPTRAP" + System.currentTimeMillis() + ".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"SNMPTRAPTABLE");
	        callExport.setString(3,snmpTrapPath);
	        callExport.setString(4,","); 
			callExport.setString(5,null);
	        callExport.setString(6,"UnicodeLittle");
	        callExport.execute();
	        callExport.close();
	        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal snmp trap #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start deal usageratio #################");
			// USAGERATIO is exported last; mergeUsageratio later treats TIMETAG as the identity of
			// its rows.
			usageRatioPath = System.getProperty("user.dir") + File.separator + "USAGERATIO" + System.currentTimeMillis() + ".csv";
			callExport = con4m.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"USAGERATIO");
	        callExport.setString(3,usageRatioPath);
	        callExport.setString(4,","); 
			callExport.setString(5,null);
	        callExport.setString(6,"UnicodeLittle");
	        callExport.execute();
	        callExport.close();
	        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish deal usageratio #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import usageratio #################");
			// Imports run on the pool connection conn and target the tmp tables; prepareCall
			// returns a CallableStatement, which fits the PreparedStatement variable because it
			// extends that interface.
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE_LOBS_FROM_EXTFILE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			// Table names are given in upper case because Derby stores unquoted identifiers in
			// upper case and the import procedures match the name exactly as passed.
			callExport.setString(2,"TMPUSAGERATIO");
	        callExport.setString(3,usageRatioPath);
	        callExport.setString(4,","); 
			callExport.setString(5,null);
	        callExport.setString(6,"UnicodeLittle");
	        // The seventh argument is the replace flag; a non-zero value makes Derby empty the
	        // target table before loading, which matters only if the fresh tmp table already held
	        // rows.
	        callExport.setString(7, "1");
	        callExport.execute();
	        callExport.close();
	        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import usageratio #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import snmp trap #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE_LOBS_FROM_EXTFILE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPSNMPTRAPTABLE");
	        callExport.setString(3,snmpTrapPath);
	        callExport.setString(4,","); 
			callExport.setString(5,null);
	        callExport.setString(6,"UnicodeLittle");
	        callExport.setString(7, "1");
	        callExport.execute();
	        callExport.close();
	        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import snmp trap #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import deviceconfig #################");
			// Reads devConfigPath, whose rows point into the .dat LOB file written by the export,
			// so that file is not passed here but must still exist.
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE_LOBS_FROM_EXTFILE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPDEVICECONFIGRATION");
			callExport.setString(3,devConfigPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import deviceconfig #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import device log #################");
			// Plain SYSCS_IMPORT_TABLE takes the same seven arguments: schema, table, file, column
			// delimiter, character delimiter, codeset and the replace flag.
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPDEVICELOG");
			callExport.setString(3,deviceLogPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import device log  #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import sessionhistory #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPSESSIONHISTORY");
			callExport.setString(3,sessionHistoryPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import sessionhistory  #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import task #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPTASKMAIN");
			callExport.setString(3,taskPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import task  #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import task data #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPTASKDATA");
			callExport.setString(3,taskDataPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import task data #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import systemconfig #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPSYSTEMCONFIG");
			callExport.setString(3,sysConfPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import systemconfig #################");

			
			AUMsg.OutputMsg(getClass(), "############ Start import log #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPLOGRECORDSTABLE");
			callExport.setString(3,logPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import log #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import event #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPEVENTTABLE");
			callExport.setString(3,eventPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import event #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import event notification #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPEMAILTASK");
			callExport.setString(3,notificationPath);
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			callExport.close();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import event notification #################");
			
			AUMsg.OutputMsg(getClass(), "############ Start import notification relation #################");
			callExport = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
			callExport.setString(1,null);
			callExport.setString(2,"TMPEVENTMAILRELATION");  
			callExport.setString(3,relationPath); 
			callExport.setString(4,","); 
			callExport.setString(5,null);
			callExport.setString(6,"UnicodeLittle");
			callExport.setString(7,"1");
			callExport.execute();
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			AUMsg.OutputMsg(getClass(), "############ Finish import notification relation #################");
			
			callExport.close();
			
			// conn goes back to the pool and con4m is closed before the files are removed and
			// before the shutdown connection is opened.
			conn.close();
			con4m.close();
			
			AUMsg.OutputMsg(getClass(), "############ Start delete tmpfile #################");
			
			// File.delete results are not checked, so a file that cannot be removed stays in the
			// working directory without an error. The .dat LOB file is removed only here, after
			// the deviceconfig import has read it.
			File devicelogtmp = new File(deviceLogPath);
			devicelogtmp.delete();
			File sessionhistorytmp = new File(sessionHistoryPath);
			sessionhistorytmp.delete();
			File tasktmp1 = new File(taskPath);
			tasktmp1.delete();
			File systemconfigtmp = new File(sysConfPath);
			systemconfigtmp.delete();
			File logtmp = new File(logPath);
			logtmp.delete();
			File eventtmp = new File(eventPath);
			eventtmp.delete();
			File notificationtmp = new File(notificationPath);
			notificationtmp.delete();
			File relationtmp = new File(relationPath);
			relationtmp.delete();
			File devconfigtmp = new File(devConfigPath);
			devconfigtmp.delete();
			File devConfiglobtmp = new File(devConfigLobPath);
			devConfiglobtmp.delete();
			File snmpTrapPathtmp = new File(snmpTrapPath);
			snmpTrapPathtmp.delete();
			File taskDataPathPathtmp = new File(taskDataPath);
			taskDataPathPathtmp.delete();
			File usageRatioPathtmp = new File(usageRatioPath);
			usageRatioPathtmp.delete();	
			
			AUMsg.OutputMsg(getClass(), "############ Finish delete tmpfile #################");
					
			AUMsg.OutputMsg(getClass(), "############ Start delete tmp database #################");
			// Connecting with shutdown=true stops the 4MDB database; Derby reports a successful
			// shutdown by throwing an SQLException, so the empty catch is the normal path, and
			// con4m keeps the closed connection because getConnection throws before the
			// assignment.
			try {
				con4m = DriverManager.getConnection ("jdbc:derby://" + host + ":"
					+ port + "/4MDB;shutdown=true", "dbadmin", "<DB_PASSWORD>");
			} catch (Exception ee) {
				
			}
			// The dbname folder is removed only after 4MDB has been shut down and its data is
			// already held in the tmp tables.
			delFolder(dbname);
			AUMsg.OutputMsg(getClass(), "############ Finish delete tmp database #################");
		}catch (Exception e) {
			if (callExport != null)
				try { callExport.close(); } catch (Exception ee) {}
			if (conn != null)
				try { conn.close(); } catch (Exception ee) {}
			if (con4m != null)
				try { con4m.close(); } catch (Exception ee) {}
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
			throw new SQLException(e);
		}	
		
		// Reached only after the whole export, import and cleanup sequence has finished without an
		// exception.
		LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
	}
	
	/**
	 * Merges TMPSNMPTRAPTABLE into SNMPTRAPTABLE with INSERTTIME as the row identity: after
	 * tagging every tmp row according to this server's role, only tmp rows whose INSERTTIME is
	 * absent from the live table are inserted, and live rows are never updated. Returns 1, or -1
	 * after a rollback attempt on any exception.
	 */
	public int mergeTrap(String serverId){
		AUMsg.OutputMsg(getClass(), "############ Start merge snmp trap #################");
		DBConn conn = null;
		Statement stmt = null;
		
		try{
		   
			// The connection's commit mode is left as the pool provides it, unlike mergeLog and
			// most other merges, which switch autocommit off before their statements.
			conn = DBConnPool.getConnection();
			stmt = conn.createStatement();
			// Register mode empties the live table first, so the NOT EXISTS below finds nothing
			// and every tmp row is copied.
			if(register_flag<0)
			stmt.execute("delete from SNMPTRAPTABLE");
			// Role 1 marks every tmp row with INTTYPE2 = 1; any other role appends this server's
			// id to STRTYPE2 instead.
			if(AD4Servlet.getInstance().getThisSrv().getRole() == 1 ){
				stmt.execute("update TMPSNMPTRAPTABLE set INTTYPE2 = 1 ");
				
			}else{
				// Appends serverId and a comma, doubling single quotes so the SQL literal stays
				// valid: STRTYPE2 '3,' with serverId '7' becomes '3,7,', and serverId a'b is
				// written as 'a''b,'. A NULL STRTYPE2 stays NULL because concatenation with NULL
				// yields NULL, and a null serverId is appended as the text null.
				stmt.execute("update TMPSNMPTRAPTABLE set STRTYPE2 = STRTYPE2 || '"+String.valueOf(serverId).replace("'", "''")+",'");
			}
			
			// Example: live INSERTTIME values 100 and 200 and tmp values 200 and 300 add only the
			// 300 row; two tmp rows that share a new INSERTTIME are both copied.
			stmt.execute("insert into SNMPTRAPTABLE (select * from TMPSNMPTRAPTABLE where not exists (select * from SNMPTRAPTABLE where SNMPTRAPTABLE.INSERTTIME = TMPSNMPTRAPTABLE.INSERTTIME))");			
			
			stmt.close();
			conn.close();
			return 1;
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try { 
					conn.rollback();
					conn.close();
					
				} catch (Exception ee) {}
			}
			return -1;
		}
		
	}
	
	/**
	 * Merges TMPUSAGERATIO into USAGERATIO with TIMETAG as the row identity; a tmp row is inserted
	 * only when no live row has the same TIMETAG, and no server tagging is applied. Returns 1, or
	 * -1 after any exception.
	 */
	public int mergeUsageratio(){
		AUMsg.OutputMsg(getClass(), "############ Start merge usageratio #################");
		DBConn conn = null;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			stmt = conn.createStatement();
			if(register_flag<0)
			stmt.execute("delete from USAGERATIO");
			// Example: live TIMETAGs 10 and 20 and tmp TIMETAGs 20 and 30 add only the 30 row; in
			// register mode the table was emptied above, so both tmp rows go in.
			stmt.execute("insert into USAGERATIO (select * from TMPUSAGERATIO where not exists (select * from USAGERATIO where USAGERATIO.TIMETAG = TMPUSAGERATIO.TIMETAG))");
			
			stmt.close();
			conn.close();
			return 1;
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try { 
					conn.rollback();
					conn.close();
					
				} catch (Exception ee) {}
			}
			return -1;
		}
		
	}
	
	/**
	 * Merges TMPLOGRECORDSTABLE into LOGRECORDSTABLE in one transaction keyed on the TT column:
	 * the optional clear, the role-based tagging of the tmp rows and the insert of rows with an
	 * unseen TT are committed together or rolled back together. Returns 1, or -1 on failure.
	 */
	public int mergeLog(String serverId){
		AUMsg.OutputMsg(getClass(), "############ Start merge log #################");
		DBConn conn = null;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			// Autocommit off makes the register-mode delete and the insert one unit, so a failed
			// insert rolls back to the previous live rows instead of leaving the table empty.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(register_flag<0)
			stmt.execute("delete from LOGRECORDSTABLE");
			if(AD4Servlet.getInstance().getThisSrv().getRole() == 1 ){
				// Role 1 overwrites RCRDID with 1 on every tmp row before it is copied, whatever
				// the source database held there.
				stmt.execute("update TMPLOGRECORDSTABLE set RCRDID = 1 ");
				
			}else{
				// Same quoting and NULL rule as in mergeTrap, applied to TRAPOTHEROIDS: serverId
				// '7' turns 'x,' into 'x,7,'.
				stmt.execute("update TMPLOGRECORDSTABLE set TRAPOTHEROIDS = TRAPOTHEROIDS || '"+String.valueOf(serverId).replace("'", "''")+",'");
			}
			// Only tmp rows whose TT value has no equal in the live table are inserted; in
			// register mode that is every tmp row.
			stmt.execute("insert into LOGRECORDSTABLE (select * from TMPLOGRECORDSTABLE where not exists (select * from LOGRECORDSTABLE where LOGRECORDSTABLE.TT = TMPLOGRECORDSTABLE.TT))");
			conn.commit();
			
			stmt.close();
			conn.close();
			return 1;
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try { 
					conn.rollback();
					conn.close();
					
				} catch (Exception ee) {}
			}
			return -1;
		}
		
	}
	
	/**
	 * Merges TMPDEVICELOG into DEVICELOG in one transaction with INSERTTIME as the row identity,
	 * tagging tmp rows by role (SYNCFLAG for role 1, SERVERID otherwise). Returns 1, or -2 on
	 * failure, a code no other step in mergeDB uses.
	 */
	public int mergeDevLog(String serverId){
		
		AUMsg.OutputMsg(getClass(), "############ Start merge device log #################");
		DBConn conn = null;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(register_flag<0)
			stmt.execute("delete from DEVICELOG");

			if(AD4Servlet.getInstance().getThisSrv().getRole() == 1 ){
				stmt.execute("update TMPDEVICELOG set SYNCFLAG = 1 ");
				
			}else{
				// A NULL SERVERID stays NULL after the concatenation; otherwise '1,' with serverId
				// '4' becomes '1,4,'.
				stmt.execute("update TMPDEVICELOG set SERVERID = SERVERID || '"+String.valueOf(serverId).replace("'", "''")+",'");
			}
			// Rows whose INSERTTIME already exists locally are skipped, so running the same import
			// twice adds nothing the second time.
			stmt.execute("insert into DEVICELOG (select * from TMPDEVICELOG where not exists (select * from DEVICELOG where DEVICELOG.INSERTTIME = TMPDEVICELOG.INSERTTIME))");

			
			stmt.close();
			// Closing the Statement does not end the transaction; the changes stay pending on conn
			// until this commit.
			conn.commit();
			conn.close();
			return 1;
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try { 
					conn.rollback();
					conn.close();
					
				} catch (Exception ee) {}
			}
			return -2;
		}	
	}
	
	/**
	 * Same scheme as mergeDevLog for TMPSESSIONHISTORY into SESSIONHISTORY: optional clear,
	 * role-based tagging of SYNCFLAG or SERVERID, insert of unseen INSERTTIME values, one
	 * transaction. Returns 1, or -3 on failure.
	 */
	public int mergeSessionHistory(String serverId){
		AUMsg.OutputMsg(getClass(), "############ Start merge sessionhistory #################");
		DBConn conn = null;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(register_flag<0)
			stmt.execute("delete from SESSIONHISTORY");

			if(AD4Servlet.getInstance().getThisSrv().getRole() == 1 ){
				stmt.execute("update TMPSESSIONHISTORY set SYNCFLAG = 1 ");
				
			}else{
				stmt.execute("update TMPSESSIONHISTORY set SERVERID = SERVERID || '"+String.valueOf(serverId).replace("'", "''")+",'");
			}
			stmt.execute("insert into SESSIONHISTORY (select * from TMPSESSIONHISTORY where not exists (select * from SESSIONHISTORY where SESSIONHISTORY.INSERTTIME = TMPSESSIONHISTORY.INSERTTIME))");
						
			stmt.close();
			conn.commit();
			conn.close();
			return 1;
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try { 
					conn.rollback();
					conn.close();
					
				} catch (Exception ee) {}
			}
			return -3;
		}
		
	}
	
	/**
	 * Merges tmpeventtable into eventtable by eventid in one transaction. Register mode replaces
	 * the whole table; otherwise a tmp row replaces the live row with the same eventid only when
	 * its timetag is later, and tmp rows with unknown eventids are added. Returns 1, or -4 when
	 * the batch throws or reports a negative count.
	 */
	public int mergeEvent(){
		AUMsg.OutputMsg(getClass(), "############ Start merge event #################");
		DBConn conn = null;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			
			if( register_flag<0)
			{
				// Delete and insert run in one batch and one transaction, so if the insert fails
				// the rollback restores the deleted rows.
				stmt.addBatch("delete from eventtable");
				stmt.addBatch("insert into eventtable select * from tmpeventtable");

			}
			else
			{
				// Example: live eventid 5 with timetag 10 and tmp eventid 5 with timetag 12
				// removes the live row, and the insert below then finds 5 missing and copies the
				// tmp row; with tmp timetag 8 nothing is deleted and the live row is kept.
				stmt.addBatch("delete from eventtable where eventid IN ( select eventtable.eventid from eventtable,tmpeventtable where eventtable.EVENTID = tmpeventtable.eventid and eventtable.TIMETAG < tmpeventtable.timetag )");
				// Must run after the delete so the eventids it just freed count as missing. If
				// eventtable held a NULL eventid, NOT IN would match no row and nothing would be
				// inserted.
				stmt.addBatch("insert into eventtable select * from tmpeventtable where eventid not in (select eventtable.eventid from eventtable)");
			}
			int[] lres = stmt.executeBatch();
			stmt.close();
			conn.commit();
			conn.close();
			
			// A negative count from any statement maps to -4, the same code as an exception.
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return -4;
			}
			return 1;
			
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try {
					
					conn.rollback();
					conn.close();
				} catch (Exception ee) {}
			}
			return -4;
		}
		
	}
	
	
	/**
	 * Copies chosen settings from tmpsystemconfig into systemconfig, one (vname, vtype, model) key
	 * at a time, updating value1, value2 and timetag, or only value1 and timetag for the piecolor
	 * and monthlimit keys. Nothing is inserted or deleted, so a key missing from systemconfig
	 * stays missing. Register mode overwrites unconditionally; sync mode only when the tmp timetag
	 * is later. Returns 1, or -5.
	 */
	public int mergeSystemConfig(){
		AUMsg.OutputMsg(getClass(), "############ Start merge systemconfig #################");
		DBConn conn = null;
		Statement stmt = null;
		
		int[] lres;
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			
			//Schedule Limit
			if( register_flag <0)//under register process
			{
								
				// Each update sets the column from a scalar subquery on tmpsystemconfig: if the
				// key is absent there the column becomes NULL, and if the key matches more than
				// one tmp row the statement fails, the batch throws and everything rolls back with
				// -5.
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'log') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'log'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'log') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'log'");
				// The timetag is copied too, so a later sync-mode merge compares against the
				// copied timestamp rather than the old local one.
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'log') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'log'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'devicelog') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'devicelog') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'devicelog') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'devicelog'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'sessionhistory') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'sessionhistory') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'sessionhistory') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'sessionhistory'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'snmptrap') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'snmptrap') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'snmptrap') " +
							  "where  vname='limittype' and vtype = 'String' and model = 'snmptrap'");
				
				//Syslog flag
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='syslogflag' and vtype = 'boolean' and model = 'devicelog') " +
							  "where  vname='syslogflag' and vtype = 'boolean' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='syslogflag' and vtype = 'boolean' and model = 'devicelog') " +
							  "where  vname='syslogflag' and vtype = 'boolean' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='syslogflag' and vtype = 'boolean' and model = 'devicelog') " +
							  "where  vname='syslogflag' and vtype = 'boolean' and model = 'devicelog'");
				
				//Log Manager
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'log') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'log'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'log') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'log'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'log') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'log'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'devicelog'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'sessionhistory'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='daylimit' and vtype = 'int' and model = 'snmptrap'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'log') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'log'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'log') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'log'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'log') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'log'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'devicelog'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'sessionhistory'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='recordslimit' and vtype = 'int' and model = 'snmptrap'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'log') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'log'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'log') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'log'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'log') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'log'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'devicelog') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'devicelog'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'sessionhistory') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'sessionhistory'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'snmptrap') " +
							  "where  vname='perpage' and vtype = 'int' and model = 'snmptrap'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'log') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'log'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'log') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'log'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'log') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'log'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'devicelog') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'devicelog') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'devicelog'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'devicelog') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'devicelog'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'sessionhistory') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'sessionhistory') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'sessionhistory'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'sessionhistory') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'sessionhistory'");
				
				stmt.addBatch("update systemconfig set value1 = " +
							  "(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'snmptrap') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set value2 = " +
							  "(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'snmptrap') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'snmptrap'");
				stmt.addBatch("update systemconfig set timetag = " +
							  "(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'snmptrap') " +
							  "where  vname='storemode' and vtype = 'String' and model = 'snmptrap'");
				
				//Version
				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='CURVER' and vtype = 'String' and model = 'Derby') " +
						  "where vname='CURVER' and vtype = 'String' and model = 'Derby'");
				stmt.addBatch("update systemconfig set value2 = " +
						  "(select value2 from tmpsystemconfig where vname='CURVER' and vtype = 'String' and model = 'Derby') " +
						  "where vname='CURVER' and vtype = 'String' and model = 'Derby'");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='CURVER' and vtype = 'String' and model = 'Derby') " +
						  "where vname='CURVER' and vtype = 'String' and model = 'Derby'");
				
				// The four piecolor keys and monthlimit under model 'report' copy only value1 and
				// timetag; their value2 is left unchanged.
				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor1' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor1' and vtype = 'String' and model = 'report'");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor1' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor1' and vtype = 'String' and model = 'report'");

				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor2' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor2' and vtype = 'String' and model = 'report'");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor2' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor2' and vtype = 'String' and model = 'report'");

				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor3' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor3' and vtype = 'String' and model = 'report'");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor3' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor3' and vtype = 'String' and model = 'report'");

				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor4' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor4' and vtype = 'String' and model = 'report'");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor4' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor4' and vtype = 'String' and model = 'report'");
				
				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='monthlimit' and vtype = 'int' and model = 'report') " +
						  "where vname='monthlimit' and vtype = 'int' and model = 'report'");				
				stmt.addBatch("update systemconfig set timetag = " +
				  "(select timetag from tmpsystemconfig where vname='monthlimit' and vtype = 'int' and model = 'report') " +
				  "where vname='monthlimit' and vtype = 'int' and model = 'report'");
				
				
			}else{	//under log sync process			
				
				//Schedule Limit
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'log') " +
						"where  vname='limittype' and vtype = 'String' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'log') " +
						"where  vname='limittype' and vtype = 'String' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				// The timetag update must stay last for each key: once it has copied 20 into the
				// live row, the guard compares 20 < 20 and is false, so a value update placed
				// after it would be skipped.
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'log') " +
						"where  vname='limittype' and vtype = 'String' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'devicelog') " +
						"where  vname='limittype' and vtype = 'String' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'devicelog') " +
						"where  vname='limittype' and vtype = 'String' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'devicelog') " +
						"where  vname='limittype' and vtype = 'String' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'sessionhistory') " +
						"where  vname='limittype' and vtype = 'String' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'sessionhistory') " +
						"where  vname='limittype' and vtype = 'String' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'sessionhistory') " +
						"where  vname='limittype' and vtype = 'String' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'snmptrap') " +
						"where  vname='limittype' and vtype = 'String' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'snmptrap') " +
						"where  vname='limittype' and vtype = 'String' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='limittype' and vtype = 'String' and model = 'snmptrap') " +
						"where  vname='limittype' and vtype = 'String' and model = 'snmptrap' and exists ( " + 
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='limittype' and aa.vtype = 'String' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				//Syslog flag
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='syslogflag' and vtype = 'boolean' and model = 'devicelog') " +
						"where  vname='syslogflag' and vtype = 'boolean' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='syslogflag' and aa.vtype = 'boolean' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='syslogflag' and vtype = 'boolean' and model = 'devicelog') " +
						"where  vname='syslogflag' and vtype = 'boolean' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='syslogflag' and aa.vtype = 'boolean' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='syslogflag' and vtype = 'boolean' and model = 'devicelog') " +
						"where  vname='syslogflag' and vtype = 'boolean' and model = 'devicelog' and exists ( " + 
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='syslogflag' and aa.vtype = 'boolean' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				//Log Manager
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'log') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'log') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'log') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'devicelog' and exists ( " + 
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='daylimit' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='daylimit' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='daylimit' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'log') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'log') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'log') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'devicelog' and exists ( " + 
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='recordslimit' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='recordslimit' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='recordslimit' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'log') " +
						"where  vname='perpage' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'log') " +
						"where  vname='perpage' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'log') " +
						"where  vname='perpage' and vtype = 'int' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='perpage' and vtype = 'int' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='perpage' and vtype = 'int' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'devicelog') " +
						"where  vname='perpage' and vtype = 'int' and model = 'devicelog' and exists ( " + 
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='perpage' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='perpage' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'sessionhistory') " +
						"where  vname='perpage' and vtype = 'int' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='perpage' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='perpage' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='perpage' and vtype = 'int' and model = 'snmptrap') " +
						"where  vname='perpage' and vtype = 'int' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='perpage' and aa.vtype = 'int' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'log') " +
						"where  vname='storemode' and vtype = 'String' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'log') " +
						"where  vname='storemode' and vtype = 'String' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'log') " +
						"where  vname='storemode' and vtype = 'String' and model = 'log' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'log' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'devicelog') " +
						"where  vname='storemode' and vtype = 'String' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'devicelog') " +
						"where  vname='storemode' and vtype = 'String' and model = 'devicelog' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'devicelog') " +
						"where  vname='storemode' and vtype = 'String' and model = 'devicelog' and exists ( " + 
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'devicelog' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'sessionhistory') " +
						"where  vname='storemode' and vtype = 'String' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'sessionhistory') " +
						"where  vname='storemode' and vtype = 'String' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'sessionhistory') " +
						"where  vname='storemode' and vtype = 'String' and model = 'sessionhistory' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'sessionhistory' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						"(select value1 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'snmptrap') " +
						"where  vname='storemode' and vtype = 'String' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						"(select value2 from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'snmptrap') " +
						"where  vname='storemode' and vtype = 'String' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						"(select timetag from tmpsystemconfig where vname='storemode' and vtype = 'String' and model = 'snmptrap') " +
						"where  vname='storemode' and vtype = 'String' and model = 'snmptrap' and exists ( " +
						"select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='storemode' and aa.vtype = 'String' and aa.model = 'snmptrap' and " +
						"aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						"aa.timetag < bb.timetag )");
				
				//version
				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='CURVER' and vtype = 'String' and model = 'Derby') " +
						  "where vname='CURVER' and vtype = 'String' and model = 'Derby' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='CURVER' and aa.vtype = 'String' and aa.model = 'Derby' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set value2 = " +
						  "(select value2 from tmpsystemconfig where vname='CURVER' and vtype = 'String' and model = 'Derby') " +
						  "where vname='CURVER' and vtype = 'String' and model = 'Derby' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='CURVER' and aa.vtype = 'String' and aa.model = 'Derby' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='CURVER' and vtype = 'String' and model = 'Derby') " +
						  "where vname='CURVER' and vtype = 'String' and model = 'Derby' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='CURVER' and aa.vtype = 'String' and aa.model = 'Derby' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor1' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor1' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor1' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor1' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor1' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor1' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");

				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor2' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor2' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor2' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor2' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor2' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor2' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");

				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor3' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor3' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor3' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor3' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor3' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor3' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");

				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='piecolor4' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor4' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor4' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='piecolor4' and vtype = 'String' and model = 'report') " +
						  "where vname='piecolor4' and vtype = 'String' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='piecolor4' and aa.vtype = 'String' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				
				stmt.addBatch("update systemconfig set value1 = " +
						  "(select value1 from tmpsystemconfig where vname='monthlimit' and vtype = 'int' and model = 'report') " +
						  "where vname='monthlimit' and vtype = 'int' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='monthlimit' and aa.vtype = 'int' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				

				stmt.addBatch("update systemconfig set timetag = " +
						  "(select timetag from tmpsystemconfig where vname='monthlimit' and vtype = 'int' and model = 'report') " +
						  "where vname='monthlimit' and vtype = 'int' and model = 'report' and exists ( " +
						  "select aa.* from systemconfig as aa,tmpsystemconfig as bb where aa.vname='monthlimit' and aa.vtype = 'int' and aa.model = 'report' and " +
						  "aa.vname = bb.vname and aa.vtype = bb.vtype and aa.model = bb.model and " +
						  "aa.timetag < bb.timetag )");
				
			}
			// All statements of the chosen branch run in one batch and one transaction; an update
			// that matches no row returns 0, which is not treated as an error.
			lres = stmt.executeBatch();
			stmt.close();
			conn.commit();
			conn.close();
			
			// A negative count from the driver maps to -5, the same code as an exception.
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return -5;
				
			}
			return 1;

		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try {
					
					conn.rollback();
					conn.close();
				} catch (Exception ee) {}
			}
			return -5;
		}
		
	}
	
	/**
	 * Merges tmpemailtask and tmpeventmailrelation into emailtask and eventmailrelation together,
	 * keyed on task_id, in one transaction so a task and its relation rows change as a unit. Sync
	 * mode replaces a task when the tmp copy has a later timetag and adds tasks not yet present.
	 * Returns 1, or -6.
	 */
	public int mergeEmailTable(){
		AUMsg.OutputMsg(getClass(), "############ Start merge event notification #################");
		DBConn conn = null;
		Statement stmt = null;
		int[] lres;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			
			if( register_flag<0)
			{
				stmt.addBatch("delete from eventmailrelation");//delete all , then insert all
				stmt.addBatch("delete from emailtask");
				stmt.addBatch("insert into emailtask select * from tmpemailtask");
				stmt.addBatch("insert into eventmailrelation select * from tmpeventmailrelation");
				
				
			}
			else
			{
				// Removes the relation rows of every task about to be replaced; it has to run
				// before the emailtask delete because its subquery needs the outdated emailtask
				// rows to still be there.
				stmt.addBatch("delete from eventmailrelation where task_id IN (select aa.task_id from emailtask as aa,tmpemailtask as bb where aa.task_id = bb.task_id and aa.timetag < bb.timetag )");
				stmt.addBatch("delete from emailtask where task_id IN ( select aa.task_id from emailtask as aa,tmpemailtask as bb where aa.task_id = bb.task_id and aa.timetag < bb.timetag  )");
				// Runs before the task insert on purpose: task_ids just deleted or never seen are
				// still absent from emailtask, so their tmp relations are copied. Example: task 7
				// with live timetag 5 and tmp timetag 9 loses its relations and row, then receives
				// the tmp relations and row; swapping the two inserts would skip all relations.
				stmt.addBatch("insert into eventmailrelation select * from tmpeventmailrelation where tmpeventmailrelation.task_id NOT IN (select emailtask.task_id from emailtask)");
				// Tasks whose live timetag is equal or later keep their live row, and their tmp
				// relations are not copied because the task_id is still present.
				stmt.addBatch("insert into emailtask select * from tmpemailtask where tmpemailtask.task_id NOT IN (select emailtask.task_id from emailtask)");

			}
			lres = stmt.executeBatch();
			stmt.close();
			conn.commit();
			conn.close();
			
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return -6;
			}
			
			return 1;

		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try {
					
					conn.rollback();
					conn.close();
				} catch (Exception ee) {}
			}
			return -6;
		}
		
	}
	
	/**
	 * Merges tmpdeviceconfigration into deviceconfigration keyed on inserttime: register mode
	 * replaces the table, sync mode replaces a row when the tmp copy has a later timetag and adds
	 * rows with an unknown inserttime. Returns 1, or -7.
	 */
	public int mergeDeviceConfig(){
		
		AUMsg.OutputMsg(getClass(), "############ Start merge deviceconfig #################");
		int[] lres;
		DBConn conn = null;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			
			if(register_flag < 0)
			{
				stmt.addBatch("delete from deviceconfigration");
				stmt.addBatch("insert into deviceconfigration select * from tmpdeviceconfigration");				
			}
			else
			{
				// Example: live inserttime 100 with timetag 3 and tmp inserttime 100 with timetag
				// 4 deletes the live row and the insert below brings in the tmp version; equal
				// timetags keep the live row.
				stmt.addBatch("delete from deviceconfigration where inserttime IN ( select aa.inserttime from deviceconfigration as aa,tmpdeviceconfigration as bb where aa.inserttime = bb.inserttime and aa.timetag < bb.timetag  )");
				stmt.addBatch("insert into deviceconfigration select * from tmpdeviceconfigration where inserttime NOT IN (select inserttime from deviceconfigration )");
			}
			
			lres = stmt.executeBatch();
			stmt.close();
			conn.commit();
			conn.close();
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return -7;
			}
			
			return 1;
			
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try {
					conn.rollback();
					conn.close();
				} catch (Exception ee) {}
			}
			return -7;
		}
		
	}
	
	/**
	 * Same replace-or-newer scheme for tmptaskdata into taskdata with taskid as the key, in one
	 * transaction. Returns 1, or -9 on failure.
	 */
	public int mergeTaskData(){
		AUMsg.OutputMsg(getClass(), "############ Start merge task data #################");
		DBConn conn = null;
		int[] lres;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(register_flag <0)
			{
				stmt.addBatch("delete from taskdata ");
			stmt.addBatch("insert into taskdata select * from tmptaskdata ");
			}else
			{
				// When several live rows share a taskid, all of them are deleted as soon as any
				// one has an older timetag than a tmp row with that taskid; the insert then copies
				// every tmp row for that taskid.
				stmt.addBatch("delete from taskdata where taskid  IN ( select aa.taskid from taskdata as aa,tmptaskdata as bb where aa.taskid = bb.taskid and aa.timetag < bb.timetag  )");
				stmt.addBatch("insert into taskdata select * from tmptaskdata where  taskid NOT IN (select taskid from taskdata)");
			}
						
			
			lres = stmt.executeBatch();
			stmt.close();
			conn.commit();
			conn.close();
			
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return -9;
			}
			
			return 1;
			
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try {
					
					conn.rollback();
					conn.close();
				} catch (Exception ee) {}
			}
			return -9;
		}
		
	}
	
	/**
	 * Merges tmptaskmain into taskmain keyed on taskid, leaving tasks of type 0, 555 and 100 out
	 * of both the delete and the insert, so local ones of those types stay and incoming ones are
	 * not copied. Returns 1, or -8.
	 */
	public int mergeTask(){
		AUMsg.OutputMsg(getClass(), "############ Start merge task #################");
		DBConn conn = null;
		int[] lres;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(register_flag <0){
				stmt.addBatch("delete from taskmain where tasktype != 0 and tasktype != 555 and tasktype != 100");//keep AU upgrade and clean queue tasks
				stmt.addBatch("insert into taskmain select * from tmptaskmain where tasktype != 0 and tasktype != 555  and tasktype != 100");//don't insert AU upgrade,and clean queue
			}
			else
			{
				// Sync mode: a live task of another type is deleted when the tmp copy of its
				// taskid has a later timetag, and the insert below then brings that copy in.
				stmt.addBatch("delete from taskmain where tasktype != 0 and tasktype != 555 and tasktype != 100 and taskid  IN ( select aa.taskid from taskmain as aa,tmptaskmain as bb where aa.taskid = bb.taskid and aa.timetag < bb.timetag  )" );
				// The NOT IN list holds only live tasks of the other types, so a tmp taskid counts
				// as new unless such a task already carries it.
				stmt.addBatch("insert into taskmain select * from tmptaskmain where tasktype != 0 and tasktype != 555 and tasktype != 100 and taskid NOT IN (select taskid from taskmain where tasktype !=0 and tasktype != 555 and tasktype != 100)");

			}
			
			
			lres = stmt.executeBatch();
			stmt.close();
			conn.commit();
			conn.close();
			
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return -8;
			}
			
			return 1;
			
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try {
					
					conn.rollback();
					conn.close();
				} catch (Exception ee) {}
			}
			return -8;
		}
		
	}
	
	/**
	 * Merges tmpappliancefile into appliancefile by fileid with the same register and sync scheme
	 * as the other keyed tables; tmpappliancefile has to exist when this runs. Returns 1, or -9.
	 */
	public int mergeFirmware(){
		AUMsg.OutputMsg(getClass(), "############ Start merge firmware #################");
		DBConn conn = null;
		int[] lres;
		Statement stmt = null;
		
		try{
		   
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(register_flag <0)
			{
				stmt.addBatch("delete from appliancefile");
				stmt.addBatch("insert into appliancefile select * from tmpappliancefile");
			}
			else
			{
				stmt.addBatch("delete from appliancefile where fileid  IN ( select aa.fileid from appliancefile as aa,tmpappliancefile as bb where aa.fileid = bb.fileid and aa.timetag < bb.timetag  )" );
				stmt.addBatch("insert into appliancefile select * from tmpappliancefile where fileid NOT IN (select fileid from appliancefile )");
			}
			
			
			lres = stmt.executeBatch();
			stmt.close();
			conn.commit();
			conn.close();
			
			for (int i = 0; i < lres.length; i++) {
				if (lres[i] < 0)
					return -9;
			}
			
			return 1;
			
		}catch(Exception e){
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ee) {}		
			if (conn != null) {
				try {
					
					conn.rollback();
					conn.close();
				} catch (Exception ee) {}
			}
			return -9;
		}
		
	}
	
	/**
	 * Runs the merges in a fixed sequence (log, trap, device log, session history, event,
	 * systemconfig, email, deviceconfig, task, task data, usage ratio) and returns the first
	 * negative code, 1 when all succeed, or -1 on an exception outside them. Each merge commits on
	 * its own, so a failure leaves earlier tables merged. The finally block drops the tmp tables
	 * on every exit, so a second call has nothing to merge.
	 */
	public int mergeDB(String serverId){
		int ret = 0;		
		// The watchdog is reset before the first merge and after each one with 360, then with 90
		// once the sequence ends or fails.
		LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
		try {
			
			ret = mergeLog(serverId);			
			AUMsg.OutputMsg(getClass(), "############ Finish merge log #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			// A negative result stops the sequence; the finally block still drops the tmp tables
			// before the code reaches the caller, and -1 may come from the log, trap or usage
			// ratio step.
			if (ret < 0){
				return ret;
			}
			
			ret = mergeTrap(serverId);
			AUMsg.OutputMsg(getClass(), "############ Finish merge snmp trap #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0){
				return ret;
			}
			
			ret = mergeDevLog(serverId);
			AUMsg.OutputMsg(getClass(), "############ Finish merge device log #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0) 
				return ret;
			
			ret = mergeSessionHistory(serverId);			
			AUMsg.OutputMsg(getClass(), "############ Finish merge sessionhistory #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0)
				return ret;
			
			ret = mergeEvent();			
			AUMsg.OutputMsg(getClass(), "############ Finish merge event #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0)
				return ret;
			
			ret = mergeSystemConfig();			
			AUMsg.OutputMsg(getClass(), "############ Finish merge systemconfig #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0)
				return ret;

			ret = mergeEmailTable();
			AUMsg.OutputMsg(getClass(), "############ Finish merge event notification #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0)
				return ret;
			
			ret = mergeDeviceConfig();
			AUMsg.OutputMsg(getClass(), "############ Finish merge devicecofig #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0)
				return ret;
			
			ret = mergeTask();
			AUMsg.OutputMsg(getClass(), "############ Finish merge task  #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if(ret <0)
				return ret;	
			
			// For task data the watchdog reset comes before the merge rather than after it.
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			ret = mergeTaskData();
			AUMsg.OutputMsg(getClass(), "############ Finish merge task data #################");
			if(ret <0)
				return ret;	
			
			ret = mergeUsageratio();
			AUMsg.OutputMsg(getClass(), "############ Finish merge log #################");
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
			if (ret < 0){
				return ret;
			}
			
			// Only register mode records the time, and only after all eleven merges returned
			// non-negative results.
			if(register_flag <0){//update the sync table time
			 	LogInfo.setSyncDatabaseTime(System.currentTimeMillis());
			 }
			LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);

		}catch(Exception e) {
			 LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
			return -1;
		}finally {
				AUMsg.OutputMsg(getClass(), "############ Start delete tmptable  #################");
				DBConn conn = null;
				Statement stmt = null;
				try{
						   
					conn = DBConnPool.getConnection();
					stmt = conn.createStatement();
					stmt.addBatch("drop table tmpappliancefile");
					stmt.addBatch("drop table tmpdevicelog");
					stmt.addBatch("drop table tmpemailtask");
					stmt.addBatch("drop table tmpeventmailrelation");
					stmt.addBatch("drop table tmpeventtable");
					stmt.addBatch("drop table tmplogrecordstable");
					stmt.addBatch("drop table tmpsessionhistory");
					stmt.addBatch("drop table tmpsystemconfig");
					stmt.addBatch("drop table tmptaskmain");
					stmt.addBatch("drop table tmpdeviceconfigration");
					stmt.addBatch("drop table tmpsnmptraptable");
					stmt.addBatch("drop table tmptaskdata");
					stmt.addBatch("drop table tmpusageratio");
					stmt.executeBatch();
					stmt.close();
					conn.close();							
				}catch(Exception e){
					if (stmt != null) 
						try { stmt.close(); } catch (Exception ee) {}		
					if (conn != null) {
						try {
							conn.rollback();
							conn.close();
						} catch (Exception ee) {}
					}
			
				}
				
				
				AUMsg.OutputMsg(getClass(), "############ Finish delete tmptable  #################");
			
		}
		// Reached only when every merge succeeded, since the catch and each early exit return from
		// inside the try.
		return 1;
	}
	
	/**
	 * Deletes folderPath recursively: a directory is emptied by delAllFile and then removed, a
	 * plain file is deleted directly, and a missing path is left alone. Exceptions are logged
	 * through DebugCenter with the path and printed, never rethrown, so the constructor carries on
	 * even if the folder remains.
	 */
	private void delFolder(String folderPath) {
		try {
		 String filePath = folderPath.toString();
		 File myFilePath = new File(filePath);
		if (myFilePath.isDirectory()) {
		 delAllFile(folderPath);
		 // File.delete removes only empty directories, which is why delAllFile runs first; if
		 // anything inside could not be deleted, this call also fails without an error.
		 myFilePath.delete();}
		else if ((myFilePath.isFile()) && (myFilePath.exists())) {
		     myFilePath.delete(); 
		}
		}
		catch (Exception e) {
		DebugCenter.putDebug("Failed to delete the folder: " + folderPath, 0);
		e.printStackTrace();
		} 
		}
	
	
	/**
	 * Deletes the files directly in path and handles each subdirectory by recursing and then
	 * calling delFolder, so delAllFile and delFolder call each other until the tree is gone; path
	 * itself is not removed here.
	 */
	private void delAllFile(String path) {
		File dir = new File(path);
		// A path that does not exist is created as an empty directory before returning.
		if (!dir.exists()) {
			dir.mkdirs();
			return;
		}
		 if (!dir.isDirectory()) {
		  return;
		 }
		 // list() returns null when the directory cannot be read; the loop would then throw, and
		 // delFolder's catch logs it.
		 String[] tempList = dir.list();
		 File temp = null;
		 for (int i = 0; i < tempList.length; i++) {
		  // A separator is inserted only when path does not already end with one; "/db" and "x"
		  // give "/db/x".
		  if (path.endsWith(File.separator)) {
		   temp = new File(path + tempList[i]);
		  }
		  else {
		   temp = new File(path + File.separator + tempList[i]);
		  }
		  if (temp.isFile()) {
		   temp.delete();
		  }
		  // A subdirectory is emptied by the recursive call and then deleted by delFolder, which
		  // runs delAllFile on it once more, now finding it empty, before removing it.
		  if (temp.isDirectory()) {
			  delAllFile(path+File.separator+tempList[i]);
		      delFolder(path+File.separator+tempList[i]);
		     }
		     }
	}
	
}
