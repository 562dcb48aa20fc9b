/*
 * Holds one appliance-file record of ten columns, keyed by fileid. It moves the record between a
 * JDBC row, a pipe-delimited string, another instance, and access by column name or index. The
 * column order 0 to 9 is shared by getFieldName, getFieldIndex, getV(int) and getFieldType(int),
 * and encode and decode use the same order at positions 1 to 10. A new column must be added to all
 * of them and to FIELDNUM. setSchema(ResultSet) and decode report failures by appending to mErrors
 * and returning false. getDB passes this object to a new ApplianceFileDB through its setSchema.
 */
package jcc.loglib.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

import jcc.loglib.db.ApplianceFileDB;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.ChgData;
import jcc.loglib.utility.Schema;
import jcc.loglib.utility.StrTool;

/*
 * <p>ClassName: ApplianceFileSchema </p>
 * <p>Description: Schema 类 </p>
 */

public class ApplianceFileSchema implements Schema
{
	/** 文件id */
	private long fileid;
	/** 设备名称 */
	private String modelname;
	/** 型号 */
	private String type;
	/** 版本 */
	private String version;
	/** 文件存放路径 */
	private String filepath;
	/** 迭代版本 */
	private String release;
	/** 描述 */
	private String description;
	/** 备注 */
	private String remark;
	/** 时间戳 */
	private long timetag;
	/** 删除标记 */
	private int deltag;

	/** 字段的数量 */
	public static final int FIELDNUM = 10;

	/**
	 * Static, yet rebuilt by every constructor, so all instances share one single-element array
	 * naming fileid.
	 */
	private static String[] PK;

	private FDate fDate = new FDate();

	/**
	 * Collects errors from setSchema(ResultSet) and decode; a false return from either means one
	 * was added here.
	 */
	public CErrors mErrors = new CErrors();

	public ApplianceFileSchema()
	{
		PK = new String[1];
		PK[0] = "fileid";
	}

	public String[] getPK()
	{
		return PK;
	}


	/**
	 * Getter for deltag; setSchema and equals call it under this name.
	 */
	public int getdeletag()
	{
		return deltag;
	}

	public void setdeltag(int ndeltag)
	{
		deltag = ndeltag;
	}

	/**
	 * A null or empty string leaves deltag unchanged; non-numeric text throws
	 * NumberFormatException.
	 */
	public void setdeltag(String ndeltag)
	{
		if (ndeltag != null && !ndeltag.equals(""))
		{
			deltag = new Integer(ndeltag).intValue();
		}
	}

	public long gettimetag()
	{
		return timetag;
	}

	public void settimetag(long ntimetag)
	{
		timetag = ntimetag;
	}

	/**
	 * Same rule as setdeltag(String): null or empty keeps the old value, bad digits throw
	 * NumberFormatException.
	 */
	public void settimetag(String ntimetag)
	{
		if (ntimetag != null && !ntimetag.equals(""))
		{
			timetag = new Long(ntimetag).longValue();
		}
	}

	public long getfileid()
	{
		return fileid;
	}

	public void setfileid(long nfileid)
	{
		fileid = nfileid;
	}

	public void setfileid(String nfileid)
	{
		if (nfileid != null && !nfileid.equals(""))
		{
			fileid = new Long(nfileid).longValue();
		}
	}

	public String getmodelname()
	{
		if (modelname != null && !modelname.equals(""))
		{
		}
		return modelname;
	}

	public void setmodelname(String nmodelname)
	{
		modelname = nmodelname;
	}

	public String gettype()
	{
		if (type != null && !type.equals(""))
		{
		}
		return type;
	}

	public void settype(String ntype)
	{
		type = ntype;
	}

	public String getversion()
	{
		if (version != null && !version.equals(""))
		{
		}
		return version;
	}

	public void setversion(String nversion)
	{
		version = nversion;
	}

	public String getfilepath()
	{
		if (filepath != null && !filepath.equals(""))
		{
		}
		return filepath;
	}

	public void setfilepath(String nfilepath)
	{
		filepath = nfilepath;
	}

