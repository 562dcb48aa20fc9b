package jcc.manager.netdiscover;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*
 * Web Client Class for ConCorde
 */
 
public class WebDiscover implements X509TrustManager {

	private String mURLString;

	/**
	* Constructs a instance 
	* 
	*/
	WebDiscover() {		
	}
	
	/**
	* Sends HTTP(s) and receives Webpage, then returns the webpage
	* 
	*/
	public String getWebpageRequest(String urlString) {
		String get_response = "";
		String protocol = null;
		try {
			URL url = new URL(urlString);
			protocol = url.getProtocol();
			if ( protocol.equalsIgnoreCase("http") ) {
				get_response = this.getHttpWebpage(urlString);
				
			} else if ( protocol.equalsIgnoreCase("https") ) {
				get_response = this.getHttpsWebpage(urlString);
				
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return get_response;
	}
	
	/**
	* Sends HTTP and receives Webpage, then returns the webpage
	* 
	*/
	private String getHttpWebpage(String urlString) throws IOException {
		String inputBuffer = "";
		int readcount = 0;
		Socket s = null;
		try {
			// 일단 URL parsing 한다. 여기서 Protocol/Host/port/file 이 얻어진다. 
			URL url = new URL(urlString);
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			if ( port == -1 ) {
				port = 80;
			}
			String file = url.getFile();
			
			InetSocketAddress sa  = new InetSocketAddress(host, port);
			s = new Socket();
			s.setSoTimeout( 15000 );
			s.connect( sa, 10000 );

			// Lets read and write something!
			InputStream in = s.getInputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
			
			// REQ는 여기서 만들고 
			String http_header ="GET " + file + " HTTP/1.1\r\n" + "Host: " + host + "\r\n";

			// Let's write our getrequest
			out.println( http_header );
			out.flush();
			
			// Let's get the answer.
			byte b[] = new byte[102400];
				
			while(  (readcount = in.read(b)) != -1 ) {
				String temp = "";
				for (int i = 0; i < readcount; i++) {
					Character c = new Character( (char)b[i] );
					temp = temp + c.toString();
				}
				inputBuffer += temp;
			}
			s.close();
		} catch (Exception e) {
			System.err.println(e + " - " + urlString);
			if ( s != null )
				s.close();
		}
		return inputBuffer;
	}

	/**
	* Sends HTTPS and receives Webpage, then returns the webpage
	* 
	*/
	private String getHttpsWebpage(String urlString) throws IOException {
		String inputBuffer = "";
		int readcount = 0;
		Socket socket = null;
		try {
			// 일단 URL parsing 한다. 여기서 Protocol/Host/port/file 이 얻어진다. 
			URL url = new URL(urlString);
			String protocol = url.getProtocol();
			if( !protocol.equals("https") ) {
				throw new IllegalArgumentException("URL must use 'https:' protocol");
			}

			String host = url.getHost();
			int port = url.getPort();
			if ( port == -1 ) {
				port = 443;
			}
			String filename = url.getFile();

			TrustManager[] trustAllCerts = new TrustManager[] { this };
			SSLContext tlsContext = SSLContext.getInstance("SSL");
			tlsContext.init(null, trustAllCerts, null);
			SocketFactory factory = tlsContext.getSocketFactory();

			InetSocketAddress sa  = new InetSocketAddress(host, port);
			socket = factory.createSocket();
			socket.setSoTimeout( 15000 );
			socket.connect( sa, 10000 );
			((SSLSocket)socket).startHandshake();

			// Lets read and write something!
			InputStream in = socket.getInputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
			
			// REQ는 여기서 만들고 
			String http_header ="GET " + filename + " HTTP/1.1\r\n" + "Host: " + host + "\r\n";

			// Let's write our getrequest
			out.println( http_header );
			out.flush();
			///////////////////////////////////////////////////////
			
			// Let's get the answer.
			byte b[] = new byte[102400];
			boolean isGZip = false;
			StringBuffer gzipStringBuffer = new StringBuffer();
				
			while( isGZip == true || (readcount = in.read(b)) != -1) {
				if ( isGZip == true ) {
					// 이곳에 도달한 경우는 이미 Content-Encoding: gzip 이 발견된 경우이다.
					// 지금부터의 모든 내용은 GZip 이므로 압축에 대한 후처리가 필요하다.
					StringBuffer rest = new StringBuffer(inputBuffer);
					byte[] body = readGzipBody(in, b, rest);
					inputBuffer = rest.toString();
					GZIPInputStream gzipInputStream;
					gzipInputStream = new GZIPInputStream( new ByteArrayInputStream(body));
					byte[] buffer = new byte[1024];
					int offset = 0;
					while ((offset = gzipInputStream.read(buffer, 0, 1024)) >= 0 ) {
						if (gzipStringBuffer.length() > 10240 ) {
							break;
						} else {
							gzipStringBuffer.append( new String(buffer, 0, offset) );
						}
					}
					break;
				}
				
				// 아직 압축에 대한 내용은 도달 전이다.
				// 받는 것은 write 하지 말고 계속 받기만 한다.
				String temp = "";
				for (int i = 0; i < readcount; i++) {
					Character c = new Character( (char)b[i] );
					temp = temp + c.toString();
				}
				inputBuffer += temp;

				if (inputBuffer.indexOf("Content-Encoding: gzip") >= 0) {
					isGZip = true;
				}
			}
			
			if ( gzipStringBuffer != null && gzipStringBuffer.length() > 0 ) {
				inputBuffer += gzipStringBuffer.toString();
			}
			
			socket.close();
		} catch (Exception e) {
			System.err.println(e + " - " + urlString);
			if ( socket != null )
				socket.close();
		}
		return inputBuffer;
	}
	
	/**
	* Sends HTTP(s) and receives Webpage, then returns the webpage
	* 
	*/
	public String postWebpageRequest(String urlString, String conttype, String contdata) {
		String post_response = "";
		String protocol = null;
		try {
			URL url = new URL(urlString);
			protocol = url.getProtocol();
			if ( protocol.equalsIgnoreCase("http") ) {
				post_response = this.postHttpWebpage(urlString, conttype, contdata);
				
			} else if ( protocol.equalsIgnoreCase("https") ) {
				post_response = this.postHttpsWebpage(urlString, conttype, contdata);
				
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return post_response;
	}
	
	/**
	* Sends HTTP and receives Webpage, then returns the webpage
	* 
	*/
	private String postHttpWebpage(String urlString, String conttype, String contdata) throws IOException {
		String inputBuffer = "";
		int readcount = 0;
		Socket s = null;
		try {
			// 일단 URL parsing 한다. 여기서 Protocol/Host/port/file 이 얻어진다. 
			URL url = new URL(urlString);
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			if ( port == -1 ) {
				port = 80;
			}
			String file = url.getFile();
			
			InetSocketAddress sa  = new InetSocketAddress(host, port);
			s = new Socket();
			s.connect( sa, 10000 );
			s.setSoTimeout( 15000 );

			// Lets read and write something!
			InputStream in = s.getInputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
			
			String postcont = "";
			postcont = contdata;
			
			// REQ는 여기서 만들고 
			// POST /cc1kjweb/jsp/webpage_info.jsp HTTP/1.1
			// Host: 10.0.0.39:80
			// Content-Length: 8
			// Content-Type: application/x-www-form-urlencoded
			//
			// username=f1
			///////////////////////////////////////////////////////
			
			String http_header = "";
			http_header =  "POST " + file + " HTTP/1.1\r\n";
			http_header += "Host: " + host + "\r\n";
			http_header += conttype + "\r\n";
			http_header += "Content-Length: " + postcont.length() + "\r\n";

			out.println( http_header );
			out.print(postcont);
			out.flush();
			///////////////////////////////////////////////////////
			
			// Let's get the answer.
			{
				byte b[] = new byte[102400];
				while(  (readcount = in.read(b)) != -1 ) {
					String temp = "";
					for (int i = 0; i < readcount; i++) {
						Character c = new Character( (char)b[i] );
						temp = temp + c.toString();
					}
					inputBuffer += temp;
				}
			}
			s.close();
		} catch (Exception e) {
			System.err.println(e + " - " + urlString);
			if ( s != null )
				s.close();
		}
		return inputBuffer;
	}

	/**
	* Sends HTTPS and receives Webpage, then returns the webpage
	* 
	*/
	private String postHttpsWebpage(String urlString, String conttype, String contdata) throws IOException {
		String inputBuffer = "";
		int readcount = 0;
		Socket socket = null;
		try {
			// 일단 URL parsing 한다. 여기서 Protocol/Host/port/file 이 얻어진다. 
			URL url = new URL(urlString);
			String protocol = url.getProtocol();
			if( !protocol.equals("https") ) {
				throw new IllegalArgumentException("URL must use 'https:' protocol");
			}

			String host = url.getHost();
			int port = url.getPort();
			if ( port == -1 ) {
				port = 443;
			}
			String filename = url.getFile();

			TrustManager[] trustAllCerts = new TrustManager[] { this };
			SSLContext tlsContext = SSLContext.getInstance("SSL");
			tlsContext.init(null, trustAllCerts, null);
			SocketFactory factory = tlsContext.getSocketFactory();

			InetSocketAddress sa  = new InetSocketAddress(host, port);
			socket = factory.createSocket();
			socket.connect( sa, 10000 );
			((SSLSocket)socket).startHandshake();
			socket.setSoTimeout( 15000 );

			// Lets read and write something!
			InputStream in = socket.getInputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
			
			String postcont = "";
			postcont = contdata;
			
			// REQ는 여기서 만들고 
			// POST /cc1kjweb/jsp/webpage_info.jsp HTTP/1.1
			// Host: 10.0.0.39:80
			// Content-Length: 8
			// Content-Type: application/x-www-form-urlencoded
			//
			// username=f1
			///////////////////////////////////////////////////////
			
			String http_header = "";
			http_header =  "POST " + filename + " HTTP/1.1\r\n";
			http_header += "Host: " + host + "\r\n";
			http_header += conttype + "\r\n";
			http_header += "Content-Length: " + postcont.length() + "\r\n";

			out.println( http_header );
			out.print(postcont);
			out.flush();
			///////////////////////////////////////////////////////
			
			// Let's get the answer.
			byte b[] = new byte[102400];
			boolean isGZip = false;
			StringBuffer gzipStringBuffer = new StringBuffer();
				
			while( isGZip == true || (readcount = in.read(b)) != -1) {
				if ( isGZip == true ) {
					// 이곳에 도달한 경우는 이미 Content-Encoding: gzip 이 발견된 경우이다.
					// 지금부터의 모든 내용은 GZip 이므로 압축에 대한 후처리가 필요하다.
					StringBuffer rest = new StringBuffer(inputBuffer);
					byte[] body = readGzipBody(in, b, rest);
					inputBuffer = rest.toString();
					GZIPInputStream gzipInputStream;
					gzipInputStream = new GZIPInputStream( new ByteArrayInputStream(body));
					byte[] buffer = new byte[1024];
					int offset = 0;
					while ((offset = gzipInputStream.read(buffer, 0, 1024)) >= 0 ) {
						gzipStringBuffer.append( new String(buffer, 0, offset) );
					}
					break;
				}
				
				// 아직 압축에 대한 내용은 도달 전이다.
				// 받는 것은 write 하지 말고 계속 받기만 한다.
				String temp = "";
				for (int i = 0; i < readcount; i++) {
					Character c = new Character( (char)b[i] );
					temp = temp + c.toString();
				}
				inputBuffer += temp;

				if (inputBuffer.indexOf("Content-Encoding: gzip") >= 0) {
					isGZip = true;
				}
			}
						
			if ( gzipStringBuffer != null && gzipStringBuffer.length() > 0 ) {
				inputBuffer += gzipStringBuffer.toString();
			}
			
			socket.close();
		} catch (Exception e) {
			System.err.println(e + " - " + urlString);
			if ( socket != null )
				socket.close();
		}
		return inputBuffer;
	}
	
	/**
	 * Reads the reply to its end once its gzip header was seen: received keeps the text up to the
	 * end of the headers, and the body's bytes are returned.
	 */
	private static byte[] readGzipBody(InputStream in, byte[] b, StringBuffer received) throws IOException {
		int readcount;
		while ((readcount = in.read(b)) != -1) {
			for (int i = 0; i < readcount; i++) {
				received.append( (char)b[i] );
			}
		}
		int headerEnd = received.indexOf("\r\n\r\n");
		int bodyStart = (headerEnd < 0) ? received.length() : headerEnd + 4;
		byte[] body = new byte[received.length() - bodyStart];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte)received.charAt(bodyStart + i);
		}
		received.setLength(bodyStart);
		return body;
	}

	public void checkClientTrusted(X509Certificate[] chain,String authType) throws CertificateException {
	}

	public void checkServerTrusted(X509Certificate[] chain,String authType) throws CertificateException {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}


	private URL mURLObj = null;
	private int mMsgStatus;
	private String mStatusMsg;

	private HttpURLConnection initHttpConnection(URL urlObj) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)urlObj.openConnection();
		
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setAllowUserInteraction(false);
			con.setRequestProperty("Context-Type", "text/html");
	
			con.connect();
		} catch (IOException ioException) {
			System.out.println("initHttpConnection: " +  ioException);
			con = null;
		}
		return con;
	}

	public char [] synchronousHttp(String urlParamString){
		String urlString = "http://10.0.0.39:80/cc1kjweb/test/reqinfo.jsp";
		mURLString = urlString;
		char[] returncontent = null;

		if ( null == mURLObj ) {
			try {
				mURLObj = new URL(mURLString);
	
			} catch (MalformedURLException murlException) {
				System.out.println("synchronousHttp: MalformedURLException = " + murlException);
				mURLObj = null;
			}
		}

		if (mURLObj != null) {
			HttpURLConnection con = initHttpConnection(mURLObj);
			if (con == null) {
				return returncontent;
			}
			try {
				DataOutputStream out = new DataOutputStream(con.getOutputStream());
				out.writeBytes(urlParamString);
				mMsgStatus = con.getResponseCode();
				mStatusMsg = con.getResponseMessage();
	    		} catch(IOException ioException) {
				System.out.println("synchronousHttp: IOException (1) = " + ioException);
			}

			// Now read the data from the server
			int contentLength = con.getContentLength();

			if (contentLength > 0) {
				String datalabel = "testdata";
				try {
					InputStreamReader isr = new InputStreamReader(con.getInputStream());
					BufferedReader in = new BufferedReader(isr);
	
					returncontent = new char[contentLength];
					in.read(returncontent);
					System.out.print(returncontent);
					datalabel = "";
					for(int i=0;i<contentLength;i++){
						char ch = returncontent[i];
						datalabel = datalabel.concat(""+ch);
					}
				} catch (IOException ioException) {
					System.out.println("synchronousHttp: IOException (1) = " + ioException);
				}
			}
		}
		return returncontent;
	}

	public int getStatus(){
		return mMsgStatus;
	}

	public String getStatusMessage(){
		return mStatusMsg;
	}
	
	//
	// TCP Connection Check for HyperV
	//
	public boolean tcpConnectionCheck(String ip, int port, String vers) {
		boolean ret = false;
		try {
			String products[] = vers.split("\\.");
			int vv = 0, rr = 0;
			if ( products.length > 1 ) {
				vv = Integer.parseInt(products[0]);
				rr = Integer.parseInt(products[1]);
			}
			if ( vv < 2 && rr < 7 ) {
				return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		String inputBuffer = "";
		Socket s = null;
		try {
			InetSocketAddress sa  = new InetSocketAddress(ip, port);
			s = new Socket();
			s.connect( sa, 5000 );
			s.setSoTimeout( 10000 );
			s.close();
			ret = true;
		} catch ( Exception e ) {
			if ( s != null ) {
				try {
					s.close();
				} catch(Exception e1){ }
			}
			ret = false;
		}
		return ret;
	}

	
}
