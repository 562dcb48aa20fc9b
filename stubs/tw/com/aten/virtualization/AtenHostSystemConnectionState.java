package tw.com.aten.virtualization;

/**
 * Stand-in for the host connection states of the maker's virtualization library.
 */
public enum AtenHostSystemConnectionState {
	connected
}
