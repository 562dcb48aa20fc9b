package jcc.utility;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the settings utility, from the bundle jcc/utility/messages.properties.
 */
public class CBMsg
{
	private static ResourceBundle bundle;

	public static void init()
	{
		bundle = ResourceBundle.getBundle("jcc.utility.messages");
	}

	public static String getString(String key)
	{
		if (bundle == null)
			init();
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
