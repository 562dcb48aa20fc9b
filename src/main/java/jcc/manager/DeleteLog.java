/*
 * Periodically prunes old rows from four log tables (CC log records, device log, session history,
 * SNMP traps) and from the usageratio report table. start() puts this task on its own Timer, which
 * runs it at once and then every CHECK_PERIOD. Each run() calls the five delete methods in turn,
 * and each of them takes and closes its own pooled connection. For the log tables, getDeleteMark
 * reads per-table SYSTEMCONFIG settings and derives a cutoff either by age or by row count. Report
 * rows are cut by a month limit through getReportDataMark.
 */
package jcc.manager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jcc.loglib.db.systemconfigDB;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.vschema.systemconfigSet;
import jcc.webapp.admin.common.AUMsg;

public class DeleteLog extends TimerTask
{
	/**
	 * Timer owned by this task; start() replaces it and stop() cancels it, but the field is not
	 * cleared, so start() can be called again after stop().
	 */
	Timer timer;

	/* 每隔60分钟检查一次*/
	public static long CHECK_PERIOD = 60 * 60 * 1000;
	
	public DeleteLog()
	{

	}

	/**
	 * Cancelling any earlier timer first keeps repeated start() calls from leaving two schedules
	 * running; CHECK_PERIOD is read here, so changing it later only affects the next start().
	 */
	public void start()
	{
		if (timer != null) {
			timer.cancel();
		}
		

		timer = new Timer();

		/* 运行时立即开始扫描，然后每隔CHECK_PERIOD检查一次*/
		timer.schedule(MyUtils.newTimerTask(this), (long) 0, CHECK_PERIOD);
	}

	public void stop()
	{
		if (timer != null) {
			timer.cancel();
		}
		DebugCenter.putDebug("Delete Log Timer was stopped.", 3);
	}

