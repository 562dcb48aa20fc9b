/*
 * Sends requests to a remote HTTP(S) server in two styles. UploadFileToRemote and PostFileMethod
 * each build a commons-httpclient client tied to one host and port over HTTPS via
 * mySSLSocketFactory, post files as multipart and report the outcome as a string. The other path
 * keeps state: initPostConnection parses the URL, sets sslFlag and opens httpConn or httpsConn,
 * then postLocalDatabase or postDataRemote writes the body, records status, reads the reply and
 * disconnects, so initPostConnection must run again before the next post. The class acts as its
 * own trust manager and host name verifier, delegating both to the platform defaults.
 */
package jcc.loglib.net;

import tw.com.aten.apc.common.mySSLSocketFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class MyHttpClient implements X509TrustManager, HostnameVerifier {
	int mMsgStatus;
	String mStatusMsg;
	String mConflictMsg = "";
	HttpURLConnection httpConn = null;
	HttpsURLConnection httpsConn = null;
	
	/**
	 * Returns the response body on success; returns "" for an empty or missing path, a path that
	 * is not a regular file, a non-200 status, or a body containing "fail". Any exception also
	 * yields "", since result is only filled after the last call that can throw.
	 */
	public String UploadFileToRemote(String propsKey, int remotePort, String uri, String action, String fileName) {
		PostMethod httppost = null;
		String result = "";
		
		try{
			if (null==fileName || fileName.length()<1)
				return "";
			
            File targetFile = new File(fileName);
            if (!targetFile.exists())
            	return "";
            
            if (!targetFile.isFile())
            	return "";
            
			HttpClient httpclient = new HttpClient();
			
			// The custom protocol is bound to remotePort and setHost ties every request of this
			// client to host propsKey.
			Protocol myHttps = new Protocol("https", new mySSLSocketFactory(), remotePort);
			httpclient.getHostConfiguration().setHost(propsKey, remotePort, myHttps);
			// 5000 ms to connect; the socket read timeout below is also 5000 ms.
			httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, new Integer(5000));
			
			// action is appended to the query as-is under the DATA parameter.
			httppost = new PostMethod("/ccadmin/mgrsvr.srv?type=987&DATA="+action);
			httppost.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, new Integer(5000));
			Part[] parts = {
					new FilePart("file", targetFile.getName(), targetFile)
			};
			
			MultipartRequestEntity mpre = new MultipartRequestEntity(parts, httppost.getParams());
			httppost.setRequestEntity(mpre);
			// Content-type must come from the entity so the header carries the multipart boundary
			// that separates the parts.
			httppost.setRequestHeader("Content-type", mpre.getContentType());
			httppost.setRequestHeader("Content-length", mpre.getContentLength()+"");

			result = "";
			int statusCode = httpclient.executeMethod(httppost);
			
            if (statusCode == HttpStatus.SC_OK) {
            	InputStream in = httppost.getResponseBodyAsStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
                
                // Any occurrence of "fail" anywhere, e.g. "upload failed", turns a 200 reply into
                // "".
                if (result.indexOf("fail")>-1)
                	return "";

                return result;
            } else {
                return "";
            }
		} catch(Exception e){
			return result;
		} finally {
            // httppost is only null if we returned before building it, so the connection is
            // released on every later path.
            if (null!=httppost){
            	httppost.releaseConnection();
            }
        }
	}
	
    /**
     * fileNames is split on ';', e.g. "a.log;b.log" becomes two parts both named "file". A null or
     * empty list sends a body-less POST and reports success without checking status; otherwise
     * only a 200 counts as success, and IOException returns "".
     */
    public String PostFileMethod(String propsKey, int remotePort, String uri, String fileNames) {
    	Protocol myHttps = new Protocol("https", new mySSLSocketFactory(), remotePort);
		HttpClient httpclient = new HttpClient();
		httpclient.getHostConfiguration().setHost(propsKey, remotePort, myHttps);
		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);		
		PostMethod hPost = new PostMethod(uri);
		int status = -1;
		try {
			if ((null==fileNames) || (fileNames.equals(""))){
				hPost.setRequestHeader("Content-type", "text/html;charset=utf-8");
                status = httpclient.executeMethod(hPost);
                
                return "post null file successfully";
            } else {
            	String[] fileListStr = fileNames.split(";");
    			List<FilePart> list=new ArrayList<FilePart>();
                int counter = 0;
                
                while( counter < fileListStr.length ) {
                    File tmpFile = new File(fileListStr[counter]);
                    // Files are not checked first; the FilePart File constructor throws
                    // FileNotFoundException for a missing one, which the IOException handler turns
                    // into "".
                    FilePart tmpFile_proc = new FilePart("file", tmpFile.getName(), tmpFile);
                    list.add(tmpFile_proc);
                    counter++;
                }

                FilePart[] parts=list.toArray(new FilePart[]{});
                MultipartRequestEntity mpre = new MultipartRequestEntity(parts, hPost.getParams());
                hPost.setRequestEntity(mpre);
                mpre.getContentType();
                hPost.setRequestHeader("Content-type", mpre.getContentType());
                hPost.setRequestHeader("Content-length", mpre.getContentLength()+"");
                
                if (HttpStatus.SC_OK==(status = httpclient.executeMethod(hPost)))
                	return "post file successfully";
                else
                	return "";
            }
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally{
			hPost.releaseConnection();
		}
    }
	
	/**
	 * A timeout of 0 means setReadTimeout(0), i.e. wait for the reply without limit on the HTTPS
	 * branch.
	 */
	public int initPostConnection(String urlStr) {
		return initPostConnection(urlStr, 0);
	}
	
	int sslFlag = 0;
	String mURLString;
	URL mURLObj = null;
	
	public int initPostConnection(String urlStr, int timeOut) {
		mURLString = urlStr;
		
		// The URL and sslFlag are built only while mURLObj is null, so later calls reuse the first
		// parsed URL even though mURLString is updated.
		if (mURLObj == null) {
			try {
				mURLObj = new URL(mURLString);
				// Any protocol other than "http", such as "https", sets sslFlag 1 and leads to the
				// HttpsURLConnection cast below.
				if (mURLObj.getProtocol().equals("http"))
					sslFlag = 0;
				else
					sslFlag = 1;
			} catch (MalformedURLException e) {
				System.out.println("initPostConnection: MalformedURLException = " + e);
				mURLObj = null;
				return -1;
			}
		}
		
		if (sslFlag != 0) {
			try {
				try{
					System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
			
					// A context initialised with null key and trust managers uses the JDK
					// defaults; setting it as the default factory affects every HttpsURLConnection
					// opened later in the JVM.
					SSLContext sc = SSLContext.getInstance("SSL"); 
					sc.init(null, null, new SecureRandom()); 
					HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
			 	} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}

				httpsConn = (HttpsURLConnection) mURLObj.openConnection();
				httpsConn.setRequestMethod("POST");
				httpsConn.setDoInput(true);
				httpsConn.setDoOutput(true);
				httpsConn.setUseCaches(false);
				httpsConn.setAllowUserInteraction(false);
				httpsConn.setRequestProperty("Context-Type", "text/html");        
				httpsConn.setConnectTimeout(5000);
				// Only this branch applies the caller's read timeout; the plain HTTP branch sets a
				// connect timeout only.
				httpsConn.setReadTimeout(timeOut);
				httpsConn.setHostnameVerifier(this);
				// connect only opens the socket; the request body is written later by
				// postLocalDatabase or postDataRemote.
				httpsConn.connect();
			} catch (IOException e) {
				return -1;
			}
		} else {
			try {
				httpConn = (HttpURLConnection) mURLObj.openConnection();
				httpConn.setRequestMethod("POST");
				httpConn.setDoInput(true);
				httpConn.setDoOutput(true);
				httpConn.setUseCaches(false);
				httpConn.setAllowUserInteraction(false);
				httpConn.setConnectTimeout(5000);
				httpConn.setRequestProperty("Context-Type", "text/html");
				httpConn.connect();
			} catch (IOException e) {
				System.out.println("initHttpConnection: " + e);
				return -1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns 0 only when keywords occurs in the reply body; otherwise -1, with the body saved to
	 * mConflictMsg when one was read. A reply without a positive Content-Length leaves body null,
	 * so it returns -1 and keeps the previous mConflictMsg. Synchronized because the connection
	 * and status fields are shared across calls.
	 */
	public synchronized int postLocalDatabase(String postData, String keywords) {
		int errIndex = -1, hLength = 0;
		String body = null;
		DataOutputStream out;
		BufferedReader in;
		InputStreamReader inr;
		
		if (sslFlag == 0) {
			try{
				out = new DataOutputStream(httpConn.getOutputStream());
				// writeBytes sends only the low byte of each char, so postData must be single-byte
				// text.
				out.writeBytes(postData);
				// getResponseCode completes the request and reads the status line, so status and
				// message are recorded before any body is read.
				mMsgStatus = httpConn.getResponseCode();
				mStatusMsg = httpConn.getResponseMessage();
			} catch(IOException e) {
				System.out.println("postLocalDatabase: IOException (1) = " + e);
				return -1;
			}

			// -1 when the header is absent, in which case the body is not read at all.
			hLength = httpConn.getContentLength();
			if (hLength > 0) {
				try {
					inr = new InputStreamReader(httpConn.getInputStream());
					in = new BufferedReader(inr);
					body = readBody(in, hLength);
					errIndex = body.indexOf(keywords);
				} catch(IOException e) {
					System.out.println("postLocalDatabase: IOException (1) = " + e);
					return -1;
				}
			}
			
			httpConn.disconnect();
		} else {
			try {
				out = new DataOutputStream(httpsConn.getOutputStream());
				out.writeBytes(postData);
				mMsgStatus = httpsConn.getResponseCode();
				mStatusMsg = httpsConn.getResponseMessage();
			} catch (IOException e) {
				System.out.println("postLocalDatabase: IOException (1) = " + e);
				return -1;
			}

			hLength = httpsConn.getContentLength();

			if (hLength > 0) {
				try {
					inr = new InputStreamReader(httpsConn.getInputStream());
					in = new BufferedReader(inr);
					body = readBody(in, hLength);
					errIndex = body.indexOf(keywords);
				} catch (IOException e) {
					System.out.println("postLocalDatabase: IOException (1) = " + e);
					return -1;
				}
			}
			
			httpsConn.disconnect();
		}
		
		// errIndex stays -1 both when the keyword is absent and when no body was read.
		if (errIndex == -1) {
			if (body != null)
				mConflictMsg = body;
			return -1;
		}
			
		return 0;
	}
	
	/**
	 * Returns the raw reply body, or "" on any failure. The HTTP branch reads only when
	 * Content-Length is positive, while the HTTPS branch reads the whole stream line by line and
	 * joins lines without separators, e.g. "a\nb" becomes "ab".
	 */
	public synchronized String postDataRemote(String postData) {
		int hLength = 0;
		DataOutputStream out;
		BufferedReader in;
		InputStreamReader inr;
		String returnMsg = "";
		
		if (sslFlag == 0) {
			try{
				out = new DataOutputStream(httpConn.getOutputStream());
				out.writeBytes(postData);
				mMsgStatus = httpConn.getResponseCode();
				mStatusMsg = httpConn.getResponseMessage();
			}catch(IOException e){
				System.out.println("postLocalDatabase: IOException (1) = " + e);
				return "";
			}

			hLength = httpConn.getContentLength();
			if (hLength > 0) {
				try {
					inr = new InputStreamReader(httpConn.getInputStream());
					in = new BufferedReader(inr);
					returnMsg = readBody(in, hLength);
				} catch(IOException e) {
					System.out.println("postLocalDatabase: IOException (1) = " + e);
					return "";
				}
			}
			
			httpConn.disconnect();
		} else {
			try {
				out = new DataOutputStream(httpsConn.getOutputStream());
				out.writeBytes(postData);
				mMsgStatus = httpsConn.getResponseCode();
				mStatusMsg = httpsConn.getResponseMessage();
			} catch (IOException e) {
				return "";
			}

			try {
				inr = new InputStreamReader(httpsConn.getInputStream());
				in = new BufferedReader(inr);
				String line="";

				StringBuffer buffer = new StringBuffer();
                while ((line = in.readLine()) != null) 
                    buffer.append(line);
                returnMsg = buffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}

			httpsConn.disconnect();
		}
		
		return returnMsg;
	}

	// Reads until hLength chars or the end of the body.
	private static String readBody(BufferedReader in, int hLength) throws IOException {
		// read may return fewer chars than asked, so the loop advances n: for hLength 10, reads of
		// 6 then 4 fill the array; an early end of stream returns only the n chars read.
		char[] body = new char[hLength];
		int n = 0, r;
		while (n < hLength && (r = in.read(body, n, hLength - n)) != -1)
			n += r;
		return new String(body, 0, n);
	}

	/**
	 * A null KeyStore makes the factory load the JDK's default trust store; the first
	 * X509TrustManager it offers is used, and a fresh one is built on every call.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager)
					return (X509TrustManager) tm;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certs, String authType)
			throws CertificateException {
		// Both checks pass or throw exactly as the platform default trust manager would.
		defaultTrustManager().checkClientTrusted(certs, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType)
			throws CertificateException {
		defaultTrustManager().checkServerTrusted(certs, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// When no default manager can be built, an empty issuer list is reported instead of an
		// exception.
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			return new X509Certificate[0];
		}
	}

	// checks the host name with the platform's default verifier
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
	
	/**
	 * Status code and message are those of the last post made through initPostConnection's
	 * connection.
	 */
	public int getStatus() {
		return mMsgStatus;
	}
	
	public String getStatusMessage() {
		return mStatusMsg;
	}
	
	public String getConflictMsg() {
		return mConflictMsg;
	}
}
