/*
 * Builds three FragmentMineItem pages with MODE 1, 2 and 3, keeps them in pages, and shows them in
 * a DTViewPager whose indicator titles follow the same order. refresh toggles the empty view based
 * on the whole file list and reloads each page that has a view. It runs at setup and on the
 * mine-refresh broadcast, whose receiver is unregistered on destroy. Other actions open the upload
 * task screen and the Wi-Fi settings.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.libs.WifiUtils;
import com.lanlevan.vrcamera.ui.FragmentBase;
import com.lanlevan.vrcamera.ui.fetch.ActivityUpload_;
import com.lanlevan.vrcamera.ui.widget.Indicator.ViewPagerIndicator;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTFragmentPagerAdapter;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * My files: three pages (photos, videos, uploaded files) of the files imported to the phone, each
 * a FragmentMineItem sharing the indicator and the bottom anchor for its selection bars. The
 * pages reload on the mine-refresh broadcast; with no file at all, the no-content view shows.
 */
@EFragment(R.layout.fragment_me)
public class FragmentMine extends FragmentBase {

    View anchorDownView;
    DTViewPager viewPager;
    TextView uploadTaskView;
    ViewPagerIndicator indicator;
    LinearLayout noContentLayout;

    /**
     * The same instances the pager shows, kept so refresh can reach them directly.
     */
    private final List<FragmentMineItem> pages = new ArrayList<>();

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void initViews() {
        List<Fragment> fragments = new ArrayList<>();
        for (int mode = 1; mode <= 3; mode++) {
            FragmentMineItem page = FragmentMineItem_.builder().arg("MODE", mode).build();
            page.bindActionMode(indicator, anchorDownView);
            pages.add(page);
            fragments.add(page);
        }
        // A limit equal to the page count keeps all three pages alive, so refresh reaches every
        // page's view rather than skipping pages scrolled away.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new DTFragmentPagerAdapter(getChildFragmentManager(), fragments));
        // Titles are given in the order the pages were built, so photo, video and uploaded sit
        // over modes 1, 2 and 3.
        indicator.setViewPager(viewPager, R.string.photo, R.string.video, R.string.uploaded);
        registerBroadcast(refreshReceiver, new IntentFilter(getString(R.string.BROAD_ACTION_MINE_REFRESH)));
        refresh();
    }

    void refresh() {
        // Emptiness is judged over all files, not per page, so a single page can be empty while
        // the indicator still shows.
        boolean empty = AppHelper.getInstance().getFileListHelper().getAllFiles().isEmpty();
        noContentLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        indicator.setVisibility(empty ? View.GONE : View.VISIBLE);
        for (FragmentMineItem page : pages) {
            // A page whose view is not made yet is skipped.
            if (page.getView() != null) {
                page.loadItems();
            }
        }
    }

    void openUploadTasks() {
        ActivityUpload_.intentBuilder(getActivity()).start();
    }

    /**
     * The camera's Wi-Fi is chosen in the system settings; the host connects when they return.
     */
    void connectCamera() {
        WifiUtils.openWifiSettings(getActivity(), 1000);
    }

    @Override
    public void onDestroy() {
        // Skipped when there is no host activity; runs before super.onDestroy.
        if (hostActivity != null) {
            hostActivity.unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }
}
