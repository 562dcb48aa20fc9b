/*
 * Keeps at most one service lock at a time, keyed by operation code, and coordinates it with a
 * master, slave or other server over HTTPS. Each lock method first records the lock in
 * serverlocks. Some then ask a remote server for permission and remove the entry again when it is
 * refused. A Timer started by start acts as a watchdog: every three seconds it counts down each
 * lock's remaining seconds and drops any that run out, unless ResetLockWatchdog refills them. init
 * must supply the listener and local server id before any lock call that uses them.
 */
package jcc.manager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jcc.loglib.LogInfo;

public class LockManager extends TimerTask 
{
	/**
	 * The lock codes are distinct powers of two, and each is used on its own as the map key for
	 * one lock.
	 */
	public static int Lock_Idle = 0;
	public static int Lock_LocalDB = 0x01;
	public static int Lock_M_DBSync= 0x02;
	public static int Lock_S_DBSync = 0x04;
	public static int Lock_S_Register = 0x08;
	public static int Lock_S_ChangeRole = 0x10;
	
	/**
	 * Passed to initPostConnection for every remote permission request.
	 */
	public static int Read_Timeout = 10000;
	
	private MainEventListener listener;
	/**
	 * Inner monitor for serverlocks; the timer thread takes only this lock, so every map access in
	 * the public methods also goes through it.
	 */
	private Object lockobj;
	/**
	 * Maps an Integer opCode to its LockInfo; the lock methods refuse to add an entry when one
	 * exists, so it holds zero or one entry.
	 */
	private HashMap serverlocks;
	private Timer timer;
	private String szLocalSVID;
	/**
	 * Watchdog period in milliseconds; selfcheckLocks also subtracts it, converted to seconds,
	 * from each lock's lockTime.
	 */
	private static long CHECK_PERIOD = 3 * 1000;
	
	private static LockManager lockmanager = new LockManager();
	public static LockManager getInstance(){ return lockmanager; }

	public LockManager()
	{
		lockobj = new Object();
		serverlocks = new HashMap();
		szLocalSVID = "";
	}
	
	public void init(MainEventListener e, String id)
	{
		listener = e;
		szLocalSVID = id;
	}
	
	/**
	 * Cancels any earlier timer so a restart never leaves two watchdogs counting down the same
	 * locks; the first check runs one period after start.
	 */
	public void start()
	{
		if(timer != null)
			timer.cancel();
		
		timer = new Timer();
		timer.schedule(MyUtils.newTimerTask(this), CHECK_PERIOD, CHECK_PERIOD);
	}
	
	public void stop()
	{
		if(timer != null)
			timer.cancel();
	}
	