	public String getrelease()
	{
		if (release != null && !release.equals(""))
		{
		}
		return release;
	}

	public void setrelease(String nrelease)
	{
		release = nrelease;
	}

	public String getdescription()
	{
		if (description != null && !description.equals(""))
		{
		}
		return description;
	}

	public void setdescription(String ndescription)
	{
		description = ndescription;
	}

	public String getremark()
	{
		if (remark != null && !remark.equals(""))
		{
		}
		return remark;
	}

	public void setremark(String nremark)
	{
		remark = nremark;
	}

	/**
	 * 使用另外一个 ApplianceFileSchema 对象给 Schema 赋值
	 * 
	 * @param: aApplianceFileSchema
	 *             ApplianceFileSchema
	 */
	public void setSchema(ApplianceFileSchema aApplianceFileSchema)
	{
		// Copies each of the ten fields through the other object's getters; String values are
		// shared by reference, which is harmless since they are immutable.
		this.fileid = aApplianceFileSchema.getfileid();
		this.modelname = aApplianceFileSchema.getmodelname();
		this.type = aApplianceFileSchema.gettype();
		this.version = aApplianceFileSchema.getversion();
		this.filepath = aApplianceFileSchema.getfilepath();
		this.release = aApplianceFileSchema.getrelease();
		this.description = aApplianceFileSchema.getdescription();
		this.remark = aApplianceFileSchema.getremark();
		this.timetag = aApplianceFileSchema.gettimetag();
		this.deltag = aApplianceFileSchema.getdeletag();
	}

	/**
	 * 使用 ResultSet 的当前行给 Schema 赋值
	 * 
	 * @param: aResultSet
	 *             结果集
	 * @param: aSetIndex
	 *             未使用
	 * @return: boolean
	 */
	public boolean setSchema(ResultSet aResultSet, int aSetIndex)
	{
		try
		{
			this.fileid = aResultSet.getLong("fileid");
			if (aResultSet.getString("modelname") == null)
				this.modelname = aResultSet.getString("modelname");
			else
				this.modelname = aResultSet.getString("modelname").trim();
			if (aResultSet.getString("type") == null)
				this.type = aResultSet.getString("type");
			else
				this.type = aResultSet.getString("type").trim();
			if (aResultSet.getString("version") == null)
				this.version = aResultSet.getString("version");
			else
				this.version = aResultSet.getString("version").trim();
			if (aResultSet.getString("filepath") == null)
				this.filepath = aResultSet.getString("filepath");
			else
				this.filepath = aResultSet.getString("filepath").trim();
			if (aResultSet.getString("release") == null)
				this.release = aResultSet.getString("release");
			else
				this.release = aResultSet.getString("release").trim();
			if (aResultSet.getString("description") == null)
				this.description = aResultSet.getString("description");
			else
				this.description = aResultSet.getString("description").trim();
			if (aResultSet.getString("remark") == null)
				this.remark = aResultSet.getString("remark");
			else
				this.remark = aResultSet.getString("remark").trim();
			this.timetag = aResultSet.getLong("timetag");
			this.deltag = aResultSet.getInt("deltag");
		}
		catch (SQLException sqle)
		{
			// Fields read before the failing column are already overwritten while later ones keep
			// their old values, so the object may be half updated when false is returned.
			CError tError = new CError();
			tError.moduleName = "ApplianceFileSchema";
			tError.functionName = "setSchema";
			tError.errorMessage = sqle.toString();
			mErrors.addOneError(tError);
			return false;
		}
		return true;
	}

	/**
	 * 取得与当前 Schema 对应的 Schema 对象
	 * 
	 * @return: ApplianceFileSchema
	 */
	public ApplianceFileSchema getSchema()
	{
		// Returns a new copy, so changes to it do not touch this object's fields.
		ApplianceFileSchema aApplianceFileSchema = new ApplianceFileSchema();
		aApplianceFileSchema.setSchema(this);
		return aApplianceFileSchema;
	}

