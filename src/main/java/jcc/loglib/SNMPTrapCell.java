/*
 * Holds one SNMP trap record: severity, protocol type, source IP, identify string and message,
 * plus a numeric key built when the record is created. getTimestamp formats an epoch time as
 * yyyy-MM-dd HH:mm:ss in GMT. main prints 3600 random six-digit strings with their lengths.
 */
package jcc.loglib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang.RandomStringUtils;

public class SNMPTrapCell {
    private final static String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
    
    long mKey = 0;
    
    String mMessage = "";
    String mIP = "";
    int mSeverity = 0;
    int mProtocolType = 0;
    String mIdentify = "";
    
    public SNMPTrapCell (int severity, int iProtocolType, String ip, String identify, String message ) {
        mSeverity = severity;
        mProtocolType = iProtocolType;
        mIdentify = identify;
        mMessage = message;
        mIP = ip;
        // Appends six random decimal digits to the decimal string of the current milliseconds and
        // parses the result as a long; e.g. time 1000 with digits 004211 gives 1000004211.
        mKey = Long.valueOf(System.currentTimeMillis() +
        			RandomStringUtils.randomNumeric(6));
    }
    
    
    String getTimestamp (long time)
    {
        String str = "";
        Calendar today = Calendar.getInstance(TimeZone.getDefault());
        today.setTimeInMillis(time);
        SimpleDateFormat formatter = new SimpleDateFormat(strFormatter);
        // The formatter's GMT zone alone decides the output text; the default-zone Calendar only
        // carries the instant.
        formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        str = formatter.format( today.getTime() );

        return str;
    }
    
    public static void main(String[] args)
    {
        for(int i =0; i < 3600; i++)
        {
            String s = 	RandomStringUtils.randomNumeric(6);
            System.out.println("Nano time is :" + s  + " length is :" + s.length());
        }
    }
}
