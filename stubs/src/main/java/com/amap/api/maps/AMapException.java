/* Stand-in for the AMap SDK's AMapException (the real SDK can't be had here): a checked exception carrying the SDK's error message. */
package com.amap.api.maps;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
