package tw.com.aten.apc.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Stand-in for the maker's commons-httpclient socket factory: TLS sockets that accept any server
 * certificate, as the servers and devices use self-signed ones.
 */
public class mySSLSocketFactory implements SecureProtocolSocketFactory
{
	private javax.net.ssl.SSLSocketFactory factory()
			throws IOException
	{
		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new X509TrustManager()
			{
				public void checkClientTrusted(X509Certificate[] chain, String type)
				{
				}

				public void checkServerTrusted(X509Certificate[] chain, String type)
				{
				}

				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			} }, null);
			return sc.getSocketFactory();
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	public Socket createSocket(String host, int port) throws IOException
	{
		return factory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException
	{
		return factory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException
	{
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		Socket socket = factory().createSocket();
		if (localAddress != null)
			socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException
	{
		return factory().createSocket(socket, host, port, autoClose);
	}
}
