package jcc.loglib.billing;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * Creates the four billing tables when absent and migrates the columns of existing ones, using
 * pooled connections.
 */
public class BillingTablesUpdate
{
	// last update date of current billing system
	public final static String LAST_MODIFIED = "2013-04-10";
	
	// Billing info table: each row records the bill account information of a bill date.
    //     + bill_date :  the date this record represents
    //     + bill_from : bill start time
    //     + bill_end  : bill end time
    //     + bill_due  : bill due to, by which time, the bill should be paid.
    //     + web_rate : web session rate applied on this bill
    //     + kvm_rate : kvm session rate applied on this bill
    //     + serial_rate : serial session rate
    //     + currency : currency of the bill
    //     + memo : any memo for current bill
	
	// detail access table: each row records one user access on host
	//     + user_name         user who create the session
	//     + user_ip           user's ip address
	//     + user_token        user token for API access
	//     + access_type       session type (web, kvm or serial)
	//     + access_start      session start time
	//     + access_end        session end time
	//     + device_model      device model
	//     + device_id         device id
	//     + access_port       access port
	//     + ccserver_id       specify which cc server is this session created on
	//     + charge            how much will be charged from this session
	//     + period            the seconds this session last for
	
	// History table which records created bills and used to store bill history information.
	
	// Get last modified date of current billing system from billing settings of the system
	private static synchronized String getLastModified()
	{
		// Returns "" rather than null when the row is absent or any step fails; the value is
		// trimmed and lowercased.
		String last_modified = "";
		DBConn conn = null;
		Statement statement = null;
		ResultSet resultSet = null;
		
		try
		{
			conn = DBConnPool.getConnection();
			statement = conn.createStatement();
			
			resultSet = statement.executeQuery("select * from billingsettings where param_name = 'last_modified'");
			
			if(resultSet.next())
			{
				last_modified = resultSet.getString("param_value").trim().toLowerCase();
			}
			
			resultSet.close();
			statement.close();
			conn.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();

			if(resultSet != null)
			{
				try{
					resultSet.close();
				} catch(Exception e2){}
			}
			
			if(statement != null)
			{
				try{
					statement.close();
				} catch(Exception e2){}
			}
			
			if(conn != null)
			{
				try{
					conn.close();
				} catch(Exception e2){}
			}

			last_modified = "";
		}
		
		return last_modified;
	}
	
	// get exiting table names
	private static Set<String> getDBTables(DBConn conn) throws SQLException {
		    // Names are lowercased so the contains checks in this class match however the database
		    // reports identifier case.
		    Set<String> tables = new HashSet<String>();
		    readDBTable(tables, conn.getMetaData(), "TABLE", null);
		    return tables;
	}

	private static void readDBTable(Set<String> tables,
	        DatabaseMetaData dbmd, String P_tableType, String schema) throws SQLException {
	    // Null schema and name pattern list every table of this type in all schemas, so a
	    // same-named table in any schema counts as present.
	    ResultSet rs = dbmd.getTables(null, schema, null,
	            new String[] { P_tableType });
	    while (rs.next()) {
	        tables.add(rs.getString("TABLE_NAME").toLowerCase());
	    }
	}
	
