/*
 * Holds one product's discovery definition: its name, type and key, plus per-protocol probe
 * objects that stay null until set.
 */
package jcc.manager.netdiscover;

public class DiscoverProbe {
    public String productName;
    public String productCCType;
    public String productKey;

    public HttpProbe httpProbe;
    public HttpsProbe httpsProbe;
    public HttpOnly httpOnly;
    public TelnetProbe telnetProbe;
    public SshProbe sshProbe;

    public DiscoverProbe(String name, String ccType, String key) {
        this.productName = name;
        this.productCCType = ccType;
        this.productKey = key;
    }

    /**
     * Each create method replaces any earlier probe of its kind and returns the new empty one for
     * the caller to fill; telnet and SSH probes have no such method and are set through the public
     * fields.
     */
    public HttpProbe createHttpProbe() {
        this.httpProbe = new HttpProbe();

        return this.httpProbe;
    }

    public HttpsProbe createHttpsProbe() {
        this.httpsProbe = new HttpsProbe();

        return this.httpsProbe;
    }

    public HttpOnly createHttpOnly() {
        this.httpOnly = new HttpOnly();

        return this.httpOnly;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Product Details - ");
        buf.append("Name:" + productName);
        buf.append(".");

        return buf.toString();
    }
}