	/**
	 * Each delete method catches its own errors and returns -1, so one failing table does not stop
	 * the later ones; the return counts are discarded.
	 */
	public void run()
	{
		try {
			/* CC log */
			AUMsg.OutputMsg(null, "start delete log - CC");
			deleteCClog();
			
			/* device log */
			AUMsg.OutputMsg(null, "start delete log - Device");
			deleteDevicelog();
			
			/* session history */
			AUMsg.OutputMsg(null, "start delete log - Session History");
			deleteSessionhistory();
			
			AUMsg.OutputMsg(null, "Finist delete log.");
			
			deleteSNMPTrap();
			
			deleteReportData();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 删除SNMP Trap Log */
	private int deleteSNMPTrap()
	{
		int iRet = -1;
		String sSnmpClear = "";
		DBConn db = null;
		Statement sm = null;
		
		try{
	         db=DBConnPool.getConnection();
	         if (db == null)
	             return -1;
	         
	         // Type 3 selects the snmptrap settings; a mark below 50000 covers the -1 returned
	         // when no cutoff could be derived, so nothing is deleted then.
	         long deleteMark = getDeleteMark(db, 3);
	         
	         if (deleteMark < 50000) {
	        	 return -1;
	         }
	         
	         /* 准备删除语句 */
			 String sDelSql = "delete from SNMPTRAPTABLE where INSERTTIME < " + String.valueOf(deleteMark);
			 
			 /* 开始删除 */			
			 sm = db.createStatement();
			 iRet = sm.executeUpdate(sDelSql);
			  
			 sm.close();
			 
	         db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex){}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex){}
			
			return -1;
		}
		finally {
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex){}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex){}
		}
		
		return iRet;
	}
	
	/**
	 * Returns the GMT-midnight epoch millis of the day m months before now. For m = 12, the
	 * current GMT date minus one year is taken and hour, minute and second are zeroed; clear()
	 * leaves milliseconds at zero.
	 */
	private long getReportDataMark(int m)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		Calendar calendarM = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
        calendar.clear();
        calendarM.clear();
        calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MONTH, 0 - m);
        calendarM.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        		calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        
        return calendarM.getTimeInMillis();
	}
	
	/* 删除过期的usageRatio数据 */
	private int deleteReportData()
	{
		int iRet = -1;
		String sMonthlimit = "";
		// Twelve months is the default when monthlimit is missing; an empty string makes parseInt
		// throw, which also falls back to 12.
		int iMonth = 12;
		DBConn db = null;
		Statement sm = null;
		ResultSet rs = null;
		
		try {
			db=DBConnPool.getConnection();
	        if (db == null)
	            	return -1;
	        
		    sm = db.createStatement();

			rs = sm.executeQuery("select VALUE1 from SYSTEMCONFIG where VNAME='monthlimit' and VTYPE = 'int' and MODEL = 'report' ");
			if (rs.next()) 
				sMonthlimit = rs.getString(1);
			
			try {
				 iMonth = Integer.parseInt(sMonthlimit);
			} catch (Exception ex){
				iMonth = 12;
			}
			
			rs.close();
			// TSTAMP is compared against plain epoch millis, unlike the log tables whose cutoffs
			// may be scaled.
			iRet = sm.executeUpdate("delete from usageratio where TSTAMP < " + getReportDataMark(iMonth));

			sm.close();
			db.close();
		} catch (Exception e){
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {}
			
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex) {}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex) {}
			
			return -1;
		}
		
		return iRet;
	}

	/* 删除CC的日志*/
	private int deleteCClog()
	{
		int iRet = -1;
		String sSnmpClear = "";
		DBConn db = null;
		Statement sm = null;
		
		try{
	         db=DBConnPool.getConnection();
	         if (db == null)
	             return -1;
	         
	         // Type 0 selects the "log" model settings and the TT column, whose cutoff is scaled
	         // to TT units by getDeleteMark.
	         long deleteMark = getDeleteMark(db, 0);
	         
	         if (deleteMark < 50000) {
	        	 return -1;
	         }
	         
	         /* 准备删除语句 */
			 String sDelSql = "delete from logrecordstable where TT < " + String.valueOf(deleteMark);
			 
			 /* 开始删除 */			
			 sm = db.createStatement();
			 iRet = sm.executeUpdate(sDelSql);
			  
			 sm.close();
			 
	         db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex){}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex){}
			
			return -1;
		}
		finally {
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex){}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex){}
		}
		
		return iRet;
	}
	
	/* 删除device的日志*/
	private int deleteDevicelog()
	{
		int iRet = -1;
		String sSnmpClear = "";
		DBConn db = null;
		Statement sm = null;
		
		try{
	         db=DBConnPool.getConnection();
	         if (db == null)
	             return -1;
	         
	         // Type 1 selects the devicelog settings; the cutoff comes back in the same digit
	         // width as the stored inserttime values.
	         long deleteMark = getDeleteMark(db, 1);
	         
	         if (deleteMark < 50000) {
	        	 return -1;
	         }
	         
	         /* 准备删除语句 */
			 String sDelSql = "delete from devicelog where inserttime < " + String.valueOf(deleteMark);

			 /* 开始删除 */			
			 sm = db.createStatement();
			 iRet = sm.executeUpdate(sDelSql);
			  
			 sm.close();
			 db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex){}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex){}
			
			return -1;
		}
		finally {
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex){}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex){}
		}
		
		return iRet;
	}
	
	/* 删除Session history的 */
	public int deleteSessionhistory()
	{
		int iRet = -1;
		String sSnmpClear = "";
		DBConn db = null;
		Statement sm = null;
		
		try{
	         db=DBConnPool.getConnection();
	         if (db == null)
	             return -1;
	         
	         // Type 2 selects the sessionhistory settings.
	         long deleteMark = getDeleteMark(db, 2);
	         if (deleteMark < 50000) {
	        	 return -1;
	         }
	         	         
	         /* 准备删除语句 */
			 String sDelSql = "delete from sessionhistory where inserttime < " + String.valueOf(deleteMark);
			 /* 开始删除 */			
			 sm = db.createStatement();
			 iRet = sm.executeUpdate(sDelSql);
			  
			 sm.close();
	         db.close();
		}
		catch (Exception e)
		{
			// No explicit closing is needed here because the finally block closes the statement
			// and connection on every path.
			e.printStackTrace();			
			return -1;
		}
		finally {
			try {
				if (sm != null)
					sm.close();
			} catch (Exception ex){}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception ex){}
		}
				
		return iRet;
	}

	/* 获取删除记录 */
	private long getDeleteMark(DBConn db, int iType)
	{
		long lDeleteMark = -1;
		
		// Defaults used when the matching setting is not read; getSysConfig returns "" for an
		// unset value, which is reset to these defaults below.
		String sLimit = "7";
		String sRecordsLimit = "100000";
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		long lRecords = 0;
		long lLog = 0;
		String sLog = "";
		
		String sLimitType = "";
		
		switch (iType) {
		/* CC log */
		case 0:
			sLimitType = getSysConfig(db, "limittype", "String", "log");
			if (sLimitType.equalsIgnoreCase("period")){
				sLimit = getSysConfig(db, "daylimit", "int", "log");
			}
			
			if (sLimitType.equalsIgnoreCase("records")) {
				sRecordsLimit = getSysConfig(db, "recordslimit", "int", "log");
			}
			
			break;
			
		/* devices */
		case 1:
			sLimitType = getSysConfig(db, "limittype", "String", "devicelog");
			if (sLimitType.equalsIgnoreCase("period")){
				sLimit = getSysConfig(db, "daylimit", "int", "devicelog");
			}
			
			if (sLimitType.equalsIgnoreCase("records")) {
				sRecordsLimit = getSysConfig(db, "recordslimit", "int", "devicelog");
			}
			
			break;

		/* sessions */
		case 2:
			sLimitType = getSysConfig(db, "limittype", "String", "sessionhistory");
			if (sLimitType.equalsIgnoreCase("period")){
				sLimit = getSysConfig(db, "daylimit", "int", "sessionhistory");
			}
			
			if (sLimitType.equalsIgnoreCase("records")) {
				sRecordsLimit = getSysConfig(db, "recordslimit", "int", "sessionhistory");
			}
			
			break;
			
		/* SNMP Trap Log */
		case 3:
			sLimitType = getSysConfig(db, "limittype", "String", "snmptrap");
			if (sLimitType.equalsIgnoreCase("period")){
				sLimit = getSysConfig(db, "daylimit", "int", "snmptrap");
			}
			
			if (sLimitType.equalsIgnoreCase("records")) {
				sRecordsLimit = getSysConfig(db, "recordslimit", "int", "snmptrap");
			}
			
			break;
		}
		
		/* get delete time by period */
		try {
			
		    if (sLimitType.equalsIgnoreCase("period")){
		    			        	
		        	if (sLimit == null || sLimit.equals("") || sLimit.equals("null"))
		        		sLimit = "7";

		        	// One extra day is subtracted, so daylimit 7 gives -8: rows older than the
		        	// start of the day eight days before the newest row are removed.
		        	int iLimit = 0 - (Integer.valueOf(sLimit).intValue() + 1);
				    
				    /* 准备语句 */				    
					switch(iType)
					{
						/* CC log */
						case 0:
							sql = "select * from logrecordstable order by TT DESC";
							break;
							
						/* devices */
						case 1:
							sql = "select * from devicelog order by inserttime DESC";
							break;
							
						/* sessions */
						case 2:	
							sql = "select * from sessionhistory order by inserttime DESC";
							break;
						
						case 3:
							sql = "select * from SNMPTRAPTABLE order by inserttime DESC";
							break;
					}
					
					int iRows = 0;
					stmt = db.createStatement();
					rs = stmt.executeQuery(sql);
					// Only the first row is read; with descending order it holds the newest
					// timestamp, which serves as the reference point instead of the current clock.
					if (rs.next())
					{
						/* log history, it's name is inserttime */
						if (iType > 0) {
							lLog = rs.getLong("inserttime");
							sLog = String.valueOf(lLog);
							
							// Stored values are converted to milliseconds by digit count: a
							// 13-digit millis value times 10000 gives 17 digits, and times 1000000
							// gives 19 digits. Other lengths are used as they are.
							if (sLog.length() == 17)
								lLog = lLog / 10000;
							else if (sLog.length() == 19)
								lLog = lLog / 1000000;
						}
						else {
							// TT is treated as millis times 10000, matching the rescaling of the
							// mark below.
							lLog = rs.getLong("TT") / 10000;
						}
					}
					
					rs.close();
					stmt.close();
					
					/* get date which we would delete */
					if (lLog > 10000) {
						/* 转换lLog到Millsen */
						Calendar calendar = new GregorianCalendar();						
						calendar.setTimeInMillis(lLog);
						// Example: newest row at day D 15:30, iLimit -8, so the calendar moves to
						// D-8 in the default time zone with hour, minute and second set to zero.
						calendar.add(Calendar.DATE, iLimit);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						lDeleteMark = calendar.getTimeInMillis();
						
						// Scales the millisecond mark back to the column's stored width so the
						// delete compares like units.
						if (iType <= 0)
							lDeleteMark = lDeleteMark * 10000;
						else {
							if (sLog.length() == 17)
								lDeleteMark = lDeleteMark * 10000;
							else if (sLog.length() == 19)
								lDeleteMark = lDeleteMark * 1000000;
						}
					}
		    }
		    			    
		    /* get delete time by recordslimit */
		    if (sLimitType.equalsIgnoreCase("records")) {

	        	if (sRecordsLimit == null 
	        			|| sRecordsLimit.equals("")
	        			|| sRecordsLimit.equals("null"))
	        		sRecordsLimit = "100000";
	        	// A non-numeric records limit makes Long.valueOf throw; the catch then returns -1.
	        	long  iMax = Long.valueOf(sRecordsLimit).longValue();

	        	/* 根据Records条数, 我们删除的是小于将要最大值的记录 */
				/* 准备语句 */
				switch(iType)
				{
					/* CC log */
					case 0:
						sql = "select * from logrecordstable order by TT DESC";
						// getcount returns -1 on failure, which never exceeds iMax, so no mark is
						// set.
						lRecords = getcount(db, "select count(*) as countnumber from logrecordstable ");
						break;
						
					/* devices */
					case 1:
						sql = "select * from devicelog order by inserttime DESC";
						lRecords = getcount(db, "select count(*) as countnumber from devicelog ");
						break;
						
					/* sessions */
					case 2:	
						sql = "select * from sessionhistory order by inserttime DESC";
						lRecords = getcount(db, "select count(*) as countnumber from sessionhistory ");
						break;
					
					/* SNMP Trap Log */
					case 3:
						sql = "select * from SNMPTRAPTABLE order by inserttime DESC";
						lRecords = getcount(db, "select count(*) as countnumber from SNMPTRAPTABLE ");
						break;
				}

				/* 如果记录数目大于设置值的时候开始删除*/
				if (lRecords > iMax) {																									
			        
					// Rows are read newest first, and the loop stops at row number iMax. Example:
					// iMax 100000 and 150000 rows gives the timestamp of the 100000th newest row.
					// Because the delete uses "<", that row and any rows with the same timestamp
					// are kept.
					stmt = db.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
					rs = stmt.executeQuery(sql);
					int i = 0;
			
					while (rs.next()){
						
						i++;
						if (i < iMax) {
							continue;
						}
						else {
							/* 直接定位到这条记录 */
							if (iType > 0) {
								// In records mode the raw column value is returned, so no unit
								// scaling is needed.
								lDeleteMark = rs.getLong("inserttime");
							}
							else {
								lDeleteMark = rs.getLong("TT");	
							}
							break;
						}
					}
					
					rs.close();
					stmt.close();
				}

		    }
		    
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex){}
			
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex){}
			
			return lDeleteMark;
		}

		return lDeleteMark;
	}
	
	/* 返回Count数据 */
	private long getcount(DBConn db, String sql)
	{
		// -1 signals a failed query or no result row.
		long i = -1;
		Statement stmt = null;
		ResultSet rs = null;
	     
	     try {
		    stmt = db.createStatement();
		     
		    rs = stmt.executeQuery(sql);
		    if (rs.next()){
		    	i = rs.getLong("countnumber");
	        }
		    
		    rs.close();
		    stmt.close();
		    
	     } catch (Exception e) {
	    	 
	    	 e.printStackTrace();
	    	 
	    	 /* close resource */
	    	 try {
				if (rs != null)
					rs.close();
			 } catch (Exception ex){}
			
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex){}
			
			return i;
	     }
		
		return i;
	}
	
	/**
	 * Returns value1 of the matching systemconfig entry, or "" when there is no match, the value
	 * is empty or the literal "null", or the query fails. Callers treat "" as unset.
	 */
	private String getSysConfig(DBConn db, String vname, String vtype, String model){
		
		String sConfig = "select * from systemconfig " +
				"where vname ='" + vname + "' and vtype ='" + vtype + "' and model='" + model + "'";
		
		try
		{
			systemconfigDB sdb = new systemconfigDB(db);
			systemconfigSet sconSet = sdb.executeQuery(sConfig);
			if (sconSet == null || sconSet.size() < 1) {
				return "";
			}
			else {
				// Reads the element at index 1 of the result set.
				String sValue = sconSet.get(1).getvalue1();
				if (sValue == null || sValue.length() == 0 
						|| sValue.compareTo("null") == 0) {
					return "";
				}
				else {
					return sValue;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
}
