/*
 * Reads and stores single rows of the loadpage_setting table keyed by _id, mapping its blob column
 * to and from LoadPageSettingMDL.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

import com.belrero.gzgst.model.LoadPageSettingMDL;

/**
 * 下载的图片(loadpage_setting表)：简图"mapid"+编号、路径路费图，_id为主键
 */
public class LoadPageSettingDAL extends BaseDAL<LoadPageSettingMDL> {

	public LoadPageSettingDAL(Context c) {
		super(c);
	}

	/** 没有这张图时返回空的对象，图片为null */
	public LoadPageSettingMDL Select(String id) {
		LoadPageSettingMDL item = first("select _id,_images,_text,_name from loadpage_setting where _id=?", id);
		return item != null ? item : new LoadPageSettingMDL();
	}

	@Override
	LoadPageSettingMDL convert(Cursor cur) {
		LoadPageSettingMDL item = new LoadPageSettingMDL();
		item.setId(cur.getString(0));
		// Column 1 is read as a blob, the stored bytes.
		item.setImageStreamString(cur.getBlob(1));
		item.setText(cur.getString(2));
		item.setName(cur.getString(3));
		return item;
	}

	/** 同一_id再存时替换 */
	public boolean Insert(LoadPageSettingMDL data) {
		// Returns false on any SQL failure; a single statement either fully replaces the row for
		// that _id or leaves the earlier row untouched.
		return execute("insert or replace into loadpage_setting (_id,_images,_text,_name) values (?,?,?,?)",
				data.getId(), data.getImageStreamString(), data.getText(), data.getName());
	}
}
