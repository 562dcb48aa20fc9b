/*
 * Connects as a viewer client to a server on port 8003, over TLS by default, sends one login
 * request and then reads a single block of the reply. main stores the host and port in static
 * fields and starts run on a new thread. run opens the socket, wraps its streams, sends the login
 * packet from viewerConnectToCC2000 and then makes one pass of viewerDebugerRoutine. Incoming
 * bytes collect in buffer, where processData splits them into packets by searching for HEADERFLAG
 * and reading a two-byte big-endian length; processProtocol answers a successful login reply with
 * an acknowledgement. Writes and close share agtout as their lock.
 */
package jcc.manager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Acts as its own X509TrustManager, handing each certificate check to the platform's default trust
 * manager.
 */
public class ViewerDebuger implements Runnable,X509TrustManager
{
	boolean sslFlag = true;
	private static String host;
	private static int port;
	public static int count = 0;
	public static Object syn = new Object();
	Socket agtsocket=null;
	
	private DataInputStream agtin;
	private OutputStream agtout;
	private byte[] agtbuffer;
	/**
	 * Reassembly buffer for partial packets; rlen counts the valid bytes at its start and carries
	 * over between processData calls.
	 */
	private byte[] buffer = new byte[9*1024];
	private int rlen = 0;

	ViewerDebuger(String host22,int port22)
	{
	}
	
	public static void main(String args[])
	{
		// run reads the static host and port, so both are set here before the thread starts; the
		// first argument, if given, replaces the default host while the port stays 8003.
		if (args == null || args.length ==0 )
		{
			host = "10.0.0.31";
			port = 8003;
		}
		else
		{
			host = args[0];
			port = 8003;
		}
		
		ViewerDebuger viewer = new ViewerDebuger(host,port);
		
		Thread t = new Thread(viewer);
		t.start();
	}
	  
	public void run() 
	{
		// Setup runs only while no socket is open; any failure prints the trace and ends the whole
		// JVM with status 1.
		if (agtsocket == null )
		{
			try
			{
				if ( ! sslFlag )
				{
			         agtsocket = new Socket(host, port);
				}
				else
				{
					TrustManager[]  trustallmgrs = new TrustManager[1];
					trustallmgrs[0] = this ;

					// 初始化SSL上下文。Initial TSL Context  
					SSLContext sslcontext = SSLContext.getInstance("SSL");
					// Null key managers and a null SecureRandom leave the provider defaults in
					// place; the only trust manager is this object.
					sslcontext.init(null, trustallmgrs, null);						
					
					agtsocket = (SSLSocket)sslcontext.getSocketFactory().createSocket(host,port);        		
					SSLParameters sslParams = ((SSLSocket)agtsocket).getSSLParameters();
					// The HTTPS endpoint identification algorithm makes the handshake also check
					// that the certificate matches host, on top of the chain check in
					// checkServerTrusted.
					sslParams.setEndpointIdentificationAlgorithm("HTTPS");
					((SSLSocket)agtsocket).setSSLParameters(sslParams);
					// Reads block for at most 45 seconds; a timeout surfaces as an IOException in
					// viewerDebugerRoutine, which then closes the socket.
					agtsocket.setSoTimeout(45000);
	    			((SSLSocket)agtsocket).startHandshake();        				
				}
      	        agtin= new DataInputStream(new BufferedInputStream(agtsocket.getInputStream()));              
      	        agtout=agtsocket.getOutputStream();
      	        agtbuffer = new byte[8*1024];
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				agtsocket = null;
				System.exit(1);
			}
			// The login packet goes out before the read, so the block read next can carry the
			// server's reply.
			viewerConnectToCC2000();
		}
		viewerDebugerRoutine();
	}
	
