package tw.com.aten.bladeserver;

/**
 * Stand-in for the power states of the maker's blade-server library.
 */
public enum PowerStatus {
	ON, OFF, UNKNOWN, POWERING_ON, POWERING_OFF
}
