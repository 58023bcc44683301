/*
 * Builds and shows the app's Android dialogs, toasts, popups and map bubble views, each from a
 * layout inflated per call and filled from a model object. The service, toll and event detail
 * methods look up the road with RoadOldDAL to show its short name. Three static fields keep the
 * last dialog shown by some methods so that later click handlers can dismiss or reuse it.
 * showProgressDialog uses the inherited progress field and creates a new dialog only when none is
 * showing. Some methods return a view or window and leave showing it to the caller.
 */
package com.belrero.gzgst.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.dialog.ShowCCTVsDialog;
import com.belrero.gzgst.map.ITollOverlayBtnClick;
import com.belrero.gzgst.model.EventMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.Weather;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.util.DensityHelper;
import com.belrero.widget.image.BelreroImageView;

public class DialogHelper extends com.belrero.util.DialogHelper {
	/**
	 * Holds the most recent dialog from showTollDialog, showServerDialog or showPicDialog; the
	 * click handlers in those methods dismiss whatever this holds at click time.
	 */
	private static Dialog dialog;
	/**
	 * Replaced on every showCCTVDialog call, so it always points at the last CCTV dialog created.
	 */
	public static CCTVDialog cctvDialog;
	/**
	 * Replaced on every showCCTVsDialog call; the same instance is also returned to the caller.
	 */
	public static ShowCCTVsDialog showCCTV;
	/**
	 * 显示单按钮对话框
	 * 
	 * @param context
	 * @param mess
	 */
	public static void showDialog(final Context context, final String mess) {
		// Any exception while building or showing the alert is discarded, so a failing context
		// just shows nothing.
		try {
			
			new AlertDialog.Builder(context)
					.setTitle("提示").setMessage(mess)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								// The button handler does nothing; AlertDialog dismisses itself
								// when a button is pressed.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		} catch (Exception e) {	
			
		}
	}

