/*
 * Holds one device's network access settings, split into web, ssh, telnet, VNC, RDP and SPM
 * sections, and turns them into a flat byte array and back. Each section keeps an int option word
 * of packed flag bits, read and written through mask-and-shift getters and setters, beside plain
 * string fields. encode works in two passes: it first sizes the whole record, then fills it with a
 * 2-byte version followed, section by section, by the option word and length-prefixed UTF-8
 * strings. decode walks the same order back. Password strings go through CUtility.encodestring_1
 * on both sides, and copy overwrites every field from another instance.
 */
package jcc.manager.upgrade.v26251;

/**
 * Instances are plain mutable holders with no locking. Setters store their arguments as given,
 * with no null or format checks. encode calls getBytes on every string field, so a null field
 * makes that call throw; the throw is caught and printed, and that field's byte array stays unset.
 */
class  Device_info_net
{
	/**
	 * Bit 0 of each section's option word marks the section as enabled. Because it is the lowest
	 * bit, the enable getters return 0 or 1 without a shift.
	 */
	static final int netsess_Mask_enable=0x1;
	/**
	 * Bit 1 of each option word turns single sign-on on for that section; it has weight 2, so the
	 * getters normalize it to 0 or 1.
	 */
	static final int netsess_Mask_SSOenable=0x2;
	/**
	 * Bits 2 and 3 hold a two-bit credential selector. Getters shift it right by 2, so it reads
	 * back as 0 to 3.
	 */
	static final int netsess_Mask_SSOcred=0xc;
	/**
	 * Selector values as they appear after the credential getters shift the field down by 2.
	 */
	static final int SSOcred_loginuser=0;
	static final int SSOcred_setting=1;
	/**
	 * Bit 4 is used only by the telnet section, through setteluseloginstr and getteluseloginstr.
	 */
	static final int netsess_Mask_SSOptfld=0x10;
	
	/**
	 * Bits 5 through 11 of the SPM option word hold the method number, shifted left by 5, so the
	 * field ranges from 0 to 127. Every spmmethod_ constant below fits; for example 24 becomes
	 * 24<<5 = 768 = 0x300, which lies inside the mask.
	 */
	static final int netsess_Mask_spmmethod=0x0fe0;	
	/**
	 * Method numbers for setspmmethod and getspmmethod. Within this class the numbering has gaps,
	 * at 7 to 10 and at 18 and 19.
	 */
	public static final int spmmethod_generic=0;
	public static final int spmmethod_ipmi=20;
	
	public static final int spmmethod_cmc=1;
	public static final int spmmethod_IBMamm=2;
	public static final int spmmethod_dellDRAC5=3;
	public static final int spmmethod_APCPDU=4;
	public static final int spmmethod_DRACMC=5;
	public static final int spmmethod_APCKVM=6;
	public static final int spmmethod_dellDRAC6=11;
	public static final int spmmethod_HPOA=12;
	public static final int spmmethod_HPilo2=13;
	public static final int spmmethod_IBMRSA=14;
	public static final int spmmethod_dellDRAC6_stand=15;
	public static final int spmmethod_HPilo3=16;
	public static final int spmmethod_IBMIMM=17;
	public static final int spmmethod_VM=21;
	public static final int spmmethod_VMXen=22;
	public static final int spmmethod_VMHyperV=23;
	public static final int spmmethod_VMCenter=24;

	/**
	 * The identity and SSO-key strings start out non-null, so encode can call getBytes on them
	 * even on an instance that was never set.
	 */
	private String m_name="";
	
	private String m_netIP="";
	/**
	 * Defaults to "0", and decode resets it to "0" before reading. At the end of decode its value
	 * is compared with netSSOdef keys to choose the export defaults.
	 */
	private String m_netSSOmethod="0";
	
	//web
	private int   m_webaccopt=0;
	/**
	 * These web strings are encoded inside the web section, right after m_webaccopt.
	 */
	private String m_weburl="";
	private String m_webSSOusrnm="";
	private String m_webSSOpswnm="";
	private String m_webSSOusrfld="";
	private String m_webSSOpswfld="";
	/**
	 * Unlike the other web strings, the four export values are written at the very end of the
	 * record, after the SPM timeout. decode fills them with per-key defaults when the data ends
	 * before them.
	 */
	private String m_webSSOexport1="";
	private String m_webSSOexport2="";
	private String m_webSSOexport3="";
	private String m_webSSOexport4="";
	
	//ssh
	private int   m_sshaccopt=0;
	/**
	 * The ssh section carries a port and two credentials but no login field names.
	 */
	private String m_sshport="";
	private String m_sshSSOusrnm="";
	private String m_sshSSOpswnm="";
		
	//tel
	private int   m_telaccopt=0;
	/**
	 * The telnet section has the same five strings as the web section minus the URL, and its flags
	 * add bit 4.
	 */
	private String m_telport="";
	private String m_telSSOusrnm="";
	private String m_telSSOpswnm="";
	private String m_telSSOusrfld="";
	private String m_telSSOpswfld="";
		
	//VNC
	private int   m_vncaccopt=0;
	private String m_vncport="";	
	/**
	 * Two VNC passwords are kept apart. setvncpswnm and getvncpswnm pick one of them by a type
	 * string, and encode writes _r before _f.
	 */
	private String m_vncSSOpswnm_r="";
	private String m_vncSSOpswnm_f="";
		
	//rdp
	private int m_rdpaccopt=0;
	/**
	 * The RDP section has the same three strings as the ssh section.
	 */
	private String m_rdpport="";
	private String m_rdpSSOusrnm="";
	private String m_rdpSSOpswnm="";

	//SPM
	private int m_spmaccopt=0;
	/**
	 * A whole int, not a bit field. encode writes it as its own 2-byte word right after
	 * m_spmaccopt.
	 */
	private int m_spm_subcontp=0;
	private String m_spmport="";
	private String m_spmSSOusrnm="";
	private String m_spmSSOpswnm="";
	private String m_spmSSOusrfld="";
	private String m_spmSSOpswfld="";
	/**
	 * Stays at 10 until setspmTmout or decode replaces it. It is encoded as 2 bytes after the SPM
	 * strings, and its place in the size count is the 2 that encode adds under the export heading.
	 */
	private int   m_spmTmout=10;

