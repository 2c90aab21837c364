/*
 * Builds the camera settings screen from a CameraSettings store and sends each change to the
 * camera. showSettings must run first: it creates the shared list dialog and gives each row its
 * shown value, its setting key as a tag and the shared click listener. A tap opens the dialog with
 * that key's options, and the pick goes to the camera as the option's position. getDisplayValue,
 * saveSetting, sendSetting, isHdrOn and sendHdr are the only places that touch the store or the
 * client, so a subclass replaces them to drive another camera with the same rows.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.lanlevan.novatek.CameraSettings;
import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.protocol.ErrorMapper;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.FileUtils;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.dialog.DTListDialog;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import org.androidannotations.annotations.EFragment;

/**
 * Camera settings of the SphereS and TwinN360: each row shows the value the camera reported when
 * it connected (NovatekClient.queryAllSettings, kept in CameraSettings), and a tap offers the
 * setting's choices and sends the pick to the camera. The Sphere800 screen shares this.
 */
@EFragment(R.layout.fragment_camerasetting_spheres)
public class FragmentSettingNovatek extends FragmentSetting {

    SetMenuView fwVersionMenu, isoMenu, sdCardMenu, snNumberMenu, autoOffMenu, balanceMenu, cameraVersionMenu,
            cyclicRecordMenu, delayCaptureMenu, exposureMenu, frequencyMenu, photoQualityMenu, photoSizeMenu,
            recoveryMenu, videoGsensorMenu, videoLiveSizeMenu, videoQualityMenu, timelapseRecMenu,
            defaultShootingModeMenu, wifiSettingMenu, videoTypeMenu;
    SwitchButton hdrSwitch, beepSwitch, motionStatusSwitch, videoTapeSwitch, wdrSwitch, antiShakeSwitch,
            videoTimestampSwitch;
    RelativeLayout imageStabLayout, motionLayout, wdrLayout;
    /**
     * One dialog serves every row. It is created in showSettings, which must run before any row is
     * tapped.
     */
    private DTListDialog dialog;
    /**
     * The listener below copies this into a local, so a reply that arrives after another tap still
     * updates the row that was picked.
     */
    private SetMenuView selectedMenu;
    /**
     * Offers the choices the tapped row's value is displayed from; its tag is the setting's key.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedMenu = (SetMenuView) view;
            // The tag must be the Integer that showSetting set, or the cast fails.
            dialog.setItems(CameraSettings.getOptions((Integer) view.getTag()), valueSelectListener);
            dialog.show();
        }
    };
    /**
     * Sends the picked choice's position as the setting's value. The value is saved and shown only
     * when the camera accepts it; otherwise the row keeps the old value and the reason is shown.
     */
    private DTListDialog.OnItemClickListener valueSelectListener = new DTListDialog.OnItemClickListener() {
        @Override
        public void onItemClick(DTListDialog listDialog, View itemView, final int position) {
            final SetMenuView menu = selectedMenu;
            final int key = (Integer) menu.getTag();
            // The option's position in the list is the value sent and stored.
            sendSetting(key, position, new ResultCallback<NovatekResponse>() {
                @Override
                public void onSuccess(int cmd, int code, NovatekResponse response) {
                    saveSetting(key, position);
                    menu.setRightTvInfo(getDisplayValue(key));
                }

                @Override
                public void onError(int cmd, int code) {
                    showShortToast(ErrorMapper.getErrorMessage(code));
                }
            });
            // Dismissed straight away, without waiting for the camera's reply.
            dialog.dismiss();
        }
    };
    /**
     * Sends a flip of the HDR switch. The value is saved only when the camera accepts it; otherwise
     * the switch is put back and the reason is shown.
     */
    private CompoundButton.OnCheckedChangeListener hdrChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, final boolean checked) {
            sendHdr(checked, new ResultCallback<NovatekResponse>() {
                @Override
                public void onSuccess(int cmd, int code, NovatekResponse response) {
                    saveSetting(Protocol.CMD_HDR, checked ? 1 : 0);
                }

                @Override
                public void onError(int cmd, int code) {
                    showShortToast(ErrorMapper.getErrorMessage(code));
                    // The listener is detached while the switch is put back, so the revert does
                    // not send a second command.
                    hdrSwitch.setOnCheckedChangeListener(null);
                    hdrSwitch.setChecked(!checked);
                    hdrSwitch.setOnCheckedChangeListener(hdrChangeListener);
                }
            });
        }
    };

    @Override
    protected void initViews() {
        showSettings();
        // These rows are read-only; showSettings above wires only the rows that can change.
        fwVersionMenu.setRightTvInfo(CameraSettings.getInstance().getStringForKey(Protocol.CMD_FIRMWARE_VERSION));
        cameraVersionMenu.setRightTvInfo(camera.getDisplayName());
        snNumberMenu.setRightTvInfo(CameraSettings.getInstance().getStringForKey(Protocol.CMD_DEVICE_INFO));
        sdCardMenu.setRightTvInfo(getString(R.string.camerasetting_surplus) + FileUtils.formatSize(CameraSettings.getInstance().getLong(Protocol.CMD_FREE_SPACE)));
    }

    protected void showSettings() {
        dialog = new DTListDialog(getActivity());
        showSetting(photoSizeMenu, 1002);
        showSetting(delayCaptureMenu, 1004);
        showSetting(photoQualityMenu, 1005);
        showSetting(balanceMenu, Protocol.CMD_WHITE_BALANCE);
        showSetting(isoMenu, Protocol.CMD_ISO);
        showSetting(exposureMenu, Protocol.CMD_EXPOSURE);
        showSetting(videoQualityMenu, 2002);
        showSetting(cyclicRecordMenu, 2003);
        showSetting(videoLiveSizeMenu, 2010);
        showSetting(videoGsensorMenu, 2011);
        showSetting(autoOffMenu, 3007);
        showSetting(defaultShootingModeMenu, 8002);
        showSetting(frequencyMenu, Protocol.CMD_FREQUENCY);
        showSetting(timelapseRecMenu, 8019);
        // Set before the listener is attached, so showing the stored state sends no command.
        hdrSwitch.setChecked(isHdrOn());
        hdrSwitch.setOnCheckedChangeListener(hdrChangeListener);
    }

    private void showSetting(SetMenuView menu, int key) {
        menu.setRightTvInfo(getDisplayValue(key));
        // The key stored here is what the click listener and the item listener read back.
        menu.setTag(key);
        menu.setOnClickListener(settingClickListener);
    }

    protected String getDisplayValue(int key) {
        return CameraSettings.getInstance().getDisplayValue(key);
    }

    /**
     * Keeps a value the camera accepted where getDisplayValue reads it.
     */
    protected void saveSetting(int key, int value) {
        CameraSettings.getInstance().saveInt(key, value);
    }

    protected void sendSetting(int key, int value, ResultCallback<NovatekResponse> callback) {
        NovatekClient.getInstance().command(key, value, callback);
    }

    protected boolean isHdrOn() {
        return CameraSettings.getInstance().getBoolean(Protocol.CMD_HDR);
    }

    protected void sendHdr(boolean on, ResultCallback<NovatekResponse> callback) {
        NovatekClient.getInstance().setHdr(on, callback);
    }
}
