/*
 * Keeps one client connection to a management server and exchanges framed packets over it, either
 * as a plain TCP socket or as an SSL socket. A caller sets the address with setIP and setPort,
 * opens with start or start(int), sends with toComm, collects replies with frComm and closes with
 * stop. commStatus is the shared state: every step updates it and the read loops keep going only
 * while it is 0. On the wire each frame is a six-byte header (a four-byte signature, then a
 * two-byte big-endian body length) followed by the body. The class is also its own
 * X509TrustManager for the SSL connection and hands every check to the platform default.
 */
package jcc.mngapi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;


public class CC1KClientApiComm implements X509TrustManager, Serializable {
	/**
	 * Status codes: 0 means open and 1 means closed. Negative values are failures, and the write
	 * and read errors lie far below the connect errors so that frComm can pick them out with one
	 * comparison.
	 */
	public static final int COMM_STATUS_OK = 0;
	public static final int COMM_STATUS_SOCKET_CLOSED = 1;
	public static final int COMM_STATUS_COMM_TYPE_NOT_SUPPORT = -1;
	public static final int COMM_STATUS_SOCKET_CONNECT_UNKNOWN_ERROR = -2;
	public static final int COMM_STATUS_SOCKET_CONNECT_TIMEOUT = -3;
	public static final int COMM_STATUS_SOCKET_CONNECT_ERROR = -4;
	public static final int COMM_STATUS_SOCKET_CLOSE_ERROR = -5;
	public static final int COMM_STATUS_SOCKET_SSL_CREATE_SOCKET_ERROR = -6;
	
	public static final int COMM_STATUS_SOCKET_WRITE_ERROR = -10001;
	public static final int COMM_STATUS_SOCKET_READ_ERROR = -20001;
	
	private String serverIP;
	private int serverPort;
	/**
	 * Holds the last status code; toComm and frComm reset it to 0, and fromComm stops its caller's
	 * loop by setting a read error.
	 */
	private int commStatus;
	/**
	 * 0 selects the plain socket path and 1 the SSL path; start(int) and stop(int) set it to 1.
	 */
	private int commType;
	/**
	 * Receives one incoming frame; the plain path puts the body at offset 0, while the SSL path
	 * keeps the header at offsets 0..5.
	 */
	private byte[] frBuf = new byte[8192];
	private int frBytes = 0;
	private byte[] toBuf = new byte[4096];
	private int toBytes = 0;
	private Socket socket;
	private SSLSocket sslSocket;
	private int port;
	/**
	 * Created by start once connected; every send and receive goes through these buffered streams.
	 */
	private BufferedInputStream frS;
	private BufferedOutputStream toS;
	
	public CC1KClientApiComm() {
		// A new object reports closed (1) and uses the plain path until start(int) or stop(int)
		// changes it.
		this.commStatus = 1;
		this.commType = 0;
	}
	
	public void setIP(String ip) {
		this.serverIP = ip;
	}
	
	public void setPort(int port) {
		this.serverPort = port;
	}
	
	public int status() {
		return this.commStatus;
	}
	
	public int start() {
		if(this.commType == 0) {
			InetAddress theServer = null;
	    	InetSocketAddress ServSocketAd = null;
	    	
	    	try {
	    		// Resolves the name, then connects within 30 s. SocketTimeoutException is caught
	    		// before IOException because it is a subclass; in the other order the timeout code
	    		// -3 could never be set.
	    		theServer = InetAddress.getByName(serverIP);
	    		ServSocketAd = new InetSocketAddress(theServer, serverPort);
	    		this.socket = new Socket();
	    		this.socket.connect(ServSocketAd, 30000);
	    		
	    		this.frS = new BufferedInputStream(this.socket.getInputStream(), 16384);
	    		this.toS = new BufferedOutputStream(this.socket.getOutputStream(), 16384);
	    		this.commStatus = 0;
	    		
	    	} catch (UnknownHostException e1) {
	    		this.commStatus = COMM_STATUS_SOCKET_CONNECT_UNKNOWN_ERROR;
	    	} catch (SocketTimeoutException e) {
	    		this.commStatus = COMM_STATUS_SOCKET_CONNECT_TIMEOUT;
	    	} catch (IOException e1) {
	    		this.commStatus = COMM_STATUS_SOCKET_CONNECT_ERROR;
	    	}
		} else if(this.commType == 1) {
			this.commStatus = COMM_STATUS_COMM_TYPE_NOT_SUPPORT; //ssl
		} else {
			this.commStatus = COMM_STATUS_COMM_TYPE_NOT_SUPPORT;
		}
		
		// Returns the remote port of the connected socket.
		return this.socket.getPort();
	}
	
