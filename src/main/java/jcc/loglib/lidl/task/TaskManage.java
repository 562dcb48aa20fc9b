/*
 * Keeps scheduled tasks in the lidltask table and each task's device IPs in lidltaskdev, working
 * through connections borrowed from DBConnPool and closed again in every public method. The two
 * read methods create both tables and a unique index on the task name when lidltask is missing,
 * then return nothing because the new tables are empty. AddTask and UpdateTask write device rows
 * first and then the task row inside one transaction, so a failure in either step rolls back both.
 * The delete methods leave rows with status 1 untouched; DeleteLIDLTask also removes each task's
 * file through deletetaskandfile, committing each task on its own. Time strings are produced and
 * parsed with one shared SimpleDateFormat, and every use of it synchronizes on that instance.
 */
package jcc.loglib.lidl.task;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import jcc.loglib.lidl.devicesource.DeviceInfo;
import jcc.loglib.lidl.devicesource.DeviceManagerFile;
import jcc.loglib.lidl.utils.DBTools;
import jcc.loglib.lidl.utils.LDLogger;
import jcc.loglib.lidl.utils.Lock;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * Task's Manager: manage all tasks that has been added into this database
 * provides some conventional interfaces to operate tasks, such as add/modify/delete task etc.
 */
public class TaskManage
{
    public static Lock lock_modifytask = new Lock();
    /**
     * Resolves to TaskManage.class through an anonymous subclass's enclosing class; it is passed
     * as the source of every LDLogger entry here.
     */
    private static Class currentClass=new Object() {}.getClass().getEnclosingClass();
    /**
     * SimpleDateFormat keeps mutable parse state, so GetCurrentTimeString and GetParseDateTime
     * lock on this instance before using it. Its output also fits java.sql.Timestamp.valueOf and
     * the SQL timestamp literal built in RunNow.
     */
    private static SimpleDateFormat sdfDate  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    //return current time string
    public static String GetCurrentTimeString(){
        Date nTaskTime=new Date();
        // Locking here keeps a concurrent parse from corrupting the shared formatter's calendar
        // during format.
        synchronized(sdfDate){
            return sdfDate.format(nTaskTime);
        }
    }

    //return date parsed from a date string, or the current time if parsing fails
    public static Date GetParseDateTime(String strDateTime){
        // Fallback returned when parsing fails, for example on null or a string without the time
        // part; it holds the moment of the call.
        Date nResDateTime=new java.sql.Date(System.currentTimeMillis());
        try
        {
            synchronized(sdfDate){
                nResDateTime=sdfDate.parse(strDateTime);
            }
        }catch(Exception ex){

        }
        return nResDateTime;
    }

