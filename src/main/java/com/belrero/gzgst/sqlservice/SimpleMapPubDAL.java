/*
 * Reads, clears and fills the SQLite SimpleMapPub table as SimpleMapsPubMDL objects with five text
 * fields. Every access is synchronized on GlobalData.threadDBLock and uses the handle fetched in
 * the constructor. Queries map rows through convert, which reads columns by position in the id,
 * mapid, pubcode, x, y order that the select lists use. Failed queries give an empty list or null,
 * and failed writes give false.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.entity.SimpleMapsPubMDL;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class SimpleMapPubDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public SimpleMapPubDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	public List<SimpleMapsPubMDL> Select() {

		List<SimpleMapsPubMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,mapid,pubcode,x,y from SimpleMapPub  ";

				Cursor cur = mDb.rawQuery(sql, null);
				result = new LinkedList<SimpleMapsPubMDL>();
				while (cur.moveToNext()) {
					SimpleMapsPubMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new LinkedList<SimpleMapsPubMDL>();
		}
		return result;
	}
	/**
	 * Returns true only when clearing the table did not throw.
	 */
	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  SimpleMapPub ";
				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
	/**
	 * The expression mapid + "" turns a null argument into the text "null", so the bind never
	 * receives null.
	 */
	public List<SimpleMapsPubMDL> SelectByMapid(String mapid) {

		List<SimpleMapsPubMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,mapid,pubcode,x,y from SimpleMapPub where mapid=?";

				Cursor cur = mDb.rawQuery(sql, new String[] { mapid + "" });
				result = new LinkedList<SimpleMapsPubMDL>();
				while (cur.moveToNext()) {
					SimpleMapsPubMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new LinkedList<SimpleMapsPubMDL>();
		}
		return result;
	}

	/**
	 * Returns the first row whose id matches, or null when none matches or the query throws.
	 */
	public SimpleMapsPubMDL Select(String id) {
		SimpleMapsPubMDL result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,mapid,pubcode,x,y from SimpleMapPub where id=? ";
				Cursor cur = mDb.rawQuery(sql, new String[] { id + "" });

				if (cur.moveToNext()) {
					SimpleMapsPubMDL item = convert(cur);
					result = item;
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	private SimpleMapsPubMDL convert(Cursor cur) {
		SimpleMapsPubMDL item = new SimpleMapsPubMDL();
		try {

			item.setId(cur.getString(0));
			item.setMapid(cur.getString(1));
			item.setPubcode(cur.getString(2));
			item.setX(cur.getString(3));
			item.setY(cur.getString(4));
		} catch (Exception ex) {
		}
		return item;
	}

	/**
	 * Appends one row outside any transaction; the result stays true unless execSQL throws.
	 */
	public boolean Insert(SimpleMapsPubMDL data) {
		boolean result = true;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into SimpleMapPub (id,mapid,pubcode,x,y) values (?,?,?,?,?)";

				mDb.execSQL(sql, new Object[] { data.getId(), data.getMapid(),
						data.getPubcode(), data.getX(), data.getY() });

			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Unlike the single-row Insert, this replaces the table. The delete and the inserts share one
	 * transaction, so a failing row rolls everything back, the old rows remain, the error is
	 * logged and false is returned.
	 */
	public boolean Insert(List<SimpleMapsPubMDL> datas) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into SimpleMapPub (id,mapid,pubcode,x,y) values (?,?,?,?,?)";

				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  SimpleMapPub");
					for (SimpleMapsPubMDL data : datas) {

						mDb.execSQL(sql, new Object[] { data.getId(),
								data.getMapid(), data.getPubcode(), data.getX(),
								data.getY() });

					}
					mDb.setTransactionSuccessful();
					result = true;
				} catch (Exception ex) {
					Log.e("", ex.toString());
				} finally {
					mDb.endTransaction();
				}
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
}
