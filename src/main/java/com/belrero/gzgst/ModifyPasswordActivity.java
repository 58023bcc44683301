/*
 * Changes the logged-in user's password after local checks: the old password must be non-empty,
 * the new one 6 to 30 characters, and the repeat must match. ModifyPWDTask hashes both values,
 * sends them with the user id in the background, and on success saves the new hash in shared
 * preferences and closes the screen. Otherwise the server's msg text is shown.
 */
package com.belrero.gzgst;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonUtil;
import com.belrero.util.SecurityUtil;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etNewPwdAg;
	private Button btnSubmit;
	private String pwd;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_modifypassword);
		init();
	}
	
	private void init(){
		setTitle("更改密码");
		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etNewPwdAg = (EditText) findViewById(R.id.etNewPwdAg);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(clickListener);
		// Same preferences file where onPostExecute stores the new password hash.
		sp = this.getSharedPreferences(NewMainActivity.filename, MODE_PRIVATE);
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(etOldPwd.getText().toString().trim().length()==0){
				etOldPwd.setError("请输入原密码");
				return;
			}
			// Lengths are checked after trimming, the same way the values are read for sending.
			if(etNewPwd.getText().toString().trim().length()<6||etNewPwd.getText().toString().trim().length()>30){
				etNewPwd.setError("新密码长度不正确");
				return;
			}
			if(!etNewPwdAg.getText().toString().trim().equals(etNewPwd.getText().toString().trim())){
				etNewPwdAg.setError("两次密码输入不一致");
				return;
			}
			new ModifyPWDTask().execute("");
		}
	};

	class ModifyPWDTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {			
			String userid=CurrApplication.getInstance_2().getUserLoginer(ModifyPasswordActivity.this).getUserid();
			String oldPwd=etOldPwd.getText().toString().trim();
			String newPwd=etNewPwd.getText().toString().trim();
			try {
				// Both passwords are sent as SHA-1 digests from SecurityUtil rather than as typed.
				oldPwd = SecurityUtil.EncoderBySHA1(oldPwd);
				newPwd = SecurityUtil.EncoderBySHA1(newPwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept in the field so onPostExecute can save the new digest once the server accepts
			// it.
			pwd = newPwd;
			UserWS ws=new UserWS();
			return ws.modifyPwd(userid,oldPwd,newPwd);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			if(JsonUtil.GetJsonStatu(result)){
				DialogHelper.showTost(ModifyPasswordActivity.this, "修改成功");
				SharedPreferences.Editor editor = sp.edit();
				// Stores the digest under "password", replacing the previously saved value.
				editor.putString("password", pwd);
				editor.commit();
				ModifyPasswordActivity.this.finish();
			}
			else
				DialogHelper.showTost(ModifyPasswordActivity.this, JsonUtil.GetString(result,"msg"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
