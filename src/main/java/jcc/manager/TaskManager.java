/*
 * Polls the TaskMain table on a timer, decides which scheduled tasks are due, moves their schedule
 * forward in the database, and passes due tasks either to a shared queue or to a TaskCleanbklist.
 * Each call of run() takes a pooled connection and compares each row's next time with the clock,
 * using a tolerance from getoffset(). It computes the following run with getnexttime() and logs
 * runs it judges missed, with the range from getMissedSchedule(). Due rows become TaskInformation
 * objects through SchemaToTaskInfo() and go through addTask(), which may first take a service
 * lock; consumers take them out with getFromQ(). Polling begins only after start() and ends with
 * stop(), which also stops the DeleteLog instance; refreshReplicateTaskWaitTime() separately
 * handles status messages about the replicate task held in TaskStatusMgr.
 */
package jcc.manager;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jcc.loglib.LogInfo;
import jcc.loglib.db.TaskMainDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.vschema.TaskMainSet;

/**
 * Extends TimerTask, but start() schedules MyUtils.newTimerTask(this) rather than this object;
 * each call of run() is one polling pass over TaskMain.
 */
public class TaskManager extends TimerTask
{
    /**
     * Replaced on each start(), because a cancelled Timer cannot schedule again.
     */
    Timer timer;
    /**
     * Shared pattern whose output is 19 characters long; SchemaToTaskInfo() relies on that length
     * when it cuts lasttime.
     */
    private static String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
    /**
     * Rows read by the latest run(); gettargettask() walks this same set, so it needs a completed
     * run() first.
     */
    private TaskMainSet m_tmset;
    private MainEventListener listener;
    /**
     * Field reused by run() and getTaskInfo(); each takes a fresh connection from DBConnPool and
     * closes it on both the normal and the exception path.
     */
    private DBConn con = null;
    private PreparedStatement ps = null;
    private Statement stmt = null;
    private DeleteLog deletelog;
	/**
	 * Parses the stored next-time text inside run().
	 */
	private FDate fdate = new FDate();
    /**
     * Polling interval in milliseconds (30 s), used as both the first delay and the period; it is
     * read when start() runs, so a change only takes effect on the next start().
     */
    public static long CHECK_PERIOD = 30 * 1000;
    /**
     * FIFO of TaskInformation objects; the synchronized wrapper's own monitor is also what
     * addTask() notifies and getFromQ() waits on.
     */
    private List m_taskQueue;
    private TaskWorker m_taskWork;

    public TaskManager(MainEventListener listener1)
    {
        deletelog = new DeleteLog();
        listener = listener1;
        // Collections.synchronizedList locks on the wrapper itself, so the synchronized blocks
        // below and the list's own methods share one monitor.
        m_taskQueue = Collections.synchronizedList(new LinkedList());
        m_taskWork = new TaskWorker(this, listener1);
    }

    public void start()
    {
        // Cancelling a previous Timer first keeps a second start() from leaving two polling
        // threads.
        if(timer != null)
            timer.cancel();
        timer = new Timer();
        // The first pass runs one period after start(), then every CHECK_PERIOD milliseconds after
        // the previous one; Timer runs its tasks on one thread, so a long pass delays the next.
        timer.schedule(MyUtils.newTimerTask(this), CHECK_PERIOD, CHECK_PERIOD);
        deletelog.start();
        DebugCenter.putDebug("Task Manager was started.", 3);
    }

    public void stop()
    {
        // Only cancels the Timer: a pass already running still finishes, and tasks already in
        // m_taskQueue stay there.
        if(timer != null)
            timer.cancel();
        deletelog.stop();
        DebugCenter.putDebug("Task Manager was stopped.", 3);
    }

    /**
     * Only tasks with RTT 0 go through the lock check. Author 0 needs the DBSync lock, author 2
     * first releases the Register lock and then needs DBSync, and author 3 or any other value
     * skips locking. When LockService does not return 1, the task is dropped without a queue entry
     * and without notice to the caller.
     */
    public void addTask(TaskInformation taskinformation)
    {
        if(taskinformation.getRTT() == 0)
            if(taskinformation.Getauthor() == 0)
            {
                // The 60 is passed to LockManager unchanged; only a return value of 1 counts as
                // holding the lock.
                if(LockManager.getInstance().LockService(LockManager.Lock_S_DBSync, 60) != 1)
                    return;
            } else
            if(taskinformation.Getauthor() != 3)
                if(taskinformation.Getauthor() == 2)
                {
                    // The Register lock is released before DBSync is requested, and it stays
                    // released even when DBSync cannot be taken.
                    LockManager.getInstance().UnlockService(LockManager.Lock_S_Register);
                    if(LockManager.getInstance().LockService(LockManager.Lock_S_DBSync, 60) != 1)
                        return;
                }
        // The entry is added before notify, so a woken consumer finds it; notify wakes at most one
        // thread waiting in getFromQ().
        m_taskQueue.add(taskinformation);
        synchronized(m_taskQueue)
        {
            m_taskQueue.notify();
        }
    }

