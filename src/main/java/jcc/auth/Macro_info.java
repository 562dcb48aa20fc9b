package jcc.auth;

/**
 * One macro: system macros have an ID, user macros only a name.
 */
public class Macro_info
{
	private String m_MacroID = "";
	private String m_MacroName = "";
	private int m_MacroType;
	private byte[] m_MacroContent = new byte[0];
	private String m_MacroDescript = "";

	public String getMacroID()
	{
		return m_MacroID;
	}

	public void setMacroID(String id)
	{
		m_MacroID = id == null ? "" : id;
	}

	public String getMacroName()
	{
		return m_MacroName;
	}

	public void setMacroName(String name)
	{
		m_MacroName = name == null ? "" : name;
	}

	public int getMacroType()
	{
		return m_MacroType;
	}

	public void setMacroType(int type)
	{
		m_MacroType = type;
	}

	public byte[] getMacroContent()
	{
		return m_MacroContent;
	}

	public void setMacroContent(byte[] content)
	{
		m_MacroContent = content == null ? new byte[0] : content;
	}

	public String getMacroDescript()
	{
		return m_MacroDescript;
	}

	public void setMacroDescript(String descript)
	{
		m_MacroDescript = descript == null ? "" : descript;
	}
}
