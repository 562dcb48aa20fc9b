/*
 * Holds one task record of thirty columns in plain fields and moves it between four forms: a JDBC
 * result-set row (setSchema with a ResultSet), another instance (setSchema with a TaskMainSchema,
 * and getSchema), a '|'-joined text line (encode and decode), and string access keyed by name or
 * index (getV, setV, getFieldName, getFieldIndex, getFieldType). Index order 0 to 29 in getV,
 * getFieldName and getFieldType follows the order in which encode writes the fields, and decode
 * reads them back at positions 1 to 30. SQL errors in the result-set path and number-format errors
 * in decode are not thrown; they are stored as CError entries in the public mErrors list, and the
 * boolean result tells the caller to look there. getDB hands this record to a TaskMainDB, and
 * getPK reports taskid as the single key column.
 */
package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.db.TaskMainDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.ChgData;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

/**
 * Implements Schema. equals compares all thirty fields, while hashCode uses taskid alone, which
 * stays consistent because records that are equal always share taskid.
 */
public class TaskMainSchema implements Schema {
    // @Field
    /** 任务号 */
    private long taskid;
    /** 任务名称 */
    private String taskname;
    /** 任务类型 */
    private int tasktype;
    /** 任务状态 */
    private int status;
    /** 任务属性 */
    private String prop;
    /** 任务调度类型 */
    private int scheduletype;
    /** 任务开始日期 */
    private String startdate;
    /** 任务开始时间 */
    private String starttime;
    /** 执行次数 */
    private int runtimes;
    /** 任务上次执行结果 */
    private int laststatus;
    /** 上次执行时间 */
    private String lasttime;
    /** 下次执行时间 */
    private String nexttime;
    /** 任务行为 */
    private String behavior;
    /** 任务执行周期数 */
    private int periods;
    /** 执行乘数 */
    private int multiple;
    /** 偏移 */
    private int offset;
    /** 失效日期 */
    private String invalidation;
    /** 任务参数1 */
    private String param1;
    /** 任务参数2 */
    private String param2;
    /** 任务参数3 */
    private String param3;
    /** 任务参数4 */
    private String param4;
    /** 任务参数5 */
    private String param5;
    /** 任务参数6 */
    private String param6;
    /** 任务参数7 */
    private String param7;
    /** 任务参数8 */
    private String param8;
    /** 任务参数9 */
    private String param9;
    /** 任务参数10 */
    private String param10;
    /** 备注 */
    private String remark;
    /** 时间标记 */
    private long timetag;
    /** 删除标记 */
    private int deltag;

    // @Method
    public String[] getPK() {
        // Returns the static PK array that the constructor fills with the one name "taskid". The
        // array is shared by every instance, so a caller that writes into it changes what all
        // instances report.
        return PK;
    }

    /**
     * Getter for the deletion tag under the spelling getdeletag. setSchema(TaskMainSchema) and
     * equals both call it by this name, so renaming it means changing those calls as well.
     */
    public int getdeletag() {
        return deltag;
    }

    public void setdeltag(int aValue) {
        deltag = aValue;
    }

    /**
     * String form of the setter. Null or exactly empty text leaves deltag as it was. Any other
     * text is parsed as an int, so "1" sets 1 and "x" throws NumberFormatException to the caller.
     */
    public void setdeltag(String aValue) {
        // The test is equals(""), not a trim, so a blank value such as " " gets past it and then
        // fails to parse with NumberFormatException.
        if (aValue == null || aValue.equals("")) {
            return;
        }

        deltag = new Integer(aValue).intValue();
    }

    public long gettimetag() {
        return timetag;
    }

    /**
     * Direct assignment with no range check; any long is accepted.
     */
    public void settimetag(long aValue) {
        timetag = aValue;
    }

    /**
     * Parses the text as a long. An empty string keeps the previous timetag rather than resetting
     * it to 0.
     */
    public void settimetag(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        timetag = new Long(aValue).longValue();
    }

    /**
     * taskid is the key column that getPK names and the only input to hashCode.
     */
    public long gettaskid() {
        return taskid;
    }

    public void settaskid(long aValue) {
        taskid = aValue;
    }

    /**
     * Text such as "1024" stores 1024L. Surrounding spaces, as in " 1024", or a value beyond the
     * long range fails with NumberFormatException, because no trimming is done here.
     */
    public void settaskid(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        taskid = new Long(aValue).longValue();
    }

    /**
     * Returns the stored reference as it is, so a null or empty name comes back null or empty.
     */
    public String gettaskname() {
        if (taskname == null || taskname.equals("")) {
            return taskname;
        } else {
            return taskname;
        }
    }

    /**
     * Stores the value without trimming, unlike setV and setSchema(ResultSet,int), which both trim
     * non-null text.
     */
    public void settaskname(String aValue) {
        taskname = aValue;
    }

    public int gettasktype() {
        return tasktype;
    }

    public void settasktype(int aValue) {
        tasktype = aValue;
    }

    /**
     * Parses the text as an int, so "200" sets 200. The TASKTYPE_ constants near the end of the
     * class hold values for this field.
     */
    public void settasktype(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        tasktype = new Integer(aValue).intValue();
    }

    public int getstatus() {
        return status;
    }

    public void setstatus(int aValue) {
        status = aValue;
    }

    /**
     * Same rule as the other numeric text setters: null or "" is ignored and anything else must
     * parse as an int, so "2" sets 2.
     */
    public void setstatus(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        status = new Integer(aValue).intValue();
    }

    /**
     * Returns prop unchanged, null included.
     */
    public String getprop() {
        if (prop == null || prop.equals("")) {
            return prop;
        } else {
            return prop;
        }
    }

