/*
 * Singleton that controls the SNMP trap receiver with the same lifecycle as SnmpAgent. init stores
 * the listener, start launches Cc2kTrapReceiver when the settings enable it, and runningflag is
 * set only when that launch returns 0. updateManagerSettings rereads the settings and either
 * restarts or stops the receiver; SnmpAgent calls it after its own settings change.
 */
package jcc.manager;

import java.io.Serializable;

import jcc.manager.snmpmanager.Cc2kTrapReceiver;
import jcc.manager.snmpmanager.SnmpManagerInfo;

public class SnmpManager implements Serializable {

    /**
     * 主进程
     */
    private MainEventListener listener = null;
    /**
     * SNMP Trap客户服务器
     */
    private Cc2kTrapReceiver cc2ktrap;
    /**
     * 客户服务器启动标识
     */
    private boolean runningflag = false;
    /**
     * 数据缓存
     */
    private SnmpManagerInfo mnginfo;
    /**
     * 单例模式
     */
    private static SnmpManager snmpmanager = new SnmpManager();

    public static SnmpManager getInstance() {
        return snmpmanager;
    }

    public void init(MainEventListener listener) {
        this.listener = listener;
    }

    /**
     * 启动客户端程序
     */
    public int start() {
        // listener must have been set by init beforehand.
        SnmpManagerInfo info = listener.getSnmpManagerInfo();
        this.mnginfo = info;
        int ret = 0;
        if (!runningflag) {
            if (mnginfo.trapRcvEnable == 1) {
                ret = startReceiver();
            }
        }
        return ret;
    }

    /**
     * Starts the trap receiver with mnginfo; returns 0, or the receiver port when it is taken.
     */
    private int startReceiver() {
        cc2ktrap = Cc2kTrapReceiver.getInstance();
        cc2ktrap.initTrapReceiver(listener);
        int ret = cc2ktrap.startTrapReceiver(mnginfo);
        // A nonzero result leaves runningflag false, so stop will not call the receiver.
        runningflag = (ret == 0);
        return ret;
    }

    /**
     * 停止客户端程序
     *
     */
    public void stop() {
        if (runningflag) {
            cc2ktrap.stopTrapReceiver();
            runningflag = false;
        }
    }

    /**
     * 重新启动客户端程序
     */
    private int restart() {
        if (runningflag) {
            stop();
        }
        runningflag = false;
        // Unlike SnmpAgent.restart, this passes the start result back to the caller.
        return startReceiver();
    }

    /**
     * 更新配置
     */
    public void updateManagerSettings() {
        SnmpManagerInfo info = listener.getSnmpManagerInfo();
        this.mnginfo = info;
        // An enabled receiver is always restarted so changed settings apply.
        if (mnginfo.trapRcvEnable == 1) {
            restart();
        } else {
            stop();
        }
    }
}
