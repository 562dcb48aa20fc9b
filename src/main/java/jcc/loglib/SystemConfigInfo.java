/*
 * Holds log retention and display settings as mutable static fields. These start with defaults and
 * are either replaced all at once by setSystemConfigInfo or reloaded from the systemconfig table
 * by updateSystemConfigInfo. getControlPoint reads these settings for one of four log tables (log,
 * devicelog, sessionhistory, snmptrap) and computes a cutoff timestamp in that table's own time
 * encoding, or "-1" when no cutoff applies. It gets row counts through getCount, which opens a
 * second pooled connection while the first one is still held. The two setters are synchronized,
 * but getControlPoint reads the fields without taking that lock.
 */
package jcc.loglib;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jcc.loglib.db.systemconfigDB;
import jcc.loglib.schema.systemconfigSchema;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.vschema.systemconfigSet;

public class SystemConfigInfo {
   
	/**
	 * Only the exact value "records" selects the record-count cutoff in getControlPoint; any other
	 * string, including "all" and "days", takes the day-based branch.
	 */
	public static String mCCLimitType = "records";//"all","days", "records"
	public static String mDevLimitType = "records";//"all","days", "records"
	public static String mSessLimitType = "records";//"all","days", "records"
	public static String mSNMPLimitType = "records";//"all","days", "records"
	
	/**
	 * The day count is subtracted from the date of the newest row, and the result is moved back to
	 * midnight in the JVM's default time zone before it is returned as a cutoff.
	 */
	public static int mCCLimitDvalue = 7;//CC日志只保留最近多少天
	public static int mDevLimitDvalue = 7;//Device日志只保留最近多少天
	public static int mSessLimitDvalue = 7;//session日志只保留最近多少天
	public static int mSnmpLimitDvalue = 7;//Snmp日志只保留最近多少天
	
	/**
	 * A record limit only yields a cutoff once a table holds more rows than the limit; at or below
	 * the limit, getControlPoint returns "-1".
	 */
	public static int mCCLimitRvalue = 100000;//CC日志最多保留多少条记录
	public static int mDevLimitRvalue = 10000;//Device日志最多保留多少条记录
	public static int mSessLimitRvalue = 10000;//Session日志最多保留多少条记录
	public static int mSnmpLimitRvalue = 10000;//Snmp日志最多保留多少条记录
    
	public static int mCCPerPage = 25;//CCLog每页显示多少条记录
	public static int mDevPerPage = 25;//DevLog每页显示多少条记录
	public static int mSessPerPage = 25;//SessLog每页显示多少条记录
	public static int mSnmpPerPage = 25;//SNMPLOG每页显示多少条记录
	
	public static String mCCStoreMode = "displayed";//displayed,checked
	public static String mDevStoreMode = "displayed";//displayed,checked
	public static String mSessStoreMode = "all";//all
	public static String mSnmpStoreMode = "displayed";//all，displayed,checked
	
	/**
	 * Replaced by updateSystemConfigInfo from the row whose vname is CURVER, vtype is String and
	 * model is Derby.
	 */
	public static String mCCVersion = "1.0.071";
	