 	/**
 	 * All state comes from the field initializers: every option word is 0, so every section starts
 	 * disabled with SSO off and credential selector 0.
 	 */
 	public Device_info_net()
	{

	}

	public void setname(String p_name)
	{
		m_name=p_name;
	}

	public String getname()
	{
		return(m_name);
	}

	public void setIP(String p_ip)
	{
		m_netIP=p_ip;
	}

	public String getIP()
	{
		return(m_netIP);
	}

	public void setnetSSOkey(String p_key)
	{
		m_netSSOmethod=p_key;
	}

	public String getnetSSOkey()
	{
		return(m_netSSOmethod);
	}

	/**
	 * Returns an empty string whatever the state. encode writes the same empty string into the
	 * matching slot, so the byte layout keeps that slot.
	 */
	public String getbelongCCsrv()
	{
		return("");
	}
		
	//web
	public int geturlenable()
	{
		// No shift is needed because the enable flag sits in bit 0, so the result is already 0 or
		// 1.
		return(m_webaccopt&netsess_Mask_enable);
	}

	public void seturlenable(int p_enable)
	{
		// Any nonzero argument, negatives included, sets the bit, and only 0 clears it. Every
		// other bit of the option word is left as it was.
		if(p_enable==0)
		{
			m_webaccopt&=~netsess_Mask_enable;
		}
		else
		{
			m_webaccopt|=netsess_Mask_enable;
		}
	}
		
	public int geturlssoenable()
	{		
		// The SSO bit is worth 2, so the comparison turns it into 0 or 1 instead of returning 2.
		return(((m_webaccopt&netsess_Mask_SSOenable)==0)?0:1);
	}

