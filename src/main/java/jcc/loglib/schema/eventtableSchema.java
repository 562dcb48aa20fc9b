package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

/**
 * One eventtable row: an event id with its syslog status, log flag, message, UI group (remark) and SNMP flag; keyed by eventid.
 */
public class eventtableSchema implements Schema
{
	private String eventid;
	private String status;
	private String logflag;
	private String message;
	private String remark;
	private long timetag;
	private int deltag;
	private String snmpflag;

	public static final int FIELDNUM = 8;

	private static final String[] FIELDS = {"eventid", "status", "logflag", "message", "remark", "timetag", "deltag", "snmpflag"};
	private static final String[] PK = {"eventid"};

	public CErrors mErrors = new CErrors();

	public String[] getPK()
	{
		return PK;
	}

	public String geteventid()
	{
		return eventid;
	}

	public void seteventid(String aeventid)
	{
		eventid = aeventid;
	}

	public String getstatus()
	{
		return status;
	}

	public void setstatus(String astatus)
	{
		status = astatus;
	}

	public String getlogflag()
	{
		return logflag;
	}

	public void setlogflag(String alogflag)
	{
		logflag = alogflag;
	}

	public String getmessage()
	{
		return message;
	}

	public void setmessage(String amessage)
	{
		message = amessage;
	}

	public String getremark()
	{
		return remark;
	}

	public long gettimetag()
	{
		return timetag;
	}

	public void settimetag(long atimetag)
	{
		timetag = atimetag;
	}

	public int getdeltag()
	{
		return deltag;
	}

	public String getsnmpflag()
	{
		return snmpflag;
	}

	public void setsnmpflag(String asnmpflag)
	{
		snmpflag = asnmpflag;
	}

	public void setSchema(eventtableSchema aSchema)
	{
		this.eventid = aSchema.geteventid();
		this.status = aSchema.getstatus();
		this.logflag = aSchema.getlogflag();
		this.message = aSchema.getmessage();
		this.remark = aSchema.getremark();
		this.timetag = aSchema.gettimetag();
		this.deltag = aSchema.getdeltag();
		this.snmpflag = aSchema.getsnmpflag();
	}

	/** Fills the fields from the current row of rs (i is not used); text is trimmed. */
	public boolean setSchema(ResultSet rs, int i)
	{
		try
		{
			this.eventid = rs.getString("eventid") == null ? null : rs.getString("eventid").trim();
			this.status = rs.getString("status") == null ? null : rs.getString("status").trim();
			this.logflag = rs.getString("logflag") == null ? null : rs.getString("logflag").trim();
			this.message = rs.getString("message") == null ? null : rs.getString("message").trim();
			this.remark = rs.getString("remark") == null ? null : rs.getString("remark").trim();
			this.timetag = rs.getLong("timetag");
			this.deltag = rs.getInt("deltag");
			this.snmpflag = rs.getString("snmpflag") == null ? null : rs.getString("snmpflag").trim();
		}
		catch (SQLException sqle)
		{
			CError tError = new CError();
			tError.moduleName = "eventtableSchema";
			tError.functionName = "setSchema";
			tError.errorMessage = sqle.toString();
			this.mErrors.addOneError(tError);
			return false;
		}
		return true;
	}

	public String getV(int nFieldIndex)
	{
		String strFieldValue = "";
		switch (nFieldIndex)
		{
		case 0:
			strFieldValue = StrTool.GBKToUnicode(eventid);
			break;
		case 1:
			strFieldValue = StrTool.GBKToUnicode(status);
			break;
		case 2:
			strFieldValue = StrTool.GBKToUnicode(logflag);
			break;
		case 3:
			strFieldValue = StrTool.GBKToUnicode(message);
			break;
		case 4:
			strFieldValue = StrTool.GBKToUnicode(remark);
			break;
		case 5:
			strFieldValue = String.valueOf(timetag);
			break;
		case 6:
			strFieldValue = String.valueOf(deltag);
			break;
		case 7:
			strFieldValue = StrTool.GBKToUnicode(snmpflag);
			break;
		}
		// Unknown indexes and empty text both read as "null".
		if (strFieldValue.equals(""))
			strFieldValue = "null";
		return strFieldValue;
	}

	public String getV(String strFieldName)
	{
		return getV(getFieldIndex(strFieldName));
	}

	public boolean setV(String strFieldName, String strFieldValue)
	{
		if (StrTool.cTrim(strFieldName).equals(""))
			return false;
		boolean blank = strFieldValue == null || strFieldValue.equals("");
		switch (getFieldIndex(strFieldName))
		{
		case 0:
			this.eventid = blank ? null : strFieldValue.trim();
			break;
		case 1:
			this.status = blank ? null : strFieldValue.trim();
			break;
		case 2:
			this.logflag = blank ? null : strFieldValue.trim();
			break;
		case 3:
			this.message = blank ? null : strFieldValue.trim();
			break;
		case 4:
			this.remark = blank ? null : strFieldValue.trim();
			break;
		case 5:
			if (!blank)
				this.timetag = Long.parseLong(strFieldValue);
			break;
		case 6:
			if (!blank)
				this.deltag = Integer.parseInt(strFieldValue);
			break;
		case 7:
			this.snmpflag = blank ? null : strFieldValue.trim();
			break;
		}
		return true;
	}

	public String getFieldName(int nFieldIndex)
	{
		return nFieldIndex >= 0 && nFieldIndex < FIELDNUM ? FIELDS[nFieldIndex] : "";
	}

	public int getFieldIndex(String strFieldName)
	{
		for (int i = 0; i < FIELDNUM; i++)
			if (FIELDS[i].equals(strFieldName))
				return i;
		return -1;
	}

	public int getFieldCount()
	{
		return FIELDNUM;
	}

	/** 0 for text fields, 3 for numbers, -1 for unknown indexes. */
	public int getFieldType(int nFieldIndex)
	{
		if (nFieldIndex < 0 || nFieldIndex >= FIELDNUM)
			return -1;
		return nFieldIndex == 0 || nFieldIndex == 1 || nFieldIndex == 2 || nFieldIndex == 3 || nFieldIndex == 4 || nFieldIndex == 7 ? 0 : 3;
	}

	public int getFieldType(String strFieldName)
	{
		return getFieldType(getFieldIndex(strFieldName));
	}
}
