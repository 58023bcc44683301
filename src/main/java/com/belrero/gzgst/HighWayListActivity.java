/*
 * A two-page screen for expressway traffic: page 0 lists the user's favourite roads and page 1
 * lists all roads, with a radio group and a ViewPager kept in step. Each road page is filled by an
 * AsyncTask that calls a web service in the background and then, on the UI thread, merges per-road
 * event and congestion counts into RoadOldMDL rows read from the local database before handing
 * them to a HighRoadFragment. A favourite-camera grid fragment has its own load, like/unlike and
 * delete tasks, all sharing the logged-in userid field. init must run before loadData because
 * loadData fills the fragment list the adapter was built on; onResume then switches to the
 * all-roads page after a short delay.
 */
package com.belrero.gzgst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.fragments.CCTVGridViewFragment;
import com.belrero.gzgst.common.AllEntitiesOperater;
import com.belrero.gzgst.common.BaseActivity;
import com.belrero.gzgst.common.GlobalData;
import com.belrero.gzgst.fragment.HighRoadFragment;
import com.belrero.gzgst.model.CctvMDL;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.UserMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.DataTrasferUtil;
import com.belrero.gzgst.util.ObjectHelper;
import com.belrero.gzgst.webservice.CctvWS;
import com.belrero.gzgst.webservice.EventWS;
import com.belrero.gzgst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高快速路界面
 *
 */
