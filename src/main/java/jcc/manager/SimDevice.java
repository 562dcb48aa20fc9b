/*
 * Load-test client that simulates devices: main opens args[1] connections to host args[0] on port
 * 9000, using SSL unless usessl is false, and starts one thread per connection. Each thread echoes
 * back whatever it reads and adds to the shared static count under the syn lock. init must run
 * before the thread starts, since run uses the streams it opens.
 */
package jcc.manager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SimDevice implements Runnable{
    int id;
    String host;
    public static int count = 0;

    SimDevice(String host,int id) {
        this.id = id;
        this.host = host;
    }
    public static void main(String args[]) {
        count = 0;
        // args[0] is the host and args[1] the number of simulated devices; both must be present.
        int num = Integer.parseInt(args[1]);
        for(int i=0;i<num;i++) {
            SimDevice s = new SimDevice(args[0],i);
            s.init();
            (new Thread(s)).start();
        }
    }
    /**
     * Lock object that guards increments of the static count across all device threads.
     */
    public static Object syn = new Object();
    Socket socket;
    DataInputStream din;
    OutputStream os;

    byte buf[] = new byte[2048];

    boolean usessl = true;
    void init(){
        try {
            if ( usessl ) {
                MyTrustManager mgr = new MyTrustManager();
                TrustManager trustMgrs[] = {mgr};
                // The context uses MyTrustManager to decide which server certificates to accept;
                // the handshake runs at once, so connection failures surface in init.
                SSLContext sslCtx = SSLContext.getInstance( "SSL" );
                sslCtx.init( null, trustMgrs, null );
                SSLSocketFactory factory = sslCtx.getSocketFactory();
                SSLSocket sslSock = ( SSLSocket ) factory.createSocket( host, 9000 );
                sslSock.startHandshake();
                socket = sslSock;
            } else {
                socket = new Socket(host,9000);
            }
            din = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            os = socket.getOutputStream();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            System.out.println("Device Thread "+id+" Ready to receive");
            while(true) {
                // read returns up to 2048 bytes, and the same number is written straight back;
                // count is printed outside the lock, so the printed value can lag.
                int len = din.read(buf);
                System.out.println(count+" Device Thread "+id+" Received "+len+" bytes");
                os.write(buf,0,len);
                synchronized(syn) {
                    count++;
                }
            }
        }catch(IOException e) {
            e.printStackTrace();
            // Any I/O error ends the whole JVM, stopping every simulated device.
            System.exit(1);
        }

    }
}
