/*
 * Lists tourist sites in pages of size 10 fetched from PoiSiteWS.getnewssenery, appending each
 * page to myList, which backs the SiteAdapter. Tapping a row opens WebViewActivity with that row's
 * url. A scroll state change while the last row is visible requests the next page until a short
 * page clears loadMore. Only the first page (index 1) shows and ends the full-page loading state.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.adapter.SiteAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.NewSiteOrSpecialMDL;
import com.belrero.gzgst.webservice.PoiSiteWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SiteActivity extends BaseActivity {
	ListView lvSite;
	List<NewSiteOrSpecialMDL> myList;
	SiteAdapter adapter;

	loadSpecialityTask loadTask;
	int size = 10;
	int index = 1;
	boolean loadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_speciality);
		setTitle("旅游景点");
		lvSite = (ListView) findViewById(R.id.lvSpeciality);
		myList = new ArrayList<NewSiteOrSpecialMDL>();
		adapter = new SiteAdapter(this, myList);
		lvSite.setAdapter(adapter);
		lvSite.setDividerHeight(0);
		lvSite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NewSiteOrSpecialMDL mdl = myList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("title", "详情");
				bundle.putString("url", mdl.getUrl());
				openActivity(WebViewActivity.class, bundle);
			}

		});
		lvSite.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked on every scroll state change; for example, with 10 rows this fires when
				// row 9 is the last one visible.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (loadMore) {
						// The page number is advanced before the request, so each request asks for
						// the page after the last one asked for.
						index = index + 1;
						loadData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		loadData();
	}

	private void loadData() {
		loadTask = new loadSpecialityTask();
		// Size goes first and index second; doInBackground reads them in that order but passes
		// index first to the service.
		loadTask.execute(String.valueOf(size), String.valueOf(index));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An unfinished request is cancelled so it does not run its callbacks after the screen is
		// gone.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	class loadSpecialityTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... arg0) {
			String size = arg0[0];
			String index = arg0[1];
			JSONObject jo = null;
			jo = new PoiSiteWS().getnewssenery(index, size);
			return jo;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Only the first page toggles the page loading state; later pages are appended without
			// it.
			if (SiteActivity.this.index == 1) {
				SiteActivity.this.setPageEndLoading();
			}
			if (result == null) {
				SiteActivity.this.setPageLoadFail();
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					List<NewSiteOrSpecialMDL> arrlist = (List<NewSiteOrSpecialMDL>) JsonTransfer.fromJson(
							result,
							new TypeToken<List<NewSiteOrSpecialMDL>>() {
							}.getType());
					if (arrlist != null) {
						// Example: with size 10, a page of 4 rows clears loadMore, shows the toast
						// and still appends the 4 rows. A full page of 10 leaves loadMore set.
						if (arrlist.size() < size) {
							loadMore = false;
							SiteActivity.this.showShortToast("没有更多数据");
						}
						myList.addAll(arrlist);
						adapter.notifyDataSetChanged();
					}
					// The no-data state depends on the accumulated list, so an empty later page
					// does not hide rows already shown.
					if (myList.size() == 0) {
						SiteActivity.this.setPageLoadNoData();
					}
				} else {
					// A reply whose status check fails shows the server's "msg" text instead of
					// changing the list.
					SiteActivity.this.showShortToast(JsonUtil.GetString(result,
							"msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (SiteActivity.this.index == 1) {
				SiteActivity.this.setPageLoading();
			}
		}

	}
}
