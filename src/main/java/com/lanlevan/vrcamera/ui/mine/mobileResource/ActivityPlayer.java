/*
 * Titled screen whose initViews puts a new generated FragmentPlayer_ into mine_container,
 * replacing any fragment already there.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_mine)
public class ActivityPlayer extends ActivityBase {
    @Override
    protected void initViews() {
        setTitle(R.string.page_mine_native);
        getSupportFragmentManager().beginTransaction().replace(R.id.mine_container, new FragmentPlayer_()).commit();
    }
}
