/*
 * Purges soft-deleted rows on a thread started by the constructor: after expiring system
 * notifications through LogInfo, it deletes rows whose deltag is above 1 from seven tables. The
 * number of entries in the authentication server list decides the rule: with exactly one, every
 * such row goes; with several, only rows whose timetag is below the value2 stored in systemconfig
 * for SYNCDB/finish.
 */
package jcc.manager;

import java.sql.Statement;
import java.util.Vector;

import jcc.auth.AD4Manager;
import jcc.loglib.LogInfo;
import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class TaskCleanDeleted extends Thread
{
	private  MainEventListener listener;
	private int USERID = -1 ;
	private TaskManager m_taskManager;
	private AD4Manager ad4m ;
	private LogInfo li;
	private TaskMainSchema m_taskinfo;
	private long l_current;
	private static String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
	/**
	 * Creating the object is enough to run one purge, since the constructor launches the work
	 * itself.
	 */
	public TaskCleanDeleted( )
	{
		new Thread(this).start();
	}
	public void run()
	{
        LogInfo.ExpireSysNotifi();   
		DBConn con = null  ;
		Statement stmt = null;
		try
		{
	        Vector vSvrInfo = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
			con = DBConnPool.getConnection();
			stmt = con.createStatement();
			// A null or empty server list deletes nothing, though the connection is still opened
			// and closed.
			if(vSvrInfo!=null && vSvrInfo.size() ==1 )
			{
			   // Each delete has its own try, so a failing statement leaves the others running;
			   // errors are discarded without logging.
			   try{
				   stmt.execute( "delete from eventmailrelation where deltag is not null and deltag > 1" );
			   }catch(Exception e){
				    
			   }
			   try{
				   stmt.execute( "delete from emailtask where deltag is not null and deltag > 1" );
			   }catch(Exception e){
				
			   }
			   try{
				   stmt.execute( "delete from taskmain where deltag is not null and deltag > 1" );
			   }catch(Exception e){
				
			   }
			   try{
				   stmt.execute( "delete from deviceconfigration where deltag is not null and deltag > 1" );
			   }catch(Exception e){
			   }
			   try{
				   stmt.execute( "delete from appliancefile where deltag is not null and deltag > 1" );
			   }catch(Exception e){    	
			   }
			   try{
				   stmt.execute( "delete from usermessage where deltag is not null and deltag > 1" );
			   }catch(Exception e){
	    	
			   }
			   try{
				   stmt.execute( "delete from messagemain where deltag is not null and deltag > 1" );
			   }catch(Exception e){
			   }
			}
			else if( vSvrInfo!=null && vSvrInfo.size() > 1 )
			{
			   try{
				   // If the subquery finds no row, the comparison against NULL matches nothing and
				   // the table keeps its rows; more than one distinct value makes the statement
				   // fail and be skipped.
				   stmt.execute( "delete from eventmailrelation where deltag is not null and deltag > 1 and timetag < cast((select distinct value2 from systemconfig where vname ='SYNCDB' and vtype ='finish') as BIGINT )" );
			   }catch(Exception e){
				    
			   }
			   try{
				   stmt.execute( "delete from emailtask where deltag is not null and deltag > 1 and timetag < cast((select distinct value2 from systemconfig where vname ='SYNCDB' and vtype ='finish') as BIGINT )" );
			   }catch(Exception e){
				
			   }
			   try{
				   stmt.execute( "delete from taskmain where deltag is not null and deltag > 1 and timetag < cast((select distinct value2 from systemconfig where vname ='SYNCDB' and vtype ='finish') as BIGINT )" );
			   }catch(Exception e){
				
			   }
			   try{
				   stmt.execute( "delete from deviceconfigration where deltag is not null and deltag > 1 and timetag < cast((select distinct value2 from systemconfig where vname ='SYNCDB' and vtype ='finish') as BIGINT )" );
			   }catch(Exception e){
			   }
			   try{
				   stmt.execute( "delete from appliancefile where deltag is not null and deltag > 1 and timetag < cast((select distinct value2 from systemconfig where vname ='SYNCDB' and vtype ='finish') as BIGINT )" );
			   }catch(Exception e){    	
			   }
			   try{
				   stmt.execute( "delete from usermessage where deltag is not null and deltag > 1 and timetag < cast((select distinct value2 from systemconfig where vname ='SYNCDB' and vtype ='finish') as BIGINT )" );
			   }catch(Exception e){
	    	
			   }
			   try{
				   stmt.execute( "delete from messagemain where deltag is not null and deltag > 1 and timetag < cast((select distinct value2 from systemconfig where vname ='SYNCDB' and vtype ='finish') as BIGINT )" );
			   }catch(Exception e){
			   }
			}  
			stmt.close();
			con.close();
		}catch( Exception e )
		{
		}finally
		{
			if( stmt != null )
				try{ stmt.close(); }catch( Exception e1 ){}
			if( con != null )
				try{ con.close();}catch( Exception e1 ){}
		}
	}
}
