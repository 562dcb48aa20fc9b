/*
 * Wraps LogRecordsTable in an object that is both a row (it extends LogRecordsTableSchema) and its
 * data-access layer, following the same pattern of a DBOper for single-row writes, direct JDBC for
 * queries, and errors collected in mErrors. It also offers a step query for large results.
 * executeQuery_Allstart opens a statement kept in m_stepquery_stmt and returns the live ResultSet,
 * executeQuery_Allgetonerecord is then called repeatedly until it returns null, and
 * executeQuery_Allstop must follow to close the cursor, the statement and, in pooled mode, the
 * connection. mflag decides whether the connection belongs to the caller or to this object.
 */
package jcc.loglib.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jcc.loglib.schema.LogRecordsTableSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.utility.DBOper;
import jcc.loglib.utility.SQLString;
import jcc.loglib.utility.StrTool;
import jcc.loglib.vschema.LogRecordsTableSet;

public class LogRecordsTableDB extends LogRecordsTableSchema
{
private Connection con;
private DBOper db;
          /**
           * Shared by the three step-query methods. Only one step query per instance can be open
           * at a time, because a new Allstart replaces the statement that Allstop will close.
           */
          private java.sql.Statement m_stepquery_stmt=null;

 //控制是否自己管理打开的连接
 private boolean mflag=false;
/**
 * Appended to by every method and never cleared here, so it keeps errors from all earlier calls.
 */
public CErrors mErrors=new CErrors();

/**
 * Caller mode: the given connection is used everywhere and never closed by this class.
 */
public LogRecordsTableDB(Connection con)
 {
	 this.con=con;
	 db=new DBOper(this.con,"LogRecordsTable");
	 mflag=true;
 }

/**
 * Pooled mode: each query method, and the step query as a whole, takes a DBConnPool connection and
 * closes it itself.
 */
public LogRecordsTableDB()
	{
	con=null;
	db=new DBOper("LogRecordsTable");
	mflag=false;
	}

/**
 * Same delegation as the other write methods: DBOper errors are copied, then one entry naming this
 * method is appended.
 */
public boolean insert()
{
  	LogRecordsTableSchema aSchema=this.getSchema();

  	if (!db.insert(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
        CError tError =new CError();
    		tError.moduleName="LogRecordsTableDB";
	  		tError.functionName="insert";
	  		tError.errorMessage="";
      		this.mErrors.addOneError(tError) ;
        	return false;
     	}
	return true;
  }


public boolean update()
{
  	LogRecordsTableSchema aSchema=this.getSchema();

  	if (!db.update(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
  		CError tError =new CError();
 		tError.moduleName="LogRecordsTableDB";
  		tError.functionName="update";
  		tError.errorMessage="";
  		this.mErrors.addOneError(tError) ;
  		return false;
	}
	return true;
}

public boolean deleteSQL()
{
  	LogRecordsTableSchema aSchema=this.getSchema();

  	if (!db.deleteSQL(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
  		CError tError =new CError();
		tError.moduleName="LogRecordsTableDB";
 		tError.functionName="deleteSQL";
 		tError.errorMessage="";
 		this.mErrors.addOneError(tError) ;
 		return false;
	}
	return true;
}

public boolean delete()
{
  	LogRecordsTableSchema aSchema=this.getSchema();

  	if (!db.delete(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
  		CError tError =new CError();
		tError.moduleName="LogRecordsTableDB";
 		tError.functionName="delete";
 		tError.errorMessage="";
 		this.mErrors.addOneError(tError) ;
 		return false;
	}
	return true;
}

/**
 * Returns -1 with errors recorded on failure; 0 is a real count.
 */
public int getCount()
{
  	LogRecordsTableSchema aSchema=this.getSchema();

  	int increcord =-1 ;
  	increcord=	db.getCount(aSchema);
  	//若返回值小于0,则有错误
  	if(increcord<0)
  	{
		 this.mErrors.copyAllErrors(db.mErrors);
		 CError tError =new CError();
		 tError.moduleName="LogRecordsTableDB";
		 tError.functionName="getCount";
		 tError.errorMessage="";
		 this.mErrors.addOneError(tError) ;
		 return -1;
     	}
      	return increcord;
}

/**
 * Fills this object from the first matching row, using setSchema without a row index. No matching
 * row, a mapping failure or an exception gives false with an error entry.
 */
public boolean getInfo()
{
	Statement stmt = null;
    ResultSet rs = null;

    if(!mflag) con=DBConnPool.getConnection();
    try {

	 	stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
														 ResultSet.CONCUR_READ_ONLY);
    SQLString sqlobj=new SQLString("LogRecordsTable");
    LogRecordsTableSchema aSchema=this.getSchema();
    sqlobj.setSQL(6,aSchema);

    rs = stmt.executeQuery(sqlobj.getSQL());

      int i=0;
      if (rs.next()) {

	  i++;
	  if(!this.setSchema(rs))
	  {

	  		CError tError =new CError();
			tError.moduleName="LogRecordsTableDB";
	 		tError.functionName="getInfo";
	 		tError.errorMessage="\u00c8\u00a1\u00ca\u00fd\u00ca\u00a7\u00b0\u00dc!";
	 		this.mErrors.addOneError(tError) ;
           try
               {
           	if(rs!=null)  rs.close();
            }
     			catch(Exception ex2)
     			{
       	 	}
   	   	   try
     		{
           	if(stmt!=null)   stmt.close();
            }
     			catch(Exception ex2)
     			{
       	 	}
  	       if(!mflag)
          try
               {
           		con.close();
                }
     			catch(Exception ex2)
     			{
       	 	}
	 		return false;
          }
       }
  	      // Each close sits in its own try so a failure closing the result set cannot skip closing
  	      // the statement.
  	      try	{  rs.close();  } catch(Exception ex1) {	}
		  try	{  stmt.close(); }	catch(Exception ex1) {	}
	      // i is still 0 only when the query returned no rows, so the fields keep their previous
	      // values.
	      if(i==0)
          {
				  CError tError =new CError();
				  tError.moduleName="LogRecordsTableDB";
				  tError.functionName="getInfo";
				  tError.errorMessage="\u00ce\u00b4\u00d5\u00d2\u00b5\u00bd\u00cf\u00e0\u00b9\u00d8\u00ca\u00fd\u00be\u00dd!";
				  this.mErrors.addOneError(tError) ;
        	  	  try
              	  {
              	      if(!mflag) con.close();
              	  }
    			  catch(Exception ex51)
    			  {
	      		  }
    			 return false;
          	  }
    }
    		catch(Exception ex)
   		 	{
           	CError tError =new CError();
			tError.moduleName="LogRecordsTableDB";
    		tError.functionName="getInfo";
    		tError.errorMessage=ex.toString();
    		this.mErrors.addOneError(tError) ;
           	try
               {
           	  if(rs!=null)  rs.close();
            }
     			catch(Exception ex2)
     			{
       	 	}
           	try
               {
           	if(stmt!=null) stmt.close();
            }
     			catch(Exception ex2)
     			{
       	 	}
          	if(!mflag) 
            try
               {
           		con.close();
                }
     			catch(Exception ex2)
     			{
       	 	}
     	
    		return false;
          }
    if(!mflag) 
	{
     try
          {
             con.close();
          }
          catch(Exception ex5){};


}

    return true;

}

  //实现多记录集查询。用于传入sql语句
public LogRecordsTableSet executeQuery(String sql)
{
	Statement stmt = null;
    ResultSet rs = null;

	LogRecordsTableSet aSet = new LogRecordsTableSet();
   if(!mflag) con=DBConnPool.getConnection();

    try {

	 	stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
															 ResultSet.CONCUR_READ_ONLY);

         rs = stmt.executeQuery(StrTool.GBKToUnicode(sql));

        int i=0;

      	while (rs.next()) {

		i++;
		LogRecordsTableSchema bSchema = new LogRecordsTableSchema();
			// A row that fails to map adds an error but is still added to the set.
			if(!bSchema.setSchema(rs,i))
			{
				CError tError =new CError();
				tError.moduleName="LogRecordsTableDB";
				tError.functionName="executeQuery";
				tError.errorMessage="sql???!";
				this.mErrors.addOneError(tError) ;
			}
			aSet.add(bSchema);
      	}


      try	{  rs.close();  } catch(Exception ex1) {	}
	  try	{  stmt.close(); }	catch(Exception ex1) {	}


    }
    catch(Exception ex2)
    {
    	// @@错误处理
		CError tError =new CError();
		tError.moduleName="LogRecordsTableDB";
    	tError.functionName="executeQuery";
    	tError.errorMessage=ex2.toString();
    	this.mErrors.addOneError(tError) ;
      	try
        {
      		if(rs!=null)  rs.close();
        }
        catch(Exception ex3) { }
      	 try
        {
      		if(stmt!=null)   stmt.close();
        }
        catch(Exception ex3) { }
      	   if(!mflag) 
		  try
        {
            con.close();
        }
       	catch(Exception ex) { }

    }
  // Pooled mode releases the connection on the normal path after all rows are read.
  if(!mflag) 
		  try
        {
            con.close();
        }
       	catch(Exception ex) { }

	return aSet;

}


//for step query
	public java.sql.ResultSet executeQuery_Allstart(String sql)  
	{
		m_stepquery_stmt = null;
		java.sql.ResultSet rs =null;
		if(!mflag) 
		con=DBConnPool.getConnection();

    	try
		{
		 // Forward-only and read-only, so rows can only be taken in order through
		 // executeQuery_Allgetonerecord.
		 m_stepquery_stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
																		   ResultSet.CONCUR_READ_ONLY);

         rs = m_stepquery_stmt.executeQuery(StrTool.GBKToUnicode(sql));
	 }
    catch(Exception ex2)
    {
    		// @@错误处理
		rs = null;
		CError tError =new CError();
		tError.moduleName="LogRecordsTableDB";
    	tError.functionName="executeQuery";
    	tError.errorMessage=ex2.toString();
    	this.mErrors.addOneError(tError) ;
      	try
        {
      		if(rs!=null)  rs.close();
        }
        catch(Exception ex5) { }
      	try
        {
      		if(m_stepquery_stmt!=null)   m_stepquery_stmt.close();
        }
        catch(Exception ex5) { }
        if(!mflag)
		{
            try { con.close(); } catch(Exception ex5){};
        }

    }
  
	// 连接保持打开,由executeQuery_Allstop关闭
	return rs;
}

	/**
	 * Advances the cursor one row and returns it as a new schema. Null means the end of the rows,
	 * a mapping failure (with an error added) or an SQLException (with no error added), so mErrors
	 * is the only way to tell them apart.
	 */
	public LogRecordsTableSchema executeQuery_Allgetonerecord(java.sql.ResultSet rs )
	{
		LogRecordsTableSchema bSchema = new LogRecordsTableSchema();
		try
		{
			if(rs.next())
			{
				if(bSchema.setSchema(rs))
				{
					return bSchema;
				}
				else
				{
					CError tError =new CError();
					tError.moduleName="LogRecordsTableDB";
					tError.functionName="executeQuery";
					tError.errorMessage="";
					this.mErrors.addOneError(tError) ;
					return null;
				}

			}
			else
			{
				return null;
			}
	  }
	  catch (SQLException ex)
	  {
	  	// The exception is swallowed without an mErrors entry, so to the caller this looks the
	  	// same as the end of the rows.
	  	return null;
	  }

  }

  /**
   * Must be called after a successful Allstart, even if reading stopped early, since nothing else
   * closes the step query's cursor, statement or pooled connection.
   */
  public void executeQuery_Allstop(java.sql.ResultSet rs)
  {
      try
      {
         rs.close();
      }
      catch( Exception ex )
	  {
	  }
	  try
	  {
         m_stepquery_stmt.close();
      }
	  catch( Exception ex )
	  {
      }
     // Only pooled mode closes con, the connection that Allstart took and deliberately left open.
     if(!mflag)  {
   	  try
          {
             con.close();
          }
          catch(Exception ex){};
   }
  }


	/**
	 * Writes the current field values to every row matching the caller's condition, which is
	 * appended verbatim after "where". The statement is closed on every path before the
	 * connection.
	 */
	public boolean update( String where )
  {
  Statement stmt = null;
     if(!mflag) con=DBConnPool.getConnection();
    try {

        stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
								   ResultSet.CONCUR_READ_ONLY);
        SQLString sqlobj=new SQLString("LogRecordsTable");
        LogRecordsTableSchema aSchema=this.getSchema();
        sqlobj.setSQL(2,aSchema);
        String sql="update LogRecordsTable "+ sqlobj.getUpdPart()+" where " +where ;

      // An update that touches no rows is treated as failure; any positive row count succeeds.
      if(stmt.executeUpdate(sql)==0) {

	   CError tError = new CError();
	   tError.moduleName = "LogRecordsTableDB";
	   tError.functionName = "update";
	   tError.errorMessage = "\u00b8\u00fc\u00d0\u00c2\u00ca\u00fd\u00be\u00dd\u00ca\u00a7\u00b0\u00dc!";
	   this.mErrors.addOneError(tError) ;
	   try { stmt.close(); } catch(Exception ex3) { }
		if(!mflag) 
          try
               {
                 con.close();
                }
     			catch(Exception ex3)
     			{
       	 		}
	   return false;
      }
      try { stmt.close(); } catch(Exception ex3) { }
    }
    catch(Exception ex2)
   	{
    		 // @@错误处理
            CError tError = new CError();
            tError.moduleName = "LogRecordsTableDB";
            tError.functionName = "update";
            tError.errorMessage = ex2.toString();
            this.mErrors.addOneError(tError) ;
           	try
               {
           	  if(stmt!=null) stmt.close();
           	}
            catch(Exception ex3) { }
   		 if(!mflag) 
  			  try
		        {
		            con.close();
		        }
		       	catch(Exception ex) { }
    		
    		return false;
          }
     // Successful path: release the pooled connection; in caller mode the connection is left open
     // for the caller.
     if(!mflag) 
		  try
        {
            con.close();
        }
       	catch(Exception ex) { }

    return true;
  }
  
  
}
