package jcc.loglib.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import jcc.loglib.schema.systemconfigSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.StrTool;
import jcc.loglib.vschema.systemconfigSet;

/**
 * Reads systemconfig rows through the connection it is given.
 */
public class systemconfigDB extends systemconfigSchema
{
	private Connection con;
	public CErrors mErrors = new CErrors();

	public systemconfigDB(Connection con)
	{
		this.con = con;
	}

	/** The rows that sql selects; on error the rows read so far, and the error in mErrors. */
	public systemconfigSet executeQuery(String sql)
	{
		Statement stmt = null;
		ResultSet rs = null;
		systemconfigSet aSet = new systemconfigSet();
		try
		{
			stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(StrTool.GBKToUnicode(sql));
			int i = 0;
			while (rs.next())
			{
				i++;
				systemconfigSchema bSchema = new systemconfigSchema();
				if (!bSchema.setSchema(rs, i))
					this.mErrors.copyAllErrors(bSchema.mErrors);
				aSet.add(bSchema);
			}
		}
		catch (Exception ex)
		{
			CError tError = new CError();
			tError.moduleName = "systemconfigDB";
			tError.functionName = "executeQuery";
			tError.errorMessage = ex.toString();
			this.mErrors.addOneError(tError);
		}
		try
		{
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		catch (Exception ex)
		{
		}
		return aSet;
	}
}
