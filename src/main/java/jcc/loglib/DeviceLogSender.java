/*
 * A background thread that drains DeviceLogManager's queue and writes each DeviceLogCell as a row
 * of the Devicelog table, then may forward the event text to the syslog queue. The constructor
 * starts the thread, and run loops without end, calling putinDB for each record it receives. One
 * JDBC connection is kept in m_conn across calls; it is opened from JdbcUrl when absent or closed,
 * and dropped after any failure.
 */
package jcc.loglib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jcc.loglib.syslog.SyslogEntity;
import jcc.loglib.syslog.SyslogManager;
import jcc.loglib.utility.JdbcUrl;

public class DeviceLogSender extends Thread {
    DeviceLogManager m_manager;
    Connection m_conn = null;
    JdbcUrl JUrl = new JdbcUrl();

    DeviceLogSender(DeviceLogManager manager) {
        m_manager = manager;
        // Wraps this Runnable in a new Thread, so run executes there as soon as the manager builds
        // the sender.
        new Thread(this).start();
    }
    
    public void run()
    {
        DeviceLogCell info = null;
        while(true){
            try{
                info = (DeviceLogCell)m_manager.getFromQ();
                if(info != null)
                {
                    putinDB(info);
                }
            }catch(Exception _ex){
            _ex.printStackTrace();
            _ex.getMessage();
            }
        }        
    }
    
    /**
     * Cycles 1..9999, then resets to 0, forming the last four digits of each row id.
     */
    int m_count = 0;

    public void putinDB(DeviceLogCell info) {
        // four-digit counter appended to the current time to build the row id
        if (m_count < 9999) {
            m_count++;
        } else {
            // On wrap-around, sleeps 2 ms so that currentTimeMillis moves on before counter values
            // repeat.
            m_count = 0;
            try {
                Thread.sleep(2);
            } catch (Exception e) {
            }
        }
        String countString = String.valueOf(m_count);

        // Left-pads the counter to four digits; for example, 42 becomes "0042" and 0 becomes
        // "0000".
        switch (countString.length()) {
            case 1: {
                countString = "000" + countString;
                break;
            }
            case 2: {
                countString = "00" + countString;
                break;
            }
            case 3: {
                countString = "0" + countString;
                break;
            }
            default:
                break;
        }

        int flag = -1;
        String event = "";
        PreparedStatement st = null;

        int res = 0;
        boolean b = true;
        if (b == true) {
            flag = 1;
        } else {
            return;
        }

        // Records with a null or empty root are dropped with no insert and no syslog.
        if (info.mroot == null || info.mroot.equals("")) {
            return;
        }

        if (info.mportid != null && info.mbody != null && info.mbody.length >= 1) {



            boolean fresh = true;
            try {
                // a UTF-16LE byte order mark selects the little-endian decoding
                if ((info.mbody[0] == (byte) 0xFF) && (info.mbody[1] == (byte) 0xFE)) {
                    event = new String(info.mbody, "UnicodeLittle");
                } else {
                    event = new String(info.mbody);
                }
                try {
                    // fresh records whether this attempt opened a new connection; the failure path
                    // uses it to decide on a retry.
                    fresh = m_conn == null || m_conn.isClosed();
                    if (fresh) {
                        m_conn = DriverManager.getConnection(JUrl.getJdbcUrl(), JUrl.getUserName(), JUrl.getPassWord());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // No column list is given, so the values must follow the table's column order: id
                // (milliseconds followed by the four counter digits), root, port, timestamp,
                // device time, event, literal 0, empty string, device IP.
                String sql = "insert into Devicelog values (";
                sql += System.currentTimeMillis() + countString;
                sql += ", ?";
                sql += ", ?";
                sql += ", ?";
                sql += ", ?";
                sql += ", ?";
                sql += ", 0";
                sql += ", ''";
                sql += ", ?";
                sql += ")";

                st = m_conn.prepareStatement(sql);
                st.setString(1, info.mroot);
                // The port is stored blank when it equals the root.
                if (info.mroot.equals(info.mportid)) {
                    st.setString(2, "");
                } else {
                    st.setString(2, info.mportid);
                }
                st.setString(3, info.getTimestamp());
                st.setString(4, String.valueOf(info.i_devicetime));
                st.setString(5, event);
                if (info.mdeviceip != null && info.mdeviceip.length() > 0) {
                    st.setString(6, info.mdeviceip);
                } else {
                    st.setString(6, "");
                }
                if (st.executeUpdate() > 0) {
                    res = 1;
                } else {
                    res = -1;
                }
                st.close();

            } catch (Exception e) {
                res = -1;
                try {
                    m_conn.close();
                } catch (Exception ex) {
                }
                m_conn = null;
                try {
                    st.close();
                } catch (Exception ex) {
                }
                if (!fresh) {
                    putinDB(info);
                    return;
                }
            }


            // Forwarding does not depend on the insert's result. It needs the syslog server to be
            // active and the device flag to equal "ENABLE" exactly, and queuing errors are
            // ignored.
            if (SyslogClient.getSyslogServer().getActivationflag() && 
                    SyslogClient.GetDeviceSyslogFlag().compareTo("ENABLE") == 0) 
            {
                //send syslog
                SyslogEntity syslogEntity = new SyslogEntity("", event, info.i_Facility, info.i_Severity);
                try {
                    SyslogManager.PutSyslogIntoQueue(syslogEntity);
                } catch (Exception ex) {
                }
            }
        }
    }
}