    /**
     * get all tasks into the system.
     * @return List<TaskInfo>, stands for all task information that has been added into this system
     */
    public static List<TaskInfo> GetTaskInfoList()
    {
        // One clock reading taken before any query serves as the cutoff for deciding which tasks
        // are overdue, so every row is judged against the same instant.
        long lTimeStamp=System.currentTimeMillis();

        DBConn conn=null;
        Statement stmt=null;
        String sld="";
        java.sql.Date lastdat=new java.sql.Date(lTimeStamp);
        List<TaskInfo> resList = new ArrayList<TaskInfo>();
        Hashtable<Long,List<String>> dicDeviceList = new Hashtable<Long,List<String>>();

        try
        {
            // The table check happens before a connection is borrowed; when lidltask is absent the
            // statement is kept in sld and run on that connection below.
            if(!DBTools.TableExist("lidltask"))
              sld ="CREATE TABLE lidltask (taskid BIGINT PRIMARY KEY NOT NULL,taskname VARCHAR(64) NOT NULL,tasktype INT NOT NULL,taskstatus INT NOT NULL,scheduletime TIMESTAMP NOT NULL,nexttime TIMESTAMP,lasttime TIMESTAMP,taskoption INT NOT NULL,taskfilepath VARCHAR(256) NOT NULL,runtimes INT,taskregion BIGINT,matchversion INT,devstatus INT,taskpwd VARCHAR(128),cctype INT,excludeflag INT,parameter2 VARCHAR(128))";

            conn=DBConnPool.getConnection();
            if(conn==null) return resList;

            stmt = conn.createStatement();
            // The creation branch creates lidltask, the unique index on TASKNAME (which gives
            // AddTask and UpdateTask their duplicate-name error) and lidltaskdev, commits, and
            // returns the empty list, because fresh tables have no tasks.
            if(sld.length()>0) {
               stmt.execute(sld);
               stmt.executeUpdate("CREATE UNIQUE INDEX LIDLTASK_TASKNAME_uindex ON LIDLTASK(TASKNAME)");
               stmt.execute("CREATE TABLE lidltaskdev (taskid BIGINT NOT NULL,devip VARCHAR(128) NOT NULL,CONSTRAINT lidltaskdev_pk PRIMARY KEY (taskid, devip))");
               stmt.close();
               conn.commit();
               return resList;
            }

            // Device rows are loaded into a map keyed by task ID before the task query runs,
            // because both result sets come from the same Statement and opening the second closes
            // the first.
            ResultSet rsDeviceList=stmt.executeQuery("select taskid,devip from lidltaskdev order by taskid ASC ");
            while(rsDeviceList.next())
            {
                 long taskID = rsDeviceList.getLong(1);
                 String devip = rsDeviceList.getString(2);
                 // A repeated task ID appends to the list already stored, so each task ends with
                 // all its IPs in taskid order; the remove and put store the same list again.
                 if(dicDeviceList.containsKey(taskID))
                 {
                    List<String> dvIP =  dicDeviceList.get(taskID);
                    dvIP.add(devip);
                    dicDeviceList.remove(taskID);
                    dicDeviceList.put(taskID,dvIP);
                 }else{
                    List<String> dvIP = new ArrayList<String>();
                    dvIP.add(devip);
                    dicDeviceList.put(taskID,dvIP);
                 }
            }
            rsDeviceList.close();

            ResultSet rsList = stmt.executeQuery("select * from lidltask order by taskid ASC ");
            while (rsList.next())
            {
                TaskInfo taskInfo = new TaskInfo( rsList);

                // Only type 2 tasks carry a device list; a type 2 task with no lidltaskdev rows
                // keeps whatever list TaskInfo holds by default.
                if(taskInfo.GetTaskType() == 2 && dicDeviceList.containsKey(taskInfo.GetTaskID()))
                    taskInfo.SetTaskDeviceList(dicDeviceList.get(taskInfo.GetTaskID()));

                // A task whose next run is at or before the cutoff and whose status is not 1 is
                // reported with status 2. This changes only the returned object, not the table. An
                // unparseable nexttime falls back to the parse moment, which is never earlier than
                // the cutoff, so it is marked only when both readings share a millisecond.
                if (taskInfo.GetNextTime()!=null && taskInfo.GetTaskStatus() != 1)
                {
                    Date scheduleTime = GetParseDateTime(taskInfo.GetNextTime());
                    if (scheduleTime.compareTo(lastdat) <= 0)
                        taskInfo.SetTaskStatus(2);
                }
                resList.add(taskInfo);
            }
            rsList.close();
            stmt.close();

        }catch(Exception ex){
           // On any failure the tasks read so far are still returned, so callers cannot tell a
           // partial list from a complete one.
           LDLogger.log(currentClass, 0,ex.getMessage());
           try{ if(stmt!=null) stmt.close();}catch(Exception ex2){ }
           try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
        }finally {
           try { if(conn!=null) conn.close(); } catch(Exception ex2) {}
        }
        return resList;
    }

