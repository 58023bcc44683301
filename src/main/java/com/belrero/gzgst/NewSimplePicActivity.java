/*
 * Shows a road-condition sketch map and colors its road segments by live traffic status.
 * LoadPicTask loads the base image from the disk cache, then the local database, then a web
 * download, and shows it in a TileView. It also records the image size in w and h.
 * loadSimpleMapTask then fetches a color code per segment and starts the rendermaps thread. That
 * thread copies the image into the shared pixels array and flood-fills each segment's gray pixels
 * from its seed point in green, yellow or red. It hands the result to handler, which swaps the
 * bitmap and rebuilds the road markers. A sliding drawer separately loads per-area event counts
 * and the latest notices.
 */
package com.belrero.gzgst;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.MarkerEventListener;
import com.belrero.adapter.BasePageAdapter;
import com.belrero.entity.PubTrafficColorMDL;
import com.belrero.entity.SimpleMapsPubMDL;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.EventTypeEnum;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.model.AreaMDL;
import com.belrero.gzgst.model.C041MDL;
import com.belrero.gzgst.model.LoadPageSettingMDL;
import com.belrero.gzgst.model.SimpleMapRoadOldMDL;
import com.belrero.gzgst.sqlservice.AreaDAL;
import com.belrero.gzgst.sqlservice.LoadPageSettingDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.SimpleMapPubDAL;
import com.belrero.gzgst.sqlservice.SimpleMapRoadOldDAL;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.util.UIHelper;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.gzgst.webservice.FileWS;
import com.belrero.gzgst.webservice.SimplePicWS;
import com.belrero.gzgst.widget.MultiDirectionSlidingDrawer;
import com.belrero.util.DensityHelper;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BitmapCache;
import com.belrero.widget.image.ImageViewFactory;
import com.belrero.widget.image.SimpleHttpDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 路况简图
 */
public class NewSimplePicActivity extends BaseActivity {
	/**
	 * Message codes that handler dispatches on; each what value selects one branch of
	 * handleMessage.
	 */
	private static final int RENDER_TASK_FINISHED = 98;
	private static final int LOAD_ALL_BITMAPS = 99;
	private static final int LOAD_PUBCODE_SUCCESS = 100;
	private static final int AREA_EVENT = 101;
	private static final int OUT_OF_MEMORY = 102;
	private TextView event1, event2, event3, sum1, sum2, sum3;
	RelativeLayout rlsimplepic;
	/**
	 * Both renderMapsTask and rendermaps hold this lock while rendering, so only one thread at a
	 * time uses the shared pixels, w and colorval fields.
	 */
	private Object threadLock = new Object();
	TileView tileview;
	private BasePageAdapter pagerAdapter;
	private List<View> views;
	/**
	 * Maps a segment pubcode to its traffic color code; loadSimpleMapTask rebuilds it on each
	 * refresh, and clientLoadSimplePic reads "2" as yellow, "3" as red and anything else or a
	 * missing key as green.
	 */
	private Map<String, String> colorMaps;
	private HashMap<String, String> placeName = new HashMap<String, String>();
	/**
	 * Road marker views on the tile view; each tag holds a roadoldid, and the views are only shown
	 * while the zoom scale is above 1.5.
	 */
	private ArrayList<ImageView> makers = new ArrayList<ImageView>();
	private ImageView handle;
	private LinearLayout penContainer;
	private ArrayList<String> mMapIds = new ArrayList<String>();
	private boolean loadFirstTime = true;
	private loadSimpleMapTask simpleMapTask = null;
	private List<SimpleMapRoadOldMDL> simpleMapRoadOldMDLs = null;
	private AreaEventCount areaEventCountTask = null;
	private EventInfo eventInfoTask = null;
	/**
	 * Filled by EventInfo with three responses in a fixed order (notice, major event, planned
	 * construction); EventInfo.onPostExecute picks the row type by index.
	 */
	private List<JSONObject> eventData = new ArrayList<JSONObject>();
	private boolean jArrayNull = false;
	private MultiDirectionSlidingDrawer mDrawer;
	private ProgressBar areaEventLoading;
	private LinearLayout areaEventCount;
	private TextView areano1;
	private TextView areano1_eventtype1;
	private TextView areano1_eventtype2;
	private TextView areano1_eventtype3;
	private TextView areano2;
	private TextView areano2_eventtype1;
	private TextView areano2_eventtype2;
	private TextView areano2_eventtype3;
	private TextView areano3;
	private TextView areano3_eventtype1;
	private TextView areano3_eventtype2;
	private TextView areano3_eventtype3;
	private TextView areano4;
	private TextView areano4_eventtype1;
	private TextView areano4_eventtype2;
	private TextView areano4_eventtype3;
	String eventCount = "0";
	String ConCount = "0";
	String Report = "0";
	List<HashMap<String, String>> eventRoadIds = new ArrayList<HashMap<String, String>>();
	/**
	 * Key for both the disk cache and the LoadPageSettingDAL row; clientLoadSimplePic drops the
	 * first five characters to query SimpleMapPubDAL, so "mapid1" becomes "1".
	 */
	String mapid = "mapid1";
	/**
	 * Queue sizes for boundfill: up to 15000 frontier points, each stored as an (x, y) pair.
	 */
	int size1 = 15000;
	int size2 = 2;
	/**
	 * Current and next frontier for boundfill; they are allocated in onCreate before any fill can
	 * run.
	 */
	int[][] g_array1;
	int[][] g_array2;
	private Button btnRefresh;
	ImageView ivLoading;
	private BitmapCache bitmapCache;
	private List<C041MDL> c041mdls;

