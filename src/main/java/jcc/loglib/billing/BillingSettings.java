package jcc.loglib.billing;

import java.sql.ResultSet;
import java.sql.Statement;

import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/* ------------------------------------------------------
 * operation on billing settings
 *-------------------------------------------------------- */

public class BillingSettings
{
	/**
	 * Boxed Boolean, but Reset and RetrieveAll only ever assign true or false, so it is never null
	 * here.
	 */
	public Boolean	enable_billing;		// only do billing when this is true
	public double	rate_web;			// bill rate for web sessions
	public double	rate_kvm;			// bill rate for kvm sessions
	public double	rate_serial;		// bill rate for serial sessions
	public int		bill_day;			// day of the month billing is generated
	public int		history_admin;		// the number of months that admin could access
	public int		history_user;		// the number of months that normal user could access
	public String	currency;			// currency string
	public int		bill_due_days;		// the number of days after billing that the bill will due

	// constructor
	public BillingSettings()
	{
		// Starts from defaults without touching the database; call RetrieveAll to load the stored
		// values.
		Reset();
	}

	// reset all configurations
	private void Reset()
	{
		// These defaults match the values VerifySettings inserts for missing rows, so an absent
		// row and a freshly inserted one read the same.
		enable_billing = false;
		rate_web = 0.0;
		rate_kvm = 0.0;
		rate_serial = 0.0;
		bill_day = 28;
		history_admin = 24;
		history_user = 6;
		currency = "USD";
		bill_due_days = 15;
	}

	// a function for test purpose only
	public static void Test()
	{
		// Loads, overwrites every field with fixed values and saves, so running it changes the
		// stored settings table.
		BillingSettings settings = new BillingSettings();
		settings.RetrieveAll();
		settings.enable_billing = true;
		settings.rate_web = 1.0;
		settings.rate_kvm = 2.0;
		settings.rate_serial = 3.0;
		settings.bill_day = 15;
		settings.history_admin = 36;
		settings.history_user = 12;
		settings.currency = "USD";
		settings.bill_due_days = 15;
		
		settings.SaveAll();
	}
		
