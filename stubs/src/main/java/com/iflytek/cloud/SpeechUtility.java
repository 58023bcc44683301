/* Stand-in for the iFlytek speech SDK's SpeechUtility, which can't be had here: creating it does
 * nothing. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
