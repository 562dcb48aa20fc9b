package jcc.loglib.utility;

import java.util.Vector;

/**
 * An ordered set of schema rows. Indexes are 1-based.
 */
public class SchemaSet
{
	private Vector<Object> elements = new Vector<Object>();

	public CErrors mErrors = new CErrors();

	public boolean add(Schema aSchema)
	{
		if (aSchema == null)
			return false;
		elements.add(aSchema);
		return true;
	}

	public boolean add(SchemaSet aSet)
	{
		if (aSet == null)
			return false;
		elements.addAll(aSet.elements);
		return true;
	}

	public boolean remove(Schema aSchema)
	{
		return elements.remove(aSchema);
	}

	public Object getObj(int index)
	{
		if (index < 1 || index > elements.size())
			return null;
		return elements.get(index - 1);
	}

	public boolean set(int index, Schema aSchema)
	{
		if (index < 1 || index > elements.size())
			return false;
		elements.set(index - 1, aSchema);
		return true;
	}

	public boolean set(SchemaSet aSet)
	{
		if (aSet == null)
			return false;
		elements = new Vector<Object>(aSet.elements);
		return true;
	}

	public int size()
	{
		return elements.size();
	}

	public void clear()
	{
		elements.clear();
	}
}
