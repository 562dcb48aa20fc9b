package jcc.manager.netdiscover;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class WebDiscoverThread extends Thread {
	private ArrayList<DiscoverProbe> discoverprobes = new ArrayList< DiscoverProbe >();
	private DiscoverEngine discoverengine;
	private WebDiscover webClient;
	private TargetMatcher matcher;
	private String reqProtocol;
	private String reqIP;
	private int reqPort;
	private String reqURL;
	private String osName;
	private String jreVer;

	WebDiscoverThread(DiscoverEngine de, String proto, String ip, int port, ArrayList<DiscoverProbe> dps, String osname, String jreversion) {
		discoverengine = de;

		reqProtocol = proto;
		reqIP = ip;
		reqPort = port;
		if ( ip.indexOf(":") >= 0 ) {
			reqURL = reqProtocol + "://[" + reqIP + "]:" + reqPort + "/";
		} else {
			reqURL = reqProtocol + "://" + reqIP + ":" + reqPort + "/";
		}
		discoverprobes = dps;
		osName = osname;
		jreVer = jreversion;

		webClient = new WebDiscover();
		matcher = new TargetMatcher();

		matcher.init( discoverprobes );
	}

	public void run() {
		TargetServer tsvr = null;
		String httpResponse = "";
		String original_httpResponse = "";
		try {
			if (osName.indexOf("WINDOWS XP") >= 0) {
				httpResponse = webClient.getWebpageRequest(reqURL);
			} else {
				httpResponse = webClient.getWebpageRequest(reqURL);
			}

			original_httpResponse = httpResponse;
			tsvr = matcher.getWebTargetServer(httpResponse, reqURL, reqProtocol);
			while ( tsvr == null && reqURL != null && reqURL.length() > 0 && httpResponse != null ) {
				reqURL = getRedirectURL(httpResponse, reqURL);
				if ( reqURL != null && reqURL.length() > 0 ) {
					if (osName.indexOf("WINDOWS XP") >= 0) {
						httpResponse = webClient.getWebpageRequest(reqURL);
					} else {
						httpResponse = webClient.getWebpageRequest(reqURL);
					}
					tsvr = matcher.getWebTargetServer(httpResponse, reqURL, reqProtocol);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ( tsvr != null ) {
			// 대상 서버가 POST 를 많이 쓰이는 서버인 경우, POST 방식의 detection 을 수행한다.
			// 결과를 얻으면 tsvr 를 새 형태로 업데이트 한다.
			// tsvr는 여기서 선정되고 post 관련 url 정보 등은 detection 결과로 얻어진 것이다.
			if ( tsvr.postProductNumber > 0 ) {
				for(int index=0;index<tsvr.postProductNumber;index++) {
					String postResult = webClient.postWebpageRequest(tsvr.postProducts.get(index).postURL, tsvr.postProducts.get(index).postType, tsvr.postProducts.get(index).postContent);
					String resString[] = matcher.identifyTargetServer(postResult, tsvr.postProducts);
					if ( resString != null && resString.length > 2 ) {
						tsvr.setName(resString[0]);
						tsvr.setCCType(resString[1]);
						tsvr.setKey(resString[2]);
						break;
					}
				}
			}

			// 여기까지 온 것은 GET/POST 결과로 target server 를 발견한 것이다.
			// 포트/프로토콜 등의 접속 정보를 달아서 발진한다.
			tsvr.setIP(reqIP);
			tsvr.setPort(reqPort);
			tsvr.setProtocol(reqProtocol);
			discoverengine.addTarget2Result(tsvr);

		} else if ( webClient.tcpConnectionCheck(reqIP, 2179, jreVer) ) {
			TargetServer tsvr2 = new TargetServer("HyperV Server", "0x011dff", "vhv1");
			tsvr2.setIP(reqIP);
			tsvr2.setPort(reqPort);
			tsvr2.setProtocol(reqProtocol);
			discoverengine.addTarget2Result(tsvr2);

		} else if ( original_httpResponse != null && original_httpResponse.length() > 0 ) {
			// 어느 하나로 정의할 수 없었던 case. HTTP 응답은 있었지만 정체를 알 수 없는 서버이다.
			// HTTP Protocol 이라 가정하고 그럴싸한 명칭도 불여준다.
			String servername = getUnknownTargetName(original_httpResponse);
			TargetServer tsvr2 = new TargetServer(servername, "0x00", "unknown");
			tsvr2.setIP(reqIP);
			tsvr2.setPort(reqPort);
			tsvr2.setProtocol(reqProtocol);
			discoverengine.addTarget2Result(tsvr2);

		} else {
			// 아무것도 결정할 수 없는 case. 그냥 Not-Found라고 마감한다.
			discoverengine.addTarget2Result(null);
		}
	}

	private String getRedirectURL(String httpRes, String prevURL) {
		String redirectURL = "";
		int pos1 = httpRes.indexOf("Location: ");
		if ( pos1 > 0 ) {
			int pos2 = httpRes.indexOf("\r\n", pos1);
			if ( pos2 > 0 ) {
				redirectURL = httpRes.substring(pos1+"Location: ".length(), pos2);
				if ( redirectURL != null && redirectURL.indexOf(reqIP) >= 0 ) {					
					// OK: no problem
				} else {
					if ( prevURL.contains( redirectURL ) ) {
						// relative location already followed: stop redirecting
						redirectURL = "";
					} else {
						redirectURL = prevURL + redirectURL;
					}
				}
			}
		} else {
			String linkFile = "/private/userlogin_body.ssi";
			pos1 = httpRes.indexOf(linkFile);
			if ( pos1 > 0 ) {
				int pos2 = httpRes.indexOf("\"", pos1);
				if ( pos2 > 0 ) {
					String targetLink = httpRes.substring(pos1, pos2);
					try {
						URL url = new URL(prevURL);
						String fileName = url.getFile();
						if ( fileName != null && fileName.length() > 1 ) {
							// deep-path case
							redirectURL = prevURL.replace(fileName, targetLink);
						} else {
							// top-path case
							redirectURL = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + targetLink;
						}
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return redirectURL;
	}

	private String getWebpageContent(byte[] content) {
		String strContent = new String(content);
		String retHTTPResponse = strContent;

		if ( strContent.indexOf("Content-Encoding: gzip") >= 0 ) {
			String headerHTTPResponse = "";
			int idxGziptagStart = strContent.indexOf("Content-Length: ");
			if ( idxGziptagStart >= 0 ) {
				int gziptagLen = "Content-Length: ".length();
				int gz1 = idxGziptagStart + gziptagLen, gz2 = gz1, tmpgz1 = gz2;
				for(gz1=gz2;true;gz2++) {
					char tmp = strContent.charAt(gz2);
					if ( tmp >= '0' && tmp <= '9' ) {
						
					} else {
						break;
					}
				}
				int bodyLen = Integer.parseInt(strContent.substring(tmpgz1, gz2));
				int headerLen = strContent.length() - bodyLen;
				byte[] headerBuff = new byte[headerLen];
				System.arraycopy(content, 0, headerBuff, 0, headerLen);
				headerHTTPResponse = new String(headerBuff);
				byte[] bodyBuf = new byte[bodyLen];
				System.arraycopy(content, headerLen, bodyBuf, 0, bodyLen);

				StringBuffer gzipStringBuffer = new StringBuffer();
				try {
					GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(bodyBuf));
					byte[] buffer = new byte[1024];
					int offset = 0;
					while ((offset = gzipInputStream.read(buffer, 0, 1024)) >= 0 ) {
						if (gzipStringBuffer.length() > 32768 ) {
							break;
						} else {
							gzipStringBuffer.append( new String(buffer, 0, offset) );
						}
					}
				} catch(Exception e)
				{e.printStackTrace();}

				retHTTPResponse = "";
				if ( gzipStringBuffer != null && gzipStringBuffer.length() > 0 ) {
					retHTTPResponse = gzipStringBuffer.toString();
				}
				retHTTPResponse	= headerHTTPResponse + retHTTPResponse;
			}
		}
		return retHTTPResponse;
	}

	private String getUnknownTargetName(String response) {
		return "Unknown Server";
	}

}
