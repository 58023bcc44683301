/*
 * Shows camera snapshots as square, swipeable pages in a dialog, with a row of dots, a favourite
 * toggle and a refresh button. onCreate must run before setData, because setData clears and fills
 * lists and views that onCreate creates. setData keeps only cameras with a non-empty image URL, so
 * index i of myCCTVs, dataList, splots, images and favs is always pager page i. Swiping repaints
 * the dots and copies that page's favourite flag onto the toggle. The toggle sends a like or
 * unlike request in the background and records the new flag only when the reply reports success.
 */
package com.belrero.gzgst.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.entity.CCTV;
import com.belrero.gzgst.LoginActivity;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BitmapDisplayConfig;
import com.belrero.widget.image.BelreroImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowCCTVsDialog extends Dialog {
	ViewPager pager;
	LinearLayout llSplots;
	
	Button btnRefresh;
	ToggleButton tbFav;
	TextView title;
	ProgressBar pbLoading;
	BasePageAdapter adapter;
	/**
	 * setData clears and refills this same list object, which onCreate passed to the adapter, and
	 * then calls notifyDataSetChanged.
	 */
	List<View> dataList;
	List<ImageView> splots;
	List<CCTV> myCCTVs;
	List<BelreroImageView> images;
	List<Boolean> favs;
	
	int screenWidth = 0;
	
	CCTVLikeOrUnLikeTask cctvFavTask;
	
	/**
	 * The login path casts this to Activity, so that path needs the dialog to be built with an
	 * Activity context.
	 */
	Context mcContext;
	CCTV cctv;

	public ShowCCTVsDialog(Context context) {
		super(context, R.style.base_cctvdialog_style);		
		mcContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cctv);
	
		pager = (ViewPager)findViewById(R.id.pager);
		llSplots = (LinearLayout)findViewById(R.id.llSplots);
		tbFav = (ToggleButton)findViewById(R.id.tbFav);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		pbLoading = (ProgressBar)findViewById(R.id.pbLoading);
		
		screenWidth = DensityHelper.getScreenWidth(mcContext);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		// The pager is made square with a side of the screen width less 10 dip in pixels; if the
		// screen is 1080 pixels and dip2px returns 30, it is 1050 by 1050.
		params.height = DensityHelper.getScreenWidth(mcContext)-DensityHelper.dip2px(mcContext,10);
		params.width = params.height;
		
		setCanceledOnTouchOutside(true);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectSplot(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {	
				
			}
		});	
		
		// These lists are created here because setData only clears them.
		splots = new ArrayList<ImageView>();
		favs = new ArrayList<Boolean>();
		
		dataList = new ArrayList<View>();
		
		adapter = new BasePageAdapter(mcContext,dataList);
		pager.setAdapter(adapter);
	
		tbFav.setOnClickListener(clickListener);
		btnRefresh.setOnClickListener(clickListener);
	}
	
	/**
	 * Paints the dot at position with f2 and every other dot with f1, then shows that page's
	 * stored flag on the toggle; position must be a valid index into favs.
	 */
	private void setSelectSplot(int position) {
		for(int i=0;i<splots.size();i++) {
			if(i!=position) {
				splots.get(i).setBackgroundResource(R.drawable.base_ic_pager_index_f1);
			} else {
				splots.get(i).setBackgroundResource(R.drawable.base_ic_pager_index_f2);
			}
		}
		
		tbFav.setChecked(favs.get(position));
	}
	
	/**
	 * Null input does nothing and leaves the spinner showing. A camera for which getCCTVView
	 * returns null gets no page, no dot and no myCCTVs entry; for example, if three cameras come
	 * in and the second has an empty URL, there are two pages and page 1 is the third camera.
	 */
	public void setData(List<CCTV> datas) {
		if(datas!=null) {
			pbLoading.setVisibility(View.GONE);
			
			myCCTVs = new ArrayList<CCTV>();
			// images must exist before getCCTVView appends to it.
			images = new ArrayList<BelreroImageView>();
			
			dataList.clear();
			splots.clear();
			favs.clear();
			
			llSplots.removeAllViews();
			
			for (CCTV cctv : datas) {
				View view = getCCTVView(cctv);
				if(view!=null) {
					myCCTVs.add(cctv);
					dataList.add(view);
					
					ImageView splot = new ImageView(mcContext);
					splots.add(splot);
					
					llSplots.addView(splot,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				}			
			}
			// no page to select when no camera has an image
			if(!favs.isEmpty()) {
				setSelectSplot(0);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null without touching images or favs when there is no image URL; otherwise it
	 * appends to both, so the caller must add to the other lists only for a non-null view.
	 */
	private View getCCTVView(CCTV data){
		View view = null;
		if(data.getImageurl()!=null&&!"".equals(data.getImageurl())){
			view = LayoutInflater.from(mcContext).inflate(R.layout.view_item_cctv, null, false);
			TextView title = (TextView) view.findViewById(R.id.base_tvcctvdialogTitle);
			
			BelreroImageView img = (BelreroImageView) view.findViewById(R.id.belreroImageview);
			
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapHeight(DensityHelper.getScreenWidth(mcContext)-DensityHelper.dip2px(mcContext,10));
			config.setBitmapWidth(DensityHelper.getScreenWidth(mcContext)-DensityHelper.dip2px(mcContext,60));
			
			img.setImageUrlNotCache(data.getImageurl());
			
			title.setText(data.getPoiName());
			img.setScaleEnable(false);
			img.setSaveEnabled(false);
			
			images.add(img);
			favs.add(data.getIsfav());
			
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		return view;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.tbFav) {
				// Any exception in this branch is caught and ignored, for example favs.get when
				// there are no pages.
				try
				{
					// Reads the stored flag rather than the toggle, because a ToggleButton has
					// already flipped by the time onClick runs.
					boolean isChecked = favs.get(pager.getCurrentItem());
					if(CommonMethod.getCurrApplication(mcContext).isLogin()){
						String userid = CommonMethod.GetCurrUserLoginer(mcContext).getUserid();
						String cctvid = myCCTVs.get(pager.getCurrentItem()).getPoiId();
						
						cctvFavTask = new CCTVLikeOrUnLikeTask();
						cctvFavTask.position = pager.getCurrentItem();
						if(isChecked)
						{
							cctvFavTask.execute(userid,cctvid,"unlike");
						}else
						{
							cctvFavTask.execute(userid,cctvid,"like");
						}					
					} else {
						// When the user is not logged in, the flip is undone and the login screen
						// opens.
						tbFav.setChecked(isChecked);
						ActivityUtil.openActivity((Activity)mcContext,LoginActivity.class);
					}				
				} catch(Exception e) {}
				
			} else if(v.getId()==R.id.btnRefresh) {
				refreash(pager.getCurrentItem());
			}
		}
	};
	
	/**
	 * If the index is out of range or myCCTVs is still null, the catch leaves url empty and
	 * nothing is reloaded.
	 */
	private void refreash(int index){
		String url = "";
		try{
			url = myCCTVs.get(index).getImageurl();
		} catch(Exception e){
			
		}
		
		if(url!=null&&!url.equals("")){
			
			images.get(index).setImageUrlNotCache(url);
		}
	}
	
	/**
	 * params are user id, camera id and mode; position must be set before execute so the result
	 * reaches the right page.
	 */
	class CCTVLikeOrUnLikeTask extends AsyncTask<String, String, JSONObject>{
		String modeString="";
		int position;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// On success, the new flag is stored for position, so swiping back shows it on the
			// toggle; on failure, favs keeps its old value.
			if(JsonUtil.GetJsonStatu(result))
			{
				if(modeString.equalsIgnoreCase("like"))
				{
					DialogHelper.showTost(mcContext, "收藏成功！");
					favs.set(position, true);
				}else
				{
					DialogHelper.showTost(mcContext, "取消收藏成功！");
					favs.set(position, false);
				}
			}else
				DialogHelper.showTost(mcContext, "操作失败");
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			CctvWS cctvWS=new CctvWS();
			// AsyncTask makes this write visible to onPostExecute.
			modeString=params[2];
			if(params[2].equalsIgnoreCase("like"))
			{
			    return cctvWS.addFavouriteCCTV(params[0], params[1]);
			}else
			{
				return cctvWS.deleteFavouriteCCTV(params[0], params[1]);
			}
		}

	}
}
