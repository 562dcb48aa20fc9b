package jcc.webapp.admin.action.devices;

import java.util.ArrayList;

/**
 * One node of a device's installation tree, parsed from the installation text the device
 * reports: per node a type line, then the node's fields, one per line. Nodes that hold children
 * end with a child count, and the children follow in order. Field layout by type:
 * R, R2: ID, MAC, model, count; V: ID, (unused), count; S: ID, model, station, count;
 * BLVMR: ID, UUID, index, power, count; P, P1, P2, D: ID, port ID, model, two more fields (leaf);
 * BLVMP: UUID, index, power, operation flags (leaf).
 */
public class deviceInstallcfg
{
	public static final int INST_POWER_OFF = 0;
	public static final int INST_POWER_ON = 1;
	public static final int INST_POWER_suspend = 3;
	public static final int INST_POWER_err = 4;

	private String nodeType = "";
	private String[] fields = new String[0];
	private ArrayList<deviceInstallcfg> children = new ArrayList<deviceInstallcfg>();

	/**
	 * Parses the tree from the installation text starting at byte offset.
	 */
	public deviceInstallcfg(byte[] install, int offset)
	{
		String[] lines = new String(install, offset, install.length - offset).split("\n", -1);
		parse(lines, new int[] { 0 });
	}

	private deviceInstallcfg()
	{
	}

	private void parse(String[] lines, int[] pos)
	{
		if (pos[0] >= lines.length)
			return;
		nodeType = lines[pos[0]++].trim();
		int count = fieldCount(nodeType);
		fields = new String[count];
		for (int i = 0; i < count; i++)
			fields[i] = pos[0] < lines.length ? lines[pos[0]++] : "";
		if (hasChildren(nodeType) && count > 0)
		{
			int childnum = 0;
			try
			{
				childnum = Integer.parseInt(fields[count - 1].trim());
			}
			catch (NumberFormatException e)
			{
			}
			for (int i = 0; i < childnum && pos[0] < lines.length && lines[pos[0]].length() > 0; i++)
			{
				deviceInstallcfg child = new deviceInstallcfg();
				child.parse(lines, pos);
				children.add(child);
			}
		}
	}

	private static int fieldCount(String type)
	{
		if (type.equals("V"))
			return 3;
		if (type.equals("R") || type.equals("R2") || type.equals("S") || type.equals("BLVMP"))
			return 4;
		return 5;
	}

	private static boolean hasChildren(String type)
	{
		return type.startsWith("R") || type.equals("V") || type.equals("S") || type.equals("BLVMR");
	}

	private String field(int i)
	{
		return i < fields.length ? fields[i] : "";
	}

	public String getNodeType()
	{
		return nodeType;
	}

	public String getID()
	{
		return field(0);
	}

	/**
	 * Port ID of a port node (P, P1, P2, D), "" for other nodes.
	 */
	public String getPortID()
	{
		return isPort() ? field(1) : "";
	}

	/**
	 * Model name of the node, "" when its type carries none.
	 */
	public String getModelname()
	{
		if (nodeType.startsWith("R") || isPort())
			return field(2);
		if (nodeType.equals("S"))
			return field(1);
		return "";
	}

	private boolean isPort()
	{
		return nodeType.equals("P") || nodeType.equals("P1") || nodeType.equals("P2") || nodeType.equals("D");
	}

	public int getChildNum()
	{
		return children.size();
	}

	public deviceInstallcfg getChild(int i)
	{
		return i < children.size() ? children.get(i) : null;
	}
}
