package com.lanlevan.vrcamera.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.connect.ActivityConnectManagerV2_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.login.ActivityLogin_;
import com.lanlevan.vrcamera.ui.mine.captured.ActivityMine_;
import com.lanlevan.vrcamera.ui.mine.mobileResource.ActivityPlayer_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NavigationTilesTest {

    private String opened(FragmentActivity host, int tile) {
        host.findViewById(tile).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theTilesOpenTheirScreens() throws Exception {
        // NetControl keeps the system services of the application it first saw
        Field instance = NetControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentNavigation_.builder().build()).commitNow();

        // not on a camera's Wi-Fi: the camera tile goes to the connect screen
        assertEquals(ActivityConnectManagerV2_.class.getName(), opened(host, R.id.iv_camera));
        assertEquals(ActivityMine_.class.getName(), opened(host, R.id.iv_mine));
        assertEquals(ActivityPlayer_.class.getName(), opened(host, R.id.iv_local));
        // signed out: the cloud tile asks to sign in first
        host.findViewById(R.id.iv_cloud).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(ActivityLogin_.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
