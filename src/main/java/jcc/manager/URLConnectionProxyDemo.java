/*
 * Issues an HTTP GET request through URLConnection, optionally via a proxy, and prints the status,
 * the response headers and a line count for text/html bodies. It also sends a fixed firmware file
 * to a fixed upgrade endpoint as a multipart/form-data POST in two ways: postHttpWebpage writes
 * the whole request over a raw socket, and postHttpFWUpgrade uses HttpURLConnection. The methods
 * are static and share no mutable state, and main runs only the raw-socket upload.
 */
package jcc.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/*
 *  Demonstrates Java HTTP download using URLConnection, including the use of
 *  an HTTP proxy, if desired, by providing a URL to connect to, a proxy hostname
 *  and an optional proxy port.
 *  
 *  When a proxy hostname is supplied, a new URL is constructed from the
 *  protocol of the request, the proxy host and port and the full request URL,
 *  which is then used for the download.
 */
public class URLConnectionProxyDemo {
    /** debug trace flag */
    private static final boolean bDebug = false;

	/*
	 * 
	 * supports proxy
	 */
	static boolean doURLRequest(String strUrl, String strProxyHost, int iProxyPort)
	{
	    // Set to true once the request finishes without an exception, even when the connection is
	    // not HTTP or no body lines are counted.
	    boolean bDownloadOK = false;        // assume failure

	    HttpURLConnection uconn = null;
	    InputStream istr = null;

	    try {
	        System.out.println("\nHTTP Request: " + strUrl);
	        URL url = new URL(strUrl);
	        if ((null != strProxyHost) && (0 < strProxyHost.length())) {
	            // The proxy URL keeps the request's protocol, points host and port at the proxy,
	            // and carries the full request URL as its file part; a port of -1 makes URL use
	            // the protocol's default port.
	            URL urlProxy = new URL(url.getProtocol(), strProxyHost, iProxyPort, strUrl);
	            System.out.println("Using Proxy: " + strProxyHost);
	            // -1 is the URL convention for "no explicit port", so the port is only printed
	            // when one was given.
	            if (-1 != iProxyPort) {
	                System.out.println("Using Proxy Port: " + iProxyPort);
	            }
	            url = urlProxy;
	        }
	        // openConnection does not contact the server; the network exchange starts at connect()
	        // for HTTP connections.
	        URLConnection uconn0 = url.openConnection();

	        // only HTTP connections are downloaded
	        if (uconn0 instanceof HttpURLConnection) {
	            uconn = (HttpURLConnection) uconn0;
	            uconn.connect();

	            // show status of transaction
	            String strRes = uconn.getResponseMessage();
	            strRes += " (" + uconn.getResponseCode() + ")";
	            System.out.println("HTTP Status: " + strRes);

	            System.out.println("HTTP Response Headers: ");
	            // Header indexes start at 1 because HttpURLConnection reports the status line at
	            // index 0 with a null key; the first null key after that ends the listing.
	            for (int ii=1; ;++ii) {
	                String strAttr  = uconn.getHeaderFieldKey(ii);
	                if (null == strAttr) {
	                    break;      // end of listing
	                }
	                String strVal = uconn.getHeaderField(ii);
	                System.out.println(ii + ": " + strAttr + ": " + strVal);
	            }

	            // show content type
	            String strContentType = uconn.getContentType();
	            // This is an exact match, so a value such as "text/html; charset=UTF-8" does not
	            // match and the body is not read.
	            if ((null != strContentType) && (0 == strContentType.compareTo("text/html"))) {
	                // open the stream and count the received lines
	                int iLine = 0;
	                try {
	                    istr = uconn.getInputStream();
	                    BufferedReader b = new BufferedReader(new InputStreamReader(istr));
	                    // Lines are only counted, and their content is discarded.
	                    for (String sLine = null; (sLine = b.readLine()) != null;) {
	                        ++iLine;
	                    }
	                }
	                catch (Exception ex) {
	                    System.out.println("**** IO failure: " + ex.toString());
	                }
	                finally  {
	                    // Runs even after an IO failure, so the count shows how many lines arrived
	                    // before the error.
	                    System.out.println("Received " + strContentType + " has " + iLine + " lines");
	                }
	            }
	            uconn.disconnect();
	        }
	        else {
	            System.out.println("**** No download: connection was not HTTP");
	        }
	        bDownloadOK = true;
	    }
	    catch (Exception ex) {      // MalformedURLException, IOException
	        System.out.println("**** Connection failure: " + ex.toString());
	    }
	    finally {
	        uconn = null;
	        istr = null;
	    }

	    return (bDownloadOK);
	}
	
