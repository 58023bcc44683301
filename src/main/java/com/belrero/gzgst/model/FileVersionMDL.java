/*
 * Read-only serializable server file version record: id, name, type, version number and remark.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 服务器文件版本(c001)
 */
public class FileVersionMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int fileid;
	private String filename;
	private String filetype;
	/**
	 * Stored as float, so versions compare numerically and 1.10 equals 1.1.
	 */
	private float versionno;
	private String remark;

	public int getFileId() {
		return fileid;
	}

	public String getFileName() {
		return filename;
	}

	public String getFileType() {
		return filetype;
	}

	public float getVersionNo() {
		return versionno;
	}

	public String getRemark() {
		return remark;
	}
}
