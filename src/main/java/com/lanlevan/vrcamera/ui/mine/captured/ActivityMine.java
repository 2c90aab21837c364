/*
 * Puts a new FragmentMine_ in the mine container, replacing whatever fragment the container
 * already holds, each time the base activity runs initViews.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;

/**
 * My files on a screen of their own.
 */
@EActivity(R.layout.activity_mine)
public class ActivityMine extends ActivityBase {
    @Override
    protected void initViews() {
        getSupportFragmentManager().beginTransaction().replace(R.id.mine_container, new FragmentMine_()).commit();
    }
}
