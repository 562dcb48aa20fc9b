/*
 * Holds one device log record of nine columns and moves it between several forms: typed fields set
 * one by one, a row read from a JDBC ResultSet, a pipe-separated string, and string access keyed
 * by column name or index. The index order 0 to 8 (Inserttime, Deviceid, Portid, Datetime,
 * Devicelogtime, Logstring, Syncflag, Serverid, Deviceip) is shared by getV(int), getFieldName,
 * getFieldIndex, getFieldType(int), encode and decode (positions 1 to 9). setSchema(ResultSet) and
 * decode do not throw on the failures they catch; they record them in mErrors and return false.
 * getSchema and getDB hand out a fresh copy or a DevicelogDB loaded from this record.
 */
package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.db.DevicelogDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.ChgData;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

/**
 * <p>日志设备表</p>
 */
public class DevicelogSchema implements Schema {
    /** 日志时间 */
    private long   inserttime;
    /** 日志所属设备id */
    private String deviceid;
    /** 串口 */
    private String portid;
    /** 日志日期 */
    private String datetime;
    /** 日志时间 */
    private String devicelogtime;
    /** 日志内容 */
    private String logstring;
    /** 设备ip */
    private String deviceIP;
    /** 同步标志 */
    private int    syncflag;
    /** 服务器ID */
    private String serverid;
    /**
     * Must equal the number of index cases (0 to 8) in the switch methods, since getFieldCount
     * returns it and callers walking indices 0 to FIELDNUM-1 expect to reach every column.
     */
    public static final int FIELDNUM = 9; // 数据库表的字段个数
    /**
     * Static, so one array is shared by all instances; every constructor call replaces it with a
     * new empty array, which makes getPK report no key columns.
     */
    private static String[] pk; // 主键

    private FDate fDate = new FDate();

    /**
     * Public and only appended to here: each failed setSchema(ResultSet) or decode adds one
     * CError. Nothing in this class clears it, so errors from several calls pile up on the same
     * instance.
     */
    public CErrors mErrors=new CErrors();       // 错误信息

    public DevicelogSchema() {
        pk = new String[0];
    }

    public String[] getPK() {
        return pk;
    }

    public int getSyncflag() {
        return syncflag;
    }

    public void setSyncflag(int syncflag) {
        this.syncflag = syncflag;
    }

    public String getServerID() {
        return serverid;
    }

