/*
 * Holds one usage event for the usageratio table: a time stamp, user name, id, root id, server id
 * and a type, 0 for a device or 1 for a port. UsageDB matches rows on all these fields, with the
 * time bucketed to a quarter hour.
 */
package jcc.loglib.usageratio;

import jcc.auth.ADschema_define;

public class UsageRecord {
	public static final int DTYPE_DEVICE	= 0;
    public static final int DTYPE_PORT		= 1;
	
	private long l_TSTAMP;
	private String s_UNAME;
	private String s_ID;
	private int i_DTYPE;
	private String s_ROOTID;
	private String s_SID;
	
	public long getStamp() {
		return l_TSTAMP;
	}
	public void setStamp(long TSTAMP) {
		this.l_TSTAMP = TSTAMP;
	}
	public String getName() {
		return s_UNAME;
	}
	public void setName(String UNAME) {
		this.s_UNAME = UNAME;
	}
	public String getID() {
		return s_ID;
	}
	public void setID(String ID) {
		this.s_ID = ID;
	}
	public int getTYPE() {
		return i_DTYPE;
	}
	public void setTYPE(int TYPE) {
		this.i_DTYPE = TYPE;
	}
	public String getROOTID() {
		return s_ROOTID;
	}
	public void setROOTID(String ROOTID) {
		this.s_ROOTID = ROOTID;
	}	
	public String getSID() {
		return this.s_SID;
	}
	public void setSID(String SID) {
		this.s_SID = SID;
	}
	
	public UsageRecord(long stamp,String un, String id,String rootid,String sid,int type){
		l_TSTAMP=stamp;
		s_UNAME=un;
		s_ID=id;
		s_ROOTID=rootid;
		s_SID=sid;
		i_DTYPE=type;
	}
	
	/**
	 * Stamps the current time and takes the server id from ADschema_define.thisServerID.
	 */
	public UsageRecord(String un, String id, String rootid, int type){
		l_TSTAMP=System.currentTimeMillis();
		s_UNAME=un;
		s_ID=id;
		s_ROOTID = rootid;
		s_SID = ADschema_define.thisServerID;
		i_DTYPE=type;
	}
}
