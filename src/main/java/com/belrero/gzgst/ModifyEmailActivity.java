/*
 * Lets the logged-in user change their email: the current address is shown as a hint, and submit
 * checks the input against a pattern before ModifyMyInfoTask sends it to the server in the
 * background. On a successful response the returned user replaces the application's logged-in
 * user, its id, phone, name and mail are written to shared preferences, and the screen closes.
 * Otherwise the server's msg text is shown.
 */
package com.belrero.gzgst;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModifyEmailActivity extends  BaseActivity {
	private EditText etEmail;
	private Button btnSubmit;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_modifyemail);
		init();
	}
	private void init(){
		setTitle("修改邮箱");
		etEmail = (EditText) findViewById(R.id.etEmail);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(clickListener);
		// Same preferences file that onPostExecute writes the updated user fields into.
		sp = this.getSharedPreferences("com.belrero.gzgst", MODE_PRIVATE);
		UserMDL userMDL = getCurrApplication().getUserLoginer(this);
		// The current address goes into the hint, not the text, so the field starts empty.
		if (userMDL.getMail() != null && !userMDL.getMail().equals("")) {
			etEmail.setHint(userMDL.getMail());
		}
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!emailFormat(etEmail.getText().toString().trim())){
				etEmail.setError("邮箱格式不正确");
				return;
			}
			new ModifyMyInfoTask().execute("");
		}
	};
	
	/**
	 * 检测email是否合法
	 */
	public static boolean emailFormat(String email) {
		boolean tag = true;
		final String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";;
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}
	
	class ModifyMyInfoTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {			
			String userid=CurrApplication.getInstance_2().getUserLoginer(ModifyEmailActivity.this).getUserid();
			String mail=etEmail.getText().toString().trim();
			// Only mail carries a value; name, phone and image are sent as empty strings.
			String name="";
			String phone="";
			String Image="";
			UserWS ws=new UserWS();
			return ws.ModifyInfo(userid,name,phone,mail,Image);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			// GetJsonStatu decides success; the response is then parsed as a UserMDL and used as
			// the new logged-in user.
			if(JsonUtil.GetJsonStatu(result)){
				UserMDL user = (UserMDL)JsonTransfer.fromJson(result, new TypeToken<UserMDL>() {}.getType());
				CurrApplication.getInstance_2().setUserLoginer(user);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userid", user.getUserid());
				editor.putString("phone", user.getPhone());
				editor.putString("name", user.getUsername());
				editor.putString("mail", user.getMail());
				editor.commit();
				DialogHelper.showTost(ModifyEmailActivity.this, "修改成功");
				ModifyEmailActivity.this.finish();
			}
			else
			   DialogHelper.showTost(ModifyEmailActivity.this, JsonUtil.GetString(result,"msg"));
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("正在修改...", ModifyEmailActivity.this);
			super.onPreExecute();
		}
	}

}
