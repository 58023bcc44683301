/*
 * Key-value access to the AppConfig table built on BaseDAL: Select reads its single column through
 * first and convert, and insert rewrites one key.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;

/**
 * 本地配置(AppConfig表)：键值对，如各字典表的版本号Constants.SQL_*
 */
public class AppConfigDAL extends BaseDAL<String> {

	public AppConfigDAL(Context c) {
		super(c);
	}

	/** 没有这个键时返回null */
	public String Select(String key) {
		return first("select Value from AppConfig where KeyName=?", key);
	}

	@Override
	String convert(Cursor cur) {
		return cur.getString(0);
	}

	/** 写入一个键的值，已有时替换 */
	public boolean insert(String key, String value) {
		// The && runs the insert only after the delete succeeded; if the insert then fails, the
		// key is left absent and false is returned.
		return execute("delete from AppConfig where KeyName=?", key)
				&& execute("insert into AppConfig (KeyName,Value) values (?,?)", key, value);
	}
}
