/*
 * Logs in to a device over telnet using Apache Commons Net, then detects the shell prompt from
 * what the device prints. connect must succeed first, because it sets the streams and the timeout
 * used by every wait. autologin waits for the login and password prompts, sends the credentials,
 * then polls the input, nudging the device with empty lines until one last line has appeared often
 * enough to count as the prompt. Reads never block: read and waitfor check available() and sleep
 * between polls, and each wait's timeout restarts whenever new data arrives.
 */
package jcc.manager.netdiscover;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

public class MyTelnetClient {
    /**
     * Drives prompt detection: autologin sends empty lines until its counter reaches this value,
     * then accepts a last line seen at least this value minus one times.
     */
    public final static int PROMPTCHECKCOUNT = 4;
    public final static int IBM_BLADECENTER_E = 10;
    public final static int IBM_BLADECENTER_S = 11;
    public final static int DELL_POWEREDGE_M1000E = 20;
    public final static int DELL_POWEREDGE_1855 = 21;
    public final static int HP_C3000 = 30;
    public final static int HP_C7000 = 31;
    public final static int SSH = 0;
    public final static int TELNET = 1;
    /**
     * Prompt that send waits for; it is null by default, and then send does not wait for a reply.
     */
    private String prompt = null;
    /**
     * Poll interval in milliseconds between reads; LOGIN_WAITTIME is the pause after sending the
     * password.
     */
    private long WAITTIME = 50;
    private long LOGIN_WAITTIME = 50;
    protected TelnetClient telnet;
    protected InputStream in;
    protected OutputStream out;
    protected String host;
    protected int port = 23;
    /**
     * Set by connect and reused as the idle limit, in milliseconds, in waitfor and autologin.
     */
    protected int timeout;
    /**
     * Everything read after the password, saved once autologin recognises a prompt.
     */
    protected String strLoginMsg = "";

    /**
     * Registers VT100 terminal type, echo and suppress-go-ahead option handlers before any
     * connect; if adding one fails, the error is printed and construction continues.
     */
    public MyTelnetClient() {
        telnet = new TelnetClient();

        TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler("VT100",
                false, false, true, false);
        EchoOptionHandler echoopt = new EchoOptionHandler(true, false, true,
                false);
        SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true, true,
                true, true);

