/*
 * Shows two child fragment pages in a ViewPager and keeps them in step with a radio group in both
 * directions. Swiping to a page checks the matching radio button, and checking a button moves the
 * pager to its page. onCreateView creates the shared page list and the adapter before init() fills
 * the list and attaches the listeners. The page order set in init() is the index mapping that both
 * listeners hard-code.
 */
package com.belrero.gzgst.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.adapter.FragmentAdapter;
import com.belrero.fragments.BaseFragment;
import com.belrero.gzgst.R;
import com.belrero.gzgst.fragment.CustomPhoneFragment;
import com.belrero.gzgst.fragment.SavePhoneFrament;

import java.util.ArrayList;
import java.util.List;

public class NewAssistanceFragment extends BaseFragment{
	RadioGroup rbgPhone;
	RadioButton rbAssistance;
	RadioButton rbCustomer;
	ViewPager pager;
	FragmentAdapter adapter;
	/**
	 * The adapter receives this same list, so pages appear only when init() appends to it and
	 * calls notifyDataSetChanged.
	 */
	List<Fragment> views;
	SavePhoneFrament save;
	CustomPhoneFragment customer;

	boolean isLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setBaseContentLayout(R.layout.fragment_newassistance);
		rbgPhone = (RadioGroup) view.findViewById(R.id.rbgPhone);
		rbAssistance = (RadioButton) view.findViewById(R.id.rbAssistance);
		rbCustomer = (RadioButton) view.findViewById(R.id.rbCustomer);
		pager = (ViewPager) view.findViewById(R.id.pager);
		views = new ArrayList<Fragment>();
		adapter = new FragmentAdapter(getChildFragmentManager(), views);
		pager.setAdapter(adapter);
		// init() must run after the lookups and adapter setup above, because it uses the pager,
		// the adapter, the list and all three radio views.
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("TrafficEvent", "onResume");
	}

	private void init() {
		save = new SavePhoneFrament();
		customer = new CustomPhoneFragment();

		// Insertion order fixes the page indices: customer becomes page 0 and save becomes page 1,
		// matching rbCustomer and rbAssistance in both listeners.
		views.add(customer);
		views.add(save);
		adapter.notifyDataSetChanged();

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {// 参数表示滑动的最终位置
				// Checking a button here also fires the group listener, so swiping to page 1
				// checks rbAssistance and GetCheckedChanged then asks for page 1 again.
				if (position == 0) {
					rbCustomer.setChecked(true);
				} else if (position == 1) {
					rbAssistance.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {// 手指拖动过程状态

			}
		});
		rbgPhone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				GetCheckedChanged();
			}
		});
	}

	private void GetCheckedChanged() {
		// Reads the button states rather than checkedId, so if neither of the two buttons is
		// checked the pager stays where it is.
		if (rbAssistance.isChecked()) {
			pager.setCurrentItem(1);
		} else if (rbCustomer.isChecked()) {
			pager.setCurrentItem(0);
		}
	}
}
