/*
 * Holds one session-history log record of eight fields, three long numbers and five strings, and
 * moves it between several forms. A record is filled from the current row of a JDBC ResultSet,
 * from a '|'-separated string made by encode(), from another instance, or field by field through
 * the typed setters or setV. Values are read back through getters, getV by name or position, and
 * encode(). getFieldName, getFieldIndex and getFieldType describe the same fixed column order, 0
 * Inserttime to 7 Logstring. Failures in setSchema(ResultSet) and decode are added to mErrors and
 * reported by a false return, not thrown.
 */
package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.db.SessionhistoryDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.ChgData;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

/*
 * <p>ClassName: SessionhistorySchema </p>
 * <p>Description: Schema class </p>
 */
public class SessionhistorySchema implements Schema {
	private FDate fDate = new FDate(); // 处理日期

	// @Field
	private long Inserttime; // 数据库插入时间
	/**
	 * Until set, the long fields are 0 and the string fields are null; a null string field reads
	 * back as "null" from getV.
	 */
	private String Rootid;
	private String DID; // 设备号
	private long DeviceTime; // 模块生成时间
	private String GDT; // 生成日期
	private String TYPE; // 日志文件名
	private long Size; // 文件大小
	private String Logstring; // 日志内容


	/** 错误处理类，每个需要错误处理的类中都放置该类 */
	public CErrors mErrors = new CErrors();

	/**
	 * Must equal the count of switch cases 0..7 in getV(int), getFieldName and getFieldType, and
	 * the count of pieces that encode joins.
	 */
	public static final int FIELDNUM = 8; // 数据库表的字段个数
	/**
	 * Static, so all instances share one array; every constructor call replaces it with a new
	 * zero-length array, so getPK names no key columns.
	 */
	private static String[] PK; // 主键

	public SessionhistorySchema() {
		PK = new String[0];
	}

	public String[] getPK() {
		return PK;
	}

	public long getInserttime() {
		return Inserttime;
	}

	public void setInserttime(long aInserttime) {
		Inserttime = aInserttime;
	}

	/**
	 * A null or empty string leaves the current value unchanged; text the Long constructor cannot
	 * parse throws NumberFormatException, so "1700" sets 1700 but "17a" throws.
	 */
	public void setInserttime(String aInserttime) {
		if (aInserttime != null && !aInserttime.equals("")) {
			Long tLong = new Long(aInserttime);
			long i = tLong.longValue();
			Inserttime = i;
		}
	}

	public String getRootid() {
		if (Rootid != null && !Rootid.equals("")) {
		}
		return Rootid;
	}

	public void setRootid(String aRootid) {
		Rootid = aRootid;
	}

	public String getDID() {
		if (DID != null && !DID.equals("")) {
		}
		return DID;
	}

	public void setDID(String aDID) {
		DID = aDID;
	}

	public long getDeviceTime() {
		return DeviceTime;
	}

	public void setDeviceTime(long aDeviceTime) {
		DeviceTime = aDeviceTime;
	}

	public void setDeviceTime(String aDeviceTime) {
		if (aDeviceTime != null && !aDeviceTime.equals("")) {
			Long tLong = new Long(aDeviceTime);
			long i = tLong.longValue();
			DeviceTime = i;
		}
	}

	public String getGDT() {
		if (GDT != null && !GDT.equals("")) {
		}
		return GDT;
	}

	public void setGDT(String aGDT) {
		GDT = aGDT;
	}

	public String getTYPE() {
		if (TYPE != null && !TYPE.equals("")) {
		}
		return TYPE;
	}

	public void setTYPE(String aTYPE) {
		TYPE = aTYPE;
	}

	public long getSize() {
		return Size;
	}

	public void setSize(long aSize) {
		Size = aSize;
	}

	public void setSize(String aSize) {
		if (aSize != null && !aSize.equals("")) {
			Long tLong = new Long(aSize);
			long i = tLong.longValue();
			Size = i;
		}
	}