        try {
            telnet.addOptionHandler(ttopt);
            telnet.addOptionHandler(echoopt);
            telnet.addOptionHandler(gaopt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses one timeout for connecting, the default and socket reads; on failure it prints the
     * stack trace and returns false, leaving the streams unset.
     */
    public boolean connect(String host, int port, int timeout) {
        try {
            this.timeout = timeout;
            telnet.setConnectTimeout(timeout);
            telnet.setDefaultTimeout(timeout);
            telnet.connect(host, port);
            telnet.setSoTimeout(timeout);

            in = telnet.getInputStream();
            out = telnet.getOutputStream();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Returns the detected prompt, e.g. "sw>"; throws IOException when the device shows the login
     * or password prompt again or stays silent for timeout ms.
     */
    public String autologin(String loginPrompt, String passwordPrompt,
        String loginName, String password) throws IOException {
        String result = "";

        try {
            long timestart = System.currentTimeMillis();
            String returndata = null;

            // waitfor throws if a prompt never arrives, so each credential is sent only after its
            // matching prompt.
            waitfor(loginPrompt);
            send(loginName);
            waitfor(passwordPrompt);
            send(password);

            int curReadCount;
            byte[] byte1 = new byte[8192];
            StringBuffer buf = new StringBuffer();
            timestart = System.currentTimeMillis();

            // Starts two below PROMPTCHECKCOUNT, so two empty lines are sent before prompt
            // checking begins.
            int numberChecked = PROMPTCHECKCOUNT - 2;

            try {
                Thread.sleep(LOGIN_WAITTIME);
            } catch (InterruptedException e) {
            }

            // The outer loop ends only after timeout ms with no new data, because every chunk read
            // resets timestart.
            while ((System.currentTimeMillis() - timestart) < timeout) {
                curReadCount = read(byte1);

                while (curReadCount > 0) {
                    timestart = System.currentTimeMillis();

                    String readString = new String(byte1, 0, curReadCount);
                    buf.append(readString);

                    // Output ending in either prompt again means the credentials were rejected.
                    String trimmedBuf = buf.toString().trim();
                    if (trimmedBuf.endsWith(loginPrompt.trim()) ||
                            (trimmedBuf.endsWith(passwordPrompt.trim()))) {
                        throw new IOException("Invalid login!");
                    }

                    // Checked only after both empty lines were sent; with numberChecked at 4,
                    // CheckPrompt needs the last line three times, once after login and once per
                    // empty line.
                    if (numberChecked > (PROMPTCHECKCOUNT - 1)) {
                        returndata = CheckPrompt(buf.toString(),
                                numberChecked - 1);

                        if (returndata.length() > 0) {
                            result = returndata;

                            strLoginMsg = buf.toString();

                            return result;
                        }
                    }

                    try {
                        Thread.sleep(WAITTIME);
                    } catch (InterruptedException e) {
                    }

                    curReadCount = read(byte1);
                }

                // Line breaks are removed so that output made only of CR and LF does not trigger
                // another empty line.
                returndata = buf.toString().replace("\r", "").replace("\n", "")
                                .trim();

                // Sends an empty line while more than three characters have arrived, waiting
                // longer each time: with WAITTIME 50, 250 ms after the first and 300 ms after the
                // second.
                if ((numberChecked < PROMPTCHECKCOUNT) &&
                        (returndata.length() > 3)) {
                    send("\r");
                    numberChecked++;

                    try {
                        Thread.sleep((numberChecked + 2) * WAITTIME);
                    } catch (InterruptedException e) {
                    }
                } else {
                    try {
                        Thread.sleep(WAITTIME);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Reaching here means the loop saw timeout ms without data, so this check holds and
            // the method throws.
            if ((System.currentTimeMillis() - timestart) >= timeout) {
                throw new IOException("Time out !!!!!");
            }

            return result;
        } catch (Exception ex) {
            // Every failure, including the two IOExceptions above, leaves as the cause of a new
            // IOException.
            throw new IOException(ex);
        }
    }

    /**
     * Wait for desired string and return data received so far.
     *
     * @param waitfor String
     * @return String
     * @throws IOException
     */
    public String waitfor(String waitfor) throws IOException {
        byte[] buffer = new byte[2048];
        int n = 0;
        long timestart = System.currentTimeMillis();

        StringBuffer buf = new StringBuffer();

        try {
            // Stops when read returns -1 at end of stream or when timeout ms pass without data;
            // both end in the Wait Data Timeout exception.
            while ((n >= 0) &&
                    ((System.currentTimeMillis() - timestart) < timeout)) {
                if (in.available() > 0) {
                    n = in.read(buffer);

                    if (n > 0) {
                        timestart = System.currentTimeMillis();

                        String readString = new String(buffer, 0, n);
                        buf.append(readString);

                        // The whole buffer is searched each time, so a match split across two
                        // reads is still found.
                        if (buf.toString().indexOf(waitfor) > -1) {
                            return buf.toString();
                        }
                    } else {
                        try {
                            Thread.sleep(WAITTIME);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    try {
                        Thread.sleep(WAITTIME);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }

        throw new IOException("Wait Data Timeout");
    }

    /**
     * Returns 0 when no bytes are buffered, so callers poll instead of blocking.
     */
    public int read(byte[] buffer) throws IOException {
        int count = 0;

        if (in.available() > 0) {
            count = in.read(buffer);
        }

        return count;
    }

    public String send(String word) throws IOException {
        // CR is stripped and LF appended, so a lone carriage return sends just an empty line; the
        // bytes use the platform default charset.
        String newword = word.replace("\r", "");
        byte[] sendbyte = (newword + "\n").getBytes();
        long timestart = System.currentTimeMillis();
        out.write(sendbyte);
        out.flush();

        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
        }

        // Without a prompt set, send returns null right after the 25 ms pause; with one set, it
        // blocks in waitfor until the prompt appears.
        String buf = getPrompt();

        if ((buf != null) && buf.length() > 0) {
            buf = waitfor(getPrompt());
        } else {
            return null;
        }

        return buf;
    }

    /**
     * Takes the text after the last LF as the candidate prompt and returns it if data holds it at
     * least numberToCheck times; for "banner\nsw>\nsw>\nsw>" with numberToCheck 3 it returns
     * "sw>".
     */
    protected String CheckPrompt(String data, int numberToCheck) {
        byte[] b = new byte[1];
        b[0] = 0x0a; // new line

        // check if return data is from command or login talk or command error
        int curIndex = data.lastIndexOf(new String(b));

        // No LF at all, or LF as the last character, leaves no complete trailing line to test.
        if ((curIndex >= 0) && (curIndex != (data.length() - 1))) {
            String cmpString = data.substring(curIndex + 1);
            byte[] cmparray = cmpString.getBytes();

            for (int i = 0; i < cmparray.length; i++) {
                // Any control byte such as CR or ESC rejects the candidate; Java bytes are signed,
                // so non-ASCII bytes are rejected too.
                if (cmparray[i] < 32) {
                    return "";
                }
            }

            // split drops trailing empty pieces, so in the example above it yields 3 pieces, not
            // more than 3, and the backward scan below must count the occurrences.
            if (data.split(Pattern.quote(cmpString)).length > numberToCheck) {
                return cmpString;
            }

            int tempIndex = data.length();
            int nCount = 0;

            try {
                // Searches backwards from the end, stepping one character left of each hit, so
                // overlapping occurrences are counted too.
                while (tempIndex > -1) {
                    tempIndex = data.lastIndexOf(cmpString, tempIndex);

                    if (tempIndex > -1) {
                        nCount++;

                        if (nCount >= numberToCheck) {
                            return cmpString;
                        } else {
                            tempIndex--;
                        }
                    }
                }

                return "";
            } catch (Exception ex) {
                return "";
            }
        } else {
            return "";
        }
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void disconnect() throws IOException {
        if (telnet != null) {
            telnet.disconnect();
        }
    }

    public String getLoginMsg() {
        return strLoginMsg;
    }
}
