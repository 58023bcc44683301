/*
 * Shows a toll-road map in a WebView built from a local HTML page, lets the user pick an entry and
 * an exit toll station, and fetches the toll for each vehicle class for the chosen pair. Taps on
 * the map reach Java through the JSObject bridge, which posts the station id to mHandler so the
 * popup is built on the main thread. setStart and setEnd store poiId, resolve the station code
 * from the local database, mark the station in the page by JavaScript, and call getRoute, which
 * runs getRouteTask only when both ends are known. When the page or its image is missing locally,
 * downLoadHTMLTask fetches and unzips them before loading. A location fix, or ids left in
 * GlobalData by the select screen and read in onResume, feed poiId as well.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.FileVersionMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.gzgst.webservice.PriceWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.FileUtils;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收费路线图
public class NewTrafficPriceMapActivity extends BaseActivity {
	TextView tvName, tvRoad, tvInfo, tvSearch, tvMenuTittle;
	TextView tvMiles;
	/**
	 * Each type label pairs with the price label of the same suffix; loadResult fills these pairs
	 * in order from the first nine rows of a price reply.
	 */
	TextView tvType1, tvType2, tvType3, tvType4,tvType11, tvType12, tvType13, tvType14,tvType15;
	TextView tvPrice1, tvPrice2, tvPrice3, tvPrice4,tvPrice11, tvPrice12, tvPrice13, tvPrice14, tvPrice15;
	Button btnStart, btnEnd, btnLeft, btnDetail, btnToMap, btnzup,
	btnzdown, btnLocation;
	WebView webView;
	LinearLayout llSelect;

	LinearLayout llPrices;
	ImageView imgOpen, ivPopClose;
	View viewDetail, servicedetail,viewSelect;

	/**
	 * Gates afterLocation so that only one fix triggers a nearby search; it is cleared on that fix
	 * and set again by the location button.
	 */
	boolean isLocation = true;

	AMapLocation mLocation = null;

	/**
	 * Station codes sent to the price service, not poi ids; empty until a station is chosen, and
	 * getRoute returns early while either one is empty.
	 */
	String startCode = "";
	String endCode = "";
	/**
	 * Passed as the third argument to getPriceByPOIID; nothing here assigns it, so it stays empty.
	 */
	String typeCode = "";
	/**
	 * typeNo and carTypes1 are parallel: the position of a reply's vehtype code in typeNo picks
	 * the label, e.g. "12" is at index 6, which gives "二类". Codes 1–4 and 11–14 share the labels
	 * one to four, so a label alone does not tell the two groups apart.
	 */
	String[] typeNo = { "", "1", "2", "3", "4", "11", "12", "13", "14", "15" };
	String[] carTypes1 = { "全部", "一类", "二类", "三类", "四类", "一类", "二类","三类", "四类", "五类" };
	/**
	 * Copy of typeNo built in init so that indexOf can be used on the reply codes.
	 */
	List<String> typeNo1 = new ArrayList<String>();

	int index = 0;
	int roadIndex = 0;

	boolean isStartPoi = true;
	
	/**
	 * Downloads and the unzip target use this folder, while initWebView reads MainActivity.path
	 * directly.
	 */
	String path = MainActivity.path;

	/**
	 * Only message 1 is handled; it carries a station id from the JavaScript bridge so that the
	 * popup views are changed on the thread that owns this Handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				poiId = msg.obj.toString();
				openPopMenu();
				break;
			}
		}
	};

	/**
	 * poiId is the station last tapped, found nearby or passed back from the select screen;
	 * setStart and setEnd read it, so it must be set before either is called.
	 */
	String poiId, htmlPath;
	/**
	 * Poi ids of the chosen ends; choosing the same station for both ends empties the other one.
	 */
	String startPoi, endPoi;

	/**
	 * Rows of the last price reply, cleared and refilled by getRouteTask.
	 */
	List<HashMap<String, String>> list;
	List<RoadOldMDL> roadMDLs;
	List<RoadPoiMDL> stationMDLs;

	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnStart) {
				setStart();
				llSelect.setVisibility(View.GONE);
			} else if (v.getId() == R.id.btnEnd) {
				setEnd();
				llSelect.setVisibility(View.GONE);
			} else if (v.getId() == R.id.btnLocation) {
				// Restarts location and re-arms isLocation so the next fix runs a nearby search.
				openLocation(true);
				isLocation = true;
			} else if (v.getId() == R.id.ivPopClose) {
				// Toggles the selection panel rather than only closing it.
				if (llSelect.getVisibility() == View.VISIBLE)
					llSelect.setVisibility(View.GONE);
				else
					llSelect.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.imgOpen) {
				if (llPrices.getVisibility() == View.VISIBLE) {
					llPrices.setVisibility(View.GONE);
					imgOpen.setImageResource(R.drawable.img_price_arr1);
				} else {
					llPrices.setVisibility(View.VISIBLE);
					imgOpen.setImageResource(R.drawable.img_price_arr);
				}
			} else if (v.getId() == R.id.tvSearch) {
				// Clears pending ids before opening the select screen, so onResume acts only on
				// what that screen sets.
				GlobalData.Price_EndPoiid = "";
				GlobalData.Price_StartPoiid = "";
				openActivity(TrafficPriceSelectStartEndActivity.class);
			} else if (v.getId() == R.id.btnLeft) {
				finish();
			} else if (v.getId() == R.id.btnzup) {
				webView.zoomIn();
			} else if (v.getId() == R.id.btnzdown) {
				webView.zoomOut();
			} else if (v.getId() == R.id.tvInfo) {
				// Builds a string map of the station's fields and passes it to MapPoiActivity in a
				// Bundle under "object"; nothing happens when poiId has no row. "shortname" gets
				// the full name and "distance" stays empty.
				RoadPoiDAL roadPoiDal = new RoadPoiDAL(
						NewTrafficPriceMapActivity.this);
				RoadPoiMDL roadPoiMDL = roadPoiDal
						.Select(ObjectHelper.Convert2Int(poiId));
				if (roadPoiMDL != null) {
					RoadOldMDL roadMDL = new RoadOldDAL(
							NewTrafficPriceMapActivity.this).Select(roadPoiMDL
							.getRoadOldId());
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("poiid", new StringBuilder().append(
							roadPoiMDL.getPoiId()).toString());
					hash.put("coor_x", roadPoiMDL.getCoor_x());
					hash.put("coor_y", roadPoiMDL.getCoor_y());
					hash.put("name", roadPoiMDL.getName());
					hash.put("shortname", roadPoiMDL.getName());
					hash.put("distance", "");
					hash.put("exit", "出口车道数："+roadPoiMDL.getExportlanes()+
						"    出口ETC车道数："+roadPoiMDL.getExportetclanes());
					hash.put("entrance", "入口车道数："+roadPoiMDL.getEntralanes()+
							"    入口ETC车道数："+roadPoiMDL.getEntraetclanes());
					// The road's new code followed by its short name, or empty when the road row
					// is missing.
					hash.put("address", roadMDL == null ? "" : new StringBuilder().append(roadMDL.getNewCode()).append(roadMDL.getShortName()).toString());
					hash.put("stack", CommonMethod.Convert2Miles(roadPoiMDL.getMiles()));
					hash.put("type", PoiTypeEnum.收费站.getCode());
					Bundle bundle = new Bundle();
					bundle.putSerializable("object", hash);
					openActivity(MapPoiActivity.class, bundle);
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_trafficpricemap);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Start is handled before end, and each id is nulled once used so a later resume does not
		// apply it again; when both are set, poiId ends up holding the end id.
		if(!TextUtils.isEmpty(GlobalData.Price_StartPoiid)){
			poiId = GlobalData.Price_StartPoiid;
			GlobalData.Price_StartPoiid = null;
			setStart();
		}
		if (!TextUtils.isEmpty(GlobalData.Price_EndPoiid)) {
			poiId = GlobalData.Price_EndPoiid;
			GlobalData.Price_EndPoiid = null;
			setEnd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ids so a later instance does not pick them up.
		GlobalData.Price_StartPoiid = null;
		GlobalData.Price_EndPoiid = null;
	}

	private void init() {

		tvType1 = (TextView) findViewById(R.id.tvType1);
		tvPrice1 = (TextView) findViewById(R.id.tvPrice1);
		tvType2 = (TextView) findViewById(R.id.tvType2);
		tvPrice2 = (TextView) findViewById(R.id.tvPrice2);
		tvType3 = (TextView) findViewById(R.id.tvType3);
		tvPrice3 = (TextView) findViewById(R.id.tvPrice3);
		tvType4 = (TextView) findViewById(R.id.tvType4);
		tvPrice4 = (TextView) findViewById(R.id.tvPrice4);
		tvType11 = (TextView) findViewById(R.id.tvType11);
		tvPrice11 = (TextView) findViewById(R.id.tvPrice11);
		tvType12 = (TextView) findViewById(R.id.tvType12);
		tvPrice12 = (TextView) findViewById(R.id.tvPrice12);
		tvType13 = (TextView) findViewById(R.id.tvType13);
		tvPrice13 = (TextView) findViewById(R.id.tvPrice13);
		tvType14 = (TextView) findViewById(R.id.tvType14);
		tvPrice14 = (TextView) findViewById(R.id.tvPrice14);
		tvType15 = (TextView) findViewById(R.id.tvType15);
		tvPrice15 = (TextView) findViewById(R.id.tvPrice15);

		webView = (WebView) findViewById(R.id.webView);
        llPrices = (LinearLayout) findViewById(R.id.llPrices);
		imgOpen = (ImageView) findViewById(R.id.imgOpen);

		viewDetail = findViewById(R.id.viewDetail);

		tvSearch = (TextView) findViewById(R.id.tvSearch);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLocation = (Button) findViewById(R.id.btnLocation);

		btnzup = (Button) findViewById(R.id.btnzup);
		btnzdown = (Button) findViewById(R.id.btnzdown);
		llSelect = (LinearLayout) findViewById(R.id.llSelect);
		viewSelect = findViewById(R.id.viewSelect);

		webView.getSettings().setDisplayZoomControls(false);

		list = new ArrayList<HashMap<String, String>>();

		// Fills typeNo1 in the same order as typeNo, so indexes match carTypes1.
		for (int i = 0; i < typeNo.length; i++) {
			typeNo1.add(typeNo[i]);
		}

		imgOpen.setOnClickListener(clickListener);
		tvSearch.setOnClickListener(clickListener);
		btnLeft.setOnClickListener(clickListener);
		btnzdown.setOnClickListener(clickListener);
		btnzup.setOnClickListener(clickListener);
		btnLocation.setOnClickListener(clickListener);

		// Returning true consumes every touch on the detail panel.
		viewDetail.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		initWebView();
		initPopView();
	}

	/**
	 * JavaScript must be on for both the bridge and the javascript: calls, and the bridge is
	 * registered as "index" before any page loads so the page can call index.showMenu.
	 */
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(50);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.addJavascriptInterface(new JSObject(), "index");
		
		// The page is loaded from disk only when both the image and index.html exist; otherwise
		// the zip is downloaded first.
		final String imgPath = MainActivity.path+"/pic_02.png";
		
		htmlPath = new StringBuilder().append(MainActivity.path+"/index.html").toString();
		if(FileUtils.fileIsExists(imgPath)&&FileUtils.fileIsExists(htmlPath)){
			webView.loadUrl("file:///" + htmlPath);
		}else{
			new downLoadHTMLTask().execute("");
		}
		
		// onPageFinished runs on every finished load, including the reload after a download.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				int width = DensityHelper.getScreenWidth(NewTrafficPriceMapActivity.this);
				int height = DensityHelper.getScreenHeight(NewTrafficPriceMapActivity.this);
				// Scrolls by one screen width across and a third of the height down, e.g.
				// 1080×1920 gives (1080, 640).
				webView.scrollTo(width,height/3);
				// Hands the local image path to the page's loadImage function.
				webView.loadUrl("javascript:loadImage('"+imgPath+"')");
			}
		});
		
	}

	private void initPopView() {
		btnStart = (Button) findViewById(R.id.btnStart);
		btnEnd = (Button) findViewById(R.id.btnEnd);
		tvName = (TextView) findViewById(R.id.tvName);
		tvRoad = (TextView) findViewById(R.id.tvRoad);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		ivPopClose = (ImageView) findViewById(R.id.ivPopClose);

		btnStart.setOnClickListener(clickListener);
		btnEnd.setOnClickListener(clickListener);
		tvInfo.setOnClickListener(clickListener);
		ivPopClose.setOnClickListener(clickListener);
	}

	/**
	 * Shows the station name and its road in the selection panel and hides the prices; an unknown
	 * id clears both labels and hides both panels. The touch listeners, which consume all touches,
	 * are attached again on each call.
	 */
	private void openPopMenu() {
		RoadPoiDAL roadPoiDal = new RoadPoiDAL(this);
		RoadPoiMDL roadPoiMDL = roadPoiDal.Select(ObjectHelper
				.Convert2Int(poiId));
		if (roadPoiMDL != null) {
			tvName.setText(roadPoiMDL.getName());
			RoadOldMDL roadMDL = new RoadOldDAL(this).Select(roadPoiMDL
					.getRoadOldId());
			if (roadMDL != null)
				tvRoad.setText(new StringBuilder().append(roadMDL.getNewCode())
						.append(roadMDL.getShortName()).toString());
			else
				tvRoad.setText("");

			llSelect.setVisibility(View.VISIBLE);
			llPrices.setVisibility(View.GONE);
		}else{
			tvName.setText("");
			tvRoad.setText("");
			
			llSelect.setVisibility(View.GONE);
			llPrices.setVisibility(View.GONE);
		}
		llPrices.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		llSelect.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * When the station row is missing, startCode keeps its earlier value. Picking the current end
	 * as start empties only endPoi, not endCode, and clears the page menu, so getRoute's lookup of
	 * the empty endPoi decides whether a query runs.
	 */
	private void setStart() {

		startPoi = poiId;

		RoadPoiDAL roadPoiDal = new RoadPoiDAL(this);
		RoadPoiMDL roadPoiMDL = roadPoiDal.Select(ObjectHelper
				.Convert2Int(poiId));
		if (roadPoiMDL != null) {
			startCode = roadPoiMDL.getStationCode();
			webView.loadUrl("javascript:setFromStation('"
					+ ObjectHelper.Convert2Int(startPoi) + "')");
		}
		if (!TextUtils.isEmpty(startPoi)&&startPoi.equalsIgnoreCase(endPoi)) {
			endPoi = "";
			webView.loadUrl("javascript:clearMenu()");
		}
		getRoute();
	}

	/**
	 * Mirrors setStart for the exit: stores endCode, calls setToStation, and empties startPoi when
	 * the same station was already the start.
	 */
	private void setEnd() {
		endPoi = poiId;

		RoadPoiDAL roadPoiDal = new RoadPoiDAL(this);
		RoadPoiMDL roadPoiMDL = roadPoiDal.Select(ObjectHelper
				.Convert2Int(poiId));

		if (roadPoiMDL != null) {
			endCode = roadPoiMDL.getStationCode();
			webView.loadUrl("javascript:setToStation('"
					+ ObjectHelper.Convert2Int(endPoi) + "')");
		}
		if (!TextUtils.isEmpty(endPoi)&&endPoi.equalsIgnoreCase(startPoi)) {
			startPoi = "";
			webView.loadUrl("javascript:clearMenu()");
		}

		getRoute();

	}

	/**
	 * A query runs only when both codes are non-empty and both poi ids resolve to rows; the search
	 * box then shows "start/end" names.
	 */
	private void getRoute() {

		if (startCode != null && endCode != null) {
			if (startCode.equals("") || endCode.equals("")) {
				return;
			}
			RoadPoiDAL roadPoiDal = new RoadPoiDAL(this);
			RoadPoiMDL start = roadPoiDal.Select(ObjectHelper
					.Convert2Int(startPoi));
			RoadPoiMDL end = roadPoiDal
					.Select(ObjectHelper.Convert2Int(endPoi));
			if (start == null || end == null) {
				return;
			}
			tvSearch.setText(new StringBuilder().append(start.getName())
					.append("/").append(end.getName()).toString());
			new getRouteTask().execute(startCode, endCode, typeCode);
		}
	}

	/**
	 * An empty or null list changes nothing. Otherwise all eighteen labels are cleared and pairs
	 * are filled from rows 0 to 8; with fewer rows, list.get throws at the first missing one and
	 * the catch leaves the earlier pairs filled, e.g. four rows fill only the first four pairs.
	 */
	private void loadResult(List<HashMap<String, String>> list) {
		if (list == null || list.size() <= 0) {

		} else {

			TextView[] fields = { tvType1, tvPrice1, tvType2, tvPrice2, tvType3, tvPrice3, tvType4, tvPrice4,
					tvType11, tvPrice11, tvType12, tvPrice12, tvType13, tvPrice13, tvType14, tvPrice14, tvType15, tvPrice15 };
			for (TextView field : fields) {
				field.setText("");
			}
			try {
				// Panels are shown before filling so they stay visible even when filling stops
				// early.
				viewDetail.setVisibility(View.VISIBLE);
				llPrices.setVisibility(View.VISIBLE);
				tvType1.setText(list.get(0).get("vehtype"));
				tvPrice1.setText("￥" + list.get(0).get("price"));
				tvType2.setText(list.get(1).get("vehtype"));
				tvPrice2.setText("￥" + list.get(1).get("price"));
				tvType3.setText(list.get(2).get("vehtype"));
				tvPrice3.setText("￥" + list.get(2).get("price"));
				tvType4.setText(list.get(3).get("vehtype"));
				tvPrice4.setText("￥" + list.get(3).get("price"));
				tvType11.setText(list.get(4).get("vehtype"));
				tvPrice11.setText("￥" + list.get(4).get("price"));
				tvType12.setText(list.get(5).get("vehtype"));
				tvPrice12.setText("￥" + list.get(5).get("price"));
				tvType13.setText(list.get(6).get("vehtype"));
				tvPrice13.setText("￥" + list.get(6).get("price"));
				tvType14.setText(list.get(7).get("vehtype"));
				tvPrice14.setText("￥" + list.get(7).get("price"));
				
				tvType15.setText(list.get(8).get("vehtype"));
				tvPrice15.setText("￥" + list.get(8).get("price"));
				
			} catch (Exception e) {

			}
		}

	}

	/**
	 * JavascriptInterface methods are called on a WebView background thread, which is why showMenu
	 * posts to mHandler instead of touching views.
	 */
	class JSObject {
		@JavascriptInterface
		public void showMenu(String sid) {
			Message message = new Message();
			Log.e("id:", sid);
			message.what = 1;
			message.obj = sid;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Parameters are entry code, exit code and type code in that order; any exception yields null,
	 * which onPostExecute reports as a network error.
	 */
	private class getRouteTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			try {
				String instationid = params[0];
				String outstationid = params[1];
				String typecode = params[2];
				obj = new PriceWS().getPriceByPOIID(
						instationid, outstationid, typecode);
			} catch (Exception e) {

			}
			return obj;
		}

		/**
		 * With a success status the list is rebuilt from "data", and unknown vehtype codes get an
		 * empty label. A JSONException part way leaves the list partly filled and the panel
		 * unchanged; a failure status shows the reply's msg and hides the detail panel.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了");
				viewDetail.setVisibility(View.GONE);
			} else {
				if(JsonUtil.GetJsonStatu(result)){
					try {
						list.clear();
						JSONArray array = result.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObj = (JSONObject) array.opt(i);
							HashMap<String, String> item = new HashMap<String, String>();
							// A null element still adds an empty map, so list positions follow
							// array positions.
							if (itemObj != null) {
								int index = typeNo1.indexOf(itemObj
										.getString("vehtype"));
								item.put("vehtype", index >= 0 ? carTypes1[index] : "");
								item.put("price", itemObj.getString("price"));
								item.put("priceyh",
										itemObj.getString("priceyh"));
								item.put("miles1", itemObj.getString("miles1"));
								item.put("miles2", itemObj.getString("miles2"));
								item.put("miles3", itemObj.getString("miles3"));
							}
							list.add(item);
						}

						if (list.size() > 0) {
							loadResult(list);
						} else {
							viewDetail.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					} else {
						showShortToast(JsonUtil.GetString(result, "msg"));
						viewDetail.setVisibility(View.GONE);
					}

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(NewTrafficPriceMapActivity.this,
					"查询中，请稍候 ……");
		}
	}

	/**
	 * Saves the body of a GET to price.zip under path, replacing any earlier file. Returns true
	 * only for HTTP 200 with the copy finished; any other code or any exception gives false. Only
	 * a 5 s connect timeout is set.
	 */
	private boolean downloadHTML(String url){
		boolean result = true;
		File dir = new File(path);
		try{
			if(!dir.exists()){
				dir.mkdirs();
			}
			File file = new File(path,"price.zip");
			if(file.exists()){
				file.delete();
			}
			// The file is created empty before the request, so a failed request leaves an empty
			// zip behind.
			file.createNewFile();
			URL imgUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)imgUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			try{
				if(connection.getResponseCode()==200){
					InputStream is=connection.getInputStream();
					FileOutputStream fos=null;
					try{
						fos=new FileOutputStream(file);
						byte[]buffer=new byte[1024];
						int len=0;
						while((len=is.read(buffer))!=-1){
							fos.write(buffer, 0, len);
						}
					}finally{
						try{
							is.close();
						}finally{
							if(fos!=null){
								fos.close();
							}
						}
					}
				}else{
					result = false;
				}
			}finally{
				connection.disconnect();
			}
		}catch(Exception e){
			result = false;
			e.printStackTrace();
			Log.e("loadImage", String.valueOf(e.getMessage()));
		}
		return result;
	}

	private class downLoadHTMLTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(NewTrafficPriceMapActivity.this, "");
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			// On false nothing is loaded and no message is shown.
			if(result){
				webView.loadUrl("file:///" + htmlPath);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Finds the entry named "roadpathandroidhtml", whose remark holds the zip URL; the
			// first download that succeeds is unzipped into path and ends the loop. No match, a
			// failed download or any exception in the loop gives false.
			JSONObject result = new FileWS().getFileVersion();
			List<FileVersionMDL> fileVersions = JsonTransfer.fromJson(result, new TypeToken<List<FileVersionMDL>>() {
			}.getType());
			boolean downloaded = false;
			try {
				for (FileVersionMDL fileVersion : fileVersions) {
					if (fileVersion.getFileName().equals("roadpathandroidhtml")) {
						String url = fileVersion.getRemark();
						boolean r = downloadHTML(url);
						if(r){
							FileUtils.Unzip(path+"/price.zip", path+"/");
							downloaded = true;
							break;
						}
					}
				}
				return downloaded;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		if(null != location && isLocation) {
			isLocation = false;
			mLocation = location;
			//查询最近收费站
			new loadNearTask().execute(new StringBuilder().append(location.getLatitude()).toString(),
					new StringBuilder().append(location.getLongitude()).toString());
			// 关闭定位
			disableMyLocation();
		}
	}
	
//查询最近收费站
		class loadNearTask extends AsyncTask<String, String, JSONObject> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogHelper.showProgressDialog(NewTrafficPriceMapActivity.this,
						"搜索最近收费站");
			}
			/**
			 * Parameters arrive as latitude then longitude, but getRoadNearby takes longitude
			 * first.
			 */
			@Override
			protected JSONObject doInBackground(String... params) {
				String lat = params[0];
				String lon = params[1];
				LineWS lineWS = new LineWS();
				JSONObject result =lineWS.getRoadNearby(lon, lat);
				return result;
			}
	
			/**
			 * With a success status, the first entry of data.stationid becomes poiId and opens the
			 * popup; an empty array does nothing, and a failure shows the reply's msg.
			 */
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				DialogHelper.closeProgressDialog();
				if(JsonUtil.GetJsonStatu(result)){
					JSONObject datas = JsonUtil.GetJsonObject(result, "data");
					JSONArray stationArr = JsonUtil.GetArr(datas, "stationid");
					if(null != stationArr && stationArr.length() > 0){
						JSONObject stationObj = stationArr.optJSONObject(0);
						poiId = JsonUtil.GetString(stationObj, "stationid");
						openPopMenu();
					}
				} else {
					showLongToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}
}
