/*
 * Re-exposes the shared CCTV grid fragment in this package, adding only its two constructors and
 * no other behaviour.
 */
package com.belrero.gzgst.fragment;

import android.content.Context;

/**
 * 快拍图片列表，同com.belrero.fragments.CCTVGridViewFragment
 */
public class CCTVGridViewFragment extends com.belrero.fragments.CCTVGridViewFragment {

	public CCTVGridViewFragment() {
	}

	public CCTVGridViewFragment(Context context) {
		super(context);
	}
}