	public ApplianceFileDB getDB()
	{
		ApplianceFileDB aDBOper = new ApplianceFileDB();
		aDBOper.setSchema(this);
		return aDBOper;
	}

	/**
	 * 将当前 Schema 的所有字段值按照默认格式转换为 String 格式
	 * 
	 * @return: String
	 */
	public String encode()
	{
		// Joins the ten values with |, numbers through ChgData.chgData and text through
		// unicodeToGBK and cTrim, in the order decode reads positions 1 to 10.
		String strReturn = "";
		strReturn = ChgData.chgData(fileid) + "|"
				+ StrTool.cTrim(StrTool.unicodeToGBK(modelname)) + "|"
				+ StrTool.cTrim(StrTool.unicodeToGBK(type)) + "|"
				+ StrTool.cTrim(StrTool.unicodeToGBK(version)) + "|"
				+ StrTool.cTrim(StrTool.unicodeToGBK(filepath)) + "|"
				+ StrTool.cTrim(StrTool.unicodeToGBK(release)) + "|"
				+ StrTool.cTrim(StrTool.unicodeToGBK(description)) + "|"
				+ StrTool.cTrim(StrTool.unicodeToGBK(remark)) + "|"
				+ ChgData.chgData(timetag) + "|" + ChgData.chgData(deltag);
		return strReturn;
	}