	public String getLogstring() {
		if (Logstring != null && !Logstring.equals("")) {
		}
		return Logstring;
	}

	public void setLogstring(String aLogstring) {
		Logstring = aLogstring;
	}


	/**
	 * 使用另外一个 SessionhistorySchema 对象给 Schema 赋值
	 * @param: aSessionhistorySchema SessionhistorySchema
	 **/
	public void setSchema(
			SessionhistorySchema aSessionhistorySchema) {
		// Longs are copied by value and strings by reference; the source's mErrors is not carried
		// over.
		this.Inserttime = aSessionhistorySchema.getInserttime();
		this.Rootid = aSessionhistorySchema.getRootid();
		this.DID = aSessionhistorySchema.getDID();
		this.DeviceTime = aSessionhistorySchema.getDeviceTime();
		this.GDT = aSessionhistorySchema.getGDT();
		this.TYPE = aSessionhistorySchema.getTYPE();
		this.Size = aSessionhistorySchema.getSize();
		this.Logstring = aSessionhistorySchema.getLogstring();
	}

	/**
	 * 使用 ResultSet 中的当前记录给 Schema 赋值
	 * @param rs ResultSet
	 * @param i int
	 * @return boolean
	 */
	public boolean setSchema(ResultSet rs, int i) {
		try {
			// JDBC getLong returns 0 for an SQL NULL, so a NULL column is indistinguishable from a
			// stored 0.
			this.Inserttime = rs.getLong("Inserttime");
			// The null check comes first because trim() on null would throw; SQL NULL stays null,
			// and any other value loses leading and trailing blanks, e.g. padded "abc  " becomes
			// "abc".
			if (rs.getString("Rootid") == null)
				this.Rootid = rs.getString("Rootid");
			else
				this.Rootid = rs.getString("Rootid").trim();

			if (rs.getString("DID") == null)
				this.DID = rs.getString("DID");
			else
				this.DID = rs.getString("DID").trim();

			this.DeviceTime = rs.getLong("DeviceTime");
			if (rs.getString("GDT") == null)
				this.GDT = rs.getString("GDT");
			else
				this.GDT = rs.getString("GDT").trim();

			if (rs.getString("TYPE") == null)
				this.TYPE = rs.getString("TYPE");
			else
				this.TYPE = rs.getString("TYPE").trim();

			this.Size = rs.getLong("Size");
			if (rs.getString("Logstring") == null)
				this.Logstring = rs.getString("Logstring");
			else
				this.Logstring = rs.getString("Logstring").trim();

		} catch (SQLException sqle) {
			// @@错误处理
			CError tError = new CError();
			// Fields read before the failing column keep their new values, so after a false return
			// the object may hold a mix of old and new data.
			tError.moduleName = "SessionhistorySchema";
			tError.functionName = "setSchema";
			tError.errorMessage = sqle.toString();
			this.mErrors.addOneError(tError);

			return false;
		}
		return true;
	}

	/**
	 * 取得与当前 Schema 对应的一条记录
	 * @return SessionhistorySchema
	 */
	public SessionhistorySchema getSchema() {
		// Returns an independent instance with the same eight values, built through
		// setSchema(this); the copy starts with an empty mErrors.
		SessionhistorySchema aSessionhistorySchema = new SessionhistorySchema();
		aSessionhistorySchema.setSchema(this);
		return aSessionhistorySchema;
	}

	/**
	 * 设置该Schema对应的数据库表
	 * @return SessionhistoryDB
	 */
	public SessionhistoryDB getDB() {
		// The returned operator is given this schema through setSchema, so it works on this
		// record's current values.
		SessionhistoryDB aDBOper = new SessionhistoryDB();
		aDBOper.setSchema(this);
		return aDBOper;
	}


