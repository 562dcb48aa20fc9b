package tw.com.aten.virtualization;

/**
 * Stand-in for the guest-tools states of the maker's virtualization library.
 */
public enum AtenGuestToolStatus {
	TOOL_Ok, TOOL_Old
}
