/*
 * Starts at construction a background pass that rescales small inserttime values in devicelog and
 * sessionhistory, collects the file paths still listed in appliancefile, then deletes files in the
 * log file directory whose names are absent from that list. The SQL steps share one pooled
 * connection, closed before the disk pass.
 */
package jcc.manager;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import jcc.loglib.LogInfo;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class CorrectHistoryData extends Thread {

	public CorrectHistoryData()
	{
		// Starts a new Thread wrapping this object, so run executes there while this Thread
		// instance itself is never started.
		new Thread(this).start();
	}
	
	@Override
	public void run(){
		long elapsed = 0;
		long start = 0;
		DBConn conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		File[] files = null;
		String sql = "";
		String filenames = "";
		String filename = "";
		try {
			// Only values below 10^13 change, so a rerun leaves already scaled rows alone; e.g.
			// 1,500,000,000 times 10000 gives 15,000,000,000,000.
			sql = "update devicelog set inserttime = inserttime*10000 where inserttime < 10000000000000";
			conn = DBConnPool.getConnection();
			if(conn!=null){
				stmt = conn.createStatement();
				start = System.currentTimeMillis();
				stmt.execute(sql);
				elapsed = System.currentTimeMillis() - start;
				System.out.println("Correct DeviceLog History Data spend time : " + elapsed + " millisecond");
				
				sql = "update sessionhistory set inserttime = inserttime*1000000 where inserttime < 10000000000000";
				start = System.currentTimeMillis();
				stmt.execute(sql);
				elapsed = System.currentTimeMillis() - start;
				System.out.println("Correct Sessionhistory History Data spend time : " + elapsed + " millisecond");
				stmt.close();
				sql = "select distinct filepath from appliancefile where deltag is Null or deltag < 1 ";
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql);
				while(rs.next()){
					filename = rs.getString("filepath");
					filename = filename.trim();
					// Builds a list like 'a','b' used only for substring matching below.
					filenames += ("'" + filename + "'" + ",");
				}
				if( filenames.endsWith(",") ){
					filenames = filenames.substring(0, filenames.length() - 1);
				}
				rs.close();
				stmt.close();
				conn.close();
				// delete files on disk that are no longer referenced by appliancefile
				sql = LogInfo.getrealfilepath();
				if(sql!=null && sql.length()>1){
					files = new File(sql).listFiles();
					for(int j = 0;j<files.length;j++){
						// indexOf on the joined list keeps a file whose name appears anywhere in
						// it, including inside a longer path.
						if( filenames.indexOf(files[j].getName()) < 0){
							try{
								if (files[j] != null) {
									if (files[j].exists() && files[j].isFile()) {
										// A failed delete is ignored and the loop goes on.
										files[j].delete();
									}
								}
							}catch(Exception ecx){
								
							}
						}
					}
				}
			}
		} catch (Exception ecx) {		
			// Closes whatever is still open, ignoring errors; on success these were closed above.
			ecx.printStackTrace();
			if(rs!=null){
				try{
					rs.close();
				}catch(Exception exc){}
			}
			if(stmt!=null){
				try{
					stmt.close();
				}catch(Exception exc){}
			}
			if(conn!=null){
				try{
					conn.close();
				}catch(Exception exc){}
			}
		}
	}
}