	public int start(int type) {
		// The argument is not read; commType becomes 1, so only the SSL branch below runs.
		this.commType = 1;
		if(this.commType == 0) {
			InetAddress theServer = null;
	    	InetSocketAddress ServSocketAd = null;
	    	
	    	try {
	    		theServer = InetAddress.getByName(serverIP);
	    		ServSocketAd = new InetSocketAddress(theServer, serverPort);
	    		this.socket = new Socket();
	    		this.socket.connect(ServSocketAd, 10000);
	    		
	    		this.frS = new BufferedInputStream(this.socket.getInputStream(), 16384);
	    		this.toS = new BufferedOutputStream(this.socket.getOutputStream(), 16384);
	    		this.commStatus = 0;
	    		
	    	} catch (UnknownHostException e1) {
	    		this.commStatus = COMM_STATUS_SOCKET_CONNECT_UNKNOWN_ERROR;
	    	} catch (SocketTimeoutException e) {
	    		this.commStatus = COMM_STATUS_SOCKET_CONNECT_TIMEOUT;
	    	} catch (IOException e1) {
	    		this.commStatus = COMM_STATUS_SOCKET_CONNECT_ERROR;
	    	}
	    	
	    	return this.socket.getPort();
	    	
		} else if(this.commType == 1) {
			SSLContext context;
			
			try {
				// Passing this as the only trust manager sends server certificate checks through
				// checkServerTrusted below.
				TrustManager tms[] = new TrustManager[1];
	            tms[0] = this;
				context = SSLContext.getInstance("SSL");
				context.init(null,tms,null);
				
				socket = context.getSocketFactory().createSocket(serverIP,serverPort);
				// The 120 s read timeout bounds each blocking single-byte read in fromComm's SSL
				// branch. The handshake runs before the streams are made, so trust or protocol
				// failures fall into the catch blocks.
				socket.setSoTimeout(120000);
				((SSLSocket)socket).startHandshake();
				
				this.frS = new BufferedInputStream(this.socket.getInputStream(), 16384);
	    		this.toS = new BufferedOutputStream(this.socket.getOutputStream(), 16384);
	    		this.commStatus = 0;
	    		return socket.getPort();
	        } catch (GeneralSecurityException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	        }
	        
			// Both catch blocks end here: the status becomes -6 and the method returns -1.
			this.commStatus = COMM_STATUS_SOCKET_SSL_CREATE_SOCKET_ERROR;
			return -1;
		} else {
			this.commStatus = COMM_STATUS_COMM_TYPE_NOT_SUPPORT;
			return -1;
		}
	}
	
	/**
	 * Closes the socket only on the plain path, and the status always ends as
	 * COMM_STATUS_SOCKET_CLOSED, even after a close exception.
	 */
	public void stop() {
		if(this.commType == 0) {
			if(this.socket != null) {
				try {
					this.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
					
					this.commStatus = COMM_STATUS_SOCKET_CLOSE_ERROR;
				}
			}
		} else if(this.commType == 1) {
			
		} else {
			
		}
		this.commStatus = COMM_STATUS_SOCKET_CLOSED;
	}
	
	public void stop(int type) {
		// Sets the SSL type before branching, so only the sslSocket branch runs.
		this.commType = 1;
		if(this.commType == 0) {
			if(this.socket != null) {
				try {
					this.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
					
					this.commStatus = COMM_STATUS_SOCKET_CLOSE_ERROR;
				}
			}
		} else if(this.commType == 1) {
			if(this.sslSocket != null) {
				try {
					this.sslSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
					
					this.commStatus = COMM_STATUS_SOCKET_CLOSE_ERROR;
				}
			}
		} else {
			
		}
		this.commStatus = COMM_STATUS_SOCKET_CLOSED;
	}

