/*
 * Opens the find fragment in a bare FragmentActivity against the cloud server and checks its
 * channel list. The first test seeds two items, then checks their order and the video marker after
 * forcing a layout. The second starts with no active network, expects the retry bar, then restores
 * the network and taps retry to load the list. commitNow adds the fragment at once, so its views
 * exist before the assertions look them up.
 */
package com.lanlevan.vrcamera.ui.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class FindPageTest {
    @Rule
    public Cloud cloud = new Cloud();

    @Test
    public void theFindPageListsTheChannels() throws Exception {
        CloudServer.Account account = cloud.server.addAccount("13800000000", "secret");
        cloud.server.addItem(account, "Lake", 3);
        // Giving Street 5 views is what puts it ahead of Lake.
        cloud.server.addItem(account, "Street", 6).views = 5;
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentFind_.builder().build()).commitNow();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Items arrive asynchronously, so the test waits for both before laying out.
        await(() -> list.getAdapter().getItemCount() == 2);
        // A 1080 by 1920 measure and layout makes RecyclerView create the child rows read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // most viewed first: the default order is "recommend"
        assertEquals("Street", ((TextView) list.getChildAt(0).findViewById(R.id.find_image_name)).getText());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.find_gridview_isvideo).getVisibility());
        assertEquals("Lake", ((TextView) list.getChildAt(1).findViewById(R.id.find_image_name)).getText());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.find_gridview_isvideo).getVisibility());
    }

    @Test
    public void offlineThePageOffersToTryAgain() throws Exception {
        cloud.server.addItem(cloud.server.addAccount("13800000000", "secret"), "Lake", 3);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the page sees being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentFind_.builder().build()).commitNow();
        // The retry bar is visible right after the commit, with no waiting.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_refush).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.iv_refush).performClick();
        // The tap hides the bar at once; the single item then loads asynchronously.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_refush).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
    }
}
