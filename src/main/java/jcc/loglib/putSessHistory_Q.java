package jcc.loglib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One device session-history record waiting in the putSessHistory queue.
 */
public class putSessHistory_Q {
    String mroot;
    String mid;
    int mdevicetime;
    byte[] mdata;
    int mlen;
    long mtime;

    public putSessHistory_Q(String sKey, String seriousno, int sesstype, byte[] data, int dataLen, long starttime)
    {
        mroot = sKey;
        mid = seriousno;
        mdevicetime = sesstype;
        mdata = data;
        mlen = dataLen;
        mtime = starttime;
    }

    /** The record time as GMT "yyyy-MM-dd HH:mm:ss". */
    String getTimestamp()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(new Date(mtime));
    }
}
