/*
 * Keeps the single shared syslog destination and maps event ids to syslog severity and facility
 * codes. The device syslog flag is read from LogInfo on first use and then cached as "ENABLE" or
 * "DISABLE". setSyslogServer copies values into the shared SyslogServerInfo, so references already
 * obtained from getSyslogServer see the change. The numeric codes follow the syslog standard
 * (severity 1 alert, 2 critical, 4 warning, 6 informational; facility 2 mail, 3 daemon, 4 auth,
 * 16–20 local0–local4).
 */
package jcc.loglib;

import java.util.HashMap;
import java.util.Map;

public class SyslogClient
{
    /**
     * Default destination is active on port 514 until setSyslogServer copies other values in.
     */
    private static SyslogServerInfo syslog_serverinfo = new SyslogServerInfo(true, "127.0.0.1", 514, 0, 3, 0, 0);

    private static Map SyslogFac_Map = new HashMap();
    private static Map SyslogPri_Map = new HashMap();

    private static String devicesyslog_flag="";

    public static String GetDeviceSyslogFlag()
    {
        synchronized(devicesyslog_flag)
        {
            // An empty string means "not resolved yet", so passing "" to SetDeviceSyslogFlag makes
            // the next call read LogInfo again.
            if(devicesyslog_flag.length()==0)
            {
                if(LogInfo.getDeviceSyslogFlag())
                {
                    devicesyslog_flag="ENABLE";
                }
                else
                    devicesyslog_flag="DISABLE";
            }
        }
        return devicesyslog_flag;
    }

    public static synchronized void SetDeviceSyslogFlag(String m_flag)
    {
        synchronized(devicesyslog_flag)
        {
            devicesyslog_flag = m_flag;
        }
    }

    private SyslogClient()
    {

    }

    /**
     * Copies field by field instead of swapping the instance. Because getSysloghost returns "" for
     * an inactive source, an inactive source copies an empty host. A null argument throws
     * NullPointerException.
     */
    public static synchronized void setSyslogServer(SyslogServerInfo serverinfo)
    {
        syslog_serverinfo.setActivationflag(serverinfo.getActivationflag());
        syslog_serverinfo.setSysloghost(serverinfo.getSysloghost());
        syslog_serverinfo.setSyslogport(serverinfo.getSyslogport());
        syslog_serverinfo.setSysloglanguage(serverinfo.getSysloglanguage());
        syslog_serverinfo.setSyslogtype(serverinfo.getSyslogtype());
        syslog_serverinfo.setSyslogprotocol(serverinfo.getSyslogprotocol());
        syslog_serverinfo.setSyslogSSL(serverinfo.getSyslogSSL());
    }

    public static SyslogServerInfo getSyslogServer()
    {
        return syslog_serverinfo;
    }

    /**
     * The first two characters of the id pick a category, then specific ids raise the level. An id
     * shorter than two characters throws StringIndexOutOfBoundsException. Unmatched ids and
     * unknown categories give 6.
     */
    static int getSeverity(String eid)
    {
        String category=eid.substring(0,2);
        if(category.equals("01"))
        {//system
            if(eid.equals(LogInfo.EVENT_SYSTEM_LOSTCONN)||eid.equals(LogInfo.EVENT_SYSTEM_SERVNOTCOMP))
            {
                return 2;
            }
            else if(eid.equals(LogInfo.EVENT_SYSTEM_SSLICVIOLATION)||eid.equals(LogInfo.EVENT_SYSTEM_MSLICVIOLATION)||eid.equals(LogInfo.EVENT_SYSTEM_SERVPORTCONFLICT))
            {
                return 1;
            }
            else if(eid.equals(LogInfo.EVENT_SYSTEM_SEND_EMAIL_TIMEOUT)||eid.equals(LogInfo.EVENT_SYSTEM_SEND_EMAIL_FAIL))
            {
                return 4;
            }
            else
            {
                return 6;
            }
        }
        else if(category.equals("02"))
        {//Authentication
            if(eid.equals(LogInfo.EVENT_AUTH_USRLOCK))
            {
                return 2;
            }
            else if(eid.equals(LogInfo.EVENT_AUTH_USRLOGINFAIL))
            {
                return 4;
            }
            else
            {
                return 6;
            }
        }
        else if(category.equals("03"))
        {//user
            if(eid.equals(LogInfo.EVENT_USER_CHGUSERTYPE))
            {
                return 4;
            }
            else
            {
                return 6;
            }
        }
        else if(category.equals("04"))
        {
            return 6;
        }
        else if(category.equals("05"))
        {//task
            if(eid.equals(LogInfo.EVENT_SYSTASK_STARTTASKFAIL)||eid.equals(LogInfo.EVENT_SYSTASK_COMTASKFAIL)||eid.equals(LogInfo.EVENT_SYSTASK_COMTASKPARTIAL)||eid.equals(LogInfo.EVENT_SYSTASK_UPGFWFAIL)||
                    eid.equals(LogInfo.EVENT_SYSTASK_BAKCFGFAIL)||eid.equals(LogInfo.EVENT_SYSTASK_POWCFAIL)||eid.equals(LogInfo.EVENT_SYSTASK_EXPLOGFAIL))
            {
                return 4;
            }
            else if(eid.equals(LogInfo.EVENT_SYSTASK_BAKDATAFAIL)||eid.equals(LogInfo.EVENT_SYSTASK_REPLIDATAFAIL))
            {
                return 2;
            }
            else
            {
                return 6;
            }
        }
        else if(category.equals("06"))
        {
            return 6;
        }
        else if(category.equals("07"))
        {
            // Category 07 compares literal ids: "0720001" gives 4, "0710002" gives 2, others 6.
            if(eid.equals("0730000"))
                return 6;
            else if(eid.equals("0720001"))
                return 4;
            else if(eid.equals("0710002"))
                return 2;
            else
                return 6;
        }
        else
        {
            return 6;
        }
    }

    /**
     * The category picks the facility. Email timeout/fail events get 2 (mail), other 01 events get
     * 3, 02 gets 4, and 03 to 07 map to 16 to 20 in order. For example, "0512345" gives 18.
     * Unknown categories fall back to 3.
     */
    static int getFacility(String eid)
    {
        String category=eid.substring(0,2);
        if(category.equals("01"))
        {//system
            if(eid.equals(LogInfo.EVENT_SYSTEM_SEND_EMAIL_TIMEOUT)||eid.equals(LogInfo.EVENT_SYSTEM_SEND_EMAIL_FAIL))
                return 2;
            else
                return 3;
        }
        else if(category.equals("02"))//Authentication
        {
            return 4;
        }
        else if(category.equals("03"))//user
        {
            return 16;
        }
        else if(category.equals("04"))
        {
            return 17;
        }
        else if(category.equals("05"))//task
        {
            return 18;
        }
        else if(category.equals("06"))
        {
            return 19;
        }
        else if(category.equals("07"))
        {
            return 20;
        }
        else
        {
            return 3;
        }
    }

}
