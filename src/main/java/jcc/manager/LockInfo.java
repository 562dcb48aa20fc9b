/*
 * Mutable record of one held lock, with every field starting as an empty string or zero.
 */
package jcc.manager;

class LockInfo
{
	public String lockID;
	public int opCode;
	public int lockTime;
	public String localSVID;
	public String remoteSVID;
	
	LockInfo()
	{
		lockID="";
		opCode=0;
		lockTime=0;
		localSVID="";
		remoteSVID="";
	}
}
