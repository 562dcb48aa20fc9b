package jcc.manager.netdiscover;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One server found by web discovery: the product it was recognised as (name, CCType, key), where
 * it answered, and the POST probes still to try on it.
 */
public class TargetServer implements Serializable {
    private String name;
    private String ccType;
    private String key;
    private String protocol = "";
    private String ip = "";
    private int port = 0;
    private int httpPort = 0;
    private int httpsPort = 0;
    private String ccServerID = "";
    public int postProductNumber = 0;
    public transient ArrayList<PostProduct> postProducts = new ArrayList<PostProduct>();

    public TargetServer(String name, String ccType, String key) {
        this.name = name;
        this.ccType = ccType;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCCType(String ccType) {
        this.ccType = ccType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public void setCCServerID(String ccServerID) {
        this.ccServerID = ccServerID;
    }
}
