/*
 * Reads and replaces rows of the SQLite SaveTeam table, returning SaveTeamMDL objects or zone
 * strings. Each access runs synchronized on GlobalData.threadDBLock over the handle fetched in the
 * constructor. Every team query maps its rows through convert, which relies on the nine columns
 * being selected in the same order. Query failures yield an empty list instead of an exception,
 * and the batch Insert swaps the whole table inside one transaction.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.SaveTeamMDL;
import com.belrero.gzgst.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SaveTeamDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public SaveTeamDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * Lists each distinct zone value once; an empty list means either no rows or a failed read.
	 */
	public List<String> SelectZone() {

		List<String> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select distinct zone from SaveTeam";
				Cursor cur = mDb.rawQuery(sql, null);
				result = new ArrayList<String>();
				while (cur.moveToNext()) {
					String item = cur.getString(0);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new ArrayList<String>();
		}
		return result;
	}

	/**
	 * Returns all teams; any exception discards the rows collected so far and returns an empty
	 * list.
	 */
	public ArrayList<SaveTeamMDL> Select() {

		ArrayList<SaveTeamMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,zone,name,dutycalls,charge,chargecalls,leader,leadercalls,saverange from SaveTeam";
				Cursor cur = mDb.rawQuery(sql, null);
				result = new ArrayList<SaveTeamMDL>();
				while (cur.moveToNext()) {
					SaveTeamMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new ArrayList<SaveTeamMDL>();
		}
		return result;
	}

	/**
	 * Matches zone exactly, with the value bound as a parameter.
	 */
	public ArrayList<SaveTeamMDL> SelectWithZone(String zone) {

		ArrayList<SaveTeamMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,zone,name,dutycalls,charge,chargecalls,leader,leadercalls,saverange from SaveTeam where zone=?";
				Cursor cur = mDb.rawQuery(sql, new String[] { zone });
				result = new ArrayList<SaveTeamMDL>();
				while (cur.moveToNext()) {
					SaveTeamMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new ArrayList<SaveTeamMDL>();
		}
		return result;
	}
	/**
	 * Matches name exactly; SelectWithkey does partial matches.
	 */
	public ArrayList<SaveTeamMDL> SelectByName(String name) {

		ArrayList<SaveTeamMDL> result = null;
		try {
			
			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,zone,name,dutycalls,charge,chargecalls,leader,leadercalls,saverange from SaveTeam where name=?";
				Cursor cur = mDb.rawQuery(sql, new String[] { name });
				result = new ArrayList<SaveTeamMDL>();
				while (cur.moveToNext()) {
					SaveTeamMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new ArrayList<SaveTeamMDL>();
		}
		return result;
	}

	/**
	 * Wraps the key in % so it matches anywhere in the name; for example, "east" becomes "%east%".
	 * A % or _ inside the key also acts as a wildcard, and a null key becomes the text "%null%".
	 */
	public ArrayList<SaveTeamMDL> SelectWithkey(String searchkey) {

		ArrayList<SaveTeamMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,zone,name,dutycalls,charge,chargecalls,leader,leadercalls,saverange from SaveTeam where name like ?";
				Cursor cur = mDb.rawQuery(sql, new String[] { "%" + searchkey + "%" });
				result = new ArrayList<SaveTeamMDL>();
				while (cur.moveToNext()) {
					SaveTeamMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new ArrayList<SaveTeamMDL>();
		}
		return result;
	}

	/**
	 * Deletes all rows and then inserts the list in one transaction. If any insert throws,
	 * setTransactionSuccessful is never called, so endTransaction rolls back both the delete and
	 * the earlier inserts and false is returned. An empty list clears the table and returns true.
	 */
	public boolean Insert(List<SaveTeamMDL> datas) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into SaveTeam (id,zone,name,dutycalls,charge,chargecalls,leader,leadercalls,saverange) values (?,?,?,?,?,?,?,?,?)";

				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  SaveTeam");
					for (SaveTeamMDL data : datas) {

						mDb.execSQL(sql, new Object[] { data.getId(),
								data.getZone(), data.getName(),
								data.getDutycalls(), data.getCharge(),
								data.getChargecalls(), data.getLeader(),
								data.getLeadercalls(), data.getSaverange() });

					}
					mDb.setTransactionSuccessful();
					result = true;
				} catch (Exception ex) {
				} finally {
					mDb.endTransaction();
				}
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Reads all nine columns as text by position, from 0 (id) to 8 (saverange). A thrown exception
	 * is swallowed and the remaining fields stay unset.
	 */
	private SaveTeamMDL convert(Cursor cur) {

		SaveTeamMDL item = new SaveTeamMDL();
		try {
			item.setId(cur.getString(0));
			item.setZone(cur.getString(1));
			item.setName(cur.getString(2));
			item.setDutycalls(cur.getString(3));
			item.setCharge(cur.getString(4));
			item.setChargecalls(cur.getString(5));
			item.setLeader(cur.getString(6));
			item.setLeadercalls(cur.getString(7));
			item.setSaverange(cur.getString(8));
		} catch (Exception ex) {
		}

		return item;
	}
}
