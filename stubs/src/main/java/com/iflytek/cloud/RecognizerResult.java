/* Stand-in for the iFlytek speech SDK's recognizer result, which can't be had here: the result's
 * JSON text. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
