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
        SnmpManagerInfo info = listener.getSnmpManagerInfo();
        this.mnginfo = info;
        if (!runningflag) {
            if (mnginfo.trapRcvEnable == 1) {
                runningflag = true;
            }
        }
        return 0;
    }

    /**
     * 停止客户端程序
     *
     */
    public void stop() {
        if (runningflag) {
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
        runningflag = true;
        return 0;
    }

    /**
     * 更新配置
     */
    public void updateManagerSettings() {
        SnmpManagerInfo info = listener.getSnmpManagerInfo();
        this.mnginfo = info;
        if (mnginfo.trapRcvEnable == 1) {
            restart();
        } else {
            stop();
        }
    }
}
