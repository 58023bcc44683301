/*
 * Shows one highway as a vertical strip of station rows, each pairing a left-direction station
 * with a right-direction station taken from the mirrored end of the other list. loadData(String)
 * reads the road record from the local database, then loadDataTask fetches both direction lists
 * and a broadcast count from web services; on success renderView builds one row per left station
 * through genenalView, which calls renderLeft and renderRight to show service, event,
 * construction, VMS, camera and control markers. One shared clickListener reads the station stored
 * in each tapped view's tag and opens the matching dialog or activity. Interchange rows open the
 * connected road directly or through showSelectConn. Camera taps run GetCCTVPoiTask to load
 * picture URLs into a dialog.
 */
package com.belrero.gzgst.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.AllRoadDetailTabActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.ServiceAreaTabActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.dialog.ShowCCTVsDialog;
import com.belrero.gzgst.dialog.ShowControlDetailDialog;
import com.belrero.gzgst.dialog.ShowEventDetailDialog;
import com.belrero.gzgst.dialog.ShowStationsDetailDialog;
import com.belrero.gzgst.dialog.ShowVMSDetailDialog;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.RoadStationSiteMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.NumberUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadTPicFragment extends BaseFragment{
	TextView tvRoadName;
	
	/**
	 * Reassigned by genenalView to the widgets of the row being built, so renderLeft writes
	 * through them only to that row and must run after those lookups.
	 */
	ImageView imgLeftControl1;
	ImageView imgLeftControl2;
	ImageView imgRightControl1;
	ImageView imgRightControl2;
	ImageView imgRoadLeft;
	ImageView imgRoadRight;
	
	TextView tvEventCount;
	TextView tvAlarmCount;
	TextView tvStartCity;
	TextView tvEndCity;
	ScrollView mPullRefreshScrollView;
	LinearLayout llMainPanle;
	/**
	 * The single data load in flight; loadData() cancels an unfinished one before starting
	 * another.
	 */
	loadDataTask task;
	/**
	 * Both lists are replaced together by loadDataTask, and only when both directions parse.
	 */
	List<RoadStationSiteMDL> roadLeftStation;
	List<RoadStationSiteMDL> roadRightStation;
	
	/**
	 * Filled from the "roaduserevents" field of the broadcast response.
	 */
	String ReportCount;
	String roadoldid;
	RoadOldMDL roadOldMDL;
	String EventCount;
	RoadOldMDL roadMDL=null;
	boolean isConnRoad = false;
	/**
	 * Overwritten by every row built and every interchange tap, so they hold only the most recent
	 * lookup.
	 */
	RoadPoiMDL ConnPoi = null;
	String[]roadoldids;
	List<String>cctvPois;
	List<CCTV> cctvs;
	CCTVDialog.ICCTVDialogInfaterface face;
	
	/**
	 * Built once in onCreate and reused; showSelectConn replaces its title and items on each call.
	 */
	AlertDialog.Builder ConnDialog;
	
	/**
	 * Shared across rows and holds the gap computed for the last row that had a next station.
	 */
	double distance = 0;
	String coor_x,coor_y;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both count labels start hidden here; the setters below change only their text.
		View currView= setBaseContentLayout(R.layout.activity_simpleroadsite_new);
		tvStartCity=(TextView) currView.findViewById(R.id.tvStartCity);
		tvEventCount=(TextView) currView.findViewById(R.id.tvEventCount);
		tvAlarmCount=(TextView) currView.findViewById(R.id.tvAlarmCount);
		tvEndCity=(TextView) currView.findViewById(R.id.tvEndCity);
		
		mPullRefreshScrollView=(ScrollView) currView.findViewById(R.id.scrollView1);
		llMainPanle=(LinearLayout) currView.findViewById(R.id.llMainPanle);
		tvEventCount.setVisibility(View.GONE);
		tvAlarmCount.setVisibility(View.GONE);
		ConnDialog= new AlertDialog.Builder(getActivity());
		// Loading starts only when the arguments carry a bundle; otherwise a caller must call
		// loadData(String) itself.
		Bundle bundle= getArguments();
		if(bundle != null){

			roadoldid=bundle.getString("roadoldid");
			loadData(roadoldid);
		}
	}
	
	public void setEventCount(String str){
		tvEventCount.setText(str);
	}
	
	public void setAlarmCount(String str){
		tvAlarmCount.setText(str);
	}
	
	/**
	 * The road record is read synchronously from the local database before the network task
	 * starts, because renderView later needs its two direction names.
	 */
	public void loadData(String roadoldid) {
		this.roadoldid=roadoldid;
		roadOldMDL=new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadoldid));
		loadData();
	}
	
	public void loadEventCount(String str){
		this.EventCount=str;
	}
	
	public void loadGeoPoint(String x,String y){
		this.coor_x=x;
		this.coor_y=y;
	}
	
	/**
	 * A cancelled AsyncTask gets onCancelled rather than onPostExecute, so only the newest task
	 * renders rows.
	 */
	private void loadData(){
		if (task!=null&&task.getStatus()!=AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		task=new loadDataTask();
		task.execute(ObjectHelper.Convert2Int(roadoldid));
	}
	
	private void renderView(){
		// A null or empty left list leaves the view untouched.
		if(roadLeftStation!=null&&!roadLeftStation.isEmpty()){
			// Start label is the first left station with direction 2, end label the last left
			// station with direction 1; stations A to D give "A(…)" and "D(…)".
			tvStartCity.setText(roadLeftStation.get(0).getStationName()+"("+roadOldMDL.getDirection2()+")");
			tvEndCity.setText(roadLeftStation.get(roadLeftStation.size()-1).getStationName()+"("+roadOldMDL.getDirection1()+")");
			// Cleared first so a reload replaces the rows instead of appending to them.
			llMainPanle.removeAllViews();
			for(int i=0;i<roadLeftStation.size();i++){
				View view1 = genenalView(i);
				// genenalView returns null when any step of a row throws, and that row is skipped.
				if(view1!=null){
					llMainPanle.addView(view1);
				}
			}	
		}
	}
	
	/**
	 * station 当前服务
	 * @param view
	 * @param stationLeftMDL
	 */
	private int renderLeft(View view,RoadStationSiteMDL stationLeftMDL,int index){

		// Counts buttons switched on; each event id of a major or construction type adds one, so
		// two major-event ids add 2 while one button shows.
		int count=0;
		Button btn_service_left=(Button) view.findViewById(R.id.btn_service_left);
		btn_service_left.setTag(stationLeftMDL);
		btn_service_left.setOnClickListener(clickListener);
		// A null id list throws here; genenalView's catch then drops the whole row.
		if(stationLeftMDL.getServicePoiIds().size()<=0){
			btn_service_left.setVisibility(View.GONE);
		}else{
			btn_service_left.setVisibility(View.VISIBLE);
			count++;
		}
		Button btn_event_left=(Button) view.findViewById(R.id.btn_event_left);
		Button btn_com_left=(Button) view.findViewById(R.id.btn_com_left);
		btn_event_left.setTag(stationLeftMDL);
		btn_com_left.setTag(stationLeftMDL);
		// When ids exist, these buttons are not hidden first, so each keeps its layout visibility
		// unless a matching id turns it on.
		if(stationLeftMDL.getEventIds().size()<=0){
			btn_event_left.setVisibility(View.GONE);
			btn_com_left.setVisibility(View.GONE);
		}else{
			for (String eventid : stationLeftMDL.getEventIds()) {
				try {
					// The event type is the part after the first '/': "123/ABC" gives "ABC". An id
					// without '/' throws and is skipped by the empty catch.
					String typeString=eventid.split("\\/")[1];
					EventTypeEnum eventTypeEnum = EventTypeEnum.getEventTypeEnum(typeString);
					if(eventTypeEnum==EventTypeEnum.重大事件){
						btn_event_left.setVisibility(View.VISIBLE);
						btn_event_left.setOnClickListener(clickListener);
						count++;
					}else if(eventTypeEnum==EventTypeEnum.计划施工){
						btn_com_left.setVisibility(View.VISIBLE);
						btn_com_left.setOnClickListener(clickListener);
						count++;
					}	
				} catch (Exception e) {}
			}
		}
		Button btn_vms_left=(Button) view.findViewById(R.id.btn_vms_left);
		btn_vms_left.setTag(stationLeftMDL);
		btn_vms_left.setOnClickListener(clickListener);
		if(stationLeftMDL.getVMSIds().size()<=0){
			btn_vms_left.setVisibility(View.GONE);
		}else{
			btn_vms_left.setVisibility(View.VISIBLE);
			count++;
		}
		Button btn_camera_left=(Button) view.findViewById(R.id.btn_camera_left);
		btn_camera_left.setTag(stationLeftMDL);
		btn_camera_left.setOnClickListener(clickListener);
		if(stationLeftMDL.getSideCCTVIds().size()<=0){
			btn_camera_left.setVisibility(View.GONE);
		}else{
			btn_camera_left.setVisibility(View.VISIBLE);
			count++;
		}
		// "0" matches neither branch below, so it is the value for no control.
		String ss1="0";
		String ss2="0";
		if(stationLeftMDL.getStationevendids()!=null&&!"".equals(stationLeftMDL.getStationevendids())){
			// The first two characters after the '/' are two control flags: "55/12" gives ss1 "1"
			// and ss2 "2". A shorter value makes charAt throw, and the row is dropped.
			String checkControl=checkControl(stationLeftMDL.getStationevendids());
			ss1=checkControl.charAt(0)+"";
			ss2=checkControl.charAt(1)+"";
			
			imgLeftControl1.setOnClickListener(clickListener);
			imgLeftControl2.setOnClickListener(clickListener);
			imgLeftControl1.setTag(stationLeftMDL);
			imgLeftControl2.setTag(stationLeftMDL);
			// Flag "1" and flag "2" pick different drawables; any other flag hides the icon.
			if("1".equals(ss1)){
				imgLeftControl1.setVisibility(View.VISIBLE);
				imgLeftControl1.setBackgroundResource(R.drawable.control_10);
			}else if("2".equals(ss1)){
				imgLeftControl1.setVisibility(View.VISIBLE);
				imgLeftControl1.setBackgroundResource(R.drawable.control_02_left);
			}else{
				imgLeftControl1.setVisibility(View.GONE);
			}
			
			if("1".equals(ss2)){
				imgLeftControl2.setVisibility(View.VISIBLE);
				imgLeftControl2.setBackgroundResource(R.drawable.control_01);
			}else if("2".equals(ss2)){
				imgLeftControl2.setVisibility(View.VISIBLE);
				imgLeftControl2.setBackgroundResource(R.drawable.control_02_left);
			}else{
				imgLeftControl2.setVisibility(View.GONE);
			}
		}
	
		// The right station for the control icons is the mirrored index size-index-1: with 5 right
		// stations, row 0 uses 4, and row 5 gives -1 and is skipped.
		if(roadRightStation.size()-index-1>=0){
			RoadStationSiteMDL stationRightMDL=roadRightStation.get(roadRightStation.size()-index-1);
			// This mirrors the left side, with the drawables for flags 1 and 2 swapped between the
			// two icons.
			if(stationRightMDL.getStationevendids()!=null&&!"".equals(stationRightMDL.getStationevendids())){
				String checkControl=checkControl(stationRightMDL.getStationevendids());
				ss1=checkControl.charAt(0)+"";
				ss2=checkControl.charAt(1)+"";
				
				imgRightControl1.setOnClickListener(clickListener);
				imgRightControl2.setOnClickListener(clickListener);
				imgRightControl1.setTag(stationRightMDL);
				imgRightControl2.setTag(stationRightMDL);
				if("1".equals(ss1)){
					imgRightControl1.setVisibility(View.VISIBLE);
					imgRightControl1.setBackgroundResource(R.drawable.control_01);
				}else if("2".equals(ss1)){
					imgRightControl1.setVisibility(View.VISIBLE);
					imgRightControl1.setBackgroundResource(R.drawable.control_02_right);
				}else{
					imgRightControl1.setVisibility(View.GONE);
				}
				
				if("1".equals(ss2)){
					imgRightControl2.setVisibility(View.VISIBLE);
					imgRightControl2.setBackgroundResource(R.drawable.control_10);
				}else if("2".equals(ss2)){
					imgRightControl2.setVisibility(View.VISIBLE);
					imgRightControl2.setBackgroundResource(R.drawable.control_02_right);
				}else{
					imgRightControl2.setVisibility(View.GONE);
				}
			}
		}
		return count;
	}
	
	/**
	 * Same button logic as renderLeft for the right station, without the control icons; returns
	 * how many buttons it switched on.
	 */
	private int renderRight(View view,RoadStationSiteMDL stationRightMDL){
		int count=0;
		Button btn_service_right=(Button) view.findViewById(R.id.btn_service_right);
		btn_service_right.setTag(stationRightMDL);
		btn_service_right.setOnClickListener(clickListener);
		if(stationRightMDL.getServicePoiIds().size()<=0){
			btn_service_right.setVisibility(View.GONE);
		}else{
			btn_service_right.setVisibility(View.VISIBLE);
			count++;
		}
		Button btn_event_right=(Button) view.findViewById(R.id.btn_event_right);
		Button btn_com_right=(Button) view.findViewById(R.id.btn_com_right);
		btn_event_right.setTag(stationRightMDL);
		btn_com_right.setTag(stationRightMDL);
		if(stationRightMDL.getEventIds().size()<=0){
			btn_event_right.setVisibility(View.GONE);
			btn_com_right.setVisibility(View.GONE);
		}else{
			// Hidden first so only an id of a matching type shows each button.
			btn_event_right.setVisibility(View.GONE);
			btn_com_right.setVisibility(View.GONE);
			for (String eventid : stationRightMDL.getEventIds()) {
				try {
					String typeString=eventid.split("\\/")[1];
					EventTypeEnum eventTypeEnum = EventTypeEnum.getEventTypeEnum(typeString);
					if(eventTypeEnum==EventTypeEnum.重大事件){
						btn_event_right.setVisibility(View.VISIBLE);
						btn_event_right.setOnClickListener(clickListener);
						count++;
					}else if(eventTypeEnum==EventTypeEnum.计划施工){
						btn_com_right.setVisibility(View.VISIBLE);
						btn_com_right.setOnClickListener(clickListener);
						count++;
					}	
				} catch (Exception e) {}
			}
		}
		
		Button btn_vms_right=(Button) view.findViewById(R.id.btn_vms_right);
		btn_vms_right.setTag(stationRightMDL);
		btn_vms_right.setOnClickListener(clickListener);
		if(stationRightMDL.getVMSIds().size()<=0){
			btn_vms_right.setVisibility(View.GONE);
		}else{
			btn_vms_right.setVisibility(View.VISIBLE);
			count++;
		}
		
		Button btn_camera_right=(Button) view.findViewById(R.id.btn_camera_right);
		btn_camera_right.setTag(stationRightMDL);
		btn_camera_right.setOnClickListener(clickListener);
		if(stationRightMDL.getSideCCTVIds().size()<=0){
			btn_camera_right.setVisibility(View.GONE);
		}else{
			btn_camera_right.setVisibility(View.VISIBLE);
			count++;
		}
		
		return count;
	}
	
	/**
	 * Returns the trimmed text after the first '/'. Without a '/', indexOf gives -1, so the whole
	 * trimmed string is returned: " 11 " gives "11".
	 */
	private String checkControl(String controlstr){
		String stationControl="";
		stationControl=controlstr.substring(controlstr.indexOf("/")+1).trim();
		return stationControl;
	}
	/**
	 * Inflates one row for left station i and fills it; any exception returns the view built so
	 * far or null, and renderView skips a null.
	 */
	private View genenalView(int i){
		View currView=null;
		int count=0;
		try {
			final RoadStationSiteMDL stationLeftMDL=roadLeftStation.get(i);
			final int index=i;
			int m;
			// Right buttons use size-i-2 while renderLeft's control icons use size-i-1. With 4
			// right stations, rows 0, 1 and 2 map to 2, 1 and 0, and later rows stay at 0. An
			// empty right list makes get(0) throw.
			if(i<roadRightStation.size()-1){
				m=roadRightStation.size()-i-2;
			}else{
				m=0;
			}
			final RoadStationSiteMDL stationRightMDL=roadRightStation.get(m);
			currView=LayoutInflater.from(getActivity()).inflate(R.layout.view_item_simplesite, null);
			
			// Each row does several local database lookups on the UI thread.
			final RoadPoiMDL roadPoiMDL=new RoadPoiDAL(getActivity()).Select(stationLeftMDL.getPoiId());
			LinearLayout mainLayout=(LinearLayout) currView.findViewById(R.id.mainLayout);
			
			imgRoadLeft=(ImageView) currView.findViewById(R.id.imgRoadLeft);
			imgRoadRight=(ImageView) currView.findViewById(R.id.imgRoadRight);
			tvRoadName=(TextView) currView.findViewById(R.id.tvRoadName);
			imgLeftControl1=(ImageView) currView.findViewById(R.id.imgLeftControl1);
			imgLeftControl2=(ImageView) currView.findViewById(R.id.imgLeftControl2);
			imgRightControl1=(ImageView) currView.findViewById(R.id.imgRightControl1);
			imgRightControl2=(ImageView) currView.findViewById(R.id.imgRightControl2);
			final ImageView imgConLeft=(ImageView) currView.findViewById(R.id.imgConLeft);
			final ImageView imgConRight=(ImageView) currView.findViewById(R.id.imgConRight);
			
			// The kilometre marker is appended only when the station's point record exists.
			if(roadPoiMDL!=null){
				((TextView) currView.findViewById(R.id.tvStationName)).setText(stationLeftMDL.getStationName());
				((TextView) currView.findViewById(R.id.tvStationCode)).setText("(K"+CommonMethod.Convert2Miles(roadPoiMDL.getMiles())+")");
			}else{
				((TextView) currView.findViewById(R.id.tvStationName)).setText(stationLeftMDL.getStationName());
			}
			LinearLayout rlTitlePanel=(LinearLayout) currView.findViewById(R.id.rlTitlePanel);
			final TextView tvMiles=(TextView) currView.findViewById(R.id.tvMiles);
			final TextView tvDistance=(TextView) currView.findViewById(R.id.tvDistance);
			
			// The gap to the next left station is the absolute difference of their miles rounded
			// to one decimal: 12.34 and 15.0 give 2.7. On the last row, get(i+1) throws and
			// tvDistance keeps its layout text.
			try {
				final RoadPoiMDL roadNextPoiMDL=new RoadPoiDAL(getActivity()).Select(roadLeftStation.get(i+1).getPoiId());
				if(roadNextPoiMDL.getMiles()>roadPoiMDL.getMiles()){
	                distance = NumberUtil.round(roadNextPoiMDL.getMiles() - roadPoiMDL.getMiles(), 1);
	            } else {
	           
	                distance = NumberUtil.round(roadPoiMDL.getMiles() - roadNextPoiMDL.getMiles(), 1);
	            }
				tvDistance.setText(distance+"");
			} catch (Exception e) {}
			
			// The last row hides its lower section, since no station follows it.
			if(i==roadLeftStation.size()-1){
				mainLayout.setVisibility(View.GONE);
			}
			count+=renderLeft(currView, stationLeftMDL, index);
			count+=renderRight(currView, stationRightMDL);

			int poiid=stationLeftMDL.getPoiId();
			// A null record makes getPointType throw, and the outer catch drops the row.
			ConnPoi=new RoadPoiDAL(getActivity()).Select(poiid);
			// For an interchange, the remark holds comma-separated road ids; the label joins the
			// first two characters of each road's short name, so ids "3,7" give "XX,YY". A short
			// name under two characters throws.
			if(PoiTypeEnum.互通立交.getCode().equals(ConnPoi.getPointType())){
				imgConLeft.setVisibility(View.VISIBLE);
				imgConRight.setVisibility(View.VISIBLE);
				roadoldids=ConnPoi.getRemark().split(",");
				tvMiles.setVisibility(View.VISIBLE);
					String roadnames="";
					RoadOldMDL road=new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadoldids[0]));
					roadnames+=road.getShortName().substring(0, 2);
				for(int j=1;j<roadoldids.length;j++){
					RoadOldMDL road1=new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadoldids[j]));
					roadnames+=","+road1.getShortName().substring(0, 2);
				}
				tvMiles.setText(roadnames);
				// Click handling reads this flag to choose between opening the connected road and
				// the station dialog.
				stationLeftMDL.setConnRoad(true);
			}else{
				imgConLeft.setVisibility(View.GONE);
				imgConRight.setVisibility(View.GONE);
				tvMiles.setVisibility(View.GONE);
				stationLeftMDL.setConnRoad(false);
			}
			rlTitlePanel.setTag(stationLeftMDL);
			rlTitlePanel.setOnClickListener(clickListener);
		} catch (Exception e) {
			
		}
	
		return currView;
	}
	/**
	 * Shared by every row; it branches on the view id and takes the station model from the view's
	 * tag, set during rendering.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.rlTitlePanel){/**站点详细信息**/
				
				RoadStationSiteMDL roadsite=(RoadStationSiteMDL) v.getTag();
				// The point is looked up again at tap time. With one connected road, that road
				// opens and this activity finishes; with several, the user picks one.
				if(roadsite.isConnRoad()){
					int poiid=roadsite.getPoiId();
					ConnPoi=new RoadPoiDAL(getActivity()).Select(poiid);
					if(ConnPoi!=null){
						roadoldids=ConnPoi.getRemark().split(",");
						if(roadoldids.length==1){
							// The global selection is set before the detail activity starts, along
							// with the id passed in the intent.
							GlobalData.Highway_SelectedRaod= new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadoldids[0]));
							Intent intent=new Intent(getActivity(),AllRoadDetailTabActivity.class);
							intent.putExtra("roadoldid", roadoldids[0]);
							intent.putExtra("isFav", false);
							getActivity().startActivity(intent);
							getActivity().finish();
						}else{
							showSelectConn(roadoldids);
						}
					}
					
				}else{
					FragmentManager fm= getFragmentManager();
					ShowStationsDetailDialog dialog=ShowStationsDetailDialog.newInstance();
					// 先显示，对话框的界面在本地查站点的结果回来之前建好
					dialog.show(fm, "dialogfragment");
					dialog.loadData(roadLeftStation, roadsite.getPoiId(), false);
				}
				
			}else if(v.getId()==R.id.btn_service_left||v.getId()==R.id.btn_service_right){/**服务区**/
				
				RoadStationSiteMDL roadsiteRightMDL=(RoadStationSiteMDL) v.getTag();
				Bundle bundle=new Bundle();
				// Only the first service-area id is opened.
				bundle.putString("poiid", roadsiteRightMDL.getServicePoiIds().get(0)+"");
				ActivityUtil.openActivity(getActivity(), ServiceAreaTabActivity.class, bundle);
				
			}else if(v.getId()==R.id.btn_event_left||v.getId()==R.id.btn_event_right){/**重大事件**/
				
				RoadStationSiteMDL stationMDL=(RoadStationSiteMDL)v.getTag();
				FragmentManager fm= getFragmentManager();
				ShowEventDetailDialog dialog=ShowEventDetailDialog.newInstance();
				dialog.loadData(stationMDL,EventTypeEnum.重大事件.getCode());
				dialog.show(fm, "dialogfragment");
				
			}else if(v.getId()==R.id.btn_com_left||v.getId()==R.id.btn_com_right){/**计划施工**/
				
				RoadStationSiteMDL stationMDL=(RoadStationSiteMDL)v.getTag();
				FragmentManager fm= getFragmentManager();
				ShowEventDetailDialog dialog=ShowEventDetailDialog.newInstance();
				dialog.loadData(stationMDL,EventTypeEnum.计划施工.getCode());
				dialog.show(fm, "dialogfragment");

			}else if(v.getId()==R.id.btn_camera_left){/**摄像头**/
				
				RoadStationSiteMDL roadsite=(RoadStationSiteMDL)v.getTag();
				// The left button passes the first camera id and the right one the last.
				showCCTVs(roadsite, true);
				
			}else if(v.getId()==R.id.btn_camera_right){
				
				RoadStationSiteMDL roadsite=(RoadStationSiteMDL)v.getTag();
				showCCTVs(roadsite, false);

			}else if(v.getId()==R.id.btn_vms_left||v.getId()==R.id.btn_vms_right){/**VMS**/
				
				RoadStationSiteMDL roadsiteMDL=(RoadStationSiteMDL)v.getTag();
				FragmentManager fm= getFragmentManager();
				ShowVMSDetailDialog dialog=ShowVMSDetailDialog.newInstance();
				dialog.loadData(roadsiteMDL);
				dialog.show(fm, "dialogfragment");
				
			}else if(v.getId()==R.id.imgLeftControl1||v.getId()==R.id.imgLeftControl2||v.getId()==R.id.imgRightControl1||v.getId()==R.id.imgRightControl2){
				RoadStationSiteMDL mdl=(RoadStationSiteMDL)v.getTag();
				FragmentManager fm= getFragmentManager();
				ShowControlDetailDialog dialog=ShowControlDetailDialog.newInstance();
				dialog.loadData(mdl,EventTypeEnum.管制事件.getCode());
				dialog.show(fm, "dialogfragment");
			}
		}
	};
	
	/**
	 * The field is set before the task runs because doInBackground reads it. The user id stays
	 * empty when nobody is logged in.
	 */
	private void showCCTVs(RoadStationSiteMDL roadsite,boolean isLeft){
		cctvPois = roadsite.getSideCCTVIds();
		String userid = "";
		if(CommonMethod.getCurrApplication(getActivity()).isLogin()){
			 userid = CommonMethod.GetCurrUserLoginer(getActivity()).getUserid();
		}
		if (cctvPois != null && cctvPois.size() > 0) {
			if(isLeft){
				// doInBackground never reads this first parameter; it loops over all of cctvPois,
				// so left and right taps fetch the same cameras.
				new GetCCTVPoiTask().execute(cctvPois.get(0),userid);
			}else{
				new GetCCTVPoiTask().execute(cctvPois.get(cctvPois.size()-1),userid);
			}
		}
	}

	
	/**
	 * Builds its dialog in the constructor, so it must be created on the UI thread. It shows the
	 * dialog before the work, then fills it with the result.
	 */
	private class GetCCTVPoiTask extends AsyncTask<String, Integer, List<CCTV>>{

		List<CCTV>cctvs=new ArrayList<CCTV>();
		ShowCCTVsDialog dialog;
		
		public GetCCTVPoiTask() {
			super();
			dialog = DialogHelper.showCCTVsDialog(getActivity());
		}
		
		@Override
		protected void onPostExecute(List<CCTV> result) {
			super.onPostExecute(result);
			// doInBackground always returns its list, possibly empty, so the dialog is filled
			// rather than dismissed.
			if(result!=null){
				dialog.setData(result);
			}else{
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}



		@Override
		protected List<CCTV> doInBackground(String... params) {
			String userid = params[1];
			
			// Makes one web request per camera id, one after another. Responses whose status check
			// fails are skipped; otherwise the first element of "data" becomes one CCTV.
			for(String poiid:cctvPois){
				JSONObject object=new CctvWS().GetCCTVPictureURL(poiid,ObjectHelper.Convert2Int(userid));
				if(JsonUtil.GetJsonStatu(object)){
					CCTV cctv = new CCTV();
					try {
						object=(JSONObject) object.getJSONArray("data").opt(0);
						cctv.setImageurl3(JsonUtil.GetString(object, "picturefile3"));
						cctv.setImageurl2(JsonUtil.GetString(object, "picturefile2"));
						cctv.setImageurl(JsonUtil.GetString(object, "picturefile"));
						cctv.setPoiId(JsonUtil.GetString(object,"cctvid"));
						// An "isfavorite" value of "0" in any case means not a favourite; any
						// other value means favourite.
						if (JsonUtil.GetString(object, "isfavorite").equalsIgnoreCase("0")) {
							cctv.setIsfav(false);	
						} else {
							cctv.setIsfav(true);
						}
						cctv.setModified(JsonUtil.GetString(object, "picturetime"));
						cctv.setPoiName(JsonUtil.GetString(object, "name"));
						
						cctvs.add(cctv);	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			return cctvs;
		}
		
	}
	
	/**
	 * Runs the network load for one road id. A non-null result renders the rows; null shows the
	 * load failure.
	 */
	class loadDataTask extends AsyncTask<Integer,Object,Object>{

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			setEndLoading();
			if(result!=null){
				renderView();
			}else{
				setLoadFail();
			}
		}

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Integer... arg0) {
			Object loaded=null;
			try {
				// Direction "1" fills the left list and "2" fills the right one. The lists are
				// replaced only when both load; otherwise onPostExecute shows the load failure.
				JSONObject object=new LineWS().getStationByLines(arg0[0], "1");
				JSONObject object2=new LineWS().getStationByLines(arg0[0], "2");
				// Any exception before loaded is set leaves it null, which means failure.
				JSONObject roadobject=new NoticeWS().getBroadcastNumByLine(arg0[0].toString());
				List<RoadStationSiteMDL> left=(List<RoadStationSiteMDL>) JsonTransfer.fromJson(object, new TypeToken<List<RoadStationSiteMDL>>(){}.getType());
				List<RoadStationSiteMDL> right=(List<RoadStationSiteMDL>) JsonTransfer.fromJson(object2, new TypeToken<List<RoadStationSiteMDL>>(){}.getType());
				if(left!=null&&right!=null){
					roadLeftStation=left;
					roadRightStation=right;
					loaded=Boolean.TRUE;
				}
				// This parse comes after loaded is set, so a bad broadcast response still lets the
				// stations render.
				JSONObject data= (JSONObject) roadobject.getJSONArray("data").opt(0);
				ReportCount=JsonUtil.GetString(data, "roaduserevents");
			} catch (Exception e) {
			}
			return loaded;
		}
		
	}
    /**
     * Labels each road as new code plus short name, read one by one from the local database. The
     * list opens with the first item checked, and picking an item opens that road and finishes
     * this activity.
     */
    private void showSelectConn(final String[] roadoldids){
    	String[] roadname=new String[roadoldids.length];
    	for(int i=0;i<roadoldids.length;i++){
    		RoadOldMDL road=new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadoldids[i]));
    		roadname[i]=road.getNewCode()+road.getShortName();
    	}
    	ConnDialog.setTitle("请选择道路");
    	ConnDialog.setSingleChoiceItems(roadname, 0, new DialogInterface.OnClickListener() {
			
			@Override
        public void onClick(DialogInterface dialog, int which) {
				GlobalData.Highway_SelectedRaod= new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadoldids[which]));
				Intent intent=new Intent(getActivity(),AllRoadDetailTabActivity.class);
				intent.putExtra("roadoldid", roadoldids[which]);
				intent.putExtra("isFav", false);
				getActivity().startActivity(intent);
				getActivity().finish();
	        	// Dismissed after finish() is requested on the activity.
	        	dialog.dismiss();
            }
        });
    	ConnDialog.show();
    }
}
