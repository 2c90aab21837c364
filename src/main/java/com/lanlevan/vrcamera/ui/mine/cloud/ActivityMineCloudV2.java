/*
 * Draws CloudManager's cached cloud lists in a pull-to-refresh sticky-header grid, and the radio
 * group switches between them. All loading goes through the CloudManager singleton, which answers
 * through CloudListener. Each success or change builds a fresh adapter from the list for the
 * current mode. The listener and the refresh receiver registered in initViews are removed in
 * onDestroy.
 */
package com.lanlevan.vrcamera.ui.mine.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper;
import com.lanlevan.vrcamera.application.network.NetUserCloud.DataCloudPanoInfo;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityPanoPlayer_;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer;
import com.lanlevan.vrcamera.ui.browser.ActivityVideoPlayer_;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.PullToRefushStickGridHeaderView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The signed-in user's cloud album, grouped by upload day: all items, those synced to the phone or
 * those still pending (CloudModes). It loads the first page on opening and on a pull, the next
 * page when the last item comes into view, and again after the players delete an item (the
 * mine-refresh broadcast). A tap plays the item in the player for its type.
 */
@EActivity(R.layout.activity_mine_cloud)
public class ActivityMineCloudV2 extends ActivityBase implements CloudManager.CloudListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.cloud_grid)
    PullToRefushStickGridHeaderView gridView;
    @ViewById(R.id.rg_cloud_mode)
    RadioGroup modeGroup;

    /**
     * One of CloudModes' MODE_ALL, MODE_LOCAL or MODE_PENDING; it chooses which of the manager's
     * lists showItems reads.
     */
    private int mode;
    /**
     * Replaced on every showItems; onItemClick reads items from whichever adapter is current.
     */
    private CloudGridAdapter adapter;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CloudManager.getInstance().reload();
        }
    };

    @Override
    protected void initViews() {
        setTitle(R.string.page_mine_cloud);
        // Without the extra, the screen opens on all items.
        mode = getIntent().getIntExtra(CloudModes.EXTRA_MODE, CloudModes.MODE_ALL);
        // Pull from the top only; later pages come from the last-item listener rather than a pull
        // from the end.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyGridHeadersGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
                CloudManager.getInstance().reload();
            }
        });
        gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Asks CloudManager for the next page; the result comes back through onLoadSuccess
                // or onLoadFailure.
                CloudManager.getInstance().fetchCloudPage();
            }
        });
        gridView.setOnItemClickListener(this);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the local and pending buttons falls back to all.
                mode = checkedId == R.id.rb_cloud_local ? CloudModes.MODE_LOCAL
                        : checkedId == R.id.rb_cloud_pending ? CloudModes.MODE_PENDING : CloudModes.MODE_ALL;
                // Switching only re-reads the manager's lists; no request is made.
                showItems();
            }
        });
        // Added before the first reload so that load's callback is not missed.
        CloudManager.getInstance().addListener(this);
        registerReceiver(refreshReceiver, new IntentFilter(getString(R.string.BROAD_ACTION_MINE_REFRESH)));
        CloudManager.getInstance().reload();
    }

    private void showItems() {
        CloudManager manager = CloudManager.getInstance();
        List<DBCloudHelper.ItemCloud> items = mode == CloudModes.MODE_LOCAL ? manager.getLocalItems()
                : mode == CloudModes.MODE_PENDING ? manager.getPendingItems() : manager.getCloudItems();
        adapter = new CloudGridAdapter(this, items);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DBCloudHelper.ItemCloud item = adapter.getItem(position);
        // The player gets the full pano info looked up by the item's id, not the grid item.
        DataCloudPanoInfo info = CloudManager.getInstance().getPanoInfo(item.getId());
        // Type 6 opens the video player with the cloud source; every other type opens the pano
        // player.
        if (item.getType() == 6) {
            ActivityVideoPlayer_.intent(this).extra("data", info).extra("source", ActivityVideoPlayer.SOURCE_CLOUD).start();
        } else {
            ActivityPanoPlayer_.intent(this).extra("data", info).extra("source", ActivityPanoPlayer.SOURCE_MINE_CLOUD).start();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess() {
        // Ends the pull indicator whether the load came from a pull or from a page request.
        gridView.onRefreshComplete();
        showItems();
    }

    @Override
    public void onLoadFailure() {
        // The grid keeps its last items; only the indicator stops and a toast shows.
        gridView.onRefreshComplete();
        showToast(R.string.net_error);
    }

    @Override
    public void onPanoChanged(long id) {
        gridView.onRefreshComplete();
        showItems();
    }

    @Override
    protected void onDestroy() {
        // CloudManager is a singleton; without this it would keep calling into the destroyed
        // activity.
        CloudManager.getInstance().removeListener(this);
        // Pairs with the registerReceiver in initViews.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
