/*
 * Runs a repeating background check, every 30 seconds by default, that cleans up a data
 * replication task once it has timed out. One shared instance is handed out by getInstance, which
 * also stores the listener used to look up server names. start schedules that instance on a single
 * static Timer the first time and afterwards only sets timer_flag, which stop clears. When
 * TaskStatusMgr.m_rptask has timed out with status 3 or 4, run releases the sync lock, sets the
 * remote server's status to 4, clears the task, logs the failure and resets the marker columns in
 * LOGRECORDSTABLE.
 */
package jcc.manager;

import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

import jcc.auth.AD4Servlet;
import jcc.loglib.LogInfo;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class WaitDateTimer extends  TimerTask
{
	private boolean timer_flag = false;
	private boolean fw_flag = false;
	private int icount = 0;
	private static Timer timer ;
	public static long CHECK_PERIOD = 30000;
	private static MainEventListener listener;
	private static WaitDateTimer waittimemonitor = new WaitDateTimer();

	public void fwstart()
	{
		fw_flag = true;
	}
	public void fwstop()
	{
		fw_flag = false;
	}
		
	/**
	 * A TimerTask can be scheduled only once, so later calls reuse the existing Timer and just
	 * re-enable the check; the first run comes CHECK_PERIOD ms after the first call.
	 */
	public void start()
	{
		if (timer != null )
		{
			timer_flag = true;
		}
		else
		{
			timer = new Timer();
			timer.schedule(this,CHECK_PERIOD, CHECK_PERIOD);
			timer_flag = true;
		}
	}
	/**
	 * The timer keeps firing after stop; run just skips the replication check while timer_flag is
	 * false.
	 */
	public void stop()
	{
		if(timer != null )
		{
			timer_flag = false;
		}
	}
	
	public static WaitDateTimer getInstance(MainEventListener listener)
	{
		WaitDateTimer.listener = listener;
		return waittimemonitor;
	}
	
	public void run() 
	{
		icount++;
		if (timer_flag)
		{
			if (TaskStatusMgr.m_rptask != null) 
			{
				synchronized(TaskStatusMgr.m_rptask)
				{
					if (TaskStatusMgr.isTimeOut()) 
					{
						if(TaskStatusMgr.m_rptask.getTaskStatus() == 4 ||
							TaskStatusMgr.m_rptask.getTaskStatus() == 3)
						{
							// The unlock and status update come first, and a failure in them is
							// ignored so logging and the flag reset still run.
							try
							{
								LockManager.getInstance().UnlockService(LockManager.Lock_S_DBSync);
								TaskDBsync.getInstance().setSrvstatus(TaskStatusMgr.m_rptask.getRemoteID(), 4);
							}
							catch(Exception e)
							{

							}
							try
							{
								String str = "";
								String temp = "";
								String RemoteIP = "";
								
								// The IDs and IP are copied out before m_rptask is cleared, since
								// the log and flag steps below still need them.
								String SrcSvrID = TaskStatusMgr.m_rptask.getServerID();
								String DestSvrID = TaskStatusMgr.m_rptask.getRemoteID();
								RemoteIP = TaskStatusMgr.m_rptask.getRemoteIP();
								TaskStatusMgr.m_rptask = null;
								LogInfo log = new LogInfo();
								
								str = listener.t2cGetCCServerInfo(SrcSvrID).getServerName();
								log.addParameters(str,0);
								str = listener.t2cGetCCServerInfo(DestSvrID).getServerName();
								log.addParameters(str,0);
								log.addParameters(RemoteIP,0);								
								log.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,log.mParameters);
								
								temp = DestSvrID;

								// On a server whose role is 1 the marked rows get RCRDID reset;
								// otherwise the marker prefix is stripped from TRAPOTHEROIDS.
								if(AD4Servlet.getInstance().getThisSrv().getRole() == 1)
								{
									setSlaveLogFlag(false);
								}
								else
								{
									setMasterLogFlag(false,temp);
								}

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}		
		}
		
		if (fw_flag && TaskStatusMgr.getTaskStatus("FIRMWARERP") != null)
		{						
			if (TaskStatusMgr.isTimeOut()) 
			{
				if(TaskStatusMgr.m_rptask.getTaskStatus() != 4)
				{
					if (TaskStatusMgr.m_rptask.getTaskStatus() == 3) 
					{

					}
				}
			}		
		}
			
		
	}
	//set label for tag after data sync;
	private void setMasterLogFlag(boolean iFlag,String dstID)
	{
		DBConn conn = null;
		Statement stmt = null;
		try
		{
			conn = DBConnPool.getConnection();			
			stmt = conn.createStatement();
			if (iFlag)
			{
				// SUBSTR from position 11 drops the 10-character marker TTEEMMPPID, and the
				// destination ID plus a comma is appended, with single quotes in the ID doubled
				// for the SQL literal; for example TTEEMMPPIDA1, with ID B2 becomes A1,B2,.
				String str = "update LOGRECORDSTABLE set TRAPOTHEROIDS = SUBSTR(TRAPOTHEROIDS,11) || '" + String.valueOf(dstID).replace("'", "''") + ",' " + " where TRAPOTHEROIDS like 'TTEEMMPPID%' ";				
				stmt.execute(str);
			}		
			else
			{
				String str = "update LOGRECORDSTABLE set TRAPOTHEROIDS = SUBSTR(TRAPOTHEROIDS,11) " + " where TRAPOTHEROIDS like 'TTEEMMPPID%' ";				
				stmt.execute(str);
			}		
			stmt.close();
			conn.close();			
		}
		catch (Exception ex1)
		{
			// On failure the statement and connection are closed quietly and the error is not
			// reported.
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}catch (Exception exstmt)
				{
				}
			}
			
			if (conn != null)
			{
				try
				{
					conn.close();
				}catch (Exception exconn)
				{
				}
			}
		}
	}
	
	/**
	 * Rows marked with RCRDID 1 become 2 when iFlag is set and 0 otherwise.
	 */
	private void setSlaveLogFlag(boolean iFlag)
	{
		DBConn conn = null;
		Statement stmt = null;
		try
		{
			conn = DBConnPool.getConnection();
			
			stmt = conn.createStatement();
			if (iFlag)
			{
				String str = "update LOGRECORDSTABLE set RCRDID = 2 " + " where RCRDID = 1 ";
				
				stmt.execute(str);
			}		
			else
			{
				String str = "update LOGRECORDSTABLE set RCRDID = 0 " + " where RCRDID = 1 ";
				
				stmt.execute(str);
			}		
			stmt.close();
			conn.close();			
		}
		catch (Exception ex1)
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}catch (Exception exstmt)
				{
				}
			}
			
			if (conn != null)
			{
				try
				{
					conn.close();
				}catch (Exception exconn)
				{
				}
			}
		}
	}
}
