/*
 * Holds one row of a log-records table as 29 typed fields and moves it between a JDBC ResultSet, a
 * pipe-delimited text form, string access by column name or index, and a field-by-field equality
 * test. One field order, PID through ResveredStr04, is repeated in encode and decode (segments
 * 1–29), in getV(int), getFieldName, getFieldIndex and both getFieldType overloads (indexes 0–28).
 * A field added or moved must therefore be changed in all of them and in FIELDNUM at once.
 * Failures while reading a ResultSet or decoding text are not thrown; they are recorded in mErrors
 * and the method returns false. getParameterArray splits ParametersList and replaces placeholder
 * tokens with this row's own string fields, writing empty strings back into any of those fields
 * that were null.
 */
package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;

import jcc.loglib.LogInfo;
import jcc.loglib.db.LogRecordsTableDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.pubfun.UtilProperties;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.ChgData;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

public class LogRecordsTableSchema   implements Schema
{
    //@Field
    private int PID; 
	private String GDT; 	/*NULL*/
	/**
	 * TT is the only long field and the one column PK names; decode and setV parse it with Long,
	 * so values beyond the int range are kept.
	 */
	private long TT;
	private int Priority;
	private int DevIDNum;
	private String DevIDStr; 	/*NULL*/
	private String DevMAC; 	/*NULL*/
	private int SvrIDNum;
	private String SvrIDStr; 	/*NULL*/
	private String SvrMAC; 	/*NULL*/
	/**
	 * setSchema copies LogID from the ResultSet as stored, without the trim the neighbouring
	 * String columns get, and getV(int) formats it with String.valueOf.
	 */
	private String LogID; 	/*NULL*/
	private String Serverity; 	/*NULL*/
	private String Category; 	/*NULL*/
	private int TrapType;
	private int TrapSCode;
	private String TrapEprise; 	/*NULL*/
	/**
	 * setSchema keeps ParametersList untrimmed, and getParameterArray calls split on it directly,
	 * so it must be non-null before either getParameterArray overload is called.
	 */
	private String ParametersList; 	/*NULL*/
	private String Location; 	/*NULL*/
	private String Department; 	/*NULL*/
	private String TrapOtherOIDs; 	/*NULL*/
	private int RcrdID;
	/**
	 * The four int columns below are copied, encoded, compared and type-coded exactly like the
	 * other int fields; nothing in this class gives them further meaning.
	 */
	private int ResveredInt01;
	private int ResveredInt02;
	private int ResveredInt03;
	private int ResveredInt04;
	/**
	 * The string columns ResveredStr01 to ResveredStr03 also supply values for placeholder tokens
	 * in replaceConst; ResveredStr04 does not.
	 */
	private String ResveredStr01;            /*NULL*/
	private String ResveredStr02;           /*NULL*/
	private String ResveredStr03;           /*NULL*/
	private String ResveredStr04;           /*NULL*/

    /**
     * Must equal the number of fields declared above and the number of cases 0–28 in the
     * index-based switches; getFieldCount reports it to callers.
     */
    public static final int FIELDNUM = 29;    //@Field 

    /**
     * Static, so every instance shares one array; each constructor call replaces it with a fresh
     * one-element array naming "TT".
     */
    private static String[] PK;

    public int getPID() {
        return PID;
    }

    public String getGDT() {
        return GDT;
    }

    public long getTT() {
        return TT;
    }

    public int getPriority() {
        return Priority;
    }

    public int getDevIDNum() {
        return DevIDNum;
    }

    public String getDevIDStr() {
        return DevIDStr;
    }

    public String getDevMAC() {
        return DevMAC;
    }

    public int getSvrIDNum() {
        return SvrIDNum;
    }

    public String getSvrIDStr() {
        return SvrIDStr;
    }

    public String getSvrMAC() {
        return SvrMAC;
    }

    public String getLogID() {
        return LogID;
    }

    public String getServerity() {
        return Serverity;
    }

    public String getCategory() {
        return Category;
    }

    public int getTrapType() {
        return TrapType;
    }

    public int getTrapSCode() {
        return TrapSCode;
    }

    public String getTrapEprise() {
        return TrapEprise;
    }

    public String getParametersList() {
        return ParametersList;
    }

    public String getLocation() {
        return Location;
    }

    public String getDepartment() {
        return Department;
    }

    public String getTrapOtherOIDs() {
        return TrapOtherOIDs;
    }

    public int getRcrdID() {
        return RcrdID;
    }

    public int getResveredInt01() {
        return ResveredInt01;
    }

    public int getResveredInt02() {
        return ResveredInt02;
    }

    public int getResveredInt03() {
        return ResveredInt03;
    }

    public int getResveredInt04() {
        return ResveredInt04;
    }

    public String getResveredStr01() {
        return ResveredStr01;
    }

    public String getResveredStr02() {
        return ResveredStr02;
    }

    public String getResveredStr03() {
        return ResveredStr03;
    }

