package com.belrero.gzgst;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setting (robolectric.properties): Robolectric's own shadows of TabHost, its TabSpec and
 * TabActivity keep the tabs in lists of their own, give a TabActivity a detached TabHost and never
 * show a tab's indicator or content. These shadows take their place and implement nothing, so that
 * TabHost, FragmentTabHost and TabActivity run the platform's code as on a device; only a tab whose
 * content is an Activity is started by the host (Robolectric can't launch it through
 * LocalActivityManager) and its window shown in the tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(className = "android.widget.TabHost$IntentContentStrategy")
	public static class TabContentActivity {
		@RealObject
		Object real;
		private View content;

		@Implementation
		protected View getContentView() throws ClassNotFoundException {
			if (content == null) {
				Intent intent = ReflectionHelpers.getField(real, "mIntent");
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				content = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get()
						.getWindow().getDecorView();
			}
			content.setVisibility(View.VISIBLE);
			return content;
		}

		@Implementation
		protected void tabClosed() {
			if (content != null)
				content.setVisibility(View.GONE);
		}
	}
}
