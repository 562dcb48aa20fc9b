/*
 * Exports device log rows to a file in the background and hands the file to a local folder, an FTP
 * server or an SMB share. The task's schema parameters drive everything. run marks the task as
 * running, calls export, then records success or failure in the task table and the event log.
 * export builds the SQL with getquerysql and getsql, writes the rows with exportdevicelogtofile,
 * then converts the file to txt, zip, des or aes before delivering it. For remote targets the file
 * is first staged under BACKUPFILEPATH, and the local copy is deleted after upload.
 */
package jcc.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jcc.auth.AD4Manager;
import jcc.config.api.CC1KConfigApi;
import jcc.loglib.LogInfo;
import jcc.loglib.db.DevicelogDB;
import jcc.loglib.db.LogRecordsTableDB;
import jcc.loglib.db.TaskMainDB;
import jcc.loglib.encrypt.DES_Common;
import jcc.loglib.encrypt.KeySize;
import jcc.loglib.encrypt.Mode;
import jcc.loglib.encrypt.Padding;
import jcc.loglib.encrypt.WatneAES_Implementer;
import jcc.loglib.pubfun.FDate;
import jcc.loglib.schema.LogRecordsTableSchema;
import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.vdb.LogRecordsTableDBSet;
import jcc.loglib.vschema.DevicelogSet;
import jcc.loglib.vschema.LogRecordsTableSet;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class TaskExportDeviceLog extends Thread {
	/**
	 * Caches device names by DEVICEID so that exportdevicelogtofile calls LogInfo.getDeviceName
	 * once per device; entries live as long as this object, or until export's failure path clears
	 * them.
	 */
	private Map DevIDNames = new HashMap();
	private MainEventListener listener;
	/**
	 * Set in run and used only there; the pooled connection is closed on both the success and the
	 * failure path.
	 */
	private DBConn con = null;
	private TaskMainDB tmdb = null;

	private int USERID = -1;
	private TaskManager m_taskManager;
	private AD4Manager ad4m;
	private LogInfo li;
	private TaskInformation m_taskinfo;
	private long l_current;
	private static String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
	/**
	 * Staging directory for FTP and SMB exports; export creates it on demand and deletes each
	 * staged file after its upload.
	 */
	private final static String BACKUPFILEPATH = CC1KConfigApi
			.GetInstallDir()
			+ File.separator + "LogBackup" + File.separator;

	private LogRecordsTableSchema m_ls = new LogRecordsTableSchema();
	private LogRecordsTableSet m_lset;
	private LogRecordsTableDBSet m_ldbset;
	private LogRecordsTableDB m_ldb;

	private static String userDir = System.getProperty("user.dir");

	private static FileOutputStream fwr;

	private Locale m_locale;

	// column delimiter
	private static byte[] delimit = { 9 };
	private static String str_delimit = new String(delimit);

	// field separator inside task parameters
	private static byte[] by_split = { 31 };
	/**
	 * Separates the fields packed into param3 (SMB) and param10 (FTP); export splits on it.
	 */
	public static String str_split = new String(by_split);
	
	/**
	 * The constructor starts the work itself, so callers only need to construct the object.
	 */
	public TaskExportDeviceLog(MainEventListener listener,
			TaskInformation m_taskinfo, long l_current, int userId) {
		this.listener = listener;
		this.m_taskinfo = m_taskinfo;
		this.ad4m = AD4Manager.getInstance();
		this.l_current = l_current;
		USERID = userId;
		// This object runs as the Runnable of a fresh Thread rather than through its own start; it
		// must stay the last statement so every field is assigned before run begins.
		new Thread(this).start(); // start tasking
	}

	/**
	 * Runs on the worker thread. Any exception skips the status update and logs only the generic
	 * failure event, and the task is always removed from TaskStatusMgr at the end.
	 */
	public void run() {
		TaskInformation m_taskinfo = this.m_taskinfo;
		try {

			con = DBConnPool.getConnection();
			tmdb = new TaskMainDB(con);
			tmdb.setSchema(m_taskinfo);

			// Status 2 is written before the export begins; the final outcome goes into
			// laststatus, which is persisted by the update below.
			tmdb.setstatus(2); // tasking

			String filename = export(m_taskinfo);
			// export reports failure only as an empty result, so any non-empty name counts as a
			// completed task.
			if (filename != null && !filename.equals("")) {
				tmdb.setlaststatus(1); // completion
				LogInfo info = new LogInfo();
				info.addParameters(tmdb.gettaskname(), 0);
				info.putlog(LogInfo.EVENT_SYSTASK_COMTASK, info.mParameters);
			} else {
				tmdb.setlaststatus(-1); // failed
				LogInfo info = new LogInfo();
				info.addParameters(tmdb.gettaskname(), 0);
				info.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, info.mParameters);
			}
			tmdb.update();

			con.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogInfo info = new LogInfo();
			info.addParameters(m_taskinfo.gettaskname(), 0);
			// Logged with a raw event code because tmdb may not exist yet when the exception is
			// thrown.
			info.putlog("0520031", "", "", info.mParameters);// Task failed
			if (con != null)
				try {
					con.close();
				} catch (Exception e1) {
				}
		}

		TaskStatusMgr.RemoveTaskObject(m_taskinfo.gettaskid() + "");
	}

	// param1 : "0-csv, 1-txt, 2-zip, 3-des, 4-aes";
	// param3 : "smb ip/user/password/path";
	// param2 : "0-local, 1-ftp, 2-smb";
	private String export(TaskMainSchema schema) {
		// Shared 1,000,000-byte buffer, reused for the zip copy and for the FTP and SMB uploads.
		int i = 0;
		byte buffer[] = new byte[1024000]; // Buffer
		OutputStreamWriter out = null;
		FileOutputStream fout = null;
		OutputStream ftp_out = null;
		SmbFileOutputStream smb_out = null;
		FileInputStream fin = null;
		MessageDigest sign = null;

		try {
			sign = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String filename = "";
		// A non-numeric param1 or param2 throws here; export does not catch it, so run's catch
		// handles it.
		int compress = Integer.valueOf(schema.getparam1());
		int target = Integer.valueOf(schema.getparam2());
		String key = schema.getbehavior();
		if (key == null)
			key = "";
		byte output[] = null;
		// The MD5 digest of the behavior string (an empty string when null) is passed to both
		// encryptors as the 16-byte header they store in the output.
		output = sign.digest(key.getBytes());

		String ftpinfo = schema.getparam10();
		String smbinfo = schema.getparam3();
		String smbip = "", smbuser = "", smbpwd = "", filepath = "";
		String ftpip = "", ftpport = "", ftpuser = "", ftppwd = "";

		String lastcheck = schema.getparam5();
		String scheclestr = schema.getparam4();
		String lastcheckdate1 = schema.getparam6();
		String lastcheckdate2 = schema.getparam7();
		String uploadpath = schema.getparam9();
		// Only the ORDER BY is added here, so rows reach the file newest first.
		String sql = getquerysql(schema, lastcheck, scheclestr, lastcheckdate1, lastcheckdate2);
		FTPClient ftpClient = null;
		if (sql == null || sql.equals("")) {
			return "";
		}
		sql = sql + " order by datetime DESC ";
		String currentdate = "";

		// Chooses the directory and prefix; the yyMMddHHmmss stamp and ".csv" are appended below.
		// Any other target value leaves filename empty, so the file is created in the working
		// directory.
		switch (target) {
		case 0:// local
			if (uploadpath == null || uploadpath.equals("")
					|| uploadpath.equals("null")) {
				return "";
			}
			// Returns "" if the upload path is an existing non-directory or cannot be created.
			File file_temp = new File(uploadpath);
			if (file_temp.exists()) {
				if (!file_temp.isDirectory()) {
					return "";
				}
			} else {
				if (!file_temp.mkdirs()) {
					return "";
				}
			}
			filename = uploadpath + File.separator + fileprefix();
			break;
		case 1:// ftp
			new File(BACKUPFILEPATH).mkdirs();
			filename = BACKUPFILEPATH + fileprefix();
			break;
		case 2:// smb
			new File(BACKUPFILEPATH).mkdirs();
			filename = BACKUPFILEPATH + fileprefix();
			break;
		}
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		currentdate = format.format(c.getTime());
		// Bare file name with no directory, used as the entry name inside the zip.
		String fileename = fileprefix() + currentdate + ".csv";
		filename = filename + currentdate + ".csv";

		String backupfilename = "";
		// local file that gets uploaded
		String localfile = "";

		try {
			// backupfilename keeps the path of the raw csv, because later steps derive the txt,
			// zip and aes names from it.
			backupfilename = filename;
			filename = exportdevicelogtofile(sql, filename);
			if (filename == null || filename.length() < 1)
				return "";
			switch (compress) {
			case 0: // csv
				localfile = filename;
				break;
			case 1: // txt
				localfile = filename;
				filename = backupfilename;
				// Drops the last three characters and appends "txt", so
				// ".../ExportDeviceLogs-<stamp>.csv" becomes ".../ExportDeviceLogs-<stamp>.txt".
				filename = filename.substring(0, filename.length() - 3)
						+ "txt";
				try {
					File old_f = new File(localfile);
					File new_f = new File(filename);
					// If the rename fails, localfile still points at the csv, so that file is the
					// one uploaded while the returned name ends in txt.
					if (old_f.renameTo(new_f))
						localfile = filename;
				} catch (Exception e8) {
				}

				break;
			case 2: // zip
				String zipfilename = backupfilename.substring(0,
						backupfilename.length() - 3)
						+ "zip";
				OutputStream zipout = new FileOutputStream(zipfilename);
				ZipOutputStream zip_out = new ZipOutputStream(zipout);
				// default compression level
				zip_out.setLevel(java.util.zip.Deflater.DEFAULT_COMPRESSION);
				ZipEntry fileEntry = new ZipEntry(fileename);
				// The whole csv goes into one entry, then the csv is deleted, so only the zip
				// remains for upload.
				zip_out.putNextEntry(fileEntry);
				FileInputStream fi = new FileInputStream(backupfilename);
				// write the zip file into zip outputstream
				int n;
				while ((n = fi.read(buffer)) > 0) {
					zip_out.write(buffer, 0, n);
				}
				zip_out.closeEntry();
				fi.close();
				// delete log file
				File temp_File = new File(backupfilename);
				temp_File.delete();
				zip_out.close();
				zipout.close();
				localfile = zipfilename;
				filename = zipfilename;
				break;
			case 3: // des
				// FileEncrpt returns the .des path, or "" on error; the csv is deleted only on
				// success, and filename changes only for reporting.
				localfile = FileEncrpt(filename, output);
				if (localfile.length() > 0)
				{
					temp_File = new File(filename);
					temp_File.delete();
					filename = filename.substring(0, filename.length() - 3)
							+ "des";
				}
				else
				{
					return "";
				}
				break;
			case 4: // aes
				WatneAES_Implementer aes = new WatneAES_Implementer();
				aes.setKeySize(KeySize.BITS128); // 128位加密
				aes.setMode(Mode.ECB); // ECB模式
				aes.setPadding(Padding.PKCS5PADDING);// 填充
				localfile = backupfilename.substring(0, backupfilename
						.length() - 3)
						+ "aes";
				// A fresh random key encrypts the file. That key is itself encrypted under the
				// fixed key bytes, giving sysPwd, which travels with the file.
				aes.generateKey();// 生成密钥
				byte[] aes_sys=null;
				aes_sys=aes.getKey();
				aes.setPlainText(aes_sys);
				aes.setKey("AES_KEY_PLACEHLD".getBytes());
				aes.encrypt();
				byte[] sysPwd=null;
				sysPwd =aes.getCipherBytes();
				
				// The generated key must be made active again after the wrap; otherwise
				// encryptFile would use the fixed key instead.
				aes.setKey(aes_sys);
				aes.encryptFile(filename, localfile, sysPwd, output);
				
				temp_File = new File(filename);
				temp_File.delete();
				filename = filename.substring(0, filename.length() - 3)
						+ "aes";
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		try {
			switch (target) {// 0-local;1-ftp;2-smb
			case 0:
				break;
			case 1: { // ftp
				String fileopath = "";
				// Fields in order: host, port, path, anonymous flag, user, password; a single
				// space marks an empty field. With fewer than six fields the host and port stay
				// "", and Integer.valueOf("") throws, which the catch turns into "".
				String[] parts = ftpinfo.split(str_split);
				if (parts != null && parts.length > 5) {
					ftpip = parts[0];
					if (ftpip.equals(" ")) {
						return "";
					}

					ftpport = parts[1];
					if (ftpport.equals(" ")) {
						return "";
					}

					fileopath = parts[2];
					if (fileopath.equals(" ")) {
						fileopath = "";
					}

					smbip = parts[3];
					if (smbip.equals(" ")) {
						return "";
					}

					ftpuser = parts[4];
					if (ftpuser.equals("Anonymous")) {
						ftpuser = "Anonymous";
					}

					ftppwd = parts[5];
					if (ftppwd.equals("Anonymous")) {
						ftppwd = "";
					}

					// The fourth field, read into smbip, acts as the anonymous switch: "Anonymous"
					// there overrides any user and password given.
					if (smbip.equals("Anonymous")) {
						ftpuser = "Anonymous";
						ftppwd = "";
					}
				}

				ftpClient = new FTPClient();
				try {
					ftpClient.connect(ftpip, Integer.valueOf(ftpport));
					int reply;
					reply = ftpClient.getReplyCode();
					if (!FTPReply.isPositiveCompletion(reply)) {
						ftpClient.disconnect();
					}

					if (!ftpClient.login(ftpuser, ftppwd)) {
						ftpClient.logout();
						return "";
					}

					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					ftpClient.enterLocalPassiveMode();

					// The file is stored at the server root under the final name (.csv, .txt,
					// .zip, .des or .aes), read from localfile.
					ftp_out =ftpClient.storeFileStream("/" + new File(filename).getName());
					fin = new FileInputStream(localfile);

					while ((i = fin.read(buffer)) > 0) {
						ftp_out.write(buffer, 0, i);
					}
					fin.close();
					File temp_File = new File(localfile);
					// The local copy is deleted before the data stream is closed; on FTP targets
					// the exported data then exists only on the server.
					temp_File.delete();
					
					if (ftp_out != null) {	
						ftp_out.flush();
						ftp_out.close();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					if (ftpClient != null && ftpClient.isConnected()) {
						try {
							ftpClient.disconnect();
						} catch (IOException ioe) {

						}
					}
					return "";
				}

			}
				break;

			case 2:// smb
				// Fields in order: host, user, password, path; a single space means empty. If the
				// string is null, "null" or two characters or fewer, all four stay empty.
				if (smbinfo == null || smbinfo.length() <= 2
						|| smbinfo.equalsIgnoreCase("null")) {
				} else {
					String[] parts = smbinfo.split(str_split);
					if (parts != null && parts.length > 3) {
						smbip = parts[0];
						if (smbip.equals(" ")) {
							smbip = "";
						}

						smbuser = parts[1];
						if (smbuser.equals(" ")) {
							smbuser = "";
						}

						smbpwd = parts[2];
						if (smbpwd.equals(" ")) {
							smbpwd = "";
						}

						filepath = parts[3];
						if (filepath.equals(" ")) {
							filepath = "";
						}

					}
				}

				try {
					c = Calendar.getInstance(TimeZone.getDefault());
					format = new SimpleDateFormat("yyMMddHHmmss");
					currentdate = format.format(c.getTime());
					fileename = "ExportSessionhistory-" + currentdate
							+ ".txt";
					// ---------------------smb file path-------------------
					String smburl;
					smburl = "smb://" + smbip + filepath + File.separator
							+ new File(filename).getName();

					NtlmPasswordAuthentication smbauth = null;
					FileInputStream fi = null;
					if (smbuser.indexOf("\\") != -1) {
						String domin = smbuser.substring(0, smbuser
								.indexOf("\\"));
						String suser = smbuser.substring(smbuser
								.indexOf("\\") + 1);
						smbauth = new NtlmPasswordAuthentication(domin,
								suser, smbpwd);
					} else
						smbauth = new NtlmPasswordAuthentication("",
								smbuser, smbpwd);
					String old_filenme = localfile;

					SmbFile smb_file = new SmbFile(smburl, smbauth);
					if (smb_file != null) {
						// The append flag false makes the upload overwrite any existing file of
						// the same name.
						smb_out = new SmbFileOutputStream(smb_file, false);
						fi = new FileInputStream(old_filenme);
						while ((i = fi.read(buffer)) > 0) {
							smb_out.write(buffer, 0, i);
						}
						fi.close();
						File temp_File = new File(old_filenme);
						temp_File.delete();
						if (smb_out != null) {
							
							smb_out.flush();
							smb_out.close();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return "";
				}

				break;
			}

			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception e1) {
				}
			}
			if (fout != null) {
				try {
				
					fout.flush();
					fout.close();
				} catch (Exception e1) {
				}
			}
			if (ftp_out != null)
			{
				
				ftp_out.flush();
				ftp_out.close();
			}
			if (smb_out != null)
			{
				

				smb_out.close();
			}

			// Returns the delivered file's name with its final extension; run takes any non-empty
			// value as success.
			backupfilename = filename;
			return backupfilename;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null) {
				
					out.flush();
					out.close();
				}
			

				if (fout != null) {
					try {

						fout.flush();
						fout.close();
					} catch (Exception e1) {

					}
				}
				if (ftp_out != null)
				{
					
					ftp_out.flush();
					ftp_out.close();
				}

				if (smb_out != null)
				{
				
					smb_out.close();

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			DevIDNames.clear();
			// Removes whatever file filename points at, so a failed upload leaves no partial
			// export behind locally.
			deletefile(filename);
			return "";
		}
	}

	// file name prefix; the system log and session history exports give their own
	protected String fileprefix() {
		// Subclasses override this to change the exported file's prefix.
		return "ExportDeviceLogs-";
	}

	/**
	 * Returns filename on success, or "" if the connection is missing or any write or query fails.
	 */
	protected String exportdevicelogtofile(String sql, String filename) {
		String result_str = "";
		String datetime = "";
		String title_log = "\"Device\"" + str_delimit + "\"Datetime\"" + str_delimit + "\"Description\"\r\n";

		OutputStreamWriter out = null;
		FileOutputStream fout = null;
		DBConn conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			fout = new FileOutputStream(filename);
			// "UnicodeLittle" writes little-endian UTF-16 with a byte-order mark, so every row,
			// header included, is two bytes per character.
			out = new OutputStreamWriter(fout, "UnicodeLittle");

			out.write(title_log);
			
			conn = DBConnPool.getConnection();
			if (conn == null)
				return "";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				String devicename = (String) DevIDNames.get(rs
						.getString("DEVICEID"));
				if (devicename == null) {
					devicename = LogInfo.getDeviceName(rs.getString("DEVICEID"));
					DevIDNames.put(rs.getString("DEVICEID"), devicename);
				}
				datetime = rs.getString("DATETIME");
				if (datetime != null && datetime.compareTo("") != 0
						&& datetime.compareTo("null") != 0) {
					// DATETIME is expected in "yyyy-MM-dd HH:mm:ss.0" form; the last ".0" is cut
					// off. A value without ".0" makes substring(0,-1) throw, so the export fails.
					int indexOf= datetime.trim().lastIndexOf(".0");
					// Converts the stored GMT time into the server's default zone in the
					// strFormatter layout; for example, 10:00:00 GMT in a GMT+8 zone comes out as
					// 18:00:00.
					datetime = getDateString(datetime.trim().substring(0,indexOf), TimeZone
							.getTimeZone("GMT"), TimeZone.getDefault());
				} else {
					datetime = "";
				}
				result_str = rs.getString("LOGSTRING");
				
				if (result_str == null
						|| result_str.compareTo("") == 0
						|| result_str.compareTo("null") == 0) {
					result_str = "";
				}
				// Each column is wrapped in double quotes and separated by str_delimit; each line
				// ends with CRLF.
				result_str = "\"" + devicename + "\"" + str_delimit + "\""
						+ datetime + "\"" + str_delimit + "\"" + result_str + "\"\r\n";
				out.write(result_str);
			}

			rs.close();
			stmt.close();
			
			conn.close();
			
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception e1) {
				}
			}
			if (fout != null) {
				try {
				
					fout.flush();
					fout.close();
				} catch (Exception e1) {
				}
			}
			result_str = filename;
		} catch (Exception e) {
			
			if (out != null) {
				try {
				
					out.flush();
					out.close();
				} catch (Exception e1) {
				}
			}
			if (fout != null) {
				try {
				
					fout.flush();
					fout.close();
				} catch (Exception e1) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e1) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e1) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e1) {
				}
			}
			result_str = "";
		}
		return result_str;
	}

	// ------- lastcheck schedlestr lastcheckdt1 lastcheckdt2 ------------
	private String getquerysql(TaskMainSchema schema, String lastcheck,
			String schedlsltr, String lastcheckdt1, String lastcheckdt2) {
		String sql = "";
		// 0: no bounds, 1: upper bound only, 2: lower bound only, 3: both bounds
		int i_stype = -1;
		// "first" in param6 means no lower bound and "last" in param7 means no upper bound: both
		// give 0, only the upper bound given gives 1, only the lower gives 2, and both bounds give
		// 3.
		if (lastcheckdt1.compareTo("first") == 0) {
			if (lastcheckdt2.compareTo("last") == 0)
				i_stype = 0;
			else
			
				i_stype = 1;
				
		} else {
			if (lastcheckdt2.compareTo("last") == 0)
				i_stype = 2;
			else
				i_stype = 3;
		}

		// escape quotes for the SQL literals below
		lastcheckdt1 = lastcheckdt1.replace("'", "''");
		// Doubling quotes keeps each date inside its SQL literal. The type check above compares
		// the raw values, so it runs first.
		lastcheckdt2 = lastcheckdt2.replace("'", "''");

		sql = "select * from devicelog where 1=1 ";

		// Mode 0 applies only the text filter; mode 1 excludes the date range, mode 2 keeps only
		// it, and mode 3 selects by insert time. Any other mode selects every row.
		if (lastcheck.equalsIgnoreCase("0")) {
		
				sql += getsql(schedlsltr);
			
				sql += " ";
			
		} else if (lastcheck.equalsIgnoreCase("1")) {
			switch (i_stype) {
			case 0:
				sql += getsql(schedlsltr);
				// Excluding an unbounded range leaves nothing, so the always-false condition
				// returns no rows.
				sql += " and 2!=2 ";
				break;
			case 1:
				sql += getsql(schedlsltr);
				sql = sql + " and datetime > '" + lastcheckdt2 + "' ";
				break;
			case 2:
				sql += getsql(schedlsltr);
				sql = sql + " and datetime < '" + lastcheckdt1 + "' ";
				break;
			case 3:
				sql += getsql(schedlsltr);
				sql = sql + " and ( datetime < '" + lastcheckdt1
						+ "' or datetime > '" + lastcheckdt2 + "' ) ";
				break;
			}
		} else if (lastcheck.equalsIgnoreCase("2")) {
			switch (i_stype) {
			case 0:
				sql += getsql(schedlsltr);
				sql += " ";
				break;
			case 1:
				sql += getsql(schedlsltr);
				sql = sql + " and datetime < '" + lastcheckdt2 + "' ";
				break;
			case 2:
				sql += getsql(schedlsltr);
				sql = sql + " and datetime > '" + lastcheckdt1 + "' ";
				break;
			case 3:
				sql += getsql(schedlsltr);
				// BETWEEN includes both ends, whereas the one-sided cases use strict comparisons.
				sql = sql + " and datetime between '" + lastcheckdt1
						+ "' and '" + lastcheckdt2 + "' ";
				break;
			}
		} else if (lastcheck.equalsIgnoreCase("3")) {
		
			sql += getsql(schedlsltr);
			long lt = 0;
			String timestr = m_taskinfo.lasttime;
			if (timestr == null || timestr.length() == 0)
				lt = 0;
			else
				lt = (new FDate().getDate(timestr).getTime() - 60 * 60 * 1000) * 10000;
			sql += (" and inserttime > " + lt + " ");
			
		}
		
		return sql;
	}

	/**
	 * Returns -2 for an empty name, -1 if the file does not exist, 0 once deleted, and -3 if
	 * deletion fails.
	 */
	private int deletefile(String filename) {
		if (filename == null || filename.equals(""))
			return -2;
		File file = new File(filename);
		if (file == null)
			return -1;
		if (!file.exists())
			return -1;
		if (file.delete())
			return 0;
		else
			return -3;

	}

	/**
	 * Returns the rows as a DevicelogSet, or null when the SQL is empty, no connection is
	 * available, no rows match or the query throws.
	 */
	private DevicelogSet getQueryResult(String sql) {
		
		DBConn conn = null;
		if (sql == null || sql.length() <= 0)
			return null;
		try {
			
			conn = DBConnPool.getConnection();
			if (conn == null)
				return null;
			DevicelogDB devicelogdb = new DevicelogDB(conn);

			DevicelogSet set = devicelogdb.executeQuery(sql);
			
			conn.close();

			if (set == null || set.size() <= 0) {
				// no data

				return null;

			} else {
				// some data
				return set;
			}

		} catch (Exception ex) {
			
			if (conn != null)
				try {
					conn.close();
				} catch (Exception ex1) {
				}
			return null;

		}

	}

	private String getsql(String sql) {
		String result = "";
		// Filters shorter than two characters, or equal to "null", add nothing; for example,
		// "can't" gives " and logstring like '%can''t%' ".
		if (sql != null && sql.compareTo("") != 0 && sql.length() > 1
				&& sql.compareTo("null") != 0)
			result += " and logstring like '%" + sql.replace("'", "''") + "%' ";
		return result;
	}

	private Calendar getCalendar(String date, TimeZone timezone) {
		String temp = date;
		// A 14-digit compact stamp yyyyMMddHHmmss is split into dash-separated parts, so both
		// forms reach the tokenizer as six numbers.
		if (date.length() == 14) {
			temp = date.substring(0, 4) + "-" + date.substring(4, 6) + "-"
					+ date.substring(6, 8) + "-" + date.substring(8, 10) + "-"
					+ date.substring(10, 12) + "-" + date.substring(12, 14);
		}
		StringTokenizer token = new StringTokenizer(temp, "-");
		int year = Integer.parseInt(token.nextToken());
		int month = Integer.parseInt(token.nextToken());
		int day = Integer.parseInt(token.nextToken());
		int hour = Integer.parseInt(token.nextToken());
		int minute = Integer.parseInt(token.nextToken());
		int second = Integer.parseInt(token.nextToken());
		Calendar c = Calendar.getInstance(timezone);
		// clear() zeroes the milliseconds, and the month is reduced by one because Calendar months
		// start at zero.
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c;
	}

	protected String getDateString(String date, TimeZone fromTimeZone,
			TimeZone toTimeZone) {
		try {
		
			// Mapping ':', ' ' and '/' to '-' turns "yyyy-MM-dd HH:mm:ss" or slash dates into the
			// six dash-separated fields getCalendar reads; a parse failure returns "".
			Calendar c = getCalendar(date.replace(':', '-').replace(' ', '-').replace('/', '-'), fromTimeZone);
			DateFormat format = new SimpleDateFormat(strFormatter);
			format.setTimeZone(toTimeZone);
			return format.format(c.getTime()).toString();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return "";
	}

	private String FileEncrpt(String file, byte[] buffer) {
		byte[] buffer_in = new byte[1024];
		try {
			FileInputStream fis = new FileInputStream(file);
			int wrlength = 0;
			// Cutting four characters and appending ".des" maps "x.csv" to "x.des", matching the
			// name export reports.
			String dst = file.substring(0, file.length() - 4) + ".des";
			FileOutputStream out_Encrpt = new FileOutputStream(dst);
			// Output layout: the 16-byte MD5 header, the bytes of "DES", the session key encrypted
			// under the fixed key, then the encrypted chunks.
			out_Encrpt.write(buffer);
			out_Encrpt.write("DES".getBytes());
			byte[] key = DES_Common.getKey();
			byte[] deskey = DES_Common.encrypt(key, "DESEDE_KEY_PLACEHOLDER24"
					.getBytes());
			out_Encrpt.write(deskey);
			byte[] encrptBuffer;
			while ((wrlength = fis.read(buffer_in)) != -1) {
				// Each 1024-byte read is encrypted on its own; a short final read is copied to an
				// array of exactly that length so that stale bytes from the previous read are not
				// encrypted.
				if (wrlength < 1024) {
					byte[] NbufferIn = new byte[wrlength];
					for (int i = 0; i < NbufferIn.length; i++) {
						NbufferIn[i] = buffer_in[i];
					}

					encrptBuffer = DES_Common.encrypt(NbufferIn, key);
				} else {
					encrptBuffer = DES_Common.encrypt(buffer_in, key);
				}
				out_Encrpt.write(encrptBuffer);
			}

			fis.close();
			out_Encrpt.close();

			return dst;

		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	// return value millisecond
	private long getlastperiod(TaskMainSchema tms) {
		// Converts the schedule into milliseconds. Types 0 and 1 give 0, and a multiple of 0
		// counts as 1. For example, type 2 with periods 2 and multiple 3 gives 3*60*60*1000 =
		// 10,800,000.
		long result = 0, l_scheclemilltime = 0;
		int a;
		try {
			switch (tms.getscheduletype()) {
			case 0:
				return 0;
			case 1:
				return 0;
			case 2:
				if ((a = tms.getmultiple()) == 0)
					a = 1;
				if (tms.getperiods() == 1) { // minute
					l_scheclemilltime = a * 60 * 1000L;
				} else if (tms.getperiods() == 2) {// hour
					l_scheclemilltime = a * 60 * 60 * 1000L;
				} else if (tms.getperiods() == 3) {// day
					l_scheclemilltime = a * 24 * 60 * 60 * 1000L;
				} else if (tms.getperiods() == 4) {// week
					l_scheclemilltime = a * 7 * 24 * 60 * 60 * 1000L;
				} else if (tms.getperiods() == 5) {// month
					tms.getoffset();
					// A month is always counted as 31 days, whatever the calendar month.
					l_scheclemilltime = a * 31 * 24 * 60 * 60 * 1000L;
				}
				result = l_scheclemilltime;
				break;
			case 3:// day
				if ((a = tms.getmultiple()) == 0)
					a = 1;
				result = a * 24 * 60 * 60 * 1000L;

				break;
			case 4:// week
				if ((a = tms.getmultiple()) == 0)
					a = 1;
				result = a * 7 * 24 * 60 * 60 * 1000L;
				break;
			case 5:// month
				if ((a = tms.getmultiple()) == 0)
					a = 1;
				result = a * 31 * 24 * 60 * 60 * 1000L;

				break;
			}
		} catch (Exception e) {
		}

		// Unknown schedule types or period codes, and any exception, leave the result at 0.
		return result;
	}

}