    /**
     * get a task's information from this system
     * @param taskID, a preserved index, stands for the only one ID
     * @return TaskInfo, stands for the information about the task
     */
    public static TaskInfo GetTaskInfo(long taskID)
    {
         DBConn conn=null;
         Statement stmt=null;

         // Holds the table-creation SQL only when lidltask is missing; this uses the same schema
         // and bootstrap steps as GetTaskInfoList.
         String sld="";
         TaskInfo resTaskInfo=null;
         List<String> dvlist = new ArrayList<String>();

         try
         {
            if(!DBTools.TableExist("lidltask"))
               sld ="CREATE TABLE lidltask (taskid BIGINT PRIMARY KEY NOT NULL,taskname VARCHAR(64) NOT NULL,tasktype INT NOT NULL,taskstatus INT NOT NULL,scheduletime TIMESTAMP NOT NULL,nexttime TIMESTAMP,lasttime TIMESTAMP,taskoption INT NOT NULL,taskfilepath VARCHAR(256) NOT NULL,runtimes INT,taskregion BIGINT,matchversion INT,devstatus INT,taskpwd VARCHAR(128),cctype INT,excludeflag INT,parameter2 VARCHAR(128))";

            conn=DBConnPool.getConnection();
             if (conn==null) return resTaskInfo;

             stmt = conn.createStatement();
             // After creating the tables the method returns null, the same result as an unknown
             // task ID.
             if(sld.length()>0){
                stmt.execute(sld);
                stmt.executeUpdate("CREATE UNIQUE INDEX LIDLTASK_TASKNAME_uindex ON LIDLTASK(TASKNAME)");
                stmt.execute("CREATE TABLE lidltaskdev (taskid BIGINT NOT NULL,devip VARCHAR(128) NOT NULL,CONSTRAINT lidltaskdev_pk PRIMARY KEY (taskid, devip))");
                stmt.close();
                conn.commit();
                return resTaskInfo;
             }

            // taskid is the primary key, so at most one row matches and only the first is read.
            ResultSet rsList = stmt.executeQuery("select * from lidltask where taskid = " + taskID);

            if (rsList.next())
                resTaskInfo = new TaskInfo(rsList);

            rsList.close();

            // Device IPs are loaded only for type 2 tasks; such a task with no device rows gets an
            // empty list rather than null.
            if(resTaskInfo!=null && resTaskInfo.GetTaskType() == 2)
            {
               ResultSet rsDeviceList = stmt.executeQuery("select taskid,devip from lidltaskdev where taskid =  " + taskID);
               while (rsDeviceList.next())
                    dvlist.add(rsDeviceList.getString(2));
                rsDeviceList.close();
                resTaskInfo.SetTaskDeviceList(dvlist);
            }

            stmt.close();
        }catch(Exception ex)
        {
            // Errors are logged and null is returned, the same value the caller sees for a task
            // that does not exist.
            LDLogger.log(currentClass, 0,ex.getMessage());
            try{ if(stmt!=null) stmt.close();}catch(Exception ex2){ }
            try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
        }finally
        {
            try { if(conn!=null) conn.close(); } catch(Exception ex2) {}
        }
       return resTaskInfo;
    }

    /**
     * Deletes one task row, its device rows and its file, using the caller's connection without
     * closing it; the caller must have turned off autocommit so the rollback below can undo the
     * row deletes. Returns 1 on success, -2 when no row was deleted (unknown ID or status 1), -3
     * when the file exists but cannot be deleted, and -1 on an exception.
     */
    private static int deletetaskandfile(DBConn conn,long taskid,String taskfilePath)
    {
        int result = 1;
        Statement stmt = null;
        try
        {
            int nDeleteFileFlag = 0;
            stmt = conn.createStatement();
            // The status filter means a task with status 1 deletes zero rows and ends with result
            // -2, leaving its device rows and file in place.
            int delRows = stmt.executeUpdate("delete from lidltask where taskstatus != 1 and taskid = " + taskid);
            if(delRows > 0)
            {
                stmt.execute("delete from lidltaskdev where taskid = " + taskid);
                File backTaskF = new File(taskfilePath);
                // A file already missing counts as deleted, so only a file that exists but resists
                // deletion blocks the commit.
                if(backTaskF.exists())
                {
                    if(backTaskF.delete())
                        nDeleteFileFlag = 1;
                    else
                        result = -3;
                }else
                    nDeleteFileFlag = 1;
            }else
                result = -2;
            stmt.close();
            // The commit happens only when the row was deleted and the file is gone. In every
            // other case the rollback restores the task and device rows, so the table never loses
            // a task whose file remains.
            if(nDeleteFileFlag != 0)
                conn.commit();
            else
                conn.rollback();
            return result;
        }catch(Exception ex){
            try{ if(stmt!=null) stmt.close();}catch(Exception ex2){ }
            try{ conn.rollback(); }catch(Exception ex2){}
            return -1;
        }
    }