	/**
	 * 数据的解包，字段以 | 分隔，顺序与 encode 一致
	 * 
	 * @param: strMessage
	 *             包Data段的String
	 * @return:boolean
	 */
	public boolean decode(String strMessage)
	{
		try
		{
			// Numbers are read from the raw message, while text fields are read after GBKToUnicode
			// converts the whole message. Only NumberFormatException is caught, so bad digits at
			// positions 1, 9 or 10 give false with the earlier fields already set.
			this.fileid = new Long(ChgData.chgNumericStr(StrTool.getStr(strMessage, 1, "|"))).longValue();
			this.modelname = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 2, "|");
			this.type = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 3, "|");
			this.version = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 4, "|");
			this.filepath = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 5, "|");
			this.release = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 6, "|");
			this.description = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 7, "|");
			this.remark = StrTool.getStr(StrTool.GBKToUnicode(strMessage), 8, "|");
			this.timetag = new Long(ChgData.chgNumericStr(StrTool.getStr(strMessage, 9, "|"))).longValue();
			this.deltag = new Integer(ChgData.chgNumericStr(StrTool.getStr(strMessage, 10, "|"))).intValue();
		}
		catch (NumberFormatException ex)
		{
			CError tError = new CError();
			tError.moduleName = "ApplianceFileSchema";
			tError.functionName = "decode";
			tError.errorMessage = ex.toString();
			mErrors.addOneError(tError);
			return false;
		}
		return true;
	}

	/**
	 * 取得Schema中指定列名字段的值
	 * 
	 * @param: strFieldName
	 *             String
	 * @return: String
	 */
	public String getV(String strFieldName)
	{
		// Names match case-sensitively, and a null name throws. String.valueOf turns a null text
		// field into "null" before conversion, and an unknown name leaves the empty result, which
		// becomes "null".
		String strReturn = "";
		if (strFieldName.equals("fileid"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(fileid));
		}
		if (strFieldName.equals("modelname"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(modelname));
		}
		if (strFieldName.equals("type"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(type));
		}
		if (strFieldName.equals("version"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(version));
		}
		if (strFieldName.equals("filepath"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(filepath));
		}
		if (strFieldName.equals("release"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(release));
		}
		if (strFieldName.equals("description"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(description));
		}
		if (strFieldName.equals("remark"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(remark));
		}
		if (strFieldName.equals("timetag"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(timetag));
		}
		if (strFieldName.equals("deltag"))
		{
			strReturn = StrTool.GBKToUnicode(String.valueOf(deltag));
		}
		if (strReturn.equals(""))
		{
			strReturn = "null";
		}
		return strReturn;
	}

	/**
	 * 取得Schema中指定索引值所对应的字段值
	 * 
	 * @param: nFieldIndex
	 *             int
	 * @return: String
	 */
	public String getV(int nFieldIndex)
	{
		// Unlike getV(String), text fields go to GBKToUnicode without String.valueOf; indexes
		// outside 0 to 9 give "null".
		String strFieldValue = "";
		switch (nFieldIndex)
		{
		case 0:
			strFieldValue = String.valueOf(fileid);
			break;
		case 1:
			strFieldValue = StrTool.GBKToUnicode(modelname);
			break;
		case 2:
			strFieldValue = StrTool.GBKToUnicode(type);
			break;
		case 3:
			strFieldValue = StrTool.GBKToUnicode(version);
			break;
		case 4:
			strFieldValue = StrTool.GBKToUnicode(filepath);
			break;
		case 5:
			strFieldValue = StrTool.GBKToUnicode(release);
			break;
		case 6:
			strFieldValue = StrTool.GBKToUnicode(description);
			break;
		case 7:
			strFieldValue = StrTool.GBKToUnicode(remark);
			break;
		case 8:
			strFieldValue = String.valueOf(timetag);
			break;
		case 9:
			strFieldValue = String.valueOf(deltag);
			break;
		default:
			strFieldValue = "";
		}
		;
		if (strFieldValue.equals(""))
		{
			strFieldValue = "null";
		}
		return strFieldValue;
	}

	/**
	 * 取得对应传入参数的String形式的字段顺序，从0开始
	 * 
	 * @param : 列的顺序 int
	 * @return: 列名 String
	 */
	public String getFieldName(int filedIndex)
	{
		// Inverse of getFieldIndex; an index outside 0 to 9 gives an empty string.
		String strFieldName = "";
		switch (filedIndex)
		{
		case 0:
			strFieldName = "fileid";
			break;
		case 1:
			strFieldName = "modelname";
			break;
		case 2:
			strFieldName = "type";
			break;
		case 3:
			strFieldName = "version";
			break;
		case 4:
			strFieldName = "filepath";
			break;
		case 5:
			strFieldName = "release";
			break;
		case 6:
			strFieldName = "description";
			break;
		case 7:
			strFieldName = "remark";
			break;
		case 8:
			strFieldName = "timetag";
			break;
		case 9:
			strFieldName = "deltag";
			break;
		default:
			strFieldName = "";
		}
		;
		return strFieldName;
	}

	/**
	 * 取得Schema中指定字段的索引值
	 * 
	 * @param: strFieldName
	 *             String
	 * @return: int
	 */
	public int getFieldIndex(String strFieldName)
	{
		// Returns -1 for an unknown name; strFieldName must not be null.
		if (strFieldName.equals("fileid"))
		{
			return 0;
		}
		if (strFieldName.equals("modelname"))
		{
			return 1;
		}
		if (strFieldName.equals("type"))
		{
			return 2;
		}
		if (strFieldName.equals("version"))
		{
			return 3;
		}
		if (strFieldName.equals("filepath"))
		{
			return 4;
		}
		if (strFieldName.equals("release"))
		{
			return 5;
		}
		if (strFieldName.equals("description"))
		{
			return 6;
		}
		if (strFieldName.equals("remark"))
		{
			return 7;
		}
		if (strFieldName.equals("timetag"))
		{
			return 8;
		}
		if (strFieldName.equals("deltag"))
		{
			return 9;
		}
		return -1;
	}

	public int getFieldCount()
	{
		return FIELDNUM;
	}

	/**
	 * 取得Schema中指定字段值的类型
	 * 
	 * @param: strFieldName
	 *             String
	 * @return: int
	 */
	public int getFieldType(String strFieldName)
	{
		// Returns 3 for fileid, timetag and deltag, 0 for the seven text columns and -1 otherwise;
		// these codes must stay in step with getFieldType(int).
		if (strFieldName.equals("fileid"))
		{
			return 3;
		}
		if (strFieldName.equals("modelname"))
		{
			return 0;
		}
		if (strFieldName.equals("type"))
		{
			return 0;
		}
		if (strFieldName.equals("version"))
		{
			return 0;
		}
		if (strFieldName.equals("filepath"))
		{
			return 0;
		}
		if (strFieldName.equals("release"))
		{
			return 0;
		}
		if (strFieldName.equals("description"))
		{
			return 0;
		}
		if (strFieldName.equals("remark"))
		{
			return 0;
		}
		if (strFieldName.equals("timetag"))
		{
			return 3;
		}
		if (strFieldName.equals("deltag"))
		{
			return 3;
		}
		return -1;
	}

	/**
	 * 取得Schema中指定字段值的类型
	 * 
	 * @param: nFieldIndex
	 *             int
	 * @return: int
	 */
	public int getFieldType(int nFieldIndex)
	{
		// Index form of getFieldType(String); indexes 0, 8 and 9 give 3, indexes 1 to 7 give 0,
		// and any other index gives -1.
		int nFieldType = -1;
		switch (nFieldIndex)
		{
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
			nFieldType = 3;
			break;
		case 9:
			nFieldType = 3;
			break;
		default:
			nFieldType = -1;
		}
		;
		return nFieldType;
	}

	/**
	 * 给Schema中指定的字段赋指定的值
	 * 
	 * @param: strFieldName
	 *             String
	 * @param: strFieldValue
	 *             String
	 * @return: boolean
	 */
	public boolean setV(String strFieldName, String strFieldValue)
	{
		// A blank name returns false, while any other name, even an unknown one, returns true.
		// Text values are trimmed, and null or empty clears the field to null. Numeric fields keep
		// their old value on null or empty and throw NumberFormatException on bad digits.
		if (StrTool.cTrim(strFieldName).equals(""))
		{
			return false;
		}
		if (strFieldName.equals("fileid"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				fileid = new Long(strFieldValue).longValue();
			}
		}
		if (strFieldName.equals("modelname"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				modelname = strFieldValue.trim();
			}
			else
				modelname = null;
		}
		if (strFieldName.equals("type"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				type = strFieldValue.trim();
			}
			else
				type = null;
		}
		if (strFieldName.equals("version"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				version = strFieldValue.trim();
			}
			else
				version = null;
		}
		if (strFieldName.equals("filepath"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				filepath = strFieldValue.trim();
			}
			else
				filepath = null;
		}
		if (strFieldName.equals("release"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				release = strFieldValue.trim();
			}
			else
				release = null;
		}
		if (strFieldName.equals("description"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				description = strFieldValue.trim();
			}
			else
				description = null;
		}
		if (strFieldName.equals("remark"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				remark = strFieldValue.trim();
			}
			else
				remark = null;
		}
		if (strFieldName.equals("timetag"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				timetag = new Long(strFieldValue).longValue();
			}
		}
		if (strFieldName.equals("deltag"))
		{
			if (strFieldValue != null && !strFieldValue.equals(""))
			{
				deltag = new Integer(strFieldValue).intValue();
			}
		}
		return true;
	}

	/**
	 * 比较两个 Schema 的各字段是否相等
	 * 
	 */
	public boolean equals(Object otherObject)
	{
		if (this == otherObject)
			return true;
		if (otherObject == null)
			return false;
		// Requiring the exact class keeps equals symmetric if a subclass exists.
		if (getClass() != otherObject.getClass())
			return false;
		ApplianceFileSchema other = (ApplianceFileSchema) otherObject;
		// Compares all ten fields. Two null text fields are equal.
		return fileid == other.getfileid() && eq(modelname, other.getmodelname())
				&& eq(type, other.gettype()) && eq(version, other.getversion())
				&& eq(filepath, other.getfilepath()) && eq(release, other.getrelease())
				&& eq(description, other.getdescription()) && eq(remark, other.getremark())
				&& timetag == other.gettimetag() && deltag == other.getdeletag();
	}

	private static boolean eq(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Hashes fileid alone; objects equal under equals share fileid and so hash alike, while
	 * records differing only in other columns collide.
	 */
	public int hashCode()
	{
		return Long.hashCode(fileid);
	}
}
