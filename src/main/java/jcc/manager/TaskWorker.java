/*
 * Runs a background loop that takes TaskInformation entries from the TaskManager queue and acts on
 * each according to its getRTT() code. Codes 0 to 3 drive a two-server database replication or
 * registration handshake, codes 4 to 6 exchange firmware, and codes 100 to 700 start scheduled
 * jobs after registering a Task_Status. The handshake moves zip archives over HTTPS through
 * UploadFiles. Each step moves the replicate task held by TaskStatusMgr through statuses (3 while
 * waiting for the peer's data, 4 while waiting for its sync sign, 1 while working), and the next
 * case checks that status before it acts. exportdata builds the outgoing archive from a Derby
 * backup copy that holds only rows marked as not yet synchronized, importdata unpacks and merges a
 * received archive, and setMasterLogFlag and setSlaveLogFlag settle those marks once the outcome
 * is known.
 */
package jcc.manager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jcc.auth.AD4Manager;
import jcc.auth.AD4Servlet;
import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.loglib.LogInfo;
import jcc.loglib.db.TaskMainDB;
import jcc.loglib.net.MyHttpClient;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.webapp.admin.common.AUMsg;
import jcc.webapp.admin.common.AUUtil;

public class TaskWorker extends Thread{
    
    /**
     * Working directory, read once when the class loads; the debug log path below is built from
     * it.
     */
    private static String userDir = System.getProperty("user.dir");
    /**
     * Size in bytes of the copy buffers used by Uncompress and zipAllFiles, and of the
     * BufferedOutputStream used when extracting entries.
     */
    static final int BUFFER = 1024000;
    private static final String sLogDbgFN = userDir+File.separator+"logs"+File.separator+"CC2KTaskDbg.txt";
    private MainEventListener listener;
    /**
     * Shared by all instances. run closes it after an exception when it is non-null.
     */
    private static FileOutputStream fDbg = null;// for debug
    private String mySVID;
    /**
     * Connection used by run for its TaskMainDB status updates. It is kept in a field so that
     * run's exception handler can close it when a step fails between getConnection and close.
     */
    private DBConn con = null;
    private TaskMainDB tmdb = null;
    /**
     * Cached user id passed to the scheduled job classes. It stays negative until the first task
     * triggers t2cUserLogin, and after that the login is not repeated.
     */
    private int USERID = -1;
    TaskManager m_taskManager;
    /** The running worker; TaskReplicateFirmware exports and uploads through it. */
    static TaskWorker worker;
    AD4Manager ad4m;
    LogInfo li;
	/**
	 * Same directory as userDir. delAllFile resolves the relative folder names "temp" and
	 * "firmwaretemp" against it.
	 */
	private String FILEPATH = System.getProperty("user.dir");
	/**
	 * Archive of the Derby backup copy that exportdata builds and importdata expects after
	 * unpacking a received archive; both delete it once they are done with it.
	 */
	String derby4m_fullname = FILEPATH + File.separator + "temp" + File.separator + "4MDB.zip";
	String derby_fullname = FILEPATH + File.separator + "temp" + File.separator + "exportlog.csv";
	String devlog_fullname = FILEPATH + File.separator + "temp" + File.separator + "exportdevlog.csv";
	String sesshis_fullname = FILEPATH + File.separator + "temp" + File.separator + "exportsesshistory.csv";
	String task_fullname = FILEPATH + File.separator + "temp" + File.separator + "exporttask.csv";
	String appf_fullname = FILEPATH + File.separator + "temp" + File.separator + "exportappf.csv";
	String firmware_fullname = FILEPATH + File.separator + "temp" + File.separator + "firmware.zip";
	String ldap_fullname = FILEPATH + File.separator + "temp" + File.separator + "ldapdb.ldif";
	/**
	 * Outgoing archive for a replicate exchange. It is sent after changeFileName has prefixed a
	 * timestamp, so the receiver's getTime can read the export time.
	 */
	String zip_fullname = FILEPATH + File.separator + "temp" + File.separator + "db.zip";
	/**
	 * Outgoing archive for a register exchange. importdata recognises a received file of this
	 * exact name and then empties the UPLOADFILE folder before merging.
	 */
	String reg_fullname = FILEPATH + File.separator + "temp" + File.separator + "register.zip";
	/**
	 * Marker file written after a successful import and uploaded to the peer, where case 3
	 * recognises it by name.
	 */
	String suc_fullname = FILEPATH + File.separator + "temp" + File.separator + "syncsucc.txt";
	/**
	 * Marker file written after a failed import or export and uploaded to the peer, where case 3
	 * recognises it by name and treats the exchange as failed.
	 */
	String err_fullname = FILEPATH + File.separator + "temp" + File.separator + "syncerror.txt";
	/**
	 * Lies in the working directory rather than temp, so the delAllFile("temp") calls never remove
	 * it. Case 0 uploads it as a bare registration request, and importdata answers a file of this
	 * name with 2.
	 */
	String reg_fakename = System.getProperty("user.dir") + File.separator + "register.txt";
	/**
	 * Firmware archive built by exportFirmwareFile when replicating. The firmwaretemp entries are
	 * cleared with delAllFile("firmwaretemp") after each upload or import.
	 */
	String fw_fullname = FILEPATH + File.separator + "firmwaretemp" + File.separator + "fwfull.zip";
	/**
	 * Firmware archive built for registration. importfirmware recognises this file name and then
	 * replaces the UPLOADFILE contents.
	 */
	String fw_regname = FILEPATH + File.separator + "firmwaretemp" + File.separator + "registerfw.zip";
	/**
	 * Inner archive of the firmware files themselves, nested inside fw_fullname or fw_regname. It
	 * is absent when there is nothing to send.
	 */
	String fw_zipname = FILEPATH + File.separator + "firmwaretemp" + File.separator + "exportfirmware.zip";
	/**
	 * CSV of the firmware table written by LogInfo.packageappf and merged on the receiving side by
	 * LogInfo.mergeappf.
	 */
	String fw_dbname = FILEPATH + File.separator + "firmwaretemp" + File.separator + "exportappf.csv";


    /**
     * Package-private, so it is only created from this package with the queue owner and the
     * listener that all the t2c callbacks go through.
     */
    TaskWorker(TaskManager m_tm,MainEventListener m_cbobj){
        
        this.listener = m_cbobj;
        this.m_taskManager = m_tm;
        ad4m = AD4Manager.getInstance();
        li = new LogInfo();
        // The static reference is set before the thread starts, so it is already valid when the
        // loop first runs.
        worker = this;
        // The loop runs on a new Thread that wraps this object; run() then loops for the life of
        // that thread.
        new Thread(this).start();
    }
    