    public String getResveredStr04() {
        return ResveredStr04;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public void setGDT(String GDT) {
        this.GDT = GDT;
    }

    public void setTT(long TT) {
        this.TT = TT;
    }

    public void setPriority(int Priority) {
        this.Priority = Priority;
    }

    public void setDevIDNum(int DevIDNum) {
        this.DevIDNum = DevIDNum;
    }

    public void setDevIDStr(String DevIDStr) {
        this.DevIDStr = DevIDStr;
    }

    public void setDevMAC(String DevMAC) {
        this.DevMAC = DevMAC;
    }

    public void setSvrIDNum(int SvrIDNum) {
        this.SvrIDNum = SvrIDNum;
    }

    public void setSvrIDStr(String SvrIDStr) {
        this.SvrIDStr = SvrIDStr;
    }

    public void setSvrMAC(String SvrMAC) {
        this.SvrMAC = SvrMAC;
    }

    public void setLogID(String LogID) {
        this.LogID = LogID;
    }

    public void setServerity(String Serverity) {
        this.Serverity = Serverity;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public void setTrapType(int TrapType) {
        this.TrapType = TrapType;
    }

    public void setTrapSCode(int TrapSCode) {
        this.TrapSCode = TrapSCode;
    }

    public void setTrapEprise(String TrapEprise) {
        this.TrapEprise = TrapEprise;
    }

    public void setParametersList(String ParametersList) {
        this.ParametersList = ParametersList;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public void setDepartment(String Department) {
        this.Department = Department;
    }

    public void setTrapOtherOIDs(String TrapOtherOIDs) {
        this.TrapOtherOIDs = TrapOtherOIDs;
    }

    public void setRcrdID(int RcrdID) {
        this.RcrdID = RcrdID;
    }

    public void setResveredInt01(int ResveredInt01) {
        this.ResveredInt01 = ResveredInt01;
    }

    public void setResveredInt02(int ResveredInt02) {
        this.ResveredInt02 = ResveredInt02;
    }

    public void setResveredInt03(int ResveredInt03) {
        this.ResveredInt03 = ResveredInt03;
    }

    public void setResveredInt04(int ResveredInt04) {
        this.ResveredInt04 = ResveredInt04;
    }

    public void setResveredStr01(String ResveredStr01) {
        this.ResveredStr01 = ResveredStr01;
    }

    public void setResveredStr02(String ResveredStr02) {
        this.ResveredStr02 = ResveredStr02;
    }

    public void setResveredStr03(String ResveredStr03) {
        this.ResveredStr03 = ResveredStr03;
    }

    public void setResveredStr04(String ResveredStr04) {
        this.ResveredStr04 = ResveredStr04;
    }

    private FDate fDate = new FDate();          //@Field 

    /**
     * Public error list. setSchema(ResultSet) and decode add a CError here holding the module
     * name, the function name and the exception text, then return false instead of throwing.
     */
    public CErrors mErrors = new CErrors();     //@Field 

    public LogRecordsTableSchema()
    {
      // Because PK is rebuilt on every construction, getPK on any instance returns the array
      // created by the most recent constructor call.
      PK = new String[1];
      PK[0] = "TT";
    }

    public String[] getPK()
    {
      // Hands out the shared static array itself, not a copy, so a caller that writes into it
      // changes the key list seen by every instance.
      return PK;
    }

    /**
     * Schema克隆
     * @param cSchema LogRecordsTableSchema
     */
    public void setSchema(LogRecordsTableSchema cSchema)
    {
            // Copies all 29 fields from cSchema, primitives by value and Strings by reference.
            // mErrors is not copied, so errors stay with the object that recorded them. A null
            // cSchema throws NullPointerException at the first getter.
            this.PID = cSchema.getPID();
            this.GDT = cSchema.getGDT();
            this.TT = cSchema.getTT();
            this.Priority = cSchema.getPriority();
            this.DevIDNum = cSchema.getDevIDNum();
            this.DevIDStr = cSchema.getDevIDStr();
            this.DevMAC = cSchema.getDevMAC();
            this.SvrIDNum = cSchema.getSvrIDNum();
            this.SvrIDStr = cSchema.getSvrIDStr();
            this.SvrMAC = cSchema.getSvrMAC();
            this.LogID = cSchema.getLogID();
            this.Serverity = cSchema.getServerity();
            this.Category = cSchema.getCategory();
            this.TrapType = cSchema.getTrapType();
            this.TrapSCode = cSchema.getTrapSCode();
            this.TrapEprise = cSchema.getTrapEprise();
            this.ParametersList = cSchema.getParametersList();
            this.Location = cSchema.getLocation();
            this.Department = cSchema.getDepartment();
            this.TrapOtherOIDs = cSchema.getTrapOtherOIDs();
            this.RcrdID = cSchema.getRcrdID();
            this.ResveredInt01 = cSchema.getResveredInt01();
            this.ResveredInt02 = cSchema.getResveredInt02();
            this.ResveredInt03 = cSchema.getResveredInt03();
            this.ResveredInt04 = cSchema.getResveredInt04();
            this.ResveredStr01 = cSchema.getResveredStr01();
            this.ResveredStr02 = cSchema.getResveredStr02();
            this.ResveredStr03 = cSchema.getResveredStr03();
            this.ResveredStr04 = cSchema.getResveredStr04();
    }

    /**
     *
     * @param rs ResultSet
     * @param i int
     * @return boolean
     */
    public boolean setSchema(ResultSet rs, int i)
    {
        // Maps the current row of rs the same way the one-argument overload does. The cursor must
        // already be on a row, and column names must match exactly.
        try
        {
            // Under JDBC, getInt and getLong return 0 for SQL NULL. A null numeric column
            // therefore becomes 0 and cannot be told apart from a stored zero.
            this.PID = rs.getInt("PID");
            // Each String column is read once to test for SQL NULL and again to trim it. A null
            // stays null, and a stored "  abc " becomes "abc".
            if ( rs.getString("GDT") == null )
                this.GDT = null;
            else
                this.GDT = rs.getString("GDT").trim();
            this.TT = rs.getLong("TT");
            this.Priority = rs.getInt("Priority");
            this.DevIDNum = rs.getInt("DevIDNum");
            if ( rs.getString("DevIDStr") == null )
                this.DevIDStr = null;
            else
                this.DevIDStr = rs.getString("DevIDStr").trim();
            if ( rs.getString("DevMAC") == null )
                this.DevMAC = null;
            else
                this.DevMAC = rs.getString("DevMAC").trim();
            this.SvrIDNum = rs.getInt("SvrIDNum");
            if ( rs.getString("SvrIDStr") == null )
              this.SvrIDStr = null;
            else
                this.SvrIDStr = rs.getString("SvrIDStr").trim();
            if ( rs.getString("SvrMAC") == null )
                this.SvrMAC = null;
            else
                this.SvrMAC = rs.getString("SvrMAC").trim();
            // LogID skips the null test and trim, so surrounding spaces survive here, unlike the
            // other String columns.
            this.LogID = rs.getString("LogID");
            if ( rs.getString("Serverity") == null )
                this.Serverity = null;
            else
                this.Serverity = rs.getString("Serverity").trim();
            if ( rs.getString("Category") == null )
                this.Category = null;
            else
                this.Category = rs.getString("Category").trim();
            this.TrapType = rs.getInt("TrapType");
            this.TrapSCode = rs.getInt("TrapSCode");
            if ( rs.getString("TrapEprise") == null )
                this.TrapEprise = null;
            else
                this.TrapEprise = rs.getString("TrapEprise").trim();
            // ParametersList is copied untrimmed, so leading or trailing spaces stay in the first
            // and last parameter that getParameterArray splits out.
            if ( rs.getString("ParametersList") == null )
                this.ParametersList = null;
            else
                this.ParametersList = rs.getString("ParametersList");
            if ( rs.getString("Location") == null )
                this.Location = null;
            else
                this.Location = rs.getString("Location").trim();
            if ( rs.getString("Department") == null )
                this.Department = null;
            else
                this.Department = rs.getString("Department").trim();
            if ( rs.getString("TrapOtherOIDs") == null )
                this.TrapOtherOIDs = null;
            else
                this.TrapOtherOIDs = rs.getString("TrapOtherOIDs").trim();
            this.RcrdID = rs.getInt("RcrdID");
            this.ResveredInt01 = rs.getInt("ResveredInt01");
            this.ResveredInt02 = rs.getInt("ResveredInt02");
            this.ResveredInt03 = rs.getInt("ResveredInt03");
            this.ResveredInt04 = rs.getInt("ResveredInt04");
            if ( rs.getString("ResveredStr01") == null )
                this.ResveredStr01 = null;
            else
                this.ResveredStr01 = rs.getString("ResveredStr01").trim();
            if ( rs.getString("ResveredStr02") == null )
                this.ResveredStr02 = null;
            else
                this.ResveredStr02 = rs.getString("ResveredStr02").trim();
            if ( rs.getString("ResveredStr03") == null )
            this.ResveredStr03 = null;
            else
                this.ResveredStr03 = rs.getString("ResveredStr03").trim();
            if ( rs.getString("ResveredStr04") == null )
                this.ResveredStr04 = null;
            else
                this.ResveredStr04 = rs.getString("ResveredStr04").trim();
        }
        catch (SQLException sqle)
        {
            // A SQLException, for example from a column name the result set lacks, stops the copy
            // at that column. Fields already assigned keep their new values and the rest keep
            // their old ones. The error is recorded and false is returned.
            CError tError = new CError();
            tError.moduleName = "LogRecordsTableSchema";
            tError.functionName = "setSchema";
            tError.errorMessage = sqle.toString();
            this.mErrors.addOneError(tError);
            return false;
        }
        // True is returned only after all 29 columns have been read without a SQLException.
        return true;
    }


    /**
     * Single-argument form with the same column mapping, the same trimming rules and the same
     * error handling as the overload above.
     */
    public boolean setSchema(ResultSet rs)
    {
        try
        {
            this.PID = rs.getInt("PID");
            if ( rs.getString("GDT") == null )
                this.GDT = null;
            else
                this.GDT = rs.getString("GDT").trim();
            this.TT = rs.getLong("TT");
            this.Priority = rs.getInt("Priority");
            this.DevIDNum = rs.getInt("DevIDNum");
            if ( rs.getString("DevIDStr") == null )
                this.DevIDStr = null;
            else
                this.DevIDStr = rs.getString("DevIDStr").trim();
            if ( rs.getString("DevMAC") == null )
                this.DevMAC = null;
            else
                this.DevMAC = rs.getString("DevMAC").trim();
            this.SvrIDNum = rs.getInt("SvrIDNum");
            if ( rs.getString("SvrIDStr") == null )
                this.SvrIDStr = null;
            else
                this.SvrIDStr = rs.getString("SvrIDStr").trim();
            if ( rs.getString("SvrMAC") == null )
                this.SvrMAC = null;
            else
                this.SvrMAC = rs.getString("SvrMAC").trim();
            this.LogID = rs.getString("LogID");
            if ( rs.getString("Serverity") == null )
                this.Serverity = null;
            else
                this.Serverity = rs.getString("Serverity").trim();
            if ( rs.getString("Category") == null )
                this.Category = null;
            else
                this.Category = rs.getString("Category").trim();
            this.TrapType = rs.getInt("TrapType");
            this.TrapSCode = rs.getInt("TrapSCode");
            if ( rs.getString("TrapEprise") == null )
                this.TrapEprise = null;
            else
                this.TrapEprise = rs.getString("TrapEprise").trim();
            if ( rs.getString("ParametersList") == null )
                this.ParametersList = null;
            else
                this.ParametersList = rs.getString("ParametersList");
            if ( rs.getString("Location") == null )
                this.Location = null;
            else
                this.Location = rs.getString("Location").trim();
            if ( rs.getString("Department") == null )
                this.Department = null;
            else
                this.Department = rs.getString("Department").trim();
            if ( rs.getString("TrapOtherOIDs") == null )
                this.TrapOtherOIDs = null;
            else
                this.TrapOtherOIDs = rs.getString("TrapOtherOIDs").trim();
            this.RcrdID = rs.getInt("RcrdID");
            this.ResveredInt01 = rs.getInt("ResveredInt01");
            this.ResveredInt02 = rs.getInt("ResveredInt02");
            this.ResveredInt03 = rs.getInt("ResveredInt03");
            this.ResveredInt04 = rs.getInt("ResveredInt04");
            if ( rs.getString("ResveredStr01") == null )
                this.ResveredStr01 = null;
            else
                this.ResveredStr01 = rs.getString("ResveredStr01").trim();
            if ( rs.getString("ResveredStr02") == null )
                this.ResveredStr02 = null;
            else
                this.ResveredStr02 = rs.getString("ResveredStr02").trim();
            if ( rs.getString("ResveredStr03") == null )
            this.ResveredStr03 = null;
            else
                this.ResveredStr03 = rs.getString("ResveredStr03").trim();
            if ( rs.getString("ResveredStr04") == null )
                this.ResveredStr04 = null;
            else
                this.ResveredStr04 = rs.getString("ResveredStr04").trim();
        }
        catch (SQLException sqle)
        {
          CError tError = new CError();
          tError.moduleName = "LogRecordsTableSchema";
          tError.functionName = "setSchema";
          tError.errorMessage = sqle.toString();
          this.mErrors.addOneError(tError);
          return false;
        }
        return true;
    }

    /**
     * Returns a new instance filled through setSchema(this), so later changes to either object
     * leave the other alone. The copy starts with its own empty mErrors.
     */
    public LogRecordsTableSchema getSchema()
    {
        LogRecordsTableSchema tSchema = new LogRecordsTableSchema();
        tSchema.setSchema(this);
        return tSchema;
    }

    /**
     * Builds a new LogRecordsTableDB and passes this schema to its setSchema. What the DB object
     * keeps from it is decided in that class.
     */
    public LogRecordsTableDB getDB()
    {
        LogRecordsTableDB tDB = new LogRecordsTableDB();
        tDB.setSchema(this);
        return tDB;
    }

    /**
     * 数据打包
     * @return String
     */
    public String encode()
    {
	    String retData = "";

        // Numbers go first through ChgData.chgData, then every value goes through
        // StrTool.GBKToUnicode and StrTool.cTrim. Each of the 29 results is followed by "|", so
        // the text ends with a separator. Field k sits in segment k, the position decode reads it
        // from.
        retData = StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(PID)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(GDT))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(TT)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(Priority)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(DevIDNum)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(DevIDStr))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(DevMAC))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(SvrIDNum)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(SvrIDStr))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(SvrMAC))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(LogID))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(Serverity))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(Category))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(TrapType)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(TrapSCode)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(TrapEprise))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ParametersList))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(Location))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(Department))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(TrapOtherOIDs))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(RcrdID)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(ResveredInt01)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(ResveredInt02)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(ResveredInt03)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ChgData.chgData(ResveredInt04)))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ResveredStr01))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ResveredStr02))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ResveredStr03))+ "|"
			+ StrTool.cTrim(StrTool.GBKToUnicode(ResveredStr04))+ "|"
   ;
	    // A String containing "|" would add an extra segment and shift every later field by one
	    // when decoded, since nothing here escapes the separator.
	    return retData;
    }

    /**
     * 数据解包
     * @param str String
     * @return boolean
     */
    public boolean decode(String str)
    {
        // Reads segment k (1-based) of str with StrTool.getStr for field k in encode order.
        // Numeric fields are read from the raw text and passed through ChgData.chgNumericStr
        // before parsing. String fields are read from StrTool.GBKToUnicode(str).
        try
        {
            // new Integer and new Long throw NumberFormatException on text that is not a whole
            // number in range, such as "12a", or 3000000000 for an int field.
            PID  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 1, "|"))).intValue();
			 GDT = StrTool.getStr(StrTool.GBKToUnicode(str), 2, "|");
			 // TT is parsed as a long, so a segment such as "3000000000" decodes here, where it
			 // would fail for any of the int fields.
			 TT  = new Long(ChgData.chgNumericStr(StrTool.getStr(str, 3, "|"))).longValue();
			 Priority  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 4, "|"))).intValue();
			 DevIDNum  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 5, "|"))).intValue();
			 DevIDStr = StrTool.getStr(StrTool.GBKToUnicode(str), 6, "|");
			 DevMAC = StrTool.getStr(StrTool.GBKToUnicode(str), 7, "|");
			 SvrIDNum  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 8, "|"))).intValue();
			 SvrIDStr = StrTool.getStr(StrTool.GBKToUnicode(str), 9, "|");
			 SvrMAC = StrTool.getStr(StrTool.GBKToUnicode(str), 10, "|");
			 LogID = StrTool.getStr(StrTool.GBKToUnicode(str), 11, "|");
			 Serverity = StrTool.getStr(StrTool.GBKToUnicode(str), 12, "|");
			 Category = StrTool.getStr(StrTool.GBKToUnicode(str), 13, "|");
			 TrapType  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 14, "|"))).intValue();
			 TrapSCode  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 15, "|"))).intValue();
			 TrapEprise = StrTool.getStr(StrTool.GBKToUnicode(str), 16, "|");
			 ParametersList = StrTool.getStr(StrTool.GBKToUnicode(str), 17, "|");
			 Location = StrTool.getStr(StrTool.GBKToUnicode(str), 18, "|");
			 Department = StrTool.getStr(StrTool.GBKToUnicode(str), 19, "|");
			 TrapOtherOIDs = StrTool.getStr(StrTool.GBKToUnicode(str), 20, "|");
			 RcrdID  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 21, "|"))).intValue();
			 ResveredInt01  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 22, "|"))).intValue();
			 ResveredInt02  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 23, "|"))).intValue();
			 ResveredInt03  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 24, "|"))).intValue();
			 ResveredInt04  = new Integer(ChgData.chgNumericStr(StrTool.getStr(str, 25, "|"))).intValue();
			 ResveredStr01 = StrTool.getStr(StrTool.GBKToUnicode(str), 26, "|");
			 ResveredStr02 = StrTool.getStr(StrTool.GBKToUnicode(str), 27, "|");
			 ResveredStr03 = StrTool.getStr(StrTool.GBKToUnicode(str), 28, "|");
			 ResveredStr04 = StrTool.getStr(StrTool.GBKToUnicode(str), 29, "|");
        }
        catch (NumberFormatException ex)
        {
          // Only NumberFormatException is caught. Fields decoded before the failing one keep their
          // new values and later fields keep their old ones, so the object may hold a mix after
          // false is returned.
          CError tError = new CError();
          tError.moduleName = "LogRecordsTableSchema";
          tError.functionName = "decode";
          tError.errorMessage = ex.toString();
          this.mErrors.addOneError(tError);
          return false;
        }
        return true;
    }

    /**
     * Looks up one field by exact, case-sensitive column name and returns its text through
     * StrTool.GBKToUnicode. Every test runs, but the names are distinct, so at most one matches.
     * An unknown name returns the empty string.
     */
    public String getV(String FCode)
    {
        String strReturn = "";

	if( FCode.equals("PID") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(PID));
	}
	if( FCode.equals("GDT") )
	{
		// String.valueOf turns a null String field into the text "null", so for a null GDT the
		// text "null" is passed to GBKToUnicode rather than null itself.
		strReturn = StrTool.GBKToUnicode(String.valueOf(GDT));
	}
	if( FCode.equals("TT") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(TT));
	}
	if( FCode.equals("Priority") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(Priority));
	}
	if( FCode.equals("DevIDNum") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(DevIDNum));
	}
	if( FCode.equals("DevIDStr") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(DevIDStr));
	}
	if( FCode.equals("DevMAC") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(DevMAC));
	}
	if( FCode.equals("SvrIDNum") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(SvrIDNum));
	}
	if( FCode.equals("SvrIDStr") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(SvrIDStr));
	}
	if( FCode.equals("SvrMAC") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(SvrMAC));
	}
	if( FCode.equals("LogID") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(LogID));
	}
	if( FCode.equals("Serverity") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(Serverity));
	}
	if( FCode.equals("Category") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(Category));
	}
	if( FCode.equals("TrapType") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(TrapType));
	}
	if( FCode.equals("TrapSCode") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(TrapSCode));
	}
	if( FCode.equals("TrapEprise") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(TrapEprise));
	}
	if( FCode.equals("ParametersList") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ParametersList));
	}
	if( FCode.equals("Location") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(Location));
	}
	if( FCode.equals("Department") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(Department));
	}
	if( FCode.equals("TrapOtherOIDs") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(TrapOtherOIDs));
	}
	if( FCode.equals("RcrdID") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(RcrdID));
	}
	if( FCode.equals("ResveredInt01") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredInt01));
	}
	if( FCode.equals("ResveredInt02") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredInt02));
	}
	if( FCode.equals("ResveredInt03") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredInt03));
	}
	if( FCode.equals("ResveredInt04") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredInt04));
	}
	if( FCode.equals("ResveredStr01") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredStr01));
	}
	if( FCode.equals("ResveredStr02") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredStr02));
	}
	if( FCode.equals("ResveredStr03") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredStr03));
	}
	if( FCode.equals("ResveredStr04") )
	{
		strReturn = StrTool.GBKToUnicode(String.valueOf(ResveredStr04));
	}
        return strReturn;
    }

    /**
     * The index is 0-based and follows the same order as getFieldName. Numeric fields are
     * formatted with String.valueOf, and String fields are passed straight to
     * StrTool.GBKToUnicode.
     */
    public String getV(int nFieldIndex)
    {
        String strFieldValue = "";
        switch(nFieldIndex)
        {
        case 0:
            strFieldValue = String.valueOf(PID);
            break;
        case 1:
            strFieldValue = StrTool.GBKToUnicode(GDT);
            break;
        case 2:
            strFieldValue = String.valueOf(TT);
            break;
        case 3:
            strFieldValue = String.valueOf(Priority);
            break;
        case 4:
            strFieldValue = String.valueOf(DevIDNum);
            break;
        case 5:
            strFieldValue = StrTool.GBKToUnicode(DevIDStr);
            break;
        case 6:
            strFieldValue = StrTool.GBKToUnicode(DevMAC);
            break;
        case 7:
            strFieldValue = String.valueOf(SvrIDNum);
            break;
        case 8:
            strFieldValue = StrTool.GBKToUnicode(SvrIDStr);
            break;
        case 9:
            strFieldValue = StrTool.GBKToUnicode(SvrMAC);
            break;
        case 10:
            // LogID alone among the String fields goes through String.valueOf, so a null LogID
            // becomes "null" before the empty check below.
            strFieldValue = String.valueOf(LogID);
            break;
        case 11:
            strFieldValue = StrTool.GBKToUnicode(Serverity);
            break;
        case 12:
            strFieldValue = StrTool.GBKToUnicode(Category);
            break;
        case 13:
            strFieldValue = String.valueOf(TrapType);
            break;
        case 14:
            strFieldValue = String.valueOf(TrapSCode);
            break;
        case 15:
            strFieldValue = StrTool.GBKToUnicode(TrapEprise);
            break;
        case 16:
            strFieldValue = StrTool.GBKToUnicode(ParametersList);
            break;
        case 17:
            strFieldValue = StrTool.GBKToUnicode(Location);
            break;
        case 18:
            strFieldValue = StrTool.GBKToUnicode(Department);
            break;
        case 19:
            strFieldValue = StrTool.GBKToUnicode(TrapOtherOIDs);
            break;
        case 20:
            strFieldValue = String.valueOf(RcrdID);
            break;
        case 21:
            strFieldValue = String.valueOf(ResveredInt01);
            break;
        case 22:
            strFieldValue = String.valueOf(ResveredInt02);
            break;
        case 23:
            strFieldValue = String.valueOf(ResveredInt03);
            break;
        case 24:
            strFieldValue = String.valueOf(ResveredInt04);
            break;
        case 25:
            strFieldValue = StrTool.GBKToUnicode(ResveredStr01);
            break;
        case 26:
            strFieldValue = StrTool.GBKToUnicode(ResveredStr02);
            break;
        case 27:
            strFieldValue = StrTool.GBKToUnicode(ResveredStr03);
            break;
        case 28:
            strFieldValue = StrTool.GBKToUnicode(ResveredStr04);
            break;
        // Any index outside 0–28 lands here, and the check below turns its empty text into "null".
        default:
            strFieldValue = "";
        };
        // Any empty result, whether from an empty field or an unknown index, is reported as the
        // text "null". So getV(99) returns "null", while a numeric field holding 0 returns "0".
        if(strFieldValue.equals(""))
        {
           strFieldValue = "null";
         }
        return strFieldValue;
    }

    /**
     * 字段赋值
     * @param FCode String
     * @param Value String
     * @return boolean
     */
    public boolean setV(String FCode, String Value)
    {
        // A null FCode is passed to StrTool.cTrim first. A blank name returns false with nothing
        // changed; otherwise the method goes on and returns true whether or not any field matched.
        if (StrTool.cTrim(FCode).equals(""))
        {
            return false;
        }

	if( FCode.equals("PID") )
        {
            // For numeric fields, a null or empty Value leaves the field unchanged. Text that is
            // not a valid number throws NumberFormatException out of setV, since nothing here
            // catches it. For example, setV("PID", "") keeps PID, while setV("PID", "x") throws.
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		PID = i;
	    }
	}
	if( FCode.equals("GDT") )
        {
            // For String fields, a null or empty Value clears the field to null; otherwise the
            // value is stored trimmed. So "  a " becomes "a", while a whitespace-only "  " becomes
            // "" rather than null.
            if( Value != null && !Value.equals("") )
            {
                GDT = Value.trim();
	    }
            else
                GDT = null;
	}
	if( FCode.equals("TT") )
        {
            if( Value != null && !Value.equals("") )
            {
                // TT is parsed as a long, so setV("TT", "3000000000") is accepted here, whereas
                // the same text would throw for an int field.
                Long tLong = new Long(Value);
                long l = tLong.longValue();
		TT = l;
	    }
        }
	if( FCode.equals("Priority") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		Priority = i;
	    }
	}
	if( FCode.equals("DevIDNum") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		DevIDNum = i;
	    }
	}
	if( FCode.equals("DevIDStr") )
        {
            if( Value != null && !Value.equals("") )
            {
                DevIDStr = Value.trim();
	    }
            else
                DevIDStr = null;
	}
	if( FCode.equals("DevMAC") )
        {
            if( Value != null && !Value.equals("") )
            {
                DevMAC = Value.trim();
	    }
            else
                DevMAC = null;
	}
	if( FCode.equals("SvrIDNum") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		SvrIDNum = i;
	    }
	}
	if( FCode.equals("SvrIDStr") )
        {
            if( Value != null && !Value.equals("") )
            {
                SvrIDStr = Value.trim();
	    }
            else
                SvrIDStr = null;
	}
	if( FCode.equals("SvrMAC") )
        {
            if( Value != null && !Value.equals("") )
            {
                SvrMAC = Value.trim();
	    }
            else
                SvrMAC = null;
	}
        if( FCode.equals("LogID") )
        {
            if( Value != null && !Value.equals("") )
            {
                LogID = Value.trim();
	    }
            else
                LogID = null;
	}
	if( FCode.equals("Serverity") )
        {
            if( Value != null && !Value.equals("") )
            {
                Serverity = Value.trim();
	    }
            else
                Serverity = null;
	}
	if( FCode.equals("Category") )
        {
            if( Value != null && !Value.equals("") )
            {
                Category = Value.trim();
	    }
            else
                Category = null;
	}
	if( FCode.equals("TrapType") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		TrapType = i;
	    }
	}
	if( FCode.equals("TrapSCode") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		TrapSCode = i;
	    }
	}
	if( FCode.equals("TrapEprise") )
        {
            if( Value != null && !Value.equals("") )
            {
                TrapEprise = Value.trim();
	    }
            else
                TrapEprise = null;
	}
	if( FCode.equals("ParametersList") )
        {
            if( Value != null && !Value.equals("") )
            {
                // Unlike setSchema(ResultSet), setV stores ParametersList trimmed, so its first
                // and last parameters lose surrounding spaces.
                ParametersList = Value.trim();
	    }
            else
                ParametersList = null;
	}
	if( FCode.equals("Location") )
        {
            if( Value != null && !Value.equals("") )
            {
                Location = Value.trim();
	    }
            else
                Location = null;
	}
	if( FCode.equals("Department") )
        {
            if( Value != null && !Value.equals("") )
            {
                Department = Value.trim();
	    }
            else
                Department = null;
	}
        if( FCode.equals("TrapOtherOIDs") )
        {
            if( Value != null && !Value.equals("") )
            {
                TrapOtherOIDs = Value.trim();
	    }
            else
                TrapOtherOIDs = null;
	}
	if( FCode.equals("RcrdID") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		RcrdID = i;
	    }
	}
	if( FCode.equals("ResveredInt01") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		ResveredInt01 = i;
	    }
	}
	if( FCode.equals("ResveredInt02") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		ResveredInt02 = i;
	    }
	}
	if( FCode.equals("ResveredInt03") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		ResveredInt03 = i;
	    }
	}
	if( FCode.equals("ResveredInt04") )
        {
            if( Value != null && !Value.equals("") )
            {
                Integer tInteger = new Integer(Value);
                int i = tInteger.intValue();
		ResveredInt04 = i;
	    }
	}
        if( FCode.equals("ResveredStr01") )
        {
            if( Value != null && !Value.equals("") )
            {
                ResveredStr01 = Value.trim();
	    }
            else
                ResveredStr01 = null;
	}
	if( FCode.equals("ResveredStr02") )
        {
            if( Value != null && !Value.equals("") )
            {
                ResveredStr02 = Value.trim();
	    }
            else
                ResveredStr02 = null;
	}
	if( FCode.equals("ResveredStr03") )
        {
            if( Value != null && !Value.equals("") )
            {
                ResveredStr03 = Value.trim();
	    }
            else
                ResveredStr03 = null;
	}
	if( FCode.equals("ResveredStr04") )
        {
            if( Value != null && !Value.equals("") )
            {
                ResveredStr04 = Value.trim();
	    }
            else
                ResveredStr04 = null;
	}
        // Returns true even when FCode names no field, so callers cannot use the result to detect
        // an unknown name.
        return true;
    }


    /**
     * 数据比较
     * @param otherObject Object
     * @return boolean
     */
    public boolean equals(Object otherObject)
    {
        // Requires exactly the same class, not a subclass. It then compares every field:
        // primitives with == and Strings through strEquals. mErrors and fDate play no part.
        if (this == otherObject)
	{
            return true;
        }
        if (otherObject == null)
	{
            return false;
        }
        if (getClass() != otherObject.getClass())
	{
            return false;
        }
        LogRecordsTableSchema other = (LogRecordsTableSchema) otherObject;
        // Comparison follows the field order and stops at the first field that differs.
        return
			PID == other.getPID()
			&& strEquals(GDT, other.getGDT())
			&& TT == other.getTT()
			&& Priority == other.getPriority()
			&& DevIDNum == other.getDevIDNum()
			&& strEquals(DevIDStr, other.getDevIDStr())
			&& strEquals(DevMAC, other.getDevMAC())
			&& SvrIDNum == other.getSvrIDNum()
			&& strEquals(SvrIDStr, other.getSvrIDStr())
			&& strEquals(SvrMAC, other.getSvrMAC())
			&& strEquals(LogID, other.getLogID())
			&& strEquals(Serverity, other.getServerity())
			&& strEquals(Category, other.getCategory())
			&& TrapType == other.getTrapType()
			&& TrapSCode == other.getTrapSCode()
			&& strEquals(TrapEprise, other.getTrapEprise())
			&& strEquals(ParametersList, other.getParametersList())
			&& strEquals(Location, other.getLocation())
			&& strEquals(Department, other.getDepartment())
			&& strEquals(TrapOtherOIDs, other.getTrapOtherOIDs())
			&& RcrdID == other.getRcrdID()
			&& ResveredInt01 == other.getResveredInt01()
			&& ResveredInt02 == other.getResveredInt02()
			&& ResveredInt03 == other.getResveredInt03()
			&& ResveredInt04 == other.getResveredInt04()
			&& strEquals(ResveredStr01, other.getResveredStr01())
			&& strEquals(ResveredStr02, other.getResveredStr02())
			&& strEquals(ResveredStr03, other.getResveredStr03())
			&& strEquals(ResveredStr04, other.getResveredStr04())
			;
    }

    private static boolean strEquals(String a, String b)
    {
        // Null-safe: two nulls are equal, while a null and any String, including "", are not. A
        // field cleared to "" by replaceConst therefore no longer equals a copy still holding
        // null.
        return (a == null) ? (b == null) : a.equals(b);
    }

    public int hashCode()
    {
        // Uses only PID, which keeps hashCode consistent with equals because equal objects always
        // share PID. Rows that differ only in other fields share a hash.
        return PID;
    }

    public int getFieldCount()
    {
        // The value comes from the constant rather than from counting fields, so it stays right
        // only while FIELDNUM is updated with the field list.
        return FIELDNUM;
    }

    /**
     * Inverse of getFieldName: returns the 0-based position of an exact, case-sensitive name, or
     * -1 when none matches. A null name throws NullPointerException at the first equals.
     */
    public int getFieldIndex(String strFieldName)
    {
       if( strFieldName.equals("PID") )
    {
		return 0;
    }
       if( strFieldName.equals("GDT") )
    {
		return 1;
    }
       if( strFieldName.equals("TT") )
    {
		return 2;
    }
       if( strFieldName.equals("Priority") )
    {
		return 3;
    }
       if( strFieldName.equals("DevIDNum") )
    {
		return 4;
    }
       if( strFieldName.equals("DevIDStr") )
    {
		return 5;
    }
       if( strFieldName.equals("DevMAC") )
    {
		return 6;
    }
       if( strFieldName.equals("SvrIDNum") )
    {
		return 7;
    }
       if( strFieldName.equals("SvrIDStr") )
    {
		return 8;
    }
       if( strFieldName.equals("SvrMAC") )
    {
		return 9;
    }
       if( strFieldName.equals("LogID") )
    {
		return 10;
    }
       if( strFieldName.equals("Serverity") )
    {
		return 11;
    }
       if( strFieldName.equals("Category") )
    {
		return 12;
    }
       if( strFieldName.equals("TrapType") )
    {
		return 13;
    }
       if( strFieldName.equals("TrapSCode") )
    {
		return 14;
    }
       if( strFieldName.equals("TrapEprise") )
    {
		return 15;
    }
       if( strFieldName.equals("ParametersList") )
    {
		return 16;
    }
       if( strFieldName.equals("Location") )
    {
		return 17;
    }
       if( strFieldName.equals("Department") )
    {
		return 18;
    }
       if( strFieldName.equals("TrapOtherOIDs") )
    {
		return 19;
    }
       if( strFieldName.equals("RcrdID") )
    {
		return 20;
    }
        if( strFieldName.equals("ResveredInt01") )
    {
		return 21;
    }
        if( strFieldName.equals("ResveredInt02") )
    {
		return 22;
    }
    if( strFieldName.equals("ResveredInt03") )
    {
		return 23;
    }
    if( strFieldName.equals("ResveredInt04") )
    {
		return 24;
    }
       if( strFieldName.equals("ResveredStr01") )
    {
		return 25;
    }
       if( strFieldName.equals("ResveredStr02") )
    {
		return 26;
    }
       if( strFieldName.equals("ResveredStr03") )
    {
		return 27;
    }
       if( strFieldName.equals("ResveredStr04") )
    {
		return 28;
    }
        return -1;
    }

    /**
     * Maps 0–28 to column names in the same order as getV(int), with encode one position higher.
     * Any other index gives "".
     */
    public String getFieldName(int nFieldIndex)
    {
        String strFieldName = "";
        switch(nFieldIndex)
        {
        case 0:
            strFieldName = "PID";
            break;
        case 1:
            strFieldName = "GDT";
            break;
        case 2:
            strFieldName = "TT";
            break;
        case 3:
            strFieldName = "Priority";
            break;
        case 4:
            strFieldName = "DevIDNum";
            break;
        case 5:
            strFieldName = "DevIDStr";
            break;
        case 6:
            strFieldName = "DevMAC";
            break;
        case 7:
            strFieldName = "SvrIDNum";
            break;
        case 8:
            strFieldName = "SvrIDStr";
            break;
        case 9:
            strFieldName = "SvrMAC";
            break;
        case 10:
            strFieldName = "LogID";
            break;
        case 11:
            strFieldName = "Serverity";
            break;
        case 12:
            strFieldName = "Category";
            break;
        case 13:
            strFieldName = "TrapType";
            break;
        case 14:
            strFieldName = "TrapSCode";
            break;
        case 15:
            strFieldName = "TrapEprise";
            break;
        case 16:
            strFieldName = "ParametersList";
            break;
        case 17:
            strFieldName = "Location";
            break;
        case 18:
            strFieldName = "Department";
            break;
        case 19:
            strFieldName = "TrapOtherOIDs";
            break;
        case 20:
            strFieldName = "RcrdID";
            break;
        case 21:
            strFieldName = "ResveredInt01";
            break;
        case 22:
            strFieldName = "ResveredInt02";
            break;
        case 23:
            strFieldName = "ResveredInt03";
            break;
        case 24:
            strFieldName = "ResveredInt04";
            break;
        case 25:
            strFieldName = "ResveredStr01";
            break;
        case 26:
            strFieldName = "ResveredStr02";
            break;
        case 27:
            strFieldName = "ResveredStr03";
            break;
        case 28:
            strFieldName = "ResveredStr04";
            break;
        default:
            strFieldName = "";
        };
        return strFieldName;
    }

    /**
     * Returns the type code recorded for each column name, either 3 or 0, entry by entry the same
     * as getFieldType(int); an unknown name gives -1. The two overloads must be changed together.
     */
    public int getFieldType(String strFieldName)
    {
       if( strFieldName.equals("PID") )
    {
		return 3;
    }
       if( strFieldName.equals("GDT") )
    {
		return 0;
    }
       if( strFieldName.equals("TT") )
    {
		return 3;
    }
       if( strFieldName.equals("Priority") )
    {
		return 3;
    }
       if( strFieldName.equals("DevIDNum") )
    {
		return 3;
    }
       if( strFieldName.equals("DevIDStr") )
    {
		return 0;
    }
       if( strFieldName.equals("DevMAC") )
    {
		return 0;
    }
       if( strFieldName.equals("SvrIDNum") )
    {
		return 3;
    }
       if( strFieldName.equals("SvrIDStr") )
    {
		return 0;
    }
       if( strFieldName.equals("SvrMAC") )
    {
		return 0;
    }
       if( strFieldName.equals("LogID") )
    {
		return 3;
    }
       if( strFieldName.equals("Serverity") )
    {
		return 0;
    }
       if( strFieldName.equals("Category") )
    {
		return 0;
    }
       if( strFieldName.equals("TrapType") )
    {
		return 3;
    }
       if( strFieldName.equals("TrapSCode") )
    {
		return 3;
    }
       if( strFieldName.equals("TrapEprise") )
    {
		return 0;
    }
       if( strFieldName.equals("ParametersList") )
    {
		return 0;
    }
       if( strFieldName.equals("Location") )
    {
		return 0;
    }
       if( strFieldName.equals("Department") )
    {
		return 0;
    }
       if( strFieldName.equals("TrapOtherOIDs") )
    {
		return 0;
    }
       if( strFieldName.equals("RcrdID") )
    {
		return 0;
    }
        if( strFieldName.equals("ResveredInt01") )
    {
		return 3;
    }
        if( strFieldName.equals("ResveredInt02") )
    {
		return 3;
    }
    if( strFieldName.equals("ResveredInt03") )
    {
		return 3;
    }
    if( strFieldName.equals("ResveredInt04") )
    {
		return 3;
    }
       if( strFieldName.equals("ResveredStr01") )
    {
		return 0;
    }
       if( strFieldName.equals("ResveredStr02") )
    {
		return 0;
    }
       if( strFieldName.equals("ResveredStr03") )
    {
		return 0;
    }
       if( strFieldName.equals("ResveredStr04") )
    {
		return 0;
    }
        return -1;
    }

    /**
     * Index form of the type lookup, returning -1 outside 0–28. For example, index 2 (TT) gives 3
     * and index 1 (GDT) gives 0, matching the name form for "TT" and "GDT".
     */
    public int getFieldType(int nFieldIndex) {
        int nFieldType = -1;
        switch(nFieldIndex)
        {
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
             nFieldType = 3;
             break;
        case 5:
             nFieldType = 0;
             break;
        case 6:
             nFieldType = 0;
             break;
        case 7:
             nFieldType = 3;
             break;
        case 8:
             nFieldType = 0;
             break;
        case 9:
             nFieldType = 0;
             break;
        case 10:
             nFieldType = 3;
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
             nFieldType = 0;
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
             nFieldType = 3;
             break;
        case 22:
             nFieldType = 3;
             break;
        case 23:
            nFieldType = 3;
             break;
        case 24:
            nFieldType = 3;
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
             nFieldType = 0;
             break;
        default:
             nFieldType = -1;
        };
        return nFieldType;
    }

    /**
	 * 替换const
	 * 
	 * @param tempData
	 * @return 替换后数组
	 */
	private String[] replaceConst(String tempData[])
	{
		// Works on a clone, so the caller's array is left unchanged. Only elements whose whole
		// text equals one of the LogInfo keys are replaced: an element exactly equal to LogInfo.LO
		// becomes Location, while one that merely contains it among other text stays as it is.
		String revData[] = tempData.clone();
		Hashtable hask = new Hashtable();
		// Null fields are set to "" first because Hashtable rejects null values with
		// NullPointerException. This writes back into the object, so afterwards these fields read
		// as "" in getV, encode and equals instead of null. SvrIDStr is cleared too, though it is
		// not put in the table.
		if(this.SvrIDStr == null) this.SvrIDStr = "";
        if(this.ResveredStr02 == null) this.ResveredStr02 = "";
        if(this.SvrMAC == null) this.SvrMAC = "";
        if(this.ResveredStr03 == null) this.ResveredStr03 = "";
        if(this.ResveredStr01 == null) this.ResveredStr01 = "";
        if(this.DevIDStr == null) this.DevIDStr = "";
        if(this.Department == null) this.Department = "";
        if(this.Location == null) this.Location = "";
		// Each placeholder key maps to the field of this row that supplies its value: SN to
		// ResveredStr02, SI to SvrMAC, UN to ResveredStr03, CI to ResveredStr01, ID to DevIDStr,
		// DE to Department and LO to Location.
		hask.put(LogInfo.SN, this.ResveredStr02);/* SN */
		hask.put(LogInfo.SI, this.SvrMAC);/* SI */
		hask.put(LogInfo.UN, this.ResveredStr03);/* UN */
		hask.put(LogInfo.CI, this.ResveredStr01);/* CI */
		hask.put(LogInfo.ID, this.DevIDStr);/* ID */
		hask.put(LogInfo.DE, this.Department);/* DE */
		hask.put(LogInfo.LO, this.Location);/* LO */
		for (int i = 0; i < revData.length; i++)
		{
			// Hashtable.containsKey throws on null, but String.split never yields null elements,
			// so every element can be looked up safely.
			if(hask.containsKey(revData[i]))
			{
				revData[i] = (String) hask.get(revData[i]);
			}
		}
		return revData;
	}
	
	/**
	 * Splits ParametersList on the one-character separator built from byte value 30, then replaces
	 * placeholder elements through replaceConst. String.split drops trailing empty strings: "a",
	 * sep, "b", sep, sep gives ["a", "b"], while an empty ParametersList gives one empty element.
	 * Calling this also leaves the eight fields named in replaceConst as "" if they were null.
	 */
	public String[] getParameterArray()
	{
		byte[] b = new byte[1];
		b[0] = (byte)30;
		String sp = new String(b);
		// String.split throws NullPointerException here when ParametersList is null, so a row read
		// with a NULL ParametersList column must not reach this call.
		String[] tempData = ParametersList.split(sp);
		tempData = replaceConst(tempData);
		return tempData;
	}
    
    /**
     * Same split as getParameterArray, but the substitution step also turns the first element into
     * a localized text for cLocale.
     */
    public String[] getParameterArray(Locale cLocale)
    {
        byte[] b = new byte[1];
        b[0] = (byte)30;
        String sp = new String(b);
        String[] tempData = ParametersList.split(sp);
        tempData = replaceConst(tempData,cLocale);
        return tempData;
    }
	/**
	 * Adds one step to replaceConst: element 0 is trimmed, appended to the key prefix
	 * "PSys.Task.MNTask.PGtasks.tasktable.tasktype." and looked up through
	 * UtilProperties.getResourceStr in the "jcc.loglib.logdescription" resource for cLocale.
	 */
	private String[] replaceConst(String tempData[],Locale cLocale)
    {
        String revData[] = tempData.clone();
        Hashtable hask = new Hashtable();
        // The same null-to-empty write-back as in replaceConst, made before the Hashtable is
        // filled for the same reason.
        if(this.SvrIDStr == null) this.SvrIDStr = "";
        if(this.ResveredStr02 == null) this.ResveredStr02 = "";
        if(this.SvrMAC == null) this.SvrMAC = "";
        if(this.ResveredStr03 == null) this.ResveredStr03 = "";
        if(this.ResveredStr01 == null) this.ResveredStr01 = "";
        if(this.DevIDStr == null) this.DevIDStr = "";
        if(this.Department == null) this.Department = "";
        if(this.Location == null) this.Location = "";
        hask.put(LogInfo.SN, this.ResveredStr02);/* SN */
        hask.put(LogInfo.SI, this.SvrMAC);/* SI */
        hask.put(LogInfo.UN, this.ResveredStr03);/* UN */
        hask.put(LogInfo.CI, this.ResveredStr01);/* CI */
        hask.put(LogInfo.ID, this.DevIDStr);/* ID */
        hask.put(LogInfo.DE, this.Department);/* DE */
        hask.put(LogInfo.LO, this.Location);/* LO */
        for (int i = 0; i < revData.length; i++)
        {
            // The lookup runs before the placeholder check, so element 0 is tested against the
            // keys only in its looked-up form. For example, an element " 7 " is looked up under
            // the prefix followed by "7".
            if(i == 0)
            {
                revData[i] = UtilProperties.getResourceStr(cLocale, "PSys.Task.MNTask.PGtasks.tasktable.tasktype." + revData[i].trim(), "jcc.loglib.logdescription");
            }
           
            if(hask.containsKey(revData[i]))
            {
                revData[i] = (String) hask.get(revData[i]);
            }
        }
        return revData;
    }
}