    /**
     * delete some LIDL tasks which always can be operated from this system
     * @param lTaskIDs, all tasks IDs which will be deleted from this system
     * @return HashMap<String, HashMap<Long,Integer>>, stands for the result of deleting operation, "SUCCESS" stands for every successful deleting operation without any failure, and "FAIL" stands for every deleting failure.
     */
    public static HashMap<String,HashMap<Long,Integer>> DeleteLIDLTask(long[] lTaskIDs)
    {
        // The result maps task IDs to codes under the keys SUCCESS (always 1) and FAIL (the
        // negative code from deletetaskandfile). It stays empty, with neither key present, when no
        // connection is available or any exception escapes the loop.
        HashMap<String,HashMap<Long,Integer>> hmpResult = new HashMap<String,HashMap<Long,Integer>>();

        HashMap<Long,Integer> hmpSuccessCodes = new HashMap<Long,Integer>();
        HashMap<Long,Integer> hmpFailCodes = new HashMap<Long,Integer>();


       DBConn conn = null;
       Statement stmt =null;
       ResultSet rsTask = null;
       HashMap<Long,String> hmpResultTaskRes = null;

       // Builds the comma-joined ID list for the IN clause; for example {5,7} becomes "5,7" after
       // the trailing comma is removed.
       String strTaskID ="";
       for(long lID:lTaskIDs)
           strTaskID += lID+",";
       if(strTaskID.endsWith(","))
           strTaskID = strTaskID.substring(0, strTaskID.length() - 1);

       try
       {
           conn = DBConnPool.getConnection();
           if(conn==null) return hmpResult;

           // Autocommit is turned off here so each deletetaskandfile call can commit or roll back
           // its own task independently; earlier successes stay committed even if a later task
           // fails.
           conn.setAutoCommit(false);
           stmt = conn.createStatement();

           hmpResultTaskRes = new HashMap<Long,String>();
           // Only IDs present in lidltask are loaded, so IDs that do not exist appear in neither
           // the SUCCESS nor the FAIL map.
           rsTask = stmt.executeQuery("select taskid,taskfilepath from lidltask where taskid in ("+strTaskID+" )");
           // Iterate and insert to result
           while (rsTask.next()) {
                long id = rsTask.getLong(1);
                String path = rsTask.getString(2);
                if(!hmpResultTaskRes.containsKey(id))
                     hmpResultTaskRes.put(id, path);
           }
           rsTask.close();
           stmt.close();

           // Iteration follows HashMap order, not the order of lTaskIDs.
           for(HashMap.Entry<Long,String> entry:hmpResultTaskRes.entrySet())
           {
              long id = entry.getKey();
              String path = entry.getValue();
              int resl=deletetaskandfile(conn,id,path);
              if(resl>0)
              {
                if(!hmpSuccessCodes.containsKey(id))
                   hmpSuccessCodes.put(id,1 );
              }else{
                if(!hmpFailCodes.containsKey(id))
                 hmpFailCodes.put(id, resl);
              }
          }

          hmpResult.put("SUCCESS",hmpSuccessCodes);
          hmpResult.put("FAIL",hmpFailCodes);

        }catch(Exception ex){
        }finally
        {
            try { if(conn!=null) conn.close(); } catch(Exception ex2) {}
        }

        return hmpResult;
    }

    /**
     * delete a special LIDL task by using its taskID
     * @param lTaskIDs, all tasks IDs which will be deleted from this system
     * @return 100, stands for no error occur while deleting, -1 means there are errors occurring
     */
    public static int DeleteTask(long[] lTaskIDs)
    {
       DBConn conn = null;
       Statement stmt =null;
       String strTaskID ="";
       // Builds the same comma-joined ID list as DeleteLIDLTask, for example {3,4} gives "3,4".
       for(long lID:lTaskIDs)
          strTaskID += lID+",";
       if(strTaskID.endsWith(","))
          strTaskID = strTaskID.substring(0, strTaskID.length() - 1);
       try
       {
           conn = DBConnPool.getConnection();
           if(conn==null || conn.isClosed()) return -1;

           stmt = conn.createStatement();
           // All listed tasks whose status is not 1 go in one statement; tasks with status 1 or
           // unknown IDs are skipped without being reported.
           int delRows = stmt.executeUpdate("delete from lidltask where taskstatus != 1 and taskid in ( " + strTaskID + ") ");
           if(delRows > 0)
               stmt.execute("delete from lidltaskdev where taskid not in ( select taskid from lidltask ) ");
           stmt.close();
           conn.commit();
           // 100 is returned even when no row matched, so it signals only that no exception
           // occurred.
           return 100;
        }catch(Exception ex){
           LDLogger.log(currentClass, 0,ex.getMessage());
           try{ if(stmt!=null) stmt.close();}catch(Exception ex2){ }
           try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
        }finally
        {
            try { if(conn!=null) conn.close(); } catch(Exception ex2) {}
        }
        return -1;
    }

