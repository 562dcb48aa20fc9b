package jcc.loglib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jcc.auth.CBBase64;
import jcc.loglib.utility.JdbcUrl;

/**
 * Queue of device session-history records and the thread that writes them into SESSIONHISTORY.
 * The thread starts with the first getInstance().
 */
public class putSessHistory extends Thread {

    private static putSessHistory m_this;

    private List m_queue = Collections.synchronizedList(new LinkedList());

    private Connection m_conn = null;

    private JdbcUrl JUrl = new JdbcUrl();

    private int m_count = 0;

    public static synchronized putSessHistory getInstance() {
        if (m_this == null) {
            m_this = new putSessHistory();
            m_this.setDaemon(true);
            m_this.start();
        }
        return m_this;
    }

    public void addInfo(putSessHistory_Q info) {
        m_queue.add(info);
        synchronized (m_queue) {
            m_queue.notify();
        }
    }

    public void run() {
        while (true) {
            try {
                if (m_queue.isEmpty()) {
                    synchronized (m_queue) {
                        m_queue.wait(1000);
                    }
                }
                if (!m_queue.isEmpty())
                    putinDB((putSessHistory_Q) m_queue.remove(0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Inserts one record; the key is the current time in ms followed by a 6-digit counter.
     * Returns 1, or -1 when the record is incomplete or the insert fails.
     */
    int putinDB(putSessHistory_Q info) {
        if (info.mroot == null || info.mroot.equals("") || info.mdata == null || info.mdata.length < 1)
            return -1;
        m_count = (m_count + 1) % 1000000;
        PreparedStatement st = null;
        boolean fresh = false;
        try {
            fresh = m_conn == null || m_conn.isClosed();
            if (fresh)
                m_conn = DriverManager.getConnection(JUrl.getJdbcUrl(), JUrl.getUserName(), JUrl.getPassWord());
            st = m_conn.prepareStatement("insert into SESSIONHISTORY values (?, ?, ?, ?, ?, 'SN_SESSIONHISTORY', ?, ?, 0, '')");
            st.setLong(1, Long.parseLong(System.currentTimeMillis() + String.format("%06d", m_count)));
            st.setString(2, info.mroot);
            st.setString(3, info.mroot.equals(info.mid) ? "" : info.mid);
            st.setLong(4, info.mdevicetime);
            st.setString(5, info.getTimestamp());
            st.setLong(6, info.mlen);
            st.setString(7, CBBase64.binaryToString(info.mdata));
            return st.executeUpdate() > 0 ? 1 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (m_conn != null)
                    m_conn.close();
            } catch (Exception ce) {
            }
            m_conn = null;
            return fresh ? -1 : putinDB(info);
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {
            }
        }
    }
}
