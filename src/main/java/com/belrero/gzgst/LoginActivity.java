/*
 * Logs a user in and remembers the session. A click on the login button hashes the typed password
 * and starts loginTask, which calls UserWS.login off the main thread. On success, onPostExecute
 * stores the returned user in the application object, marks the app as logged in, registers for XG
 * push and saves the account and hashed password to shared preferences before closing. The
 * register and forgot-password links open their screens and close this one.
 */
package com.belrero.gzgst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.SecurityUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	EditText etLoginUserName;
	EditText etLoginPassword;
	String ucode;
	String password;
	Button btnLogin;
    Button btnReg;
	ToggleButton tgShowOrHide;
    TextView tvFPWD;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_login);
		init();
	}

	/**
	 * Wires views and listeners; called once from onCreate after the layout is set, since
	 * findViewById needs the inflated views.
	 */
	private void init() {
		setTitle("登录");
		etLoginUserName = (EditText) findViewById(R.id.etLoginUserName);
		etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnReg=(Button) findViewById(R.id.btnReg);
		tgShowOrHide = (ToggleButton) findViewById(R.id.tgShowOrHide);
		btnLogin.setOnClickListener(clickListener);
		btnReg.setOnClickListener(clickListener);
        tvFPWD=(TextView)findViewById(R.id.tvFPWD);
        tvFPWD.setOnClickListener(clickListener);
		tgShowOrHide
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as plain text; unchecked masks it again.
						if (isChecked)
							etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						else
							etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnLogin) {
				// Both values are trimmed, so an account of only spaces counts as empty.
				ucode = etLoginUserName.getText().toString().trim();
				password = etLoginPassword.getText().toString().trim();
				// Only the account is checked for emptiness; an empty password is still hashed and
				// sent.
				if ("".equals(ucode)) {
                    etLoginUserName.setError("请输入登录账号");
				} else {					
							try {
								// The field is overwritten with the SHA-1 digest, so onPostExecute
								// later stores and saves the hashed value, not the typed text.
								password=SecurityUtil.EncoderBySHA1(password);
								loginTask task = new loginTask();
								task.execute(ucode, password);
							} catch (Exception e) {
							 
							}							
						
				}
			} else if (v.getId() == R.id.btnReg) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so pressing back in the
                // register screen does not return here.
                finish();
            }else if (v.getId()==R.id.tvFPWD){
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
                finish();
            }
		}
	};

	/**
	 * Runs the login request on a background thread with (account, hashed password) as params, and
	 * handles the reply on the UI thread.
	 */
	private class loginTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("正在登录");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			// A null result means doInBackground caught an exception or the service returned
			// nothing.
			if (result == null) {
				showShortToast("网络出错了...");
			} else if (JsonUtil.GetJsonStatu(result)) {
                DialogHelper.showTost(LoginActivity.this, "登录成功");
				UserMDL user = (UserMDL) JsonTransfer.fromJson(result, new TypeToken<UserMDL>(){}.getType());
				// The user model is given the hashed password from the outer field, not a value
				// from the server reply.
				user.setPassword(password);
				CommonMethod.getCurrApplication(LoginActivity.this)
						.setUserLoginer(user);
				getCurrApplication().setLogin(true);
				// initXG reads the user back from the application object, so it must run after
				// setUserLoginer or it will find no user and skip registration.
				initXG();
				SharedPreferences preference = getSharedPreferences(
						NewMainActivity.filename, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				// Saved under the preferences file named by NewMainActivity.filename, with the
				// keys ucode and password.
				editor.putString("ucode", ucode);
				editor.putString("password", password);
				editor.commit();
				finish();
			} else {
				DialogHelper.showTost(LoginActivity.this, JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the call throws, which onPostExecute reports as a network error.
			JSONObject result = null;
			try {
				String ucode = params[0];
				String password = params[1];
				UserWS ws = new UserWS();
				result = ws.login(ucode, password);
			} catch (Exception e) {
			}
			return result;
		}
	}

	/**
	 * Registers this device with XG push using the logged-in user's push id as the account; does
	 * nothing if no user is stored.
	 */
	private void initXG(){
		UserMDL user = getCurrApplication().getUserLoginer(this);
		if (user != null) {
			XGPushConfig.enableDebug(this, true);
			// Both callbacks only write to the log; a failed registration does not change the
			// login result.
			XGPushManager.registerPush(this, user.getPushid(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.w("sssss", "+++ register push sucess. token:"
									+ data);
							CacheManager
									.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.w("sssss", "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg);
						}
					});
		}
	}

}