    /**
    * add a new task into this system
    * @param taskInfo, TaskInfo, an information instance that stands for a new task to add into this system
    * @return int:
    *         No-positive values represent errors:
    *         -1: unexpected error;
    *         -2: task already exists;
    *         100: task added;
    */
    public static int AddTask(TaskInfo taskInfo)
    {
        // This millisecond reading becomes the new task's ID and the taskid of its device rows. A
        // second add in the same millisecond hits the primary key and is reported as -2.
        long lTimeStamp=System.currentTimeMillis();

        DBConn conn=null;
        PreparedStatement pst=null;

        if(taskInfo==null){
            LDLogger.log(currentClass, 3,"Add task error because TaskInfo was null");
            return -1;
        }

        if(taskInfo.GetTaskName()==null || taskInfo.GetTaskName().length()<1)
        {
            LDLogger.log(currentClass, 3,"Add task error because TaskName was null");
            return -1;
        }

        if(taskInfo.GetTaskName()==null || taskInfo.GetTaskName().length()<1)
        {
            LDLogger.log(currentClass, 3,"Add task error because TaskName was null");
            return -1;
        }

        if(taskInfo.GetTaskType() < 0)
        {

            LDLogger.log(currentClass, 3,"Add task error because TaskType was invalid");
            return -1;
        }

        if(taskInfo.GetTaskOption() < 0)
        {
            LDLogger.log(currentClass, 3,"Add task error because TaskOption was invalid");
            return -1;
        }

        if(taskInfo.GetScheduleTime()==null || taskInfo.GetScheduleTime().length()<1)
        {
            LDLogger.log(currentClass, 3,"Add task error because TaskSchedule was null");
            return -1;
        }

        if(taskInfo.GetTaskFilePath()==null || taskInfo.GetTaskFilePath().length()<1)
        {
            LDLogger.log(currentClass, 3,"Add task error because TaskFilePath was null");
            return -1;
        }

        // Type 1 tasks need a region of at least 1, or exactly -5; for example 0 and -1 are
        // rejected while -5 and 3 pass.
        if(taskInfo.GetTaskType()==1 && taskInfo.GetTaskRegion()!= -5 && taskInfo.GetTaskRegion() < 1)
        {
            LDLogger.log(currentClass, 3,"Add task error because TaskRegion was null");
            return -1;
        }

        if(taskInfo.GetTaskType() == 1 && taskInfo.GetExcludeFlag() < 0)
        {
            LDLogger.log(currentClass, 3,"Add task error because ExcludeFlag was null");
            return -1;
        }

        int resl =-1;
        try
        {
            conn = DBConnPool.getConnection();
            if(conn==null ||conn.isClosed())  return resl;

            // Autocommit is turned off so the device-row insert and the task-row insert commit
            // together or roll back together.
            conn.setAutoCommit(false);

            // A type 2 task's device list is read without a null check, so this path expects
            // GetTaskDeviceList to return a list.
            if(taskInfo.GetTaskType() == 2 && taskInfo.GetTaskDeviceList().size() > 0)
            {
                Statement stmt = conn.createStatement();
                StringBuilder strInsSql = new StringBuilder();
                for(String sDeviceIP : taskInfo.GetTaskDeviceList())
                   strInsSql.append(" (" + lTimeStamp + ",'" + sDeviceIP.replace("'", "''") + "'),");
                String strAllDeviceSql = strInsSql.toString();
                if(strAllDeviceSql.endsWith(","))
                   strAllDeviceSql = strAllDeviceSql.substring(0,strAllDeviceSql.length()-1);
                int rows = stmt.executeUpdate("insert into lidltaskdev values " + strAllDeviceSql);
                stmt.close();
                // A zero row count rolls back and returns -1 before any task row is written.
                if(rows<=0)
                {
                    conn.rollback();
                    LDLogger.log(currentClass, 3,"Insert lidltaskdev table failed when added new task");
                    return resl;
                }
            }

            String strSQL="INSERT INTO lidltask (taskid,taskname,TASKTYPE,TASKSTATUS,SCHEDULETIME,NEXTTIME,TASKOPTION,TASKFILEPATH,RUNTIMES,TASKREGION,MATCHVERSION,DEVSTATUS,TASKPWD,CCTYPE,EXCLUDEFLAG,PARAMETER2) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            pst=conn.prepareStatement(strSQL);
            // The task is stored with status 0 and a run count of 0, and the next run time starts
            // equal to the schedule time.
            pst.setLong(1, lTimeStamp);
            pst.setString(2,taskInfo.GetTaskName());
            pst.setInt(3,taskInfo.GetTaskType());
            pst.setInt(4,0);
            // Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss[.fff]" form; any other schedule
            // string throws IllegalArgumentException, which is caught below and yields -1.
            pst.setTimestamp(5,java.sql.Timestamp.valueOf(taskInfo.GetScheduleTime()));
            pst.setTimestamp(6,java.sql.Timestamp.valueOf(taskInfo.GetScheduleTime()));
            pst.setInt(7,taskInfo.GetTaskOption());
            pst.setString(8,taskInfo.GetTaskFilePath());
            pst.setInt(9,0);
            pst.setLong(10, taskInfo.GetTaskRegion());
            pst.setInt(11,taskInfo.GetMatchVersionSetting());
            pst.setInt(12,taskInfo.GetDeviceStatusSetting());
            pst.setString(13,taskInfo.GetPassword());
            pst.setInt(14, taskInfo.GetCCTYPE());
            pst.setInt(15, taskInfo.GetExcludeFlag());
            pst.setString(16, taskInfo.GetParameter2());


            int rows=pst.executeUpdate();
            if(rows>0) conn.commit();
            else conn.rollback();
            pst.close();pst=null;

            return 100;

        }catch(SQLException ex){
            // SQLSTATE 23505 is the standard code for a unique-constraint violation. Here it comes
            // from a duplicate task name or a duplicate ID, and becomes -2 without a log entry.
            if("23505".equals(ex.getSQLState())) {
               try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
               return -2;
            }
            LDLogger.log(currentClass, 0,ex.getMessage());
            try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
        }catch(Exception ex){
            LDLogger.log(currentClass, 0,ex.getMessage());
            try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
        }finally{
           try{ if(conn!=null) conn.close(); }catch(Exception ex2){}
        }
        return -1;
    }

