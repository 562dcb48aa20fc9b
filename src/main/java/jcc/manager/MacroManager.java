package jcc.manager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * System macros and per-user macros as loaded from the directory and changed by viewers. The op
 * of setSystemMacro/setUserMacro is the flag a viewer sends: 0 add, 1 delete, 2 update.
 */
public class MacroManager
{
	static final int OP_ADD = 0;
	static final int OP_DELETE = 1;
	static final int OP_UPDATE = 2;

	private static MacroManager instance = new MacroManager();

	private MainEventListener listener;
	private ArrayList<Macro> systemMacros = new ArrayList<Macro>();
	private HashMap<String, UserMacro> userMacros = new HashMap<String, UserMacro>();
	private int lastSystemId = 0;

	public static MacroManager getInstance()
	{
		return instance;
	}

	public int init(MainEventListener listener)
	{
		this.listener = listener;
		return 0;
	}

	public synchronized void close()
	{
		systemMacros.clear();
		userMacros.clear();
		lastSystemId = 0;
	}

	public synchronized int addSystemMacro(Macro macro)
	{
		macro.mid = ++lastSystemId;
		systemMacros.add(macro);
		return macro.mid;
	}

	public synchronized Macro getSystemMacro(String name)
	{
		for(Macro m : systemMacros)
			if(m.szName != null && m.szName.equals(name))
				return m;
		return null;
	}

	public synchronized Object[] getSystemMacros()
	{
		if(systemMacros.size() == 0)
			return null;
		return systemMacros.toArray();
	}

	/**
	 * Returns the id of the macro added, deleted or updated, or -1 when no macro has macro.mid.
	 * On delete and update the stored directory ID is copied into macro.
	 */
	public synchronized int setSystemMacro(int op, Macro macro)
	{
		if(op == OP_ADD)
			return addSystemMacro(macro);
		Macro old = null;
		for(Macro m : systemMacros)
			if(m.mid == macro.mid)
				old = m;
		if(old == null)
			return -1;
		macro.szSysID = old.szSysID;
		if(op == OP_DELETE)
			systemMacros.remove(old);
		else
			systemMacros.set(systemMacros.indexOf(old), macro);
		return old.mid;
	}

	/**
	 * Takes back a change whose directory write failed: drops the stored macro that is either
	 * argument or has its id.
	 */
	public synchronized void removeSystemMacro(Macro macro, Macro stored)
	{
		for(int i = systemMacros.size() - 1; i >= 0; i--)
		{
			Macro m = systemMacros.get(i);
			if(m == macro || m == stored || m.mid == macro.mid)
				systemMacros.remove(i);
		}
	}

	/**
	 * Registers the user's macro list under key; a macro for a user already known joins that
	 * user's list.
	 */
	public synchronized void addUserMacro(String key, Macro macro, UserMacro usermacro)
	{
		UserMacro um = userMacros.get(key);
		if(um == null)
			userMacros.put(key, usermacro);
		else if(um != usermacro && !um.macros.contains(macro))
			um.addMacro(macro);
	}

	public synchronized Object[] getUserMacros(String username)
	{
		UserMacro um = userMacros.get(username);
		if(um == null || um.macros.size() == 0)
			return null;
		return um.macros.toArray();
	}

	/**
	 * Same ops and results as setSystemMacro, on the macros of one user.
	 */
	public synchronized int setUserMacro(int op, String username, Macro macro)
	{
		UserMacro um = userMacros.get(username);
		if(um == null)
		{
			um = new UserMacro(username);
			userMacros.put(username, um);
		}
		if(op == OP_ADD)
		{
			um.addMacro(macro);
			return macro.mid;
		}
		Macro old = um.getMacro(macro.mid);
		if(old == null)
			return -1;
		if(op == OP_DELETE)
			um.macros.remove(old);
		else
			um.macros.set(um.macros.indexOf(old), macro);
		return old.mid;
	}
}