    public void setServerID(String serverid) {
        this.serverid = serverid;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    /**
     * Null or "" leaves the previous inserttime untouched; "12345" stores 12345, while a
     * non-numeric string throws NumberFormatException out of new Long.
     */
    public void setInserttime(String inserttime) {
        if (inserttime != null && !inserttime.equals("")) {
            this.inserttime = new Long(inserttime);
        }
    }

    /**
     * Returns the stored value as is, null included; the same holds for the other string getters
     * below.
     */
    public String getDeviceid() {
        if (deviceid != null && !deviceid.equals("")) {
        }
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getPortid() {
        if (portid != null && !portid.equals("")) {
        }
        return portid;
    }

    public void setPortid(String portid) {
        this.portid = portid;
    }

    public String getDatetime() {
        if (datetime != null && !datetime.equals("")) {
        }
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDevicelogtime() {
        if (devicelogtime != null && !devicelogtime.equals("")) {
        }
        return devicelogtime;
    }

    public void setDevicelogtime(String devicelogtime) {
        this.devicelogtime = devicelogtime;
    }

    public String getLogstring() {
        if (logstring != null && !logstring.equals("")) {
        }
        return logstring;
    }

    public void setLogstring(String logstring) {
        this.logstring = logstring;
    }

    /**
     * Copies all nine fields from the given record, so afterwards equals on the two is true. A
     * null argument throws NullPointerException at the first getter call, before any field
     * changes.
     */
    public void setSchema(DevicelogSchema aDevicelogSchema) {
        this.inserttime = aDevicelogSchema.getInserttime();
        this.deviceid = aDevicelogSchema.getDeviceid();
        this.portid = aDevicelogSchema.getPortid();
        this.datetime = aDevicelogSchema.getDatetime();
        this.devicelogtime = aDevicelogSchema.getDevicelogtime();
        this.logstring = aDevicelogSchema.getLogstring();

        try {
            this.deviceIP = aDevicelogSchema.getDeviceIP();
        } catch (Exception ex) {
        }

        try {
            this.syncflag = aDevicelogSchema.getSyncflag();
        } catch (Exception ex) {
        }

        try {
            this.serverid = aDevicelogSchema.getServerID();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads columns by label. Deviceid to Logstring keep SQL NULL as null and are trimmed
     * otherwise; a missing column among these throws SQLException and ends the whole read.
     */
    public boolean setSchema(ResultSet rs) {
        try {
            // Per JDBC, getLong returns 0 when the column is SQL NULL, so a null Inserttime
            // becomes 0 rather than an error.
            this.inserttime = rs.getLong("Inserttime");
            if (rs.getString("Deviceid") == null) {
                this.deviceid = rs.getString("Deviceid");
            } else {
                this.deviceid = rs.getString("Deviceid").trim();
            }
            if (rs.getString("Portid") == null) {
                this.portid = rs.getString("Portid");
            } else {
                this.portid = rs.getString("Portid").trim();
            }
            if (rs.getString("Datetime") == null) {
                this.datetime = rs.getString("Datetime");
            } else {
                this.datetime = rs.getString("Datetime").trim();
            }
            if (rs.getString("Devicelogtime") == null) {
                this.devicelogtime = rs.getString("Devicelogtime");
            } else {
                this.devicelogtime = rs.getString("Devicelogtime").trim();
            }
            if (rs.getString("Logstring") == null) {
                this.logstring = rs.getString("Logstring");
            } else {
                this.logstring = rs.getString("Logstring").trim();
            }
            // The last three columns each sit in their own catch-all block, so a missing column or
            // a NULL value, whose trim throws NullPointerException, turns into "" for serverid or
            // deviceIP and 0 for syncflag instead of failing the row.
            try {
                this.serverid = rs.getString("serverid").trim();
            } catch (Exception ex1) {
                this.serverid = "";
            }
            try {
                this.deviceIP = rs.getString("deviceip").trim();
            } catch (Exception ex1) {
                this.deviceIP = "";
            }
            try {
                this.syncflag = rs.getInt("syncflag");
            } catch (Exception ex1) {
                this.syncflag = 0;
            }
        } catch (SQLException sqle) {
            // Fields assigned before the failing column keep their new values and later ones keep
            // their old ones; for example, if Portid is missing, inserttime and deviceid are
            // already replaced but datetime is not.
            CError cError=new CError();
            cError.moduleName="DevicelogSchema";
            cError.functionName="setSchema";
            cError.errorMessage=sqle.toString();
            this.mErrors.addOneError(cError);
            return false;
        }
        return true;
    }

    /**
     * Returns an independent copy filled through setSchema(this); the copy starts with its own
     * empty mErrors, so errors recorded here are not carried over.
     */
    public DevicelogSchema getSchema() {
        DevicelogSchema aDevicelogSchema = new DevicelogSchema();
        aDevicelogSchema.setSchema(this);
        return aDevicelogSchema;
    }

    /**
     * The returned DevicelogDB receives this record through its setSchema.
     */
    public DevicelogDB getDB() {
        DevicelogDB aDBOper = new DevicelogDB();
        aDBOper.setSchema(this);
        return aDBOper;
    }

    /**
     * Joins the nine values in index order with "|" between them, eight separators in all and none
     * after the last value. Each string field goes through unicodeToGBK and then cTrim.
     */
    public String encode() {
        String strReturn = "";
        strReturn = (new StringBuilder())
                .append(("" + ChgData.chgData(inserttime))).append("|").toString();
        strReturn = (new StringBuilder()).append(strReturn).
                append(StrTool.cTrim(StrTool.unicodeToGBK((deviceid)))).append("|").
                toString();
        strReturn =
                (new StringBuilder()).append(strReturn).
                append((StrTool.cTrim(StrTool.unicodeToGBK((portid))))).append("|").
                toString();
        strReturn =
                (new StringBuilder()).append(strReturn).
                append(StrTool.cTrim(StrTool.unicodeToGBK((datetime)))).append("|").
                toString();
        strReturn =
                (new StringBuilder()).append(strReturn).
                append(StrTool.cTrim(StrTool.unicodeToGBK((devicelogtime)))).append("|").
                toString();
        strReturn =
                (new StringBuilder()).append(strReturn).
                append(StrTool.cTrim(StrTool.unicodeToGBK((logstring)))).append("|").
                toString();
        // syncflag is an int, so it is turned to text with "" + before cTrim and gets no GBK
        // conversion; a flag of 1 adds "1|" here.
        strReturn = (new StringBuilder()).append(strReturn).append((StrTool.cTrim("" + syncflag))).append("|").toString();
        
        strReturn = (new StringBuilder()).append(strReturn).append(StrTool.cTrim(StrTool.unicodeToGBK((serverid)))).append("|").toString();
        
        // The last value has no trailing separator, which matches decode reading exactly nine
        // positions.
        strReturn = (new StringBuilder()).append(strReturn).append(StrTool.cTrim(StrTool.unicodeToGBK((deviceIP)))).toString();
        return strReturn;
    }

    /**
     * Reads positions 1 to 9 in the order encode writes them. inserttime is parsed from the raw
     * string through chgNumericStr, while every other field is taken from the
     * GBKToUnicode-converted string.
     */
    public boolean decode(String str) {
        try {
            this.inserttime = (new Long(ChgData.chgNumericStr((StrTool.
                    getStr(str, 1, "|"))))).longValue();
            this.deviceid = StrTool.getStr(StrTool.GBKToUnicode(str), 2, "|");
            this.portid = StrTool.getStr(StrTool.GBKToUnicode(str), 3, "|");
            this.datetime = StrTool.getStr(StrTool.GBKToUnicode(str), 4, "|");
            this.devicelogtime = StrTool.getStr(StrTool.GBKToUnicode(str), 5,
                                                "|");
            this.logstring = StrTool.getStr(StrTool.GBKToUnicode(str), 6, "|");
            // Non-numeric text here throws NumberFormatException. By then inserttime through
            // logstring are already replaced, while serverid and deviceIP keep their old values.
            this.syncflag =Integer.parseInt(StrTool.getStr(StrTool.GBKToUnicode(str), 7,
                    "|"));
            this.serverid = StrTool.getStr(StrTool.GBKToUnicode(str), 8, "|");
            this.deviceIP = StrTool.getStr(StrTool.GBKToUnicode(str), 9, "|");
            
        } catch (NumberFormatException ex) {
            // Only NumberFormatException is caught; any other runtime exception from the parsing
            // calls leaves decode without touching mErrors.
            CError cError=new CError();
            cError.moduleName="DevicelogSchema";
            cError.functionName="decode";
            cError.errorMessage=ex.toString();
            this.mErrors.addOneError(cError);
            return false;
        }
        return true;
    }

    /**
     * Name matching is exact and case-sensitive and uses the spellings from getFieldName, so
     * "Deviceip" matches but "deviceIP" does not. A null field is first turned into the text
     * "null" by String.valueOf.
     */
    public String getV(String strFieldName) {
        String strReturn = "";
        if (strFieldName.equals("Inserttime")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(inserttime));
        }
        if (strFieldName.equals("Deviceid")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(deviceid));
        }
        if (strFieldName.equals("Portid")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(portid));
        }
        if (strFieldName.equals("Datetime")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(datetime));
        }
        if (strFieldName.equals("Devicelogtime")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(devicelogtime));
        }
        if (strFieldName.equals("Logstring")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(logstring));
        }
        if (strFieldName.equals("Syncflag")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(syncflag));
        }
        
        if (strFieldName.equals("Serverid")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(serverid));
        }
        
        if (strFieldName.equals("Deviceip")) {
            strReturn = StrTool.GBKToUnicode(String.valueOf(deviceIP));
        }
        // An unknown name leaves strReturn as "", so it comes back as the text "null", the same as
        // a field whose converted text is empty.
        if (strReturn.equals("")) {
            strReturn = "null";
        }

        return strReturn;
    }

    /**
     * Index 0 is formatted with String.valueOf and skips the GBK conversion that the other cases
     * use. String fields are passed straight to GBKToUnicode, so a null field is handled however
     * StrTool handles it. Any index outside 0 to 8 yields "null".
     */
    public String getV(int nFieldIndex) {
        String strFieldValue = "";
        switch (nFieldIndex) {
        case 0:
            strFieldValue = String.valueOf(inserttime);
            break;
        case 1:
            strFieldValue = StrTool.GBKToUnicode(deviceid);
            break;
        case 2:
            strFieldValue = StrTool.GBKToUnicode(portid);
            break;
        case 3:
            strFieldValue = StrTool.GBKToUnicode(datetime);
            break;
        case 4:
            strFieldValue = StrTool.GBKToUnicode(devicelogtime);
            break;
        case 5:
            strFieldValue = StrTool.GBKToUnicode(logstring);
            break;
        case 6:
            strFieldValue = StrTool.GBKToUnicode(String.valueOf(syncflag));
            break;
        case 7:
            strFieldValue = StrTool.GBKToUnicode(serverid);
            break;
        case 8:
            strFieldValue = StrTool.GBKToUnicode(deviceIP);
            break;
        default:
            strFieldValue = "";
        }
        if (strFieldValue.equals("")) {
            strFieldValue = "null";
        }
        return strFieldValue;
    }

    /**
     * The inverse of getFieldIndex for 0 to 8; other indices give "", not null.
     */
    public String getFieldName(int nFieldIndex) {
        String strFieldName = "";
        switch (nFieldIndex) {
        case 0:
            strFieldName = "Inserttime";
            break;
        case 1:
            strFieldName = "Deviceid";
            break;
        case 2:
            strFieldName = "Portid";
            break;
        case 3:
            strFieldName = "Datetime";
            break;
        case 4:
            strFieldName = "Devicelogtime";
            break;
        case 5:
            strFieldName = "Logstring";
            break;
        case 6:
            strFieldName = "Syncflag";
            break;
        case 7:
            strFieldName = "Serverid";
            break;
        case 8:
            strFieldName = "Deviceip";
            break;
        default:
            strFieldName = "";
        }
        return strFieldName;
    }

    /**
     * Case-sensitive exact match, returning -1 for any other name. A null name throws
     * NullPointerException at the first equals call.
     */
    public int getFieldIndex(String strFieldName) {
        if (strFieldName.equals("Inserttime")) {
            return 0;
        }
        if (strFieldName.equals("Deviceid")) {
            return 1;
        }
        if (strFieldName.equals("Portid")) {
            return 2;
        }
        if (strFieldName.equals("Datetime")) {
            return 3;
        }
        if (strFieldName.equals("Devicelogtime")) {
            return 4;
        }
        if (strFieldName.equals("Logstring")) {
            return 5;
        }
        if (strFieldName.equals("Syncflag")) {
            return 6;
        }
        
        if (strFieldName.equals("Serverid")) {
            return 7;
        }
        
        if (strFieldName.equals("Deviceip")) {
            return 8;
        }
        return -1;
    }

    public int getFieldCount() {
        return FIELDNUM;
    }

    // field type codes: 3 = numeric, 0 = string
    public int getFieldType(String strFieldName) {
        // Inserttime and Syncflag are the only numeric columns; an unrecognised name gives -1.
        if (strFieldName.equals("Inserttime")) {
            return 3;
        }
        if (strFieldName.equals("Deviceid")) {
            return 0;
        }
        if (strFieldName.equals("Portid")) {
            return 0;
        }
        if (strFieldName.equals("Datetime")) {
            return 0;
        }
        if (strFieldName.equals("Devicelogtime")) {
            return 0;
        }
        if (strFieldName.equals("Logstring")) {
            return 0;
        }
        if (strFieldName.equals("Syncflag")) {
            return 3;
        }
        if (strFieldName.equals("Serverid")) {
            return 0;
        }
        if (strFieldName.equals("Deviceip")) {
            return 0;
        }
        return -1;
    }

    /**
     * Must agree with getFieldType(String) for the name getFieldName returns at the same index;
     * for example, index 6 maps to "Syncflag" and both methods give 3.
     */
    public int getFieldType(int nFieldIndex) {
        int nFieldType = -1;
        switch (nFieldIndex) {
        case 0:
            nFieldType = 3;
            break;
        case 1:
            nFieldType = 0;
            break;
        case 2:
            nFieldType = 0;
            break;
        case 3:
            nFieldType = 0;
            break;
        case 4:
            nFieldType = 0;
            break;
        case 5:
            nFieldType = 0;
            break;
        case 6:
            nFieldType = 3;
            break;
        case 7:
            nFieldType = 0;
            break;
        case 8:
            nFieldType = 0;
            break;
        default:
            nFieldType = -1;
        }
        return nFieldType;
    }

    /**
     * Returns false only when FCode is blank after cTrim. Otherwise it returns true even when the
     * name matches no column, and nothing is changed in that case.
     */
    public boolean setV(String FCode, String FVal) {
        if ((StrTool.cTrim(FCode)).equals("")) {
            return false;
        }
        // The name is compared without trimming, so " Inserttime" passes the blank check above but
        // matches no column. For this column, null or "" keeps the old value, and a non-numeric
        // value throws NumberFormatException out of setV.
        if (FCode.equals("Inserttime")) {
            if (FVal != null && !FVal.equals("")) {
                this.inserttime = new Long(FVal);
            } else {
                ;
            }
        }
        // For the five text columns Deviceid to Logstring, a null or empty value clears the field
        // to null; any other value is trimmed.
        if (FCode.equals("Deviceid")) {
            if (FVal != null && !FVal.equals("")) {
                this.deviceid = FVal.trim();
            } else {
                deviceid = null;
            }
        }
        if (FCode.equals("Portid")) {
            if (FVal != null && !FVal.equals("")) {
                this.portid = FVal.trim();
            } else {
                portid = null;
            }
        }
        if (FCode.equals("Datetime")) {
            if (FVal != null && !FVal.equals("")) {
                this.datetime = FVal.trim();
            } else {
                datetime = null;
            }
        }
        if (FCode.equals("Devicelogtime")) {
            if (FVal != null && !FVal.equals("")) {
                this.devicelogtime = FVal.trim();
            } else {
                devicelogtime = null;
            }
        }
        if (FCode.equals("Logstring")) {
            if (FVal != null && !FVal.equals("")) {
                this.logstring = FVal.trim();
            } else {
                logstring = null;
            }
        }
        // An empty value resets the flag to 0; a non-numeric value throws NumberFormatException,
        // which setV does not catch.
        if (FCode.equals("Syncflag")) {
            if (FVal != null && !FVal.equals("")) {
                this.syncflag = Integer.parseInt(FVal);
            } else {
                syncflag = 0;
            }
        }
        // Unlike the text columns above, Serverid and Deviceip are set to "" rather than null when
        // given an empty value, which matches what setSchema(ResultSet) stores for them.
        if (FCode.equals("Serverid")) {
            if (FVal != null && !FVal.equals("")) {
                this.serverid = FVal.trim();
            } else {
                serverid = "";
            }
        }
        if (FCode.equals("Deviceip")) {
            if (FVal != null && !FVal.equals("")) {
                this.deviceIP = FVal.trim();
            } else {
                deviceIP = "";
            }
        }
        return true;
    }

    /**
     * Equality covers inserttime and the five text fields Deviceid to Logstring. deviceIP,
     * syncflag and serverid are not compared, so two records that differ only in those count as
     * equal. String fields are compared null-safely.
     */
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        if (getClass() != otherObject.getClass()) {
            return false;
        }
        DevicelogSchema other = (DevicelogSchema) otherObject;
        return inserttime == other.getInserttime()
                && (deviceid == null ? other.getDeviceid() == null : deviceid.equals(other.getDeviceid()))
                && (portid == null ? other.getPortid() == null : portid.equals(other.getPortid()))
                && (datetime == null ? other.getDatetime() == null : datetime.equals(other.getDatetime()))
                && (devicelogtime == null ? other.getDevicelogtime() == null : devicelogtime.equals(other.getDevicelogtime()))
                && (logstring == null ? other.getLogstring() == null : logstring.equals(other.getLogstring()));
    }

    /**
     * Uses only inserttime, which keeps it consistent with equals: records that equals treats as
     * equal share inserttime and therefore the same hash.
     */
    public int hashCode() {
        return Long.hashCode(inserttime);
    }
}