	// delete billing tables from DB
	public static void deleteAllTables()
	{
		DBConn conn = null;
		Statement statement = null;
		ResultSet resultSet = null;
		
		try
		{
			conn = DBConnPool.getConnection();
			
			if(conn == null) {
				return;
			}
			
			Set<String> tables = getDBTables(conn);			
			
   			statement = conn.createStatement(); 
   			String sql = "";
			statement.clearBatch();
   			
   			// Only tables that exist are dropped, so an absent table does not fail the batch.
   			// billinfo is not in this list.
   			if (tables.contains("billingsettings"))	{
				sql = "drop table billingsettings";
				statement.addBatch(sql);
   			}

   			if (tables.contains("accessdetail"))	{
   				sql = "drop table accessdetail";
   				statement.addBatch(sql);
   			}
   			
   			if (tables.contains("billinghistory")) {
   				sql = "drop table billinghistory";
   				statement.addBatch(sql);
   			}
   			
			statement.executeBatch();
			statement.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(resultSet != null)
			{
				try{
					resultSet.close();
				} catch(Exception e2){}
			}
			
			if(statement != null)
			{
				try{
					statement.close();
				} catch(Exception e2){}
			}
			
			if(conn != null)
			{
				try{
					conn.close();
				} catch(Exception e2){}
			}

		}		
	}
		
	
	/*
	 * Get table column type
	 */
	public static String getTableColumnType(String table, String column) {
		// Returns "" when the column is absent or any step fails, including a missing table;
		// callers treat isEmpty() as "column missing". Uses its own pooled connection.
		String columnType = "";
		DBConn conn = null;
		Statement statement = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		
		try
		{			
			conn = DBConnPool.getConnection();
			statement = conn.createStatement();

			// No rows are read; only the result set metadata is used.
			rs = statement.executeQuery("select * from " + table);            
            if (rs != null) {
            	rsmd = rs.getMetaData();
                int length = rsmd.getColumnCount();
                for (int i = 1; i <= length; i++) {
                	String columName = rsmd.getColumnName(i);
                    if (column.equalsIgnoreCase(columName)) {     
                    	columnType = rsmd.getColumnTypeName(i);
                    	break;
                    }
                }
            }		
            
            rs.close();
            statement.close();
            conn.close();
            
		} catch(Exception e) {
			e.printStackTrace();
			
			if(rs != null) {
				try{
					rs.close();
				} catch(Exception e2){}
			}
			
			if(statement != null) {
				try{
					statement.close();
				} catch(Exception e2){}
			}
			
			if(conn != null) {
				try{
					conn.close();
				} catch(Exception e2){}
			}
			
			columnType = "";
		}
		
		return columnType;
	}
	
