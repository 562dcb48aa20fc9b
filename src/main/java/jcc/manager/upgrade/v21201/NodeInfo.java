/*
 * Builds an in-memory tree of directory nodes over JNDI, starting from one entry and listing one
 * level below its distinguished name at each step. getinfo takes the cn and distinguishedName from
 * a search result's attributes, then getobjIDInfo looks up the device entry under a fixed Devices
 * container, falling back to DevDetached, to read a numeric device type and a decoded binary
 * record. GetsubObjects_all relies on m_ObjectDN set by getinfo; it makes a NodeInfo for each
 * child, descends into it and appends it to m_ChildVect. Errors are printed or swallowed, so a
 * failed lookup or search leaves fields at defaults and children empty.
 */
package jcc.manager.upgrade.v21201;

import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import jcc.auth.PollingDevInfo;

public class NodeInfo
{
	/**
	 * Parsed from atenCCDeviceType; stays 0 when that attribute is absent.
	 */
	private int m_CommType;
	
	private PollingDevInfo m_bldvminfo;
	
	private String m_DeviceID;
	private String m_ObjectDN;
	
	/**
	 * Raw Vector of child NodeInfo objects, returned as-is by getChildren, so callers share this
	 * instance.
	 */
	private Vector m_ChildVect = new Vector();
	
  int getCCtype()
  {
  	return m_CommType;
  }
  
  String getdevID()
  {
  	return m_DeviceID;
  }
  
  Vector getChildren()
  {
  	return m_ChildVect;
  }
  
	PollingDevInfo getbldvminfo()
	{
		return m_bldvminfo;
	}
	
  
  /**
   * Returns -1 only when getobjIDInfo found no device entry; otherwise 0, including when a
   * NullPointerException escapes or another exception is printed, since nRet starts at 0.
   */
  int getinfo(DirContext ctx, Attributes attr)
  {
    int nRet = 0;
    
    try
    {
	    try
	    {
	      // A missing cn makes attr.get return null; the NullPointerException is swallowed and
	      // m_DeviceID stays null for a new node.
	      m_DeviceID = String.valueOf(attr.get("cn").get());
	    }
	    catch(NullPointerException ee){    	
	    }
	    
	    // Reset first so a missing distinguishedName leaves an empty DN rather than a stale or
	    // null one.
	    m_ObjectDN = "";
	    try
	    {
	    	m_ObjectDN = String.valueOf(attr.get("distinguishedName").get());
	    }
	    catch(NullPointerException ee){    	
	    }
	    
	  	nRet = getobjIDInfo(ctx);
	  	if(nRet >= 0)
	  		nRet = 0;
	  	else
	  		nRet = -1;
		}
		catch(NullPointerException ee){
			nRet = 0;
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
    
    return nRet;
  }
  
  /**
   * Returns -1 only when both lookups threw NamingException; once attributes exist it returns 0
   * even if parsing them fails.
   */
  int getobjIDInfo(DirContext ctx)
  {
    boolean bFound = false;
    Attributes ats = null;
    
    try
    {
    	ats = ctx.getAttributes("cn=" + m_DeviceID + 
    				  ",cn=Devices,cn=CC2000," + "dc=tl,dc=com");
      bFound = true;
    }
    catch(NamingException e){ 
    }
    
    // not among the attached devices, look among the detached ones
    if(bFound == false)
    {
      try
      {
      	ats = ctx.getAttributes("cn=" + m_DeviceID + 
        				  ",cn=DevDetached,cn=Devices,cn=CC2000," + "dc=tl,dc=com");
        bFound = true;
      }
      catch(NamingException e){}
    }
    
    if(ats == null)
    {
    	System.out.println("!!! No attributes, in NodeInfo, devID=" + m_DeviceID);
    	return -1;
    }
    
    try
    {
    	try
    	{
    		// A missing attribute keeps m_CommType unchanged; a non-numeric value throws
    		// NumberFormatException to the outer catch, which prints it and skips the record
    		// below, leaving m_bldvminfo null.
    		m_CommType = Integer.parseInt(String.valueOf(ats.get("atenCCDeviceType").get()));
    	}    	
    	catch(NullPointerException ee){    	
      }
    	
    	// 获取bldvm的信息
      try
      {
      	// Created before the attribute check, so a device without the attribute still gets an
      	// empty PollingDevInfo.
      	m_bldvminfo = new PollingDevInfo();
      	Attribute attr = ats.get("atenCCDevicebldvmsrv");
					
      	if(attr != null)
      	{
      		byte[] bldvminfo = (byte[])attr.get();
      		m_bldvminfo.decode(bldvminfo);
      	}
      }
    	catch(Exception ee){
    	}
    }
    catch(AuthenticationException e)
    {
    }
    catch(Exception e)
    {
      System.out.println("getobjIDInfo, in NodeInfo - error " + e);
    }
    
    return 0;
  }

  /**
   * The filter matches every entry, so every direct child is visited; TopCommType is the type of
   * the node being expanded.
   */
  void GetsubObjects_all(DirContext ctx, int TopCommType)
  {
    SearchControls constraints = new SearchControls();
    constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);

    NamingEnumeration results;
    try
    {
      results = ctx.search(m_ObjectDN, 
      		"(objectClass=*)",                         
      		constraints);
      
      NodeInfo temNode;
      int nRet = -1;
      
      while (results != null && results.hasMore())
      {
          SearchResult sr = (SearchResult) results.next();
          Attributes attrs = sr.getAttributes();
          if (attrs == null)
          {
            continue;
          }
          
          temNode = new NodeInfo();
          // Children whose device entry cannot be found are dropped, neither added nor descended
          // into.
          nRet = temNode.getinfo(ctx, attrs);
          
          if(nRet < 0)
          	continue;
          
         
          // Each recursive call passes the child's own type, so the 255 filter applies anew at
          // every level.
          if(TopCommType != 255)         
          {
            temNode.GetsubObjects_all(ctx, temNode.getCCtype());
            m_ChildVect.add(temNode);
            continue;
          }
          
          // under a type-255 parent only these device types are descended into
          if(TopCommType == 255)
          {
            // Example: under a 255 parent a child of type 6399 is expanded and added, while a
            // child of type 5 is silently dropped.
            if((temNode.getCCtype() == 255) 
            || (temNode.getCCtype() == 6399) 
            || (temNode.getCCtype() == 7423)
            || (temNode.getCCtype() == 72959) 
            || (temNode.getCCtype() == 7679) 
            || (temNode.getCCtype() == 73215))
            {
              temNode.GetsubObjects_all(ctx, temNode.getCCtype());
              m_ChildVect.add(temNode);
              continue;
            }
          }
      }
    }
    catch (javax.naming.AuthenticationException e)
    {
      // An exception mid-enumeration ends the loop; children added before it are kept.
      System.out.println(e);
    }
    catch (Exception ne)
    {
      System.out.println(ne);
    }
  }  
}