	private void viewerDebugerRoutine()
	{
		int rlen;
		byte[] data_out = null;

		if (agtout != null && data_out != null )
		{
			synchronized(agtout)
			{
				try 
				{
					agtout.write(data_out);
					agtout.flush();
				} 
				catch (IOException e)
				{
					close();
				}
			}
		}
		// read one block from the server and dispatch it
		try
		{
			if ( agtin == null )
			{
				return ;
			}
			// One read of up to 8 KB; a result of 0 or -1 (end of stream) is treated like an error
			// and closes the socket.
			rlen = agtin.read(agtbuffer);
			if (rlen > 0)
			{
				processData(agtbuffer,0,rlen);				
			}
			else
			{
				close();
			}
		}
		catch(IOException e) 
		{
			close();
		}	
				
	}	
	/**
	 * Takes the agtout lock so a close cannot cut into a write in progress; agtout itself stays
	 * set, so isValid is the check for an open socket.
	 */
	public void close() 
	{
		if( agtout == null )
		{
			return;
		}
	     synchronized(agtout) 
	     {
	    	processCloseSocket();
	     }
	}
	
	/**
	 * A second call finds agtsocket null and returns at once.
	 */
	protected synchronized void processCloseSocket() 
    {  
		if( agtsocket == null )
		{
			return;
		}
		try 
		{
			agtsocket.close(); 
		} 
		catch (IOException e) 
		{
			e.printStackTrace(); 
		}  
		agtsocket = null; 
	}

	boolean isValid() 
	{
		if(agtsocket == null) 
		{
			return false;
		}
		return true;
	}
	
	public void processData(final byte [] pData_in,int lOffset,int lLength) 
	{
		int lPacketLen;
		int lPos;
		int lCurPos;
		
		// Appends the new bytes after any partial packet left over from earlier calls.
		System.arraycopy(pData_in, lOffset, buffer, rlen, lLength);
		rlen += lLength;
		
		lPos = 0;
		lCurPos = 0;
		while (true) 
		{
			// Stops once no more than a header's worth of bytes remains past lCurPos.
			if ((rlen - lCurPos) <= ProtocolConstants.PROTOCOL_HEADER_LEN6
					|| (rlen - lCurPos) < (ProtocolConstants.PROTOCOL_HEADER_LEN6))
				break;

			lPos = findHeader(lCurPos);

			// With no flag anywhere in the unread bytes, everything buffered is dropped.
			if (lPos < 0) 
			{
				rlen = 0;
				return;
			}

			// The length field sits right after the flag; it is read as an unsigned 16-bit value
			// and counts the bytes that follow the length field.
			lCurPos = lPos + ProtocolConstants.HEADERFLAG.length;

			lPacketLen = (ProtocolData.ntohs(this.buffer, lCurPos) & 0xFFFF);

			lCurPos += 2;

			// A complete packet is dispatched and scanning resumes just after it; an incomplete
			// one leaves lPos at its flag so the tail from there is kept for the next call.
			if ((rlen - lCurPos) >= lPacketLen)
			{
				processProtocol(this.buffer, lPos, lPacketLen);
				lCurPos += lPacketLen;
				lPos = lCurPos;
				continue;
			}
			break;
		}
	
		// Moves the unprocessed tail to the front. For example, with rlen 20 and one packet ending
		// at 16, the last 4 bytes move to index 0 and rlen becomes 4; if lPos is 0 the data
		// already starts at the front and is left alone.
		if ((lPos > 0) && (rlen > 0) && (rlen > lPos)) 
		{
			System.arraycopy(this.buffer, lPos, this.buffer, 0, rlen - lPos);
			rlen -= lPos;
		} 
		else if (rlen <= lPos) 
		{
			rlen = 0;
		}	    	  
	}
	  
	/**
	 * Returns the first offset at or after pos where the flag bytes start, or -1 if none does.
	 */
	int findHeader(int pos)
	{ 
		int i, cpos = pos;
		// Find the header flag.
		for(i = cpos; i < rlen; i++)
		{
			if( 0 == ManagerConstants.memcmp(buffer, i, ProtocolConstants.HEADERFLAG, 
								0, ProtocolConstants.HEADERFLAG.length) )
			{				 
				return i;
			}
		}
		return -1;//no flag found.	
	}
	
