package jcc.loglib.utility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A node of Tree: an id, a value and the child nodes. A new node adds itself to its parent.
 */
public class Node
{
	private int id;
	private Object value;
	protected ArrayList childs = new ArrayList();

	public Node(int id, Node parent)
	{
		this.id = id;
		if (parent != null)
			parent.childs.add(this);
	}

	public int getId()
	{
		return id;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public Iterator getChilds()
	{
		return childs.iterator();
	}

	public int getChildsNumber()
	{
		return childs.size();
	}

	public boolean hasChilds()
	{
		return !childs.isEmpty();
	}
}
