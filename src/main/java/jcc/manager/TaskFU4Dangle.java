/*
 * Retries a firmware upgrade for a device and its attached dongles on a background thread that
 * starts as soon as the object is built. Each attempt waits the configured delay, checks that the
 * listener reports device status, logs in, and asks the listener for the upgrade. The first
 * success ends the task. Input containing "&" follows a three-try path whose action and parameters
 * come pre-split in the input; other input follows a six-try path that builds them from the device
 * definition.
 */
package jcc.manager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jcc.auth.Device_Status;
import jcc.webapp.admin.ApplicationServlet;
import jcc.webapp.admin.common.devStatusMgr;
import jcc.webutil.globaltype;
import jcc.webutil.struct_DevDetail;

/**
 * This class handles the dangle upgrade task.
 */
public class TaskFU4Dangle extends Thread {
    //class reference
    private MainEventListener listener;
    private int                USERID = -1; //user ID
    private TaskInformation    m_taskinfo;
    private long               l_current;
    private String             str_dangle="";
    private static String      strFormatter = new String("yyyy-MM-dd HH:mm:ss");

    private String filename;
    private String m_did;
    private long   m_waitingtime;

    public TaskFU4Dangle(MainEventListener mainlistener, TaskInformation t, long l, String str_Dangle, int userID, String filenameinput, String d, long t_waitingtime) {
        this.listener = mainlistener;
        this.m_taskinfo = t;
        this.l_current = l;
        this.str_dangle = str_Dangle;
        this.USERID = userID;
        this.filename = filenameinput;
        this.m_did = d;
        this.m_waitingtime = t_waitingtime;
        // Starts run right away, so every field must already be assigned above this line.
        new Thread(this).start();
    }


    @Override
    public void run() {
        TaskInformation t = m_taskinfo;
        // Both paths pass this working-directory file to the upgrade call, not the filename given
        // to the constructor.
        String filename2 = System.getProperty("user.dir") + File.separator + "register.txt";
        try {
        	// Input with "&" must hold at least three "\r"-separated parts: the dongle list, the
        	// upgrade action and its parameters.
        	if(str_dangle.indexOf("&")>-1){
            	String strdipdgl[] = str_dangle.split("\r");
            	// With a delay of 5000 ms, three failed tries take at least 15 s before the task
            	// gives up.
            	for(int i = 0; i < 3;i++){
            		sleep(m_waitingtime);
                    // Assumes m_did ends with one extra character, such as a newline, that the
                    // status and lookup calls must not see.
                    String term_did=m_did.substring(0,(m_did.length()-1));//remove last character.
                    byte[] deviceStatus = listener.t2cGetDeviceStatus(term_did);
                    // A status array of one byte or less counts as the device not being ready, so
                    // this try is skipped.
                    if (deviceStatus != null && deviceStatus.length > 1) {
                        USERID = listener.t2cUserLogin("TaskUser","password");
	                    if(USERID>0){
	                    	String deviceIP="";
	                        DeviceInformation d = listener.t2cGetOnlineDeviceByDID(term_did);
	                        // logging device detail, on the first attempt only.
	                        if (d != null && i<1) { 
	                            System.out.print(getStrTime(System.currentTimeMillis()) +
	                                    " : Task " + m_taskinfo.gettaskname() + " start upgrading dongle Firmware \r\n" +
	                                    "Device IP is        : " + d.getDisplayIP() + " \r\n" +
	                                    "Device Mac is       : " + d.getMAC() + " \r\n" +
	                                    "Device Name is      : " + d.getDeviceName() + " \r\n" +
	                                    "Dongle total amount : " + strdipdgl[0].split("\n").length + " \r\n" +
	                                    "Dongle list         : " + strdipdgl[0]);
	                        }
	                        // The full m_did is passed here, not the trimmed one; a negative
	                        // result means this try failed.
	                        int ret = listener.t2cFirmwareUpgrade(USERID, m_did,strdipdgl[1], strdipdgl[2], filename2);
	                        	if(ret >= 0){
	                        		return;
	                        	}
	                    }
                    }
            	}
        	}else{
	        	// Up to six tries, each preceded by the configured delay.
	        	for( int i = 0; i < 6; ++i ){
	                sleep(m_waitingtime);
	                String term_did=m_did.replace("\n" ,"");
	                byte[] deviceStatus = listener.t2cGetDeviceStatus(term_did);
	                if (deviceStatus != null && deviceStatus.length > 1){
	                    USERID = listener.t2cUserLogin("TaskUser","password");
	                    if(USERID>0){
	                        String deviceIP = "";
	                        listener.t2cGetOnlineDeviceByDID(term_did);
	                    }
	                    //updgrade dip and servle section
	                    String[] dipcode = str_dangle.split("\n");
	                   
	                    globaltype gt = ApplicationServlet.getGlobalType();
	                    // The first line of the dongle text is the key for the device status
	                    // record.
	                    Device_Status ds = devStatusMgr.getDevObject(dipcode[0]);

	                    // With no status record yet, skip to the next try without calling the
	                    // upgrade.
	                    if (ds == null)
	                        continue;
	                    struct_DevDetail def = gt.getDevdef(ds.getCCType());
	                    String chg_cmd = def.getUpgradeAction();
	                    // Makes sure the dongle list ends with a newline before the parameter
	                    // string is built from it.
	                    if (!str_dangle.endsWith("\n"))
	                        str_dangle = str_dangle + "\n";
	                    String cmd = def.getUpgradePara(str_dangle,m_taskinfo.getparam9());
	                    if (listener.t2cFirmwareUpgrade(USERID, m_did, chg_cmd, cmd, filename2) >= 0) {
	                        return;                        	
	                    }
	                }
	        	}
        	}
        } catch( Exception e ) {
            // Any exception, including an interrupted sleep, ends all remaining tries.
            e.printStackTrace();
        }
        
    }
    
    /**
     * Formats epoch milliseconds as local time in yyyy-MM-dd HH:mm:ss, using a new formatter on
     * each call.
     */
    private String getStrTime( long l_time )
    {
        //This function will return a date based on the passed in time
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(l_time);
        // Format the date
        return new SimpleDateFormat(strFormatter).format(calendar.getTime());
    }

    
}
