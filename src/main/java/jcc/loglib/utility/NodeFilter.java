package jcc.loglib.utility;

/**
 * Selects the nodes that Tree.getNodeList returns.
 */
public interface NodeFilter
{
	boolean accept(Node node);
}
