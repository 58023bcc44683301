/*
 * Shows the signed-in user's name, phone, email and avatar, and sends taps to the edit screens, a
 * logout confirmation and an avatar picker. The avatar flow runs from the ivAvatar tap to the
 * half-screen popup, then to the camera or a gallery pick through startActivityForResult.
 * onActivityResult then hands a file path to setImg, which shrinks, JPEG-encodes and
 * Base64-encodes the image and uploads it with ModifyPicTask. The camera target file survives
 * recreation through the saved instance state. Logout runs logoutTask after confirmation, and
 * loadUser repaints the fields on every onResume.
 */
package com.belrero.gzgst;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGPushManager;
import com.belrero.dialog.HalfScreenPopuWindow;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CurrApplication;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.DensityHelper;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONObject;

/**
 * 我
 * 
 */
public class MyInfoActivity extends BaseActivity {

	/**
	 * Camera output folder on external storage; doTakePhoto creates it if missing before naming a
	 * new file inside it.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/DCIM/Camera");

	private LinearLayout tvCPWD;
	private LinearLayout llMail;
	private LinearLayout llName;
	private LinearLayout llPhone;
	private Button btnLogout;

	private TextView tvName;
	private TextView tvName1;
	private TextView tvPhone;
	private TextView tvEmail;
	private RoundImageView ivAvatar;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they only
	 * need to differ from each other.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Target file for the camera. doTakePhoto sets it, onSaveInstanceState saves its path and
	 * onCreate restores it, so the CAMERA_WITH_DATA result can still find the file if the activity
	 * was recreated while the camera was in front.
	 */
	private File mCurrentPhotoFile;

	/**
	 * Private preferences where ModifyPicTask stores the new avatar icon value.
	 */
	private SharedPreferences sp;

