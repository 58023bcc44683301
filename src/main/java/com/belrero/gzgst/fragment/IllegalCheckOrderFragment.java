/*
 * Shows a static screen: onCreateView returns the view that BaseFragment.setBaseContentLayout
 * builds for R.layout.fragment_illegal_order, binding no views and loading no data.
 */
package com.belrero.gzgst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;

public class IllegalCheckOrderFragment extends BaseFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_illegal_order);
		return view;
	}
}
