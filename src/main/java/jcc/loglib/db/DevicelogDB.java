/*
 * Gives the Devicelog record its database operations, with the same pattern of DBOper writes,
 * SQLString or caller-SQL reads and error collection in mErrors. Beyond bulk reads, it adds paging
 * through a scrollable cursor and step-by-step reading of large results. For step-by-step reading,
 * executeQuery_Allstart opens a statement kept in m_stepquery_stmt and hands back its open
 * ResultSet. The caller then pulls one row at a time with executeQuery_Allgetonerecord and
 * finishes with executeQuery_Allstop, which releases the result set, the statement and any pool
 * connection, so these calls must come in that order.
 */
package jcc.loglib.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jcc.loglib.schema.DevicelogSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.utility.DBOper;
import jcc.loglib.utility.SQLString;
import jcc.loglib.utility.StrTool;
import jcc.loglib.vschema.DevicelogSet;

/**
 * <p>ClassName: DevicelogDB </p>
 * <p>Description: DB层数据操作类文件 </p>
 */
public class DevicelogDB extends DevicelogSchema
{
/**
 * Read connection; without a supplied one it is replaced by a pool connection at the start of each
 * read and closed by that read, or by executeQuery_Allstop for step reads.
 */
private Connection con;
private DBOper db;
/**
 * Holds the statement behind the result set returned by executeQuery_Allstart until
 * executeQuery_Allstop closes it; only one step query per instance is tracked, because each
 * Allstart overwrites this field.
 */
private Statement m_stepquery_stmt = null;
/**
 * True only when the caller supplied the connection, in which case no method here ever closes it.
 */
private boolean mflag = false;

public CErrors mErrors = new CErrors();
/**
 * DBOper shares the caller's connection, so all operations of this instance run on it.
 */
public DevicelogDB (Connection tConnection)
{
con = tConnection;
db = new DBOper( con, "Devicelog" );
mflag = true;
	}
/**
 * Each read borrows its own connection from DBConnPool and closes it again.
 */
public DevicelogDB()
{
con = null;
db = new DBOper( "Devicelog" );
mflag = false;
	}

/**
 * On failure DBOper's errors are copied before this method's own entry is appended.
 */
public boolean insert()
{
	DevicelogSchema tschema = getSchema();
	if (db.insert( tschema ))
		return true;
	else
		{
		this.mErrors.copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
		tError.functionName = "insert";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

public boolean update()
{
	DevicelogSchema tschema = getSchema();
	if (db.update( tschema ))
		return true;
	else
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
		tError.functionName = "update";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

public boolean deleteSQL()
{
	DevicelogSchema tschema = getSchema();
	if (db.deleteSQL( tschema ))
		return true;
	else
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
		tError.functionName = "deleteSQL";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

public boolean delete()
{
	DevicelogSchema tschema = getSchema();
	if (db.delete( tschema ))
		return true;
	else
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
		tError.functionName = "delete";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return false;
		}
	}

/**
 * Zero is a valid count; only a negative value from DBOper is treated as failure and returned as
 * -1.
 */
public int getCount()
{
	DevicelogSchema tschema = getSchema();
	int tCount = db.getCount( tschema );
	if (tCount < 0)
		{
		this.mErrors .copyAllErrors( db.mErrors );
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
		tError.functionName = "getCount";
		tError.errorMessage = "";
		this.mErrors .addOneError( tError );
		return -1;
		}
	return tCount;
	}

/**
 * Loads the first row matching the current fields into this object; returns false for no match, a
 * copy failure or an exception.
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
	SQLString tsql = new SQLString("Devicelog");
	DevicelogSchema tschema = new DevicelogSchema();
	tschema = getSchema();
	tsql.setSQL( 6, tschema );
	trs = tstmt.executeQuery(tsql.getSQL());

	int i = 0;
	if (trs.next())
		{
		i += 1;
		// Here setSchema takes only the result set, without a row number.
		if (setSchema(trs) == false)
			{
			CError tError = new CError();
			tError.moduleName = "DevicelogDB";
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
	// i is still 0 only when the query returned no rows.
	if (i == 0)
		{
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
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
		tError.moduleName = "DevicelogDB";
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
 * A row that fails setSchema is logged with the message sql yet still added, so the set size
 * equals the rows read; on an exception the rows gathered so far are returned.
 */
public DevicelogSet executeQuery( String psql )
{
	Statement tstmt = null;
	ResultSet trs = null;
	DevicelogSet tDevicelogSet = new DevicelogSet();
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
		DevicelogSchema tschema = new DevicelogSchema();
		if (tschema.setSchema( trs))
			{
			;
			}
		else
			{
			CError tError = new CError();
			tError.moduleName = "DevicelogDB";
			tError.functionName = "executeQuery";
			tError.errorMessage = "sql";
			this.mErrors.addOneError( tError );
			}
		tDevicelogSet.add(tschema);
		}
	trs.close();
	tstmt.close();
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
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
	return tDevicelogSet;
	}
/**
 * Pages with a scrollable cursor: absolute(start) jumps straight to row start, counted from 1, and
 * then up to nCount rows are read. With start=3 and nCount=2 it reads rows 3 and 4. A start past
 * the last row gives false from absolute, and under JDBC start=0 puts the cursor before the first
 * row with false as well; both give an empty set.
 */
public DevicelogSet executeCursorQuery( String psql,int start,int nCount )
{       	
    Statement tstmt = null;
    ResultSet trs = null;
    DevicelogSet tDevicelogSet = new DevicelogSet();
    if (mflag == false)
    {
            con = DBConnPool.getConnection();
    }
    try
    {
            // A scroll-insensitive statement is needed because absolute is not allowed on a
            // forward-only result set.
            tstmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            trs = tstmt.executeQuery(StrTool.GBKToUnicode(psql));		
            int j = 0;		
            // jump straight to the start row, then read up to nCount rows
            if (trs.absolute(start))   
            {
                while (j<nCount)
                {               
                    DevicelogSchema tschema = new DevicelogSchema();
                    // Unlike executeQuery, a row that fails setSchema is silently dropped rather
                    // than added and logged, but it still counts toward nCount.
                    if (tschema.setSchema( trs))
                    {
                        tDevicelogSet.add(tschema);
                    }   
                    j++;
                    // Advance only after reading the current row, stopping early when the result
                    // set ends before nCount rows are read.
                    boolean tf = trs.next();if(tf==false)break;
                }
            }
        try {trs.close();} catch(Exception ex) {}
        try {tstmt.close();} catch(Exception ex) {}
    }
    catch(Exception e)
    {			
        CError tError = new CError();
        tError.moduleName = "DevicelogDB";
        tError.functionName = "executeCursorQuery";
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
    return tDevicelogSet;
}
/**
 * Counts rows from 1 and keeps numbers start to start+nCount-1 while stepping forward past the
 * earlier ones; with start=3 and nCount=2, rows 3 and 4 are kept and row 5 ends the loop.
 */
public DevicelogSet executeQuery( String psql,int start,int nCount )
{
	Statement tstmt = null;
	ResultSet trs = null;
	DevicelogSet tDevicelogSet = new DevicelogSet();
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
		DevicelogSchema tschema = new DevicelogSchema();
		if (tschema.setSchema( trs))
			{
			;
			}
		else
			{
			CError tError = new CError();
			tError.moduleName = "DevicelogDB";
			tError.functionName = "executeQuery";
			tError.errorMessage = "sql";
			this.mErrors.addOneError( tError );
			}
		tDevicelogSet.add(tschema);
		}
	try {trs.close();} catch(Exception ex) {}
	try {tstmt.close();} catch(Exception ex) {}
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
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
	return tDevicelogSet;
	}


/**
 * On success the open result set is returned before any close runs, so the statement and a
 * borrowed connection stay open until executeQuery_Allstop; after an exception null is returned
 * and the error is recorded under executeQuery.
 */
public ResultSet executeQuery_Allstart( String psql )
{
	m_stepquery_stmt = null;
	ResultSet trs = null;
if (mflag == false)
	{
	con = DBConnPool.getConnection();
	}
	try
	{
		m_stepquery_stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		//process the unicode
		trs = m_stepquery_stmt.executeQuery(StrTool.GBKToUnicode(psql));
		return trs;
	}
catch(Exception e)
	{
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
		tError.functionName = "executeQuery";
		tError.errorMessage = e.toString();
		this.mErrors .addOneError( tError );
		try {trs.close();} catch(Exception ex) {}
		try {m_stepquery_stmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	}

if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
	return trs;
	}

/**
 * Reads the next row of a set opened by executeQuery_Allstart. It returns null at end of data, on
 * an SQLException, or when the row cannot be copied. Only the copy failure is recorded in mErrors,
 * so null alone does not show which case occurred.
 */
public DevicelogSchema executeQuery_Allgetonerecord( ResultSet resultset )
{
	DevicelogSchema tDevicelogSchema = new DevicelogSchema();
	try
	{
		if(resultset.next())
		{
			if (tDevicelogSchema.setSchema( resultset))
			{
				return tDevicelogSchema;
			}
			else
			{
				CError tError = new CError();
				tError.moduleName = "DevicelogDB";
				tError.functionName = "executeQuery";
				tError.errorMessage = "sql";
				this.mErrors.addOneError( tError );
			}
		}

	}
	catch (SQLException e)
	{
	}
	return null;
}


/**
 * Call once after the last read: closes the given result set, the statement kept in
 * m_stepquery_stmt and, for a pool connection, the connection; each close ignores its own failure
 * so the later ones still run.
 */
public void executeQuery_Allstop( ResultSet resultset )
{
	try {resultset.close();} catch(Exception ex) {}
	try {m_stepquery_stmt.close();} catch(Exception ex) {}
if (mflag == false)
	{
	try {con.close();} catch(Exception ex) {}
	}
}



/**
 * Sets the columns generated from the current fields on every row matched by wherepart, which is
 * used unchanged after where; returns false when no row is affected or on an exception.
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
	SQLString tsql = new SQLString("Devicelog");
	DevicelogSchema tschema = new DevicelogSchema();
	tschema = getSchema();
	tsql.setSQL( 2, tschema );
	String ssql = "update Devicelog " + tsql.getUpdPart() + " where " + wherepart;

	// A return of 0 from executeUpdate means no row matched, which is reported as failure with an
	// empty message.
	if (tstmt.executeUpdate(ssql) == 0)
		{
		CError tError = new CError();
		tError.moduleName = "DevicelogDB";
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
		tError.moduleName = "DevicelogDB";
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
