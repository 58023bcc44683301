/*
 * Runs the launcher's dictionary update against the shared backend server and checks the DAL reads
 * that follow from it. Each test gets a new UpdateDataHelper, and most begin with runUpdate().
 * runUpdate() fetches the file-version list from FileWS, asks isUpdate whether each known table's
 * server version needs loading, and counts the updates that succeed. The tests that change the
 * backend's tables or system properties put them back in finally blocks, because
 * BackendServer.shared() is shared by every test.
 */
package com.belrero.gzgst.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrero.gzgst.AppHost;
import com.belrero.gzgst.backend.BackendServer;
import com.belrero.gzgst.model.FileVersionMDL;
import com.belrero.gzgst.model.LoadPageSettingMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.DevicePoiDAL;
import com.belrero.gzgst.sqlservice.LoadPageSettingDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.sqlservice.WeatherCityDAL;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary update as the launcher runs it (c001 versions, isUpdate, then the table's update), against the backend
 * stand-in, and the DAL reads that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDataHelperTest {
	private Application app;
	private UpdateDataHelper helper;

	@Before
	public void freshDatabase() throws Exception {
		AppHost.ready();
		app = RuntimeEnvironment.getApplication();
		helper = new UpdateDataHelper(app);
	}

	/** The launcher's loop over c001 for the tables it knows; returns how many it updated. */
	private int runUpdate() {
		// The anonymous TypeToken subclass keeps the generic type List<FileVersionMDL> so that
		// Gson can build the list's elements.
		List<FileVersionMDL> list = JsonTransfer.fromJson(new FileWS().getFileVersion(),
				new TypeToken<List<FileVersionMDL>>() {}.getType());
		int updated = 0;
		for (FileVersionMDL item : list) {
			float ver = item.getVersionNo();
			String name = item.getFileName();
			// Because of the &&, a table whose isUpdate is false falls through to the other
			// branches, whose names cannot match, so nothing runs for it; file names not listed
			// here are skipped.
			if (name.equals("roadold") && helper.isUpdate(ver, "SQL_ROADOLDVER"))
				updated += helper.updateRoadOld(ver) ? 1 : 0;
			else if (name.equals("roadpoi") && helper.isUpdate(ver, "SQL_ROADPOIVER"))
				updated += helper.updateRoadPoi(ver) ? 1 : 0;
			else if (name.equals("devicepoi") && helper.isUpdate(ver, "SQL_DEVICEPOIVER"))
				updated += helper.updateDevicePoi(ver) ? 1 : 0;
			else if (name.equals("weather") && helper.isUpdate(ver, "SQL_WEATHERCITYVER"))
				updated += helper.updateWeatherCity(ver) ? 1 : 0;
		}
		return updated;
	}

	@Test
	public void firstRunFillsTheTablesAndASecondRunWithTheSameVersionsChangesNothing() {
		// A fresh run is expected to load each of the four known tables once. The second run
		// expects 0, because the stored versions now match the server's and isUpdate returns false
		// for all of them.
		assertEquals(4, runUpdate());
		assertEquals(3, new RoadOldDAL(app).Select().size());
		assertEquals(6, new DevicePoiDAL(app).SelectByType(DeviceTypeEnum.CCTV.getCode()).size());
		assertEquals("101260101", new WeatherCityDAL(app).SelectByName("贵阳").getId());

		assertEquals(0, runUpdate());
		assertEquals(3, new RoadOldDAL(app).Select().size());
	}

	@Test
	public void aNewerServerVersionReplacesTheTable() throws Exception {
		runUpdate();
		BackendServer backend = BackendServer.shared();
		// The copy is a separate element with a new roadoldid, so adding it gives the table a
		// fourth road, and remove(road) in finally takes out only that row.
		JsonObject road = backend.table("roadold").get(0).getAsJsonObject().deepCopy();
		road.addProperty("roadoldid", "9");
		JsonObject version = null;
		for (JsonElement e : backend.table("fileversions")) {
			if (e.getAsJsonObject().get("filename").getAsString().equals("roadold"))
				version = e.getAsJsonObject();
		}
		// The seed version is saved here so that finally can restore it for the other tests that
		// use the shared backend.
		String old = version.get("versionno").getAsString();
		try {
			backend.table("roadold").add(road);
			// The test relies on 9 being newer than the stored roadold version, so only roadold
			// updates (1), the table grows from 3 to 4 rows, and an immediate rerun updates
			// nothing.
			version.addProperty("versionno", "9");
			assertEquals(1, runUpdate());
			assertEquals(4, new RoadOldDAL(app).Select().size());
			assertEquals(0, runUpdate());
		} finally {
			backend.table("roadold").remove(road);
			version.addProperty("versionno", old);
		}
	}

	@Test
	public void aFailedDownloadKeepsTheTableAndItsVersion() {
		runUpdate();
		String port = System.getProperty("http.proxyPort");
		// Pointing the HTTP proxy at port 1 makes the download's connection fail; finally restores
		// the previous port.
		System.setProperty("http.proxyPort", "1");
		try {
			assertFalse(helper.updateRoadOld(9));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// isUpdate(9) is still true, so the failed update did not record version 9, and the three
		// rows from the first run remain.
		assertTrue(helper.isUpdate(9, "SQL_ROADOLDVER"));
		assertEquals(3, new RoadOldDAL(app).Select().size());
	}

	@Test
	public void roadsAndTheirStationsReadBackAsStored() {
		runUpdate();
		RoadOldDAL roads = new RoadOldDAL(app);
		assertEquals("贵遵高速", roads.Select(1).getShortName());
		assertEquals("遵义方向", roads.Select(1).getDirection1());
		// A missing id gives null. In the comma-separated lookup below, id 7 is skipped and the
		// test expects 3 before 1.
		assertNull(roads.Select(7));
		List<Integer> ids = new ArrayList<Integer>();
		for (RoadOldMDL r : roads.Select("3,7,1"))
			ids.add(r.getRoadOldId());
		assertEquals(List.of(3, 1), ids);

		List<String> tolls = new ArrayList<String>();
		RoadPoiMDL longli = null;
		// The POIs of all roads are read, then narrowed to road 2. The toll stations are collected
		// in the order they come back.
		for (RoadPoiMDL poi : AllEntitiesOperater.getPoiMDLByRoadOldId(2, new RoadPoiDAL(app).Select())) {
			if (poi.getPointType().equals(PoiTypeEnum.收费站.getCode()))
				tolls.add(poi.getName());
			if (poi.getName().equals("龙里"))
				longli = poi;
		}
		assertEquals(List.of("贵阳东", "龙里", "贵定", "都匀"), tolls);
		// longitude in coor_x, latitude in coor_y, as the seed gives them
		assertEquals(106.98, Double.parseDouble(longli.getCoor_x()), 1e-6);
		assertEquals(26.45, Double.parseDouble(longli.getCoor_y()), 1e-6);
	}

	@Test
	public void aStoredPictureIsReplacedUnderTheSameId() {
		LoadPageSettingDAL dal = new LoadPageSettingDAL(app);
		// Before any insert, the row exists but has no image.
		assertNull(dal.Select("mapid1").getImageStreamString());
		for (byte b : new byte[] { 1, 2 }) {
			LoadPageSettingMDL mdl = new LoadPageSettingMDL();
			mdl.setId("mapid1");
			mdl.setName("http://example/simplemap1.png");
			mdl.setText("贵州高速路况简图");
			mdl.setImageStreamString(new byte[] { b });
			// Both inserts use the same id and are each expected to succeed; the second replaces
			// the first, so byte 2 is read back.
			assertTrue(dal.Insert(mdl));
		}
		assertArrayEquals(new byte[] { 2 }, dal.Select("mapid1").getImageStreamString());
		assertNotNull(dal.Select("mapid1").getName());
	}
}
