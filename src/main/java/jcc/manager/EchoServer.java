package jcc.manager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EchoServer {

    public static void main(String[] args) throws IOException {
        int port = 4444;
        
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        System.err.println("Started server on port " + port);
        
        // Serves one client at a time, echoing each line until readLine returns null, and only
        // then accepts the next client.
        while (true) {
            Socket client = server.accept();
            System.err.println("Accepted connection from client: " + client.getRemoteSocketAddress());
            
            In in = new In(client);
            Out out = new Out(client);
            
            String s;
            while ((s = in.readLine()) != null) {
                out.println(s);
            }

            System.err.println("Closing connection with client: " + client.getInetAddress());
            out.close();
            in.close();
            client.close();
        }
    }

}