    /**
     * No trimming or checking; the value is kept exactly as given.
     */
    public void setprop(String aValue) {
        prop = aValue;
    }

    public int getscheduletype() {
        return scheduletype;
    }

    public void setscheduletype(int aValue) {
        scheduletype = aValue;
    }

    /**
     * "1" sets scheduletype to 1. Empty text leaves the earlier value in place.
     */
    public void setscheduletype(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        scheduletype = new Integer(aValue).intValue();
    }

    /**
     * The start date is kept as free text, and nothing in this class checks its format.
     */
    public String getstartdate() {
        if (startdate == null || startdate.equals("")) {
            return startdate;
        } else {
            return startdate;
        }
    }

    /**
     * Stored untrimmed; encode later passes it through StrTool.cTrim when the record is written
     * out.
     */
    public void setstartdate(String aValue) {
        startdate = aValue;
    }

    /**
     * Returns the start time text as stored.
     */
    public String getstarttime() {
        if (starttime == null || starttime.equals("")) {
            return starttime;
        } else {
            return starttime;
        }
    }

    /**
     * Like startdate, the time is plain text with no parsing here.
     */
    public void setstarttime(String aValue) {
        starttime = aValue;
    }

    public int getruntimes() {
        return runtimes;
    }

    public void setruntimes(int aValue) {
        runtimes = aValue;
    }

    /**
     * "12" sets runtimes to 12. A null or empty value keeps the old count, so an empty string
     * cannot reset it to 0; use the int setter for that.
     */
    public void setruntimes(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        runtimes = new Integer(aValue).intValue();
    }

    public int getlaststatus() {
        return laststatus;
    }

    /**
     * The int setter is the only way to put 0 back after a non-zero value, since the String form
     * skips empty input.
     */
    public void setlaststatus(int aValue) {
        laststatus = aValue;
    }

    /**
     * Parses the result code text as an int. Null or "" is ignored.
     */
    public void setlaststatus(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        laststatus = new Integer(aValue).intValue();
    }

    /**
     * Returns the stored last-run time text, null included.
     */
    public String getlasttime() {
        if (lasttime == null || lasttime.equals("")) {
            return lasttime;
        } else {
            return lasttime;
        }
    }

    /**
     * Kept as given; no date handling happens here.
     */
    public void setlasttime(String aValue) {
        lasttime = aValue;
    }

    /**
     * Returns the stored next-run time text, null included.
     */
    public String getnexttime() {
        if (nexttime == null || nexttime.equals("")) {
            return nexttime;
        } else {
            return nexttime;
        }
    }

    /**
     * Stored as is. Nothing here computes it from lasttime, periods or multiple.
     */
    public void setnexttime(String aValue) {
        nexttime = aValue;
    }

    /**
     * Returns the behavior text unchanged.
     */
    public String getbehavior() {
        if (behavior == null || behavior.equals("")) {
            return behavior;
        } else {
            return behavior;
        }
    }

    /**
     * Stored without trimming or validation.
     */
    public void setbehavior(String aValue) {
        behavior = aValue;
    }

    public int getperiods() {
        return periods;
    }

    public void setperiods(int aValue) {
        periods = aValue;
    }

    /**
     * Parses the period count as an int; for example "7" sets 7.
     */
    public void setperiods(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        periods = new Integer(aValue).intValue();
    }

    public int getmultiple() {
        return multiple;
    }

    public void setmultiple(int aValue) {
        multiple = aValue;
    }

    /**
     * Parses the multiplier as an int. A value with a decimal point such as "1.5" fails with
     * NumberFormatException.
     */
    public void setmultiple(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        multiple = new Integer(aValue).intValue();
    }

    public int getoffset() {
        return offset;
    }

    public void setoffset(int aValue) {
        offset = aValue;
    }

    /**
     * Negative text parses as expected, so "-5" sets offset to -5.
     */
    public void setoffset(String aValue) {
        if (aValue == null || aValue.equals("")) {
            return;
        }

        offset = new Integer(aValue).intValue();
    }

    /**
     * Returns the invalidation date text as stored.
     */
    public String getinvalidation() {
        if (invalidation == null || invalidation.equals("")) {
            return invalidation;
        } else {
            return invalidation;
        }
    }

    /**
     * Kept as free text, like the other date fields.
     */
    public void setinvalidation(String aValue) {
        invalidation = aValue;
    }

    /**
     * The ten param getters, param1 to param10, all return the stored string unchanged, null
     * included.
     */
    public String getparam1() {
        if (param1 == null || param1.equals("")) {
            return param1;
        } else {
            return param1;
        }
    }

    /**
     * The param setters store the value as given; only setV and the result-set path trim it.
     */
    public void setparam1(String aValue) {
        param1 = aValue;
    }

    public String getparam2() {
        if (param2 == null || param2.equals("")) {
            return param2;
        } else {
            return param2;
        }
    }

    public void setparam2(String aValue) {
        param2 = aValue;
    }

    public String getparam3() {
        if (param3 == null || param3.equals("")) {
            return param3;
        } else {
            return param3;
        }
    }

    public void setparam3(String aValue) {
        param3 = aValue;
    }

    public String getparam4() {
        if (param4 == null || param4.equals("")) {
            return param4;
        } else {
            return param4;
        }
    }

    public void setparam4(String aValue) {
        param4 = aValue;
    }

    public String getparam5() {
        if (param5 == null || param5.equals("")) {
            return param5;
        } else {
            return param5;
        }
    }

    public void setparam5(String aValue) {
        param5 = aValue;
    }

    public String getparam6() {
        if (param6 == null || param6.equals("")) {
            return param6;
        } else {
            return param6;
        }
    }

