/*
 * Holds process-wide report settings and a cached user-to-device table, and supplies calendar
 * arithmetic for report periods. Three methods read the database through connections from
 * DBConnPool: the pie colour list, the report task id, and a per-user list of device root ids. The
 * task id is cached in a static once it is positive. HT_userdev is replaced only when a rebuild
 * finds at least one user. The remaining methods depend only on a TimeZone and an
 * epoch-millisecond time, and return the start, end or label of the enclosing week (Sunday first),
 * month, quarter or year, or shift a range by a number of periods. All state is static, so every
 * caller sees and changes the same values.
 */
package jcc.loglib;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class GlobalVariable {
    // define as the key and device vector
    public static Hashtable HT_userdev = new Hashtable();
    
    public static final int REPORT_SHOWDAY = 7;
    
    // define for report time offsets
    private static int dayly_offset = 7;
    /**
     * Offset counts per report type (daily defaults to 7 above, then 4, 12, 4 and 5). Each has a
     * static getter and setter, and the setters store any int, including zero or negative, without
     * a check.
     */
    private static int weekly_offset = 4;
    private static int monthly_offset = 12;
    private static int quarterly_offset = 4;
    private static int yearly_offset = 5;
    
    /**
     * The matching setter for this value is named setDaylyOffset.
     */
    public static int getDailyOffset() {
        return GlobalVariable.dayly_offset;
    }
    
    public static void setDaylyOffset(int dayly_offset) {
        GlobalVariable.dayly_offset = dayly_offset;
    }
    
    public static int getWeeklyOffset() {
        return GlobalVariable.weekly_offset;
    }
    
    public static void setWeeklyOffset(int weekly_offset) {
        GlobalVariable.weekly_offset = weekly_offset;
    }
    
    public static int getMonthlyOffset() {
        return GlobalVariable.monthly_offset;
    }
    
    public static void setMonthlyOffset(int monthly_offset) {
        GlobalVariable.monthly_offset = monthly_offset;
    }
    
    public static int getQuarterlyOffset() {
        return GlobalVariable.quarterly_offset;
    }
    
    public static void setQuarterlyOffset(int quarterly_offset) {
        GlobalVariable.quarterly_offset = quarterly_offset;
    }
    
    public static int getYearlyOffset() {
        return GlobalVariable.yearly_offset;
    }
    
    public static void setYearlyOffset(int yearly_offset) {
        GlobalVariable.yearly_offset = yearly_offset;
    }
    // end for report time offsets
    
    
    private static long rpid = 0;
    
    /**
     * A positive id makes GetRPTaskID return it without querying. Zero or a negative id makes the
     * next GetRPTaskID call query the database again.
     */
    public static void SetRPTaskID(long id) {
        rpid = id;
    }
    
    // define as the color setting
    public static String getColorSetting() {
        // Joins the VALUE1 colours of rows whose vname has the piecolo prefix, in ascending vname
        // order, with semicolons; e.g. rows yielding A then B give "A;B". The result is an empty
        // string when there are no rows, no connection or any exception, because the catch
        // swallows errors.
        String pie = "";
        DBConn conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            conn = DBConnPool.getConnection();
            if (null != conn) {
                stmt = conn.createStatement();
                
                rs = stmt.executeQuery("select VALUE1 from SYSTEMCONFIG where vtype = 'String' and model = 'report' and vname like 'piecolo%' order by vname ASC ");
                while (rs.next()) {
                    String color = rs.getString(1);
                    // The separator goes only between entries, so the result never starts or ends
                    // with a semicolon.
                    if (pie.length() > 0) {
                        pie += ";" + color;
                    } else {
                        pie += color;
                    }
                }
                
                // Resources are closed here on success and again in finally; each close in finally
                // is wrapped in its own try, so a second close that throws is ignored.
                rs.close();
                stmt.close();                
                conn.close();
            }
            
        } catch (Exception ex) {
            
        } finally {
            // Each resource is closed separately, so a failure closing one still lets the others
            // close.
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception igne) {}
            }
            
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (Exception igne) {}
            }
            
            if (null != conn) {
                try {
                    conn.close();
                } catch (Exception igne) {}
            }
        }
        
        return pie;
    }
    // end of color setting
    
    
    public static long GetRPTaskID() {
        // Returns the cached id when it is positive. Otherwise it reads the taskid of the first
        // row with tasktype 0 and caches it. With no row, no connection or an exception, the
        // result is 0.
        long id = 0;
        
        if (rpid > 0) {
            return rpid;
        }
        
        DBConn conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            conn = DBConnPool.getConnection();
            if (null != conn) {
                stmt = conn.createStatement();
                
                rs = stmt.executeQuery("select taskid from taskmain where tasktype=0 ");
                // Only the first row is used because the break stops the loop after it; the query
                // has no ORDER BY, so which row comes first is up to the database.
                while (rs.next()) {
                    id = rs.getLong(1);
                    break;
                }
                
                rs.close();
                stmt.close();                
                conn.close();
            }
            
        } catch (Exception ex) {
            // Cleanup runs only in the catch; on the success path the closes above have already
            // run.
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception igne) {}
            }
            
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (Exception igne) {}
            }
            
            if (null != conn) {
                try {
                    conn.close();
                } catch (Exception igne) {}
            }
        }
        
        // Storing 0 does not stop later lookups, because the check at the top needs a positive
        // value.
        rpid = id;
        
        return id;
    }
    
    /**
     * Rebuilds the user-to-devices map in two passes over usageratio. The first pass collects
     * every distinct non-empty uname. Then, for each user, a second query gets the distinct
     * non-empty rootid values and stores them as a Vector keyed by that user. The new table is
     * filled aside and put into HT_userdev in one assignment, so readers never see a map while it
     * is being filled.
     */
    public static void updateUser2Device() {
        DBConn conn = null;
        Statement stmt = null;
        ResultSet rs = null;        
        
        Hashtable htNew = new Hashtable();
        // Users are gathered into a list first so the first result set can be closed before the
        // same Statement runs the per-user queries; running a Statement again closes its earlier
        // ResultSet.
        ArrayList al = new ArrayList();
        
        try {
            conn = DBConnPool.getConnection();  
            if (null != conn) {
                stmt = conn.createStatement();
                
                // find distinct uname
                rs = stmt.executeQuery("select distinct uname from usageratio");
                
                while (rs.next()) {
                    String uname = rs.getString("uname");
                    
                    if (null != uname && uname.length() > 0) {
                        al.add(uname);
                    }
                }
                
                // close rs
                rs.close();
                
                for (int j=0;j<al.size();j++) {
                    String user = (String)al.get(j);
                    
                    // find the associated devices
                    rs = stmt.executeQuery("select distinct rootid from usageratio where uname = \'" + user.replace("'", "''") + "\'");
                    
                    Vector vec = new Vector();
                    
                    while (rs.next()) {
                        String rootid = rs.getString("rootid");
                        
                        if (null != rootid && rootid.length() > 0) {
                            vec.add(rootid);
                        }
                    }                    
                    
                    // close rs
                    rs.close();
                    
                    // Users whose rows have only null or empty rootid values are left out of the
                    // map.
                    if (vec.size() > 0) {
                        htNew.put(user, vec); 
                    }
                    
                }
                
                // close conn, stmt
                stmt.close();
                conn.close();                
            }
        } catch (Exception ex) {
            
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception igne) {}
            }
            
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (Exception igne) {}
            }
            
            if (null != conn) {
                try {
                    conn.close();
                } catch (Exception igne) {}
            }
        }
        
        // An empty rebuild, from no data or an early exception, keeps the previous HT_userdev. A
        // rebuild cut short by an exception midway still replaces it with the users read so far.
        if (htNew.size() > 0) {
            HT_userdev = htNew; 
        }
    }
    
    // define sunday as the start of the week
    public static long getWeekStart(TimeZone tz, long time) {
        // Steps back from the given time by as many whole 24-hour days as it is past Sunday, then
        // rebuilds midnight of that date in tz; e.g. a Wednesday moves back 3 days to Sunday
        // 00:00:00. The -1 default is not reached, since DAY_OF_WEEK is one of the seven cases.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);
        Calendar setcal = Calendar.getInstance(tz);
        
        // clear() on setcal zeroes every field, including milliseconds, so the later set of year
        // through second gives an exact second boundary; on cal the clear is overridden by
        // setTimeInMillis.
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time);        
        
        int day = cal.get(Calendar.DAY_OF_WEEK);
        
        switch (day) {
        case Calendar.SUNDAY:
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.MONDAY:
            cal.setTimeInMillis(time - 24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.TUESDAY:
            cal.setTimeInMillis(time - 2*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.WEDNESDAY:
            cal.setTimeInMillis(time - 3*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.THURSDAY:
            cal.setTimeInMillis(time - 4*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.FRIDAY:
            cal.setTimeInMillis(time - 5*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.SATURDAY:
            // The day offsets are int products; the largest, 6*24*60*60*1000, is 518400000, which
            // fits in an int.
            cal.setTimeInMillis(time - 6*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        default:
            result = -1;
            break;
        }
        
        return result;
    }

    public static long getWeekEnd(TimeZone tz, long time) {
        // Mirrors getWeekStart. It moves forward to the Saturday of the same week and returns
        // 23:59:59 of that date in tz; a Sunday adds 6 days and a Saturday keeps its own date.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);
        Calendar setcal = Calendar.getInstance(tz);
        
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time);        
        
        int day = cal.get(Calendar.DAY_OF_WEEK);
        
        switch (day) {
        case Calendar.SUNDAY:
            cal.setTimeInMillis(time + 6*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.MONDAY:
            cal.setTimeInMillis(time + 5*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.TUESDAY:
            cal.setTimeInMillis(time + 4*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.WEDNESDAY:
            cal.setTimeInMillis(time + 3*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.THURSDAY:
            cal.setTimeInMillis(time + 2*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.FRIDAY:
            cal.setTimeInMillis(time + 1*24*60*60*1000);
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.SATURDAY:
            setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        default:
            result = -1;
            break;
        }
        
        return result;
    }
    
    /**
     * Returns WEEK_OF_YEAR with Sunday as the first day and a first week that must lie fully in
     * the new year. Days before the year's first Sunday therefore count in the previous year's
     * last week; e.g. if January 1 is a Wednesday, January 1 to 3 get that prior week's number.
     */
    public static int getWeekNum (TimeZone tz, long time) {
        Calendar cal = Calendar.getInstance(tz);
        cal.clear();
        cal.setTimeInMillis(time);
        
        // The week rules can change after setTimeInMillis because get recomputes the week fields
        // from the stored time.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.setMinimalDaysInFirstWeek(7);
        
        return cal.get(Calendar.WEEK_OF_YEAR);
    }
    
    /**
     * Labels the week as year-Wn, using the default week rules of the Calendar for tz rather than
     * the rules set in getWeekNum. Week 52 or 53 takes the year of the week's Sunday, and week 1
     * takes the year of its Saturday. So a week numbered 1 whose Sunday falls in December is
     * labelled with the next year.
     */
    public static String getWeekYear (TimeZone tz, long time) {
        String result = "";
        
        long weekStart = GlobalVariable.getWeekStart(tz, time);
        // Six days plus two seconds after Sunday 00:00:00 lands on Saturday 00:00:02, inside the
        // week's last date.
        long weekend   = weekStart + 6*24*60*60*1000 + 2*1000;
        
        Calendar cal = Calendar.getInstance(tz);        
        Calendar calStart = Calendar.getInstance(tz);
        Calendar calEnd = Calendar.getInstance(tz);
        
        cal.clear();
        calStart.clear();
        calEnd.clear();
        
        cal.setTimeInMillis(time);
        calStart.setTimeInMillis(weekStart);
        calEnd.setTimeInMillis(weekend);
        
        int year        = cal.get(Calendar.YEAR);
        int startYear   = calStart.get(Calendar.YEAR);
        int endYear     = calEnd.get(Calendar.YEAR);
        
        int weekOfYear  = cal.get(Calendar.WEEK_OF_YEAR);
        
        if(weekOfYear == 52 || weekOfYear == 53)
            result = startYear + "-W" + weekOfYear;
        else if (weekOfYear == 1)
            result = endYear + "-W" + weekOfYear;
        else
            result = year + "-W" + weekOfYear;
        
        return result;
    }
    
    
    public static long getMonthStart(TimeZone tz, long time) {
        // Rebuilds day 1 at 00:00:00 of the month that contains time in tz.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);
        Calendar setcal = Calendar.getInstance(tz);
        
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time);        
        
        setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
        result = setcal.getTimeInMillis();
                
        return result;
    }

    public static long getMonthEnd(TimeZone tz, long time) {
        
        // Finds the month's last day by going to day 1, adding one month and stepping back one
        // day, which works for 28-, 29-, 30- and 31-day months; e.g. any time in a leap-year
        // February gives the 29th at 23:59:59.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);
        Calendar setcal = Calendar.getInstance(tz);
        
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time); 
                
        // set to first day of the month
        cal.set(Calendar.DATE, 1);
        
        // add 1 month
        cal.add(Calendar.MONTH, 1);
        
        // add -1 day
        cal.add(Calendar.DATE, -1);
        
        setcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);        
        
        result = setcal.getTimeInMillis();
        
        return result;
    }
    
    public static String getMonthYear(TimeZone tz, long time) {
        // Gives the year in tz followed by a three-letter English month; e.g. a time in March
        // gives the year followed by " - MAR".
        Calendar cal = Calendar.getInstance(tz);        
     
        cal.clear();
        cal.setTimeInMillis(time);
        
        int month = cal.get(Calendar.MONTH);
        int year  = cal.get(Calendar.YEAR);
        
        String result = "";
        
        switch(month) {
        case Calendar.JANUARY:
            result = year + " - JAN";            
            break;
        case Calendar.FEBRUARY:
            result = year + " - FEB";
            break;
        case Calendar.MARCH:
            result = year + " - MAR";
            break;
        case Calendar.APRIL:
            result = year + " - APR";
            break;
        case Calendar.MAY:
            result = year + " - MAY";
            break;
        case Calendar.JUNE:
            result = year + " - JUN";
            break;
        case Calendar.JULY:
            result = year + " - JUL";
            break;
        case Calendar.AUGUST:
            result = year + " - AUG";
            break;
        case Calendar.SEPTEMBER:
            result = year + " - SEP";
            break;
        case Calendar.OCTOBER:
            result = year + " - OCT";
            break;
        case Calendar.NOVEMBER:
            result = year + " - NOV";
            break;
        case Calendar.DECEMBER:
            result = year + " - DEC";
            break;
        default:
                break;
        }
        
        return result;
    }
    
    public static long getQuarterStart(TimeZone tz, long time) {
        
        // Maps each month to the first month of its quarter (January, April, July or October) and
        // returns day 1 at 00:00:00 in tz; e.g. a time in May gives April 1.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);
        Calendar setcal = Calendar.getInstance(tz);
        
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time); 
        
        int month = cal.get(Calendar.MONTH);
        
        switch(month) {
        case Calendar.JANUARY:            
        case Calendar.FEBRUARY:
        case Calendar.MARCH:
            setcal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.APRIL:
        case Calendar.MAY:
        case Calendar.JUNE:
            setcal.set(cal.get(Calendar.YEAR), Calendar.APRIL, 1, 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.JULY:
        case Calendar.AUGUST:
        case Calendar.SEPTEMBER:
            setcal.set(cal.get(Calendar.YEAR), Calendar.JULY, 1, 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.OCTOBER:
        case Calendar.NOVEMBER:
        case Calendar.DECEMBER:
            setcal.set(cal.get(Calendar.YEAR), Calendar.OCTOBER, 1, 0, 0, 0);
            result = setcal.getTimeInMillis();
            break;
        default:
                result = -1;
                break;
        }
        
        return result;
    }
    
    public static long getQuarterEnd(TimeZone tz, long time) {        
        // Returns 23:59:59 on the quarter's last day. APRIL - 1, JULY - 1 and OCTOBER - 1 select
        // March, June and September, and the fixed day 31 or 30 matches each month's length.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);
        Calendar setcal = Calendar.getInstance(tz);
        
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time); 
        
        int month = cal.get(Calendar.MONTH);
        
        switch(month) {
        case Calendar.JANUARY:            
        case Calendar.FEBRUARY:
        case Calendar.MARCH:
            setcal.set(cal.get(Calendar.YEAR), Calendar.APRIL - 1, 31, 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.APRIL:
        case Calendar.MAY:
        case Calendar.JUNE:
            setcal.set(cal.get(Calendar.YEAR), Calendar.JULY - 1, 30, 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.JULY:
        case Calendar.AUGUST:
        case Calendar.SEPTEMBER:
            setcal.set(cal.get(Calendar.YEAR), Calendar.OCTOBER - 1, 30, 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        case Calendar.OCTOBER:
        case Calendar.NOVEMBER:
        case Calendar.DECEMBER:  
            setcal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
            result = setcal.getTimeInMillis();
            break;
        default:
                result = -1;
                break;
        }
        
        return result;
    }
    
    public static String getQuarterYear(TimeZone tz, long time) {
        // Appends Q1 to Q4 to the year by three-month block; e.g. a time in August gives the year
        // followed by " - Q3".
        Calendar cal = Calendar.getInstance(tz);        
        
        cal.clear();
        cal.setTimeInMillis(time);
        
        int month = cal.get(Calendar.MONTH);
        int year  = cal.get(Calendar.YEAR);
        
        String result = "";
        
        switch(month) {
        case Calendar.JANUARY:
            result = year + " - Q1";            
            break;
        case Calendar.FEBRUARY:
            result = year + " - Q1";
            break;
        case Calendar.MARCH:
            result = year + " - Q1";
            break;
        case Calendar.APRIL:
            result = year + " - Q2";
            break;
        case Calendar.MAY:
            result = year + " - Q2";
            break;
        case Calendar.JUNE:
            result = year + " - Q2";
            break;
        case Calendar.JULY:
            result = year + " - Q3";
            break;
        case Calendar.AUGUST:
            result = year + " - Q3";
            break;
        case Calendar.SEPTEMBER:
            result = year + " - Q3";
            break;
        case Calendar.OCTOBER:
            result = year + " - Q4";
            break;
        case Calendar.NOVEMBER:
            result = year + " - Q4";
            break;
        case Calendar.DECEMBER:
            result = year + " - Q4";
            break;
        default:
                break;
        }
        
        return result;
    }
       
    
    public static long getYearStart(TimeZone tz, long time) {
        // Returns January 1 at 00:00:00 of the year that contains time in tz.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);        
        Calendar setcal = Calendar.getInstance(tz);
        
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time);
        
        setcal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        result = setcal.getTimeInMillis();
        
        return result;
    }
    
    public static long getYearEnd(TimeZone tz, long time) {
        // Returns December 31 at 23:59:59 of the year that contains time in tz.
        long result = 0;
        
        Calendar cal = Calendar.getInstance(tz);        
        Calendar setcal = Calendar.getInstance(tz);
        
        cal.clear();
        setcal.clear();
        
        cal.setTimeInMillis(time);
        
        setcal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
        result = setcal.getTimeInMillis();
        
        return result;
    }
    
    public static String getYear(TimeZone tz, long time) {
        // Returns the calendar year in tz as a decimal string. Around midnight on December 31, the
        // same instant can give different years in different zones.
        String result = "";
        
        Calendar cal = Calendar.getInstance(tz);
        
        cal.clear();
        cal.setTimeInMillis(time);
        
        int year = cal.get(Calendar.YEAR);
        
        result = year + "";
        
        return result;
    }
        

    
    public static long getTimeRangeStart(int type, long startTime, TimeZone tz, int ImmdOrder) {
        // Shifts a range start by ImmdOrder periods of the given type: 0 is a day, 1 a week, 2 a
        // month, 3 a quarter and 4 a year. Any other type returns -1. Days and weeks add fixed
        // milliseconds. Months, quarters and years use Calendar.add in tz, which follows month
        // lengths and leap years.
        long result = -1;
        
        switch (type) {
        case 0: // daily report
            // The 24L makes the product a long, so large ImmdOrder values do not overflow an int;
            // e.g. ImmdOrder -2 subtracts 172800000 ms.
            result = startTime + (ImmdOrder * 24L * 60 *60 * 1000);
            break;
        case 1: // weekly report            
            result = startTime + (ImmdOrder * 7L * 24 * 60 * 60 * 1000);
            break;
        case 2: // monthly report
        {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(startTime);
            // Calendar.add clamps the day to the target month's length; e.g. January 31 plus one
            // month becomes the last day of February.
            cal.add(Calendar.MONTH, ImmdOrder);
            
            result = cal.getTimeInMillis();
        }            
            break;
        case 3: // quarterly report
        {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(startTime);
            cal.add(Calendar.MONTH, ImmdOrder * 3);
            
            result = cal.getTimeInMillis();
        }    
            break;
        case 4: // yearly report
        {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(startTime);
            cal.add(Calendar.YEAR, ImmdOrder);
            
            result = cal.getTimeInMillis();
        }    
            break;
        default:
            break;        
        }
        
        
        return result;
    }
    
    
    public static long getTimeRangeEnd(int type, long endTime, TimeZone tz, int ImmdOrder) {
        // Uses the same type codes as getTimeRangeStart. For months and quarters the result is
        // 00:00:00 on day 1 of the month after the shifted period, keeping the milliseconds of
        // endTime; e.g. type 2, ImmdOrder 0 and an end in March give April 1. Years shift by whole
        // years and keep the time of day.
        long result = -1;
        
        switch (type) {
        case 0: // daily report
            result = endTime + (ImmdOrder * 24L * 60 *60 * 1000);
            break;
        case 1: // weekly report    
            result = endTime + (ImmdOrder * 7L * 24 * 60 * 60 * 1000);
            break;
        case 2: // monthly report
        {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(endTime);
            
            // Moving to day 1 before adding stops Calendar.add from clamping a day such as 31 into
            // a shorter month.
            cal.set(Calendar.DATE, 1);
            cal.add(Calendar.MONTH, ImmdOrder + 1);
                
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            
            result = cal.getTimeInMillis();
            
        }            
            break;
        case 3: // quarterly report
        {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(endTime);
            
            cal.set(Calendar.DATE, 1);           
            // For quarters, 3 * ImmdOrder + 1 months; e.g. an end in March with ImmdOrder 1 adds 4
            // months and gives July 1.
            cal.add(Calendar.MONTH, 3 * ImmdOrder + 1);
            
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            
            result = cal.getTimeInMillis();
        }    
            break;
        case 4: // yearly report
        {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(endTime);
            cal.add(Calendar.YEAR, ImmdOrder);
            
            result = cal.getTimeInMillis();
        }    
            break;
        default:
            break;        
        }
        
        
        return result;
    }
}
