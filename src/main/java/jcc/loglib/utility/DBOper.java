package jcc.loglib.utility;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Writes schema rows of one table. Built with a connection it uses that one; built with a table
 * name only it takes a pooled connection for each call and closes it afterwards.
 */
public class DBOper
{
	private Connection con;
	private boolean mflag = false;
	private String mTableName;

	public CErrors mErrors = new CErrors();

	public DBOper(Connection con, String tableName)
	{
		this.con = con;
		this.mTableName = tableName;
		mflag = true;
	}

	public DBOper(String tableName)
	{
		this.mTableName = tableName;
	}

	public Connection getConnection()
	{
		return con;
	}

	public boolean insert(Schema s)
	{
		StringBuffer cols = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		ArrayList<Integer> fields = new ArrayList<Integer>();
		for (int i = 0; i < s.getFieldCount(); i++)
		{
			cols.append(i == 0 ? "" : ",").append(s.getFieldName(i));
			marks.append(i == 0 ? "?" : ",?");
			fields.add(i);
		}
		return execute("insert", "insert into " + mTableName + " (" + cols + ") values (" + marks + ")", s, fields) >= 0;
	}

	public boolean update(Schema s)
	{
		StringBuffer set = new StringBuffer();
		ArrayList<Integer> fields = new ArrayList<Integer>();
		for (int i = 0; i < s.getFieldCount(); i++)
		{
			set.append(i == 0 ? "" : ",").append(s.getFieldName(i)).append("=?");
			fields.add(i);
		}
		String where = pkWhere(s, fields);
		if (where == null)
			return error("update", "no primary key");
		return execute("update", "update " + mTableName + " set " + set + where, s, fields) > 0;
	}

	public boolean delete(Schema s)
	{
		ArrayList<Integer> fields = new ArrayList<Integer>();
		String where = pkWhere(s, fields);
		if (where == null)
			return error("delete", "no primary key");
		return execute("delete", "delete from " + mTableName + where, s, fields) >= 0;
	}

	/** Deletes the rows that match every field holding a value. */
	public boolean deleteSQL(Schema s)
	{
		ArrayList<Integer> fields = new ArrayList<Integer>();
		String where = setFieldsWhere(s, fields);
		if (where.length() == 0)
			return error("deleteSQL", "no field set");
		return execute("deleteSQL", "delete from " + mTableName + where, s, fields) >= 0;
	}

	/** Counts the rows that match every field holding a value; below 0 on error. */
	public int getCount(Schema s)
	{
		ArrayList<Integer> fields = new ArrayList<Integer>();
		return execute("getCount", "select count(*) from " + mTableName + setFieldsWhere(s, fields), s, fields);
	}

	private String pkWhere(Schema s, ArrayList<Integer> fields)
	{
		String[] pk = s.getPK();
		if (pk == null || pk.length == 0)
			return null;
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < pk.length; i++)
		{
			where.append(i == 0 ? " where " : " and ").append(pk[i]).append("=?");
			fields.add(s.getFieldIndex(pk[i]));
		}
		return where.toString();
	}

	private String setFieldsWhere(Schema s, ArrayList<Integer> fields)
	{
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < s.getFieldCount(); i++)
		{
			String v = s.getV(i);
			if (v.equals("null") || (s.getFieldType(i) != Schema.TYPE_STRING && v.equals("0")))
				continue;
			where.append(where.length() == 0 ? " where " : " and ").append(s.getFieldName(i)).append("=?");
			fields.add(i);
		}
		return where.toString();
	}

	/** Runs the statement with the given fields as parameters: the update count, the count of a query, or -1. */
	private int execute(String function, String sql, Schema s, ArrayList<Integer> fields)
	{
		Connection c = mflag ? con : DBConnPool.getConnection();
		if (c == null)
		{
			error(function, "no database connection");
			return -1;
		}
		PreparedStatement ps = null;
		try
		{
			ps = c.prepareStatement(sql);
			ParameterMetaData md = ps.getParameterMetaData();
			for (int i = 0; i < fields.size(); i++)
			{
				String v = s.getV(fields.get(i));
				if (v.equals("null"))
					ps.setNull(i + 1, md.getParameterType(i + 1));
				else
					ps.setString(i + 1, v);
			}
			if (sql.startsWith("select"))
			{
				ResultSet rs = ps.executeQuery();
				rs.next();
				int n = rs.getInt(1);
				rs.close();
				return n;
			}
			return ps.executeUpdate();
		}
		catch (Exception ex)
		{
			error(function, ex.toString());
			return -1;
		}
		finally
		{
			try
			{
				if (ps != null)
					ps.close();
				if (!mflag)
					c.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	private boolean error(String function, String message)
	{
		CError tError = new CError();
		tError.moduleName = "DBOper";
		tError.functionName = function;
		tError.errorMessage = message;
		mErrors.addOneError(tError);
		return false;
	}
}
