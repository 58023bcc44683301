/*
 * Resets a forgotten password through a chain of web calls. Getting a code first checks that the
 * phone or email is registered (checkPhoneTask), then sends the code (getCodeTask) and starts a
 * 60-second countdown on the button. Submitting verifies the code (checkCodeTask); if it passes,
 * the task hashes the new password with SHA-1 and sends it with the account (forgetPwdTask), which
 * opens the login page on success. Each task starts the next from onPostExecute on the UI thread,
 * and a null response ends the chain with no message.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonUtil;
import com.belrero.util.SecurityUtil;
import com.belrero.util.StringUtils;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	EditText etNumber, etPwd, etCode;
	Button btnSumit, btnGetCode;
	/**
	 * usercode and password are set only once the code check succeeds, just before forgetPwdTask
	 * runs.
	 */
	private String usercode, ucode;
	private String password;

	public static String filename = "Login";

	/**
	 * Seconds left in the countdown; it is reset to 60 when it reaches zero and whenever a new
	 * code is sent.
	 */
	private int currenti = 60;

	/**
	 * Posts countdown ticks on the main thread; onDestroy clears all its callbacks so no tick
	 * touches the views after the page closes.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_forgetpwd);
		setTitle("忘记密码");
		init();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void init() {
		etNumber = (EditText) findViewById(R.id.etNumber);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etCode = (EditText) findViewById(R.id.etCode);
		btnSumit = (Button) findViewById(R.id.btnSumit);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnSumit.setOnClickListener(clickListener);
		btnGetCode.setOnClickListener(clickListener);
	}

	// 验证码倒计时，每秒刷新一次按钮，倒数期间按钮不响应点击
	private void daoshu() {

		// Clears any pending tick before posting the next, so at most one countdown runnable is
		// queued at a time.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each tick runs one second after it was posted. Starting from 60, the button
				// shows 重新获取(59), then 58, and so on; when the count reaches 0 the button turns
				// green, gets its label back and regains the real click listener.
				currenti--;
				if (currenti == 0) {
					btnGetCode.setBackgroundResource(R.drawable.btn_green_selector);
					currenti = 60;
					btnGetCode.setText(" 获取验证码 ");
					btnGetCode.setOnClickListener(clickListener);
				} else {
					btnGetCode
							.setBackgroundResource(R.drawable.bg_btn_gray);
					btnGetCode.setText("重新获取(" + currenti + ")");
					// Posts the next tick; the no-op listener set below stays on the button until
					// the count ends.
					daoshu();
					btnGetCode.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 倒数期间忽略点击
						}
					});
				}
			}
		}, 1000);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSumit) {// 提交修改密码
				// Accepts either an email address or a mobile number as the account.
				if (StringUtils.isEmail(etNumber.getText().toString())
						|| StringUtils.isMobile(etNumber.getText().toString())) {
					if (etPwd.getText().toString().length() == 0) {
						DialogHelper.showTost(ForgetPwdActivity.this, "请输入密码");
					} else if (etCode.getText().toString().equals("")) {
						DialogHelper.showTost(ForgetPwdActivity.this, "请输入验证码");
					} else {
						// Only the code is verified here; the password is read, trimmed and hashed
						// later, after the server accepts the code.
						new checkCodeTask()
								.execute(new String[] {
										etNumber.getText().toString(),
										etCode.getText().toString() });
					}

				} else {
					showShortToast("请输入正确的手机号码");
				}

			} else if (v.getId() == R.id.btnGetCode) {// 获取验证码
				if (StringUtils.isEmail(etNumber.getText().toString())
						|| StringUtils.isMobile(etNumber.getText().toString())) {
					new checkPhoneTask().execute(new String[] { etNumber
							.getText().toString().trim() });
				} else {
					showShortToast("请输入正确的手机号码");
				}

			}
		}

	};

	/**
	 * 效验手机号情况
	 */
	private class checkPhoneTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					JSONObject data = JsonUtil.GetJsonObject(result, "data");
					// data.exist tells whether the account is registered; only a registered
					// account is sent a code.
					boolean exist = JsonUtil.GetBoolean(data, "exist");
					if (exist) {
						new getCodeTask().execute(etNumber.getText().toString()
								.trim());
					} else {
						showShortToast("此手机号码还未注册");
					}
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserWS bws = new UserWS();
			JSONObject json = bws.checkPhone(params[0]);
			return json;
		}
	}

	/**
	 * 获取验证码
	 */
	private class getCodeTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showCustomerDialog("正在发送...", ForgetPwdActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closecusProgressDialog();
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					showShortToast("发送成功，请注意查收");
					// daoshu only posts the first tick, so resetting currenti right after it still
					// applies before the first decrement and restarts the count from 60.
					daoshu();
					currenti = 60;
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserWS bws = new UserWS();
			JSONObject json = bws.sendMsg(params[0]);
			return json;
		}
	}

	// 提交修改密码
	private class forgetPwdTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showCustomerDialog("正在提交...", ForgetPwdActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			DialogHelper.closecusProgressDialog();
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					showShortToast("提交成功");
					// On success the user goes to the login page and this page is finished, so
					// Back does not return to the reset form.
					openActivity(LoginActivity.class);
					finish();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserWS bws = new UserWS();
			JSONObject json = bws.forgetPwd(params[0], params[1]);
			return json;
		}
	}

	// 效验验证码
	private class checkCodeTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					usercode = etNumber.getText().toString().trim();
					password = etPwd.getText().toString().trim();
					try {
						// The password is sent as a SHA-1 digest; if hashing throws, the stack
						// trace is printed and no request is sent.
						password = SecurityUtil.EncoderBySHA1(password);
						new forgetPwdTask().execute(new String[] { usercode,
								password });
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Any failed status is reported as a wrong code; the server's msg is not
					// shown.
					showShortToast("验证码错误");
				}
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserWS bws = new UserWS();
			JSONObject json = bws.checkCode(params[0], params[1]);
			return json;
		}
	}

}
