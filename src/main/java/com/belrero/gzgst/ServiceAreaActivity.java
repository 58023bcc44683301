/*
 * Lists highway service areas, either those near the device's location or those on one road picked
 * from a locally stored road list, and opens the detail screen for a tapped service area.
 * Selecting a road row, pressing Enter in the search box or getting the first location fix each
 * starts a loadServiceListTask. That task calls ServiceWS.GetService with latitude, longitude,
 * road id and name, and fills dataList from the returned "data" array. The road list (lvList) and
 * the service list (lvService) share one click listener and take turns being visible.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrero.gzgst.adapter.ServiceAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.ServiceWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAreaActivity extends BaseActivity {

    private Button btnServiceName;
    private ListView lvList;
    ImageView ivLoading;
    /**
     * Road rows for lvList: index 0 is the "nearby" pseudo-road with roadoldid "0", followed by
     * one row per stored road.
     */
    private List<Map<String, String>> list;
    private EditText etSearch;
    private SimpleAdapter adapter;
    private ListView lvService;
    /**
     * Service-area rows for lvService, rebuilt from each successful web-service response.
     */
    private List<HashMap<String, String>> dataList;
    private ServiceAdapter sAdapter;
    /**
     * Holds only the first location fix; afterLocation ignores later fixes once this is set.
     */
    AMapLocation mLocation;
    private String lat, lng;
    List<RoadOldMDL> allRoads;
    List<RoadPoiMDL> allServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_servicearea);
        init();
    }

    private void init() {
        setTitle("服务区列表");
        lvService = (ListView) findViewById(R.id.lvService);
        lvList = (ListView) findViewById(R.id.lvList);
        btnServiceName = (Button) findViewById(R.id.btnServiceName);
        ivLoading = (ImageView) findViewById(R.id.ivLoading);
        btnServiceName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between the road picker and the service list so that exactly one of them
                // is shown.
                if (lvList.getVisibility() == View.VISIBLE) {
                    lvList.setVisibility(View.GONE);
                    lvService.setVisibility(View.VISIBLE);
                } else {
                    lvList.setVisibility(View.VISIBLE);
                    lvService.setVisibility(View.GONE);
                }
            }
        });

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String name = etSearch.getText().toString().trim();
                // Only the key-down half of Enter starts a search, so one key press sends one
                // request.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A name-only search: latitude, longitude and road id are passed as empty
                    // strings.
                    new loadServiceListTask().execute("", "", "", name);
                }
                // Returning false leaves the key event to the EditText's normal handling.
                return false;
            }
        });

        list = new ArrayList<Map<String, String>>();
        adapter = new SimpleAdapter(this, list, R.layout.item_txtimg,
                new String[] { "name" }, new int[] { R.id.tvName });
        lvList.setAdapter(adapter);

        dataList = new ArrayList<HashMap<String, String>>();
        sAdapter = new ServiceAdapter(this, dataList);
        lvService.setAdapter(sAdapter);

        lvService.setOnItemClickListener(itemClickListener);
        lvList.setOnItemClickListener(itemClickListener);

        // This must run before the loop below, which reads the road rows it adds to list.
        setRoadAdapter();
        // 从路线列表打开时(MainServiceAreaActivity的id, ServiceRoadListActivity的roadoldid)查询该路线的服务区
        Bundle extras = getIntent().getExtras();
        // Callers pass the road either as "roadoldid" or as "id"; "roadoldid" wins when both are
        // present.
        String roadoldid = extras == null ? null : extras.getString("roadoldid", extras.getString("id"));
        // Starts at 1 to skip the nearby pseudo-row; if roadoldid matches no stored road, nothing
        // is loaded here.
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).get("roadoldid").equals(roadoldid))
                clickService(i);
        }
        // With no road given, the screen falls back to a nearby search once a location arrives.
        if (roadoldid == null)
            openLocation(true);
    }

    private void setRoadAdapter() {
        allRoads = new RoadOldDAL(this).Select();
        // The first row is built by hand so that position 0 always means "nearby" in clickService.
        Map<String, String> road = new HashMap<String, String>();
        road.put("roadoldid", "0");
        road.put("name", "附近服务区");
        list.add(road);
        for (int i = 0; i < allRoads.size(); i++) {
            RoadOldMDL model = allRoads.get(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("roadoldid", model.getRoadOldId() + "");
            map.put("name", model.getShortName());
            map.put("type", PoiTypeEnum.全部服务区.getCode());
            list.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    private void clickService(int i) {
        Map<String, String> map = list.get(i);
        String roadoldid = map.get("roadoldid");
        String name = map.get("name");
        btnServiceName.setText(name);
        lvList.setVisibility(View.GONE);
        // Position 0 searches by coordinates; every other position searches by that row's road id.
        if (i == 0) {
            if (mLocation != null) {
                new loadServiceListTask().execute(mLocation.getLatitude() + "",
                        mLocation.getLongitude() + "", "", "");
            } else {
                showShortToast("定位中");
                // No fix yet, so location is requested; afterLocation then runs the nearby query.
                openLocation(true);
            }
        } else {
            new loadServiceListTask().execute("", "", roadoldid, "");
        }
    }

    class loadServiceListTask extends
            AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            ServiceWS webService = new ServiceWS();
            // Parameter order is latitude, longitude, road id, name; callers leave unused slots as
            // "".
            return webService.GetService(params[0], params[1], params[2],
                    params[3]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The spinner is hidden on both success and failure, matching onPreExecute showing it.
            ivLoading.setVisibility(View.GONE);
            if (JsonUtil.GetJsonStatu(result)) {
                try {
                    JSONArray arr = result.getJSONArray("data");
                    // Cleared only after a successful status, so a failed request keeps the
                    // previous list on screen.
                    dataList.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("poiid",
                                JsonUtil.GetString(object, "poiid"));
                        // coor_x holds longitude and coor_y holds latitude.
                        map.put("coor_x",
                                JsonUtil.GetString(object, "longitude"));
                        map.put("coor_y",
                                JsonUtil.GetString(object, "latitude"));
                        map.put("name",
                                JsonUtil.GetString(object, "name"));
                        map.put("shortname",
                                JsonUtil.GetString(object, "shortname"));
                        map.put("type", PoiTypeEnum.全部服务区.getCode());
                        double poilat = ObjectHelper.Convert2Double(JsonUtil
                                .GetString(object, "latitude"));
                        double poilng = ObjectHelper.Convert2Double(JsonUtil
                                .GetString(object, "longitude"));
                        String distance = "";
                        // Distance is computed only when both coordinates are positive and a fix
                        // exists; otherwise it stays "".
                        if (poilat > 0 && poilng > 0 && mLocation != null) {
                            LatLng p1 = new LatLng(poilat, poilng);
                            LatLng p2 = new LatLng(mLocation
                                    .getLatitude(), mLocation
                                    .getLongitude());
                            float d = AMapUtils.calculateLineDistance(p1, p2);
                            // Metres converted to kilometres, e.g. 12345 m gives 12.345 before
                            // NumberUtil.round to two decimals.
                            distance = NumberUtil.round(d / 1000.0f, 2) + "";
                        }
                        map.put("distance", distance);
                        map.put("picurl",
                                JsonUtil.GetString(object, "picurl"));
                        dataList.add(map);
                    }
                    sAdapter.notifyDataSetChanged();
                    // Shows the results and hides the road picker, even when the array is empty.
                    lvService.setVisibility(View.VISIBLE);
                    lvList.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else {
                // On failure the server's "msg" text is shown instead of changing either list.
                showLongToast(JsonUtil.GetString(result, "msg"));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ivLoading.setVisibility(View.VISIBLE);
        }

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // Both lists use this listener, so the source view's id decides the action; arg2 is
            // the row position.
            if (arg0.getId() == R.id.lvList) {
                clickService(arg2);
            } else if (arg0.getId() == R.id.lvService) {
                Bundle bundle = new Bundle();
                // The detail screen receives only the poiid of the tapped row.
                bundle.putString("poiid", dataList.get(arg2).get("poiid"));
                openActivity(ServiceAreaTabActivity.class, bundle);
            }
        }
    };

    @Override
    protected void afterLocation(AMapLocation aMapLocation) {
        // Acts only on the first non-null fix, so one automatic nearby search runs per activity
        // instance.
        if (mLocation == null && aMapLocation != null) {
            mLocation = aMapLocation;
            new loadServiceListTask().execute(mLocation.getLatitude() + "",
                    mLocation.getLongitude() + "", "", "");
        }
    }
}
