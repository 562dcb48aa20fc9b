package jcc.manager;

/**
 * One system or user macro: the id viewers know it by (mid), its name as text and as the UTF-8
 * bytes a viewer sent, its content and type; system macros also carry their directory ID.
 */
public class Macro
{
	int mid;
	byte[] name;
	String szName;
	byte[] content;
	int type;
	String szSysID = "";
	String szDescript;
}