	/**
	 * 显示消息提示
	 * 
	 * @param context
	 * @param mess
	 */
	public static void showTost(Context context, String mess) {
		// Exceptions from creating or showing the toast are swallowed.
		try {
			Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			
		}
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param c
	 * @param msg
	 */
	public static void showProgressDialog(Context c, String msg) {
		try {
			// A new dialog is built only when none exists or the previous one is no longer
			// showing, so a second call while one is visible keeps the first message.
			if (progress == null || !progress.isShowing()) {
				progress = new ProgressDialog(c);
				progress.setMessage(msg);
				progress.setIndeterminate(true);
				// Cancelable, so the back key can close it without the caller's help.
				progress.setCancelable(true);
				progress.show();
			}
			
		} catch (Exception e) {
			
		}
	}
	/**
	 * 
	 * @param listener 讯飞语音监听器
	 */
	public static void showXunFeiDialog(final Context context,RecognizerDialogListener listener) {
		RecognizerDialog mIatDialog = new RecognizerDialog(context,new InitListener() {
			@Override
			public void onInit(int code) {
				Log.d("DialogHelper", "SpeechRecognizer init() code = " + code);
						// A non-zero init code is reported to the user as a toast that includes
						// the code.
						if (code != 0) {
								showTost(context, "初始化失败，错误码：" + code);			
						}
				 }
			});
		// The listener must be set before show so recognition results reach the caller.
		mIatDialog.setListener(listener);
		mIatDialog.show();
	}

	public static void showComfrimDialog(Context c, String title, String msg,
			DialogInterface.OnClickListener okClickListener,
			DialogInterface.OnClickListener cancleClickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(c).setTitle(title)
				.setMessage(msg).setPositiveButton("确定", okClickListener);
		// A null cancel listener leaves out the negative button, giving a single-button confirm
		// dialog.
		if (cancleClickListener != null) {
			dialog.setNegativeButton("取消", cancleClickListener);
		}
		dialog.show();
	}

	/**
	 * 显示问题路段详情
	 * 
	 * @param mContext
	 * @param eventMDL
	 */
	public static void ShowEventDialog(Context mContext, EventMDL eventMDL) {
		View detail = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_eventdetail, null);

		// The event holds only a road id; the road's short name comes from the local database
		// lookup.
		RoadOldMDL road = new RoadOldDAL(mContext).Select(eventMDL
				.getRoadOldId());
		((TextView) detail.findViewById(R.id.tvRoadName)).setText(road
				.getShortName());
		((TextView) detail.findViewById(R.id.tvContent)).setText(eventMDL
				.getRemark());
		((TextView) detail.findViewById(R.id.tvStation)).setText(eventMDL
				.getStartNodeName() + "~" + eventMDL.getEndNodeName());
		((TextView) detail.findViewById(R.id.tvStocks)).setText(eventMDL
				.getStartStake() + "~" + eventMDL.getEndStake());
		((TextView) detail.findViewById(R.id.tvDate)).setText(ObjectHelper
				.Convert2String(eventMDL.getOccTime(), "yyyy-MM-dd HH:mm:ss"));

		// A new local Dialog is created on every call; the static dialog field is not touched
		// here.
		Dialog dialog = null;
		if(dialog == null){
			dialog = new Dialog(mContext,R.style.event_dialog);
			// Touching outside the dialog closes it, since no close button is wired.
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.setContentView(detail);
		dialog.show();
	}

	/**
	 * 显示服务图标
	 * 
	 * @param mContext
	 * @param eventMDL
	 */
	public static void showTollDialog(Context mContext, final RoadPoiMDL eventMDL,
			boolean isShowBtn, final ITollOverlayBtnClick click,
			View.OnClickListener naviClick) {
		View detail = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_servicedetail, null);		
		// Road lookup supplies both the short name and the picture URL used below.
		RoadOldMDL road = new RoadOldDAL(mContext).Select(eventMDL
				.getRoadOldId());
		((TextView) detail.findViewById(R.id.tvName)).setText(eventMDL
				.getName());
		((TextView) detail.findViewById(R.id.tvRoadName)).setText(road
				.getShortName());
		
		// Optional fields are filled inside this try, so an exception partway through leaves the
		// remaining fields at their layout defaults and the dialog is still shown.
		try{
			if(eventMDL.getAddress() != null)
			((TextView) detail.findViewById(R.id.tvAddress)).setText(eventMDL.getAddress());
			// The road image is loaded only when the road has a picture URL.
			if(road.getPicurl() != null) {
				CommonMethod.getCurrApplication(mContext);
				CurrApplication.appImages
						.DisplayImage(road.getPicurl(),
								(ImageView) detail.findViewById(R.id.icon), 0,
								false);
			}
			((TextView) detail.findViewById(R.id.tvCKCDS)).setText(String.valueOf(eventMDL.getExportlanes()));
			((TextView) detail.findViewById(R.id.tvRKCDS)).setText(String.valueOf(eventMDL.getEntralanes()));
			((TextView) detail.findViewById(R.id.tvCKETCCDS)).setText(String.valueOf(eventMDL.getExportetclanes()));
			((TextView) detail.findViewById(R.id.tvRKETCCDS)).setText(String.valueOf(eventMDL.getEntraetclanes()));
			((TextView) detail.findViewById(R.id.tvCKTDDD)).setText(eventMDL.getExportnames());
			((TextView) detail.findViewById(R.id.tvRKTDDD)).setText(eventMDL.getEntranames());
			((TextView) detail.findViewById(R.id.tvLJWBTD)).setText(eventMDL.getExternalroad());
			
		}catch(Exception ex){
			// Only the stack trace is printed; execution continues to build the dialog.
			ex.printStackTrace();
		}
		
		((TextView) detail.findViewById(R.id.tvStakes)).setText("K"+eventMDL
				.getMiles());

		Button btnDraw = (Button) detail.findViewById(R.id.btnDraw);
		Button btnNavi = (Button) detail.findViewById(R.id.btnNavi);
		// The draw and navigate buttons are shown or hidden together; GONE also frees their layout
		// space.
		if (isShowBtn) {
			btnDraw.setVisibility(View.VISIBLE);
			btnNavi.setVisibility(View.VISIBLE);
		} else {
			btnDraw.setVisibility(View.GONE);
			btnNavi.setVisibility(View.GONE);
		}

		btnDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The stored coordinates are strings: coor_y is parsed as latitude and coor_x as
				// longitude; a non-numeric value throws NumberFormatException inside this click
				// handler.
				double lat = Double.parseDouble(eventMDL.getCoor_y());
				double lon = Double.parseDouble(eventMDL.getCoor_x());
				LatLng point = new LatLng(lat, lon);
				click.onBtnClick(point);
				dialog.dismiss();
			}
		});
		// Without a navigation listener the button stays visible (if isShowBtn) but does nothing.
		if (naviClick != null)
			btnNavi.setOnClickListener(naviClick);

		// Assigned to the static field so the draw button's handler can reach it.
		dialog = new Dialog(mContext, R.style.event_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(detail);
		dialog.show();
	}

	/**
	 * 显示服务区图标
	 * 
	 * @param mContext
	 * @param eventMDL
	 */
	public static void showServerDialog(Context mContext, RoadPoiMDL eventMDL) {
		View detail = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_tolldetail, null);
		// The scroll area's size is fixed before the content is set.
		ScrollView svContent=(ScrollView) detail.findViewById(R.id.svContent);
		ViewGroup.LayoutParams lpLayoutParams = svContent.getLayoutParams();
		// Both sides are set from element 0 of getScreenSize minus 20, so the scroll area is
		// square; e.g. 720 gives 700 by 700.
		lpLayoutParams.width = DensityHelper.getScreenSize(mContext)[0]-20;
		lpLayoutParams.height = DensityHelper.getScreenSize(mContext)[0]-20;
		RoadOldMDL road = new RoadOldDAL(mContext).Select(eventMDL
				.getRoadOldId());
		((TextView) detail.findViewById(R.id.tvName)).setText(eventMDL
				.getName());
		((TextView) detail.findViewById(R.id.tvRoadName)).setText(road
				.getShortName());
		((TextView) detail.findViewById(R.id.tvStakes)).setText("K"+eventMDL
				.getMiles());
		((TextView) detail.findViewById(R.id.tvAddress)).setText(eventMDL
				.getAddress());
		
		// The code constant is the receiver of equals, so a null point type matches none of these
		// and falls through to the default service icon.
		if(PoiTypeEnum.停车服务区.getCode().equals(eventMDL.getPointType())){
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listpark);
		}
		else  if(PoiTypeEnum.只有加油站服务区.getCode().equals(eventMDL.getPointType())){
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listgas);
		}
		else  if(PoiTypeEnum.只有吃饭服务区.getCode().equals(eventMDL.getPointType())){
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listeat);
		}
		else
			((ImageView) detail.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_listservice_1);
		
		dialog = new Dialog(mContext,R.style.event_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(detail);
		dialog.show();
	}

	/**
	 * 显示视频对话框
	 * 
	 * @param mContext
	 * @param tagCctv
	 * @param face
	 */
	public static void showCCTVDialog(Context mContext, CCTV tagCctv, com.belrero.dialog.CCTVDialog.ICCTVDialogInfaterface face) {
		// A new CCTV dialog is created on each call.
		cctvDialog = new CCTVDialog(mContext);
		WindowManager.LayoutParams lp = cctvDialog.getWindow().getAttributes();
		// Width is the screen width less 10 dp; height is the screen width plus 60 dp, both
		// converted with dip2px.
		lp.width = DensityHelper.getScreenWidth(mContext)
				- DensityHelper.dip2px(mContext, 10);
		lp.height = DensityHelper.getScreenWidth(mContext)
				+ DensityHelper.dip2px(mContext, 60);
		cctvDialog.getWindow().setAttributes(lp);
		cctvDialog.getWindow().setWindowAnimations(R.style.base_cctvdialog_style);	
		// The dialog is shown first; the camera data and callback interface are attached after
		// show.
		cctvDialog.show();	
		cctvDialog.setData(tagCctv);		
		cctvDialog.setInterface(face);		
	}
	
	/**
	 * 显示视频对话框
	 * 
	 * @param mContext
	 */
	public static ShowCCTVsDialog showCCTVsDialog(Context mContext) {
		// Sized and animated like the single CCTV dialog but not shown; the caller must call show
		// on the returned dialog.
		showCCTV = new ShowCCTVsDialog(mContext);
		WindowManager.LayoutParams lp = showCCTV.getWindow().getAttributes();
		lp.width = DensityHelper.getScreenWidth(mContext)
				- DensityHelper.dip2px(mContext, 10);
		lp.height = DensityHelper.getScreenWidth(mContext)
				+ DensityHelper.dip2px(mContext, 60);
		showCCTV.getWindow().setAttributes(lp);
		showCCTV.getWindow().setWindowAnimations(R.style.base_cctvdialog_style);	
		return showCCTV;
	}

	/**
	 * 显示天气
	 * @param mContext
	 * @param weather
	 * @return
	 */
	public static View showWeatherDialog(Context mContext, Weather weather) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.mapview_construction, null);
		final ImageView ivGoto = (ImageView) v
				.findViewById(R.id.ivGoto);
		ImageView ivType = (ImageView) v
				.findViewById(R.id.ivType);

		TextView tvEventType = (TextView) v
				.findViewById(R.id.tvEventType);
		TextView tvDistance = (TextView) v
				.findViewById(R.id.tvDistance);
		// The goto arrow is hidden; the weather bubble reuses the construction marker layout.
		ivGoto.setVisibility(View.GONE);
		
		tvEventType.setText(weather.getCityName());
		// Shows the value returned by getTempalte and the description separated by two spaces.
		tvDistance.setText(weather.getTempalte()+"  "+weather.getDes());

		String packetName=mContext.getPackageName();
		// getIdentifier returns 0 when no drawable has that name in the app package, which selects
		// the default weather icon below.
		int resId =	mContext.getResources().getIdentifier(weather.getWeatherPic(),"drawable",packetName);
		Drawable drawable;
		if(resId!=0){
			drawable =mContext.getResources().getDrawable(resId);
		}else
			drawable =mContext.getResources().getDrawable(R.drawable.ic_weather_defalut);
		
		ivType.setImageDrawable(drawable);

		
		// The caller decides where to attach the returned view.
		v.setVisibility(View.VISIBLE);
		return v;
	}
	
	/**
	 * 显示提示框 地图经纬度上的
	 * 
	 * @param mContext
	 * @param mMapView
	 * @param newFocus
	 * @return
	 */
	public static View showMapPopDialog(Context mContext, MapView mMapView,
			Marker newFocus,int mode) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.mapview_construction, null);
		final ImageView ivGoto = (ImageView) v
				.findViewById(R.id.ivGoto);
		ImageView ivType = (ImageView) v
				.findViewById(R.id.ivType);
		TextView tvEventType = (TextView) v
				.findViewById(R.id.tvEventType);
		TextView tvDistance = (TextView) v
				.findViewById(R.id.tvDistance);
		// Both images are hidden, leaving only the marker's text.
		ivGoto.setVisibility(View.GONE);
		ivType.setVisibility(View.GONE);
		// The marker title and snippet supply the text; the mode argument is not read.
		String title = newFocus.getTitle();
		String time = newFocus.getSnippet();
		tvEventType.setText(title);
		// INVISIBLE keeps the snippet's space in the layout while hiding its text.
		tvDistance.setVisibility(View.INVISIBLE);
		tvDistance.setText(time);
		return v;
	}
	
	
	/**
	 * 显示问题路段详情
	 * @param mContext
	 * @param eventMDL
	 */
	public static PopupWindow showEventDetail(Context mContext, EventMDL eventMDL){
		// The screen width sets both popup sides below.
		int screenWidth = DensityHelper.getScreenWidth(mContext); 
		PopupWindow pop = new PopupWindow(mContext);
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_eventdetail, null);
		// Everything from the road lookup to the icon is in one try; any failure leaves the
		// remaining views unfilled and the popup is still returned.
		try{
		RoadOldMDL road = new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
		((TextView) detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		((TextView) detail.findViewById(R.id.tvContent)).setText(eventMDL.getRemark());
		((TextView) detail.findViewById(R.id.tvStation)).setText(eventMDL.getStartNodeName() + "~" +eventMDL.getEndNodeName());
		((TextView) detail.findViewById(R.id.tvStocks)).setText(eventMDL.getStartStake() + "~" +eventMDL.getEndStake());
		((TextView) detail.findViewById(R.id.tvDate)).setText(ObjectHelper.Convert2String(eventMDL.getOccTime(), "yyyy-MM-dd HH:mm:ss"));
		ImageView imgType = (ImageView)detail.findViewById(R.id.imgType);
		ImageView imgIcon = (ImageView)detail.findViewById(R.id.imgIcon);
		TextView tvEventType = (TextView)detail.findViewById(R.id.tvEventType);
		TextView tvDirection = (TextView)detail.findViewById(R.id.tvDirection);
		//设置事件类型图标
		if(eventMDL.getEventtype().equals(EventTypeEnum.重大事件.getCode()) ){
			imgType.setBackgroundResource(R.drawable.btn_mapmenu_event_f1);
			tvEventType.setText("交通事故");
		}
		else if(eventMDL.getEventtype().equals(EventTypeEnum.计划施工.getCode())){
			imgType.setBackgroundResource(R.drawable.btn_mapmenu_construction_f1);
			tvEventType.setText("计划施工");
		}
		tvDirection.setText(eventMDL.getOccPlace());
		//设置路段图标
		String imgIconFile = road.getIcoFile().toLowerCase();
		if(imgIconFile != null){
			// Strips the extension before the bitmap lookup, e.g. g75.png becomes g75; a name with
			// no dot makes substring throw, which the catch below absorbs.
			imgIconFile = imgIconFile.substring(0, imgIconFile.indexOf("."));
			Bitmap bitmap = FileHelper.GetBitmapByFileName(mContext, imgIconFile);
			if(bitmap != null){
				imgIcon.setImageBitmap(bitmap);
			}
		}
		}catch(Exception e){}
		// The popup is configured but not shown; the caller positions and shows it.
		pop.setContentView(detail);
		// Width and height are both screen width minus 20 pixels, so the popup is square.
		pop.setWidth(screenWidth - 20);
		pop.setHeight(screenWidth - 20);
		// Outside touches are delivered to the popup, which lets a touch outside close it.
		pop.setOutsideTouchable(true);
		return pop;
	}

	public static void showPicDialog(Context mContext,String url) {
		// The URL is encoded before it is handed to the image view.
		url=HTTPUtil.getUrlEncode(url);
		// Stored in the static field so the close button's handler can dismiss it.
		dialog = new Dialog(mContext, R.style.imgDialog);
		View detail = LayoutInflater.from(mContext).inflate(R.layout.view_uroadimageview, null);
		BelreroImageView img = (BelreroImageView)detail.findViewById(R.id.img);
		ImageView imgClose = (ImageView)detail.findViewById(R.id.imgClose);
		img.setImageUrl(url);
		dialog.setCanceledOnTouchOutside(true);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the field because another helper call may have replaced or cleared it.
				if(dialog !=null){
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(detail);
		dialog.show();
	}
}
