/*
 * Lets a logged-in user send free-text feedback. Tapping the commit button reads the text box and
 * rejects an empty entry with an inline error; otherwise it passes the user id and text to a
 * background task. The task calls the user web service off the UI thread, then shows a success or
 * failure toast, and clears the text box only on success.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity {

	Button btnCommit;
	EditText etFeedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_feedback);
		setTitle("意见反馈");
		btnCommit = (Button) findViewById(R.id.btnCommit);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		btnCommit.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnCommit) {
				String advice = etFeedback.getText().toString();
				// Only an exact empty string is rejected; text made only of spaces is still sent.
				if ("".equals(advice)) {
					etFeedback.setError("请输入反馈信息！");
					return;
				} else {
					// Order matters here: doInBackground reads index 0 as the user id and index 1
					// as the feedback text.
					new feedbackTask().execute(new String[] {
							getCurrApplication().getUserLoginer(FeedBackActivity.this)
									.getUserid(), advice });
				}
			}
		}
	};

	private class feedbackTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				DialogHelper.showTost(FeedBackActivity.this, "提交意见失败！");
			} else {
				DialogHelper.showTost(FeedBackActivity.this, "提交意见成功！");
				etFeedback.setText("");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String userid = params[0];
			String advice = params[1];

			UserWS ws = new UserWS();
			JSONObject json = ws.feedback(userid, advice);
			// The status JsonUtil reads from the response decides which toast onPostExecute shows.
			return JsonUtil.GetJsonStatu(json);
		}

	}
}
