/*
 * Mutable settings for one syslog destination: active flag, host, port, language, type, protocol
 * and SSL value. The constructor sets all seven, and each has a getter and setter. Only the host
 * getter depends on another field, the active flag.
 */
package jcc.loglib;

public class SyslogServerInfo
{
    private boolean activation_flag = false;
    private String syslog_server = "";
    private int syslog_type,syslog_port,syslog_language, syslog_protocol;
    private int syslog_ssl = 0;

    public SyslogServerInfo(boolean activation_flag, String sysloghost, int syslogport, int language, int type, int protocol, int ssl)
    {
        this.activation_flag=activation_flag;
        this.syslog_server=sysloghost;
        this.syslog_port=syslogport;
        this.syslog_language=language;
        this.syslog_type=type;
        this.syslog_protocol=protocol;
        this.syslog_ssl=ssl;
    }

    public boolean getActivationflag()
    {
        return this.activation_flag;
    }
    public void setActivationflag(boolean activation_flag)
    {
        this.activation_flag=activation_flag;
    }

    /**
     * The stored host is kept while inactive but hidden: after setSysloghost then
     * setActivationflag(false) this returns "", and setting the flag true again returns the stored
     * host.
     */
    public String getSysloghost()
    {
        if(this.activation_flag)
            return this.syslog_server;
        return "";
    }
    public void setSysloghost(String sysloghost)
    {
        this.syslog_server=sysloghost;
    }

    public int getSyslogprotocol()
    {
        return this.syslog_protocol;
    }
    public void setSyslogprotocol(int protocol)
    {
       this.syslog_protocol=protocol;
    }

    public int getSyslogport()
    {
        return this.syslog_port;
    }
    public void setSyslogport(int port)
    {
        this.syslog_port=port;
    }

    public int getSyslogtype()
    {
        return this.syslog_type;
    }
    public void setSyslogtype(int type)
    {
        this.syslog_type=type;
    }

    public int getSyslogSSL()
    {
        return this.syslog_ssl;
    }
    public void setSyslogSSL(int ssl)
    {
        this.syslog_ssl=ssl;
    }

    public int getSysloglanguage()
    {
        return this.syslog_language;
    }
    public void setSysloglanguage(int syslog_language)
    {
        this.syslog_language=syslog_language;
    }
}
