package com.belrero.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 系统功能：设备号、拨号、软键盘、缓存、版本更新
 */
public class SystemUtil {
	private static final int UPDATE_NOTIFY_ID = 0x7e01;

	/**
	 * 设备号：优先IMEI，取不到时用ANDROID_ID，都没有返回""
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 没有权限或没有电话功能
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * 打开拨号界面并填好号码(不直接拨出)
	 */
	public static void CallPhone(Context context, String phone) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "设备不支持电话功能", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 弹出软键盘
	 */
	public static void openSoftKeyboard(Context context, EditText et) {
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 收起软键盘
	 */
	public static void closeSoftKeyboard(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 清除缓存：应用的内部和外部缓存目录，以及给定目录(如图片缓存，空则不清)里的文件，完成后提示
	 * 
	 * @param dir 另外要清空的目录
	 */
	public static void clearAppCache(Context context, String dir) {
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
		if (!TextUtils.isEmpty(dir)) {
			deleteChildren(new File(dir));
		}
		Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 后台下载新版本安装包，通知栏显示进度，下载完成后打开安装界面
	 * 
	 * @param url 安装包地址
	 * @param title 通知标题，空时用应用名
	 * @param icon 通知图标
	 */
	public static void update(Context context, final String url, String title,
			final int icon) {
		final Context app = context.getApplicationContext();
		final String name = TextUtils.isEmpty(title) ? app.getApplicationInfo()
				.loadLabel(app.getPackageManager()).toString() : title;
		final NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Handler handler = new Handler(Looper.getMainLooper());
		Toast.makeText(context, "开始下载" + name, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir()
						: app.getCacheDir();
				final File apk = new File(dir, "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = null;
					try {
						os = new FileOutputStream(apk);
						byte[] buffer = new byte[8192];
						int len, read = 0, lastPercent = -1;
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
							read += len;
							int percent = total > 0 ? (int) (read * 100L / total) : 0;
							// 每变化5%刷新一次通知
							if (percent / 5 != lastPercent / 5) {
								lastPercent = percent;
								nm.notify(UPDATE_NOTIFY_ID, new Notification.Builder(app)
										.setSmallIcon(icon).setContentTitle(name)
										.setContentText("正在下载 " + percent + "%")
										.setProgress(100, percent, total <= 0)
										.setOngoing(true).build());
							}
						}
					} finally {
						if (os != null) {
							os.close();
						}
						is.close();
						conn.disconnect();
					}
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 点通知也可安装
					nm.notify(UPDATE_NOTIFY_ID, new Notification.Builder(app)
							.setSmallIcon(icon).setContentTitle(name)
							.setContentText("下载完成，点击安装").setAutoCancel(true)
							.setContentIntent(PendingIntent.getActivity(app, 0, install,
									PendingIntent.FLAG_UPDATE_CURRENT
											| PendingIntent.FLAG_IMMUTABLE)).build());
					app.startActivity(install);
				} catch (Exception e) {
					Log.e("SystemUtil", "update: " + e.getMessage());
					nm.cancel(UPDATE_NOTIFY_ID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(app, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 删除目录下的文件和子目录，目录本身保留
	 */
	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteChildren(f);
			}
			f.delete();
		}
	}
}
