/*
 * Lets the logged-in user change their display name: the current name is shown as a hint, and
 * submit checks its weighted length before ModifyMyInfoTask sends it to the server in the
 * background. On a successful response the returned user replaces the application's logged-in user
 * and its id, phone, name and mail are written to shared preferences before the screen closes.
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

import org.json.JSONObject;

public class ModifyNameActivity extends  BaseActivity {
	private EditText etName;
	private Button btnSubmit;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_modifyname);
		init();
	}
	private void init(){
		setTitle("修改名称");
		etName = (EditText) findViewById(R.id.etName);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(clickListener);
		
		sp = this.getSharedPreferences("com.belrero.gzgst", MODE_PRIVATE);
		
		UserMDL userMDL = getCurrApplication().getUserLoginer(this);
		if (userMDL.getUsername() != null && !userMDL.getUsername().equals("")) {
			// Hint only, so the field starts empty and a blank submit fails the length check.
			etName.setHint(userMDL.getUsername());
		}
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Length is measured by getWordCount, so 4 to 16 units is allowed: e.g. two to eight
			// Chinese characters or four to sixteen Latin letters.
			if(getWordCount(etName.getText().toString().trim())<4||getWordCount(etName.getText().toString().trim())>16){
				etName.setError("名称的长度不正确");
				return;
			}
			new ModifyMyInfoTask().execute("");
		}
	};
	

	
	class ModifyMyInfoTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {			
			String userid=CurrApplication.getInstance_2().getUserLoginer(ModifyNameActivity.this).getUserid();
			String mail="";
			// Only name carries a value; mail, phone and image are sent as empty strings.
			String name=etName.getText().toString().trim();
			String phone="";
			String Image="";
			UserWS ws=new UserWS();
			return ws.ModifyInfo(userid,name,phone,mail,Image);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			if(JsonUtil.GetJsonStatu(result)){
				UserMDL user = (UserMDL)JsonTransfer.fromJson(result, new TypeToken<UserMDL>() {}.getType());
				CurrApplication.getInstance_2().setUserLoginer(user);
				// Keeps the preferences copy of the user in step with the application's logged-in
				// user.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userid", user.getUserid());
				editor.putString("phone", user.getPhone());
				editor.putString("name", user.getUsername());
				editor.putString("mail", user.getMail());
				editor.commit();
				DialogHelper.showTost(ModifyNameActivity.this, "修改成功");
				ModifyNameActivity.this.finish();
			}
			else
			   DialogHelper.showTost(ModifyNameActivity.this, JsonUtil.GetString(result,"msg"));
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("正在修改...", ModifyNameActivity.this);
			super.onPreExecute();
		}
	}
	
	/**
	 * Counts characters with a code point from 0 to 255 as 1 and any other as 2; e.g. "ab张三" gives
	 * 1+1+2+2 = 6.
	 */
	public static int getWordCount(String s) {
        int length = 0;
	    for(int i = 0; i < s.length(); i++) {
	        int ascii = Character.codePointAt(s, i);
	        if(ascii >= 0 && ascii <= 255)
	            length++;
	        else
	            length += 2;

	    }
	    return length;
	}

}