	/**
	 * Runs on the main thread and turns results posted by the background threads into view
	 * updates.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Replaces each TileView's sample bitmap with a 1×1 bitmap so the large map bitmap can
			// be released; the loop is skipped while views is null.
			if (msg.what == OUT_OF_MEMORY) {
				for (int i = 0; views != null && i < views.size(); i++) {
					TileView tileview = (TileView) views.get(i);
					Bitmap bitmap = Bitmap.createBitmap(new int[1], 0, 1, 1, 1,
							Bitmap.Config.ARGB_8888);
					tileview.setSampleManagerBitmap(bitmap);
					tileview.sampleManagerUpdate();
				}
				System.gc();
			} else if (msg.what == LOAD_ALL_BITMAPS) {
				Bitmap bitmap = (Bitmap) msg.obj;
				tileview.setSampleManagerBitmap(bitmap);
				for (ImageView old : makers) {
					tileview.removeMarker(old);
				}
				makers.clear();
				// One hidden marker per road record at its X/Y; the anchor offsets -0.5 and -1 put
				// the icon's bottom centre on the point, and Integer.valueOf throws on a
				// non-numeric coordinate.
				for (int i = 0; i < simpleMapRoadOldMDLs.size(); i++) {
					ImageView imageView = new ImageView(NewSimplePicActivity.this);
					imageView
							.setImageResource(R.drawable.icon_map_navisearch_highway_f2);
					imageView.setVisibility(View.GONE);
					imageView.setTag(simpleMapRoadOldMDLs.get(i).getRoadoldid());
					makers.add(imageView);
					tileview.addMarker(imageView, Integer
							.valueOf(simpleMapRoadOldMDLs.get(i).getX()),
							Integer.valueOf(simpleMapRoadOldMDLs.get(i).getY()),
							-0.5f, -1f);
				}
				makers.trimToSize();
				tileview.sampleManagerUpdate();
				setTimeText();
			} else if (msg.what == RENDER_TASK_FINISHED) {
				// Posted by renderMapsTask with the index of the tile view whose bitmap was just
				// replaced.
				int whichMap = (Integer) msg.obj;
				renderOnScreen(whichMap);
			}else if (msg.what==AREA_EVENT) {
				// Keeps the first record per area number in arrival order; for example area
				// numbers 3, 5, 3, 7 become 3, 5, 7, so rows one to three are filled and row four
				// keeps its old text.
				List<AreaMDL> areaMDLs=(List<AreaMDL>) msg.obj;
				List<AreaMDL> newareaMDLs=new ArrayList<AreaMDL>();
				ArrayList<String> list=new ArrayList<String>();
				for (AreaMDL areaMDL : areaMDLs) {
					if (!list.contains(String.valueOf(areaMDL.getAreaNo()))) {
						list.add(String.valueOf(areaMDL.getAreaNo()));
						newareaMDLs.add(areaMDL);
					}
				}
				// Only the first four distinct areas have rows. For each one, the loop scans
				// c041mdls for records with the same area number and writes each count into the
				// column for its event type.
				for (int i = 0; i < newareaMDLs.size(); i++) {
					final AreaMDL areaMDL=newareaMDLs.get(i);
					if (i==0) {
						areano1.setText(areaMDL.getAreaName());
						for (C041MDL c041mdl:c041mdls) {
							if (String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())) {
								if (c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode())) {
									areano1_eventtype1.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode())) {
									areano1_eventtype2.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode())) {
									areano1_eventtype3.setText(c041mdl.getCon());
								}
							}
						}
					}else if (i==1) {
						areano2.setText(areaMDL.getAreaName());
						for (C041MDL c041mdl:c041mdls) {
							if (String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())) {
								if (c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode())) {
									areano2_eventtype1.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode())) {
									areano2_eventtype2.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode())) {
									areano2_eventtype3.setText(c041mdl.getCon());
								}
							}
						}
					}else if (i==2) {
						areano3.setText(areaMDL.getAreaName());
						for (C041MDL c041mdl:c041mdls) {
							if (String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())) {
								if (c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode())) {
									areano3_eventtype1.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode())) {
									areano3_eventtype2.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode())) {
									areano3_eventtype3.setText(c041mdl.getCon());
								}
							}
						}
					}else if (i==3) {
						areano4.setText(areaMDL.getAreaName());
						for (C041MDL c041mdl:c041mdls) {
							if (String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())) {
								if (c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode())) {
									areano4_eventtype1.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode())) {
									areano4_eventtype2.setText(c041mdl.getCon());
								}
								if (c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode())) {
									areano4_eventtype3.setText(c041mdl.getCon());
								}
							}
						}
					}
				}
			}
		}
	};
	/**
	 * Working state shared by the fill routines: pixels is the row-major ARGB copy of the map
	 * (index y*w+x), and colorval is the color of the segment being filled.
	 */
	private int[] pixels;
	private int w, h;
	private int colorval;
	
