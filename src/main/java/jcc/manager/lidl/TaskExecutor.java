/*
 * Polls the lidltask table on its own thread about every 30 seconds, takes the earliest overdue
 * task and marks it running, then works out the task's device IPs by region or by an explicit
 * device list. For each online device whose model is supported and whose config file exists, it
 * runs a restorecfg job on a thread pool. Per-device dsfile updates are collected in list_sql, and
 * writetaskresult commits them together with the task's final status. RunOneTask resets list_sql
 * and lastruntime for each task, and TaskManage.lock_modifytask is held only while the task is
 * chosen and marked. Each pass also deletes _tmp files older than 24 hours.
 */
package jcc.manager.lidl;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jcc.loglib.lidl.devicesource.DeviceInfo;
import jcc.loglib.lidl.devicesource.DeviceManagerFile;
import jcc.loglib.lidl.devicesource.RegionInfo;
import jcc.loglib.lidl.lidlHandler;
import jcc.loglib.lidl.task.TaskInfo;
import jcc.loglib.lidl.task.TaskManage;
import jcc.loglib.lidl.utils.LDLogger;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.DeviceInformation;
import jcc.manager.MainEventListener;

public class TaskExecutor extends Thread{
	/**
	 * Only read here; it is passed to writetaskresult, where a negative value would record task
	 * status 4 and anything else status 3.
	 */
	private int errorcode = 0;
	/**
	 * A model must equal one of these names exactly to use the first restore type.
	 */
	public final static String[] m_Supported_devModel_1 = new String[]{"KH1508Ai","KH1516Ai"};//first restore type
	/**
	 * Models starting with this prefix use the second restore type.
	 */
	public final static String[] m_Supported_devModel_2 = new String[]{"F:KHL#"};//second restore type
	/**
	 * Appended to the task file path to find the newer command file; if that file exists, restore
	 * type 2 is chosen.
	 */
	public final static String _V2017 = "_V2017";//Command FILE IDENTIFY
	public final static String _tmp = "_tmp";//Temp File
	private final static int Error_FileInvalid = -1;
	private final static int Error_DatabaseException = -2;
	private MainEventListener listener = null;
	
	/**
	 * The login result is cached across tasks, so login runs again only while the stored value is
	 * still negative.
	 */
	private int USERID = -1;   //task user login ID
	/**
	 * Holds the dsfile UPDATE statements gathered during one task; writetaskresult runs them in
	 * the same transaction as the task status update.
	 */
	private List<String> list_sql = new ArrayList<String>();
	/**
	 * Set when the task is marked running and written to LASTTIME; it stays empty if no task was
	 * found.
	 */
	private String lastruntime = "";
	
	private Class currentClass = new Object(){}.getClass().getEnclosingClass();
	
	/**
	 * Sets the listener on this object and on restorecfg's static field so restore jobs can reach
	 * it, then starts the polling loop on a new thread that wraps this object.
	 */
	public TaskExecutor(MainEventListener l)
	{
		listener = l;
		restorecfg.listener = l;
		new Thread(this).start();
	}
	
