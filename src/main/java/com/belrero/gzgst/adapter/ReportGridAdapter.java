/*
 * Builds grid cells from maps that hold a drawable name under "ItemImage", a label under
 * "ItemText" and a flag under "isCheck". getView inflates a fresh cell on every call, loads the
 * image by resource name through GetBitmapByFileName, and draws a darkened copy for flagged cells.
 * Once setBGW has been called, all later cells get a transparent background.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gzgst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportGridAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> meumList;
	private Context mContext;
	private boolean isNeedWhite=false;//是否进行白色背景的设置
	public  ReportGridAdapter(Context context,ArrayList<HashMap<String, Object>> lstImageItem)
	{
		mContext=context;
		meumList=lstImageItem;
	}
	@Override
	public int getCount() {
		return this.meumList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.meumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setBGW(){
		isNeedWhite=true;
	}
	/**
	 * 根据文件名返回Bitmap
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	private Bitmap GetBitmapByFileName(Context context, String fileName) {
		// Looks up the name as a drawable in the app's own package and decodes it; any exception
		// is printed and null is returned.
		Bitmap icon = null;
		try {
			int id;
			String packetName = context.getPackageName();

			id = context.getResources().getIdentifier(fileName,
					"drawable", packetName);
			icon = BitmapFactory.decodeResource(context.getResources(), id);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return icon;
	 }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map=meumList.get(position);
		convertView=LayoutInflater.from(mContext).inflate(R.layout.item_report_gridview, null);
		Bitmap srcBitmap=GetBitmapByFileName(mContext,map.get("ItemImage").toString());
		ImageView ItemImage=(ImageView)convertView.findViewById(R.id.ItemImage);
		TextView ItemText=(TextView)convertView.findViewById(R.id.ItemText);
		ItemImage.setImageBitmap(srcBitmap);
		ItemText.setText((CharSequence) map.get("ItemText"));
		// A cell with isCheck "1" needs a decoded source bitmap, because its width and height set
		// the size of the copy.
		if(map.get("isCheck").toString().equalsIgnoreCase("1")){
			//创建与原图同尺寸的Bitmap
			Bitmap bmp=Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),Bitmap.Config.ARGB_8888);
			//创建颜色变换矩阵
			ColorMatrix cMatrix=new ColorMatrix();
			int brightness=-100;
			// Adds -100 to each of red, green and blue and keeps alpha unchanged. Results are
			// clamped at 0, so a pixel (180, 120, 60) becomes (80, 20, 0).
			cMatrix.set(new float[]{ 1 ,0 ,0 ,0 ,brightness,
	                0, 1, 0, 0,brightness,  
	                0, 0, 1, 0,brightness,  
	                0, 0, 0, 1, 0});
			//创建画笔,设置画笔的颜色过滤器
			Paint paint=new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
			//创建画布
			Canvas canvas=new Canvas(bmp);
			//绘制图片
			canvas.drawBitmap(srcBitmap, 0, 0, paint);
			ItemImage.setImageBitmap(bmp);
		}
		// Only setBGW turns this on, so once it is set it applies to every cell drawn afterwards.
		if(isNeedWhite){
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

}