	/**
	 * Loaded from the devicelog syslogflag row; Boolean.valueOf turns any text other than "true"
	 * (ignoring case) into false.
	 */
	public static boolean mDevSyslog = true;
	
	
	/**
	 * Returns the insert-time boundary for the given log type as a decimal string. It returns "-1"
	 * for an unknown type, a table at or under its record limit, an empty table in day mode, a
	 * failed count (getCount gives -1) or any exception, including a null type. The elapsed time
	 * is printed from the finally block on every exit, early returns included.
	 */
	public static String getControlPoint(String strLogType) 
	{
		String strRet = "";
		DBConn conn = null;
		Statement stmt = null;
		ResultSet rsTemp = null;
		String controlPoint = "-1";
		
		long timestart = System.currentTimeMillis();
		try 
		{
			conn = DBConnPool.getConnection();
			stmt = conn.createStatement();
			//log
			if (strLogType.equals("log")) 
			{
				String strSQL = "select * from logrecordstable order by tt DESC";
				// Record mode: getCount runs on its own connection, so this connection and the
				// counting one are open at the same time.
				if(mCCLimitType.equals("records"))
				{
					int countNuber = 0;
					String strC = "select count(*) as countnumber from LogRecordsTable ";
					countNuber = getCount(strC);
					// With at least twice the limit rows, walking newest-first reaches the
					// boundary sooner: for limit 100000 and 250000 rows it returns the TT of the
					// 100000th newest row.
					if (countNuber > 0 && countNuber >= 2*mCCLimitRvalue) 
					{
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= mCCLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("TT"));
							}
						}
					}
					else if (countNuber > 0 && countNuber > mCCLimitRvalue && countNuber < 2*mCCLimitRvalue)
					{
						strSQL = "select * from logrecordstable order by tt ASC";
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= countNuber-mCCLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("TT"));
							}							
						}						
						
					}
				}
				else
				{
					// Day mode reads only the first row of the newest-first query, which gives the
					// latest TT.
					rsTemp = stmt.executeQuery(strSQL);
					long ret = 0;
					int count = 0;
					count = 0 - mCCLimitDvalue;
					if (rsTemp.next()) 
					{
						ret = rsTemp.getLong("TT");
						// TT is treated as milliseconds times 10000, so dividing yields epoch
						// milliseconds for the Calendar.
						ret = ret/10000;
							
					}
					// An empty table leaves ret at 0, so this guard skips the calendar step and
					// the method ends with "-1".
					if(ret > 10000)
					{
						Calendar cd = new GregorianCalendar();
	            		cd.setTimeInMillis(ret);
	            		// Adding the negated day count moves back that many calendar days; for
	            		// example, 7 days before a newest entry on the 10th at 15:30 gives the
	            		// 3rd, which the next lines truncate to 00:00:00 local time.
	            		cd.add(Calendar.DAY_OF_MONTH, count);
	            		cd.set(Calendar.HOUR_OF_DAY, 0);
	                	cd.set(Calendar.MINUTE, 0);
	                	cd.set(Calendar.SECOND, 0);
	            		ret = cd.getTimeInMillis();
	            		// Multiplying by 10000 returns the cutoff in the same encoding as TT, so
	            		// callers can compare it directly with that column.
	            		ret = ret*10000;
	            		return String.valueOf(ret);
					}
				}				
			}
			
			
			// The device log block applies the same two modes to devicelog.inserttime. The type
			// strings are tested one after another, so at most one block matches a given call.
			if (strLogType.equals("devicelog")) 
			{
				String strSQL = "select * from devicelog order by inserttime DESC";
				if(mDevLimitType.equals("records"))
				{
					int countNuber = 0;
					String strC = "select count(*) as countnumber from devicelog ";
					countNuber = getCount(strC);
					if (countNuber > 0 && countNuber >= 2*mDevLimitRvalue) 
					{
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= mDevLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("inserttime"));
							}
						}
					}
					else if (countNuber > 0 && countNuber > mDevLimitRvalue && countNuber < 2*mDevLimitRvalue)
					{
						strSQL = "select * from devicelog order by inserttime ASC";
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= countNuber-mDevLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("inserttime"));
							}							
						}						
						
					}
				}
				else
				{
					rsTemp = stmt.executeQuery(strSQL);
					long ret = 0;
					String strC = "";
					
					int count = 0;
					count = 0 - mDevLimitDvalue;
					if (rsTemp.next()) 
					{
						ret = rsTemp.getLong("inserttime");
						strC = String.valueOf(ret);
						// inserttime may hold 17 or 19 digits; dividing by 10^4 or 10^6 reduces
						// both to 13-digit milliseconds, e.g. 17000000000001234 becomes
						// 1700000000000. Any other length is used unchanged as milliseconds.
						if(strC.length() == 17)
						{
							ret = ret/10000;
						}
						else if(strC.length() == 19)
						{
							ret = ret/1000000;
						}
							
					}
					if(ret > 10000)
					{
						Calendar cd = new GregorianCalendar();
	            		cd.setTimeInMillis(ret);
	            		cd.add(Calendar.DAY_OF_MONTH, count);
	            		cd.set(Calendar.HOUR_OF_DAY, 0);
	                	cd.set(Calendar.MINUTE, 0);
	                	cd.set(Calendar.SECOND, 0);
	            		ret = cd.getTimeInMillis();
	            		
	            		// The same digit count picks the factor that restores the column's
	            		// original encoding; for any other length the cutoff stays in
	            		// milliseconds.
	            		if(strC.length() == 17)
						{
	            			ret = ret*10000;
						}
						else if(strC.length() == 19)
						{
							ret = ret*1000000;
						}
	            		
	            		
	            		return String.valueOf(ret);
					}
				}				
			}			
			
			
			// Session history repeats the devicelog logic, including the 17/19-digit scaling,
			// against sessionhistory.inserttime with the mSess limits.
			if (strLogType.equals("sessionhistory")) 
			{
				String strSQL = "select * from sessionhistory order by inserttime DESC";
				if(mSessLimitType.equals("records"))
				{
					int countNuber = 0;
					String strC = "select count(*) as countnumber from sessionhistory ";
					countNuber = getCount(strC);
					if (countNuber > 0 && countNuber >= 2*mSessLimitRvalue) 
					{
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= mSessLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("inserttime"));
							}
						}
					}
					else if (countNuber > 0 && countNuber > mSessLimitRvalue && countNuber < 2*mSessLimitRvalue)
					{
						strSQL = "select * from sessionhistory order by inserttime ASC";
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= countNuber-mSessLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("inserttime"));
							}							
						}						
						
					}
				}
				else
				{
					rsTemp = stmt.executeQuery(strSQL);
					long ret = 0;
					String strC = "";					
					int count = 0;
					count = 0 - mSessLimitDvalue;
					if (rsTemp.next()) 
					{
						ret = rsTemp.getLong("inserttime");
						strC = String.valueOf(ret);
						if(strC.length() == 17)
						{
							ret = ret/10000;
						}
						else if(strC.length() == 19)
						{
							ret = ret/1000000;
						}
							
					}
					if(ret > 10000)
					{
						Calendar cd = new GregorianCalendar();
	            		cd.setTimeInMillis(ret);
	            		cd.add(Calendar.DAY_OF_MONTH, count);
	            		cd.set(Calendar.HOUR_OF_DAY, 0);
	                	cd.set(Calendar.MINUTE, 0);
	                	cd.set(Calendar.SECOND, 0);
	            		ret = cd.getTimeInMillis();
	            		
	            		if(strC.length() == 17)
						{
	            			ret = ret*10000;
						}
						else if(strC.length() == 19)
						{
							ret = ret*1000000;
						}
	            		
	            		return String.valueOf(ret);
					}
				}				
			}
			
			// SNMP traps repeat the devicelog logic against SNMPTRAPTABLE.inserttime with the
			// mSnmp limits.
			if (strLogType.equals("snmptrap")) 
			{
				String strSQL = "select * from SNMPTRAPTABLE order by inserttime DESC";
				if(mSNMPLimitType.equals("records"))
				{
					int countNuber = 0;
					String strC = "select count(*) as countnumber from SNMPTRAPTABLE ";
					countNuber = getCount(strC);
					if (countNuber > 0 && countNuber >= 2*mSnmpLimitRvalue) 
					{
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= mSnmpLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("inserttime"));
							}
						}
					}
					else if (countNuber > 0 && countNuber > mSnmpLimitRvalue && countNuber < 2*mSnmpLimitRvalue)
					{
						strSQL = "select * from SNMPTRAPTABLE order by inserttime ASC";
						int count = 0;
						rsTemp = stmt.executeQuery(strSQL);
						while (rsTemp.next()) 
						{
							
							count++;
							if (count >= countNuber-mSnmpLimitRvalue) 
							{
								return String.valueOf(rsTemp.getLong("inserttime"));
							}							
						}						
						
					}
				}
				else
				{
					rsTemp = stmt.executeQuery(strSQL);
					long ret = 0;
					String strC = "";					
					int count = 0;
					count = 0 - mSnmpLimitDvalue;
					if (rsTemp.next()) 
					{
						ret = rsTemp.getLong("inserttime");
						strC = String.valueOf(ret);
						if(strC.length() == 17)
						{
							ret = ret/10000;
						}
						else if(strC.length() == 19)
						{
							ret = ret/1000000;
						}
							
					}
					if(ret > 10000)
					{
						Calendar cd = new GregorianCalendar();
	            		cd.setTimeInMillis(ret);
	            		cd.add(Calendar.DAY_OF_MONTH, count);
	            		cd.set(Calendar.HOUR_OF_DAY, 0);
	                	cd.set(Calendar.MINUTE, 0);
	                	cd.set(Calendar.SECOND, 0);
	            		ret = cd.getTimeInMillis();
	            		
	            		if(strC.length() == 17)
						{
	            			ret = ret*10000;
						}
						else if(strC.length() == 19)
						{
							ret = ret*1000000;
						}
	            		
	            		return String.valueOf(ret);
					}
				}				
			}		
			
			// Reached when no block returned, for example with an unrecognised type or a
			// records-mode table at or under its limit.
			return controlPoint;
		} 
		catch (Exception ex) 
		{
			return controlPoint;
		} 
		finally 
		{
			// The result set, statement and connection are closed in reverse order of opening,
			// each in its own try, so a failing close does not stop the later ones.
			if (rsTemp != null) 
			{
				try 
				{
					rsTemp.close();
				} 
				catch (Exception ex) 
				{
				}

			}

			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (Exception ex) 
				{
				}
			}
			
			if (conn != null) 
			{
				try 
				{
					conn.close();
				} 
				catch (Exception ex) 
				{
				}
			}
			long timeend = System.currentTimeMillis();
			System.out.println("Get Control Point Spending time : "+(timeend - timestart));
		}		
	}		
	
	/**
	 * Overwrites the settings in one locked call. Parameters map by position to the m-prefixed
	 * fields of the same name, so callers must pass them in signature order; values are stored as
	 * given, without range checks.
	 */
	public static synchronized void setSystemConfigInfo(String CCLimitType, String DevLimitType, String SessLimitType,
			String SNMPLimitType, int CCLimitDvalue, int DevLimitDvalue, int SessLimitDvalue, int SnmpLimitDvalue,
			int CCLimitRvalue, int DevLimitRvalue, int SessLimitRvalue, int SnmpLimitRvalue, int CCPerPage,
			int DevPerPage, int SnmpPerPage, String CCStoreMode, String DevStoreMode, String SessStoreMode,
			String SnmpStoreMode, String CCVersion, boolean DevSyslog)
	{
		mCCLimitType = CCLimitType;
		mDevLimitType = DevLimitType;
		mSessLimitType = SessLimitType;
		mSNMPLimitType = SNMPLimitType;
		
		mCCLimitDvalue = CCLimitDvalue;
		mDevLimitDvalue = DevLimitDvalue;
		mSessLimitDvalue = SessLimitDvalue;
		mSnmpLimitDvalue = SnmpLimitDvalue;
		
		mCCLimitRvalue = CCLimitRvalue;
		mDevLimitRvalue = DevLimitRvalue;
		mSessLimitRvalue = SessLimitRvalue;
		mSnmpLimitRvalue = SnmpLimitRvalue;
	    
		mCCPerPage = CCPerPage;
		mDevPerPage = DevPerPage;
		mSnmpPerPage = SnmpPerPage;
		
		mCCStoreMode = CCStoreMode;
		mDevStoreMode = DevStoreMode;
		mSessStoreMode = SessStoreMode;
		mSnmpStoreMode = SnmpStoreMode;
		
		mCCVersion = CCVersion;
		
		mDevSyslog = DevSyslog;		
	}
	
	/**
	 * Reloads settings from the systemconfig rows. Each row is matched on the triple vname, vtype
	 * and model, with model "log" feeding the CC fields. Rows that match nothing are ignored, and
	 * a setting with no matching row keeps its current value.
	 */
	public static synchronized void updateSystemConfigInfo()
	{
		DBConn tDBConn = null;
		String tSQL = "select * from systemconfig ";
		
		try
		{
			// A null connection skips the reload without any message, leaving every field as it
			// was.
			tDBConn = DBConnPool.getConnection();
			if (tDBConn != null) 
			{
				systemconfigDB tSystemconfigDB = new systemconfigDB(tDBConn);
				systemconfigSet tSystemconfigSet = tSystemconfigDB.executeQuery(tSQL);
				// Rows are applied only when the set holds more than one entry, so a table with a
				// single row changes nothing. The set is indexed from 1 through size().
				if(tSystemconfigSet != null && tSystemconfigSet.size() > 1)
				{
					for(int i = 1; i <= tSystemconfigSet.size(); i++)
					{
						systemconfigSchema result = tSystemconfigSet.get(i);
						if(result.getvname().equals("limittype") 
							&& result.getvtype().equals("String")
							&& result.getmodel().equals("log"))
						{
							mCCLimitType = result.getvalue1();
						}
						
						if(result.getvname().equals("limittype") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("devicelog"))
						{
							mDevLimitType = result.getvalue1();
						}
						
						if(result.getvname().equals("limittype") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("sessionhistory"))
						{
							mSessLimitType = result.getvalue1();
						}
						
						if(result.getvname().equals("limittype") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("snmptrap"))
						{
							mSNMPLimitType = result.getvalue1();
						}
						
						if(result.getvname().equals("syslogflag") 
								&& result.getvtype().equals("boolean")
								&& result.getmodel().equals("devicelog"))
						{
							mDevSyslog = Boolean.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("daylimit") 
							&& result.getvtype().equals("int")
							&& result.getmodel().equals("log"))
						{
							// Integer.valueOf throws on non-numeric text. The exception ends the
							// loop, so later rows are not applied, while assignments already made
							// remain.
							mCCLimitDvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("daylimit") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("devicelog"))
						{
							mDevLimitDvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("daylimit") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("sessionhistory"))
						{
							mSessLimitDvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("daylimit") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("snmptrap"))
						{
							mSnmpLimitDvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("recordslimit") 
							&& result.getvtype().equals("int")
							&& result.getmodel().equals("log"))
						{
							mCCLimitRvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("recordslimit") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("devicelog"))
						{
							mDevLimitRvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("recordslimit") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("sessionhistory"))
						{
							mSessLimitRvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("recordslimit") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("snmptrap"))
						{
							mSnmpLimitRvalue = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("perpage") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("log"))
						{
							mCCPerPage = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("perpage") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("devicelog"))
						{
							mDevPerPage = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("perpage") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("sessionhistory"))
						{
							mSessPerPage = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("perpage") 
								&& result.getvtype().equals("int")
								&& result.getmodel().equals("snmptrap"))
						{
							mSnmpPerPage = Integer.valueOf(result.getvalue1());
						}
						
						if(result.getvname().equals("storemode") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("log"))
						{
							mCCStoreMode = result.getvalue1();
						}
						
						if(result.getvname().equals("storemode") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("devicelog"))
						{
							mDevStoreMode = result.getvalue1();
						}
						
						if(result.getvname().equals("storemode") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("sessionhistory"))
						{
							mSessStoreMode = result.getvalue1();
						}
						
						if(result.getvname().equals("storemode") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("snmptrap"))
						{
							mSnmpStoreMode = result.getvalue1();
						}
						if(result.getvname().equals("CURVER") 
								&& result.getvtype().equals("String")
								&& result.getmodel().equals("Derby"))
						{
							mCCVersion = result.getvalue1();
						}
					}
				}								
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if(tDBConn != null)
			{
				try
				{
						tDBConn.close();						
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs a count query and returns the int in its countnumber column, so the SQL must alias its
	 * result with that name. A return of -1 means no connection, no row or any error, and
	 * getControlPoint's "> 0" checks treat it as no cutoff.
	 */
	public static int getCount(String strC) 
	{
		DBConn conn = null;
		Statement stmt = null;
		ResultSet rsTemp = null;
		try
		{
			conn = DBConnPool.getConnection();
			if(conn == null)
			{
				return -1;//connect db error.				
			}
			stmt = conn.createStatement();
			rsTemp = stmt.executeQuery(strC);
			if(rsTemp.next())
			{
				return rsTemp.getInt("countnumber");
			}
			else
			{
				return -1;
			}				
		}
		catch (Exception ex) 
		{
			return -1;//system error.
		} finally 
		{
			if (rsTemp != null) 
			{
				try 
				{
					rsTemp.close();
				} 
				catch (Exception ex) 
				{
				}
			}

			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (Exception ex) 
				{
				}
			}
			
			if (conn != null) 
			{
				try 
				{
					conn.close();
				} 
				catch (Exception ex) 
				{
				}
			}
		}
	}		
	
}