    /**
     * Returns the oldest queued task, or null. When the queue is empty it waits up to 1000 ms for
     * addTask() to notify, so a caller polling in a loop gets null about once a second while idle;
     * an interrupt during the wait also gives null.
     */
    public Object getFromQ()
    {
        try
        {
            if(m_taskQueue.isEmpty())
            {
                synchronized(m_taskQueue)
                {
                    // wait() must be called while holding the monitor, hence the synchronized
                    // block; it can also return on timeout or a spurious wakeup, which the check
                    // below covers.
                    m_taskQueue.wait(1000L);
                }
            }
        }
        catch(Exception exception)
        {
            return null;
        }
        // Checked again after waking, because the wait may have timed out or another consumer may
        // already have taken the entry.
        if(!m_taskQueue.isEmpty())
        {
            try
            {
                // remove(0) takes the head, which gives first-in first-out order; if another
                // thread emptied the list since the check, the exception is turned into null.
                return m_taskQueue.remove(0);
            }
            catch(Exception exception1)
            {
				return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Only the Calendar's instant is used, so its zone does not matter; the formatter's zone
     * decides the wall-clock text.
     */
    public static String getTimebyZone(TimeZone timezone)
    {
        String result = "";
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
        simpledateformat.setTimeZone(timezone);
        result = simpledateformat.format(calendar.getTime());
        return result;
    }

    /**
     * A row is due when its next time lies within getoffset() milliseconds on either side of now.
     * Due rows are updated in TaskMain and dispatched; rows older than that window are logged as
     * missed and rescheduled. Each row has its own try, so one bad row is printed and skipped
     * without ending the pass, and the commit at the end covers every update made in the pass.
     */
    public void run()
    {
        // Removing user.timezone and resetting the default zone makes the JVM work out its default
        // zone again, so a change of the host's zone is picked up before any time is parsed or
        // formatted.
        System.getProperties().remove("user.timezone");
        TimeZone.setDefault(null);
        try
        {
            con = DBConnPool.getConnection();
            String sql;
            // While the local master is running, rows with tasktype 0 are left out. Rows with
            // scheduletype 0 are never selected.
            if(listener.isLocalMasterRunning())
                sql = "select * from TaskMain where (deltag is NULL or deltag < 1) and scheduletype != 0 and tasktype !=0 ";
            else
                sql = "select * from TaskMain where (deltag is NULL or deltag < 1) and scheduletype != 0";
            // A null or empty result skips straight to the commit and close below.
            m_tmset = (new TaskMainDB(con)).executeQuery(sql);
            if(m_tmset != null && m_tmset.size() > 0)
            {
                for(int i = 0; i < m_tmset.size(); i++)
                    try
                    {
                        // TaskMainSet is indexed from 1, hence i + 1.
                        TaskMainSchema taskmainschema = m_tmset.get(i + 1);
                        String nexttime = taskmainschema.getnexttime();
                        SimpleDateFormat simpledateformat = new SimpleDateFormat();
                        ParsePosition parseposition = new ParsePosition(0);
                        // Skips rows without a usable next time: null, empty, a single character,
                        // or the text null.
                        if(nexttime != null && nexttime.length() > 1 && !nexttime.equalsIgnoreCase("null"))
                        {
                            // Cuts the trailing .0 fraction from the stored timestamp text; with
                            // no .0, lastIndexOf returns -1, substring throws, and the catch below
                            // skips the row.
                            String nexttimestr = nexttime.substring(0, nexttime.trim().lastIndexOf(".0"));
                            Date date = fdate.getDate(nexttimestr);
                            long currenttime = System.currentTimeMillis();
                            long scheduledtime = date.getTime();
                            // Tolerance in milliseconds. It is 30 s or 45 s on each side and
                            // passes come 30 s apart, so a next time falls inside the window of at
                            // least one pass as long as passes keep to their period.
                            int offset = getoffset(taskmainschema);
                            // There are three outcomes: future but within the offset (run early),
                            // past but within the offset (run late), and past by at least the
                            // offset (missed). A future time at or beyond the offset is left for a
                            // later pass.
                            if(scheduledtime > currenttime)
                            {
                                if(scheduledtime - currenttime < offset)
                                {
                                    TaskMainDB taskmaindb = new TaskMainDB(con);
                                    // Rows with tasktype 555 skip the queue: the row is advanced
                                    // and written first, then given to a new TaskCleanbklist
                                    // together with the current time, and continue ends the
                                    // handling of this row.
                                    if(taskmainschema.gettasktype() == 555)
                                    {
                                        taskmainschema.setstatus(2);
                                        taskmainschema.setruntimes(taskmainschema.getruntimes() + 1);
                                        taskmainschema.setlasttime(taskmainschema.getnexttime());
                                        // Moves nexttime out of this window, so the next pass 30 s
                                        // later does not run the row again. Example: every minute,
                                        // now 10:00:00, stored 10:00:20 gives 20000 / 60000 = 0,
                                        // plus 1, so the new time is 10:01:20.
                                        String newnexttime = getnexttime(taskmainschema, scheduledtime, currenttime);
                                        taskmainschema.setnexttime(newnexttime);
                                        taskmaindb.setSchema(taskmainschema);
                                        taskmaindb.update();
                                        new TaskCleanbklist(this, listener, taskmainschema, currenttime);
                                        continue;
                                    }
                                    // Repeating schedules (any scheduletype but 1) count another
                                    // run, record the old next time as lasttime and move nexttime
                                    // forward; the previous lasttime is kept in oldlasttime and
                                    // passed on in the TaskInformation.
                                    if(taskmainschema.getscheduletype() != 1)
                                    {
                                        taskmainschema.setstatus(3);
                                        String oldlasttime = taskmainschema.getlasttime();
                                        taskmainschema.setruntimes(taskmainschema.getruntimes() + 1);
                                        taskmainschema.setlasttime(taskmainschema.getnexttime());
                                        String newnexttime = getnexttime(taskmainschema, scheduledtime, currenttime);
                                        taskmainschema.setnexttime(newnexttime);
                                        taskmaindb.setSchema(taskmainschema);
                                        // The row is written before the task is queued, so the
                                        // schedule has already moved on even if addTask() then
                                        // drops the task for lack of a lock.
                                        taskmaindb.update();
                                        TaskInformation taskinformation = SchemaToTaskInfo(taskmainschema, oldlasttime);
                                        addTask(taskinformation);
                                    } else
                                    if(taskmainschema.getruntimes() == 0)
                                    {
                                        String oldlasttime = taskmainschema.getlasttime();
                                        taskmainschema.setstatus(3);
                                        taskmainschema.setruntimes(1);
                                        taskmainschema.setlasttime(taskmainschema.getnexttime());
                                        taskmaindb.setSchema(taskmainschema);
                                        taskmaindb.update();
                                        TaskInformation taskinformation = SchemaToTaskInfo(taskmainschema, oldlasttime);
                                        addTask(taskinformation);
                                    }
                                }
                            } else
                            if(currenttime - scheduledtime < offset)
                            {
                                TaskMainDB taskmaindb = new TaskMainDB(con);
                                if(taskmainschema.gettasktype() == 555)
                                {
                                    taskmainschema.setstatus(3);
                                    taskmainschema.setruntimes(taskmainschema.getruntimes() + 1);
                                    taskmainschema.setlasttime(taskmainschema.getnexttime());
                                    String newnexttime = getnexttime(taskmainschema, scheduledtime, currenttime);
                                    taskmainschema.setnexttime(newnexttime);
                                    taskmaindb.setSchema(taskmainschema);
                                    taskmaindb.update();
                                    new TaskCleanbklist(this, listener, taskmainschema, currenttime);
                                    continue;
                                }
                                if(taskmainschema.getscheduletype() != 1)
                                {
                                    taskmainschema.setstatus(3);
                                    String oldlasttime = taskmainschema.getlasttime();
                                    taskmainschema.setruntimes(taskmainschema.getruntimes() + 1);
                                    taskmainschema.setlasttime(taskmainschema.getnexttime());
                                    String newnexttime = getnexttime(taskmainschema, scheduledtime, currenttime);
                                    taskmainschema.setnexttime(newnexttime);
                                    taskmaindb.setSchema(taskmainschema);
                                    taskmaindb.update();
                                    TaskInformation taskinformation = SchemaToTaskInfo(taskmainschema, oldlasttime);
                                    addTask(taskinformation);
                                } else
                                if(taskmainschema.getruntimes() == 0)
                                {
                                    String oldlasttime = taskmainschema.getlasttime();
                                    taskmainschema.setstatus(3);
                                    taskmainschema.setruntimes(1);
                                    taskmainschema.setlasttime(taskmainschema.getnexttime());
                                    taskmaindb.setSchema(taskmainschema);
                                    taskmaindb.update();
                                    TaskInformation taskinformation = SchemaToTaskInfo(taskmainschema, oldlasttime);
                                    addTask(taskinformation);
                                }
                            } else
                            if(taskmainschema.gettasktype() == 555)
                            {
                                TaskMainDB taskmaindb = new TaskMainDB(con);
                                taskmainschema.setstatus(3);
                                taskmainschema.setruntimes(taskmainschema.getruntimes() + 1);
                                String strtime = getStrTime(currenttime);
                                taskmainschema.setlasttime(strtime);
                                String newnexttime = getnexttime(taskmainschema, scheduledtime, currenttime);
                                taskmainschema.setnexttime(newnexttime);
                                taskmaindb.setSchema(taskmainschema);
                                taskmaindb.update();
                                new TaskCleanbklist(this, listener, taskmainschema, currenttime);
                            } else
                            {
                                // the scheduled run was missed by more than the allowed offset
                                String missedschedule = getMissedSchedule(taskmainschema, scheduledtime, currenttime);
                                // Missed repeating tasks are only logged and rescheduled: status,
                                // runtimes and lasttime stay as they are and nothing is queued.
                                // nexttime is replaced only when getnexttime() returned a usable
                                // value.
                                if(taskmainschema.getscheduletype() != 1)
                                {
                                    LogInfo loginfo = new LogInfo();
                                    loginfo.addParameters(taskmainschema.gettaskname(), 0);
                                    loginfo.addParameters(missedschedule, 0);
                                    loginfo.putlog(LogInfo.EVENT_SYSTASK_MISSEDTASK, "", "", loginfo.mParameters);
                                    TaskMainDB taskmaindb = new TaskMainDB(con);

                                    String newnexttime = getnexttime(taskmainschema, scheduledtime, currenttime);
                                    if(newnexttime != null && newnexttime.length() > 1 && !newnexttime.equalsIgnoreCase("null"))
                                        taskmainschema.setnexttime(newnexttime);

                                    taskmaindb.setSchema(taskmainschema);

                                    // taskmaindb holds the schema just set, so this prints the new
                                    // next time that is about to be written.
                                    DebugCenter.putDebug("########## NEXT TIME IS :" + taskmaindb.getnexttime(), 2);
                                    if(taskmaindb.update())
                                        DebugCenter.putDebug("Update successfully", 2);
                                    else
                                    {
                                        DebugCenter.putDebug("##### Error is :" + taskmaindb.mErrors.getLastError(), 2);
                                        DebugCenter.putDebug("##### Error is :" + taskmaindb.mErrors.getFirstError(), 2);
                                        DebugCenter.putDebug("##### Error is :" + taskmaindb.mErrors.getErrContent(), 2);
                                        DebugCenter.putDebug("##### Error is :" + taskmaindb.mErrors.getContent(), 2);
                                        DebugCenter.putDebug("##### Error is :" + taskmaindb.mErrors.getError(taskmaindb.mErrors.getErrorCount()).errorMessage, 2);
                                    }
                                } else
                                if(taskmainschema.getruntimes() == 0)
                                {
                                    LogInfo loginfo = new LogInfo();
                                    loginfo.addParameters(taskmainschema.gettaskname(), 0);
                                    loginfo.addParameters(missedschedule, 0);
                                    loginfo.putlog(LogInfo.EVENT_SYSTASK_MISSEDTASK, "", "", loginfo.mParameters);
                                    TaskMainDB taskmaindb = new TaskMainDB(con);
                                    String newnexttime = getnexttime(taskmainschema, scheduledtime, currenttime);
                                    if(newnexttime != null && newnexttime.length() > 1 && !newnexttime.equalsIgnoreCase("null"))
                                        taskmainschema.setnexttime(newnexttime);
                                    else
                                        taskmainschema.setlasttime(taskmainschema.getnexttime());

                                    taskmainschema.setruntimes(1);
                                    taskmaindb.setSchema(taskmainschema);
                                    taskmaindb.update();
                                }
                            }
                        }
                    }
                    catch(Exception exception)
                    {
                        // The stack trace is printed and the loop goes on with the next row;
                        // updates already made to earlier rows remain pending for the commit
                        // below.
                        exception.printStackTrace();
                    }

            }
            // All row updates of this pass are committed together here; if this outer try throws,
            // the catch closes the connection without a commit.
            con.commit();
            con.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            if(con != null)
                try
                {
                    con.close();
                }
                catch(Exception ignored) { }
        }
    }

    /**
     * Returns the next run time after scheduledtime that is not before currenttime, formatted with
     * strFormatter, or an empty string for scheduletypes 0 and 1. It always moves at least one
     * step past scheduledtime, even when that time is still in the future, and it only reads the
     * schema.
     */
    private String getnexttime(TaskMainSchema taskmainschema, long scheduledtime, long currenttime)
    {
        long period = 0L;
        long nexttime = 0L;
        Calendar calendar = new GregorianCalendar();
        switch(taskmainschema.getscheduletype())
        {
        case 0:
            return "";

        case 1:
            return "";

        // Fixed-length steps: periods 1 to 5 select minutes, hours, days, weeks or a 30-day month,
        // multiplied by multiple, where 0 counts as 1.
        case 2:
            int multiple = taskmainschema.getmultiple();
            if(multiple == 0)
                multiple = 1;
            if(taskmainschema.getperiods() == 1)
                period = multiple * 60L * 1000;
            else
            if(taskmainschema.getperiods() == 2)
                period = multiple * 60L * 60 * 1000;
            else
            if(taskmainschema.getperiods() == 3)
                period = multiple * 24L * 60 * 60 * 1000;
            else
            if(taskmainschema.getperiods() == 4)
                period = multiple * 7L * 24 * 60 * 60 * 1000;
            else
            if(taskmainschema.getperiods() == 5)
            {
                taskmainschema.getoffset();
                period = multiple * 30L * 24 * 60 * 60 * 1000;
            }
            // Jumps straight past now. Example: every 5 minutes gives a period of 300000; stored
            // 10:00:00 and now 10:12:00 give 720000 / 300000 = 2, plus 1, so 10:00:00 + 3 × 5 min
            // = 10:15:00, which is strictly after now.
            nexttime = scheduledtime + period * (Math.abs(currenttime - scheduledtime) / period + 1L);
            break;

        // Field 5 is DAY_OF_MONTH, so each step adds daymultiple days and keeps the clock time
        // across daylight-saving changes. nexttime starts at 0, so at least one step is taken, and
        // the loop stops at the first step not before currenttime. Example: daily, stored Mon
        // 09:00, now Wed 10:00 steps to Tue, then Wed, then Thu 09:00.
        case 3:
            int daymultiple = taskmainschema.getmultiple();
            if(daymultiple == 0)
                daymultiple = 1;
            calendar.setTimeInMillis(scheduledtime);
            for(; currenttime - nexttime > 0L; nexttime = calendar.getTimeInMillis())
                calendar.add(5, daymultiple);

            period = nexttime - scheduledtime;
            break;

        // Field 3 is WEEK_OF_YEAR: each step adds weekmultiple weeks, with the same stopping rule
        // as the day case.
        case 4:
            int weekmultiple = taskmainschema.getmultiple();
            if(weekmultiple == 0)
                weekmultiple = 1;
            taskmainschema.getoffset();
            calendar.setTimeInMillis(scheduledtime);
            for(; currenttime - nexttime > 0L; nexttime = calendar.getTimeInMillis())
                calendar.add(3, weekmultiple);

            period = nexttime - scheduledtime;
            break;

        // Field 2 is MONTH. Calendar.add clamps to the last day when the target month is shorter,
        // and each step starts from the already stepped calendar, so a schedule on day 31 moves to
        // 28, 29 or 30 and stays on that lower day afterwards.
        case 5:
            int monthmultiple = taskmainschema.getmultiple();
            if(monthmultiple == 0)
                monthmultiple = 1;
            taskmainschema.getoffset();
            calendar.setTimeInMillis(scheduledtime);
            for(; currenttime - nexttime > 0L; nexttime = calendar.getTimeInMillis())
                calendar.add(2, monthmultiple);

            period = nexttime - scheduledtime;
            break;

        case 555:
            // param10 holds the step in milliseconds as a decimal string; the loop adds it until
            // it reaches currenttime, like the calendar cases.
            long interval = Long.valueOf(taskmainschema.getparam10()).longValue();
            calendar.setTimeInMillis(scheduledtime);
            for(; currenttime - nexttime > 0L; nexttime = calendar.getTimeInMillis())
                calendar.setTimeInMillis(calendar.getTimeInMillis() + interval);

            period = nexttime - scheduledtime;
            break;
        }
        // Formatted in the JVM default zone, the same zone run() reset before it parsed the stored
        // times.
        calendar.setTimeInMillis(nexttime);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
        return simpledateformat.format(calendar.getTime());
    }

    // Returns the first and the last missed run time, joined by "---".
    private String getMissedSchedule(TaskMainSchema taskmainschema, long scheduledtime, long currenttime)
    {
        long period = 0L;
        long nexttime = 0L;
        Calendar calendar = new GregorianCalendar();
		String missed = "";
        switch(taskmainschema.getscheduletype())
        {
        case 0:
            return "";

        case 1:
            // A one-shot task has only its one stored time, returned as stored, so it may still
            // carry the .0 fraction.
            return taskmainschema.getnexttime();

        case 2:
            int multiple = taskmainschema.getmultiple();
            if(multiple == 0)
                multiple = 1;
            if(taskmainschema.getperiods() == 1)
                period = multiple * 60L * 1000;
            else
            if(taskmainschema.getperiods() == 2)
                period = multiple * 60L * 60 * 1000;
            else
            if(taskmainschema.getperiods() == 3)
                period = multiple * 24L * 60 * 60 * 1000;
            else
            if(taskmainschema.getperiods() == 4)
                period = multiple * 7L * 24 * 60 * 60 * 1000;
            else
            if(taskmainschema.getperiods() == 5)
            {
                taskmainschema.getoffset();
                period = multiple * 30L * 24 * 60 * 60 * 1000;
            }
            // Same count as in getnexttime() minus its last step, so the list runs from
            // scheduledtime to the last step not after currenttime. Example: 5-minute period,
            // 10:00:00 to 10:12:00 gives 3 entries: 10:00:00, 10:05:00 and 10:10:00.
            long count = Math.abs(currenttime - scheduledtime) / period + 1L;

            for(int i = 0; i < count; i++)
            {
                calendar.setTimeInMillis(scheduledtime + period * i);
                SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
				String formatted = simpledateformat.format(calendar.getTime());
                missed = missed + formatted + "---";
            }

            break;

        case 3:
            int daymultiple = taskmainschema.getmultiple();
            if(daymultiple == 0)
                daymultiple = 1;
            calendar.setTimeInMillis(scheduledtime);
            // Formats before stepping, so the first entry is scheduledtime itself, and entries
            // continue while the next step is still before currenttime; the week and month cases
            // below work the same way.
            for(; currenttime - nexttime > 0L;)
            {
                SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
				String formatted = simpledateformat.format(calendar.getTime());
                missed = missed + formatted + "---";
                calendar.add(5, daymultiple);
                nexttime = calendar.getTimeInMillis();
                calendar.setTimeInMillis(nexttime);
            }

            break;

        case 4:
            int weekmultiple = taskmainschema.getmultiple();
            if(weekmultiple == 0)
                weekmultiple = 1;
            taskmainschema.getoffset();
            calendar.setTimeInMillis(scheduledtime);
            for(; currenttime - nexttime > 0L;)
            {
                SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
				String formatted = simpledateformat.format(calendar.getTime());
                missed = missed + formatted + "---";
                calendar.add(3, weekmultiple);
                nexttime = calendar.getTimeInMillis();
                calendar.setTimeInMillis(nexttime);
            }

            break;

        case 5:
            int monthmultiple = taskmainschema.getmultiple();
            if(monthmultiple == 0)
                monthmultiple = 1;
            taskmainschema.getoffset();
            calendar.setTimeInMillis(scheduledtime);
            for(; currenttime - nexttime > 0L;)
            {
                SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
				String formatted = simpledateformat.format(calendar.getTime());
                missed = missed + formatted + "---";
                calendar.add(2, monthmultiple);
                nexttime = calendar.getTimeInMillis();
                calendar.setTimeInMillis(nexttime);
            }

            break;
        }
        // Keeps only the ends of the list: A---B---C becomes A---C, a single entry stays as it is,
        // and scheduletype 0 gives an empty string.
        if(missed.endsWith("---"))
            missed = missed.substring(0, missed.length() - 3);
        int index = missed.indexOf("---");
        if(index > -1)
        {
            String first = missed.substring(0, index);
			int lastindex = missed.lastIndexOf("---");
            String last = missed.substring(lastindex + 3);
            missed = first + "---" + last;
        }
		return missed;
    }

    /**
     * Tolerance in milliseconds for run(). It is 45000 for tasktype 555, for weekly and monthly
     * schedules, for scheduletype 0 or any unlisted type, and for fixed periods of days or more.
     * One-shot tasks get 30000. Minute, hour and day schedules get 45000 only when multiple times
     * 60, 3600 or 86400 exceeds 45000, otherwise 30000. Example: hourly with multiple 12 gives
     * 43200, so 30000; multiple 13 gives 46800, so 45000.
     */
    private int getoffset(TaskMainSchema taskmainschema)
    {
        int shortoffset = 30000;
		int longoffset = 45000;
        if(taskmainschema.gettasktype() == 555)
            return longoffset;
        switch(taskmainschema.getscheduletype())
        {
        case 0:
        default:
            break;

        case 1:
            return shortoffset;

        case 2:
            if(taskmainschema.getperiods() == 1)
            {
                int minuteoffset = 30000;
                if(taskmainschema.getmultiple() * 60 > longoffset)
                    return longoffset;
                else
                    return minuteoffset;
            }
            if(taskmainschema.getperiods() == 2)
                if(taskmainschema.getmultiple() * 60 * 60 > longoffset)
                    return longoffset;
                else
                    return shortoffset;
            break;

        case 3:
            // Any multiple of 1 or more already gives at least 86400 here, so a daily schedule
            // gets 45000 unless multiple is 0 or negative.
            if(taskmainschema.getmultiple() * 24 * 60 * 60 > longoffset)
                return longoffset;
            else
                return shortoffset;

        case 4:
            return longoffset;

        case 5:
            return longoffset;
        }
        return longoffset;
    }

    /**
     * Walks the rows from the last run() and calls getnexttime() for each one overdue by at least
     * its offset; the returned string is not kept. m_tmset must already be set by run(), and each
     * nexttime must parse with strFormatter, because a failed parse leaves date null outside the
     * try.
     */
    public void gettargettask()
    {
        for(int i = 0; i < m_tmset.size(); i++)
        {
            TaskMainSchema taskmainschema = m_tmset.get(i + 1);
            String nexttime = taskmainschema.getnexttime();
            SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
            ParsePosition parseposition = new ParsePosition(0);
            Date date = simpledateformat.parse(nexttime, parseposition);
            long currenttime = System.currentTimeMillis();
            long scheduledtime = date.getTime();
            int offset = getoffset(taskmainschema);
            try
            {
                if(scheduledtime <= currenttime && currenttime - scheduledtime >= offset)
                    getnexttime(taskmainschema, scheduledtime, currenttime);
            }
            catch(Exception exception) { }
        }

    }

    /**
     * Looks up a task by id, marks it with status 3 and the current time as lasttime, writes the
     * row, and returns it as a TaskInformation carrying the previous lasttime. The id goes through
     * Long.parseLong before it is placed in the SQL text, so only a number enters the query. A
     * non-numeric id, a missing row or any database error gives null.
     */
    public TaskInformation getTaskInfo(String s)
    {
        try
        {
            con = DBConnPool.getConnection();
            String sql;
            sql = "select * from TaskMain where taskid = " + Long.parseLong(s.trim());
            TaskMainDB taskmaindb = new TaskMainDB(con);
            TaskMainSet taskmainset = taskmaindb.executeQuery(sql);
            if(taskmainset != null && taskmainset.size() > 0)
            {
				TaskMainSchema taskmainschema = taskmainset.get(1);
				String lasttime = null;
				lasttime = taskmainschema.getlasttime();
				taskmainschema.setstatus(3);
				taskmainschema.setlasttime(getcurrenttime());
				taskmaindb.setSchema(taskmainschema);
				taskmaindb.update();
				// Closed before the TaskInformation is built, which needs only the in-memory row
				// and the listener.
				con.close();
				TaskInformation taskinformation = SchemaToTaskInfo(taskmainschema, lasttime);
				return taskinformation;
            }
            con.close();
        }
        catch(Exception exception)
        {
            if(con != null)
                try
                {
                    con.close();
                }
                catch(Exception ignored) { }
        }
        return null;
    }

    /**
     * Decodes data with the platform charset and splits it on ';' into a code, a server id and,
     * for code 1, a reason. Code 0, while a replicate task is active, resets the DBSync lock
     * watchdog with 150, and refreshes the task's wait time if remoteid and the server id match
     * it. Code 1 with reason MASTERBUSY for the matching task clears TaskStatusMgr.m_rptask and
     * logs EVENT_SYSTASK_REPLIDATAFAIL. Other codes do nothing.
     */
    public void refreshReplicateTaskWaitTime(String remoteid, String s1, int i, byte data[])
    {
        String message;
        String rpserverid;
        message = new String(data);
        String fields[] = message.split(";");
        // A non-numeric first field throws NumberFormatException out of this method.
        switch(Integer.valueOf(fields[0]).intValue())
        {
        case 0:
            if(!TaskStatusMgr.replicatetaskisidle())
            {
                try
                {
                    // Done whenever a task is active, before the remote and server ids are
                    // compared.
                    LockManager.getInstance().ResetLockWatchdog(LockManager.Lock_S_DBSync, 150);
                }
                catch(Exception exception) { }
                if(fields != null && fields.length > 0 && TaskStatusMgr.getReplicateTask().getRemoteID().equalsIgnoreCase(remoteid) && TaskStatusMgr.getReplicateTask().getServerID().equalsIgnoreCase(fields[1]))
                    TaskStatusMgr.refreshReplicateTaskWaitTime();
            }
            break;

        case 1:
            if(!TaskStatusMgr.replicatetaskisidle() && fields != null && fields.length > 0 && TaskStatusMgr.getReplicateTask().getRemoteID().equalsIgnoreCase(remoteid) && TaskStatusMgr.getReplicateTask().getServerID().equalsIgnoreCase(fields[1]))
            {
                if(fields[2].equals("MASTERBUSY"))
                    try
                    {
                        System.out.println((new StringBuilder("REPLICATEFAIL REASON I : (")).append(remoteid).append("; ").append(fields[1]).append("; MASTER IS BUSY ").toString());
                        String rpremoteid = "";
                        String rpremoteip = "";
                        rpserverid = TaskStatusMgr.m_rptask.getServerID();
                        rpremoteid = TaskStatusMgr.m_rptask.getRemoteID();
                        rpremoteip = TaskStatusMgr.m_rptask.getRemoteIP();
                        // The server id, remote id and IP are copied out before m_rptask is
                        // cleared, because the log entry below needs them: both server names and
                        // the remote IP.
                        TaskStatusMgr.m_rptask = null;
                        LogInfo loginfo = new LogInfo();
                        ExchangeServerInfo serverinfo = listener.t2cGetCCServerInfo(rpserverid);
                        loginfo.addParameters(serverinfo.getServerName(), 0);
                        ExchangeServerInfo remoteinfo = listener.t2cGetCCServerInfo(rpremoteid);
                        loginfo.addParameters(remoteinfo.getServerName(), 0);
                        loginfo.addParameters(rpremoteip, 0);
                        loginfo.putlog(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL, loginfo.mParameters);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
            }
            break;
        }
    }

    /**
     * RTT is always set to the row's tasktype, which is the value addTask() tests. tasktype 0 also
     * receives the local server's IP and https port and the master server's id, IP and https port;
     * tasktype 100 also receives param4 as FFNM.
     */
    public TaskInformation SchemaToTaskInfo(TaskMainSchema taskmainschema, String lasttime)
    {
        TaskInformation taskinformation = new TaskInformation(0);
        // 19 is the length of yyyy-MM-dd HH:mm:ss, so this drops the .0 fraction that stored times
        // carry; null or shorter values pass through unchanged.
        if(lasttime != null && lasttime.length() > 19)
        {
            lasttime = lasttime.substring(0, 19);
        }
        taskinformation.lasttime = lasttime;
        switch(taskmainschema.gettasktype())
        {
        default:
            taskinformation.setRTT(taskmainschema.gettasktype());
            taskinformation.setSchema(taskmainschema);
            break;

        case 0:
            ExchangeServerInfo localserverinfo = listener.getLocalServerInfo();
            ExchangeServerInfo masterserverinfo = listener.getMasterServerInfo();
            taskinformation.setRTT(0);
            taskinformation.setRIP(localserverinfo.m_IP);
            taskinformation.setSID(masterserverinfo.m_ID);
            taskinformation.setSIP(masterserverinfo.m_IP);
            taskinformation.setSPT(masterserverinfo.m_httpsport);
            taskinformation.setRPT(localserverinfo.m_httpsport);
            taskinformation.setSchema(taskmainschema);
            break;

        case 100:
            taskinformation.setRTT(100);
            taskinformation.setFFNM(taskmainschema.getparam4());
            taskinformation.setSchema(taskmainschema);
            break;

        case 200:
            taskinformation.setRTT(200);
            taskinformation.setSchema(taskmainschema);
            break;

        case 300:
            taskinformation.setRTT(300);
            taskinformation.setSchema(taskmainschema);
            break;

        case 400:
            taskinformation.setRTT(400);
            taskinformation.setSchema(taskmainschema);
            break;

        case 500:
            taskinformation.setRTT(500);
            taskinformation.setSchema(taskmainschema);
            break;

        case 600:
            taskinformation.setRTT(600);
            taskinformation.setSchema(taskmainschema);
            break;

        case 700:
            taskinformation.setRTT(700);
            taskinformation.setSchema(taskmainschema);
            break;
        }
        return taskinformation;
    }

    public static void main(String args[])
    {
    }

    /**
     * Current time as yyyy-MM-dd HH:mm:ss in the default zone; getTaskInfo() uses it as the new
     * lasttime.
     */
    private String getcurrenttime()
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpledateformat.format(calendar.getTime());
    }

    /**
     * Formats an epoch-millisecond value with strFormatter in the default zone; run() uses it to
     * record when an overdue 555 task actually started.
     */
    private String getStrTime(long date)
    {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(date);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormatter);
        return simpledateformat.format(calendar.getTime());
    }

}
