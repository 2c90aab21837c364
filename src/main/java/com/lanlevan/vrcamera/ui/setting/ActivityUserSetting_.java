/*
 * Sets the user screen's layout, binds the nickname view, wires the sign-out button and then runs
 * initBaseViews and afterViews.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ScreenIntentBuilder;

/**
 * Generated subclass of ActivityUserSetting: sets the layout, binds the views and starts the base setup.
 */
public final class ActivityUserSetting_ extends ActivityUserSetting {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        nicknameText = (TextView) findViewById(R.id.user_nickname);
        // This listener is what makes a tap on user_logout call onLogoutClick.
        findViewById(R.id.user_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoutClick();
            }
        });
        initBaseViews();
        afterViews();
    }

    /**
     * Opening the screen through this builder starts this subclass, so the layout and button
     * wiring above take effect.
     */
    public static ScreenIntentBuilder newIntentBuilder(Context context) {
        return new ScreenIntentBuilder(context, ActivityUserSetting_.class);
    }
}
