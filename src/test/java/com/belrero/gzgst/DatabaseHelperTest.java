/*
 * Opens the app's database through the DatabaseHelper singleton, lists its tables from
 * sqlite_master, checks that each dictionary table exists and that the stored version equals
 * DATABASE_VERSION, then writes one RoadOld row and reads it back.
 */
package com.belrero.gzgst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gzgst.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's resources come from aapt's package, and its local store: the dictionary tables exist in a new database and keep what is written. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void createsTheDictionaryTablesAndKeepsARow() {
		Application app = RuntimeEnvironment.getApplication();
		// The app name is read first, so a resource lookup failure shows up before any database
		// work.
		assertEquals("贵州高速通", app.getString(R.string.app_name));
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String t : new String[] { "loadpage_setting", "AppConfig", "Area", "DevicePoi", "Road", "RoadNew", "RoadNewPoi",
				"RoadOld", "RoadPoi", "Station", "WeatherCity", "SimpleMapPub", "SimpleMapRoadOld", "RescuePhone", "SaveTeam", "NaviFav" }) {
			// The table name is the failure message, naming whichever table is absent.
			assertTrue(t, tables.contains(t));
		}
		assertEquals(DatabaseHelper.DATABASE_VERSION, db.getVersion());

		// Values go in as bound arguments; the row is then found by roadoldid 1 and both text
		// columns must match.
		db.execSQL("insert into RoadOld (roadoldid, roadoldcode, shortname, picurl) values (?,?,?,?)",
				new Object[] { 1, "G60", "沪昆高速", "pic.png" });
		c = db.rawQuery("select shortname, picurl from RoadOld where roadoldid=?", new String[] { "1" });
		assertTrue(c.moveToFirst());
		assertEquals("沪昆高速", c.getString(0));
		assertEquals("pic.png", c.getString(1));
		c.close();
	}
}
