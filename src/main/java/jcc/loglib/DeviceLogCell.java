/*
 * Carries one device log record (root, port, device IP, device time, raw body bytes, facility and
 * severity codes, and a log time in milliseconds) for DeviceLogSender to insert, and formats that
 * time for the insert.
 */
package jcc.loglib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DeviceLogCell {
    private static final String strFormatter = new String("yyyy-MM-dd HH:mm:ss");
    String mroot = "";
    String mdeviceip = "";
    String mportid  = "";
    int i_devicetime = 0;
    byte[] mbody = null;
    int i_Facility = 0;
    int i_Severity = 0;
    long mlong = 0;

    public DeviceLogCell(String root, String portid, int devicetime, byte[] body, int i_Facility, int i_severity, long logtime, String deviceip)
    {
        mroot = root;
        mportid = portid;
        i_devicetime = devicetime;
        mbody = body;
        this.i_Facility = i_Facility;
        this.i_Severity = i_severity;
        mlong = logtime;
        mdeviceip = deviceip;
    }

    /**
     * Formats mlong as "yyyy-MM-dd HH:mm:ss" in GMT. The formatter's zone overrides the Calendar's
     * default zone, so the result is the same on every host, and 0 gives the epoch start.
     */
    String getTimestamp()
    {
        String timestamp = "";

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(mlong);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strFormatter);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        timestamp = simpleDateFormat.format(calendar.getTime());

        return(timestamp);

    }


}
