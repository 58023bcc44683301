/*
 * Shows two lists, news and notices, as pages of a ViewPager, with a radio group as tabs. Paging
 * or tapping a tab keeps the radio buttons, the underline images and the current page in step.
 * Each list is fetched lazily from NoticeWS the first time its tab is shown, news with type "09"
 * and notices with type "03". The result is pushed into the matching MainNewsFragment as loading,
 * failure, no-data or data.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.MainNewsFragment;
import com.belrero.gzgst.model.MainNewsMDL;
import com.belrero.gzgst.webservice.NoticeWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainNewsActivity extends BaseActivity {
	RadioGroup rbgType;
	RadioButton rb0, rb1;
	ImageView ivLine1, ivLine2;
	ViewPager pager;

	FragmentAdapter adapter;
	/**
	 * Page order is news at index 0 and notices at index 1, matching rb0 and rb1.
	 */
	List<Fragment> views;
	MainNewsFragment notices, news;
	/**
	 * Set as soon as a task starts and never cleared, so each list is requested at most once per
	 * activity instance, even after a failed load.
	 */
	boolean isNoticeLoad = false;
	boolean isNewsLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_main_news);
		setTitle("新闻资讯");
		init();
	}

	private void init() {
		rbgType = (RadioGroup) findViewById(R.id.rbgType);
		rb0 = (RadioButton) findViewById(R.id.rb0);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		pager = (ViewPager) findViewById(R.id.pager);
		ivLine1 = (ImageView) findViewById(R.id.ivLine1);
		ivLine2 = (ImageView) findViewById(R.id.ivLine2);
		views = new ArrayList<Fragment>();
		adapter = new FragmentAdapter(getSupportFragmentManager(), views);
		pager.setAdapter(adapter);

		notices = new MainNewsFragment();
		news = new MainNewsFragment();
		// Adding order fixes the page indexes; swapping these lines would swap which list gets
		// which content.
		views.add(news);
		views.add(notices);
		adapter.notifyDataSetChanged();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking a radio button fires the group listener, which calls GetCheckedChanged,
				// so swiping to a page also moves the underline and triggers that page's first
				// load.
				if (position == 0)
					rb0.setChecked(true);
				else if (position == 1)
					rb1.setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		rbgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				GetCheckedChanged();
			}
		});
		// 两页的列表在ViewPager首次布局时才建出，布局后再加载，免得结果先到时列表还没有
		pager.post(new Runnable() {
			@Override
			public void run() {
				loadNews();
			}
		});
	}

	/**
	 * Hides both underline images and shows only the given one.
	 */
	private void initLine(ImageView iv) {
		ivLine1.setVisibility(View.INVISIBLE);
		ivLine2.setVisibility(View.INVISIBLE);
		iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Drives page, underline and loading from whichever radio button is checked. For example,
	 * tapping rb1 shows page 1, underlines ivLine2 and starts the notice load if it has not run.
	 */
	private void GetCheckedChanged() {
		if (rb0.isChecked()) {
			pager.setCurrentItem(0);
			initLine(ivLine1);
			loadNews();
		} else if (rb1.isChecked()) {
			pager.setCurrentItem(1);
			initLine(ivLine2);
			loadNotice();
		}
	}

	private void loadNotice() {
		if (!isNoticeLoad) {
			loadTraffNoticeTask task = new loadTraffNoticeTask();
			task.execute("03");
			isNoticeLoad = true;
		}
	}

	private void loadNews() {
		if (!isNewsLoad) {
			loadTraffNewsTask task = new loadTraffNewsTask();
			task.execute("09");
			isNewsLoad = true;
		}

	}

	/**
	 * Fetches the news list and updates the news fragment; loadTraffNoticeTask does the same for
	 * the notices fragment.
	 */
	private class loadTraffNewsTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			news.setLoading();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The loading indicator is cleared first; then exactly one of fail, no-data or
			// loadData is applied.
			news.setEndLoading();
			if (result == null) {
				showShortToast("网络出错了");
				news.setLoadFail();
			} else if (JsonUtil.GetJsonStatu(result)) {
				List<MainNewsMDL> mainNews = (List<MainNewsMDL>) JsonTransfer.fromJson(result,
						new TypeToken<List<MainNewsMDL>>() {
						}.getType());
				// A null or empty parsed list shows the no-data state rather than an empty list.
				if (mainNews == null || mainNews.size() == 0)
					news.setLoadingNOdata();
				else
					news.loadData(mainNews);
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
				news.setLoadFail();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String type = params[0];
			NoticeWS ws = new NoticeWS();
			return ws.getMainNewsList(type);
		}
	}

	private class loadTraffNoticeTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			notices.setLoading();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			notices.setEndLoading();
			if (result == null) {
				showShortToast("网络出错了");
				notices.setLoadFail();
			} else if (JsonUtil.GetJsonStatu(result)) {
				List<MainNewsMDL> mainNews = (List<MainNewsMDL>) JsonTransfer.fromJson(result,
						new TypeToken<List<MainNewsMDL>>() {
						}.getType());
				if (mainNews == null || mainNews.size() == 0)
					notices.setLoadingNOdata();
				else
					notices.loadData(mainNews);
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
				notices.setLoadFail();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String type = params[0];
			NoticeWS ws = new NoticeWS();
			return ws.getMainNewsList(type);
		}
	}
}
