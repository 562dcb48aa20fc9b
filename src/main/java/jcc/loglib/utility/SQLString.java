package jcc.loglib.utility;

/**
 * Builds the SQL text of a schema row for the DB classes: type 2 update (all fields, set by
 * primary key), 5 select by the fields that hold a value, 6 select by primary key.
 */
public class SQLString
{
	private String mTableName;
	private String mSql = "";
	private String mUpdPart = "";

	public SQLString(String tableName)
	{
		mTableName = tableName;
	}

	public void setSQL(int type, Schema s)
	{
		switch (type)
		{
		case 2:
			StringBuffer set = new StringBuffer();
			for (int i = 0; i < s.getFieldCount(); i++)
				set.append(i == 0 ? "set " : ", ").append(s.getFieldName(i)).append("=").append(value(s, i));
			mUpdPart = set.toString();
			String pkw = pkWhere(s);
			mSql = pkw.length() == 0 ? "" : "update " + mTableName + " " + mUpdPart + pkw;
			break;
		case 5:
			StringBuffer where = new StringBuffer();
			for (int i = 0; i < s.getFieldCount(); i++)
			{
				String v = s.getV(i);
				if (v.equals("null") || (s.getFieldType(i) != Schema.TYPE_STRING && v.equals("0")))
					continue;
				where.append(where.length() == 0 ? " where " : " and ").append(s.getFieldName(i)).append("=").append(value(s, i));
			}
			mSql = "select * from " + mTableName + where;
			break;
		case 6:
			mSql = "select * from " + mTableName + pkWhere(s);
			break;
		default:
			mSql = "";
		}
	}

	public String getSQL()
	{
		return mSql;
	}

	public String getUpdPart()
	{
		return mUpdPart;
	}

	private static String pkWhere(Schema s)
	{
		String[] pk = s.getPK();
		StringBuffer where = new StringBuffer();
		for (int i = 0; pk != null && i < pk.length; i++)
			where.append(i == 0 ? " where " : " and ").append(pk[i]).append("=").append(value(s, s.getFieldIndex(pk[i])));
		return where.toString();
	}

	/** A field as an SQL literal: "null" is NULL, text is quoted, numbers stay as they are. */
	private static String value(Schema s, int i)
	{
		String v = s.getV(i);
		if (v.equals("null"))
			return "NULL";
		if (s.getFieldType(i) == Schema.TYPE_STRING || s.getFieldType(i) == Schema.TYPE_DATE)
			return "'" + v.replace("'", "''") + "'";
		return v;
	}
}
