/*
 * Wraps the EmailTask table in an object that is both a row (it extends EmailTaskSchema) and its
 * own data-access layer. Single-row writes, deletes and counts go through a DBOper built in the
 * constructor. getInfo, the query methods and update(where) instead open their own JDBC statements
 * and build SQL with SQLString from this object's current field values. The mflag set by the
 * constructor decides who owns the connection. Every failure is recorded as a CError in mErrors,
 * and the method returns false, -1 or an empty set, so callers must check mErrors after each call.
 */
package jcc.loglib.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import jcc.loglib.schema.EmailTaskSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.utility.DBOper;
import jcc.loglib.utility.SQLString;
import jcc.loglib.utility.StrTool;
import jcc.loglib.vschema.EmailTaskSet;

public class EmailTaskDB extends EmailTaskSchema
{
/**
 * In pooled mode this field is overwritten with a fresh pool connection at the start of each query
 * method and closed at its end. In caller mode it holds the connection passed in for the object's
 * whole life.
 */
private Connection con;
/**
 * Handles insert, update, delete, deleteSQL and getCount. It is bound to the caller's connection
 * or only to the table name, depending on which constructor ran.
 */
private DBOper db;

 //控制是否自己管理打开的连接
 private boolean mflag=false;
/**
 * Errors are only ever appended here; nothing in this class clears the list, so entries from
 * earlier calls stay.
 */
public CErrors mErrors=new CErrors();

/**
 * Caller mode: mflag is true, so no method here ever closes con. The caller must commit and close
 * it.
 */
public EmailTaskDB(Connection con)
 {
	 this.con=con;
	 db=new DBOper(this.con,"EmailTask");
	 mflag=true;
 }

/**
 * Pooled mode: con starts null, and every query method takes its own connection from DBConnPool
 * and closes it before returning.
 */
public EmailTaskDB()
	{
	con=null;
	db=new DBOper("EmailTask");
	mflag=false;
	}

/**
 * Snapshots the current field values with getSchema and hands them to DBOper. On failure DBOper's
 * errors are copied first and this method's entry is appended, so the last error in mErrors always
 * names insert.
 */
public boolean insert()
{
  	EmailTaskSchema aSchema=this.getSchema();

  	if (!db.insert(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
        CError tError =new CError();
    		tError.moduleName="EmailTaskDB";
	  		tError.functionName="insert";
	  		tError.errorMessage="";
      		this.mErrors.addOneError(tError) ;
        	return false;
     	}
	return true;
  }


/**
 * Row update driven by DBOper from the current field values; update(String) below instead takes an
 * explicit where clause.
 */
public boolean update()
{
  	EmailTaskSchema aSchema=this.getSchema();

  	if (!db.update(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
  		CError tError =new CError();
 		tError.moduleName="EmailTaskDB";
  		tError.functionName="update";
  		tError.errorMessage="";
  		this.mErrors.addOneError(tError) ;
  		return false;
	}
	return true;
}

/**
 * Differs from delete only in which DBOper method receives the snapshot; the error handling is the
 * same.
 */
public boolean deleteSQL()
{
  	EmailTaskSchema aSchema=this.getSchema();

  	if (!db.deleteSQL(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
  		CError tError =new CError();
		tError.moduleName="EmailTaskDB";
 		tError.functionName="deleteSQL";
 		tError.errorMessage="";
 		this.mErrors.addOneError(tError) ;
 		return false;
	}
	return true;
}

public boolean delete()
{
  	EmailTaskSchema aSchema=this.getSchema();

  	if (!db.delete(aSchema))
  	{
         this.mErrors.copyAllErrors(db.mErrors);
  		CError tError =new CError();
		tError.moduleName="EmailTaskDB";
 		tError.functionName="delete";
 		tError.errorMessage="";
 		this.mErrors.addOneError(tError) ;
 		return false;
	}
	return true;
}

/**
 * Returns DBOper's count of rows matching the current values; 0 is a valid result, and -1 means
 * failure with errors in mErrors.
 */
public int getCount()
{
  	EmailTaskSchema aSchema=this.getSchema();

  	int increcord =-1 ;
  	increcord=	db.getCount(aSchema);
  	//若返回值小于0,则有错误
  	if(increcord<0)
  	{
		 this.mErrors.copyAllErrors(db.mErrors);
		 CError tError =new CError();
		 tError.moduleName="EmailTaskDB";
		 tError.functionName="getCount";
		 tError.errorMessage="";
		 this.mErrors.addOneError(tError) ;
		 return -1;
     	}
      	return increcord;
}

/**
 * Loads one matching row into this object's own fields. It returns false, with an error added,
 * when no row matches, when the row cannot be mapped, or when any SQL step throws.
 */
public boolean getInfo()
{
	Statement stmt = null;
    ResultSet rs = null;

    // Only pooled mode fetches a connection; caller mode reuses the one given to the constructor.
    if(!mflag) con=DBConnPool.getConnection();
    try {

	 	// A forward-only, read-only cursor is enough because at most one row is read.
	 	stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
														 ResultSet.CONCUR_READ_ONLY);
    SQLString sqlobj=new SQLString("EmailTask");
    EmailTaskSchema aSchema=this.getSchema();
    // The SELECT text comes from SQLString for this table, built from the values currently set on
    // this object.
    sqlobj.setSQL(6,aSchema);

    rs = stmt.executeQuery(sqlobj.getSQL());

      int i=0;
      // Only the first row is read; any further matching rows are ignored.
      if (rs.next()) {

	  i++;
	  // Overwrites this object's fields with the row's values; i is the 1-based row number, always
	  // 1 here.
	  if(!this.setSchema(rs,i))
	  {

	  		CError tError =new CError();
			tError.moduleName="EmailTaskDB";
	 		tError.functionName="getInfo";
	 		tError.errorMessage="";
	 		this.mErrors.addOneError(tError) ;
           try
               {
           	rs.close();
           	stmt.close();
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
  	      rs.close();
	      stmt.close();
	      // i stayed 0 only if the result set was empty, so no field was changed and the lookup
	      // reports failure.
	      if(i==0)
          {
				  CError tError =new CError();
				  tError.moduleName="EmailTaskDB";
				  tError.functionName="getInfo";
				  tError.errorMessage="";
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
			tError.moduleName="EmailTaskDB";
    		tError.functionName="getInfo";
    		tError.errorMessage=ex.toString();
    		this.mErrors.addOneError(tError) ;
           	try
               {
           	  rs.close();
           	  stmt.close();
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
    // Success path for pooled mode: return the connection it took in this call.
    if(!mflag) 
	{
     try
     	{
     		con.close();
    	 }
    catch(Exception ex5){

    };


}
    
    return true;

}

  //实现多记录集查询。用于只有结构
public EmailTaskSet query()
{
	Statement stmt = null;
    ResultSet rs = null;

	// Returned even on failure, so an empty set means either no match or an error, and only
	// mErrors tells which.
	EmailTaskSet aSet = new EmailTaskSet();
	if(!mflag) con=DBConnPool.getConnection();
   	try {

	 	stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
														 ResultSet.CONCUR_READ_ONLY);
        SQLString sqlobj=new SQLString("EmailTask");
        EmailTaskSchema aSchema=this.getSchema();
        // Uses SQLString mode 5, not the mode 6 used by getInfo, on the same current field values.
        sqlobj.setSQL(5,aSchema);
        rs = stmt.executeQuery(sqlobj.getSQL());

        int i=0;

      	while (rs.next()) {

			// i counts rows from 1 and is passed to setSchema with each row. A new schema object
			// per row keeps the set's entries independent of this object.
			i++;
			EmailTaskSchema bSchema = new EmailTaskSchema();
			// The boolean result is ignored here, so a row that fails to map is still added.
			bSchema.setSchema(rs,i);
			aSet.add(bSchema);
		}


		rs.close();
		stmt.close();


    }
    catch(Exception ex2)
   	{
    		 // @@错误处理
			CError tError =new CError();
			tError.moduleName="EmailTaskDB";
    		tError.functionName="query";
    		tError.errorMessage=ex2.toString();
    		this.mErrors.addOneError(tError) ;
           	try
               {
           	  rs.close();
           	  stmt.close();
                }
     			catch(Exception ex)
     			{
       	 	}
           	if(!mflag)
           	try
               {
					con.close();
                }
     			catch(Exception ex)
     			{
       	 	}
          }

	if(!mflag) { 

     try
          {
             con.close();
          }
          catch(Exception ex){};

}
	return aSet;
	
}

  //实现多记录集查询。用于传入sql语句
public EmailTaskSet executeQuery(String sql)
{
	Statement stmt = null;
    ResultSet rs = null;

	EmailTaskSet aSet = new EmailTaskSet();
   if(!mflag) con=DBConnPool.getConnection();

    try {

	 	stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
															 ResultSet.CONCUR_READ_ONLY);

         rs = stmt.executeQuery(StrTool.GBKToUnicode(sql));

        int i=0;

      	while (rs.next()) {

		i++;
		EmailTaskSchema bSchema = new EmailTaskSchema();
			// A row that fails to map adds an error but is still put in the set, so the set size
			// always equals the rows read.
			if(!bSchema.setSchema(rs,i))
			{
				CError tError =new CError();
				tError.moduleName="EmailTaskDB";
				tError.functionName="executeQuery";
				tError.errorMessage="sql";
				this.mErrors.addOneError(tError) ;
			}
			aSet.add(bSchema);
      	}


    	rs.close();
		stmt.close();


    }
    catch(Exception ex2)
    {
    	// @@错误处理
		CError tError =new CError();
		tError.moduleName="EmailTaskDB";
    	tError.functionName="executeQuery";
    	tError.errorMessage=ex2.toString();
    	this.mErrors.addOneError(tError) ;
      	try
        {
      		rs.close();
      		stmt.close();
        }
     	catch(Exception ex)
     	{
       	}
      	if(!mflag)
      	try
        {
            con.close();
        }
     	catch(Exception ex)
     	{
       	}
    }
  if(!mflag)  { 

	  try
	  {
	     con.close();
	  }
	  catch(Exception ex){};

}
	return aSet;
	
}
/**
 * Paged form of query(): i is the 1-based row number, and only rows with start <= i <
 * start+capacity are kept. For start=11 and capacity=10, rows 1 to 10 are skipped, rows 11 to 20
 * are kept, and reading stops when i reaches 21. With capacity 0 the set is empty.
 */
public EmailTaskSet query(int start,int capacity)

 {
 	    Statement stmt = null;
	    ResultSet rs = null;

		EmailTaskSet aSet = new EmailTaskSet();
	    if(!mflag) con=DBConnPool.getConnection();
	    try
		{
		 	stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
		                                       ResultSet.CONCUR_READ_ONLY);
		    SQLString sqlobj=new SQLString("EmailTask");
		    EmailTaskSchema aSchema=this.getSchema();
		    sqlobj.setSQL(5,aSchema);
			rs = stmt.executeQuery(sqlobj.getSQL());

		    int i=0;
	    	while (rs.next())
	    	{
				i++;
				if(i<start) continue;
				// Breaking here stops the loop from reading the rest of the result set once the
				// page is full.
				if(i>=start+capacity) break;
				EmailTaskSchema bSchema = new EmailTaskSchema();
				bSchema.setSchema(rs,i);
				aSet.add(bSchema);
	      	}

	      // Each close has its own try, so a failure closing rs still lets stmt be closed.
	      try
	      {
	          rs.close();
		  }
	      catch( Exception ex )
		  {
		  }
		  try
		  {
	          stmt.close();
	      }
		  catch( Exception ex )
		  {
          }
		}
		catch(Exception ex2)
		{
    			// @@错误处理
			CError tError =new CError();
		  	tError.moduleName="EmailTaskDB";
    		tError.functionName="query";
    		tError.errorMessage=ex2.toString();
    		this.mErrors.addOneError(tError) ;
          	try
	        {
	       	  if(rs!=null)  rs.close();
	        }
	     	catch(Exception ex)
	     	{
	       	}
          	try
	        {
	       	  if(stmt!=null) stmt.close();
	        }
	     	catch(Exception ex)
	     	{
	       	}
          	if(!mflag)
          	try
	        {
	          con.close();
	        }
	     	catch(Exception ex)
	     	{
	       	}
    	}

	    if(!mflag) { 

		     try
		          {
		             con.close();
		          }
		          catch(Exception ex){};

		}
			return aSet;
		}

  //实现有范围的多记录集查询。用于传入sql语句
public EmailTaskSet executeQuery(String sql,int start,int capacity)

{
		Statement stmt = null;
    ResultSet rs = null;

	EmailTaskSet aSet = new EmailTaskSet();
	if(!mflag) con=DBConnPool.getConnection();

    try {

	 	stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                                       ResultSet.CONCUR_READ_ONLY);

         rs = stmt.executeQuery(StrTool.GBKToUnicode(sql));

        int i=0;

      	while (rs.next()) {

			i++;
			if(i<start) continue;
			if(i>=start+capacity) break;
			EmailTaskSchema bSchema = new EmailTaskSchema();
			if(!bSchema.setSchema(rs,i))
			{
				CError tError =new CError();
				tError.moduleName="EmailTaskDB";
				tError.functionName="executeQuery";
				tError.errorMessage="sql";
				this.mErrors.addOneError(tError) ;
			}
			aSet.add(bSchema);
      	}
      		try
	      	{
	         	rs.close();
			}
		  	catch( Exception ex )
		  	{
		  	}
		  	try
	      	{
	        	stmt.close();
			}
		  	catch( Exception ex )
		  	{
          	}


    }
    catch(Exception ex2)
    {
    	// @@错误处理
		CError tError =new CError();
		tError.moduleName="EmailTaskDB";
    	tError.functionName="executeQuery";
    	tError.errorMessage=ex2.toString();
    	this.mErrors.addOneError(tError) ;
      	try
        {
      		if(rs!=null)  rs.close();
        }
     	catch(Exception ex)
     	{
       	}
      	try
        {
      		if(stmt!=null)   stmt.close();
        }
     	catch(Exception ex)
     	{
       	}
      	if(!mflag)
      	try
        {
            con.close();
        }
     	catch(Exception ex)
     	{
       	}
    }
   		if(!mflag) { 

	  		try
		  	{
	     		con.close();
	  		}
	  		catch(Exception ex){};

	}
	return aSet;
	
}
	/**
	 * Writes the current field values to every row matching the caller's condition. The where
	 * argument is appended as-is after the keyword "where", so it must be a bare condition.
	 */
	public boolean update( String where )
  {
  Statement stmt = null;
    if(!mflag) con=DBConnPool.getConnection();
    try {

        stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
								   ResultSet.CONCUR_READ_ONLY);
        SQLString sqlobj=new SQLString("EmailTask");
        EmailTaskSchema aSchema=this.getSchema();
        sqlobj.setSQL(2,aSchema);
        // getUpdPart supplies the assignment part that SQLString built from this object's values.
        String sql="update EmailTask "+ sqlobj.getUpdPart()+" where " +where ;

      int tCount=stmt.executeUpdate(sql);
      try
      {
          stmt.close();
      }
      catch(Exception ex4)
      {
      }
      // Zero affected rows is reported as a failure; any positive count, including several rows,
      // counts as success.
      if(tCount==0) {

	   CError tError = new CError();
	   tError.moduleName = "EmailTaskDB";
	   tError.functionName = "update";
	   tError.errorMessage = "";
	   this.mErrors.addOneError(tError) ;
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
    }
    catch(Exception ex2)
   	{
    		 // @@错误处理
            CError tError = new CError();
            tError.moduleName = "EmailTaskDB";
            tError.functionName = "update";
            tError.errorMessage = ex2.toString();
            this.mErrors.addOneError(tError) ;
           	try
               {
           	  if(stmt!=null) stmt.close();
                }
     			catch(Exception ex)
     			{
       	 	}
           	if(!mflag)
           	try
               {
                  con.close();
                }
     			catch(Exception ex)
     			{
       	 	}
    		return false;
          }
	    if(!mflag) { 

     try
          {
             con.close();
          }
          catch(Exception ex){};

}
    return true;
  }
}