	public void seturlssoenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_webaccopt&=~netsess_Mask_SSOenable;
		}
		else
		{
			m_webaccopt|=netsess_Mask_SSOenable;
		}
	}
		
	public int geturlssocred()
	{
		// The unsigned shift brings bits 2 and 3 down to 0 to 3. For example, an option word of 7
		// gives (7 & 12)>>>2 = 4>>>2 = 1.
		return((m_webaccopt&netsess_Mask_SSOcred)>>>2);
	}

	public void seturlssocred(int p_cred)
	{
		// Clears bits 2 and 3, then ORs in the shifted argument. For example, m_webaccopt 3 with
		// p_cred 1 gives (3 & ~12) | 4 = 7, keeping enable and SSO. The argument is not masked, so
		// only 0 to 3 stay inside the field; 4 would land in bit 4.
		m_webaccopt=(m_webaccopt&~netsess_Mask_SSOcred)|(p_cred<<2);
	}
		
	public void setUrl(String p_url)
	{
		m_weburl=p_url;
	}

	public String getUrl()
	{
		return(m_weburl);
	}

	public void seturlusrnm(String p_usrnm)
	{
		m_webSSOusrnm=p_usrnm;
	}

	public String geturlusrnm()
	{
		return(m_webSSOusrnm);
	}
		
	public void seturlpswnm(String p_pswnm)
	{
		m_webSSOpswnm=p_pswnm;
	}

	public String geturlpswnm()
	{
		return(m_webSSOpswnm);
	}
		
	public void seturlusrfld(String p_usrfld)
	{
		m_webSSOusrfld=p_usrfld;
	}

	public String geturlusrfld()
	{
		return(m_webSSOusrfld);
	}
		
	public void seturlpswfld(String p_pswfld)
	{
		m_webSSOpswfld=p_pswfld;
	}

	public String geturlpswfld()
	{
		return(m_webSSOpswfld);
	}	
	
	/**
	 * Whatever is set here is overwritten by decode, which first applies per-key defaults and then
	 * replaces them with any export values found in the data.
	 */
	public void seturlexport1(String p_value)
	{
		m_webSSOexport1=p_value;
	}

	public String geturlexport1()
	{
		return(m_webSSOexport1);
	}
		
	public void seturlexport2(String p_value)
	{
		m_webSSOexport2=p_value;
	}

	public String geturlexport2()
	{
		return(m_webSSOexport2);
	}
		
	public void seturlexport3(String p_value)
	{
		m_webSSOexport3=p_value;
	}

	public String geturlexport3()
	{
		return(m_webSSOexport3);
	}
		
	public void seturlexport4(String p_value)
	{
		m_webSSOexport4=p_value;
	}

	public String geturlexport4()
	{
		return(m_webSSOexport4);
	}
	
	//ssh
	public int getsshenable()
	{
		// Same bit 0 test as the web section, applied to m_sshaccopt. Each section's option word
		// is independent of the others.
		return(m_sshaccopt&netsess_Mask_enable);
	}

	public void setsshenable(int p_enable)
	{
		// Like the web setter, any nonzero argument sets the bit and 0 clears it.
		if(p_enable==0)
		{
			m_sshaccopt&=~netsess_Mask_enable;
		}
		else
		{
			m_sshaccopt|=netsess_Mask_enable;
		}
	}
		
	public int getsshssoenable()
	{		
		// Normalized to 0 or 1 because the SSO bit has weight 2.
		return(((m_sshaccopt&netsess_Mask_SSOenable)==0)?0:1);
	}

	public void setsshssoenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_sshaccopt&=~netsess_Mask_SSOenable;
		}
		else
		{
			m_sshaccopt|=netsess_Mask_SSOenable;
		}
	}
		
	public int getsshssocred()
	{
		// Same two-bit selector as the web section, taken from bits 2 and 3 of m_sshaccopt.
		return((m_sshaccopt&netsess_Mask_SSOcred)>>>2);
	}

	public void setsshssocred(int p_cred)
	{
		// Clears bits 2 and 3 of m_sshaccopt and ORs in p_cred<<2. Values above 3 spill into
		// higher bits, because p_cred is not masked.
		m_sshaccopt=(m_sshaccopt&~netsess_Mask_SSOcred)|(p_cred<<2);
	}
		
	public void setsshPort(String p_port)
	{
		m_sshport=p_port;
	}

	public String getsshPort()
	{
		return(m_sshport);
	}

	public void setsshusrnm(String p_usrnm)
	{
		m_sshSSOusrnm=p_usrnm;
	}

	public String getsshusrnm()
	{
		return(m_sshSSOusrnm);
	}
		
	public void setsshpswnm(String p_pswnm)
	{
		m_sshSSOpswnm=p_pswnm;
	}

	public String getsshpswnm()
	{
		return(m_sshSSOpswnm);
	}
		
	//telnet
	public int gettelenable()
	{
		// Telnet uses the shared bit 0 enable flag.
		return(m_telaccopt&netsess_Mask_enable);
	}

	public void settelenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_telaccopt&=~netsess_Mask_enable;
		}
		else
		{
			m_telaccopt|=netsess_Mask_enable;
		}
	}
	
	public int gettelssoenable()
	{		
		return(((m_telaccopt&netsess_Mask_SSOenable)==0)?0:1);
	}

	public void settelssoenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_telaccopt&=~netsess_Mask_SSOenable;
		}
		else
		{
			m_telaccopt|=netsess_Mask_SSOenable;
		}
	}
		
	public int gettelssocred()
	{
		// Reads bits 2 and 3 of m_telaccopt as 0 to 3, just as the other sections do.
		return((m_telaccopt&netsess_Mask_SSOcred)>>>2);
	}

	public void settelssocred(int p_cred)
	{
		// p_cred is not masked, so a value of 4 or more would shift into bit 4. That is the telnet
		// login-string flag read by getteluseloginstr.
		m_telaccopt=(m_telaccopt&~netsess_Mask_SSOcred)|(p_cred<<2);
	}
	
	/**
	 * Unlike the other flag getters, this returns the raw masked value, 0 or 16, not 0 or 1.
	 * Callers should test it against zero.
	 */
	public int getteluseloginstr()
	{
		return(m_telaccopt&netsess_Mask_SSOptfld);
	}

	public void setteluseloginstr(int p_enable)
	{
		// Only 0 clears bit 4. Any other value sets it and leaves the enable, SSO and credential
		// bits alone.
		if(p_enable==0)
		{
			m_telaccopt&=~netsess_Mask_SSOptfld;
		}
		else
		{
			m_telaccopt|=netsess_Mask_SSOptfld;
		}
	}
		
	public void settelPort(String p_port)
	{
		m_telport=p_port;
	}

	public String gettelPort()
	{
		return(m_telport);
	}

	public void settelusrnm(String p_usrnm)
	{
		m_telSSOusrnm=p_usrnm;
	}

	public String gettelusrnm()
	{
		return(m_telSSOusrnm);
	}
		
	public void settelpswnm(String p_pswnm)
	{
		m_telSSOpswnm=p_pswnm;
	}

	public String gettelpswnm()
	{
		return(m_telSSOpswnm);
	}
		
	public void settelusrfld(String p_usrfld)
	{
		m_telSSOusrfld=p_usrfld;
	}

	public String gettelusrfld()
	{
		return(m_telSSOusrfld);
	}
		
	public void settelpswfld(String p_pswfld)
	{
		m_telSSOpswfld=p_pswfld;
	}

	public String gettelpswfld()
	{
		return(m_telSSOpswfld);
	}	
	
	//VNC
	public int getvncenable()
	{
		// VNC has enable and SSO accessors but no credential accessors in this class. Bits 2 and 3
		// of m_vncaccopt are still carried through encode and decode as part of the word.
		return(m_vncaccopt&netsess_Mask_enable);
	}

	public void setvncenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_vncaccopt&=~netsess_Mask_enable;
		}
		else
		{
			m_vncaccopt|=netsess_Mask_enable;
		}
	}
	
	public int getvncssoenable()
	{		
		return(((m_vncaccopt&netsess_Mask_SSOenable)==0)?0:1);
	}

	public void setvncssoenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_vncaccopt&=~netsess_Mask_SSOenable;
		}
		else
		{
			m_vncaccopt|=netsess_Mask_SSOenable;
		}
	}
	
	public void setvncPort(String p_port)
	{
		m_vncport=p_port;
	}

	public String getvncPort()
	{
		return(m_vncport);
	}
	
	public void setvncpswnm(String p_pswty,String p_pswnm)
	{
		// Only the characters after the first two decide the slot. A remainder equal to "0"
		// selects _f, and anything else, an empty remainder included, selects _r. For example,
		// "ab0" stores to _f while "ab1" and "ab" store to _r. A string shorter than two
		// characters makes substring throw.
		if(p_pswty.substring(2).equalsIgnoreCase("0"))
			m_vncSSOpswnm_f=p_pswnm;
		else
			m_vncSSOpswnm_r=p_pswnm;
	}
	
	public String getvncpswnm(String p_pswty)
	{
		// Same selection rule as setvncpswnm, so a value is read back by any type string whose
		// remainder after two characters matches.
		if(p_pswty.substring(2).equalsIgnoreCase("0"))
			return(m_vncSSOpswnm_f);
		return(m_vncSSOpswnm_r);
	}

	//RDP
	public int getrdpenable()
	{
		// The RDP section uses the same flag layout as ssh and web.
		return(m_rdpaccopt&netsess_Mask_enable);
	}

	public void setrdpenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_rdpaccopt&=~netsess_Mask_enable;
		}
		else
		{
			m_rdpaccopt|=netsess_Mask_enable;
		}
	}
	
	public int getrdpssoenable()
	{		
		return(((m_rdpaccopt&netsess_Mask_SSOenable)==0)?0:1);
	}

	public void setrdpssoenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_rdpaccopt&=~netsess_Mask_SSOenable;
		}
		else
		{
			m_rdpaccopt|=netsess_Mask_SSOenable;
		}
	}
		
	public int getrdpssocred()
	{
		// Bits 2 and 3 of m_rdpaccopt, shifted down to 0 to 3.
		return((m_rdpaccopt&netsess_Mask_SSOcred)>>>2);
	}

	public void setrdpssocred(int p_cred)
	{
		// Same read-modify-write as the other credential setters. Only bits 2 and 3 are cleared
		// first.
		m_rdpaccopt=(m_rdpaccopt&~netsess_Mask_SSOcred)|(p_cred<<2);
	}
	
	public void setrdpPort(String p_port)
	{
		m_rdpport=p_port;
	}

	public String getrdpPort()
	{
		return(m_rdpport);
	}

	public void setrdpusrnm(String p_usrnm)
	{
		m_rdpSSOusrnm=p_usrnm;
	}

	public String getrdpusrnm()
	{
		return(m_rdpSSOusrnm);
	}
		
	public void setrdppswnm(String p_pswnm)
	{
		m_rdpSSOpswnm=p_pswnm;
	}

	public String getrdppswnm()
	{
		return(m_rdpSSOpswnm);
	}

	//SPM
	public int getspmenable()
	{
		// For SPM, bit 0 shares the word with the method number in bits 5 through 11, so enabling
		// never disturbs the method.
		return(m_spmaccopt&netsess_Mask_enable);
	}

	public void setspmenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_spmaccopt&=~netsess_Mask_enable;
		}
		else
		{
			m_spmaccopt|=netsess_Mask_enable;
		}
	}

	public int getspmssoenable()
	{		
		return(((m_spmaccopt&netsess_Mask_SSOenable)==0)?0:1);
	}

	public void setspmssoenable(int p_enable)
	{
		if(p_enable==0)
		{
			m_spmaccopt&=~netsess_Mask_SSOenable;
		}
		else
		{
			m_spmaccopt|=netsess_Mask_SSOenable;
		}
	}
			
	public int getspmssocred()
	{
		// Same two-bit selector. It sits below the method field and does not overlap it.
		return((m_spmaccopt&netsess_Mask_SSOcred)>>>2);
	}

	public void setspmssocred(int p_cred)
	{
		m_spmaccopt=(m_spmaccopt&~netsess_Mask_SSOcred)|(p_cred<<2);
	}

	public int getspmmethod()
	{
		// Masks bits 5 through 11 and shifts them down by 5. For example, a word of 0x283 gives
		// (0x283 & 0xfe0)>>>5 = 0x280>>>5 = 20, the spmmethod_ipmi value, while bits 0 and 1 still
		// read as enable and SSO.
		return((m_spmaccopt&netsess_Mask_spmmethod)>>>5);
	}

	public void setspmmethod(int p_value)
	{
		// Clears the method bits, then ORs in p_value<<5, keeping the enable, SSO and credential
		// bits. p_value is not masked, so only 0 to 127 stay in the field; 128<<5 = 4096 would
		// land in bit 12.
		m_spmaccopt=(m_spmaccopt&~netsess_Mask_spmmethod)|(p_value<<5);
	}
	
	public int getspm_submethod()
	{
		// Stored whole and independent of the method bits. encode writes it as its own word after
		// the SPM option word.
		return(m_spm_subcontp);
	}

	public void setspm_submethod(int p_value)
	{
		m_spm_subcontp=p_value;
	}
	
	public void setspmPort(String p_port)
	{
		m_spmport=p_port;
	}

	public String getspmPort()
	{
		return(m_spmport);
	}

	public void setspmusrnm(String p_usrnm)
	{
		m_spmSSOusrnm=p_usrnm;
	}

	public String getspmusrnm()
	{
		return(m_spmSSOusrnm);
	}
		
	public void setspmpswnm(String p_pswnm)
	{
		m_spmSSOpswnm=p_pswnm;
	}

	public String getspmpswnm()
	{
		return(m_spmSSOpswnm);
	}
	
	public void setspmusrfld(String p_usrfld)
	{
		m_spmSSOusrfld=p_usrfld;
	}

	public String getspmusrfld()
	{
		return(m_spmSSOusrfld);
	}
		
	public void setspmpswfld(String p_pswfld)
	{
		m_spmSSOpswfld=p_pswfld;
	}

	public String getspmpswfld()
	{
		return(m_spmSSOpswfld);
	}
	
	public void setspmTmout(int p_tmout)
	{
		// The value is kept as an int here, and encode hands it to CUtility.IntToBytes2 for its
		// 2-byte slot.
		m_spmTmout=p_tmout;
	}

	public int getspmTmout()
	{
		return(m_spmTmout);
	}

	/**
	 * Builds the record in two passes. The try blocks compute each field's bytes and add 2 plus
	 * its length to total, then a single array of that size is filled in the same order. p_version
	 * goes into the first two bytes, and decode reads those two bytes before anything else.
	 * Password fields are passed through CUtility.encodestring_1 before UTF-8 conversion.
	 */
	public byte[] encode(int p_version)
	{
		byte[] tmpbytery=null;
		byte[] t_name=null;
		byte[] t_IP=null;
		byte[] t_netSSOmethod=null;
		byte[] t_belongCCsrvid=null;
		//web
		byte[] t_weburl=null;
		byte[] t_webSSOusrnm=null;
		byte[] t_webSSOpswnm=null;
		byte[] t_webSSOusrfld=null;
		byte[] t_webSSOpswfld=null;
		
		//ssh
		byte[] t_sshport=null;
		byte[] t_sshSSOusrnm=null;
		byte[] t_sshSSOpswnm=null;
		
		//tel
		byte[] t_telport=null;
		byte[] t_telSSOusrnm=null;
		byte[] t_telSSOpswnm=null;
		byte[] t_telSSOusrfld=null;
		byte[] t_telSSOpswfld=null;
		
		//VNC
		byte[] t_vncport=null;		
		byte[] t_vncSSOpswnm_r=null;
		byte[] t_vncSSOpswnm_f=null;
		
		//RDP
		byte[] t_rdpport=null;
		byte[] t_rdpSSOusrnm=null;
		byte[] t_rdpSSOpswnm=null;

		//SPM
		byte[] t_spmport=null;
		byte[] t_spmSSOusrnm=null;
		byte[] t_spmSSOpswnm=null;
		byte[] t_spmSSOusrfld=null;
		byte[] t_spmSSOpswfld=null;

		//export
		byte[] t_exp1=null;
		byte[] t_exp2=null;
		byte[] t_exp3=null;
		byte[] t_exp4=null;

		// The first 2 bytes are for the version header written by the first IntToBytes2 call in
		// the fill pass.
		int total=0;
		total+=2;
		
		try
		{
			// Each string costs a 2-byte length plus its UTF-8 bytes. For example, a name of "ab"
			// adds 4, and a single accented letter that takes two UTF-8 bytes also adds 4.
			t_name=m_name.getBytes("UTF-8");
			total+=(2+t_name.length);
		}
		catch(Exception ex)
		{
			// A failure is only printed. The field then adds nothing to total and its array stays
			// null when the fill pass reaches it.
			ex.printStackTrace();
		}

		try
		{
			t_IP=m_netIP.getBytes("UTF-8");
			total+=(2+t_IP.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			t_netSSOmethod=m_netSSOmethod.getBytes("UTF-8");
			total+=(2+t_netSSOmethod.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			// This slot is always an empty string, matching getbelongCCsrv, so the layout still
			// holds the slot that decode steps over.
			t_belongCCsrvid=("").getBytes("UTF-8");
			total+=(2+t_belongCCsrvid.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		//web
		total+=2;
		
		// The 2 added just above pays for m_webaccopt, which the fill pass writes before the web
		// strings.
		try
		{
			t_weburl=m_weburl.getBytes("UTF-8");
			total+=(2+t_weburl.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			t_webSSOusrnm=m_webSSOusrnm.getBytes("UTF-8");
			total+=(2+t_webSSOusrnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			// The password goes through CUtility.encodestring_1 first, so the length counted here
			// is that of the call's output, not of m_webSSOpswnm.
			t_webSSOpswnm=(CUtility.encodestring_1(m_webSSOpswnm)).getBytes("UTF-8");
			total+=(2+t_webSSOpswnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			// The web field names are plain strings and are sized without encodestring_1.
			t_webSSOusrfld=m_webSSOusrfld.getBytes("UTF-8");
			total+=(2+t_webSSOusrfld.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_webSSOpswfld=m_webSSOpswfld.getBytes("UTF-8");
			total+=(2+t_webSSOpswfld.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		//ssh
		total+=2;
		
		try
		{
			// The 2 added just above covers m_sshaccopt. Ssh then contributes three strings.
			t_sshport=m_sshport.getBytes("UTF-8");
			total+=(2+t_sshport.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_sshSSOusrnm=m_sshSSOusrnm.getBytes("UTF-8");
			total+=(2+t_sshSSOusrnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			// The ssh password gets the same encodestring_1 step as the web password.
			t_sshSSOpswnm=(CUtility.encodestring_1(m_sshSSOpswnm)).getBytes("UTF-8");
			total+=(2+t_sshSSOpswnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		//tel
		total+=2;
		
		try
		{
			// The 2 added just above covers m_telaccopt, ahead of the five telnet strings.
			t_telport=m_telport.getBytes("UTF-8");
			total+=(2+t_telport.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_telSSOusrnm=m_telSSOusrnm.getBytes("UTF-8");
			total+=(2+t_telSSOusrnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_telSSOpswnm=(CUtility.encodestring_1(m_telSSOpswnm)).getBytes("UTF-8");
			total+=(2+t_telSSOpswnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_telSSOusrfld=m_telSSOusrfld.getBytes("UTF-8");
			total+=(2+t_telSSOusrfld.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_telSSOpswfld=m_telSSOpswfld.getBytes("UTF-8");
			total+=(2+t_telSSOpswfld.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		//VNC
		total+=2;
		
		try
		{
			// The 2 added just above covers m_vncaccopt. The _r password is sized and written
			// before _f, and decode relies on that order.
			t_vncport=m_vncport.getBytes("UTF-8");
			total+=(2+t_vncport.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_vncSSOpswnm_r=(CUtility.encodestring_1(m_vncSSOpswnm_r)).getBytes("UTF-8");
			total+=(2+t_vncSSOpswnm_r.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_vncSSOpswnm_f=(CUtility.encodestring_1(m_vncSSOpswnm_f)).getBytes("UTF-8");
			total+=(2+t_vncSSOpswnm_f.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		//rdp
		total+=2;
		
		try
		{
			// The 2 added just above covers m_rdpaccopt, ahead of port, user and password.
			t_rdpport=m_rdpport.getBytes("UTF-8");
			total+=(2+t_rdpport.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_rdpSSOusrnm=m_rdpSSOusrnm.getBytes("UTF-8");
			total+=(2+t_rdpSSOusrnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_rdpSSOpswnm=(CUtility.encodestring_1(m_rdpSSOpswnm)).getBytes("UTF-8");
			total+=(2+t_rdpSSOpswnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		//spm
		total+=4;
		
		try
		{
			// The 4 added just above covers two words, m_spmaccopt and m_spm_subcontp, written
			// back to back before the SPM strings.
			t_spmport=m_spmport.getBytes("UTF-8");
			total+=(2+t_spmport.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			t_spmSSOusrnm=m_spmSSOusrnm.getBytes("UTF-8");
			total+=(2+t_spmSSOusrnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_spmSSOpswnm=(CUtility.encodestring_1(m_spmSSOpswnm)).getBytes("UTF-8");
			total+=(2+t_spmSSOpswnm.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			t_spmSSOusrfld=m_spmSSOusrfld.getBytes("UTF-8");
			total+=(2+t_spmSSOusrfld.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			t_spmSSOpswfld=m_spmSSOpswfld.getBytes("UTF-8");
			total+=(2+t_spmSSOpswfld.length);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		//export
		total+=2;

		try
		{
			// The 2 added just above is spent on m_spmTmout, which the fill pass writes after the
			// SPM strings. The export strings themselves have no option word in front of them.
			t_exp1=m_webSSOexport1.getBytes("UTF-8");
			total+=(2+t_exp1.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			t_exp2=m_webSSOexport2.getBytes("UTF-8");
			total+=(2+t_exp2.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			t_exp3=m_webSSOexport3.getBytes("UTF-8");
			total+=(2+t_exp3.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			t_exp4=m_webSSOexport4.getBytes("UTF-8");
			total+=(2+t_exp4.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// The fill pass starts here. Each b2b_fill_withlen call returns how far to move cpos. The
		// order must match both the sizing pass above and the read order in decode, or every later
		// field lands at the wrong offset.
		int cpos=0;
		tmpbytery=new byte[total];
		// The version goes first, at offset 0, and takes two bytes.
		CUtility.IntToBytes2(p_version,tmpbytery,cpos);
		cpos+=2;

		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_name);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_IP);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_netSSOmethod);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_belongCCsrvid);

		// Each section starts with its option word in two bytes, carrying all that section's flag
		// bits together.
		CUtility.IntToBytes2(m_webaccopt,tmpbytery,cpos);
		cpos+=2;
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_weburl);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_webSSOusrnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_webSSOpswnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_webSSOusrfld);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_webSSOpswfld);

		CUtility.IntToBytes2(m_sshaccopt,tmpbytery,cpos);
		cpos+=2;
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_sshport);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_sshSSOusrnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_sshSSOpswnm);
			
		CUtility.IntToBytes2(m_telaccopt,tmpbytery,cpos);
		cpos+=2;
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_telport);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_telSSOusrnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_telSSOpswnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_telSSOusrfld);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_telSSOpswfld);
			
		CUtility.IntToBytes2(m_vncaccopt,tmpbytery,cpos);
		cpos+=2;
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_vncport);
		// _r before _f, the same order as the sizing pass.
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_vncSSOpswnm_r);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_vncSSOpswnm_f);
			
		CUtility.IntToBytes2(m_rdpaccopt,tmpbytery,cpos);
		cpos+=2;
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_rdpport);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_rdpSSOusrnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_rdpSSOpswnm);

		CUtility.IntToBytes2(m_spmaccopt,tmpbytery,cpos);
		cpos+=2;
		// The submethod word follows the SPM option word directly, matching the 4 reserved for
		// them during sizing.
		CUtility.IntToBytes2(m_spm_subcontp,tmpbytery,cpos);
		cpos+=2;
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_spmport);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_spmSSOusrnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_spmSSOpswnm);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_spmSSOusrfld);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_spmSSOpswfld);
		// The timeout sits between the SPM strings and the export block, which is where decode
		// reads it.
		CUtility.IntToBytes2(m_spmTmout,tmpbytery,cpos);
		cpos+=2;

		// The export strings close the record. decode treats this block as optional and keeps its
		// defaults when the data stops before it.
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_exp1);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_exp2);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_exp3);
		cpos+=CUtility.b2b_fill_withlen(tmpbytery,cpos,t_exp4);

		return(tmpbytery);
	}
	
	/**
	 * Reads a record laid out by encode, field by field in the same order, overwriting this
	 * object's fields. Each string is read as a 2-byte length, copied out with System.arraycopy
	 * and decoded as UTF-8. Everything up to the SPM timeout must be present, because a short
	 * array makes arraycopy throw out of decode; only the trailing export block is guarded.
	 */
	public void decode(byte[] p_info)
	{
		int revision=0;
		int curpos=0;
		int tmplen=0;

		byte[] t_name=null;
		byte[] t_IP=null;
		byte[] t_netSSOmethod=null;
		byte[] t_belongCCsrvid=null;
		//web
		byte[] t_weburl=null;
		byte[] t_webSSOusrnm=null;
		byte[] t_webSSOpswnm=null;
		byte[] t_webSSOusrfld=null;
		byte[] t_webSSOpswfld=null;
		
		//ssh
		byte[] t_sshport=null;
		byte[] t_sshSSOusrnm=null;
		byte[] t_sshSSOpswnm=null;
		
		//tel
		byte[] t_telport=null;
		byte[] t_telSSOusrnm=null;
		byte[] t_telSSOpswnm=null;
		byte[] t_telSSOusrfld=null;
		byte[] t_telSSOpswfld=null;
		
		//VNC
		byte[] t_vncport=null;
		byte[] t_vncSSOpswnm_r=null;
		byte[] t_vncSSOpswnm_f=null;
		
		//rdp
		byte[] t_rdpport=null;
		byte[] t_rdpSSOusrnm=null;
		byte[] t_rdpSSOpswnm=null;

		//SPM
		byte[] t_spmport=null;
		byte[] t_spmSSOusrnm=null;
		byte[] t_spmSSOpswnm=null;
		byte[] t_spmSSOusrfld=null;
		byte[] t_spmSSOpswfld=null;

		//export
		byte[] t_exp1=null;
		byte[] t_exp2=null;
		byte[] t_exp3=null;
		byte[] t_exp4=null;

		// The version word is read first so that curpos lands on the name's length prefix.
		revision=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_name=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_name,0,tmplen);
		// Reset before decoding, so a failed UTF-8 conversion leaves an empty name rather than the
		// previous one.
		m_name="";
		try
		{
			m_name=new String(t_name,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_IP=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_IP,0,tmplen);
		m_netIP="";
		try
		{
			m_netIP=new String(t_IP,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_netSSOmethod=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_netSSOmethod,0,tmplen);
		// Reset to "0", the same default as the field initializer, before the new value is tried.
		m_netSSOmethod="0";
		try
		{
			m_netSSOmethod=new String(t_netSSOmethod,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		// the belonging CC server id is read past and not kept
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_belongCCsrvid=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_belongCCsrvid,0,tmplen);
		curpos+=tmplen;
		//web
		m_webaccopt=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_weburl=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_weburl,0,tmplen);
		m_weburl="";
		try
		{
			m_weburl=new String(t_weburl,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_webSSOusrnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_webSSOusrnm,0,tmplen);
		m_webSSOusrnm="";
		try
		{
			m_webSSOusrnm=new String(t_webSSOusrnm,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_webSSOpswnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_webSSOpswnm,0,tmplen);
		m_webSSOpswnm="";
		// The stored password is the result of running the decoded wire string through
		// CUtility.encodestring_1, the same call encode applies before writing.
		String tmppswbefI="";
		try
		{
			tmppswbefI=new String(t_webSSOpswnm,"UTF-8");
			m_webSSOpswnm=CUtility.encodestring_1(tmppswbefI);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_webSSOusrfld=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_webSSOusrfld,0,tmplen);
		m_webSSOusrfld="";
		try
		{
			m_webSSOusrfld=new String(t_webSSOusrfld,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_webSSOpswfld=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_webSSOpswfld,0,tmplen);
		m_webSSOpswfld="";
		try
		{
			m_webSSOpswfld=new String(t_webSSOpswfld,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		//ssh
		m_sshaccopt=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_sshport=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_sshport,0,tmplen);
		m_sshport="";
		try
		{
			m_sshport=new String(t_sshport,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_sshSSOusrnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_sshSSOusrnm,0,tmplen);
		m_sshSSOusrnm="";
		try
		{
			m_sshSSOusrnm=new String(t_sshSSOusrnm,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_sshSSOpswnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_sshSSOpswnm,0,tmplen);
		m_sshSSOpswnm="";
		// tmppswbefI is reused for each password field in turn.
		tmppswbefI="";
		try
		{
			tmppswbefI=new String(t_sshSSOpswnm,"UTF-8");
			m_sshSSOpswnm=CUtility.encodestring_1(tmppswbefI);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		//tel
		m_telaccopt=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_telport=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_telport,0,tmplen);
		m_telport="";
		try
		{
			m_telport=new String(t_telport,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_telSSOusrnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_telSSOusrnm,0,tmplen);
		m_telSSOusrnm="";
		try
		{
			m_telSSOusrnm=new String(t_telSSOusrnm,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_telSSOpswnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_telSSOpswnm,0,tmplen);
		m_telSSOpswnm="";
		tmppswbefI="";
		try
		{
			tmppswbefI=new String(t_telSSOpswnm,"UTF-8");
			m_telSSOpswnm=CUtility.encodestring_1(tmppswbefI);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_telSSOusrfld=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_telSSOusrfld,0,tmplen);
		m_telSSOusrfld="";
		try
		{
			m_telSSOusrfld=new String(t_telSSOusrfld,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_telSSOpswfld=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_telSSOpswfld,0,tmplen);
		m_telSSOpswfld="";
		try
		{
			m_telSSOpswfld=new String(t_telSSOpswfld,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		//VNC
		m_vncaccopt=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_vncport=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_vncport,0,tmplen);
		m_vncport="";
		try
		{
			m_vncport=new String(t_vncport,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_vncSSOpswnm_r=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_vncSSOpswnm_r,0,tmplen);
		m_vncSSOpswnm_r="";
		tmppswbefI="";
		try
		{
			tmppswbefI=new String(t_vncSSOpswnm_r,"UTF-8");
			m_vncSSOpswnm_r=CUtility.encodestring_1(tmppswbefI);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_vncSSOpswnm_f=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_vncSSOpswnm_f,0,tmplen);
		m_vncSSOpswnm_f="";
		tmppswbefI="";
		try
		{
			tmppswbefI=new String(t_vncSSOpswnm_f,"UTF-8");
			m_vncSSOpswnm_f=CUtility.encodestring_1(tmppswbefI);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		//rdp
		m_rdpaccopt=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_rdpport=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_rdpport,0,tmplen);
		m_rdpport="";
		try
		{
			m_rdpport=new String(t_rdpport,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_rdpSSOusrnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_rdpSSOusrnm,0,tmplen);
		m_rdpSSOusrnm="";
		try
		{
			m_rdpSSOusrnm=new String(t_rdpSSOusrnm,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_rdpSSOpswnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_rdpSSOpswnm,0,tmplen);
		m_rdpSSOpswnm="";
		tmppswbefI="";
		try
		{
			tmppswbefI=new String(t_rdpSSOpswnm,"UTF-8");
			m_rdpSSOpswnm=CUtility.encodestring_1(tmppswbefI);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		//spm
		m_spmaccopt=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		m_spm_subcontp=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_spmport=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_spmport,0,tmplen);
		m_spmport="";
		try
		{
			m_spmport=new String(t_spmport,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_spmSSOusrnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_spmSSOusrnm,0,tmplen);
		m_spmSSOusrnm="";
		try
		{
			m_spmSSOusrnm=new String(t_spmSSOusrnm,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_spmSSOpswnm=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_spmSSOpswnm,0,tmplen);
		m_spmSSOpswnm="";
		tmppswbefI="";
		try
		{
			tmppswbefI=new String(t_spmSSOpswnm,"UTF-8");
			m_spmSSOpswnm=CUtility.encodestring_1(tmppswbefI);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_spmSSOusrfld=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_spmSSOusrfld,0,tmplen);
		m_spmSSOusrfld="";
		try
		{
			m_spmSSOusrfld=new String(t_spmSSOusrfld,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;
		
		tmplen=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;
		t_spmSSOpswfld=new byte[tmplen];
		System.arraycopy(p_info,curpos,t_spmSSOpswfld,0,tmplen);
		m_spmSSOpswfld="";
		try
		{
			m_spmSSOpswfld=new String(t_spmSSOpswfld,"UTF-8");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		curpos+=tmplen;

		// This is the last field decode requires; everything after it is read under the guard
		// below.
		m_spmTmout=CUtility.Bytes2ToInt(p_info,curpos);
		curpos+=2;

		// defaults per SSO method, used when the data carries no export fields
		m_webSSOexport1="";
		m_webSSOexport2="";
		m_webSSOexport3="";
		m_webSSOexport4="";
		// These are separate if statements against m_netSSOmethod as just decoded, so they must
		// come after the header fields are read. A key that matches none of them leaves all four
		// exports empty.
		if(m_netSSOmethod.equals(netSSOdef.m_SSO_HPiLO2key))
			m_webSSOexport1="23";
		if(m_netSSOmethod.equals(netSSOdef.m_SSO_HPiLO3key))
		{
			m_webSSOexport1="17990";
			m_webSSOexport2="80";
			m_webSSOexport3="17988";
		}
		if(m_netSSOmethod.equals(netSSOdef.m_SSO_IBMRSAkey))
		{
			m_webSSOexport1="2000";
			m_webSSOexport2="1045";
		}
		if(m_netSSOmethod.equals(netSSOdef.m_SSO_IBMIMMkey))
		{
			m_webSSOexport1="2000";
			m_webSSOexport2="1045";
		}
		// Two keys share this branch through the ||.
		if(	m_netSSOmethod.equals(netSSOdef.m_SSO_DelliDRAC6key)
			||m_netSSOmethod.equals(netSSOdef.m_SSO_DelliDRAC6_standkey)
			)
		{
			m_webSSOexport1="5900";
			m_webSSOexport2="5901";
		}
		
		// The outer catch discards any failure, so a record ending after the timeout keeps the
		// defaults above. A record cut off inside, say, the second export keeps export1 from the
		// data and the defaults for the rest.
		try
		{
			//export
			tmplen=CUtility.Bytes2ToInt(p_info,curpos);
			curpos+=2;
			t_exp1=new byte[tmplen];
			System.arraycopy(p_info,curpos,t_exp1,0,tmplen);
			// Cleared only after arraycopy succeeded, so the default stays if the copy throws.
			m_webSSOexport1="";
			try
			{
				m_webSSOexport1=new String(t_exp1,"UTF-8");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			curpos+=tmplen;
	
			tmplen=CUtility.Bytes2ToInt(p_info,curpos);
			curpos+=2;
			t_exp2=new byte[tmplen];
			System.arraycopy(p_info,curpos,t_exp2,0,tmplen);
			// As with export1, the default survives unless the copy of this field succeeded.
			m_webSSOexport2="";
			try
			{
				m_webSSOexport2=new String(t_exp2,"UTF-8");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			curpos+=tmplen;
	
			tmplen=CUtility.Bytes2ToInt(p_info,curpos);
			curpos+=2;
			t_exp3=new byte[tmplen];
			System.arraycopy(p_info,curpos,t_exp3,0,tmplen);
			m_webSSOexport3="";
			try
			{
				m_webSSOexport3=new String(t_exp3,"UTF-8");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			curpos+=tmplen;
	
			tmplen=CUtility.Bytes2ToInt(p_info,curpos);
			curpos+=2;
			t_exp4=new byte[tmplen];
			System.arraycopy(p_info,curpos,t_exp4,0,tmplen);
			m_webSSOexport4="";
			try
			{
				m_webSSOexport4=new String(t_exp4,"UTF-8");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			curpos+=tmplen;
		}
		catch(Exception e)
		{}
	}	
	
	/**
	 * Every instance field is assigned, the export strings included, so this object ends up equal
	 * to p_src. Strings are immutable, so sharing references leaves the two objects independent. A
	 * null p_src throws on the first access.
	 */
	public void copy(Device_info_net p_src)//override the content with p_src
	{
		m_name=p_src.m_name;
		m_netIP=p_src.m_netIP;
		m_netSSOmethod=p_src.m_netSSOmethod;
		//web
		m_webaccopt=p_src.m_webaccopt;
		m_weburl=p_src.m_weburl;
		m_webSSOusrnm=p_src.m_webSSOusrnm;
		m_webSSOpswnm=p_src.m_webSSOpswnm;
		m_webSSOusrfld=p_src.m_webSSOusrfld;
		m_webSSOpswfld=p_src.m_webSSOpswfld;
		m_webSSOexport1=p_src.m_webSSOexport1;
		m_webSSOexport2=p_src.m_webSSOexport2;
		m_webSSOexport3=p_src.m_webSSOexport3;
		m_webSSOexport4=p_src.m_webSSOexport4;
		//ssh
		m_sshaccopt=p_src.m_sshaccopt;
		m_sshport=p_src.m_sshport;
		m_sshSSOusrnm=p_src.m_sshSSOusrnm;
		m_sshSSOpswnm=p_src.m_sshSSOpswnm;
		//tel
		m_telaccopt=p_src.m_telaccopt;
		m_telport=p_src.m_telport;
		m_telSSOusrnm=p_src.m_telSSOusrnm;
		m_telSSOpswnm=p_src.m_telSSOpswnm;
		m_telSSOusrfld=p_src.m_telSSOusrfld;
		m_telSSOpswfld=p_src.m_telSSOpswfld;
		//VNC
		m_vncaccopt=p_src.m_vncaccopt;
		m_vncport=p_src.m_vncport;
		m_vncSSOpswnm_r=p_src.m_vncSSOpswnm_r;
		m_vncSSOpswnm_f=p_src.m_vncSSOpswnm_f;
		//RDP
		m_rdpaccopt=p_src.m_rdpaccopt;
		m_rdpport=p_src.m_rdpport;
		m_rdpSSOusrnm=p_src.m_rdpSSOusrnm;
		m_rdpSSOpswnm=p_src.m_rdpSSOpswnm;
		//SPM
		m_spmaccopt=p_src.m_spmaccopt;
		m_spm_subcontp=p_src.m_spm_subcontp;
		m_spmport=p_src.m_spmport;
		m_spmSSOusrnm=p_src.m_spmSSOusrnm;
		m_spmSSOpswnm=p_src.m_spmSSOpswnm;
		m_spmSSOusrfld=p_src.m_spmSSOusrfld;
		m_spmSSOpswfld=p_src.m_spmSSOpswfld;
		m_spmTmout=p_src.m_spmTmout;
	}
}