    public void setparam6(String aValue) {
        param6 = aValue;
    }

    public String getparam7() {
        if (param7 == null || param7.equals("")) {
            return param7;
        } else {
            return param7;
        }
    }

    public void setparam7(String aValue) {
        param7 = aValue;
    }

    public String getparam8() {
        if (param8 == null || param8.equals("")) {
            return param8;
        } else {
            return param8;
        }
    }

    public void setparam8(String aValue) {
        param8 = aValue;
    }

    public String getparam9() {
        if (param9 == null || param9.equals("")) {
            return param9;
        } else {
            return param9;
        }
    }

    public void setparam9(String aValue) {
        param9 = aValue;
    }

    public String getparam10() {
        if (param10 == null || param10.equals("")) {
            return param10;
        } else {
            return param10;
        }
    }

    public void setparam10(String aValue) {
        param10 = aValue;
    }

    /**
     * Returns the remark text unchanged.
     */
    public String getremark() {
        if (remark == null || remark.equals("")) {
            return remark;
        } else {
            return remark;
        }
    }

    /**
     * Stored exactly as passed.
     */
    public void setremark(String aValue) {
        remark = aValue;
    }

    /**
     * Copies all thirty fields from aSchema through its getters. Strings are shared references,
     * which is harmless because String is immutable. mErrors is not copied, so this object keeps
     * its own error list. A null aSchema throws NullPointerException at the first getter call.
     */
    public void setSchema(TaskMainSchema aSchema) {
        this.taskid = aSchema.gettaskid();
        this.taskname = aSchema.gettaskname();
        this.tasktype = aSchema.gettasktype();
        this.status = aSchema.getstatus();
        this.prop = aSchema.getprop();
        this.scheduletype = aSchema.getscheduletype();
        this.startdate = aSchema.getstartdate();
        this.starttime = aSchema.getstarttime();
        this.runtimes = aSchema.getruntimes();
        this.laststatus = aSchema.getlaststatus();
        this.lasttime = aSchema.getlasttime();
        this.nexttime = aSchema.getnexttime();
        this.behavior = aSchema.getbehavior();
        this.periods = aSchema.getperiods();
        this.multiple = aSchema.getmultiple();
        this.offset = aSchema.getoffset();
        this.invalidation = aSchema.getinvalidation();
        this.param1 = aSchema.getparam1();
        this.param2 = aSchema.getparam2();
        this.param3 = aSchema.getparam3();
        this.param4 = aSchema.getparam4();
        this.param5 = aSchema.getparam5();
        this.param6 = aSchema.getparam6();
        this.param7 = aSchema.getparam7();
        this.param8 = aSchema.getparam8();
        this.param9 = aSchema.getparam9();
        this.param10 = aSchema.getparam10();
        this.remark = aSchema.getremark();
        this.timetag = aSchema.gettimetag();
        this.deltag = aSchema.getdeletag();
    }

    /**
     * Reads the row the cursor is on by column name, so the cursor must already be on a row, for
     * example after rs.next() returned true. Number columns use getLong or getInt, which give 0
     * for SQL NULL. Non-null string columns are trimmed, and null ones stay null.
     */
    public boolean setSchema(ResultSet rs, int i) {
        try {
            this.taskid = rs.getLong("taskid");
            // Each string column is fetched once to test for null and again to store it. A CHAR
            // value padded as "abc   " ends up stored as "abc".
            if (rs.getString("taskname") == null) {
                this.taskname = rs.getString("taskname");
            } else {
                this.taskname = rs.getString("taskname").trim();
            }
            this.tasktype = rs.getInt("tasktype");
            this.status = rs.getInt("status");
            if (rs.getString("prop") == null) {
                this.prop = rs.getString("prop");
            } else {
                this.prop = rs.getString("prop").trim();
            }
            this.scheduletype = rs.getInt("scheduletype");
            if (rs.getString("startdate") == null) {
                this.startdate = rs.getString("startdate");
            } else {
                this.startdate = rs.getString("startdate").trim();
            }
            if (rs.getString("starttime") == null) {
                this.starttime = rs.getString("starttime");
            } else {
                this.starttime = rs.getString("starttime").trim();
            }
            this.runtimes = rs.getInt("runtimes");
            this.laststatus = rs.getInt("laststatus");
            if (rs.getString("lasttime") == null) {
                this.lasttime = rs.getString("lasttime");
            } else {
                this.lasttime = rs.getString("lasttime").trim();
            }
            if (rs.getString("nexttime") == null) {
                this.nexttime = rs.getString("nexttime");
            } else {
                this.nexttime = rs.getString("nexttime").trim();
            }
            if (rs.getString("behavior") == null) {
                this.behavior = rs.getString("behavior");
            } else {
                this.behavior = rs.getString("behavior").trim();
            }
            this.periods = rs.getInt("periods");
            this.multiple = rs.getInt("multiple");
            this.offset = rs.getInt("offset");
            if (rs.getString("invalidation") == null) {
                this.invalidation = rs.getString("invalidation");
            } else {
                this.invalidation = rs.getString("invalidation").trim();
            }
            if (rs.getString("param1") == null) {
                this.param1 = rs.getString("param1");
            } else {
                this.param1 = rs.getString("param1").trim();
            }
            if (rs.getString("param2") == null) {
                this.param2 = rs.getString("param2");
            } else {
                this.param2 = rs.getString("param2").trim();
            }
            if (rs.getString("param3") == null) {
                this.param3 = rs.getString("param3");
            } else {
                this.param3 = rs.getString("param3").trim();
            }
            if (rs.getString("param4") == null) {
                this.param4 = rs.getString("param4");
            } else {
                this.param4 = rs.getString("param4").trim();
            }
            if (rs.getString("param5") == null) {
                this.param5 = rs.getString("param5");
            } else {
                this.param5 = rs.getString("param5").trim();
            }
            if (rs.getString("param6") == null) {
                this.param6 = rs.getString("param6");
            } else {
                this.param6 = rs.getString("param6").trim();
            }
            if (rs.getString("param7") == null) {
                this.param7 = rs.getString("param7");
            } else {
                this.param7 = rs.getString("param7").trim();
            }
            if (rs.getString("param8") == null) {
                this.param8 = rs.getString("param8");
            } else {
                this.param8 = rs.getString("param8").trim();
            }
            if (rs.getString("param9") == null) {
                this.param9 = rs.getString("param9");
            } else {
                this.param9 = rs.getString("param9").trim();
            }
            if (rs.getString("param10") == null) {
                this.param10 = rs.getString("param10");
            } else {
                this.param10 = rs.getString("param10").trim();
            }
            if (rs.getString("remark") == null) {
                this.remark = rs.getString("remark");
            } else {
                this.remark = rs.getString("remark").trim();
            }
            this.timetag = rs.getLong("timetag");
            this.deltag = rs.getInt("deltag");
        } catch (SQLException sqle) {
            // The error records this class and method by name and the exception text, then goes
            // into mErrors, and the caller sees false.
            CError tError = new CError();
            tError.moduleName = "TaskMainSchema";
            tError.functionName = "setSchema";
            tError.errorMessage = sqle.toString();
            mErrors.addOneError(tError);
            return false;
        }
        // Reached only when all thirty columns were read without an SQLException.
        return true;
    }

