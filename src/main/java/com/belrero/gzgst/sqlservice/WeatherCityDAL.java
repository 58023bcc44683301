/*
 * Serves the WeatherCity table, whose rows hold an id, a name, x and y coordinates and a city. It
 * offers lookups by id, by name or by city, plus a one-row-per-city summary. All statements use
 * one database handle from DatabaseHelper and run under the shared GlobalData.threadDBLock
 * monitor. There are two row mappers because the grouped query returns its columns in a different
 * order from the others. Exceptions are swallowed, so callers get an empty list, null or false
 * instead.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.WeatherCityPoiMDL;
import com.belrero.gzgst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class WeatherCityDAL {
	
	DatabaseHelper mDbHelper = null; 
	SQLiteDatabase mDb = null; 
	Context context;
	public WeatherCityDAL(Context c) 
	{ 
		context = c;
        mDbHelper = DatabaseHelper.getInstance(c); 
        mDb = mDbHelper.getReadableDatabase();
	} 
	  
	/**
	 * Returns every row mapped through convert. On error it returns a new empty list.
	 */
	public List<WeatherCityPoiMDL> Select() { 
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "select id,name,coor_x,coor_y,city from WeatherCity  ";
		    	Cursor cursor =mDb.rawQuery(sql, null);
		    	List<WeatherCityPoiMDL> list = new LinkedList<WeatherCityPoiMDL>();
		    	while (cursor.moveToNext()) 
		    	{ 
		    		WeatherCityPoiMDL i = convert(cursor);
		    		list.add(i);
		    	}
		    	cursor.close();
		    	return list;
	        }
		} catch (Exception e) {
		}
		return new LinkedList<WeatherCityPoiMDL>();
    } 
	
	public boolean delete() { 
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "delete from  WeatherCity ";
		    	mDb.execSQL(sql);
		    	return true;
	        }
		} catch (Exception e) {
		}
		return false;
    } 
	
	/**
	 * Returns the first row whose id matches, or null when no row matches or the query fails.
	 */
	public WeatherCityPoiMDL Select(int id) { 		
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "select id,name,coor_x,coor_y,city from WeatherCity where id=? ";
		    	Cursor cursor =mDb.rawQuery(sql, new String[]{String.valueOf(id)});
		    	WeatherCityPoiMDL mdl = null;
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
	 * GROUP BY city gives one row per distinct city. The id and name are bare columns, so SQLite
	 * takes them from one of that city's rows without choosing any particular one. Coordinates are
	 * not selected, so each result carries only city, id and name.
	 */
	public List<WeatherCityPoiMDL> SelectDistinct() { 
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select DISTINCT(city),id,name from WeatherCity GROUP BY city";
				Cursor cursor =mDb.rawQuery(sql, null);
				List<WeatherCityPoiMDL> list = new LinkedList<WeatherCityPoiMDL>();
				while (cursor.moveToNext()) 
				{ 
					WeatherCityPoiMDL i = convert1(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
	    } catch (Exception e) {
		}
		return new LinkedList<WeatherCityPoiMDL>();
    } 
	
	/**
	 * Returns every row whose city equals cityname exactly. If nothing matches, the list is empty.
	 */
	public List<WeatherCityPoiMDL> SelectByCityName(String cityname) { 
		try {
			synchronized (GlobalData.threadDBLock){
				String sql = "select id,name,coor_x,coor_y,city from WeatherCity where city=? ";
		    	Cursor cursor =mDb.rawQuery(sql, new String[]{cityname});
		    	List<WeatherCityPoiMDL> list = new LinkedList<WeatherCityPoiMDL>();
		    	while (cursor.moveToNext()) 
		    	{ 
		    		WeatherCityPoiMDL i = convert(cursor);
		    		list.add(i);
		    	}
		    	cursor.close();
		    	return list;
	        }
	    } catch (Exception e) {
		}
		return new LinkedList<WeatherCityPoiMDL>();
    } 
	
	public WeatherCityPoiMDL SelectByName(String name) { 		
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "select id,name,coor_x,coor_y,city from WeatherCity where name=? ";
		    	Cursor cursor =mDb.rawQuery(sql, new String[]{name});
		    	WeatherCityPoiMDL mdl = null;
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
	 * The first query matches the argument against name, and the city query runs only when that
	 * finds nothing. Example: if "X" matches no name but is the city of three rows, the first of
	 * those three rows is returned.
	 */
	public WeatherCityPoiMDL SelectByCity(String city) { 		
		try {
			synchronized (GlobalData.threadDBLock){
		    	String sql = "select id,name,coor_x,coor_y,city from WeatherCity where name=?";
		    	Cursor cursor =mDb.rawQuery(sql, new String[]{city});
		    	WeatherCityPoiMDL mdl = null;
		    	if (cursor.moveToNext()) 
		    	{ 
		    		mdl = convert(cursor);
		    	}else{
		    		// no match by name, fall back to matching by city
		    		cursor.close();
		    		// The first cursor is closed before the variable is reused, because the close
		    		// at the end of the method only reaches the second cursor.
		    		sql = "select id,name,coor_x,coor_y,city from WeatherCity where city=?";
			    	cursor =mDb.rawQuery(sql, new String[]{city});
			    	if (cursor.moveToNext()) 
			    	{ 
			    		mdl = convert(cursor);
			    	}
		    	}
		    	cursor.close();
		    	return mdl;
	        }
		} catch (Exception e) {
		}
		return null;
    } 
	
	/**
	 * Columns are read in the id, name, coor_x, coor_y, city order of the select lists. The id is
	 * read as an integer and stored as its decimal text, so 7 becomes "7".
	 */
	private WeatherCityPoiMDL convert(Cursor cursor) { 
		WeatherCityPoiMDL i = new WeatherCityPoiMDL(); 
		try {
			i.setId(String.valueOf(cursor.getInt(0))); 
			i.setName(cursor.getString(1)); 
			i.setCoor_x(cursor.getString(2)); 
			i.setCoor_y(cursor.getString(3)); 
			i.setCity(cursor.getString(4));
		} catch (Exception e) {
		}
		return i; 
    }
	
	/**
	 * Follows the DISTINCT(city), id, name order of SelectDistinct, so city is column 0 here.
	 */
	private WeatherCityPoiMDL convert1(Cursor cursor) { 
		WeatherCityPoiMDL i = new WeatherCityPoiMDL(); 
		try {
			i.setCity(cursor.getString(0)); 
			i.setId(String.valueOf(cursor.getInt(1))); 
			i.setName(cursor.getString(2)); 
		} catch (Exception e) {
		}
		return i; 
    }

	public boolean Insert(WeatherCityPoiMDL data) {
	   try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into WeatherCity (id,name,coor_x,coor_y,city) values (?,?,?,?,?)";					
				mDb.execSQL(sql, new Object[]{data.getId(), data.getName(), data.getCoor_x(), data.getCoor_y(),data.getCity()});
				return true;
		    }
		} catch (Exception e) {
   		}
		return false; 
	}
   
    /**
     * Replaces the table contents in one transaction, so the delete and all inserts commit
     * together. On any exception the error is logged and everything rolls back, which keeps the
     * old rows and returns false.
     */
    public boolean Insert(List<WeatherCityPoiMDL> datas) {
    	try {
			synchronized (GlobalData.threadDBLock){
				String sql = "insert into WeatherCity (id,name,coor_x,coor_y,city) values (?,?,?,?,?)";
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  WeatherCity");
					for (WeatherCityPoiMDL data :datas){
						mDb.execSQL(sql, new Object[]{data.getId(), data.getName(), data.getCoor_x(), data.getCoor_y(),data.getCity()});	
					}
					mDb.setTransactionSuccessful();
					// The endTransaction in finally commits before true is returned.
					return true;
				} catch(Exception e) {
					Log.e("",e.toString());
				} finally{
					mDb.endTransaction();
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
   
}
