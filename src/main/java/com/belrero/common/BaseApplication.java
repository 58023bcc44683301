package com.belrero.common;

import android.app.Application;

import com.belrero.gzgst.model.UserMDL;

/**
 * 应用程序基类，登录状态由子类保存
 */
public abstract class BaseApplication extends Application {

	/**
	 * 设置是否已登录
	 * 
	 * @param islogin
	 */
	public abstract void setLogin(boolean islogin);

	/**
	 * 保存当前登录的用户
	 */
	public abstract void setUserLoginer(UserMDL userLoginer);

}
