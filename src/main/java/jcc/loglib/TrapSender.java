/*
 * Drains SNMP trap records from an SNMPTrapManager queue on a background thread and inserts each
 * one into SNMPTRAPTABLE, keeping a single JDBC connection open between inserts. The constructor
 * starts the loop; run polls getFromQ and passes each non-null cell to putinDB. putinDB reopens
 * the connection whenever it is missing or closed. getTimestamp derives the trap time text from
 * the cell's key, formatted in GMT.
 */
package jcc.loglib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jcc.loglib.utility.JdbcUrl;

public class TrapSender extends Thread
{
     private final static String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
     SNMPTrapManager m_manager;
     /**
      * Reused across inserts and set to null after a failed insert, so the next attempt opens a
      * fresh connection through DriverManager.
      */
     Connection m_conn = null;
     JdbcUrl JUrl = new JdbcUrl();
     int m_count = 0;

     TrapSender(SNMPTrapManager manager)
     {
          m_manager = manager;
          // Starts a separate Thread that wraps this object, so run executes there; the TrapSender
          // thread object itself is never started.
          new Thread(this).start();
     }

     public void run()
     {
          while(true)
          {
               try
               {
                    // Null cells are skipped and polling continues; any exception is dropped and
                    // the outer loop resumes polling.
                    while(true)
                    {
                         SNMPTrapCell trapCell = (SNMPTrapCell) m_manager.getFromQ();
                         if(trapCell != null)
                         {
                              putinDB(trapCell);
                         }
                    }
               }
               catch(Exception ex)
               {
             	
               }
          }
     }


     /**
      * Inserts one cell, trying at most twice: a failure closes the statement and connection, then
      * loops once more with a new connection. If opening the connection fails, it returns at once
      * without retrying and the cell is not stored.
      */
     public void putinDB(SNMPTrapCell trapCell)
     {
          PreparedStatement pstmt = null;
          int r = 0;
          String timestamp = "";
          int flag = 0;
          boolean tag;
          tag = true;
          boolean retried = false;
          while(tag)
          {
        	  tag = false;
               try
               {
                    if(m_conn == null || m_conn.isClosed())
                    {
                         try
                         {
                              m_conn = DriverManager.getConnection(JUrl.getJdbcUrl(),JUrl.getUserName(),
                                                                  JUrl.getPassWord());
                         }
                         catch(Exception ex)
                         {
                              ex.printStackTrace();
                              return;
                         }
                    }
                    pstmt = m_conn.prepareStatement("INSERT INTO SNMPTRAPTABLE (inserttime,msgsource,"+
                                                    "protocoltype,identification,severity,traptime,enterprise,message,inttype1,inttype2,strtype1,"+
                                                    "strtype2,timetag,deltag) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    // mKey fills inserttime and is also the source of the formatted traptime,
                    // while timetag gets the current clock at write time, independent of mKey.
                    pstmt.setLong(1,trapCell.mKey);                    //inserttime
                    pstmt.setString(2,trapCell.mIP);                   //msgsource
                    pstmt.setInt(3,trapCell.mProtocolType);            //protocoltype
                    pstmt.setString(4,trapCell.mIdentify);             //identification
                    pstmt.setInt(5,trapCell.mSeverity);                //severity
                    timestamp = getTimestamp(trapCell.mKey);
                    pstmt.setString(6,timestamp);                      //traptime
                    pstmt.setString(7,"");                             //enterprise
                    pstmt.setString(8,trapCell.mMessage);              //message
                    pstmt.setInt(9,0);                                 //inttype1
                    pstmt.setInt(10,0);                                //inttype2
                    pstmt.setString(11,"");                            //strtype1
                    pstmt.setString(12,"");                            //strtype2
                    pstmt.setLong(13,System.currentTimeMillis());      //timetag
                    pstmt.setString(14,null);                          //deltag
                    if(pstmt.execute())
                    {
                         flag = 1;
                    }
                    pstmt.close();
               }
               catch(Exception e)
               {
                    flag = -1;
                    e.printStackTrace();
                    try
                    {
                         if(pstmt != null)
                         {
                              pstmt.close();
                         }
                    }
                    catch(SQLException exc)
                    {
                    }
                    // Drop the connection so the next attempt reopens it, and retry once.
                    try
                    {
                         if(m_conn != null)
                         {
                              m_conn.close();
                         }
                    }
                    catch(SQLException exc)
                    {
                    }
                    m_conn = null;
                    if(!retried)
                    {
                         retried = true;
                         tag = true;
                    }
               }
          }
     }

    /**
     * Turns a key into a "yyyy-MM-dd HH:mm:ss" string in GMT. A 19-digit key keeps only its first
     * 13 digits as milliseconds, e.g. 1700000000000123456 becomes 1700000000000; a key of any
     * other length is read whole as milliseconds. The formatter's GMT zone decides the output, not
     * the calendar's default zone.
     */
    String getTimestamp(long mkey)
    {
    	String key = String.valueOf(mkey);
    	if(key.length() == 19)
		{
    		key = key.substring(0, 13);
		}
        String str = "";
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(Long.valueOf(key));
        SimpleDateFormat fmt = new SimpleDateFormat(strFormatter);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        str = fmt.format(cal.getTime());
        return str;
    }
}
