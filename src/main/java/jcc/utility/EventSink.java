package jcc.utility;

/**
 * Notified after each accepted insert or removal in JTextFieldLimit, with the id given at
 * construction.
 */
public interface EventSink {
	
	/// var: id - the component id.
	public void callBackOnEvent(int id);
}