public class HighWayListActivity extends BaseActivity implements View.OnClickListener {
    RadioGroup rgbHighWay;
    CompoundButton tempButton;
    /**
     * Only the first two buttons map to pager pages; rbSnapShotFav is hidden in init.
     */
    RadioButton rbHighWayFav, rbAllRoadList, rbSnapShotFav;// 高快速收藏和所有路况
    ViewPager pager;
    /**
     * Backing list for the adapter; its order sets the page indices used by onPageSelected and
     * GetCheckedChanged (0 favourites, 1 all roads).
     */
    List<Fragment> views;
    FragmentAdapter adapter;
    HighRoadFragment allRoadListView;
    HighRoadFragment favRoadListView;
    CCTVGridViewFragment favCCTVView;
    CctvWS cctvWS;
    /**
     * True while the camera grid is in delete-edit mode; toggled by the right button and cleared
     * when a favourite-camera load returns no data.
     */
    boolean isClicked = false;
    /**
     * Set from the logged-in user by loadFavRoadList and loadFavCCTV; the fav-road refresh,
     * deletefavcctv and its follow-up reload read this field, so one of those loads must have run
     * first.
     */
    String userid;
    /**
     * Of these flags, only isAllRoadFirst is read, in loadAllRoadList.
     */
    boolean isAllRoadFirst = true, isFavRoadFirst = true, isCommonRoadFirst = true, isFavCCTVFirst = true, isFirstLoad = true;
    /**
     * Each field holds the latest task for its fragment; the refresh callbacks in loadData inspect
     * its status to decide whether to start, reuse or replace it.
     */
    RoadListTask allRoadListTask;
    FavRoadListTask favRoadListTask;
    FavCCTVTask favCCTVTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_highwayroadlist);
        // init builds the adapter and listeners, which loadData needs before it adds the fragments
        // and notifies the adapter.
        init();
        loadData();
    }

    protected void onResume() {
        super.onResume();
        // The 500 ms delay lets the pager attach its fragments before switching; selecting page 1
        // also fires onPageSelected, which checks rbAllRoadList and so calls GetCheckedChanged as
        // well.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                pager.setCurrentItem(1);
                loadAllRoadList();
            }
        }, 500);
    }

    protected void onStart() {
        super.onStart();
    };

    protected void onRestart() {
        super.onRestart();

    };

    private void init() {
        setTitle("实时路况");
        // Shared flag reset on entry so other screens see that this screen is not the
        // traffic-event view.
        GlobalData.isTrafficEvent = false;
        rgbHighWay = (RadioGroup) findViewById(R.id.rgbHighWay);
        rbHighWayFav = (RadioButton) findViewById(R.id.rbHighWayFav);
        rbAllRoadList = (RadioButton) findViewById(R.id.rbAllRoadList);
        rbSnapShotFav = (RadioButton) findViewById(R.id.rbSnapShotFav);
        rbSnapShotFav.setVisibility(View.GONE);
        pager = (ViewPager) findViewById(R.id.pager);
        // The favourites button is shown only for a logged-in user, but the tag is set regardless
        // so onClick always takes the favourites branch for this button.
        if (getCurrApplication().isLogin()) {
            getRightButton().setVisibility(View.VISIBLE);

            getRightButton().setBackgroundResource(R.drawable.btn_fav_new_f1);
        }
        getRightButton().setTag("高速收藏");
        getRightButton().setOnClickListener(this);
        cctvWS = new CctvWS();
        views = new ArrayList<Fragment>();
        adapter = new FragmentAdapter(getSupportFragmentManager(), views);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the radio group in step with swipes; checking a button fires the group
                // listener, so a swipe also triggers the matching load.
                if (arg0 == 0) {
                    rbHighWayFav.setChecked(true);
                    if (getCurrApplication().isLogin()) {
                        getRightButton().setVisibility(View.VISIBLE);
                        getRightButton().setText("");
                        getRightButton().setBackgroundResource(R.drawable.btn_fav_new_f1);
                        getRightButton().setTag("高速收藏");
                    }
                } else if (arg0 == 1) {
                    rbAllRoadList.setChecked(true);
                    // The right button has no use on the all-roads page, so it is hidden but keeps
                    // its layout space.
                    getRightButton().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Every check change, whether from a tap or from onPageSelected, funnels into
        // GetCheckedChanged.
        rgbHighWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                GetCheckedChanged();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        allRoadListView = new HighRoadFragment();
        favRoadListView = new HighRoadFragment();
        // One HighRoadFragment class serves both pages; the fav flag distinguishes the favourites
        // list.
        allRoadListView.setFav(false);
        favRoadListView.setFav(true);
        // The camera grid is configured and given a refresh hook here but is not added to the
        // pager's fragment list.
        favCCTVView = new CCTVGridViewFragment(this);
        favCCTVView.setMode(CCTVGridViewFragment.MODE_ONE_IMG);
        allRoadListTask = new RoadListTask();
        favRoadListTask = new FavRoadListTask();
        favCCTVTask = new FavCCTVTask();
        // Pull-to-refresh on the favourites page ignores pageIndex and executes with the userid
        // field that loadFavRoadList last set.
        favRoadListView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

            @Override
            public void load(int pageIndex) {
                // An AsyncTask instance runs only once, so a finished task is replaced before the
                // next pull-to-refresh; a pending task is reused and a running one is left to finish.
                if (favRoadListTask.getStatus() == AsyncTask.Status.FINISHED) {
                    favRoadListTask = new FavRoadListTask();
                }
                if (favRoadListTask.getStatus() == AsyncTask.Status.PENDING) {
                    favRoadListTask.execute(userid);
                }
            }
        });
        allRoadListView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

            @Override
            public void load(int pageIndex) {
                // A finished task is replaced and run at once, bypassing isAllRoadFirst; otherwise
                // loadAllRoadList starts the original task only if it has never run, so a refresh
                // while the first load is running does nothing.
                if (allRoadListTask.getStatus() == AsyncTask.Status.FINISHED) {
                    allRoadListTask = new RoadListTask();
                    allRoadListTask.execute("");
                } else {
                    loadAllRoadList();
                }
            }
        });
        // Camera refresh always goes through loadFavCCTV, which builds a new task each time.
        favCCTVView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

            @Override
            public void load(int pageIndex) {
                loadFavCCTV();
            }
        });
        // Adding favourites first makes it page 0 and all roads page 1.
        views.add(favRoadListView);
        views.add(allRoadListView);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载所有路况数据
     */
    private void loadAllRoadList() {
        // The all-roads task executes only on the first call, so later calls from onResume or tab
        // switches do nothing. Pull-to-refresh comes here only until the first task has finished.
        if (isAllRoadFirst) {
            allRoadListTask.execute("");
            isAllRoadFirst = false;
        }
    }

    /**
     * 加载收藏路况
     */
    private void loadFavRoadList() {
        // A logged-out user gets the no-data state without any network call.
        if (getCurrApplication().isLogin()) {
            userid = getCurrApplication().getUserLoginer(this).getUserid();
            // An empty user id starts no request and leaves the list unchanged.
            if (!"".equals(userid)) {
                // The field is set in loadData, so this branch always replaces it; each call, such
                // as every switch to the favourites tab, starts a fresh fetch.
                if (favRoadListTask != null) {
                    favRoadListTask = new FavRoadListTask();
                }
                favRoadListTask.execute(userid);
                isFavRoadFirst = false;
            }
        } else {
            favRoadListView.setLoadingNOdata();
        }
    }

    /**
     * 加载收藏CCTV
     */
    private void loadFavCCTV() {
        // Same flow as loadFavRoadList, but for the camera grid.
        if (getCurrApplication().isLogin()) {
            userid = getCurrApplication().getUserLoginer(this).getUserid();
            if (!"".equals(userid)) {
                if (favCCTVTask != null) {
                    favCCTVTask = new FavCCTVTask();
                }
                favCCTVTask.execute(userid);
                isFavCCTVFirst = false;
            }
        } else {
            favCCTVView.setLoadingNOdata();
        }

    }

    /**
     * changed callback method
     */
    private void GetCheckedChanged() {
        // pager.setCurrentItem here and onPageSelected call back into each other's effects, so
        // both paths end at the same page, button state and load.
        if (rbHighWayFav.isChecked()) {
            pager.setCurrentItem(0);
            if (getCurrApplication().isLogin()) {
                getRightButton().setVisibility(View.VISIBLE);
                getRightButton().setText("");
                getRightButton().setBackgroundResource(R.drawable.btn_fav_new_f1);
                getRightButton().setTag("高速收藏");

            } else {
                // Unlike onPageSelected, this path also hides the right button for a logged-out
                // user.
                getRightButton().setVisibility(View.INVISIBLE);
            }
            loadFavRoadList();
        } else if (rbAllRoadList.isChecked()) {
            pager.setCurrentItem(1);
            getRightButton().setVisibility(View.INVISIBLE);
            loadAllRoadList();
        }
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.btnBaseRight) {
            // The tag tells the two roles of the shared right button apart: "高速收藏" opens the
            // favourites editor, any other tag toggles delete mode in the camera grid.
            if ("高速收藏".equals(arg0.getTag().toString())) {
                openActivity(FavRoadActivity.class);
            } else {
                if (!isClicked) {
                    setRightRes(R.drawable.btn_complete_selector);
                    favCCTVView.showDelete();
                    isClicked = true;
                } else {
                    setRightRes(R.drawable.btn_edit_selector);
                    favCCTVView.hideDelete();
                    isClicked = false;
                }
            }
        }
    }

    /**
     * cctv like or unlike async task
     *
     */
    class CCTVLikeOrUnLikeTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Only a successful status gives feedback; a failed or null response is silent.
            if (JsonUtil.GetJsonStatu(result)) {
                showShortToast("操作成功！");
            }
            super.onPostExecute(result);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result;
            // Any third parameter other than "like" (case-insensitive) is treated as a removal.
            if (params[2].equalsIgnoreCase("like")) {
                result = cctvWS.addFavouriteCCTV(params[0], params[1]);
            } else {
                result = cctvWS.deleteFavouriteCCTV(params[0], params[1]);
            }
            return result;
        }
    }

    /**
     * load cctv task
     *
     */
    private class FavCCTVTask extends AsyncTask<String, Integer, List<CctvMDL>> {

        protected void onPostExecute(List<CctvMDL> result) {
            super.onPostExecute(result);
            favCCTVView.setEndLoading();
            // With nothing to show, edit mode is left and the edit button hidden so delete
            // controls cannot stay active on an empty grid.
            if (result == null) {
                favCCTVView.setLoadingNOdata();
                if (isClicked) {
                    isClicked = false;

                    setRightRes(R.drawable.btn_edit_selector);
                }
                if (getRightButton().getVisibility() == View.VISIBLE) {
                    getRightButton().setVisibility(View.INVISIBLE);
                }
            } else {
                if (getRightButton().getVisibility() == View.INVISIBLE) {
                    getRightButton().setVisibility(View.VISIBLE);
                }
                // Converts service models into the grid's CCTV entities before the callbacks are
                // attached and data is loaded.
                List<CCTV> cctvs = DataTrasferUtil.getFavCCTV(result, HighWayListActivity.this);
                favCCTVView.setInterface(new CCTVDialog.ICCTVDialogInfaterface() {

                    @Override
                    public void onRightClick(CCTV data, int index) {

                    }

                    @Override
                    public void onLeftClick(CCTV data, CompoundButton arg0, boolean isCheck) {
                        UserMDL userMDL = getCurrApplication().getUserLoginer(HighWayListActivity.this);
                        tempButton = arg0;
                        if (userMDL == null) {
                            showShortToast("请先登录");
                            // Reverts the toggle the user just made, equivalent to
                            // setChecked(!isCheck), since nothing is sent without a login.
                            arg0.setChecked(!isCheck ? true : false);
                        } else {
                            String userid = userMDL.getUserid();
                            String cctvid = data.getPoiId();
                            CCTVLikeOrUnLikeTask task = new CCTVLikeOrUnLikeTask();
                            task.execute(userid, cctvid, isCheck ? "like" : "unlike");
                        }
                    }

					// Removing a favourite from the grid runs deletefavcctv, which reloads this
					// task's data on success.
					@Override
					public void delFav(String cctvId) {
						deletefavcctv dc = new deletefavcctv();
						dc.execute(cctvId);
					}
                });
                favCCTVView.loadData(cctvs);
                // Re-enters delete mode after a reload, for example after deletefavcctv, if edit
                // mode was on and cameras remain.
                if (isClicked) {
                    if (cctvs.size() > 0) {
                        favCCTVView.showDelete();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            favCCTVView.setLoading();
            super.onPreExecute();
        }

        @Override
        protected List<CctvMDL> doInBackground(String... params) {
            String userid = params[0];
            List<CctvMDL> result = null;
            try {
                // The result stays null when the status is not successful or when any exception is
                // thrown, including a parse failure.
                CctvWS ws = new CctvWS();
                JSONObject obj = ws.getFavouriteCCTV(userid);
                if (JsonUtil.GetJsonStatu(obj)) {
                    result = (List<CctvMDL>) JsonTransfer.fromJson(obj, new TypeToken<List<CctvMDL>>() {
                    }
                            .getType());
                }
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * load fav road like task
     *
     */
    private class FavRoadListTask extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
         * so the merge sees the selected rows.
         */
        List<RoadOldMDL> roads;


        @Override
        protected void onPostExecute(JSONObject result) {
            favRoadListView.setEndLoading();
            super.onPostExecute(result);
            // Null covers no favourites, no matching local rows and a failed event request alike.
            if (result == null) {
                favRoadListView.setLoadingNOdata();
            } else {
                try {
                    // A JSONException here skips loadData, so the list keeps its previous content
                    // after the loading indicator ends.
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                        // type1 becomes the event count and type2 the congestion count; e.g.
                        // {"roadoldid":"12","type1":"2","type2":"1"} gives road 12 eventCount 2
                        // and conCount 1.
                        int roadoldid = ObjectHelper.Convert2Int(JsonUtil.GetString(jsonObject2, "roadoldid"));
                        int type1 = ObjectHelper.Convert2Int(JsonUtil.GetString(jsonObject2, "type1"));
                        int type2 = ObjectHelper.Convert2Int(JsonUtil.GetString(jsonObject2, "type2"));
                        // Event rows whose id is not among the favourite roads find no match and
                        // are skipped.
                        RoadOldMDL road = AllEntitiesOperater.GetRoadOldByID(roadoldid, roads);
                        if (road != null) {
                            road.setConCount(type2);
                            road.setEventCount(type1);
                        }
                    }
                    favRoadListView.loadData(roads);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            favRoadListView.setLoading();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            String userid = arg0[0];

            UserWS uWS = new UserWS();
            JSONObject jsonObject = uWS.GetUserHighWayFav(userid);
            JSONObject result = null;
            String strIds = "";
            try {
                if (JsonUtil.GetJsonStatu(jsonObject)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                        // Builds a comma-separated id list; favourites 3 and 7 give "3,7", which
                        // RoadOldDAL.Select uses to pick the local rows.
                        if (i == 0)
                            strIds += JsonUtil.GetJsonString(jsonObject2.getString("roadoldid"));
                        else
                            strIds += "," + JsonUtil.GetJsonString(jsonObject2.getString("roadoldid"));
                    }

                }
            } catch (Exception e) {
            }
            // Any parse exception above leaves strIds as far as it got, possibly empty, which ends
            // the task with null.
            if (strIds != null && !strIds.equals("")) {
                RoadOldDAL dal = new RoadOldDAL(HighWayListActivity.this);
                roads = dal.Select(strIds);
                if (roads != null && roads.size() > 0) {
                    EventWS eWS = new EventWS();
                    // The event service returns counts for all roads; the merge in onPostExecute
                    // keeps only the favourites.
                    result = eWS.GetRoadOldEvent();
                    if (JsonUtil.GetJsonStatu(result)) {
                        return result;
                    }
                }
            }
            return null;
        }

    }

    /**
     * load all road list task
     *
     */
    private class RoadListTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPostExecute(JSONObject result) {
            allRoadListView.setEndLoading();
            super.onPostExecute(result);
            // Unlike the favourites page, a failed fetch shows the load-failure state rather than
            // no-data.
            if (result == null) {
                allRoadListView.setLoadFail();
            } else {
                RoadOldDAL dal = new RoadOldDAL(HighWayListActivity.this);
                // Reads every road from the local database on the UI thread, each time results
                // arrive.
                List<RoadOldMDL> roads = dal.Select();
                try {
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                        int roadoldid = ObjectHelper.Convert2Int(JsonUtil.GetString(jsonObject2, "roadoldid"));
                        int type1 = ObjectHelper.Convert2Int(JsonUtil.GetString(jsonObject2, "type1"));
                        int type2 = ObjectHelper.Convert2Int(JsonUtil.GetString(jsonObject2, "type2"));
                        // Counts are applied by matching roadoldid; roads absent from the response
                        // keep whatever counts their rows already hold.
                        RoadOldMDL road = AllEntitiesOperater.GetRoadOldByID(roadoldid, roads);
                        if (road != null) {
                            road.setConCount(type2);
                            road.setEventCount(type1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so rows merged before the error keep their new
                // counts.
                allRoadListView.loadData(roads);

            }

        }

        @Override
        protected void onPreExecute() {
            allRoadListView.setLoading();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            EventWS eWS = new EventWS();
            JSONObject result = eWS.GetRoadOldEvent();
            // A non-success status is turned into null so onPostExecute needs a single failure
            // check.
            if (!JsonUtil.GetJsonStatu(result)) {
                result = null;
            }
            return result;
        }
    }
    /**
     * Removes one favourite camera by id for the user in the userid field, then reloads the grid
     * on success.
     */
    class deletefavcctv extends AsyncTask<String, String, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			CctvWS ws = new CctvWS();
			return ws.deleteFavouriteCCTV(userid, params[0]);
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
		
		@Override
        protected void onPostExecute(JSONObject result) {
            if (JsonUtil.GetJsonStatu(result)) {
                showShortToast("取消收藏成功！");
                // The reload task is local and not stored in favCCTVTask, so the refresh callbacks
                // do not see its status.
                FavCCTVTask favcctvtask = new FavCCTVTask(); 
                favcctvtask.execute(userid);
            } 
            super.onPostExecute(result);
        }
    }
}
