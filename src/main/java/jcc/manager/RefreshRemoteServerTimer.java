/*
 * Every 30 seconds, while enabled, reports the status of the running replicate task, either to a
 * MainEventListener or to a remote server over HTTPS. One shared instance is configured through
 * the static getInstance methods, and every later run reads those static fields. start schedules
 * that instance on a single Timer the first time and afterwards only re-enables it. stop only
 * disables it, so the timer keeps firing and run returns at once.
 */
package jcc.manager;

import java.util.Timer;
import java.util.TimerTask;

import jcc.webapp.admin.common.AUUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;

import tw.com.aten.apc.common.mySSLSocketFactory;

public class RefreshRemoteServerTimer extends TimerTask
{
	private static Timer timer;
	private boolean timer_flag = false;
	
	protected static int TYPE;
	protected static String LIP;
	protected static String LID;
	protected static String LPT;
	protected static String RIP;
	protected static String RID;
	protected static String RPT;
	

	//每30秒钟刷新一次
	public static long CHECK_PERIOD = 30000;
	private static MainEventListener listener;
	
	private static RefreshRemoteServerTimer refreshremote = 
							new RefreshRemoteServerTimer();

	public void start()
	{
		// A TimerTask can be scheduled only once, so later calls set the flag instead of
		// scheduling again.
		if(timer != null)
			timer_flag = true;
		else
		{
			timer = new Timer();
			timer.schedule(this, CHECK_PERIOD, CHECK_PERIOD); 
			timer_flag = true;
		}
	}
	
	public void stop()
	{
		if(timer != null)
			timer_flag = false;
	}

	public static void setListener(MainEventListener _listener)
	{
		listener = _listener;
	}
	
	static RefreshRemoteServerTimer getInstance(MainEventListener _listener)
	{
		setListener(_listener);
		// This overload resets TYPE to 0, which routes reports through the listener and leaves the
		// address fields as they were.
		TYPE = 0;
		return refreshremote;
	}

	static RefreshRemoteServerTimer getInstance(MainEventListener _listener, int type, String RemoteIp, String RemoteID, String RemotePort, String LocalIp, String LocalID, String LocalPort)
	{
		setListener(_listener);
		TYPE = type;
		LIP = LocalIp;
		LID = LocalID;
		LPT = LocalPort;
		RIP = RemoteIp;
		RID = RemoteID;
		RPT = RemotePort;		
		return refreshremote;
	}
	
	public void run() 
	{
		if(timer_flag == false)
			return;
		
		
		//任务处于运行状态时, 则需要刷新其状态
		if(TaskStatusMgr.m_rptask!=null)
		{
	
			// The report is built and sent while holding the task's monitor, including an HTTPS
			// call that can wait on its 5-second timeouts.
			synchronized(TaskStatusMgr.m_rptask)
			{
				if(TaskStatusMgr.m_rptask.getTaskStatus()==1)
				{
					try
					{
						if(TYPE < 2)
						{
							// The message is "0;<remote ID>;<status>", passed together with its
							// byte length.
							String messgeinfo = "0;"+TaskStatusMgr.getReplicateTask().getRemoteID()+";"+TaskStatusMgr.getReplicateTask().getTaskStatus();
							listener.t2cTaskStatusUpdate(messgeinfo.getBytes().length, messgeinfo.getBytes());
						}
						else
						{
							//report task status to the remote server
							GetMethod get=null;
							
							String contextinfo = "0;"+TaskStatusMgr.getReplicateTask().getRemoteID()+";"+TaskStatusMgr.getReplicateTask().getTaskStatus();
							try
							{
								// LID and the status text pass through AUUtil.urldecode before
								// going into the query string; RIP and RPT come from the
								// eight-argument getInstance, and an RPT that does not parse as an
								// integer drops the report silently.
								String context = "/ccadmin/mgrsvr.srv?type=36&LID="+AUUtil.urldecode(LID)+"&RPT="+RPT+"&TKINFO="+AUUtil.urldecode(contextinfo);
								//1, create httpclient instance
								HttpClient httpclient = new HttpClient();
								Protocol myhttps = new Protocol("https",new mySSLSocketFactory(),Integer.parseInt(RPT));
								httpclient.getHostConfiguration().setHost(RIP,Integer.parseInt(RPT),myhttps);
								//2, set httpclient timeout
								httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,new Integer(5000));
								//3, send URL to remote server
								get = new GetMethod(context);
			                	get.addRequestHeader("Cache-Control","no-cache,must-revalidate");
			                	get.addRequestHeader("Pragma","no-cache");
			                	get.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,new Integer(5000));
			                	httpclient.executeMethod(get);
			                	//4, retrive data from httpclient
			                	if(get.getStatusCode()==HttpStatus.SC_OK)
								{
				                	// The response body is read and discarded; releaseConnection
				                	// in finally frees the connection on every path.
				                	get.getResponseBodyAsString();
								}
							}
							catch(Exception ex)
							{
				                //failures are ignored
							}
							finally
							{
								if(get!=null)get.releaseConnection();
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}				
			}					
	}
		
		
	}
	

}