    /**
     * The loop has no exit condition. Every exception inside one iteration is caught at the bottom
     * so that the next queued task is still processed. Case bodies use continue to skip straight
     * to the next dequeue, and break to leave the switch.
     */
    public void run(){
        Object obj = null;
        int importresult = -1;
        TaskInformation task = null; 
        while(true){
            try{
                // A null result does nothing in this iteration, and the loop immediately asks the
                // queue again.
                task = (TaskInformation) m_taskManager.getFromQ();
                if (task != null) {
                    String strTaskName = task.gettaskname();
                    // A start event is logged only for a named task. The literal text "null"
                    // counts as unnamed here.
                    if(strTaskName !=null && !strTaskName.equals("") && !strTaskName.equals("null")){
                        LogInfo tmplog = new LogInfo();
                        tmplog.addParameters(task.gettaskname(), 0);
                        tmplog.putlog(LogInfo.EVENT_SYSTASK_STARTTASK, tmplog.mParameters);
                    }
                    // Re-read for every task, so a change of the local server id takes effect on
                    // the next task.
                    mySVID = getLocalServerID();
                    if(USERID < 0){
                        // Runs once per worker; the id is reused by every scheduled job started in
                        // the 100 to 700 cases.
                        USERID = listener.t2cUserLogin("TaskUser", "password");
                    }
                    // Codes below 100 belong to the replication handshake and firmware exchange.
                    // The exception handler at the bottom relies on this split to decide whether
                    // to release the replicate task.
                    switch (task.getRTT()) {
                        // send local info to remote server for request database
                        case 0: {
                            // Starts as failure. It becomes 0 only when the peer accepts and
                            // TaskStatusMgr stores the new replicate task, and the RES > 0 branch
                            // below needs 0 to go on.
                            int replicate_flag = 1;
                            // Only one replicate task may exist at a time. A busy task skips the
                            // whole request and falls through with replicate_flag still 1.
                            if (TaskStatusMgr.replicatetaskisidle()){// replicate task is idle
                                MyHttpClient com2remote = new MyHttpClient();
                                String remoteURL = "";
                                // construct the right format of URL for IPv6
                                if (task.getSIP().indexOf(":") > -1) {
                                    // A host string containing ':' is taken as IPv6 and must be
                                    // bracketed inside a URL so its colons are not read as the
                                    // port separator.
                                    remoteURL = "https://["+ task.getSIP() + "]" + ":" + task.getSPT() + "/ccadmin/mgrsvr.srv";
                                } else {
                                    remoteURL = "https://" + task.getSIP() + ":" + task.getSPT() + "/ccadmin/mgrsvr.srv";
                                }
                                // connect to remote server
                                if (com2remote.initPostConnection(remoteURL) < 0) {
                                    // A failed connection is only printed; the post below is still
                                    // attempted, and whatever it returns decides the outcome.
                                    System.out.println("Failed to connect to " + remoteURL+ ", server register or database replication");
                                }
                                String strMessage = "";
                                // send information to remote server for Replicate Database
                                if (task.getRES() > 0) {// request replicated
                                    // Message type 966 carries this server's id, the peer address
                                    // and a regflag to the peer's mgrsvr servlet.
                                    strMessage = "type=966"+ "&svrid="+ AUUtil.urlencode(mySVID)+ "&svrip="+ AUUtil.urlencode(task.getSIP())+ "&regflag="+ AUUtil.urlencode("replicate");
                                } else {// request registered
                                    strMessage = "type=966"+ "&svrid="+ AUUtil.urlencode(mySVID)+ "&svrip="+ AUUtil.urlencode(task.getSIP())+ "&regflag="+ AUUtil.urlencode("replicate");
                                }
                                // Re-arms the DB sync lock watchdog before the blocking post, so
                                // the lock's watchdog is refreshed before the peer's answer is
                                // awaited.
                                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 60);
                                // The response text is matched below by substring: "accept-accept"
                                // and "refuse-refuse" are the two answers acted upon. Any other
                                // text leaves replicate_flag at 1.
                                String retValue = com2remote.postDataRemote(strMessage);// get the response from remote server.
                                // On acceptance a replicate Task_Status is built with an id of
                                // "RPDB" plus the current millisecond tick, so ids from separate
                                // requests differ. It records both servers' ids and addresses, and
                                // cases 1 to 3 read it back through TaskStatusMgr.
                                if (retValue.indexOf("accept-accept") > -1) {// accept Database replication
                                    // set replicate task information
                                    Task_Status repl_ts = new Task_Status("RPDB"+ System.currentTimeMillis(),"ReplicateDatabase", 0, 1, task.getscheduletype(), 300000L);// set timeout value
                                    repl_ts.setLastaccesstick(System.currentTimeMillis());
                                    repl_ts.setLastaccesstime(System.currentTimeMillis());
                                    repl_ts.setRemoteID(task.getSID());
                                    repl_ts.setRemoteIP(task.getSIP());
                                    repl_ts.setServerID(mySVID);
                                    repl_ts.setServerIP(getLocalIP(task.getSIP()));
                                    // The register flag set here (1 replicate, -1 register) is
                                    // what case 1 checks to choose the refresh timer, and what
                                    // importdata passes to MergeDatabase.
                                    if (task.getRES() > 0){
                                        repl_ts.setRegistreFlag(1);// replicate data  flag
                                    }else{
                                        repl_ts.setRegistreFlag(-1);// register data  flag
                                    }

                                    // put replicate task into running task queue
                                    if (TaskStatusMgr.setReplicateTask(repl_ts)) {// ok,job okay 
                                        // 0 lets the export-and-upload step below proceed for a
                                        // replicate request.
                                        replicate_flag = 0;// 0 is ok
                                        if (task.getRES() > 0) {// request replicated
                                            // start refreshing Remote CC status
                                            RefreshRemoteServerTimer.getInstance(listener).start();
                                        } else {// request registered
                                            // start refreshing Remote CC status
                                            RefreshRemoteServerTimer.getInstance(listener,3,task.getSIP(),
                                                                                 task.getSID(),
                                                                                 String.valueOf(task.getSPT()),
                                                                                 listener.getLocalServerInfo().m_IPv4,
                                                                                 mySVID,String.valueOf(listener.getLocalServerInfo().m_httpsport)).start();
                                        }
                                    } else {// job failed
                                        replicate_flag = 1;// 1 is fail
                                    }
                                } else if (retValue.indexOf("refuse-refuse") > -1) {// refused,fail to response remote server
                                    // A refusal marks the stored task with status 2, logs the
                                    // failure, releases the replicate task and continues with the
                                    // next queued task, so none of the export logic below runs.
                                    con = DBConnPool.getConnection();
                                    tmdb = new TaskMainDB(con);
                                    tmdb.setSchema(task);
                                    tmdb.setstatus(2);
                                    tmdb.update();
                                    con.close();
                                    // log the information to database
                                    LogInfo tmplog = new LogInfo();
                                    tmplog.addParameters(task.gettaskname(), 0);
                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, tmplog.mParameters);
                                    tmplog = new LogInfo();
                                    tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                    tmplog.addParameters(listener.t2cGetCCServerInfo(task.getSID()).getServerName(), 0);
                                    tmplog.addParameters(task.getSIP(), 0);
                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL, tmplog.mParameters);// fail to replicate database
                                    obj = new TaskCleanDeleted();// clean database for deleted and expired information
                                    TaskStatusMgr.cleanReplicateTask();
                                    continue;
                                }
                            } else {// replicate task is busy
                                // With the replicate task busy the request is not sent at all; the
                                // RES branch below then records the failure.
                                replicate_flag = 1;// 1 is fail
                            }
                            DebugCenter.putDebug("Case 0: RTT=" + task.getRTT() + " TID="+ task.getTID(), 2);
                            if (task.getRES() > 0) {// request to replicate
                                // Exporting needs all four: the request was accepted and stored,
                                // the peer has a non-empty id, and t2cCheckRemoteCCServerStatus
                                // reports a non-zero status for it.
                                if (replicate_flag==0 && task.getSID() != null && !task.getSID().equals("")&& listener.t2cCheckRemoteCCServerStatus(task.getSID()) != 0) {// request replicated
                                    // clean database for deleted and expired information
                                    obj = new TaskCleanDeleted();
                                    // mark from which date+time the local database need to recover
                                    long dbSyncTime = System.currentTimeMillis();
                                    LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 300);
                                    // export local database data
                                    if (exportdata(task.getRES(), mySVID, task.getSID()) > 0) {
                                        // The refresh timer is stopped once the export succeeds;
                                        // case 1 restarts it when the peer's reply arrives.
                                        RefreshRemoteServerTimer.getInstance(listener).stop();
                                        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 60);
                                        // send local information to remote server
                                        if (UploadFiles(task.getSIP(), task.getSPT(),this.zip_fullname, 1, task.getRPT(), task.getTID(), mySVID)) {
                                            // After a successful upload the replicate task goes to
                                            // status 3 with its wait time refreshed, and the wait
                                            // timer starts. Case 1 and case 2 only accept the
                                            // peer's reply while the status is 3.
                                            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                            DebugCenter.putDebug("upload local data successfully", 2);
                                            // clean temp directory
                                            delAllFile("temp");
                                            TaskStatusMgr.setReplicateTaskStatus(3);
                                            TaskStatusMgr.refreshReplicateTaskWaitTime();
                                            WaitDateTimer.getInstance(listener).start();
                                            // to replicate firmware
                                            new TaskReplicateFirmware(listener,task,1);
                                            // save sync data time into database
                                            LogInfo.setSyncDatabaseTime(dbSyncTime);
                                        } else {
                                            DebugCenter.putDebug("upload local data failed", 2);
                                            delAllFile("temp");
                                            TaskStatusMgr.cleanReplicateTask();
                                            // log the information to database
                                            if (task != null) {
                                                // log the information to database
                                                if (task.gettaskname() != null && !task.gettaskname().equals("")) {
                                                    LogInfo tmplog = new LogInfo();
                                                    tmplog.addParameters(task.gettaskname(), 0);
                                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, tmplog.mParameters);
                                                    tmplog = new LogInfo();
                                                    tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                                    tmplog.addParameters(listener.t2cGetCCServerInfo(task.getSID()).getServerName(), 0);
                                                    tmplog.addParameters(task.getSIP(), 0);
                                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL, tmplog.mParameters);
                                                    obj = new TaskCleanDeleted();
                                                }
                                            }
                                        }
                                    } else {
                                        RefreshRemoteServerTimer.getInstance(listener).stop();
                                        TaskStatusMgr.cleanReplicateTask();
                                        // log the information to database
                                        if (task != null) {
                                            // log the information to database
                                            if (task.gettaskname() != null && !task.gettaskname().equals("")) {
                                                LogInfo tmplog = new LogInfo();
                                                tmplog.addParameters(task.gettaskname(), 0);
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, tmplog.mParameters);
                                                tmplog = new LogInfo();
                                                tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                                tmplog.addParameters(listener.t2cGetCCServerInfo(task.getSID()).getServerName(), 0);
                                                tmplog.addParameters(task.getSIP(), 0);
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                                obj = new TaskCleanDeleted();
                                            }
                                        }
                                    }
                                    // Whether the export succeeded or failed, the stored task is
                                    // marked with status 2 once the attempt ends.
                                    con = DBConnPool.getConnection();
                                    tmdb = new TaskMainDB(con);
                                    tmdb.setSchema(task);
                                    tmdb.setstatus(2);
                                    tmdb.update();
                                    con.close();
                                } else {// replicate task is busy
                                    // Covers a refused or failed request, a missing peer id, and a
                                    // peer that reports status 0. The stored task is marked, both
                                    // server names are logged, and the replicate task and refresh
                                    // timer are released.
                                    con = DBConnPool.getConnection();
                                    tmdb = new TaskMainDB(con);
                                    tmdb.setSchema(task);
                                    tmdb.setstatus(2);
                                    tmdb.update();
                                    con.close();
                                    // log the information to database
                                    LogInfo tmplog = new LogInfo();
                                    tmplog.addParameters(task.gettaskname(), 0);
                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, tmplog.mParameters);
                                    tmplog = new LogInfo();
                                    tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                    tmplog.addParameters(listener.t2cGetCCServerInfo(task.getSID()).getServerName(), 0);
                                    tmplog.addParameters(task.getSIP(), 0);
                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                    obj = new TaskCleanDeleted();
                                    // clean replicate task information
                                    TaskStatusMgr.cleanReplicateTask();
                                    RefreshRemoteServerTimer.getInstance(listener).stop();
                                }
                            } else {// request registered
                                // A register request sends no database. It clears the slave sync
                                // fail flag and the log sync flag first, so the import that
                                // follows later starts from a clean state.
                                CC1KConfigApi.SetSlaveSyncDataFailFlag(false);
                                LogInfo.CleanLogSyncFlag();
                                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 60);
                                // The file uploaded is the fixed register.txt in the working
                                // directory. The receiving importdata answers that name with 2,
                                // which makes the peer export its full register archive back.
                                if (UploadFiles(task.getSIP(), task.getSPT(),this.reg_fakename,1,
                                                task.getRPT(), task.getTID(),mySVID)) {
                                    LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                    DebugCenter.putDebug("send register request successfully", 2);
                                    // clean temp directory
                                    delAllFile("temp");
                                    TaskStatusMgr.setReplicateTaskStatus(3);
                                    TaskStatusMgr.refreshReplicateTaskWaitTime();
                                    // start wait timer
                                    WaitDateTimer.getInstance(listener).start();
                                    // Firmware replication starts with mode 0 (register) here, and
                                    // with mode 1 after a successful replicate upload above.
                                    new TaskReplicateFirmware(listener,task,0);
                                } else {
                                    DebugCenter.putDebug("send register request failed", 2);
                                    delAllFile("temp");
                                    // log the information to database
                                    LogInfo tmplog = new LogInfo();
                                    tmplog.addParameters(task.gettaskname(), 0);
                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, tmplog.mParameters);
                                    tmplog = new LogInfo();
                                    tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                    tmplog.addParameters(listener.t2cGetCCServerInfo(task.getSID()).getServerName(), 0);
                                    tmplog.addParameters(task.getSIP(), 0);
                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                    // clean replicate task information
                                    TaskStatusMgr.cleanReplicateTask();
                                    obj = new TaskCleanDeleted();
                                }
                                // Skips the break below and goes straight to the next queued task;
                                // the effect is the same as break.
                                continue;
                            }
                            break;
                        }
                        // remote server received local information
                        case 1: {
                            // Gives the lock a long window, because this case may import, export
                            // and upload in one pass.
                            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                            boolean tmpfail = false;
                            // waiting for data from this remote server
                            if (!TaskStatusMgr.replicatetaskisidle()&& TaskStatusMgr.getReplicateTask().getTaskStatus() == 3&& TaskStatusMgr.getReplicateTask().getRemoteID().equals(task.getSID())) {
                                // The peer's reply is only taken while the replicate task is
                                // waiting in status 3 for this same peer id. The wait timer is
                                // stopped and the status set to 1 (working), so a second reply
                                // does not pass this check.
                                WaitDateTimer.getInstance(listener).stop();
                                TaskStatusMgr.getReplicateTask().setTaskStatus(1);
                                // start refreshing Remote CC status
                                if (TaskStatusMgr.getReplicateTask().getRegisterFlag() == -1) {// register data
                                    RefreshRemoteServerTimer.getInstance(listener,3,task.getSIP(),
                                            task.getSID(),
                                            String.valueOf(task.getSPT()),
                                            listener.getLocalServerInfo().m_IPv4,
                                            mySVID,
                                            String.valueOf(listener.getLocalServerInfo().m_httpsport)).start();
                                } else {
                                    RefreshRemoteServerTimer.getInstance(listener).start();
                                }
                            } else {// not waiting for this remote server, report busy
                                // The peer is told "1;<its id>;MASTERBUSY" through
                                // t2cTaskStatusUpdate, and tmpfail then routes this case to the
                                // failure log below.
                                String retMessage = "1" + ";" + task.getSID() + ";" + "MASTERBUSY";
                                listener.t2cTaskStatusUpdate(retMessage.getBytes().length, retMessage.getBytes());
                                tmpfail = true;// remote server is busy
                            }
                            DebugCenter.putDebug("Case 1: RTT=" + task.getRTT() + " TID="+ task.getTID(), 2);
                            // remote server received request successfully by continuing
                            if (tmpfail == false&& task.getSID() != null && !task.getSID().equals("")&& !task.getSID().equals("null")&& (listener.t2cCheckRemoteCCServerStatus(task.getSID()) != 0|| task.getFFNM().indexOf("register.txt") != -1)) {
                                // replicate database
                                int replicate4LDAP = 1;
                                // The default reply is the replicate archive; it switches to the
                                // register archive when importdata reports a register request.
                                String sendfile = this.zip_fullname;// file for replicate database
                                // This server's own name is written as REMOTESERVNAME in the error
                                // file, because from the peer's side that is the remote server.
                                String strLocal = listener.t2cGetCCServerInfo(mySVID).getServerName();
                                if (strLocal == null) {
                                    strLocal = "N/A";
                                }
                                String strRemote = listener.t2cGetCCServerInfo(task.getSID()).getServerName();
                                if (strRemote == null) {// do not know about remote server
                                    strRemote = "N/A";
                                }
                                // The local address the peer can reach, chosen by getLocalIP; it
                                // fills the REMOTESERVIP field of the error file.
                                String strRemoteLocalIP = getLocalIP(task.getSIP());
                                if (strRemoteLocalIP == null){
                                    strRemoteLocalIP = "N/A";
                                }
                                String strRemoteIP = task.getSIP();
                                if (strRemoteIP == null){
                                    strRemoteIP = "N/A";
                                }
                                // wait for others
                                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                // clean database for deleted and expired information
                                obj = new TaskCleanDeleted();
                                if (task.getFFNM() != null) {
                                    int result = -1;
                                    // Passed to importdata as rpltype 0, so the import here does
                                    // not fire the listener's upgrade-auth and synch-finish
                                    // callbacks; case 2 passes 1 and does fire them.
                                    int replicate = 0;
                                    // import local database for replicate or register
                                    if ((result = importdata(task.getFFNM(), replicate, mySVID, task.getSID())) <= 0) {
                                        // Any result of 0 or below (missing file, unpack, LDAP or
                                        // merge failure) ends the exchange. The peer's status is
                                        // set to 4, the failure is logged, and an error file
                                        // naming this server is uploaded with regflag 2 before the
                                        // switch is left.
                                        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                        RefreshRemoteServerTimer.getInstance(listener).stop();
                                        TaskStatusMgr.cleanReplicateTask();
                                        TaskDBsync.getInstance().setSrvstatus(task.getSID(), 4);
                                        if (task != null) {
                                            // log the information to database
                                            LogInfo tmplog = new LogInfo();
                                            tmplog.addParameters("Replicate Database task", 0);
                                            tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL,tmplog.mParameters);
                                            tmplog = new LogInfo();
                                            tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                            tmplog.addParameters(strRemote, 0);
                                            tmplog.addParameters(task.getSIP(), 0);// always tell master ip address
                                            tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                            obj = new TaskCleanDeleted();
                                            // The error text has the form
                                            // "REMOTESERVNAME=<name>,REMOTESERVIP=<ip>", which
                                            // getProHash on the receiving side splits back into a
                                            // table.
                                            String strError = "REMOTESERVNAME=" + strLocal + ","+ "REMOTESERVIP=" + strRemoteLocalIP;
                                            // Any leftover error file is removed first, so the new
                                            // text does not mix with an older file of the same
                                            // name.
                                            delFolder(err_fullname);
                                            FileOutputStream fos = new FileOutputStream(err_fullname);
                                            fos.write(strError.getBytes());
                                            fos.close();
                                            UploadFiles(task.getSIP(), task.getSPT(),err_fullname,2,task.getRPT(),task.getTID(),mySVID);
                                        }
                                        break;
                                    }
                                    LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                    // 2 means the received file was register.txt: the reply
                                    // becomes a full register export (LDAP import mode 0, register
                                    // archive) and the log sync flag is cleared.
                                    if (result == 2) {
                                        replicate4LDAP = 0;
                                        sendfile = reg_fullname;
                                        LogInfo.CleanLogSyncFlag();
                                    }
                                    // mark from which date+time the local database need to recover
                                    long dbSyncTime = System.currentTimeMillis();
                                    // export local database data
                                    if (exportdata(replicate4LDAP, mySVID, task.getSID()) > 0) {
                                        // The rename prefixes the current millisecond tick and
                                        // "STSTST" to the file name, so the receiving getTime can
                                        // recover the export time. If the rename fails the file
                                        // goes under its plain name, and the receiver's getTime
                                        // then returns "".
                                        String uploadfile = changeFileName(sendfile);
                                        if (uploadfile == null || uploadfile.equals("")) {// rename failed, send under the original name
                                            uploadfile = sendfile;
                                        }
                                        // upload local database to master server
                                        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                        // Uploaded with regflag 2. On success the replicate task
                                        // moves to status 4, which case 3 requires before it
                                        // accepts the peer's sync sign.
                                        if (UploadFiles(task.getSIP(), task.getSPT(),uploadfile,2,task.getRPT(),task.getTID(),mySVID)) {
                                            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                            DebugCenter.putDebug("upload local data successfully", 2);
                                            // clean temp directory
                                            delAllFile("temp");
                                            // still register, wait for remote server return status
                                            RefreshRemoteServerTimer.getInstance(listener).stop();
                                            // Status 4 means waiting for the peer's syncsucc.txt
                                            // or syncerror.txt, which arrives as a case 3 task.
                                            TaskStatusMgr.setReplicateTaskStatus(4);
                                            TaskStatusMgr.refreshReplicateTaskWaitTime();
                                            WaitDateTimer.getInstance(listener).start();
                                            // save sync data time into database
                                            LogInfo.setSyncDatabaseTime(dbSyncTime);
                                        } else {// failed to upload local database
                                            DebugCenter.putDebug("upload local data failed", 2);
                                            delAllFile("temp");
                                            RefreshRemoteServerTimer.getInstance(listener).stop();
                                            TaskStatusMgr.cleanReplicateTask();
                                            TaskDBsync.getInstance().setSrvstatus(task.getSID(), 4);
                                            // log the information to database
                                            if (task != null) {
                                                LogInfo tmplog = new LogInfo();
                                                tmplog.addParameters("Replicate Database task", 0);
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL,tmplog.mParameters);
                                                tmplog = new LogInfo();
                                                tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                                tmplog.addParameters(strRemote, 0);
                                                tmplog.addParameters(task.getSIP(), 0);// always tell subnet A's ip
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                                obj = new TaskCleanDeleted();
                                                String strError = "REMOTESERVNAME=" + strLocal + ","+ "REMOTESERVIP=" + strRemoteLocalIP;
                                                delFolder(err_fullname);
                                                FileOutputStream fos = new FileOutputStream(err_fullname);
                                                fos.write(strError.getBytes());
                                                fos.close();
                                                UploadFiles(task.getSIP(), task.getSPT(),err_fullname,2,task.getRPT(),task.getTID(),mySVID);
                                                
                                            }
                                        }
                                    } else {// failed to export local database
                                        RefreshRemoteServerTimer.getInstance(listener).stop();
                                        TaskStatusMgr.cleanReplicateTask();
                                        TaskDBsync.getInstance().setSrvstatus(task.getSID(), 4);
                                        // log the information to database
                                        if (task != null) {
                                            LogInfo tmplog = new LogInfo();
                                            tmplog.addParameters("Replicate Database task", 0);
                                            tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL,tmplog.mParameters);
                                            tmplog = new LogInfo();
                                            tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                            tmplog.addParameters(strRemote, 0);
                                            tmplog.addParameters(task.getSIP(), 0);// always tell subnet A's ip
                                            tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                            obj = new TaskCleanDeleted();
                                            String strError = "REMOTESERVNAME=" + strLocal + ","+ "REMOTESERVIP=" + strRemoteLocalIP;
                                            delFolder(err_fullname);
                                            FileOutputStream fos = new FileOutputStream(err_fullname);
                                            fos.write(strError.getBytes());
                                            fos.close();
                                            UploadFiles(task.getSIP(), task.getSPT(),err_fullname,2,task.getRPT(),task.getTID(),mySVID);
                                        }
                                    }
                                }
                            } else {// request can not be handled
                                LogInfo tmplog = new LogInfo();
                                tmplog.addParameters("Replicate Database task", 0);
                                tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL,tmplog.mParameters);
                                tmplog = new LogInfo();
                                tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                tmplog.addParameters(listener.t2cGetCCServerInfo(task.getSID()).getServerName(), 0);
                                tmplog.addParameters(task.getSIP(), 0);
                                tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                obj = new TaskCleanDeleted();
                            }
                            break;
                        }
                        // local server received remote information
                        case 2:{
                            // Only acts while this server is waiting in status 3; otherwise the
                            // whole case is skipped. The wait timer is stopped and the status set
                            // to 1 before the import starts.
                            if (TaskStatusMgr.getReplicateTask().getTaskStatus() == 3) {// in the replicated task list
                                WaitDateTimer.getInstance(listener).stop();
                                TaskStatusMgr.setReplicateTaskStatus(1);
                                
                                // start refreshing Remote CC status
                                if (task.getFFNM() != null && task.getFFNM().indexOf("register.zip") > -1) {// register data
                                    // An archive named register.zip marks a register exchange,
                                    // which needs the refresh timer variant that carries both
                                    // servers' addresses and ports.
                                    RefreshRemoteServerTimer.getInstance(listener,3,task.getSIP(),
                                                                    task.getSID(),
                                                                    String.valueOf(task.getSPT()),
                                                                    listener.getLocalServerInfo().m_IPv4,
                                                                    mySVID,
                                                                    String.valueOf(listener.getLocalServerInfo().m_httpsport)).start();
                                } else {
                                    RefreshRemoteServerTimer.getInstance(listener).start();
                                }
                                
                                DebugCenter.putDebug("Case 2: RTT=" + task.getRTT() + " TID="+ task.getTID(), 2);
                                String strRemote = listener.t2cGetCCServerInfo(task.getSID()).getServerName();
                                if (strRemote == null){
                                    strRemote = "N/A";
                                }
                                if (task.getFFNM() != null) {
                                    long importdbtime = 0;
                                    // Taken before the import, so the elapsed import time can be
                                    // added to the peer's export time when the success is logged.
                                    long dbSyncTime = System.currentTimeMillis();
                                    String zipfile = task.getFFNM();
                                    
                                    // get remote server database generation time
                                    String retvalue = getTime(task.getFFNM());
                                    // getTime has already renamed the file back to its plain name
                                    // and returned "<tick>\n<path>". For "12345STSTSTdb.zip" the
                                    // import reads the renamed file at the plain path and uses
                                    // 12345 as the export time. An empty result keeps the received
                                    // name and an export time of 0.
                                    if (retvalue != null && !retvalue.equals("")) {
                                        String[] fn_ext = retvalue.split("\n");
                                        zipfile = fn_ext[1];
                                        importdbtime = Long.valueOf(fn_ext[0]).longValue();
                                    }
                                    
                                    // wait for other ops
                                    LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                    
                                    // import remote server database file
                                    if (importdata(zipfile,1, mySVID, task.getSID()) > 0) {
                                        // The import runs with rpltype 1, so importdata notifies
                                        // the listener after the LDAP merge.
                                        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                        delAllFile("temp");
                                        DebugCenter.putDebug("Slave server Synchronize Derby database successfully", 2);
                                        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                        String strLocal = listener.t2cGetCCServerInfo(mySVID).getServerName();
                                        if (strLocal == null) {
                                            strLocal = "N/A";
                                        }
                                        String strRemoteLocalIP = getLocalIP(task.getSIP());
                                        if (strRemoteLocalIP == null){
                                            strRemoteLocalIP = "N/A";
                                        }
                                        String strRemoteTime = getGMTTIME(System.currentTimeMillis());
                                        if (strRemoteTime == null) {
                                            strRemoteTime = "N/A";
                                        }
                                        
                                        // The success text adds the current GMT time as
                                        // REMOTESERVTIME to the name and address fields, and case
                                        // 3 on the peer logs that time.
                                        String strSuccess = "REMOTESERVNAME=" + strLocal + ","+ "REMOTESERVIP=" + strRemoteLocalIP + ","+ "REMOTESERVTIME=" + strRemoteTime;
                                        delFolder(suc_fullname);
                                        FileOutputStream fos = new FileOutputStream(suc_fullname);
                                        fos.write(strSuccess.getBytes());
                                        fos.close();
                                        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                        // upload sync sign to remote server
                                        if (UploadFiles(task.getSIP(), task.getSPT(), suc_fullname,3,task.getRPT(),task.getTID(),mySVID)) {
                                            // The sign is uploaded with regflag 3. Only after that
                                            // upload succeeds are the rows marked 1 moved to 2 by
                                            // setSlaveLogFlag(true), the slave sync fail flag set,
                                            // and replication finished in AD4Manager.
                                            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                            setSlaveLogFlag(true);
                                            CC1KConfigApi.SetSlaveSyncDataFailFlag(true);
                                            ad4m.finishRepli(task.getSID());
                                            RefreshRemoteServerTimer.getInstance(listener).stop();
                                            TaskStatusMgr.cleanReplicateTask();
                                            // log the information to database
                                            if (task != null) {// for register
                                                // log the information to database
                                                LogInfo tmplog = new LogInfo();
                                                tmplog.addParameters("Replicate Database task", 0);
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASK,tmplog.mParameters);
                                                tmplog = new LogInfo();
                                                tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                                tmplog.addParameters(getGMTTIME(System.currentTimeMillis()), 0);
                                                tmplog.addParameters(listener.t2cGetCCServerInfo(task.getSID()).getServerName(), 0);
                                                tmplog.addParameters(task.getSIP(), 0);// always tell subnet A's ip
                                                if (importdbtime > 0) {
                                                    // Shifts the peer's export time by the local time
                                                    // spent since the import began. Example: export tick
                                                    // 10000, dbSyncTime 50000 and now 53000 give a
                                                    // logged time for tick 13000.
                                                    tmplog.addParameters(getGMTTIME(importdbtime + System.currentTimeMillis() - dbSyncTime), 0);
                                                } else {
                                                    tmplog.addParameters("N/A", 0);
                                                }
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATASUCC,tmplog.mParameters);
                                                obj = new TaskCleanDeleted();
                                            }
                                        } else {// upload synchronize successfully sign is failed
                                            // If the sign cannot be delivered, rows marked 1 go
                                            // back to 0 through setSlaveLogFlag(false), so they
                                            // are marked and sent again in the next exchange.
                                            setSlaveLogFlag(false);
                                            RefreshRemoteServerTimer.getInstance(listener).stop();
                                            TaskStatusMgr.cleanReplicateTask();
                                            if (task != null) {// not attempt to register yet
                                                // log the information to database
                                                LogInfo tmplog = new LogInfo();
                                                tmplog.addParameters("Replicate Database task", 0);
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL,tmplog.mParameters);
                                                // The three values are re-read here and defaulted to
                                                // "N/A" because this branch builds its own log entry
                                                // and error file.
                                                String strLocal1 = listener.t2cGetCCServerInfo(mySVID).getServerName();
                                                if (strLocal1 == null){
                                                    strLocal1 = "N/A";
                                                }
                                                String strRemote1 = listener.t2cGetCCServerInfo(task.getSID()).getServerName();
                                                if (strRemote1 == null) {// do not know about remote server
                                                    strRemote1 = "N/A";
                                                }
                                                String strRemoteLocalIP1 = getLocalIP(task.getSIP());
                                                if (strRemoteLocalIP1 == null) {
                                                    strRemoteLocalIP1 = "N/A";
                                                }
                                                
                                                tmplog = new LogInfo();
                                                tmplog.addParameters(strLocal1, 0);
                                                tmplog.addParameters(strRemote1, 0);
                                                tmplog.addParameters(task.getSIP(), 0);// always tell subnet A's ip
                                                tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                                obj = new TaskCleanDeleted();
                                                String strError = "REMOTESERVNAME=" + strLocal1 + ","+ "REMOTESERVIP=" + strRemoteLocalIP1;
                                                delFolder(err_fullname);
                                                FileOutputStream fos1 = new FileOutputStream(err_fullname);
                                                fos1.write(strError.getBytes());
                                                fos1.close();
                                                // The error file goes out with regflag 3, the same
                                                // flag as the success sign, so the peer handles both
                                                // in case 3.
                                                UploadFiles(task.getSIP(), task.getSPT(),err_fullname,3,task.getRPT(),task.getTID(),mySVID);
                                            }
                                        }
                                    } else {// can not import database file successfully
                                        // A failed import also resets rows marked 1 to 0 and
                                        // uploads an error file, so the peer does not wait for a
                                        // sign that will never come.
                                        setSlaveLogFlag(false);
                                        RefreshRemoteServerTimer.getInstance(listener).stop();
                                        TaskStatusMgr.cleanReplicateTask();
                                        // log the information to database
                                        if (task != null) {// not attempt to register yet
                                            // log the information to database
                                            LogInfo tmplog = new LogInfo();
                                            tmplog.addParameters("Replicate Database task", 0);
                                            tmplog.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL,tmplog.mParameters);
                                            String strLocal1 = listener.t2cGetCCServerInfo(mySVID).getServerName();
                                            if (strLocal1 == null){
                                                strLocal1 = "N/A";
                                            }
                                            String strRemote1 = listener.t2cGetCCServerInfo(task.getSID()).getServerName();
                                            if (strRemote1 == null) {// do not know about remote server
                                                strRemote1 = "N/A";
                                            }
                                            String strRemoteLocalIP1 = getLocalIP(task.getSIP());
                                            if (strRemoteLocalIP1 == null) {
                                                strRemoteLocalIP1 = "N/A";
                                            }
                                            
                                            tmplog = new LogInfo();
                                            tmplog.addParameters(strLocal1, 0);
                                            tmplog.addParameters(strRemote1, 0);
                                            tmplog.addParameters(task.getSIP(), 0);// always tell subnet A's ip
                                            tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                            obj = new TaskCleanDeleted();
                                            String strError = "REMOTESERVNAME=" + strLocal1 + ","+ "REMOTESERVIP=" + strRemoteLocalIP1;
                                            delFolder(err_fullname);
                                            FileOutputStream fos = new FileOutputStream(err_fullname);
                                            fos.write(strError.getBytes());
                                            fos.close();
                                            UploadFiles(task.getSIP(), task.getSPT(),err_fullname,3,task.getRPT(),task.getTID(),mySVID);
                                            
                                        }
                                    }
                                }
                                // Runs for every path through this case once status 3 was found,
                                // including a null archive name, so the refresh timer and the
                                // replicate task are released in each of them.
                                RefreshRemoteServerTimer.getInstance(listener).stop();
                                TaskStatusMgr.cleanReplicateTask();
                            }
                            break;
                        }
                        // local server received synchronization sign
                        case 3: {
                            // Without a replicate task the sign is ignored.
                            if (TaskStatusMgr.getReplicateTask() != null) {
                                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                                // Only a sign that arrives while this server waits in status 4 is
                                // taken. The wait timer is stopped and the replicate task released
                                // before the file is examined.
                                if (TaskStatusMgr.getReplicateTask().getTaskStatus() == 4) {// in the replicated task list
                                    WaitDateTimer.getInstance(listener).stop();
                                    TaskStatusMgr.setReplicateTaskStatus(1);
                                    WaitDateTimer.getInstance(listener).stop();
                                    TaskStatusMgr.cleanReplicateTask();
                                    // A null file name counts as success (see the else branch).
                                    // Otherwise the received name decides: one containing
                                    // syncerror.txt is a failure, one containing syncsucc.txt is a
                                    // success, and any other name does nothing here.
                                    if (task.getFFNM() != null) {
                                        String strReceivedFile = task.getFFNM();
                                        Hashtable remoteinfo_table = new Hashtable();
                                        if (strReceivedFile.indexOf("syncerror.txt") > -1) {
                                            TaskDBsync.getInstance().setSrvstatus(task.getSID(), 4);
                                            DebugCenter.putDebug("Master had received Case 3: RTT=" + task.getRTT() + " TID="+ task.getTID() + " Now start market log", 2);
                                            // On failure the TTEEMMPPID prefix is stripped from
                                            // marked rows without adding the peer id, so those
                                            // rows are marked and exported again next time.
                                            setMasterLogFlag(false, task.getSID());

                                            FileInputStream fi = new FileInputStream(strReceivedFile);
                                            // The file is read in one call sized by available().
                                            // Its trimmed text is parsed only when non-empty;
                                            // otherwise the table stays empty and no log entry is
                                            // written.
                                            int length = fi.available();
                                            byte[] buffers = new byte[length];
                                            fi.read(buffers, 0,length);
                                            String strLine = new String(buffers);
                                            strLine = strLine.trim();
                                            // getProHash throws for an entry with no '=', and that
                                            // exception reaches the outer handler of run because
                                            // this call is outside the inner try.
                                            if (strLine != null && strLine.length() > 0)
                                                remoteinfo_table = getProHash(",", strLine);

                                            fi.close();

                                            delFolder(strReceivedFile);
                                            DebugCenter.putDebug("Master had received Case 3: RTT=" + task.getRTT() + " TID="+ task.getTID() + " Now finish market log", 2);
                                            if (remoteinfo_table != null && !remoteinfo_table.isEmpty()) {
                                                try {
                                                    String strRemote = (String) remoteinfo_table.get("REMOTESERVNAME");
                                                    if (strRemote == null){
                                                        strRemote = "N/A";
                                                    }
                                                    String strRemoteLocalIP = (String) remoteinfo_table.get("REMOTESERVIP");
                                                    if (strRemoteLocalIP == null){
                                                        strRemoteLocalIP = "N/A";
                                                    }
                                                    
                                                    // log the information to database
                                                    LogInfo tmplog = new LogInfo();
                                                    tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                                    tmplog.addParameters(strRemote, 0);
                                                    tmplog.addParameters(strRemoteLocalIP, 0);
                                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL,tmplog.mParameters);
                                                    obj = new TaskCleanDeleted();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        } else if (strReceivedFile.indexOf("syncsucc.txt") > -1) {
                                            // On success each marked row has the prefix stripped
                                            // and "<peer id>," appended, so the same rows are not
                                            // picked up by the next export for that peer.
                                            TaskDBsync.getInstance().setSrvstatus(task.getSID(), 4);
                                            DebugCenter.putDebug("Master had received Case 3: RTT=" + task.getRTT() + " TID="+ task.getTID() + " Now start market log", 2);
                                            setMasterLogFlag(true, task.getSID());
                                            DebugCenter.putDebug("Master had received Case 3: RTT=" + task.getRTT() + " TID="+ task.getTID() + " Now finish market log", 2);
                                            DebugCenter.putDebug("Case 3: RTT=" + task.getRTT() + " TID="+ task.getTID(), 2);
                                            DebugCenter.putDebug("Master server Synchronize Derby database successfully", 2);
                                            ad4m.finishRepli(task.getSID());
                                            listener.t2cSynchTaskFinish(0, task.getSID());
                                            listener.t2cUpgradeAuthKeyInfo(0, mySVID, 0);

                                            FileInputStream fi = new FileInputStream(strReceivedFile);
                                            int length = fi.available();
                                            byte[] buffers = new byte[length];
                                            fi.read(buffers, 0,length);
                                            String strLine = new String(buffers);
                                            strLine = strLine.trim();
                                            if (strLine != null && strLine.length() > 0)
                                                remoteinfo_table = getProHash(",", strLine);

                                            fi.close();
                                            delFolder(strReceivedFile);
                                            if (remoteinfo_table != null && !remoteinfo_table.isEmpty()) {
                                                try {
                                                    String strRemote = (String) remoteinfo_table.get("REMOTESERVNAME");
                                                    if (strRemote == null){
                                                        strRemote = "N/A";
                                                    }
                                                    String strRemoteLocalIP = (String) remoteinfo_table.get("REMOTESERVIP");
                                                    if (strRemoteLocalIP == null){
                                                        strRemoteLocalIP = "N/A";
                                                    }

                                                    String strRemoteTime = (String) remoteinfo_table.get("REMOTESERVTIME");
                                                    if (strRemoteTime == null){
                                                        strRemoteTime = "N/A";
                                                    }
                                                    
                                                    // log the information to database
                                                    LogInfo tmplog = new LogInfo();
                                                    tmplog.addParameters(listener.t2cGetCCServerInfo(mySVID).getServerName(), 0);
                                                    tmplog.addParameters(getGMTTIME(System.currentTimeMillis()), 0);
                                                    tmplog.addParameters(strRemote, 0);
                                                    tmplog.addParameters(strRemoteLocalIP, 0);
                                                    tmplog.addParameters(strRemoteTime, 0);
                                                    tmplog.putlog(LogInfo.EVENT_SYSTASK_REPLIDATASUCC,tmplog.mParameters);
                                                    obj = new TaskCleanDeleted();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // A sign with no file name is handled like syncsucc.txt,
                                        // except that no file is read and nothing is logged.
                                        setMasterLogFlag(true, task.getSID());
                                        DebugCenter.putDebug("Case 3: RTT=" + task.getRTT() + " TID="+ task.getTID(), 2);
                                        DebugCenter.putDebug("Master server Synchronize Derby database successfully", 2);
                                        ad4m.finishRepli(task.getSID());
                                        listener.t2cSynchTaskFinish(0, task.getSID());
                                        listener.t2cUpgradeAuthKeyInfo(0, mySVID, 0);
                                    }
                                }
                            }
                            break;
                        }
                        case 4: { // send remote server Firmware
                            DebugCenter.putDebug("Case 4: RTT= 4 TID=" + task.getTID(), 2);
                            // Mode 0 builds the register firmware archive without asking the peer
                            // for its file list. An empty name means the build failed, and nothing
                            // is uploaded.
                            String fw_filename = exportFirmwareFile(0,task.getSIP(),task.getSPT());
                            if (fw_filename != null && fw_filename.length() > 0) {
                                if (UploadFiles(task.getSIP(), task.getSPT(), fw_filename,6,task.getRPT(),
                                                task.getTID(), mySVID)) {
                                    DebugCenter.putDebug("upload firmware registe data successfully", 2);
                                    delAllFile("firmwaretemp");
                                } else {
                                    DebugCenter.putDebug("upload firmware registe data failed", 2);
                                    delAllFile("firmwaretemp");
                                }
                            }
                            break;
                        }
                        case 5: {// receive remote server Firmware
                            importresult = -1;
                            if (task.getFFNM() != null) {
                                DebugCenter.putDebug("Case 5: RTT= 5 TID=" + task.getTID(), 2);
                                // Only a positive import result leads to sending this server's
                                // firmware back; the reply uses replicate mode 1, so it carries
                                // only files missing from the peer's list.
                                importresult = importfirmware(task.getFFNM());
                                if (importresult > 0) {
                                    // Uploaded with regflag 6, the same flag as case 4. The
                                    // firmware files are then removed through LogInfo.deleteFWFile
                                    // whether or not the upload succeeded.
                                    String fw_filename = exportFirmwareFile(1,task.getSIP(),task.getSPT());
                                    if (fw_filename != null && fw_filename.length() > 0) {
                                        if (UploadFiles(task.getSIP(), task.getSPT(), fw_filename,6,task.getRPT(),
                                                        task.getTID(), mySVID)) {
                                            DebugCenter.putDebug("upload firmware data successfully", 2);
                                            delAllFile("firmwaretemp");
                                        } else {
                                            DebugCenter.putDebug("upload firmware data failed", 2);
                                            delAllFile("firmwaretemp");
                                        }
                                        // delete firmware files
                                        LogInfo.deleteFWFile();
                                    }
                                }
                            }
                            // Removed even when the file name is null or the import failed, so a
                            // new firmware replication can be registered.
                            TaskStatusMgr.RemoveTaskObject("FIRMWARERP");
                            break;
                        }
                        case 6: {// sync remote server Firmware
                            importresult = -1;
                            if (task.getFFNM() != null) {
                                DebugCenter.putDebug("Case 6: RTT=" + task.getRTT() + " TID="+ task.getTID(), 2);
                                importresult = importfirmware(task.getFFNM());
                                if (importresult > 0) {
                                    delAllFile("firmwaretemp");
                                    DebugCenter.putDebug("Slave server Synchronize firmware successfully", 2);
                                } else {
                                    delAllFile("firmwaretemp");
                                    DebugCenter.putDebug("Slave server Synchronize firmware failed", 2);
                                }
                                LogInfo.deleteFWFile();
                            }
                            TaskStatusMgr.RemoveTaskObject("FIRMWARERP");
                            break;
                        }
                        case 100: {// system backup
                            // A job starts only when no status exists for this task id or the
                            // stored status is 0, so a job of the same id that is still running is
                            // not started twice. The six cases that follow use the same guard and
                            // differ only in the type code and the job class.
                            if (TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())) == null|| TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())).getTaskStatus() == 0){
                                // The Task_Status id is the task id as a string, which is the key
                                // the guard above looks up.
                                Task_Status tmpobj2 = new Task_Status(String.valueOf(task.gettaskid()), task.gettaskname(), 100,1,task.getscheduletype(), 300000L);
                                tmpobj2.setLastaccesstick(System.currentTimeMillis());
                                tmpobj2.setLastaccesstime(System.currentTimeMillis());
                                tmpobj2.setServerID(mySVID);
                                // The job is started only if TaskStatusMgr accepted the status
                                // object (a non-negative result).
                                if (TaskStatusMgr.putTaskObject(tmpobj2) >= 0){
                                    new TaskBackupDatabase(listener,task,System.currentTimeMillis(),USERID);
                                }
                            }
                            break;
                        }
                        case 200: {
                            if (TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())) == null|| TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())).getTaskStatus() == 0){
                                Task_Status tmpobj2 = new Task_Status(String.valueOf(task.gettaskid()), task.gettaskname(), 200,1,task.getscheduletype(), 300000L);
                                tmpobj2.setLastaccesstick(System.currentTimeMillis());
                                tmpobj2.setLastaccesstime(System.currentTimeMillis());
                                tmpobj2.setServerID(mySVID);
                                if (TaskStatusMgr.putTaskObject(tmpobj2) >= 0){
                                    new TaskExportLog(listener,task,System.currentTimeMillis(),USERID);
                                }
                            }
                            break;
                        }
                        case 300: {
                            if (TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())) == null|| TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())).getTaskStatus() == 0){
                                Task_Status tmpobj2 = new Task_Status(String.valueOf(task.gettaskid()), task.gettaskname(), 300,1,task.getscheduletype(), 300000L);
                                tmpobj2.setLastaccesstick(System.currentTimeMillis());
                                tmpobj2.setLastaccesstime(System.currentTimeMillis());
                                tmpobj2.setServerID(mySVID);
                                if (TaskStatusMgr.putTaskObject(tmpobj2) >= 0){
                                    new TaskPowerControl(listener,task,System.currentTimeMillis(),USERID);
                                }
                            }
                            break;
                        }
                        case 400: {
                            if (TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())) == null|| TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())).getTaskStatus() == 0){
                                Task_Status tmpobj2 = new Task_Status(String.valueOf(task.gettaskid()), task.gettaskname(), 400,1,task.getscheduletype(), 300000L);
                                tmpobj2.setLastaccesstick(System.currentTimeMillis());
                                tmpobj2.setLastaccesstime(System.currentTimeMillis());
                                tmpobj2.setServerID(mySVID);
                                if (TaskStatusMgr.putTaskObject(tmpobj2) >= 0){
                                    new TaskFirmwareUpgrade(listener,task,System.currentTimeMillis(),USERID);
                                }
                            }
                            break;
                        }
                        case 500:{
                            if (TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())) == null|| TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())).getTaskStatus() == 0){
                                Task_Status tmpobj2 = new Task_Status(String.valueOf(task.gettaskid()), task.gettaskname(), 500,1,task.getscheduletype(), 300000L);
                                tmpobj2.setLastaccesstick(System.currentTimeMillis());
                                tmpobj2.setLastaccesstime(System.currentTimeMillis());
                                tmpobj2.setServerID(mySVID);
                                if (TaskStatusMgr.putTaskObject(tmpobj2) >= 0){
                                    new TaskBackupConfiguration(listener,task,System.currentTimeMillis(),USERID);
                                }
                            }
                            break;
                        }
                        case 600:{
                            if (TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())) == null|| TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())).getTaskStatus() == 0){
                                Task_Status tmpobj2 = new Task_Status(String.valueOf(task.gettaskid()), task.gettaskname(), 600,1,task.getscheduletype(), 300000L);
                                tmpobj2.setLastaccesstick(System.currentTimeMillis());
                                tmpobj2.setLastaccesstime(System.currentTimeMillis());
                                tmpobj2.setServerID(mySVID);
                                if (TaskStatusMgr.putTaskObject(tmpobj2) >= 0){
                                    new TaskExportDeviceLog(listener,task,System.currentTimeMillis(),USERID);
                                }
                            }
                            break;
                        }
                        case 700:{
                            if (TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())) == null|| TaskStatusMgr.getTaskStatus(String.valueOf(task.gettaskid())).getTaskStatus() == 0){
                                Task_Status tmpobj2 = new Task_Status(String.valueOf(task.gettaskid()), task.gettaskname(), 700,1,task.getscheduletype(), 300000L);
                                tmpobj2.setLastaccesstick(System.currentTimeMillis());
                                tmpobj2.setLastaccesstime(System.currentTimeMillis());
                                tmpobj2.setServerID(mySVID);
                                if (TaskStatusMgr.putTaskObject(tmpobj2) >= 0){
                                    
                                    new TaskExportSessionHistory(listener,task,System.currentTimeMillis(),USERID);
                                }
                            }
                            break;
                        }
                    }
                }
            }catch (Exception e) {
                // After any exception in a task, the loop logs it and goes on to the next queued
                // task.
                e.printStackTrace();
                // log the information to database
                if(task != null){
                    // release the replicate task so that it can be started again
                    if(task.getRTT() < 100){           
                        // Only handshake and firmware codes hold the replicate task, so only they
                        // release it here; scheduled jobs keep their own status.
                        TaskStatusMgr.cleanReplicateTask();
                    }
                    LogInfo tmplog = new LogInfo();
                    String strTaskName = task.gettaskname();
                    if(strTaskName !=null && !strTaskName.equals("")){
                        tmplog.addParameters(strTaskName, 0);
                    }else{
                        tmplog.addParameters("Replicate database task", 0);
                    }
                    // Logged under a fixed event id with the task name, or with "Replicate
                    // database task" when the name is empty.
                    tmplog.putlog("0520031","","",tmplog.mParameters);
                }
                DebugCenter.putDebug("Throw exception !!!!", 0);
                // The shared connection may still be open if the failure came between
                // getConnection and close in one of the status updates.
                try{
                    if (con != null)
                        con.close();
                }catch(Exception e1){
                }
                try{
                    if(fDbg != null)
                        fDbg.close();
                }catch(Exception e2){
                }

            }
        }
    }
     
    /**
     * upload a file to the remote server
     */
    public boolean UploadFiles(String ip, int port, String filename, int regflag ,int rpt, int tid, String sid) {
        // Callers pass regflag 1 from case 0, 2 from case 1, 3 from case 2 and 6 from the firmware
        // cases, so the peer can tell the stage apart. The port is the peer's HTTPS port from the
        // task.
        String uploadPath = "/ccadmin/mgrsvr.srv?type=6&RRT="+ regflag + "&RPT="+ rpt + "&TID="+ tid + "&SID="+ sid;
        String ret = (new UtilFile(uploadPath, filename, ip, port)).PostFileMethod();// invoke HttpClient to post a file.
        // An empty response from PostFileMethod is the only failure signal; any non-empty text
        // counts as a successful upload.
        if (ret.equalsIgnoreCase("")){
            DebugCenter.putDebug("invalid file can not be uploaded", 0);
            return false;
        }
        return true;
    }
    
    /**
     * Accepts a single file as well as a folder: a folder is emptied through delAllFile and then
     * removed, and a file is simply deleted. A path that does not exist does nothing, and
     * exceptions are only logged.
     */
    private void delFolder(String folderPath) {
        try {
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            if (myFilePath.isDirectory()) {
                delAllFile(folderPath); 
                myFilePath.delete(); 
            } else if (myFilePath.isFile()) {
                if (myFilePath.exists()) {
                    myFilePath.delete();
                }
            }
        } catch (Exception e) {
            DebugCenter.putDebug("Failed to delete the folder: " + folderPath, 0);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the contents of a folder but keeps the folder itself. A missing folder is created
     * and left empty, so callers can assume it exists afterwards; a path that is a plain file is
     * left alone.
     */
    private void delAllFile(String path) {
        // "temp" and "firmwaretemp" are the folders under FILEPATH that the exports write to
        if (!new File(path).isAbsolute())
            path = FILEPATH + File.separator + path;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        // Each entry is joined to the path with a separator unless the path already ends with one,
        // so "temp/" and "temp" give the same child paths.
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // Subfolders are emptied first and then removed through delFolder, which empties them
            // once more before deleting.
            if (temp.isDirectory()) {
                delAllFile(path + File.separator + tempList[i]);
                delFolder(path + File.separator + tempList[i]);
            }
        }
        return;
    }
    
    /**
     * to obtain file path for database
     * @return
     */
    private String getfilepath() {
        // The UPLOADFILE folder under the install directory holds the firmware files. It is
        // created on demand, and "" is returned when it cannot be created or when a plain file has
        // that name.
        String filepath = CC1KConfigApi.GetInstallDir() + File.separator + "UPLOADFILE";
        File myFilePath = new File(filepath);
        if (myFilePath.exists() == true) {
            if (myFilePath.isDirectory()) {
                return filepath;
            } else {
                return "";
            }
        }

        if (myFilePath.mkdirs()) {
            return filepath;
        } else {
            return "";
        }
    }
    
    /**
     * zip an entire directory.
     */
    public  String eportFirmware(String outFilename) {
        // Zips the UPLOADFILE folder into outFilename and returns that name, or "" on any failure.
        String result = "";
   
        String zipfilename = outFilename;
        String directoryPath = getfilepath();
        if (directoryPath == null || directoryPath.equals(""))
            return "";
        
        String[] filelist = new String[1];
        try {
            File myFilePath = new File(directoryPath);
            if (myFilePath.exists()) {
                if (myFilePath.isDirectory()) {
                    // An empty folder still yields a file: an empty one is created at outFilename.
                    // The static Uncompress treats a zero-length file as done and returns 1
                    // without extracting.
                    if (myFilePath.list().length < 1) {
                        new FileOutputStream(zipfilename).close();
                        return zipfilename;
                    }
                } else {
                    return "";
                }
            } else {
                if (myFilePath.mkdirs() == false) {
                    return "";
                }
            }

            // The array has one element, so the loop below zips the single UPLOADFILE folder.
            filelist[0] = directoryPath;

            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfilename));
            out.setLevel(Deflater.DEFAULT_COMPRESSION);
            // Compress the files
            for (int i = 0; i < filelist.length; i++) {
                File f = new File(filelist[i]);
                // directoryPath is passed as the offset, so entry names are relative to
                // UPLOADFILE.
                zipAllFiles(f, out, directoryPath);
            }
            // Complete the ZIP file
            out.close();
            result = zipfilename;
        } catch (Exception ignore) {
            result = "";
        }
    
        return result;
    }

    /**
     * unzip the res into local database
     */
    public static int Uncompress(String inFilename, String outFileDir)
    {
        // Extracts every entry of inFilename under outFileDir and then deletes the archive. It
        // returns -2 when the name is the text "false", 1 for a zero-length file (no extraction)
        // and for success, and -1 on an I/O failure.
        try {
            String zipfile         = inFilename;
            String targetDirectory = outFileDir;
            
            if(zipfile.equals("false"))
                return -2;
            File fzip = new File(zipfile);
            if(fzip.length() < 1)
                return 1;
            File dir = new File(targetDirectory);
        
            ZipFile zfile = new ZipFile(fzip,ZipFile.OPEN_READ);
            Enumeration zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[BUFFER];
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                String strTarget = ze.getName();// got target 
                System.out.println("Extracting: " + ze);
                File fReal = new File(dir, strTarget);
                // Each entry's target is checked against the canonical target folder, so a name
                // such as "../x" that resolves outside it stops the extraction with an
                // IOException, which leads to -1.
                if (!isWithinDirectory(new File(dir, "."), fReal)) {
                    zfile.close();
                    throw new IOException("Zip entry outside of target directory: " + strTarget);
                }
                
                // Parent folders are created before directory entries are skipped, so nested files
                // can be written without separate directory entries.
                fReal.getParentFile().mkdirs();
                if (ze.isDirectory())
                    continue;
                
                BufferedInputStream is = new BufferedInputStream(zfile.getInputStream(ze));
                int readLen = 0;
                FileOutputStream fos = new FileOutputStream(fReal);
                BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                while ((readLen = is.read(buf, 0, BUFFER)) != -1) {
                    bos.write(buf, 0, readLen);
                }
                bos.flush();
                bos.close();
                is.close();
            }
            zfile.close();
            
            fzip.delete();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return -1;
        }
        return 1;
    }

    /**
     * Compares canonical paths after adding a trailing separator to the base, so a base of "/a/b"
     * accepts "/a/b/c" but not the sibling "/a/bc", and links or ".." parts are resolved before
     * the comparison.
     */
    private static boolean isWithinDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Walks a folder depth-first and adds each regular file as its own entry; folders produce no
     * entries. An empty folder therefore adds nothing. A failure on one file is printed and the
     * walk goes on with the next.
     */
    static void zipAllFiles(File source, ZipOutputStream out, String pathOffset) {

        if (source.isDirectory()) {
            // get a listing of the directory contents
            String[] dirList = source.list();
            // loop through dirList, and zip the files
            for (int i = 0; i < dirList.length; i++) {
                File f = new File(source, dirList[i]);
                zipAllFiles(f, out, pathOffset);
            }
        } else {
            byte[] data = new byte[BUFFER];
            int count;
            FileInputStream in;
            try {
                in = new FileInputStream(source.getPath());
                // The entry name is the file path minus the first pathOffset.length() characters,
                // with separators turned into '/'. With an offset of "/x/UPLOADFILE", the file
                // "/x/UPLOADFILE/fw/a.bin" becomes the entry "/fw/a.bin".
                String path = source.getPath().substring(pathOffset.length());
                out.putNextEntry(new ZipEntry(path.replace(File.separatorChar, '/')));
                while ((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * quote a value for use inside an SQL string literal
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; "a'b"
        // becomes "a''b". A null value returns null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * export data from local database for replicate
     * @return
     */
    private int exportdata(int replication, String localserver, String remoteserver){
        // The 4MDB folder receives the Derby backup and must be empty before the backup. A plain
        // file at that path, or a folder that cannot be created or emptied, gives -2.
        try{
            String path = System.getProperty("user.dir")+ File.separator+"4MDB";
            File myFilePath = new File(path);
            if (myFilePath.exists() == true) {
                if (myFilePath.isDirectory() == false) {
                    return -2;
                }else{
                    delAllFile(path);                    
                }
            }else{
                if (myFilePath.mkdirs() == false){
                    return -2;
                }
            }           
            // Checked after clearing because delAllFile does not report failures; any entry left
            // behind would mix with the new backup.
            if(myFilePath.list().length > 0){
                DebugCenter.putDebug("Cleanup temp database folder failed ", 0);
                return -2;
            }
        }catch (Exception e) {
            DebugCenter.putDebug("Cleanup temp database folder failed : "+e.getMessage(), 0);
            return -2;
        }
        
        //remove old compression file
        delAllFile("temp");           
        // The output name follows the same rule as everywhere else: positive replication means the
        // replicate archive, otherwise the register archive.
        String filename = null;
        if (replication > 0) {// replicate database
            filename = zip_fullname;
            DebugCenter.putDebug("Replication Database--->export data---->start to clean temp directory", 2);
        } else {// register for server's database
            filename = reg_fullname;
            DebugCenter.putDebug("Register --->export data---->start to clean temp directory", 2);
        }
        
        // LDAP is exported first. If that fails, temp is cleared and -1 is returned before any
        // database rows are marked.
        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
        
        //export LDAP Database
        if(ad4m.LdifExport(ldap_fullname) < 0){
            DebugCenter.putDebug("Export LDAP Database failed", 0);
            delAllFile("temp");
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            return -1;
        }       

        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
        System.out.println("\t\t1111111111 Finish Export LDAP 1111111111111");

        // Initially the live LogDB folder. After a successful backup it is pointed at the copy
        // inside 4MDB, and only that copy is compressed.
        String vn = System.getProperty("user.dir")+ File.separator+"LogDB";// current derby database file name
        String[] filelist = new String[1];
        filelist[0] = vn;

        // 3) Export Derby data to disk for Replication
        AUMsg.OutputMsg(getClass(), "2222222222 Start Get ServerInfo 222222222222");
        int intlocalRole=-1;
        String sql = null;
        String localserv = "",remoteipv6 = "",remoteipv4="",remoteserv="";
        DBConn con = null;
        Statement st = null;
        Statement tmpst = null;
        CallableStatement cs = null;
        // The role decides how rows are marked: role 1 uses numeric sync flags, and any other role
        // prefixes the server id columns.
        intlocalRole = AD4Servlet.getInstance().getThisSrv().getRole();
        AUMsg.OutputMsg(getClass(), "2222222222 Finish Get ServerInfo 222222222222");
        String fromdb = null;
        
        Connection drc = null;
        try {
            // Master marks rows not yet synchronized with flag 1.
            // Slave prefixes the server id columns with TTEEMMPPID on rows
            // not yet synchronized with the remote server.
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
            con = DBConnPool.getConnection();
            st =  con.createStatement();
            // Role 1 sets the flag to 1 on every row not already 2 (synchronized). The export
            // queries below select flag 1, and setSlaveLogFlag later moves those rows to 2 or back
            // to 0.
            if (intlocalRole == 1){   // master
                sql = "update LOGRECORDSTABLE " +
                    "set RCRDID = 1 " +
                        "where RCRDID != 2 ";
                st.addBatch(sql);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
                sql = "update DEVICELOG " +
                    "set SYNCFLAG = 1 " +
                        "where SYNCFLAG != 2 ";
                st.addBatch(sql);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
                sql = "update SESSIONHISTORY " +
                    "set SYNCFLAG = 1 " +
                        "where SYNCFLAG != 2 ";
                st.addBatch(sql);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
                sql = "update SNMPTRAPTABLE " +
                    "set INTTYPE2 = 1 " +
                        "where INTTYPE2 != 2 ";
                st.addBatch(sql);
            } else {   // slave
                // Other roles prefix TTEEMMPPID to the id column of rows whose id text does not
                // yet contain the peer id. The export queries select that prefix, and
                // setMasterLogFlag later strips it. The peer id is escaped before it goes into the
                // LIKE pattern.
                sql = "update LOGRECORDSTABLE " +
                    "set TRAPOTHEROIDS = 'TTEEMMPPID' || TRAPOTHEROIDS " +
                        "where TRAPOTHEROIDS not like '%" + escapeSql(remoteserver) + "%' ";
                st.addBatch(sql);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
                sql = "update DEVICELOG " +
                    "set SERVERID = 'TTEEMMPPID' || SERVERID " +
                        "where SERVERID not like '%" + escapeSql(remoteserver) + "%' ";
                st.addBatch(sql);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
                sql = "update SESSIONHISTORY " +
                    "set SERVERID = 'TTEEMMPPID' || SERVERID " +
                        "where SERVERID not like '%" + escapeSql(remoteserver) + "%' ";
                st.addBatch(sql);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 120);
                sql = "update SNMPTRAPTABLE " +
                    "set STRTYPE2 = 'TTEEMMPPID' || STRTYPE2 " +
                        "where STRTYPE2 not like '%" + escapeSql(remoteserver) + "%' ";
                st.addBatch(sql);
            }
            AUMsg.OutputMsg(getClass(), "33333333333 Start mark log,devicelog,sessionhistory for master 3333333333");
            // All four updates run as one batch on the live database before the backup, so the
            // marks are part of the copy.
            st.executeBatch();
            AUMsg.OutputMsg(getClass(), "333333333333 Finish mark log,devicelog,sessionhistory for master 333333333");
            st.close();
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "444444444 Start Generate Database Copy for slave 44444444444");
            
            //// Generate Derby Database Copy for slave
            String sourcedb = System.getProperty("user.dir")+ File.separator+"4MDB";
            // Derby's online backup writes a copy of the running database under 4MDB; the code
            // below reaches it as 4MDB/LogDB.
            cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
            cs.setString(1, sourcedb);
            cs.execute();
            cs.close();  
            con.close();
            
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            System.out.println("444444444 Finish Generate Database Copy for slave 44444444444");
            
            //// Export Database to disk from Database Copy
            Class.forName("org.apache.derby.jdbc.ClientDriver");
            // The copy is opened through the Derby network server on this host. The port comes
            // from the InternalConfig entry, with 1527 when the entry is absent.
            String piIP = "localhost";
            CC1KConfig configDB = new CC1KConfig("InternalConfig");
            String port = configDB.getCfg("Internal Derby Port", "1527");
            // The URL ends with ';' so that "shutdown=true" can be appended to it later to close
            // the copy.
            fromdb = "jdbc:derby://" +
                     piIP +
                     ":" + port +
                     "/" +
                     "4MDB/" + "LogDB" +
                     ";"; 
            drc = DriverManager.getConnection(fromdb,"dbuser","<db-password>");         
            if (drc == null) 
                return -1;
            AUMsg.OutputMsg(getClass(), "55555555 Start Get ServerInfo again 555555555");
            
            localserv = null;
            
            PreparedStatement dST;
            AUMsg.OutputMsg(getClass(), "############ Start deal  log file #################");
            // Each export file name carries the current millisecond tick, so successive runs do
            // not overwrite each other's CSV files in the working directory.
            String vnlog = System.getProperty("user.dir")+ File.separator+"PTLOG" + System.currentTimeMillis()+ ".csv";
            // SYSCS_EXPORT_QUERY writes the query result to a file. Its five arguments are the
            // query, the file, the column delimiter, the character delimiter (null for the
            // default) and the codeset.
            dST = drc.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
            if (intlocalRole == 1)                    
                dST.setString(1, "select * from logrecordstable where rcrdid = 1 ");
            else
                dST.setString(1, "select * from logrecordstable where TRAPOTHEROIDS like 'TTEEMMPPID%' ");  // slave
                
            dST.setString(2, vnlog);                     
            dST.setString(3, ",");               
            dST.setString(4, null);
            dST.setString(5, "UnicodeLittle");
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            dST.execute();
            dST.close(); 
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish  log #################");
            AUMsg.OutputMsg(getClass(), "############ Start deal  device log file #################");
            String vndevlog = System.getProperty("user.dir")+ File.separator+"PTDEVICELOG" + System.currentTimeMillis()+ ".csv";
            dST = drc.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
            if (intlocalRole ==1)
                dST.setString(1, "select * from DEVICELOG where SYNCFLAG = 1 ");
            else
                dST.setString(1, "select * from DEVICELOG where SERVERID like 'TTEEMMPPID%' ");
                
            dST.setString(2, vndevlog);                     
            dST.setString(3, ",");                
            dST.setString(4, null);
            dST.setString(5, "UnicodeLittle");
            dST.execute();
            dST.close(); 
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish device log #################");
            AUMsg.OutputMsg(getClass(), "############ Start deal  sessionhistory file #################");
            String vnhis = System.getProperty("user.dir")+ File.separator+"PTSESSIONHIS" + System.currentTimeMillis()+ ".csv";
            dST = drc.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
            if (intlocalRole ==1)
                dST.setString(1, "select * from SESSIONHISTORY where SYNCFLAG = 1 ");
            else
                dST.setString(1, "select * from SESSIONHISTORY where SERVERID like 'TTEEMMPPID%' ");
                
            dST.setString(2, vnhis);                     
            dST.setString(3, ",");                
            dST.setString(4, null);
            dST.setString(5, "UnicodeLittle");
            dST.execute();
            dST.close(); 
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish  sessionhistory #################");
            AUMsg.OutputMsg(getClass(), "############ Start deal  snmp trap file #################");
            String vnsnmphis = System.getProperty("user.dir")+ File.separator+"PTSNMPTRAP" + System.currentTimeMillis()+ ".csv";
            dST = drc.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
            if (intlocalRole ==1)
                dST.setString(1, "select * from SNMPTRAPTABLE where INTTYPE2 = 1 ");
            else
                dST.setString(1, "select * from SNMPTRAPTABLE where STRTYPE2 like 'TTEEMMPPID%' ");
                
            dST.setString(2, vnsnmphis);                     
            dST.setString(3, ",");                
            dST.setString(4, null);
            dST.setString(5, "UnicodeLittle");
            dST.execute();
            dST.close(); 
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish  snmp trap #################");
         
            //clean up table
            AUMsg.OutputMsg(getClass(), "############ Start clean table #################");
            // The four tables are dropped and recreated in the copy only, so that after the
            // re-import they hold just the marked rows while the live database keeps everything.
            tmpst = drc.createStatement();
            tmpst.execute("drop table LOGRECORDSTABLE ");
            tmpst.execute("drop table DEVICELOG ");
            tmpst.execute("drop table SESSIONHISTORY ");
            tmpst.execute("drop table SNMPTRAPTABLE ");
            AUMsg.OutputMsg(getClass(), "############ Finish clean table #################");
            
            //create table 
            AUMsg.OutputMsg(getClass(), "############ Start create table #################");
            // The table layouts mirror those the export files were taken from, so the CSV columns
            // line up on import.
            tmpst.execute("create table LogRecordsTable" +                             // Syslog table
                        " (PID INT," +
                        "GDT timestamp,"+
                        "TT BIGINT," +
                        "Priority INT," +
                        "DevIDNum INT," +
                        "DevIDStr VARCHAR(2048)," +
                        "DevMAC VARCHAR(24)," +
                        "SvrIDNum INT," +
                        "SvrIDStr VARCHAR(64)," +
                        "SvrMAC VARCHAR(512)," +
                        "LogID VARCHAR(7)," + 
                        "Serverity VARCHAR(1)," +
                        "Category VARCHAR(2)," +
                        "TrapType INT," +
                        "TrapSCode INT," +
                        "TrapEprise VARCHAR(256)," +
                        "ParametersList VARCHAR(2048)," + 
                        "Location VARCHAR(128)," +
                        "Department VARCHAR(128)," +
                        "TrapOtherOIDs VARCHAR(2048)," +
                        "RcrdID INT," +
                        "ResveredInt01 INT," +
                        "ResveredInt02 INT," +
                        "ResveredInt03 INT," +
                        "ResveredInt04 INT," +
                        "ResveredStr01 VARCHAR(128)," +
                        "ResveredStr02 VARCHAR(128)," +
                        "ResveredStr03 VARCHAR(128)," +
                        "ResveredStr04 VARCHAR(128)," +
                        "PRIMARY KEY(TT)" +
                        ")"
                        );          
            tmpst.execute("create table SESSIONHISTORY(Inserttime BIGINT not null,Rootid varchar(128),DID varchar(128),Devicetime bigint,GDT timestamp,TYPE varchar(128),Size bigint,Logstring varchar(2048),SYNCFLAG INT,SERVERID varchar(2048),primary key (Inserttime))");
            tmpst.execute("create table DEVICELOG(Inserttime BIGINT not null,Deviceid varchar(128),Portid varchar(128),Datetime timestamp,Devicelogtime varchar(48),Logstring varchar(2048),SYNCFLAG INT,SERVERID varchar(2048),DEVICEIP varchar(256),primary key (Inserttime))");
            tmpst.execute("create table SNMPTRAPTABLE (inserttime BIGINT not null," +
                "msgsource VARCHAR(128)," +
                "protocoltype INTEGER," +
                "identification VARCHAR(256)," + 
                "severity INTEGER," +
                "traptime timestamp," + 
                "enterprise VARCHAR(512)," +
                "message VARCHAR(2048)," +
                "inttype1 INTEGER," +
                "inttype2 INTEGER," +       // replication flag (0, 1, 2)
                "strtype1 VARCHAR(128)," +
                "strtype2 VARCHAR(2048)," + // replicated server ids
                "timetag BIGINT," +
                "deltag INTEGER, primary key (inserttime) )");
            tmpst.close();
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish create table #################");
            
            //import log
            AUMsg.OutputMsg(getClass(), "############ Start import log #################");
            // SYSCS_IMPORT_TABLE loads a CSV into a table. The seventh argument "1" asks for
            // replace mode, which empties the freshly created table before loading.
            cs = drc.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
            cs.setString(1, null);
            cs.setString(2, "LOGRECORDSTABLE");
            cs.setString(3, vnlog);
            cs.setString(4, ",");
            cs.setString(5, null);
            cs.setString(6, "UnicodeLittle");
            cs.setString(7, "1");
            cs.execute();
            cs.close();     
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish import log #################");
            
            //import device log 
            AUMsg.OutputMsg(getClass(), "############ Start import device log #################");
            cs = drc.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
            cs.setString(1, null);
            cs.setString(2, "DEVICELOG");
            cs.setString(3, vndevlog);
            cs.setString(4, ",");
            cs.setString(5, null);
            cs.setString(6, "UnicodeLittle");
            cs.setString(7, "1");
            cs.execute();
            cs.close();  
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish import device log  #################");
            
            //import sessionhistory
            AUMsg.OutputMsg(getClass(), "############ Start import sessionhistory #################");
            cs = drc.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE  (?,?,?,?,?,?,?)");
            cs.setString(1, null);
            cs.setString(2, "SESSIONHISTORY");
            cs.setString(3, vnhis);
            cs.setString(4, ",");
            cs.setString(5, null);
            cs.setString(6, "UnicodeLittle");
            cs.setString(7, "1");
            cs.execute();
            cs.close();   
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish import sessionhistory  #################");
            
            //import snmp trap
            AUMsg.OutputMsg(getClass(), "############ Start import snmp trap #################");
            // The trap table is loaded with the LOB-aware import procedure, with the same seven
            // arguments as the plain imports above.
            cs = drc.prepareCall("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE_LOBS_FROM_EXTFILE  (?,?,?,?,?,?,?)");
            cs.setString(1, null);
            cs.setString(2, "SNMPTRAPTABLE");
            cs.setString(3, vnsnmphis);
            cs.setString(4, ",");
            cs.setString(5, null);
            cs.setString(6, "UnicodeLittle");
            cs.setString(7, "1");
            cs.execute();
            cs.close();     
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            AUMsg.OutputMsg(getClass(), "############ Finish import snmp trap #################");
            
            AUMsg.OutputMsg(getClass(), "############ Start delete tmpfile #################");
            (new File(vndevlog)).delete();
            (new File(vnhis)).delete();
            (new File(vnlog)).delete();
            (new File(vnsnmphis)).delete();
            AUMsg.OutputMsg(getClass(), "############ Finish delete tmpfile #################");
            
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            drc.close();
            drc = null;
            
            // Shutting the copy down releases its files before they are compressed. Any error from
            // the shutdown call is ignored, because Derby reports a shutdown through an exception.
            try{
                DriverManager.getConnection(fromdb + "shutdown=true","dbuser","<db-password>");
            }catch(Exception e){
                
            }
            // compress the database copy instead of the live database
            filelist[0] = System.getProperty("user.dir")+ File.separator+"4MDB"+ File.separator+"LogDB";
        } catch (Exception e) {
            // On any database failure every statement and both connections are closed where
            // possible, and -1 is returned without compressing. Rows marked on the live database
            // stay marked.
            e.printStackTrace();
            if(st != null)
                try{st.close();}catch(Exception e1){}
            if(cs != null)
                try{cs.close();}catch(Exception e1){}
            if(tmpst != null)
                try{tmpst.close();}catch(Exception e1){}
            try{con.close();}catch(Exception e1){}
            try{drc.close();}catch(Exception e1){}
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 60);
            return -1;
        }

        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
        AUMsg.OutputMsg(getClass(), "7777777 Start Zip Database copy for slave  7777777");
        // The Derby copy is compressed into derby4m_fullname first; Compress4MDB then builds the
        // final archive named by filename.
        if (MyZipTool.Compresskillpath(derby4m_fullname, filelist)== false){
            DebugCenter.putDebug("Export Derby Database failed", 0);
            delAllFile("temp");
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            return -1;
        }
        
        // 4) compress Derby and Ldap data for replicate
        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);

        if(MyZipTool.Compress4MDB(filename) == false){
            DebugCenter.putDebug("Export data -->Compress data file failed", 0);
            delAllFile("temp");
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            return -1;
        }
        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);

        // The intermediate Derby archive and LDIF file are removed once the final archive exists.
        // A failure while deleting still reports success.
        try {           
            File myfile = new File(derby4m_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            myfile = new File(ldap_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            AUMsg.OutputMsg(getClass(), "7777777 Finish Zip Database copy for slave  777777777");
        } catch (Exception e) {
            return 1;
        }
        return 1;
    }
    
    /**
     * export data from local database for replicate
     * @return
     */
    private int exportdata(int replication){
        // Builds the archive from CSV and LDIF exports produced by LogInfo and AD4Manager rather
        // than from a database copy. It returns -1 at the first failing step, after clearing temp,
        // and 1 once the archive is built.
        DebugCenter.putDebug("Register or Replication--->export data---->start to clean temp directory", 2);
        delAllFile("temp");

        String filename = null;
        if (replication > 0) {// replicate database
            filename = zip_fullname;
        } else {// register for server's database
            filename = reg_fullname;
        }


        // 1) export LDAP data to disk
        if(ad4m.LdifExport(ldap_fullname) < 0){
            DebugCenter.putDebug("Export LDAP Database failed", 0);
            delAllFile("temp");
            return -1;
        }

        // 2) export Syslog data to disk
        if(li.packagelog(derby_fullname) == false){
            DebugCenter.putDebug("Export Derby Database failed", 0);
            delAllFile("temp");
            return -1;
        }

        DebugCenter.putDebug("Compress to destination file is ::::::"+filename, 2);
        
        // 3) export Task data to disk
        if(li.packagetask(task_fullname) == false){
            DebugCenter.putDebug("Export task failed", 0);
            delAllFile("temp");
            return -1;
        }
       
        // 4) export Devicelog data to disk
        if(li.packagedevicelog(devlog_fullname) == false){
            DebugCenter.putDebug("Export devicelog failed", 0);
            delAllFile("temp");
            return -1;
        }
        
        // 5) export Sessionhistory data to disk
        if(li.packagesessionhistory(sesshis_fullname) == false){
            DebugCenter.putDebug("Export sessionhistory failed", 0);
            delAllFile("temp");
            return -1;
        }
        
        // 6) compress exported data for replicate
        if(MyZipTool.Compress(filename) == false){
            DebugCenter.putDebug("Compress data file failed", 0);
            delAllFile("temp");
            return -1;
        }

        
        // Removes every intermediate export, including firmware and appf files this variant did
        // not write, so temp holds only the archive.
        try {
            File myfile = new File(derby_fullname);
            if (myfile.exists())
                myfile.delete();
            myfile = new File(devlog_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            myfile = new File(sesshis_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            myfile = new File(ldap_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            myfile = new File(firmware_fullname);
            if (myfile.exists())
                myfile.delete();
            myfile = new File(appf_fullname);
            if (myfile.exists())
                myfile.delete();
            myfile = new File(task_fullname);
            if (myfile.exists())
                myfile.delete();
        } catch (Exception e) {
            return 1;
        }
        return 1;
    }
    
    /**
     * import data from remote, merge data to local database
     * @param filename
     * @return
     */
    private int importdata(String filename,int rpltype, String svrid, String rsvrid) {
        // remove temp folder and file including [DBCopy and LDAP file]
        try{
            // Same 4MDB preparation as exportdata: the folder must exist and be empty, or -2 is
            // returned, because the received Derby copy is unpacked into it later.
            String path = System.getProperty("user.dir")+ File.separator+"4MDB";
            File myFilePath = new File(path);
            if (myFilePath.exists() == true) {
                if (myFilePath.isDirectory() == false) {
                    return -2;
                }else{
                    delAllFile(path);                    
                }
            }else{
                if (myFilePath.mkdirs() == false){
                    return -2;
                }
            }           
            if(myFilePath.list().length > 0){
                DebugCenter.putDebug("Cleanup temp database folder failed ", 0);
                return -2;
            }
        }catch (Exception e) {
            DebugCenter.putDebug("Cleanup temp database folder failed : "+e.getMessage(), 0);
            return -2;
        }
        
        // 1 for a replicate merge and 0 for a register merge. It is passed to LdifImport and
        // chooses which log messages are written.
        int replicate = 1;        
        File ff = new File(filename);
        if(ff.exists() == false){
            DebugCenter.putDebug("compress file do not exist", 0);
            return -1;
        }
        
        String sourcepath = getfilepath();
        if(sourcepath == null || sourcepath.equals("")){
            return -1;
        }
     
        // A bare register request carries no data. It is deleted and 2 is returned, which case 1
        // answers with a full register export.
        if(ff.getName().equalsIgnoreCase("register.txt")){//just send register request,sync slave status info

            delAllFile("temp");
            delFolder(filename);
           
            return 2;
        }
       
        // Only the exact name register.zip (case-sensitive) selects a register merge, and the
        // UPLOADFILE folder is emptied so the received files replace the old ones.
        if(ff.getName().compareTo("register.zip") == 0){
            
            replicate = 0;
            //replace old db file with new db file 
            delAllFile(sourcepath);
        }

        try{
            // remove old Derby copy archive
            File myfile = new File(derby4m_fullname);
            // Removed first so that the existence check after unpacking only passes for the
            // archive just received.
            if (myfile.exists()){
                myfile.delete();   
            }           

            //uncompress file
            if(replicate > 0){
                AUMsg.OutputMsg(getClass(), "Start uncompress response file for replicate request");
            }else{
                AUMsg.OutputMsg(getClass(), "Start uncompress response file for register request");
            }
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            // The archive is unpacked into the working directory; its entries are expected to land
            // in temp, where the two checks below look for them.
            if (MyZipTool.Uncompress(filename,FILEPATH) == false) {
                DebugCenter.putDebug("Uncompress file failed", 0);
                delAllFile("temp");
                delFolder(filename);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
                return -2;
            }
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            
            if(replicate > 0){
                AUMsg.OutputMsg(getClass(), "Finish uncompress response file for replicate request");
            }else{
                AUMsg.OutputMsg(getClass(), "Finish uncompress response file for register request");
            }
            
            //delete zip file
            delFolder(filename);
            
            //check derby and ldif file
            File ldapfile = new File(ldap_fullname);
            // Both the LDIF file and the Derby copy archive must come out of the received archive;
            // a missing one gives -2.
            if (ldapfile.exists() == false)
                return -2; 
            
            File derbyfile = new File(derby4m_fullname);
            if (derbyfile.exists() == false)
                return -2;     
            
            if(replicate > 0){
                AUMsg.OutputMsg(getClass(), "Start execute merge LDAP Database for replicate request");
            }else{
                AUMsg.OutputMsg(getClass(), "Start execute merge LDAP Database for register request");
            }
            // LDAP is merged before Derby. A failure here gives -3 and leaves the Derby data
            // untouched.
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            // call import for LDAP data
            if(ad4m.LdifImport(replicate,ldapfile,rpltype) < 0){
                DebugCenter.putDebug("Import LDAP data failed", 0);
                delAllFile("temp");
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
                return -3;
            }
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            if(replicate > 0){
                AUMsg.OutputMsg(getClass(), "Finish execute merge LDAP Database for replicate request");
            }else{
                AUMsg.OutputMsg(getClass(), "Finish execute merge LDAP Database for register request");
            }

            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 60);
            
            // notify the listener that the replication has finished
            if(rpltype == 1){
                // With rpltype 1 the listener hears that replication finished as soon as LDAP is
                // merged, before the Derby merge, so a later Derby failure does not undo this
                // notification.
                listener.t2cUpgradeAuthKeyInfo(0, svrid, 1);
                listener.t2cSynchTaskFinish(1, rsvrid);            
            }

            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            
            //uncompress compressed Derby file
            String path = System.getProperty("user.dir")+ File.separator+"4MDB";
            // Re-checked because the earlier preparation could have been followed by other file
            // operations; the unpacked copy goes into this folder.
            File myFilePath = new File(path);
            if (myFilePath.exists() == true) {
                if (!myFilePath.isDirectory()){
                    return -2;
                }
            }else{
                if (!myFilePath.mkdirs() ){
                    return -2;                
                }
            }
            if(replicate > 0){
                AUMsg.OutputMsg(getClass(), "Start uncompress derby database file for replicate request");
            }else{
                AUMsg.OutputMsg(getClass(), "Start uncompress derby database file for register request");
            }
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
            // Unpacks the peer's Derby copy into 4MDB for MergeDatabase to read. A failure gives
            // -4.
            if (MyZipTool.Uncompress(derby4m_fullname,path) == false) {
                DebugCenter.putDebug("Import Derby data failed", 0);
                delAllFile("temp");
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
                return -4;
            }
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            delAllFile("temp");  
            if(replicate > 0){
                AUMsg.OutputMsg(getClass(), "Finish uncompress derby database file for replicate request");
            }else{
                AUMsg.OutputMsg(getClass(), "Finish uncompress derby database file for register request");
            }
           

            //merge other data
            MergeDatabase mdb;
            int filemerge;
            try{
                if(replicate > 0){
                    AUMsg.OutputMsg(getClass(), "Start execute merge Derby Database for replicate request");
                }else{
                    AUMsg.OutputMsg(getClass(), "Start execute merge Derby Database for register request");
                }
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                // The register flag of the current replicate task (1 or -1, set in case 0) is
                // passed to the merge. This needs a replicate task to exist, which the callers in
                // cases 1 and 2 have checked.
                mdb = new MergeDatabase(path,TaskStatusMgr.getReplicateTask().getRegisterFlag()); 
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 360);
                // mergeDB returns 1 on success, or a negative code naming the part that failed;
                // each code is only logged below.
                filemerge = mdb.mergeDB(rsvrid);
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
                delAllFile("temp");
                // Only 1 returns success; every other value breaks out of the switch and ends in
                // -1 below.
                switch (filemerge) {
                    case 1: {
                        if(replicate > 0){
                            AUMsg.OutputMsg(getClass(), "Finish execute merge Derby Database for replicate request");
                        }else{
                            AUMsg.OutputMsg(getClass(), "Finish execute merge Derby Database for register request");
                        }
                        LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
                        return 1;
                    }
                    case -1: {
                        DebugCenter.putDebug("Import Log data failed", 0);
                        break;
                    }
                    case -2: {
                        DebugCenter.putDebug("Import DeviceLog data failed", 0);
                        break;
                    }
                    case -3: {
                        DebugCenter.putDebug("Import SessionHistory data failed", 0);
                        break;
                    }
                    case -4: {
                        DebugCenter.putDebug("Import Event data failed", 0);
                        break;
                    }
                    case -5: {
                        DebugCenter.putDebug("Import SystemConfig data failed", 0);
                        break;
                    }
                    case -6: {
                        DebugCenter.putDebug("Import Notification data failed", 0);
                        break;
                    }
                    case -7: {
                        DebugCenter.putDebug("Import DeviceConfig data failed", 0);
                        break;
                    }
                    case -9: {
                        DebugCenter.putDebug("Import Firmware data failed", 0);
                        break;
                    }
                    case -8: {
                        DebugCenter.putDebug("Import Task data failed", 0);
                        break;
                    }
                }
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
                
            }catch (Exception e) {
                DebugCenter.putDebug("Import Derby data failed", 0);
                delAllFile("temp");
                LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
                return -4;
            }
            // Reached when mergeDB returned anything other than 1, including codes with no case
            // above.
            return -1;
        }catch(Exception e){
            LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 90);
            // Any exception outside the Derby merge gives -5.
            return -5;
        }
    }
    
    /**
     * import data from remote, merge data to local database
     * @param filename
     * @return
     */
    private int importdata(String filename,int rpltype) {
       
        // Merges an archive of CSV and LDIF exports of the kind the one-argument exportdata
        // builds. The return codes follow the four-argument version: -1 for a missing file or
        // upload folder, 2 for register.txt, -2 for unpack or missing parts, -3 for LDAP, -4 for
        // any later merge failure, 1 for success.
        int replicate = 1;        
        File ff = new File(filename);
        if(ff.exists() == false){
            DebugCenter.putDebug("compress file do not exist", 0);
            return -1;
        }
        
        String sourcepath = getfilepath();
        if(sourcepath == null || sourcepath.equals("")){
            return -1;
        }
     
        if(ff.getName().equalsIgnoreCase("register.txt")){//just send register request,sync slave status info
           
            delAllFile("temp");
            delFolder(filename);
          
            return 2;
        }
       
        if(ff.getName().compareTo("register.zip") == 0){
           
            replicate = 0;
            //replace old db file with new db file 
            delAllFile(sourcepath);
        }

        // Leftovers from earlier runs are removed so the checks after unpacking only see files
        // from this archive. Delete failures are ignored.
        try{
            File myfile = new File(derby_fullname);
            if (myfile.exists())
                myfile.delete();
            myfile = new File(devlog_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            myfile = new File(sesshis_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            myfile = new File(ldap_fullname);
            if (myfile.exists()) {
                myfile.delete();
            }
            myfile = new File(firmware_fullname);
            if (myfile.exists())
                myfile.delete();
            myfile = new File(appf_fullname);
            if (myfile.exists())
                myfile.delete();
            myfile = new File(task_fullname);
            if (myfile.exists())
                myfile.delete();
        }catch(Exception e){
        }

        //uncompress file
        if (MyZipTool.Uncompress(filename,FILEPATH) == false) {
            DebugCenter.putDebug("Uncompress file failed", 0);
            delAllFile("temp");
            delFolder(filename);
            return -2;
        }
        
        //delete zip file
        delFolder(filename);
        
        //check derby and ldif file
        File ldapfile = new File(ldap_fullname);
        // All five exported files must be present; a missing one gives -2 before anything is
        // merged.
        if (ldapfile.exists() == false)
            return -2; 
        
        File derbyfile = new File(derby_fullname);
        if (derbyfile.exists() == false)
            return -2;     
        
        File devlogfile = new File(devlog_fullname);
        if (devlogfile.exists() == false)
            return -2; 
        
        File sessionhisfile = new File(sesshis_fullname);
        if (sessionhisfile.exists() == false)
            return -2; 
        
        File taskfile = new File(task_fullname);
        if (taskfile.exists() == false)
            return -2; 
        
        // call import for LDAP data         
        if(ad4m.LdifImport(replicate,ldapfile,rpltype) < 0){
            DebugCenter.putDebug("Import LDAP data failed", 0);
            delAllFile("temp");
            return -3;
        }
        
        // call import for Derby data
        if(li.mergelog(derby_fullname, replicate) == false){
            DebugCenter.putDebug("Import Derby data failed", 0);
            delAllFile("temp");
            return -4;
        }
        
        // call import for task data
        if(li.mergetask(task_fullname, replicate) == false){
            DebugCenter.putDebug("Import task failed", 0);
            delAllFile("temp");
            return -4;
        }

        // call import for devicelog data
        if(li.mergedevicelog(devlog_fullname, replicate) == false){
            DebugCenter.putDebug("Import devicelog failed", 0);
            delAllFile("temp");
            return -4;
        }
        
        // call import for sessionhistory data
        if(li.mergesessionhistory(sesshis_fullname, replicate) == false){
            DebugCenter.putDebug("Import sessionhistory failed", 0);
            delAllFile("temp");
            return -4;
        }
       
        delAllFile("temp");
        // temp is emptied once every merge has succeeded.
        return 1;
    }
    


    /**
     * Formats a millisecond tick as "yyyy-MM-dd HH:mm:ss" in GMT. The calendar's default zone does
     * not change the result, because the formatter has its own zone and only the instant is passed
     * on.
     */
    private String getGMTTIME(long tick) {
        String temp = new String("yyyy-MM-dd HH:mm:ss");
        String datedis = "";
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(tick);

        SimpleDateFormat sdfGMT = new SimpleDateFormat(temp);
        sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        datedis = sdfGMT.format(cal.getTime());
        return datedis;
    }

    /**
     * Undoes changeFileName: for a file named "12345STSTSTdb.zip" it renames the file to "db.zip"
     * in the same folder and returns "12345\n<full new path>". It returns "" when the file is
     * missing, is not a regular file, has no STSTST marker, or cannot be renamed.
     */
    private String getTime(String filename) {
        long temp = 0;
        File file = new File(filename);
        if (file.exists() == false)
            return "";
        if (file.isFile() == false)
            return "";
        String own_filename = file.getName();
        String real_filename = filename;

        if(own_filename.indexOf("STSTST") < 0)
            return "";
        
        // The prefix kept here runs through the six marker characters, so removing it from the
        // full path leaves the plain file name.
        own_filename = own_filename.substring(0, own_filename.indexOf("STSTST")
                + 6);
        real_filename = real_filename.replace(own_filename, "");
        
        // remove the time stamp
        try {
            // The file is really renamed on disk, so later code must use the returned path rather
            // than the received one.
            if (file.renameTo(new File(real_filename)) == false) {
                return "";
            }
            String strTime = own_filename.substring(0, own_filename
                    .indexOf("STSTST"));

            // Case 2 splits this on the newline: the tick first, the plain path second.
            return (strTime + "\n" + real_filename);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


    }
    
    /**
     * Parses "KEY=value" items separated by remark into a Hashtable.
     * "REMOTESERVNAME=A,REMOTESERVIP=x" with "," gives the two keys. It returns null when either
     * argument is null or empty.
     */
    private Hashtable getProHash(String remark,String strLine){
        if(remark == null || remark.equals("") || strLine == null || strLine.equals("")){
            return null;
        }

        Hashtable hs = new Hashtable();
        String strkey = "";
        String strvalue = "";
        
        // split treats remark as a regular expression; a value that itself contains the separator
        // would be cut into a separate item.
        String strAtts[] = strLine.split(remark);
        for(int i=0;i<strAtts.length;i++){
            strLine = strAtts[i];
            // The split happens at the first '=', so a value may contain further '=' characters.
            // An item with no '=' makes substring throw.
            String strTmp = strLine.substring(0,strLine.indexOf("="));
            String strTmp1 = strLine.substring(strLine.indexOf("=")+1);
            hs.put(strTmp, strTmp1);
        }
        
        return hs;
    }    
    
    /**
     * Renames the file in place to "<current tick>STSTST<name>" (for example "db.zip" becomes
     * "12345STSTSTdb.zip") and returns the new path. It returns "" when the file is missing, is
     * not a regular file, or the rename fails.
     */
    private String changeFileName(String filename) {
        File file = new File(filename);
        if (file.exists() == false)
            return "";
        if (file.isFile() == false)
            return "";
        String own_filename = file.getName();
        long temp = System.currentTimeMillis();
        String real_filename = filename;
        // replace acts on the whole path string, so the name is swapped wherever it occurs in the
        // path, not only in the last part.
        real_filename = real_filename.replace(own_filename, temp + "STSTST"
                + own_filename);
        try {
            if (file.renameTo(new File(real_filename)) == false)
                return "";
            else
                return real_filename;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * Read from the listener each time rather than cached, so run always uses the id currently
     * stored.
     */
    private String getLocalServerID() {
        return listener.getDBLocalServerID();
    }
    
    /**
     * Builds "year-month-day hour:minute:second" from the calendar's own fields, so the result is
     * in the calendar's time zone.
     */
    private String getDate(Calendar cal) {
        String strTime = "";

        // Calendar.MONTH counts from 0, so 1 is added; January (0) is written as 1.
        strTime += cal.get(Calendar.YEAR) + "-"
                + LogInfo.fillInt(cal.get(Calendar.MONTH) + 1) + "-"
                + LogInfo.fillInt(cal.get(Calendar.DAY_OF_MONTH));
        strTime += " "
                + LogInfo.fillInt(cal.get(Calendar.HOUR_OF_DAY)) + ":"
                + LogInfo.fillInt(cal.get(Calendar.MINUTE)) + ":"
                + LogInfo.fillInt(cal.get(Calendar.SECOND));

        return strTime;
    }
    
    private String getSyncFile(String strLocalIP, String strRemoteIP, String strNewSyncFileName) {
        String strRet = "";
        return null;
    }
    
    private String getLocalIP(String remoteip) {
        NetworkManager nm = NetworkManager.getInstance();
        try {
            InetAddress address = InetAddress.getByName(remoteip);
            byte[] INip = address.getAddress();
            // An address that is not 4 bytes long is handled as IPv6.
            if (INip.length != 4) {// for IPv6
                
                String[] tmp_localipv6 = nm.getMyLocalIP_v6();
                byte[][] localip_v6 = nm.getMyIPs_v6();
                if(localip_v6 != null && localip_v6.length >0){
                    for(int i=0;i<localip_v6.length;i++){
                        // The two IPv6 lists are read in step, so index i of the string list names
                        // the address tested at index i of the byte list. The first address for
                        // which needProxyV6 returns false is chosen.
                        if(nm.needProxyV6(localip_v6[i], INip) == false){
                            return tmp_localipv6[i];
                        } 
                    }
                    return "127.0.0.1";
                }else{
                    return "127.0.0.1";
                }
            } else {// for IPv4
                int[] localip = nm.getMyIPs();
                if(localip != null && localip.length >0){
                    for(int i=0;i<localip.length;i++){
                        // IPv4 addresses are kept as ints and turned into 4-byte arrays for the
                        // needProxyV4 test; the first that needs no proxy is returned in text
                        // form.
                        byte[] tmplip = MyUtils.int2bytearray(localip[i]);
                        if(nm.needProxyV4(tmplip, INip) == false){
                            return MyUtils.getIPString(tmplip);
                        } 
                    }
                    return "127.0.0.1";
                }else{
                    return "127.0.0.1";
                }               
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a host name that cannot be resolved, gives the loopback text
            // rather than an exception.
            return "127.0.0.1";
        }
    }
    
    /**
     * zip a slave whole Firmware
     */
    public String exportFirmwareFile(int replication,String remoteip,int remoteport) {
        // Returns the built archive path, or "" when any step fails. The strReturn value is not
        // what is returned.
        String strReturn = fw_zipname; 
        String filename = fw_fullname;        
        // Replication mode writes fwfull.zip and register mode writes registerfw.zip.
        // importfirmware on the peer recognises the register name and replaces its firmware
        // folder.
        if (replication > 0) {// replicate 
            filename = fw_fullname;
        }else{
            filename = fw_regname;
        }

        try { 
            //clean old folder and file and append the list of local firmware to the slave new firmware 
            delAllFile("firmwaretemp"); 
            String remote_applist = "";
            if(replication > 0){
                // Only replication asks the peer which files it already has. A null, empty or
                // failed answer (text containing "fail") becomes "", which is passed to
                // eportfirmwarelist.
                remote_applist = TaskStatusMgr.getRemoteFileList(remoteip, remoteport);
                if(remote_applist == null || remote_applist.length() < 1 || remote_applist.indexOf("fail") > -1){
                   remote_applist = ""; 
                }
            }

            // The returned names are the firmware files to send. With none, the inner archive is
            // skipped and only the firmware table CSV is packed.
            String[] delList=LogInfo.eportfirmwarelist(remote_applist);                     
            boolean ifempty=false;
            if(delList==null || delList.length<1)
                ifempty=true;          
            // The firmware files go into the inner exportfirmware.zip first, and it is then nested
            // inside the final archive next to the CSV.
            if(ifempty==false){
                if(MyZipTool.testcp(fw_zipname,delList)==false)
                    return "";
            }
            
            if(li.packageappf(fw_dbname)==false)
                return "";
            
            String[] filelist = null;
            
            // Two entries when there are files to send, one (the CSV alone) when there are none.
            // importfirmware copes with both, because it treats a missing inner archive as
            // optional.
            if(ifempty==false){                
                filelist = new String[2];
                filelist[0] = fw_zipname;
                filelist[1] = fw_dbname; 
            }else{
                filelist = new String[1];
                filelist[0] = fw_dbname;  
            }       

            // final compress 
            if(MyZipTool.testcp(filename,filelist)==false)
                return "";
            
            //clean old zip file
            try{
                File myfile = new File(fw_dbname);
                if (myfile.exists()){
                    myfile.delete();   
                }
                myfile = new File(fw_zipname);
                if (myfile.exists()){
                    myfile.delete();   
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    
        // The intermediate CSV and inner archive have been deleted by this point; only the final
        // archive remains in firmwaretemp.
        return filename; 
    }
    
    /**
     * import firmware from remote, merge firmware to local database
     * @param filename
     * @return
     */
    private int importfirmware(String filename) {
     
        // Stays 1 for replication and becomes 0 for a register archive; it is passed to
        // LogInfo.mergeappf.
        int replicate = 1;        
        File ff = new File(filename);
        if(ff.exists() == false){
            DebugCenter.putDebug("firmware compress file do not exist", 0);
            return -1;
        }
        
        String sourcepath = getfilepath();
        if(sourcepath == null || sourcepath.equals("")){
            return -1;
        }
    
        // Handles a bare register.txt the same way as importdata and returns 2, though it clears
        // temp rather than firmwaretemp.
        if(ff.getName().equalsIgnoreCase("register.txt")){//just send register request,sync slave status info

            delAllFile("temp");
            delFolder(filename);
           
            return 2;
        }
       
        // A register archive replaces the firmware folder wholesale: UPLOADFILE is emptied before
        // anything new is unpacked.
        if(ff.getName().compareTo("registerfw.zip") == 0){
           
            //replace old db file with new db file 
            delAllFile(sourcepath);
            replicate = 0;
        }

        // Leftovers from an earlier run are removed so the checks after unpacking only see files
        // from this archive.
        try{
            File myfile = new File(fw_dbname);
            if (myfile.exists()){
                myfile.delete();   
            }
                
            myfile = new File(fw_zipname);
            if (myfile.exists()){
                myfile.delete();   
            }               
        }catch(Exception e){
            e.printStackTrace();
        }
       
        //uncompress file
        if (MyZipTool.Uncompress(filename,FILEPATH + File.separator + "firmwaretemp") == false) {
            DebugCenter.putDebug("Firmware Uncompress file failed", 0);
            delAllFile("firmwaretemp");
            delFolder(filename);
            return -2;
        }
        
        //delete zip tmp file
        delFolder(filename);        

        //check derby
        File firmwarefile = new File(fw_dbname);
        // The firmware table CSV is required; without it the import stops with -2.
        if (firmwarefile.exists() == false)
            return -2;      

        //check firmware file
        int existsfirmwarefile = 0; 
        // The inner firmware archive is optional. When it is absent, only the table is merged and
        // no files are extracted.
        File firfirmwarefile = new File(fw_zipname);
        if(firfirmwarefile.exists() == false)          
            existsfirmwarefile = 1;
        
        // The inner archive is extracted straight into UPLOADFILE by the static Uncompress, which
        // guards entry paths and deletes the inner archive. A result of 0 or below gives -4.
        if(existsfirmwarefile ==0 && Uncompress(fw_zipname,sourcepath)<=0){
            DebugCenter.putDebug("Import Firmware file failed", 0);
            delAllFile("firmwaretemp");
            return -4;
        }       

        // call import for firmware data
        if(li.mergeappf(fw_dbname, replicate) == false){
            DebugCenter.putDebug("Import Firmware data failed", 0);
            delAllFile("firmwaretemp");
            return -4;
        }

        // firmwaretemp is cleared after a successful merge as well as on every failure path that
        // follows the unpack.
        delAllFile("firmwaretemp");

        // 1 means the files (if any) and the table were both imported.
        return 1;
    }
    /**
     * Zips the live LogDB folder under the working directory into filename and returns filename,
     * or "" when compression fails.
     */
    public static String export4mdb(String filename) {
        String source = System.getProperty("user.dir")
                + File.separator + "LogDB";
        String[] filelist = new String[1];
        filelist[0] = source;
        if (MyZipTool.testcp(filename, filelist) == false)
            return "";

        return filename;
    }    
    
    /**
     * Settles the rows that the non-master branch of exportdata prefixed with the 10-character
     * TTEEMMPPID marker. SUBSTR from position 11 removes exactly that prefix. Failures close what
     * is open and are otherwise ignored.
     */
    private void setMasterLogFlag(boolean tf,String remoteid){       
        String sql="";
        DBConn con=null;
        Statement st=null;
        try{
            con = DBConnPool.getConnection();
            st =  con.createStatement();
            if(tf){
                // On success the peer id and a comma are appended after the prefix is removed.
                // "TTEEMMPPIDS1," with peer "S2" becomes "S1,S2,", so the NOT LIKE test in
                // exportdata skips the row for that peer next time.
                sql="update LOGRECORDSTABLE set TRAPOTHEROIDS = SUBSTR(TRAPOTHEROIDS,11) || '" + escapeSql(remoteid) + ",' "+" where TRAPOTHEROIDS like 'TTEEMMPPID%' ";
                st.execute(sql);
                sql="update DEVICELOG set SERVERID = SUBSTR(SERVERID,11) || '" + escapeSql(remoteid) + ",' "+" where SERVERID like 'TTEEMMPPID%' ";
                st.execute(sql);
                sql="update SESSIONHISTORY set SERVERID = SUBSTR(SERVERID,11) || '" + escapeSql(remoteid) + ",' "+" where SERVERID like 'TTEEMMPPID%' ";
                st.execute(sql);
                sql="update SNMPTRAPTABLE set STRTYPE2 = SUBSTR(STRTYPE2,11) || '" + escapeSql(remoteid) + ",' "+" where STRTYPE2 like 'TTEEMMPPID%' ";
                st.execute(sql);
            }else{
                // On failure the prefix is removed and nothing is appended, so the same rows
                // qualify again in the next export.
                sql="update LOGRECORDSTABLE set TRAPOTHEROIDS = SUBSTR(TRAPOTHEROIDS,11) "+" where TRAPOTHEROIDS like 'TTEEMMPPID%' ";
                st.execute(sql);
                sql="update DEVICELOG set SERVERID = SUBSTR(SERVERID,11) "+" where SERVERID like 'TTEEMMPPID%' ";
                st.execute(sql);
                sql="update SESSIONHISTORY set SERVERID = SUBSTR(SERVERID,11) "+" where SERVERID like 'TTEEMMPPID%' ";
                st.execute(sql);
                sql="update SNMPTRAPTABLE set STRTYPE2 = SUBSTR(STRTYPE2,11) "+" where STRTYPE2 like 'TTEEMMPPID%' ";
                st.execute(sql);
            }
            st.close();
            con.close();
        }catch(Exception e){
            if(st != null)
                try{st.close();}catch(Exception e1){}
            if(con != null)
                try{con.close();}catch(Exception e1){}
        }
    }
    
    /**
     * Settles the numeric flags that the role-1 branch of exportdata set to 1. Rows with any other
     * flag value are left as they are, and failures are ignored after closing what is open.
     */
    private void setSlaveLogFlag(boolean tf){
        String sql="";
        DBConn con=null;
        Statement st=null;
        try{
            con = DBConnPool.getConnection();
            st =  con.createStatement();
            if(tf){
                // Success moves every marked row to 2, which exportdata's marking leaves alone, so
                // these rows are not sent again.
                sql="update LOGRECORDSTABLE set RCRDID = 2 "+" where RCRDID = 1 ";
                st.execute(sql);
                sql="update DEVICELOG set SYNCFLAG = 2 "+" where SYNCFLAG = 1 ";
                st.execute(sql);
                sql="update SESSIONHISTORY set SYNCFLAG = 2 "+" where SYNCFLAG = 1 ";
                st.execute(sql);
                sql="update SNMPTRAPTABLE set INTTYPE2 = 2 "+" where INTTYPE2 = 1 ";
                st.execute(sql);
            }else{
                // Failure moves marked rows back to 0. exportdata marks every row not equal to 2,
                // so these rows are sent again in the next exchange.
                sql="update LOGRECORDSTABLE set RCRDID = 0 "+" where RCRDID = 1 ";
                st.execute(sql);
                sql="update DEVICELOG set SYNCFLAG = 0 "+" where SYNCFLAG = 1 ";
                st.execute(sql);
                sql="update SESSIONHISTORY set SYNCFLAG = 0 "+" where SYNCFLAG = 1 ";
                st.execute(sql);
                sql="update SNMPTRAPTABLE set INTTYPE2 = 0 "+" where INTTYPE2 = 1 ";
                st.execute(sql);
            }
            st.close();
            con.close();
        }catch(Exception e){
            if(st != null)
                try{st.close();}catch(Exception e1){}
            if(con != null)
                try{con.close();}catch(Exception e1){}
        }
    }
}
