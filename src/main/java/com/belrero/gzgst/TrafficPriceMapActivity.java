/*
 * Lets the user pick an entry and an exit toll station and then fetches the toll for that pair and
 * a vehicle class from a web service. Stations come either from road and station lists read from
 * local database tables, or from taps on an HTML map in a WebView whose files live under
 * MainActivity.path. Both routes store the chosen station in poiId and then call setStart or
 * setEnd, which fill the text fields, mark the map through JavaScript and call getRoute. getRoute
 * starts a query only once both station codes are non-empty, and a successful reply is passed as a
 * list of maps to TrafficMapDetailActivity.
 */
package com.belrero.gzgst;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.adapter.NameSelectAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.FileVersionMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.gzgst.webservice.PriceWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.FileUtils;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPriceMapActivity extends BaseActivity{
	
	WebView webView;
	ListView lvRoad,lvStation;
	List<RoadOldMDL> roadMDLs;
	List<RoadPoiMDL> stationMDLs;
	String poiId;
	
	List<HashMap<String, String>> roads;
	List<HashMap<String, String>> stations;
	
	NameSelectAdapter roadAdapter,stationAdapter;
	List<HashMap<String, String>> list;

	Button btnToMap,btnDetail,btnStart,btnEnd;
	ImageView imgOpen;
	TextView tvType,tvChange,tvRoadName,tvName,tvTips;
	EditText etPriceFromCity,etPriceToCity;
	LinearLayout llStation;
	RelativeLayout rlSelect;
	String startPoi,endPoi,htmlPath;
	String startCode = "";
	String endCode = "";
	String typeCode = "";
	/**
	 * carTypes, typeNo and carTypes1 are parallel arrays: position i in each describes the same
	 * vehicle class, and position 0 pairs the first label with an empty type code. Keep all three
	 * the same length and order.
	 */
	String[] carTypes = {"全部","一类客车：7座以下(含7座)","二类客车：8-19座(8-10座优惠)","三类客车：20-39座","四类客车：40座以上(含40座)"
			,"一类货车：≤2吨","二类货车：2~5吨(含5吨)","三类货车：5~10吨(含10吨)","四类货车：10~15吨(含15吨)","五类货车：15吨以上"};
	String[] typeNo = {"","1","2","3","4","11","12","13","14","15"};
	String[] carTypes1 = {"全部","一类客车","二类客车","三类客车","四类客车","一类货车","二类货车","三类货车","四类货车","五类货车"};
	/**
	 * Holds the same codes as typeNo so that a reply's vehtype string can be turned back into an
	 * array position with indexOf.
	 */
	List<String> typeNo1 = new ArrayList<String>();
	
	/**
	 * Position of the chosen car type, used as the checked row when the type dialog opens again.
	 */
	int index = 0;
	int roadIndex = 0;
	/**
	 * Records which text field opened the selector, so a later station tap goes to setStart or
	 * setEnd.
	 */
	boolean isStartPoi = true;
	String path = MainActivity.path;
	Dialog dialog;
	View servicedetail;
	AlertDialog.Builder carTypeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setBaseContentLayout(R.layout.activity_trafficpricemap);
		init();
	}

	private void init() {
		this.setTitle("路费查询");
		
		etPriceFromCity = (EditText) findViewById(R.id.etPriceFromCity);
		etPriceToCity = (EditText) findViewById(R.id.etPriceToCity);
		lvRoad = (ListView) findViewById(R.id.lvRoad);
		lvStation = (ListView) findViewById(R.id.lvStation);
		tvType = (TextView) findViewById(R.id.tvType);
		tvChange = (TextView) findViewById(R.id.tvChange);
		tvRoadName = (TextView) findViewById(R.id.tvRoadName);
		llStation = (LinearLayout) findViewById(R.id.llStation);
		imgOpen = (ImageView) findViewById(R.id.imgOpen);
		rlSelect = (RelativeLayout) findViewById(R.id.rlSelect);
		webView = (WebView) findViewById(R.id.webView);
		View view = LayoutInflater.from(this).inflate(R.layout.view_tips, null, false);
		tvTips = (TextView) view.findViewById(R.id.tvTips);
		list  = new ArrayList<HashMap<String,String>>();
		
		carTypeDialog = new AlertDialog.Builder(this,R.style.singlechoice);
		carTypeDialog.setTitle("选择车型");
		
		for(int i=0;i<typeNo.length;i++){
			typeNo1.add(typeNo[i]);
		}
		roads = new ArrayList<HashMap<String,String>>();
		stations = new ArrayList<HashMap<String,String>>();
		
		roadAdapter = new NameSelectAdapter(this, roads);
		lvRoad.setAdapter(roadAdapter);
		stationAdapter = new NameSelectAdapter(this, stations);
		lvStation.setAdapter(stationAdapter);
		
		
		
		imgOpen.setOnClickListener(clickListener);
		tvRoadName.setOnClickListener(clickListener);
		tvType.setOnClickListener(clickListener);
		etPriceFromCity.setOnClickListener(clickListener);
		etPriceToCity.setOnClickListener(clickListener);
		
		// Remembers the tapped row so that the next openSelect passes it to loadRoads, which marks
		// that row with the select flag.
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				HashMap<String, String> map = roads.get(position);
				String roadoldid = map.get("roadoldid");
				loadStations(roadoldid);
				roadIndex = position;
				tvRoadName.setText(map.get("name"));
				
			}
		});
		
		// poiId must be set before setStart or setEnd, because they read poiId and not this row.
		// The station code taken from the row is replaced by the database record's code when that
		// record is found.
		lvStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				HashMap<String, String> map = stations.get(position);
				poiId = map.get("poiid");
				if(isStartPoi){
					startCode = map.get("stationcode");
					setStart();
				}else{
					endCode = map.get("stationcode");
					setEnd();
				}
				closeSelect();
			}
		});
		
		initWebView();

		initPopView();
	}

	private void initWebView(){
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		// Starts the page at 50 percent zoom; the wide viewport and overview mode settings let it
		// show at page width.
		webView.setInitialScale(50);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Exposes JSObject to page script under the name index, so the map can call index.showMenu
		// with a station id.
		webView.addJavascriptInterface(new JSObject(), "index");
		String imgPath = MainActivity.path+"/bg.png";
		htmlPath = MainActivity.path+"/index.html";
		
		// The page needs both the HTML file and bg.png. If either is missing, the download task
		// loads the page only on success, so on failure the WebView stays blank.
		if(FileUtils.fileIsExists(imgPath) && FileUtils.fileIsExists(htmlPath)){
			webView.loadUrl("file:///"+htmlPath);
		}else{
			new downLoadHTMLTask().execute("");
		}
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				int width = DensityHelper.getScreenWidth(TrafficPriceMapActivity.this);
				int height = DensityHelper.getScreenHeight(TrafficPriceMapActivity.this);
				// Scrolls to x equal to the screen width and y equal to a third of its height; for
				// example, a 1080 by 1920 screen scrolls to (1080, 640).
				webView.scrollTo(width, height/3);
				webView.loadUrl("javascript:loadImage('"+imgPath+"')");
			}
			
		});
	}
	
	/**
	 * Builds the start and end dialog shown when a map station is tapped. Its buttons reuse
	 * clickListener and act on the current poiId.
	 */
	private void initPopView() {
		View popView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_price_startend, null);
		dialog = new Dialog(this,R.style.baseCustomDialog);
		
		btnStart = (Button) popView.findViewById(R.id.btnStart);
		btnEnd = (Button) popView.findViewById(R.id.btnEnd);
		tvName = (TextView) popView.findViewById(R.id.tvName);
		
		btnStart.setOnClickListener(clickListener);
		btnEnd.setOnClickListener(clickListener);
		
		dialog.setCanceledOnTouchOutside(true);
		 WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
		 lp.width = DensityHelper.getScreenWidth(this);
		dialog.setContentView(popView, lp);
	}

	/**
	 * A single listener serves all of these views and branches on view id. The from and to fields
	 * set isStartPoi before they open the selector.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.imgOpen){
				closeSelect();
			}else if(view.getId() == R.id.tvRoadName){
				// Hides the station list so that the road list is shown again.
				llStation.setVisibility(View.GONE);
			}else if(view.getId() == R.id.tvType){
				showSelectType();
			}else if(view.getId() == R.id.etPriceFromCity){
				isStartPoi = true;
				openSelect();
			}else if(view.getId() == R.id.etPriceToCity){
				isStartPoi = false;
				openSelect();
			}else if(view.getId() == R.id.btnStart){
				setStart();
			}else if(view.getId() == R.id.btnEnd){
				setEnd();
			}
			
		}

	};

	private void openPopMenu() {
		RoadPoiDAL roadPoiDAL = new RoadPoiDAL(this);
		// Sets the dialog title to the station's name, or to an empty string when poiId matches no
		// record.
		RoadPoiMDL roadPoi = roadPoiDAL.Select(ObjectHelper.Convert2Int(poiId));
		if(roadPoi!=null){
			tvName.setText(roadPoi.getName());
		}else{
			tvName.setText("");
		}
		
		dialog.show();
	}
	
	//加载路线
	private void loadRoads(int index){
		// The first call fills roads from the database and marks no row. Later calls clear every
		// select flag and then set it to "1" only on the row at index.
		if(roads == null || roads.size() == 0){
			RoadOldDAL roadOldDAL = new RoadOldDAL(this);
			roadMDLs = roadOldDAL.Select();
			HashMap<String, String> map;
			for (RoadOldMDL road : roadMDLs) {
				map = new HashMap<String, String>();
				// The row label joins the new code and the short name with no separator.
				map.put("name", road.getNewCode()+road.getShortName());
				map.put("roadoldid", road.getRoadOldId()+"");
				map.put("select", "");
				roads.add(map);
			}
			
		}else{
			for (HashMap<String, String> road : roads) {
				road.put("select", "");
			}
			roads.get(index).put("select", "1");
		}
		
		roadAdapter.notifyDataSetChanged();
	}
	
	//加载对应路线下的收费站
	private void loadStations(String roadoldid){
		if(llStation.getVisibility() != View.VISIBLE){
			llStation.setVisibility(View.VISIBLE);
		}
		
		RoadPoiDAL roadPoiDAL = new RoadPoiDAL(this);
		// Fetches only POIs of the toll station type on the given road.
		stationMDLs = roadPoiDAL.SelectPois(PoiTypeEnum.收费站.getCode(),roadoldid);
		
		// Clearing the list first means it shows only this road's stations; a null or empty query
		// result leaves it empty.
		stations.clear();
		
		if(stationMDLs!=null && stationMDLs.size()>0){
			HashMap<String, String> map;
			for (RoadPoiMDL station : stationMDLs) {
				map = new HashMap<String, String>();
				map.put("name",station.getName());
				map.put("roadoldid",station.getRoadOldId()+"");
				map.put("select", "");
				map.put("stationcode",station.getStationCode());
				map.put("poiid", station.getPoiId()+"");
				stations.add(map);
			}
		}
		
		stationAdapter.notifyDataSetChanged();
	}
	
	private void showSelectType(){
		// The items are set again on each call with the current index, so the dialog opens with
		// the last choice checked. A new choice reruns getRoute, which refreshes the price if both
		// stations are already set.
		carTypeDialog.setSingleChoiceItems(carTypes, index, new DialogInterface.OnClickListener() {
			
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
	
	private void closeSelect(){
		if(rlSelect.getVisibility() == View.VISIBLE){
			rlSelect.setVisibility(View.GONE);
		}
	}
	
	private void openSelect(){
		if(rlSelect.getVisibility() != View.VISIBLE){
			rlSelect.setVisibility(View.VISIBLE);
		}
		
		loadRoads(roadIndex);
	}
	
	
	
	
	/**
	 * Takes poiId as the start station and marks it on the map when a record is found. If it
	 * equals the end station, the end is cleared, so start and end can never be the same station;
	 * equalsIgnoreCase returns false while endPoi is still null.
	 */
	private void setStart(){
		startPoi = poiId;
		RoadPoiDAL roadPoiDAL=new RoadPoiDAL(this);
		RoadPoiMDL roadPoiMDL = roadPoiDAL.Select(ObjectHelper.Convert2Int(poiId));
		if(roadPoiMDL!=null){
			startCode = roadPoiMDL.getStationCode();
			etPriceFromCity.setText(roadPoiMDL.getName());
			webView.loadUrl("javascript:setFromStation('"+ObjectHelper.Convert2Int(startPoi)+"')");
		}
		if(!TextUtils.isEmpty(startPoi)&&startPoi.equalsIgnoreCase(endPoi)){
			endPoi="";
			endCode = "";
			etPriceToCity.setText("");
			webView.loadUrl("javascript:clearMenu()");
		}
		getRoute();
	}
	
	
	/**
	 * Mirrors setStart for the exit station; choosing the current start station as the end clears
	 * the start.
	 */
	private void setEnd(){
		endPoi = poiId;
		RoadPoiDAL roadPoiDAL=new RoadPoiDAL(this);
		RoadPoiMDL roadPoiMDL = roadPoiDAL.Select(ObjectHelper.Convert2Int(poiId));
		if(roadPoiMDL!=null){
			endCode = roadPoiMDL.getStationCode();
			etPriceToCity.setText(roadPoiMDL.getName());
			webView.loadUrl("javascript:setToStation('"+ObjectHelper.Convert2Int(endPoi)+"')");
		}
		if(!TextUtils.isEmpty(endPoi)&&endPoi.equalsIgnoreCase(startPoi)){
			startPoi="";
			startCode = "";
			etPriceFromCity.setText("");
			webView.loadUrl("javascript:clearMenu()");
		}
		getRoute();
	}
	
	
	/**
	 * Created on the UI thread. It carries JavaScript bridge calls, which WebView runs on a
	 * background thread, over to the UI thread before they touch views. A message with what 1
	 * holds a station id.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Overwrites poiId so that the dialog's start and end buttons act on the tapped
				// station.
				poiId = msg.obj.toString();
				openPopMenu();
				break;
			default:
				break;
			}
		}
	};
	
	// Bridge called from the page's JavaScript when a station is tapped
	class JSObject {
		@JavascriptInterface
		public void showMenu(String sid) {
			Message message = new Message();
			Log.e("id:",sid);
			message.what = 1;
			message.obj = sid;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Both station codes must be non-empty. typeCode may be empty, which is the code paired with
	 * the first type in the list.
	 */
	private void getRoute(){
		if(startCode == null || endCode == null){return;}
		if(startCode.equals("") || endCode.equals("")){return;}
		
		new getRouteTask().execute(startCode,endCode,typeCode);
	}
	
	
	private class getRouteTask extends AsyncTask<String, Integer, JSONObject>{
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try{
				String instationid = params[0];
				String outstationid = params[1];
				String typecode = params[2];
				PriceWS ws = new PriceWS();
				object = ws.getPriceByPOIID(instationid, outstationid, typecode);
			}catch(Exception e){
				
			}
			
			return object;
		}
		

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if(result == null){
				showShortToast("网络出错了");
			}else{
				// Each data element becomes one map. Its vehtype code becomes a short label
				// through its position in typeNo1; for example, "12" sits at position 6 and maps
				// to carTypes1[6]. An unknown code gives an empty label.
				if(JsonUtil.GetJsonStatu(result)){
					try {
						JSONArray array = result.getJSONArray("data");
						// list is a field that is reused on each query and handed to the detail
						// screen as a Serializable ArrayList.
						list.clear();
						tvTips.setVisibility(View.VISIBLE);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.opt(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// A null element still adds an empty map, so the list length always
							// equals the array length. A missing key makes getString throw, and
							// the catch below then skips opening the detail screen.
							if (object != null) {
								int index = typeNo1.indexOf(object.getString("vehtype"));
								map.put("vehtype",index >= 0 ? carTypes1[index] : "");
								map.put("price", object.getString("price"));
								map.put("priceyh", object.getString("priceyh"));
								map.put("miles1", object.getString("miles1"));
								map.put("miles2", object.getString("miles2"));
								map.put("miles3", object.getString("miles3"));
							}
							list.add(map);
						}
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("object", (Serializable) list);
						openActivity(TrafficMapDetailActivity.class, bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvTips.setVisibility(View.GONE);
			DialogHelper.showProgressDialog(TrafficPriceMapActivity.this,"查询中，请稍候 ……");
		}
	}
	
	/**
	 * Gets the server's file version list and looks for entries named roadpathandroidhtml, whose
	 * remark holds the zip URL. Each match is downloaded in turn until one succeeds; that zip is
	 * then unpacked into path and the task returns true. Any exception returns false.
	 */
	private class downLoadHTMLTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(TrafficPriceMapActivity.this,"");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			// Loading the page then triggers onPageFinished, which passes the image path to the
			// page.
			if(result){
				webView.loadUrl("file:///"+htmlPath);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			FileWS ws=new FileWS();
			JSONObject jsonObject=ws.getFileVersion();
			List<FileVersionMDL> list= (List) JsonTransfer.fromJson(jsonObject, new TypeToken<List<FileVersionMDL>>() {}.getType());
			Boolean b=false;
			try{
				FileVersionMDL item;
				for(int i=0;i<list.size();i++){
					 item=list.get(i);
					if(item.getFileName().equals("roadpathandroidhtml")){
						String simpleandroidurl=item.getRemark();
						if(downloadHTML(simpleandroidurl)){

							//解压
							FileUtils.Unzip(path+"/price.zip",path+"/");
							b=true;
							break;
						}
					}
				}
			}catch(Exception e){
				b=false;
			}
			return b;
		}
		
	}
	
	/**
	 * Downloads urlStr into path/price.zip, creating the directory if needed and replacing any
	 * older file. Returns true only when the response code is 200 and the whole body has been
	 * copied; other codes and all exceptions return false. The connect timeout is 5000 ms.
	 */
	private boolean downloadHTML(String urlStr) {
		File file = new File(path);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			File dirFile = new File(path,"price.zip");
			if (dirFile.exists()) {
				dirFile.delete();
			}
			// An empty zip file is left behind when the response code is not 200.
			dirFile.createNewFile();
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == 200) {
				// 用于保存HTTP响应流
				is = conn.getInputStream();
				fos = new FileOutputStream(dirFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				// 关闭文件流和HTTP响应流
				is.close();
				fos.close();
				
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("loadImage", String.valueOf(e.getMessage()));
		} finally {
			// Closing again here covers the exception path, where the close calls above never ran.
			try { if (is != null) is.close(); } catch (Exception ignored) {}
			try { if (fos != null) fos.close(); } catch (Exception ignored) {}
			if (conn != null) conn.disconnect();
		}
		return false;
	}
}
