/*
 * Builds a three-page ViewPager from FragmentInfo entries and links pages 0 and 1 to two radio
 * buttons in both directions. The poiid extra is parsed to an int, defaulting to "0", and passed
 * as a string to both picture pages. Each page entry carries its own arguments Bundle.
 */
package com.belrero.gzgst;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.adapter.OptimalFragmentAdapter;
import com.belrero.entity.FragmentInfo;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.fragment.FoodPicFragment;
import com.belrero.gzgst.fragment.ServiceAreaSpecialityFragment;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture gallery for one poi. The two picture pages use FoodPicFragment with the same id and
 * differ only by "type" 1 or 2; a third page lists the service area specialities.
 */
public class ServicePicsActivity extends BaseActivity{

	private ViewPager pager;  
	private RadioGroup rbgEventType;  
	private RadioButton rbOutLine, rbTrafficEvent;  
	private List<FragmentInfo> infos;
	private OptimalFragmentAdapter adapter; 
	private int id = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.fragment_pics);
		setTitle("图集");
		pager = (ViewPager) findViewById(R.id.pager);  
        rbgEventType = (RadioGroup) findViewById(R.id.rbgEventType);  
        rbOutLine = (RadioButton) findViewById(R.id.rbOutLine);  
        rbTrafficEvent = (RadioButton) findViewById(R.id.rbTrafficEvent); 
        
        // Converting to an int and back with String.valueOf means both pages receive the same
        // normalised id text.
        id = ObjectHelper.Convert2Int(getIntent().getExtras().getString("poiid","0"));
        
        infos = new ArrayList<FragmentInfo>();
        Bundle bundle = new Bundle();
        bundle.putString("poiid", String.valueOf(id));
        bundle.putString("type", "1");
        FragmentInfo info1 = new FragmentInfo(FoodPicFragment.class, bundle);
        infos.add(info1);
        
        // A separate Bundle is used so the second page holds its own type value.
        bundle = new Bundle();
        bundle.putString("poiid", String.valueOf(id));
        bundle.putString("type", "2");
        info1 = new FragmentInfo(FoodPicFragment.class, bundle);
        infos.add(info1);
        // 第三页：服务区特产
        infos.add(new FragmentInfo(ServiceAreaSpecialityFragment.class, null));
        
        adapter = new OptimalFragmentAdapter(ServicePicsActivity.this, 
				getSupportFragmentManager(), infos);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageChangeListener);
		rbgEventType.setOnCheckedChangeListener(changeListener);
	}
	
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only two buttons exist, so the third page can be reached only by swiping.
			if (checkedId == R.id.rbOutLine) {
				pager.setCurrentItem(0);
			}else if (checkedId == R.id.rbTrafficEvent) {
				pager.setCurrentItem(1);
			}
		}
	};
	
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// On page 2 neither branch runs, so the last checked button stays checked. Checking a
			// button that is already checked fires no change event, so the two listeners do not
			// call each other in a loop.
			if (arg0 == 0) {
				rbOutLine.setChecked(true);
			}else if(arg0 == 1){
				rbTrafficEvent.setChecked(true);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
}