	/**
	 * Doubles single quotes for use inside an SQL string literal, e.g. O'Hare becomes O''Hare; a
	 * null argument becomes the text "null".
	 */
	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * The zero-padded, millisecond-precision format lets the query compare the result with
	 * nexttime as a string.
	 */
	private String GetCurrentTimeString()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return fmt.format(new Date());
	}
	
	/**
	 * Runs at most one due task per call and returns -1 on every path; run() ignores the value.
	 */
	private int RunOneTask(DBConn conn)
	{
		// Clearing the per-task state here keeps a previous task's statements out of this task's
		// result.
		lastruntime = "";
		list_sql = new ArrayList<String>();
		boolean lock = false;
		TaskInfo currtaskinfo = null;
		int find = 0;
		int result = -1;
		Statement stat = null;
		
		try
		{
			if(conn != null)
		    {
				stat = conn.createStatement();
				// Holding the lock from SELECT to UPDATE stops other task modifiers from changing
				// the row in between.
				TaskManage.lock_modifytask.lock();
				lock = true;
				String time = GetCurrentTimeString();
				
				String strsql = " select * from lidltask where  nexttime is not NULL and nexttime < '" + time + "' order by nexttime ASC  FETCH FIRST ROW ONLY";
				ResultSet rs = stat.executeQuery(strsql);
				// This placeholder is not null, so the finally block checks for a positive ID
				// before recording anything.
				currtaskinfo = new TaskInfo("");
			    if (rs.next())
			    {
		    		currtaskinfo = new TaskInfo(rs);
		    		find = 1;
			    }
			    rs.close();
			    
			    int updated = -1;
			    if(find == 1)
			    {
				    // taskstatus 1 marks the task running. The passed connection is then committed
				    // and closed, which is why run() opens a new one on the next pass.
				    updated = stat.executeUpdate("update lidltask set taskstatus = 1 where taskid = " + currtaskinfo.GetTaskID());
					stat.close();
					conn.commit();
					conn.close();
					lastruntime = TaskManage.GetCurrentTimeString();
			    }
			    
			    // The lock is released before the slow restore work so other task edits are not
			    // blocked.
			    TaskManage.lock_modifytask.unlock();
			    lock = false;
			    
			    if(updated > 0)
			    {
			    	String fullpath = currtaskinfo.GetTaskFilePath();
			    	// Keeps only the part after the last separator, with quotes doubled, e.g.
			    	// cfg/shop's.cfg becomes shop''s.cfg.
			    	String filename = fullpath.substring(fullpath.lastIndexOf(File.separator) + 1).replace("'", "''");
			    	//run one task
			    	HashMap<String, DeviceInformation> map = listener.getOnlineDeviceIPMap();
			    	//devip -> isexclude
			    	HashMap<String, Integer> devip = getIPs(currtaskinfo);
			    	LDLogger.log(currentClass, 3, "Online device were : " + map.size());
			    	LDLogger.log(currentClass, 3, "Task include device were : " + devip.size());
			    	
			    	// The pool gets five threads per processor; with 4 processors, up to 20
			    	// restores run at once.
			    	ExecutorService pool = Executors.newFixedThreadPool((Runtime.getRuntime().availableProcessors() * 5));
					CompletionService<String> pools = new ExecutorCompletionService<String>(pool);
					if(USERID < 0)USERID = listener.t2cUserLogin("TaskUser", "password");
					
					int runcnt = 0;
					for(Map.Entry<String, Integer> entry : devip.entrySet())
					{
						String ip = entry.getKey();
						int isexclude = entry.getValue();
						// Only region tasks with the exclude flag set skip IPs that getIPs marked
						// with 1.
						if(currtaskinfo.GetTaskType() == 1 && currtaskinfo.GetExcludeFlag() == 1 && isexclude == 1)
						{
							continue;//excluded device for model type
						}
						if(map.containsKey(ip))//check device status online
						{
							String modelname = map.get(ip).getModelName();
							int modelflag = 0;
							int currrestoretype = 0;
							if(modelname.equals(m_Supported_devModel_1[0]) || modelname.equals(m_Supported_devModel_1[1]))
							{
								modelflag = 1;
							}
							else if(modelname.startsWith(m_Supported_devModel_2[0]))
							{
								modelflag = 2;
							}
							// Type-1 models need the base file, which gives restore type 1. Type-2
							// models prefer the _V2017 file (type 2) and fall back to the base
							// file (type 1). Anything else leaves 0.
							if(modelflag == 1)
							{
								//Check File Exist
								String devfilepath = currtaskinfo.GetTaskFilePath();
								File fildfile = new File(devfilepath);
								if(fildfile.exists())
								{
									currrestoretype = 1;
								}
							}
							else if(modelflag == 2)
							{
								//Check File Exist
								String devfilepath = currtaskinfo.GetTaskFilePath() + _V2017;
								File newfilev2017 = new File(devfilepath);
								if(newfilev2017.exists())
								{
									currrestoretype = 2;
								}
								else
								{
									String devfilepath1 = currtaskinfo.GetTaskFilePath();
									File newfilev10 = new File(devfilepath1);
									if(newfilev10.exists())
									{
										currrestoretype = 1;
									}
								}
							}
							if(currrestoretype > 0)
							{
								restorecfg restorerun =  new restorecfg(currtaskinfo,map.get(ip), USERID, currrestoretype);
								if(!pool.isShutdown())
								{
									pools.submit(restorerun);
									LDLogger.log(currentClass, 3, "Online try to restore, TaskName : " + currtaskinfo.GetTaskName() + " TaskID : " + currtaskinfo.GetTaskID() + " Device IP : " + ip);
									++runcnt;
								}
							}
							else
							{
								// An online device with an unsupported model or a missing file
								// gets status 2, the same status recorded for offline devices.
								list_sql.add("update dsfile set devstatus = " + 2 + ",taskid = " + currtaskinfo.GetTaskID() + ",filename = '" + filename + "' where devip = '" + sqlText(ip) + "' ");
								LDLogger.log(currentClass, 3, "Offline device generate FAIL status, TaskName : " + currtaskinfo.GetTaskName() + " TaskID : " + currtaskinfo.GetTaskID() + " Device IP : " + ip);
								LDLogger.log(getClass(), 0, " Device IP : " + ip + " Could not replicate device's configuration " + "because device was offline. TaskName : " + currtaskinfo.GetTaskName());
							}
						}
						else
						{
							list_sql.add("update dsfile set devstatus = " + 2 + ",taskid = " + currtaskinfo.GetTaskID() + ",filename = '" + filename + "' where devip = '" + sqlText(ip) + "' ");
							LDLogger.log(currentClass, 3, "Offline device generate FAIL status, TaskName : " + currtaskinfo.GetTaskName() + " TaskID : " + currtaskinfo.GetTaskID() + " Device IP : " + ip);
							LDLogger.log(getClass(), 0, " Device IP : " + ip + " Could not replicate device's configuration " + "because device was offline. TaskName : " + currtaskinfo.GetTaskName());
						}
					}
					// Exactly runcnt results are taken, one per submitted job; take() blocks until
					// the next one finishes.
					for(int z=0;z<runcnt;++z)
					{
						try
						{
							Future<String> future = pools.take();
							String str = future.get();
							// Field 0 is the device IP and field 3 the status. A non-integer
							// status is logged and gets no dsfile row, and so does a job whose
							// get() throws.
							String[] restr = str.split(",");
							if(!restr[3].trim().matches("-?\\d+"))
							{
								LDLogger.log(currentClass, 0, "Invalid restore status for Device IP : " + restr[0]);
								continue;
							}
							list_sql.add("update dsfile set devstatus = " + restr[3].trim() + ",taskid = " + currtaskinfo.GetTaskID() + ",filename = '" + filename + "' where devip = '" + sqlText(restr[0]) + "' ");
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					}
					pool.shutdown();
			    }
		    }
		}
		catch(Exception e)
		{
			// Errors are logged and resources closed here, but the finally block still records a
			// result for any task with a positive ID.
			LDLogger.log(currentClass, 0, e.getMessage());
			try{if(stat != null) stat.close();}catch(Exception e1){}
			try{if(conn != null) conn.close();}catch(Exception e1){}
		}
		finally
		{
		    if(lock)
		    {
		    	try{TaskManage.lock_modifytask.unlock();}catch(Exception e){}//ERROR UNLOCK LOCK
		    }
		    try{if(stat != null) stat.close();}catch(Exception e){}
		    if(currtaskinfo != null && currtaskinfo.GetTaskID() > 0)
		    {
			    if(writetaskresult(currtaskinfo.GetTaskID(), errorcode, list_sql) < 0)
			    {
			    	LDLogger.log(currentClass, 3, "Record task " + currtaskinfo.GetTaskName() + " run result failed" + errorcode);
			    }
		    }
		}
		return result;
	}
	
	/*
	 * 100 task record succ done
	 * -1 task record fail done
	 */
	private int writetaskresult(long taskid, int result, List<String> list_sql)
	{
		// In one transaction, clears nexttime so the task is not picked again, sets status 4 for a
		// negative result and 3 otherwise, stores LASTTIME, then runs each collected statement.
		// Any exception skips the commit and returns -1.
		int ret = -1;
		DBConn conn = null;
		Statement stat = null;
		try
		{
			conn = DBConnPool.getConnection();
			if(conn != null)
			{
				conn.setAutoCommit(false);
				stat = conn.createStatement();
				int updateresult = 0;
				int status = 0;
				if(result < 0)
				{
					status = 4;
				}
				else
				{
					status = 3;
				}
				updateresult = stat.executeUpdate("update lidltask set nexttime = null,taskstatus = " + status + ",LASTTIME = '" + lastruntime + "' where taskid = " + taskid);
				for(String strsql : list_sql)
				{
					updateresult = stat.executeUpdate(strsql);
					LDLogger.log(currentClass, 3, "Execute Result SQL : " + strsql);
				}
				stat.close();
				conn.commit();
				ret = 100;
			}
		}
		catch(Exception e)
		{
			LDLogger.log(currentClass, 0, e.getMessage());
		}
		finally
		{
			try{if(stat != null) stat.close();}catch(Exception e){}
			try{if(conn != null) conn.close();}catch(Exception e){}
		}
		return ret;
	}
	/*
	 * HashMap<String(IP), Integer(is exclude)>
	 */
	private HashMap<String, Integer> getIPs(TaskInfo t)
	{
		// The exclude value comes from TaskManage.GetDeviceStatusMap, defaulting to 0. Task types
		// other than 1 and 2 yield an empty map, and any exception is swallowed, returning
		// whatever was collected so far.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		DBConn conn = null;
		Statement stat = null;
	    String recszname = "";
	    boolean wholenet = false;
		try{
			
			HashMap<String, Integer> tasklockIPmap = TaskManage.GetDeviceStatusMap(t);
			
			switch(t.GetTaskType())
			{
			case 1:
				HashMap<Long, RegionInfo> rm = RegionInfo.GetRegionIDList();
				if(rm.containsKey(t.GetTaskRegion()) == true)
    			{
			    	recszname = rm.get(t.GetTaskRegion()).GetRegionName();
    			}
			    else if(t.GetTaskRegion() == -5L){wholenet = true;}
			    else
			    {
			    	return map;//invalid region
			    }
				List<DeviceInfo> dm = DeviceManagerFile.GetDeviceCollection();
				for(DeviceInfo di : dm)
				{
					if(di.GetRegion().equalsIgnoreCase(recszname) || wholenet)
					{
						if(tasklockIPmap.containsKey(di.GetIP()))
						{
							map.put(di.GetIP(), tasklockIPmap.get(di.GetIP()));
						}
						else
						{
							map.put(di.GetIP(), 0);
						}
					}
				}
				break;
			case 2:
				// Joining DMFILE limits the result to task devices that also have a DMFILE row.
				String strsql = "select LIDLTASKDEV.DEVIP from LIDLTASKDEV inner join DMFILE";
				strsql += " on LIDLTASKDEV.DEVIP = DMFILE.DEVIP";
				strsql += " where LIDLTASKDEV.TASKID = "+t.GetTaskID();
				conn = DBConnPool.getConnection();
				stat = conn.createStatement();
				ResultSet rs = stat.executeQuery(strsql);
				while(rs.next())
				{
					String ip = rs.getString(1);
					if(tasklockIPmap.containsKey(ip))
					{
						map.put(ip, tasklockIPmap.get(ip));
					}
					else
					{
						map.put(ip, 0);
					}
				}
				rs.close();
				break;
			}
		}
		catch(Exception e)
		{
		}
		finally{
			try{if(stat != null)stat.close();}catch(Exception e){}
			try{if(conn != null)conn.close();}catch(Exception e){}
		}
		return map;
	}
	
	@Override
	public void run()
	{
		DBConn conn = null;
		while(true)
		{
			long timestart = System.currentTimeMillis();
			try
			{
				// A new connection is fetched whenever RunOneTask has closed the previous one,
				// which it does after marking a task.
				if(conn == null || conn.isClosed())conn = DBConnPool.getConnection();
				if(conn != null){
					RunOneTask(conn);
				}
			
				//clear tmp file
				String filepath = lidlHandler.lidlfilepath();
				File fol = new File(filepath);
				if(fol.exists() && fol.isDirectory())
				{
					for(File file : fol.listFiles())
					{
						if(file.isFile())
						{
							if(file.getName().endsWith(_tmp))
							{
								long filelastModified = file.lastModified();
								// 1000*60*60*24 = 86,400,000 ms, so only _tmp files unmodified for
								// over a day are deleted.
								if(System.currentTimeMillis() - filelastModified > (1000L * 60L * 60L * 24L))
								{
									file.delete();//delete file older 24H
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
			}
			
			long timeused = System.currentTimeMillis() - timestart;
			// Sleeps out the rest of a 30-second period, e.g. a 12 s pass sleeps 18 s; a pass
			// longer than 30 s starts the next one immediately.
			if(timeused < 30000L)
			{
				try{Thread.sleep(30000L - timeused);}catch(Exception e){}
			}
		}
	}
}
