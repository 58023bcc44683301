/*
 * Reads and writes rows of the SQLite RoadPoi table as RoadPoiMDL objects. Every query and write
 * runs inside a block synchronized on GlobalData.threadDBLock, using the one database handle
 * fetched in the constructor. Every query maps its rows through convert, which depends on the 22
 * columns being selected in one fixed order. Failures never reach the caller: list queries fall
 * back to an empty list, the single-row query to null, and writes to false. The list Insert
 * replaces the whole table in one transaction.
 */
package com.belrero.gzgst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.util.DatabaseHelper;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.LinkedList;
import java.util.List;

public class RoadPoiDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	/**
	 * The handle comes from the shared DatabaseHelper instance's getReadableDatabase, and the
	 * delete and insert statements below also go through it.
	 */
	public RoadPoiDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * Returns every row in the order SQLite yields them. On any exception the partly filled list
	 * is dropped and an empty one is returned, so an empty result can mean either no rows or a
	 * failed read.
	 */
	public List<RoadPoiMDL> Select() {

		List<RoadPoiMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select poiid,roadoldid,name,stationcode,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad from RoadPoi ";
				Cursor cur = mDb.rawQuery(sql, null);
				result = new LinkedList<RoadPoiMDL>();
				while (cur.moveToNext()) {
					RoadPoiMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new LinkedList<RoadPoiMDL>();
		}
		return result;
	}
	/**
	 * Same as Select, but keeps only rows whose point type equals poiType exactly; the value is
	 * passed as a bound argument.
	 */
	public List<RoadPoiMDL> SelectByType(String poiType) {

		List<RoadPoiMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select poiid,roadoldid,name,stationcode,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad from RoadPoi where pointType=?";
				Cursor cur = mDb.rawQuery(sql, new String[] { poiType });
				result = new LinkedList<RoadPoiMDL>();
				while (cur.moveToNext()) {
					RoadPoiMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new LinkedList<RoadPoiMDL>();
		}
		return result;
	}
	
	/**
	 * Both conditions must match; for example, poiType "1" and roadOldId "5" return only rows of
	 * type 1 on road 5.
	 */
	public List<RoadPoiMDL> SelectPois(String poiType,String roadOldId) {

		List<RoadPoiMDL> result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select poiid,roadoldid,name,stationcode,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad from RoadPoi where pointType=? and roadoldid=?";
				Cursor cur = mDb.rawQuery(sql, new String[] { poiType ,roadOldId});
				result = new LinkedList<RoadPoiMDL>();
				while (cur.moveToNext()) {
					RoadPoiMDL item = convert(cur);
					result.add(item);
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = new LinkedList<RoadPoiMDL>();
		}
		return result;
	}
	/**
	 * Clears the whole table and returns true only when the statement ran without throwing.
	 */
	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  RoadPoi ";
				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
	/**
	 * Returns the first row whose poiid equals id, or null when no row matches or the query
	 * throws. The id is turned into text for binding.
	 */
	public RoadPoiMDL Select(int id) {
		RoadPoiMDL result = null;
		try {

			synchronized (GlobalData.threadDBLock) {
				String sql = "select poiid,roadoldid,name,stationcode,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad from RoadPoi where poiid=? ";
				Cursor cur = mDb.rawQuery(sql, new String[] { id + "" });

				if (cur.moveToNext()) {
					RoadPoiMDL item = convert(cur);
					result = item;
				}
				cur.close();
			}
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	/**
	 * Column indexes follow the select lists above, with 0 as poiid and 21 as externalroad. An
	 * exception stops the mapping but is swallowed, so the item comes back with its later fields
	 * left at their defaults.
	 */
	private RoadPoiMDL convert(Cursor cur) {
		RoadPoiMDL item = new RoadPoiMDL();
		try {
			item.setPoiId(cur.getInt(0));
			item.setRoadOldId(cur.getInt(1));
			item.setName(cur.getString(2));
			item.setStationCode(cur.getString(3));
			item.setMiles(ObjectHelper.Convert2Double(cur.getString(4)));
			item.setStatus(cur.getString(5));
			item.setPointType(cur.getString(6));
			item.setRemark(cur.getString(7));
			item.setCoor_x(cur.getString(8));
			item.setCoor_y(cur.getString(9));
			// The point is built from column 9 (coor_y) first and column 8 (coor_x) second; the
			// raw strings are also kept in the two fields set above.
			item.setCoor(ObjectHelper.Convert2GeoPoint(cur.getString(9),
					cur.getString(8)));
			item.setSeq(cur.getInt(10));
			item.setPicx(cur.getString(11));
			item.setPicy(cur.getString(12));
			item.setPhone(cur.getString(13));
			item.setAddress(cur.getString(14));
			item.setExportlanes(cur.getInt(15));
			item.setEntralanes(cur.getInt(16));
			item.setExportetclanes(cur.getInt(17));
			item.setEntraetclanes(cur.getInt(18));
			item.setEntranames(cur.getString(19));
			item.setExportnames(cur.getString(20));
			item.setExternalroad(cur.getString(21));
		} catch (Exception ex) {
		}
		return item;
	}

	/**
	 * Starts as true, and only an exception turns it false; a null coordinate on data throws and
	 * so yields false.
	 */
	public boolean Insert(RoadPoiMDL data) {
		boolean result = true;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into RoadPoi (poiid,roadoldid,name,stationcode,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,Address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				// The coor_x and coor_y columns are written from the point's longitude and
				// latitude in micro-degrees divided by 1e6, not from the string fields. A
				// longitude of 113264000 is therefore stored as 113.264.
				mDb.execSQL(sql, new Object[] { data.getPoiId(),
						data.getRoadOldId(), data.getName(),
						data.getStationCode(), data.getMiles(),
						data.getStatus(), data.getPointType(),
						data.getRemark(),
						data.getCoor().getLongitudeE6() / 1e6,
						data.getCoor().getLatitudeE6() / 1e6, data.getSeq(),
						data.getPicx(), data.getPicy(), data.getPhone(),
						data.getAddress(), data.getExportlanes(),
						data.getEntralanes(), data.getExportetclanes(),
						data.getEntraetclanes(), data.getEntranames(),
						data.getExportnames(), data.getExternalroad() });

			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Deletes all rows and inserts the list in a single transaction. If any insert throws, the
	 * inner catch skips setTransactionSuccessful, so endTransaction rolls back the delete as well,
	 * the old rows stay and false is returned. An empty list leaves the table empty and returns
	 * true.
	 */
	public boolean Insert(List<RoadPoiMDL> datas) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into RoadPoi (poiid,roadoldid,name,stationcode,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,Address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  RoadPoi");
					for (RoadPoiMDL data : datas) {

						mDb.execSQL(sql, new Object[] { data.getPoiId(),
								data.getRoadOldId(), data.getName(),
								data.getStationCode(), data.getMiles(),
								data.getStatus(), data.getPointType(),
								data.getRemark(),
								data.getCoor().getLongitudeE6() / 1e6,
								data.getCoor().getLatitudeE6() / 1e6,
								data.getSeq(), data.getPicx(), data.getPicy(),
								data.getPhone(), data.getAddress(),
								data.getExportlanes(), data.getEntralanes(),
								data.getExportetclanes(),
								data.getEntraetclanes(), data.getEntranames(),
								data.getExportnames(), data.getExternalroad() });

					}
					mDb.setTransactionSuccessful();
					result = true;
				} catch (Exception ex) {
				} finally {
					// Runs in finally so the transaction is always closed, whether it commits or
					// rolls back.
					mDb.endTransaction();
				}
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
}
