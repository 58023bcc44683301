/*
 * Displays a list of SaveTeamMDL entries as rows that each show a name, up to two phone numbers
 * for each of three roles, a range text, and a detail section that can be collapsed. Phone fields
 * arrive as comma-separated strings and are split in getView. The public isshow map, keyed by list
 * position, decides for each row whether the detail section and the down or right arrow icon are
 * shown. Because getView reads isshow on every bind, a caller changes a row's state by editing the
 * map and having the list redraw.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.SaveTeamMDL;

import java.util.HashMap;
import java.util.List;

public class SaveTeamAdapter extends BaseAdapter {
	List<SaveTeamMDL> lists;
	Context ct;
	LayoutInflater linflater;
	/**
	 * Maps position to state: "noshow" collapses the row, and any other value, or no entry at all
	 * (get returns null), expands it.
	 */
	public  HashMap<Integer, String> isshow;

	public SaveTeamAdapter(List<SaveTeamMDL> lists, Context ct) {

		this.lists = lists;
		this.ct = ct;
		linflater = LayoutInflater.from(ct);
		isshow = new HashMap<Integer, String>();
		// Seeds one "noshow" entry per item present now, so every row starts collapsed; items
		// added to the list later get no entry.
		for (int i = 0; i < lists.size(); i++) {

			isshow.put(i, "noshow");
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertview, ViewGroup viewgroup) {
		ViewHolder vholder = null;
		if (convertview == null) {
			convertview = linflater.inflate(R.layout.tongxunluitemlayout, null);
			vholder = new ViewHolder();
			vholder.tvname = (TextView) convertview.findViewById(R.id.tvname);
			vholder.dutyphone1 = (TextView) convertview.findViewById(R.id.tvdutyphone1);
			vholder.dutyphone2 =  (TextView) convertview.findViewById(R.id.tvdutyphone2);

			vholder.chargename = (TextView) convertview.findViewById(R.id.tvcharge);
			vholder.chargephone1 = (TextView) convertview.findViewById(R.id.tvchargephone1);
			vholder.chargephone2 =(TextView) convertview.findViewById(R.id.tvchargephone2);

			vholder.leadername = (TextView) convertview.findViewById(R.id.tvleadername);
			vholder.leaderphone1 = (TextView) convertview.findViewById(R.id.tvleaderphone1);
			vholder.leaderphone2 =  (TextView) convertview.findViewById(R.id.tvleaderphone2);

			vholder.saverange = (TextView) convertview.findViewById(R.id.tvsaverange);
			vholder.lldetail = (LinearLayout) convertview.findViewById(R.id.lldetail);
			vholder.ivicon = (ImageView) convertview.findViewById(R.id.ivright);
			// Hidden on first inflate; the isshow check below sets the real state on every bind
			// anyway.
			vholder.lldetail.setVisibility(View.GONE);
			convertview.setTag(vholder);
		} else {
			vholder = (ViewHolder) convertview.getTag();

		}
		//是否展开
		if ("noshow".equals(isshow.get(pos))) {
			vholder.lldetail.setVisibility(View.GONE);
			vholder.ivicon.setImageResource(R.drawable.righticon);
		} else {
			vholder.lldetail.setVisibility(View.VISIBLE);
			vholder.ivicon.setImageResource(R.drawable.downicon);
		}

		SaveTeamMDL saveteammdl = lists.get(pos);
		vholder.tvname.setText(saveteammdl.getName());
		// Cleared first because recycled rows keep their old text: without this, a row with one
		// duty number would show the previous row's second number. The same holds for the charge
		// and leader second numbers below.
		vholder.dutyphone2.setText("");
		//值班电话
		if (saveteammdl.getDutycalls() != null
				&& !"".equals(saveteammdl.getDutycalls().trim())) {
			// For "123,456,789" the row shows "123" and "456", and a third number and beyond are
			// dropped. Only this field is trimmed before the empty check, so a value of only
			// spaces shows the placeholder here but is split for the other two roles.
			String[] dutycallsarray = saveteammdl.getDutycalls().split(",");
			if (dutycallsarray != null && dutycallsarray.length > 0) {
				vholder.dutyphone1.setText(dutycallsarray[0]);
				if (dutycallsarray.length > 1) {
					vholder.dutyphone2.setText(dutycallsarray[1]);
				}
			}
		} else {
			vholder.dutyphone1.setText("暂无数据");
		}
		//负责人电话
		vholder.chargename.setText(saveteammdl.getCharge());
		vholder.chargephone2.setText("");
		if (saveteammdl.getChargecalls() != null
				&& !"".equals(saveteammdl.getChargecalls())) {
			String[] chargecallsarray = saveteammdl.getChargecalls().split(",");
			if (chargecallsarray != null && chargecallsarray.length > 0) {
				vholder.chargephone1.setText(chargecallsarray[0]);
				if (chargecallsarray.length > 1) {
					vholder.chargephone2.setText(chargecallsarray[1]);
				}
			}
		} else {
			vholder.chargephone1.setText("暂无数据");
		}
		//队长电话
		vholder.leadername.setText(saveteammdl.getLeader());
		vholder.leaderphone2.setText("");
		if (saveteammdl.getLeadercalls() != null
				&& !"".equals(saveteammdl.getLeadercalls())) {
			String[] leadercallarray = saveteammdl.getLeadercalls().split(",");
			if (leadercallarray != null && leadercallarray.length > 0) {
				vholder.leaderphone1.setText(leadercallarray[0]);
				if (leadercallarray.length>1) {
					vholder.leaderphone2.setText(leadercallarray[1]);
				}
			}
		} else {
			vholder.leaderphone1.setText("暂无数据");
		}
		// toString is called directly, so getSaverange must not return null.
		vholder.saverange.setText( saveteammdl.getSaverange().toString() );

		return convertview;
	}

	/**
	 * Caches the row's views in the tag so findViewById runs once per inflated row, not on every
	 * bind.
	 */
	class ViewHolder {
		TextView tvname;
		TextView dutyphone1; // 值班电话1
		TextView dutyphone2; // 值班电话2
		TextView chargename;
		TextView chargephone1; // 负责人电话1
		TextView chargephone2; // 负责人电话2
		TextView leadername;
		TextView leaderphone1; // 队长电话1
		TextView leaderphone2; // 队长电话2
		TextView saverange;
		ImageView ivicon;
		LinearLayout lldetail;

	}

}
