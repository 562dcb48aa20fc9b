/*
 * Stores and reports device access sessions kept in the accessdetail table, and builds test data
 * for them. Each AccessDetail instance serves both as a record to insert through SaveDB and as a
 * filter for GetUsageDetail or GetUserUsage, where its name, type and times narrow the query.
 * Times are written and compared as "yyyy-MM-dd HH:mm:ss" text in GMT. SaveDB stores period in
 * seconds, but both report methods first rewrite period on every row as whole minutes and then
 * price or sum those minutes. The generators fill one reused record and call SaveDB once per
 * generated session.
 */
package jcc.loglib.billing;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class AccessDetail {

  /**
   * Access type codes are stored as integers in the access_type column; the report methods price
   * or sum only the KVM and serial codes.
   */
  public static final int ACCESS_TYPE_UNKNOWN = 0;
  public static final int ACCESS_TYPE_WEB = 1;
  public static final int ACCESS_TYPE_VIEWER = 2;
  public static final int ACCESS_TYPE_KVM = 3;
  public static final int ACCESS_TYPE_SERIAL = 4;
  
  
  public String user_name;
  public String user_token;
  public String user_ip;
  public String device_model;
  public String device_id;
  public String access_port;
  public String ccserver_id;
  public int access_type;
  /**
   * When set, tStart and tEnd take priority over access_start and access_end in SaveDB; the
   * strings are used only when the matching Date is null.
   */
  public Date tStart;
  public Date tEnd;
  public String access_start;
  public String access_end;
  
  
  /**
   * Holds seconds when a record is built for SaveDB, but whole minutes, rounded up, in records
   * returned by GetUsageDetail.
   */
  public int period;
  /**
   * Filled only by GetUsageDetail, as the per-minute rate times period.
   */
  public double charge;
  
  /**
   * Holds minutes summed per user by GetUserUsage; reset leaves these two fields alone, so a new
   * record keeps their default of zero.
   */
  public double usage_kvm;
  public double usage_serial;
  
  public AccessDetail(){
    reset();
  }
  /**
   * Strings start empty rather than null, which the trailing-comma checks in SaveDB rely on; the
   * Date fields start null, so SaveDB falls back to the string times and the report methods drop
   * their time filters.
   */
  private void reset(){
    user_name = "";
    user_token = "";
    user_ip = "";
    device_model = "";
    device_id = "";
    access_port = "";
    ccserver_id = "";
    access_type = ACCESS_TYPE_UNKNOWN;
    access_start = "";
    access_end = "";
    tStart = null;
    tEnd = null;    
    period = 0;
    charge = 0.0;
  }
  
  /**
   * Wipes the billing tables, then loads the four fixed test users, each with 1000 sessions spaced
   * up to three hours apart and lasting up to an hour.
   */
  public static void Test(){
    ClearDetailHistoryTables();
    SaveTestRecords(1000, 3600*3, 3600, 2013, 4, 1, 12, 12, 12);
  }

  /**
   * Deletes every row of billinfo, accessdetail and billinghistory in one batch; it does nothing
   * when the pool yields no connection, and it prints any failure instead of throwing.
   */
  public static void ClearDetailHistoryTables(){
    DBConn conn = null;
    Statement st = null;
    ResultSet rs = null;

    try{
      conn = DBConnPool.getConnection();
      if (conn == null) return;
      st = conn.createStatement();
      st.clearBatch();
      
      String query;
      query = "delete from billinfo";
      st.addBatch(query);
      query = "delete from accessdetail";
      st.addBatch(query);
      query = "delete from billinghistory";      
      st.addBatch(query);
      
      st.executeBatch();
      st.close();
      conn.close();
    }
    catch(Exception e){
      e.printStackTrace();
      if (rs != null )
        try{rs.close();} catch(Exception e2){}
      if (st != null )
        try{st.close();} catch(Exception e2){}
      if (conn != null )
        try{conn.close();} catch(Exception e2){}
    }
    
  }
  
  /**
   * Parses both dates as yyyy-MM-dd in the JVM default time zone and returns 0 if either fails.
   * For each billing user with a non-null name and calendar, it generates sessions only when the
   * end date is later than the start, and it returns the total number of rows saved.
   */
  public static long GenerateTestData(String tStartDate, String tEndDate, int maxAccessNumberPerDay, int maxDurationInSeconds){
    long size = 0;
    String user_name = "", user_token = "";
    AccessDetail record = null;
    
    Calendar start = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
    Calendar end = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
    Date tS, tE;

    try {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      tS = df.parse(tStartDate);
      tE = df.parse(tEndDate);
      start.setTime(tS);
      end.setTime(tE);
    } 
    catch (Exception e) {
      return size;
    } 
    
    Map<String, Calendar> name_list = BillingHistory.GetAllBillingUsers();
    for (Map.Entry<String, Calendar> entry : name_list.entrySet()) {
      user_name = entry.getKey();
      if (user_name == null) continue;
      
      Calendar tStart = entry.getValue();
      // Every user shares the same start and end calendars; GenerateUserData clones the end and
      // only reads the start, so neither changes between users.
      if((tStart != null) && (end.after(start))){ 
        size += GenerateUserData(user_name, start, end, maxAccessNumberPerDay, maxDurationInSeconds);
      }     

    }

    return size;
  }

  /**
   * Picks each character uniformly from the 62 digits and letters, using a new Random on each
   * call; a length of zero or less gives an empty string.
   */
  public static String GetRandomString(int length) {
    char[] data = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    StringBuilder sb = new StringBuilder();
    Random r = new Random();
    for (int i = 0; i < length; i++) {
      char c = data[r.nextInt(data.length)];
      sb.append(c);
    }
    return sb.toString();
  }
  
  /**
   * Fills one reused record with a fixed IP, model and port, then saves randomly timed sessions.
   * It walks backwards from the end time, or from now when the end is later, until a session would
   * start before tStart, and returns how many rows were saved.
   */
  public static long GenerateUserData(String user_name, Calendar tStart, Calendar tEnd, int maxAccessNumberPerDay, int maxDurationInSeconds){
    long size = 0;
    AccessDetail record = new AccessDetail();
    record.user_name = user_name;
    record.user_ip = "10.0.90.88";
    record.device_model = "KN4140";
    record.access_port = "1";
    record.access_type = ACCESS_TYPE_UNKNOWN;
    record.tStart = new Date();
    record.tEnd = new Date();
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    record.access_start = fmt.format(record.tStart);
    record.access_end = fmt.format(record.tEnd);
    record.period = 0;
    record.charge = 0;
    // Spreads the day's idle time over the accesses: with 10 accesses of at most 3600 s, gap =
    // (86400 - 36000) / 10 = 5040 s. When the accesses could fill the day, the result is zero or
    // below and is replaced by 30. A maxAccessNumberPerDay of zero throws ArithmeticException
    // here.
    int gap = (86400 - maxAccessNumberPerDay*maxDurationInSeconds)/maxAccessNumberPerDay;
    if(gap<=0) gap = 30;    
    Calendar tS = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
    Calendar t = (Calendar) tEnd.clone();
    if(t.after(tS)) t = tS;
    int count_per_day = 0;
    int cur_day = t.get(Calendar.DAY_OF_MONTH);
    Random r = new Random();
    // walk backwards in time from the end date, only web/KVM/serial accesses are stored
    while(true){
      // nextInt(6) gives 0 to 5, and % 5 folds 5 onto 0, so unknown is drawn twice as often as
      // each other type; unknown and viewer draws save nothing and leave t unchanged, so the loop
      // simply draws again.
      record.access_type = (r.nextInt(6))%5;
      if((record.access_type == ACCESS_TYPE_WEB) || (record.access_type == ACCESS_TYPE_KVM) || (record.access_type == ACCESS_TYPE_SERIAL)){
        record.user_token = GetRandomString(16);
        record.device_id = GetRandomString(16);
        record.ccserver_id = GetRandomString(8);
        
        record.tEnd = t.getTime();
        int duration = (int) (Math.random()*maxDurationInSeconds);
        // The session ends at the current t and starts up to maxDurationInSeconds earlier; the
        // loop stops as soon as that start would fall before tStart, so the final partial session
        // is never saved.
        t.add(Calendar.SECOND, -duration);
        
        if(t.before(tStart)) break;
        
        record.tStart = t.getTime();
        // Sessions beyond the daily cap still move t backwards but are not saved.
        if(count_per_day<maxAccessNumberPerDay){
          SaveDB(record);
          size++;
        }
        count_per_day++;
        
        // Sessions are at least 100 s apart, so each web, KVM or serial draw moves t back by at
        // least 100 s and the walk always reaches tStart.
        int interval = 100 + (int) (Math.random()*gap);
        t.add(Calendar.SECOND, -interval);
          
        // The daily counter resets when t crosses into another day of the month in GMT.
        if(cur_day != t.get(Calendar.DAY_OF_MONTH)){
          cur_day = t.get(Calendar.DAY_OF_MONTH);
          count_per_day = 0;
        }
        
      }
 
    }

    return size;
  }
  
  /**
   * Saves a fixed batch for four users whose types alternate KVM, serial, KVM, serial. Each
   * positive argument overrides the matching default for all four users (session count, largest
   * gap in seconds, largest duration in seconds), while zero or a negative value keeps the
   * defaults.
   */
  public static void SaveTestRecords(int numPerDay, int maxTimeDiff, int maxDuration, int year, int month, int day, int hour, int min, int sec){
    ArrayList<String> user_name_list = new ArrayList<String>(Arrays.asList("UserA", "UserB", "UserC", "UserD"));
    int type_list[] = {AccessDetail.ACCESS_TYPE_KVM, AccessDetail.ACCESS_TYPE_SERIAL, AccessDetail.ACCESS_TYPE_KVM, AccessDetail.ACCESS_TYPE_SERIAL};
    int num_list[] = {3, 4, 5, 6};
    int diff_t_list[] = {60, 60, 60, 60};
    int duration_list[] = {600, 600, 600, 600};
    AccessDetail record = new AccessDetail();
    record.user_name = "1";
    record.user_token = "1111111";
    record.user_ip = "10.0.90.70";
    record.device_model = "KN4140";
    record.device_id = "ACB012345678";
    record.access_port = "1";
    record.ccserver_id = "server1";
    record.access_type = ACCESS_TYPE_UNKNOWN;
    record.tStart = new Date();
    record.tEnd = new Date();
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    record.access_start = fmt.format(record.tStart);
    record.access_end = fmt.format(record.tEnd);
    record.period = 0;
    record.charge = 0;
    
    if(numPerDay > 0)
      for(int i=0;i<num_list.length;i++){
        num_list[i] = numPerDay;
      }
    if(maxTimeDiff > 0)
      for(int i=0;i<diff_t_list.length;i++){
        diff_t_list[i] = maxTimeDiff;
      }
    if(maxDuration > 0)
    for(int i=0;i<duration_list.length;i++){
      duration_list[i] = maxDuration;
    }
    
    for(int i=0;i<user_name_list.size();i++){
      record.user_name = user_name_list.get(i);
      Calendar t = (Calendar) Calendar.getInstance(TimeZone.getTimeZone("GMT")).clone();
      // Calendar months are 0-based, hence month-1; every user starts from the same instant and
      // walks backwards.
      t.set(year, month-1, day, hour, min, sec);
      for(int j=0;j<num_list[i];j++){
        record.access_type = type_list[i];      
        record.tEnd = t.getTime();
        // Duration and gap can both be 0 here, so sessions may have zero length and touch each
        // other.
        int duration =(int) (Math.random()*duration_list[i]);
        
        t.add(Calendar.SECOND, -duration);
        record.tStart = t.getTime();
        
        // SaveDB reads the record's fields at the moment of the call, so reusing one record for
        // every row works.
        SaveDB(record);
        
        int interval =(int) (Math.random()*diff_t_list[i]);
        t.add(Calendar.SECOND, -interval);
      }
    }
    
  }
  
  /**
   * Runs a usage-detail query for one user's serial sessions over a fixed window and discards the
   * result; if parsing fails, the times stay null and the time filters are dropped.
   */
  public static void ReportTest(){
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    
    AccessDetail record = new AccessDetail();
    record.user_name = "Administrator";
    record.access_type = AccessDetail.ACCESS_TYPE_SERIAL;
    try{
      record.tStart = fmt.parse("2013-03-26 09:36:59");
      record.tEnd = fmt.parse("2013-03-26 09:48:00");
    }
    catch(Exception e){
      
    }
    GetUsageDetail(record);
    
  }
  
  /**
   * A freshly reset record sets no filters, so this sums KVM and serial minutes for every user and
   * discards the result.
   */
  public static void SummaryTest(){
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    
    AccessDetail record = new AccessDetail();
    AccessDetail.GetUserUsage(record);
  }  
  
  // doubles single quotes so the value can be placed inside a SQL string literal
  private static String EscapeSql(String value){
    if(value == null) return null;
    return value.replace("'", "''");
  }
  
  /**
   * Inserts one row into accessdetail and returns true only after the insert runs; a null record
   * or a null user name gives false. When either time string is null or empty, it returns true
   * without inserting. The method is synchronized on the class, like both report methods.
   */
  public static synchronized boolean SaveDB(AccessDetail record){
    Boolean result = false;
    
    if(record == null) return false;
    if(record.user_name == null) return false;
    
    if( (record.access_start == null) || (record.access_end == null) 
        || (record.access_start == "") || (record.access_end == ""))
      return true;
    
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));

    // A '/' between date parts becomes '-', so text in yyyy/MM/dd HH:mm:ss form turns into the
    // yyyy-MM-dd HH:mm:ss form that the parser expects.
    String tStart = record.access_start.replace('/', '-');
    String tEnd = record.access_end.replace('/', '-');

    SimpleDateFormat fmt2;
    fmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    fmt2.setTimeZone(TimeZone.getTimeZone("GMT"));
    Date tNow = new Date();
    String str_tNow = fmt2.format(tNow);
    
    if(record.tStart != null){
      tStart = fmt2.format(record.tStart);
    }
    if(record.tEnd != null){
      tEnd = fmt2.format(record.tEnd);
    }
    
    Date d1;
    Date d2;
    long period = 0;
    // period is the span in whole seconds: a start of 10:00:00 and an end of 10:01:30 give 90. If
    // either text fails to parse, period stays 0 and the text is still inserted as is.
    try {
        d1 = fmt.parse(tStart);
        d2 = fmt.parse(tEnd);

        long diff = d2.getTime() - d1.getTime();   
        period = diff / 1000;   
    } 
    catch (ParseException e) {
        e.printStackTrace();
    }
    
    String bill_from = "", bill_end = "";
    DBConn conn = null;
    Statement st = null;
    String user_ip = record.user_ip;
    String device_model = record.device_model;
    String device_id = record.device_id;
    String access_port = record.access_port;
    // strip a trailing comma
    if( (!device_model.isEmpty()) && (device_model.substring(device_model.length()-1).equalsIgnoreCase(",")) )
      device_model = device_model.substring(0, device_model.length()-1);    
    if( (!device_id.isEmpty()) && (device_id.substring(device_id.length()-1).equalsIgnoreCase(",")) )
      device_id = device_id.substring(0, device_id.length()-1);    
    if( (!access_port.isEmpty()) && (access_port.substring(access_port.length()-1).equalsIgnoreCase(",")) )
      access_port = access_port.substring(0, access_port.length()-1);        

    try{
      conn = DBConnPool.getConnection();
      st = conn.createStatement();
  
      String query1 = " (user_name,user_token,access_type,access_start,access_end,user_ip,device_model,device_id,access_port,ccserver_id,period)";
      // Text values pass through EscapeSql, so it's becomes it''s; the two times are already
      // formatted and the type and period are numbers, so they go in unescaped.
      String query2 = " ('"+EscapeSql(record.user_name)+"'";
      query2 += ",'"+EscapeSql(record.user_token)+"'";
      query2 += ","+record.access_type;
      query2 += ",'"+tStart+"'";
      query2 += ",'"+tEnd+"'";
      query2 += ",'"+EscapeSql(user_ip)+"'";
      query2 += ",'"+EscapeSql(device_model)+"'";
      query2 += ",'"+EscapeSql(device_id)+"'";
      query2 += ",'"+EscapeSql(access_port)+"'";
      query2 += ",'"+EscapeSql(record.ccserver_id)+"'";
      query2 += ","+period;
      query2 += ")";
      
      String query = "";
      // The inner catch lets an insert failure still reach the closes below, and the method then
      // returns false.
      try{
        query = "insert into accessdetail "+query1+" values "+query2;
        st.clearBatch();
        st.addBatch(query);
    
        st.executeBatch();
        result = true;
      }
      catch(Exception e){
        e.printStackTrace();
      }    
      st.close();
      conn.close();
    }
    catch(Exception e){
      e.printStackTrace();

      // This path is reached when getting the connection or creating the statement fails; it
      // closes whatever was opened and returns false.
      if ( st != null )
        try{st.close();} catch(Exception e2){}
      if (conn != null )
        try{conn.close();} catch(Exception e2){}
    }

    return result;
  }
  
  
  /**
   * Returns the accessdetail rows matching the record's filters, each priced by type. A null
   * record, an empty name, an unknown type and null times each drop their filter, so any of these
   * can widen the result to every row. Returns null when the outer block fails.
   */
  public static synchronized ArrayList<AccessDetail> GetUsageDetail(AccessDetail record){
    BillingSettings settings = new BillingSettings();
    settings.RetrieveAll();
    
    String conditionQuery1 = "";
    String conditionQuery = "";
    
    DBConn conn = null;
    Statement st = null;
    ResultSet rs = null;
    SimpleDateFormat fmt2;

    fmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    fmt2.setTimeZone(TimeZone.getTimeZone("GMT"));
    Date tNow = new Date();
    String str_tNow = fmt2.format(tNow);
    
    try{
      ArrayList<AccessDetail> list = new ArrayList<AccessDetail>();

      // Each filter is prefixed by and only when one already exists, so any subset of filters
      // yields valid SQL; the name is matched ignoring case.
      if ((record != null) && (record.user_name != null) && (record.user_name != "")) {
        if(!conditionQuery.isEmpty()) conditionQuery += " and ";
        conditionQuery += "(lower(user_name)=lower('"+EscapeSql(record.user_name)+"'))";
      }          
      if ((record != null) && (record.access_type != AccessDetail.ACCESS_TYPE_UNKNOWN)) {
        if (!conditionQuery.isEmpty()) conditionQuery += " and ";
        conditionQuery += "(access_type="+record.access_type+")";
      }
      // Together these keep only sessions wholly inside the window: both the start and the end
      // must lie within it.
      if ((record != null) && (record.tStart != null)) {
        String tStart = fmt2.format(record.tStart);
        if(!conditionQuery.isEmpty()) conditionQuery += " and ";
        conditionQuery += "(access_start>='"+tStart+"')";
      }
      if ((record != null) && (record.tEnd != null)) {
        String tEnd = fmt2.format(record.tEnd);
        if (!conditionQuery.isEmpty()) conditionQuery += " and ";
        conditionQuery += "(access_end<='"+tEnd+"')";
      }
      
      String queryStr0 = "select * from accessdetail ";
      if (!conditionQuery.isEmpty()) queryStr0 += "where "+conditionQuery;  

      conn = DBConnPool.getConnection();
      st = conn.createStatement();
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        
      // Errors inside this block are swallowed, so the closes below still run.
      try{
        // recompute period as whole minutes, rounded up
        String queryupdateperiod = "update accessdetail set period=(59+{fn timestampdiff(SQL_TSI_SECOND, access_start, access_end)})/60";
        // Integer division rounds up: 61 s gives (59+61)/60 = 2, 60 s gives 1 and 0 s gives 0. The
        // update rewrites every row, not only the filtered ones, and replaces the seconds that
        // SaveDB stored.
        st.clearBatch();
        st.addBatch(queryupdateperiod);
        st.executeBatch();
        
        rs = st.executeQuery(queryStr0);
        while (rs.next()) {
          AccessDetail aux = new AccessDetail();
          aux.user_name = rs.getString("user_name");
          aux.access_type = rs.getInt("access_type");
          aux.tStart = rs.getTimestamp("access_start");
          aux.tEnd = rs.getTimestamp("access_end");
          aux.period = rs.getInt("period");
          aux.charge = 0.0;
                
          // Charge is the per-minute rate times minutes, so a rate of 0.5 over 12 minutes gives
          // 6.0; web and other types keep a charge of 0.
          if(aux.access_type == AccessDetail.ACCESS_TYPE_KVM)
            aux.charge += settings.rate_kvm * aux.period;

          if(aux.access_type == AccessDetail.ACCESS_TYPE_SERIAL)
            aux.charge += settings.rate_serial * aux.period;
          
          list.add(aux);
        }
      }    
      catch(Exception e){
      }    

      rs.close();
      st.close();
      conn.close();
      
      return list;
    }
    catch(Exception e){
      e.printStackTrace();
      if (rs != null )
        try{rs.close();} catch(Exception e2){}
      if (st != null )
        try{st.close();} catch(Exception e2){}
      if (conn != null )
        try{conn.close();} catch(Exception e2){}
    }    

    return null;
  }  

  /**
   * Sums KVM and serial minutes per user, filtering by name (ignoring case) and time window as
   * GetUsageDetail does, but ignoring the record's access_type. Each entry holds user_name with
   * usage_kvm and usage_serial, and a user with only one kind of use keeps 0 for the other.
   * Returns null if the outer block fails.
   */
  public static synchronized ArrayList<AccessDetail> GetUserUsage(AccessDetail record){
      BillingSettings settings = new BillingSettings();
      settings.RetrieveAll();
      
      String conditionQuery1 = "";
      String conditionQuery = "";
      
      DBConn conn = null;
      Statement st = null;
      ResultSet rs = null;
      
      try{
        ArrayList<AccessDetail> list = new ArrayList<AccessDetail>();
        
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
  
        if ((record != null) && (record.user_name != null) && (record.user_name != "")) {
          if(!conditionQuery.isEmpty()) conditionQuery += " and ";
          conditionQuery += "(lower(user_name)=lower('"+EscapeSql(record.user_name)+"'))";
        }          
        if ((record != null) && (record.tStart != null)) {
          String tStart = fmt.format(record.tStart);
          if(!conditionQuery.isEmpty()) conditionQuery += " and ";
          conditionQuery += "(access_start>='"+tStart+"')";
        }
        if ((record != null) && (record.tEnd != null)) {
          String tEnd = fmt.format(record.tEnd);
          if(!conditionQuery.isEmpty()) conditionQuery += " and ";
          conditionQuery += "(access_end<='"+tEnd+"')";
        }
        
        // The trailing and is always added so the type condition can follow directly; with no
        // filters, the where clause holds only the type test.
        if(!conditionQuery.isEmpty()) conditionQuery += " and ";

        String queryStr0 = "select user_name, sum(period) as usage from accessdetail ";
        String queryStr = " group by user_name";
  
        conn = DBConnPool.getConnection();
        st = conn.createStatement();
          
        try{
          // Runs the same minute rounding as GetUsageDetail, so sums count whole minutes per
          // session: sessions of 61 s and 30 s add 2 + 1 = 3.
          String queryupdateperiod = "update accessdetail set period=(59+{fn timestampdiff(SQL_TSI_SECOND, access_start, access_end)})/60";
          st.clearBatch();
          st.addBatch(queryupdateperiod);
          st.executeBatch();
            
            
          // KVM totals are read first and create one entry per user.
          rs = st.executeQuery(queryStr0+" where "+conditionQuery+"(access_type="+AccessDetail.ACCESS_TYPE_KVM+")"+queryStr);
          while (rs.next()) {
            AccessDetail aux = new AccessDetail();
            aux.user_name = rs.getString("user_name");
            aux.usage_kvm = Double.parseDouble(rs.getString("usage"));
            
            list.add(aux);
          }
          rs.close();
          
          // Serial totals are merged into the entry whose name matches ignoring case, or else
          // appended, so a user with only serial use still appears once.
          rs = st.executeQuery(queryStr0+" where "+conditionQuery+"(access_type="+AccessDetail.ACCESS_TYPE_SERIAL+")"+queryStr);
          while (rs.next()) {
            Boolean f = false;
            for(int i=0;i<list.size();i++){
              String u_name = rs.getString("user_name");
              double usage = Double.parseDouble(rs.getString("usage"));
              if(list.get(i).user_name.equalsIgnoreCase(u_name)){
                list.get(i).usage_serial = usage;
                f = true;
                break;
              }              
            }
            if(!f){
              AccessDetail aux = new AccessDetail();
              aux.user_name = rs.getString("user_name");
              aux.usage_serial = Double.parseDouble(rs.getString("usage"));
              
              list.add(aux);                            
            }
          }
          
          rs.close();          
        }    
        catch(Exception e){
        }    
  
        st.close();
        conn.close();
        
        return list;
      }
      catch(Exception e){
        e.printStackTrace();
        if (rs != null )
          try{rs.close();} catch(Exception e2){}
        if (st != null )
          try{st.close();} catch(Exception e2){}
        if (conn != null )
          try{conn.close();} catch(Exception e2){}
      }    
  
      return null;
    }
}
