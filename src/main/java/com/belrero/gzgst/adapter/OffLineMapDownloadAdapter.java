/*
 * Reuses the offline-map city rows for the download-management list, changing only how the percent
 * is shown. Every value except "100" shows a percentage and a visible bar.
 */
package com.belrero.gzgst.adapter;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * 离线地图下载管理列表：同城市列表，未完成的行都显示进度条
 */
public class OffLineMapDownloadAdapter extends OffLineMapAdapter {

	public OffLineMapDownloadAdapter(Context mCon,
			List<HashMap<String, String>> data) {
		super(mCon, data);
	}

	@Override
	protected void showPercent(ViewHolder holder, String percent) {
		if ("100".equals(percent)) {
			holder.tvPercent.setText("下载完成");
			holder.pbPercent.setVisibility(View.GONE);
		} else {
			holder.tvPercent.setText(percent + "%");
			holder.pbPercent.setVisibility(View.VISIBLE);
			holder.pbPercent.setProgress(Integer.parseInt(percent));
		}
	}
}
