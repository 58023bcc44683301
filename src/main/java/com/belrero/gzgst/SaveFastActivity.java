/*
 * Builds a roadside rescue request form and submits it. The first location fix fills the address
 * and starts loadNearTask, which asks LineWS for nearby roads and preselects the first one and its
 * first direction. The user can change road and direction through dialogs and attach up to four
 * photos from the camera or the gallery. On submit the fields are checked and inputRescue posts
 * them, with the photos as Base64 JPEG text, through SaveWS. The fields roadoldid, direction and
 * directionname are shared by the location task, the road-name watcher, the dialogs and the submit
 * handler.
 */
package com.belrero.gzgst;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.dialog.SelectDirectionDialog;
import com.belrero.gzgst.dialog.SelectRoadsDialog;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.gzgst.webservice.SaveWS;
import com.belrero.util.ClipImage;
import com.belrero.util.DensityHelper;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class SaveFastActivity extends BaseActivity {

	TextView tvLocation, tvRoadName, tvDirection;
	EditText etStack, etCarno, etPhone, etAddress, etDiscribe;
	Button btnOK;
	/**
	 * An empty string means nothing is chosen yet, and submit refuses an empty roadoldid or
	 * direction. The submit handler refreshes directionname from the label just before sending.
	 */
	String roadoldid = "", direction = "", directionname = "";
	ImageView ivPhoto1, ivPhoto2, ivPhoto3, ivPhoto4;
	ImageView ivDelete1, ivDelete2, ivDelete3, ivDelete4;
	RelativeLayout rlPhoto1, rlPhoto2, rlPhoto3, rlPhoto4;
	/**
	 * Parallel lists: index i holds the display thumbnail and the Base64 JPEG of the same photo.
	 * Every add and remove touches both, so their common size (0 to 4) is the number of filled
	 * photo slots.
	 */
	List<Bitmap> bitmaps;
	List<String> imgStrings;
	/**
	 * Together with rlPhotos, these hold the four slot views in layout order, so index i in each
	 * list and in bitmaps refers to the same slot.
	 */
	List<ImageView> imgViews, imgDeletes;
	List<RelativeLayout> rlPhotos;
	SelectRoadsDialog roadDialog;
	SelectDirectionDialog directDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_savefast);

		setTitle("一键救援");

		init();

		// If the activity was recreated while the camera app was in front, this restores the photo
		// path saved in onSaveInstanceState. The camera result can then still find the file it
		// wrote.
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString("currentPhotoPath");
			if (photoPath != null) {
				mCurrentPhotoFile = new File(photoPath);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("currentPhotoPath", mCurrentPhotoFile.getPath());
		}
	}

	private void init() {
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvRoadName = (TextView) findViewById(R.id.tvRoadName);
		tvDirection = (TextView) findViewById(R.id.tvDirection);
		etStack = (EditText) findViewById(R.id.etStack);
		etCarno = (EditText) findViewById(R.id.etCarno);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etDiscribe = (EditText) findViewById(R.id.etDiscribe);
		btnOK = (Button) findViewById(R.id.btnOK);

		ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
		ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
		ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);
		ivPhoto4 = (ImageView) findViewById(R.id.ivPhoto4);
		ivDelete1 = (ImageView) findViewById(R.id.ivDelete1);
		ivDelete2 = (ImageView) findViewById(R.id.ivDelete2);
		ivDelete3 = (ImageView) findViewById(R.id.ivDelete3);
		ivDelete4 = (ImageView) findViewById(R.id.ivDelete4);

		rlPhoto1 = (RelativeLayout) findViewById(R.id.rlPhoto1);
		rlPhoto2 = (RelativeLayout) findViewById(R.id.rlPhoto2);
		rlPhoto3 = (RelativeLayout) findViewById(R.id.rlPhoto3);
		rlPhoto4 = (RelativeLayout) findViewById(R.id.rlPhoto4);

		bitmaps = new ArrayList<Bitmap>();
		imgStrings = new ArrayList<String>();
		imgViews = new ArrayList<ImageView>();
		imgDeletes = new ArrayList<ImageView>();
		rlPhotos = new ArrayList<RelativeLayout>();
		imgViews.add(ivPhoto1);
		imgViews.add(ivPhoto2);
		imgViews.add(ivPhoto3);
		imgViews.add(ivPhoto4);
		imgDeletes.add(ivDelete1);
		imgDeletes.add(ivDelete2);
		imgDeletes.add(ivDelete3);
		imgDeletes.add(ivDelete4);
		rlPhotos.add(rlPhoto1);
		rlPhotos.add(rlPhoto2);
		rlPhotos.add(rlPhoto3);
		rlPhotos.add(rlPhoto4);

		// Bounds are required because setCompoundDrawables, unlike its intrinsic-bounds variant,
		// does not size the drawable itself.
		drawable = getResources().getDrawable(R.drawable.icon_location_green);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		// 定位
		openLocation(true);

		tvRoadName.setOnClickListener(clickListener);
		tvDirection.setOnClickListener(clickListener);
		btnOK.setOnClickListener(clickListener);
		ivPhoto1.setOnClickListener(clickListener);
		ivPhoto2.setOnClickListener(clickListener);
		ivPhoto3.setOnClickListener(clickListener);
		ivPhoto4.setOnClickListener(clickListener);
		ivDelete1.setOnClickListener(clickListener);
		ivDelete2.setOnClickListener(clickListener);
		ivDelete3.setOnClickListener(clickListener);
		ivDelete4.setOnClickListener(clickListener);

		// 选择路段后判断改路段的方向
		tvRoadName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Runs on every setText of the road name. Both callers assign roadoldid before calling
			// setText, so the lookup uses the newly chosen road. It sets the shown direction text
			// and the direction code "1" together, as loadNearTask does.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				RoadOldMDL mdl = new RoadOldDAL(SaveFastActivity.this)
						.Select(ObjectHelper.Convert2Int(roadoldid));
				if (mdl != null) {
					tvDirection.setText(mdl.getDirection1());
					directionname = mdl.getDirection1();
					direction = "1";
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	Drawable drawable;
	AMapLocation mLocation = null;

	@Override
	protected void afterLocation(AMapLocation location) {
		if (location != null) {
			// Only the first fix is used: mLocation gates it and updates are then switched off.
			// The address fills both the label and the editable field, and the coordinates go to
			// loadNearTask as longitude then latitude strings.
			if (mLocation == null) {
				tvLocation.setText(location.getAddress());
				tvLocation.setCompoundDrawables(drawable, null, null, null);
				etAddress.setText(location.getAddress());
				mLocation = location;
				new loadNearTask().execute(new String[] {
						mLocation.getLongitude() + "",
						mLocation.getLatitude() + "" });
				disableMyLocation();
			}
		}
	}

	// 判断是否拍照或选择照片
	private void doPickPhotoAction() {
		// With all four slots filled, tapping a photo does nothing.
		if (bitmaps.size() >= imgViews.size()) {
			return;
		}
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;

		choices = new String[2];
		choices[0] = "直接拍照";
		choices[1] = "从相册中选择";

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");

		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Choice 0 needs mounted external storage because the photo file is
						// created under PHOTO_DIR on it. Choice 1 opens the gallery.
						switch (which) {
						case 0:
							String status = Environment.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								showShortToast("没有SD卡");
							}
							break;

						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}

				});

		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Creates the DCIM/Camera folder and an empty timestamped file, then lets the camera app write
	 * into it. mCurrentPhotoFile keeps the path for onActivityResult. A failed createNewFile is
	 * only printed, and the camera is still launched.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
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
			Toast.makeText(SaveFastActivity.this, "无法启用拍照功能",
					Toast.LENGTH_LONG).show();
		}
	}
	
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
	// 拍照获取图片的存储路径
	private File mCurrentPhotoFile;
	/**
	 * Returns true only when the external storage state is MEDIA_MOUNTED, the same test
	 * doPickPhotoAction runs before taking a photo.
	 */
	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	public Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT points at mCurrentPhotoFile, so the camera writes the full image there
		// instead of returning it in the Intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra("return-data", false);
		return intent;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so the name is IMG_ followed by fourteen digits from
		// year down to second, plus .png. Two photos taken in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		return dateFormat.format(date) + ".png";
	}
	/*
	 * 从相册获取
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(SaveFastActivity.this, "找不到相册", Toast.LENGTH_LONG)
					.show();
		}
	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", false);
		return intent;
	}

	// 赋值图片
	private void setImg(String url) {
		// Decodes the camera file and re-encodes it as JPEG at quality 90 for upload. It also
		// builds a display thumbnail sampled for 82dp by 82dp. Both are appended together to keep
		// the lists parallel, and the caller must then run initPhoto to show them.
		File flie = new File(url);
		Bitmap bitmap = ImageUtil.decodeFile(flie);

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		byte[] ba = bao.toByteArray();
		
		Bitmap bmp = ImageUtil.decodeSampledBitmapFromByte(
				ImageUtil.Bitmap2Bytes(bitmap),
				DensityHelper.dip2px(this, 82), DensityHelper.dip2px(this, 82));
		String imgString = Base64.encodeBytes(ba);
		imgStrings.add(imgString);
		bitmaps.add(bmp);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery path scales the image with ClipImage using 840 by 480, cuts a 100 by 100
		// pixel thumbnail and uploads JPEG at quality 100. Any failure, including a null result
		// Intent, lands in the catch and adds nothing.
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			ContentResolver contentResolver = this.getContentResolver();
			try {
				Uri selectedImage = data.getData();
				byte[] mcontent = readStream(contentResolver.openInputStream(Uri
						.parse(selectedImage.toString())));
				Bitmap myBitmap = new ClipImage().getImageByByte(mcontent, 840f,
						480f);
				Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
				
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				byte[] ba = bao.toByteArray();
				String imgString = Base64.encodeBytes(ba);
				imgStrings.add(imgString);
				bitmaps.add(bitmap2);
				
				initPhoto();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CAMERA_WITH_DATA:// 拍照获取图片
			// Activity.RESULT_CANCELED is 0. Any other result code is treated as a finished photo,
			// and the saved file is read.
			if (resultCode != 0) {
				setImg(mCurrentPhotoFile.getPath());

				initPhoto();
			}
			break;
		}
	}

	// 从IO流中获取数据
	public static byte[] readStream(InputStream in) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both the input
		// and the output stream.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		in.close();
		return data;
	}

	/**
	 * Redraws the slots from bitmaps. With two photos, slots 1 and 2 show thumbnails with delete
	 * icons, slot 3 shows an empty picker without a delete icon, and slot 4 is hidden. With four
	 * photos the empty-slot branch is skipped.
	 */
	private void initPhoto() {
		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap bm = bitmaps.get(i);
			if (bm != null) {
				rlPhotos.get(i).setVisibility(View.VISIBLE);
				imgViews.get(i).setImageBitmap(bm);
				imgDeletes.get(i).setVisibility(View.VISIBLE);
			} else {
				imgViews.get(i).setImageResource(0);
			}
		}
		if (bitmaps.size() < imgViews.size()) {
			rlPhotos.get(bitmaps.size()).setVisibility(View.VISIBLE);
			imgViews.get(bitmaps.size()).setVisibility(View.VISIBLE);
			imgViews.get(bitmaps.size()).setImageBitmap(null);
			imgDeletes.get(bitmaps.size()).setVisibility(View.GONE);

			for (int i = bitmaps.size() + 1; i < imgViews.size(); i++) {
				rlPhotos.get(i).setVisibility(View.GONE);
				imgDeletes.get(i).setVisibility(View.GONE);
				imgViews.get(i).setImageBitmap(null);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order (car number, phone, address, road, direction, location), and the
			// first missing one shows a toast and stops. Stake number and description may be
			// empty. directionname is read from the label so a dialog choice is the one sent.
			if (v.getId() == R.id.btnOK) {
				String stack, carno, phone, address, discribe, imgdata = "";

				stack = etStack.getText().toString();
				carno = etCarno.getText().toString();
				phone = etPhone.getText().toString();
				address = etAddress.getText().toString();
				discribe = etDiscribe.getText().toString();
				directionname = tvDirection.getText().toString();

				if (TextUtils.isEmpty(carno)) {
					showShortToast("请填写车牌号");
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					showShortToast("请填写手机号");
					return;
				}

				if (TextUtils.isEmpty(address)) {
					showShortToast("请填写当前地址");
					return;
				}
				if (TextUtils.isEmpty(roadoldid)) {
					showShortToast("请选择所在高速");
					return;
				}
				if (TextUtils.isEmpty(direction)) {
					showShortToast("请选择方向");
					return;
				}
				if (mLocation == null) {
					showShortToast("正在定位中");
					return;
				}
				// Joins the Base64 strings with commas and then drops the trailing comma. For
				// example, three photos a, b and c become "a,b,c", and no photos leave an empty
				// string.
				for (int i = 0; i < imgStrings.size(); i++) {
					imgdata += imgStrings.get(i) + ",";
				}
				if (imgdata.length() > 0) {
					imgdata = imgdata.substring(0, imgdata.length() - 1);
				}
				// The array order must match the indices read in inputRescue.doInBackground. The
				// stake text goes in at index 4 (read as miles) and the description at index 6
				// (read as message).
				new inputRescue().execute(new String[] {
						mLocation.getLongitude() + "",
						mLocation.getLatitude() + "", roadoldid, direction,
						stack, phone, discribe, carno, address, imgdata });
			}else if (v.getId() == R.id.tvDirection) {
				// The direction dialog is built from roadoldid, so a road has to be chosen first.
				if (TextUtils.isEmpty(roadoldid)) {
					showShortToast("请先选择所在高速");
					return;
				}
				directDialog = new SelectDirectionDialog(SaveFastActivity.this,roadoldid, "请选择方向", R.style.baseCustomDialog);
				directDialog.show();
				directDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only non-empty selections overwrite, so closing the dialog without a
						// choice keeps the current direction.
						if (!TextUtils.isEmpty(directDialog.selectDirectionNo)) {
							direction = directDialog.selectDirectionNo;
						}
						if (!TextUtils.isEmpty(directDialog.selectDirectionName)) {
							tvDirection.setText(directDialog.selectDirectionName);
						}
					}
				});
			} else if (v.getId() == R.id.tvRoadName) {
				roadDialog = new SelectRoadsDialog(SaveFastActivity.this,"请选择所在高速", R.style.baseCustomDialog);
				roadDialog.show();
				roadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Choosing a new road triggers the road-name watcher, which replaces any
						// earlier direction with the new road's first direction.
						if (!TextUtils.isEmpty(roadDialog.selectRoadNo)) {
							roadoldid = roadDialog.selectRoadNo ;
						}
						if (!TextUtils.isEmpty(roadDialog.selectRoadName)) {
							tvRoadName.setText(roadDialog.selectRoadName);
						}
					}
				});
			} else if (v.getId() == R.id.ivPhoto1) {
				doPickPhotoAction();
			} else if (v.getId() == R.id.ivPhoto2) {
				doPickPhotoAction();
			} else if (v.getId() == R.id.ivPhoto3) {
				doPickPhotoAction();
			} else if (v.getId() == R.id.ivPhoto4) {
				doPickPhotoAction();
			} else if (v.getId() == R.id.ivDelete1) {
				// Removing an entry shifts later photos down one slot. For example, deleting slot
				// 2 of three photos moves photo 3 into slot 2, and initPhoto then redraws all
				// slots.
				bitmaps.remove(0);
				imgStrings.remove(0);
				initPhoto();
			} else if (v.getId() == R.id.ivDelete2) {
				bitmaps.remove(1);
				imgStrings.remove(1);
				initPhoto();
			} else if (v.getId() == R.id.ivDelete3) {
				bitmaps.remove(2);
				imgStrings.remove(2);
				initPhoto();
			} else if (v.getId() == R.id.ivDelete4) {
				bitmaps.remove(3);
				imgStrings.remove(3);
				initPhoto();
			}
		}
	};

	/**
	 * Shows a progress dialog, posts the form on a background thread, then closes the dialog. A
	 * null result is reported as a network error. A success status closes the activity, and any
	 * other status shows the server's msg text.
	 */
	private class inputRescue extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			DialogHelper.showProgressDialog(SaveFastActivity.this, "正在提交...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			DialogHelper.closeProgressDialog();

			if (result == null) {
				showShortToast("网络出错了");
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					showShortToast("提交成功");
					finish();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String longitude = params[0];
			String latitude = params[1];
			String roadno = params[2];
			String directionno = params[3];
			String miles = params[4];
			String mobile = params[5];
			String message = params[6];
			String vehplate = params[7];
			String address = params[8];
			String imgdata = params[9];

			SaveWS service = new SaveWS();
			// directionname is read from the activity field rather than from params. It holds the
			// label text copied by the submit handler before execute.
			return service.inputRescue(longitude, latitude, roadno, directionno,
					directionname, miles, mobile, message, vehplate, "",
					address, imgdata);
		}

	}

	// 获取附近高速信息
	private class loadNearTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Takes the first entry of the data.roadoldid array as the nearest road. roadoldid is
			// set before setText so the road-name watcher looks up the new road. If the status
			// check fails or the array is empty, road and direction stay unset and the user must
			// pick them.
			if (JsonUtil.GetJsonStatu(result)) {
				JSONObject objData = JsonUtil.GetJsonObject(result, "data");
				JSONArray jarrArrayNews = JsonUtil.GetArr(objData, "roadoldid");

				if (jarrArrayNews != null && jarrArrayNews.length() > 0) {
					JSONObject obj = jarrArrayNews.optJSONObject(0);

					roadoldid = JsonUtil.GetString(obj, "roadoldid");
					tvRoadName.setText(JsonUtil.GetString(obj, "shortname"));
					
					RoadOldMDL mdl = new RoadOldDAL(SaveFastActivity.this)
							.Select(ObjectHelper.Convert2Int(roadoldid));
					if (mdl != null) {
						tvDirection.setText(mdl.getDirection1());
						directionname = mdl.getDirection1();
						direction = "1";
					}
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// x is the longitude and y the latitude, in the order afterLocation passes them.
			String x = params[0];
			String y = params[1];

			LineWS service = new LineWS();
			return service.getRoadNearby(x, y);
		}

	}
}
