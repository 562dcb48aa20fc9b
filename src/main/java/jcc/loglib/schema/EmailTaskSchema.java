/*
 * Holds one email-task record of eleven fields and moves it between a database row, other
 * instances, a pipe-delimited string and field-by-field access by name or position. A ResultSet
 * row or another instance fills every field at once; encode and decode turn the record into and
 * back from a string whose positions follow the same order as the field indexes 0 to 10. Loading
 * from a ResultSet and decoding report failures by adding a CError to mErrors and returning false,
 * so callers check the return value and then read mErrors. getDB hands a copy of the record to an
 * EmailTaskDB for database work.
 */
package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.db.EmailTaskDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.ChgData;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

public class EmailTaskSchema implements Schema{
	// @Field
	/** 任务ID */
	private long task_id;
	/** 邮件主题 */
	private String subject;
	/** 发件人 */
	private String mailfrom;
	/** 收件人 */
	private String mailto;
	/** 状态 */
	private String status;
	/** 事件ID */
	private String eventid;
	/** 邮件发送类型 */
	private String messagetype;
	/** 备注 */
	private String remark;
	/** EMAIL消息内容 */
	private String message;
	/** 时间戳 */
	private long timetag;
	/** 删除标志 */
	private int deltag;

	/**
	 * Number of fields, matching the indexes 0 to 10 used by getV(int), getFieldName and
	 * getFieldType(int).
	 */
	public static final int FIELDNUM = 11;

	/**
	 * Static, so one array is shared by every instance and is replaced each time an instance is
	 * constructed.
	 */
	private static String[] PK;

	private FDate fDate = new FDate(); // 处理日期

	/** 错误处理类，每个需要错误处理的类中都放置该类 */
	public CErrors mErrors = new CErrors();

	// @Constructor
	public EmailTaskSchema() {
		// Builds a fresh one-element key array naming task_id and stores it in the static PK, so
		// the key list is the same no matter which instance created it last.
		String[] pk = new String[1];
		pk[0] = "task_id";

		PK = pk;
	}
	// @Method
	public String[] getPK() {
		// Returns the shared static array itself, so a change a caller makes to its element is
		// seen by every instance until the next construction replaces the array.
		return PK;
	}
	  
    public int getdeletag() {
        return deltag;
    }

    public void setdeltag(int adeltag) {
        deltag = adeltag;
    }

    public void setdeltag(String adeltag) {
        if (adeltag != null && !adeltag.equals("")) {
            // Null or empty text leaves deltag unchanged; text that is not an integer, such as
            // "x", throws NumberFormatException from the Integer parse.
            deltag = new Integer(adeltag).intValue();
        }
    }

    public long gettimetag() {
        return timetag;
    }

    public void settimetag(long atimetag) {
        timetag = atimetag;
    }
    
    public void settimetag(String atimetag) {
        if (atimetag != null && !atimetag.equals("")) {
            // Null or empty text keeps the current timetag; non-numeric text throws
            // NumberFormatException.
            timetag = new Long(atimetag).longValue();
        }
    }

    public long gettask_id() {
        return task_id;
    }

    public void settask_id(long atask_id) {
        task_id = atask_id;
    }

    public void settask_id(String atask_id) {
        if (atask_id != null && !atask_id.equals("")) {
            // Null or empty text keeps the current task_id, so "" cannot reset it to 0; "42" sets
            // it to 42 and "4a" throws NumberFormatException.
            task_id = new Long(atask_id).longValue();
        }
    }

    public String getsubject() {
        if (subject != null && !subject.equals("")) {
        }
        return subject;
    }

    public void setsubject(String asubject) {
        subject = asubject;
    }

    public String getmailfrom() {
        if (mailfrom != null && !mailfrom.equals("")) {
        }
        return mailfrom;
    }

    public void setmailfrom(String amailfrom) {
        mailfrom = amailfrom;
    }

    public String getmailto() {
        if (mailto != null && !mailto.equals("")) {
        }
        return mailto;
    }

    public void setmailto(String amailto) {
        mailto = amailto;
    }

    public String getstatus() {
        if (status != null && !status.equals("")) {
        }
        return status;
    }

    public void setstatus(String astatus) {
        status = astatus;
    }

    public String geteventid() {
        if (eventid != null && !eventid.equals("")) {
        }
        return eventid;
    }

    public void seteventid(String aeventid) {
        eventid = aeventid;
    }

