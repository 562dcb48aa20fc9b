package jcc.loglib.utility;

/**
 * The source Tree.getTree reads a value's children and name from.
 */
public interface Container
{
	Object[] getChilds(Object value) throws Exception;

	String getNodeName(Object value);
}