    /**
     * Sends data as one frame. Returns its length on success, 0 when the write fails (status
     * -10001), and -1 for an empty array, in which case nothing is written.
     */
    public int toComm(byte[] data)
    {
    	int len;
    	
    	this.commStatus = 0;
    	
        len = data.length;

        if (len > 0)
        {
        	try {
        		byte[] sendBuf;
        		// Builds the header: the signature, then the length high byte first. For 300 bytes
        		// the last two bytes are 0x01 and 0x2C.
        		sendBuf = new byte[]{0x1b, 0x24, (byte) 0xb2, (byte) 0xb3, (byte)(len >> 8), (byte)len};

        		this.toS.write(sendBuf);
        		this.toS.write(data, 0, len);
        		// Header and body both sit in the buffered stream until this flush sends them
        		// together.
        		this.toS.flush();
        	} catch (IOException e) {
				this.commStatus = COMM_STATUS_SOCKET_WRITE_ERROR; //write socket error
				
				return 0;
			}
        	
            return len;
        }
        return -1;
    }
    
    /**
     * Collects the reply to one command: it keeps reading frames, keeps only those whose byte 1
     * equals cmd, and returns the list once isLastPacket accepts a kept frame. Returns null on
     * timeout, read failure or a failed add.
     */
    protected ArrayList frComm(long timeout, byte cmd)
    {
    	boolean addOK = false;
        ByteBuffer packet;
        
    	ArrayList frAPI = new ArrayList();
    	// Clears an earlier read or write error so that a new exchange can run, but leaves connect
    	// and close errors in place, which stop the loop at once.
    	if(this.commStatus <= COMM_STATUS_SOCKET_WRITE_ERROR) {
    		this.commStatus = 0;
    	}
    	
        while (this.commStatus == 0)
        {
            packet = fromComm(timeout);
            if (packet != null)
            {
                // Frames for other commands are dropped, and waiting goes on.
                if(packet.array()[1] == cmd) {
                	addOK = frAPI.add(packet);
                	if(!addOK) break;
                	
                	if(this.isLastPacket(packet)) {
                		return frAPI;
                	}
                }
            } else {
            	break;
            }
        }
        return null;
    }
    
    /**
     * Waits at most timeout ms in total for one frame and returns its body without the header.
     * Returns null with a read error on timeout or I/O failure.
     */
    private ByteBuffer fromComm(long timeout)
    {
        long t0;
        t0 = System.currentTimeMillis(); //in ms
        
        int pktLen = 0;
        int p;
        ByteBuffer pktBuff;
        // frBytes counts the bytes of the current frame already taken, so each call starts a new
        // frame.
        frBytes = 0;
        
        while ((System.currentTimeMillis() - t0) < timeout)
        {
        	if(this.commType == 0) { //non-ssl
	            try {
					// The plain path polls available() and sleeps 50 ms when nothing is queued, so
					// the timeout check runs between attempts.
					p = this.frS.available();
					if (p <= 0) {
			            //sleep to avoid frequent check
						Thread.yield();
						try {
							Thread.sleep(50L);
						} catch (InterruptedException ex) {
						}
						continue;
					}
		
		            if (frBytes == 0)
		            {
		                //new packet: read the 6 bytes header and check its signature
		                if (p >= 6 && this.frS.read(frBuf, 0, 6) == 6
		                        && (frBuf[0] == 0x1b) && (frBuf[1] == 0x24)
		                        && (frBuf[2] == (byte) 0xB2) && (frBuf[3] == (byte) 0xB3))
		                {
		                    // The body length is taken from the two header bytes, high byte first.
		                    pktLen = (frBuf[4] << 8) + (frBuf[5] & 0x0FF);
		                    frBytes = 6;
		                }
		                // A header whose signature does not match is consumed and dropped, and the
		                // next six bytes are tried. A valid one moves on to waiting for the body.
		                continue;
		            }
		
		            // The body is read only after all of it is buffered, so the single read below
		            // gets the whole body.
		            if (p < pktLen)
		            {
		                //packet body not available yet
		                continue;
		            }
		
		            frS.read(frBuf, 0, pktLen);
		            frBytes = pktLen;
		            pktBuff = ByteBuffer.allocate(pktLen);
		            System.arraycopy(frBuf, 0, pktBuff.array(), 0, pktLen);
		
		            return pktBuff;
	            } catch (IOException e) {
	            	System.out.println("This session has been closed, it's not availabe now !!!!!!!!!!!!!!!!!!");
					return null;
				}
        	} else if(this.commType == 1){ //ssl
        		try
	            {
					// The SSL path reads one byte per pass, blocking up to the socket's 120 s
					// timeout, and stores it after the bytes already received.
					p = frS.read();
					frBuf[frBytes++] = (byte) p;
				 	if (frBytes <= 6) {
						continue;
				 	}
		            
				 	// When the seventh byte arrives, the stored header is checked; a bad signature
				 	// ends reading with a read error instead of resynchronising.
				 	if (frBytes <= 6
				 	 || frBuf[0] != 0x1b || frBuf[1] != 0x24
		                    || frBuf[2] != (byte) 0xb2 || frBuf[3] != (byte) 0xb3)
		    		{
		    			this.commStatus = COMM_STATUS_SOCKET_READ_ERROR;
				 		return null;
				 	}
				 	
		            pktLen = (frBuf[4] << 8) + (frBuf[5] & 0x0FF);
				 	// Example: a header ending 0x00 0x05 gives pktLen 5, so the frame is complete
				 	// at 11 bytes, and bytes 6..10 are copied out.
				 	if (frBytes < (6+pktLen)) {
						continue;
		            }
		            pktBuff = ByteBuffer.allocate(pktLen);
		            System.arraycopy(frBuf, 6, pktBuff.array(), 0, pktBuff.array().length);

	            	return pktBuff;
	            } catch (IOException e1) {
	                e1.printStackTrace();
	                this.commStatus = COMM_STATUS_SOCKET_READ_ERROR;
	                return null;
	            }
        	}
        }
        // Reached only when the time runs out before a whole frame arrives.
        this.commStatus = COMM_STATUS_SOCKET_READ_ERROR;
        return null;
    }
    
