/*
 * Holds one fourteen-column record as typed fields, with INSERTTIME named as its only primary-key
 * column, and converts it between several forms: the current row of a JDBC ResultSet, a copy of
 * another instance, a "|"-separated string, and per-field string access by name or by index. All
 * the index-based methods share one order, 0 to 13, which is also the order encode writes and
 * decode reads. Row loading and string decoding catch their own exceptions, add a CError to
 * mErrors and return false. The String setters and setV let a NumberFormatException from a bad
 * number escape to the caller.
 */
package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import jcc.loglib.db.SNMPTRAPTABLEDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.ChgData;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;


/**
 * The column fields are declared in the same order that encode, decode, getV(int), getFieldName,
 * getFieldIndex and getFieldType(int) use, so a field added or moved here must be moved in each of
 * those too.
 */
public class SNMPTRAPTABLESchema
    implements Schema {
/** 发生时间*/
    private long INSERTTIME;
    /** 代理源地址*/
    private String MSGSOURCE;
    /** 协议*/
    private int PROTOCOLTYPE;
    /** 标识*/
    private String IDENTIFICATION;
    /** 严重程度*/
    private int SEVERITY;
    /** 发生时间串*/
    private String TRAPTIME;
    /** 厂商*/
    private String ENTERPRISE;
    /** 事件详细描述*/
    private String MESSAGE;
    /** 数值型字段*/
    private int INTTYPE1;
    /**
     * Second numeric field; its index is 9 and its place in encoded strings is 10.
     */
    private int INTTYPE2;
    /** 文字型字段*/
    private String STRTYPE1;
    /**
     * Second text field; its index is 11 and its place in encoded strings is 12.
     */
    private String STRTYPE2;
    /** 时间字段*/
    private long TIMETAG;
    /** 删除标志*/
    private int DELTAG;
    /**
     * Must equal the number of column fields and the number of switch cases 0 to 13 below; it also
     * sizes the encode buffer and is what getFieldCount reports.
     */
    public static final int FIELDNUM = 14; //数据表字段个数

    /**
     * Static, so one array is shared by every instance; it is filled by the constructor, not at
     * class load.
     */
    private static String[] PK;         //主键

    private FDate fDate = new FDate(); //统一的日期类
    /**
     * Public and only ever appended to in this class, so errors from repeated setSchema(ResultSet)
     * or decode calls pile up until a caller clears them.
     */
    public CErrors mErrors = new CErrors(); //错误信息


    /**
     * Rebuilds the shared PK array on every construction; the content is always the single name
     * "INSERTTIME".
     */
    public SNMPTRAPTABLESchema() {
        PK = new String[1];
        PK[0] = "INSERTTIME";
    }


    /**
     * 取得主键名， 因为可能是复合主键
     * @return String[]
     */
    public String[] getPK() {
        // Returns the shared static array itself, the same one every instance sees.
        return PK;
    }

    public long getINSERTTIME() {
        return INSERTTIME;
    }

    public void setINSERTTIME(long aINSERTTIME) {
        INSERTTIME = aINSERTTIME;
    }

    /**
     * Null or "" leaves the current value untouched; otherwise the text is parsed as a long, so
     * "1700" gives 1700 while "17a" throws NumberFormatException to the caller.
     */
    public void setINSERTTIME(String aINSERTTIME) {
        if (aINSERTTIME != null && !aINSERTTIME.equals("")) {
            INSERTTIME = new Long(aINSERTTIME).longValue();
        }
    }

    /**
     * Returns the stored reference, so it is null when the column was NULL or setV received an
     * empty value.
     */
    public String getMSGSOURCE() {
        if (MSGSOURCE != null && !MSGSOURCE.equals("")) {
        }
        return MSGSOURCE;
    }

    public void setMSGSOURCE(String aMSGSOURCE) {
        MSGSOURCE = aMSGSOURCE;

    }

    public int getPROTOCOLTYPE() {
        return PROTOCOLTYPE;
    }

    public void setPROTOCOLTYPE(int aPROTOCOLTYPE) {
        PROTOCOLTYPE = aPROTOCOLTYPE;
    }

    /**
     * Null or "" keeps the old value; "7" gives 7, but " 7" throws NumberFormatException because
     * the Integer constructor does not trim.
     */
    public void setPROTOCOLTYPE(String aPROTOCOLTYPE) {
        if (aPROTOCOLTYPE != null && !aPROTOCOLTYPE.equals("")) {
            Integer tInteger = new Integer(aPROTOCOLTYPE);
            int i = tInteger.intValue();
            PROTOCOLTYPE = i;
        }
    }

    public String getIDENTIFICATION() {
        if (IDENTIFICATION != null && !IDENTIFICATION.equals("")) {
        }
        return IDENTIFICATION;
    }

    public void setIDENTIFICATION(String aIDENTIFICATION) {
        IDENTIFICATION = aIDENTIFICATION;

    }

    public int getSEVERITY() {
        return SEVERITY;
    }

    public void setSEVERITY(int aSEVERITY) {
        SEVERITY = aSEVERITY;
    }

    /**
     * Same parse rule as setPROTOCOLTYPE(String): empty input is ignored, text that is not an int
     * throws.
     */
    public void setSEVERITY(String aSEVERITY) {
        if (aSEVERITY != null && !aSEVERITY.equals("")) {
            Integer tInteger = new Integer(aSEVERITY);
            int i = tInteger.intValue();
            SEVERITY = i;
        }
    }

    public String getTRAPTIME() {
        if (TRAPTIME != null && !TRAPTIME.equals("")) {
        }
        return TRAPTIME;
    }

    public void setTRAPTIME(String aTRAPTIME) {
        TRAPTIME = aTRAPTIME;

    }

    public String getENTERPRISE() {
        if (ENTERPRISE != null && !ENTERPRISE.equals("")) {
        }
        return ENTERPRISE;
    }

    public void setENTERPRISE(String aENTERPRISE) {
        ENTERPRISE = aENTERPRISE;

    }

    public String getMESSAGE() {
        if (MESSAGE != null && !MESSAGE.equals("")) {
        }
        return MESSAGE;
    }

    public void setMESSAGE(String aMESSAGE) {
        MESSAGE = aMESSAGE;

    }

    public int getINTTYPE1() {
        return INTTYPE1;
    }

    public void setINTTYPE1(int aINTTYPE1) {
        INTTYPE1 = aINTTYPE1;
    }

    /**
     * Empty input leaves INTTYPE1 as it was; "12" sets 12.
     */
    public void setINTTYPE1(String aINTTYPE1) {
        if (aINTTYPE1 != null && !aINTTYPE1.equals("")) {
            Integer tInteger = new Integer(aINTTYPE1);
            int i = tInteger.intValue();
            INTTYPE1 = i;
        }
    }

    public int getINTTYPE2() {
        return INTTYPE2;
    }

    public void setINTTYPE2(int aINTTYPE2) {
        INTTYPE2 = aINTTYPE2;
    }

    /**
     * Empty input leaves INTTYPE2 as it was; text that is not an int throws NumberFormatException.
     */
    public void setINTTYPE2(String aINTTYPE2) {
        if (aINTTYPE2 != null && !aINTTYPE2.equals("")) {
            Integer tInteger = new Integer(aINTTYPE2);
            int i = tInteger.intValue();
            INTTYPE2 = i;
        }
    }

    public String getSTRTYPE1() {
        if (STRTYPE1 != null && !STRTYPE1.equals("")) {
        }
        return STRTYPE1;
    }

    public void setSTRTYPE1(String aSTRTYPE1) {
        STRTYPE1 = aSTRTYPE1;

    }

    public String getSTRTYPE2() {
        if (STRTYPE2 != null && !STRTYPE2.equals("")) {
        }
        return STRTYPE2;
    }

    public void setSTRTYPE2(String aSTRTYPE2) {
        STRTYPE2 = aSTRTYPE2;

    }

    public long getTIMETAG() {
        return TIMETAG;
    }

    public void setTIMETAG(long aTIMETAG) {
        TIMETAG = aTIMETAG;
    }

    /**
     * Parsed as a long like setINSERTTIME(String); null or "" changes nothing.
     */
    public void setTIMETAG(String aTIMETAG) {
        if (aTIMETAG != null && !aTIMETAG.equals("")) {
            TIMETAG = new Long(aTIMETAG).longValue();
        }
    }

    public int getDELTAG() {
        return DELTAG;
    }

    public void setDELTAG(int aDELTAG) {
        DELTAG = aDELTAG;
    }

    /**
     * Empty input leaves DELTAG unchanged; "1" sets 1.
     */
    public void setDELTAG(String aDELTAG) {
        if (aDELTAG != null && !aDELTAG.equals("")) {
            Integer tInteger = new Integer(aDELTAG);
            int i = tInteger.intValue();
            DELTAG = i;
        }
    }


    /**
     * 数据复制
     * @param aSNMPTRAPTABLESchema SNMPTRAPTABLESchema
     */

    public void setSchema(SNMPTRAPTABLESchema aSNMPTRAPTABLESchema) {
        // Copies field by field through the getters; String fields end up referring to the same
        // objects as the source, and a null argument throws NullPointerException at this line.
        this.INSERTTIME = aSNMPTRAPTABLESchema.getINSERTTIME();
        this.MSGSOURCE = aSNMPTRAPTABLESchema.getMSGSOURCE();
        this.PROTOCOLTYPE = aSNMPTRAPTABLESchema.getPROTOCOLTYPE();
        this.IDENTIFICATION = aSNMPTRAPTABLESchema.getIDENTIFICATION();
        this.SEVERITY = aSNMPTRAPTABLESchema.getSEVERITY();
        this.TRAPTIME = aSNMPTRAPTABLESchema.getTRAPTIME();
        this.ENTERPRISE = aSNMPTRAPTABLESchema.getENTERPRISE();
        this.MESSAGE = aSNMPTRAPTABLESchema.getMESSAGE();
        this.INTTYPE1 = aSNMPTRAPTABLESchema.getINTTYPE1();
        this.INTTYPE2 = aSNMPTRAPTABLESchema.getINTTYPE2();
        this.STRTYPE1 = aSNMPTRAPTABLESchema.getSTRTYPE1();
        this.STRTYPE2 = aSNMPTRAPTABLESchema.getSTRTYPE2();
        this.TIMETAG = aSNMPTRAPTABLESchema.getTIMETAG();
        this.DELTAG = aSNMPTRAPTABLESchema.getDELTAG();
    }

    /**
     * 使用ResultSet中指定行的数据进行数据复制
     * @param rs ResultSet 结果集
     * @param i int 指定行
     * @return boolean
     */
    public boolean setSchema(ResultSet rs, int i) {
        // Reads the row the cursor is already on, by column name, so the caller must position the
        // ResultSet first, for example with next().
        try {
            // JDBC getLong and getInt return 0 for SQL NULL, so for numeric columns a NULL and a
            // real 0 load the same.
            this.INSERTTIME = rs.getLong("INSERTTIME");
            // Text columns: SQL NULL stays null, anything else is trimmed, so "  abc " becomes
            // "abc"; each text column is fetched twice, once to test and once to store.
            if (rs.getString("MSGSOURCE") == null) {
                this.MSGSOURCE = rs.getString("MSGSOURCE");
            } else {
                this.MSGSOURCE = rs.getString("MSGSOURCE").trim();
            }
            this.PROTOCOLTYPE = rs.getInt("PROTOCOLTYPE");
            if (rs.getString("IDENTIFICATION") == null) {
                this.IDENTIFICATION = rs.getString("IDENTIFICATION");
            } else {
                this.IDENTIFICATION = rs.getString("IDENTIFICATION").
                                      trim();
            }
            this.SEVERITY = rs.getInt("SEVERITY");
            if (rs.getString("TRAPTIME") == null) {
                this.TRAPTIME = rs.getString("TRAPTIME");
            } else {
                this.TRAPTIME = rs.getString("TRAPTIME").trim();
            }
            if (rs.getString("ENTERPRISE") == null) {
                this.ENTERPRISE = rs.getString("ENTERPRISE");
            } else {
                this.ENTERPRISE = rs.getString("ENTERPRISE").trim();
            }
            if (rs.getString("MESSAGE") == null) {
                this.MESSAGE = rs.getString("MESSAGE");
            } else {
                this.MESSAGE = rs.getString("MESSAGE").trim();
            }
            this.INTTYPE1 = rs.getInt("INTTYPE1");
            this.INTTYPE2 = rs.getInt("INTTYPE2");
            if (rs.getString("STRTYPE1") == null) {
                this.STRTYPE1 = rs.getString("STRTYPE1");
            } else {
                this.STRTYPE1 = rs.getString("STRTYPE1").trim();
            }
            if (rs.getString("STRTYPE2") == null) {
                this.STRTYPE2 = rs.getString("STRTYPE2");
            } else {
                this.STRTYPE2 = rs.getString("STRTYPE2").trim();
            }
            this.TIMETAG = rs.getLong("TIMETAG");
            this.DELTAG = rs.getInt("DELTAG");
        } catch (SQLException sqle) {
            // Any SQLException, such as a missing column name or a closed set, lands here; fields
            // assigned before the failing column keep their new values, so a failure at SEVERITY
            // still leaves INSERTTIME, MSGSOURCE, PROTOCOLTYPE and IDENTIFICATION replaced.
            CError tError = new CError();
            tError.moduleName = "SNMPTRAPTABLESchema";
            tError.functionName = "setSchema";
            tError.errorMessage = sqle.toString();
            this.mErrors.addOneError(tError);
            return false;
        }
        return true;
    }

    /**
     * 取得与当前Schema对应的数据对象
     * @return SNMPTRAPTABLESchema
     */
    public SNMPTRAPTABLESchema getSchema() {
        // The copy gets its own new mErrors, since setSchema copies only the fourteen column
        // fields and not the errors gathered on this instance.
        SNMPTRAPTABLESchema aSNMPTRAPTABLESchema = new SNMPTRAPTABLESchema();
        aSNMPTRAPTABLESchema.setSchema(this);
        return aSNMPTRAPTABLESchema;
    }

    public SNMPTRAPTABLEDB getDB() {
        // Hands this instance to the new SNMPTRAPTABLEDB through its setSchema, so the database
        // object works from this record's values.
        SNMPTRAPTABLEDB aDBOper = new SNMPTRAPTABLEDB();
        aDBOper.setSchema(this);
        return aDBOper;
    }


    /**
     * 取得当前对象编码以"|"分隔的字符串
     * @return String
     */
    public String encode() {
        // Output is the fourteen values in field order joined by "|", with numbers formatted by
        // ChgData.chgData and text passed through StrTool.unicodeToGBK and StrTool.cTrim.
        String strReturn = "";
        // Initial capacity is 20 * 14 = 280 characters; StringBuffer grows past that when the
        // values are longer.
        StringBuffer strbReturn = new StringBuffer(20* FIELDNUM);
        strbReturn.append(ChgData.chgData(INSERTTIME)).append("|");
        // Text values must not contain "|" themselves, or decode will read every later field from
        // the wrong position.
        strbReturn.append(StrTool.cTrim(StrTool.unicodeToGBK(MSGSOURCE))).append("|");
        strbReturn.append(ChgData.chgData(PROTOCOLTYPE)).append("|");
        strbReturn.append(StrTool.cTrim(StrTool.unicodeToGBK(IDENTIFICATION))).append("|");
        strbReturn.append(ChgData.chgData(SEVERITY)).append("|");
        strbReturn.append(StrTool.cTrim(StrTool.unicodeToGBK(TRAPTIME))).append("|");
        strbReturn.append(StrTool.cTrim(StrTool.unicodeToGBK(ENTERPRISE))).append("|");
        strbReturn.append(StrTool.cTrim(StrTool.unicodeToGBK(MESSAGE))).append("|");
        strbReturn.append(ChgData.chgData(INTTYPE1)).append("|");
        strbReturn.append(ChgData.chgData(INTTYPE2)).append("|");
        strbReturn.append(StrTool.cTrim(StrTool.unicodeToGBK(STRTYPE1))).append("|");
        strbReturn.append(StrTool.cTrim(StrTool.unicodeToGBK(STRTYPE2))).append("|");
        strbReturn.append(ChgData.chgData(TIMETAG)).append("|");
        // The last value has no trailing separator, so a full record has exactly 13 "|" characters
        // between 14 values.
        strbReturn.append(ChgData.chgData(DELTAG));
        strReturn = strbReturn.toString();
        return strReturn;
    }

    /**
     * 解码字符串， 将分割符分割字符串转换成当前对象
     * @param str String
     * @return boolean
     */
    public boolean decode(String str) {
        try{
            // Positions 1 to 14 passed to StrTool.getStr follow the same order encode writes; each
            // numeric piece goes through ChgData.chgNumericStr before being parsed as a Long or
            // Integer.
            INSERTTIME = new Long(ChgData.chgNumericStr(StrTool.getStr(str,1,"|"))).longValue();
            // For text fields StrTool.GBKToUnicode is applied to the whole input before the piece
            // is taken, while numeric pieces are taken from the raw input.
            MSGSOURCE = StrTool.getStr(StrTool.GBKToUnicode(str),2,"|");
            PROTOCOLTYPE = new Integer(ChgData.chgNumericStr(StrTool.getStr(str,3,"|"))).intValue();
            IDENTIFICATION = StrTool.getStr(StrTool.GBKToUnicode(str),4,"|");
            SEVERITY = new Integer(ChgData.chgNumericStr(StrTool.getStr(str,5,"|"))).intValue();
            TRAPTIME = StrTool.getStr(StrTool.GBKToUnicode(str),6,"|");
            ENTERPRISE = StrTool.getStr(StrTool.GBKToUnicode(str),7,"|");
            MESSAGE = StrTool.getStr(StrTool.GBKToUnicode(str),8,"|");
            INTTYPE1 = new Integer(ChgData.chgNumericStr(StrTool.getStr(str,9,"|"))).intValue();
            INTTYPE2 = new Integer(ChgData.chgNumericStr(StrTool.getStr(str,10,"|"))).intValue();
            STRTYPE1 = StrTool.getStr(StrTool.GBKToUnicode(str),11,"|");
            STRTYPE2 = StrTool.getStr(StrTool.GBKToUnicode(str),12,"|");
            TIMETAG = new Long(ChgData.chgNumericStr(StrTool.getStr(str,13,"|"))).longValue();
            DELTAG = new Integer(ChgData.chgNumericStr(StrTool.getStr(str,14,"|"))).intValue();
        }catch(NumberFormatException ex){
            // Only NumberFormatException is caught; it is recorded and false returned, and the
            // fields decoded before the bad position keep their new values, so a bad SEVERITY
            // piece leaves positions 1 to 4 already applied.
            CError tError = new CError();
            tError.moduleName = "SNMPTRAPTABLESchema";
            tError.functionName = "decode";
            tError.errorMessage = ex.toString();
            mErrors.addOneError(tError);
            return false;
        }
        return true;

    }

    /**
     * @return String 返回一个字符串
     */
    public String getV(String FCode) {
        // Matching is exact and case-sensitive, so "severity" matches nothing; the names are
        // distinct, so at most one branch adds to the result, and a null FCode throws
        // NullPointerException at the first equals.
        String strReturn = "";
        if (FCode.equals("INSERTTIME")) {
            // Every value goes through String.valueOf before StrTool.GBKToUnicode, so a null text
            // field reaches GBKToUnicode as the four-letter text "null" rather than as null.
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(
                    this.INSERTTIME));
        }
        if (FCode.equals("MSGSOURCE")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    MSGSOURCE));
        }
        if (FCode.equals("PROTOCOLTYPE")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    PROTOCOLTYPE));
        }
        if (FCode.equals("IDENTIFICATION")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    IDENTIFICATION));
        }
        if (FCode.equals("SEVERITY")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    SEVERITY));
        }
        if (FCode.equals("TRAPTIME")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    TRAPTIME));
        }
        if (FCode.equals("ENTERPRISE")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    ENTERPRISE));
        }
        if (FCode.equals("MESSAGE")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    MESSAGE));
        }
        if (FCode.equals("INTTYPE1")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    INTTYPE1));
        }
        if (FCode.equals("INTTYPE2")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    INTTYPE2));
        }
        if (FCode.equals("STRTYPE1")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    STRTYPE1));
        }
        if (FCode.equals("STRTYPE2")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    STRTYPE2));
        }
        if (FCode.equals("TIMETAG")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    TIMETAG));
        }
        if (FCode.equals("DELTAG")) {
            strReturn = strReturn + StrTool.GBKToUnicode(String.valueOf(this.
                    DELTAG));
        }
        // An unknown name leaves the result empty and it becomes the text "null", e.g.
        // getV("NOPE") returns "null".
        if (strReturn.equals("")) {
            strReturn = "null";
        }
        return strReturn;
    }

    /**
     * @return String 返回一个字符串
     */
    public String getV(int nFieldIndex) {
        // Indexes 0 to 13 follow field order; text fields are passed to StrTool.GBKToUnicode
        // directly, unlike getV(String), which wraps them in String.valueOf first.
        String strFieldValue = "";
        switch (nFieldIndex) {
            case 0:
                strFieldValue = String.valueOf(INSERTTIME);
                break;
            case 1:
                strFieldValue = StrTool.GBKToUnicode(MSGSOURCE);
                break;
            case 2:
                strFieldValue = String.valueOf(PROTOCOLTYPE);
                break;
            case 3:
                strFieldValue = StrTool.GBKToUnicode(IDENTIFICATION);
                break;
            case 4:
                strFieldValue = String.valueOf(SEVERITY);
                break;
            case 5:
                strFieldValue = StrTool.GBKToUnicode(TRAPTIME);
                break;
            case 6:
                strFieldValue = StrTool.GBKToUnicode(ENTERPRISE);
                break;
            case 7:
                strFieldValue = StrTool.GBKToUnicode(MESSAGE);
                break;
            case 8:
                strFieldValue = String.valueOf(INTTYPE1);
                break;
            case 9:
                strFieldValue = String.valueOf(INTTYPE2);
                break;
            case 10:
                strFieldValue = StrTool.GBKToUnicode(STRTYPE1);
                break;
            case 11:
                strFieldValue = StrTool.GBKToUnicode(STRTYPE2);
                break;
            case 12:
                strFieldValue = String.valueOf(TIMETAG);
                break;
            case 13:
                strFieldValue = String.valueOf(DELTAG);
                break;
            // An index outside 0 to 13 falls here, and the check after the switch turns it into
            // "null", so getV(14) returns "null".
            default:
                strFieldValue = "";
        }
        ;
        // Numeric fields never come out empty, since String.valueOf of an int or long always has
        // at least one digit.
        if (strFieldValue.equals("")) {
            strFieldValue = "null";
        }
        return strFieldValue;
    }

    /**
     * @return String 返回一个字符串
     */
    public String getFieldName(int nFieldNo) {
        // The inverse of getFieldIndex: 4 gives "SEVERITY" and getFieldIndex("SEVERITY") gives 4;
        // an index outside 0 to 13 gives "", not "null" as getV does.
        String strFieldName = "";
        switch (nFieldNo) {
            case 0:
                strFieldName = "INSERTTIME";
                break;
            case 1:
                strFieldName = "MSGSOURCE";
                break;
            case 2:
                strFieldName = "PROTOCOLTYPE";
                break;
            case 3:
                strFieldName = "IDENTIFICATION";
                break;
            case 4:
                strFieldName = "SEVERITY";
                break;
            case 5:
                strFieldName = "TRAPTIME";
                break;
            case 6:
                strFieldName = "ENTERPRISE";
                break;
            case 7:
                strFieldName = "MESSAGE";
                break;
            case 8:
                strFieldName = "INTTYPE1";
                break;
            case 9:
                strFieldName = "INTTYPE2";
                break;
            case 10:
                strFieldName = "STRTYPE1";
                break;
            case 11:
                strFieldName = "STRTYPE2";
                break;
            case 12:
                strFieldName = "TIMETAG";
                break;
            case 13:
                strFieldName = "DELTAG";
                break;
            default:
                strFieldName = "";
        }
        ;
        return strFieldName;
    }

    /**
     * @return int 字段序号，未找到返回-1
     */
    public int getFieldIndex(String FieldName) {
        // Exact, case-sensitive match in field order, e.g. "TIMETAG" returns 12; a null argument
        // throws NullPointerException.
        if (FieldName.equals("INSERTTIME")) {
            return 0;
        }
        if (FieldName.equals("MSGSOURCE")) {
            return 1;
        }
        if (FieldName.equals("PROTOCOLTYPE")) {
            return 2;
        }
        if (FieldName.equals("IDENTIFICATION")) {
            return 3;
        }
        if (FieldName.equals("SEVERITY")) {
            return 4;
        }
        if (FieldName.equals("TRAPTIME")) {
            return 5;
        }
        if (FieldName.equals("ENTERPRISE")) {
            return 6;
        }
        if (FieldName.equals("MESSAGE")) {
            return 7;
        }
        if (FieldName.equals("INTTYPE1")) {
            return 8;
        }
        if (FieldName.equals("INTTYPE2")) {
            return 9;
        }
        if (FieldName.equals("STRTYPE1")) {
            return 10;
        }
        if (FieldName.equals("STRTYPE2")) {
            return 11;
        }
        if (FieldName.equals("TIMETAG")) {
            return 12;
        }
        if (FieldName.equals("DELTAG")) {
            return 13;
        }
        return -1;
    }

    /**
     * @return int 字段个数
     */
    public int getFieldCount() {
        // Always 14, the value of FIELDNUM.
        return FIELDNUM;
    }

    /**
     * @return int 字段类型（3：数值；0：字符串；-1：未找到）
     */
    public int getFieldType(String FieldName) {
        // Each result follows the field's Java type: the seven long or int fields give 3 and the
        // seven String fields give 0, so "MESSAGE" returns 0 and "DELTAG" returns 3.
        if (FieldName.equals("INSERTTIME")) {
            return 3;
        }
        if (FieldName.equals("MSGSOURCE")) {
            return 0;
        }
        if (FieldName.equals("PROTOCOLTYPE")) {
            return 3;
        }
        if (FieldName.equals("IDENTIFICATION")) {
            return 0;
        }
        if (FieldName.equals("SEVERITY")) {
            return 3;
        }
        if (FieldName.equals("TRAPTIME")) {
            return 0;
        }
        if (FieldName.equals("ENTERPRISE")) {
            return 0;
        }
        if (FieldName.equals("MESSAGE")) {
            return 0;
        }
        if (FieldName.equals("INTTYPE1")) {
            return 3;
        }
        if (FieldName.equals("INTTYPE2")) {
            return 3;
        }
        if (FieldName.equals("STRTYPE1")) {
            return 0;
        }
        if (FieldName.equals("STRTYPE2")) {
            return 0;
        }
        if (FieldName.equals("TIMETAG")) {
            return 3;
        }
        if (FieldName.equals("DELTAG")) {
            return 3;
        }
        return -1;
    }

    /**
     * @return int 字段类型（3：数值；0：字符串；-1：未找到）
     */
    public int getFieldType(int nFieldIndex) {
        // Must agree with getFieldType(getFieldName(n)) for every n from 0 to 13; e.g. 7 names
        // MESSAGE, a String, so both return 0.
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
                nFieldType = 0;
                break;
            case 4:
                nFieldType = 3;
                break;
            case 5:
                nFieldType = 0;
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
                nFieldType = 3;
                break;
            case 13:
                nFieldType = 3;
                break;
            default:
                nFieldType = -1;
        }
        ;
        return nFieldType;
    }

    /**
     * 按照FCode赋值
     * @return boolean
     */
    public boolean setV(String FCode, String aVal) {
        // Only a name that is null or blank after StrTool.cTrim returns false; the checks below
        // compare the untrimmed FCode, so " SEVERITY" passes this test but matches no field.
        if (StrTool.cTrim(FCode).equals(""))
            return false;
        // For numeric fields a null or "" value leaves the field unchanged, and text that does not
        // parse throws NumberFormatException out of setV instead of returning false.
        if (FCode.equals("INSERTTIME") && aVal != null && !aVal.equals("")) {
            INSERTTIME = new Long(aVal).longValue();
        }
        // For text fields null or "" sets the field to null, otherwise the trimmed value is
        // stored; the empty test runs before trimming, so "   " is stored as "" rather than null.
        if (FCode.equals("MSGSOURCE")) {
            if (aVal != null && !aVal.equals("")) {
                MSGSOURCE = aVal.trim();
            }
            else
                MSGSOURCE = null;
        }
        if (FCode.equals("PROTOCOLTYPE") && aVal != null && !aVal.equals("")) {

            Integer ti = new Integer(aVal);
            int i = ti.intValue();
            PROTOCOLTYPE = i;
        }
        if (FCode.equals("IDENTIFICATION")) {
            if (aVal != null && !aVal.equals("")) {
                IDENTIFICATION = aVal.trim();
            }
            else
                IDENTIFICATION = null;
        }
        if (FCode.equals("SEVERITY") && aVal != null && !aVal.equals("")) {

            Integer ti = new Integer(aVal);
            int i = ti.intValue();
            SEVERITY = i;
        }
        if (FCode.equals("TRAPTIME")) {
            if (aVal != null && !aVal.equals("")) {
                TRAPTIME = aVal.trim();
            }
            else
                TRAPTIME = null;
        }
        if (FCode.equals("ENTERPRISE")) {
            if (aVal != null && !aVal.equals("")) {
                ENTERPRISE = aVal.trim();
            }
            else
                ENTERPRISE = null;
        }
        if (FCode.equals("MESSAGE")) {
            if (aVal != null && !aVal.equals("")) {
                MESSAGE = aVal.trim();
            }
            else
                MESSAGE = null;
        }
        if (FCode.equals("INTTYPE1") && aVal != null && !aVal.equals("")) {

            Integer ti = new Integer(aVal);
            int i = ti.intValue();
            INTTYPE1 = i;
        }
        if (FCode.equals("INTTYPE2") && aVal != null && !aVal.equals("")) {

            Integer ti = new Integer(aVal);
            int i = ti.intValue();
            INTTYPE2 = i;
        }
        if (FCode.equals("STRTYPE1")) {
            if (aVal != null && !aVal.equals("")) {
                STRTYPE1 = aVal.trim();
            }
            else
                STRTYPE1 = null;
        }
        if (FCode.equals("STRTYPE2")) {
            if (aVal != null && !aVal.equals("")) {
                STRTYPE2 = aVal.trim();
            }
            else
                STRTYPE2 = null;
        }
        if (FCode.equals("TIMETAG") && aVal != null && !aVal.equals("")) {
            TIMETAG = new Long(aVal).longValue();
        }
        if (FCode.equals("DELTAG") && aVal != null && !aVal.equals("")) {

            Integer ti = new Integer(aVal);
            int i = ti.intValue();
            DELTAG = i;
        }
        // Reached for any non-blank name, including one that matched no field, so true does not
        // prove a field was set.
        return true;
    }


    /**
     * Two objects are equal only when both are exactly this class and all fourteen column fields
     * match; Objects.equals treats two null text fields as equal, and mErrors and fDate are not
     * compared.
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
        SNMPTRAPTABLESchema other = (SNMPTRAPTABLESchema) otherObject;
        return
                INSERTTIME == other.getINSERTTIME()
                && Objects.equals(MSGSOURCE, other.getMSGSOURCE())
                && PROTOCOLTYPE == other.getPROTOCOLTYPE()
                && Objects.equals(IDENTIFICATION, other.getIDENTIFICATION())
                && SEVERITY == other.getSEVERITY()
                && Objects.equals(TRAPTIME, other.getTRAPTIME())
                && Objects.equals(ENTERPRISE, other.getENTERPRISE())
                && Objects.equals(MESSAGE, other.getMESSAGE())
                && INTTYPE1 == other.getINTTYPE1()
                && INTTYPE2 == other.getINTTYPE2()
                && Objects.equals(STRTYPE1, other.getSTRTYPE1())
                && Objects.equals(STRTYPE2, other.getSTRTYPE2())
                && TIMETAG == other.getTIMETAG()
                && DELTAG == other.getDELTAG();
    }

    /**
     * Hashes the same fourteen fields equals compares, so equal objects get equal hashes; changing
     * any field changes the hash, so an instance kept in a hash-based set or map must not be
     * modified while it is there.
     */
    public int hashCode() {
        return Objects.hash(INSERTTIME, MSGSOURCE, PROTOCOLTYPE, IDENTIFICATION,
                SEVERITY, TRAPTIME, ENTERPRISE, MESSAGE, INTTYPE1, INTTYPE2,
                STRTYPE1, STRTYPE2, TIMETAG, DELTAG);
    }
}
