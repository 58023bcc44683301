/*
 * Base activity for pages about a single highway that adds a favourite button in the title bar and
 * a dialog for switching highways. The favourite state lives in the static
 * GlobalData.Highway_IsAlreadyFav, so it is shared across every page built on this class; FavTask
 * queries, adds or removes the favourite on the server in the background and updates that flag. A
 * subclass calls loadFav first to set the starting road and hook the title click, calls loadData
 * when it changes road, and overrides listSelected and roadFav to react. The road id held here is
 * the one every favourite request uses.
 */
package com.belrero.gzgst.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.belrero.gzgst.R;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单条高速页面(高速快览、高速事件、高速快拍、高速地图)的基类。
 * 标题栏右边为收藏按钮，收藏状态存于GlobalData.Highway_IsAlreadyFav；
 * 点标题可换一条高速，选中的存于GlobalData.Highway_SelectedRaod，子类在listSelected中重新加载。
 */
public class BaseHighwayActivity extends BaseActivity {
	/**
	 * The mode tells FavTask which web call to make and how onPostExecute reads the result.
	 */
	private static final int FAV_QUERY = 0;
	private static final int FAV_ADD = 1;
	private static final int FAV_DELETE = 2;

	// 当前显示的高速
	private String roadoldid;

	/**
	 * The button label is taken from the static flag, so a page opened after another highway page
	 * starts with that page's last known state until loadFav or a query updates it.
	 */
	public void setBaseHighwayContentView(int resid) {
		setBaseContentLayout(resid);
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}

	/**
	 * 打开页面时的高速和收藏状态(由上一页面传入)；之后点标题可换高速
	 */
	public void loadFav(String roadoldid, boolean isFav) {
		this.roadoldid = roadoldid;
		GlobalData.Highway_IsAlreadyFav = isFav;
		setFavButton(isFav);
		// The title click is hooked here, so switching highways is only possible on pages that
		// have called loadFav.
		findViewById(R.id.tvBaseTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRoadList();
			}
		});
	}

	/**
	 * 换到该高速：已登录时向服务器查询是否已收藏，结果通过roadFav通知子类
	 */
	public void loadData(String roadoldid, boolean isFav) {
		// The new id is stored before the query starts, because onPostExecute compares the
		// server's list against this field.
		this.roadoldid = roadoldid;
		UserMDL user = getCurrApplication().getUserLoginerNoLogin(this);
		// With no logged-in user no query is made, so the favourite flag keeps its previous value.
		if (user != null) {
			new FavTask(FAV_QUERY).execute(user.getUserid(), roadoldid);
		}
	}

	public void setFavButton(boolean isFav) {
		setRightText(isFav ? "已收藏" : "收藏");
	}

	/**
	 * 收藏或取消收藏当前高速，未登录时转到登录
	 */
	@Override
	protected void onRightClick(View v) {
		UserMDL user = getCurrApplication().getUserLoginer(this);
		if (user.getUserid() != null) {
			// The current flag picks the request: already a favourite sends a delete, otherwise an
			// add.
			new FavTask(GlobalData.Highway_IsAlreadyFav ? FAV_DELETE : FAV_ADD).execute(
					user.getUserid(), roadoldid);
		}
	}

	/**
	 * 在列表中选了另一条高速，子类重写以重新加载
	 */
	public void listSelected(RoadOldMDL road) {
	}

	/**
	 * 收藏状态改变了，子类重写以刷新按钮
	 */
	public void roadFav() {
	}

	private void showRoadList() {
		// The highway list is read from the local database each time the dialog opens.
		final List<RoadOldMDL> roads = new RoadOldDAL(this).Select();
		String[] names = new String[roads.size()];
		for (int i = 0; i < roads.size(); i++) {
			// Each label is the code and short name joined with no separator; names and roads
			// share indexes, which is how the chosen index maps back to a road.
			names[i] = roads.get(i).getNewCode() + roads.get(i).getShortName();
		}
		new AlertDialog.Builder(this).setTitle("请选择高速")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is stored globally before the subclass hook runs, so
						// listSelected can read it from GlobalData as well as from its argument.
						GlobalData.Highway_SelectedRaod = roads.get(which);
						listSelected(roads.get(which));
					}
				}).show();
	}

	/**
	 * Runs one favourite web call off the main thread and applies the result on the main thread.
	 * Parameters are the user id and, for add and delete, the road id.
	 */
	private class FavTask extends AsyncTask<String, Integer, JSONObject> {
		private final int mode;

		FavTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			if (mode == FAV_ADD) {
				return new UserWS().addUserHighWayFav(params[0], params[1]);
			} else if (mode == FAV_DELETE) {
				return new UserWS().deleteUserHighWayFav(params[0], params[1]);
			}
			// Any mode other than add or delete fetches the user's whole highway favourite list;
			// only the user id is used.
			return new UserWS().GetUserHighWayFav(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The status check comes before any branch, so a failed reply never reaches the JSON
			// parsing.
			boolean ok = JsonUtil.GetJsonStatu(result);
			if (mode == FAV_QUERY) {
				// A failed query leaves the flag unchanged and skips roadFav, so the button keeps
				// its old label.
				if (!ok) {
					return;
				}
				boolean isFav = false;
				try {
					JSONArray data = result.getJSONArray("data");
					// The loop runs over every entry without stopping early; any match sets isFav.
					// The comparison uses roadoldid as it is when the reply arrives.
					for (int i = 0; i < data.length(); i++) {
						if (roadoldid.equals(data.getJSONObject(i).getString("roadoldid"))) {
							isFav = true;
						}
					}
				} catch (Exception e) {
				}
				// If parsing throws partway, whatever was found before the exception is still
				// stored; a missing "data" array stores false.
				GlobalData.Highway_IsAlreadyFav = isFav;
			} else if (ok) {
				// On success the flag becomes true after an add and false after a delete, without
				// a second query.
				GlobalData.Highway_IsAlreadyFav = mode == FAV_ADD;
				DialogHelper.showTost(BaseHighwayActivity.this, mode == FAV_ADD ? "添加收藏成功！" : "取消收藏成功！");
			} else {
				// A failed add or delete returns before roadFav, so the flag and button stay as
				// they were.
				DialogHelper.showTost(BaseHighwayActivity.this, mode == FAV_ADD ? "添加收藏失败！" : "取消收藏失败！");
				return;
			}
			roadFav();
		}
	}
}