    /**
     * Builds a fresh instance and fills it through setSchema(this). Later changes to either
     * object's fields do not affect the other, and the copy starts with an empty mErrors.
     */
    public TaskMainSchema getSchema() {
        TaskMainSchema aSchema = new TaskMainSchema();
        aSchema.setSchema(this);
        return aSchema;
    }

    /**
     * Creates a TaskMainDB and passes this record to it through its setSchema.
     */
    public TaskMainDB getDB() {
        TaskMainDB aDB = new TaskMainDB();
        aDB.setSchema(this);
        return aDB;
    }

    /**
     * Joins all thirty fields in getFieldName index order with '|' between them, which gives 29
     * separators. Numbers go through ChgData.chgData. Strings go through StrTool.unicodeToGBK and
     * then StrTool.cTrim. decode reads this layout back, so both methods must keep the same field
     * order. String values should not hold '|' themselves, since decode splits on that character.
     */
    public String encode() {
        String strReturn = "";
        strReturn = ChgData.chgData(taskid) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(taskname)) + "|"
                + ChgData.chgData(tasktype) + "|"
                + ChgData.chgData(status) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(prop)) + "|"
                + ChgData.chgData(scheduletype) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(startdate)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(starttime)) + "|"
                + ChgData.chgData(runtimes) + "|"
                + ChgData.chgData(laststatus) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(lasttime)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(nexttime)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(behavior)) + "|"
                + ChgData.chgData(periods) + "|"
                + ChgData.chgData(multiple) + "|"
                + ChgData.chgData(offset) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(invalidation)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param1)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param2)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param3)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param4)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param5)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param6)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param7)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param8)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param9)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(param10)) + "|"
                + StrTool.cTrim(StrTool.unicodeToGBK(remark)) + "|"
                + ChgData.chgData(timetag) + "|"
                + ChgData.chgData(deltag);
        // The line has no trailing separator; deltag is the last piece.
        return strReturn;
    }

    /**
     * Reads the fields back from a line in encode's layout, counting positions from 1, so position
     * n holds the field at index n-1: taskid is at 1 and deltag at 30. Numeric pieces pass through
     * ChgData.chgNumericStr before parsing. String pieces are cut from the whole message after
     * StrTool.GBKToUnicode converts it, and that conversion runs again for each string field.
     */
    public boolean decode(String strMessage) {
        try {
            // Numeric pieces are cut from the raw message, not the converted one, then parsed; a
            // long is needed here because taskid is a long.
            taskid = new Long(ChgData.chgNumericStr(StrTool.getStr(strMessage, 1, "|")))
                    .longValue();
            taskname = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 2, "|");
            tasktype = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 3, "|")))
                    .intValue();
            status = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 4, "|")))
                    .intValue();
            prop = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 5, "|");
            scheduletype = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 6, "|")))
                    .intValue();
            startdate = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 7, "|");
            starttime = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 8, "|");
            runtimes = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 9, "|")))
                    .intValue();
            laststatus = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 10, "|")))
                    .intValue();
            lasttime = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 11, "|");
            nexttime = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 12, "|");
            behavior = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 13, "|");
            periods = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 14, "|")))
                    .intValue();
            multiple = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 15, "|")))
                    .intValue();
            offset = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 16, "|")))
                    .intValue();
            invalidation = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 17, "|");
            param1 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 18, "|");
            param2 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 19, "|");
            param3 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 20, "|");
            param4 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 21, "|");
            param5 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 22, "|");
            param6 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 23, "|");
            param7 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 24, "|");
            param8 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 25, "|");
            param9 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 26, "|");
            param10 = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 27, "|");
            remark = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 28, "|");
            // timetag is the second long in the layout and sits at position 29, just before
            // deltag.
            timetag = new Long(ChgData.chgNumericStr(StrTool.getStr(strMessage, 29, "|")))
                    .longValue();
            deltag = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 30, "|")))
                    .intValue();
        } catch (NumberFormatException e) {
            // The error is recorded under the decode function name, with the exception text,
            // before false is returned.
            CError tError = new CError();
            tError.moduleName = "TaskMainSchema";
            tError.functionName = "decode";
            tError.errorMessage = e.toString();
            mErrors.addOneError(tError);
            return false;
        }
        return true;
    }

    // @Method
    public String getV(String strFieldName) {
        // Finds the named field among the thirty and converts its value with String.valueOf and
        // then StrTool.GBKToUnicode. For a null string field, String.valueOf produces the text
        // "null" before the conversion. A null name throws NullPointerException at the first
        // equals call.
        String strReturn = "";
        // Every test runs even after a match. Because the names are distinct, at most one branch
        // assigns strReturn.
        if (strFieldName.equals("taskid")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(taskid));
        }
        if (strFieldName.equals("taskname")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(taskname));
        }
        if (strFieldName.equals("tasktype")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(tasktype));
        }
        if (strFieldName.equals("status")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(status));
        }
        if (strFieldName.equals("prop")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(prop));
        }
        if (strFieldName.equals("scheduletype")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(scheduletype));
        }
        if (strFieldName.equals("startdate")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(startdate));
        }
        if (strFieldName.equals("starttime")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(starttime));
        }
        if (strFieldName.equals("runtimes")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(runtimes));
        }
        if (strFieldName.equals("laststatus")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(laststatus));
        }
        if (strFieldName.equals("lasttime")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(lasttime));
        }
        if (strFieldName.equals("nexttime")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(nexttime));
        }
        if (strFieldName.equals("behavior")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(behavior));
        }
        if (strFieldName.equals("periods")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(periods));
        }
        if (strFieldName.equals("multiple")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(multiple));
        }
        if (strFieldName.equals("offset")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(offset));
        }
        if (strFieldName.equals("invalidation")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(invalidation));
        }
        if (strFieldName.equals("param1")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param1));
        }
        if (strFieldName.equals("param2")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param2));
        }
        if (strFieldName.equals("param3")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param3));
        }
        if (strFieldName.equals("param4")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param4));
        }
        if (strFieldName.equals("param5")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param5));
        }
        if (strFieldName.equals("param6")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param6));
        }
        if (strFieldName.equals("param7")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param7));
        }
        if (strFieldName.equals("param8")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param8));
        }
        if (strFieldName.equals("param9")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param9));
        }
        if (strFieldName.equals("param10")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(param10));
        }
        if (strFieldName.equals("remark")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(remark));
        }
        if (strFieldName.equals("timetag")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(timetag));
        }
        if (strFieldName.equals("deltag")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(deltag));
        }
        // An unknown name leaves strReturn empty, and so does a field whose converted value is
        // empty, such as taskname set to "". Both cases are returned as the text "null".
        if (strReturn.equals("")) {
            strReturn = "null";
        }
        return strReturn;
    }

    // @Method
    public String getV(int nFieldIndex) {
        // Index form of getV, using the 0 to 29 order of getFieldName. Numbers are converted with
        // String.valueOf only. Strings are passed straight to StrTool.GBKToUnicode without
        // String.valueOf first. With taskid 7, getV(0) returns "7".
        String strFieldValue = "";
        switch (nFieldIndex) {
            case 0:
                strFieldValue = String.valueOf(taskid);
                break;
            case 1:
                strFieldValue = StrTool.GBKToUnicode(taskname);
                break;
            case 2:
                strFieldValue = String.valueOf(tasktype);
                break;
            case 3:
                strFieldValue = String.valueOf(status);
                break;
            case 4:
                strFieldValue = StrTool.GBKToUnicode(prop);
                break;
            case 5:
                strFieldValue = String.valueOf(scheduletype);
                break;
            case 6:
                strFieldValue = StrTool.GBKToUnicode(startdate);
                break;
            case 7:
                strFieldValue = StrTool.GBKToUnicode(starttime);
                break;
            case 8:
                strFieldValue = String.valueOf(runtimes);
                break;
            case 9:
                strFieldValue = String.valueOf(laststatus);
                break;
            case 10:
                strFieldValue = StrTool.GBKToUnicode(lasttime);
                break;
            case 11:
                strFieldValue = StrTool.GBKToUnicode(nexttime);
                break;
            case 12:
                strFieldValue = StrTool.GBKToUnicode(behavior);
                break;
            case 13:
                strFieldValue = String.valueOf(periods);
                break;
            case 14:
                strFieldValue = String.valueOf(multiple);
                break;
            case 15:
                strFieldValue = String.valueOf(offset);
                break;
            case 16:
                strFieldValue = StrTool.GBKToUnicode(invalidation);
                break;
            case 17:
                strFieldValue = StrTool.GBKToUnicode(param1);
                break;
            case 18:
                strFieldValue = StrTool.GBKToUnicode(param2);
                break;
            case 19:
                strFieldValue = StrTool.GBKToUnicode(param3);
                break;
            case 20:
                strFieldValue = StrTool.GBKToUnicode(param4);
                break;
            case 21:
                strFieldValue = StrTool.GBKToUnicode(param5);
                break;
            case 22:
                strFieldValue = StrTool.GBKToUnicode(param6);
                break;
            case 23:
                strFieldValue = StrTool.GBKToUnicode(param7);
                break;
            case 24:
                strFieldValue = StrTool.GBKToUnicode(param8);
                break;
            case 25:
                strFieldValue = StrTool.GBKToUnicode(param9);
                break;
            case 26:
                strFieldValue = StrTool.GBKToUnicode(param10);
                break;
            case 27:
                strFieldValue = StrTool.GBKToUnicode(remark);
                break;
            case 28:
                strFieldValue = String.valueOf(timetag);
                break;
            case 29:
                strFieldValue = String.valueOf(deltag);
                break;
            // A negative index or one of 30 or more lands here.
            default:
                strFieldValue = "";
                break;
        }

        // An empty value, whether from the default branch or an empty string field, is returned as
        // "null", as in the name-based getV.
        if (strFieldValue.equals("")) {
            strFieldValue = "null";
        }
        return strFieldValue;
    }

    // @Method
    public String getFieldName(int nFieldIndex) {
        // Maps an index to its column name and is the inverse of getFieldIndex. An index outside 0
        // to 29 gives "", not "null" as getV does.
        String strFieldName = "";
        switch (nFieldIndex) {
            case 0:
                strFieldName = "taskid";
                break;
            case 1:
                strFieldName = "taskname";
                break;
            case 2:
                strFieldName = "tasktype";
                break;
            case 3:
                strFieldName = "status";
                break;
            case 4:
                strFieldName = "prop";
                break;
            case 5:
                strFieldName = "scheduletype";
                break;
            case 6:
                strFieldName = "startdate";
                break;
            case 7:
                strFieldName = "starttime";
                break;
            case 8:
                strFieldName = "runtimes";
                break;
            case 9:
                strFieldName = "laststatus";
                break;
            case 10:
                strFieldName = "lasttime";
                break;
            case 11:
                strFieldName = "nexttime";
                break;
            case 12:
                strFieldName = "behavior";
                break;
            case 13:
                strFieldName = "periods";
                break;
            case 14:
                strFieldName = "multiple";
                break;
            case 15:
                strFieldName = "offset";
                break;
            case 16:
                strFieldName = "invalidation";
                break;
            case 17:
                strFieldName = "param1";
                break;
            case 18:
                strFieldName = "param2";
                break;
            case 19:
                strFieldName = "param3";
                break;
            case 20:
                strFieldName = "param4";
                break;
            case 21:
                strFieldName = "param5";
                break;
            case 22:
                strFieldName = "param6";
                break;
            case 23:
                strFieldName = "param7";
                break;
            case 24:
                strFieldName = "param8";
                break;
            case 25:
                strFieldName = "param9";
                break;
            case 26:
                strFieldName = "param10";
                break;
            case 27:
                strFieldName = "remark";
                break;
            case 28:
                strFieldName = "timetag";
                break;
            case 29:
                strFieldName = "deltag";
                break;
            default:
                strFieldName = "";
                break;
        }
        return strFieldName;
    }

    // @Method
    public int getFieldIndex(String strFieldName) {
        // Matching is exact and case-sensitive, so "TaskId" returns -1. A null name throws
        // NullPointerException.
        if (strFieldName.equals("taskid")) {
            return 0;
        }
        if (strFieldName.equals("taskname")) {
            return 1;
        }
        if (strFieldName.equals("tasktype")) {
            return 2;
        }
        if (strFieldName.equals("status")) {
            return 3;
        }
        if (strFieldName.equals("prop")) {
            return 4;
        }
        if (strFieldName.equals("scheduletype")) {
            return 5;
        }
        if (strFieldName.equals("startdate")) {
            return 6;
        }
        if (strFieldName.equals("starttime")) {
            return 7;
        }
        if (strFieldName.equals("runtimes")) {
            return 8;
        }
        if (strFieldName.equals("laststatus")) {
            return 9;
        }
        if (strFieldName.equals("lasttime")) {
            return 10;
        }
        if (strFieldName.equals("nexttime")) {
            return 11;
        }
        if (strFieldName.equals("behavior")) {
            return 12;
        }
        if (strFieldName.equals("periods")) {
            return 13;
        }
        if (strFieldName.equals("multiple")) {
            return 14;
        }
        if (strFieldName.equals("offset")) {
            return 15;
        }
        if (strFieldName.equals("invalidation")) {
            return 16;
        }
        if (strFieldName.equals("param1")) {
            return 17;
        }
        if (strFieldName.equals("param2")) {
            return 18;
        }
        if (strFieldName.equals("param3")) {
            return 19;
        }
        if (strFieldName.equals("param4")) {
            return 20;
        }
        if (strFieldName.equals("param5")) {
            return 21;
        }
        if (strFieldName.equals("param6")) {
            return 22;
        }
        if (strFieldName.equals("param7")) {
            return 23;
        }
        if (strFieldName.equals("param8")) {
            return 24;
        }
        if (strFieldName.equals("param9")) {
            return 25;
        }
        if (strFieldName.equals("param10")) {
            return 26;
        }
        if (strFieldName.equals("remark")) {
            return 27;
        }
        if (strFieldName.equals("timetag")) {
            return 28;
        }
        if (strFieldName.equals("deltag")) {
            return 29;
        }
        // Reached for any name not among the thirty columns; callers should treat -1 as "no such
        // field".
        return -1;
    }

    // @Method
    public int getFieldCount() {
        // FIELDNUM is 30, one more than the highest valid index, 29.
        return FIELDNUM;
    }

    // @Method
    public int getFieldType(String strFieldName) {
        // Returns 3 for every int or long field, 0 for every String field, and -1 for an unknown
        // name. For example, "offset" gives 3 and "remark" gives 0.
        if (strFieldName.equals("taskid")) {
            return 3;
        }
        if (strFieldName.equals("taskname")) {
            return 0;
        }
        if (strFieldName.equals("tasktype")) {
            return 3;
        }
        if (strFieldName.equals("status")) {
            return 3;
        }
        if (strFieldName.equals("prop")) {
            return 0;
        }
        if (strFieldName.equals("scheduletype")) {
            return 3;
        }
        if (strFieldName.equals("startdate")) {
            return 0;
        }
        if (strFieldName.equals("starttime")) {
            return 0;
        }
        if (strFieldName.equals("runtimes")) {
            return 3;
        }
        if (strFieldName.equals("laststatus")) {
            return 3;
        }
        if (strFieldName.equals("lasttime")) {
            return 0;
        }
        if (strFieldName.equals("nexttime")) {
            return 0;
        }
        if (strFieldName.equals("behavior")) {
            return 0;
        }
        if (strFieldName.equals("periods")) {
            return 3;
        }
        if (strFieldName.equals("multiple")) {
            return 3;
        }
        if (strFieldName.equals("offset")) {
            return 3;
        }
        if (strFieldName.equals("invalidation")) {
            return 0;
        }
        if (strFieldName.equals("param1")) {
            return 0;
        }
        if (strFieldName.equals("param2")) {
            return 0;
        }
        if (strFieldName.equals("param3")) {
            return 0;
        }
        if (strFieldName.equals("param4")) {
            return 0;
        }
        if (strFieldName.equals("param5")) {
            return 0;
        }
        if (strFieldName.equals("param6")) {
            return 0;
        }
        if (strFieldName.equals("param7")) {
            return 0;
        }
        if (strFieldName.equals("param8")) {
            return 0;
        }
        if (strFieldName.equals("param9")) {
            return 0;
        }
        if (strFieldName.equals("param10")) {
            return 0;
        }
        if (strFieldName.equals("remark")) {
            return 0;
        }
        if (strFieldName.equals("timetag")) {
            return 3;
        }
        if (strFieldName.equals("deltag")) {
            return 3;
        }
        return -1;
    }

    // @Method
    public int getFieldType(int nFieldIndex) {
        // Gives the same codes by index and must stay in step with the name form and with
        // getFieldName. For example, index 28 is timetag and gives 3, and index 27 is remark and
        // gives 0.
        int nFieldType = -1;
        switch (nFieldIndex) {
            case 0:
                nFieldType = 3;
                break;
            case 1:
                nFieldType = 0;
                break;
            case 2:
                nFieldType = 3;
                break;
            case 3:
                nFieldType = 3;
                break;
            case 4:
                nFieldType = 0;
                break;
            case 5:
                nFieldType = 3;
                break;
            case 6:
                nFieldType = 0;
                break;
            case 7:
                nFieldType = 0;
                break;
            case 8:
                nFieldType = 3;
                break;
            case 9:
                nFieldType = 3;
                break;
            case 10:
                nFieldType = 0;
                break;
            case 11:
                nFieldType = 0;
                break;
            case 12:
                nFieldType = 0;
                break;
            case 13:
                nFieldType = 3;
                break;
            case 14:
                nFieldType = 3;
                break;
            case 15:
                nFieldType = 3;
                break;
            case 16:
                nFieldType = 0;
                break;
            case 17:
                nFieldType = 0;
                break;
            case 18:
                nFieldType = 0;
                break;
            case 19:
                nFieldType = 0;
                break;
            case 20:
                nFieldType = 0;
                break;
            case 21:
                nFieldType = 0;
                break;
            case 22:
                nFieldType = 0;
                break;
            case 23:
                nFieldType = 0;
                break;
            case 24:
                nFieldType = 0;
                break;
            case 25:
                nFieldType = 0;
                break;
            case 26:
                nFieldType = 0;
                break;
            case 27:
                nFieldType = 0;
                break;
            case 28:
                nFieldType = 3;
                break;
            case 29:
                nFieldType = 3;
                break;
            default:
                nFieldType = -1;
                break;
        }
        return nFieldType;
    }

    // @Method
    public boolean setV(String strFieldName, String strFieldValue) {
        // Returns false only when StrTool.cTrim leaves the name empty. A name that is not blank
        // but unknown still returns true with nothing changed.
        if (StrTool.cTrim(strFieldName).equals("")) {
            return false;
        }
        // For number fields, a null or empty value leaves the field as it was. For string fields
        // it sets the field to null, so setV("remark", "") clears remark while setV("runtimes",
        // "") keeps runtimes.
        if (strFieldName.equals("taskid")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                // The value is parsed untrimmed, so "42" sets 42 but " 42" throws
                // NumberFormatException instead of returning false.
                taskid = (new Long(strFieldValue)).longValue();
            }
        }
        if (strFieldName.equals("taskname")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                // Non-empty string values are trimmed, so "  job  " is stored as "job". A value of
                // only spaces becomes "", not null, because the emptiness test runs before the
                // trim.
                taskname = strFieldValue.trim();
            } else {
                taskname = null;
            }
        }
        if (strFieldName.equals("tasktype")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                tasktype = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("status")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                status = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("prop")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                prop = strFieldValue.trim();
            } else {
                prop = null;
            }
        }
        if (strFieldName.equals("scheduletype")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                scheduletype = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("startdate")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                startdate = strFieldValue.trim();
            } else {
                startdate = null;
            }
        }
        if (strFieldName.equals("starttime")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                starttime = strFieldValue.trim();
            } else {
                starttime = null;
            }
        }
        if (strFieldName.equals("runtimes")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                runtimes = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("laststatus")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                laststatus = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("lasttime")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                lasttime = strFieldValue.trim();
            } else {
                lasttime = null;
            }
        }
        if (strFieldName.equals("nexttime")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                nexttime = strFieldValue.trim();
            } else {
                nexttime = null;
            }
        }
        if (strFieldName.equals("behavior")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                behavior = strFieldValue.trim();
            } else {
                behavior = null;
            }
        }
        if (strFieldName.equals("periods")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                periods = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("multiple")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                multiple = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("offset")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                offset = (new Integer(strFieldValue)).intValue();
            }
        }
        if (strFieldName.equals("invalidation")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                invalidation = strFieldValue.trim();
            } else {
                invalidation = null;
            }
        }
        if (strFieldName.equals("param1")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param1 = strFieldValue.trim();
            } else {
                param1 = null;
            }
        }
        if (strFieldName.equals("param2")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param2 = strFieldValue.trim();
            } else {
                param2 = null;
            }
        }
        if (strFieldName.equals("param3")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param3 = strFieldValue.trim();
            } else {
                param3 = null;
            }
        }
        if (strFieldName.equals("param4")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param4 = strFieldValue.trim();
            } else {
                param4 = null;
            }
        }
        if (strFieldName.equals("param5")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param5 = strFieldValue.trim();
            } else {
                param5 = null;
            }
        }
        if (strFieldName.equals("param6")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param6 = strFieldValue.trim();
            } else {
                param6 = null;
            }
        }
        if (strFieldName.equals("param7")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param7 = strFieldValue.trim();
            } else {
                param7 = null;
            }
        }
        if (strFieldName.equals("param8")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param8 = strFieldValue.trim();
            } else {
                param8 = null;
            }
        }
        if (strFieldName.equals("param9")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param9 = strFieldValue.trim();
            } else {
                param9 = null;
            }
        }
        if (strFieldName.equals("param10")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                param10 = strFieldValue.trim();
            } else {
                param10 = null;
            }
        }
        if (strFieldName.equals("remark")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                remark = strFieldValue.trim();
            } else {
                remark = null;
            }
        }
        if (strFieldName.equals("timetag")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                timetag = (new Long(strFieldValue)).longValue();
            }
        }
        if (strFieldName.equals("deltag")) {
            if (strFieldValue != null && !strFieldValue.equals("")) {
                deltag = (new Integer(strFieldValue)).intValue();
            }
        }
        // true here means only that the name was not blank. It does not mean any field changed.
        return true;
    }

    // @Method
    public boolean equals(Object otherObject) {
        // Compares all thirty fields: numbers with == and strings through the null-safe strEq. The
        // getClass test means a subclass instance never equals a TaskMainSchema. mErrors takes no
        // part in the comparison.
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        if (getClass() != otherObject.getClass()) {
            return false;
        }
        TaskMainSchema other = (TaskMainSchema) otherObject;
        // The first mismatch ends the check. For example, two records that differ only in param7,
        // null against "", are not equal.
        return (taskid == other.gettaskid() && strEq(taskname, other.gettaskname())
                && tasktype == other.gettasktype()
                && status == other.getstatus()
                && strEq(prop, other.getprop())
                && scheduletype == other.getscheduletype()
                && strEq(startdate, other.getstartdate())
                && strEq(starttime, other.getstarttime())
                && runtimes == other.getruntimes()
                && laststatus == other.getlaststatus()
                && strEq(lasttime, other.getlasttime())
                && strEq(nexttime, other.getnexttime())
                && strEq(behavior, other.getbehavior())
                && periods == other.getperiods()
                && multiple == other.getmultiple()
                && offset == other.getoffset()
                && strEq(invalidation, other.getinvalidation())
                && strEq(param1, other.getparam1())
                && strEq(param2, other.getparam2())
                && strEq(param3, other.getparam3())
                && strEq(param4, other.getparam4())
                && strEq(param5, other.getparam5())
                && strEq(param6, other.getparam6())
                && strEq(param7, other.getparam7())
                && strEq(param8, other.getparam8())
                && strEq(param9, other.getparam9())
                && strEq(param10, other.getparam10())
                && strEq(remark, other.getremark())
                && timetag == other.gettimetag() && deltag == other.getdeletag());
    }

    /**
     * True when both strings are null or both hold equal text. null against "" gives false.
     */
    private static boolean strEq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Hashes taskid alone. Records that are equal always share taskid and therefore share a
        // hash; records with the same taskid but other differences simply collide.
        return Long.hashCode(taskid);
    }

    // @Field
    /** 任务类型: 数据库数据复制 */
    public static final int TASKTYPE_DBRepl = 0;

    /** 任务类型: 数据库备份 */
    public static final int TASKTYPE_BackupDB = 100;

    /** 任务类型: 导出CC日志 */
    public static final int TASKTYPE_ExpCCLog = 200;

    /** 任务类型: 电源控制 */
    public static final int TASKTYPE_PowerOP = 300;

    /** 任务类型: 固件升级 */
    public static final int TASKTYPE_FirmUpgd = 400;

    /** 任务类型: 备份设备配置 */
    public static final int TASKTYPE_BkDevCfg = 500;

    /** 任务类型: 导出设备日志 */
    public static final int TASKTYPE_ExpDevLog = 600;

    /** 任务类型: 导出会话历史 */
    public static final int TASKTYPE_ExpSessHis = 700;

    /**
     * Valid indices for getV(int), getFieldName and getFieldType(int) run from 0 to FIELDNUM-1,
     * and decode reads positions 1 to FIELDNUM.
     */
    public static final int FIELDNUM = 30;

    /**
     * Static, so one array serves every instance. It is filled only when the constructor runs.
     */
    private static String[] PK;

    // @Constructor
    public TaskMainSchema() {
        // Each construction builds a new one-element array and swaps it into the shared PK. Later
        // getPK calls on any instance see that array, holding "taskid".
        String[] pk = new String[1];
        pk[0] = "taskid";
        PK = pk;
    }

    private FDate fDate = new FDate(); // 处理日期

    /**
     * A list per instance to which setSchema(ResultSet,int) and decode add a CError before
     * returning false. Nothing in this class clears it, so entries build up across calls on the
     * same object.
     */
    public CErrors mErrors = new CErrors(); // 错误信息

}
// end of class
