/*
 * Parses a multipart servlet request with Commons FileUpload. Form fields go into the inherited
 * parameter map as strings decoded with the configured encoding. The first file item that passes
 * isValidFile is kept. upload must follow parseRequest: it writes that one item into a directory
 * under its base name. It rejects names that resolve outside that directory and files larger than
 * a non-negative sizeMax.
 */
package jcc.loglib.pubfun;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 单文件上传：表单字段存入参数表，只保留第一个通过校验的文件。
 */
public class SingleFileUpload extends FileUploadBase {

	/**
	 * First accepted file part; it is never replaced, so later valid files in the same request are
	 * dropped, and null makes upload return without writing.
	 */
	private FileItem fileItem;

	@SuppressWarnings("unchecked")
	public void parseRequest(HttpServletRequest servletReq) throws UnsupportedEncodingException {
		DiskFileItemFactory fac = new DiskFileItemFactory();
		// Set factory constraints
		fac.setSizeThreshold(this.sizeThreshold);

		if (this.repository != null)
			fac.setRepository(this.repository);

		ServletFileUpload upload = new ServletFileUpload(fac);
		upload.setHeaderEncoding(this.encoding);

		try {
			List<FileItem> items = upload.parseRequest(servletReq);

			for (FileItem fi : items) {
				if (fi.isFormField()) {
					String name = fi.getFieldName();
					String value = fi.getString(encoding);
					this.parameters.put(name, value);
				} else {
					if (!isValidFile(fi))
						continue;
					if (this.fileItem == null) {
						this.fileItem = fi;
					}
				}
			}
		} catch (FileUploadException e) {
			// A parse failure is only printed, so fileItem keeps its previous value and a
			// following upload writes nothing if none was kept.
			e.printStackTrace();
		}

	}


	public void upload(String destDir) throws Exception {
		upload(new File(destDir));

	}

	public void upload(File dirFile) throws Exception {
		if (fileItem == null)
			return;
		// Drops any client directory part, e.g. C:\docs\a.txt becomes a.txt.
		String filename = baseName(fileItem.getName());

		File destFile = new File(dirFile, filename);
		// The canonical parent must equal the canonical target directory; e.g. a name of ..
		// resolves to dirFile's own parent's parent, which differs, so it is refused.
		File parent = destFile.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(dirFile.getCanonicalFile())) {
			throw new IOException("invalid upload file name: " + filename);
		}
		uploadFile(destFile);
	}

	private static String baseName(String name) {
		if (name == null)
			return name;
		// Takes the text after the last slash of either kind; with no separator idx is -1 and the
		// whole name is kept.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}

	private void uploadFile(File destFile) throws Exception {
		if (fileItem == null) {
			return;
		}

		/* check file size */
		long size = fileItem.getSize();

		// A negative sizeMax disables the check; e.g. a 5000-byte file with sizeMax 4096 throws
		// SizeLimitExceededException before anything is written.
		if ((sizeMax > -1) && (size > sizeMax)) {
			String message = String
					.format("the request was rejected because its size (%1$s) exceeds the configured maximum (%2$s)",
							size, sizeMax);

			throw new org.apache.commons.fileupload.FileUploadBase.SizeLimitExceededException(message, size, sizeMax);
		}

		fileItem.getName();
		fileItem.write(destFile);
	}

	public FileItem getFileItem() {
		return fileItem;
	}


}
