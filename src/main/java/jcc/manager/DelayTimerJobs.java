package jcc.manager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one job of the Manager once, after a delay; the job is named by a ManagerConstants.JOB_*
 * code and takes the values set before start().
 */
public class DelayTimerJobs extends TimerTask
{
	private MainEventListener listener;
	private int job;
	private Timer timer;

	private int newCCPort;
	private byte[] devAddr;
	private String devName;
	private int devPort;
	private int ltime;
	private String svid;
	private DeviceInformation devInfo;
	private String taskSvrID;
	private String taskSvrIP;
	private int taskSvrPort;
	private byte[] taskData;

	public void setNewCCPort(int port)
	{
		newCCPort = port;
	}

	public void setPassDeviceNames(byte[] addr, String name, int port)
	{
		devAddr = addr;
		devName = name;
		devPort = port;
	}

	public void setPushDeviceNames(byte[] addr, String name)
	{
		devAddr = addr;
		devName = name;
	}

	public void setStaticDeviceInfo(int ltime, String svid, DeviceInformation info)
	{
		this.ltime = ltime;
		this.svid = svid;
		devInfo = info;
	}

	public void setTaskServerInfo(String id, String ip, int port, byte[] data)
	{
		taskSvrID = id;
		taskSvrIP = ip;
		taskSvrPort = port;
		taskData = data;
	}

	public void start(MainEventListener listener, int job, long delay)
	{
		this.listener = listener;
		this.job = job;
		timer = new Timer(true);
		timer.schedule(this, delay);
	}

	public void run()
	{
		try {
			switch (job) {
			case ManagerConstants.JOB_BROADCAST:
				listener.i2cBroadcastCCSetings2Device(170);
				break;
			case ManagerConstants.JOB_RST_LDAP:
				listener.i2cResetLdapServiceNow();
				break;
			case ManagerConstants.JOB_RST_WEB:
				listener.i2cResetWebServiceNow();
				break;
			case ManagerConstants.JOB_RST_EXCHANGE:
				listener.i2cResetExchangeServiceNow(newCCPort);
				break;
			case ManagerConstants.JOB_RLD_STATUSINFO:
				listener.i2cInformServletNow();
				break;
			case ManagerConstants.JOB_PUSH_NAME2DEVICE:
				listener.i2cPushDeviceName2DeviceNow(devAddr, devName);
				break;
			case ManagerConstants.JOB_PASS_NAME2SERVER:
				listener.i2cPassDeviceName2CCServerNow(devAddr, devName, devPort);
				break;
			case ManagerConstants.JOB_TASK_UPDATE:
				listener.i2cUpdateTaskStatusNow(taskSvrID, taskSvrIP + ":" + taskSvrPort, 0, taskData);
				break;
			case ManagerConstants.JOB_DEVICE_ONLINE:
				listener.setOnlineDeviceInformationAfterDelay(ltime, svid, devInfo);
				break;
			default:
				DebugCenter.putDebug("DelayTimerJobs: unknown job " + job, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			timer.cancel();
		}
	}
}