	  /**
	   * Decodes the command and subcommand bytes that follow the header and acts only on command
	   * 138 with subcommand 0x80, the response to the login request; other packets are ignored.
	   */
	  void processProtocol(byte[] buf, int headerpos, int len)
	  {
		  
		  ProtocolData pd = new ProtocolData();
		  pd.headerpos = headerpos;
		  pd.curpos = headerpos + ProtocolConstants.PROTOCOL_HEADER_LEN6;
		  pd.buf = buf;
		  pd.len = len;


		  int curpos = pd.curpos;
		  int cmdtype = (buf[curpos] & 0xff);
		  int subcmd = (buf[curpos + 1] & 0xff);
		  pd.cmdtype = (short) cmdtype;
		  pd.subcmd = (short) subcmd;
		  pd.curpos += 2;

		  int uid = 0;
		  int vid = 0;
		  byte[] uname = null;
		  byte[] dispi = new byte[8];
		  UserPreference preference = null;
		  byte[] ddcbuf = null;
		  byte[] timbuf = null;

		  switch (cmdtype)
		  {
	      case 138:
	          switch (subcmd)
	          {
	          case 0x80:
	        	  
		          // Result 0 means success; the body then holds a language byte, a display mode
		          // byte, three unsigned 16-bit values in network byte order and 8 bytes copied
		          // into dispi, read in that order.
		          int res = (pd.buf[pd.curpos++] & 0xFF);
		          if (res == 0)
		          {
		        	  
		        	  preference = new UserPreference();
		        	  preference.languageID = pd.buf[pd.curpos++];
		        	  preference.displayMode = pd.buf[pd.curpos++];
		        	  preference.idDuration = (ProtocolData.ntohs(pd.buf, pd.curpos) & 0xFFFF);
		        	  pd.curpos += 2;
		        	  preference.scanDuration = (ProtocolData.ntohs(pd.buf, pd.curpos) & 0xFFFF);
		        	  pd.curpos += 2;
		        	  preference.initPortNum = (ProtocolData.ntohs(pd.buf, pd.curpos) & 0xFFFF);
		        	  pd.curpos += 2;
		        	  
		        	  System.arraycopy(pd.buf, pd.curpos, dispi, 0, 8);
		        	  pd.curpos += 8;
		        	  
		        	  // The acknowledgement echoes this packet's header with result 0 and no extra
		        	  // data.
		        	  sendAck2CC2000(pd, res, null);
		            	
		          }
		          else
		          {
		        	  System.out.println("Failed to connect to CC2000 because of wrong uid or vid"); // viewer：设定一个CC2000错误，即CC2000不在线，需要用户重新输入IP后再连接。逻辑没处理
		          }

	              return ;
	          }
	          return ;
	      }
	  }

  /**
   * Returns len once all bytes are written and flushed, or -1 after an IOException, in which case
   * the socket is closed.
   */
  public synchronized int sendData2CC2000(byte[] buf, int offset, int len) 
  {  
      synchronized(agtout) 
      {   
    	  try 
    	  {
    		  agtout.write(buf, offset, len);
    		  agtout.flush();
    		  return len;
    	  } 
    	  catch (IOException e)
    	  {  
			close();
    	  }
    	  return -1;
      }    
  }
  
  void sendAck2CC2000(ProtocolData pd,int res,byte[] data)
  {
	  // The reply is the header plus command byte, subcommand byte and one result byte, plus any
	  // data.
	  int plen = ProtocolConstants.PROTOCOL_HEADER_LEN6 + 3;
      if (data != null)
      {
          plen += data.length;
      }

      byte[] buf = new byte[plen];
	  
	  int val = 0;//temp variablity
	  // Copies the received header and both command bytes, so the reply carries the same flag and
	  // command.
	  System.arraycopy(pd.buf, pd.headerpos, buf, val, ProtocolConstants.PROTOCOL_HEADER_LEN6 + 2);
      val = ProtocolConstants.PROTOCOL_HEADER_LEN6 + 1;
      //增加应答标识。
      buf[val] |= 0x80;
      val += 1;
      buf[val++] = (byte) res;

      if (data != null)
      {
          System.arraycopy(data, 0, buf, val, data.length);
          val = val + data.length;
      }
      // Rewrites the big-endian length at bytes 4 and 5 as the count of bytes after the first six.
      val = plen - 6;
      buf[4] = (byte)((val >> 8) & 0xFF);
      buf[5] = (byte)(val & 0xFF);
      sendData2CC2000(buf, 0, plen);  
  }
                                                                                       
