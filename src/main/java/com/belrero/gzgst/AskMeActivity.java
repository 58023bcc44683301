/*
 * Runs a chat-style traffic question screen: typed or spoken queries appear as ask bubbles and are
 * then matched against keyword lists to open a related screen. loadData fills the keyword lists on
 * a background thread at start, while intelligentTraffic reads them on the main thread, so each
 * list is synchronized. Typed text goes through sendMes or the editor Send action and reaches
 * intelligentTraffic after a one-second delay. Voice fragments collect in printResult and are
 * searched once the last fragment arrives, with replies added through addAnswer.
 */
package com.belrero.gzgst;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.util.JsonParser;
import com.belrero.util.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AskMeActivity extends BaseActivity {
	private Button btnAbout;
	private Button btnCallXunfei;
	private Button btnKeybord;
	private Button btnSend;
	private EditText etInput;
	private LinearLayout llInput;
	private LinearLayout llmain;
	private ScrollView svmain;

	/**
	 * True while the screen is in voice mode with the text panel hidden; toggleInput flips it,
	 * starting from keyboard mode.
	 */
	private boolean blnIsEditInput = false;
	/**
	 * Device location used by the nearby-road task; afterLocation fills it only while it is still
	 * null, so the first fix is kept.
	 */
	private AMapLocation mLocation = null;
	/**
	 * Keyword lists read by intelligentTraffic; they stay empty until loadData fills them, so a
	 * query made before loading ends can miss them.
	 */
	private List<String> simplePicMap;
	/**
	 * Entries have the form "shortName|roadOldId" and are split at the first bar when matching.
	 */
	private List<String> roadMap;
	private List<String> nearMap;
	private List<String> messageMap;
	private List<String> cadMap;
	private List<String> serverMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		setBaseContentLayout(R.layout.activity_askme);
		setTitle("问我路况");
		llmain = (LinearLayout) findViewById(R.id.llmain);
		llInput = (LinearLayout) findViewById(R.id.llInput);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnCallXunfei = (Button) findViewById(R.id.btnCallXunfei);
		btnKeybord = (Button) findViewById(R.id.btnKeybord);
		btnSend = (Button) findViewById(R.id.btnSend);
		etInput = (EditText) findViewById(R.id.etInput);
		svmain = (ScrollView) findViewById(R.id.svmain);

		btnAbout.setOnClickListener(clickListener);
		btnCallXunfei.setOnClickListener(clickListener);
		btnKeybord.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);

		simplePicMap = Collections.synchronizedList(new ArrayList<String>());
		roadMap = Collections.synchronizedList(new ArrayList<String>());
		nearMap = Collections.synchronizedList(new ArrayList<String>());
		messageMap = Collections.synchronizedList(new ArrayList<String>());
		cadMap = Collections.synchronizedList(new ArrayList<String>());
		serverMap = Collections.synchronizedList(new ArrayList<String>());

		// Starts filling the keyword lists; a search only sees the entries added so far.
		new loadData().execute("");
		llmain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				// Scrolls past each newly added child; addAnswer and addAsk also post a later full
				// scroll.
				svmain.scrollTo(0, parent.getMeasuredHeight()
						+ child.getMeasuredHeight());
			}
		});
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard Send action triggers a search, and returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// Stored in the shared field msg; the delayed runnable uses a copy taken
					// when posted.
					msg = v.getText().toString();
					// Empty text is ignored, so no bubble or search is produced.
					if (!msg.equals("")) {
						SystemUtil.closeSoftKeyboard(AskMeActivity.this,
								etInput);
						v.setText("");
						addAsk(msg);
						addAnswer("正在为您搜索" + "\"" + msg + "\"", 0);
						final String query = msg;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								intelligentTraffic(query);
							}
						}, 1000);
					}
				}
				return false;
			}
		});
		// Reuses the location cached on the application object and requests a fresh fix only when
		// none exists.
		mLocation = getCurrApplication().getmLocation();
		if (mLocation == null) {
			openLocation(true);
		}
		addAnswer("您好！欢迎使用问路况，请输入需要查询的路况信息！", 0);
		addInstruction();
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		// Keeps the first location received and ignores later ones before passing the call on to
		// the base class.
		if (mLocation == null) {
			mLocation = location;
		}
		super.afterLocation(location);
	}

	private void showAlarmDialog() {

		// Cancels an unfinished lookup first, so only one nearby-road task runs at a time.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		task = new loadNearRoadByTask();
		task.execute(0);
	}

	class loadNearRoadByTask extends AsyncTask<Integer, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("正在加载...");
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			// Needs mLocation to be set; the coordinates are sent as decimal strings.
			JSONObject result = new LineWS().getRoadNearby(mLocation
					.getLongitude() + "", mLocation.getLatitude() + "");
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			super.onPostExecute(result);
		}
	}

	private void addInstruction() {
		String msg = "嘿，您可以问我路况，用语音或者键盘输入\"附近路况\"，\"交通事件\"等，我会给您返回信息哟，或者点击\"报料\"告诉我您的附近交通信息。\n\n常用语音指令：\n1：我的附近路况\n2：我的附近快拍照片\n3：热点路线";
		addAnswer(msg, 0);
	}

	/**
	 * Inflates a reply bubble and returns its text view so callers can attach a click handler.
	 * Mode 1 colours the text blue and is used for matched queries, while any other mode keeps the
	 * default colour.
	 */
	private TextView addAnswer(String msg, int mode) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_askme_answer, null);
		TextView tvAnswerContent = (TextView) view
				.findViewById(R.id.tvAnswerContent);
		tvAnswerContent.setText(msg);
		if (mode == 1) {
			tvAnswerContent.setTextColor(Color.parseColor("blue"));
		}
		llmain.addView(view);
		// The scroll is posted 500 ms later so that it runs after the new bubble has been laid
		// out.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				svmain.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 500);
		return tvAnswerContent;
	}

	private void addAsk(String msg) {
		View view = LayoutInflater.from(this).inflate(R.layout.view_askme_ask,
				null);
		TextView tvAskContent = (TextView) view
				.findViewById(R.id.tvAskContent);
		tvAskContent.setText(msg);
		llmain.addView(view);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				svmain.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 500);
	}

	/**
	 * Voice fragments keyed by their "sn" field; the linked map keeps arrival order, so joining
	 * the values rebuilds the spoken sentence.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnKeybord:
				toggleInput();
				break;
			case R.id.btnSend:
				sendMes();
				break;
			case R.id.btnCallXunfei:
				// Clears fragments from any earlier recognition before the dialog opens, so old
				// speech is not joined to new.
				mIatResults.clear();
				DialogHelper.showXunFeiDialog(AskMeActivity.this,
						recoListener);
				break;
			case R.id.btnAbout:
				addInstruction();
				break;
			default:
				break;
			}
		}
	};

	private RecognizerDialogListener recoListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every callback's fragment is passed to printResult; the search runs on the final
			// callback.
			mIatIsLast = isLast;
			printResult(results);
		}

		@Override
		public void onError(SpeechError error) {
			AskMeActivity.this.showShortToast(error.getPlainDescription(true));
		}
	};

	String msg1;
	private boolean mIatIsLast;
	private loadNearRoadByTask task;

	/**
	 * Parses one fragment, stores it under its "sn" value and, only on the last fragment, joins
	 * all stored fragments in insertion order into one query. For example, sn 1 "附近" and sn 2 "路况"
	 * give "附近路况". If the result is not valid JSON, sn stays null and the fragment is stored under
	 * the null key, replacing any earlier fragment stored under that key.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);
		if (!mIatIsLast) {
			return;
		}

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		msg1 = resultBuffer.toString();
		addAsk(msg1);
		addAnswer("正在为您搜索" + "\"" + msg1 + "\"", 0);
		// The voice path searches at once, without the one-second delay used for typed input.
		intelligentTraffic(msg1);
	}

	/**
	 * Tries each category in a fixed order and stops at the first match: the 简图 keyword, road
	 * names, highway, nearby, traffic messages, services, then the not-found reply. A match adds a
	 * blue, clickable copy of the query and also opens the target screen at once, so tapping that
	 * copy later reopens the same screen.
	 */
	private void intelligentTraffic(String key) {
		boolean blnIsTarget = false;
		for (int i = 0; i < simplePicMap.size(); i++) {
			String map = simplePicMap.get(i);
			if (key.contains(map)) {
				TextView tv = addAnswer(key, 1);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openActivity(NewSimplePicActivity.class);
					}
				});
				openActivity(NewSimplePicActivity.class);
				blnIsTarget = true;
				break;
			}
		}
		if (!blnIsTarget) {
			for (int i = 0; i < roadMap.size(); i++) {
				String map = roadMap.get(i);
				// Splits at the first bar, so "A1|12" gives road "A1" and id 12.
				final String road = map.substring(0, map.indexOf("|"));
				String roadId = map.substring(map.indexOf("|") + 1,
						map.length());
				int id = ObjectHelper.Convert2Int(roadId);
				// The record is loaded for every entry before the name test, so each pass of the
				// loop does a database lookup.
				final RoadOldMDL roadOldMDL = new RoadOldDAL(this).Select(id);
				// Matches in either direction: for road "A1", both the query "A1" and the query
				// "A1路况" hit. A road with an empty short name matches any query.
				if (road.contains(key) || key.contains(road)) {
					TextView tv = addAnswer(key, 1);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("roadoldid", roadOldMDL
									.getRoadOldId() + "");
							openActivity(AllRoadDetailTabActivity.class,
									bundle);
						}
					});
					Bundle bundle = new Bundle();
					bundle.putString("roadoldid",
							roadOldMDL.getRoadOldId() + "");
					openActivity(AllRoadDetailTabActivity.class, bundle);
					blnIsTarget = true;
					break;
				}
			}
		}
		if (!blnIsTarget) {
			// Any query containing "高速" or the character "3" goes to the highway screen.
			if (key.contains("高速") || key.contains("3")) {
				TextView tv = addAnswer(key, 1);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openActivity(HighwayTabActivity.class);
					}
				});
				openActivity(HighwayTabActivity.class);
				blnIsTarget = true;
			}
		}
		if (!blnIsTarget) {
			for (int i = 0; i < nearMap.size(); i++) {
				String map = nearMap.get(i);
				// Any query containing "1" or "2" matches as long as the list has at least one
				// entry, whatever that entry is.
				if (key.contains(map) || key.contains("1") || key.contains("2")) {
					TextView tv = addAnswer(key, 1);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openActivity(NaviActivity.class);
						}
					});
					openActivity(NaviActivity.class);
					blnIsTarget = true;
					break;
				}
			}
		}
		if (!blnIsTarget) {
			for (int i = 0; i < messageMap.size(); i++) {
				String map = messageMap.get(i);
				// Matches when either string contains the other, in the same way as road names.
				if (key.contains(map) || map.contains(key)) {
					TextView tv = addAnswer(key, 1);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openActivity(EventActivity.class);
						}
					});
					openActivity(EventActivity.class);
					blnIsTarget = true;
					break;
				}
			}
		}
		if (!blnIsTarget) {
			for (int i = 0; i < serverMap.size(); i++) {
				String map = serverMap.get(i);
				if (key.contains(map) || map.contains(key)) {
					TextView tv = addAnswer(key, 1);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openActivity(MainServiceAreaActivity.class);
						}
					});
					openActivity(MainServiceAreaActivity.class);
					blnIsTarget = true;
					break;
				}
			}
		}
		if (!blnIsTarget) {
			addAnswer("暂时无法搜索到\"" + key + "\"的相关信息", 0);
		}
	}

	class loadData extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			simplePicMap.add("简图");
			List<RoadOldMDL> oldRoads = new RoadOldDAL(AskMeActivity.this)
					.Select();
			// Each stored road becomes one "shortName|roadOldId" entry for the road match.
			for (RoadOldMDL roadOldMDL : oldRoads) {
				roadMap.add(roadOldMDL.getShortName() + "|"
						+ roadOldMDL.getRoadOldId());
			}
			nearMap.add("附近");
			nearMap.add("1");
			nearMap.add("2");
			nearMap.add("车队");
			messageMap.add("交通资讯");
			messageMap.add("出行提示");
			messageMap.add("交通事件");
			messageMap.add("计划施工");
			messageMap.add("车友分享");
			serverMap.add("服务");
			serverMap.add("电话");
			serverMap.add("一键报料");
			return null;
		}
	}

	private String msg;

	/**
	 * Follows the same flow as the editor Send action: clear the input, show the question, show a
	 * searching note, and search one second later.
	 */
	private void sendMes() {
		msg = etInput.getText().toString();
		if (!msg.equals("")) {
			SystemUtil.closeSoftKeyboard(AskMeActivity.this, etInput);
			etInput.setText("");
			addAsk(msg);
			addAnswer("正在为您搜索" + "\"" + msg + "\"", 0);
			// The delayed search uses this copy, so later changes to msg do not alter the pending
			// query.
			final String query = msg;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					intelligentTraffic(query);
				}
			}, 1000);
		}
	}

	/**
	 * Switches between keyboard mode (text panel shown, voice and help buttons hidden) and voice
	 * mode (the reverse). The button background shows the mode that the next press switches to.
	 */
	private void toggleInput() {
		if (blnIsEditInput) {
			llInput.setVisibility(View.VISIBLE);
			SystemUtil.openSoftKeyboard(AskMeActivity.this, etInput);
			btnCallXunfei.setVisibility(View.GONE);
			btnKeybord.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_voice_selector));
			btnAbout.setVisibility(View.GONE);
			blnIsEditInput = false;
		} else {
			blnIsEditInput = true;
			llInput.setVisibility(View.GONE);
			btnKeybord.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_keybord_selector));
			SystemUtil.closeSoftKeyboard(AskMeActivity.this, etInput);
			btnCallXunfei.setVisibility(View.VISIBLE);
			btnAbout.setVisibility(View.VISIBLE);
		}
	}
}