	/*
	 * posts the firmware image file from the parent of the working directory over a raw socket
	 */
	static String postHttpWebpage() {
		// Host, port and path are all parsed from this fixed address.
		String address = "http://203.0.113.117/maintenance/fwupgrade.cgi";
		String firmwareVersion = "";
		Socket httpSock = null;
		try {
			URL url = new URL(address);
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			// URL.getPort returns -1 when the address has no port, so the HTTP default of 80 is
			// used.
			if (port==-1) {
				port = 80;
			} 
				
			String file =  url.getFile();			
			InetSocketAddress sockAddr = new InetSocketAddress(host, port);
			httpSock = new Socket();
			// Waits up to 10 s for the connection, and then up to 15 s for each read.
			httpSock.connect(sockAddr, 10000);
			httpSock.setSoTimeout(15000);
			InputStream in = httpSock.getInputStream();
			OutputStream os = httpSock.getOutputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(os));
			
			// A boundary built from the current time in milliseconds is unlikely to occur inside
			// the file bytes.
			String strBoundary = "-------------" + System.currentTimeMillis();
			String strjpeg;
			
			// The whole body (part headers, file bytes and closing delimiter) is assembled in this
			// 2,097,152-byte buffer, so the file has to fit in what is left after the part
			// headers.
			byte[] by = new byte[2097152];
			int curPos = 0;
			// The copy length is the boundary length plus 2 for the leading "--", which equals the
			// byte length because the boundary is ASCII.
			System.arraycopy(("--"+strBoundary).getBytes(), 0, by, curPos, strBoundary.length()+2);
			curPos +=strBoundary.length()+2;
			strjpeg = "\r\nContent-Disposition:form-data;name=\"eco Sensors\";filename=\"PE7_8_9_1.0.084.bin\"\r\n";
			System.arraycopy(strjpeg.getBytes(), 0, by, curPos, strjpeg.getBytes().length);
			curPos += strjpeg.getBytes().length;
			strjpeg  = "Content-Type:"+ "application/octet-stream"+"\r\n\r\n";
			System.arraycopy(strjpeg.getBytes(), 0, by, curPos, strjpeg.getBytes().length);
			curPos += strjpeg.getBytes().length;
			
			// The file is looked up in the parent of the working directory; for example, a working
			// directory of /opt/app/bin gives /opt/app/ plus the file name.
			String path = System.getProperty("user.dir");
			path = path.substring(0,path.lastIndexOf(File.separator));
			path = path+File.separator+"PE7_8_9_1.0.084.bin";
			File f = new File(path);
			long fileSize = f.length();
			String fn = f.getName();
			String szFN = path;
			

			int readRet;
			byte[] buffer = new byte[4096]; 
				
			try {
				FileInputStream fis = new FileInputStream(szFN);	
				readRet = fis.read(buffer, 0, buffer.length);
				// read returns -1 at end of file, which ends the loop.
				while(readRet >0)
				{  				
					System.arraycopy(buffer, 0, by, curPos, readRet);
					curPos += readRet;		
					readRet = fis.read(buffer, 0, buffer.length);
				} 
			} catch (Exception e) {
				// a missing or unreadable firmware file is ignored
			}
			
			// The closing delimiter ends with "--", which marks the last part of the multipart
			// body.
			strjpeg ="\r\n--"+strBoundary+"--\r\n";
			byte[] endBytes = strjpeg.getBytes();
			System.arraycopy(endBytes, 0, by, curPos, endBytes.length);
			curPos += endBytes.length;
			byte[] imageBuff = by;
			int imageSize = curPos;
			
			String contentType = "Content-Type: multipart/form-data;boundary="+strBoundary+"\r\n";
			// The length counts only the body bytes in the buffer (curPos), not the header lines.
			String contentLength = "Content-Length: "+curPos+"\r\n";
			// The request line and headers are written by hand, and HTTP/1.1 requires the Host
			// header; the blank line after Content-Length ends the headers.
			String headerInfo = "POST "+file+" HTTP/1.1"+"\r\n" +
						"Host: "+ host + "\r\n" +
						contentType +
						contentLength + "\r\n";

			os.write(headerInfo.getBytes(), 0, headerInfo.getBytes().length);
			MyUtils.sleep(300); 
			int writeLen = 0;
			int curOffset = 0;
			// send the body in blocks of at most 1024 bytes
			while (curOffset < imageSize)
			{
				// For example, a 2,500-byte body goes out as 1024, 1024 and 452 bytes, with a 100
				// ms pause after each block.
				if (imageSize-curOffset > 1024)
				{
					writeLen = 1024;
				} else {
					writeLen = imageSize-curOffset;
				}
				os.write(imageBuff, curOffset, writeLen);						
				curOffset += writeLen;
				MyUtils.sleep(100);
			}			
			
			int byteRead = 0;
			byte[] responseBuffer = new byte[102400];			
			String stringout = "";
			// Reads until the server closes the connection; a 15 s read timeout throws into the
			// outer catch, and the text collected up to that point is still returned.
			while((byteRead=in.read(responseBuffer))!= -1)
			{
				stringout = "";	
				for (int iCount = 0; iCount<byteRead; iCount++)
				{
					// Each byte becomes one char with no charset decoding, so only ASCII responses
					// come out readable.
					Character tempChar = new Character((char)responseBuffer[iCount]);							
					String temp = tempChar.toString();										
					stringout = stringout + temp;
				}
				// The returned string is the raw response, status line and headers included.
				firmwareVersion = firmwareVersion+stringout;
			}
				
			httpSock.close();
					
		} catch (Exception e) {
			System.err.println(e + " - " + address);
			// httpSock is null only if the failure happened before the socket was created.
			if (httpSock != null) {
				try {
					httpSock.close();
				} catch (Exception oe) {
					oe.printStackTrace();
				}
			}
		} 
		
