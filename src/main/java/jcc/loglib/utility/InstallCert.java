package jcc.loglib.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches the certificate chain that a TLS server shows and adds it to the trust store file
 * "jssecacerts" in the working folder (a copy of the JDK's cacerts when it does not exist yet).
 */
public class InstallCert
{
	public static void getKeyFile(String host, int port) throws Exception
	{
		char[] passphrase = "changeit".toCharArray();
		File file = new File("jssecacerts");
		if (!file.isFile())
			file = new File(System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		FileInputStream in = new FileInputStream(file);
		ks.load(in, passphrase);
		in.close();

		final X509Certificate[][] chain = new X509Certificate[1][];
		TrustManager tm = new X509TrustManager()
		{
			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType)
			{
				chain[0] = certs;
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { tm }, null);
		SSLSocket socket = (SSLSocket)context.getSocketFactory().createSocket(host, port);
		socket.setSoTimeout(10000);
		try
		{
			socket.startHandshake();
		}
		finally
		{
			socket.close();
		}
		if (chain[0] == null)
			return;
		for (int i = 0; i < chain[0].length; i++)
			ks.setCertificateEntry(host + "-" + (i + 1), chain[0][i]);
		FileOutputStream out = new FileOutputStream("jssecacerts");
		ks.store(out, passphrase);
		out.close();
	}
}
