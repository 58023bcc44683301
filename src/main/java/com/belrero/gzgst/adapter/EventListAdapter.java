/*
 * Binds traffic event maps to list rows and handles taps on a row's content text, share button and
 * location button. getView fills each row, hides the action buttons, icon and road name for
 * announcement events (EventTypeEnum.公告), hides the stake and station range for announcements and
 * control events, and tags the clickable views with their position. onClick reads that tag into
 * the shared index field and uses it to pick the map for opening the road detail screen, sending
 * the content as plain text, or opening the event map. showShareDialog and clickListener work on
 * the same index, so they act on whichever row last set it.
 */
package com.belrero.gzgst.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.gzgst.AllRoadDetailTabActivity;
import com.belrero.gzgst.EventMapDetailActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class EventListAdapter extends BaseAdapter implements OnClickListener{
	ArrayList<HashMap<String, String>> mylist;
	Context mContext;
	/**
	 * Position shared by getView, onClick and clickListener; getView overwrites it on every bind,
	 * so only the value onClick sets from a tag reliably names a tapped row.
	 */
	int index=0;
	/**
	 * Popup view, window and content block are created by showShareDialog and read later by
	 * clickListener to animate the content out and dismiss the window.
	 */
	View view=null;
	PopupWindow pop;
	LinearLayout linearContent;
	private LayoutInflater mInflater;
	
	public EventListAdapter(Context context, ArrayList<HashMap<String, String>> list){
		mylist = list;
		mInflater = LayoutInflater.from(context);
		mContext=context;
	}
	
	public int getCount(){
		return mylist.size() ;
	}
	
	public Object getItem(int position){
		return mylist.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	/**
	 * Reuses the holder from a recycled convertView or inflates and caches a new one, then sets
	 * text, visibility and position tags from the map at position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		index=position;
		ViewHolder viewholder = null;
		HashMap<String, String> data = mylist.get(position);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.view_item_trafficevent, null);
			viewholder = new ViewHolder();
			viewholder.tvSimpleContent = (TextView)convertView.findViewById(R.id.tvSimpleContent);
			viewholder.tvOpTime = (TextView)convertView.findViewById(R.id.tvOpTime);
			viewholder.tvRoadName = (TextView)convertView.findViewById(R.id.tvRoadName);
			viewholder.tvlblstation=(TextView)convertView.findViewById(R.id.tvlblstation);
			viewholder.imgIcon=(ImageView)convertView.findViewById(R.id.imgIcon);
			viewholder.llfirst = (LinearLayout)convertView.findViewById(R.id.llfirst);
			viewholder.llsecond = (LinearLayout)convertView.findViewById(R.id.llsecond);
			viewholder.tvStake = (TextView)convertView.findViewById(R.id.tvStake);
			viewholder.tvStation = (TextView)convertView.findViewById(R.id.tvStation);
			viewholder.btnLocation = (Button)convertView.findViewById(R.id.btnLocation);
			viewholder.btnShare = (Button)convertView.findViewById(R.id.btnShare);
			viewholder.btnFav = (Button)convertView.findViewById(R.id.btnFav);
			viewholder.btnCCTV = (Button)convertView.findViewById(R.id.btnCCTV);
			viewholder.tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder)convertView.getTag();
		}
		// Empty fields are cleared, so a recycled row never shows the previous row's text for them.
		if(!TextUtils.isEmpty(data.get("Content")))
			viewholder.tvSimpleContent.setText(data.get("Content"));
		else
			viewholder.tvSimpleContent.setText("");
		if(!TextUtils.isEmpty(data.get("OpTime")))
			viewholder.tvOpTime.setText(data.get("OpTime"));
		else
			viewholder.tvOpTime.setText("");
		if(!TextUtils.isEmpty(data.get("RoadName")))
			viewholder.tvRoadName.setText(data.get("RoadName"));
		else
			viewholder.tvRoadName.setText("");
		
		if(data.get("status")!=null)
			viewholder.tvStatus.setText(data.get("status"));
		
		String picurl=data.get("picurl");
		// An empty picurl clears the icon and drops a load still pending for a recycled row.
		CommonMethod.getCurrApplication(mContext);
		CurrApplication.appImages.DisplayImage(picurl, viewholder.imgIcon, 0, false);
		// Every map is expected to carry eventtype. Both branches set each control explicitly, so
		// a recycled row never keeps the visibility that suited a row of the other type.
		if(data.get("eventtype").equals(EventTypeEnum.公告.getCode())){
			viewholder.btnLocation.setVisibility(View.GONE);
			viewholder.btnCCTV.setVisibility(View.GONE);
			viewholder.btnFav.setVisibility(View.GONE);
			viewholder.btnShare.setVisibility(View.GONE);
			viewholder.imgIcon.setVisibility(View.GONE);
			viewholder.tvRoadName.setVisibility(View.GONE);
		}else{
			viewholder.btnLocation.setVisibility(View.VISIBLE);
			viewholder.btnCCTV.setVisibility(View.VISIBLE);
			viewholder.btnFav.setVisibility(View.VISIBLE);
			viewholder.btnShare.setVisibility(View.VISIBLE);
			viewholder.imgIcon.setVisibility(View.VISIBLE);
			viewholder.tvRoadName.setVisibility(View.VISIBLE);
		}
		// Only events that are neither announcements nor control events show ranges, e.g.
		// StartStake K10 and EndStake K20 become "K10 ~ K20". In the other branch llfirst
		// collapses (GONE) while the station label and text stay INVISIBLE and keep their space.
		if(!data.get("eventtype").equals(EventTypeEnum.公告.getCode()) && !data.get("eventtype").equals(EventTypeEnum.管制事件.getCode())){
			viewholder.tvStake.setText(data.get("StartStake")+" ~ "+data.get("EndStake"));
			viewholder.tvStation.setText(data.get("StartNodeName")+" ~ "+data.get("EndNodeName"));
			viewholder.llfirst.setVisibility(View.VISIBLE);
			viewholder.tvlblstation.setVisibility(View.VISIBLE);
			viewholder.tvStation.setVisibility(View.VISIBLE);
		}else{
			//公告或管制事件
			viewholder.llfirst.setVisibility(View.GONE);
			viewholder.tvlblstation.setVisibility(View.INVISIBLE);
			viewholder.tvStation.setVisibility(View.INVISIBLE);
		}
		// 点击展开的行显示路段范围
		viewholder.llsecond.setVisibility("1".equals(data.get("isShow")) ? View.VISIBLE : View.GONE);
		// Tags are reset on every bind because a recycled view may now stand for a different
		// position; onClick depends on them to find the row.
		viewholder.tvSimpleContent.setTag(position);
		viewholder.btnShare.setTag(position);
		// The adapter itself is the listener for all three views, so onClick tells them apart by
		// view id.
		viewholder.tvSimpleContent.setOnClickListener(this);
		viewholder.btnShare.setOnClickListener(this);
		
		viewholder.btnLocation.setTag(position);
		viewholder.btnLocation.setOnClickListener(this);
		return convertView;
	}


	
	@Override
	public void onClick(View v) {
		// The tag is the position set in getView, so index now names the tapped row for this call
		// and for later popup actions.
		index=(Integer)v.getTag();
		if(v.getId()==R.id.tvSimpleContent){
			String eventType=mylist.get(index).get("eventtype");
			// Announcements open nothing; any other event opens AllRoadDetailTabActivity with the
			// row's roadoldid. mContext must be an Activity for this cast to succeed.
			if (!eventType.equals(EventTypeEnum.公告.getCode())) {
				String roadoldid=mylist.get(index).get("roadoldid");
				Bundle bundle = new Bundle();
				bundle.putString("roadoldid", roadoldid);
				ActivityUtil.openActivity((Activity)mContext, AllRoadDetailTabActivity.class, bundle);
			}
		}else if(v.getId()==R.id.btnShare){
			Intent sendIntent = new Intent();
		    sendIntent.setAction(Intent.ACTION_SEND);//设置分享行为
		    sendIntent.putExtra(Intent.EXTRA_TEXT, mylist.get(index).get("Content"));//分享内容
		    sendIntent.setType("text/plain");//分享类型
		    // The row's Content goes to whichever app the system resolves for a plain-text send.
		    mContext.startActivity(sendIntent);
		}else if(v.getId() == R.id.btnLocation){
			HashMap<String, String> map=mylist.get(index);
			// coor_y is read as latitude and coor_x as longitude; only when both are strictly
			// positive does the map screen open, so a value of 0.0 for either shows the
			// no-location toast.
			double lat=ObjectHelper.Convert2Double(map.get("coor_y"));
			double lon=ObjectHelper.Convert2Double(map.get("coor_x"));
			if(lat>0 && lon>0){
				Bundle bundle = new Bundle();
				// HashMap is Serializable, so the whole row map travels in the bundle under
				// "object".
				bundle.putSerializable("object", map);
				ActivityUtil.openActivity((Activity) mContext, EventMapDetailActivity.class, bundle);
			}else{
				DialogHelper.showTost(mContext, "无位置信息");
			}
		}
	}

	/**
	 * Builds a full-screen popup from dialog_apprecommond, hides the app button and wires the SMS,
	 * back and copy buttons to clickListener, which acts on the row in index.
	 */
	private void showShareDialog() {
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apprecommond, null, false);
		linearContent=(LinearLayout)view.findViewById(R.id.lieanrContent);
		final RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.layout);

		// The layout must be focusable, including in touch mode, to receive the back key through
		// the OnKeyListener set below.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		int y = DensityHelper.getScreenHeight(mContext) - view.getHeight();
		int w=DensityHelper.getScreenWidth(mContext);
		int h=DensityHelper.getScreenHeight(mContext);
		pop = new PopupWindow(view, w,h,true);
		linearContent.setVisibility(View.VISIBLE);
		// Alpha 200 of 255 leaves the content background partly transparent.
		linearContent.getBackground().setAlpha(200);
		pop.setOutsideTouchable(false);
		pop.showAtLocation(view, Gravity.CENTER, 0, y);
	    pop.setAnimationStyle(R.style.appdialogstyle);
		final Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.base_slide_in_from_bottom);
		linearContent.startAnimation(animation);
		// Back on key-down dismisses the popup; returning false leaves the event unconsumed for
		// other handlers.
		layout.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
	                switch(keyCode){
	                    case KeyEvent.KEYCODE_BACK:
	                    	pop.dismiss();
	                        break;
	                    }
	            }
				return false;
			} 
		});
		Button btnApp=(Button)view.findViewById(R.id.btnApp);
		btnApp.setVisibility(View.GONE);
		Button btnMes=(Button)view.findViewById(R.id.btnMes);
		Button btnBack=(Button)view.findViewById(R.id.btnBack);
		Button btnCopy=(Button)view.findViewById(R.id.btnCopy);
		btnMes.setOnClickListener(clickListener);
		btnBack.setOnClickListener(clickListener);
		btnCopy.setOnClickListener(clickListener);
	}
	
	/**
	 * Handles the popup's buttons; all text comes from the Content of the row at index.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btnMes){
				// The smsto: URI with an sms_body extra opens a messaging app with the text
				// prefilled; a failure to start it is caught and reported with a toast.
				try{
					Uri smsToUri = Uri.parse("smsto:");
		            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		            intent.putExtra("sms_body", mylist.get(index).get("Content"));
		            mContext.startActivity(intent);
				}catch(Exception ex){
					DialogHelper.showTost(mContext, "该设备可能不支持短信功能");
				}
			}else if(v.getId()==R.id.btnBack){
				final Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.base_slide_out_to_bottom);
				linearContent.startAnimation(animation);
				// The 250 ms delay gives the slide-out animation time to run before the content is
				// hidden and the popup dismissed.
				linearContent.postDelayed(new Runnable() {
					public void run() {
						linearContent.setVisibility(View.GONE);
						pop.dismiss();
					}
				}, 250);
			}else if(v.getId()==R.id.btnCopy){
				 //得到剪贴板管理器
				 ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				 // The row's Content becomes the clipboard text, replacing what was there.
				 cmb.setText(mylist.get(index).get("Content"));
				 DialogHelper.showTost(mContext, "内容已复制到剪切板!");
			}
		}
	};
	
	
	class ViewHolder{
		private TextView tvSimpleContent;
		private TextView tvOpTime;
		private TextView tvRoadName;
		private TextView tvlblstation;
		private ImageView imgIcon;
		LinearLayout llfirst,llsecond;
		TextView tvStake,tvStation,tvStatus;
		Button btnLocation,btnShare,btnFav,btnCCTV;
	}

	
}
