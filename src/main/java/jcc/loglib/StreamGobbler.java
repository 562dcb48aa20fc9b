/*
 * Background thread that reads an input stream line by line until end-of-stream. When a redirect
 * stream is given, each line is copied to it. It also records whether any line arrived; callers
 * create it and call start().
 */
package jcc.loglib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class StreamGobbler extends Thread
{
    InputStream is;
    String type;
    OutputStream os;
    /**
     * Set on the first line read and never reset, so it only tells whether the stream produced
     * anything.
     */
    boolean ifoutputed = false;
    
    public StreamGobbler(InputStream is, String type) {
        this(is, type, null);
    }
  
    public StreamGobbler(InputStream is, String type, OutputStream redirect) {
        this.is = is;
        this.type = type;
        this.os = redirect;
    }
  
    public void run() {
        try {
            PrintWriter pw = null;
            if (os != null)
                pw = new PrintWriter(os);
            InputStreamReader isr = new InputStreamReader(is);
            
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            
            while ((line = br.readLine()) != null) {
                if (pw != null)
                    pw.println(line);
                if(!ifoutputed) {
                    ifoutputed = true;
                }
            }
            // PrintWriter built this way does not auto-flush, so lines may stay buffered without
            // this call.
            if (pw != null)
                pw.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();  
        }
    }

}
