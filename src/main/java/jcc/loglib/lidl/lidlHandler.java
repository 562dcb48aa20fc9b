package jcc.loglib.lidl;

import java.io.File;

import jcc.config.api.CC1KConfigApi;

/**
 * Entry of the lidl configuration sync: the feature is on when its file folder (lidl under the
 * installation folder, where the configuration files of the tasks are kept) exists.
 */
public class lidlHandler {
	private static lidlHandler instance = new lidlHandler();

	public static lidlHandler getInstance() {
		return instance;
	}

	public static String lidlfilepath() {
		return CC1KConfigApi.GetInstallDir() + File.separator + "lidl";
	}

	public boolean sync_issupported() {
		return new File(lidlfilepath()).isDirectory();
	}
}
