package jcc.loglib.pubfun;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * Settings and form fields shared by the upload classes: memory threshold, temporary folder,
 * header encoding, size limit (below 0: none). A file part counts when it has a name.
 */
public abstract class FileUploadBase {

	protected int sizeThreshold = 4096;
	protected File repository;
	protected String encoding = "UTF-8";
	protected Map<String, String> parameters = new HashMap<String, String>();
	protected long sizeMax = -1;

	protected boolean isValidFile(FileItem item) {
		String name = item.getName();
		return name != null && name.length() > 0;
	}
}
