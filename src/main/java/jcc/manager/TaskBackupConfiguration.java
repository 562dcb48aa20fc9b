/*
 * Runs one configuration-backup task on a thread started by the constructor: it logs in as a task
 * user when no user id was supplied, fetches each listed device's configuration through the
 * MainEventListener and stores every usable result as a row in DEVICECONFIGRATION. Device lines
 * come from the task's param5, either as full comma-separated records or as bare device ids whose
 * backup command is looked up by device model. Failed devices are logged one by one and collected,
 * a summary event is logged, and the task is removed from TaskStatusMgr after both the normal and
 * the exception path.
 */
package jcc.manager;

import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jcc.auth.AD4Manager;
import jcc.auth.Device_Status;
import jcc.loglib.LogInfo;
import jcc.loglib.db.TaskMainDB;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.webapp.admin.ApplicationServlet;
import jcc.webapp.admin.common.AUUtil;
import jcc.webapp.admin.common.devStatusMgr;
import jcc.webutil.globaltype;
import jcc.webutil.struct_DevDetail;

public class TaskBackupConfiguration extends Thread
{
	private  MainEventListener listener;
	private DBConn con = null  ;
	private TaskMainDB tmdb = null ;
	private int USERID = -1 ;
	private TaskManager m_taskManager;
	private AD4Manager ad4m ;
	private LogInfo li;
	private TaskInformation m_taskinfo;
	private long l_current;
	private static String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
	public TaskBackupConfiguration( MainEventListener listener ,TaskInformation taskinfo ,long current , int userid )
	{
		this.listener = listener;
		m_taskinfo = taskinfo ;
		ad4m = AD4Manager.getInstance();
		l_current = current ;
		this.USERID = userid ;
		new Thread(this).start();
	}
	public void run()
	{        
		TaskInformation m_taskinfo = this.m_taskinfo;
		try
		{
			con = DBConnPool.getConnection();
			tmdb = new TaskMainDB( con ) ;
			tmdb.setSchema(m_taskinfo);
			tmdb.setstatus(2);
			String tipINFO = "";
			// A caller-supplied id above 0 skips the login; a login result of 0 or below sets last
			// status -1 and selects the failure event.
			if( USERID <=0 )
				USERID = listener.t2cUserLogin( "TaskUser" , "password" ) ;
			if( USERID > 0 )
			{
				//开始配置备份,查询点并进行备份
				//查询点列表
				String deviceInfo = m_taskinfo.getparam5();  
				// A '&' anywhere in param5 selects the explicit format, each line being
				// deviceId,action,params,modelName,operType; a line with fewer than three fields
				// always throws, and fewer than five throws once its backup succeeds, ending the
				// whole task through the outer catch.
				if(deviceInfo.indexOf("&")>-1)
				{
					String tmp[] = deviceInfo.split("\n");

					byte [] fAByte = null;
					for( int i = 0 ; i < tmp.length ; i ++ )
					{
						String valueTmp[]=tmp[i].split(",");
						fAByte = listener.t2cBackupConfigAccountInfo(USERID, valueTmp[0]+"\n" , valueTmp[1],
								valueTmp[2]) ;
				        // A reply of one byte or less counts as a failure, the same as null.
				        if(fAByte!=null&&fAByte.length>1)
					   {
									// One millisecond stamp fills both inserttime and timetag,
									// while backuptime gets the formatted local time; each row is
									// committed on its own, so devices stored earlier stay stored
									// if a later one fails.
									long curStamp = System.currentTimeMillis();
									String tmpTime = getDate(Calendar.getInstance());								
									String insertstr = "INSERT INTO DEVICECONFIGRATION (inserttime,deviceid,modelname,backuptime,opertype,conblob,timetag) VALUES (?,?,?,?,?,?,?)";
									PreparedStatement ptmt = con.prepareStatement(insertstr);
									ptmt.setLong(1, curStamp);
									ptmt.setString(2, valueTmp[0]);
									ptmt.setString(3, valueTmp[3]);
									ptmt.setString(4, tmpTime);
									ptmt.setString(5, valueTmp[4]);
									ptmt.setBytes(6, fAByte);
									ptmt.setLong(7, curStamp);
									ptmt.execute();
									con.commit();
									ptmt.close();
						}  
					    else
					    {
					    	// tipINFO gathers failed device ids one per line; only whether it is
					    	// empty matters below.
					    	tipINFO =tipINFO +valueTmp[0]+"\n"; 
					    	LogInfo li = new LogInfo();
					    	li.addParameters(m_taskinfo.gettaskname(),0);
					    	li.addParameters(LogInfo.getDeviceName(valueTmp[0]),0);
					    	li.addParameters(valueTmp[0],0);
					    	li.putlog( LogInfo.EVENT_SYSTASK_BAKCFGFAIL , valueTmp[0] ,li.mParameters );	    	
					    }						
					}
				}
				else{
					     // Here each line is a bare device id and param4 holds the password fed
					     // into the backup parameters.
					     String password = m_taskinfo.getparam4();
							String tmp[] = deviceInfo.split("\n");
							for( int i = 0 ; i < tmp.length ; i ++ )
							{
								byte [] fAByte = null;
								globaltype gt = ApplicationServlet.getGlobalType();
								Device_Status deviceinfo = devStatusMgr.getDevObject( tmp[i] );
								// An unknown device is logged as failed, and the following block
								// skips it.
								if(deviceinfo==null)
								{
									tipINFO =tipINFO +tmp[i]+"\n"; 
							    	LogInfo li = new LogInfo();
							    	li.addParameters(m_taskinfo.gettaskname(),0);
							    	li.addParameters(LogInfo.getDeviceName(tmp[i]),0);
							    	li.addParameters(tmp[i],0);
							    	li.putlog( LogInfo.EVENT_SYSTASK_BAKCFGFAIL , tmp[i] ,li.mParameters );  
								}
								if(deviceinfo!=null)
								{
								int ccType = deviceinfo.getCCType();
								struct_DevDetail sdd = gt.getDevdef(ccType);
								String backupAction = sdd.getBackupAction();
								// The password is hashed for every device, and a null hash becomes
								// an empty string before getBackupPara builds the parameter
								// string.
								String tmdpwd = encodepwd( password );
								if( tmdpwd == null )
									tmdpwd = "";
								String backupPara = sdd.getBackupPara( tmdpwd );
								// Four specific model types get an extra option appended to their
								// backup parameters.
								if( ccType == 2816 || ccType == 3840 ||
									ccType == 7936 || ccType == 6912 )
										backupPara = backupPara + "&KVMIP_OPT=2";
								String _deviceID = tmp[i] ;
								String _conblobNAME = String.valueOf(ccType);
								String _operType = getOperationType( tmp[i] , ccType );
								// Without a non-empty action and parameter string no request is
								// sent, fAByte stays null and the device is reported as failed
								// below.
								if( backupAction != null && backupAction.length() > 0 &&
										backupPara != null && backupPara.length() > 0 )
								{
								fAByte	= listener.t2cBackupConfigAccountInfo(USERID, tmp[i]+"\n" , backupAction , backupPara) ;
								}
							    if(fAByte!=null && fAByte.length>1)
							    {
											    long _backupTimeStamp = System.currentTimeMillis();
											    String tmpTime = getDate(Calendar.getInstance());
												String insertstr = "INSERT INTO DEVICECONFIGRATION (inserttime,deviceid,modelname,backuptime,opertype,conblob,timetag) VALUES (?,?,?,?,?,?,?)";
												PreparedStatement ptmt = con.prepareStatement(insertstr);
												ptmt.setLong(1, _backupTimeStamp);
												ptmt.setString(2, _deviceID);
												// In this branch the modelname column stores the
												// numeric model type as text.
												ptmt.setString(3, _conblobNAME);
												ptmt.setString(4, tmpTime);
												ptmt.setString(5, _operType);
												ptmt.setBytes(6, fAByte);
												ptmt.setLong(7, _backupTimeStamp);
												ptmt.execute();
												con.commit();
												ptmt.close();
								}
								else
								{
									tipINFO =tipINFO +tmp[i]+"\n"; 
							    	LogInfo li = new LogInfo();
							    	li.addParameters(m_taskinfo.gettaskname(),0);
							    	li.addParameters(LogInfo.getDeviceName(tmp[i]),0);
							    	li.addParameters(tmp[i],0);
							    	li.putlog( LogInfo.EVENT_SYSTASK_BAKCFGFAIL , tmp[i] ,li.mParameters );  
								}
								 
								  
								
							}
			
							}
				}
				
 
			}
			else
			{
				tmdb.setlaststatus(-1);
			}	
			// A refused login, or a non-empty tipINFO (at least one device failed), selects the
			// failure event code.
			if(USERID <= 0 || (tipINFO!=null && !tipINFO.equals("")))
			{
				LogInfo li = new LogInfo();
		    	li.addParameters(m_taskinfo.gettaskname(),0);
		    	li.putlog( "0520031" , "" ,"" , li.mParameters );	
			}
			else
			{
				LogInfo li = new LogInfo();
		    	li.addParameters(m_taskinfo.gettaskname(),0);
		    	li.putlog( "0530030" , "" ,"" , li.mParameters );	
			}
			tmdb.update();
			con.close();
		}catch( Exception e )
		{
			// Any exception, including an SQL error on one device, abandons the remaining devices,
			// logs the failure event and closes the connection.
			e.printStackTrace();
			LogInfo li = new LogInfo();
	    	li.addParameters(m_taskinfo.gettaskname(),0);
	    	li.putlog( "0520031" , "" ,"" , li.mParameters );
			if( con != null )
				try{ con.close();}catch( Exception e1 ){}
		}
		TaskStatusMgr.RemoveTaskObject( m_taskinfo.gettaskid() + "" );
	}

