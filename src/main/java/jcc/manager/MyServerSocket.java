/*
 * Opens a listening socket on a port, either plain or TLS, using a JKS key store file. run waits
 * for Main's ready flag and then accepts connections in a loop, giving each one a 60-second read
 * timeout and its own thread. On that thread, doAccept completes the server-side TLS handshake
 * when TLS is used. If the listening socket is still open, it then passes the socket with this
 * instance's id to the listener. Calls must go constructor, init, then run; close makes accept
 * throw and so ends run.
 */
package jcc.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class MyServerSocket implements Runnable
{
	private int port;
	ServerSocket ssocket;
	int id;
	MainEventListener listener;
	boolean usessl;
	Thread thread;
	
	MyServerSocket(int id,MainEventListener listener)
	{
		this.id = id;
		this.listener = listener;
	}

	/**
	 * Returns 0 once the listening socket is open and -1 if creating it fails; key store errors in
	 * TLS mode propagate as exceptions.
	 */
	int init(int port,boolean usessl) throws Exception
	{
		this.usessl = usessl;
		this.port = port;
		
		if(!usessl)
		{
			try {
				this.ssocket = new ServerSocket(port);
			} catch (IOException e) {
				DebugCenter.putDebug("Create server socket exception, port="+this.port, 0);
				return -1;
			}
		}else
		{
			if(initSSLServer()<0)
			{
				return -1;
			}
		}
		
		DebugCenter.putDebug("Listening socket was opened, port="+this.port, 3);
		return 0;
	}
	
	int initSSLServer() throws Exception
	{
        char[] pass = "changeit".toCharArray();
		char[] keypass = "changeit".toCharArray();
		
        KeyStore ks = KeyStore.getInstance("JKS");
        String userDir = System.getProperty("user.dir");

        // The key store path is resolved from the working directory: the parent folder's security
        // directory, file .keystore.
        String fileName = userDir + File.separator + ".." + File.separator + "security" + File.separator + ".keystore";
        ks.load(new FileInputStream(fileName), pass);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, keypass);

        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the context use the platform defaults;
        // only the server key is supplied.
        sslcontext.init(kmf.getKeyManagers(), null, null);

        ServerSocketFactory sslserversocketfactory = sslcontext.getServerSocketFactory();
		try {
			ssocket = sslserversocketfactory.createServerSocket(port);
		} catch (IOException e) {
			DebugCenter.putDebug("Create server socket exception, port="+port, 0);
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Runs on a per-connection thread and closes the socket instead of handing it on when the
	 * handshake fails or the listening socket is already closed.
	 */
	void doAccept(Socket socktmp) throws IOException
	{
		if(usessl)
		{
			// The cast holds because sockets accepted from the TLS factory's server socket are
			// SSLSocket instances.
			SSLSocket sslsocket = (SSLSocket)socktmp;
			sslsocket.setUseClientMode(false);
			// Remote address and port are captured first so that the failure log can name them.
			String ipl = socktmp.getInetAddress().getHostAddress();
			int portl = socktmp.getPort();
			
			try
			{
				// cipher suite diagnostics, switched off
				int debugCipher = 0;
				if(debugCipher == 1)
				{
				String[] original = sslsocket.getEnabledCipherSuites();
				String[] disabled = new String[original.length]; 
				int j = 0;
				for(int i=0; i<original.length;i++) 
				{
				     if(!original[i].contains("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA"))
				     {
				         disabled[j++] = original[i];
				     }
				}
				sslsocket.setEnabledCipherSuites(Arrays.copyOf(disabled, j));

				System.out.println("Enabling all available cipher suites...");
				String[] suites = sslsocket.getSupportedCipherSuites();
				sslsocket.setEnabledCipherSuites(suites);
				for(int i=0; i<suites.length; i++)
					System.out.println("Supported Cipher Suites["+i+"]: "+ suites[i]);
				String[] protocols = sslsocket.getEnabledProtocols();
				for(int i=0; i<protocols.length; i++)
					System.out.println("Enabled Protocols["+i+"]: "+ protocols[i]);
				
				sslsocket.addHandshakeCompletedListener(new MyHandshakeListener());
				}

				// Blocks until the handshake ends; the 60-second timeout set in run makes a silent
				// client fail here with an IOException.
				sslsocket.startHandshake();

				if(debugCipher == 1)
				{
				SSLSession session = sslsocket.getSession();
				DebugCenter.putDebug("Accept SSL request using cipher: "+session.getCipherSuite()+", protocol: "+session.getProtocol(),2);
				}
				
				// The handshake can take long, so close() may have shut the listening socket in
				// the meantime.
				if(ssocket.isClosed())
				{
					DebugCenter.putDebug("Listening socket has been closed, port="+this.port, 3);
					socktmp.close();
					return;
				}
			} catch (IOException e) {
				DebugCenter.putDebug("Listening socket handshake exception, port="+this.port+". RemoteIP="+ipl+" RemotePort="+portl, 0);
				socktmp.close();
				return;
			}
			
			DebugCenter.putDebug("Listening socket get accept, port="+this.port+". RemoteIP="+ipl+" RemotePort="+portl, 2);
		}
		
		if(ssocket.isClosed())
		{
			DebugCenter.putDebug("Listening socket has been closed, port="+this.port, 3);
			socktmp.close();
			return;
		}

		// The listener receives this instance's id together with the socket.
		listener.acceptConnection(id, socktmp);
	}

	@Override
	public void run() 
	{
		// wait until main is ready
		while(Main.getReadyFlag()!=1)
		{
			// Polls once per second; accept is not called until Main's ready flag is 1.
			MyUtils.sleep(1000);
		}

		// do wait for accept
		try {
			while(true)
			{
				Socket socktmp = ssocket.accept();
				// The 60-second read timeout applies to the handshake and to later reads on this
				// socket.
				socktmp.setSoTimeout(60*1000);

				// A thread per connection keeps a slow handshake from blocking the accept loop.
				new Thread
				(
					new Runnable(){
						public void run(){
							try {
								doAccept(socktmp);
							} catch (IOException e) {
								DebugCenter.putDebug("MySocketServer doAccept exception", 0);
								e.printStackTrace();
							}
						}
					}
				).start();
			}
		}catch (IOException e)
		{
			// accept throws once close() shuts the listening socket, which ends this loop.
			DebugCenter.putDebug("Service was closed, port="+port+". Message: "+e.getMessage(), 3);
			return;
		}
	}
	
	/**
	 * Closing the listening socket stops run, and makes doAccept calls that have not yet reached
	 * their isClosed check drop their sockets.
	 */
	public void close()
	{
		try {
			DebugCenter.putDebug("Listening socket was closed, port="+this.port, 3);
			ssocket.close();
		} catch (IOException e) {
			DebugCenter.putDebug("MySocketServer close error, port="+this.port+". Message: "+e.getMessage(), 0);
		}
	}
	

    
    class MyHandshakeListener implements HandshakeCompletedListener 
    {
	    public void handshakeCompleted(HandshakeCompletedEvent event) {
	        System.out.println("Handshake succesful!");
	        System.out.println("Using cipher suite: " + event.getCipherSuite());
	    }
    }
}
