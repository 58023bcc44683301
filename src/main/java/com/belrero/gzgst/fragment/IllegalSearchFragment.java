/*
 * Builds the R.layout.fragment_illegal_search screen through BaseFragment.setBaseContentLayout and
 * keeps a reference to its etCarNo text field; no code in this class reads that field or loads any
 * data.
 */
package com.belrero.gzgst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;

public class IllegalSearchFragment extends BaseFragment{
	EditText etCarNo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_illegal_search);
		etCarNo=(EditText) view.findViewById(R.id.etCarNo);
		return view;
	}
}
