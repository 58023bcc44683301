/*
 * Shows a cyclic wheel of road points whose type code matches PoiTypeEnum.收费站, for one road or for
 * all roads when the id is "0", and reports the chosen name and station number through a callback.
 * newInstance puts the road id and title into the arguments bundle. onCreateView reads them and
 * starts an AsyncTask that loads and filters the points off the main thread. When the task
 * finishes on the main thread, it fills parallel name and number arrays and installs the wheel
 * adapter. OK acts only once those arrays exist, passing the pair to the listener set with
 * setSelectedInterface.
 */
package com.belrero.gzgst.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.PickerView.widget.ArrayWheelAdapter;
import com.PickerView.widget.OnWheelChangedListener;
import com.PickerView.widget.WheelView;
import com.belrero.gzgst.R;
import com.belrero.gzgst.common.AllEntitiesOperater;
import com.belrero.gzgst.common.PoiTypeEnum;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.model.StationMDL;
import com.belrero.gzgst.sqlservice.RoadPoiDAL;
import com.belrero.gzgst.sqlservice.StationDAL;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectStationDialogFragment extends DialogFragment implements
        OnWheelChangedListener, View.OnClickListener {
    Button btnBack;
    Button btnOK;
    WheelView stationWheelView;
    TextView tvTitle;
    String roadoldid;
    /**
     * Written by the background task and read in onPostExecute; holds the filtered points in load
     * order.
     */
    List<RoadPoiMDL> stations;
    List<StationMDL> stations2;
    ArrayWheelAdapter<String> adapter;
    private String selectedStation;
    private String selectedStationno;
    /**
     * Static and reassigned by each newInstance call, so it refers to the most recently created
     * fragment.
     */
    static SelectStationDialogFragment f;

    protected OnSelectedStationInterface onSelectedInterface;
    /**
     * Parallel to stationNo; both stay null until the task returns a non-empty list.
     */
    String[] stationNames;
    String[] stationNo;

    public interface OnSelectedStationInterface {
        public void setData(String value1, String value2);
    }

    public static SelectStationDialogFragment newInstance(String roadoldid,
                                                          String title) {
        f = new SelectStationDialogFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialog);
        Bundle args = new Bundle();
        args.putString("roadoldid", roadoldid);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialogfragment_broadcast_selectstation, container,
                false);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        stationWheelView = (WheelView) view
                .findViewById(R.id.stationWheelView);

        Bundle b = getArguments();
        tvTitle.setText(b.getString("title"));
        roadoldid = b.getString("roadoldid");
        setData();
        stationWheelView.setCyclic(true);
        btnBack.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        return view;
    }

    public void setSelectedInterface(OnSelectedStationInterface selectedInterface) {
        onSelectedInterface = selectedInterface;
    }

    private void setData() {
        // doInBackground ignores the string argument.
        new GetStationTask().execute("");
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            dismiss();
        } else if (v.getId() == R.id.btnOK && stationNames != null) {
            selectedStation = stationNames[stationWheelView.getCurrentItem()];
            selectedStationno = stationNo[stationWheelView.getCurrentItem()];
            // The name is passed first and the station number second. The listener must already be
            // set, since it is called without a check.
            onSelectedInterface.setData(selectedStation, selectedStationno);
            dismiss();
        }
    }

    private class GetStationTask extends AsyncTask<String, Integer, List<RoadPoiMDL>> {
        /**
         * Captured when the task is constructed on the main thread, so the background work uses
         * this reference rather than calling getActivity from another thread.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        protected void onPostExecute(List<RoadPoiMDL> result) {
            super.onPostExecute(result);
            // An empty result leaves the arrays null and the wheel without an adapter.
            if (result == null || result.size() <= 0) {
                return;
            }
            // Sized from the stations field, which is the same list doInBackground returned as
            // result.
            stationNames = new String[stations.size()];
            stationNo = new String[stations.size()];
            for (int i = 0; i < stationNames.length; i++) {
                stationNames[i] = stations.get(i).getName();
                stationNo[i] = stations.get(i).getNewStationNo();
            }
            adapter = new ArrayWheelAdapter<String>(stationNames);
            stationWheelView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<RoadPoiMDL> doInBackground(String... params) {
            List<RoadPoiMDL> roadpois;
            // roadoldid must not be null, since trim is called on it. Example: " 0 " trims to "0"
            // and loads every road point, while any other value is converted to an int and passed
            // with the full point list to AllEntitiesOperater.getPoiMDLByRoadOldId.
            if (roadoldid.trim().equals("0")) {
                roadpois = new RoadPoiDAL(activity).Select();
            } else {
                roadpois = AllEntitiesOperater.getPoiMDLByRoadOldId(ObjectHelper.Convert2Int(roadoldid), new RoadPoiDAL(activity).Select());
            }
            stations2 = new StationDAL(activity).Select();
            stations = new ArrayList<>();
            // Keep only the toll stations
            for (RoadPoiMDL poi : roadpois) {
                if (poi.getPointType().equals(PoiTypeEnum.收费站.getCode())) {
                    stations.add(poi);
                }
            }
            return stations;
        }
    }
}