    public String getmessagetype() {
        if (messagetype != null && !messagetype.equals("")) {
        }
        return messagetype;
    }

    public void setmessagetype(String amessagetype) {
        messagetype = amessagetype;
    }

    public String getremark() {
        if (remark != null && !remark.equals("")) {
        }
        return remark;
    }

    public void setremark(String aremark) {
        remark = aremark;
    }

    public String getmessage() {
        if (message != null && !message.equals("")) {
        }
        return message;
    }

    public void setmessage(String amessage) {
        message = amessage;
    }

	/**
	 * 使用另外一个 EmailTaskSchema 对象给 Schema 赋值
	 * @param aEmailTaskSchema EmailTaskSchema
	 */
	public void setSchema(EmailTaskSchema aEmailTaskSchema)
	{
		// Copies all eleven fields through the other instance's getters; text fields end up
		// referring to the same String objects, and mErrors is not copied.
		this.task_id = aEmailTaskSchema.gettask_id();
		this.subject = aEmailTaskSchema.getsubject();
		this.mailfrom = aEmailTaskSchema.getmailfrom();
		this.mailto = aEmailTaskSchema.getmailto();
		this.status = aEmailTaskSchema.getstatus();
		this.eventid = aEmailTaskSchema.geteventid();
		this.messagetype = aEmailTaskSchema.getmessagetype();
		this.remark = aEmailTaskSchema.getremark();
		this.message = aEmailTaskSchema.getmessage();
		this.timetag = aEmailTaskSchema.gettimetag();
		this.deltag = aEmailTaskSchema.getdeletag();
	}
	/**
	 * 使用 ResultSet 的当前行给 Schema 赋值（参数 i 未使用）
	 * @param rs ResultSet
	 * @param i int
	 * @return boolean
	 */
	public boolean setSchema(ResultSet rs, int i)
	{
		try
		{
			// Reads columns by name from the row the cursor is on now, so the caller must position
			// the cursor (for example with next()) before calling.
			this.task_id = rs.getLong("task_id");
			// Each text column is read twice: SQL NULL stays null, and any other value is trimmed,
			// so " abc " is stored as "abc".
			if (rs.getString("subject") == null)
				this.subject = rs.getString("subject");
			else
				this.subject = rs.getString("subject").trim();

			if (rs.getString("mailfrom") == null)
				this.mailfrom = rs.getString("mailfrom");
			else
				this.mailfrom = rs.getString("mailfrom").trim();

			if (rs.getString("mailto") == null)
				this.mailto = rs.getString("mailto");
			else
				this.mailto = rs.getString("mailto").trim();

			if (rs.getString("status") == null)
				this.status = rs.getString("status");
			else
				this.status = rs.getString("status").trim();

			if (rs.getString("eventid") == null)
				this.eventid = rs.getString("eventid");
			else
				this.eventid = rs.getString("eventid").trim();

			if (rs.getString("messagetype") == null)
				this.messagetype = rs.getString("messagetype");
			else
				this.messagetype = rs.getString("messagetype").trim();

			if (rs.getString("remark") == null)
				this.remark = rs.getString("remark");
			else
				this.remark = rs.getString("remark").trim();

			if (rs.getString("message") == null)
				this.message = rs.getString("message");
			else
				this.message = rs.getString("message").trim();

			// For SQL NULL in these numeric columns the JDBC getters return 0, so a missing
			// timetag or deltag loads as 0.
			this.timetag = rs.getLong("timetag");
			this.deltag = rs.getInt("deltag");

		}
		catch (SQLException sqle)
		{
			// Fields assigned before the failing column keep their new values; only the error is
			// recorded and false returned.
			CError tError = new CError();
			tError.moduleName = "EmailTaskSchema";
			tError.functionName = "setSchema";
			tError.errorMessage = sqle.toString();
			this.mErrors.addOneError(tError);
			return false;
		}
		return true;
	}

	/**
	 * 使用当前 EmailTaskSchema 复制一个对象出来
	 * @return EmailTaskSchema
	 */
	public EmailTaskSchema getSchema()
	{
		// The new instance gets its own empty mErrors, and its construction resets the shared PK
		// array.
		EmailTaskSchema tEmailTaskSchema = new EmailTaskSchema();
		tEmailTaskSchema.setSchema(this);
		return tEmailTaskSchema;
	}

