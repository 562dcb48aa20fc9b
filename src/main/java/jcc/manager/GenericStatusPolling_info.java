/*
 * A plain holder for one polled node's uuid, CC type and power state, with child nodes forming a
 * tree; getChildVect returns the live Vector, so callers' changes alter this node.
 */
package jcc.manager;

import java.util.Vector;

public class GenericStatusPolling_info{
	private String m_uuid;
	private int m_CCType;
	private int m_powerst;
	private Vector m_childVect = new Vector();
		
	void setuuid(String uuid)
	{
		m_uuid = uuid;
	}
	
	void setCCType(int CCType)
	{
		m_CCType = CCType;
	}
		
	void setpowerst(int powerst)
	{
		m_powerst = powerst;	
	}
		
	void addChild( GenericStatusPolling_info _child)
	{
		m_childVect.add(_child);	
	}
	
	String getuuid()
	{
		return m_uuid;		
	}

	int getCCType()
	{
		return m_CCType;
	}

	int getpowerst()
	{
		return m_powerst;	
	}
		
	Vector getChildVect()
	{
		return m_childVect;	
	}

}
