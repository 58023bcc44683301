/*
 * Creates and migrates the app's local SQLite database "gst" at schema version 8. getInstance
 * hands out one shared helper; onCreate builds the tables from the CREATE strings below on a fresh
 * install. onUpgrade instead runs cumulative steps keyed on oldVersion, so a database from any
 * earlier version receives each table and column added since. Most columns are NVARCHAR2 text,
 * with ids and counts as INTEGER.
 */
package com.belrero.gzgst.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "gst";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * database.
	 */
	public static final int DATABASE_VERSION = 8;
	/**
	 * Created lazily; getInstance is synchronized so concurrent first calls build only one helper,
	 * and later calls ignore their context argument.
	 */
	private static DatabaseHelper instance;

	public synchronized static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * The single-argument constructor below fixes name and version to the constants above, and
	 * getInstance uses that form.
	 */
	public DatabaseHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	public DatabaseHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// RoadOld_CREATE already includes picurl and WeatherCity_CREATE includes city, so a fresh
		// install needs none of the ALTER steps in onUpgrade.
		db.execSQL(LOADPAGE_SETTING_CREATE);
		db.execSQL(AppConfig_CREATE);
		db.execSQL(Area_CREATE);
		db.execSQL(DevicePoi_CREATE);
		db.execSQL(Road_CREATE);
		db.execSQL(RoadNew_CREATE);
		db.execSQL(RoadNewPoi_CREATE);
		db.execSQL(RoadOld_CREATE);
		db.execSQL(RoadPoi_CREATE);
		db.execSQL(Station_CREATE);
		db.execSQL(WeatherCity_CREATE);
		db.execSQL(SimpleMapPub_CREATE);
		db.execSQL(SimpleMapRoadOld_CREATE);
		db.execSQL(RescuePhone_CREATE);
		db.execSQL(SaveTeam);

		db.execSQL(NaviFav_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are not else-if, so an old database runs every later block in order; e.g.
		// upgrading from 4 creates SaveTeam, alters WeatherCity, creates NaviFav and RescuePhone,
		// then adds picurl.
		if (oldVersion <= 1) {
			db.execSQL(AppConfig_CREATE);
		}
		if (oldVersion <= 2) {
			db.execSQL(Area_CREATE);
			db.execSQL(DevicePoi_CREATE);
			db.execSQL(Road_CREATE);
			db.execSQL(RoadNew_CREATE);
			db.execSQL(RoadNewPoi_CREATE);
			db.execSQL(RoadOld_CREATE);
			db.execSQL(SimpleMapRoadOld_CREATE);
			db.execSQL(RoadPoi_CREATE);
			db.execSQL(Station_CREATE);
			db.execSQL(WeatherCity_CREATE);
		}
		if (oldVersion <= 3) {
			db.execSQL(SimpleMapPub_CREATE);
		}
		if (oldVersion <= 4) {
			db.execSQL(SaveTeam);
		}
		if (oldVersion <= 5) {
			// a WeatherCity table created just above already has the city column
			if (oldVersion > 2) {
				db.execSQL("ALTER TABLE WeatherCity ADD city NVARCHAR2;");
			}

			// UPDATE changes only an existing AppConfig row keyed weather and inserts nothing when
			// that row is absent.
			String update_sql = "update AppConfig set Value=?  where KeyName =?";
			db.execSQL(update_sql, new Object[] { "0", "weather" });
		}
		if (oldVersion <= 6) {
			db.execSQL(NaviFav_CREATE);
		}
		if (oldVersion <= 7) {
			// IF NOT EXISTS is spliced in so this step does not fail when RescuePhone is already
			// present.
			db.execSQL(RescuePhone_CREATE.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
		}

		// With DATABASE_VERSION at 8, any upgrade starts below 8, so this block runs on every
		// upgrade.
		if (oldVersion <= 8) {
			// If RoadOld already has picurl, as when the oldVersion <= 2 step just created it, the
			// ALTER throws and the catch also skips the SQL_ROADOLDVER update after it.
			try {
				db.execSQL("alter Table [RoadOld] add picurl NVARCHAR2;");

				String update_sql = "update AppConfig set Value=?  where KeyName =?";
				db.execSQL(update_sql, new Object[] { "0", "SQL_ROADOLDVER" });
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Both onCreate and onUpgrade run these strings; a column added here reaches existing installs
	 * only through a matching ALTER step in onUpgrade.
	 */
	private static final String RoadNew_CREATE = "CREATE TABLE [RoadNew] ([roadnewid] INTEGER,"
			+ "[code] NVARCHAR2, [shortname] NVARCHAR2, [name] NVARCHAR2,"
			+ "[direction] NVARCHAR2, [remark] NVARCHAR2, [iconfile] NVARCHAR2, [passpoint] NVARCHAR2, [miles] NVARCHAR2"
			+ ");";

	private static final String RoadNewPoi_CREATE = "CREATE TABLE [RoadNewPoi] ("
			+ "[roadnewid] INTEGER, [poiid] INTEGER, [seq] INTEGER" + ");";

	private static final String RoadOld_CREATE = "CREATE TABLE [RoadOld] ([roadoldid] INTEGER,"
			+ "[roadoldcode] NVARCHAR2, [shortname] NVARCHAR2, [startend] NVARCHAR2,"
			+ "[miles] NVARCHAR2, [status] NVARCHAR2, [iconfile] NVARCHAR2, [newcode] NVARCHAR2, [remark] NVARCHAR2,"
			+ " [coor_x] NVARCHAR2, [coor_y] NVARCHAR2, [cctvnumber] INTEGER, [seq] INTEGER,[areano] INTEGER"
			+ ",[direction1] NVARCHAR2,[direction2] NVARCHAR2,[picurl] NVARCHAR2" + ");";

	private static final String RoadPoi_CREATE = "CREATE TABLE [RoadPoi] ([poiid] INTEGER,"
			+ "[roadoldid] INTEGER, [name] NVARCHAR2,[stationcode] NVARCHAR2, [miles] NVARCHAR2, [status] NVARCHAR2,[pointType] NVARCHAR2, [remark] NVARCHAR2,"
			+ " [coor_x] NVARCHAR2, [coor_y] NVARCHAR2, [seq] INTEGER,[picx] NVARCHAR2,[picy] NVARCHAR2,[phone] NVARCHAR2,[Address] NVARCHAR2,"
			+ "[exportlanes] INTEGER,[entralanes] INTEGER,[exportetclanes] INTEGER,[entraetclanes] INTEGER,[entranames] NVARCHAR2,[exportnames] NVARCHAR2,[externalroad] NVARCHAR2"
			+ ");";
	private static final String Station_CREATE = "CREATE TABLE [Station] ([areano] INTEGER,"
			+ "[roadno] INTEGER,[stationno] INTEGER, [stationname] NVARCHAR2, [stationcode] NVARCHAR2" + ");";

	private static final String DevicePoi_CREATE = "CREATE TABLE [DevicePoi]"
			+ " ([deviceid] INTEGER, [roadoldid] INTEGER, [name] NVARCHAR2, [devicetype] NVARCHAR2, [miles] NVARCHAR2,"
			+ " [direction] NVARCHAR2, [coor_x] NVARCHAR2, [coor_y] NVARCHAR2,[picturefile] NVARCHAR2,[videofile] NVARCHAR2,[remark] NVARCHAR2);";

	private static final String WeatherCity_CREATE = "CREATE TABLE [WeatherCity]"
			+ " ([id] INTEGER, [name] NVARCHAR2,[coor_x] NVARCHAR2, [coor_y] NVARCHAR2,[city] NVARCHAR2);";

	private static final String Road_CREATE = "CREATE TABLE [Road] ([roadno] INTEGER,"
			+ "[areano] INTEGER, [roadname] NVARCHAR2, [roadcode] NVARCHAR2);";

	private static final String Area_CREATE = "CREATE TABLE [Area] ([areano] INTEGER, [areaname] NVARCHAR2);";

	private static final String AppConfig_CREATE = "CREATE TABLE [AppConfig] ([KeyName] NVARCHAR2, [Value] NVARCHAR2);";
	/**
	 * Only this table declares a primary key, and _images stores binary BLOB data.
	 */
	private static final String LOADPAGE_SETTING_CREATE = "CREATE TABLE [loadpage_setting]"
			+ " ([_id] NVARCHAR NOT NULL PRIMARY KEY ,"
			+ " [_images] BLOB,[_minshowtime] INTEGER,  [_flag] INTEGER, [_intime] NVARCHAR, [_text] NVARCHAR, [_name] NVARCHAR);";
	private static final String SimpleMapPub_CREATE = "CREATE TABLE [SimpleMapPub]"
			+ " ([id] NVARCHAR2,[mapid] NVARCHAR2, [pubcode] NVARCHAR2,[x] NVARCHAR2, [y] NVARCHAR2);";

	private static final String SimpleMapRoadOld_CREATE = "CREATE TABLE [SimpleMapRoadOld]"
			+ " ([mapid] NVARCHAR2, [roadoldid] NVARCHAR2,[x] NVARCHAR2, [y] NVARCHAR2);";

	private static final String RescuePhone_CREATE = "CREATE TABLE [RescuePhone]"
			+ " ([name] NVARCHAR2,[phone] NVARCHAR2);";

	/**
	 * Although it lacks the _CREATE suffix, this is also a CREATE TABLE statement, run by onCreate
	 * and by the oldVersion <= 4 step.
	 */
	private static final String SaveTeam = "CREATE TABLE [SaveTeam] ([id] NVARCHAR2,"
			+ "[zone] NVARCHAR2,[name] NVARCHAR2,[dutycalls] NVARCHAR2,[charge] NVARCHAR2,"
			+ "[chargecalls] NVARCHAR2,[leader] NVARCHAR2,[leadercalls] NVARCHAR2,[saverange] NVARCHAR2"
			+ ");";

	/**
	 * Every NaviFav column, including seq and the coordinates, is stored as NVARCHAR2 text.
	 */
	private static final String NaviFav_CREATE = "CREATE TABLE [NaviFav]"
			+ " ([id] NVARCHAR2,[name] NVARCHAR2,[type] NVARCHAR2,"
			+ "[coor_x] NVARCHAR2,[coor_y] NVARCHAR2,[seq] NVARCHAR2" + ");";

}
