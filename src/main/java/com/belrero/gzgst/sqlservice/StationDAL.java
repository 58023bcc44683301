/*
 * Reads and writes the Station table (areano, roadno, stationno, stationname, stationcode) through
 * a database handle that the constructor takes from DatabaseHelper. Each public method holds
 * GlobalData.threadDBLock for its whole statement. Errors are swallowed and come back as an empty
 * list, null or false.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.StationMDL;
import com.belrero.gzgst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class StationDAL {
	
	DatabaseHelper mDbHelper = null; 
	SQLiteDatabase mDb = null; 
	Context context;
	public StationDAL(Context c) 
	{ 
		context = c;
        mDbHelper = DatabaseHelper.getInstance(c); 
        mDb = mDbHelper.getReadableDatabase();
	} 

	public List<StationMDL> Select() { 
		try {
			synchronized (GlobalData.threadDBLock){
				String sql = "select areano,roadno,stationno,stationname,stationcode from Station  ";
				Cursor cursor =mDb.rawQuery(sql, null);
				List<StationMDL> list = new LinkedList<StationMDL>();
				while (cursor.moveToNext()) 
				{ 
				   StationMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		return new LinkedList<StationMDL>();
    }
	
	/**
	 * Looks up by stationno and returns only the first matching row. Null means either no match or
	 * a failed query.
	 */
	public StationMDL Select(int id) { 
		try {
			synchronized (GlobalData.threadDBLock){
				String sql = "select areano,roadno,stationno,stationname,stationcode from Station where stationno=? ";
				Cursor cursor =mDb.rawQuery(sql, new String[]{String.valueOf(id)});
				StationMDL mdl = null;
				if (cursor.moveToNext()){ 
					mdl = convert(cursor);
				}
				cursor.close();
				return mdl;
			}
	    } catch (Exception e) {
		}
		return null;
    }
	
	public boolean delete() { 
		try {
			synchronized (GlobalData.threadDBLock){
				String sql = "delete from  Station ";
				mDb.execSQL(sql);
				return true;
			}
			
		} catch (Exception e) {
		}
		return false;
    }
	 
	/**
	 * The first three columns are read as integers and the last two as text, in the order of the
	 * select lists. If a read fails, the later fields keep their defaults.
	 */
	private StationMDL convert(Cursor cursor) { 
	   StationMDL i = new StationMDL(); 
	   try {
		   i.setAreaNo(cursor.getInt(0));
		   i.setRoadNo(cursor.getInt(1));
		   i.setStationNo(cursor.getInt(2));
		   i.setStationName(cursor.getString(3));
		   i.setStationCode(cursor.getString(4));
	   } catch (Exception e) {
	   }
	   return i; 
	}
	
	public boolean Insert(StationMDL data) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into Station (areano,roadno,stationno,stationname,stationcode) values (?,?,?,?,?)";					
				mDb.execSQL(sql, new Object[]{data.getAreaNo(),data.getRoadNo(),data.getStationNo(),data.getStationName(),data.getStationCode()});
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}  
	
	/**
	 * Deletes every Station row and inserts datas inside one transaction. A failure partway,
	 * including a null list, rolls back to the previous contents and returns false. An empty list
	 * commits an empty table.
	 */
	public boolean Insert(List<StationMDL> datas) {
		try {
			synchronized (GlobalData.threadDBLock){
				String sql = "insert into Station (areano,roadno,stationno,stationname,stationcode) values (?,?,?,?,?)";
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  Station");
					for (StationMDL data :datas){
						mDb.execSQL(sql, new Object[]{data.getAreaNo(),data.getRoadNo(),data.getStationNo(),data.getStationName(),data.getStationCode()});
					}
					mDb.setTransactionSuccessful();
					// The endTransaction in finally commits before true reaches the caller.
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
