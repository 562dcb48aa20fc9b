package jcc.manager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;

public class EchoClient {
    public static void main(String[] args) throws IOException {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
          Socket socket = null;
          try {
            socket = new Socket(address, 4444);
            System.out.println(String.format("Connected using %s [%s]", ni.getDisplayName(), address));
          } catch (ConnectException e) {
            System.out.println(String.format("Failed to connect using %s [%s]", ni.getDisplayName(), address));
          } finally {
            // Closes each successful socket at once, so this checks reachability only and sends no
            // data.
            if (socket != null)
              socket.close();  
          }
        }
    }
}
