/*
 * Lets a logged-in user file a report: pick one of six type toggles, type a description,
 * optionally attach a photo from the camera or the gallery, and send it with the current location.
 * Location callbacks fill lat, lon and occplace, and photo results arrive in onActivityResult,
 * which leaves the picture as a Base64 JPEG string in imgString1. Pressing send copies these
 * fields into submit, which runs UserWS.report on a background AsyncTask and, on success, clears
 * the form and closes the screen. The camera file path is saved with the instance state so the
 * photo can still be found after the activity is recreated.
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
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.ClipImage;
import com.belrero.util.DensityHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity{
	private ImageButton imgAsk;
	private EditText etDes;
	private Button btnSend;
	private ImageView ivSpeak;
	private ImageView ivPhoto;
	/**
	 * Mutually exclusive type toggles; selectType leaves only the tapped one checked.
	 */
	ToggleButton tgJam,tgEvent,tgConstruct,tgDrip,tgWater,tgControl;
	private String imagedata;
	private String occplace;
	private String lon;
	private String lat;
	/**
	 * Base64 text of the last attached JPEG, or null when none has been attached; send substitutes
	 * an empty string for null.
	 */
	private String imgString1;
	/**
	 * Type code sent with the report. It starts as the tgJam code, so a report can be sent without
	 * touching any toggle; clearData empties it.
	 */
	private String eventsubtype ="1015001";
	/**
	 * Only the value 0 makes setImg store the camera image and preview.
	 */
	private int imgindex;

    /**
     * The current or last upload; submit cancels it if it is still running before starting a new
     * one.
     */
    private submitTask task;
    
    private Handler mUIHandle = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output file saved in onSaveInstanceState, so a camera result
		// delivered after the activity was recreated can still be read from disk.
		if (savedInstanceState != null && savedInstanceState.getString("currentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
		}
		setBaseContentLayout(R.layout.activity_baoliao);
		init();
	}
	
	private void init(){
		setTitle("一键报料");
		imgAsk=(ImageButton)findViewById(R.id.imgAsk);
		etDes=(EditText)findViewById(R.id.etDes);
		btnSend=(Button)findViewById(R.id.btnSend);
		ivSpeak=(ImageView)findViewById(R.id.ivSpeak);
		ivPhoto=(ImageView)this.findViewById(R.id.ivPhoto);
		tgJam=(ToggleButton)findViewById(R.id.tgJam);
		tgEvent=(ToggleButton)findViewById(R.id.tgEvent);
		tgConstruct=(ToggleButton)findViewById(R.id.tgConstruct);
		tgDrip=(ToggleButton)findViewById(R.id.tgDrip);
		tgWater=(ToggleButton)findViewById(R.id.tgWater);
		tgControl=(ToggleButton)findViewById(R.id.tgControl);
		btnSend.setOnClickListener(clickListener);
		ivSpeak.setOnClickListener(clickListener);
		ivPhoto.setOnClickListener(clickListener);
		tgJam.setOnCheckedChangeListener(checkListener);
		tgEvent.setOnCheckedChangeListener(checkListener);
		tgConstruct.setOnCheckedChangeListener(checkListener);
		tgDrip.setOnCheckedChangeListener(checkListener);
		tgWater.setOnCheckedChangeListener(checkListener);
		tgControl.setOnCheckedChangeListener(checkListener);
		
		// Shows imgAsk while the speak icon is pressed and hides it on release; returning false
		// lets the click listener still receive the tap.
		ivSpeak.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {			
					imgAsk.setVisibility(View.VISIBLE);				
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					imgAsk.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		openLocation(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("currentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}

	@Override
	protected void afterLocation(AMapLocation amapLocation) {
		super.afterLocation(amapLocation);
		// Stores the coordinates as decimal strings, e.g. 23.12 becomes "23.12". Until this first
		// runs, lat, lon and occplace are null and are passed to submit as null.
		closeIOSProgressDialog();
		lat = amapLocation.getLatitude()+"";
		lon = amapLocation.getLongitude()+"";
		occplace = amapLocation.getAddress();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (v.getId() == R.id.btnSend) {
				// Checks run in order: login first, then a chosen type; only when both pass is the
				// report sent.
				if(!getCurrApplication().isLogin()){
					openActivity(LoginActivity.class);
				}else if(TextUtils.isEmpty(eventsubtype)){
					showLongToast("请择一种报料类型");
				}else{
					// With no photo attached, imgString1 is null, so an empty string is sent
					// instead.
					imagedata = imgString1;
					if (imagedata==null) {
						imagedata="";
					}				
					submit(eventsubtype, getCurrApplication().getUserLoginer(ReportActivity.this).getUserid(), lat, lon, occplace, imagedata, etDes.getText().toString());
				}			
			} else if (v.getId() == R.id.ivSpeak) {
				
			} else if (v.getId() == R.id.ivPhoto) {		
				doPickPhotoAction();
			} 
		}
	};

	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking a button also fires this listener with false; those calls are ignored, so
			// only a newly checked button triggers selectType.
			if (isChecked) {
				selectType(buttonView);
			}
		}
	}; 
	
	/**
	 * Clears every toggle, rechecks the tapped one, and maps its id to a subtype code, e.g.
	 * tgConstruct gives 1015002. A view matching none of the ids leaves eventsubtype unchanged.
	 */
	private void selectType(View v){
		tgJam.setChecked(false);
		tgEvent.setChecked(false);
		tgConstruct.setChecked(false);
		tgDrip.setChecked(false);
		tgWater.setChecked(false);
		tgControl.setChecked(false);
		((ToggleButton)v).setChecked(true);	
		if (v.getId() == R.id.tgJam) {
			eventsubtype = "1015001";
		} else if (v.getId() == R.id.tgConstruct) {   //施工
			eventsubtype = "1015002";
		} else if (v.getId() == R.id.tgEvent) {//事故
			eventsubtype = "1015003";
		} else if (v.getId() == R.id.tgDrip) {//滴漏
			eventsubtype = "1015004";
		} else if (v.getId() == R.id.tgWater) {//积水
			eventsubtype = "1015005";
		} else if (v.getId() == R.id.tgControl) {//管制
			eventsubtype = "1015006";
		}
	}
	
    
    /**
     * The parameters are packed into a String array in this fixed order, and doInBackground reads
     * them back by index 0 to 6, so the two must change together.
     */
    private void submit(String eventtype,String userid,String latitude,String longitude,String occplace,String file,String content){
        if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
        	task.cancel(true);
        }
        task = new submitTask();
        task.execute(new String[] {eventtype,userid,latitude,longitude,occplace,file,content});
        
    }

    /**
     * Uploads the report off the UI thread and shows the outcome on it.
     */
    class submitTask extends AsyncTask<String, String, JSONObject> {
        
        @Override  
        protected JSONObject doInBackground(String... eventtype) {
        	
            return new UserWS().report(eventtype[0],eventtype[1],eventtype[2],eventtype[3],eventtype[4],eventtype[5],eventtype[6]);
        }  
        
        @Override  
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);  
            closeIOSProgressDialog();
			// On success it shows a toast, clears the form and finishes the activity. On failure
			// it shows the server's msg field and keeps the input for another try.
			if (JsonUtil.GetJsonStatu(result)) {
				showLongToast("报料成功");
				clearData();
				finish();
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
        }  

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    @SuppressWarnings("deprecation")
	private void doPickPhotoAction() {
	
		// 定义选择类型
       final Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
	   String cancel = "返回";
	   String[] choices;
	   choices = new String[2];
	   choices[0] = "直接拍照"; // 拍照
	   choices[1] = "从相册中选择"; // 从相册中选择
	   final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choices);
	
	   final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
	   builder.setTitle("请选择");
	   // Item 0 opens the camera only when external storage is mounted, because the photo is
	   // written there; item 1 opens the gallery picker.
	   builder.setSingleChoiceItems(adapter, -1,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
					   //用户点击了直接拍照
						if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
							doTakePhoto();// 用户点击了从照相机获取
						} else {
							showShortToast("没有SD卡");
						}
						break;
					case 1:
					   // 用户点击了从图库中选择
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
	  * Camera output directory on external storage; doTakePhoto creates it if it is absent.
	  */
	 private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
	 private File mCurrentPhotoFile; // 照相机拍照得到的图片
	 
	 /**
	  * Request codes that let onActivityResult tell camera results apart from gallery results.
	  */
	 private static final int CAMERA_WITH_DATA = 3023;
	 private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * 用户点击了用手机照相
	 */
	
	 protected void doTakePhoto() {
	 
		try {
			// Launch camera to take photo
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			// The photo file is held in the field rather than a local because getTakePickIntent
			// reads it and the result arrives later in onActivityResult.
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
			Toast.makeText(this, "无法启用拍照功能", Toast.LENGTH_LONG).show();
		}
	}
	 /**
	 * 判断sdcard是否被挂载
	 */
	public static boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	* 用来获得拍照的Intent
	*
	* @param f
	*/
	public Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile, so that field
		// must be set before this is called.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra("return-data", false);
		return intent;
	}
	@SuppressLint("SimpleDateFormat") 
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is the literal IMG, an underscore and the current time to the second, plus
		// .png; two shots in the same second reuse the same file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		return dateFormat.format(date) + ".png";
	}
	/**
	 * 用户点击了从图库中选择
	 */
	 protected void doPickPhotoFromGallery() {
	
		try {
			// Launch picker to choose photo
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相册", Toast.LENGTH_LONG).show();
		}
	}
	/**
	* 调用图库的intent
	*/
	public Intent getPhotoPickIntent() {
		// Opens a generic content picker limited to image MIME types; the choice comes back as a
		// content URI in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", false);
		return intent;
	}
	 /**
	  * Decodes the camera file and re-encodes it as JPEG at quality 90 for upload. It also builds
	  * an 82dp-square preview, and stores the Base64 string and the preview only when imgindex is
	  * 0.
	  */
	 private void setImg(String imgPath){
	 	File f = new File(imgPath);
	 	Bitmap bitmap = ImageUtil.decodeFile(f);
	 	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] image = baos.toByteArray();
	 	Bitmap bitmap1 = ImageUtil.decodeSampledBitmapFromByte(ImageUtil.Bitmap2Bytes(bitmap), DensityHelper.dip2px(this, 82), DensityHelper.dip2px(this, 82));
		if(imgindex==0){
			 imgString1 =Base64.encodeBytes(image);
			 ivPhoto.setImageBitmap(bitmap1);
		}
	 }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		 ContentResolver mContentResolver = this.getContentResolver();
		// 拍照获取数据后执行的操作
		 switch (requestCode) {
		 case PHOTO_PICKED_WITH_DATA:
			 try {
			     // Reads the whole picked image through the content resolver, scales it with
			     // ClipImage, shows a 100x100 thumbnail, and stores the clipped bitmap as a Base64
			     // JPEG at quality 100. Any exception here, such as a missing result intent, is
			     // caught and printed, and the previous image stays in place.
			     Uri localUri = imageReturnIntent.getData();
				 byte[] mcontent = readStream(mContentResolver.openInputStream(Uri.parse(localUri.toString())));
				 Bitmap myBitmap = new ClipImage().getImageByByte(mcontent,840,480);
				 Bitmap bitmap = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
				 ivPhoto.setImageBitmap(bitmap);
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				 byte[] image = baos.toByteArray();
				 imgString1 =Base64.encodeBytes(image);
	
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 break;
		 case CAMERA_WITH_DATA:
			 // Any result other than cancel reads the file the camera wrote at mCurrentPhotoFile.
			 if(resultCode!=RESULT_CANCELED){
				 setImg(mCurrentPhotoFile.getPath());
			 }
			 break;
		 }
    }
    
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; an
	 * empty stream yields an empty array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {    
		byte[] buffer = new byte[1024];    
		int len = -1;    
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();    
		while ((len = inStream.read(buffer)) != -1) {    
		outStream.write(buffer, 0, len);    
		}    
		byte[] data = outStream.toByteArray();    
		outStream.close();    
		inStream.close();    
		return data;    
	}

	/**
	 * Resets the description, photo data and chosen type, and puts back the placeholder image.
	 */
	private void clearData(){
		etDes.setText("");
		imgString1="";
		eventsubtype="";
		ivPhoto.setImageResource(R.drawable.btn_photo_selector);
	} 
}
