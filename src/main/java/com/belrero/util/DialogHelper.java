/*
 * Keeps two independent loading dialogs in static fields. Each is shown and closed through showHud
 * and closeHud, which return the dialog to store back; the progress field is only closed here.
 * Every call swallows exceptions, so a failure leaves the UI unchanged without reporting an error.
 */
package com.belrero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrero.gzgst.R;

/**
 * 对话框帮助类：仿iOS的加载框和退出提示
 */
public class DialogHelper {
	private static Dialog iosProgress;
	private static Dialog cusProgress;
	/** 进度对话框，app的DialogHelper.showProgressDialog打开它 */
	protected static ProgressDialog progress;

	/**
	 * 显示仿iOS加载框(深色圆角框：转圈和文字)；已在显示时只换文字
	 * 
	 * @param msg 提示文字
	 * @param c
	 */
	public static void showIOSProgressDialog(String msg, Context c) {
		// The returned dialog replaces the stored one, so the field tracks whatever showHud last
		// built or updated.
		iosProgress = showHud(iosProgress, msg, c);
	}

	/**
	 * 关闭仿iOS加载框
	 */
	public static void closeIOSProgressDialog() {
		// closeHud returns null, so the field is cleared even when the dialog was not showing.
		iosProgress = closeHud(iosProgress);
	}

	/**
	 * 显示自定义加载框(样式同仿iOS加载框，单独开关)
	 * 
	 * @param msg 提示文字
	 * @param c
	 */
	public static void showCustomerDialog(String msg, Context c) {
		cusProgress = showHud(cusProgress, msg, c);
	}

	/**
	 * 关闭自定义加载框
	 */
	public static void closecusProgressDialog() {
		cusProgress = closeHud(cusProgress);
	}

	/**
	 * 关闭进度对话框
	 */
	public static void closeProgressDialog() {
		try {
			// The field is cleared only after dismissing a visible dialog. A dialog that was
			// cancelled stays referenced until showProgressDialog replaces it.
			if (progress != null) {
				if (progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			
		} catch (Exception e) {
			
		}
	}

	/**
	 * 退出提示，确定后关闭当前界面
	 * 
	 * @param context 界面
	 * @param theme 对话框主题，如AlertDialog.THEME_HOLO_DARK(2)
	 * @param title 标题
	 */
	public static void showLogoutAlert(final Context context, int theme, String title) {
		try {
			new AlertDialog.Builder(context, theme).setTitle(title)
					.setMessage("确定要退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// finish runs only when the context is an Activity; any other context
							// just closes the dialog.
							if (context instanceof Activity) {
								((Activity) context).finish();
							}
						}
					}).setNegativeButton("取消", null).show();
		} catch (Exception e) {

		}
	}

	/**
	 * 显示加载框：没有或已关闭时新建，正在显示时只换文字；返回显示中的对话框
	 */
	private static Dialog showHud(Dialog hud, String msg, Context c) {
		try {
			// A dialog dismissed with the back key is no longer showing, so the next call builds a
			// fresh one instead of reusing it.
			if (hud == null || !hud.isShowing()) {
				View view = LayoutInflater.from(c).inflate(R.layout.dialog_helper_progress, null);
				hud = new Dialog(c, R.style.event_dialog);
				hud.setContentView(view);
				// 返回键可取消，点外面不关
				hud.setCancelable(true);
				hud.setCanceledOnTouchOutside(false);
				hud.show();
			}
			((TextView) hud.findViewById(R.id.tvProgressMsg)).setText(msg);
		} catch (Exception e) {

		}
		// If building or showing failed, the value returned may be null or a dialog that is not
		// showing; the next call then rebuilds it.
		return hud;
	}

	/**
	 * 关闭加载框，返回null
	 */
	private static Dialog closeHud(Dialog hud) {
		try {
			if (hud != null && hud.isShowing()) {
				hud.dismiss();
			}
		} catch (Exception e) {

		}
		return null;
	}
}
