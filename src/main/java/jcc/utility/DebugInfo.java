/*
 * A lazily created single instance echoes each message to standard output. When Utility.log exists
 * in the working directory, it also appends the message to that file with a timestamp. getInstance
 * clears the static enableDebugLog flag on first use if the file is absent, and nothing shown sets
 * it back.
 */
package jcc.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class DebugInfo {
	public static boolean enableDebugLog = true;
	
	private static DebugInfo m_this = null;
	public static DebugInfo getInstance(){
		if(m_this == null)
		{
			m_this = new DebugInfo();
			
			// logging to file is disabled when the log file does not exist
			String logFile = System.getProperty("user.dir") + File.separator + "Utility.log";
			if( (new File(logFile)).exists() == false )
			{
				enableDebugLog = false;
			}
		}
		return m_this;
	}
	
	public void put2Out_File(String msg) {
		System.out.println(msg);
		
		if( enableDebugLog == false ){
			return;
		}
		// The file is checked again on every call and opened in append mode per message, so
		// deleting it stops logging without a restart.
		String f = System.getProperty("user.dir") + File.separator + "Utility.log";
		if( (new File(f)).exists() == false ){
			return;
		}
		
		FileOutputStream  out= null;      //声明一个文件输出流对象 
		try{   //启动异常处理
			out =new FileOutputStream(f,true);      //创建文件输出流对象
			Calendar rightNow  = Calendar.getInstance();
			
			String sMsg = getDate(rightNow) + " | " + msg;
			
			out.write(sMsg.getBytes());   //写日志到文件中
			// Each entry ends with CR LF regardless of platform.
			out.write("\r\n".getBytes());   //回车
			out.flush();  //执行写
			out.close();   //关闭输出流
		}catch (Exception e){    //捕获写文件异常
			e.printStackTrace();
		}
	}
	
	/**
	 * Pads by recursion, adding one zero for each power of ten above n. For example, fillInt(100,
	 * 7) gives "0" + fillInt(10, 7), which gives "007".
	 */
	private String fillInt(int div, int n){
		if( n < div ){
			return "0" + fillInt(div/10,n);
		}else{
			return "" + n;
		}
	}
	private String getDate(Calendar rightNow){
		String sMsg = "";
		sMsg += rightNow.get(Calendar.YEAR);
		sMsg += "/";
		// Calendar months start at zero, hence the +1.
		sMsg += fillInt(10,rightNow.get(Calendar.MONTH)+1);
		sMsg += "/";
		sMsg += fillInt(10,rightNow.get(Calendar.DAY_OF_MONTH));
		sMsg += " ";
		sMsg += fillInt(10,rightNow.get(Calendar.HOUR_OF_DAY));
		sMsg += ":";
		sMsg += fillInt(10,rightNow.get(Calendar.MINUTE));
		sMsg += ":";
		sMsg += fillInt(10,rightNow.get(Calendar.SECOND));
		sMsg += ":";
		sMsg += fillInt(100,rightNow.get(Calendar.MILLISECOND));
		
		return sMsg;
	}
}