	/**
	 * 将该 Schema 中的所有字段连接成一个字符串
	 * @return String 以"|"为分割的字符串
	 */
	public String encode() {
		String strReturn = "";
		// Pieces are joined in column order with seven '|' separators; decode reads them back by
		// position 1 to 8, so any change to order or count here must be made in decode too.
		strReturn = ChgData.chgData(Inserttime)+"|"+StrTool.cTrim(StrTool.unicodeToGBK(Rootid))+"|"+StrTool.cTrim(StrTool.unicodeToGBK(DID))+"|"+ChgData.chgData(DeviceTime)+"|"+StrTool.cTrim(StrTool.unicodeToGBK(GDT))+"|"+StrTool.cTrim(StrTool.unicodeToGBK(TYPE))+"|"+ChgData.chgData(Size)+"|"+StrTool.cTrim(StrTool.unicodeToGBK(Logstring));
		return strReturn;
	}

	/**
	 * 根据与 Schema 相对应的字段将数据复制给该 Schema
	 * @param strMessage String 以"|"为分割的字符串，格式同 encode()
	 * @return boolean
	 */
	public boolean decode(String strMessage) {
		try {
			// Numeric pieces are taken from the raw message, while string pieces are split from
			// the GBKToUnicode-converted message; only NumberFormatException is caught, and fields
			// set before the failure keep their new values.
			Inserttime = new Long(ChgData.chgNumericStr(StrTool.getStr(strMessage,1,"|"))).longValue();
			Rootid = StrTool.getStr(StrTool.GBKToUnicode(strMessage),2,"|");
			DID = StrTool.getStr(StrTool.GBKToUnicode(strMessage),3,"|");
			DeviceTime = new Long(ChgData.chgNumericStr(StrTool.getStr(strMessage,4,"|"))).longValue();
			GDT = StrTool.getStr(StrTool.GBKToUnicode(strMessage),5,"|");
			TYPE = StrTool.getStr(StrTool.GBKToUnicode(strMessage),6,"|");
			Size = new Long(ChgData.chgNumericStr(StrTool.getStr(strMessage,7,"|"))).longValue();
			Logstring = StrTool.getStr(StrTool.GBKToUnicode(strMessage),8,"|");
		} catch (NumberFormatException ex) {
			// @@错误处理
			CError tError = new CError();
			tError.moduleName = "SessionhistorySchema";
			tError.functionName = "decode";
			tError.errorMessage = ex.toString();
			this.mErrors.addOneError(tError);
			return false;
		}
		return true;
	}


