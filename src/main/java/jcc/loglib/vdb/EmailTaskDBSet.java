/*
 * Sends each EmailTaskSchema element of this set through a DBOper bound to the EmailTask table,
 * one row per call, for insert, update, deleteSQL and delete. A fresh schema copy of each element
 * is what DBOper sees. At the first rejection the loop stops, DBOper's errors are moved into
 * mErrors with one CError naming this class and operation, and false is returned. The caller's
 * connection is used when given; otherwise DBOper supplies its own.
 */
package jcc.loglib.vdb;

import java.sql.Connection;

import jcc.loglib.schema.EmailTaskSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBOper;
import jcc.loglib.vschema.EmailTaskSet;

public class EmailTaskDBSet extends EmailTaskSet
{
	private Connection con;
	private DBOper db;
	private boolean mflag=false;
	public  CErrors mErrors=new CErrors();
	
	/**
	 * mflag turns true only when a connection is passed in here.
	 */
	public EmailTaskDBSet(Connection tConnection)
	{
		this.con=tConnection;
		db = new DBOper(con,"EmailTask");
		mflag=true;
	}
	public EmailTaskDBSet()
	{
		db = new DBOper("EmailTask");
		con = db.getConnection();
	}
	/**
	 * Iterates positions 1 through size(); an empty set returns true. Earlier rows are not undone
	 * when a later one fails.
	 */
	public boolean insert()
	{
	  int i,k;
	  boolean flag=true;
	  
	 
	 

	 k=this.size();
	 
	  for(i=1;i<=k;i++)
      { 
		
        EmailTaskSchema schema=new EmailTaskSchema();
        // get(i) is passed to setSchema without a cast, and the copied schema is what gets
        // inserted.
        schema.setSchema(get(i));
        flag = db.insert(schema);
        if(flag==false)
        {
        	
        	// DBOper's errors are appended before the CError, whose message is left empty.
        	mErrors.copyAllErrors(db.mErrors);
  			CError tError = new CError();
			tError.moduleName="EmailTaskDBSet";
		 tError.functionName="insert";
			tError.errorMessage="";
			mErrors.addOneError(tError);
		    return false;
        }
      }
    return true;
  }
	public boolean update()
	{

		int i,k;
        boolean flag=true;	  
		k=this.size();
 
		for(i=1;i<=k;i++)
		{	
			EmailTaskSchema schema=new EmailTaskSchema();
			schema.setSchema(get(i));
			flag = db.update(schema);
			
			if(flag==false) 
			{
				
				mErrors.copyAllErrors(db.mErrors);
				CError tError = new CError();
				tError.moduleName="EmailTaskDBSet";
				tError.functionName="update";
				tError.errorMessage="";
				mErrors.addOneError(tError);
				return false;
			}
		}
		return true;
    }
	
	/**
	 * Same loop as insert, each copy going to DBOper.deleteSQL.
	 */
	public boolean deleteSQL()
    {
		int i,k;
		boolean flag=true;	  
		k=this.size();
		for(i=1;i<=k;i++)
		{	
			EmailTaskSchema schema=new EmailTaskSchema();
			schema.setSchema(get(i));
			flag = db.deleteSQL(schema);			
			if(flag==false)
			{
				mErrors.copyAllErrors(db.mErrors);
				CError tError = new CError();
				tError.moduleName="EmailTaskDBSet";
				tError.functionName="deleteSQL";
				tError.errorMessage="";
				mErrors.addOneError(tError);
				return false;
			}
		}
		return true;
   }
	
	public boolean delete()
    {
		int i,k;
		boolean flag=true;	  
		k=this.size();
		for(i=1;i<=k;i++)
		{	
			EmailTaskSchema schema=new EmailTaskSchema();
			schema.setSchema(get(i));
			flag = db.delete(schema);			
			if(flag==false)
			{
				mErrors.copyAllErrors(db.mErrors);
				CError tError = new CError();
				tError.moduleName="EmailTaskDBSet";
				tError.functionName="delete";
				tError.errorMessage="";
				mErrors.addOneError(tError);
				return false;
			}
		}
		return true;
   }
}
