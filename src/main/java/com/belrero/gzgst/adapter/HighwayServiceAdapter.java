/*
 * Feeds a sticky-header list of nearby rescue points and service areas, where each row is a string
 * map with a "type" value. The constructor scans the list once to find where each run of same-type
 * rows starts, then builds one title per run. getSectionIndices must run before getHeaders,
 * because the titles are read from those start rows. getView draws one of two layouts by type.
 * getHeaderId and getHeaderView group and label rows by each map's "Id" value, not by the section
 * arrays.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.stickylistheaders.StickyListHeadersAdapter;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HighwayServiceAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	private LayoutInflater inflater;
	private List<HashMap<String, String>> mylist;
	/**
	 * Start position of each run of equal "type" values, in ascending order; the shown code fills
	 * it only in the constructor.
	 */
	private int[] sectionIndices;
	/**
	 * One title per entry of sectionIndices, in the same order; a run whose type is neither "save"
	 * nor "service" gets a null title.
	 */
	private String[] headers;
	private Context context;

	public HighwayServiceAdapter(Context context,
			List<HashMap<String, String>> datas) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mylist = datas;
		sectionIndices = getSectionIndices();
		headers = getHeaders();

	}

	/**
	 * 根据每个分组第一项的类型来创建头部title的数组
	 * 
	 * @return
	 */
	private String[] getHeaders() {
		String[] titles = new String[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++) {
			String type = mylist.get(sectionIndices[i]).get("type").toString();
			if (type.equalsIgnoreCase("save")) {
				titles[i] = "附近救援点";
			} else if (type.equalsIgnoreCase("service")) {
				titles[i] = "附近服务区";
			}
		}
		return titles;
	}

	/**
	 * 通过比较类型来获取一个相同类型第一次出现的位置，并进行记录
	 * 
	 * @return
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		// Reads row 0 directly, so the list must hold at least one row when the adapter is built.
		// Example: types save, save, service, service give starts [0, 2], while save, service,
		// save gives [0, 1, 2].
		String lastAreaNo = mylist.get(0).get("type");
		sectionIndices.add(0);
		for (int i = 1; i < mylist.size(); i++) {
			if (!mylist.get(i).get("type").equalsIgnoreCase(lastAreaNo)) {
				lastAreaNo = mylist.get(i).get("type");
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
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
		// A new row view is inflated on every call rather than reusing convertView; a type other
		// than "save" or "service" returns convertView unchanged.
		String type = mylist.get(position).get("type");
		if (type.equalsIgnoreCase("save")) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_item_service_content, null,
					false);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			TextView tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			tvName.setText(mylist.get(position).get("name"));
			tvAddress.setText(mylist.get(position).get("address"));
			tvDistance.setText(mylist.get(position).get("distance") + "km");

		} else if (type.equalsIgnoreCase("service")) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_item_service, null, false);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvRoad = (TextView) convertView.findViewById(R.id.tvRoad);
			TextView tvDis = (TextView) convertView.findViewById(R.id.tvDis);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			ImageView imgFront = (ImageView) convertView.findViewById(R.id.imgFront);
			String picurl = mylist.get(position).get("picurl");
			// With no picture URL the icon is cleared and imgFront keeps its layout visibility.
			// With a URL, the image loads with the space_size_xxxlarge pixel size passed as both
			// trailing size arguments, and imgFront is shown.
			if (TextUtils.isEmpty(picurl)) {
				imgIcon.setImageResource(0);
			} else {
				int width = context.getResources().getDimensionPixelSize(
						R.dimen.space_size_xxxlarge);

				CommonMethod.getCurrApplication(context).appImages
						.DisplayImage(picurl, imgIcon, 0, true, true, width,
								width);
				imgFront.setVisibility(View.VISIBLE);
			}
			tvName.setText(mylist.get(position).get("name"));

			if (!TextUtils.isEmpty(mylist.get(position).get("distance"))) {
				tvDis.setText(mylist.get(position).get("distance") + "km");
			} else {
				tvDis.setText("");
			}

			String shortname = mylist.get(position).get("shortname");
			if (!TextUtils.isEmpty(shortname)) {
				tvRoad.setText(shortname);
			} else {
				tvRoad.setText("");
			}

		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return headers;
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps out-of-range requests. Example: with starts [0, 2], section 5 becomes 1 and
		// returns position 2, and section -1 returns 0.
		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the index just before the first start that lies beyond the position. With starts
		// [0, 2], position 1 stops at i=1 and returns 0; position 3 passes every start and returns
		// 1.
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.view_item_service_header,
					parent, false);
			holder.text1 = (TextView) convertView.findViewById(R.id.tvHeader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The title is chosen by using the row's "Id" as a 1-based index into headers; an Id below
		// 1, or an empty headers array, leaves the text empty.
		int Id = ObjectHelper.Convert2Int(mylist.get(position).get("Id"));
		String headerText = "";
		if (null != headers && headers.length > 0 && Id >= 1) {
			headerText = headers[Id - 1];
		}
		holder.text1.setText(headerText);
		holder.text1.setGravity(Gravity.LEFT);

		return convertView;

	}

	/**
	 * Rows with equal "Id" values share one sticky header, so the grouping follows Id rather than
	 * the type runs.
	 */
	@Override
	public long getHeaderId(int position) {
		int Id = ObjectHelper.Convert2Int(mylist.get(position).get("Id"));
		return Id;
	}

	class HeaderViewHolder {
		TextView text1;
	}

}
