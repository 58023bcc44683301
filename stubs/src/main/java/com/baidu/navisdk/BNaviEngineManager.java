/* Stand-in for the Baidu navigation SDK's engine manager, which can't be had here: only its
 * initialisation listener. */
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