    /**
     * Decides from the command (byte 1), sub-command (byte 2) and byte 3 whether more frames
     * follow. A frame shorter than 4 bytes counts as last.
     */
    private boolean isLastPacket(ByteBuffer packet) {
    	boolean isLast = true;
    	byte[] data = packet.array();
    	int dataLen = data.length;
    	
    	if(dataLen < 4) {
    		return true;
    	}
    	
    	byte cmd = packet.get(1);
    	byte subCmd = packet.get(2);
    	
    	// For example, cmd 0x94 with sub-command 0x00 and byte 3 equal to 0x01 means more frames
    	// follow. With byte 3 equal to 0x00 it is the last one.
    	if((cmd == (byte)0x84
    		|| cmd == (byte)0xA0
    		|| cmd == (byte)0xA1) && subCmd != (byte)0x00) {
    		isLast = false;
    	} else if(cmd == (byte)0x94 && subCmd == (byte)0x00
    			&& packet.get(3) != (byte)0x00) {
    		isLast = false;
    	} else if(cmd == (byte)0xC1 && subCmd == (byte)0x00
    			&& (packet.get(3) != (byte)0x00 && packet.get(3) != (byte)0x02)) {
    		isLast = false;
    	} else if(cmd == (byte)0xC2 && subCmd == (byte)0x00
    			&& (packet.get(3) != (byte)0x00 && packet.get(3) != (byte)0x02)) {
    		isLast = false;
    	}
    	
    	return isLast;
    }
    
    /* override methods for X509TrustManager: checks are handed to the platform's default trust manager */
    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
    	defaultTrustManager().checkClientTrusted(certs, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
    	defaultTrustManager().checkServerTrusted(certs, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
    	try {
    		return defaultTrustManager().getAcceptedIssuers();
    	} catch (CertificateException e) {
    		// When no default trust manager can be built, the list of accepted issuers is empty
    		// instead of an exception.
    		return new X509Certificate[0];
    	}
    }

    /**
     * Builds a new factory on every call, initialised with the platform's default trust store, and
     * returns its first X509TrustManager.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
    	try {
    		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    		tmf.init((KeyStore) null);
    		TrustManager[] managers = tmf.getTrustManagers();
    		for (int i = 0; i < managers.length; i++) {
    			if (managers[i] instanceof X509TrustManager) {
    				return (X509TrustManager) managers[i];
    			}
    		}
    	} catch (GeneralSecurityException e) {
    		throw new CertificateException(e);
    	}
    	throw new CertificateException("No default X509TrustManager available");
    }
}