	@Override
	public void run() 
	{
		// Exceptions from the check are logged here and not rethrown to the timer.
		try
		{
			selfcheckLocks();
		}
		catch(Exception e)
		{
			DebugCenter.putDebug("Exception in LockManager Running Timer ......", 2);
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops each lock whose lockTime is already zero or less, and counts the rest down by one
	 * period in seconds.
	 */
	private void selfcheckLocks()
	{
		LockInfo lockinfo;
		Integer opCode;
		Object[] vals;
		synchronized(lockobj)
		{
			if(serverlocks.size() == 0)
				return;
			
			// Works on an array copy so removing an expired entry inside the loop does not disturb
			// the iteration. Example: lockTime 10 becomes 7, 4, 1, then -2 on the fourth tick, and
			// the lock is dropped on the fifth, about 15 seconds after it was set.
			vals = serverlocks.values().toArray();
			for(int i=0; i<vals.length; i++)
			{
				lockinfo = (LockInfo)vals[i];
				if(lockinfo.lockTime <= 0)
				{
					opCode = new Integer(lockinfo.opCode);
					serverlocks.remove(opCode);
					DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Lock expired without unlock, opCode = " + lockinfo.opCode , 1);
				}
				else
				{
					// The cast applies to CHECK_PERIOD before the division, giving 3000 / 1000 = 3
					// seconds per tick.
					lockinfo.lockTime -= (int)CHECK_PERIOD/1000;
				}
				
			}
		}		
	}
	
	/**
	 * Takes the single lock for opCode and returns 0 when any lock is already held. Lock_LocalDB
	 * and a running local master need nothing more and return 1. Otherwise the master is asked,
	 * and its reply code is returned, with the entry removed when that code is zero or less. With
	 * no master online, the two DBSync codes release the entry and fail, while any other code
	 * keeps the lock and returns 1.
	 */
	public synchronized int LockService(int opCode, int lockTime)
	{
		ExchangeServerInfo masterinfo;
		LockInfo info = new LockInfo();
		Integer id;
		int ret;
		
		id = new Integer(opCode);
		
		synchronized(lockobj)
		{
			if(serverlocks.size() > 0)		//already locked
				return 0;
						
			info.lockID = szLocalSVID + "-" +opCode;
			info.opCode = opCode;
			info.lockTime = lockTime;
			info.localSVID = szLocalSVID;
			info.remoteSVID = szLocalSVID;
			serverlocks.put(id, info);
		}
		if(opCode == Lock_LocalDB)
		{
			DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to lock local service, lockTime=" 
					+ lockTime + "s, opCode = " + opCode , 2);
			return 1;
		}
		else if(listener.isLocalMasterRunning())
		{
			DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to lock local Master lockTime=" 
					+ lockTime + "s, opCode = " + opCode , 2);
			return 1;
		}
		else
		{
			masterinfo = listener.getMasterServerInfo();
			if(masterinfo != null)
			{
				ret = askRemoteLockPermission(masterinfo,  opCode,  lockTime);
				
				// info is the same object stored in the map, so this records the master as the
				// held lock's remote side.
				info.remoteSVID = masterinfo.m_ID;
				if(ret <= 0)
				{
					synchronized(lockobj)
					{
						serverlocks.remove(id);
					}
				}
				//lock successfully
				if(ret > 0)
					DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to lock local & remote service, lockTime=" 
							+ lockTime + ", opCode = " + opCode , 2);	
				
				return(ret);
			}
			else
			{
				if((opCode == Lock_S_DBSync) || (opCode == Lock_M_DBSync))
				{
					DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": No online master server while trying to lock master for database synchronization, opCode = " + opCode , 2);
					synchronized(lockobj)
					{
						serverlocks.remove(id);
					}
					return 0;
				}
				else
				{
					DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": No online master server while trying to lock master for server change role, opCode = " + opCode , 2);
					return 1;
				}
			}
		}
	}
	
	/**
	 * Releases only the lock stored under this opCode and returns 1; returns 0 when none is held
	 * for it, leaving any other lock in place.
	 */
	public synchronized int UnlockService(int opCode)
	{
		LockInfo info = new LockInfo();
		Integer id;
		
		id = new Integer(opCode);
		
		synchronized(lockobj)
		{
			
			info = (LockInfo)serverlocks.get(id);
			if(info != null)
			{
				serverlocks.remove(id);
				DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to unlock, opCode = " + opCode , 2);
				return 1;
			}
			else
				return 0;
		}
	}
	
	/**
	 * Refills the countdown of every held lock to lockTime, whatever opCode is passed; opCode only
	 * appears in the log. Returns 0 when nothing is locked.
	 */
	public synchronized int ResetLockWatchdog(int opCode, int lockTime)
	{
		Object[] vals;
		
		synchronized(lockobj)
		{
			if(serverlocks.size() == 0)
			{
				DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Failed to reset lock watchdog, lockTime=" 
						+ lockTime + "s, opCode = " + opCode , 2);
				return 0;		//no lock
			}
			
			vals = serverlocks.values().toArray();
			for(int i=0; i< vals.length; i++)
			{
				((LockInfo)vals[i]).lockTime = lockTime;
			}
		}
		DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Reset lock watchdog, lockTime=" 
				+ lockTime + "s, opCode = " + opCode , 2);
		return 1;
	}
	
	/**
	 * Extends an already held lock to the online server svrID. Returns 0 when no lock is held or
	 * that server is not online. Otherwise it returns that server's reply code, and on a positive
	 * reply records svrID as the lock's remote side.
	 */
	public synchronized int LockSlave4DBSync(String svrID, int opCode, int lockTime)
	{
		LockInfo info = new LockInfo();
		ExchangeServerInfo slaveinfo;
		int ret = 0;
		synchronized(lockobj)
		{
			if(serverlocks.size() == 0)
				return 0;
			
			// With at most one entry in the map, the first value is the held lock.
			info = (LockInfo)serverlocks.values().toArray()[0];
		}
		
		slaveinfo = listener.i2cGetOnlineCCServerInfo(svrID);
		if(slaveinfo != null)
		{
			ret = askRemoteLockPermission(slaveinfo, opCode, lockTime);
			if(ret > 0)
			{
				info.remoteSVID = svrID;
	    		DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to lock remote Slave for DBSync, lockTime=" 
	    				+ lockTime + "s, opCode = " + opCode , 2);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns 1 only when a lock exists for opCode and its recorded remote side equals remoteSVID;
	 * a null argument gives 0.
	 */
	public synchronized int VerifyLockService(String remoteSVID, int opCode)
	{
		LockInfo info = new LockInfo();
		Integer opcode;
		
		opcode = new Integer(opCode);
		synchronized(lockobj)
		{
			info = (LockInfo)serverlocks.get(opcode);
			if(info == null)
			{
				return 0;
			}
		}
		
		if(info.remoteSVID.equals(remoteSVID))
		{
			return 1;
		}
		else
			return 0;
	}
	
	/**
	 * Follows LockService's steps under the fixed code Lock_S_Register, but asks a server given by
	 * address and port instead of the master, and marks the remote side as UNKNOWN.
	 */
	public synchronized int LockService4Register(String remoteServerIP, int remoteServerPort, int lockTime)
	{
		LockInfo info = new LockInfo();
		Integer id;
		int ret;
		int opCode = Lock_S_Register;
		
		id = new Integer(opCode);
		
		synchronized(lockobj)
		{
			if(serverlocks.size() > 0)		//already locked
				return 0;
						
			info.lockID = szLocalSVID + "-" +opCode;
			info.opCode = opCode;
			info.lockTime = lockTime;
			info.localSVID = szLocalSVID;
			info.remoteSVID = szLocalSVID;
			serverlocks.put(id, info);
		}
		
		ret = askRemoteLockPermission(remoteServerIP,  remoteServerPort,  opCode,  lockTime);

		info.remoteSVID = "UNKNOWN";
		if(ret <= 0)
		{
			synchronized(lockobj)
			{
				serverlocks.remove(id);
			}
		}
		//to register server successfully
		if(ret > 0)
			DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to lock remote service for registeration, lockTime=" 
					+ lockTime + "s, opCode = " + opCode , 2);	
		return(ret);
	}
	
	/**
	 * Posts a type=2 lock request to the server's notifier endpoint and returns its integer reply
	 * code. If no connection can be set up it returns 1, so callers go on as if permitted. An
	 * empty reply counts as refusal, except for Lock_S_ChangeRole, which is then allowed.
	 */
	private int askRemoteLockPermission(ExchangeServerInfo masterinfo, int opCode, int lockTime)
	{
		String sURL = "";
		UtilSend send;
		String ret = "";
		String m_IP = masterinfo.m_IP;
		int m_port = masterinfo.m_httpsport;
		String[] rets;
		int retcode;
		String szInfo;
		
		send = new UtilSend();
		
		if(m_IP.indexOf(":") > -1)
		{
				sURL = "https://[" + m_IP + "]" + ":" + m_port + "/ccadmin/notifier.srv";
		}
		else
		{
			sURL = "https://" + m_IP + ":" + m_port + "/ccadmin/notifier.srv";
		}
		
		if(send.initPostConnection(sURL, Read_Timeout) < 0)				//can't lock remote service
			return 1;
		
		//otherwise, send the lock request and wait for the reply of permission
		ret = send.postDataRemote("type=2" 
				+ "&svrid=" + masterinfo.m_ID 
				+ "&rmtsvid=" + szLocalSVID
				+ "&opcode=" + opCode 
				+ "&locktime=" + (lockTime + 10));
		
		// The request asks for lockTime plus 10 seconds, e.g. 30 is sent as locktime=40; an empty
		// string means no reply came back.
		if(ret.equals("")) 			//get no reply
		{
			DebugCenter.putDebug("Failed to get permission from remote server: " + sURL, 0);
			if(opCode == Lock_S_ChangeRole)
				return 1;
			else
				return 0;
		}
		else
		{
			// The reply is comma-separated with the code first, so 1,ok yields 1; a reply without
			// a comma or with a non-numeric first field throws here.
			rets = ret.split(",");
			retcode = Integer.parseInt(rets[0]);
			szInfo = rets[1];
			return retcode;		
		}
	}

	/**
	 * Variant for a server known only by address and port. It sends svrid=UNKNOWN and treats an
	 * empty reply as refusal for every opCode, while a connection that cannot be set up still
	 * returns 1.
	 */
	private int askRemoteLockPermission(String remoteServerIP, int remoteServerPort, int opCode, int lockTime)
	{
		String sURL = "";
		UtilSend send;
		String ret = "";
		String m_IP = remoteServerIP;
		int m_port = remoteServerPort;
		String[] rets;
		int retcode;
		String szInfo;
		
		send = new UtilSend();
		
		if(m_IP.indexOf(":") > -1)
		{
				sURL = "https://[" + m_IP + "]" + ":" + m_port + "/ccadmin/notifier.srv";
		}
		else
		{
			sURL = "https://" + m_IP + ":" + m_port + "/ccadmin/notifier.srv";
		}
		
		if(send.initPostConnection(sURL, Read_Timeout) < 0)				//can't lock remote service
			return 1;
		
		//otherwise, send the lock request and wait for the reply of permission
		ret = send.postDataRemote("type=2" 
				+ "&svrid=UNKNOWN" 
				+ "&rmtsvid=" + szLocalSVID
				+ "&opcode=" + opCode 
				+ "&locktime=" + (lockTime + 10));
		
		if(ret.equals("")) 			//get no reply
		{
			DebugCenter.putDebug("Failed to get permission from remote server: " + sURL, 0);
			return 0;
		}
		else
		{
			rets = ret.split(",");
			retcode = Integer.parseInt(rets[0]);
			szInfo = rets[1];
			return retcode;		
		}
	}

	
	/**
	 * Takes the lock on behalf of remoteSVID, stored as the lock's remote side for
	 * VerifyLockService to check later. When the local master is not running and the code is
	 * Lock_S_DBSync, it also starts a replication task. Returns 0 only when a lock is already
	 * held.
	 */
	public synchronized int RemoteLockService(String remoteSVID, int opCode, int lockTime)
	{
		LockInfo info;
		Integer id;
		String sztemp;
		
		info = new LockInfo();
		id = new Integer(opCode);
		
		synchronized(lockobj)
		{
			if(serverlocks.size() > 0)		//already locked
				return 0;
						
			info.lockID = szLocalSVID + "-" +opCode;
			info.opCode = opCode;
			info.lockTime = lockTime;
			info.localSVID = szLocalSVID;
			info.remoteSVID = remoteSVID;
			serverlocks.put(id, info);
		}
		DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to lock local service from remote, lockTime=" 
				+ lockTime + "s, opCode = " + opCode , 2);
		if(!listener.isLocalMasterRunning())
		{
			if(opCode == Lock_S_DBSync)
			{
				sztemp = LogInfo.getDate(Calendar.getInstance())+": Start a database replication task, "
						+" lockTime=" +lockTime + "s, opCode = " + opCode;
				DebugCenter.putDebug(sztemp, 2);
				
				TaskStatusMgr.StartReplicateTask();
			}
		}
		return 1;
	}

	/**
	 * Takes the lock with no master check and no remote permission step; returns 0 only when a
	 * lock is already held.
	 */
	public synchronized int LocalLockService(int opCode, int lockTime)
	{

		LockInfo info;
		Integer id;
		
		info = new LockInfo();
		id = new Integer(opCode);
		
		synchronized(lockobj)
		{
			if(serverlocks.size() > 0)		//already locked
				return 0;
						
			info.lockID = szLocalSVID + "-" +opCode;
			info.opCode = opCode;
			info.lockTime = lockTime;
			info.localSVID = szLocalSVID;
			info.remoteSVID = szLocalSVID;
			serverlocks.put(id, info);
		}
		
		DebugCenter.putDebug(LogInfo.getDate(Calendar.getInstance()) + ": Success to lock local service, lockTime=" 
				+ lockTime + "s, opCode = " + opCode , 2);
		return 1;
	}
}
