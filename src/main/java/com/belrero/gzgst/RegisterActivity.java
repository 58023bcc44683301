/*
 * Registers a user through a chain of background calls to UserWS. btnGetCode checks with
 * checkPhone that the number is not yet registered, then sends a code with sendMsg. btnRegSumit
 * verifies the code with checkCode, hashes the password with SHA-1, then calls register. Each task
 * starts the next one only from its onPostExecute on success. After a successful registration, the
 * number and hashed password are stored in the NewMainActivity.filename preferences, the
 * application user is marked as logged in, and the screen closes. After a code is sent, a
 * Handler-driven countdown disables the code button for 60 seconds.
 */
package com.belrero.gzgst;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.SecurityUtil;
import com.belrero.util.StringUtils;
import com.belrero.util.SystemUtil;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	EditText etRegNumber, etRegPwd, etRegCode;
	CheckBox cbRead;
	Button btnRegSumit, btnGetCode;
	/**
	 * Seconds left in the resend countdown; set back to 60 when the countdown ends or a code send
	 * succeeds.
	 */
	private int currenti = 60;
	public static String filename = "Login";
	private String deviceid, devicename, version;
	private String usercode, password;
	/**
	 * Runs the countdown ticks; onDestroy clears all pending ticks so none touches the button
	 * after the screen is gone.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_reg);
		setTitle("注册用户");
		init();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void init() {
		etRegNumber = (EditText) findViewById(R.id.etRegNumber);
		etRegPwd = (EditText) findViewById(R.id.etRegPwd);
		etRegCode = (EditText) findViewById(R.id.etRegCode);
		btnRegSumit = (Button) findViewById(R.id.btnRegSumit);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);

		btnRegSumit.setOnClickListener(clickListener);
		btnGetCode.setOnClickListener(clickListener);

		// Device id, model and OS release are read once here and sent with the register call.
		deviceid = SystemUtil.getDeviceId(this);
		devicename = android.os.Build.MODEL;
		version = android.os.Build.VERSION.RELEASE;

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnRegSumit) {
				// Input is accepted if it matches either the email or the mobile format of
				// StringUtils.
				if (!StringUtils.isEmail(etRegNumber.getText().toString())
						&& !StringUtils.isMobile(etRegNumber.getText()
								.toString())) {
					showShortToast("请输入正确的手机号码");
					return;
				}

				if (etRegPwd.getText().toString().length() == 0) {
					DialogHelper.showTost(RegisterActivity.this, "请输入密码");
					return;
				}

				if (etRegCode.getText().toString().equals("")) {
					DialogHelper.showTost(RegisterActivity.this, "请输入验证码");
					return;
				}

				// The code is verified first; registration starts only from checkCodeTask on
				// success.
				new checkCodeTask().execute(new String[] {
						etRegNumber.getText().toString(),
						etRegCode.getText().toString() });
			}
			if (v.getId() == R.id.btnGetCode) {
				if (!StringUtils.isEmail(etRegNumber.getText().toString())
						&& !StringUtils.isMobile(etRegNumber.getText()
								.toString())) {
					showShortToast("请输入正确的手机号码");

				} else {

					new checkPhoneTask().execute(new String[] { etRegNumber
							.getText().toString().trim() });
				}

			}
		}
	};

	private class checkCodeTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result does nothing, and no message is shown.
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					// Number and password are read from the fields again at this point, so edits
					// made while the check ran are what gets registered.
					usercode = etRegNumber.getText().toString().trim();
					password = etRegPwd.getText().toString().trim();
					try {
						// The SHA-1 hash replaces the plain password and is what gets sent, saved
						// to preferences and set on the user; if hashing throws, only the stack
						// trace is printed and no registration starts.
						password = SecurityUtil.EncoderBySHA1(password);
						new regTask()
								.execute(new String[] { deviceid, usercode,
										password, devicename, version });
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					showShortToast("验证码错误");
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = new UserWS().checkCode(params[0], params[1]);
			return result;
		}

	}

	// 检查注册的手机号码是否合法性
	private class checkPhoneTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {

					JSONObject dataObject = JsonUtil.GetJsonObject(result,
							"data");
					// "exist" true means the number is already registered, so no code is sent.
					boolean isUsed = JsonUtil.GetBoolean(dataObject, "exist");// true=已经注册过了，false=可以注册不重复
					if (isUsed) {
						showShortToast("此手机号码已经注册过了");
					} else
						new getCodeTask()
								.execute(new String[] { etRegNumber.getText()
										.toString().trim() });

				} else
					showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = new UserWS().checkPhone(params[0]);
			return result;
		}

	}

	private class getCodeTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showCustomerDialog("正在发送...", RegisterActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onPreExecute before the result is handled.
			DialogHelper.closecusProgressDialog();
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {
					showShortToast("发送成功，请注意查收");
					// The first tick runs one second later, so resetting currenti after daoshu
					// still takes effect; the first label shown reads 59.
					daoshu();
					currenti = 60;
				} else
					showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = new UserWS().sendMsg(params[0]);
			return result;
		}

	}

	private class regTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showCustomerDialog("正在注册...", RegisterActivity.this);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closecusProgressDialog();
			if (result != null) {
				if (JsonUtil.GetJsonStatu(result)) {

					// The whole response is parsed as UserMDL; if parsing gives null, the screen
					// stays open with the dialog closed.
					UserMDL userloginer = (UserMDL) JsonTransfer.fromJson(result,
							new TypeToken<UserMDL>() {
							}.getType());
					if (userloginer != null) {
						SharedPreferences preference = getSharedPreferences(
								NewMainActivity.filename, MODE_PRIVATE);
						// 得到编辑器
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("ucode", usercode);
						editor.putString("password", password);
						// commit writes the preferences synchronously before the user is set and
						// the screen closes.
						editor.commit();
						userloginer.setPassword(password);
						CurrApplication.getInstance().setUserLoginer(
								userloginer);
						CurrApplication.getInstance().setLogin(true);
						showShortToast("注册成功");
						finish();
					}
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = new UserWS().register(params[0], params[1],
					params[2], params[3], params[4]);
			return result;
		}
	}

	/* 倒计时 */
	private void daoshu() {
		// Clears any pending tick first, so repeated calls leave only one countdown running.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While above zero, each tick shows the seconds left on a gray button, schedules
				// the next tick and sets a no-op listener so taps do nothing. At zero it restores
				// the green background, the text, the counter and the real listener, about 60
				// seconds after sending.
				currenti--;
				if (currenti == 0) {
					btnGetCode
							.setBackgroundResource(R.drawable.btn_green_selector);
					currenti = 60;
					btnGetCode.setText(" 获取验证码 ");
					btnGetCode.setOnClickListener(clickListener);
				} else {
					btnGetCode.setBackgroundResource(R.drawable.bg_btn_gray);
					btnGetCode.setText("重新获取(" + currenti + ")");
					daoshu();
					btnGetCode.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
				}
			}
		}, 1000);
	}
}
