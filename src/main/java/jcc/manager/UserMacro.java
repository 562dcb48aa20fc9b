package jcc.manager;

import java.util.ArrayList;

/**
 * The macros of one user; each macro added gets the next id of this user.
 */
public class UserMacro
{
	String username;
	ArrayList<Macro> macros = new ArrayList<Macro>();
	private int lastId = 0;

	public UserMacro(String username)
	{
		this.username = username;
	}

	public void addMacro(Macro macro)
	{
		macro.mid = ++lastId;
		macros.add(macro);
	}

	Macro getMacro(int mid)
	{
		for(Macro m : macros)
			if(m.mid == mid)
				return m;
		return null;
	}
}
