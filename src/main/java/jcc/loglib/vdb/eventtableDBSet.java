package jcc.loglib.vdb;

import java.sql.Connection;

import jcc.loglib.schema.eventtableSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBOper;
import jcc.loglib.vschema.eventtableSet;

/**
 * Writes a set of eventtable rows through the connection it is given.
 */
public class eventtableDBSet extends eventtableSet
{
	private DBOper db;
	public CErrors mErrors = new CErrors();

	public eventtableDBSet(Connection tConnection)
	{
		db = new DBOper(tConnection, "eventtable");
	}

	/** Inserts every row; stops at the first that fails. */
	public boolean insert()
	{
		int k = this.size();
		for (int i = 1; i <= k; i++)
		{
			eventtableSchema schema = new eventtableSchema();
			schema.setSchema(get(i));
			if (!db.insert(schema))
			{
				mErrors.copyAllErrors(db.mErrors);
				CError tError = new CError();
				tError.moduleName = "eventtableDBSet";
				tError.functionName = "insert";
				tError.errorMessage = "";
				mErrors.addOneError(tError);
				return false;
			}
		}
		return true;
	}
}
