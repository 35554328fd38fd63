/*
 * Value holder for one file part of a multipart upload, with fallbacks for the field name and the
 * content type.
 */
package org.evtenix.main.share.file;

import java.io.File;

/**
 * 上传表单里的一个文件部分：文件名、文件、表单字段名和内容类型。
 */
public class FileList {
	private String filename;
	private File file;
	/** 表单字段名，空时用 "file" */
	private String parameterName;
	/** 内容类型，null 时用 application/octet-stream */
	private String contentType = "application/octet-stream";

	public FileList(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		// A null contentType keeps the octet-stream default.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		// Null or empty falls back to "file", e.g. new FileList(n, f, "", null) posts under field
		// name file.
		return parameterName == null || parameterName.length() == 0 ? "file" : parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
