/*
 * Writes the records held in this set to the TaskMain table, one at a time, through a DBOper bound
 * to that table name. The connection comes from the caller or from a DBOper built from the table
 * name alone. Each write method walks positions 1 to size(), passes each element to the matching
 * DBOper call, and returns false at the first failure.
 */
package jcc.loglib.vdb;

import java.sql.Connection;

import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBOper;
import jcc.loglib.vschema.TaskMainSet;

public class TaskMainDBSet extends TaskMainSet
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
    public TaskMainDBSet(Connection tConnection)
		{
		this.con = tConnection;

		// The DBOper shares the caller's connection, so all writes from this set run on it.
		db = new DBOper(this.con,"TaskMain");

		//打开标志
		mflag = true;
		}



    //构造函数
    public TaskMainDBSet()
		{
			db = new DBOper("TaskMain");

			// With no connection given, the connection is taken from the DBOper just created.
			this.con = db.getConnection();
		}
	//插入函数
	public boolean insert()
	{
		// The loop is 1-based and stops at the first failing record. Earlier inserts are not
		// undone here, and an empty set returns true.
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			TaskMainSchema tSchema = new TaskMainSchema();
			// A fresh schema filled by setSchema from the stored element is what DBOper receives.
			tSchema.setSchema(this.get(i));
				if(db.insert(tSchema)==false)
				{
					// DBOper's errors are copied, then one entry for this class and method is
					// added with an empty message. These go to the mErrors declared in this class,
					// not the inherited one.
					mErrors.copyAllErrors(db.mErrors);
					CError tError = new CError();
	        tError.moduleName = "TaskMainDBSet";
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
		// Same loop as insert, calling DBOper.update and tagging failures "update".
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			TaskMainSchema tSchema = new TaskMainSchema();
			tSchema.setSchema(this.get(i));
				if(db.update(tSchema)==false)
				{
					mErrors.copyAllErrors(db.mErrors);
					CError tError = new CError();
	        tError.moduleName = "TaskMainDBSet";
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
		// Same loop, calling DBOper.deleteSQL for each record.
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			TaskMainSchema tSchema = new TaskMainSchema();
			tSchema.setSchema(this.get(i));

			if(db.deleteSQL(tSchema)==false)
			{
				mErrors.copyAllErrors(db.mErrors);
				CError tError = new CError();
		        tError.moduleName = "TaskMainDBSet";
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
		// Same loop, calling DBOper.delete for each record.
		int tCount = this.size();
		for(int i=1;i<=tCount;i++)
		{
			TaskMainSchema tSchema = new TaskMainSchema();
			tSchema.setSchema(this.get(i));
				if(db.delete(tSchema)==false)
				{
					mErrors.copyAllErrors(db.mErrors);
					CError tError = new CError();
	        tError.moduleName = "TaskMainDBSet";
	        tError.functionName = "delete";
	        tError.errorMessage = "";
	        this.mErrors .addOneError(tError);
                        return false;
				}
		}
		return true;
	}


}
