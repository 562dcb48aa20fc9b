package jcc.manager;

/**
 * A user's viewer preferences sent in the viewer-connect reply.
 */
public class UserPreference {
	public int languageID;
	public int displayMode;
	public int idDuration;
	public int scanDuration;
	public int initPortNum;
}