    /**
    * update a new task into this system
    * @param taskInfo, TaskInfo, an information instance that stands for a new modified task to update into this system
    * @return int
    *      No-positive values represent errors:
    *      -1: unexpected error;
    *      -2: task already exists;
    *      100: task modified successfully;
     */
    public static int UpdateTask(TaskInfo taskInfo)
    {
        int resl =-1;
        // The task ID selects the row to change; zero or negative IDs are rejected before any
        // database work.
        long taskID = taskInfo.GetTaskID();
        if(taskID <= 0){
            LDLogger.log(currentClass, 3,"Modified task error because TaskID was null");
            return resl;
        }

        DBConn conn=null;
        PreparedStatement pst=null;

        if(taskInfo==null){
            LDLogger.log(currentClass, 3,"Modified task error because TaskInfo was null");
            return resl;
        }

        if(taskInfo.GetTaskName()==null || taskInfo.GetTaskName().length()<1)
        {
            LDLogger.log(currentClass, 3,"Modified task error because TaskName was null");
            return resl;
        }

        if(taskInfo.GetTaskName()==null || taskInfo.GetTaskName().length()<1)
        {
            LDLogger.log(currentClass, 3,"Modified task error because TaskName was null");
            return resl;
        }
        if(taskInfo.GetTaskType() < 0)
        {
            LDLogger.log(currentClass, 3,"Modified task error because TaskType was invalid");
            return resl;
        }
        if(taskInfo.GetTaskOption() < 0)
        {
            LDLogger.log(currentClass, 3,"Modified task error because TaskOption was invalid");
            return resl;
        }
        if(taskInfo.GetScheduleTime()==null || taskInfo.GetScheduleTime().length()<1)
        {
            LDLogger.log(currentClass, 3,"Modified task error because TaskSchedule was null");
            return resl;
        }
        if(taskInfo.GetTaskFilePath()==null || taskInfo.GetTaskFilePath().length()<1)
        {
            LDLogger.log(currentClass, 3,"Modified task error because TaskFilePath was null");
            return resl;
        }
        // The same type 1 rules as AddTask apply: the region must be at least 1 or exactly -5, and
        // the exclude flag must not be negative.
        if(taskInfo.GetTaskType()==1 && taskInfo.GetTaskRegion()!= -5 && taskInfo.GetTaskRegion() < 1)
        {
            LDLogger.log(currentClass, 3,"Modified task error because TaskRegion was null");
            return resl;
        }
       if(taskInfo.GetTaskType() == 1 && taskInfo.GetExcludeFlag() < 0)
        {
            LDLogger.log(currentClass, 3,"Add task error because ExcludeFlag was null");
            return -1;
        }

        try
        {
            conn = DBConnPool.getConnection();
            conn.setAutoCommit(false);
            if(conn==null || conn.isClosed()) return resl;
            // For type 2 the existing device rows are always deleted first, so an empty list
            // leaves the task with no devices. The delete stays uncommitted until the task update
            // succeeds.
            if(taskInfo.GetTaskType() == 2)
            {
               Statement dstmt = conn.createStatement();
               int rows = dstmt.executeUpdate("delete from lidltaskdev where taskid = " + taskID);
               if(taskInfo.GetTaskDeviceList().size() > 0)
               {
                   StringBuilder strBackTaskDevice = new StringBuilder();
                   for(String sDeviceIP : taskInfo.GetTaskDeviceList())
                       strBackTaskDevice.append(" (" + taskID + ",'" + sDeviceIP.replace("'", "''") + "'),");
                   String strAllInsertSql = strBackTaskDevice.toString();
                   if(strAllInsertSql.endsWith(","))
                      strAllInsertSql = strAllInsertSql.substring(0,strAllInsertSql.length()-1);
                   rows = dstmt.executeUpdate("insert into lidltaskdev values " + strAllInsertSql);
                   if(rows<=0)
                   {
                      dstmt.close();
                      conn.rollback();
                      LDLogger.log(currentClass, 3,"Insert lidltaskdev table failed when modified task");
                      return resl;
                   }
               }
               dstmt.close();
            }
            // The status filter blocks edits to a task with status 1. Status and run count are
            // reset to 0, both the schedule time and the next run time take the new schedule, and
            // CCTYPE is not touched.
            String strSQL="UPDATE lidltask set taskname = ?,TASKTYPE = ?,TASKSTATUS=?,SCHEDULETIME=?,NEXTTIME=?,TASKOPTION=?,TASKFILEPATH=?,RUNTIMES=?,TASKREGION=?,MATCHVERSION=?,DEVSTATUS=?,TASKPWD=?,EXCLUDEFLAG=?,PARAMETER2=? where TASKSTATUS != 1 and taskid = " + taskID;
            pst= conn.prepareStatement(strSQL);
            pst.setString(1,taskInfo.GetTaskName());
            pst.setInt(2, taskInfo.GetTaskType());
            pst.setInt(3,0);
            pst.setTimestamp(4,java.sql.Timestamp.valueOf(taskInfo.GetScheduleTime()));
            pst.setTimestamp(5,java.sql.Timestamp.valueOf(taskInfo.GetScheduleTime()));
            pst.setInt(6,taskInfo.GetTaskOption());
            pst.setString(7, taskInfo.GetTaskFilePath());
            pst.setInt(8, 0);
            pst.setLong(9,taskInfo.GetTaskRegion());
            pst.setInt(10,taskInfo.GetMatchVersionSetting());
            pst.setInt(11, taskInfo.GetDeviceStatusSetting());
            pst.setString(12, taskInfo.GetPassword());
            pst.setInt(13,taskInfo.GetExcludeFlag());
            pst.setString(14, taskInfo.GetParameter2());

            int rows=pst.executeUpdate();
            // Zero updated rows, meaning an unknown ID or status 1, rolls back the device changes
            // as well and returns -1.
            if(rows>0){
                conn.commit();
                resl = 100;
            }else{
                resl = -1;
                conn.rollback();
            }
            pst.close();
            pst=null;
            return resl;
        }catch(SQLException ex){ //duplicate key, e.g. task name already exists
                // A rename to an existing task name violates the unique index and returns -2 after
                // the rollback.
                if("23505".equals(ex.getSQLState())) {
                    try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
                    return -2;
                }
                LDLogger.log(currentClass, 0,ex.getMessage());
                try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
        }catch(Exception ex){
            LDLogger.log(currentClass, 0,ex.getMessage());
            try{ if(conn!=null) conn.rollback(); }catch(Exception ex2){}
        }finally{
            try{ if(conn!=null) conn.close(); }catch(Exception ex2){}
        }
        return resl;
    }

