package jcc.config.api;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * One named section of the settings, kept in the Java system preferences under the node named by
 * the system property jcc.config.node (default /jcc/config).
 */
public class CC1KConfig
{
	private Preferences node;

	public CC1KConfig(String section)
	{
		node = root().node(section);
	}

	static Preferences root()
	{
		return Preferences.systemRoot().node(System.getProperty("jcc.config.node", "/jcc/config"));
	}

	public String getCfg(String key, String def)
	{
		return node.get(key, def);
	}

	public int getCfg(String key, int def)
	{
		return node.getInt(key, def);
	}

	public void setCfg(String key, String value)
	{
		node.put(key, value);
	}

	public void setCfg(String key, int value)
	{
		node.putInt(key, value);
	}

	/** true when nothing has been saved in this section yet */
	boolean isEmpty()
	{
		try {
			return node.keys().length == 0;
		} catch (BackingStoreException e) {
			return true;
		}
	}

	public int flush()
	{
		try {
			node.flush();
			return 0;
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
