/*
 * Shows a toll-price map as one bitmap inside a TileView and lets the user choose an entry and an
 * exit station by tapping the map, by using a selector screen, or by locating the nearest station.
 * It then queries and lists the prices for each vehicle type. The map bitmap comes from a stored
 * setting row, or is downloaded and stored when that row's bytes do not decode. Once loadPicTask
 * has built the TileView, a tap finds the nearest station and shows one reusable popup with start
 * and end buttons. setStart and setEnd place pins and call getRoute, which starts getRouteTask
 * only when both station codes are set. Station picx and picy are halved for every placement, and
 * a tap point is doubled before lookup, so both sides compare in the same units.
 */
package com.belrero.gzgst;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.MarkerEventListener;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.CommonMethod;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.LoadPageSettingMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.LoadPageSettingDAL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.util.DialogHelper;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.LineWS;
import com.belrero.gzgst.webservice.PriceWS;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BitmapCache;
import com.belrero.widget.image.ImageViewFactory;
import com.belrero.widget.image.SimpleHttpDownloader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All selection state lives in fields shared by the click listener, the TileView callbacks and the
 * three AsyncTasks. Apart from the doInBackground bodies, these touch the fields on the UI thread.
 */
public class NewTrafficPriceMapActivity_1 extends BaseActivity {

    /**
     * Type and price views for the nine result rows. setRow fills them by list position: first the
     * four views numbered 1 to 4, then the five numbered 11 to 15.
     */
    TextView tvType1,tvPrice1,tvType2,tvPrice2,tvType3,tvPrice3,tvType4,tvPrice4;
    TextView tvType11,tvPrice11,tvType12,tvPrice12,tvType13,tvPrice13,tvType14,tvPrice14,tvType15,tvPrice15;
    Button btnLeft,btnLocation,btnEnd, btnStart,btnzup,btnzdown,btnDetail,btnToMap;
    LinearLayout llPic,llPrices;
    View viewDetail;
    ImageView ivPopClose,imgOpen;
    TextView tvSearch, tvInfo, tvName, tvRoad, tvMiles,tvMenuTittle;
    
    View popView;
    TileView tileview;
    /**
     * Id of the LoadPageSettingDAL row that holds the map image. doInBackground reads this row,
     * and after a download it inserts a new row under the same id.
     */
    String mapid = "mapid2";
    /**
     * Width and height of the decoded map bitmap. They are set in loadPicTask.onPostExecute and
     * used as the TileView size.
     */
    int w, h;
    /**
     * The popup currently placed on the map, or null. When set it is always popView, and closePop
     * removes it and resets this to null.
     */
    View marker = null;
    /**
     * Stations of the two PoiTypeEnum codes loaded in init. getStation searches only this list, so
     * a tap never selects a poi of any other type.
     */
    List<RoadPoiMDL> stations;
    BitmapCache bitmapCache;
    /**
     * Lets afterLocation handle one fix per request. It starts true, the location button sets it
     * true again, and afterLocation clears it when it uses a fix.
     */
    boolean isLocation = true;

    ImageView startMarker, endMarker;
    /**
     * Route dots added through addPoint; clearRoute removes exactly these from the map.
     */
    List<ImageView> points;
    AMapLocation mLocation = null;
    /**
     * The station last picked by a tap or by the nearby search. The popup buttons and tvInfo act
     * on it and do nothing while it is null. A tap with no station in range sets it back to null.
     */
    RoadPoiMDL selectStation = null;
    List<HashMap<String, String>> list;
    String poiId,startPoi,endPoi;
    /**
     * The latest route query. getRoute cancels it if it has not finished before starting another,
     * so an older response is not shown over a newer one.
     */
    getRouteTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayoutWidthOutTitle(R.layout.activity_trafficpricemap_1);
        
