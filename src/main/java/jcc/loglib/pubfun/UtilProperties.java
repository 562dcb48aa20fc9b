/*
 * Static helpers. verifysmburl checks that an SMB share can be logged on to and written, returning
 * "SUCCESS" or a localized message. Other methods load resource bundles, fill numbered {n}
 * placeholders in message text, and match port names against a fixed list.
 */
package jcc.loglib.pubfun;

import java.util.Locale;
import java.util.ResourceBundle;

import jcc.auth.CUtility;
import jcc.webutil.ccauI18n;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbSession;

/*
 * <p>ClassName: UtilProperties</p>
 * <p>Description: 工具类:操作properties文件</p>
 */
public class UtilProperties {
	private String m_key = "";
	private String m_value = "";
	private String m_parameter = "";
	private String m_contextpath = "";
	/**
	 * Searched as one string by substring, not split into separate entries.
	 */
	static String displayPortNameLogs = "0630040, 0630041, 0630060, 0630080, 0630100, 0630190";
	public static String verifysmburl(String smbhost,String username,String password,String smbpath) {
		// Set as JVM-wide system properties before any SMB call, so they also apply to every later
		// JCIFS connection in the process.
		System.setProperty("jcifs.smb.client.responseTimeout","10000");
		System.setProperty("jcifs.smb.client.responseTimeout","10000");
		System.setProperty("jcifs.netbios.retryTimeout","10000");
		System.setProperty("jcifs.netbios.soTimeout","10000");
		String smburl = "";
		String domain = "";
		String user = "";
		String pass = "";
		SmbFile file = null;
		NtlmPasswordAuthentication auth = null;
		boolean logonflag = false;
		if (smbhost!=null && smbhost.length()>=1 &&
			username!=null && password!=null) {
			if(username.indexOf("\\") !=-1){
				domain = username.substring(0,username.indexOf("\\"));
				user = username.substring(username.indexOf("\\")+1);
				auth = new NtlmPasswordAuthentication(domain, user, password);
			}else{
				auth = new NtlmPasswordAuthentication(null, username, password);
			}
			try{
				UniAddress addr = UniAddress.getByName(smbhost);
				// logonflag is set only after authentication succeeds; the catch blocks use it to
				// tell connection failures from missing rights.
				SmbSession.logon(addr,auth);
				logonflag = true;
				// smbpath is appended straight after the host, so it needs a leading slash, and a
				// trailing one for the test file name appended below.
				smburl = "smb://" + smbhost + smbpath;
				file = new SmbFile(smburl,auth);
				if(file!=null){
					if(file.exists()){
						if(file.isDirectory()){//写入并删除测试文件以检查写权限
							// Write access is proven by creating and deleting a small file; any
							// failure here lands in the catch blocks with logonflag true.
							file = new SmbFile(smburl+"tttt.txt",auth);
							SmbFileOutputStream out = new SmbFileOutputStream(file);
							out.write("testfile".getBytes());
							out.close();
							file.delete();
							return "SUCCESS";				
						}else{
							return ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.SmbException.noright");
						}
					}else{//不存在则创建
						// A missing path is created with its parents and counted as success
						// without a write test.
						file.mkdirs();
						return "SUCCESS";
					}
				}	
				return ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.SmbException.noright");
			}catch(SmbAuthException e){
				e.printStackTrace();
				return ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.AuthException");
			}catch(SmbException e){
				e.printStackTrace();
				String message;
				if(logonflag == false){
					message = ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.SmbException");
				}else{
					message = ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.SmbException.noright");
				}
				return message;
			}catch(Exception e){
				e.printStackTrace();
				String message;
				if(logonflag == false){
					message = ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.Exception");
					// Only this pre-logon case appends the host, escaped through
					// stringToHTMLString.
					return message + " " + CUtility.stringToHTMLString(smbhost);	
				}else{
					message = ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.SmbException.noright");
				}
				return message;
			}
		}
		// Reached when the host is empty or either credential is null.
		return ccauI18n.getResourceBundle().getString("PSys.Task.remoteshare.smbhost");
	}

	/**
	 * getBundle throws MissingResourceException rather than returning null, so in practice the
	 * catch decides a false result.
	 */
	public static boolean getResourceBundle(String filePath) {
		try{
			ResourceBundle res = ResourceBundle.getBundle(filePath);
			if (res == null){
				return false;
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null on any failure, whereas the Locale overload returns an empty string.
	 */
	public static String getResourceStr(String key, String filePath) {
		try{
			ResourceBundle res = ResourceBundle.getBundle(filePath);
			return res.getString(key);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getResourceStr(Locale locale, String key, String filePath) {
		ResourceBundle res;
		try {
			res = ResourceBundle.getBundle(filePath, locale);
			return res.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Counts consecutive placeholders from {0} and stops at the first missing index; e.g. "{0} {1}
	 * {3}" gives 2.
	 */
	public static int getMaxParams(String src){
		if(src == null)
			return 0;
		int i=-1;
		while(src.indexOf("{"+(++i)+"}")!=-1);
		return i;
	}
	
	/**
	 * Replaces {0} to {n-1} in order, using N/A where params is too short; e.g. params ["a"] with
	 * "{0}-{1}" gives "a-N/A", and with "{0} {2}" the {2} stays because counting stops at 1.
	 */
	public static String getCombinedString(String[] params, String strSrc) {
		if(strSrc == null || strSrc.length() == 0)
			return "";
		int maxParaIdx = getMaxParams(strSrc);
		if(maxParaIdx==0)
			return strSrc;
		for (int i=0;i<maxParaIdx;i++){
			String val = "{"+i+"}";
			if(i>=params.length)
				strSrc = strSrc.replace(val, "N/A");
			else
				strSrc = strSrc.replace(val, params[i]);
		}
		return strSrc;
	}
	
	public static boolean isDisplayName(String portName) {
		// Substring matching also accepts partial or empty names; e.g. "0630" and "" both return
		// true.
		if (displayPortNameLogs.contains(portName)) return true;
		return false;
	}
}
