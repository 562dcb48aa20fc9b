/*
 * Background writer that drains UsageManager's queue into the usageratio table, keeping one
 * counted row per user, id, root id, server id, type and quarter hour. Each record either
 * increments the count of a matching row or inserts a new row with count 1. It then records the
 * user's root id in GlobalVariable.HT_userdev if that user has no entry yet.
 */
package jcc.loglib.usageratio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import jcc.loglib.GlobalVariable;
import jcc.loglib.utility.JdbcUrl;

public class UsageDB extends Thread {
	private UsageManager m_manager;
	Connection m_conn=null;
	JdbcUrl JUrl = new JdbcUrl();
	
	public UsageDB(UsageManager manager) {
		m_manager =manager;
		// run() executes on a new Thread wrapping this object, started as soon as the object is
		// constructed.
		new Thread( this ).start();
	}	
	public void run() {		
		UsageRecord ver = null;
		while (true) {
			try {
				while(true) {
					// getFromQ waits up to one second and returns null when nothing arrived, so
					// this loop polls; any exception restarts it.
					ver = (UsageRecord) m_manager.getFromQ();
					if(ver==null){
						continue;
					}
					putinDB(ver);
				}
			}catch (Exception ex) {
			}
		}		
	}
	private int putinDB(UsageRecord ver) {
		PreparedStatement st = null;
		boolean fresh = false;
		try{
			// create db connection (if needed) ////////////////
			fresh = m_conn==null || m_conn.isClosed();
			if (fresh){
				try{
					m_conn=DriverManager.getConnection(JUrl.getJdbcUrl(), JUrl.getUserName(), JUrl.getPassWord());
				}catch(Exception e){
					e.printStackTrace();
					return -1;
				}
			}
			
			int updatecount=0;
			long time =getDBtime(ver.getStamp());			
			// Matches a row whose stamp lies within 1000 ms of the bucketed time, which absorbs
			// the milliseconds that getDBtime leaves in place.
			String SQL="update usageratio set ocount = ocount + 1 where "
				+ "UNAME=? and " //username
				+ "ID=? and "    // device id or port id
				+ "ROOTID=? and "
				+ "SID=? and "    // server id
				+ "DTYPE="+ver.getTYPE()+" and "   // type
				+ "ABS(TSTAMP-"+ time +") < 1000 ";   // time stamp
				
			st = m_conn.prepareStatement(SQL);	
			st.setString(1, ver.getName());
			st.setString(2, ver.getID());
			st.setString(3, ver.getROOTID());
			st.setString(4, ver.getSID());
			updatecount=st.executeUpdate();
			// No matching row means this is the first record for that key in this quarter hour.
			if (updatecount<=0){
				st.close();
				SQL="insert into usageratio (TSTAMP,UNAME,ID,DTYPE,ROOTID,SID,OCOUNT,TIMETAG) values ("
					+ time  + ",?,?,"
					+ ver.getTYPE()  + ",?,?,"
					+ 1  + ","
					+ System.currentTimeMillis() +")";		
				st = m_conn.prepareStatement(SQL);
				st.setString(1, ver.getName());
				st.setString(2, ver.getID());
				st.setString(3, ver.getROOTID());
				st.setString(4, ver.getSID());
				updatecount=st.executeUpdate();
			}
			
			st.close();
			if(GlobalVariable.HT_userdev.containsKey(ver.getName())){
				Vector tempvector = (Vector)GlobalVariable.HT_userdev.get(ver.getName());
			}
			else{
				Vector tempvector = new Vector(); 
				tempvector.add(ver.getROOTID());					
				
				GlobalVariable.HT_userdev.put(ver.getName(),tempvector);
			}
			
		}
		catch(Exception e){
			try {
				if (st!=null)
					st.close();
				m_conn.close();
			}catch (Exception ex) {
			
			}
			m_conn = null;
			e.printStackTrace();
			// Retries once when the failure came on a reused connection; the retry opens a new
			// one, so fresh is true and it cannot recurse again.
			if (!fresh)
				return putinDB(ver);
		}

		return 0;
	}
	/**
	 * Rounds a time down to the start of its quarter hour in GMT, zeroing seconds but keeping
	 * milliseconds: 10:37:42.500 becomes 10:30:00.500.
	 */
	private long getDBtime(long itime){
		long timetag;
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(itime);
		int min=cal.get(cal.MINUTE);
		int s=cal.get(cal.SECOND);
		switch(min/15){
			case 0:cal.set(cal.MINUTE,0);break;
			case 1:cal.set(cal.MINUTE,15);break;
			case 2:cal.set(cal.MINUTE,30);break;
			case 3:cal.set(cal.MINUTE,45);break;
		}
		cal.set(cal.SECOND,0);
		timetag=cal.getTimeInMillis();
		return timetag;
	}
}