	private String getDate( Calendar tmpTime )
	{
		String strDate = "" + tmpTime.get(Calendar.YEAR) + "-";
		// Calendar.MONTH is zero-based, hence the +1; the parts are joined as year-month-day
		// hour:minute:second.
		strDate += LogInfo.fillInt(tmpTime.get(Calendar.MONTH)+1) + "-";
		strDate += LogInfo.fillInt(tmpTime.get(Calendar.DATE) ) ;
		strDate = strDate + " ";
		strDate += LogInfo.fillInt(tmpTime.get(Calendar.HOUR_OF_DAY)) + ":";
		strDate += LogInfo.fillInt(tmpTime.get(Calendar.MINUTE)) + ":";
		strDate += LogInfo.fillInt(tmpTime.get(Calendar.SECOND));
		return strDate;
	}
	/**
	 * Formats a millisecond timestamp with the strFormatter pattern in the default time zone,
	 * using a new SimpleDateFormat per call.
	 */
	private String getStrTime(long start)
    {
            Calendar cal=new GregorianCalendar();
            cal.setTimeInMillis(start);
            return new SimpleDateFormat(strFormatter).format(cal.getTime());
    } 

	private String encodepwd( String tmppwd )
	{
		try
		{
			MessageDigest md5 = null;
			if( tmppwd == null )
				tmppwd = "";
			// The MD5 of the password's default-charset bytes is turned back into a String with
			// the default charset, URL-encoded and cut to its first 16 characters; any exception
			// yields an empty string.
			md5 = MessageDigest.getInstance("MD5");
			byte [] md5_1 = md5.digest(tmppwd.getBytes());
			String tmppasswd = AUUtil.urlencode(new String( md5_1 ) );
			if( tmppasswd != null && tmppasswd.length() > 16 )
				return tmppasswd.substring(0,16);
			return tmppasswd;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Ignores both arguments and returns "all" for every device.
	 */
	private String getOperationType( String deviceid , int modeltype ){
		return "all";
	}
}
