/*
 * Singleton that controls the SNMP agent. init stores the MainEventListener; start reads the agent
 * settings from it and launches Cc2kSnmpAgent when enabled, and runningflag records whether that
 * launch returned 0. The update methods push server and session tables or settings only while the
 * agent runs, so they do nothing once it has stopped. SessionManager calls updateSessionTable
 * after each login and logout. updateSnmpSettings restarts or stops the agent and then tells
 * SnmpManager to reload its own settings.
 */
package jcc.manager;

import java.io.Serializable;
import java.util.ArrayList;

import jcc.manager.snmpagent.Cc2kSnmpAgent;
import jcc.manager.snmpagent.SnmpAgentInfo;

public class SnmpAgent implements Serializable {

    /**
     * 主控进程
     */
    private MainEventListener listener = null;
    /**
     * 代理进程
     */
    private Cc2kSnmpAgent cc2kagent;
    /**
     * 代理启动标志
     */
    private boolean runningflag = false;
    /**
     * 数据缓存层
     */
    private SnmpAgentInfo agentinfo;
    private ArrayList<ExchangeServerInfo> serverlist;
    private ArrayList<Session> sessionlist;
    /**
     * 单例模式
     */
    private static SnmpAgent snmpagent = new SnmpAgent();

    public static SnmpAgent getInstance() {
        return snmpagent;
    }

    public void init(MainEventListener listener) {
        this.listener = listener;
    }

    /**
     * 启动代理程序
     */
    public int start() {
        // init must have been called first, since listener starts out null.
        SnmpAgentInfo info = listener.getSnmpAgentInfo(1);
        this.agentinfo = info;
        int ret = 0;
        // A running agent is left alone, and start returns 0 in that case.
        if (!runningflag) {
            if (agentinfo.agentEnable == 1) {
                ret = startAgent();
            }
        }

        return ret;
    }

    /**
     * Starts the agent with agentinfo; returns 0, or the agent port when it is taken.
     */
    private int startAgent() {
        cc2kagent = Cc2kSnmpAgent.getInstance();
        cc2kagent.initSnmpAgent(listener);
        int ret = cc2kagent.startSnmpAgent(agentinfo);
        // runningflag turns true only on a 0 result, so a failed start leaves the table updates
        // inert.
        runningflag = (ret == 0);
        return ret;
    }

    /**
     * 停止代理程序
     *
     */
    public void stop() {
        if (runningflag) {
            cc2kagent.stopSnmpAgent();
            runningflag = false;
        }
    }

    /**
     * 重新启动代理程序
     */
    private int restart() {
        if (runningflag) {
            stop();
        }
        runningflag = false;
        // The start result is not checked and restart always returns 0; the two table updates that
        // follow take effect only when the agent came up.
        startAgent();
        updateServerTable();
        updateSessionTable();

        return 0;
    }

    /**
     * 更新代理配置参数
     */
    public void updateSnmpSettings() {
        SnmpAgentInfo info = listener.getSnmpAgentInfo(1);
        this.agentinfo = info;
        // Enabled settings always restart the agent, even one already running, so the new settings
        // take effect.
        if (info.agentEnable == 1) {
            restart();
        } else {
            stop();
        }

        // 更新客户管理配置
        SnmpManager.getInstance().updateManagerSettings();
    }

    /**
     * 更新代理配置信息
     */
    public void updateServerSettings() {
        // Uses listener.getSnmpAgentInfo(0) rather than 1 and hands the settings to a running
        // agent without restarting it.
        this.agentinfo = listener.getSnmpAgentInfo(0);
        if (runningflag) {
            cc2kagent.updateSnmpAgent(agentinfo);
        }
    }

    /**
     * 更新代理表格信息
     */
    public void updateServerTable() {
        if (runningflag) {
            this.serverlist = listener.getServerList4SnmpAgent();
            cc2kagent.updateServerTable(serverlist);
        }
    }

    /**
     * 更新会话表格信息
     */
    public void updateSessionTable() {
        if (runningflag) {
            // The list is fetched fresh from the listener on every call and cached in sessionlist.
            this.sessionlist = listener.getSessionList4SnmpAgent();
            cc2kagent.updateSessionTable(sessionlist);
        }
    }

    /**
     * 发送SNMP Trap
     */
    public synchronized void sendv1Trap(String ip, int port, String community,
            int trapid, String message) {
        // Synchronized, so concurrent traps reach the agent one at a time; traps sent while the
        // agent is stopped are dropped without notice.
        if (runningflag) {
            cc2kagent.sendv1Trap(ip, port, community, trapid, message);
        }
    }
}
