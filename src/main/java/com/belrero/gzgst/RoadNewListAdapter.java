/*
 * Fills list rows for road entries. SimpleAdapter first binds the row from its map, and then
 * getView sets the icon bitmap and several text views from that same map by key. The icon file
 * name has its extension cut off and is lowercased before FileHelper loads it.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrero.gzgst.util.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadNewListAdapter extends SimpleAdapter {
	ArrayList<HashMap<String, String>> mylist;
	Context c;

	@SuppressWarnings("unchecked")
	public RoadNewListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		// The data passed in must really be an ArrayList of HashMap<String,String>, or this cast
		// throws ClassCastException.
		mylist = (ArrayList<HashMap<String, String>>) data;
		c = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		try {
			ImageView img = (ImageView) view.findViewById(R.id.imgIcon);
			String flag = mylist.get(position).get("IcoFile");
			// Cuts the name at the first dot and lowercases it, so "Toll.PNG" becomes "toll"; a
			// name with no dot makes substring throw, and the catch leaves the rest of the row as
			// the base adapter bound it.
			flag = flag.substring(0, flag.indexOf("."));

			Bitmap bitmap = FileHelper.GetBitmapByFileName(c, flag.toLowerCase());
			img.setImageBitmap(bitmap);

			TextView cType = (TextView) view.findViewById(R.id.tvMiles);
			cType.setText(mylist.get(position).get("miles"));

			TextView txtName = (TextView) view.findViewById(R.id.tvShortName);
			txtName.setText(mylist.get(position).get("ShortName"));
		
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(mylist.get(position).get("Name"));

			TextView tvCode = (TextView) view.findViewById(R.id.tvCode);
			// Code and diretion are trimmed, so a missing key here gives null, and filling stops
			// at this view.
			tvCode.setText(mylist.get(position).get("Code").trim());

			TextView tvNumber = (TextView) view.findViewById(R.id.tvDiretion);
			tvNumber.setText(mylist.get(position).get("diretion").trim());

			TextView tvAddress = (TextView) view.findViewById(R.id.tvPasspoint);
			tvAddress.setText(mylist.get(position).get("passpoint"));
		} catch (Exception ex) {

		}

		return view;
	}

}
