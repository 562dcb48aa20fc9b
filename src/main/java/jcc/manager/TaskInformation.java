package jcc.manager;

import jcc.loglib.schema.TaskMainSchema;

//common task structure
public class TaskInformation extends TaskMainSchema {
    //trigger/startcondition
    public static final int MASTER_TRIGGER = 3;
    /**
     * Values match iRTT codes 0, 2 and 3; code 1 (user added) has no constant.
     */
    public static final int REGISTER_TRIGGER = 2;
    public static final int BUILTIN_TRIGGER = 0;

    //synchro task status
    public static final int SYNCHRO_REQUEST_S = 0;
    /**
     * Synchro and register status codes share the values 0 to 3, so the number alone does not say
     * which exchange it belongs to.
     */
    public static final int SYNCHRO_REPLY_M = 1;
    public static final int SYNCHRO_REPLY_S = 2;
    public static final int SYNCHRO_CONFIRM = 3;

    //register task status
    public static final int REG_REQUEST_S = 0;
    public static final int REG_REPLY_M = 1;
    public static final int REG_REPLY_S = 2;
    public static final int REG_CONFIRM = 3;

    public static final String DERBY4M_FILENAME = "4MDB.zip";
    public static final String DERBY_FILENAME = "exportlog.csv";
    public static final String DEVLOG_FILENAME = "exportdevlog.csv";
    public static final String SESSIONHISTORY_FILENAME = "exportsesshistory.csv";
    public static final String LDAP_FILENAME = "ldapdb.ldif";
    public static final String ZIP_FILENAME = "db.zip";
    public static final String FIRMWARE_FILENAME = "firmware.zip";
    public static final String REG_FILENAME = "register.zip";
    /**
     * TaskFU4Dangle passes a file of this name, taken from the working directory, to every
     * firmware upgrade.
     */
    public static final String REG_FAKE = "register.txt";
    public static final String SYNC_ERR = "syncerror.txt";
    public static final String SYNC_SUC = "syncsucc.txt";
    public static final String TASK_FILENAME = "exporttask.csv";
    public static final String APPF_FILENAME = "exportappf.csv";    
    public static final String ZIP_FIRMWARE = "exportfirmware.zip";
    public static final String FW_FILENAME = "fwfull.zip";
    public static final String REG_FWFILENAME = "registerfw.zip";
				
    public String lasttime = "";

    private int iTID; //task id (primary key)
    private int iRTT; //0-builtin task 1 - User added task 2-Register check 3-Synchro data
    private String FFNM; //Filename for synchro or register
    private String RIP; //Remote IP for synchro or register
    private int iRPT; //Remote port for synchro or register
    private String SIP; //Local IP for register
    private int iSPT; //Local server port for register

    /**
     * Starts at 1 (not executed) until a result is set.
     */
    private int iRES = 1; //0 - failed, 1 - not executed, 2 - succeeded
    private String SID; //serial ID, used for reliable transport

    private String task_status; //IN success fail
    private boolean task_result; //true or false
    private TaskMainSchema tmschema;

    /**
     * Stays 0 until set, which means neither master nor slave.
     */
    private int iFrom = 0;
    //1 -- come from master
    //2 -- come from slave

    /**
    * This method is used to set the value of iFrom parameter
    * The value of iFrom is defined as follows :
    *     1 -- This task come from master
    *     2 -- This task come from slave
    * @param  iFrom  The value of iFrom to be set
    */
    public void Setauthor(int iFrom) {
        this.iFrom = iFrom;
    }

    /**
    * This method is used to get the value of iFrom parameter
    * The value of iFrom is defined as follows :
    *     1 -- This task come from master
    *     2 -- This task come from slave
    */
    public int Getauthor() {
        return this.iFrom;
    }

    /**
    * Creates a task with the given origin; the task ID is taken from the current time.
    */
    public TaskInformation(int f) {
        this.iFrom = f;
        // Keeps only the low 32 bits of the millisecond clock, so IDs can be negative or repeat.
        // For example, 4294967297 ms becomes 1, and two tasks created in the same millisecond
        // share an ID.
        this.iTID = (int) System.currentTimeMillis();
    }

    public TaskInformation(TaskMainSchema t, int f) {
        this.iFrom = f;
        this.iTID = (int) System.currentTimeMillis();
        if (t.gettasktype() == 0)
            this.iRTT = TaskInformation.BUILTIN_TRIGGER;
    }

    /**
    * This method is used to get the value of TID
    */
    public int getTID() {
        return iTID;
    }

    public void setTID(int tid) {
        this.iTID = tid;
    }

    /**
    * This method is used to get RTT value
    * The value of RTT is defined as follows :
    *     0 -- Builtin task
    *     1 -- User added task
    *     2 -- Register
    *     3 -- Synchro
    */
    public int getRTT() {
        return this.iRTT;
    }

    public void setRTT(int rtt) {
        this.iRTT = rtt;
    }

    /**
    * This method is used to get the filename
    * Only available in SYNCHRO or REGISTER state
    */
    public String getFFNM() {
        return FFNM;
    }

    public void setFFNM(String strFFNM) {
        this.FFNM = strFFNM;
    }

    /**
    * This method is used to get the Remote IP
    * Only available in SYNCHRO or REGISTER state
    */
    public String getRIP() {
        return RIP;
    }

    public void setRIP(String strRIP) {
        this.RIP = strRIP;
    }

    /**
    * This method is used to get the Remote PORT
    * Only available in SYNCHRO or REGISTER state
    */
    public int getRPT() {
        return this.iRPT;
    }

    public void setRPT(int rpt) {
        this.iRPT = rpt;
    }
    
    /**
     * This method is used to get the Local IP
     * Only available in REGISTER state
     */
     public String getSIP() {
         return SIP;
     }

     public void setSIP(String strSIP) {
         this.SIP = strSIP;
     }
     
     /**
      * This method is used to get the Local PORT
      * Only available in REGISTER state
      */
      public int getSPT() {
          return this.iSPT;
      }

      public void setSPT(int spt) {
          this.iSPT = spt;
      }

    /**
     * This method is used to get the task_status
     */
    public String gettask_status() {
         return task_status;
     }

     public void settask_status(String task_status) {
         this.task_status = task_status;
     }
    

    /**
     * This method is used to get the task_result
     */
    public boolean gettask_result() {
         return task_result;
     }

     public void settask_result(boolean task_result) {
         this.task_result= task_result;
     }
    

    /**
    * This method is used to get RES value
    * The value of RES is defined as follows :
    *    0 -- Execute failed
    *    1 -- Not execute
    *    2 -- Execute succeed
    */
    public int getRES() {
        return iRES;
    }

    public void setRES(int res) {
        this.iRES = res;
    }

    /**
     * This method is used to get SID
     */
     public String getSID() {
          return SID;
      }

      public void setSID(String strSID) {
          this.SID = strSID;
      }
      
    /**
    * This method is used to batch set the value of syn task attribute
    */
    public void setSynchTaskProperties(int rtt, String rip, int rpt, String sip, int spt, String ffnm, int tid, String sid, int f) {
        this.iFrom = f;
        this.iRTT = rtt;
        this.RIP = rip;
        this.iRPT = rpt;
        this.SIP = sip;
        this.iSPT = spt;
        this.FFNM = ffnm;
        // A tid of 0 keeps the current ID (the time-based one from construction), so ID 0 can only
        // be assigned through setTID.
        if (tid != 0)
            this.iTID = tid;
        this.SID = sid;
    }
}
