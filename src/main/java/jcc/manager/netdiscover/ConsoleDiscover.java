/*
 * Keeps one shared instance that opens a telnet session to a host and logs in, returning the
 * detected prompt text or an empty string.
 */
package jcc.manager.netdiscover;

public class ConsoleDiscover {
    private static ConsoleDiscover cosolediscover = new ConsoleDiscover();

    public static ConsoleDiscover getInstance() {
        return cosolediscover;
    }

    public String telnetDiscover(String host, int port, String loginname,
        String password, String username, String userpassword) {
        String result = "";

        MyTelnetClient telnetclient = new MyTelnetClient();

        // Connects with a 3000 ms timeout; a failed connect or a failed autologin leaves the
        // result as an empty string.
        if (telnetclient.connect(host, port, 3000)) {
            try {
                result = telnetclient.autologin("Login:", "Password:", loginname,
                        password);
            } catch (Exception ex) {
            }
        }

        return result;
    }
}
