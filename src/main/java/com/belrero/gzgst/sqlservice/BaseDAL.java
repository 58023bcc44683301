/*
 * Common base for the table classes: a subclass supplies convert to map a cursor row to T and, if
 * it rewrites whole tables, values to map T to insert arguments; first is built on query, and
 * replace pairs a table delete with one insert per item using values.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 字典表读写的公共部分：共用一个数据库连接，都在GlobalData.threadDBLock上同步，出错时返回空列表、null或false
 */
abstract class BaseDAL<T> {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	BaseDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	/** 按select列的顺序读出一行 */
	abstract T convert(Cursor cur);

	/** 按insert列的顺序给出一行的值 */
	Object[] values(T data) {
		// Subclasses that never call replace can keep this default; reaching it throws, which
		// replace catches before rolling back.
		throw new UnsupportedOperationException();
	}

	List<T> query(String sql, String... args) {
		List<T> result = new LinkedList<T>();
		try {
			synchronized (GlobalData.threadDBLock) {
				Cursor cur = mDb.rawQuery(sql, args);
				while (cur.moveToNext()) {
					result.add(convert(cur));
				}
				cur.close();
			}
		} catch (Exception ex) {
		}
		// After an exception, rows already converted stay in result, so the list may be partial as
		// well as empty.
		return result;
	}

	T first(String sql, String... args) {
		List<T> list = query(sql, args);
		return list.size() > 0 ? list.get(0) : null;
	}

	boolean execute(String sql, Object... args) {
		try {
			synchronized (GlobalData.threadDBLock) {
				mDb.execSQL(sql, args);
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * 整表替换：先删后插在一个事务里，任何一行失败都回滚，原有数据不变
	 */
	boolean replace(String table, String sql, List<T> datas) {
		// The lock is taken outside the try so endTransaction in finally also runs while it is
		// held, and returning true still passes through finally to commit.
		synchronized (GlobalData.threadDBLock) {
			try {
				mDb.beginTransaction();
				mDb.execSQL("delete from " + table);
				for (T data : datas) {
					mDb.execSQL(sql, values(data));
				}
				mDb.setTransactionSuccessful();
				return true;
			} catch (Exception ex) {
			} finally {
				mDb.endTransaction();
			}
		}
		return false;
	}
}
