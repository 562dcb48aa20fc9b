/*
 * Runs one firmware-upgrade task on its own thread and records each device's outcome through
 * LogInfo events and the task's status row. The constructor starts run, which opens a pooled
 * connection for TaskMainDB, logs in a task user when no user ID was given, and then picks a path
 * from the task's fourth parameter. AUTO, PARTAUTO and MANUAL compare device firmware versions
 * with the newest file found by getFirmwareFile, while any other value upgrades the devices listed
 * in the task, either through the listener or, for SNMP devices, by an HTTP post. Dongle children
 * get a separate TaskFU4Dangle built from getDangleInfo or from the task's dongle entries. The
 * HTTP path runs PostFileToDevice, which checks the device's upgrade flag with HttpGet and
 * ReadXmlString, then PostFileToDeviceEx, which streams a multipart body over a raw socket and
 * polls a progress XML page.
 */
package jcc.manager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jcc.auth.AD4Manager;
import jcc.auth.ADschema_define;
import jcc.auth.Device_Status;
import jcc.loglib.LogInfo;
import jcc.loglib.db.TaskMainDB;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.webapp.admin.ApplicationServlet;
import jcc.webapp.admin.action.devices.deviceInstallcfg;
import jcc.webapp.admin.common.devStatusMgr;
import jcc.webutil.globaltype;
import jcc.webutil.struct_DevDetail;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskFirmwareUpgrade extends Thread{
	/**
	 * Byte 0x1F becomes a one-character string that separates the fields of getFirmwareFile's
	 * result and the entries of the task's sixth and seventh parameters, so those values cannot
	 * contain this character themselves.
	 */
	private static byte delimit[] = {0x1F};
	private static String str_delimit =  new String(delimit);
	private MainEventListener listener;
	/**
	 * Taken from DBConnPool at the start of run and handed to TaskMainDB; run closes it on both
	 * the normal path and the exception path.
	 */
	private DBConn con = null;
	/**
	 * Stays null until run builds it, which is why the catch block in run checks it before writing
	 * the failure status.
	 */
	private TaskMainDB tmdb = null;	
	/**
	 * -1 means no user was supplied and run logs in a task user; only a positive ID lets the
	 * upgrade paths run.
	 */
	private int USERID = -1;
	private TaskManager m_taskManager;
	private AD4Manager ad4m;
	private LogInfo li;
	private TaskInformation m_taskinfo;
	/**
	 * Passed unchanged to every TaskFU4Dangle this task starts.
	 */
	private long l_current;
	private static String strFormatter =new String("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Stores the task and the caller, fetches the AD4Manager instance, then starts a new Thread
	 * that wraps this object, so run begins on a separate thread as soon as construction ends;
	 * calling start on this object as well would run the whole task a second time.
	 */
	public TaskFirmwareUpgrade(MainEventListener l,TaskInformation task, long current, int User_ID)
	{
		listener = l;
		
		m_taskinfo = task;
		ad4m = AD4Manager.getInstance();
		l_current = current;
		USERID = User_ID;
		new Thread(this).start();  
	}
	
	
	/**
	 * Works in a fixed order: open the connection and status row, resolve a user, run the one path
	 * chosen by getparam4, write the final status with tmdb.update, then remove the task from
	 * TaskStatusMgr. strFailedPartialDevice collects device names for the three version-checking
	 * paths and strFailedDevice collects IDs for the device-list path. An empty collector leads to
	 * a completion event; a non-empty one leads to a partial-completion or failure event.
	 */
	public void run()
    {
		TaskInformation device = m_taskinfo;
		String strFailedDevice = "";
		int nRet=0;	
		String strMessage = "";
		
		try{
			con=DBConnPool.getConnection();			
			tmdb = new TaskMainDB(con);
			tmdb.setSchema(m_taskinfo);
			// Status 2 is set before any work. The final state is written by tmdb.update() at
			// the end, or by the catch block below when an exception occurs.
			tmdb.setstatus(2);
			// A caller-supplied user ID skips this login; the returned ID decides the branch
			// below, where zero or a negative value ends the task as failed.
			if (USERID == -1)			
				USERID = listener.t2cUserLogin("TaskUser","password");
			
				if(USERID >0)
				{
					String strFailedPartialDevice="";		
					// The deploy mode is exactly AUTO, exactly PARTAUTO, MANUAL in any case, or
					// anything else, including null, which selects the device-list path further
					// down. AUTO and PARTAUTO are compared case-sensitively, so a lowercase auto
					// reaches the device-list path.
					String strAutoDeploy=m_taskinfo.getparam4();
					if (strAutoDeploy!=null &&strAutoDeploy.equals("AUTO")){
						// AUTO walks the local online devices the listener reports and upgrades
						// those whose firmware is older than the newest stored file for their
						// model; a null array skips both the loop and the completion log.
						Object[] array = listener.getLocalOnlineDevices(USERID);
						if(array != null){
							for(int i=0;i<array.length;i++){
								DeviceInformation dbo = (DeviceInformation)array[i];
								globaltype gt = ApplicationServlet.getGlobalType();
								// The CC type from the model name selects the firmware definition
								// string here and, later, the device definition that supplies the
								// upgrade action and parameters.
								int ccType = ADschema_define.getCCType_byInstMdNM(dbo.getModelName());
								String strCurrentLatestFirmware = gt.getFWDefByCCType(ccType);
								String deviceVersion = dbo.getFWVersion();
								String FWfilename="";
								// When the model is its own family model the file is looked up by
								// model name, otherwise by the firmware definition string for the
								// CC type; either way getFirmwareFile returns remark, version and
								// path joined by the delimiter, or an empty string.
								if(dbo.getModelName().equalsIgnoreCase(dbo.getFamilyModelName()))
								{
									FWfilename= getFirmwareFile(dbo.getModelName());
								}
								else{
									FWfilename= getFirmwareFile(strCurrentLatestFirmware);
								}							
								if(FWfilename!=null && FWfilename.length()>1){
									// Field 0 is the remark, which the listener must accept as a
									// supported device, field 1 is the file's version and field 2
									// its stored path, of which only the file name is used below.
									String[] strFileData = FWfilename.split(str_delimit);
									if (listener.isSupportDevice(strFileData[0]))
									{
										// A leading V or v is dropped from both versions so they
										// compare as bare strings; for example V1.2.0 becomes
										// 1.2.0.
										String fileinfo = strFileData[1];	
										if(fileinfo.substring(0,1).equalsIgnoreCase("V")){
											fileinfo = fileinfo.substring(1,fileinfo.length());
										}
										if(deviceVersion!=null && deviceVersion.substring(0,1).equalsIgnoreCase("V")){
											deviceVersion = deviceVersion.substring(1,deviceVersion.length());
										}
										
										// The comparison is lexicographic and case-insensitive,
										// not numeric: file version 1.2.0 against device version
										// 1.1.9 first differs at the third character, where 2
										// sorts after 1, so the upgrade goes ahead. A device with
										// no reported version is treated as older.
										if(deviceVersion==null || fileinfo.compareToIgnoreCase(deviceVersion)>0){
											struct_DevDetail dinfo = gt.getDevdef(ccType);
											String strUpgradeName = dinfo.getUpgradeAction();
											String strUpgradePara = dinfo.getUpgradePara("0000000000000000\n", "1");	
											File tmpfile2 = new File(strFileData[2]);
											String fn2 = tmpfile2.getName();
											// Only the name part of the stored path is kept and
											// joined to LogInfo's real file directory, so a stored
											// path ending in fw/abc.bin is read from that
											// directory as abc.bin.
											String fwfile = LogInfo.getrealfilepath()+File.separator+fn2;
											File fwfileC = new File(fwfile) ;		
											// A missing firmware file gives -5 without contacting
											// the device, and that value lands in the failure log
											// below.
											if( !fwfileC.exists() || !fwfileC.isFile()){
												nRet = -5;
											}else{
												// A negative return from the listener means the
												// upgrade failed; zero or more counts as success.
												nRet =listener.t2cFirmwareUpgrade(USERID,dbo.getMAC(),strUpgradeName,strUpgradePara,fwfile);	
											// For KN families, getDangleInfo returns the dongle ID
											// and a newline, a semicolon, then the child IDs,
											// upgrade action and parameters joined by carriage
											// returns. A non-empty result always contains the
											// semicolon, so the split puts the ID in dongles[0]
											// and the rest in dongles[1]. The follow-up task
											// receives a wait of 2*60000, that is 120000, and it
											// starts whatever the main upgrade returned.
											if((dbo.getFamilyModelName()).indexOf("KN")>-1)//dongle upgrade
											{
												//get dongle info
												
					 		 					String strDongleInfo=getDangleInfo(dbo.getInstallationInfo());
					 		 					if (strDongleInfo!=null && strDongleInfo.length()>0){
					 	 						String[] dongles = strDongleInfo.split(";");
					 	 						new TaskFU4Dangle(listener,this.m_taskinfo,l_current,dongles[1],USERID,"",dongles[0],2*60000);
					 	 						}
												
											}
											}
											// Every device that reaches this point has just set
											// nRet, either to -5 or to the listener's result.
											if(nRet >= 0 )//upgrade success
											{
												LogInfo li = new LogInfo();
												li.addParameters(m_taskinfo.gettaskname(),  0);							
												li.addParameters(fwfile,0);
												li.addParameters(dbo.getDeviceName(), 0);						
												li.addParameters(dbo.getMAC(), 0);								
												li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
											}
											else
											{
												// Each failed name ends with a newline; the
												// accumulated text decides between the completion
												// event here and the partial-completion event after
												// the mode blocks.
												strFailedPartialDevice+=dbo.getDeviceName()+"\n";
												LogInfo li = new LogInfo();
												li.addParameters(m_taskinfo.gettaskname(),  0);						//执行人
												li.addParameters(fwfile,0);
												li.addParameters(dbo.getDeviceName(), 0);						
												li.addParameters(dbo.getMAC(), 0);								
												li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
											}
										}
									}
								}
								
							}
							
							// The completion event is logged only when no device failed; a
							// non-empty name plus its newline makes the text at least two
							// characters long.
							if((strFailedPartialDevice==null)||(strFailedPartialDevice.length()<2))
							{
								LogInfo li = new LogInfo();
								li.addParameters(m_taskinfo.gettaskname(), 0);
								li.putlog(LogInfo.EVENT_SYSTASK_COMTASK, li.mParameters);							
							}						
						}
						
					}
					// PARTAUTO upgrades only the devices matching the model in the task's sixth
					// parameter, using that model's newest file for all of them; a missing file or
					// an unsupported remark only writes a debug message.
					if (strAutoDeploy!=null && strAutoDeploy.equals("PARTAUTO")){
						globaltype gt = ApplicationServlet.getGlobalType();
						String strModelName =m_taskinfo.getparam6();
						String strfiles ="";
						strfiles = 	getFirmwareFile(strModelName);							
						
						if(strfiles!=null && strfiles.length()>1)
						{
							String[] strFileData = strfiles.split(str_delimit);
							
							if (listener.isSupportDevice(strFileData[0]))
							{
								Object[] array = listener.getLocalOnlineDevices(USERID);
								if(array != null){
									for(int i=0;i<array.length;i++){
										DeviceInformation dbo = (DeviceInformation)array[i];
										int ccType = ADschema_define.getCCType_byInstMdNM(dbo.getModelName());
										String strCurrentLatestFirmware = gt.getFWDefByCCType(ccType);
										String fileinfo =strFileData[1];										
										if(fileinfo.substring(0,1).equalsIgnoreCase("V")){
											fileinfo = fileinfo.substring(1,fileinfo.length());
										}
										String deviceVersion = dbo.getFWVersion();
										if(deviceVersion!=null && deviceVersion.substring(0,1).equalsIgnoreCase("V")){
											deviceVersion = deviceVersion.substring(1,deviceVersion.length());
										}
										// startsWith is a plain prefix test: model name AB selects
										// devices whose definition string is AB or begins with AB,
										// such as ABC.
										if(strCurrentLatestFirmware.startsWith(strModelName))
										{
											if(deviceVersion==null || fileinfo.compareToIgnoreCase(deviceVersion)>0){
												//upgrade single specified model firmware
												struct_DevDetail dinfo = gt.getDevdef(ccType);
												String strUpgradeName = dinfo.getUpgradeAction();
												String strUpgradePara = dinfo.getUpgradePara("0000000000000000\n", "1");
												File tmpfile2 = new File(strFileData[2]);
												String fn2 = tmpfile2.getName();
												String fwfile = LogInfo.getrealfilepath()+File.separator+fn2;
												File fwfileC = new File(fwfile) ;		
												if( !fwfileC.exists() || !fwfileC.isFile()){
													nRet = -5;
												}else{
													// Same steps as the AUTO path: -5 for a missing
													// file, otherwise the listener's result, and a
													// dongle task for KN families whatever that result
													// is.
													nRet =listener.t2cFirmwareUpgrade(USERID,dbo.getMAC(),strUpgradeName,strUpgradePara,fwfile);	
												if((dbo.getFamilyModelName()).indexOf("KN")>-1)//dongle upgrade
												{
													//get dongle info
													
						 		 					String strDongleInfo=getDangleInfo(dbo.getInstallationInfo());
						 		 					if (strDongleInfo!=null && strDongleInfo.length()>0){
						 	 						String[] dongles = strDongleInfo.split(";");
						 	 						new TaskFU4Dangle(listener,this.m_taskinfo,l_current,dongles[1],USERID,"",dongles[0],2*60000);
						 	 						}
													
												}
												}
												if(nRet >= 0 )//upgrade success
												{
													LogInfo li = new LogInfo();
													li.addParameters(m_taskinfo.gettaskname(),  0);							
													li.addParameters(fwfile,0);
													li.addParameters(dbo.getDeviceName(), 0);						
													li.addParameters(dbo.getMAC(), 0);								
													li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
												}
												else
												{
													strFailedPartialDevice+=dbo.getDeviceName()+"\n";
													LogInfo li = new LogInfo();
													li.addParameters(m_taskinfo.gettaskname(),  0);										
													li.addParameters(fwfile,0);
													li.addParameters(dbo.getDeviceName(), 0);						
													li.addParameters(dbo.getMAC(), 0);								
													li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
												}
											}
											
										}
									}
									// Logged only when the device list was non-null; a null list
									// writes the debug message instead.
									if((strFailedPartialDevice==null)||(strFailedPartialDevice.length()<2))
									{
										LogInfo li = new LogInfo();
										li.addParameters(m_taskinfo.gettaskname(), 0);
										li.putlog(LogInfo.EVENT_SYSTASK_COMTASK, li.mParameters);							
									}	
									
								}
								else{
									DebugCenter.putDebug("CC2000 System can not find any online device",0);
								}
							}
							else{

								DebugCenter.putDebug("CC2000 System can not find " + strModelName+"'s FirmWare File ", 0);
							}
						}
						else{
							DebugCenter.putDebug("CC2000 System can not find " + strModelName+"'s FirmWare File ", 0);
						}
					}
					
					// MANUAL takes newline-separated device IDs from the task's sixth parameter,
					// resolves each through devStatusMgr, and then finds its online record by the
					// dynamic MAC; IDs with no status object are only noted in the debug log.
					if (strAutoDeploy!=null && strAutoDeploy.equalsIgnoreCase("MANUAL")){
						globaltype gt = ApplicationServlet.getGlobalType();
						String strDeviceIDs =m_taskinfo.getparam6();
						// Values of four characters or fewer count as no device list.
						if(strDeviceIDs != null && strDeviceIDs.length()>4){
							String[] strDeviceIDArray=strDeviceIDs.split("\n");
							if(strDeviceIDArray != null){
								for(int i=0;i<strDeviceIDArray.length;i++){
									Device_Status CCInfo = devStatusMgr.getDevObject(strDeviceIDArray[i]);
									if(CCInfo!=null){
										int ccType = CCInfo.getCCType();
										struct_DevDetail dinfo = gt.getDevdef(ccType);
										String strUpgradeName = dinfo.getUpgradeAction();
										String strUpgradePara = dinfo.getUpgradePara("0000000000000000\n", "1");															
											
										// A null record means the device is not online, and it is
										// skipped without any log entry or failure.
										DeviceInformation dbo = listener.t2cGetOnlineDeviceByMAC(CCInfo.getDynMAC());
										if(dbo!=null)
										{
											String strCurrentLatestFirmware="";
											String fileinfo = "";
											// The file lookup follows the same model-or-definition
											// rule as AUTO; a null lookup leaves fileinfo empty,
											// which skips the device.
											if(dbo.getModelName().equalsIgnoreCase(dbo.getFamilyModelName()))
											{
												fileinfo= getFirmwareFile(dbo.getModelName());
											}
											else{
												strCurrentLatestFirmware = gt.getFWDefByCCType(ccType);
												String strFWfilename="";
												strFWfilename= getFirmwareFile(strCurrentLatestFirmware);
												if (strFWfilename!=null){
													fileinfo = strFWfilename;
													} 
											}
												
											if(fileinfo!=null && fileinfo.length()>1)
											{
												String[] strFileData = fileinfo.split(str_delimit);
												if (listener.isSupportDevice(strFileData[0]))
												{
													String fileinfo1 = strFileData[1];	
													if(fileinfo1.substring(0,1).equalsIgnoreCase("V")){
														fileinfo1 = fileinfo1.substring(1,fileinfo1.length());
													}
													String deviceVersion = dbo.getFWVersion();
													if (deviceVersion !=null)
													{
														if(deviceVersion.substring(0,1).equalsIgnoreCase("V")){
															deviceVersion = deviceVersion.substring(1,deviceVersion.length());
														}
													}
												
													
													if(deviceVersion == null || fileinfo1.compareToIgnoreCase(deviceVersion)>0){
														File tmpfile2 = new File(strFileData[2]);
														String fn2 = tmpfile2.getName();
														String fwfile = LogInfo.getrealfilepath()+File.separator+fn2;
														
														// The upgrade is addressed by the status object's
														// dynamic MAC, and both logs name the device through
														// LogInfo.getDeviceName with the status ID.
														nRet =listener.t2cFirmwareUpgrade(USERID,CCInfo.getDynMAC(),strUpgradeName,strUpgradePara,fwfile);
														
														if((dbo.getFamilyModelName()).indexOf("KN")>-1)//dongle upgrade
														{
															//get dongle info
										 					 		 					
										 					String strDongleInfo=getDangleInfo(dbo.getInstallationInfo());
										 					
										 					if (strDongleInfo!=null && strDongleInfo.length()>0){
										 						String[] dongles = strDongleInfo.split(";");
										 						new TaskFU4Dangle(listener,this.m_taskinfo,l_current,dongles[1],USERID,"",dongles[0],2*60000);
										 					}
															
														}
														if(nRet >= 0 )//upgrade success
														{
															LogInfo li = new LogInfo();
															li.addParameters(m_taskinfo.gettaskname(),  0);							
															li.addParameters(fwfile,0);
															li.addParameters(LogInfo.getDeviceName(CCInfo.getID()), 0);						
															li.addParameters(CCInfo.getDynMAC(), 0);								
															li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
														}
														else
														{
															strFailedPartialDevice+=LogInfo.getDeviceName(CCInfo.getID())+"\n";
															LogInfo li = new LogInfo();
															li.addParameters(m_taskinfo.gettaskname(),  0);						//执行人
															li.addParameters(fwfile,0);
															li.addParameters(LogInfo.getDeviceName(CCInfo.getID()), 0);						
															li.addParameters(CCInfo.getDynMAC(), 0);								
															li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
														}
													}
													else{
														DebugCenter.putDebug("Device "+strDeviceIDArray[i]+"upgraded FW failed, device was not online ", 0);
													}
												}
											}
										}
									}
									else{
										DebugCenter.putDebug("Device "+strDeviceIDArray[i]+"upgraded FW failed, device was not online ", 0);
									}
									
								}
								// Completion is logged only when no ID failed; the
								// partial-completion event below covers the other case.
								if((strFailedPartialDevice==null)||(strFailedPartialDevice.length()<2))
								{
									LogInfo li = new LogInfo();
									li.addParameters(m_taskinfo.gettaskname(), 0);
									li.putlog(LogInfo.EVENT_SYSTASK_COMTASK, li.mParameters);							
								}		
							}
						}
						else{
							DebugCenter.putDebug(m_taskinfo.gettaskname() +"failed, CC2000 System can not get device ID",0);
							
						}
					}
					
					// Runs after whichever of the three version-checking paths ran; only those
					// paths add to this text, so the device-list path never logs this event.
					if((strFailedPartialDevice!=null)&&(strFailedPartialDevice.length()>0))
					{
						LogInfo li = new LogInfo();
						li.addParameters(m_taskinfo.gettaskname(), 0);
						li.putlog(LogInfo.EVENT_SYSTASK_COMTASKPARTIAL, "","", li.mParameters);
					}
				
				// The device-list path runs only when the mode is null, or contains neither AUTO
				// nor PARTAUTO and is not MANUAL. A value such as AUTO2 matches neither this test
				// nor the exact checks above, so no path runs for it.
				if((strAutoDeploy==null)||(strAutoDeploy.indexOf("AUTO")==-1 && strAutoDeploy.indexOf("PARTAUTO")==-1 && !strAutoDeploy.equalsIgnoreCase("MANUAL")))
				{
				boolean bSNMPDevice = false;
				
				try{
					
					
					// The tenth parameter selects the SNMP path only when it equals SNMP_DEVICE
					// exactly; an exception while reading it leaves the ordinary path selected.
					String strDeviceType=m_taskinfo.getparam10();
					if (strDeviceType !=null&& strDeviceType.length()>0)
					{
						if (strDeviceType.equals("SNMP_DEVICE"))
						{
						bSNMPDevice=true;
						}	
					}
				}catch(Exception e){}

				
				// SNMP devices are upgraded by an HTTP file post straight to the device instead of
				// through the listener.
				if(bSNMPDevice)
				{
					// Only the file name of the fifth parameter is used, resolved in LogInfo's
					// real file directory.
					File tmpfile1 = new File(m_taskinfo.getparam5());
					String fn1 = tmpfile1.getName();
					String fwfile = LogInfo.getrealfilepath()+File.separator+fn1;
					
					 
					// Get Local Devices single upgrade				
		 			String strSNMPDeviceIP =m_taskinfo.getparam8();
		 			// The sixth parameter holds the task's firmware version; the eighth holds
		 			// newline-separated device IDs, where empty, null or the text null means no
		 			// devices.
		 			String strSNMPFirmwareVersion =m_taskinfo.getparam6();
		 			String[] strSNMPDeviceIP_array=null;
		 			if (strSNMPDeviceIP==null || strSNMPDeviceIP.equals("") || strSNMPDeviceIP.equals("null")){
		 				strSNMPDeviceIP_array = null;
		 			}else{
		 				strSNMPDeviceIP_array = strSNMPDeviceIP.split("\n");
		 			}
		 			
		 			if(strSNMPDeviceIP_array!=null && strSNMPDeviceIP_array.length >0){
		 				for(int i=0;i<strSNMPDeviceIP_array.length;i++){
		 					String strID = strSNMPDeviceIP_array[i];	
		 					// An ID with no online generic device and a device owned by another
		 					// server are both logged with the success event without any post.
		 					GenericDevInfo gdinfo=listener.i2cGetOnlineGenericDevice(strID);
							if(gdinfo!= null){
								if (gdinfo.isLocalDevice(listener.getDBLocalServerID()))
								{
									String strip = gdinfo.get_IP();
									int nPort = gdinfo.getHttpPort();
									File fileForUpgrade = new File(fwfile);
									if(fileForUpgrade.exists() && fileForUpgrade.isFile()){									
										/* this code is to decide whether device need upgrade*/
										String check_version = m_taskinfo.getparam9();										
										String strDeviceVersion =gdinfo.getFirmwareVer();
										String strCCVersion = strSNMPFirmwareVersion;
										// With the ninth parameter equal to 1, the post is skipped
										// when the device version is equal or higher, compared
										// lexicographically after every capital V is removed from
										// the task version: task V2.1 against device 2.1 gives 0,
										// so that device is skipped with no log entry.
										if (check_version!=null && check_version.equals("1")){
											strCCVersion = strCCVersion.replace("V","");
											if (strDeviceVersion.compareToIgnoreCase(strCCVersion)>=0){
												continue;
											}
										}
										// Posts to the device's HTTP port on a fixed CGI path with
										// no extra parameters; PostFileToDevice returns post file
										// successfully or an empty string.
										String requestresult = PostFileToDevice(strip,nPort,"/maintenance/fwupgrade.cgi", "", fwfile);
										// Success needs the word successfully after position 0; in
										// post file successfully it sits at index 10.
										if (requestresult==null || requestresult.length()<=0 || requestresult.indexOf("successfully")<=0){
											strFailedDevice+=strID;
											LogInfo li = new LogInfo();
											li.addParameters(m_taskinfo.gettaskname(),  0);										//执行人
											li.addParameters(fwfile,0);
											li.addParameters(LogInfo.getDeviceName(strID), 0);						//设备Name
											li.addParameters(strID, 0);								//设备MAC
											li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
										}	
										else
										{
											LogInfo li = new LogInfo();
											li.addParameters(m_taskinfo.gettaskname(),  0);							
											li.addParameters(fwfile,0);
											li.addParameters(LogInfo.getDeviceName(strID), 0);						
											li.addParameters(strID, 0);								
											li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
											
										}
									}	
									else
									{
										// A missing firmware file counts as a failure for each
										// local online device in the list.
										strFailedDevice+=strID;
										LogInfo li = new LogInfo();
										li.addParameters(m_taskinfo.gettaskname(),  0);
										li.addParameters(fwfile,0);
										li.addParameters(LogInfo.getDeviceName(strID), 0);
										li.addParameters(strID, 0);
										li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
									}
								}
								else
								{
									LogInfo li = new LogInfo();
									li.addParameters(m_taskinfo.gettaskname(),  0);										//执行人
									li.addParameters(fwfile,0);
									li.addParameters(LogInfo.getDeviceName(strID), 0);						//设备Name
									li.addParameters(strID, 0);								//设备MAC
									li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
								}
							}
							else	
							{
								{
									LogInfo li = new LogInfo();
									li.addParameters(m_taskinfo.gettaskname(),  0);										//执行人
									li.addParameters(fwfile,0);
									li.addParameters(LogInfo.getDeviceName(strID), 0);						//设备Name
									li.addParameters(strID, 0);								//设备MAC
									li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
								}
							}
		 				}
		 			}
	 			}	
				else{
					// On the ordinary path, the sixth parameter lists device entries and the
					// seventh lists the matching dongle entries. Both are split on the delimiter
					// and paired by index, so the seventh needs at least as many entries as the
					// sixth; otherwise the index lookup throws and the whole task fails.
					File tmpfile = new File(m_taskinfo.getparam5());
					String fn = tmpfile.getName();
					String fwfile = LogInfo.getrealfilepath()+File.separator+fn;
					
					
					String strSelectedDeviceID1=m_taskinfo.getparam6(); 
					// A null or empty seventh parameter becomes an empty string, which splits into
					// one empty entry.
					String strSelectedDongleInfo=m_taskinfo.getparam7(); 
					if(strSelectedDongleInfo==null || strSelectedDongleInfo.equals(""))
						strSelectedDongleInfo="";
					
					String[] strSelectedDeviceID2=strSelectedDeviceID1.split(str_delimit);
					String[] strDongleInfo_array=strSelectedDongleInfo.split(str_delimit);
					long upgradewaittime=0;
					// When the list contains an ampersand, each entry carries its own data: the
					// ID, the action and the parameter string, separated by carriage returns.
					if(strSelectedDeviceID1.indexOf("&")>-1){
						for(int i=0;i<strSelectedDeviceID2.length;i++){
							{
								// Entries without the marker string are main devices; entries with
								// it are upgraded below only through their paired
								// seventh-parameter entry.
								if(strSelectedDeviceID2[i].indexOf("KVMIP_SID=#&KVMIP_DID=eeeeeeeeeeeeeeee\n")==-1)
								{
									String[] strFWInfo = strSelectedDeviceID2[i].split("\r");
									int nresult=0;
									upgradewaittime=0;
									// A leading tilde marks an entry that is not upgraded: the
									// tilde is removed and the result is 0, so the entry is logged
									// as a success and any dongle task starts with no wait.
									if(strFWInfo[0].indexOf("~")==0)//NFD
									{
										strFWInfo[0]=strFWInfo[0].substring(1);
										nresult=0;
									}
									else
									{
										
										File fileForUpgrade = new File(fwfile);
										if(fileForUpgrade.exists() && fileForUpgrade.isFile()){    
											nresult=listener.t2cFirmwareUpgrade(USERID,strFWInfo[0],strFWInfo[1],strFWInfo[2],fwfile);
										}
										else{
											nresult=-1;
										}
										// Devices that were actually sent an upgrade give their
										// dongle task a wait of 120000 instead of 0.
										upgradewaittime=2*60000;
									}
									
									
									
									// A dongle task starts only when the paired entry is non-null,
									// is not the text null and is longer than one character, and
									// only when the main result is not negative.
									if(strDongleInfo_array[i]!=null&&strDongleInfo_array[i].compareToIgnoreCase("null")!=0&&strDongleInfo_array[i].length()>1&&nresult>=0)
									{
										new TaskFU4Dangle(listener,this.m_taskinfo,l_current,strDongleInfo_array[i],USERID,fwfile,strFWInfo[0],upgradewaittime);
									}
									
									
									if(nresult<0 )
									{
										strFailedDevice += strFWInfo[0];
										LogInfo li = new LogInfo();
										li.addParameters(m_taskinfo.gettaskname(),  0);										//执行人
										li.addParameters(fwfile,0);
										// The failure log drops the last character of the ID,
										// which is the newline each entry ends with, while the
										// success log removes every newline; an ID of A1 followed
										// by a newline gives A1 either way.
										li.addParameters(LogInfo.getDeviceName(strFWInfo[0].substring(0, strFWInfo[0].length()-1)), 0);						//设备Name
										li.addParameters(strFWInfo[0].substring(0,strFWInfo[0].length()-1), 0);								//设备MAC
										li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
									}
									else
									{
										LogInfo li = new LogInfo();
										li.addParameters(m_taskinfo.gettaskname(),  0);							
										li.addParameters(fwfile,0);
										li.addParameters(LogInfo.getDeviceName(strFWInfo[0].replace("\n", "")), 0);						
										li.addParameters(strFWInfo[0].replace("\n", ""), 0);								
										li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
										
									}	
									
								}
								else
								{
									// A marked entry is upgraded only when its paired entry also
									// contains the marker; the action and parameters then come
									// from fields 1 and 2 of that paired entry, with fixed check,
									// file name and length fields appended.
									if(strDongleInfo_array[i]!=null&&strDongleInfo_array[i].compareToIgnoreCase("null")!=0&&strDongleInfo_array[i].length()>1&&strDongleInfo_array[i].indexOf("KVMIP_SID=#&KVMIP_DID=eeeeeeeeeeeeeeee\n")>=0)
									{
										String[] strFWInfo = strSelectedDeviceID2[i].split("\r");
										if(strFWInfo[0].indexOf("~")==0)//NFD
											strFWInfo[0]=strFWInfo[0].substring(1);
										String[] strParameter=strDongleInfo_array[i].split("\r");
										int nresult=0;
										
										File fileForUpgrade = new File(fwfile);
										if(fileForUpgrade.exists() && fileForUpgrade.isFile()){									
											nresult=listener.t2cFirmwareUpgrade(USERID,strFWInfo[0],strParameter[1],strParameter[2]+"&KVMIP_CHK=1&filename=KVMIP_FILE&contentlen=1",fwfile);
										}
										else{
											nresult=-1;
										}
										if(nresult<0 )
										{
											strFailedDevice += strFWInfo[0];
											LogInfo li = new LogInfo();
											li.addParameters(m_taskinfo.gettaskname(),  0);								
											li.addParameters(fwfile,0);
											li.addParameters(LogInfo.getDeviceName(strFWInfo[0].substring(0, strFWInfo[0].length()-1)), 0);						
											li.addParameters(strFWInfo[0].substring(0,strFWInfo[0].length()-1), 0);								
											li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
										}
										else
										{
											LogInfo li = new LogInfo();
											li.addParameters(m_taskinfo.gettaskname(),  0);							
											li.addParameters(fwfile,0);
											li.addParameters(LogInfo.getDeviceName(strFWInfo[0].replace("\n", "")), 0);						
											li.addParameters(strFWInfo[0].replace("\n", ""), 0);								
											li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
											
										}
									}
								}
								
							}
							
						}
					
					}
					else if (strSelectedDeviceID1.indexOf("SUBTABLE")==-1)
					{
						// Without an ampersand and without SUBTABLE, each entry is a device ID
						// that ends in a newline and may start with a tilde; the action and
						// parameters come from the device definition for its CC type, with the
						// ninth parameter passed to getUpgradePara.
						globaltype gt = ApplicationServlet.getGlobalType();
						
						for(int i=0;i<strSelectedDeviceID2.length;i++){
							//中控升级
							
							if(strSelectedDeviceID2[i].indexOf("eeeeeeeeeeeeeeee\n")==-1)
							{
							int nresult=0;
							upgradewaittime=0;
							String strID = strSelectedDeviceID2[i];
							// The status lookup uses the ID with every tilde and newline removed;
							// an ID with no status object is skipped with no log entry and no
							// failure.
							Device_Status CCInfo = devStatusMgr.getDevObject(strSelectedDeviceID2[i].replace("~", "").replace("\n", ""));
							if(CCInfo!=null)
							{
								if(strID.indexOf("~")==0)//NFD
								{
									strID=strID.substring(1);
									nresult=0;
								}
								else
								{
									
									File fileForUpgrade = new File(fwfile);
									if(fileForUpgrade.exists() && fileForUpgrade.isFile()){									
										int ccType = CCInfo.getCCType();
										
										struct_DevDetail dinfo = gt.getDevdef(ccType);
										
										String strUpgradeName = dinfo.getUpgradeAction();
										String strUpgradePara = dinfo.getUpgradePara(strID,m_taskinfo.getparam9());
										nresult=listener.t2cFirmwareUpgrade(USERID,strID,strUpgradeName,strUpgradePara,fwfile);
									}
									else{
										nresult=-1;
									}
									
									
									upgradewaittime=2*60000;
								}
								// Same dongle rule as the ampersand branch: a non-negative result
								// and a usable paired entry.
								if(strDongleInfo_array[i]!=null&&strDongleInfo_array[i].compareToIgnoreCase("null")!=0&&strDongleInfo_array[i].length()>1&&nresult>=0)
								{
									new TaskFU4Dangle(listener,this.m_taskinfo,l_current,strDongleInfo_array[i],USERID,fwfile,strID,upgradewaittime);
								}
								if(nresult<0 )
								{
									strFailedDevice += strID;
									LogInfo li = new LogInfo();
									li.addParameters(m_taskinfo.gettaskname(),  0);						//执行人
									li.addParameters(fwfile,0);
									li.addParameters(LogInfo.getDeviceName(strID.substring(0, strID.length()-1)), 0);						//设备Name
									li.addParameters(strID.substring(0,strID.length()-1), 0);								//设备MAC
									li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
								}
								else
								{
									LogInfo li = new LogInfo();
									li.addParameters(m_taskinfo.gettaskname(),  0);						//执行人
									li.addParameters(fwfile,0);
									li.addParameters(LogInfo.getDeviceName(strID.replace("\n", "")), 0);						//设备Name
									li.addParameters(strID.replace("\n", ""), 0);								//设备MAC
									li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
								}
							}
							}
							else
							{
								// A marked entry upgrades a dongle through its parent: removing
								// the marker and the tilde leaves the parent ID, and the paired
								// entry is sent as the device ID value in the fixed parameter
								// string for dongleupgrade.htm?.
								if(strDongleInfo_array[i]!=null&&strDongleInfo_array[i].compareToIgnoreCase("null")!=0&&strDongleInfo_array[i].length()>1&&strDongleInfo_array[i].indexOf("eeeeeeeeeeeeeeee\n")>=0)
								{
									String strID = strSelectedDeviceID2[i];
									
									int nresult=0;	
									
									strID=strID.replace("eeeeeeeeeeeeeeee\n", "");
									strID=strID.replace("~", "");
									
									File fileForUpgrade = new File(fwfile);
									if(fileForUpgrade.exists() && fileForUpgrade.isFile()){									
										nresult=listener.t2cFirmwareUpgrade(USERID,strID,"dongleupgrade.htm?","KVMIP_SID=#&KVMIP_DID="+strDongleInfo_array[i]+"&KVMIP_CHK=1&filename=KVMIP_FILE&contentlen=1",fwfile);
									}
									else{
										nresult=-1;
									}
									
									
									if(nresult<0 )
									{
										strFailedDevice += strID;
										LogInfo li = new LogInfo();
										li.addParameters(m_taskinfo.gettaskname(),  0);									//执行人
										li.addParameters(fwfile,0);
										li.addParameters(LogInfo.getDeviceName(strID.substring(0, strID.length()-1)), 0);						//设备Name
										li.addParameters(strID.substring(0,strID.length()-1), 0);								//设备MAC
										li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
									}
									else
									{
										LogInfo li = new LogInfo();
										li.addParameters(m_taskinfo.gettaskname(),  0);							
										li.addParameters(fwfile,0);
										li.addParameters(LogInfo.getDeviceName(strID.replace("\n", "")), 0);						
										li.addParameters(strID.replace("\n", ""), 0);								
										li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
										
									}
								}
							}
						}
					}
					else
					{
						// With SUBTABLE in the list, the entries come from the taskdata table
						// instead, one row per device for this task ID, with DEVICEID and DANGLEID
						// columns; a DANGLEID of nodangle means no dongle.
						Statement stmt = null;
						ResultSet rs = null;
						// This local connection shadows the field, so closing it here leaves the
						// task's main connection open for tmdb.update.
						DBConn con = null;
						globaltype gt = ApplicationServlet.getGlobalType();
						try{
						con=DBConnPool.getConnection();
						
						if (con != null){
							stmt=con.createStatement();
							long taskid = m_taskinfo.gettaskid();
							String sql = "select * from taskdata where taskid = " + taskid;
							rs=stmt.executeQuery(sql);
							while(rs.next()){
							strSelectedDeviceID1=rs.getString("DEVICEID"); 
							strSelectedDongleInfo=rs.getString("DANGLEID"); 
								// Rows follow the same two cases as the list above: a DEVICEID
								// without the marker is a main device, and one with it is a dongle
								// reached through its parent.
								if(strSelectedDeviceID1.indexOf("eeeeeeeeeeeeeeee\n")==-1)
								{
									int nresult=0;
									upgradewaittime=0;
									String strID = strSelectedDeviceID1;
									Device_Status CCInfo = devStatusMgr.getDevObject(strSelectedDeviceID1.replace("~", "").replace("\n", ""));
									if(CCInfo!=null)
									{
										if(strID.indexOf("~")==0)//NFD
										{
											strID=strID.substring(1);
											nresult=0;
										}
										else
										{
											File fileForUpgrade = new File(fwfile);
											if(fileForUpgrade.exists() && fileForUpgrade.isFile()){									
											
												int ccType = CCInfo.getCCType();
												
												struct_DevDetail dinfo = gt.getDevdef(ccType);
												
												String strUpgradeName = dinfo.getUpgradeAction();
												
												String strUpgradePara = dinfo.getUpgradePara(strID,m_taskinfo.getparam9());
												nresult=listener.t2cFirmwareUpgrade(USERID,strID,strUpgradeName,strUpgradePara,fwfile);
											}
											else{
												nresult=-1;
											}
											
											
											upgradewaittime=2*60000;
										}
										
										if(strSelectedDongleInfo!=null&&strSelectedDongleInfo.compareToIgnoreCase("nodangle")!=0&&strSelectedDongleInfo.length()>1&&nresult>=0)
										{
											new TaskFU4Dangle(listener,this.m_taskinfo,l_current,strSelectedDongleInfo,USERID,fwfile,strID,upgradewaittime);
										}
										
										
										if(nresult<0 )
										{
											strFailedDevice += strID;
											LogInfo li = new LogInfo();
											li.addParameters(m_taskinfo.gettaskname(),  0);						//执行人
											li.addParameters(fwfile,0);
											li.addParameters(LogInfo.getDeviceName(strID.substring(0, strID.length()-1)), 0);						//设备Name
											li.addParameters(strID.substring(0,strID.length()-1), 0);								//设备MAC
											li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
										}
										else
										{
											LogInfo li = new LogInfo();
											li.addParameters(m_taskinfo.gettaskname(),  0);						//执行人
											li.addParameters(fwfile,0);
											li.addParameters(LogInfo.getDeviceName(strID.replace("\n", "")), 0);						//设备Name
											li.addParameters(strID.replace("\n", ""), 0);								//设备MAC
											li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
										}
									}
									}
									else
									{
										if(strSelectedDongleInfo!=null&&strSelectedDongleInfo.compareToIgnoreCase("nodangle")!=0&&strSelectedDongleInfo.length()>1&&strSelectedDongleInfo.indexOf("eeeeeeeeeeeeeeee\n")>=0)
										{
											String strID = strSelectedDeviceID1;
											
											int nresult=0;	
											
											strID=strID.replace("eeeeeeeeeeeeeeee\n", "");
											strID=strID.replace("~", "");
											
											File fileForUpgrade = new File(fwfile);
											if(fileForUpgrade.exists() && fileForUpgrade.isFile()){									
												nresult=listener.t2cFirmwareUpgrade(USERID,strID,"dongleupgrade.htm?","KVMIP_SID=#&KVMIP_DID="+strSelectedDongleInfo+"&KVMIP_CHK=1&filename=KVMIP_FILE&contentlen=1",fwfile);
											}
											else{
												nresult=-1;
											}
											
											
											if(nresult<0 )
											{
												strFailedDevice += strID;
												LogInfo li = new LogInfo();
												li.addParameters(m_taskinfo.gettaskname(),  0);									//执行人
												li.addParameters(fwfile,0);
												li.addParameters(LogInfo.getDeviceName(strID.substring(0, strID.length()-1)), 0);						//设备Name
												li.addParameters(strID.substring(0,strID.length()-1), 0);								//设备MAC
												li.putlog(LogInfo.EVENT_SYSTASK_UPGFWFAIL, li.mParameters); 
											}
											else
											{
												LogInfo li = new LogInfo();
												li.addParameters(m_taskinfo.gettaskname(),  0);							
												li.addParameters(fwfile,0);
												li.addParameters(LogInfo.getDeviceName(strID.replace("\n", "")), 0);						
												li.addParameters(strID.replace("\n", ""), 0);								
												li.putlog(LogInfo.EVENT_SYSTASK_UPGFWSUCC, li.mParameters); 
												
											}
										}
									}
							
								}
								// Result set, statement and connection are closed after all rows
								// are handled. If a row throws, the catch closes whichever of them
								// exist, the remaining rows are skipped, and the task continues to
								// the final log with the IDs that failed so far.
								rs.close();
								stmt.close();
								con.close();
							}
							
						}catch (Exception e){
							if (rs !=null){
								try{	rs.close();}catch (Exception ee){}
							}
							if (stmt !=null){
								try{stmt.close();}catch (Exception ee){}
							}
							if (con !=null){
								try{	con.close();}catch (Exception ee){}
							}
						}
					}
					
					// On the device-list path the task ends with the failure event if any ID was
					// recorded, otherwise with the completion event; partial completion is not
					// used here.
					if(strFailedDevice!=null && !strFailedDevice.equals(""))
					{
						
						LogInfo li = new LogInfo();
						li.addParameters(m_taskinfo.gettaskname(), 0);
						li.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, li.mParameters);
					}
					else
					{
						LogInfo li = new LogInfo();
						li.addParameters(m_taskinfo.gettaskname(), 0);
						li.putlog(LogInfo.EVENT_SYSTASK_COMTASK, li.mParameters);					
					}
				}
			}
			}
			else{
				// With no valid user, the status row gets last status -1 and the failure event,
				// and no device is touched.
				tmdb.setlaststatus(-1);	
					LogInfo li = new LogInfo();
					li.addParameters(m_taskinfo.gettaskname(), 0);
					li.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, li.mParameters);
				}

			
			// Writes the status set during the run; if this throws, the catch tries the update
			// again with last status -1.
			tmdb.update();
			con.close();
			
			}
		catch(Exception e){ 
			// Any exception ends the task as COMTASKFAIL with last status -1.
			e.printStackTrace();		
			if (tmdb!=null){
				try{
					tmdb.setlaststatus(-1);
					tmdb.update();
				}catch(Exception e2){
				}
			}
			LogInfo li = new LogInfo();
			li.addParameters(m_taskinfo.gettaskname(), 0);
			li.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, li.mParameters);					
			if (con!=null){
				try{
					con.close();
				}catch(Exception e1){
				}
			}
		}
		
		// Outside the try, so the task is also removed from the status manager after a failure.
		TaskStatusMgr.RemoveTaskObject((m_taskinfo.gettaskid())+"");
		
    }
	
	/**
	 * Linear search by MAC, ignoring case; returns the first match, or null when the array is null
	 * or has no match. Each element must be a DeviceInformation with a non-null MAC.
	 */
	private DeviceInformation getDevinfo(Object[] array, String strDeviceID) {
		DeviceInformation dbo= null;
		if(array != null){
			for(int i=0;i<array.length;i++){
				dbo = (DeviceInformation)array[i];
				String id = dbo.getMAC();
				if (id.equalsIgnoreCase(strDeviceID))
					return dbo;
			}
		}
		
		return null;
	}
	/**
	 * Finds the newest non-deleted, non-template firmware row for a model and returns remark,
	 * version and path joined by the delimiter, or an empty string when nothing usable is found or
	 * the query fails. For example, remark R, version 1.2 and path /fw/a.bin give R, 1.2 and
	 * /fw/a.bin separated by the delimiter.
	 */
	private String getFirmwareFile(String strModelName) {
		String filepath = "";
		String fileversion ="";
		String remark = "";
		DBConn dbcon = null;
		Statement stmt = null;
		ResultSet rs = null;
		// escape quotes so the model name cannot break out of the SQL literals
		String strSafeModelName = (strModelName == null) ? null : strModelName.replace("'", "''");
		// A model name N matches modelname values containing /N/ or /N#, so N must sit between
		// slashes or between a slash and a hash. Only rows whose version equals the highest
		// matching version qualify, and the first such row is used.
		String sql = "select * from appliancefile where (deltag is NULL or deltag < 1 ) " 
			+" and type not like '%Template%' and" +
					" (modelname like '%/"+strSafeModelName+"/%' or modelname like '%/"+strSafeModelName+"#%' ) "
			+" and version in (select max(version) from appliancefile where "
			+" ( modelname like '%/"+strSafeModelName+"/%' or modelname like '%/"+strSafeModelName+"#%' ) " 
			+ " and (deltag is NULL or deltag < 1 ) )";
		
		try{
			dbcon=DBConnPool.getConnection();

			stmt=dbcon.createStatement();
			
			rs=stmt.executeQuery(sql);
			// A null result set closes the statement and connection and returns the empty string.
			if(rs==null){
				stmt.close();
				dbcon.close();
				return "";
			}
				
			if(rs.next()){
				filepath = rs.getString("filepath");
				fileversion = rs.getString("version");	
				remark = rs.getString("remark");
			}
			
			rs.close();
			stmt.close();
			dbcon.close();
			// A null path, an empty path or the text null gives the empty string; callers test the
			// length before splitting.
			if (filepath!=null && filepath.length()>0 && filepath.compareToIgnoreCase("null")!=0)
			{
				
				return remark+str_delimit+fileversion+str_delimit+filepath; 
			}else{
				return "";
			}
				

		}catch (Exception e){
				e.printStackTrace();
				if (rs !=null){
					try{	rs.close();}catch (Exception ee){}
				}
				if (stmt !=null){
					try{stmt.close();}catch (Exception ee){}
				}
				if (dbcon !=null){
					try{	dbcon.close();}catch (Exception ee){}
				}
				return "";
			}
	}
	/**
	 * The argument goes to setTimeInMillis, so it is read as milliseconds since the epoch, and it
	 * is formatted with the yyyy-MM-dd HH:mm:ss pattern in the default time zone.
	 */
	private String getStrTime(long nanoSeconds){
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(nanoSeconds);
		SimpleDateFormat sdf = new SimpleDateFormat(strFormatter);
		return sdf.format(date.getTime());	
	}
	/**
	 * Builds the dongle description from a device's installation bytes: the dongle ID and a
	 * newline, a semicolon, then the child IDs, upgrade action and upgrade parameters separated by
	 * carriage returns. It returns an empty string when there is no ID, no children or no counted
	 * child. ID D1 with children C1 and C2 gives D1, newline, semicolon, C1 newline C2 newline,
	 * carriage return, action, carriage return, parameters.
	 */
	private String getDangleInfo(byte[] byt_installInfo){
		String strRet1 = "";
		
		String strDongleID = "";
		String strDongleAction = "";
		String strChildIDs = "";
		String strCommunicationID = "";
		struct_DevDetail dinfo=null;
		String strUpgradePara="";
		globaltype gt = ApplicationServlet.getGlobalType();
		deviceInstallcfg dic = new deviceInstallcfg(byt_installInfo,0);
		if (dic==null) return "";
 		strDongleID = dic.getID();
 		if (strDongleID==null || strDongleID.equals("")) return "";
 		
 		//顺便查看子设备中是否有存在，如果存在就标记在子设备列表中
 		strCommunicationID = strDongleID+"\n";
		int childnum = dic.getChildNum();
		if (childnum <=0) return "";
		for (int i=0;i<childnum;i++){
			deviceInstallcfg d2 = dic.getChild(i);
			if (d2==null) continue;
			String strChildModel = d2.getModelname();
			// Children whose model contains @o or @O are left out of the ID list.
			if (strChildModel.indexOf("@o")!=-1 || strChildModel.indexOf("@O")!=-1) continue;
			int productid = ADschema_define.getCCType_byInstMdNM(strChildModel);
			strChildIDs += d2.getID()+"\n";
			// The action comes from the first counted child that yields a non-empty action; later
			// children only add their IDs, so dinfo keeps that child's definition.
			if (strDongleAction!=null && !strDongleAction.equals("")) continue;
			dinfo = gt.getDevdef(productid);
			strDongleAction = dinfo.getUpgradeAction();
		}
		// Parameters are built once, from all counted child IDs, using that single definition.
		if (dinfo!=null)
			strUpgradePara = dinfo.getUpgradePara(strChildIDs,"1");
		// With no counted child the ID list is empty and the result stays empty.
		if (strChildIDs!=null && strChildIDs.length()>1)
			strRet1= strCommunicationID+";"+strChildIDs+"\r"+strDongleAction+"\r"+strUpgradePara;
		return strRet1;
	}
	
	/**
	 * Uploads a firmware file to a device over HTTP and returns post file successfully or an empty
	 * string. An empty url takes the HttpClient branch, which posts one multipart file part and
	 * treats status 200 as success. Any other url first reads /xml/firmware_upgrade.xml, and goes
	 * on to PostFileToDeviceEx only when the parsed reply has entries and its FirmwareUpgradeFlag
	 * is missing or 0.
	 */
	public String PostFileToDevice(String strIP, int nDest_Port, String url, String post_parameter, String filename){
		/*
		 * 1. get and check the firmware-upgrading status
		 * 2. if status=0 then post the file
		 */
		if (url.isEmpty()){
			HttpClient client = new HttpClient();  
	        client.getHostConfiguration().setHost(strIP, nDest_Port,"http");  
	        // This 60000 ms limit applies only to opening the connection.
	        client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);  
	  
	        String result="";  
	        File targetFile = null;  
	           
	        PostMethod filePost = new PostMethod(url);  
	  
	        String strPara = post_parameter; 
	        String[] paraValues = strPara.split("&");
	          
	  
			// 路径分隔符处理;
			String fn_ori = filename;
			fn_ori.replace('/', '\\');
			int last = fn_ori.lastIndexOf('\\');
			if (last >= 0) {
				fn_ori = fn_ori.substring(last + 1);
			} 
	        try {  
	        		StringPart name = new StringPart("name", '"'+"eco Sensors"+'"');
					StringPart filename_ = new StringPart("filename", '"'+"PE7_8_9_1.0.084.bin"+'"');
					targetFile = new File(filename);
	                Part[] myParts = { new FilePart("eco Sensors", "PE7_8_9_1.0.084.bin", targetFile)};
	                
	                MultipartRequestEntity entity = new MultipartRequestEntity(myParts, filePost.getParams());
	                filePost.setRequestEntity(entity);
	                //set content-type & content-length 
	                String strContentType = entity.getContentType();
	                filePost.setRequestHeader("Content-Length",""+entity.getContentLength());
	                // Only status 200 counts as success; the connection is released in finally
	                // whatever the outcome.
	                int nCode=client.executeMethod(filePost);
	                if(nCode == HttpStatus.SC_OK) {  
	                	result = "post file successfully";
	            		System.out.println("[Upload File]"+filePost.getResponseBodyAsString());
	                }else{
	                	result = "";
	                }    
	             }catch (IOException e) {  
	                 e.printStackTrace();  
	                 result="";
	             } finally {  
	                 filePost.releaseConnection();  
	             }
	          return result;
		}
		
		//if FirmwareUpgradeFlag is absent or 0, then do post and check Upgrading process
		 String response = HttpGet(strIP,nDest_Port,"/xml/firmware_upgrade.xml","CheckVersion=0&name=CC2000&ECOUpgrade=1&SID=CC2000");
		 // A null reply means the request threw and an empty one means the device did not answer
		 // 200 OK; either way nothing is posted.
		 if (response!=null && !response.isEmpty()){
						HashMap<String, String> hmResult = ReadXmlString(response);
						if (hmResult!=null && hmResult.size()>0){
							// A flag other than 0 means an upgrade is already running on the
							// device, so nothing is posted.
							if (hmResult.containsKey("FirmwareUpgradeFlag") && !hmResult.get("FirmwareUpgradeFlag").equalsIgnoreCase("0")){
								System.out.println("[FirmwareUpgradeFlag] somebody else is already upgrading");
								return "";
							}
							return PostFileToDeviceEx(strIP,nDest_Port,url,post_parameter,filename);
						}else{
							return "";
						}
		 }else{
			return "";
		 }
	}
		
	/**
	 * Sends a minimal HTTP/1.1 GET over a raw socket and, when the reply contains 200 OK, returns
	 * everything after the header block with the blank-line separator still at its start. It
	 * returns an empty string for any other reply or no reply, and null when connecting, writing
	 * or reading throws. Connection: close makes the device end the stream, which is what stops
	 * the read loop.
	 */
	public String HttpGet(String strIP, int port,String SensorURL, String para){

		Socket s2 = null;
	    String sUrl = "";

		try{
		String hostName = strIP;
		int portNumber = port;
		// Port -1 falls back to 80.
		if (portNumber==-1) portNumber = 80;
		//connect to device
		InetSocketAddress sockaddr = new InetSocketAddress(hostName, portNumber);
		s2 = new Socket();
		// Reads time out after 30 seconds and the connect after 20; a device that stalls mid-reply
		// raises a timeout, and the method returns null.
		s2.setSoTimeout(30*1000);
		s2.setTcpNoDelay(false);
		// With linger set to 500, close can wait up to 500 seconds for unsent data.
		s2.setSoLinger(true, 500);
		s2.connect(sockaddr, 20*1000);
		InputStream in2 = s2.getInputStream();
		OutputStream os = s2.getOutputStream();

		//step1. send request line
		String message="";
		// The query string is appended only when para is non-empty; for example /xml/a.xml with
		// SID=X gives GET /xml/a.xml?SID=X HTTP/1.1.
		message += "GET "+ SensorURL;
		if (!para.isEmpty()){
			  message += "?"+para;
				message += " HTTP/1.1\r\n";
			}else
				message += " HTTP/1.1\r\n";
		os.write(message.getBytes());
		os.flush();
		System.out.println(message);
		//step2. request-header
		String headers = "Host: "+hostName+"\r\n";
		os.write(headers.getBytes());
		os.flush();
		String contentlen ="Content-Length: 0"+"\r\n"; 
		os.write(contentlen.getBytes());
		os.flush();
		String ender ="Connection: close"+'\r'+'\n'+'\r'+'\n';
		
		os.write(ender.getBytes());
		os.flush();
		
		byte byt_1[] = new byte[2048];
		int nrecv = 0;
		// Each chunk is decoded with the platform charset as it arrives and appended; the loop
		// ends when read returns -1 at end of stream.
		while ((nrecv = in2.read(byt_1))>0){
			byte[] temp=Arrays.copyOfRange(byt_1,0,nrecv);
			sUrl += new String(temp);
		}
		// HTTP/ and 200 OK may appear anywhere in the reply, not only in the status line.
		if (!sUrl.isEmpty()){
			if (sUrl.indexOf("HTTP/")>=0 && sUrl.indexOf("200 OK")>=0){
				int n = sUrl.indexOf("\r\n\r\n");
				if (n>=0){
					// The substring keeps the four separator characters; ReadXmlString accepts
					// them because they follow its own declaration as plain whitespace.
					sUrl =sUrl.substring(n);
				}else{
					sUrl = "";
				}
			}else{
				sUrl = "";
			}
		}
		s2.shutdownOutput();
		s2.close();
		}catch (Exception e){
			sUrl=null;
			
		} finally {
			try{
				if (s2!=null){
					s2.close();
				}
			}catch (Exception ee){
				
			}
		}
		return sUrl;
	}
	
	/**
	 * Streams a firmware file as a multipart/form-data POST over a raw socket, writing the body by
	 * hand from the file in pieces, then polls the device's progress page. The reply to the POST
	 * is only printed, so the polled result alone decides the outcome. It returns post file
	 * successfully when the device reports result 1, and an empty string on an error result or a
	 * timeout.
	 */
	public String PostFileToDeviceEx(String strIP, int nDest_Port, String url, String post_parameter, String filename){
		boolean bInterrupted = false;
		String ret = "";
		String sUrl = "";
		Socket s2 = null;
		String fn2 = "";
		
		// 路径分隔符处理;
		fn2 = filename;
		fn2.replace('/', '\\');
		int last = fn2.lastIndexOf('\\');
		if (last >= 0) {
			fn2 = fn2.substring(last + 1);
		} 
		
		try {
			// step1. connect to the device
			String hostName = strIP;
			// Port -1 means 80, as in HttpGet, and the socket uses the same timeouts.
			int nPortnumber = nDest_Port;
			if (nPortnumber==-1) nPortnumber = 80;
			InetSocketAddress sockaddr = new InetSocketAddress(hostName, nPortnumber);
			s2 = new Socket();
			s2.setSoTimeout(30*1000);
			s2.setTcpNoDelay(false);
			s2.setSoLinger(true, 500);
			s2.connect(sockaddr, 20*1000);	
			
			InputStream in2 = s2.getInputStream();
			OutputStream os = s2.getOutputStream();

			//step 2 prepare the multipart body around the firmware file
			String sRecv = "";
			//random string used as the multipart boundary
			String strBoundary = generateRandomString(40, RandomMode.ALPHANUMERIC);
			// A missing file leaves the length at 0, so the declared Content-Length then covers
			// only the part header and trailer.
			long nFirmwareLen = 0;
			try {
				if (!filename.isEmpty())
				{
					File firmwarefile = new File(filename);
					if(firmwarefile.exists()){
						 nFirmwareLen = firmwarefile.length();
						 System.out.println("[Firmware Length]="+nFirmwareLen);//Firmware file's len
					}
				}
			  } catch (Exception e) {
		    	e.printStackTrace();
			}
			
			// The part header names the form field Firmware, carries the bare file name, and is
			// terminated by a blank line before the file bytes.
			String strPostBody_Begin = "--"+strBoundary+"\r\n";
			strPostBody_Begin += "Content-Disposition:form-data;name=\"Firmware\";filename=\""+fn2+"\"\r\n";
			strPostBody_Begin += "Content-Type:application/octet-stream\r\n\r\n";
			String strPostBody_End = "\r\n--"+strBoundary+"--\r\n";
			// Content-Length has to match the bytes written. The trailer is 48 characters with a
			// 40-character boundary, and the header is 144 plus the file name length, so a
			// 1000-byte file named a.bin declares 1000 + 149 + 48 = 1197.
			long nPostBody_Len = nFirmwareLen + strPostBody_Begin.length() + strPostBody_End.length();//header+tailer+ whole_firmware
			
			System.out.println("[PartHeader Length]="+strPostBody_Begin.length());// header's len
			System.out.println("[PartTailer Length]="+strPostBody_End.length());  // tailer's len
			System.out.println("[PostBody Length]="+nPostBody_Len);               //total post body len

			//step3. send request line and headers
			os.write(("POST "+url+" HTTP/1.1\r\n").getBytes());
			// Each header line is written and flushed separately; the blank line after Connection:
			// close ends the headers before the body starts.
			os.flush();
			os.write(("Content-Type: multipart/form-data;boundary="+strBoundary+"\r\n").getBytes());
			os.flush();
			os.write(("Host: "+hostName+"\r\n").getBytes());
			os.flush();
			os.write(("Content-Length: " + nPostBody_Len + "\r\n").getBytes());
			os.flush();
			os.write("Connection: close\r\n\r\n".getBytes());
			os.flush();
			
			//step4. send the post body
			try{
				os.write(strPostBody_Begin.getBytes());
				os.flush();

				// The file goes out in 2048-byte pieces; if the device sends anything before the
				// file is finished, the loop stops and marks the upload as interrupted, and the
				// trailer is still written.
				byte[] buf = new byte[2048];
				InputStream frin = new FileInputStream(filename);
				int len = 0;
				
				while ((len = frin.read(buf)) > 0) {
					os.write(buf, 0, len);
					os.flush();
					if (in2.available()>0){
						bInterrupted = true;
						break;
					}
				}
				os.write(strPostBody_End.getBytes());
				os.flush();

				if (frin != null){
					frin.close();
				}
			}catch (IOException e){}
			System.out.println("[Upload File] done, "+filename);
			
			
			//step5 get response
			byte byt_1[] = new byte[2048];
			int nrecv = 0;
			// The reply is read until the device closes the connection or the 30-second read
			// timeout throws; a timeout goes straight on to the polling below.
			while ((nrecv = in2.read(byt_1))>0){
				 byte[] temp=Arrays.copyOfRange(byt_1,0,nrecv);
				sRecv += new String(temp);	
			}
			if (!sRecv.isEmpty()){
				System.out.println("[Upload File] get a response:"+sRecv);
				if (sRecv.indexOf("HTTP/")>=0 && sRecv.indexOf("200 OK")>=0 && !bInterrupted){
					
				}
			}
			s2.shutdownOutput();
			s2.close();
		} catch (Exception e) {

		} finally {
			try{
				if (s2!=null){
					s2.close();
				}
			}catch (Exception ee){}
		}
		
		//wait while upgrading
		long begin_time = System.currentTimeMillis();
		// begin_time is reset by each in-progress answer, so the limit below counts from the last
		// in-progress report, not from the end of the upload.
		long cur_time = begin_time;
		while(true){
			MyUtils.sleep(300);  //每隔0.3 秒检查升级结果
			// A device that stops answering, or whose page lacks FWupgradeResult, keeps the loop
			// polling until this limit passes.
			if (System.currentTimeMillis() - begin_time>0x2bf20) //超过三分钟，仍未有升级结果则退出
			{
				System.out.println("[Upgrade] Timeout while waiting result"+ret);
				return "";
			}
			
			ret = HttpGet(strIP,nDest_Port,"/xml/eco_sensor_fwup_info.xml","SID=CC2000");
			
			
			if (ret!=null && !ret.isEmpty()){
				HashMap<String, String> hmResult = ReadXmlString(ret);
				if (hmResult!=null && hmResult.size()>0){
					if (hmResult.containsKey("FWupgradeResult")){
						String strFwUpgrade = hmResult.get("FWupgradeResult");
						// Result 1 returns success at once, 2 restarts the timer, and any other
						// value returns empty without waiting out the limit.
						if (strFwUpgrade.equalsIgnoreCase("1")){
							//upgrade result
							return "post file successfully";
						}else if (strFwUpgrade.equalsIgnoreCase("2")){
							//is upgrading
							begin_time = System.currentTimeMillis();
						}else {
							//upgrade error
							System.out.println("[eco_sensor_fwup_info]"+ret);
							return "";
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Parses a fixed sample progress reply; the resulting map, which holds FWupgradeResult 1,
	 * FWProgress 0 and FWSize 1261760, is discarded.
	 */
	public static void XmlReadTest(){
		String strTest = "<response>\n<FWupgradeResult>1</FWupgradeResult>\n<FWProgress>0</FWProgress>\n<FWSize>1261760</FWSize>\n</response>\n";
		ReadXmlString(strTest);
	}
	/**
	 * Flattens an XML fragment into a map from each leaf element's name to its trimmed text; for
	 * example a response element holding FWupgradeResult 1 gives FWupgradeResult mapped to 1. A
	 * declaration is prepended, so the input must not carry its own. Later elements with the same
	 * name overwrite earlier ones, and a parse error leaves the map empty.
	 */
	public static HashMap<String, String> ReadXmlString(String strxml){
		HashMap<String, String> retMap = new HashMap<String, String>();
		String sXML = "<?xml version='1.0' encoding='UTF-8'?>\r\n"+strxml;
		try {
				//parser
			InputStream in = new ByteArrayInputStream(sXML.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// device responses never need a DOCTYPE; refuse it to block external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
		    Document doc = builder.parse(in);
		   
		    doc.getDocumentElement().normalize();
		   
		    // The walk starts at the document's child nodes, so the root element is handled like
		    // any other element.
		    if (doc.hasChildNodes()) {
		            ReadChildNodes(retMap,doc.getChildNodes());
		    }
		}catch (Exception e){
			e.printStackTrace();
		}
		return retMap;
	}
	
	/**
	 * Walks one level of nodes and returns true when it holds at least one element. An element
	 * whose children include no element is a leaf, and its trimmed text is stored under its name;
	 * other elements are only recursed into. An empty element such as a/ has no child nodes and is
	 * not stored. An exception prints and returns false, which makes the caller store the parent's
	 * text instead.
	 */
	private static boolean ReadChildNodes(HashMap<String, String> retMap, NodeList nL){
		try {
			boolean bRet=false;
			for (int j=0;j<nL.getLength();j++){
				Node child = nL.item(j);
				if (child.getNodeType() == Node.ELEMENT_NODE){
					bRet = true;
					String strNodeName = child.getNodeName();
					String strValue=null;
					
					if (child.hasAttributes()){
						NamedNodeMap att=child.getAttributes();
						for (int m=0;m<att.getLength();m++){
							Node attr = att.item(m);
							if (strNodeName.equalsIgnoreCase("vm_type")){
								if (!attr.getNodeName().equalsIgnoreCase("id") && attr.getNodeName().equalsIgnoreCase("freerdp")){
									
								}
							}
						}
					}
				    String strValue2="";

					if(child.hasChildNodes()){
						if (!ReadChildNodes(retMap,child.getChildNodes())){
							strValue2 = child.getTextContent().trim();
							retMap.put(strNodeName, strValue2);
						}
					}
				}
			}		
			return bRet;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * Character pool choice for generateRandomString.
	 */
	public enum RandomMode {
		ALPHA, ALPHANUMERIC, NUMERIC
	}
	
	/**
	 * Builds a string of the given length from the chosen pool, picking each character
	 * independently with Math.random. A length of 0 or less gives an empty string, and a null mode
	 * throws inside the try and also returns an empty string. PostFileToDeviceEx uses 40
	 * alphanumeric characters for its multipart boundary.
	 */
	public static String generateRandomString(int length, RandomMode mode) {
		try {
			StringBuffer buffer = new StringBuffer();
			String characters = "";

			switch (mode) {
			case ALPHA:
				characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
				break;

			case ALPHANUMERIC:
				characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
				break;

			case NUMERIC:
				characters = "1234567890";
				break;

			}
			
			int charactersLength = characters.length();

			for (int i = 0; i < length; i++) {
				// Math.random is below 1, so the truncated index runs from 0 to the pool length
				// minus 1: with the 62-character alphanumeric pool, 0.999 gives 61.938, which
				// truncates to 61, the last character.
				double index = Math.random() * charactersLength;
				buffer.append(characters.charAt((int) index));
			}

			return buffer.toString();
		}
		catch (Exception e) {
			return "";
		}
	}
	
}
