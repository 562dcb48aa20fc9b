package jcc.webapp.admin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import jcc.auth.AD4Manager;
import jcc.auth.ADschema_define;
import jcc.auth.CC1KDevList;
import jcc.auth.Device_Status;
import jcc.manager.Main;
import jcc.manager.MyUtils;
import jcc.webapp.admin.action.devices.deviceInstallcfg;

/**
 * The device-status table the web pages show, kept current by the server: one Device_Status per
 * node of each online device's installation tree, keyed by node ID.
 */
public class devStatusMgr
{
	private static HashMap<String, Device_Status> table = new HashMap<String, Device_Status>();
	/** port IDs waiting for a status change (locked ports) */
	private static HashSet<String> waiting = new HashSet<String>();
	/** set while this server is locked for a licence conflict */
	private static boolean srvlock = false;

	/**
	 * A device's installation changed: the nodes of oldinstall leave the table and those of
	 * newinstall enter it (either may be null: device online or offline); a node in both keeps its
	 * status. mac is the device's MAC as hex text.
	 */
	public static synchronized void InstChange(byte[] oldinstall, byte[] newinstall, String mac,
			String ipheader, String iplocal, String svid)
	{
		HashMap<String, Device_Status> kept = new HashMap<String, Device_Status>();
		if (oldinstall != null)
		{
			for (String[] node : nodes(new deviceInstallcfg(oldinstall, 0)))
				kept.put(node[0], table.remove(node[0]));
		}
		if (newinstall != null)
		{
			for (String[] node : nodes(new deviceInstallcfg(newinstall, 0)))
			{
				Device_Status ds = new Device_Status(node[0], ADschema_define.getCCType_byInstMdNM(node[1]), mac);
				if (kept.get(node[0]) != null)
					ds.setStatus(kept.get(node[0]).getStatus());
				table.put(node[0], ds);
			}
		}
	}

	/**
	 * Lists {ID, model} of the tree's nodes; a node without a model of its own takes its parent's.
	 */
	private static ArrayList<String[]> nodes(deviceInstallcfg root)
	{
		ArrayList<String[]> list = new ArrayList<String[]>();
		addNodes(root, "", list);
		return list;
	}

	private static void addNodes(deviceInstallcfg node, String model, ArrayList<String[]> list)
	{
		if (node.getModelname().length() > 0)
			model = node.getModelname();
		if (node.getID().length() > 0)
			list.add(new String[] { node.getID(), model });
		for (int i = 0; i < node.getChildNum(); i++)
			addNodes(node.getChild(i), model, list);
	}

	/**
	 * A device reported status text, lines "ID=node" followed by that node's "KEY=value" lines;
	 * the power state PS=n goes into bits 0x38 of the node's status.
	 */
	public static synchronized void StatusChange(String rootID, String mac, byte[] status)
	{
		if (status == null)
			return;
		Device_Status node = table.get(rootID);
		for (String line : new String(status).split("\n"))
		{
			if (line.startsWith("ID="))
				node = table.get(line.substring(3).trim());
			else if (line.startsWith("PS=") && node != null)
			{
				try
				{
					int ps = Integer.parseInt(line.substring(3).trim());
					node.setStatus((node.getStatus() & ~0x38) | ((ps & 7) << 3));
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
	}

	/**
	 * Marks a port as waiting for a status change (1) or done (0).
	 */
	public static synchronized void WaitStChange(String portID, int wait)
	{
		if (wait != 0)
			waiting.add(portID);
		else
			waiting.remove(portID);
	}

	/**
	 * Rereads the registered device list from the directory and drops the nodes of devices no
	 * longer registered.
	 */
	public static synchronized void ReloadRegisterList()
	{
		Vector list = AD4Manager.getInstance().GetRegisterDevList(Main.getInternalConfig().m_AuthSvrConfig);
		if (list == null)
			return;
		HashSet<String> macs = new HashSet<String>();
		for (int i = 0; i < list.size(); i++)
			macs.add(MyUtils.bytesToHexString(((CC1KDevList) list.get(i)).m_MAC, 0, 6).toUpperCase());
		for (Iterator<Device_Status> it = table.values().iterator(); it.hasNext();)
		{
			String mac = it.next().getDynMAC();
			if (mac == null || !macs.contains(mac.toUpperCase()))
				it.remove();
		}
	}

	public static synchronized Device_Status getDevObject(String id)
	{
		return table.get(id);
	}

	public static synchronized void setsrvlockflag(boolean lock)
	{
		srvlock = lock;
	}
}