        // The order matters: initPopView sets a listener on tvSearch, which init looks up.
        // loadData then starts the map load that creates tileview.
        init();
        initPopView();
        loadData();
        
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The selector screen passes its choice back through these global ids. They are blanked
		// before the selector opens, cleared once read here and nulled in onDestroy, so a choice
		// made on this visit is applied only once.
		if (!TextUtils.isEmpty(GlobalData.Price_StartPoiid)) {
			RoadPoiMDL poi = new RoadPoiDAL(this)
					.Select(ObjectHelper
							.Convert2Int(GlobalData.Price_StartPoiid));
			GlobalData.Price_StartPoiid = null;
			if (poi != null) {
				setStart(poi);
			}
		}
		
		if (!TextUtils.isEmpty(GlobalData.Price_EndPoiid)) {
			RoadPoiMDL poi = new RoadPoiDAL(this)
					.Select(ObjectHelper
							.Convert2Int(GlobalData.Price_EndPoiid));
			GlobalData.Price_EndPoiid = null;
			if (poi != null) {
				setEnd(poi);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalData.Price_StartPoiid = null;
		GlobalData.Price_EndPoiid = null;
	}
	
    /**
     * Poi ids of the chosen start and end, as strings. An empty string means not chosen, and
     * getRoute queries only when both are non-empty.
     */
    String startCode = "";
    String endCode = "";
    /**
     * Vehicle type filter sent as the third route query argument. Its empty value equals
     * typeNo[0].
     */
    String typeCode = "";
    /**
     * typeNo and carTypes1 are parallel arrays of ten entries. A vehtype code from the price
     * response is looked up in typeNo through typeNo1, and the label at the same index is shown in
     * its place. For example, code 12 sits at index 6, so carTypes1[6] is shown.
     */
    String[] typeNo = { "", "1", "2", "3", "4", "11", "12", "13", "14", "15" };
    String[] carTypes1 = { "全部", "一类", "二类", "三类", "四类", "一类", "二类", "三类",
            "四类", "五类" };
    /**
     * A list copy of typeNo, filled once in init, so that getRouteTask can use indexOf.
     */
    List<String> typeNo1 = new ArrayList<String>();
    int index = 0;

    private void init() {
        tvType1 = (TextView)findViewById(R.id.tvType1);
        tvPrice1 = (TextView)findViewById(R.id.tvPrice1);
        tvType2 = (TextView)findViewById(R.id.tvType2);
        tvPrice2 = (TextView)findViewById(R.id.tvPrice2);
        tvType3 = (TextView)findViewById(R.id.tvType3);
        tvPrice3 = (TextView)findViewById(R.id.tvPrice3);
        tvType4 = (TextView)findViewById(R.id.tvType4);
        tvPrice4 = (TextView)findViewById(R.id.tvPrice4);
        tvType11 = (TextView)findViewById(R.id.tvType11);
        tvPrice11 = (TextView)findViewById(R.id.tvPrice11);
        tvType12 = (TextView)findViewById(R.id.tvType12);
        tvPrice12 = (TextView)findViewById(R.id.tvPrice12);
        tvType13 = (TextView)findViewById(R.id.tvType13);
        tvPrice13 = (TextView)findViewById(R.id.tvPrice13);
        tvType14 = (TextView)findViewById(R.id.tvType14);
        tvPrice14 = (TextView)findViewById(R.id.tvPrice14);
        tvType15 = (TextView)findViewById(R.id.tvType15);
        tvPrice15 = (TextView)findViewById(R.id.tvPrice15);
        llPic = (LinearLayout)findViewById(R.id.llPic);
        llPrices = (LinearLayout)findViewById(R.id.llPrices);
        imgOpen = (ImageView) findViewById(R.id.imgOpen);
    	viewDetail = findViewById(R.id.viewDetail);
        
    	tvSearch = (TextView)findViewById(R.id.tvSearch);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        btnzup = (Button) findViewById(R.id.btnzup);
        btnzdown = (Button) findViewById(R.id.btnzdown);
        
        // The disk bitmap cache that loadPicTask reads before decoding and writes after a
        // download.
        bitmapCache = ImageViewFactory.create(NewTrafficPriceMapActivity_1.this).getBitmapCache();
        list = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < typeNo.length; i++) {
            typeNo1.add(typeNo[i]);
        }

        stations = new ArrayList<RoadPoiMDL>();
        // Stations of both PoiTypeEnum codes are merged into one list. A null result from either
        // query is skipped instead of being added.
        List<RoadPoiMDL> pois = new RoadPoiDAL(this)
                .SelectByType(PoiTypeEnum.收费站.getCode());
        if (pois != null) {
            stations.addAll(pois);
        }

        pois = new RoadPoiDAL(this).SelectByType(PoiTypeEnum.虚拟站.getCode());
        if (pois != null) {
            stations.addAll(pois);
        }

        points = new ArrayList<ImageView>();

      
        imgOpen.setOnClickListener(clickListener);
        tvSearch.setOnClickListener(clickListener);
        btnLeft.setOnClickListener(clickListener);
        btnzdown.setOnClickListener(clickListener);
        btnzup.setOnClickListener(clickListener);
        btnLocation.setOnClickListener(clickListener);

    
        // Consumes every touch on the detail panel, so none falls through to the views beneath it.
        viewDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initPopView() {
        // Inflated once and reused as the map popup. Each selection first calls closePop and then
        // adds this view as a marker, so at most one copy is on the map.
        popView = LayoutInflater.from(NewTrafficPriceMapActivity_1.this).inflate(R.layout.pop_price_startend_1, null);
        tvInfo = (TextView) popView.findViewById(R.id.tvInfo);
        tvName = (TextView) popView.findViewById(R.id.tvName);
        tvRoad = (TextView) popView.findViewById(R.id.tvRoad);
        ivPopClose = (ImageView) popView.findViewById(R.id.ivPopClose);
        btnStart = (Button) popView.findViewById(R.id.btnStart);
        btnEnd = (Button) popView.findViewById(R.id.btnEnd);

        btnStart.setOnClickListener(clickListener);
        btnEnd.setOnClickListener(clickListener);
        ivPopClose.setOnClickListener(clickListener);
        tvSearch.setOnClickListener(clickListener);
        tvInfo.setOnClickListener(clickListener);
    }

    private void loadData() {
        // The argument is ignored, because doInBackground reads only mapid.
        new loadPicTask().execute("");
    }

    /**
     * Fills the popup with the station name and the short name of its road. When the road lookup
     * returns null, the previous road text stays.
     */
    private void setInfo(RoadPoiMDL Station) {
        RoadOldDAL roadDal = new RoadOldDAL(this);
        RoadOldMDL road = roadDal.Select(Station.getRoadOldId());
        tvName.setText(Station.getName());
        if (road != null)
            tvRoad.setText(road.getShortName());
    }

    /**
     * Makes the station the route start. If it equals the current end, the end is dropped together
     * with its pin and route dots, so start and end never name one station; for example, start 12
     * while end is 12 sets endCode to empty. The old start pin is replaced, the popup closed and
     * getRoute tried. This calls into tileview, which exists only after the map image has loaded.
     */
    private void setStart(RoadPoiMDL start) {
        startCode = start.getPoiId() + "";
        if (!TextUtils.isEmpty(startCode)
                && startCode.equalsIgnoreCase(endCode)) {
            endCode = "";
            clearView(endMarker);
            clearRoute();
        }

        if (startMarker != null) {
            clearView(startMarker);
        }

        // Stored image coordinates; addMarker halves them for the tile view.
        int x = ObjectHelper.Convert2Int(start.getPicx());
        int y = ObjectHelper.Convert2Int(start.getPicy());
        startMarker = new ImageView(this);
        startMarker.setImageResource(R.drawable.img_start);
        addMarker(startMarker, x, y);

        closePop();

        tileview.sampleManagerUpdate();

        getRoute();
    }

    /**
     * Mirrors setStart for the end station. A matching start is dropped first, then the end pin is
     * replaced and a route query is tried.
     */
    private void setEnd(RoadPoiMDL end) {
        endCode = end.getPoiId() + "";
        if (!TextUtils.isEmpty(endCode)
                && endCode.equalsIgnoreCase(startCode)) {
            startCode = "";
            clearView(startMarker);
            clearRoute();
        }
        if (endMarker != null) {
            clearView(endMarker);
        }

        int x = ObjectHelper.Convert2Int(end.getPicx());
        int y = ObjectHelper.Convert2Int(end.getPicy());
        endMarker = new ImageView(this);
        endMarker.setImageResource(R.drawable.img_end);
        addMarker(endMarker, x, y);

        closePop();

        tileview.sampleManagerUpdate();

        getRoute();
    }

    /**
     * Null-safe, so callers can pass a pin that was never placed.
     */
    private void clearView(View view) {
        if (view != null) {
            tileview.removeMarker(view);
        }
    }

    /**
     * Halves stored coordinates into tile coordinates. The offsets -0.5 and -1 put the bottom
     * centre of the view on the point, which fits pin images. For example, picx 800 and picy 600
     * place the pin at 400, 300.
     */
    private void addMarker(ImageView iv, int x, int y) {
        tileview.addMarker(iv, x / 2, y / 2, -0.5f, -1f);
    }

    /**
     * Centres a route dot on the halved point and records it in points so that clearRoute can
     * remove it later.
     */
    private void addPoint(ImageView iv, int x, int y) {
        tileview.addMarker(iv, x / 2, y / 2, -0.5f, -0.5f);
        points.add(iv);
    }

    /**
     * Removes every recorded dot from the map and only then empties the list, so the loop never
     * runs over a list that is changing.
     */
    private void clearRoute() {
        for (ImageView iv : points) {
            clearView(iv);
        }
        tileview.sampleManagerUpdate();
        points.clear();
    }

    private void closePop() {
        if (marker != null) {
            tileview.removeMarker(marker);
            marker = null;
        }
    }

    /**
     * Resolves both codes back to stations, shows their names joined by a slash in tvSearch, and
     * sends the station codes, not the poi ids, to getRouteTask. If either lookup returns null,
     * nothing is queried.
     */
    private void getRoute() {
        if (startCode != null && endCode != null && !startCode.equals("")
                && !endCode.equals("")) {
            RoadPoiMDL start = new RoadPoiDAL(this).Select(ObjectHelper
                    .Convert2Int(startCode));
            RoadPoiMDL end = new RoadPoiDAL(this).Select(ObjectHelper
                    .Convert2Int(endCode));
            if (start != null && end != null) {
                tvSearch.setText(start.getName() + "/" + end.getName());
                // cancel a query that is still running before starting a new one
                if (task != null
                        && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
                task = new getRouteTask();
                task.execute(start.getStationCode(), end.getStationCode(),
                        typeCode);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnStart) {
                if (selectStation != null) {
                    setStart(selectStation);
                }
            } else if (v.getId() == R.id.btnEnd) {
                if (selectStation != null) {
                    setEnd(selectStation);
                }
            } else if (v.getId() == R.id.btnLocation) {
                // Starts a location request. The raised isLocation flag lets the next
                // afterLocation call run loadNearTask, which closes this dialog when it finishes.
                openLocation(true);
                DialogHelper.showProgressDialog(NewTrafficPriceMapActivity_1.this,
                        "搜索最近收费站");
                isLocation = true;
            } else if (v.getId() == R.id.ivPopClose) {
                closePop();
            }else if (v.getId() == R.id.imgOpen) {
            	// Toggles the price list and swaps the arrow image to match its new visibility.
            	if(llPrices.getVisibility() == View.VISIBLE){
            		llPrices.setVisibility(View.GONE);
            		imgOpen.setImageResource(R.drawable.img_price_arr1);
            	}else{
            		llPrices.setVisibility(View.VISIBLE);
            		imgOpen.setImageResource(R.drawable.img_price_arr);
            	}
            } else if (v.getId() == R.id.tvSearch) {
            	GlobalData.Price_EndPoiid = "";
            	GlobalData.Price_StartPoiid = "";
                // On return, onResume reads the ids that the selector stored globally.
                openActivity(TrafficPriceSelectStartEndActivity.class);
            } else if(v.getId() == R.id.btnLeft) {
                finish();
            } else if(v.getId() ==  R.id.btnzup) {
                // Each press changes the scale by 0.2 from its current value, for example 1.0 to
                // 1.2, or 1.0 to 0.8 with btnzdown. This code checks no bound.
                double scale = tileview.getScale();
                scale += 0.2d;
                tileview.setScale(scale);
            } else if(v.getId() ==  R.id.btnzdown) {
                double scale = tileview.getScale();
                scale -= 0.2d;
                tileview.setScale(scale);
            } else if(v.getId() ==  R.id.tvInfo) {
                if (selectStation != null) {
                    RoadOldDAL dal = new RoadOldDAL(
                            NewTrafficPriceMapActivity_1.this);
                    RoadOldMDL old = dal
                            .Select(selectStation.getRoadOldId());
                    // Builds the string map that MapPoiActivity receives under the key object.
                    // shortname repeats the name, distance is empty, and address joins the road's
                    // new code and short name, or is empty when no road is found.
                    HashMap<String, String> poi = new HashMap<String, String>();
                    poi.put("poiid", selectStation.getPoiId() + "");
                    poi.put("coor_x", selectStation.getCoor_x());
                    poi.put("coor_y", selectStation.getCoor_y());
                    poi.put("name", selectStation.getName());
                    poi.put("shortname", selectStation.getName());
                    poi.put("distance", "");
                    poi.put(
                            "exit",
                            "出口车道数："
                                    + selectStation.getExportlanes()
                                    + "    出口ETC车道数："
                                    + selectStation
                                            .getExportetclanes());
                    poi.put(
                            "entrance",
                            "入口车道数："
                                    + selectStation.getEntralanes()
                                    + "    入口ETC车道数："
                                    + selectStation
                                            .getEntraetclanes());
                    poi.put("address", old != null ? old.getNewCode() + old.getShortName() : "");
                    poi.put(
                            "stack",
                            CommonMethod.Convert2Miles(selectStation
                                    .getMiles()));
                    poi.put("type", PoiTypeEnum.收费站.getCode());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("object", poi);
                    openActivity(MapPoiActivity.class, bundle);
                }
            }
        }

    };

    /**
     * Re-encodes the bitmap through ImageUtil and decodes only the bounds of those bytes, which
     * gives the width and height without allocating pixels.
     */
    private int[] getBitmapWH(Bitmap bitmap) {
        byte[] datas = ImageUtil.Bitmap2Bytes(bitmap);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(datas, 0, datas.length, newOpts);
        int[] wh = { newOpts.outWidth, newOpts.outHeight };
        return wh;
    }

    /**
     * Loads the map bitmap off the UI thread, then builds the TileView that the rest of the screen
     * needs.
     */
    private class loadPicTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(NewTrafficPriceMapActivity_1.this,
                    "");
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            DialogHelper.closeProgressDialog();
            // On failure only a toast is shown, and tileview stays unset.
            if (result == null) {
                showShortToast("图片加载失败");
            } else {
                // Removes earlier children so that llPic holds only this new TileView.
                llPic.removeAllViews();
                tileview = new TileView(NewTrafficPriceMapActivity_1.this);
                tileview.setSampleManagerBitmap(result);

                int[] wh = getBitmapWH(result);
                w = wh[0];
                h = wh[1];
                tileview.setSize(w, h);

                // A single detail level with empty tile patterns at scale 1, so the picture comes
                // from the sample bitmap set above.
                tileview.addDetailLevel(1f, "", "");
                tileview.setScale(1);
                // Scrolls a tenth of the width to the right. For a width of 2000 the view starts
                // at 200, 0.
                tileview.moveTo(w * 1 / 10, 0);
                
                llPic.addView(tileview);

                tileview.addTileViewEventListener(new TileView.TileViewEventListener() {
                    @Override
                    public void onZoomStart(double scaler) {
                    }

                    @Override
                    public void onZoomComplete(double scaler) {
                    }

                    @Override
                    public void onTap(int x, int y) {
                        closePop();

                        // Divides by the scale to get unscaled tile coordinates. For example, a
                        // tap at 300, 200 at scale 1.5 becomes 200, 133.
                        x = (int) (x / tileview.getScale());
                        y = (int) (y / tileview.getScale());

                        // Doubles the point into stored coordinates, here 400, 266, before the
                        // nearest-station search.
                        selectStation = getStation(x * 2, y * 2);
                        if (selectStation != null) {
                            int locx = ObjectHelper.Convert2Int(selectStation
                                    .getPicx()) / 2;
                            int locy = ObjectHelper.Convert2Int(selectStation
                                    .getPicy()) / 2;
                            marker = popView;
                            // Anchors the popup by its bottom centre on the station, like the
                            // start and end pins.
                            tileview.addMarker(marker, locx, locy, -0.5f, -1f);
                            setInfo(selectStation);
                        }
                    }

                    @Override
                    public void onScrollChanged(int x, int y) {
                    }

                    @Override
                    public void onScaleChanged(double scaler) {
                    }

                    @Override
                    public void onRenderStart() {
                    }

                    @Override
                    public void onRenderComplete() {
                    }

                    @Override
                    public void onPinchStart(int x, int y) {
                    }

                    @Override
                    public void onPinchComplete(int x, int y) {
                    }

                    @Override
                    public void onPinch(int x, int y) {
                    }

                    @Override
                    public void onFlingComplete(int x, int y) {
                    }

                    @Override
                    public void onFling(int startX, int startY, int velocityX,
                            int velocityY) {
                    }

                    @Override
                    public void onFingerUp(int x, int y) {
                    }

                    @Override
                    public void onFingerDown(int x, int y) {
                    }

                    @Override
                    public void onDrag(int x, int y) {
                    }

                    @Override
                    public void onDoubleTap(int x, int y) {
                    }

                    @Override
                    public void onDetailLevelChanged() {
                    }
                });

                // Marker taps are not used; popup actions come through the click listener instead.
                tileview.addMarkerEventListener(new MarkerEventListener() {
                    @Override
                    public void onMarkerTap(View view, int x, int y) {
                    }
                });

                tileview.sampleManagerUpdate();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Reads the setting row for mapid. Without a row the method returns null, so
            // onPostExecute shows the failure toast.
            LoadPageSettingDAL dal = new LoadPageSettingDAL(
                    NewTrafficPriceMapActivity_1.this);
            LoadPageSettingMDL setting = dal.Select(mapid);
            // When a row exists, its stored bytes are decoded at half size, and that result
            // replaces any bitmap taken from the disk cache.
            Bitmap bitmap = setting != null ? bitmapCache.getBitmapFromDiskCache(setting.getName()) : null;
            if (setting != null) {
                byte[] imgs = setting.getImageStreamString();
                bitmap = BitmapFactory.decodeByteArray(imgs, 0, imgs.length,
                        getBitmapOptions(2));

                System.gc();
            }

            // Downloads from the URL kept in the row's name only when the stored bytes gave no
            // bitmap.
            if (bitmap == null && setting != null) {
                String bitmapURL = setting.getName();
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                SimpleHttpDownloader downloader = new SimpleHttpDownloader();
                downloader.downloadToLocalStreamByUrl(bitmapURL, outstream);
                byte[] imgs = outstream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(imgs, 0, imgs.length,
                        getBitmapOptions(2));

                // Stores only a non-empty download, so an empty response does not insert a row.
                if (imgs.length > 0) {
                    LoadPageSettingMDL loadPageSettingMDL = new LoadPageSettingMDL();
                    loadPageSettingMDL.setId(mapid);
                    loadPageSettingMDL.setName(bitmapURL);
                    loadPageSettingMDL.setText("路径路费");
                    loadPageSettingMDL.setImageStreamString(imgs);
                    LoadPageSettingDAL loadDal = new LoadPageSettingDAL(
                            NewTrafficPriceMapActivity_1.this);
                    loadDal.Insert(loadPageSettingMDL);
                }
                // Adds the decoded bitmap to the disk cache under the same URL key that is read at
                // the top.
                bitmapCache.addBitmapToDiskCacheByPng(setting.getName(), bitmap);
                System.gc();
            }

            return bitmap;
        }

    }

    // nearest station within 30 pixels of the given map point
    private RoadPoiMDL getStation(int x, int y) {
        RoadPoiMDL checkStation = null;
        int difx;
        int dify;
        int dis;
        // Squared distances avoid a square root, and the strict less-than keeps the first of
        // equally near stations. For example, offsets of 21 and 21 give 882 and match, while 22
        // and 22 give 968 and do not. Each match lowers the bound, so the nearest station wins.
        int minDis = 30 * 30;
        for (RoadPoiMDL station : stations) {
            difx = ObjectHelper.Convert2Int(station.getPicx()) - x;
            dify = ObjectHelper.Convert2Int(station.getPicy()) - y;
            dis = difx * difx + dify * dify;
            if (dis < minDis) {
                minDis = dis;
                checkStation = station;
            }
        }
        return checkStation;
    }

    /**
     * An inSampleSize of 2 halves both dimensions and quarters the pixel count. This is why stored
     * coordinates are halved for the tile view.
     */
    public BitmapFactory.Options getBitmapOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = inSampleSize;

        return options;
    }

