package jcc.loglib.utility;

import java.util.Comparator;

/**
 * Orders TreeNodes by id, which puts a parent before the children created after it.
 */
public class Compare implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		return Integer.compare(((TreeNode)o1).getId(), ((TreeNode)o2).getId());
	}
}
