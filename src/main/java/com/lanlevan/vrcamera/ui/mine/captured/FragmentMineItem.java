/*
 * Shows one category of captured files, chosen by the MODE argument, in a sticky-header grid, and
 * lets the user open, select, delete or upload them. A tap opens a player, but while the action
 * mode is showing it toggles the item's selection instead. A long press checks the item and starts
 * the action mode. The selection lives in each CapturedFileItem's flag, is counted by scanning the
 * adapter, and is cleared when the action mode is cancelled or destroyed. Long-press selection
 * only starts after bindActionMode has run, and the delete and cancel paths use the indicator that
 * bindActionMode stores.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.MediaFiles;
import com.lanlevan.vrcamera.libs.ViewFinder;
import com.lanlevan.vrcamera.ui.FragmentBase;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.fetch.upload.DTUploadManager;
import com.lanlevan.vrcamera.ui.login.ActivityLogin_;
import com.lanlevan.vrcamera.ui.widget.Indicator.ViewPagerIndicator;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.PullToRefushStickGridHeaderView;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTaskDialog;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;
import com.lanlevan.vrcamera.ui.widget.menu.ActionMode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_album_refresh)
public class FragmentMineItem extends FragmentBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.ActionModeListener {

    @ViewById(R.id.refresh_asset_grid)
    PullToRefushStickGridHeaderView gridView;

    private CapturedGridAdapter adapter;
    private ActionMode actionMode;
    private DTUploadManager uploadManager;
    /**
     * Category read from the MODE argument: 1 loads photos, 2 videos and 3 upload files. Any other
     * value leaves the grid empty.
     */
    private int mode;
    private DBFileListHelper fileHelper;
    private DTTipDialog tipDialog;
    private DBFileListHelper listHelper;
    ViewPagerIndicator indicator;

    @Override
    public void initViews() {
        uploadManager = DTUploadManager.getInstance();
        // Bundle.getInt returns 0 when MODE is absent, which leads to an empty grid.
        mode = getArguments().getInt("MODE");
        listHelper = AppHelper.getInstance().getFileListHelper();
        fileHelper = AppHelper.getInstance().getFileListHelper();
        gridView.setScrollingWhileRefreshingEnabled(true);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        // Pull-to-refresh is turned off, so the list only changes when loadItems is called again.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadItems();
    }

    public void bindActionMode(ViewPagerIndicator indicator,View actionBar) {
        this.indicator = indicator;
        this.actionMode = new ActionMode(indicator,actionBar);
        this.actionMode.setActionModeListener(this);
    }

    /**
     * Builds fresh, unchecked items on each call and installs a new adapter, so any earlier
     * selection is dropped.
     */
    public void loadItems() {
        List<CapturedFileItem> items = new ArrayList<>();
        List<DBFileListHelper.DataFileList> files = new ArrayList<>();
        switch (mode){
            case 1:
                files = listHelper.getPhotoFiles();
                break;
            case 2:
                files = listHelper.getVideoFiles();
                break;
            case 3:
                files = listHelper.getUploadFiles();
                break;
        }
        for (DBFileListHelper.DataFileList file : files) {
            items.add(new CapturedFileItem(file, false));
        }
        // When the fragment is not attached to an activity, the grid keeps its previous adapter.
        if(getActivity() != null) {
            adapter = new CapturedGridAdapter(getActivity(), items);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode, the cell's icon is set to the negation of the current flag before
        // toggling, so the view and the flag agree. The count is then recomputed by a full scan.
        if (actionMode != null && actionMode.isShowing()) {
            CapturedFileItem item = adapter.getItem(position);
            setCheckVisible(view, !item.isChecked());
            item.toggle();
            actionMode.updateSelectCount(getCheckedCount());
        }
        else {
            CapturedFileItem item = adapter.getItem(position);
            String name = item.getData().getFile().getName();
            // The file name chooses the player, and the record, source 1 and the device go along
            // as extras. A name that is neither video nor image only shows an error toast.
            if (MediaFiles.isVideoPath(name)) {
                ActivityVideoPlayer_.intent(getActivity()).extra("data", item.getData()).extra("source", 1).extra("camera",item.getData().getDevice()).start();
            } else if (MediaFiles.isImagePath(name)) {
                ActivityPanoPlayer_.intent(getActivity()).extra("data", item.getData()).extra("source", 1).extra("camera",item.getData().getDevice()).start();
            }else{
                Toast.makeText(getContext(),R.string.error_file_type,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Changes only the cell's view. The item's flag has to be updated separately to stay in step.
     */
    public void setCheckVisible(View view, boolean visible) {
        if (view != null) {
            ViewFinder.findView(view, R.id.iv_check).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection only starts when the action mode is bound and not already showing. Returning
        // true consumes the long press either way, so no click follows it.
        if (actionMode != null && !actionMode.isShowing()) {
            setCheckVisible(view, true);
            adapter.getItem(position).setChecked(true);
            actionMode.updateSelectCount(getCheckedCount());
            actionMode.startActionMode(ActionMode.Mode.UPLOAD);
        }
        return true;
    }

    @Override
    public void onCheckAll() {
        setAllChecked(true);
        // Everything is now checked, so the adapter size is the count and no scan is needed.
        actionMode.updateSelectCount(adapter.getCount());
    }

    /**
     * Inverts the current selection and reports the new count.
     */
    @Override
    public void onInverse() {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).toggle();
        }
        // toggle does not touch any views, so the grid is rebound to draw the check icons from the
        // new flags.
        adapter.notifyDataSetChanged();
        actionMode.updateSelectCount(getCheckedCount());
    }

    @Override
    public void onActionLeftClicked() {
        tipDialog = new DTTipDialog(getActivity());
        tipDialog.setTitle(R.string.tip);
        tipDialog.updataMessage(R.string.delete_tip);
        tipDialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();

                // The loop walks backwards so that removing an item does not shift the positions
                // still to be visited. With items 0 to 4 and items 1 and 3 checked, it removes 3,
                // then 1, and leaves 0 alone. A forward loop would skip the item after each
                // removal.
                for (int i = adapter.getCount() - 1; i > -1; i--) {
                    CapturedFileItem item = adapter.getItem(i);

                    if (item.isChecked()) {
                        adapter.remove(item);
                        // Deletes the database row first, then the pano file and the local
                        // original. The camera is found from the record's device type.
                        fileHelper.deleteById(item.getData().getId());

                        ICamera camera = CameraFinder.findCameraByType(item.getData().getDevice());
                        CameraFileMapper.deleteFile(item.getData().getPanoPath());
                        CameraFileMapper.deleteFile(CameraFileMapper.getLocalFile(camera,item.getData().getFile().getName()).getAbsolutePath());
                    }
                }

                // After deletion, the indicator is hidden when no files remain in any category,
                // and a broadcast asks listeners to refresh the mine screen.
                int count = fileHelper.getAllFiles().size();
                indicator.setVisibility(count == 0?View.GONE:View.VISIBLE);
                getContext().sendBroadcast(new Intent(getString(R.string.BROAD_ACTION_MINE_REFRESH)));

                FragmentMineItem.this.exitActionMode();
            }
        });

        tipDialog.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                FragmentMineItem.this.exitActionMode();
            }
        });

        tipDialog.show();
    }

    /**
     * Only resets the shown count and hides the bar. Item flags are cleared in onCancel or
     * onDestroyActionMode.
     */
    void exitActionMode() {
        actionMode.updateSelectCount(0);
        actionMode.hide();
    }

    /**
     * Upload passes three gates in order. First, if selectCameraBySsid accepts the current Wi-Fi
     * SSID, the user is offered Wi-Fi settings and nothing is uploaded. Second, without a
     * logged-in user, a login prompt is shown instead. Third, the checked items are collected and
     * confirmed in a task dialog.
     */
    @Override
    public void onActionRightClicked() {
        //判断Wifi
        if(NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())){
            final DTTipDialog dialog = new DTTipDialog(getContext());
            dialog.setTitle(R.string.tip);
            dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, 1000);
                }
            });
            dialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        //判断用户是否已登陆
        if(SessionManager.getUserInfo() == null){
            final DTTipDialog dialog = new DTTipDialog(getActivity());
            dialog.setTitle(R.string.tip);
            dialog.updataMessage(R.string.mine_nologin);
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(getActivity(),ActivityLogin_.class));
                }
            });
            dialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        // Checked items are gathered first, so selectedCount covers everything the user picked.
        final List<CapturedFileItem> selected = new ArrayList<CapturedFileItem>();

        final int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            CapturedFileItem item = adapter.getItem(i);
            if (item.isChecked()) {
                selected.add(item);
            }
        }

        // selectedCount includes items that already have a task. repeatCount counts those items, and
        // both go to the dialog.
        int selectedCount = selected.size();
        int repeatCount = 0;

        // Items that already have an upload task are left out of the new upload
        for (CapturedFileItem item: selected){
            // Unchecking an item here is what keeps it out of the list the dialog button builds.
            // For example, 5 selected with 2 already queued gives selectedCount 5 and repeatCount
            // 2, and hands 3 files to the upload manager. Those 2 items stay unchecked even if the
            // dialog is closed without uploading.
            if(uploadManager.hasTask(item.getData())){
                ++repeatCount;
                item.setChecked(false);
            }
        }

        final DTTaskDialog taskDialog = new DTTaskDialog(getActivity());
        taskDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are read again at click time rather than when the dialog opened.
                List<DBFileListHelper.DataFileList> files = new ArrayList<DBFileListHelper.DataFileList>();
                for (CapturedFileItem item : selected){
                    if(item.isChecked()){
                        files.add(item.getData());
                    }
                }
                uploadManager.handleFileList(files);
                taskDialog.dismiss();
                actionMode.hide();
            }

        });

        taskDialog.upDataText(selectedCount, repeatCount, DTTaskDialog.TYPE_TASK.CLOUD);
        taskDialog.show();
    }

    @Override
    public void onCancel() {
        ((CheckBox) ViewFinder.findView(getActivity(), R.id.tb_check)).setChecked(false);
        indicator.setSwip(true);
        actionMode.hide();
        setAllChecked(false);
    }

    @Override
    protected boolean onBackPressed() {
        boolean res = false;

        if (actionMode != null && actionMode.isShowing()) {
            onCancel();
            res = true;
        } else res = super.onBackPressed();

        return res;
    }

    @Override
    public void onPrepareActionMode() {
        indicator.setSwip(false);
    }

    @Override
    public void onDestroyActionMode() {
        indicator.setSwip(true);
        setAllChecked(false);
    }

    /**
     * Scans every adapter item each time, so the cost grows with the list size.
     */
    private int getCheckedCount() {
        int result = 0;
        int count = adapter.getCount();

        for (int i = 0; i < count; ++i) {
            CapturedFileItem item = adapter.getItem(i);

            if (item.isChecked()) {
                ++result;
            }
        }

        return result;
    }

    /**
     * Only visible children that are RelativeLayout get their icon set directly. After every flag
     * is set, notifyDataSetChanged rebinds all cells from the flags.
     */
    private void setAllChecked(boolean check) {
        int count = gridView.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = gridView.getChildAt(i);

            if(child instanceof RelativeLayout) {
                setCheckVisible(child, check);
            }
        }

        count = adapter.getCount();

        for (int i = 0; i < count; ++i) {
            CapturedFileItem item = adapter.getItem(i);
            item.setChecked(check);
        }

        adapter.notifyDataSetChanged();
    }

}
