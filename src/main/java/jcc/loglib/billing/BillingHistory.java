/*
 * Bills recorded access sessions in monthly cycles: it moves rows from accessdetail into
 * billinghistory, writes one billinfo row per cycle, and computes each session's period and charge
 * from the rates in BillingSettings. Public static request methods add a BillingTask to a shared
 * queue and release a semaphore. One worker thread, created when the class loads, bills at startup
 * and whenever the GMT date changes, and runs queued tasks one per loop pass. Flags guarded by
 * singlelock carry the busy, pending, running and stop states between callers and the worker. The
 * query methods read billinfo and billinghistory to build bill-date ranges, per-type summaries and
 * session details.
 */
package jcc.loglib.billing;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jcc.auth.ADschema_define;
import jcc.auth.CUtility;
import jcc.auth.User_Tree;
import jcc.auth.User_Util;
import jcc.auth.User_info;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class BillingHistory extends Thread
{
	/**
	 * Requester methods add to this queue and the worker thread polls it. Requesters add inside
	 * singlelock so that the enqueue and the pending flag change together.
	 */
	private static ConcurrentLinkedQueue<BillingTask> billingTasks; // command queue & thread sync
	/**
	 * Set to 1 by every request and cleared by the worker only when a poll leaves the queue empty.
	 * TEST_IsBusy therefore also reports tasks that are queued but not yet picked up.
	 */
	private static long bBillingPending;	// true - waiting for execution
	/**
	 * Set to 1 while the worker runs a billing pass or a task.
	 */
	private static long bBillingBusy;		// true - executing, cannot response to new request
	/**
	 * Created with zero permits in StartBillingThread and set back to null in StopBillingThread.
	 * Each request releases one permit so the worker wakes before its 5-second timeout. While it
	 * is null, requests only queue their task and the worker polls once a second.
	 */
	private static Semaphore taskLock = null;
	/**
	 * Set by run on entry and cleared on exit. StopBillingThread returns at once when it is 0.
	 */
	private static long bThreadRunning; // thread flags
	/**
	 * Stop request, read at the top of each pass of the worker loop. Nothing here sets it back to
	 * 0.
	 */
	private static long bKilling;
	/**
	 * Monitor guarding all four long flags and the semaphore release done by requesters.
	 */
	private static Object singlelock;
	/**
	 * The single worker, constructed in the static block. Because it is one Thread object, it can
	 * be started only once.
	 */
	private static BillingHistory BillingThread; // billing thread object

	
	// **************************************************************************************
	
	// interfaces to users
	
	public static boolean TEST_IsBusy () { // is billing active?
		// Reads both flags under the lock, so a task that is queued but not yet started still
		// counts as busy.
		synchronized(singlelock) {
			return (bBillingBusy > 0) || (bBillingPending > 0);
		}
	}
	
	public static void TEST_RollbackDetails () {
		// Task types that run dispatches on: 1 clears the tables, 2 generates test data, 3 rolls
		// back, 4 reloads settings.
		BillingTask task = new BillingTask();
		task.taskType = 3; // rollback
		// Holding the lock here matters. Without it, the worker could drain the queue and clear
		// the pending flag between this add and the flag write, and pending would then stay at 1
		// with nothing queued.
		synchronized(singlelock) {
			billingTasks.add(task);
			bBillingPending = 1;
			if (taskLock != null)
				taskLock.release();
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "request rollback");
		}
	}
	
	public static void TEST_ClearTables () {
		BillingTask task = new BillingTask();
		task.taskType = 1; // clear tables
		synchronized(singlelock) {
			billingTasks.add(task);
			bBillingPending = 1;
			if (taskLock != null)
				taskLock.release();
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "request clearing");
		}
	}
	
	/**
	 * Both dates and limits go unchanged to AccessDetail.GenerateTestData. If billing is enabled,
	 * the worker first clears every billing table and afterwards bills all cycles through
	 * CalculateMultiCycle.
	 */
	public static void TEST_GenerateData (String fromDate, String toDate, 
										int maxItemsPerDay, int maxItemSeconds) {
		BillingTask task = new BillingTask();
		task.taskType = 2; // generate test data
		task.fromDate = fromDate;
		task.toDate = toDate;
		task.maxItemsPerDay = maxItemsPerDay;
		task.maxItemSeconds = maxItemSeconds;
		synchronized(singlelock) {
			billingTasks.add(task);
			bBillingPending = 1;
			if (taskLock != null)
				taskLock.release();
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "request test data");
		}
	}

	/**
	 * Calls the three query methods with a fixed user name and bill date. Each call opens and
	 * closes its own pooled connection.
	 */
	public static void Test () {
		
		String userName = "UserA";
		
		// get billing history dates for given user
		Map<String, String> dates = GetBillHistoryDate(userName, 24);
		
		// get summary from history_time
		ArrayList<BillRecord> records = GetSummaryByDate(userName, "2013-4-01");
		
		// get history details from history_time
		ArrayList<BillRecord> records2 = GetBillByDate(userName, "2013-4-01");

	}
	
	/**
	 * Copies every billinghistory row that has a user_token back into accessdetail, then empties
	 * billinghistory and billinfo. The per-user billing-day rows that BillCalculate inserts carry
	 * no token, so they are dropped instead of restored.
	 */
	public static void RollbackDetails () { // move billed records back to accessdetail and clear the bills
		
		DBConn dbConn = null;
		Statement stmt = null;
		try {
			dbConn = DBConnPool.getConnection();
			stmt = dbConn.createStatement();
			
			// With auto-commit off, the insert and both deletes commit together or roll back
			// together, so billed rows are never deleted without first being restored.
			dbConn.setAutoCommit(false);
			try {
				String sqlBase, sql;
				stmt.clearBatch();
				
				// insert details into accessdetail
				sql = "";
				sqlBase = "insert into accessdetail (user_name,user_token,user_ip,access_type,"
					+ "access_start,access_end,device_model,device_id,access_port,ccserver_id) ";
				sql = sqlBase + "select user_name,user_token,user_ip,access_type,"
					+ "access_start,access_end,device_model,device_id,access_port,ccserver_id";
				sql += " from billinghistory where user_token is not null";
				stmt.addBatch(sql);
				
				sql = "delete from billinghistory";
				stmt.addBatch(sql);
				
				sql = "delete from billinfo";
				stmt.addBatch(sql);
				
				stmt.executeBatch();
				
				dbConn.commit();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				dbConn.rollback();
			}
			// Auto-commit is restored on both the commit and the rollback path, before the
			// connection is closed.
			dbConn.setAutoCommit(true);
			
			stmt.close();
			dbConn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				if (stmt != null)
					stmt.close();} catch (Exception ignore) {}
			try {
				if (dbConn != null)
					dbConn.close();} catch (Exception ignore) {}
		}
	}
	
	/**
	 * When the worker handles this task, it reloads the settings and rebills only if the bill day
	 * or the enable flag actually changed.
	 */
	public static void SettingsChanged () {
		BillingTask task = new BillingTask();
		task.taskType = 4; // settings changed
		synchronized(singlelock) {
			billingTasks.add(task);
			bBillingPending = 1;
			if (taskLock != null)
				taskLock.release();
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "settings changed");
		}
	}
	
	/**
	 * Takes the first billinfo row in descending bill_date order, which is the newest bill, and
	 * returns it as a fresh GMT Calendar. Returns null when billinfo is empty.
	 */
	public static Calendar GetLastBillDate () {
		
		Calendar date = null;
		
		Map<Date, BillInfo> billInfoList = GetBillInfo("desc", 1);
		Iterator<Map.Entry<Date, BillInfo>> it = billInfoList.entrySet().iterator();
		if (it.hasNext()) {
			Map.Entry<Date, BillInfo> entry = it.next();
			date = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
			date.setTime(entry.getKey());
		}
		
		return date;
	}
	
	/**
	 * Returns a map from each bill date, formatted "yyyy-MM-dd", to the text "from to end" for
	 * bills within the window. A positive months counts back months-1 from the newest bill's month
	 * to day 1 at midnight. For example, with the newest bill on 2013-04-05 and months 24, the
	 * window starts at 2011-05-01 00:00:00. With months 0 there is no date filter. A negative
	 * months still filters from day 1 of the newest bill's month.
	 */
	public static Map<String, String> GetBillHistoryDate (String userName, int months) {
		
		DBConn dbConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sqlWhere = "", sqlFrom = "", sqlBase = "", sql = "";
		ArrayList<Timestamp> billDates = new ArrayList<Timestamp>();
		Map<String, String> output = new HashMap<String, String>();

		// With no bills at all, the method returns an empty map without running the query.
		Calendar oldest = GetLastBillDate();
		if (oldest == null) {
			return output;
		}
		if (months > 0) {
			oldest.add(Calendar.MONTH, -(months-1));
		}
		oldest.set(Calendar.DATE, 1);
		oldest.set(Calendar.HOUR_OF_DAY, 0);
		oldest.set(Calendar.MINUTE, 0);
		oldest.set(Calendar.SECOND, 0);
		oldest.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String firstDay = fmt.format(oldest.getTime());
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
		try {
			dbConn = DBConnPool.getConnection();
			stmt = dbConn.createStatement();
			
			try {
				String sqlTemp = "";
				
				sqlBase = "";
				sqlWhere = "";
				sqlFrom = "";
				if ((userName != null) && !userName.isEmpty()) {
					sqlBase = "select user_name, bill_date from billinghistory ";
					// Single quotes are doubled so the name stays inside the SQL string literal.
					sqlWhere += "(user_name='" + userName.replace("'", "''") + "')";
					// Grouping collapses the many session rows of one bill into a single row per
					// bill date.
					sqlFrom = " group by user_name, bill_date"; // must group it!!
				}
				else
				{
					sqlBase = "select bill_date from billinghistory ";
					sqlFrom = " group by bill_date";
				}
				
				if (months != 0) {
					if (!sqlWhere.isEmpty())
						sqlWhere += " and ";
					sqlWhere += "(bill_date>='" + firstDay + "')";
				}
				if (!sqlWhere.isEmpty())
					sqlBase += ("where " + sqlWhere);
				sql = sqlBase;
				sql += sqlFrom;
				
				sql += " order by bill_date desc";
				rs = stmt.executeQuery(sql);
				
				// Rows arrive newest first, but the output is a HashMap, so that order is not
				// kept.
				while (rs.next()) {
					Timestamp date0 = rs.getTimestamp("bill_date");
					if (date0 != null)
						billDates.add(date0);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			if (rs != null)
				rs.close();
			stmt.close();
			dbConn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null)
					rs.close();} catch (Exception ignore) {}
			try {
				if (stmt != null)
					stmt.close();} catch (Exception ignore) {}
			try {
				if (dbConn != null)
					dbConn.close();} catch (Exception ignore) {}
		}
		
		// retrieve bill-info from billinfo
		SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd");
		Map<Date, BillInfo> billInfoList = GetBillInfo("asc", 0);
		for (int i = 0; i < billDates.size(); i++) {
			// Only dates that have a matching billinfo row get an entry. Both sides are Timestamps
			// read from the database, so the key lookup compares exact instants.
			if (billInfoList.containsKey(billDates.get(i))) {
				BillInfo billInfo = billInfoList.get(billDates.get(i));
				
				String range = fmt2.format(billInfo.bill_from) + " to " + fmt2.format(billInfo.bill_end);
				
				output.put(fmt2.format(billInfo.bill_date), range);
			}
		}
		
		return output;
	}
	
	/**
	 * Returns the bill_date of the first billinfo row in the given order: the earliest for "asc",
	 * the latest for "desc". Returns null when there are none. Because the count is 1, the loop
	 * sees at most one entry.
	 */
	private static Date GetFirstBillDate (String order) {
		Date date = null;

		Map<Date, BillInfo> billInfoList = GetBillInfo(order, 1);
		Iterator<Map.Entry<Date, BillInfo>> it = billInfoList.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Date, BillInfo> entry = it.next();
			date = entry.getKey();
		}
		
		return date;
	}
	
	/**
	 * Returns true when accessdetail still holds at least one session whose access_end is before
	 * midnight GMT of the given date, meaning sessions remain unbilled before that cycle. The
	 * month is 1-based. A failed query yields false.
	 */
	private static boolean IsBillPending (int year, int month, int day) {
		
		boolean billPending = false;
		DBConn dbConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Calendar date = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
		// The current time of day remains in the Calendar, but the format pattern writes a literal
		// 00:00:00, so only the date part reaches the SQL.
		date.set(year, month-1, day); // billing for data before this date
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String startDate = fmt.format(date.getTime());
		
		try {
			dbConn = DBConnPool.getConnection();
			stmt = dbConn.createStatement();
			
			try {
				rs = stmt.executeQuery("select * from accessdetail "
						+ "where access_end < '" + startDate + "'");
				if (rs.next())
					billPending = true;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (rs != null)
				rs.close();
			stmt.close();
			dbConn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null)
					rs.close();} catch (Exception ignore) {}
			try {
				if (stmt != null)
					stmt.close();} catch (Exception ignore) {}
			try {
				if (dbConn != null)
					dbConn.close();} catch (Exception ignore) {}
		}
		
		return billPending;
	}
	
	/**
	 * Bills backward one cycle at a time. Each pass takes the earliest existing bill, steps back
	 * to the bill day of the month before it, and calls BillCalculate for that date while
	 * IsBillPending still finds older sessions. With no bills yet, it uses the bill day of the
	 * current month. The loop ends only when IsBillPending returns false, so every BillCalculate
	 * call has to move older sessions out of accessdetail or add an earlier bill.
	 */
	private static void CalculateMultiCycle (int bill_day) {
		
		Date billDate;
		BillingSettings settings = new BillingSettings();
		settings.RetrieveAll(); // must get the latest settings
		
		int bill_day2 = bill_day;
		if (bill_day2 == 0) { // 0 means use the configured bill day
			bill_day2 = settings.bill_day;
		}
		Calendar lastDate = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
		// Calendar is lenient here, so a bill day beyond the month's length rolls over. For
		// example, day 31 in April becomes May 1.
		lastDate.set(Calendar.DATE, bill_day2);
		while (true) {
			billDate = GetFirstBillDate("asc");
			if (billDate != null) {
				lastDate.setTime(billDate);
				lastDate.set(Calendar.DATE, bill_day2);
				lastDate.add(Calendar.MONTH, -1); // bill the cycle before the earliest bill
			}
			
			if (!IsBillPending(lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH)+1,
								lastDate.get(Calendar.DATE)))
				break;

			BillCalculate(lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH)+1, 
								lastDate.get(Calendar.DATE));
		}
	}
	
	/**
	 * Enumerates users from the authentication tree and keeps only those whose comm type and user
	 * type equal the fixed values, and whose option bits outside the 0x3800 mask are all zero. It
	 * maps each non-empty name to its creation timestamp. A repeated name overwrites the earlier
	 * entry.
	 */
	public static Map<String, Calendar> GetAllBillingUsers () {
		
		Map<String, Calendar> output = new HashMap<String, Calendar>();
		String sqlWhere = "";
		
		User_Tree userTree = new User_Tree(ADschema_define.getreg_Internal().m_AuthSvrConfig);
		if (userTree != null) {
			int userCnt = userTree.EnumUsr_noacc();
			
			// retrieve  billing users' info
			for (int i = 0; i < userCnt; i++) {
				User_info pInfo = userTree.GetUserInfo(i);
				
				// filter users
				if ((pInfo.m_CommType == 2047)
						&& (pInfo.m_UserType.getiUserType() == 5)
						&& ((pInfo.m_UserType.getUserOption() & ~0x3800L) == 0)) {
					String userName = pInfo.m_Name;
					Calendar userCreateDate = pInfo.getCreateTS();
					if (!userName.isEmpty())
						output.put(userName, userCreateDate);
				}
			}
		}
		
		return output;
	}
	
	/**
	 * Bills the cycle ending at dateThis, which is the bill day of the current month, or of the
	 * given year and month. It steps back a month when today's GMT day is before the bill day. For
	 * example, today 2013-04-10 with bill day 5 gives from 2013-03-05 00:00:00, to 2013-04-05
	 * 00:00:00, and last day 2013-04-04 23:59:59, with the due date bill_due_days after
	 * 2013-04-05. Today 2013-04-03 would instead bill up to 2013-03-05.
	 */
	private static boolean BillCalculate (int year, int month, int day) { // 0 means not to change this value
		
		BillingSettings settings = new BillingSettings();
		settings.RetrieveAll(); // must get the latest settings
		
		int bill_day2 = day;
		if (bill_day2 == 0) { // 0 means use the configured bill day
			bill_day2 = settings.bill_day;
		}

		Calendar today = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
		Calendar dateThis = (Calendar) today.clone();
		dateThis.set(Calendar.HOUR_OF_DAY, 0);
		dateThis.set(Calendar.MINUTE, 0);
		dateThis.set(Calendar.SECOND, 0);
		dateThis.set(Calendar.MILLISECOND, 0);

		// for unit test
		if (year > 2000)
			dateThis.set(Calendar.YEAR, year);
		if ((month >= 1) && (month <= 12))
			dateThis.set(Calendar.MONTH, month-1);
		dateThis.set(Calendar.DATE, bill_day2);

		// This test uses today's real date even when an explicit year and month were passed in.
		if (today.get(Calendar.DATE) < bill_day2)
			dateThis.add(Calendar.MONTH, -1); // dateThis is the start of current cycle
		Calendar dateFrom = (Calendar) dateThis.clone();
		Calendar dateTo = (Calendar) dateThis.clone();
		Calendar dueDate = (Calendar) dateThis.clone();

		Map<Date, BillInfo> billInfoList = GetBillInfo("asc", 0);
		dateFrom.add(Calendar.MONTH, -1); // dateFrom is the start of previous cycle
		dateTo.add(Calendar.DATE, -1);
		dueDate.add(Calendar.DATE, settings.bill_due_days);

		// check whether the bill entry for the date exists
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String billFrom = fmt.format(dateFrom.getTime());
		String billTo = fmt.format(dateThis.getTime());
		String billDue = fmt.format(dueDate.getTime());
		
		Date date2 = new Date();
		try {
			SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
			// billTo is turned back into a Date so it can be looked up among the bill dates
			// already present in billinfo.
			date2 = fmt1.parse(billTo);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (billInfoList.containsKey(date2)) { // already there
			return true;
		}

		// This applies only to the default all-zero call. The start moves up to the newest bill
		// date when that is later. If the start then equals billTo, for example when the newest
		// bill is 2013-04-05 and billTo is 2013-04-05, there is nothing new to bill.
		if ((year == 0) && (month == 0) && (day == 0)) // no explicit date given
		{
			// start from the latest bill if it is newer
			Date date3 = GetFirstBillDate("desc");
			if (date3 != null) {
				String date4 = fmt.format(date3.getTime());
				if (date4.compareToIgnoreCase(billFrom) > 0)
					billFrom = date4; // use the latest one
			}
			if (billFrom.equalsIgnoreCase(billTo)) { // up to now, no data available
				return true; // nothing to be billed
			}
		}
		
		// bill period ends at 23:59:59 of the previous day
		SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		fmt2.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateLastDay = fmt2.format(dateTo.getTime());
		
		// The newest bill date, or the cycle start when there are no bills yet. It is read before
		// this cycle's billinfo row is inserted and is used as the start date for counting billing
		// days.
		Calendar billTime = GetLastBillDate();
		if (billTime == null) {
			billTime = (Calendar) dateFrom.clone();
		}
		
		String sql = "", sqlBase = "", sqlWhere = "";
		DBConn dbConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		User_Util authUtil = null;
		
		try {
			dbConn = DBConnPool.getConnection();
			stmt = dbConn.createStatement();
			
			// A session belongs to this cycle when its access_end falls in the range [billFrom,
			// billTo).
			sqlBase = " where (access_end >= '" + billFrom + "') and ";
			sqlBase += "(access_end < '" + billTo + "')";
			// first check whether bill of this cycle has been issued
			try {
				sql = sqlBase;
				rs = stmt.executeQuery("select * from billinghistory " + sql);
				// Any billinghistory row already in the range means this cycle was billed, so the
				// method returns without changing anything.
				if ((rs != null) && rs.next()) { // check old bill records in billinghistory
					rs.close();
					stmt.close();
					dbConn.close();
					return true; // bill of this cycle already issued
				}
				else
					if (rs != null)
						rs.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				rs.close();
			}
			
			// Every later step runs in one transaction, so a failure leaves billinfo, accessdetail
			// and billinghistory as they were.
			dbConn.setAutoCommit(false);
			try {
				String sqlBase2, sql2;
				String whereClause = sqlBase;
				
				// 1. insert the bill entry
				stmt.clearBatch();
				
				sqlBase2 = "insert into billinfo (bill_date,bill_from,bill_end,bill_due,web_rate,kvm_rate,serial_rate,"
						+ "currency,memo) ";
				sql2 = sqlBase2 + " values ('" + billTo + "','" + billFrom + "','" + dateLastDay + "','"
						+ billDue + "'," + settings.rate_web + "," + settings.rate_kvm + "," + settings.rate_serial
						+ ",'" + settings.currency + "','  ')";
				stmt.addBatch(sql2);
				// The billinfo row is executed as its own batch before the session rows are moved.
				stmt.executeBatch();
				stmt.clearBatch();
				
				// 2. calculate details, move billinghistory from accessdetail to billinghistory
				sqlBase2 = "insert into billinghistory (user_name,user_token,user_ip,access_type,"
						+ "access_start,access_end,device_model,device_id,access_port,ccserver_id,access_period,"
						+ "bill_charge,bill_date,bill_rate) ";
				sql2 = sqlBase2 + "select user_name,user_token,user_ip,access_type,"
						+ "access_start,access_end,device_model,device_id,access_port,ccserver_id,"
						+ "period,0.0,'" + billTo + "',0.0";
				sql2 += " from accessdetail ";
				sql2 += whereClause;
				stmt.addBatch(sql2);
				
				// The delete uses the same where clause as the copy, so exactly the copied
				// sessions leave accessdetail in the same batch.
				sql2 = "delete from accessdetail ";
				sql2 += whereClause;
				stmt.addBatch(sql2);
				// 2.
				
				stmt.executeBatch();
				
				// 3. insert billing days of billing users
				if (settings.rate_web > 0.001) {
					
					Map.Entry<String, Calendar> entry;
					String user_name = "";
					int accessPeriodCC = 0;
					int billdays = 0;
					Map<String, Calendar> allBillUsers = GetAllBillingUsers();
					Iterator<Map.Entry<String, Calendar>> it = allBillUsers.entrySet().iterator();
					while (it.hasNext()) {
						entry = it.next();
						user_name = entry.getKey();
						if (user_name == null)
							continue;
						Calendar userCreateDate = entry.getValue();
						if (userCreateDate == null)
							continue;
						
						billdays = 0;
						// Days are counted only when the newest bill is before this cycle's start.
						// Otherwise billdays stays 0 and no row is inserted.
						if (billTime.before(dateThis)) // last bill is before this cycle
							billdays = CUtility.getbilldays(userCreateDate, billTime, dateTo);
						
						if (billdays > 0) {
							stmt.clearBatch();
							sqlBase2 = "insert into billinghistory (user_name,access_type,"
									+ "access_start,access_end,access_period,bill_charge,bill_date,bill_rate) ";
							sql2 = sqlBase2 + " values ('" + user_name.replace("'", "''") + "'," + 1 + ",'"
										+ billFrom + "','" + dateLastDay + "',"
										+ billdays + ",0.0,'"
										+ billTo + "',0.0)";
							stmt.addBatch(sql2);
							stmt.executeBatch();
						}
						
					}
				}
					// 3.
				
				stmt.clearBatch();
				// update all details with their billing length & rate!
				sqlBase2 = "update billinghistory set access_period={fn timestampdiff(SQL_TSI_SECOND, access_start, access_end)} ";
				sql2 = sqlBase2 + whereClause;
				sql2 += " and (user_token is not null) and (access_start is not null) and (access_end is not null)";
				stmt.addBatch(sql2);
				
				// 4. charge web entries without a token at the web rate
				if (settings.rate_web > 1e-07) {
					sql2 = "update billinghistory set bill_charge=access_period*" + settings.rate_web + ", bill_rate=" + settings.rate_web;
					sql2 += whereClause;
					sql2 += " and (access_type=" + 1 + ") and (user_token is null)";
					stmt.addBatch(sql2);
				}
				// 4.
				
				// update details for sessions with accounts, rounded to a full minute
				
				sql2 = "update billinghistory set access_period=(access_period+59)/60, "
						+ "bill_charge=0.0, bill_rate=0.0";
				sql2 += whereClause;
				sql2 += " and (access_type=" + 1 + ") and (user_token is not null)";
				stmt.addBatch(sql2);
				
				// KVM and serial rows are rounded to minutes here. The charge updates below must
				// run after this in the same batch, so that the rate multiplies minutes rather
				// than seconds.
				sql2 = "update billinghistory set access_period=(access_period+59)/60";
				sql2 += whereClause;
				sql2 += " and (access_type=" + 3 + ")";
				stmt.addBatch(sql2);
				
				sql2 = "update billinghistory set access_period=(access_period+59)/60";
				sql2 += whereClause;
				sql2 += " and (access_type=" + 4 + ")";
				stmt.addBatch(sql2);
				
				// 5. calculate charges by rate for KVM and serial sessions
				sql2 = "update billinghistory set bill_charge=access_period*" + settings.rate_kvm + ", bill_rate=" + settings.rate_kvm;
				sql2 += whereClause;
				sql2 += " and (access_type=" + 3 + ")";
				stmt.addBatch(sql2);
				
				sql2 = "update billinghistory set bill_charge=access_period*" + settings.rate_serial + ", bill_rate=" + settings.rate_serial;
				sql2 += whereClause;
				sql2 += " and (access_type=" + 4 + ")";
				stmt.addBatch(sql2);
				// 5.
				
				stmt.executeBatch();
				
				dbConn.commit();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// Rollback undoes the billinfo insert and the move, but the method still logs and
				// returns true afterwards. It returns false only when an exception escapes outside
				// this inner block.
				dbConn.rollback();
				if (authUtil != null)
					authUtil.closeConnect();
			}
			dbConn.setAutoCommit(true);
			
			stmt.close();
			dbConn.close();
			
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "billing for " + billTo + " done");
			
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				if (stmt != null)
					stmt.close();} catch (Exception ignore) {}
			try {
				if (dbConn != null)
					dbConn.close();} catch (Exception ignore) {}
			
			return false;
		}
		
	}

	/**
	 * The semaphore is created before start, so the worker's first wait already uses it and not
	 * the one-second sleep.
	 */
	public static void StartBillingThread () {
		
		taskLock = new Semaphore(0);
		BillingThread.start();
	}
	
	/**
	 * Sets the stop flag under the lock, then interrupts the worker to cut short its sleep or
	 * semaphore wait, and joins until run exits. If this caller is interrupted during the join,
	 * the exception is swallowed and the semaphore stays set.
	 */
	public static void StopBillingThread () {
		
		try {
			synchronized(singlelock) {
				if (bThreadRunning == 0)
					return;
				bKilling = 1; // set to 1 to notify the thread to stop
			}
			
			BillingThread.interrupt();
			BillingThread.join(); // wait for the thread to finish
			taskLock = null;
		}
		catch (InterruptedException e) {
		}
	}

	// **************************************** inner logics **********************************
	
	private static Map<Date, BillInfo> GetBillInfo (String order, int count) { // order is one of asc/desc/""

		int cnt = 0;
		DBConn dbConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Map<Date, BillInfo> output = new HashMap<Date, BillInfo>();

		Date date;
		
		try {
			dbConn = DBConnPool.getConnection();
			stmt = dbConn.createStatement();
			Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			try {
				String sql = "select * from billinfo order by bill_date ";
				if (!order.isEmpty())
					sql += order;
				rs = stmt.executeQuery(sql);
				while (rs != null) {
					if (!rs.next())
						break;
					BillInfo billInfo = new BillInfo();
					
					date = rs.getTimestamp("bill_date");
					billInfo.bill_date = date;
					date = rs.getTimestamp("bill_from");
					billInfo.bill_from = date;
					date = rs.getTimestamp("bill_end");
					billInfo.bill_end = date;
					date = rs.getTimestamp("bill_due");
					billInfo.bill_due = date;
					
					billInfo.rate_web = rs.getDouble("web_rate");
					billInfo.rate_kvm = rs.getDouble("kvm_rate");
					billInfo.rate_serial = rs.getDouble("serial_rate");
					
					billInfo.currency = rs.getString("currency");
					billInfo.memo = rs.getString("memo");
					
					output.put(billInfo.bill_date, billInfo);
					
					cnt++;
					if (count != 0) {
						if (cnt >= count)
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (rs != null)
				rs.close();
			stmt.close();
			dbConn.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				if (rs != null)
					rs.close();
				} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
				} catch (Exception ignore) {
			}
			try {
				if (dbConn != null)
					dbConn.close();
				} catch (Exception ignore) {
			}
		}
		
		return output;
	}	
	
	/**
	 * Summarizes one bill by grouping its billinghistory rows per user and access type, with a row
	 * count and sums of period and charge. Web rows that have a token are excluded, since their
	 * charge is zero. Rate, due date and currency come from the matching billinfo row. Returns an
	 * empty list for a malformed date and null when the connection fails. Being synchronized
	 * static, it shares the class monitor with GetBillByDate.
	 */
	public synchronized static ArrayList<BillRecord> GetSummaryByDate (String userName, String date) {
		
		String sqlBase = "", sqlWhere = "", list2 = "", sqlFull = "";
		BillingSettings settings = new BillingSettings();
		settings.RetrieveAll(); // must get the latest settings
		Map<Date, BillInfo> billInfoList = GetBillInfo("asc", 0);
		
		String date2 = date;
		// A date-only argument gets a midnight time appended. For example, "2013-4-01" becomes
		// "2013-4-01 00:00:00", which splits into "2013", "4" and "01 00:00:00", and the year 2013
		// passes the check.
		if (date2.length() < 11)
			date2 = date + " 00:00:00";
		
		DBConn dbConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<BillRecord> output = new ArrayList<BillRecord>();
		
		BillRecord billRecord = null;
		
		try {
			String[] items = date2.split("-");
			if (items.length < 3)
				return output;
			int year = Integer.parseInt(items[0]);
			if (year < 2000)
				return output;
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			fmt.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
			return output;
		}
		
		try {
			sqlBase = "";
			sqlWhere = "";
			if ((userName != null) && !userName.isEmpty())
				sqlWhere += "(user_name='" + userName.replace("'", "''") + "')";
			if (!sqlWhere.isEmpty())
				sqlWhere += " and ";
			sqlWhere += ("(bill_date='" + date2.replace("'", "''") + "')");
			if (!sqlWhere.isEmpty())
				sqlWhere += " and ";
			// This keeps every non-web row, and only those web rows that have no token, which are
			// the billing-day rows.
			sqlWhere += "((access_type <> " + 1 + ") or (user_token is null))";
			list2 = " group by user_name,access_type,bill_date";
			sqlBase = "select user_name,access_type,bill_date,count(*) as count,"
					+ "sum(access_period) as period,"
					+ "sum(bill_charge) as charge from billinghistory ";
			sqlFull = sqlBase + " where " + sqlWhere;
			sqlFull += list2;

			dbConn = DBConnPool.getConnection();
			stmt = dbConn.createStatement();
			Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			
			try {
				rs = stmt.executeQuery(sqlFull);
				while (rs.next()) {
					billRecord = new BillRecord();
					
					billRecord.user_name = rs.getString("user_name");
					billRecord.access_type = rs.getInt("access_type");
					billRecord.access_period = rs.getInt("period");
					billRecord.bill_charge = rs.getDouble("charge");
					int cnt = rs.getInt("count");
					Timestamp date0 = rs.getTimestamp("bill_date");
					
					// Rows whose bill_date has no billinfo entry keep the default rate, due date
					// and currency.
					if (billInfoList.containsKey(date0)) {
						BillInfo billInfo = billInfoList.get(date0);
						if (billInfo != null) {
							if (billRecord.access_type == 1)
								billRecord.bill_rate = billInfo.rate_web;
							else if (billRecord.access_type == 3)
								billRecord.bill_rate = billInfo.rate_kvm;
							else if (billRecord.access_type == 4)
								billRecord.bill_rate = billInfo.rate_serial;
							else
								billRecord.bill_rate = 0;
							billRecord.bill_due = billInfo.bill_due;
							billRecord.currency = billInfo.currency;
						}
					}

					output.add(billRecord);
				}
			} catch (Exception e) {
			}

			if (rs != null)
				rs.close();
			stmt.close();
			dbConn.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				if (rs != null)
					rs.close();
				} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
				} catch (Exception ignore) {
			}
			try {
				if (dbConn != null)
					dbConn.close();
				} catch (Exception ignore) {
			}
			
			return null;
		}
		
		return output;
	}			
	
	/**
	 * Lists every billinghistory row of one bill, ordered by start time, and also by user when no
	 * user name is given. Web rows without a token, which are the billing-day rows, are left out,
	 * so only real sessions are returned. Returns an empty list for a malformed date and null when
	 * the connection fails.
	 */
	public synchronized static ArrayList<BillRecord> GetBillByDate (String userName, String date) {
		
		String sqlBase = "", sqlWhere = "", list2 = "", sqlFull = "";
		Map<Date, BillInfo> billInfoList = GetBillInfo("asc", 0);
		
		String date2 = date;
		if (date2.length() < 11)
			date2 = date + " 00:00:00";
		
		DBConn dbConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<BillRecord> output = new ArrayList<BillRecord>();
		
		BillRecord billRecord = null;
		
		try {
			String[] items = date2.split("-");
			if (items.length < 3)
				return output;
			int year = Integer.parseInt(items[0]);
			if (year < 2000)
				return output;
			// The date was already padded with a time, so a date-only argument such as
			// "2013-04-01" still parses with the full pattern.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			fmt.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
			return output;
		}
		
		try {
			sqlBase = "";
			sqlWhere = "";

			list2 = " order by access_start";
			if ((userName != null) && !userName.isEmpty())
				sqlWhere += "(user_name='" + userName.replace("'", "''") + "')";
			else
				list2 = " order by user_name," + "access_start";
			if (!sqlWhere.isEmpty())
				sqlWhere += " and ";
			sqlWhere += ("(bill_date='" + date2.replace("'", "''") + "')");
			sqlBase = "select * from billinghistory ";
			sqlFull = sqlBase + " where " + sqlWhere;
			sqlFull += list2;
			
			dbConn = DBConnPool.getConnection();
			stmt = dbConn.createStatement();
			Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			
			try {
				rs = stmt.executeQuery(sqlFull);
				while (rs.next()) {
					billRecord = new BillRecord();
					
					billRecord.user_name = rs.getString("user_name");
					billRecord.user_token = rs.getString("user_token");
					billRecord.access_type = rs.getInt("access_type");
					billRecord.tStart = rs.getTimestamp("access_start");
					billRecord.tEnd = rs.getTimestamp("access_end");
					billRecord.access_period = rs.getInt("access_period");
					billRecord.bill_rate = rs.getDouble("bill_rate");
					billRecord.bill_charge = rs.getDouble("bill_charge");
					Timestamp date0 = rs.getTimestamp("bill_date");
					
					if (billInfoList.containsKey(date0)) {
						BillInfo billInfo = billInfoList.get(date0);
						if (billInfo != null) {
							billRecord.bill_due = billInfo.bill_due;
							billRecord.currency = billInfo.currency;
						}
					}
					
					// Rows are still read fully before this filter, so the due date and currency
					// are filled in even for skipped rows.
					if ((billRecord.access_type == 1) && 
							((billRecord.user_token == null) || billRecord.user_token.isEmpty()))
						continue; // skip web entries without a token
					
					output.add(billRecord);
				}
			} catch (Exception e) {
			}
			
			if (rs != null)
				rs.close();
			stmt.close();
			dbConn.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				if (rs != null)
					rs.close();
				} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
				} catch (Exception ignore) {
			}
			try {
				if (dbConn != null)
					dbConn.close();
				} catch (Exception ignore) {
			}
			
			return null;
		}
		
		return output;
	}		
	
	// **************************************************
	
	// constructor
	
	public BillingHistory() {
		reset();
	}

	private void reset () {
	}
	
	/**
	 * Loads the settings once, and keeps snapshots of the enable flag and bill day so that a type
	 * 4 task can detect changes. When billing is enabled, it first bills the current cycle and
	 * then all older cycles. Each loop pass then checks the stop flag, bills again when the GMT
	 * date changes, waits for a request, and runs at most one queued task.
	 */
	public void run () {
		
		int ntimer = 0;
		Date date0 = null;
		String dateStr = "", lastDate = "", firstDate = "";
		Boolean autoCalc = false;
		// The formatter is set to GMT so that the day-change test below fires at midnight GMT.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		synchronized(singlelock) {
			bThreadRunning = 1;
			bBillingBusy = 0;
		}
		
		BillingTask task = null;

		BillingSettings settings = new BillingSettings();
		settings.RetrieveAll();
		Boolean enable_billing0 = settings.enable_billing;
		int bill_day0 = settings.bill_day;
		
		if (settings.enable_billing) {
			synchronized(singlelock) {
				bBillingBusy = 1;
			}
			
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "multi-cycles billing: begin");
			BillCalculate(0, 0, 0); // nothing to change, follow settings from Billing-Window
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "billing recent done");
			
			CalculateMultiCycle(0);
			BillingTablesUpdate.WriteLogFile("billing_dbg.log", "multi-cycles billing: done");
			
			synchronized(singlelock) {
				bBillingBusy = 0;
			}
		}
		
		date0 = new Date();
		// Taken after the startup billing, so the first GMT day change that follows triggers a new
		// billing check.
		lastDate = fmt.format(date0);
		
		// main loop
		while (true) {
			synchronized(singlelock) {
				if (bKilling > 0)
					break;
			}
			
			try {
				date0 = new Date();
				dateStr = fmt.format(date0);
				if (!lastDate.equalsIgnoreCase(dateStr)) {
					// new GMT day
					lastDate = dateStr;
					if (settings.enable_billing) {
						synchronized(singlelock) {
							bBillingBusy = 1;
						}
						
						BillingTablesUpdate.WriteLogFile("billing_dbg.log", "billing check when crossing a GMT boundary");
						BillCalculate(0, 0, 0); // nothing to change, follow settings from Billing-Window
						BillingTablesUpdate.WriteLogFile("billing_dbg.log", "billing check done");
						
						synchronized(singlelock) {
							bBillingBusy = 0;
						}
					}
				}
				
				if (taskLock == null) {
					try {
						Thread.sleep(1000);
					}
					catch (InterruptedException ie) { }
				}
				else {
					// Each successful wait consumes one permit. Several requests leave several
					// permits, so later passes return without waiting.
					if (taskLock.tryAcquire(1, 5, TimeUnit.SECONDS)) { // wait up to 5 seconds for a task notification
						// triggered
						BillingTablesUpdate.WriteLogFile("billing_dbg.log", "event triggered");
					}
				}
				
				if (billingTasks.size() > 0) {
					task = billingTasks.poll();
					if (task != null) {
						
						synchronized(singlelock) {
							bBillingBusy = 1;
						}
						
						if (task.taskType == 1) { // clear tables
							// Types 1 to 3 do nothing while billing is disabled in the settings
							// held by this thread, which are reloaded only by a type 4 task.
							if (settings.enable_billing) {
								BillingTablesUpdate.ClearBillingTables(); // for debug
								BillingTablesUpdate.WriteLogFile("billing_dbg.log", "all tables cleared");
							}
						}
						else if (task.taskType == 2) { // generate test data
							if (settings.enable_billing) {
								BillingTablesUpdate.ClearBillingTables(); // for debug
								BillingTablesUpdate.WriteLogFile("billing_dbg.log", "all tables cleared");
								
								BillingTablesUpdate.WriteLogFile("billing_dbg.log", "generating test data");
								long cnt = AccessDetail.GenerateTestData(task.fromDate, task.toDate, task.maxItemsPerDay, task.maxItemSeconds);
								BillingTablesUpdate.WriteLogFile("billing_dbg.log", "test data generated: "+cnt);
								
								BillingTablesUpdate.WriteLogFile("billing_dbg.log", "multi-cycles billing for test data");
								CalculateMultiCycle(0);
								BillingTablesUpdate.WriteLogFile("billing_dbg.log", "multi-cycles billing done");
							}
						}
						else if (task.taskType == 3) { // rollback, for debug
							if (settings.enable_billing) {
								RollbackDetails(); // for debug
								BillingTablesUpdate.WriteLogFile("billing_dbg.log", "bill rollback done");
							}
						}
						else if (task.taskType == 4) { // settings changed
							settings.RetrieveAll(); // re-load all settings...

							// Nothing is recalculated unless the bill day or the enable flag
							// differs from the last snapshot.
							if ((bill_day0 != settings.bill_day) || (enable_billing0 != settings.enable_billing)) {
								Calendar lastbillday = GetLastBillDate();
								Calendar lastchange = null; // changed date in current cycle
								if (lastbillday != null) {
									lastchange = (Calendar) lastbillday.clone();
									// This is the newest bill's month with the new bill day.
									// Rebilling happens only when there are no bills, or when that
									// day falls after the newest bill. For example, with the
									// newest bill 2013-04-05, a new bill day 10 gives 2013-04-10,
									// which qualifies, while a new bill day 3 gives 2013-04-03,
									// which does not.
									lastchange.set(Calendar.DATE, settings.bill_day);
								}
								if ((lastbillday == null) || (lastchange.after(lastbillday))) // started (or not started at all)
								{
									dateStr = fmt.format(new Date());
									// The day of the month is taken from the GMT "yyyy-MM-dd"
									// string. For example, "2013-04-10" gives 10.
									int d0 = Integer.parseInt(dateStr.substring(8));
									if ((settings.bill_day <= d0) && settings.enable_billing)
									{
										synchronized(singlelock) {
											bBillingBusy = 1;
										}
										
										BillingTablesUpdate.WriteLogFile("billing_dbg.log", "billing check when bill day changed");
										BillCalculate(0, 0, 0); // nothing to change, follow settings from Billing-Window
										BillingTablesUpdate.WriteLogFile("billing_dbg.log", "billing recent done");
										
										CalculateMultiCycle(0); // must re-calculate, because billing day changed
										BillingTablesUpdate.WriteLogFile("billing_dbg.log", "billing history done");
										
										synchronized(singlelock) {
											bBillingBusy = 0;
										}
									}
								}

								// The snapshots are updated whether or not a rebill ran, so the
								// same change is never handled twice.
								enable_billing0 = settings.enable_billing;
								bill_day0 = settings.bill_day;
							}
						}

						synchronized(singlelock) {
							bBillingBusy = 0;
						}
					}

					// Pending is cleared only once the queue is empty, and it is checked under the
					// same lock that requesters use when they enqueue.
					synchronized(singlelock) {
						if (billingTasks.size() <= 0)
							bBillingPending = 0;
					}
				}
				
				ntimer++;
				if (ntimer > 60)
					ntimer = 0;
			}
			catch (InterruptedException ie) {
				System.out.printf("Error: %s \r\n", ie.getMessage());
				ie.printStackTrace();
			}
		}
		
		synchronized(singlelock) {
			bThreadRunning = 0;
		}
	}
	
	static {
		// Runs when the class loads: the queue, flags, lock and worker object all exist before any
		// request method can run. The semaphore is still null until StartBillingThread is called.
		billingTasks = new ConcurrentLinkedQueue<BillingTask>();
		bBillingPending = 0;
		bBillingBusy = 0;
		bThreadRunning = 0;
		bKilling = 0;
		singlelock = new Object();
		BillingThread = new BillingHistory();
	}
}
