/*
 * Lets the user choose an entry and an exit toll station, by picking a road and then a station on
 * it, and a vehicle class from a dialog. It then queries a price web service and lists each
 * returned row. Tapping either station field sets isStartPoi and opens the selection panel.
 * Picking a station stores its stationcode in startCode or endCode. setStart, setEnd and the type
 * dialog all call getRoute, which starts the background task only once both codes are non-empty;
 * the task then rebuilds the shared list and refreshes its adapter.
 */
package com.belrero.gzgst;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.gzgst.adapter.NameSelectAdapter;
import com.belrero.gzgst.adapter.TrafficPriceAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.PriceWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPriceNoMapActivity extends BaseActivity {
	Button btnStart, btnEnd, btnDetail, btnToMap;
	EditText etPriceFromCity, etPriceToCity;
	ListView lvPlan, lvRoad, lvStation;
	TextView tvType, tvChange;
	LinearLayout llStation;
	TextView tvRoadName;
	ImageView imgOpen;
	RelativeLayout rlSelect;

	String startCode = "";
	String endCode = "";
	String typeCode = "";
	String[] carTypes = { "全部", "一类客车：7座以下(含7座)", "二类客车：8-19座(8-10座优惠)",
			"三类客车：20-39座", "四类客车：40座以上(含40座)", "一类货车：≤2吨", "二类货车：2~5吨(含5吨)",
			"三类货车：5~10吨(含10吨)", "四类货车：10~15吨(含15吨)", "五类货车：15吨以上" };
	/**
	 * Parallel to carTypes: the item at position i in the type dialog sends typeNo[i] as the
	 * vehicle code, and the first choice sends an empty code.
	 */
	String[] typeNo = { "", "1", "2", "3", "4", "11", "12", "13", "14", "15" };
	/**
	 * Short labels in the same order as typeNo, used to turn a vehtype from the response back into
	 * a label.
	 */
	String[] carTypes1 = { "全部", "一类客车", "二类客车", "三类客车", "四类客车", "一类货车", "二类货车",
			"三类货车", "四类货车", "五类货车" };
	/**
	 * List copy of typeNo, filled in init so that indexOf can be used; for example, vehtype "12"
	 * gives index 6, which is shown as "二类货车".
	 */
	List<String> typeNo1 = new ArrayList<String>();
	AlertDialog.Builder carTypeDialog;
	View servicedetail;
	TextView tvMenuTittle;
	Dialog dialog;
	TrafficPriceAdapter adapter;
	List<HashMap<String, String>> list;
	/**
	 * index is the item checked in the type dialog; roadIndex is the last road picked, used to
	 * flag that road when the panel reopens.
	 */
	int index = 0;
	int roadIndex = 0;
	/**
	 * poiId holds the poiid of the last tapped station, and setStart or setEnd reads it right
	 * after it is set.
	 */
	String startPoi, endPoi,poiId;

	List<HashMap<String, String>> roads, stations;
	List<RoadOldMDL> roadMDLs;
	List<RoadPoiMDL> stationMDLs;
	NameSelectAdapter roadAdapter, stationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_trafficprice_nomap);
		init();
	}

	private void init() {
		setTitle("路费查询");
		etPriceFromCity = (EditText) findViewById(R.id.etPriceFromCity);
		etPriceToCity = (EditText) findViewById(R.id.etPriceToCity);
		lvPlan = (ListView) findViewById(R.id.lvPlan);
		lvRoad = (ListView) findViewById(R.id.lvRoad);
		lvStation = (ListView) findViewById(R.id.lvStation);
		tvType = (TextView) findViewById(R.id.tvType);
		tvChange = (TextView) findViewById(R.id.tvChange);
		tvRoadName = (TextView) findViewById(R.id.tvRoadName);
		llStation = (LinearLayout) findViewById(R.id.llStation);
		imgOpen = (ImageView) findViewById(R.id.imgOpen);
		rlSelect = (RelativeLayout) findViewById(R.id.rlSelect);

		list = new ArrayList<HashMap<String, String>>();
		adapter = new TrafficPriceAdapter(this, list);
		lvPlan.setAdapter(adapter);

		// One builder is kept and reused each time showSelectType runs.
		carTypeDialog = new AlertDialog.Builder(this,
				R.style.singlechoice);
		carTypeDialog.setTitle("选择车型");

		for (int i = 0; i < typeNo.length; i++) {
			typeNo1.add(typeNo[i]);
		}

		roads = new ArrayList<HashMap<String, String>>();
		stations = new ArrayList<HashMap<String, String>>();

		roadAdapter = new NameSelectAdapter(this, roads);
		lvRoad.setAdapter(roadAdapter);

		stationAdapter = new NameSelectAdapter(this, stations);
		lvStation.setAdapter(stationAdapter);

		imgOpen.setOnClickListener(clickListener);
		tvRoadName.setOnClickListener(clickListener);
		tvType.setOnClickListener(clickListener);
		etPriceFromCity.setOnClickListener(clickListener);
		etPriceToCity.setOnClickListener(clickListener);

		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a road loads its toll stations and remembers the position so that
				// loadRoads can flag this road next time.
				HashMap<String, String> map = roads.get(position);
				String roadoldid = map.get("roadoldid");
				loadStations(roadoldid);
				roadIndex = position;
				tvRoadName.setText(map.get("name"));
			}
		});

		lvStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap<String, String> map = stations.get(position);
				poiId=map.get("poiid");
				// isStartPoi was set by whichever field was tapped last, so it decides whether
				// this station becomes the start or the end.
				if (isStartPoi) {
					startCode = map.get("stationcode");
					setStart();
				} else {
					endCode = map.get("stationcode");
					setEnd();
				}
				closeSelect();
			}
		});
	}

	private void loadRoads(int index) {
		// Roads are read from the database only while the list is empty; later calls just move the
		// select flag. On the first load no row is flagged. Each name is the road's new code
		// followed by its short name.
		if (roads == null || roads.size() == 0) {
			roadMDLs = new RoadOldDAL(this).Select();
			for (RoadOldMDL road : roadMDLs) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name",
						new StringBuilder(String.valueOf(road.getNewCode()))
								.append(road.getShortName()).toString());
				map.put("roadoldid", String.valueOf(road
						.getRoadOldId()));
				map.put("select", "");
				roads.add(map);
			}
		} else {
			// Clears earlier flags so only the remembered road is flagged.
			for (HashMap<String, String> road : roads) {
				road.put("select", "");
			}
			roads.get(index).put("select", "1");
		}
		roadAdapter.notifyDataSetChanged();
	}

	private void loadStations(String roadoldid) {
		if (llStation.getVisibility() != View.VISIBLE) {
			llStation.setVisibility(View.VISIBLE);
		}
		// Queries the toll-station POIs of the chosen road. The list is cleared first, so a null
		// or empty result leaves the station list empty.
		stationMDLs = new RoadPoiDAL(this).SelectPois(
				PoiTypeEnum.收费站.getCode(), roadoldid);
		stations.clear();
		if (stationMDLs != null && stationMDLs.size() > 0) {
			for (RoadPoiMDL station : stationMDLs) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", station.getName());
				map.put("roadoldid", String.valueOf(station
						.getRoadOldId()));
				map.put("select", "");
				map.put("stationcode", station.getStationCode());
				map.put("poiid", String.valueOf(station
						.getPoiId()));
				stations.add(map);
			}
		}
		stationAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts true, so a station picked before either field is tapped fills the start.
	 */
	boolean isStartPoi = true;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgOpen) {
				closeSelect();
			} else if (v.getId() == R.id.tvRoadName) {
				// Tapping the road name hides the station list, going back to choosing a road.
				llStation.setVisibility(View.GONE);
			} else if (v.getId() == R.id.tvType) {
				showSelectType();
			} else if (v.getId() == R.id.etPriceFromCity) {
				isStartPoi = true;
				openSelect();
			} else if (v.getId() == R.id.etPriceToCity) {
				isStartPoi = false;
				openSelect();
			} 
		}
	};

	/**
	 * 显示车行类型
	 */
	private void showSelectType() {
		// The choice items are set again on every call so the checked row follows index. A choice
		// stores the new typeCode and reruns getRoute with the current stations.
		carTypeDialog.setSingleChoiceItems(carTypes, index,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						index = which;
						tvType.setText(carTypes[which]);
						typeCode = typeNo[which];
						getRoute();
						dialog.dismiss();
					}
				});
		carTypeDialog.show();
	}

	private void closeSelect() {
		if (rlSelect.getVisibility() == View.VISIBLE) {
			rlSelect.setVisibility(View.GONE);
		}
	}

	private void openSelect() {
		if (rlSelect.getVisibility() != View.VISIBLE) {
			rlSelect.setVisibility(View.VISIBLE);
		}
		loadRoads(roadIndex);// 加载路段
	}

	// 设置起点资料
	private void setStart() {
		startPoi = poiId;
		// Looks the POI up by its numeric id only to show its name; if it is not found, the field
		// keeps its old text, but startCode is already set.
		RoadPoiMDL roadPoiMDL = new RoadPoiDAL(this).Select(ObjectHelper
				.Convert2Int(poiId));
		if (roadPoiMDL != null) {
			etPriceFromCity.setText(roadPoiMDL.getName());
		}
		getRoute();
	}

	// 设置终点资料
	private void setEnd() {
		endPoi = poiId;
		RoadPoiMDL roadPoiMDL = new RoadPoiDAL(this).Select(ObjectHelper
				.Convert2Int(poiId));
		if (roadPoiMDL != null) {
			etPriceToCity.setText(roadPoiMDL.getName());
		}
		getRoute();
	}

	private void getRoute() {
		// Nothing is queried until both a start and an end station code exist.
		if (startCode == null || endCode == null || startCode.equals("")
				|| endCode.equals("")) {
			return;
		}
		new getRouteTask().execute(startCode, endCode, typeCode);
	}

	private class getRouteTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				String instationid = params[0];// 起始收费站
				String outstationid = params[1];// 结束收费站
				String typecode = params[2];
				// Any exception from the web call becomes a null result, which onPostExecute
				// reports with a failure toast.
				object = new PriceWS().getPriceByPOIID(instationid,
						outstationid, typecode);
			} catch (Exception e) {
				object = null;
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The progress dialog shown in onPreExecute is closed before either outcome is
			// handled.
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("查询失败...");
			} else {
				try {
					JSONArray array = result.getJSONArray("data");
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						// opt returns null for an entry that is not an object; an empty map is
						// still added, so the row count always equals the array length.
						JSONObject object = (JSONObject) array.opt(i);
						HashMap<String, String> map = new HashMap<String, String>();
						if (object != null) {
							// A vehtype that is not in typeNo1 gives index -1 and an empty label
							// rather than an exception.
							int index=typeNo1.indexOf(object.getString("vehtype"));
							map.put("vehtype", index >= 0 ? carTypes1[index] : "");
							map.put("price", object.getString("price"));
							map.put("priceyh", object.getString("priceyh"));
							map.put("miles1", object.getString("miles1"));
							map.put("miles2", object.getString("miles2"));
							map.put("miles3", object.getString("miles3"));
						}
						list.add(map);
					}

					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper
					.showProgressDialog(TrafficPriceNoMapActivity.this,
							"查询中，请稍候 ……");
		}
	}
}
