/* Stand-in for the Baidu navigation SDK's BaiduNaviManager, which can't be had here. There is no
 * engine: initialising reports to its listeners (the key is never verified), and launching hands
 * the start and end on to the app's navigator screen through onJumpToNavigator. */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.util.verify.BNKeyVerifyListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void initEngine(Activity activity, String sdcardDir,
			BNaviEngineManager.NaviEngineInitListener initListener, String key,
			BNKeyVerifyListener verifyListener) {
		initListener.engineInitStart();
		initListener.engineInitSuccess();
		// no key server here, so no key is verified
		verifyListener.onVerifyFailed(-1, "no key server");
	}

	/** The bundle holds the ends as given: start_x/end_x latitude, start_y/end_y longitude, and their names. */
	public void launchNavigator(Activity activity, double startx, double starty, String startName,
			double endx, double endy, String endName, int calcMode, boolean coType, int strategy,
			OnStartNavigationListener listener) {
		Bundle config = new Bundle();
		config.putDouble("start_x", startx);
		config.putDouble("start_y", starty);
		config.putString("start_name", startName);
		config.putDouble("end_x", endx);
		config.putDouble("end_y", endy);
		config.putString("end_name", endName);
		config.putInt("calc_mode", calcMode);
		config.putInt("strategy", strategy);
		listener.onJumpToNavigator(config);
	}

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}
}