	/**
	 * Logged-in user, read once in init; showLogout takes the user id from it.
	 */
	UserMDL user;
	private HalfScreenPopuWindow win;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("currentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
		}
		this.setBaseContentLayout(R.layout.dialog_myinfo);
		init();
	}

	private void init() {
		setTitle("我");
		tvName = (TextView) findViewById(R.id.tvName);
		tvName1 = (TextView) findViewById(R.id.tvName1);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvCPWD = (LinearLayout) findViewById(R.id.tvCPWD);
		llMail = (LinearLayout) findViewById(R.id.llMail);
		llName = (LinearLayout) findViewById(R.id.llName);
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		ivAvatar = (RoundImageView) findViewById(R.id.ivAvatar);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		tvCPWD.setOnClickListener(clickListener);
		llMail.setOnClickListener(clickListener);
		llPhone.setOnClickListener(clickListener);
		llName.setOnClickListener(clickListener);
		btnLogout.setOnClickListener(clickListener);
		ivAvatar.setOnClickListener(clickListener);
		sp = getSharedPreferences("com.belrero.gzgst", Context.MODE_PRIVATE);

		user = getCurrApplication().getUserLoginer(this);
		// The order of the popup entries sets the positions handled in itemClickListener: 0 is the
		// camera and any other position is the gallery.
		List<String> items = new ArrayList<String>();
		items.add("拍照");
		items.add("从相册选择图片");
		win = new HalfScreenPopuWindow(this, itemClickListener, items);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so that values changed in the edit screens show when the user
		// comes back.
		loadUser();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("currentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}

	/**
	 * @Title: getbitmap
	 * @Description: 从网络取图片
	 * 
	 * @param imageUri
	 * @return Bitmap，失败时为null
	 */
	public static Bitmap getbitmap(String imageUri) {
		// Opens an HTTP connection to imageUri and decodes the response stream. An IOException is
		// printed and null is returned, and a stream that BitmapFactory cannot decode also yields
		// null.
		Bitmap bitmap = null;

		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {

			e.printStackTrace();

		}

		return bitmap;
	}

	/**
	 * Creates the camera folder and an empty, timestamp-named file in it, then asks a camera app
	 * to write the picture there. If no app handles the capture intent, a toast is shown instead;
	 * a failed createNewFile is only printed and the intent is still sent.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			if (!mCurrentPhotoFile.exists()) {
				try {
					mCurrentPhotoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "无法启用拍照功能", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The EXTRA_OUTPUT URI is built from the field mCurrentPhotoFile, which doTakePhoto assigns
	 * just before this call; return-data is set to false.
	 */
	public Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra("return-data", false);
		return intent;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		return dateFormat.format(date) + ".png";
	}

	/**
	 * 从相册选择图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相册", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * ACTION_GET_CONTENT limited to image types; the chosen item's content URI comes back as the
	 * result intent's data.
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", false);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the two request codes are handled; any other code does nothing.
		switch (requestCode) {
		/**
		 * 从相册选择图片后调用
		 */
		case PHOTO_PICKED_WITH_DATA:
			// A null intent, as from a cancelled pick, uploads nothing.
			if (data != null) {
				// 获得图片的uri
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Maps the picked content URI to a file path through the DATA column.
				// Nothing is uploaded if the provider has no such column, no row or no path. The
				// activity manages the cursor's lifecycle.
				@SuppressWarnings("deprecation")
				Cursor actualimagecursor = managedQuery(originalUri, proj, null,
						null, null);
				if (actualimagecursor == null || !actualimagecursor.moveToFirst()) {
					break;
				}
				int actual_image_column_index = actualimagecursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (actual_image_column_index < 0) {
					break;
				}
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				if (img_path != null) {
					setImg(img_path);
				}
			}
			break;
		/**
		 * 拍照结束后调用
		 */
		case CAMERA_WITH_DATA:
			// 0 is Activity.RESULT_CANCELED, so any other result code uploads the file the camera
			// was told to write.
			if (resultCode != 0) {
				setImg(mCurrentPhotoFile.getPath());
			}
			break;
		}
	}

	/**
	 * Decodes the file, re-decodes it sampled against a square bound, dismisses the popup,
	 * compresses to JPEG at quality 90, Base64-encodes the bytes and starts ModifyPicTask with
	 * that string and the logged-in user's id.
	 */
	private void setImg(String url) {
		File flie = new File(url);
		Bitmap bitmap = ImageUtil.decodeFile(flie);
		// Both bounds are the pixel size DensityHelper.dip2px gives for 130 dp, so the bound
		// scales with screen density.
		Bitmap bmp = ImageUtil.decodeSampledBitmapFromByte(
				ImageUtil.Bitmap2Bytes(bitmap), DensityHelper.dip2px(this, 130.0F),
				DensityHelper.dip2px(this, 130.0F));
		win.dismiss();
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		byte[] ba = bao.toByteArray();
		String imgString1 = Base64.encodeBytes(ba);

		// Argument order matters: ModifyPicTask passes params[0] as the image and params[1] as the
		// user id to UserWS.ModifyPic.
		new ModifyPicTask().execute(imgString1, CurrApplication
				.getInstance_2().getUserLoginer(this).getUserid());
	}

	public void loadUser() {
		// When logged in, fills the fields from the application's user. An empty phone or email
		// shows a gray prompt instead, and an empty icon shows the default drawable. When logged
		// out, every field is reset to those defaults.
		if (getCurrApplication().isLogin()) {
			UserMDL userMDL = getCurrApplication().getUserLoginer(this);
			tvName.setText(userMDL.getUsername());
			tvName1.setText(userMDL.getUsername());
			String phone = userMDL.getPhone();
			if (!TextUtils.isEmpty(phone)) {
				tvPhone.setText(phone);
				tvPhone.setTextColor(Color.BLACK);
			} else {
				tvPhone.setText("请绑定手机");
				tvPhone.setTextColor(getResources().getColor(R.color.gray));
			}
			String email = userMDL.getMail();
			if (!TextUtils.isEmpty(email)) {
				tvEmail.setText(email);
				tvEmail.setTextColor(Color.BLACK);
			} else {
				tvEmail.setText("请绑定邮箱");
				tvEmail.setTextColor(getResources().getColor(R.color.gray));
			}
			if (TextUtils.isEmpty(userMDL.getIcon())) {
				ivAvatar.setImageResource(R.drawable.btn_about_user_selector);
			} else {
				// A non-empty icon value is loaded into the avatar view through the shared
				// appImages loader.
				CurrApplication.appImages.DisplayImage(userMDL.getIcon(), ivAvatar);
			}
		} else {

			tvName.setText("");
			tvName1.setText("");
			tvPhone.setText("请绑定手机");
			tvPhone.setTextColor(getResources().getColor(R.color.gray));
			tvEmail.setText("请绑定邮箱");
			tvEmail.setTextColor(getResources().getColor(R.color.gray));
			ivAvatar.setImageResource(R.drawable.btn_about_user_selector);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the camera entry, taken only with external storage mounted, since
			// PHOTO_DIR lives there.
			if (position == 0) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					showShortToast("没有SD卡");
				}
			} else {
				doPickPhotoFromGallery();
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id; the avatar opens the camera/gallery popup centred in the
			// window.
			if (v.getId() == R.id.tvCPWD) {
				openActivity(ModifyPasswordActivity.class);
			} else if (v.getId() == R.id.btnLogout) {
				showLogout();
			} else if (v.getId() == R.id.llName) {
				openActivity(ModifyNameActivity.class);
			} else if (v.getId() == R.id.llPhone) {
				openActivity(ModifyPhoneActivity.class);
			} else if (v.getId() == R.id.llMail) {
				openActivity(ModifyEmailActivity.class);
			} else if (v.getId() == R.id.ivAvatar) {
				win.showAtLocation(ivAvatar, Gravity.CENTER, 0, 0);
			}
		}
	};

	private void showLogout() {
		// Logout only runs on confirmation; the cancel button just dismisses the dialog.
		DialogHelper.showComfrimDialog(this, "温馨提示", "确认退出账号？",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the user id from init, then the application's imei, matching the
						// params order read by logoutTask.
						new logoutTask().execute(user.getUserid(),
								getCurrApplication().imei);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Calls UserWS.logout off the main thread. A null reply shows a network error toast, and a
	 * failed status shows the server's msg.
	 */
	class logoutTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = new UserWS().logout(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result == null) {
				showShortToast("网络出错...");
			} else if (JsonUtil.GetJsonStatu(result)) {
				// On success, clears the login in the application, blanks the saved account and
				// password in NewMainActivity's preferences, unregisters push and closes this
				// screen.
				getCurrApplication().setUserLoginer(null);
				getCurrApplication().setLogin(false);
				SharedPreferences.Editor edit = getSharedPreferences(NewMainActivity.filename, 0).edit();
				edit.putString("ucode", "");// 清空保存的账号和密码
				edit.putString("password", "");
				edit.commit();
				XGPushManager.unregisterPush(MyInfoActivity.this);
				finish();
				showShortToast("退出登录");
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Uploads the Base64 avatar off the main thread. A progress dialog is opened in onPreExecute
	 * and closed in onPostExecute.
	 */
	class ModifyPicTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = new UserWS().ModifyPic(params[0], params[1]);
			return result;
		}

		@SuppressWarnings("serial")
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			// On success, the reply is parsed as a UserMDL that replaces the application's
			// logged-in user, and its icon is saved in sp and shown in the avatar view. Otherwise
			// the server's msg is toasted.
			if (JsonUtil.GetJsonStatu(result)) {
				UserMDL user = (UserMDL) JsonTransfer.fromJson(result,
						new TypeToken<UserMDL>() {
						}.getType());
				getCurrApplication().setUserLoginer(user);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("icon", user.getIcon());
				CurrApplication.appImages.DisplayImage(user.getIcon(), ivAvatar);
				editor.commit();
				DialogHelper.showTost(MyInfoActivity.this, "修改成功");
			} else {
				DialogHelper.showTost(MyInfoActivity.this,
						JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("正在修改...", MyInfoActivity.this);
			super.onPreExecute();
		}

	}
}
