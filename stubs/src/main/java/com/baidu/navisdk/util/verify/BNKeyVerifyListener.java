/* Stand-in for the Baidu navigation SDK's key verification listener, which can't be had here. */
package com.baidu.navisdk.util.verify;

public interface BNKeyVerifyListener {
	void onVerifySucc();

	void onVerifyFailed(int errorCode, String message);
}
