/*
 * Plain serializable holder for one DOCUMENT_BEAN row. Its eight fields match DocumentBeanDao's
 * columns in order, and that DAO reads them back through the full constructor or the setters.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 分享附件 Entity
 */
public class DocumentBean implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after changes that keep the field layout
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private String commendid;
	private String type;
	private String status;
	private String filename;
	private String filesize;
	private String filepath;
	/**
	 * Integer, so null stands for no value; rows imported from tbDocument leave it null because
	 * the migration does not copy this column.
	 */
	private Integer index;

	public DocumentBean() {
	}

	public DocumentBean(Long id, String commendid, String type, String status, String filename,
			String filesize, String filepath, Integer index) {
		this.id = id;
		this.commendid = commendid;
		this.type = type;
		this.status = status;
		this.filename = filename;
		this.filesize = filesize;
		this.filepath = filepath;
		this.index = index;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCommendid() {
		return commendid;
	}

	public void setCommendid(String commendid) {
		this.commendid = commendid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

}
