/*
 * Public field holder with string slots named after HTTP response headers and body text, plus an
 * int counter and a list of PostProduct entries; it has no behaviour, so its filler and readers
 * give it meaning.
 */
package jcc.manager.netdiscover;

import java.util.ArrayList;

class HttpOnly {
    public String version;
    public String connection;
    public String contenttype;
    public String contentlength;
    public String textdata;
    public String location;
    public String cachecontrol;
    public String expires;
    public String server;
    public String encoding;
    public String acceptranges;
    public String pragma;
    public String cookie;
    public String optionaltextdata;
    public String filename;
    public String optionalfilename;
    public int postProductNumber = 0;
    public ArrayList<PostProduct> postProducts = new ArrayList<PostProduct>();
}