    /**
     * get status information from a special task in this system
     * @param taskInfo, TaskInfo, that stands for a task which will be retrieved status information from this system; null returns the status of every known device
     * @return HashMap<String,Integer>, device IP mapped to its status for this task, 0 if the device has no status for it
     */
    public static HashMap<String,Integer> GetDeviceStatusMap(TaskInfo taskInfo)
    {
        HashMap<String,Integer> hmpResult = new HashMap<String,Integer>();

        // With no task given, the map comes from the device collection in DeviceManagerFile; the
        // first entry for each IP wins, and errors leave whatever was gathered so far.
        if(taskInfo == null)
        {
            try
            {
                for(DeviceInfo deviceInfo:DeviceManagerFile.GetDeviceCollection())
                {
                    if(!hmpResult.containsKey(deviceInfo.GetIP()))
                        hmpResult.put(deviceInfo.GetIP(), deviceInfo.GetStatus());
                }
            }catch(Exception ex){
            }

            return hmpResult;
        }


        Statement stmt = null;
        DBConn conn =null;
        int nDeviceStatus = 0;

        try
        {

            conn = DBConnPool.getConnection();
            if(conn==null) return hmpResult;
            stmt = conn.createStatement();

            String strFileName = taskInfo.GetTaskFilePath();
            // Only the file name after the last separator is matched; a path without a separator
            // is used whole.
            strFileName = strFileName.substring(strFileName.lastIndexOf(File.separator)+1);

            // The left join returns every device in dmfile, paired with its DSFILE status for this
            // task and file name when one exists, so devices without a record come back with a
            // null status.
            String sql = "select a.DEVIP, b.DEVSTATUS from dmfile as a LEFT JOIN (select devip,TASKID,FILENAME,DEVSTATUS from DSFILE  where TASKID = " + taskInfo.GetTaskID() + " and FILENAME = '" + strFileName.replace("'", "''") + "') as b on a.DEVIP = b.DEVIP";

            ResultSet rsList = stmt.executeQuery(sql);
            while (rsList.next())
            {
                String strDeviceIP = rsList.getString(1);
                nDeviceStatus = 0;

                Object obj = rsList.getObject(2);
                // A null status becomes 0. Non-null values are cast straight to Integer, which
                // relies on the driver returning DEVSTATUS as an Integer.
                if(obj  != null )
                    nDeviceStatus = (Integer)obj;

                // When a device IP appears more than once, the first row's status is kept.
                if(!hmpResult.containsKey(strDeviceIP))
                    hmpResult.put(strDeviceIP, nDeviceStatus);
            }

            rsList.close();

        }catch(Exception ex){
        }finally {
            if(stmt!=null) try{ stmt.close(); }catch(Exception ex2){}
            if(conn!=null) try{ conn.close(); }catch(Exception ex2){}
        }


       return hmpResult;
    }

    /**
     * run a special task right now
     * @param taskID, a preserved index, stands for the only one ID
     * @return int, number of updated tasks, or -1 if the operation failed
     */
    public static int RunNow(long taskID){
        DBConn conn=null;
        Statement stmt=null;
        int resl=-1;
        try {
            conn = DBConnPool.getConnection();
            if (conn==null)  return resl;

            stmt = conn.createStatement();
            // The next run time is set to the current time, formatted by the shared formatter so
            // the database accepts it as a timestamp literal.
            String strNextTaskTime = TaskManage.GetCurrentTimeString();
            // Status is reset to 0 unless it is 1. The update count is returned, so 1 means the
            // task was rescheduled and 0 means it is unknown or has status 1.
            resl = stmt.executeUpdate("update lidltask set taskstatus = 0,nexttime = '" + strNextTaskTime + "' where taskstatus <> "+ 1 + " and taskid = " + taskID);
        }catch(Exception ex){
            LDLogger.log(currentClass, 0,ex.getMessage());
        }finally{
            try{ if(stmt!=null) stmt.close(); }catch(Exception ex2){}
            try{ if(conn!=null) conn.close(); }catch(Exception ex2){}
        }
        return resl;
    }

}
