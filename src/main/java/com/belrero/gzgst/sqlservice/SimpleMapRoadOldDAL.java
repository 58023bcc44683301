/*
 * Reads and writes the SimpleMapRoadOld table (mapid, roadoldid, x, y) through a database handle
 * that the constructor takes from DatabaseHelper. Every public method runs under a lock on
 * GlobalData.threadDBLock, the same monitor the other table classes here use, so their statements
 * do not interleave. Queries map each row through convert. Errors are swallowed, so lists come
 * back empty, single lookups return null and writes return false.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.SimpleMapRoadOldMDL;
import com.belrero.gzgst.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleMapRoadOldDAL {
	
	DatabaseHelper mDbHelper = null; 
	SQLiteDatabase mDb = null; 
	Context context;
	public SimpleMapRoadOldDAL(Context c) 
	{ 
		context = c;
        mDbHelper = DatabaseHelper.getInstance(c); 
        mDb = mDbHelper.getReadableDatabase();
	} 
	  
	/**
	 * Returns every row as a LinkedList; if the query fails, it returns a new empty list rather
	 * than null.
	 */
	public List<SimpleMapRoadOldMDL> Select() { 
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "select mapid,roadoldid,x,y from SimpleMapRoadOld";
		    	Cursor cursor =mDb.rawQuery(sql, null);
		    	List<SimpleMapRoadOldMDL> list = new LinkedList<SimpleMapRoadOldMDL>();
		    	while (cursor.moveToNext()) 
		    	{ 
		    		SimpleMapRoadOldMDL i = convert(cursor);
		    		list.add(i);
		    	}
		    	cursor.close();
		    	return list;
	        }
		} catch (Exception e) {
		}
		return new LinkedList<SimpleMapRoadOldMDL>();
    }
	
	/**
	 * ids is a comma-separated string of roadoldid values. Each value is bound as its own ?
	 * parameter and is matched as text, so it is never spliced into the SQL.
	 */
	public List<SimpleMapRoadOldMDL> Select(String ids) { 
		try {
			synchronized (GlobalData.threadDBLock){
		    	List<String> args = new ArrayList<String>();
		    	String placeholders = buildInPlaceholders(ids, args);
		    	String sql = "select mapid,roadoldid,x,y from SimpleMapRoadOld where roadoldid in ("+placeholders+") ";
		    	Cursor cursor =mDb.rawQuery(sql, args.toArray(new String[args.size()]));
		    	List<SimpleMapRoadOldMDL> list = new LinkedList<SimpleMapRoadOldMDL>();
		    	while (cursor.moveToNext()) 
		    	{ 
		    		SimpleMapRoadOldMDL i = convert(cursor);
		    		list.add(i);
		    	}
		    	cursor.close();
		    	return list;
	        }
		} catch (Exception e) {
		}
		return new LinkedList<SimpleMapRoadOldMDL>();
    }
	
	public boolean delete() {
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "delete from  SimpleMapRoadOld ";
		    	mDb.execSQL(sql);
		    	return true;
	        }
		} catch (Exception e) {
		}
		return false;
    }
	
	/**
	 * Returns only the first row whose roadoldid equals id. It returns null both when nothing
	 * matches and when the query throws.
	 */
	public SimpleMapRoadOldMDL Select(int id) { 		
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "select mapid,roadoldid,x,y from SimpleMapRoadOld where roadoldid=? ";
		    	Cursor cursor =mDb.rawQuery(sql, new String[]{String.valueOf(id)});
		    	SimpleMapRoadOldMDL mdl = null;
		    	if (cursor.moveToNext()) 
		    	{ 
		    		mdl = convert(cursor);
		    	}
		    	cursor.close();
		    	return mdl;
	        }
		} catch (Exception e) {
		}
		return null;
    }
	
	/**
	 * Example: " 4, '7',,\"9\" ,''" gives "?,?,?" with args 4, 7 and 9, and the empty piece and
	 * the quoted empty '' are skipped. A null ids gives "" with no args, so the caller's query
	 * reads in ().
	 */
	private String buildInPlaceholders(String ids, List<String> args) {
		StringBuilder placeholders = new StringBuilder();
		if (ids == null) {
			return "";
		}
		for (String part : ids.split(",")) {
			String v = part.trim();
			// The length check stops a lone quote character from being stripped into a negative
			// substring.
			if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'"))
					|| (v.startsWith("\"") && v.endsWith("\"")))) {
				v = v.substring(1, v.length() - 1);
			}
			if (v.length() == 0) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(v);
		}
		return placeholders.toString();
	}
	
	/**
	 * Columns are read by position, so their order must match the select lists above. If a read
	 * throws, the fields set so far are kept and the partly filled object is still returned.
	 */
	private SimpleMapRoadOldMDL convert(Cursor cursor) { 
		SimpleMapRoadOldMDL i = new SimpleMapRoadOldMDL(); 
		try {
			i.setMapid(cursor.getString(0));
			i.setRoadoldid(cursor.getString(1)); 
			i.setX(cursor.getString(2));
			i.setY(cursor.getString(3)); 
		} catch (Exception e) {
		}
		return i; 
    }

	public boolean Insert(SimpleMapRoadOldMDL data) {
	   try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into SimpleMapRoadOld (mapid,roadoldid,x,y) values (?,?,?,?)";					
				mDb.execSQL(sql, new Object[]{data.getMapid(), data.getRoadoldid(), data.getX(), data.getY()});
				return true;
		    }
		} catch (Exception e) {
   		}
		return false;
		
	}
  
    /**
     * Replaces the whole table. The delete and all inserts share one transaction, so if any insert
     * throws (or datas is null), endTransaction rolls back and the old rows stay.
     */
    public boolean Insert(List<SimpleMapRoadOldMDL> datas) {
    	try {
			synchronized (GlobalData.threadDBLock){
				String sql = "insert into SimpleMapRoadOld (mapid,roadoldid,x,y) values (?,?,?,?)";
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from SimpleMapRoadOld");
					for (SimpleMapRoadOldMDL data :datas){
						mDb.execSQL(sql, new Object[]{data.getMapid(), data.getRoadoldid(), data.getX(), data.getY()});	
					}
					mDb.setTransactionSuccessful();
					// The endTransaction in finally runs before this value returns, and it commits
					// because the transaction was marked successful.
					return true;
				} catch(Exception e) {
				} finally{
					mDb.endTransaction();
				}
			}
		} catch (Exception e) {
		}	
		return false;
	}
   
}
