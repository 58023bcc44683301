/*
 * Mutable serializable image cache row holding an id, raw image bytes, text and a name.
 */
package com.belrero.gzgst.model;

import java.io.Serializable;

/**
 * 图片缓存(loadpage_setting表)：简图、路费图
 */
public class LoadPageSettingMDL implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private byte[] _images;
	private String _text;
	private String _name;

	public String getId() {
		return _id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	/**
	 * Returns the stored byte array reference itself, so changes made by the caller alter this
	 * object's image.
	 */
	public byte[] getImageStreamString() {
		return _images;
	}

	public void setImageStreamString(byte[] _images) {
		this._images = _images;
	}

	public String getText() {
		return _text;
	}

	public void setText(String _text) {
		this._text = _text;
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}
}
