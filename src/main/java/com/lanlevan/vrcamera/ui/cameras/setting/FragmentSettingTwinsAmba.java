/*
 * initViews first fills each row from the local cache through getLocalSetting, then asks the
 * camera for device info and free space. It also creates the one DTListDialog that all pickers
 * share. A tap on a setting row records the setting in selectedSetting and lists its options.
 * Choosing an option sends it with setSetting, and only a successful reply updates the row text
 * and CameraApi.settingValues. The power-off and storage rows reuse the dialog as a yes/no prompt
 * and remember the row in pendingViewId. The Wi-Fi row opens ActivityCameraWifiSetting_.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import android.view.View;
import android.widget.CompoundButton;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.ambarella.ResultHandler;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResDeviceInfo;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.ambarella.enitity.AResSetSetting;
import com.lanlevan.ambarella.type.EnumHdr;
import com.lanlevan.ambarella.type.EnumSetting;
import com.lanlevan.ambarella.type.EnumSpace;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.FileUtils;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.dialog.DTListDialog;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Camera settings screen backed by CameraApi. Rows show cached values, choices come from
 * CameraApi.settingOptions, and changes are sent to the camera.
 */
@EFragment(R.layout.fragment_camerasetting_amba)
public class FragmentSettingTwinsAmba
        extends FragmentSetting
{
    /**
     * Assigned in initViews; every request to the camera in this class goes through it, so no
     * listener should fire before initViews.
     */
    private CameraApi ambaClient;
    @ViewById(R.id.amba_setting_videoquality)
    SetMenuView videoQualityMenu;
    @ViewById(R.id.amba_setting_vf_resolution)
    SetMenuView vfResolutionMenu;
    @ViewById(R.id.amba_setting_video_resolution)
    SetMenuView videoResolutionMenu;
    @ViewById(R.id.amba_setting_photosize)
    SetMenuView photoSizeMenu;
    @ViewById(R.id.amba_setting_photoquality)
    SetMenuView photoQualityMenu;
    @ViewById(R.id.amba_setting_SDcard)
    SetMenuView sdCardMenu;
    @ViewById(R.id.amba_setting_SnNumber)
    SetMenuView snNumberMenu;
    @ViewById(R.id.amba_setting_cameraVersion)
    SetMenuView cameraVersionMenu;
    @ViewById(R.id.amba_setting_FwVersion)
    SetMenuView fwVersionMenu;
    @ViewById(R.id.amba_setting_HDR)
    SwitchButton hdrSwitch;
    @ViewById(R.id.amba_setting_beep)
    SwitchButton beepSwitch;
    @ViewById(R.id.amba_setting_exposure)
    SetMenuView exposureMenu;
    @ViewById(R.id.amba_setting_ISO)
    SetMenuView isoMenu;
    @ViewById(R.id.amba_setting_balance)
    SetMenuView balanceMenu;
    @ViewById(R.id.amba_setting_recovery)
    SetMenuView recoveryMenu;
    @ViewById(R.id.amba_setting_WIFIsetting)
    SetMenuView wifiSettingMenu;
    @ViewById(R.id.amba_setting_power_off)
    SetMenuView powerOffMenu;
    /**
     * One dialog serves every picker and confirmation; each use replaces its items and item
     * listener through setItems.
     */
    private DTListDialog dialog;
    /**
     * Written when a setting row is tapped and read again when an option is chosen, to fetch the
     * same option list and pick the row to update.
     */
    private EnumSetting selectedSetting;
    private int selectedViewId;
    /**
     * Remembers which action row opened the yes/no dialog, since confirmListener only gets the
     * position that was picked.
     */
    private int pendingViewId;
    private View.OnClickListener settingClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            selectedViewId = view.getId();
            // Maps the tapped row's id to its EnumSetting; an id not listed leaves selectedSetting
            // unchanged.
            switch (selectedViewId)
            {
                default:
                    break;
                case R.id.amba_setting_videoquality:
                    selectedSetting = EnumSetting.VIDEO_QUALITY;
                    break;
                case R.id.amba_setting_video_resolution:
                    selectedSetting = EnumSetting.VIDEO_RESOLUTION;
                    break;
                case R.id.amba_setting_vf_resolution:
                    selectedSetting = EnumSetting.DT_VF_RESOLUTION;
                    break;
                case R.id.amba_setting_photosize:
                    selectedSetting = EnumSetting.DT_PHOTO_SIZE;
                    break;
                case R.id.amba_setting_photoquality:
                    selectedSetting = EnumSetting.DT_PHOTO_QUALITY;
                    break;
                case R.id.amba_setting_exposure:
                    selectedSetting = EnumSetting.DT_METERING;
                    break;
                case R.id.amba_setting_ISO:
                    selectedSetting = EnumSetting.DT_ISO;
                    break;
                case R.id.amba_setting_balance:
                    selectedSetting = EnumSetting.DT_WB;
                    break;
                case R.id.amba_setting_recovery:
                    selectedSetting = EnumSetting.DEFAULT_SETTING;
                    break;
            }
            // Options are keyed by the lower-case enum name; for example, DT_ISO looks up
            // "dt_iso". A missing or empty list makes the tap do nothing.
            List<String> options = CameraApi.settingOptions.get(selectedSetting.name().toLowerCase());
            if ((options != null) && (options.size() > 0))
            {
                dialog.setItems(options, valueSelectListener);
                dialog.show();
            }
        }
    };
    private View.OnClickListener actionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            pendingViewId = view.getId();
            switch (view.getId())
            {
                case R.id.amba_setting_power_off:
                    // Items are ordered yes, then no, so confirmListener treats position 0 as yes
                    // and anything else as no.
                    dialog.setItems(new String[]{getResources().getString(R.string.yes), getResources().getString(R.string.no)}, confirmListener);
                    dialog.show();
                    break;
                case R.id.amba_setting_SDcard:
                    dialog.setItems(new String[]{getResources().getString(R.string.yes), getResources().getString(R.string.no)}, confirmListener);
                    dialog.show();
                    break;
                case R.id.amba_setting_WIFIsetting:
                    // The Wi-Fi row opens a separate activity instead of using the dialog.
                    ActivityCameraWifiSetting_.intentBuilder(getContext()).start();
                    break;
            }
        }
    };
    private DTListDialog.OnItemClickListener confirmListener = new DTListDialog.OnItemClickListener()
    {
        @Override
        public void onItemClick(DTListDialog listDialog, View itemView, int position)
        {
            // Each inner switch dismisses and returns, so neither case falls through. Only a
            // pendingViewId other than these two reaches the final dismiss.
            switch (pendingViewId)
            {
                case R.id.amba_setting_power_off:
                    switch (position)
                    {
                        default:
                            dialog.dismiss();
                            return;
                        case 0:
                            // The power request is sent and the dialog closes at once; a toast
                            // appears only if the camera reports success.
                            ambaClient.managePower(new ResultHandler<AResBase>()
                            {
                                @Override
                                public void onComplete()
                                {
                                    super.onComplete();
                                }

                                @Override
                                public void onSuccess(AResBase result)
                                {
                                    super.onSuccess(result);
                                    showShortToast(R.string.power_off);
                                }
                            });
                            dialog.dismiss();
                            return;
                    }
                case R.id.amba_setting_SDcard:
                    switch (position)
                    {
                        default:
                            dialog.dismiss();
                            return;
                        case 0:
                            ambaClient.formatStorage(new ResultHandler<AResBase>()
                            {
                                @Override
                                public void onError()
                                {
                                    super.onError();
                                    showShortToast(R.string.failure);
                                }

                                @Override
                                public void onSuccess(AResBase result)
                                {
                                    super.onSuccess(result);
                                    // After a successful format the free-space query runs again,
                                    // so the SD card row shows the new amount.
                                    refreshFreeSpace();
                                    showShortToast(R.string.camerasetting_SDcard_success);
                                }
                            });
                            dialog.dismiss();
                            return;
                    }
            }
            dialog.dismiss();
        }
    };
    private DTListDialog.OnItemClickListener valueSelectListener = new DTListDialog.OnItemClickListener()
    {
        @Override
        public void onItemClick(DTListDialog listDialog, View itemView, final int position)
        {
            // Repeats the lookup made on the tap, so position indexes the same list the dialog
            // showed.
            final List<String> options = CameraApi.settingOptions.get(selectedSetting.name().toLowerCase());
            if ((options != null) && (options.size() > 0)) {
                // For example, if "dt_iso" maps to a list whose third entry is "400", choosing
                // position 2 sends DT_ISO with "400", and on success isoMenu shows "400".
                ambaClient.setSetting(selectedSetting, options.get(position), new ResultHandler<AResSetSetting>()
                {
                    @Override
                    public void onSuccess(AResSetSetting result)
                    {
                        // DEFAULT_SETTING, from the recovery row, has no case here, so its value
                        // is sent and cached but no row text changes.
                        switch (selectedSetting)
                        {
                            default:
                                break;
                            case VIDEO_QUALITY:
                                videoQualityMenu.setRightTvInfo(options.get(position));
                                break;
                            case VIDEO_RESOLUTION:
                                videoResolutionMenu.setRightTvInfo(options.get(position));
                                break;
                            case DT_VF_RESOLUTION:
                                vfResolutionMenu.setRightTvInfo(options.get(position));
                                break;
                            case DT_PHOTO_SIZE:
                                photoSizeMenu.setRightTvInfo(options.get(position));
                                break;
                            case DT_PHOTO_QUALITY:
                                photoQualityMenu.setRightTvInfo(options.get(position));
                                break;
                            case DT_METERING:
                                exposureMenu.setRightTvInfo(options.get(position));
                                break;
                            case DT_ISO:
                                isoMenu.setRightTvInfo(options.get(position));
                                break;
                            case DT_WB:
                                balanceMenu.setRightTvInfo(options.get(position));
                                break;
                        }
                        // The cache is written only after the camera accepts the value, so it
                        // follows the device rather than the user's taps.
                        CameraApi.settingValues.put(selectedSetting, options.get(position));
                    }
                });
            }
            // The dialog closes right away, without waiting for the camera's reply.
            dialog.dismiss();
        }
    };

    /**
     * Sends a flip of the HDR switch as "hdr_on" or "hdr_off". The value is kept only when the
     * camera accepts it; otherwise the switch is put back and the failure is shown.
     */
    private CompoundButton.OnCheckedChangeListener hdrChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton button, final boolean checked)
        {
            final String value = (checked ? EnumHdr.HDR_ON : EnumHdr.HDR_OFF).name().toLowerCase();
            ambaClient.setSetting(EnumSetting.DT_HDR, value, new ResultHandler<AResSetSetting>()
            {
                @Override
                public void onSuccess(AResSetSetting result)
                {
                    CameraApi.settingValues.put(EnumSetting.DT_HDR, value);
                }

                @Override
                public void onError()
                {
                    showShortToast(R.string.failure);
                    // The listener is detached while the switch is reverted, so
                    // setChecked(!checked) does not send another request; it is reattached
                    // afterwards.
                    hdrSwitch.setOnCheckedChangeListener(null);
                    hdrSwitch.setChecked(!checked);
                    hdrSwitch.setOnCheckedChangeListener(hdrChangeListener);
                }
            });
        }
    };

    /**
     * Asks the camera for free space asynchronously; only a successful reply changes the SD card
     * row. It runs once at startup and again after each successful format.
     */
    private void refreshFreeSpace()
    {
        ambaClient.fetchSpace(EnumSpace.FREE, new ResultHandler<AResParam>()
        {
            @Override
            public void onSuccess(AResParam result)
            {
                // The reply parameter is the free space in KB, e.g. "90" is 90 KB. A non-numeric
                // parameter throws NumberFormatException.
                sdCardMenu.setRightTvInfo(getString(R.string.camerasetting_surplus) + FileUtils.formatSize(Long.parseLong(result.getParam()) * 1024L));
            }
        });
    }

    private void showDeviceInfo(AResDeviceInfo info)
    {
        // Copies camera type, machine id and firmware version from the reply into their rows.
        cameraVersionMenu.setRightTvInfo(info.getCamera_type());
        snNumberMenu.setRightTvInfo(info.getMachine_id());
        fwVersionMenu.setRightTvInfo(info.getFw_version());
    }

    private void loadSettingValues()
    {
        // Row text comes from the local cache, not from a fresh camera query, so it shows the last
        // values stored there.
        videoQualityMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.VIDEO_QUALITY));
        vfResolutionMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.DT_VF_RESOLUTION));
        videoResolutionMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.VIDEO_RESOLUTION));
        photoSizeMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.DT_PHOTO_SIZE));
        photoQualityMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.DT_PHOTO_QUALITY));
        // The comparison ignores case, so a cached "hdr_on" matches HDR_ON. The switch is set
        // before hdrChangeListener is attached below, so this initial state is not sent back to
        // the camera.
        hdrSwitch.setChecked(CameraApi.getInstance().getLocalSetting(EnumSetting.DT_HDR).equalsIgnoreCase(EnumHdr.HDR_ON.name()));
        exposureMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.DT_METERING));
        isoMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.DT_ISO));
        balanceMenu.setRightTvInfo(CameraApi.getInstance().getLocalSetting(EnumSetting.DT_WB));
        // All picker rows share one listener, which tells them apart by view id.
        videoQualityMenu.setOnClickListener(settingClickListener);
        vfResolutionMenu.setOnClickListener(settingClickListener);
        videoResolutionMenu.setOnClickListener(settingClickListener);
        photoSizeMenu.setOnClickListener(settingClickListener);
        photoQualityMenu.setOnClickListener(settingClickListener);
        exposureMenu.setOnClickListener(settingClickListener);
        isoMenu.setOnClickListener(settingClickListener);
        balanceMenu.setOnClickListener(settingClickListener);
        recoveryMenu.setOnClickListener(settingClickListener);
        hdrSwitch.setOnCheckedChangeListener(hdrChangeListener);
        // Rows that trigger an action or open a screen use the second listener, which keys on the
        // same ids.
        sdCardMenu.setOnClickListener(actionClickListener);
        powerOffMenu.setOnClickListener(actionClickListener);
        wifiSettingMenu.setOnClickListener(actionClickListener);
    }

    @Override
    protected void initViews()
    {
        // The singleton is taken first because loadSettingValues and the requests below rely on
        // it.
        ambaClient = CameraApi.getInstance();
        loadSettingValues();
        // Device info is requested asynchronously; only a successful reply fills the rows, and a
        // failure leaves them as they were.
        ambaClient.fetchDeviceInfo(new ResultHandler<AResDeviceInfo>()
        {
            @Override
            public void onSuccess(AResDeviceInfo info)
            {
                showDeviceInfo(info);
            }
        });
        refreshFreeSpace();
        // Created last; the listeners touch the dialog only when a row is clicked.
        dialog = new DTListDialog(getActivity());
    }
}
