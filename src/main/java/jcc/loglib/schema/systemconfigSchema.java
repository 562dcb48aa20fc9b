package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

/**
 * One systemconfig row: a setting (vname) of a type (vtype) for a model, with two values; keyed by vname, vtype and model.
 */
public class systemconfigSchema implements Schema
{
	private String vname;
	private String vtype;
	private String model;
	private String value1;
	private String value2;
	private long timetag;
	private int deltag;

	public static final int FIELDNUM = 7;

	private static final String[] FIELDS = {"vname", "vtype", "model", "value1", "value2", "timetag", "deltag"};
	private static final String[] PK = {"vname", "vtype", "model"};

	public CErrors mErrors = new CErrors();

	public String[] getPK()
	{
		return PK;
	}

	public String getvname()
	{
		return vname;
	}

	public String getvtype()
	{
		return vtype;
	}

	public String getmodel()
	{
		return model;
	}

	public String getvalue1()
	{
		return value1;
	}

	/** Fills the fields from the current row of rs (i is not used); text is trimmed. */
	public boolean setSchema(ResultSet rs, int i)
	{
		try
		{
			this.vname = rs.getString("vname") == null ? null : rs.getString("vname").trim();
			this.vtype = rs.getString("vtype") == null ? null : rs.getString("vtype").trim();
			this.model = rs.getString("model") == null ? null : rs.getString("model").trim();
			this.value1 = rs.getString("value1") == null ? null : rs.getString("value1").trim();
			this.value2 = rs.getString("value2") == null ? null : rs.getString("value2").trim();
			this.timetag = rs.getLong("timetag");
			this.deltag = rs.getInt("deltag");
		}
		catch (SQLException sqle)
		{
			CError tError = new CError();
			tError.moduleName = "systemconfigSchema";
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
			strFieldValue = StrTool.GBKToUnicode(vname);
			break;
		case 1:
			strFieldValue = StrTool.GBKToUnicode(vtype);
			break;
		case 2:
			strFieldValue = StrTool.GBKToUnicode(model);
			break;
		case 3:
			strFieldValue = StrTool.GBKToUnicode(value1);
			break;
		case 4:
			strFieldValue = StrTool.GBKToUnicode(value2);
			break;
		case 5:
			strFieldValue = String.valueOf(timetag);
			break;
		case 6:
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
			this.vname = blank ? null : strFieldValue.trim();
			break;
		case 1:
			this.vtype = blank ? null : strFieldValue.trim();
			break;
		case 2:
			this.model = blank ? null : strFieldValue.trim();
			break;
		case 3:
			this.value1 = blank ? null : strFieldValue.trim();
			break;
		case 4:
			this.value2 = blank ? null : strFieldValue.trim();
			break;
		case 5:
			if (!blank)
				this.timetag = Long.parseLong(strFieldValue);
			break;
		case 6:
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
		return nFieldIndex == 0 || nFieldIndex == 1 || nFieldIndex == 2 || nFieldIndex == 3 || nFieldIndex == 4 ? 0 : 3;
	}

	public int getFieldType(String strFieldName)
	{
		return getFieldType(getFieldIndex(strFieldName));
	}
}
