/*
 * Lets the logged-in user enter a new phone number, check its format and send it to the server. A
 * click runs isMobile on the trimmed input and starts ModifyMyInfoTask only when it passes. The
 * task sends the change through UserWS.ModifyInfo on a background thread. On a success status it
 * turns the reply into a UserMDL, stores it in the application and in the package-named
 * preferences file, then closes the screen. Otherwise it shows the reply's "msg" field.
 */
package com.belrero.gzgst;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity {
	private EditText etPhone;
	private Button btnSubmit;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_modifyphone);
		init();
	}

	private void init() {
		setTitle("修改电话");
		etPhone = (EditText) findViewById(R.id.etPhone);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(clickListener);

		sp = getSharedPreferences("com.belrero.gzgst", Activity.MODE_PRIVATE);

		UserMDL userMDL = getCurrApplication().getUserLoginer(this);
		// The current number appears only as a hint, so the field itself starts empty and whatever
		// the user types is the value that gets submitted.
		if (userMDL.getPhone() != null && !userMDL.getPhone().equals("")) {
			etPhone.setHint(userMDL.getPhone());
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Invalid input only marks the field with an error and starts no request.
			if (!isMobile(etPhone.getText().toString().trim())) {
				etPhone.setError("手机号码格式不正确");
			} else {
				// The argument is ignored: doInBackground reads the number straight from etPhone.
				new ModifyMyInfoTask().execute("");
			}
		}
	};

	class ModifyMyInfoTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = CurrApplication.getInstance_2()
					.getUserLoginer(ModifyPhoneActivity.this).getUserid();
			String phone = etPhone.getText().toString().trim();
			// Only the phone argument carries a value in this call; the name, mail and last
			// argument are passed as empty strings.
			String username = "";
			String mail = "";
			UserWS ws = new UserWS();
			return ws.ModifyInfo(userid, username, phone, mail, "");
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("正在修改...",
					ModifyPhoneActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			// On success the whole reply is parsed as a UserMDL, and that object replaces the
			// application's logged-in user.
			if (JsonUtil.GetJsonStatu(result)) {
				UserMDL user = JsonTransfer.fromJson(result,
						new TypeToken<UserMDL>() {
						}.getType());
				CurrApplication.getInstance_2().setUserLoginer(user);
				// Four fields of the returned user are written under the keys userid, phone, name
				// and mail. commit writes them synchronously, before the toast and finish.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userid", user.getUserid());
				editor.putString("phone", user.getPhone());
				editor.putString("name", user.getUsername());
				editor.putString("mail", user.getMail());
				editor.commit();

				DialogHelper.showTost(ModifyPhoneActivity.this, "修改成功");
				ModifyPhoneActivity.this.finish();
			} else {
				DialogHelper.showTost(ModifyPhoneActivity.this,
						JsonUtil.GetString(result, "msg"));
			}
		}
	}

	/**
	 * Counts a code point in 0 to 255 as 1 and any other as 2; e.g. "ab" plus one CJK character
	 * gives 1 + 1 + 2 = 4. The loop steps by char, so a surrogate pair is visited twice and adds
	 * 4.
	 */
	public static int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255)
				length++;
			else
				length += 2;

		}
		return length;

	}

	/*
	 * 验证手机格式
	 */
	public static boolean isMobile(String mobiles) {

		// Accepts exactly 11 digits: a 1, then a digit 3 to 9, then nine more; "13912345678"
		// matches, while "12912345678" or a 12-digit string does not.
		String telRegex = "^[1][3-9][0-9]{9}$";

		return Pattern.compile(telRegex).matcher(mobiles).matches();
	}
}