		return firmwareVersion;
	}
	
	/*
	 * posts the firmware image file from the parent of the working directory over HttpURLConnection
	 */
	static String postHttpFWUpgrade() {
		String address = "http://203.0.113.117/maintenance/fwupgrade.cgi";
		String path = System.getProperty("user.dir");
		path = path.substring(0,path.lastIndexOf(File.separator));
		path = path+File.separator+"PE7_8_9_1.0.084.bin";
		File f = new File(path);
		long fileSize = f.length();
		String fn = f.getName();
		String szFN = path;
		String strBoundary = "-------------" + System.currentTimeMillis();
				
		String firmwareVersion = "";
		try {
			URL url = new URL(address);
			// Here the file bytes are the whole body, and the part header is sent as an HTTP
			// request header instead.
			HttpURLConnection url_con = (HttpURLConnection) url.openConnection(); 
			url_con.setRequestMethod("POST");
			url_con.addRequestProperty("Content-Type", "multipart/form-data;boundary=--"+strBoundary);
			url_con.addRequestProperty("Content-Disposition", "form-data;name=\"eco Sensors\";filename=\"PE7_8_9_1.0.084.bin\"");			
			// The declared length is the file size plus the boundary length.
			url_con.addRequestProperty("Content-Length", ""+(fileSize + strBoundary.length()));
			url_con.setReadTimeout(6000);
			url_con.setDoOutput(true);
			url_con.setDoInput(true);
						
			OutputStream os = url_con.getOutputStream();
			InputStream in = url_con.getInputStream();
			
			String endPoint ="\r\n--"+strBoundary+"--\r\n";
			byte[] imageBuff = endPoint.getBytes();
			int byteRead = 0;
			byte[] responseBuffer = new byte[102400];
			int i = 0;
			String stringout = "";
			FileReader aFileReader = new FileReader(szFN);
			FileInputStream fis = new FileInputStream(szFN);	
			byte[] buffer = new byte[1024];
			try {
				byteRead = fis.read(buffer, 0, buffer.length);
				while(byteRead >0)
				{  				
					os.write(buffer, 0, byteRead);
					os.flush();
					byteRead = fis.read(buffer, 0, buffer.length);
					// After each 1024-byte block, one read of the response is made and a counter
					// and the number of bytes read are printed.
					int readLen = in.read(responseBuffer);
					System.out.println((i++) +": " + readLen);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			aFileReader.close();
			os.write(imageBuff, 0, imageBuff.length);
			os.flush();
			os.close();
			
			String strReason = url_con.getResponseMessage() ;
			int  line = url_con.getResponseCode () ;
			// Collects the remaining response bytes, converted byte by byte, and prints them.
			while((byteRead=in.read(responseBuffer))!= -1)
			{
				stringout = "";				
				for (int iCount = 0; iCount<byteRead; iCount++)
				{
					Character tempChar = new Character((char)responseBuffer[iCount]);							
					String temp = tempChar.toString();										
					stringout = stringout + temp;
				}
				firmwareVersion = firmwareVersion+stringout;
			}
			System.out.println(firmwareVersion);

			Reader o = new InputStreamReader(in);			
			int eca = o.read();
			System.out.println(eca);
			
			System.out.println("\nClick On Enter To Close Window");
			o.close();
			
			in.close();
			os.close(); 
			url_con.disconnect();
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		
		// Always returns an empty string, because the response is only printed.
		return "";
	}
	
	/**
	 * Runs the firmware upload over a raw socket.
	 * 
	 * @param  args     list of additional arguments
	 */
    public static void main(String[] args)
    {
    	// Only the raw-socket variant runs; doURLRequest and postHttpFWUpgrade are not called
    	// here.
    	postHttpWebpage();

    }
}
