/*
 * Holds one device's access-right record and converts it to and from a byte layout: an enable
 * byte, then three fields each prefixed by a 2-byte length via CUtility, namely the device ID as
 * two bytes per character, the config mask and the operation mask. FetchAccessRight reads and
 * GenAccessRight writes that layout, so both must keep the same field order. The masks can also be
 * read as text and the operation mask replaced from a string.
 */
package jcc.manager.upgrade.v26251;

class AccRight
{
	private byte   m_Enable;
	private String m_DeviceID;

	private byte[] m_pAccCfg = null;
	private byte[] m_pAccOp = null;
  
  private String m_DevName; 
	
	String getdevID()
	{
		return m_DeviceID;
	}
	
   public void setDevName(String strName)
  {
    m_DevName = strName;
  }
  
	AccRight()
	{
		// Enabled by default until FetchAccessRight reads the first byte.
		m_Enable = 1;
		m_pAccCfg = null;
		m_pAccOp = null;
		m_DeviceID = null;
    m_DevName = null;
	}
	
  
	/**
	 * Each length prefix counts bytes. Example: enable, ID length 4 with 4 bytes, cfg length 0, op
	 * length 2 with 2 bytes gives 1+2+4+2+2+2 = 13 bytes consumed.
	 */
	void FetchAccessRight(byte[] pAccCfg)
	{
		int iCur = 0, nLen = 0;
    
    //分析ACCENABLE
    m_Enable = pAccCfg[iCur ++];
    
    //分析设备名称
    nLen = CUtility.Bytes2ToInt(pAccCfg, iCur);iCur += 2;
    m_DeviceID = CUtility.BytesToString_Unic(pAccCfg, iCur, nLen);iCur += nLen;
    
    
//分析CFGmask
    m_pAccCfg = null;
		nLen = CUtility.Bytes2ToInt(pAccCfg, iCur);iCur += 2;
		// A zero length leaves the mask null, the same state GenAccessRight writes back as length
		// 0.
		if (nLen > 0)
		{
			m_pAccCfg= new byte[nLen];
			for (int ii=0; ii<nLen; ii++)
			{
				m_pAccCfg[ii] = pAccCfg[ii+iCur];
			}
			iCur += nLen;
		}
    
//分析OPmask
		m_pAccOp = null;	
		nLen = CUtility.Bytes2ToInt(pAccCfg, iCur);iCur += 2;
		
		if (nLen > 0)
		{
			m_pAccOp= new byte[nLen];
			for (int ii=0; ii<nLen; ii++)
			{
				m_pAccOp[ii] = pAccCfg[ii+iCur];
			}
			iCur += nLen;
		}
		
		return;
	}
  
	byte[] GenAccessRight()
	{
		int iCur;
		byte[] pAccCfg;

    int nCfgmask = 0, nOpmask = 0;
    
   
    if(null != m_pAccCfg)
      nCfgmask= m_pAccCfg.length;
    
    if(null != m_pAccOp)
      nOpmask= m_pAccOp.length;

    //动态申请空间
    pAccCfg = new byte[1 + 2 + (2 * m_DeviceID.length())
                    + 2 + nCfgmask
                    + 2 + nOpmask
                     ];
    
    iCur = 0;
    
    //TAG 1
    //生成ACCENABLE
    pAccCfg[iCur ++] = m_Enable;
    

    //TAG 2
    //生成设备名称
    CUtility.IntToBytes2((2 * m_DeviceID.length()), pAccCfg, iCur);
    iCur += 2;
    CUtility.StringToBytes_Unic(m_DeviceID, pAccCfg, iCur);
  
    iCur += (2 * m_DeviceID.length());
    
    
    //TAG 3
    //生成CFGmask
		CUtility.IntToBytes2(nCfgmask, pAccCfg, iCur); iCur += 2;		
    for (int ii=0; ii<nCfgmask; ii++)
		{
			pAccCfg[ii+iCur] = m_pAccCfg[ii];
		}
		iCur += nCfgmask;
    
    
    //TAG 4
    //生成OPmask
    CUtility.IntToBytes2(nOpmask, pAccCfg, iCur); iCur += 2;	    
		for (int ii=0; ii<nOpmask; ii++)
		{
			pAccCfg[ii+iCur] = m_pAccOp[ii];
		}
		iCur += nOpmask;
		
		return pAccCfg;
	}
  
  String getAccCfgRights()
  {
  	int nCfgLen = 0; 
  	if(m_pAccCfg != null)
      nCfgLen = m_pAccCfg.length;        

    // The mask bytes are read as two-byte characters, the same encoding as the device ID.
    return CUtility.BytesToString_Unic(m_pAccCfg, 0, nCfgLen);
  }
  
   String getAccOpRights()
  {
  	int nOpLen = 0; 
  	if(m_pAccOp != null)
      nOpLen = m_pAccOp.length;        

    return CUtility.BytesToString_Unic(m_pAccOp, 0, nOpLen);
  }
   
   void setAccOpRights(String strAccOp)
   {
     
     // An empty string sets the mask to null, so GenAccessRight then writes a zero length.
     int nOpLen = strAccOp.length() * 2; 
    if(nOpLen > 0)
    {
      m_pAccOp = new byte[nOpLen];
      CUtility.StringToBytes_Unic(strAccOp, m_pAccOp, 0);
    }
    else
      m_pAccOp = null;
   }
}