  /**
   * Allocates the whole packet of len bytes but fills only the header: the flag, a big-endian
   * length of len minus PROTOCOL_HEADER_LEN6, then command and subcommand; the offset step assumes
   * a four-byte flag.
   */
  byte[] createProtocolHead(int cmdtype,int cmdsubtype,int len)
  {
      byte[] buf = new byte[len];
      int offset = 0;
      
      System.arraycopy(ProtocolConstants.HEADERFLAG, 0, buf, offset, ProtocolConstants.HEADERFLAG.length);
      offset = offset + 4;

      ProtocolData.htons((short)(len - ProtocolConstants.PROTOCOL_HEADER_LEN6), buf, offset);
      offset = offset + 2;
      buf[offset++] = (byte) cmdtype;
      buf[offset++] = (byte) cmdsubtype;
	  return buf;
  }
                           
  /**
   * Sends the login request, command 138 subcommand 0. With the 13-byte user name, the bytes after
   * the length field are 2 command bytes, terminal type 2, protocol version 2, IPv4 address 4,
   * name length 1 and the name, so the length field is 11 + 13 = 24.
   */
  int viewerConnectToCC2000()//viewer：连接CC2000
  {
      int plen = ProtocolConstants.PROTOCOL_HEADER_LEN6 + 11;
      
      String username = "administrator";//for debug
      int ulen = username.getBytes().length;

      plen += ulen;

      byte[] buf = createProtocolHead(138,
    		  0,
              plen);
      int offset = ProtocolConstants.PROTOCOL_HEADER_LEN6 + 2;

      int termType = 0x0001;
      buf[offset++] = (byte)((termType >> 8) & 0xFF);
      buf[offset++] = (byte)(termType & 0xFF);

      int protocolVer = 0x0001;
      buf[offset++] = (byte)((protocolVer >> 8) & 0xFF);
      buf[offset++] = (byte)(protocolVer & 0xFF);

      try 
      {
		// The four address bytes are those of the resolved server host; an unresolved name stops
		// the login before anything is sent.
		System.arraycopy(InetAddress.getByName(host).getAddress(), 0, buf, offset, 4);
		offset += 4;
      } 
      catch (UnknownHostException e)
      {
		e.printStackTrace();
		return 0;
      }

      // The name is preceded by its byte length in a single byte.
      buf[offset++] = (byte)(ulen & 0xFF);
      System.arraycopy(username.getBytes(), 0, buf, offset, ulen);
      offset += ulen;
      sendData2CC2000(buf, 0, plen);
      return 0;
  }  

	/**
	 * Joins two bytes big-endian as unsigned values; b2int(0x01, 0x02) is 258.
	 */
	public static int b2int(byte b1, byte b2) 
	{
		return ((b1 & 0xff) << 8) + (b2 & 0xff);
	}
	
	/**
	 * Same for four bytes; the result is a signed int, so a first byte of 0x80 or more gives a
	 * negative value.
	 */
	public static int b2int(byte b1, byte b2, byte b3, byte b4) 
	{
		return ((b1 & 0xff) << 24) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 8) + (b4 & 0xff);
	}
	
	/**
	 * Initialising the default-algorithm TrustManagerFactory with a null KeyStore loads the
	 * platform's default trust store; the first X509TrustManager it yields is used, and setup
	 * failures are wrapped in CertificateException.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException
	{
		try
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					return (X509TrustManager) tm;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] arg0, String arg1)
			throws CertificateException 
	{
		defaultTrustManager().checkClientTrusted(arg0, arg1);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] arg0, String arg1)
			throws CertificateException 
	{
		// A fresh default trust manager is built for every check; an exception it throws fails the
		// handshake.
		defaultTrustManager().checkServerTrusted(arg0, arg1);
	}

	/**
	 * Returns an empty array instead of throwing when no default trust manager can be obtained.
	 */
	public X509Certificate[] getAcceptedIssuers() 
	{
		try
		{
			return defaultTrustManager().getAcceptedIssuers();
		}
		catch (CertificateException e)
		{
			return new X509Certificate[0];
		}
	}
}
