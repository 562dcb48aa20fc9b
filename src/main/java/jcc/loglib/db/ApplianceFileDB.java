/*
 * Gives the ApplianceFile record its database operations, using the inherited fields both as the
 * row to write and as the criteria to read by. Insert, update, delete and count go through a
 * DBOper bound to the table. The reads build SQL with SQLString, or take SQL from the caller, run
 * it on a forward-only statement and copy each row into a new ApplianceFileSchema. No method
 * throws: failures add CError entries to mErrors and return false, -1 or a possibly partial set.
 * The constructor used decides whether each read borrows a pool connection and closes it again.
 */
package jcc.loglib.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import jcc.loglib.schema.ApplianceFileSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.utility.DBOper;
import jcc.loglib.utility.SQLString;
import jcc.loglib.utility.StrTool;
import jcc.loglib.vschema.ApplianceFileSet;

/**
 * <p>ClassName: ApplianceFileDB </p>
 * <p>Description: DB层数据操作类文件 </p>
 */
public class ApplianceFileDB extends ApplianceFileSchema
{
/**
 * Connection used by the read methods; with the no-argument constructor it is replaced by a fresh
 * DBConnPool connection at the start of each read and closed before that read returns.
 */
private Connection con;
private DBOper db;
/**
 * True only when the caller supplied the connection; every close of con below is guarded by this
 * flag, so a supplied connection is never closed here and stays owned by the caller.
 */
private boolean mflag = false;

/**
 * Errors pile up across calls and nothing here clears them, so a reused instance still shows
 * failures from earlier calls.
 */
public CErrors mErrors = new CErrors();
/**
 * DBOper gets the same caller connection, so writes and reads through this instance share it.
 */
public ApplianceFileDB (Connection tConnection)
{
con = tConnection;
db = new DBOper( con, "ApplianceFile" );
mflag = true;
	}
/**
 * With no connection, DBOper is built from the table name alone and each read method borrows its
 * own connection from DBConnPool.
 */
public ApplianceFileDB()
{
con = null;
db = new DBOper( "ApplianceFile" );
mflag = false;
	}

/**
 * Writes the current field values through DBOper; on failure DBOper's errors are copied first and
 * one entry naming this class and method is appended, so the last entry marks the call that
 * failed.
 */
public boolean insert()
{
	ApplianceFileSchema tschema = getSchema();
	if (db.insert( tschema ))
		return true;
	else
		{
		this.mErrors.copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "insert";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

/**
 * Same pattern as insert, handing a snapshot of the current fields to DBOper.update.
 */
public boolean update()
{
	ApplianceFileSchema tschema = getSchema();
	if (db.update( tschema ))
		return true;
	else
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "update";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

public boolean deleteSQL()
{
	ApplianceFileSchema tschema = getSchema();
	if (db.deleteSQL( tschema ))
		return true;
	else
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "deleteSQL";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

public boolean delete()
{
	ApplianceFileSchema tschema = getSchema();
	if (db.delete( tschema ))
		return true;
	else
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "delete";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

/**
 * Returns DBOper's count for the current field values; zero is a normal result, and only a
 * negative count is treated as failure, recorded and turned into -1.
 */
public int getCount()
{
	ApplianceFileSchema tschema = getSchema();
	int tCount = db.getCount( tschema );
	if (tCount < 0)
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "getCount";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return -1;
		}
	return tCount;
	}

/**
 * Loads the first row matching the current field values back into this object; returns false when
 * no row matches, when the row cannot be copied, or on any exception, and when several rows match
 * only the first is read.
 */
public boolean getInfo()
{
	Statement tstmt = null;
	ResultSet trs = null;
if (mflag == false)
	{
	con = DBConnPool.getConnection();
	}
	try
	{
	tstmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	SQLString tsql = new SQLString("ApplianceFile");
	ApplianceFileSchema tschema = new ApplianceFileSchema();
	tschema = getSchema();
	// SQLString generates the query from the fields as they are at this moment, so the lookup
	// fields must be set before calling.
	tsql.setSQL( 6, tschema );
	trs = tstmt.executeQuery(tsql.getSQL());

	int i = 0;
	if (trs.next())
		{
		i += 1;
		// The running row number is passed to setSchema; it is always 1 here because at most one
		// row is read.
		if (setSchema(trs, i) == false)
			{
			CError tError = new CError();
			tError.moduleName = "ApplianceFileDB";
			tError.functionName = "getInfo";
			tError.errorMessage = "";
			this.mErrors .addOneError( tError );
			try {trs.close(); tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
			return false;
			}
		}
	trs.close();
	tstmt.close();
	// i stays 0 only when the query returned no rows, which is reported as a failure with an empty
	// message.
	if (i == 0)
		{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "getInfo";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );

if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
		return false;
		}
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "getInfo";
		tError.errorMessage = e.toString();
		this.mErrors .addOneError( tError );
		try {trs.close(); tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
		return false;
	}

if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return true;
	}

/**
 * Returns every row matching the current field values as a new set; on an exception the rows read
 * so far are still returned, so mErrors must be checked to tell an empty result from a failure.
 */
public ApplianceFileSet query()
{
	Statement tstmt = null;
	ResultSet trs = null;
	ApplianceFileSet tApplianceFileSet = new ApplianceFileSet();
if (mflag == false)
	{
	con = DBConnPool.getConnection();
	}
	try
	{
	tstmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	SQLString tsql = new SQLString("ApplianceFile");
	ApplianceFileSchema tschema = new ApplianceFileSchema();
	tschema = getSchema();
	tsql.setSQL( 5, tschema );
	trs = tstmt.executeQuery(tsql.getSQL());

	int j = 0;
	while (trs.next())
		{
		j += 1;
		tschema = new ApplianceFileSchema();
		// The result of setSchema is ignored here, so a row that fails to copy is still added.
		tschema.setSchema( trs,j );
		tApplianceFileSet.add(tschema);
		}
	trs.close();
	tstmt.close();
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "query";
		tError.errorMessage = e.toString();
		this.mErrors .addOneError( tError );
		try {trs.close(); tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	}

if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return tApplianceFileSet;
	}
/**
 * Runs caller-written SQL after passing it through StrTool.GBKToUnicode; a row that fails
 * setSchema is logged with the message sql but still added, so the set size always equals the
 * number of rows read.
 */
public ApplianceFileSet executeQuery( String psql )
{
	Statement tstmt = null;
	ResultSet trs = null;
	ApplianceFileSet tApplianceFileSet = new ApplianceFileSet();
if (mflag == false)
	{
	con = DBConnPool.getConnection();
	}
	try
	{
	tstmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
    //process the unicode
    trs = tstmt.executeQuery(StrTool.GBKToUnicode(psql));
	int j = 0;
	while (trs.next())
		{
		j += 1;
		ApplianceFileSchema tschema = new ApplianceFileSchema();
		if (tschema.setSchema( trs,j ))
			{
			;
			}
		else
			{
			CError tError = new CError();
			tError.moduleName = "ApplianceFileDB";
			tError.functionName = "executeQuery";
			tError.errorMessage = "sql";
			this.mErrors.addOneError( tError );
			}
		tApplianceFileSet.add(tschema);
		}
	trs.close();
	tstmt.close();
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "executeQuery";
		tError.errorMessage = e.toString();
		this.mErrors .addOneError( tError );
		try {trs.close(); tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	}

if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return tApplianceFileSet;
	}


/**
 * Paged form of query: rows are numbered from 1 and only numbers start to start+nCount-1 are kept.
 * With start=3 and nCount=2, rows 1 and 2 are skipped, rows 3 and 4 are added and the loop stops
 * on row 5. Start 0 or 1 both begin at the first row, but start=0 with nCount=2 yields only one
 * row.
 */
public ApplianceFileSet query(int start,int nCount)
{
	Statement tstmt = null;
	ResultSet trs = null;
	ApplianceFileSet tApplianceFileSet = new ApplianceFileSet();
if (mflag == false)
	{
	con = DBConnPool.getConnection();
	}
	try
	{
	tstmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	SQLString tsql = new SQLString("ApplianceFile");
	ApplianceFileSchema tschema = new ApplianceFileSchema();
	tschema = getSchema();
	tsql.setSQL( 5, tschema );
	trs = tstmt.executeQuery(tsql.getSQL());

	int j = 0;
	while (trs.next())
		{
		j += 1;
		if( j < start ) continue;
		// Breaking instead of continuing stops fetching as soon as the page is full.
		if( j >= start+nCount ) break;
		tschema = new ApplianceFileSchema();
		tschema.setSchema( trs,j );
		tApplianceFileSet.add(tschema);
		}
	try {trs.close();} catch(Exception ex) {}
	try {tstmt.close();} catch(Exception ex) {}
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "query";
		tError.errorMessage = e.toString();
		this.mErrors .addOneError( tError );
		try {trs.close();} catch(Exception ex) {}
		try {tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return tApplianceFileSet;
	}
/**
 * Same paging as query(int,int), applied to caller SQL; on this forward-only statement the skipped
 * rows are still fetched one by one, so reaching a large start means reading every row before it.
 */
public ApplianceFileSet executeQuery( String psql,int start,int nCount )
{
	Statement tstmt = null;
	ResultSet trs = null;
	ApplianceFileSet tApplianceFileSet = new ApplianceFileSet();
if (mflag == false)
	{
	con = DBConnPool.getConnection();
	}
	try
	{
	tstmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
    trs = tstmt.executeQuery(StrTool.GBKToUnicode(psql));

	int j = 0;
	while (trs.next())
		{
		j += 1;
		if( j < start ) continue;
		if( j >= start+nCount ) break;
		ApplianceFileSchema tschema = new ApplianceFileSchema();
		if (tschema.setSchema( trs,j ))
			{
			;
			}
		else
			{
			CError tError = new CError();
			tError.moduleName = "ApplianceFileDB";
			tError.functionName = "executeQuery";
			tError.errorMessage = "sql";
			this.mErrors.addOneError( tError );
			}
		tApplianceFileSet.add(tschema);
		}
	try {trs.close();} catch(Exception ex) {}
	try {tstmt.close();} catch(Exception ex) {}
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "executeQuery";
		tError.errorMessage = e.toString();
		this.mErrors .addOneError( tError );
		try {trs.close();} catch(Exception ex) {}
		try {tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	}

if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return tApplianceFileSet;
	}




/**
 * Updates every row matched by wherepart, which is appended unchanged after where, with a set
 * clause generated from the current fields; it runs on its own statement rather than through
 * DBOper.
 */
public boolean update(String wherepart)
{
	Statement tstmt = null;
if (mflag == false)
	{
	con = DBConnPool.getConnection();
	}
	try
	{
	tstmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	SQLString tsql = new SQLString("ApplianceFile");
	ApplianceFileSchema tschema = new ApplianceFileSchema();
	tschema = getSchema();
	tsql.setSQL( 2, tschema );
	String ssql = "update ApplianceFile " + tsql.getUpdPart() + " where " + wherepart;

	// executeUpdate returns the number of affected rows, so 0 means the where clause matched
	// nothing and the call reports failure.
	if (tstmt.executeUpdate(ssql) == 0)
		{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "update";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		try {tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
		return false;
		}
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "ApplianceFileDB";
		tError.functionName = "update";
		tError.errorMessage = e.toString();
		this.mErrors .addOneError( tError );
		try {tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return false;
	}

	try {tstmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return true;
	}

}
