/*
 * Shows a static screen from R.layout.fragment_illegal_tax through setBaseContentLayout, the same
 * layout IllegalTaxFragment uses, with no views bound.
 */
package com.belrero.gzgst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;

public class IllegalTicketFragment extends BaseFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_illegal_tax);
		return view;
	}
}
