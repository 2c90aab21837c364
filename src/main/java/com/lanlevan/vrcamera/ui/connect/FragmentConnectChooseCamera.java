/*
 * Fragment that lists the four supported camera types for the user to choose from. initViews fills
 * the list with each type's singleton and binds CameraAdapter to the ListView. A tapped camera
 * goes to the listener's onCameraConnected, and the cancel button sends STATE_NONE. The listener
 * must be set through setListener before the views appear. The adapter reads this same list, so a
 * row's position is its index in the list.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.hardware.camera.SphereSCamera;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;
import com.lanlevan.vrcamera.hardware.camera.TwinN360Camera;
import com.lanlevan.vrcamera.ui.FragmentBase;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_spcamera_choose_camera)
public class FragmentConnectChooseCamera extends FragmentBase {

    @ViewById(R.id.lv_cameraList)
    ListView listView;

    private ConnectStateCallback listener;
    /**
     * The order matters: index 0 is Sphere800Camera, and the adapter hides the beat label only for
     * that row.
     */
    private List<ICamera> cameras = new ArrayList<>();
    public FragmentConnectChooseCamera setListener(ConnectStateCallback listener){
        this.listener=listener;
        return this;
    }

    @Override
    protected void initViews() {
        setTitleBarVisible(false);
        // A recreated view lists the four again, not after the ones it listed before.
        cameras.clear();
        cameras.add(Sphere800Camera.getInstance());
        cameras.add(SphereSCamera.getInstance());
        cameras.add(TwinN360Camera.getInstance());
        cameras.add(TwinA360Camera.getInstance());

        listView.setAdapter(new CameraAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into cameras, which is also the adapter's data, so the
                // tapped row and the camera passed on always match.
                listener.onCameraConnected(cameras.get(position));
            }
        });
        updateConnectTip();
    }

    @Click(R.id.bt_cancel)
    void onCancelClicked() {
        listener.onStateChanged(ConnectStateCallback.STATE_NONE);
    }

    public void updateConnectTip() {
        String ssid = NetControl.getInstance().getWifiSsid();
        if (!TextUtils.isEmpty(ssid)) {

        }
    }

    private class CameraAdapter extends BaseAdapter {
        /**
         * This single holder field is shared across calls, but getView reassigns it before each
         * use, so it carries nothing from one row to the next.
         */
        ViewHolder holder;
        @Override
        public int getCount() {
            return cameras.size();
        }

        public ICamera getCameraAt(int position){
            return cameras.get(position);
        }

        /**
         * Only position 0, the Sphere800Camera row, hides the beat label; every other position
         * shows it.
         */
        public boolean isBeatVisible(int position) {
            boolean isVisibility = true;
            switch (position) {
                case 0:
                    isVisibility = false;
                    break;
            }
            return isVisibility;
        }

        @Override
        public Object getItem(int position) {
            return getCameraAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the cameras' type ids rather than their positions.
            return cameras.get(position).getTypeId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with no parent means the layout params on the item layout's root are
                // not applied.
                convertView = View.inflate(parent.getContext(), R.layout.item_connect_camera_info, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_connect_tv);
                holder.beatView = (TextView) convertView.findViewById(R.id.tv_beat);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(getCameraAt(position).getDisplayName());
            // INVISIBLE rather than GONE keeps the space taken by the label the same whether or
            // not it shows.
            holder.beatView.setVisibility(isBeatVisible(position) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            TextView beatView;
        }
    }
}
