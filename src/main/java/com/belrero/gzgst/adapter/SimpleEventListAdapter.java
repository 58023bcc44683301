/*
 * Shows each event's "Content" text in a simple row and offers a full-screen popup for sending
 * that text by SMS or copying it to the clipboard. getView records the position it last bound in
 * index, and the shared clickListener reads mylist.get(index), so the text acted on is that of the
 * most recently bound row. showShareDialog must run before the listener's back button is used,
 * since it sets the linearContent and pop fields that the back handler animates and dismisses.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.DensityHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleEventListAdapter extends BaseAdapter{
	ArrayList<HashMap<String, String>> mylist;//列表数据
	/**
	 * Overwritten by every getView call, so after scrolling it holds whichever row the list bound
	 * last, not the one the user touched.
	 */
	int index;
	/**
	 * Both this and pop are set by showShareDialog and read by clickListener; each call replaces
	 * them with the newly built popup.
	 */
	LinearLayout linearContent;
	PopupWindow pop;
	private LayoutInflater mInflater;//加载器
	Context mContext;//上下文
	public SimpleEventListAdapter(Context context , ArrayList<HashMap<String, String>> list) {
		this.mylist = list;
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	
	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		index = position;//保存当前下标，供按钮事件取用内容
		HashMap<String, String> data = mylist.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_simpletrafficevent, null);
			holder = new ViewHolder();
			holder.tvSimpleContent = (TextView) convertView.findViewById(R.id.tvSimpleContent);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSimpleContent.setText(data.get("Content"));
		
		String icoFile = data.get("IcoFile");//消息类型
		String isRead = data.get("isRead");//是否已读
		String isShow = data.get("isShow");//标注是否被点击
		return convertView;
	}
	/**
	 * 弹出短信发送、复制内容的窗口
	 */
	private void showShareDialog(){

		LayoutInflater inflater = LayoutInflater.from(mContext);
		//加载窗口布局
		final View v = inflater.inflate(R.layout.dialog_apprecommond, null,false);

		linearContent = (LinearLayout)v.findViewById(R.id.lieanrContent);

		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout);

		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		
		//设置悬浮到屏幕中间
		int x = DensityHelper.getScreenHeight(mContext) - v.getHeight();
		int popupwindowWidth = DensityHelper.getScreenWidth(mContext);
		int popupwindowHeight = DensityHelper.getScreenHeight(mContext);
		// Sized to the whole screen and focusable, so the popup takes key events, which the
		// back-key listener below depends on.
		pop = new PopupWindow(v, popupwindowWidth,
				popupwindowHeight, true);

		linearContent.setVisibility(View.VISIBLE);
		// Alpha 200 of 255 makes the content backdrop partly see-through.
		linearContent.getBackground().setAlpha(200);
		pop.setOutsideTouchable(false);//设置为false点击窗口以外部分不会消失
		pop.showAtLocation(v, Gravity.CENTER, 0,x);
		pop.setAnimationStyle(R.style.appdialogstyle);

		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.base_slide_in_from_bottom);
		linearContent.startAnimation(animation);

		// Back dismisses the popup on key down; returning false lets the event continue to other
		// handlers.
		layout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_BACK){  
						pop.dismiss();
					}
				}
				return false;
			}
		});
		Button btnApp = (Button)v.findViewById(R.id.btnApp);
		btnApp.setVisibility(View.GONE);
		Button btnMes = (Button)v.findViewById(R.id.btnMes);
		btnMes.setOnClickListener(clickListener);
		Button btnBack = (Button)v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(clickListener);
		Button btnCopy = (Button)v.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(clickListener);

	}
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnMes){//短信
				// An smsto URI with no number opens the SMS composer with only the body filled in.
				Uri uri = Uri.parse("smsto:");   
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);   
				it.putExtra("sms_body", mylist.get(index).get("Content")); 
				mContext.startActivity(it);  
			}
			else if(v.getId() == R.id.btnBack){//退出窗口
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.base_slide_out_to_bottom);
				linearContent.startAnimation(animation);
				// Waits 300 ms so the slide-out animation can play before the panel is hidden and
				// the popup dismissed; dismissing at once would cut the animation off.
				linearContent.postDelayed(new Runnable(){
					@Override
					public void run() {
						linearContent.setVisibility(View.GONE);
						pop.dismiss();
					}
				}, 300);


			}
			else if (v.getId() == R.id.btnCopy ) {//点击复制
				//复制到剪贴板
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				// Copies the same row's text that the SMS button uses, then shows a short
				// confirmation.
				cmb.setText(mylist.get(index).get("Content"));
				DialogHelper.showTost(mContext, "内容已复制到剪切板!");
			}
		}

	};
	class ViewHolder{
		private TextView tvSimpleContent;
	}
}
