package jcc.manager;

import jcc.loglib.net.MyHttpClient;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * File transfer over HTTPS with a device's or another server's web server: multipart upload
 * (MyHttpClient.PostFileMethod) to a path, and download of a file.
 */
public class UtilFile
{
	private String path;
	private String file;
	private String ip;
	private int port;

	/**
	 * For PostFileToDevice and GetFileFromDevice: path is the device folder posted to.
	 */
	public UtilFile(String session, String path)
	{
		this.path = path;
	}

	/**
	 * For PostFileMethod: posts file to https://ip:port followed by path.
	 */
	public UtilFile(String path, String file, String ip, int port)
	{
		this.path = path;
		this.file = file;
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Returns the success text, or "" on any failure.
	 */
	public String PostFileMethod()
	{
		return new MyHttpClient().PostFileMethod(ip, port, path, file);
	}

	/**
	 * Posts the file at fwpath to the device folder; returns the success text, or "" on failure.
	 * filename is the name the caller gives the file.
	 */
	public String PostFileToDevice(String ip, int port, String fwpath, String filename)
	{
		if (fwpath == null || fwpath.length() == 0)
			return "";
		return new MyHttpClient().PostFileMethod(ip, port, path, fwpath);
	}

	/**
	 * Returns the bytes of fwpath/filename on the device, or null on failure.
	 */
	public byte[] GetFileFromDevice(String ip, int port, String fwpath, String filename)
	{
		HttpClient httpclient = new HttpClient();
		httpclient.getHostConfiguration().setHost(ip, port, new Protocol("https", new SSLSocketFactory(), port));
		httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		GetMethod get = new GetMethod(fwpath + "/" + filename);
		try
		{
			if (httpclient.executeMethod(get) != HttpStatus.SC_OK)
				return null;
			return get.getResponseBody();
		}
		catch (Exception e)
		{
			DebugCenter.putDebug("Failed to get file from device " + ip + ": " + e, 0);
			return null;
		}
		finally
		{
			get.releaseConnection();
		}
	}
}