	/**
	 * 将Bitmap转换成字节数组
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	/**
	 * 获取Bitmap的原始宽高
	 * @param bitmap
	 * @return int[]{原始宽，原始高}
	 */
	public static int[] getBitmapWH(Bitmap bitmap) {
		byte[] datas = Bitmap2Bytes(bitmap);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
		int[] wh = new int[] { options.outWidth, options.outHeight };
		return wh;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_newsimplepic);
		setTitle("路况简图");
		event1 = (TextView) findViewById(R.id.textview_event1);
		event2 = (TextView) findViewById(R.id.textview_event2);
		event3 = (TextView) findViewById(R.id.textview_event3);
		sum1 = (TextView) findViewById(R.id.textview_sum1);
		sum2 = (TextView) findViewById(R.id.textview_sum2);
		sum3 = (TextView) findViewById(R.id.textview_sum3);
		getIntent().getStringExtra("Event1");
		rlsimplepic = (RelativeLayout) findViewById(R.id.rlsimplepic);
		ivLoading = (ImageView) findViewById(R.id.ivLoading);
		getRightButton().setText("分流图");
		getRightButton().setBackgroundResource(0);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(FenLiuActivity.class);
			}
		});
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getRightButton()
				.getLayoutParams();
		// Sets the right button height to 40dp converted to pixels for the current screen density.
		lParams.height = DensityHelper.dip2px(NewSimplePicActivity.this, 40);

		bitmapCache= ImageViewFactory.create(NewSimplePicActivity.this).getBitmapCache();
		
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		// Refresh cancels an unfinished color fetch and starts a new one; cancel(true) does not
		// stop a render thread that has already started.
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTimeText();
				if (simpleMapTask != null
						&& simpleMapTask.getStatus() != AsyncTask.Status.FINISHED)
					simpleMapTask.cancel(true);
				simpleMapTask = new loadSimpleMapTask();
				simpleMapTask.execute();
			}
		});
		handle = (ImageView) findViewById(R.id.handle);
		areaEventCount = (LinearLayout) findViewById(R.id.area_event_count);
		areaEventLoading = (ProgressBar) findViewById(R.id.area_event_loading);
		penContainer = (LinearLayout) findViewById(R.id.pen_container);
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		final MultiDirectionSlidingDrawer mmDrawer = mDrawer;
		// Each time the drawer opens, any unfinished area-count and notice tasks are cancelled and
		// new ones are started, so the drawer contents are reloaded.
		mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				if (areaEventCountTask != null&&areaEventCountTask.getStatus()!=AsyncTask.Status.FINISHED) 
					areaEventCountTask.cancel(true);
				areaEventCountTask=new AreaEventCount();
				areaEventCountTask.execute();
				
				if (eventInfoTask != null&&eventInfoTask.getStatus()!=AsyncTask.Status.FINISHED) eventInfoTask.cancel(true);
				eventInfoTask = new EventInfo();
				eventInfoTask.execute();
			}
		});
		RelativeLayout handle_layout = (RelativeLayout) findViewById(R.id.handle_layout);
		handle_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mmDrawer.animateClose();
			}
		});
		
		areano1=(TextView) findViewById(R.id.areano1);
		areano1_eventtype1=(TextView) findViewById(R.id.areano1_eventype1);
		areano1_eventtype2=(TextView) findViewById(R.id.areano1_eventype2);
		areano1_eventtype3=(TextView) findViewById(R.id.areano1_eventype3);
		
		areano2=(TextView) findViewById(R.id.areano2);
		areano2_eventtype1=(TextView) findViewById(R.id.areano2_eventype1);
		areano2_eventtype2=(TextView) findViewById(R.id.areano2_eventype2);
		areano2_eventtype3=(TextView) findViewById(R.id.areano2_eventype3);
		
		areano3=(TextView) findViewById(R.id.areano3);
		areano3_eventtype1=(TextView) findViewById(R.id.areano3_eventype1);
		areano3_eventtype2=(TextView) findViewById(R.id.areano3_eventype2);
		areano3_eventtype3=(TextView) findViewById(R.id.areano3_eventype3);
		
		areano4=(TextView) findViewById(R.id.areano4);
		areano4_eventtype1=(TextView) findViewById(R.id.areano4_eventype1);
		areano4_eventtype2=(TextView) findViewById(R.id.areano4_eventype2);
		areano4_eventtype3=(TextView) findViewById(R.id.areano4_eventype3);
		
		g_array1 = new int[size1][size2];
		g_array2 = new int[size1][size2];

		// Loaded synchronously here because the LOAD_ALL_BITMAPS branch iterates this list and
		// needs it to be non-null.
		simpleMapRoadOldMDLs = new SimpleMapRoadOldDAL(this).Select();// 获取所有关联roadold

		new LoadPicTask().execute();
		new loadEventCountTask().execute("");

	}

	private void setTimeText() {
		new SimpleDateFormat("yyy-MM-dd HH:mm");
	}

	/**
	 * Builds a send intent with the file URI as the stream extra and type image/jpeg, and shows a
	 * chooser titled with the activity title.
	 */
	public void SharePhoto(String photoUri) {
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.putExtra("android.intent.extra.STREAM",
				Uri.fromFile(new File(photoUri)));
		shareIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

	/**
	 * Redraws the tile view at the given index in views after its sample bitmap has been replaced.
	 */
	private void renderOnScreen(int whichTask) {
		TileView tileview = (TileView) views.get(whichTask);
		tileview.sampleManagerUpdate();
	}

	/**
	 * Appends one map per element of "data", holding its pubcode and its raw eventids string; a
	 * parse failure stops at that element and keeps the entries already added.
	 */
	private void getEventRoadIds(JSONObject result) {
		try {
			JSONArray jsonArray = result.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject) jsonArray.opt(i);
				String ids = JsonUtil.GetString(json, "eventids");
				String[] eventids = ids.split("/");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pubcode", JsonUtil.GetString(json, "pubcode"));
				map.put("eventid", JsonUtil.GetString(json, "eventids"));
				eventRoadIds.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recolors the map and assigns it to the tile view without redrawing it; renderMapsTask posts
	 * RENDER_TASK_FINISHED so the redraw happens on the main thread.
	 */
	private void renderMaps(String whichMap, int mapIndex,
			Map<String, String> colorMaps) {

		TileView tileview = (TileView) views.get(mapIndex);

		Bitmap bitmap2 = clientLoadSimplePic(whichMap, colorMaps);
		tileview.setSampleManagerBitmap(bitmap2);
	}

	/**
	 * Gets the base bitmap, copies its pixels into the shared array and flood-fills each segment
	 * of this map from its seed point in its traffic color. It then builds a new bitmap from the
	 * result. It sets w but not h; isbound relies on the h recorded by LoadPicTask. It returns
	 * null on any failure, and on OutOfMemoryError it also posts OUT_OF_MEMORY.
	 */
	private Bitmap clientLoadSimplePic(String mapid,
			Map<String, String> colorMaps) {
		try {
			Bitmap bitmap =null;
			bitmap =bitmapCache.getBitmapFromDiskCache(mapid);
			if(bitmap==null){
				bitmap=loadOneMapFromDB(mapid);
			}
			int[] wh = getBitmapWH(bitmap);
			System.gc();
			w=wh[0];
			int height=wh[1];
			// One int per pixel; for example a 2000×1500 map takes 3,000,000 ints, about 12 MB,
			// which is why OutOfMemoryError is caught.
			pixels = new int[w * height];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, height);
			List<SimpleMapsPubMDL> allList = new SimpleMapPubDAL(NewSimplePicActivity.this)
					.SelectByMapid(mapid.substring(5));
			long start = System.currentTimeMillis();
			long startsetcolor = System.currentTimeMillis();
			System.gc();
			for (SimpleMapsPubMDL mdl : allList) {
				// Color choice example: with colorMaps {"A":"3"} segment A is red, while a segment
				// coded "1" or absent from the map stays green.
				colorval = Color.GREEN;
				if (colorMaps.containsKey(mdl.getPubcode())) {
					String color = colorMaps.get(mdl.getPubcode());
					if (color.equals("2"))
						colorval = Color.YELLOW;
					else if (color.equals("3"))
						colorval = Color.RED;
				}
				// Only pixels that are exactly gray 194 change, so a seed that lands outside a
				// gray segment leaves the image as it is.
				setColor(ObjectHelper.Convert2Int(mdl.getX()),
						ObjectHelper.Convert2Int(mdl.getY()));
			}
			long end = System.currentTimeMillis();
			Log.e("bitmap2bitmap2bitmap2",
					String.valueOf(end - start));
			// The new bitmap is built from the modified array, and pixels is cleared afterwards so
			// the large array can be collected.
			Bitmap newbitmap = Bitmap.createBitmap(pixels, 0, w, w, height,
					Bitmap.Config.ARGB_8888);
			pixels = null;
			System.gc();
			return newbitmap;
		} catch (OutOfMemoryError e) {
			handler.sendEmptyMessage(OUT_OF_MEMORY);
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}
		return null;
	}

	/**
	 * Queue-based alternative to the recursive setColor, starting the breadth-first fill at (x,
	 * y).
	 */
	private void setColorOptimized(int x, int y) {
		boundfill(x, y);
	}

	/**
	 * After a leftward walk from (x, y), checks the pixel left of, above and below the stop point.
	 * If one is still gray, it runs the matching mover from (x, y) and recurses from the point
	 * that mover returns.
	 */
	private void left_side(int x, int y) {
		int[] lp = left_move(x, y);
		int left_position = lp[1] * w + lp[0] - 1;
		int up_position = (lp[1] - 1) * w + lp[0];
		int down_position = (lp[1] + 1) * w + lp[0];
		if (is194(left_position)) {
			lp = left_move(x, y);
		} else if (is194(up_position)) {
			lp = up_move(x, y);
		} else if (is194(down_position)) {
			lp = down_move(x, y);
		} else {
			return;
		}
		left_side(lp[0], lp[1]);
	}

	/**
	 * True only for exact RGB 194,194,194, the uncolored road color that every fill targets; alpha
	 * is ignored.
	 */
	private boolean is194(int position) {
		return Color.red(pixels[position]) == 194
				&& Color.green(pixels[position]) == 194
				&& Color.blue(pixels[position]) == 194;
	}

	/**
	 * True when all three channels are below 194; the render2 sweeps stop on such dark outline
	 * pixels. For example, (0,0,0) counts and (200,0,0) does not.
	 */
	private boolean isBlack(int position) {
		return Color.red(pixels[position]) < 194
				&& Color.green(pixels[position]) < 194
				&& Color.blue(pixels[position]) < 194;
	}

	/**
	 * Exact ARGB comparison with the current fill color.
	 */
	private boolean isColorValue(int position) {
		return (pixels[position] == colorval);
	}

	/**
	 * Walks down the column while pixels are gray, sweeping each row left and right before
	 * coloring the column pixel. It returns the first non-gray point, so the gray run has to end
	 * inside the image.
	 */
	private int[] down_move(int x, int y) {
		int w_x = w * y + x;
		while (Color.red(pixels[w_x]) == 194
				&& Color.green(pixels[w_x]) == 194
				&& Color.blue(pixels[w_x]) == 194) {
			horizontal_render2(x, y);
			pixels[w_x] = colorval;
			y++;
			w_x = w * y + x;
		}
		return new int[] { x, y };
	}

	/**
	 * Mirror of down_move that walks upward.
	 */
	private int[] up_move(int x, int y) {
		int w_x = w * y + x;
		while (Color.red(pixels[w_x]) == 194 && Color.green(pixels[w_x]) == 194
				&& Color.blue(pixels[w_x]) == 194) {
			horizontal_render2(x, y);
			pixels[w_x] = colorval;
			y--;
			w_x = w * y + x;
		}
		return new int[] { x, y };
	}

	/**
	 * Walks right along the row while pixels are gray, sweeping each column up and down before
	 * coloring the row pixel.
	 */
	private int[] right_move(int x, int y) {
		int w_x = w * y + x;
		while (Color.red(pixels[w_x]) == 194 && Color.green(pixels[w_x]) == 194
				&& Color.blue(pixels[w_x]) == 194) {
			vertical_render2(x, y);
			pixels[w_x] = colorval;
			x++;
			w_x = w * y + x;
		}
		return new int[] { x, y };
	}

	/**
	 * Mirror of right_move that walks left.
	 */
	private int[] left_move(int x, int y) {
		int w_x = w * y + x;
		while (Color.red(pixels[w_x]) == 194 && Color.green(pixels[w_x]) == 194
				&& Color.blue(pixels[w_x]) == 194) {
			vertical_render2(x, y);
			pixels[w_x] = colorval;
			x--;
			w_x = w * y + x;
		}
		return new int[] { x, y };
	}

	/**
	 * Colors the gray run above and below (x, y) in the same column; (x, y) itself is left to the
	 * caller.
	 */
	private void vertical_render2(final int x, final int y) {
		up_render2(x, y);
		down_render2(x, y);
	}

	/**
	 * Starting one pixel above, colors gray pixels upward. It stops at the first non-gray pixel,
	 * or right after coloring one whose next pixel up is dark; for example gray, gray, black above
	 * the start colors both grays.
	 */
	private void up_render2(int x, int y) {
		int maxy = y - 1;
		int w_y_x = w * maxy + x;
		while (Color.red(pixels[w_y_x]) == 194
				&& Color.green(pixels[w_y_x]) == 194
				&& Color.blue(pixels[w_y_x]) == 194) {
			pixels[w_y_x] = colorval;
			int blacky = maxy - 1;
			if (isBlack(blacky * w + x)) {
				break;
			}
			maxy--;
			w_y_x = w * maxy + x;
		}
	}

	/**
	 * Mirror of up_render2 going downward, with the same dark-pixel lookahead.
	 */
	private void down_render2(int x, int y) {
		int miny = y + 1;
		int w_y_x = w * miny + x;
		while (Color.red(pixels[w_y_x]) == 194
				&& Color.green(pixels[w_y_x]) == 194
				&& Color.blue(pixels[w_y_x]) == 194) {
			pixels[w_y_x] = colorval;
			int blacky = miny + 1;
			if (isBlack(blacky * w + x)) {
				break;
			}
			miny++;
			w_y_x = w * miny + x;
		}
	}

	/**
	 * Colors the gray run left and right of (x, y) in the same row.
	 */
	private void horizontal_render2(int x, int y) {
		left_render2(x, y);
		right_render2(x, y);
	}

	/**
	 * Same pattern as up_render2 along the row to the left, with the dark-pixel lookahead.
	 */
	private void left_render2(int x, int y) {
		int minx = x - 1;
		int w_y_x = w * y + minx;
		while (Color.red(pixels[w_y_x]) == 194
				&& Color.green(pixels[w_y_x]) == 194
				&& Color.blue(pixels[w_y_x]) == 194) {
			pixels[w_y_x] = colorval;
			int blacky = minx - 1;
			if (isBlack(w * y + blacky)) {
				break;
			}
			minx--;
			w_y_x = w * y + minx;
		}
	}

	/**
	 * Colors rightward until the first non-gray pixel; unlike the other three sweeps it has no
	 * dark-pixel lookahead.
	 */
	private void right_render2(int x, int y) {
		int maxx = x + 1;
		int w_y_x = w * y + maxx;
		while (Color.red(pixels[w_y_x]) == 194
				&& Color.green(pixels[w_y_x]) == 194
				&& Color.blue(pixels[w_y_x]) == 194) {
			pixels[w_y_x] = colorval;
			maxx++;
			w_y_x = w * y + maxx;
		}
	}

	/**
	 * Recursive 4-way flood fill that checks up, down, left and right. Each gray neighbor is
	 * recolored before the recursion, so it no longer matches and is never visited twice.
	 * Recursion depth grows with segment size, which is why rendermaps asks for a larger thread
	 * stack. A StackOverflowError or out-of-range index is swallowed and leaves the segment partly
	 * filled.
	 */
	private void setColor(int x, int y) {

		try {

			// Neighbor indices for w=1000 at (10, 5): above 4010, below 6010, left 5009, right
			// 5011.
			if (Color.red(pixels[(y - 1) * w + x]) == 194
					&& Color.green(pixels[(y - 1) * w + x]) == 194
					&& Color.blue(pixels[(y - 1) * w + x]) == 194) {
				pixels[(y - 1) * w + x] = colorval;
				setColor(x, y - 1);
			}
			if (Color.red(pixels[(y + 1) * w + x]) == 194
					&& Color.green(pixels[(y + 1) * w + x]) == 194
					&& Color.blue(pixels[(y + 1) * w + x]) == 194) {
				pixels[(y + 1) * w + x] = colorval;
				setColor(x, y + 1);
			}
			if (Color.red(pixels[y * w + x - 1]) == 194
					&& Color.green(pixels[y * w + x - 1]) == 194
					&& Color.blue(pixels[y * w + x - 1]) == 194) {
				pixels[y * w + x - 1] = colorval;
				setColor(x - 1, y);
			}
			if (Color.red(pixels[y * w + x + 1]) == 194
					&& Color.green(pixels[y * w + x + 1]) == 194
					&& Color.blue(pixels[y * w + x + 1]) == 194) {
				pixels[y * w + x + 1] = colorval;
				setColor(x + 1, y);
			}

		} catch (StackOverflowError e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Breadth-first fill that uses g_array1 as the current frontier and g_array2 as the next one.
	 * A neighbor is colored the moment it is queued, so isbound rejects it afterwards and no pixel
	 * is queued twice. It returns true when the frontier empties and false once the visited count
	 * passes size1-1. On a one-pixel-wide straight line the frontier holds 2 points per pass.
	 */
	private boolean boundfill(int x, int y) { // 四面填充法

		int i, j;
		int itemp = 0, boundpoint1 = 0, boundpoint2 = 0, count = 0;

		boundpoint1 = 1;
		count = 0;
		g_array1[0][0] = x; // 第一个点种子像素位置
		g_array1[0][1] = y;
		// The loop ends when the frontier is empty or has reached the 15000-entry queue size.
		while ((boundpoint1 > 0) && (boundpoint1 < size1)) {
			// count adds up the size of every frontier processed, which caps the total work at
			// about size1 pixels.
			count = count + boundpoint1;
			boundpoint2 = 0;
			for (i = 0; i < boundpoint1; i++) {
				x = g_array1[i][0];
				y = g_array1[i][1];
				itemp = y * w + x;
				if (!isbound(x - 1, y)) {
					pixels[itemp - 1] = colorval; // 边界以外添加新的边界像素位置
					g_array2[boundpoint2][0] = x - 1;
					g_array2[boundpoint2][1] = y;
					boundpoint2++;
				}
				if (!isbound(x, y - 1)) {
					pixels[itemp - w] = colorval; // 边界以外添加新的边界像素位置
					g_array2[boundpoint2][0] = x;
					g_array2[boundpoint2][1] = y - 1;
					boundpoint2++;
				}
				if (!isbound(x + 1, y)) {
					pixels[itemp + 1] = colorval; // 边界以外添加新的边界像素位置
					g_array2[boundpoint2][0] = x + 1;
					g_array2[boundpoint2][1] = y;
					boundpoint2++;
				}
				if (!isbound(x, y + 1)) {
					pixels[itemp + w] = colorval; // 边界以外添加新的边界像素位置
					g_array2[boundpoint2][0] = x;
					g_array2[boundpoint2][1] = y + 1;
					boundpoint2++;
				}
			}
			boundpoint1 = boundpoint2;
			// 新边界像素位置赋予原始数组位置
			for (i = 0; i < boundpoint1; i++) {
				g_array1[i][0] = g_array2[i][0];
				g_array1[i][1] = g_array2[i][1];
			}
			if (count > size1 - 1)
				return false;
		}
		return true;
	}

	/**
	 * Treats a pixel as boundary unless it is exactly gray 194 and lies within w × h; h is the
	 * height recorded by LoadPicTask.
	 */
	private boolean isbound(int x, int y) {
		int itemp = 0;
		itemp = y * w + x;
		int R = Color.red(pixels[itemp]);
		int G = Color.green(pixels[itemp]);
		int B = Color.blue(pixels[itemp]);
		if (x < 0 || y < 0 || x >= w || y >= h || R != 194 || G != 194
				|| B != 194) {
			return true;
		}
		return false;
	}

	/**
	 * Runs renderMaps on a new thread while holding threadLock, then posts RENDER_TASK_FINISHED
	 * with the index. Below API 11 the recolor is skipped, but the message is still posted.
	 */
	private void renderMapsTask(final String whichMap, final int mapIndex) {
		Thread task = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (threadLock) {
					if (Build.VERSION.SDK_INT >= 11) {
						renderMaps(whichMap, mapIndex, colorMaps);
					}
					Message msg = Message.obtain();
					msg.what = RENDER_TASK_FINISHED;
					msg.obj = mapIndex;
					handler.sendMessage(msg);
				}
			}
		});
		task.start();
	}

	/**
	 * Looks first in the disk cache, then in the database row for mapid. If that row has no image,
	 * it downloads every map through loadImageFromWS and reads the row again, returning null if it
	 * is still empty. A decoded image is written back to the disk cache as PNG so the next call
	 * finds it there. It does disk and network I/O, so it is called from background threads.
	 */
	private Bitmap loadOneMapFromDB(String mapid) {
		Bitmap bitmap=null;
		try {
			// Creates the cache here if onCreate did not leave one.
			if (bitmapCache==null) {
				ImageViewFactory ivf = ImageViewFactory.create(this);
				ivf.inits();
				bitmapCache = ivf.getBitmapCache();
			}
			bitmap = bitmapCache.getBitmapFromDiskCache(mapid);
		} catch (Exception e) {
			Log.e("simpleMap", e.getMessage());
		}
		if (bitmap == null) {
			LoadPageSettingDAL loaddal = new LoadPageSettingDAL(this);
			byte[] image = loaddal.Select(mapid).getImageStreamString();
			
			if (image == null || image.length < 1) {
				loadImageFromWS();
				loaddal = new LoadPageSettingDAL(this);
				image = loaddal.Select(mapid).getImageStreamString();
			}
			if (image == null || image.length < 1) {
				return null;
			}
			bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			
			bitmapCache.addBitmapToDiskCacheByPng(mapid, bitmap);
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Fetches the "simplemaps" list of url, mapid and name entries, downloads each image and
	 * inserts a row whose id is "mapid" plus the mapid, so mapid "1" is stored as "mapid1". A
	 * non-ok status or any exception inside the try leaves at most the rows already inserted.
	 */
	private void loadImageFromWS() {
		FileWS fileWS = new FileWS();
		JSONObject jsonObject = fileWS.GetJsonData("simplemaps");
		List<HashMap<String,String>> maps=null;
		try {
			if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
				JSONArray urlArray = jsonObject.getJSONArray("data");
				maps = new ArrayList<HashMap<String,String>>();
				for (int i = 0; i < urlArray.length(); i++) {
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("url", urlArray.getJSONObject(i).getString("url"));
					map.put("mapid", urlArray.getJSONObject(i).getString("mapid"));
					map.put("name", urlArray.getJSONObject(i).getString("name"));
					maps.add(map);
				}
				
				for (int j = 0; j < maps.size(); j++) {
					HashMap<String, String> map = maps.get(j);
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					SimpleHttpDownloader simpleHttpDownloader = new SimpleHttpDownloader();
					simpleHttpDownloader.downloadToLocalStreamByUrl(
							map.get("url"), bytestream);
					byte[] imgdata = bytestream.toByteArray();
					if (imgdata.length > 0) {
						LoadPageSettingMDL mdl = new LoadPageSettingMDL();
						mdl.setId("mapid" + map.get("mapid"));
						mdl.setName(map.get("url"));
						mdl.setText(map.get("name"));
						mdl.setImageStreamString(imgdata);
						LoadPageSettingDAL loaddal = new LoadPageSettingDAL(
								this);
						boolean bol = loaddal.Insert(mdl);
						if (bol) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Runs the same download and insert for every parsed entry whenever the list was built,
		// including when the first loop threw partway through.
		if (maps!=null) {
			for (int j = 0; j < maps.size(); j++) {
				HashMap<String, String> map = maps.get(j);
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				SimpleHttpDownloader simpleHttpDownloader = new SimpleHttpDownloader();
				simpleHttpDownloader.downloadToLocalStreamByUrl(
						map.get("url"), bytestream);
				byte[] imgdata = bytestream.toByteArray();
				if (imgdata.length > 0) {
					LoadPageSettingMDL mdl = new LoadPageSettingMDL();
					mdl.setId("mapid" + map.get("mapid"));
					mdl.setName(map.get("url"));
					mdl.setText(map.get("name"));
					mdl.setImageStreamString(imgdata);
					LoadPageSettingDAL loaddal = new LoadPageSettingDAL(
							this);
					loaddal.Insert(mdl);
				}
			}
		}
	}

	/**
	 * Loads the base map off the main thread, then on the main thread builds the TileView and
	 * records w and h for the fill routines. It fits the map height to the container, wires the
	 * zoom and marker listeners, and only then starts the color fetch, because handler's
	 * LOAD_ALL_BITMAPS branch uses tileview.
	 */
	class LoadPicTask extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ivLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadOneMapFromDB(mapid);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Clears any previous tile view before a new one is added, or before the failure toast
			// is shown.
			rlsimplepic.removeAllViews();
			if (result != null) {
				tileview = new TileView(NewSimplePicActivity.this);
				tileview.setSampleManagerBitmap(result);
				int[] wh = getBitmapWH(result);
				w = wh[0];
				h = wh[1];
				tileview.setSize(wh[0], wh[1]);
				tileview.addDetailLevel(1.0f, "", "");
				// Integer arithmetic; a 3000-pixel-wide map starts scrolled to x = 300.
				tileview.moveTo(wh[0] * 1 / 10, 0);
				// Scale is container height divided by map height; for example 1200 / 2400 gives
				// 0.5, so the whole map height fits.
				double temp = rlsimplepic.getMeasuredHeight()
						/ (float) h;
				tileview.setScale(temp);
				tileview.addZoomPanListener(new ZoomPanLayout.ZoomPanListener() {
					@Override
					public void onZoomStart(double scale) {
					}

					@Override
					public void onZoomPanEvent() {
					}

					@Override
					public void onZoomComplete(double scale) {
					}

					@Override
					public void onScrollChanged(int x, int y) {
					}

					@Override
					public void onScaleChanged(double scale) {
						// Markers are shown only when zoomed in past 1.5×, so they do not clutter
						// the overview.
						if (scale > 1.5) {
							for (ImageView imageView : makers) {
								imageView.setVisibility(View.VISIBLE);
							}
						} else {
							for (ImageView imageView : makers) {
								imageView.setVisibility(View.GONE);
							}
						}
					}
				});

				tileview.addMarkerEventListener(new MarkerEventListener() {
					@Override
					public void onMarkerTap(View view, int x, int y) {
						// A tag with two or more "/"-separated parts fills a Bundle with eventid
						// and eventtype. Any other tag is treated as a roadoldid: the road is
						// loaded into GlobalData and its detail screen is opened.
						String tag = (String) view.getTag();
						String[] eventids = tag.split("/");
						if (eventids != null && eventids.length > 1) {
							Bundle bundle = new Bundle();
							bundle.putString("eventtype", eventids[1]);
							bundle.putString("eventid", eventids[0]);
						} else {
							RoadOldDAL roadOldDAL = new RoadOldDAL(NewSimplePicActivity.this);
							GlobalData.Highway_SelectedRaod = roadOldDAL
									.Select(ObjectHelper.Convert2Int((String) view.getTag()));
							Intent intent = new Intent(NewSimplePicActivity.this,
									AllRoadDetailTabActivity.class);
							intent.putExtra("roadoldid", (String) view.getTag());
							intent.putExtra("isFav", false);
							startActivity(intent);
						}
					}
				});
				rlsimplepic.addView(tileview);
				new loadSimpleMapTask().execute();
			}else {
				ivLoading.setVisibility(View.GONE);
				DialogHelper.showTost(NewSimplePicActivity.this, "下载简图失败");
			}
		}
	}

	/**
	 * Fetches the per-segment traffic colors and, on success, starts the render thread.
	 */
	class loadSimpleMapTask extends AsyncTask<Object, Bitmap, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// A new map object replaces the old one on each run; rendermaps reads whichever map
			// the field holds when it runs.
			colorMaps = new HashMap<String, String>();
			colorMaps.clear();
			boolean isSuccess = false;
			try {
				SimplePicWS simplePicWS = new SimplePicWS();
				JSONObject jsonObject = simplePicWS.getPicTraffic();
				// Status is compared case-insensitively. Any exception, including a null response,
				// leaves isSuccess false, so no render happens.
				if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
					List<PubTrafficColorMDL> picTraffics = (List<PubTrafficColorMDL>) JsonTransfer
							.fromJson(
									jsonObject,
									new TypeToken<List<PubTrafficColorMDL>>() {
									}.getType());
					if (picTraffics == null) {
						picTraffics = new LinkedList<PubTrafficColorMDL>();
					}
					// A repeated pubcode keeps the color of its last occurrence.
					for (PubTrafficColorMDL dataMdl : picTraffics) {
						colorMaps.put(dataMdl.getPubcode(),
								dataMdl.getTrafficcolor());
					}
					isSuccess = true;
				}
			} catch (Exception e) {
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ivLoading.setVisibility(View.GONE);
			if (result) {
				// The fourth argument is the requested stack size in bytes for this thread, which
				// the VM may treat only as a hint; it gives the recursive setColor more depth.
				new Thread(new ThreadGroup("SimpleMap"), rendermaps, "",
						times).start();
			}
		}
	}

	long times = 200000; // SimpleMap线程栈大小
	int counts = 0;
	/**
	 * Under threadLock, recolors the mapid map with the current colorMaps and posts the result,
	 * possibly null, as LOAD_ALL_BITMAPS; below API 11 nothing is posted.
	 */
	Runnable rendermaps = new Runnable() {
		public void run() {
			synchronized (threadLock) {
				if (Build.VERSION.SDK_INT >= 11) {
					Bitmap bitmap = clientLoadSimplePic(mapid, colorMaps);
					Message msg = handler.obtainMessage();
					msg.what = LOAD_ALL_BITMAPS;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Fetches the first line of notices, major events and planned construction, and renders each
	 * as a row separated by divider lines.
	 */
	class EventInfo extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Cleared first so that repeated drawer openings do not append a second set of three
			// responses.
			eventData.clear();
			JSONObject daysheetDatas = new EventWS()
					.GetTrafficEventsByByLines(0, EventTypeEnum.公告.getCode(), 1); // 公告信息
			JSONObject holidayDatas = new EventWS().GetTrafficEventsByByLines(
					0, EventTypeEnum.重大事件.getCode(), 1);
			JSONObject IMITDatas = new EventWS().GetTrafficEventsByByLines(0,
					EventTypeEnum.计划施工.getCode(), 1);

			eventData.add(daysheetDatas);
			eventData.add(holidayDatas);
			eventData.add(IMITDatas);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			View itemMenu = null;
			View itemLine = null;
			JSONArray jArray = null;
			JSONObject jobj = null;

			// 设置实况图 各种信息区域的布局参数（线条）
			itemLine = new View(NewSimplePicActivity.this);
			// Full-width divider one pixel high.
			android.view.ViewGroup.LayoutParams dividerParams = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
			itemLine.setBackgroundColor(getResources().getColor(R.color.gray));
			itemLine.setLayoutParams(dividerParams);

			try {
				penContainer.removeAllViews();

				for (int i = 0; i < eventData.size(); i++) {
					jArray = null;
					// An empty "data" string means no rows. A missing key or null response throws,
					// which is caught and skips the rest of the rows.
					String nullString = eventData.get(i).getString("data");
					if (!nullString.equals("")) {
						jArray = eventData.get(i).getJSONArray("data"); // 获取Json中的"data"数组
					}
					// Reset for each type; the row shows the "暂无数据" placeholder unless the array
					// has at least one element.
					jArrayNull = true;
					jobj = null;
					if (jArray != null && jArray.length() > 0) {
						jobj = (JSONObject) jArray.get(0);
						jArrayNull = false;
					}
					if (i == 0) { // 公告信息
						penContainer.addView(itemLine);
						itemMenu = UIHelper.createNotice(
								NewSimplePicActivity.this,
								EventTypeEnum.公告.getCode(),
								jArrayNull ? "暂无数据" : jobj
										.getString("remark"));
						penContainer.addView(itemMenu);// 公告信息，只取"data"中的第一条数据
					} else if (i == 1) { // 重大事件

						// A new divider view is created each time because a view can only be added
						// to one parent once.
						itemLine = new View(NewSimplePicActivity.this); // 画线
						itemLine.setBackgroundColor(getResources().getColor(
								R.color.gray));
						itemLine.setLayoutParams(dividerParams);
						penContainer.addView(itemLine);
						itemMenu = UIHelper.createNotice(
								NewSimplePicActivity.this,
								EventTypeEnum.重大事件.getCode(),
								jArrayNull ? "暂无数据" : jobj
										.getString("remark"));
						penContainer.addView(itemMenu);// 只取"data"中的第一条数据
					} else if (i == 2) { // 计划施工

						itemLine = new View(NewSimplePicActivity.this); // 画线
						itemLine.setBackgroundColor(getResources().getColor(
								R.color.gray));
						itemLine.setLayoutParams(dividerParams);
						penContainer.addView(itemLine);
						itemMenu = UIHelper.createNotice(
								NewSimplePicActivity.this,
								EventTypeEnum.计划施工.getCode(),
								jArrayNull ? "暂无数据" : jobj
										.getString("remark"));
						penContainer.addView(itemMenu);// 只取"data"中的第一条数据
					}
				}
				// Closing divider, giving the order line, notice, line, event, line, construction,
				// line.
				itemLine = new View(NewSimplePicActivity.this);
				itemLine.setBackgroundColor(getResources().getColor(
						R.color.gray));
				itemLine.setLayoutParams(dividerParams);
				penContainer.addView(itemLine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 锁定地区和地区事件数
	 * 
	 * @param c041mdls
	 */
	private void setAreaEventTextView(final List<C041MDL> c041mdls) {
		// Looks up an AreaMDL for each record that has a non-null area number on a background
		// thread, keeping duplicates, and posts the list as AREA_EVENT, where it is deduplicated.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AreaDAL areaDAL=new AreaDAL(NewSimplePicActivity.this);
				List<AreaMDL> areaMDLs=new ArrayList<AreaMDL>();
				for (int i = 0; i < c041mdls.size(); i++) {
					if (c041mdls.get(i).getAreano()!=null) {
						
						areaMDLs.add(areaDAL.Select(c041mdls.get(i).getAreano()));
					}
				}
				Message msg=Message.obtain();
				msg.obj=areaMDLs;
				msg.what=AREA_EVENT;
				handler.sendMessage(msg);
			}
		}).start();	
	}

	/**
	 * Shows the spinner while area counts load. A non-null result is parsed into the c041mdls
	 * field, which the AREA_EVENT branch reads, and its areas are resolved. A null result leaves
	 * the previous counts displayed.
	 */
	class AreaEventCount extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			return new EventWS().AreaEventCount();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			areaEventCount.setVisibility(View.INVISIBLE);
			areaEventLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			areaEventLoading.setVisibility(View.GONE);
			areaEventCount.setVisibility(View.VISIBLE);
			if (result != null) {
				c041mdls=new ArrayList<C041MDL>();
				c041mdls =(List<C041MDL>) (JsonTransfer.fromJson(
						result,
						new TypeToken<List<C041MDL>>() {
						}.getType()));
				setAreaEventTextView(c041mdls);
			}
			
		}
	}
	
	/**
	 * After finishing, removes this map's entry from bitmapCache.
	 */
	@Override
	public void finish() {
		super.finish();
		bitmapCache.clearCache(mapid);
		System.gc();
	}
	/**
	 * Fetches the three event totals; a response whose status check fails becomes null, so the
	 * views keep their text.
	 */
	private class loadEventCountTask extends
			AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// These locals shadow the TextView fields of the same names, so the fields are
					// reached through NewSimplePicActivity.this.
					String event1 = JsonUtil.GetString(result, "Event1");
					String event2 = JsonUtil.GetString(result, "Event2");
					String event3 = JsonUtil.GetString(result, "Event3");
					NewSimplePicActivity.this.event1.setText(event1);
					NewSimplePicActivity.this.event2.setText(event2);
					NewSimplePicActivity.this.event3.setText(event3);
				} catch (Exception ex) {
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			EventWS eventWS = new EventWS();
			JSONObject jsonObject = eventWS.EventCount();
			if (!JsonUtil.GetJsonStatu(jsonObject)) {
				jsonObject = null;
			}
			return jsonObject;
		}
	}

}