    /**
     * Handles only the first fix after a request. It passes latitude and then longitude to
     * loadNearTask and turns location updates off.
     */
    @Override
    protected void afterLocation(AMapLocation location) {
    	if (location != null && isLocation) {
    		isLocation = false;
    		mLocation = location;
    		new loadNearTask()
    				.execute(
    						location.getLatitude() + "",
    						location.getLongitude() + "");
    		disableMyLocation();
        }
    }

    /**
     * Receives latitude and then longitude, and passes them to getRoadNearby in the order
     * longitude, latitude.
     */
    class loadNearTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String lat = params[0];
            String lon = params[1];
            return new LineWS().getRoadNearby(lon, lat);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            DialogHelper.closeProgressDialog();
            // Reads the array stationid inside data and uses only the stationid of its first
            // element.
            if (JsonUtil.GetJsonStatu(result)) {
                JSONArray arr = JsonUtil.GetArr(JsonUtil.GetJsonObject(result,
                        "data"), "stationid");
                if (arr != null && arr.length() > 0) {
                    String poiId = JsonUtil.GetString(arr.optJSONObject(0),
                            "stationid");
                    RoadPoiMDL station = new RoadPoiDAL(
                            NewTrafficPriceMapActivity_1.this).Select(ObjectHelper
                            .Convert2Int(poiId));
                    // Closes the popup before reusing it as the marker, so no second copy is
                    // added.
                    closePop();
                    if (station != null) {
                        selectStation = station;
                        int locx = ObjectHelper.Convert2Int(selectStation
                                .getPicx()) / 2;
                        int locy = ObjectHelper.Convert2Int(selectStation
                                .getPicy()) / 2;
                        marker = popView;
                        tileview.addMarker(marker, locx, locy, -0.5f, -1f);

                        double scaledX = locx / tileview.getScale();
                        double scaledY = locy / tileview.getScale();

                        setInfo(selectStation);
                    }
                }
            } else {
                // On a failed status, the service msg is shown as a long toast.
                showLongToast(JsonUtil.GetString(result, "msg"));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(NewTrafficPriceMapActivity_1.this,
                    "搜索最近收费站");
        }
    }

    /**
     * Queries prices for the two station codes and vehicle filter, then parses the rows and hands
     * them to loadResult.
     */
    private class getRouteTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(NewTrafficPriceMapActivity_1.this,
                    "查询中，请稍候 ……");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String instationid = params[0];
                String outstationid = params[1];
                String typecode = params[2];
                object = new PriceWS().getPriceByPOIID(instationid, outstationid,
                        typecode);
            } catch (Exception e) {
                return null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            DialogHelper.closeProgressDialog();

            if (result == null) {
                showShortToast("网络出错了");
                viewDetail.setVisibility(View.GONE);
            } else {
                if (JsonUtil.GetJsonStatu(result)) {
                    try {
                        // The shared result list is emptied here, on the UI thread, so only this
                        // response's rows are appended.
                        list.clear();
                        JSONArray array = result.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // An element that is not an object still adds an empty map, so the row
                            // positions follow the array.
                            JSONObject obj = (JSONObject) array.opt(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            if (obj != null) {
                                // Codes missing from typeNo, where indexOf returns -1, keep their
                                // raw code as the label.
                                int index = typeNo1.indexOf(obj
                                        .getString("vehtype"));
                                map.put("vehtype", index >= 0 ? carTypes1[index] : obj.getString("vehtype"));
                                map.put("price", obj.getString("price"));
                                map.put("priceyh", obj.getString("priceyh"));
                                map.put("miles1", obj.getString("miles1"));
                                map.put("miles2", obj.getString("miles2"));
                                map.put("miles3", obj.getString("miles3"));
                            }
                            list.add(map);
                        }
                        // An empty data array hides the detail panel instead of showing nine blank
                        // rows.
                        if (list.size() > 0) {
                            loadResult(list);
                        } else {
                            viewDetail.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showShortToast(JsonUtil.GetString(result, "msg"));
                    viewDetail.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Removes any route dots, shows the detail panel and the price list, and fills the nine rows.
     * Any exception while filling is swallowed, leaving the views partly updated.
     */
    private void loadResult(List<HashMap<String, String>> list) {
        clearRoute();
        boolean startFlag = false;
        RoadPoiMDL start = null;
        boolean endFlag = false;
        RoadPoiMDL end = null;
        
        if (list != null && list.size() > 0) {
            try {
                viewDetail.setVisibility(View.VISIBLE);
                llPrices.setVisibility(View.VISIBLE);
                // Rows fill the fixed text views by position (0 to 3, then 4 to 8), not by
                // vehtype. With fewer than nine rows, the views with no matching row are cleared.
                setRow(list, 0, tvType1, tvPrice1);
                setRow(list, 1, tvType2, tvPrice2);
                setRow(list, 2, tvType3, tvPrice3);
                setRow(list, 3, tvType4, tvPrice4);
                setRow(list, 4, tvType11, tvPrice11);
                setRow(list, 5, tvType12, tvPrice12);
                setRow(list, 6, tvType13, tvPrice13);
                setRow(list, 7, tvType14, tvPrice14);
                setRow(list, 8, tvType15, tvPrice15);
                
                
                if (startFlag) {
                    int x = ObjectHelper.Convert2Int(start.getPicx());
                    int y = ObjectHelper.Convert2Int(start.getPicy());
                    startMarker = new ImageView(
                            NewTrafficPriceMapActivity_1.this);
                    startMarker.setImageResource(R.drawable.img_start);
                    addMarker(startMarker, x, y);
                }
                if (endFlag) {
                    int x = ObjectHelper.Convert2Int(end.getPicx());
                    int y = ObjectHelper.Convert2Int(end.getPicy());
                    endMarker = new ImageView(NewTrafficPriceMapActivity_1.this);
                    endMarker.setImageResource(R.drawable.img_end);
                    addMarker(endMarker, x, y);
                }

                tileview.sampleManagerUpdate();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Writes the row's type label and its price with a currency sign, or clears both views when
     * the list is too short. For example, with five rows, positions 5 to 8 are cleared.
     */
    private void setRow(List<HashMap<String, String>> list, int i, TextView tvType, TextView tvPrice) {
        if (i < list.size()) {
            tvType.setText(list.get(i).get("vehtype"));
            tvPrice.setText("￥" + list.get(i).get("price"));
        } else {
            tvType.setText("");
            tvPrice.setText("");
        }
    }

	

}