	/**
	 * 根据 FIELDNAME 返回 String 类型的 FIELD 值，若 FIELDNAME 不存在，则返回 "null".
	 * @param FIELDNAME String
	 * @return String
	 */
	public String getV(String FIELDNAME) {
		// Each name check runs independently, and the final value stays "" only when no name
		// matches. String.valueOf turns a null field into "null", while an empty string field also
		// ends as "null", so both cases look alike to the caller.
		String strReturn = "";

		if (FIELDNAME.equals("Inserttime")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(Inserttime));
		}
		if (FIELDNAME.equals("Rootid")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(Rootid));
		}
		if (FIELDNAME.equals("DID")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(DID));
		}
		if (FIELDNAME.equals("DeviceTime")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(DeviceTime));
		}
		if (FIELDNAME.equals("GDT")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(GDT));
		}
		if (FIELDNAME.equals("TYPE")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(TYPE));
		}
		if (FIELDNAME.equals("Size")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(Size));
		}
		if (FIELDNAME.equals("Logstring")) {
			strReturn = StrTool.GBKToUnicode(String.valueOf(Logstring));
		}
		if(strReturn.equals("")){
				strReturn = "null";
		}

		return strReturn;
	}

	/**
	 * 根据字段的顺序，取出对应字段的值。顺序按照表的字段顺序。<br>
	 * 如果传入的参数大于字段个数，则返回"null"字符串。<br>
	 * @param nFieldIndex int
	 * @return String
	 */
	public String getV(int nFieldIndex) {
		// Example: with Size 42, getV(6) returns "42"; getV(8) or getV(-1) falls to default and
		// returns "null".
		String strFieldValue = "";
		switch (nFieldIndex) {
		case 0:
			strFieldValue = String.valueOf(Inserttime);
			break;
		case 1:
			strFieldValue = StrTool.GBKToUnicode(Rootid);
			break;
		case 2:
			strFieldValue = StrTool.GBKToUnicode(DID);
			break;
		case 3:
			strFieldValue = String.valueOf(DeviceTime);
			break;
		case 4:
			strFieldValue = StrTool.GBKToUnicode(GDT);
			break;
		case 5:
			strFieldValue = StrTool.GBKToUnicode(TYPE);
			break;
		case 6:
			strFieldValue = String.valueOf(Size);
			break;
		case 7:
			strFieldValue = StrTool.GBKToUnicode(Logstring);
			break;
		default:
			strFieldValue = "";
		}
		// An empty string field gives "null" here, the same as an out-of-range index.
		if(strFieldValue.equals("")){
				strFieldValue = "null";
		}
		return strFieldValue;
	}

	/**
	 * 取得 Schema 所对应表的字段名
	 * @param nFieldIndex int
	 * @return String
	 */
	public String getFieldName(int nFieldIndex) {
		// Unlike getV(int), an out-of-range index returns "" rather than "null".
		String strFieldName = "";
		switch (nFieldIndex) {
		case 0:
			strFieldName = "Inserttime";
			break;
		case 1:
			strFieldName = "Rootid";
			break;
		case 2:
			strFieldName = "DID";
			break;
		case 3:
			strFieldName = "DeviceTime";
			break;
		case 4:
			strFieldName = "GDT";
			break;
		case 5:
			strFieldName = "TYPE";
			break;
		case 6:
			strFieldName = "Size";
			break;
		case 7:
			strFieldName = "Logstring";
			break;
		default:
			strFieldName = "";
		}
		return strFieldName;
	}

	/**
	 * 根据字段名取字段顺序
	 * @param FIELDNAME String
	 * @return int
	 */
	public int getFieldIndex(String FIELDNAME) {
		// Names are matched case-sensitively, so "did" gives -1; a null name throws
		// NullPointerException from equals.
		int nFieldIndex = -1;
		if (FIELDNAME.equals("Inserttime")) {
			return 0;
		}
		if (FIELDNAME.equals("Rootid")) {
			return 1;
		}
		if (FIELDNAME.equals("DID")) {
			return 2;
		}
		if (FIELDNAME.equals("DeviceTime")) {
			return 3;
		}
		if (FIELDNAME.equals("GDT")) {
			return 4;
		}
		if (FIELDNAME.equals("TYPE")) {
			return 5;
		}
		if (FIELDNAME.equals("Size")) {
			return 6;
		}
		if (FIELDNAME.equals("Logstring")) {
			return 7;
		}
		return nFieldIndex;
	}

	/**
	 * 取得 Schema 所对一个的表的字段数目
	 * @return int
	 */
	public int getFieldCount() {
		return FIELDNUM;
	}

	/**
	 * 取得Schema对应表字段的数据库类型
	 * 0--String
	 * 1--Date
	 * 2--Float
	 * 3--Int
	 * @param FIELDNAME String
	 * @return int
	 */
	public int getFieldType(String FIELDNAME) {
		// Only codes 3 and 0 are returned for known names, 3 for the three long fields and 0 for
		// the five strings; an unknown name gives -1.
		int nFieldType = -1;
		if (FIELDNAME.equals("Inserttime")) {
			return 3;
		}
		if (FIELDNAME.equals("Rootid")) {
			return 0;
		}
		if (FIELDNAME.equals("DID")) {
			return 0;
		}
		if (FIELDNAME.equals("DeviceTime")) {
			return 3;
		}
		if (FIELDNAME.equals("GDT")) {
			return 0;
		}
		if (FIELDNAME.equals("TYPE")) {
			return 0;
		}
		if (FIELDNAME.equals("Size")) {
			return 3;
		}
		if (FIELDNAME.equals("Logstring")) {
			return 0;
		}
		return nFieldType;
	}

	/**
	 * 取得Schema对应表字段的数据库类型
	 * 0--String
	 * 1--Date
	 * 2--Float
	 * 3--Int
	 * @param nFieldIndex int
	 * @return int
	 */
	public int getFieldType(int nFieldIndex) {
		// Gives the same code as the name version for getFieldName(nFieldIndex), e.g. index 6
		// (Size) gives 3.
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
			nFieldType = 3;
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
		default:
			nFieldType = -1;
		}
		return nFieldType;
	}

	/**
	 * 根据字段名把字段值赋值给对应的字段
	 * @param FIELDNAME String
	 * @param FIELDVALUE String
	 * @return boolean
	 */
	public boolean setV(String FIELDNAME, String FIELDVALUE) {
		// Returns true for any non-blank name, even one that matches no field, so true does not
		// confirm that a field was set.
		if (StrTool.cTrim(FIELDNAME).equals("")) {
			return false;
		}
		// For the three long fields, a null or empty value leaves the field unchanged; a
		// non-numeric value throws NumberFormatException to the caller.
		if (FIELDNAME.equals("Inserttime") && FIELDVALUE != null && !FIELDVALUE.equals("")) {
			Inserttime = new Long(FIELDVALUE).longValue();
		}
		if (FIELDNAME.equals("Rootid")) {
			// For string fields, null or "" clears the field to null, while other values are
			// trimmed, so "  ab " stores "ab" and "   " stores "".
			if( FIELDVALUE != null && !FIELDVALUE.equals("") )
				Rootid = FIELDVALUE.trim();
			else
				Rootid = null;
		}
		if (FIELDNAME.equals("DID")) {
			if( FIELDVALUE != null && !FIELDVALUE.equals("") )
				DID = FIELDVALUE.trim();
			else
				DID = null;
		}
		if (FIELDNAME.equals("DeviceTime") && FIELDVALUE != null && !FIELDVALUE.equals("")) {
			DeviceTime = new Long(FIELDVALUE).longValue();
		}
		if (FIELDNAME.equals("GDT")) {
			if( FIELDVALUE != null && !FIELDVALUE.equals("") )
				GDT = FIELDVALUE.trim();
			else
				GDT = null;
		}
		if (FIELDNAME.equals("TYPE")) {
			if( FIELDVALUE != null && !FIELDVALUE.equals("") )
				TYPE = FIELDVALUE.trim();
			else
				TYPE = null;
		}
		if (FIELDNAME.equals("Size") && FIELDVALUE != null && !FIELDVALUE.equals("")) {
			Size = new Long(FIELDVALUE).longValue();
		}
		if (FIELDNAME.equals("Logstring")) {
			if( FIELDVALUE != null && !FIELDVALUE.equals("") )
				Logstring = FIELDVALUE.trim();
			else
				Logstring = null;
		}
		return true;
	}


	/**
	 * 该 Schema 与参数 Schema 完全相等
	 * @param obj Object
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		// Identity, null and exact-class checks come before any field comparison, so a subclass
		// instance never equals this class.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SessionhistorySchema other = (SessionhistorySchema) obj;
		if(Inserttime!=other.getInserttime()){
			return false;
		} else if(!java.util.Objects.equals(Rootid, other.getRootid())){
		  return false;
		} else if(!java.util.Objects.equals(DID, other.getDID())){
		  return false;
		} else if(DeviceTime!=other.getDeviceTime()){
			return false;
		} else if(!java.util.Objects.equals(GDT, other.getGDT())){
		  return false;
		} else if(!java.util.Objects.equals(TYPE, other.getTYPE())){
		  return false;
		} else if(Size!=other.getSize()){
			return false;
		} else if(!java.util.Objects.equals(Logstring, other.getLogstring())){
		  return false;
		}

		return true;
	}

	public int hashCode() {
		// Only Inserttime feeds the hash; equal records always share Inserttime, so the
		// equals/hashCode contract holds, but records with the same Inserttime collide.
		return Long.hashCode(Inserttime);
	}

}
