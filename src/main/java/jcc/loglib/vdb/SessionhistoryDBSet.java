/*
 * Writes the records held in this set to the Sessionhistory table, one record at a time, through a
 * DBOper bound to that table name. The connection is either passed in by the caller or taken from
 * a DBOper built from the table name alone. The four write methods share one pattern. Each walks
 * the inherited list from position 1 to size() and hands each element to the matching DBOper call.
 * Each stops at the first failure and returns false after recording errors.
 */
package jcc.loglib.vdb;

import java.sql.Connection;

import jcc.loglib.schema.SessionhistorySchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBOper;
import jcc.loglib.vschema.SessionhistorySet;

public class SessionhistoryDBSet extends SessionhistorySet
{
    //使用构造函数传递过来的数据库连接
    private Connection con;

	//数据库操作类
	private DBOper db;

    //标志变量 == true表示传递过来了数据库连接
    private boolean mflag = false;

    //错误处理信息类
    public CErrors mErrors = new CErrors();



    //构造函数
    public SessionhistoryDBSet(Connection tConnection)
		{
		this.con = tConnection;

		// The DBOper shares the caller's connection, so every write from this set runs on that
		// connection.
		db = new DBOper(this.con,"Sessionhistory");

		//打开标志
		mflag = true;
		}



    //构造函数
    public SessionhistoryDBSet()
		{
			db = new DBOper("Sessionhistory");

			// With no connection given, the connection is read back from the DBOper created just
			// above.
			this.con = db.getConnection();
		}
	//插入函数
	public boolean insert()
	{
		// Positions run from 1 to size(), so the list is 1-based. An empty set returns true
		// without calling DBOper. On a failure, records already inserted are not undone by this
		// method.
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			SessionhistorySchema tSchema = new SessionhistorySchema();
			// A new schema is filled from the stored element, and that schema, not the stored one,
			// is passed to DBOper.
			tSchema.setSchema(this.get(i));
				if(db.insert(tSchema)==false)
				{
					// DBOper's errors are copied first, then one entry naming this class and
					// method is added with an empty message. This mErrors is the field declared in
					// this class, not the one SessionhistorySet.decode writes to.
					mErrors.copyAllErrors(db.mErrors);
					CError tError = new CError();
	        tError.moduleName = "SessionhistoryDBSet";
	        tError.functionName = "insert";
	        tError.errorMessage = "";
	        this.mErrors .addOneError(tError);
                        return false;
				}
		}
		return true;
	}
	//更新函数
	public boolean update()
	{
		// Same loop as insert: stops at the first record DBOper fails to update and leaves earlier
		// updates in place.
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			SessionhistorySchema tSchema = new SessionhistorySchema();
			tSchema.setSchema(this.get(i));
				if(db.update(tSchema)==false)
				{
					mErrors.copyAllErrors(db.mErrors);
					CError tError = new CError();
	        tError.moduleName = "SessionhistoryDBSet";
	        tError.functionName = "update";
	        tError.errorMessage = "";
	        this.mErrors .addOneError(tError);
                        return false;
				}
		}
		return true;
	}
	//SQL删除函数
	public boolean deleteSQL()
	{
		// Same per-record loop, but each record goes to DBOper.deleteSQL, and failures are tagged
		// "deleteSQL".
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			SessionhistorySchema tSchema = new SessionhistorySchema();
			tSchema.setSchema(this.get(i));

			if(db.deleteSQL(tSchema)==false)
			{
				mErrors.copyAllErrors(db.mErrors);
				CError tError = new CError();
		        tError.moduleName = "SessionhistoryDBSet";
		        tError.functionName = "deleteSQL";
		        tError.errorMessage = "";
		        this.mErrors .addOneError(tError);
               return false;
			}
		}
		return true;
	}
	//删除函数
	public boolean delete()
	{
		// Same per-record loop using DBOper.delete; an empty set returns true.
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			SessionhistorySchema tSchema = new SessionhistorySchema();
			tSchema.setSchema(this.get(i));
				if(db.delete(tSchema)==false)
				{
					mErrors.copyAllErrors(db.mErrors);
					CError tError = new CError();
	        tError.moduleName = "SessionhistoryDBSet";
	        tError.functionName = "delete";
	        tError.errorMessage = "";
	        this.mErrors .addOneError(tError);
                        return false;
				}
		}
		return true;
	}


}
