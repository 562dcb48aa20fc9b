package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

/**
 * One eventmailrelation row: an e-mail task that an event sends; keyed by task_id and eventid.
 */
public class eventmailrelationSchema implements Schema
{
	private long task_id;
	private String eventid;
	private long timetag;
	private int deltag;

	public static final int FIELDNUM = 4;

	private static final String[] FIELDS = {"task_id", "eventid", "timetag", "deltag"};
	private static final String[] PK = {"task_id", "eventid"};

	public CErrors mErrors = new CErrors();

	public String[] getPK()
	{
		return PK;
	}

	public long gettask_id()
	{
		return task_id;
	}

	/** Fills the fields from the current row of rs (i is not used); text is trimmed. */
	public boolean setSchema(ResultSet rs, int i)
	{
		try
		{
			this.task_id = rs.getLong("task_id");
			this.eventid = rs.getString("eventid") == null ? null : rs.getString("eventid").trim();
			this.timetag = rs.getLong("timetag");
			this.deltag = rs.getInt("deltag");
		}
		catch (SQLException sqle)
		{
			CError tError = new CError();
			tError.moduleName = "eventmailrelationSchema";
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
			strFieldValue = String.valueOf(task_id);
			break;
		case 1:
			strFieldValue = StrTool.GBKToUnicode(eventid);
			break;
		case 2:
			strFieldValue = String.valueOf(timetag);
			break;
		case 3:
			strFieldValue = String.valueOf(deltag);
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
			if (!blank)
				this.task_id = Long.parseLong(strFieldValue);
			break;
		case 1:
			this.eventid = blank ? null : strFieldValue.trim();
			break;
		case 2:
			if (!blank)
				this.timetag = Long.parseLong(strFieldValue);
			break;
		case 3:
			if (!blank)
				this.deltag = Integer.parseInt(strFieldValue);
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
		return nFieldIndex == 1 ? 0 : 3;
	}

	public int getFieldType(String strFieldName)
	{
		return getFieldType(getFieldIndex(strFieldName));
	}
}