	/**
	 * 返回当前 EmailTaskSchema 对应的 DB 对象
	 * @return EmailTaskDB
	 */
	public EmailTaskDB getDB()
	{
		// The DB object receives this record through its own setSchema, so later DB calls work on
		// the values held here.
		EmailTaskDB tEmailTaskDB = new EmailTaskDB();
		tEmailTaskDB.setSchema(this);
		return tEmailTaskDB;
	}

	/**
	 * 将当前 Schema 编码
	 * @return String
	 */
	public String encode()
	{
		String strReturn = "";
		// Joins the eleven fields with "|" in index order; text fields pass through unicodeToGBK
		// and cTrim, numbers through ChgData.chgData, so decode can read them back by position 1
		// to 11.
		strReturn = ChgData.chgData(task_id) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(subject)) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(mailfrom)) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(mailto)) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(status)) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(eventid)) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(messagetype)) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(remark)) + "|" + 
		StrTool.cTrim(StrTool.unicodeToGBK(message)) + "|" + 
		ChgData.chgData(timetag) + "|" + 
		ChgData.chgData(deltag);
		return strReturn;
	}

	/**
	 * 解码指定的字符串
	 * @param str String
	 * @return boolean
	 */
	public boolean decode(String str)
	{
		  try {
		    	// Positions are counted from 1 in the order encode writes them; numeric fields are
		    	// read from the raw string, so for input starting "5|" task_id becomes 5.
		    	task_id = new Long( ChgData.chgNumericStr(StrTool.getStr(str,
		                            1, "|"))).longValue();
		    	// Text fields are read from the GBKToUnicode form of the whole string; the
		    	// positions only line up if no text value itself contains "|".
		    	subject = StrTool.getStr(StrTool.GBKToUnicode(str), 2, "|");
		    	mailfrom = StrTool.getStr(StrTool.GBKToUnicode(str), 3, "|");
		    	mailto = StrTool.getStr(StrTool.GBKToUnicode(str), 4, "|");
		    	status = StrTool.getStr(StrTool.GBKToUnicode(str), 5, "|");
		    	eventid = StrTool.getStr(StrTool.GBKToUnicode(str), 6, "|");
		    	messagetype = StrTool.getStr(StrTool.GBKToUnicode(str), 7, "|");
		    	remark = StrTool.getStr(StrTool.GBKToUnicode(str), 8, "|");
		    	message = StrTool.getStr(StrTool.GBKToUnicode(str), 9, "|");
		    	timetag = new Long(ChgData.chgNumericStr(StrTool.getStr(str, 10, "|"))).longValue();
		        deltag = new
		                 Integer(ChgData.chgNumericStr(StrTool.getStr(str, 11, "|"))).intValue();

			return true;
	} catch (NumberFormatException nfe) {
		// Only a number parse failure is caught; fields already assigned before it keep their
		// decoded values while false is returned.
		CError tError = new CError();
		tError.moduleName = "EmailTaskSchema";
		tError.functionName = "decode";
		tError.errorMessage = nfe.toString();
		this.mErrors.addOneError(tError);
		return false;
	}
}

	/**
	 * 得到指定字段的值
	 * @param strFieldName String
	 * @return String
	 */
	public String getV(String strFieldName)
	{
		// Checks every name in turn; a null text field reaches GBKToUnicode as the literal "null"
		// because String.valueOf turns null into that text.
		String strReturn = "";
		if (strFieldName.equals("task_id"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.task_id));
		}
		if (strFieldName.equals("subject"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.subject));
		}
		if (strFieldName.equals("mailfrom"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.mailfrom));
		}
		if (strFieldName.equals("mailto"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.mailto));
		}
		if (strFieldName.equals("status"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.status));
		}
		if (strFieldName.equals("eventid"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.eventid));
		}
		if (strFieldName.equals("messagetype"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.messagetype));
		}
		if (strFieldName.equals("remark"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.remark));
		}
		if (strFieldName.equals("message"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.message));
		}
		if (strFieldName.equals("timetag"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.timetag));
		}
		if (strFieldName.equals("deltag"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(this.deltag));
		}
		// An unknown field name leaves the result empty, so it is reported as "null", the same
		// text a null field produces.
		if (strReturn.equals(""))
		{
			strReturn = "null";
		}
		return strReturn;
	}

	/**
	 * 设置指定字段的值
	 * @param strFieldName String
	 * @param strFieldValue String
	 * @return boolean
	 */
	public boolean setV(String strFieldName, String strFieldValue)
	{
		// Only a blank or null-like empty name is refused; an unknown non-empty name matches no
		// branch and still returns true without changing anything.
		if( StrTool.cTrim(strFieldName).equals("") )
		{
			return false;
		}
		// Numeric fields ignore null or empty values and keep their old number; non-numeric text
		// throws NumberFormatException to the caller instead of returning false.
		if (strFieldName.equals("task_id"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.task_id = new Long(strFieldValue).longValue();
			}
		}
		if (strFieldName.equals("subject"))
		{
			// Text fields are cleared to null when the value is null or empty; a value of only
			// spaces, such as "  ", passes the check and is stored as the empty string after trim.
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.subject = strFieldValue.trim();
			}
			else
				this.subject = null;
		}
		if (strFieldName.equals("mailfrom"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.mailfrom = strFieldValue.trim();
			}
			else
				this.mailfrom = null;
		}
		if (strFieldName.equals("mailto"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.mailto = strFieldValue.trim();
			}
			else
				this.mailto = null;
		}
		if (strFieldName.equals("status"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.status = strFieldValue.trim();
			}
			else
				this.status = null;
		}
		if (strFieldName.equals("eventid"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.eventid = strFieldValue.trim();
			}
			else
				this.eventid = null;
		}
		if (strFieldName.equals("messagetype"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.messagetype = strFieldValue.trim();
			}
			else
				this.messagetype = null;
		}
		if (strFieldName.equals("remark"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.remark = strFieldValue.trim();
			}
			else
				this.remark = null;
		}
		if (strFieldName.equals("message"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.message = strFieldValue.trim();
			}
			else
				this.message = null;
		}
		if (strFieldName.equals("timetag"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.timetag = new Long(strFieldValue).longValue();
			}
		}
		if (strFieldName.equals("deltag"))
		{
			if( strFieldValue != null && !strFieldValue.equals("") )
			{
				this.deltag = new Integer(strFieldValue).intValue();
			}
		}
		// True here means the name was not blank, not that a field was set.
		return true;
	}

	public boolean equals(Object otherObject)
	{
		// Compares all eleven fields, with text fields matching when both are null or both are
		// equal strings.
		if (this == otherObject)
		{
			return true;
		}
		if (otherObject == null)
		{
			return false;
		}

		// Requires the exact same class, so an instance of a subclass never equals an
		// EmailTaskSchema.
		if (getClass() != otherObject.getClass())
		{
			return false;
		}

		EmailTaskSchema other = (EmailTaskSchema)otherObject;

		return
			this.task_id == other.gettask_id()
			&&
			(this.subject == null ? other.getsubject() == null : this.subject.equals(other.getsubject()))
			&&
			(this.mailfrom == null ? other.getmailfrom() == null : this.mailfrom.equals(other.getmailfrom()))
			&&
			(this.mailto == null ? other.getmailto() == null : this.mailto.equals(other.getmailto()))
			&&
			(this.status == null ? other.getstatus() == null : this.status.equals(other.getstatus()))
			&&
			(this.eventid == null ? other.geteventid() == null : this.eventid.equals(other.geteventid()))
			&&
			(this.messagetype == null ? other.getmessagetype() == null : this.messagetype.equals(other.getmessagetype()))
			&&
			(this.remark == null ? other.getremark() == null : this.remark.equals(other.getremark()))
			&&
			(this.message == null ? other.getmessage() == null : this.message.equals(other.getmessage()))
			&&
			this.timetag == other.gettimetag()
			&&
			this.deltag == other.getdeletag();
	}

	public int hashCode()
	{
		// Uses only task_id, which equals also compares, so two equal records always share a hash
		// code.
		return Long.hashCode(task_id);
	}

	/**
	 * 取得对应传入参数的String形式的字段值
	 * @param int nFieldIndex
	 * @return String
	 */
	public String getV(int nFieldIndex) {
        String strFieldValue = "";
        // Numeric fields are formatted with String.valueOf, text fields go to GBKToUnicode as they
        // are, null included; an index outside 0 to 10 yields "" and then "null".
        switch (nFieldIndex) {
        case 0:
            strFieldValue = String.valueOf(task_id);
            break;
        case 1:
            strFieldValue = StrTool.GBKToUnicode(subject);
            break;
        case 2:
            strFieldValue = StrTool.GBKToUnicode(mailfrom);
            break;
        case 3:
            strFieldValue = StrTool.GBKToUnicode(mailto);
            break;
        case 4:
            strFieldValue = StrTool.GBKToUnicode(status);
            break;
        case 5:
            strFieldValue = StrTool.GBKToUnicode(eventid);
            break;
        case 6:
            strFieldValue = StrTool.GBKToUnicode(messagetype);
            break;
        case 7:
            strFieldValue = StrTool.GBKToUnicode(remark);
            break;
        case 8:
            strFieldValue = StrTool.GBKToUnicode(message);
            break;
        case 9:
            strFieldValue = String.valueOf(timetag);
            break;
        case 10:
            strFieldValue = String.valueOf(deltag);
            break;
        default:
            strFieldValue = "";
        }
        ;
        // Any empty result, whether from an unknown index or an empty text value, is reported as
        // "null".
        if (strFieldValue.equals(""))
            strFieldValue = "null";
        return strFieldValue;
    }
	public String getFieldName(int nFieldIndex) {
        String strFieldName = "";
        // Inverse of getFieldIndex over 0 to 10; any other index returns the empty string rather
        // than null.
        switch (nFieldIndex) {
        case 0:
            strFieldName = "task_id";
            break;
        case 1:
            strFieldName = "subject";
            break;
        case 2:
            strFieldName = "mailfrom";
            break;
        case 3:
            strFieldName = "mailto";
            break;
        case 4:
            strFieldName = "status";
            break;
        case 5:
            strFieldName = "eventid";
            break;
        case 6:
            strFieldName = "messagetype";
            break;
        case 7:
            strFieldName = "remark";
            break;
        case 8:
            strFieldName = "message";
            break;
        case 9:
            strFieldName = "timetag";
            break;
        case 10:
            strFieldName = "deltag";
            break;
        default:
            strFieldName = "";
        }
        ;
        return strFieldName;
    }

    public int getFieldIndex(String strFieldName) {
        // Returns -1 for a name outside the eleven fields; a null name throws NullPointerException
        // from equals.
        if (strFieldName.equals("task_id")) {
            return 0;
        }
        if (strFieldName.equals("subject")) {
            return 1;
        }
        if (strFieldName.equals("mailfrom")) {
            return 2;
        }
        if (strFieldName.equals("mailto")) {
            return 3;
        }
        if (strFieldName.equals("status")) {
            return 4;
        }
        if (strFieldName.equals("eventid")) {
            return 5;
        }
        if (strFieldName.equals("messagetype")) {
            return 6;
        }
        if (strFieldName.equals("remark")) {
            return 7;
        }
        if (strFieldName.equals("message")) {
            return 8;
        }
        if (strFieldName.equals("timetag")) {
            return 9;
        }
        if (strFieldName.equals("deltag")) {
            return 10;
        }
        return -1;
    }

	/**
	 * 返回 Schema 表中字段个数
	 * @return int
	 */
	public int getFieldCount()
	{
		// Same value as FIELDNUM, so callers can loop getV(i) and getFieldName(i) for i from 0 to
		// getFieldCount() - 1.
		return FIELDNUM;
	}

    // 字段类型：3 为数值型，0 为字符串型
    public int getFieldType(String strFieldName) {
        // Names are checked in a different order than their indexes, but each name gives the same
        // type as getFieldType(int) gives for its index; unknown names give -1.
        if (strFieldName.equals("task_id")) {
        	return 3;
        }
        if (strFieldName.equals("subject")) {
            return 0;
        }
        if (strFieldName.equals("message")) {
            return 0;
        }
        if (strFieldName.equals("remark")) {
            return 0;
        }
        if (strFieldName.equals("messagetype")) {
            return 0;
        }
        if (strFieldName.equals("eventid")) {
            return 0;
        }
        if (strFieldName.equals("status")) {
            return 0;
        }
        if (strFieldName.equals("mailto")) {
            return 0;
        }
        if (strFieldName.equals("mailfrom")) {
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

    public int getFieldType(int nFieldIndex) {
        int nFieldType = -1;
        // Indexes 0, 9 and 10 (task_id, timetag, deltag) are numeric; 1 to 8 are text; any other
        // index keeps the initial -1.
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
        	nFieldType = 0;
            break;
        case 7:
        	nFieldType = 0;
            break;
        case 8:
        	nFieldType = 0;
            break;
        case 9:
        	nFieldType = 3;
            break;
        case 10:
        	nFieldType = 3;
            break;
        }
        return nFieldType;
    }
	
}