	// query database, create a new record on specified param name if named parameter does not exist
    private static boolean VerifyParam(String param_name, String param_type, String param_value)
    {
    	// True only when a missing row was inserted; false when the row already exists or any step
    	// fails.
    	Boolean ret = false;
    	DBConn conn = null;
    	Statement statement = null;
    	ResultSet resultSet = null;
    	
    	try
    	{
    		conn = DBConnPool.getConnection();
			statement = conn.createStatement();

    		try
    		{
    			// Name is trimmed before lookup and insert, so surrounding spaces never create a
    			// second row.
    			resultSet = statement.executeQuery("select * from billingsettings where param_name = '" +
    					param_name.trim() + "'");

    			if(resultSet.next())
    			{
    			    // named query present, no operation required, just return
    			}
    			else
    			{
    				// named query not present, insert a new record
    				try
    				{
    					// The insert runs on the same Statement that produced resultSet, which
    					// closes that result set under JDBC; the later close is then a no-op.
    					statement.clearBatch();
        				statement.addBatch("insert into billingsettings values('" + param_name.trim() +
        						"','" + param_type.trim() + "','" + param_value.trim() + "')");
        				statement.executeBatch();
        				
        				ret = true;
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			// query failed, fall through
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
    	}
    	
    	return ret;
    }
    
    // verify all settings in the database table
    public static void VerifySettings()
    {
    	// verify all parameters
    	VerifyParam("enable_billing", "bool", "false");
    	// Each call takes its own pooled connection. Existing rows keep their stored values; only
    	// missing names get these defaults.
    	VerifyParam("rate_web"      , "double", "0.0");
    	VerifyParam("rate_kvm"      , "double", "0.0");
    	VerifyParam("rate_serial"   , "double", "0.0");
    	VerifyParam("bill_day"      , "int"   , "28");
    	VerifyParam("history_admin" , "int"   , "24");
    	VerifyParam("history_user"  , "int"   , "6");
    	VerifyParam("currency"      , "string", "USD");
    	VerifyParam("bill_due_days" , "int"   , "15");
    }
    
	// retrieve all settings from the database "billingsettings" table
    public synchronized Boolean RetrieveAll()
    {
    	Boolean ret = false;
    	String param_name = "", param_type = "", param_value="";
    	DBConn conn = null;
    	Statement statement = null;
    	ResultSet resultSet = null;
    	
    	try
    	{
    		conn = DBConnPool.getConnection();
			statement = conn.createStatement();

			// The query runs before Reset, so if it fails the fields keep their previous values. A
			// parse failure further on leaves defaults plus the rows already applied, and returns
			// false.
			resultSet = statement.executeQuery("select * from billingsettings");

			// reset settings first, and the read from database
			Reset();
			// read from recordset
			while(resultSet.next())
			{
				param_name = resultSet.getString("param_name");
				param_type = resultSet.getString("param_type");
				param_value = resultSet.getString("param_value");
				
				// Names are trimmed and matched case-insensitively; unknown names such as
				// last_modified are skipped. enable_billing is true only for "true" in any case;
				// any other text gives false.
				if(param_name.trim().equalsIgnoreCase("enable_billing"))
					enable_billing = (param_value.trim().equalsIgnoreCase("true") ? true:false);
				else if(param_name.trim().equalsIgnoreCase("rate_web"))
					rate_web = Double.parseDouble(param_value);
				else if(param_name.trim().equalsIgnoreCase("rate_kvm"))
					rate_kvm = Double.parseDouble(param_value);
				else if(param_name.trim().equalsIgnoreCase("rate_serial"))
					rate_serial = Double.parseDouble(param_value);
				else if(param_name.trim().equalsIgnoreCase("bill_day"))
					bill_day = Integer.parseInt(param_value);
				else if(param_name.trim().equalsIgnoreCase("history_admin"))
					history_admin = Integer.parseInt(param_value);
				else if(param_name.trim().equalsIgnoreCase("history_user"))
					history_user = Integer.parseInt(param_value);
				else if(param_name.trim().equalsIgnoreCase("currency"))
					currency = param_value;
				else if(param_name.trim().equalsIgnoreCase("bill_due_days"))
					bill_due_days = Integer.parseInt(param_value);
			}
			
			resultSet.close();
			statement.close();
			conn.close();
			
			// True only after every row parsed and all resources closed.
			ret = true;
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
			
			ret = false;
    	}
    	
    	return ret;
    }
	
    // update all setting parameters to database
    public synchronized Boolean SaveAll()
    {
    	Boolean ret = false;
    	DBConn conn = null;
    	Statement statement = null;
    	
    	try
    	{
    		conn = DBConnPool.getConnection();
			statement = conn.createStatement();
			
			try
			{
				// update setting items, throw exception if error occurred
				statement.clearBatch();
				// Only updates existing rows; a name with no row is left unchanged, so
				// VerifySettings or table creation must have inserted it first. Numbers are stored
				// in toString form, e.g. 1.0 becomes '1.0', which RetrieveAll parses back.
				statement.addBatch("update billingsettings set param_value = '" + Boolean.toString(enable_billing) + "' where param_name='enable_billing'");
				statement.addBatch("update billingsettings set param_value = '" + Double.toString(rate_web) + "' where param_name='rate_web'");
				statement.addBatch("update billingsettings set param_value = '" + Double.toString(rate_kvm) + "' where param_name='rate_kvm'");
				statement.addBatch("update billingsettings set param_value = '" + Double.toString(rate_serial) + "' where param_name='rate_serial'");
				statement.addBatch("update billingsettings set param_value = '" + Integer.toString(bill_day) + "' where param_name='bill_day'");
				statement.addBatch("update billingsettings set param_value = '" + Integer.toString(history_admin) + "' where param_name='history_admin'");
				statement.addBatch("update billingsettings set param_value = '" + Integer.toString(history_user) + "' where param_name='history_user'");
				// Currency is free text and is escaped; the other values come from toString of
				// numbers and booleans.
				statement.addBatch("update billingsettings set param_value = '" + escapeSql(currency) + "' where param_name='currency'");
				statement.addBatch("update billingsettings set param_value = '" + Integer.toString(bill_due_days) + "' where param_name='bill_due_days'");
				// SettingsChanged runs only after the whole batch succeeds; a batch failure skips
				// it and returns false.
				statement.executeBatch();

				// settings changed, reprocess billing history options
				BillingHistory.SettingsChanged();
				
				ret = true;
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
			
			// Reached on both success and inner failure, since the inner catch swallows the
			// exception.
			statement.close();
			conn.close();
    	}
    	catch(Exception e1)
    	{
			e1.printStackTrace();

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
    	
    	return ret;
    }
    
    // double single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value)
    {
    	// Example: a'b becomes a''b. A null value stays null and is then concatenated as the text
    	// null.
    	return value == null ? null : value.replace("'", "''");
    }
    
 }
