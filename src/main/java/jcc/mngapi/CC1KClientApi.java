/*
 * Builds fixed-layout binary request packets, sends each one through a CC1KClientApiComm link and
 * returns the matching reply. Each D_ method fills a byte array: byte 0 is a group value (1, 2 or
 * 4), byte 1 is a command code, and the rest are big-endian fields written by the asmPkt
 * overloads. Unless a host name fails to resolve, the method then passes the array to rr and gives
 * the result to the rr_result hook before returning it. rr waits for a reply tagged with the
 * command code plus 0x80 and drops replies whose first two bytes do not match the request. setIP,
 * setPort, start and stop only forward to the comm object, and rr_flag marks a request in flight.
 */
package jcc.mngapi;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CC1KClientApi implements Serializable
{
	/**
	 * Passed to comm.frComm as the wait limit for each reply in rr.
	 */
	public final static int RCV_TIMEOUT = 60000;
	/**
	 * Equals the 8 bytes that the packet sizes below reserve for each svid string.
	 */
	public final static int SVIDSIZE = 8;
	
	/**
	 * 1 while rr is between sending and validating, otherwise 0; both start overloads reset it to
	 * 0, and rr_busy reads it.
	 */
	private int rr_flag;
	private CC1KClientApiComm comm = new CC1KClientApiComm();

	public void setIP(String ip) {
		comm.setIP(ip);
	}

	public void setPort(int port) {
		comm.setPort(port);
	}

	public int status() {
		return comm.status(); 
	}

	public int start() {
		rr_flag = 0;
		return comm.start();
	}

	/**
	 * Same as start() but passes a local port to the comm layer.
	 */
	public int start(int local_port) {
		rr_flag = 0;
		return comm.start(local_port);
	}

	public void stop() {
		comm.stop();
	}

	public boolean rr_busy() {
		return (rr_flag != 0);
	}

	/**
	 * Returns null if the send reports 0 or no valid reply arrives; synchronized, so only one
	 * request per instance is in flight at a time.
	 */
	protected synchronized ArrayList rr(byte[] pkt)
	{
		rr_flag = 1;
		
		if ( comm.toComm(pkt) == 0 ) {
			rr_flag = 0;
			return null;
		}

		// The reply's command byte is the request's byte with the high bit set, e.g. command 19
		// (0x13) expects 0x93.
		ArrayList list = comm.frComm(RCV_TIMEOUT, (byte) (pkt[1] | 0x80));
		if(list != null) {
			// The first list element is taken as the ByteBuffer that holds the reply header.
			ByteBuffer buffer = (ByteBuffer) list.get(0);
			if (buffer.array().length < 3) list = null;
			// 받은 패킷이 같은 생명번호(SID), 같은 CMD
			if (buffer.array()[0] != pkt[0]) list = null;
			// Clearing bit 7 turns the reply command back into the request command, so 0x93 & 0x7f
			// gives 0x13 to compare with pkt[1].
			if ((byte) (buffer.array()[1] & 0x7f) != pkt[1]) list = null;
		}
		
		// Cleared on the reply path as well as on a failed send, so rr_busy reports false again
		// after every call.
		rr_flag = 0;
		return list;
	}

	/**
	 * Restarts the link; start also resets rr_flag to 0.
	 */
	private synchronized void pre_rr() {            /// pre request responsing
		stop();
		start();
	}															
	
	/**
	 * Empty hook that every D_ method calls with the reply list, which can be null; a subclass can
	 * override it to react to each result.
	 */
	protected void rr_result(ArrayList list) {
	}
	
	//******************************
	//*   Cc1kM Fnc                *
	//******************************
	public ArrayList D_GetUnregisterDeviceList(int server_sid) {   
		// Layout: group 1, command 4, then server_sid as 2 bytes: 2+2 = 4 bytes.
		byte[] pkt = new byte[4];
		int idx = 0;
		// The first assignment on each header line is overwritten by asmPkt at the same index, so
		// the asmPkt argument is the value sent.
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1 // sid version type
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 4);          // #2
		idx += asmPkt(pkt, idx, server_sid);								       // #3
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_SetRegisterDeviceInfo( int server_sid, String dev_mac, int group_no ) {
		// 2 header + 2 sid + 6 MAC + 2 group_no = 12 bytes.
		byte[] pkt = new byte[12];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1 // sid version type
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 5);          // #2
		idx += asmPkt(pkt, idx, server_sid);								       // #3
		// str2mac turns a 12-hex-digit string into 6 bytes; any other length gives six zero bytes.
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #4
		idx += asmPkt(pkt, idx, group_no);					                   // #5
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_DeleteRegisterDeviceInfo( int server_sid, String dev_mac, String dev_des ) {
		// 2 header + 2 sid + 6 MAC = 10 bytes, which leaves 8 for dev_des; shorter text leaves
		// zero bytes at the end.
		byte[] pkt = new byte[18];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1 // sid version type 
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 6);          // #2
		idx += asmPkt(pkt, idx, server_sid);								       // #3
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #4
		idx += asmPkt(pkt, idx, dev_des);						               // #5
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_ValidateUserLicence() {   
		// Only the header is sent: group 1, command 16.
		byte[] pkt = new byte[2];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1  // sid version type
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 16);         // #2
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_LoginSuccessInform( int server_sid, int session_timeout, String ccserver_ip, String client_ip, int ccsv_port,
			                                                        String userid, String username, int bypass_regpass ) {
		int userid_len = 0;
    int username_len = 0;
    byte[] id_b = null;
    byte[] name_b = null;
    try {
			  // Lengths are taken from the UTF-8 bytes, not from the character count, so
			  // multi-byte characters are sized correctly.
			  id_b = userid.getBytes("UTF-8");
  			name_b = username.getBytes("UTF-8");
			  userid_len = id_b.length;
  			username_len = name_b.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    
		// Fixed part after the header: 4+4 IPs, 1 port, 2 sid, 2 timeout and 1 bypass = 14, plus a
		// 1-byte length before each name.
		byte[] pkt = new byte[2+14+userid_len+1+username_len+1];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);            // #1 // sid version type  
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 17);                     // #2
		try {
			// getAddress gives 4 bytes for an IPv4 address; the 4-byte copy length assumes one.
			idx += asmPkt(pkt, idx, InetAddress.getByName(ccserver_ip).getAddress(), 4);	  // #3
			idx += asmPkt(pkt, idx, InetAddress.getByName(client_ip).getAddress(), 4);	    // #4
			// Only the low 8 bits of the port are sent, so port 8080 (0x1F90) goes out as 0x90.
			idx += asmPkt(pkt, idx, (byte) ccsv_port);	                                    // #5
			idx += asmPkt(pkt, idx, server_sid);
			idx += asmPkt(pkt, idx, session_timeout);                               // #6
			idx += asmPkt(pkt, idx, (byte) bypass_regpass);	                              // #7
			// A 1-byte length prefix keeps only the low 8 bits of the byte count.
			idx += asmPkt(pkt, idx, (byte) userid_len);	                                  // #8
			idx += asmPkt(pkt, idx, id_b, userid_len);                                    // #9
			idx += asmPkt(pkt, idx, (byte) username_len);	                                // #10
			idx += asmPkt(pkt, idx, name_b, username_len);                                // #11
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// On an unresolved host the method returns null before rr, so rr_result is not called.
			return null;
		}
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_IsDeviceActive( int server_sid, String dev_mac ) {               
		// 2 header + 2 sid + 6 MAC = 10 bytes.
		byte[] pkt = new byte[10];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1 // sid version type  
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 18);	      // #2
		idx += asmPkt(pkt, idx, server_sid);								       // #3
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #4
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}

	/**
	 * Byte count is 2 header + 2 sid + 6 MAC + 1 force flag + three length fields (1, 1 and 2
	 * bytes) = 15, plus the text lengths.
	 */
	public ArrayList D_DeviceLogin( int server_sid, String dev_mac, String up_url, String dev_type, String pc_name, int force_login ) {       
		// Calc Packet Size .   //
		int size = 15;
		// A null string adds nothing to the size and is sent as a zero length with no text.
		if(up_url!=null) size+= up_url.length();
		if(dev_type!=null) size+= dev_type.length();
		if(pc_name!=null) size+= pc_name.length();
		//
		byte[] pkt = new byte[size];	
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1 // sid version type  
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 19);	      // #2
		idx += asmPkt(pkt, idx, server_sid);								       // #3
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #4
		// Only the low 8 bits of force_login are sent.
		idx += asmPkt(pkt, idx, (byte) force_login);	             // #5
		if(up_url==null){
			idx += asmPkt(pkt, idx, (byte) 0);
		}
		else{
			idx += asmPkt(pkt, idx, (byte) up_url.length());
			idx += asmPkt(pkt, idx, up_url);                          // #9.1
		}
		if(dev_type==null){
			idx += asmPkt(pkt, idx, (byte) 0);
		}
		else{
			idx += asmPkt(pkt, idx, (byte) dev_type.length());
			idx += asmPkt(pkt, idx, dev_type);                        // #9.2
		}
		if(pc_name==null){
			// The int overload writes this length as 2 bytes, unlike the 1-byte lengths before
			// up_url and dev_type; the 15 in size counts it that way.
			idx += asmPkt(pkt, idx, 0);
		}
		else{
			idx += asmPkt(pkt, idx, pc_name.length());
			idx += asmPkt(pkt, idx, pc_name);                         // #9.3
		}
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_ActiveSessionInfo( int server_sid, int session_id, String dev_mac ) {    
		// 2 header + 2 sid + 2 session = 6, leaving 8 bytes for dev_mac.
		byte[] pkt = new byte[14];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);   // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 20);         // #2
		idx += asmPkt(pkt, idx, server_sid);								           // #3
		idx += asmPkt(pkt, idx, session_id);                              // #4
		// dev_mac goes out here as raw characters through the String overload, not through
		// str2mac.
		idx += asmPkt(pkt, idx, dev_mac);                               // #5
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_KillSession( int server_sid, int session_id, String up_url ) {      
		// Same layout as D_ActiveSessionInfo, with up_url taking the last 8 bytes.
		byte[] pkt = new byte[14];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);   // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 21);         // #2
		idx += asmPkt(pkt, idx, server_sid);                             // #3
		idx += asmPkt(pkt, idx, session_id);                              // #4
		idx += asmPkt(pkt, idx, up_url);                                // #5
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_LogoutRequest( int server_sid, int session_id ) {
		// 2 header + 2 sid + 1 session byte = 5.
		byte[] pkt = new byte[5];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);   // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 22);         // #2
		idx += asmPkt(pkt, idx, server_sid);                    // #3
		// session_id is cut to one byte here, while other commands send it as 2 bytes.
		idx += asmPkt(pkt, idx, (byte) session_id);                   // #4
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_IsSessionTimeout( int session_id ) {   
		// Header plus a 2-byte session_id; D_SessionPageRefresh and D_GetUserProfile use the same
		// layout with commands 24 and 25.
		byte[] pkt = new byte[4];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);   // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 23);         // #2
		idx += asmPkt(pkt, idx, session_id);                   // #3
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_SessionPageRefresh( int session_id  ) {  
		byte[] pkt = new byte[4];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);   // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 24);         // #2
		idx += asmPkt(pkt, idx, session_id);                   // #3
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_GetUserProfile( int session_id ) {  
		byte[] pkt = new byte[4];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);   // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 25);         // #2
		idx += asmPkt(pkt, idx, session_id);                   // #3
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_GetDevSnmpLikeInfo( int session_id, String dev_mac ) {   
		// 2 header + 2 session + 6 MAC = 10 bytes.
		byte[] pkt = new byte[10];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);   // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 26);         // #2
		idx += asmPkt(pkt, idx, session_id);                   // #3
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #4
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_ChangePswd( String username, String old_pswd, String new_pswd ) {  
		int username_len = 0;
		int old_pswd_len = 0;
		int new_pswd_len = 0;
    byte[] username_b = null;
    byte[] old_pswd_b = null;
    byte[] new_pswd_b = null;
    try {
  			// A null argument throws NullPointerException here, before any packet is built.
  			username_b = username.getBytes("UTF-8");
  			old_pswd_b = old_pswd.getBytes("UTF-8");
  			new_pswd_b = new_pswd.getBytes("UTF-8");
  			
  			username_len = username_b.length;
  			old_pswd_len = old_pswd_b.length;
  			new_pswd_len = new_pswd_b.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    
		// 2 header + three 1-byte lengths + the UTF-8 bytes of username, old_pswd and new_pswd.
		byte[] pkt = new byte[3+username_len+1+old_pswd_len+1+new_pswd_len];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1);         // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 27);               // #2
		// Each of the three strings is sent as a 1-byte UTF-8 length followed by its bytes.
		idx += asmPkt(pkt, idx, (byte) username_len);                           // #3
		idx += asmPkt(pkt, idx, username_b, username_len);             // #4
		idx += asmPkt(pkt, idx, (byte) old_pswd_len);                           // #5
		idx += asmPkt(pkt, idx, old_pswd_b, old_pswd_len);             // #6
		idx += asmPkt(pkt, idx, (byte) new_pswd_len);                           // #7
		idx += asmPkt(pkt, idx, new_pswd_b, new_pswd_len);             // #8
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_UpdateCCServerInfo( int server_sid, String dev_mac, int status ) {
		// 2 header + 2 sid + 1 status = 5, so dev_mac fills up to 8 bytes as raw characters and
		// status follows it directly.
		byte[] pkt = new byte[13];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1 // sid version type  
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 30);	      // #2
		idx += asmPkt(pkt, idx, server_sid);								       // #3
		idx += asmPkt(pkt, idx, dev_mac);               // #4
		idx += asmPkt(pkt, idx, (byte) status);					                   // #5
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_RegisterCCServerInfo( int server_sid, String server_name, int server_status, int server_count, String ServerIP, String Des ) {
		// A null Des is sent as a zero 2-byte length with no text bytes.
		int dess_len = 0;
	    byte[] dess = null;
		if(Des!=null){
	    try {
	    	dess = Des.getBytes("UTF-8");
	  	  dess_len = dess.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Fixed fields are 2 header, 1 sid, 2 status, 2 count, 4 IP and 2 length = 13, so the 21
		// fixed bytes leave 8 for server_name.
		byte[] pkt = new byte[4+16+dess_len+1];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 31);	      // #2
		// server_sid is written as a single byte here, not as 2 bytes as in other commands.
		pkt[idx++] = (byte)server_sid;
		idx += asmPkt(pkt, idx, server_name);
		idx += asmPkt(pkt, idx, server_status);
		idx += asmPkt(pkt, idx, server_count);
		try {
			// If ServerIP cannot be resolved, the method returns null without sending and without
			// calling rr_result.
			idx += asmPkt(pkt, idx, InetAddress.getByName(ServerIP).getAddress(), 4);	  // #3
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
		idx += asmPkt(pkt, idx, dess_len);
		if(dess_len>0) idx += asmPkt(pkt, idx, dess, dess_len);   // #7
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_TaskRequest( int task_idx, String ServerIP, int server_sid, long time, String token, String svid ) {
		int token_len = 0;
		byte[] token_b = null;
		if(token!=null) {
			try {
				token_b = token.getBytes("UTF-8");
				token_len = token_b.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		// Fixed fields are 2 header, 1 task, 4 IP, 2 sid, 4 time and 2 length = 15, so 23 leaves 8
		// bytes for svid.
		byte[] pkt = new byte[4+1+16+2+token_len];
		int idx = 0;
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 1); // #1
		pkt[idx] = 1; idx += asmPkt(pkt, idx, (byte) 32);	      // #2
		pkt[idx++] = (byte)task_idx;
		try {
			idx += asmPkt(pkt, idx, InetAddress.getByName(ServerIP).getAddress(), 4);	  // #3
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		} 
		idx += asmPkt(pkt, idx, server_sid);
		// The long overload sends the low 32 bits big-endian.
		idx += asmPkt(pkt, idx, time);
		idx += asmPkt(pkt, idx, svid);
		idx += asmPkt(pkt, idx, token_len);
		if(token_len>0) idx += asmPkt(pkt, idx, token_b, token_len);   // #7
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_EnumerateLog( String fn, String filt1, String filt2, long st_time, long ed_time, int keyword, int scope, int mode ) {   
		// 14 bytes of header, times, mode and scope plus three 2-byte fields (two lengths and
		// keyword) come to the 20 fixed bytes written as 16+2+2.
		byte[] pkt = new byte[16+fn.length()+2+filt1.length()+2+filt2.length()];
		int idx = 0;
		// Group 2 with command 32; rr also compares byte 0, so replies are told apart from group
		// 1's command 32.
		pkt[idx] = 2; idx += asmPkt(pkt, idx, (byte) 2);   // #1
		pkt[idx] = 2; idx += asmPkt(pkt, idx, (byte) 32);         // #2
		idx += asmPkt(pkt, idx, st_time);                   // #3
		idx += asmPkt(pkt, idx, ed_time);                   // #3
		idx += asmPkt(pkt, idx, mode);
		idx += asmPkt(pkt, idx, scope);
		idx += asmPkt(pkt, idx, fn.length());
		idx += asmPkt(pkt, idx, fn);                        // #4.1
		idx += asmPkt(pkt, idx, filt1.length());
		idx += asmPkt(pkt, idx, filt1);                     // #4.2
		idx += asmPkt(pkt, idx, keyword);                   // #5
		// filt2 has no length prefix and runs to the end of the packet.
		idx += asmPkt(pkt, idx, filt2);                     // #5 // for keyword string
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_EnumerateBkLogFN() {   
		// Header only: group 2, command 33.
		byte[] pkt = new byte[2];
		int idx = 0;
		pkt[idx] = 2; idx += asmPkt(pkt, idx, (byte) 2);   // #1
		pkt[idx] = 2; idx += asmPkt(pkt, idx, (byte) 33);         // #2
		// call
		ArrayList list = rr(pkt); 
		// callback
		rr_result(list);
		return list;
	}
	
	//******************************
	//*   PLcc Fnc                 *
	//******************************
	public ArrayList D_LoginDevice4PLC(int sess_id, String dev_sw_ver, String dev_mac) {			
		// 2 header + 2 session + 6 MAC = 10, leaving 8 bytes for dev_sw_ver, which comes before
		// the MAC.
		byte[] pkt = new byte[18];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 64);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		idx += asmPkt(pkt, idx, dev_sw_ver);                   // #4
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #5
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_GetDevInstallationInfo(int sess_id, String dev_mac) {	
		// 2 header + 2 session + 6 MAC = 10 bytes.
		byte[] pkt = new byte[10];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 65);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #4
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_GetDevStatusInfo(int sess_id, String dev_mac, int port_count, String svid) {		
		// The 12 fixed bytes come first, and svid goes into the port_count*16 tail; with
		// port_count 1 the packet is 28 bytes and svid may take up to 16.
		byte[] pkt = new byte[12+port_count*16];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 66);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #4
		idx += asmPkt(pkt, idx, port_count);                   // #5
		idx += asmPkt(pkt, idx, svid);                   // #6
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_SetDevPortStatus(int sess_id, String svid, String dev_mac, int port_idx, String port_name, String port_acl) {	
		// Fixed fields are 2 header, 2 session, 6 MAC, 2 port_idx and two 2-byte lengths = 16, so
		// svid gets 8 of the 24 fixed bytes.
		int packet_size = 22 + port_name.length() + 2 + port_acl.length();
		byte[] pkt = new byte[packet_size];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 67);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		idx += asmPkt(pkt, idx, svid);                   // #4
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);               // #5
		idx += asmPkt(pkt, idx, port_idx);                   // #6
		idx += asmPkt(pkt, idx, port_name.length());   // #7
		idx += asmPkt(pkt, idx, port_name);                   // #7
		idx += asmPkt(pkt, idx, port_acl.length());   // #8
		idx += asmPkt(pkt, idx, port_acl);                   // #8
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}

	public ArrayList D_GetCCServerStatus(int sess_id, String svid) {		
		// 2 header + 2 session + 8-byte svid = 12.
		byte[] pkt = new byte[12];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 68);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		idx += asmPkt(pkt, idx, svid);                   // #4
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_GetDeviceViewerParameters(int sess_id, String pre_svid) { 		
		byte[] pkt = new byte[10];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 69);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		// pre_svid is parsed with str2mac, so it has to be 12 hex digits; otherwise six zero bytes
		// are sent.
		idx += asmPkt(pkt, idx, str2mac(pre_svid), 6);                   // #4
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_LoginDeviceDirectAccess(int sess_id, int port_display_mode, int port_idx, String svid_ver, String dev_mac) {	
		// 2 header + 2 session + 1 mode + 2 port + 6 MAC = 13, leaving 8 bytes for svid_ver.
		byte[] pkt = new byte[21];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 70);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		pkt[idx++] = (byte)port_display_mode;
		idx += asmPkt(pkt, idx, port_idx);                   // #5
		idx += asmPkt(pkt, idx, svid_ver);                   // #6
		idx += asmPkt(pkt, idx, str2mac(dev_mac), 6);  // #7
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_SetDevRedundantPortStatus(int sess_id, String source_svid, String source_dev_mac, int source_port_idx, int disable_time, 
			                                                          int bypass_port_idx, String bypass_port_des, String destination_svid) {		
		// Fixed fields are 2 header, 2 session, 6 MAC, 2+2+2 for source port, disable time and
		// bypass port, and two 2-byte lengths = 20, so source_svid gets 8 of the 28 fixed bytes.
		int packet_size = 26 + bypass_port_des.length() + 2 + destination_svid.length();
		byte[] pkt = new byte[packet_size];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 71);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		idx += asmPkt(pkt, idx, source_svid);               // #4
		idx += asmPkt(pkt, idx, str2mac(source_dev_mac), 6);               // #5
		idx += asmPkt(pkt, idx, source_port_idx);                   // #6
		idx += asmPkt(pkt, idx, disable_time);                   // #7
		idx += asmPkt(pkt, idx, bypass_port_idx);   // #8
		idx += asmPkt(pkt, idx, bypass_port_des.length());   // #9
		idx += asmPkt(pkt, idx, bypass_port_des);       // #10
		idx += asmPkt(pkt, idx, destination_svid.length());   // #11
		idx += asmPkt(pkt, idx, destination_svid);                   // #12
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
	
	public ArrayList D_UpgradeAuthKeyInfo(int sess_id, String server_svid) {	
		// 2 header + 2 session + 8-byte server_svid = 12.
		byte[] pkt = new byte[12];
		int idx = 0;
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 4);   // #1
		pkt[idx] = 4; idx += asmPkt(pkt, idx, (byte) 72);         // #2
		idx += asmPkt(pkt, idx, sess_id);                   // #3
		idx += asmPkt(pkt, idx, server_svid);                   // #4
		// call
		ArrayList list = rr(pkt);
		// callback
		rr_result(list);
		return list;
	}
		
	/**
	 * Each overload writes at offset idx and returns the number of bytes written, so callers can add
	 * it to idx. The static type of x picks the width.
	 */
	public static int asmPkt(byte[] pkt, int idx, byte x) {                 // 1byte
  	pkt[idx] = x;
  	return 1;
  }

	/**
	 * Keeps the low 16 bits big-endian, e.g. 0x1234 gives 0x12, 0x34, and 70000 (0x11170) gives
	 * 0x11, 0x70.
	 */
	public static int asmPkt(byte[] pkt, int idx, int x) {                 // 2bytes
  	pkt[idx] = (byte) (x >> 8);
  	pkt[idx+1] = (byte) (x);
    return 2;
  }
	
	/**
	 * Low 32 bits, most significant first; higher bits of the long are dropped.
	 */
	public static int asmPkt(byte[] pkt, int idx, long x) {                // 4bytes
  	pkt[idx] = (byte) (x >> 24);
  	pkt[idx+1] = (byte) (x >> 16);
  	pkt[idx+2] = (byte) (x >> 8);
  	pkt[idx+3] = (byte) x;
    return 4;
  }
	
	public static int asmPkt(byte[] pkt, int idx, String s) {              // string
  	// Copies s.length() bytes of the platform-default encoding; this matches the byte count only
  	// when each character encodes to one byte.
  	System.arraycopy( s.getBytes(), 0, pkt, idx, s.length() );
  	return s.length();
  }

	/**
	 * Copies exactly size bytes from u, so u must hold at least size bytes.
	 */
	public static int asmPkt(byte[] pkt, int idx, byte[] u, int size) {	   // bytes
  	System.arraycopy( u, 0, pkt, idx, size );
    return size;
  }
	
	public static byte[] str2mac( String in ) {
		byte[] mac = new byte[6];
		// Only a 12-character string without separators is parsed, e.g. "001A2B3C4D5E" gives 00 1A
		// 2B 3C 4D 5E; "00:1A:2B:3C:4D:5E" has 17 characters and gives all zeros.
		if (in.length() == 12){
			mac[0] = c2b( in.getBytes()[0], in.getBytes()[1] );
			mac[1] = c2b( in.getBytes()[2], in.getBytes()[3] );
			mac[2] = c2b( in.getBytes()[4], in.getBytes()[5] );
			mac[3] = c2b( in.getBytes()[6], in.getBytes()[7] );
			mac[4] = c2b( in.getBytes()[8], in.getBytes()[9] );
			mac[5] = c2b( in.getBytes()[10], in.getBytes()[11] );
		}
		return mac;
	}
	// two hex digit characters to one byte; non-hex characters count as 0
	public static byte c2b( byte a, byte b ) {
		// High digit shifted left by 4 plus low digit, e.g. c2b('4','f') = (4<<4) + 15 = 0x4F;
		// either letter case is accepted.
		return  (byte) ( ((((a>='a') && (a<='f'))?(a-'a'+10 ):(((a>='A') && (a<='F'))?(a-'A'+10):(((a>='0') && (a<='9'))?(a-'0'):0)))<<4)
		               + (	(b>='a') && (b<='f') ? (b-'a'+10 ) : ((b>='A') && (b<='F') ? (b-'A'+10 ) : (b>='0') && (b<='9') ? (b-'0') : 0))
		               );
	}
}
