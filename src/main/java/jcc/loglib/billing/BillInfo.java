package jcc.loglib.billing;

import java.util.Date;

/**
 * Header of one bill. Rates are per minute and package-private. Construction leaves all dates
 * null, rates at zero, the memo empty and the currency USD.
 */
public class BillInfo {
  
  public Date bill_date;            // date of bill/invoice
  public Date bill_from;            // start date of this billing
  public Date bill_end;            // end date of this billing
  public Date bill_due;             // due date for payment
  double rate_web;                // rate for web access, per minute
  double rate_kvm;                // rate for KVM access, per minute
  double rate_serial;             // rate for serial access, per minute
  public String currency;         // currency for bill
  public String memo;             // memo about bill
  
  public BillInfo(){
    reset();
  }
  
  private void reset(){
    bill_date = null;
    bill_from = null;
    bill_end = null;
    bill_due = null;
    currency = "USD";
    rate_web = 0.0;
    rate_kvm = 0.0;
    rate_serial = 0.0;
    memo = "";
  }

}
