/*
 * Tracks a database synchronisation pass across peer servers as a singleton: resetSrvID registers
 * server ids, Startthis marks the pass running and starts a thread, and run walks the registered
 * servers one at a time, storing each outcome in m_srvMap as an SrvST code that getSrvstatus
 * reports. For each server it checks that the server is online and known to the authentication
 * config, locks it for sync, then waits for TaskStatusMgr's replication task to start for that
 * server and finish. The master sync lock is released and the status returns to idle after the
 * loop or an exception.
 */
package jcc.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jcc.auth.AD4Manager;

public class TaskDBsync extends Thread {
	//任务状态管理
	public final static int ThisST_Idle = 0; 		//空闲
	public final static int ThisST_Runging  = 1;	//运行
	private int m_thisST = ThisST_Idle;				//自身同步状态
	
	//同步线程时间(秒),主要是防止在主同步线程超时所有的锁定,防止死锁
	public static final int This_watchdogTime= 120;	
		
	//定义子服务同步状态
	public static final int SrvST_nofound 	= -1;	//找不到对应的同步结点
	public static final int SrvST_waiting	= 0;	//需要等待
	public static final int SrvST_offline 	= 1;	//对其他服务调用失败,即服务离线
	public static final int SrvST_error		= 2;	//错误
	public static final int SrvST_refused	= 3;	//锁定失败
	public static final int SrvST_failed	= 4;	//同步失败
	public static final int SrvST_start		= 5;	//开始启动同步
	public static final int SrvST_runing	= 6;	//继续同步
	public static final int SrvST_finished	= 7;	//同步完成
	
	/**
	 * Server id to SrvST code; ids not registered report SrvST_nofound and setSrvstatus ignores
	 * them.
	 */
	private HashMap<String,Integer> m_srvMap = new HashMap<String,Integer>();
	private static TaskDBsync m_this=new TaskDBsync();
	public static TaskDBsync getInstance()
	{
		return m_this;
	}
	
	//获得对应 自身/子服务的 状态
	public synchronized int getstatus()
	{
		return m_thisST;
	}	
	public synchronized int getSrvstatus( String ID )
	{
		if(m_srvMap.get(ID)!=null)
		 return m_srvMap.get(ID);
		else
		 return SrvST_nofound;
	}
	
	//重置服务
	public synchronized void resetSrvID( String[] Srvs)
	{	
	  int size = Srvs.length;
	  m_srvMap = new HashMap<String,Integer>();
	  for(int i=0;i<size;i++)
	  {
		  // New ids start at 0, the same value as SrvST_waiting; the map is replaced rather than
		  // cleared, so earlier results are lost.
		  m_srvMap.put(Srvs[i], ThisST_Idle);	  
	  } 
	}
	
	//设定服务状态
	public synchronized void setSrvstatus( String ID, int status )
	{
		if(m_srvMap.get(ID)!=null)
		 m_srvMap.put(ID,status);
	}
	
	//启动数据同步
	public synchronized void Startthis()
	{
	  m_thisST = ThisST_Runging;
	  new Thread(this).start();
	}
	
	public void run() {
		LockManager locker = LockManager.getInstance();
		try
		{
			ServletUser sElems = ServletUser.getInstance();
			Iterator it= m_srvMap.entrySet().iterator();	
			while(it.hasNext())
			{
				// Renewed before each server, so the master lock's watchdog gets a fresh 120
				// seconds per server.
				locker.ResetLockWatchdog(LockManager.Lock_M_DBSync, This_watchdogTime);	
			    Map.Entry entry=(Map.Entry)it.next();	
			    String master_id = (String)entry.getKey();
			    // Only a first status element of 1 counts as online.
			    int request_statu = sElems.GetCCServerStatus(-1, master_id)[0];
			    
			    //假设服务离线了
			    if(request_statu!=1)
			    {
			      m_srvMap.put(master_id,SrvST_offline);
			      continue;
			    }
			    
				//如果节点mater_id与本节点存在通讯问题,则设定其状态
				if(AD4Manager.getInstance().getAServinfo(
						Main.getInternalConfig().m_AuthSvrConfig, master_id)==null)
				{
					m_srvMap.put(master_id,SrvST_error);
					continue;
				}
				
				//锁定slave节点
				try
				{
					//返回1表示锁定成功
					if (locker.LockSlave4DBSync( master_id, LockManager.Lock_S_DBSync, 60 )!=1)
					{
						m_srvMap.put(master_id,SrvST_refused);
						continue;
					}
					
					m_srvMap.put(master_id,SrvST_start);
					
					int waittime = 0;
					// Polls once a second, at most 15 times, for the replication task to leave
					// idle; if it is still idle afterwards the server is marked failed.
					while(TaskStatusMgr.replicatetaskisidle() && waittime<15)
					{
					  waittime = waittime+1;
					   try{ Thread.sleep( 1000 ) ;}catch( Exception e ){}
					}
					
					if(TaskStatusMgr.replicatetaskisidle() && waittime >= 15 )
					{
						m_srvMap.put(master_id,SrvST_failed);
						continue;
					}

					if(!TaskStatusMgr.replicatetaskisidle())
					{
						TaskReplicater replicatetask = TaskStatusMgr.getReplicateTask() ;
						String repid = replicatetask.getRemoteID();
						// A replication running for a different server fails this one instead of
						// waiting for it.
						if( !repid.equalsIgnoreCase( master_id ) )
						{
							m_srvMap.put(master_id,SrvST_failed);
							continue;
						}
						m_srvMap.put(master_id,SrvST_runing);
					}
					// Blocks with no time limit until the replication task goes idle.
					while(!TaskStatusMgr.replicatetaskisidle())
					{
						try{ Thread.sleep( 1000 ) ;}catch( Exception e ){}
					}
				}
				catch (Exception e)
				{
				   m_srvMap.put(master_id,SrvST_failed);
				}
			}
		}
		catch (Exception e)
	    {
		
	    }
		// Reached after the loop or any exception, releasing the master lock before the status
		// returns to idle.
		locker.UnlockService(LockManager.Lock_M_DBSync);
		m_thisST = ThisST_Idle;
		//释放自身资源
	}

}
