/*
 * Holds one access session together with its billing figures as plain public fields; the
 * constructor resets every string to empty, numbers to zero, dates to null and currency to USD.
 */
package jcc.loglib.billing;

import java.util.Date;

public class BillRecord {
  
  public String user_name;
  public String user_token;
  public String user_ip;
  public String device_model;
  public String device_id;
  public String access_port;
  public String ccserver_id;
  public int access_type;
  public Date tStart;
  public Date tEnd;
  public int access_period;
  public double bill_charge;

  public Date bill_date;
  public double bill_rate;   
  public Date bill_from;       
  public Date bill_due;           
  public String currency;  
  
  public BillRecord(){
    reset();
  }
  
  private void reset(){
    user_name = "";
    user_token = "";
    user_ip = "";
    device_model = "";
    device_id = "";
    access_port = "";
    ccserver_id = "";
    // Resets to 0, the value AccessDetail uses for an unknown access type.
    access_type = 0;
    tStart = null;
    tEnd = null;
    access_period = 0;
    bill_charge = 0.0;
    bill_rate = 0.0;
    bill_date = null;
    bill_from = null;       
    bill_due = null;
    currency = "USD";  
  }

}
