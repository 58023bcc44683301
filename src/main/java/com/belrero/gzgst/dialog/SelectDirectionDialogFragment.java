/*
 * Presents a direction picker as a support DialogFragment and reports the chosen direction through
 * a callback rather than public fields. newInstance stores the road id and title in the arguments
 * bundle. onCreateView reads them back, loads the road synchronously through RoadOldDAL and fills
 * the wheel with the road's two directions. On OK the selected text is saved in a static field and
 * passed to the listener registered with setSelectedInterface, and then the dialog is dismissed.
 */
package com.belrero.gzgst.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.PickerView.widget.ArrayWheelAdapter;
import com.PickerView.widget.OnWheelChangedListener;
import com.PickerView.widget.WheelView;
import com.belrero.gzgst.R;
import com.belrero.gzgst.model.RoadOldMDL;
import com.belrero.gzgst.model.RoadPoiMDL;
import com.belrero.gzgst.sqlservice.RoadOldDAL;
import com.belrero.gzgst.util.ObjectHelper;

import java.util.List;

public class SelectDirectionDialogFragment extends DialogFragment implements
        OnWheelChangedListener, View.OnClickListener {
    Button btnBack;
    Button btnOK;
    WheelView directionWheelView;
    TextView tvTitle;
    String roadoldid;
    List<RoadPoiMDL> stations;
    RoadOldMDL roadOld;
    ArrayWheelAdapter<String> adapter;
    /**
     * Static, so the last confirmed direction is shared by every instance and is still there after
     * dismissal.
     */
    public static String selectedStation;
    /**
     * Reassigned by each newInstance call, so it refers to the most recently created fragment.
     */
    static SelectDirectionDialogFragment f;

    protected OnSelectedDirectInterface onSelectedInterface;
    String[] directions;

    public interface OnSelectedDirectInterface {
        public void setData(String value);
    }

    public static SelectDirectionDialogFragment newInstance(String roadoldid,
                                                         String title) {
        f = new SelectDirectionDialogFragment();
        // Set before the fragment is shown so the style applies when its dialog is created.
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
        // The layout and view id are those of the station picker; here the same wheel holds
        // directions.
        directionWheelView = (WheelView) view
                .findViewById(R.id.stationWheelView);

        Bundle b = getArguments();
        tvTitle.setText(b.getString("title"));
        roadoldid = b.getString("roadoldid");
        setData();
        btnBack.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        return view;
    }

    public void setSelectedInterface(OnSelectedDirectInterface selectedInterface) {
        onSelectedInterface = selectedInterface;
    }

    private void setData() {
        roadOld = new RoadOldDAL(getActivity()).Select(ObjectHelper
                .Convert2Int(roadoldid));
        // When no road matches, directions stays null and no adapter is set, so OK only dismisses.
        if (roadOld != null) {
            directions = new String[2];
            directions[0] = roadOld.getDirection1();
            directions[1] = roadOld.getDirection2();
            adapter = new ArrayWheelAdapter<String>(directions);
            directionWheelView.setAdapter(adapter);
        }
    }

    /**
     * Left empty; the choice is read from the wheel only when OK is pressed.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            dismiss();
        } else if (v.getId() == R.id.btnOK) {
            if (directions != null) {
                selectedStation = directions[directionWheelView.getCurrentItem()];
                // setSelectedInterface must have been called before OK is pressed, since the
                // listener is called without a check.
                onSelectedInterface.setData(selectedStation);
            }
            dismiss();
        }
    }
}