	/*
	 * Update current billing tables
	 */
	public static boolean upgradeBillingTables(int percentage, DBConn conn) {
		// A null conn is taken from the pool. On success conn stays open for the caller; on any
		// failure it is closed, even if the caller passed it. Steps already run are not undone on
		// failure.
		Statement statement = null;
		ResultSet resultSet = null;
		
		try
		{			
			if(conn == null) {
				conn = DBConnPool.getConnection();
			}
			
			
			if(conn == null) {
				return false;
			}
			
			String sql = "";
			Set<String> tables = getDBTables(conn);
			
   			statement = conn.createStatement();   			
   			
   			// table for bill settings
			if (!tables.contains("billingsettings")) {
   				// create table settings table
				statement.clearBatch();
   				// Created and filled in one batch, so the default rows exist as soon as the table
   				// does.
   				sql = "create table billingsettings (";
   				sql += "param_name varchar(128) not null PRIMARY KEY, ";
   				sql += "param_type varchar(128), ";
   				sql += "param_value varchar(256))";
				statement.addBatch(sql);
				
				// insert all parameters as initial settings
				sql = "insert into billingsettings values('last_modified', 'string', '" + LAST_MODIFIED + "')";
				statement.addBatch(sql);
				
				sql = "insert into billingsettings values('enable_billing', 'bool', 'false')";
				statement.addBatch(sql);

				sql = "insert into billingsettings values('rate_web', 'double', '0.0')";
				statement.addBatch(sql);

				sql = "insert into billingsettings values('rate_kvm', 'double', '0.0')";
				statement.addBatch(sql);

				sql = "insert into billingsettings values('rate_serial', 'double', '0.0')";
				statement.addBatch(sql);
				
				sql = "insert into billingsettings values('bill_day', 'int', '28')";
				statement.addBatch(sql);

				sql = "insert into billingsettings values('history_admin', 'int', '24')";
				statement.addBatch(sql);
				
				sql = "insert into billingsettings values('history_user', 'int', '6')";
				statement.addBatch(sql);

				sql = "insert into billingsettings values('currency', 'string', '')";
				statement.addBatch(sql);

				sql = "insert into billingsettings values('bill_due_days', 'int', '15')";
				statement.addBatch(sql);
				
				statement.executeBatch();
			}
			else {
				// check and update settings on the table
				BillingSettings.VerifySettings();
				
				// check settings modification time
				String lm = getLastModified();
				
				// getLastModified never returns null and gives "" for an absent row, so that case
				// also enters this branch; the update then matches no row.
				if(lm != null && !lm.equalsIgnoreCase(LAST_MODIFIED))
				{
					// last modification found not match the most recent update, modify it
					statement.clearBatch();
					sql = "update billingsettings set param_value='" + LAST_MODIFIED + "' where param_name = 'last_modified'";
					statement.addBatch(sql);
					statement.executeBatch();
				}
				
				// remove unused settings items
				statement.clearBatch();
				// Deleting an absent row is not an error, so this runs on every upgrade.
				sql = "delete from billingsettings where param_name = 'rate_web_monthly'";
				statement.addBatch(sql);
				
				statement.executeBatch();
			}

   			
   			// table for bill information
   			if (!tables.contains("billinfo")) {
   				// for bill information
				statement.clearBatch();
				sql = "create table billinfo (";
				sql += "bill_date TIMESTAMP not null PRIMARY KEY,";
				sql += "bill_from TIMESTAMP,";
				sql += "bill_end TIMESTAMP,";
				sql += "bill_due TIMESTAMP,";
				sql += "web_rate double,";
				sql += "kvm_rate double,";
				sql += "serial_rate double,";
				sql += "currency varchar(128),";
				sql += "memo varchar(512)";
				sql += ")";
				statement.addBatch(sql);
				statement.executeBatch();
			}
   			else {
   				// replace date columns by TIMESTAMP columns
   				String columnType = getTableColumnType("billinfo", "bill_date");
   				// Only a column reported as "date" (any case) is replaced, so repeat runs skip
   				// TIMESTAMP columns. Dropping discards that column's stored values; the re-added
   				// column is null for existing rows.
   				if(columnType.compareToIgnoreCase("date") == 0) {
	   				statement.clearBatch();
	   				sql = "alter table billinfo drop column bill_date";
	   				statement.addBatch(sql);
	   				sql = "alter table billinfo  add column bill_date TIMESTAMP";
	   				statement.addBatch(sql);
	   				statement.executeBatch();
   				}
   				
   				columnType = getTableColumnType("billinfo", "bill_from");
   				if(columnType.compareToIgnoreCase("date") == 0) {
	   				statement.clearBatch();
	   				sql = "alter table billinfo drop column bill_from";
	   				statement.addBatch(sql);
	   				sql = "alter table billinfo  add column bill_from TIMESTAMP";
	   				statement.addBatch(sql);
	   				statement.executeBatch();
   				}
   				
   				columnType = getTableColumnType("billinfo", "bill_end");
   				if(columnType.compareToIgnoreCase("date") == 0) {
	   				statement.clearBatch();
	   				sql = "alter table billinfo drop column bill_end";
	   				statement.addBatch(sql);
	   				sql = "alter table billinfo  add column bill_end TIMESTAMP";
	   				statement.addBatch(sql);
	   				statement.executeBatch();
   				}
   				
   				columnType = getTableColumnType("billinfo", "bill_due");
   				if(columnType.compareToIgnoreCase("date") == 0) {
	   				statement.clearBatch();
	   				sql = "alter table billinfo drop column bill_due";
	   				statement.addBatch(sql);
	   				sql = "alter table billinfo  add column bill_due TIMESTAMP";
	   				statement.addBatch(sql);
	   				statement.executeBatch();
   				}
   			}

   			
   			// table for access details
   			if (!tables.contains("accessdetail")) {

				// for detailed bill information to a user
				statement.clearBatch();
				sql = "create table accessdetail (";
				sql += "user_name varchar(128), ";
				sql += "user_token varchar(128), ";
				sql += "user_ip varchar(128), ";
				sql += "access_type integer, ";
				sql += "access_start TIMESTAMP, ";
				sql += "access_end TIMESTAMP, ";
				sql += "device_model varchar(128), ";
				sql += "device_id varchar(128), ";
				sql += "access_port varchar(128), ";
				sql += "ccserver_id varchar(128), ";
				sql += "charge double, ";
				sql += "period integer)";
				statement.addBatch(sql);
				statement.executeBatch();         
			}
   			else {
   				String columnType;
   				// check charge column
   				columnType = getTableColumnType("accessdetail", "charge");
   				// An empty type means the column is absent, so it is added.
   				if(columnType.isEmpty()) {
   					statement.clearBatch();
   					sql = "alter table accessdetail add charge double";
   					statement.addBatch(sql);
   					statement.executeBatch();
   				}
   				
   				// check period column
   				columnType = getTableColumnType("accessdetail", "period");
   				if(columnType.isEmpty()) {
   					statement.clearBatch();
   					sql = "alter table accessdetail add period integer";
   					statement.addBatch(sql);                                       
   					statement.executeBatch();
   					// The period column must exist before the update runs, hence a separate batch.
   					statement.clearBatch();
   					// Backfills elapsed seconds for old rows, e.g. start 10:00:00 and end 10:01:30
   					// give 90. Rows that already have a period are untouched; a null access_end
   					// leaves it null.
   					sql = "update accessdetail set period={fn timestampdiff(SQL_TSI_SECOND, access_start, access_end)} where period is null";
					statement.addBatch(sql);                                       
					statement.executeBatch();
   				}
   			}
			
   			// table for bill history, based on accessdetail
   			if (!tables.contains("billinghistory")) {
   				// Same columns as accessdetail, with period and charge renamed access_period and
   				// bill_charge, plus bill_date and bill_rate.
   				statement.clearBatch();
   				// based on detail access table, plus bill related entries
   				sql = "create table billinghistory (";
   				sql += "user_name varchar(128), ";
   				sql += "user_token varchar(128), ";
   				sql += "user_ip varchar(128), ";
   				sql += "access_type integer, ";
   				sql += "access_start TIMESTAMP, ";
   				sql += "access_end TIMESTAMP, ";
   				sql += "device_model varchar(128), ";
   				sql += "device_id varchar(128), ";
   				sql += "access_port varchar(128), ";
   				sql += "ccserver_id varchar(128),";
   				sql += "access_period integer, ";
   				sql += "bill_charge double, ";
   				sql += "bill_date TIMESTAMP, ";
   				sql += "bill_rate double)";
   				statement.addBatch(sql);
   				statement.executeBatch();
   			}
   			else
   			{
   				// check bill_rate column
   				String columnType = getTableColumnType("billinghistory", "bill_rate");
   				if(columnType.isEmpty())
   				{
   					statement.clearBatch();
   					sql = "alter table billinghistory add bill_rate double";
   					statement.addBatch(sql);
   					statement.executeBatch();
   				}
   				
   				// drop bill_from column if present
   				columnType = getTableColumnType("billinghistory", "bill_from");
   				// Removes columns not in the current layout; their values are lost.
   				if(!columnType.isEmpty())
   				{
   					statement.clearBatch();
   					sql = "alter table billinghistory drop column bill_from";
   					statement.addBatch(sql);
   					statement.executeBatch();
   				}
   				
   				// drop bill_due column if present
   				columnType = getTableColumnType("billinghistory", "bill_due");
   				if(!columnType.isEmpty())
   				{
   					statement.clearBatch();
   					sql = "alter table billinghistory drop column bill_due";
   					statement.addBatch(sql);
   					statement.executeBatch();
   				}
   				
   				// replace a date bill_date column by a TIMESTAMP column
   				columnType = getTableColumnType("billinghistory", "bill_date");
   				if(columnType.compareToIgnoreCase("date") == 0) {
	   				statement.clearBatch();
	   				sql = "alter table billinghistory drop column bill_date";
	   				statement.addBatch(sql);
	   				sql = "alter table billinghistory  add column bill_date TIMESTAMP";
	   				statement.addBatch(sql);
	   				statement.executeBatch();
   				}
   				
   			}
			
			// Only the statement is closed; conn stays open on success.
			statement.close();
			
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(resultSet != null)
			{
				try{
					resultSet.close();
				} catch(Exception e2){}
			}
			
			if(statement != null)
			{
				try{
					statement.close();
				} catch(Exception e2){}
			}
			
			if(conn != null)
			{
				try{
					conn.close();
				} catch(Exception e2){}
			}
			
			return false;
		}		
	}
	
	// clear billinfo, accessdetail and billinghistory tables
	public static void ClearBillingTables()
	{
		
		// Empties the three data tables but keeps them and the settings rows. All deletes share
		// one batch, so a missing table fails the batch and is only printed.
		DBConn conn = null;
		Statement statement = null;
		
		try
		{
			conn = DBConnPool.getConnection();
			
			if(conn == null) {
				return;
			}
			
			// no need to clear settings table
   			statement = conn.createStatement();
			statement.clearBatch();
   			
   			// bill data, clear it will clear bill history 
			statement.addBatch("delete from billinfo");
			// user access details
			statement.addBatch("delete from accessdetail");
			// user billing information
			statement.addBatch("delete from billinghistory");
			
			statement.executeBatch();

			statement.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(statement != null)
			{
				try{
					statement.close();
				} catch(Exception e2){}
			}

			if(conn != null)
			{
				try{
					conn.close();
				} catch(Exception e2){}
			}		
		}		
	}
	
	public static void Test()
	{
		BillingHistory.Test();
	}
	
	// Write billing pass information
	public static void WriteLogFile(String level, String s) {
			// Prints to standard output only; nothing is written to a file.
			System.out.println("    (^_^) (^_^) (^_^) " + s);
	}
}
