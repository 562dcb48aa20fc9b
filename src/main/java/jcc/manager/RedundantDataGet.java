/*
 * Downloads one file from a remote server over a raw socket, plain or SSL, and copies the response
 * body to standard output. initGetConnection opens the socket and streams and must succeed first.
 * getRemoteDatabase then sends a minimal GET and strips the response header, and close closes the
 * socket and flushes the output. Both later calls return -1 when no socket is held.
 */
package jcc.manager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*
 ******************************************************
 *
 * Class RedundantDataGet:
 *
 * This class implements the functions for CC to download Redundant Database.
 *
 */

public class RedundantDataGet implements X509TrustManager {
	int sslFlag;				// Default as Non-SSL mode.
	String rmtIP;
	int rmtPort;

	//...connection and stream
	Socket socket;
	InputStream from_server;
	PrintWriter to_server;
	OutputStream to_file;

	public RedundantDataGet() {
		this.sslFlag = 0;
		this.rmtIP = "127.0.0.1";
		this.rmtPort = 8080;
		this.socket = null;
	}

	public int initGetConnection(int sslFlag, String rmtIP, int rmtPort) {
		this.sslFlag = sslFlag;
		this.rmtIP = rmtIP;
		this.rmtPort = rmtPort;
		try {
			//First; initialize the socket
			to_file = System.out;
			// sslFlag 0 selects a plain socket and any other value an SSL socket; only the SSL
			// socket gets a 120-second read timeout, and it is handshaken before use.
			if(this.sslFlag == 0){
				socket = new Socket(rmtIP, rmtPort);
			} else {
				//Here create SSL socket to remote server
				TrustManager tms[] = { this };
				// Use ssl protocol.
				SSLContext context = SSLContext.getInstance("SSL");
				context.init(null, tms, null);
				SSLSocketFactory factory = context.getSocketFactory();
				socket = factory.createSocket(rmtIP, rmtPort);
				socket.setSoTimeout(120000);
				SSLSocket sock=(SSLSocket)socket;
				sock.startHandshake();
			}

			//Second: initialize the IO filter streams
			//set up the stream based on socket
			from_server = socket.getInputStream();
			to_server = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
		} catch (Exception e) {
			System.err.println(e);
			// Clearing socket on any failure makes getRemoteDatabase and close return -1
			// afterwards.
			socket = null;
			return -1;
		}
		return 0;
	}

	synchronized int getRemoteDatabase(int mode, String ftppath) {
		//Main method, fetch the redundant database from remote server
		//and write it to the output stream
		int len;
		if (socket == null) {
			return -1;
		}
		try {
			//Send HTTP GET request
			to_server.println("GET " + ftppath);
			to_server.println("");
			to_server.flush();
			//get response and write data
			byte buffer[] = new byte[4096];
			boolean readHeader = true;//need to handle http Header part
			int contentLength = 0;
			int toBeReadSumLength = 0;

			while((len = from_server.read(buffer)) != -1) {
				// Only the first read is parsed as header text. Its Content-Length bounds the
				// body, or Integer.MAX_VALUE is used when none is found, meaning read to end of
				// stream. Bytes after the blank line that ends the header are the first body
				// bytes.
				if(readHeader==true) {
					readHeader=false;
					String headerStr = new String(buffer,0,len,"ISO-8859-1");

					int contentLengthIndex = headerStr.indexOf("Content-Length: ");
					int contentHeadEndIndex = headerStr.indexOf("\r\n", contentLengthIndex);
					if(contentLengthIndex > 0 && contentHeadEndIndex > 0) {
						int contentHeadStartIndex = contentLengthIndex + "Content-Length: ".length();
						String num = headerStr.substring(contentHeadStartIndex, contentHeadEndIndex);
						contentLength = Integer.parseInt(num);
					} else {
						contentLength = Integer.MAX_VALUE;
					}
					int bodyStartIndex = headerStr.indexOf("\r\n\r\n");
					bodyStartIndex = (bodyStartIndex >= 0) ? bodyStartIndex + 4 : 0;
					// A first read of 300 bytes whose CRLFCRLF sits at index 196 gives a body
					// start of 200, so 100 body bytes are written and counted; with Content-Length
					// 1000, reading continues until the running count reaches 1000.
					toBeReadSumLength = len - bodyStartIndex;
					to_file.write(buffer, bodyStartIndex, len - bodyStartIndex);
				}else{
					toBeReadSumLength = toBeReadSumLength + len;
					to_file.write(buffer, 0, len);
				}

				if(toBeReadSumLength >= contentLength) {
					break;
				}
			}
			//done;  return
			return 0;
		} catch (Exception e) {
			System.err.println(e);
			return -1;
		}
	}

	synchronized int close() {
		if (socket == null) {
			return -1;
		}
		try {
			//close connection and flush output stream.
			socket.close();
			// Flushing after the socket closes still pushes any buffered body bytes to standard
			// output.
			to_file.flush();
		} catch (Exception e) {
			System.err.println(e);
			return -1;
		}
		return 0;
	}

	//Inner: Over ride(不需要检查, 直接认证客户端证书)
	public void checkClientTrusted(X509Certificate[] arg0, String arg1)
            throws CertificateException {
    }
	//Inner: Over ride(不需要检查, 直接认证服务器证书)
    public void checkServerTrusted(X509Certificate[] arg0, String arg1)
            throws CertificateException {
    }
    //Inner: Over ride
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
    //Main Entry
    public static void main(String[] args) {
    	RedundantDataGet rdg = new RedundantDataGet();
    	rdg.initGetConnection(1,"10.0.0.39",8443);
    	rdg.getRemoteDatabase(1, "/ccweb/test/Demo.txt");
    	rdg.close();
    }
}
