/*
 * Sets the language screen's layout, binds its list and then runs initBaseViews and afterViews, in
 * that order.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ScreenIntentBuilder;

/**
 * Generated subclass of ActivitySettingLanguage: sets the layout, binds the views and starts the base setup.
 */
public final class ActivitySettingLanguage_ extends ActivitySettingLanguage {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);
        languageList = (ListView) findViewById(R.id.language_list);
        initBaseViews();
        afterViews();
    }

    /**
     * The builder targets this subclass, so a screen opened through it gets the layout and list
     * binding done in onCreate above.
     */
    public static ScreenIntentBuilder newIntentBuilder(Context context) {
        return new ScreenIntentBuilder(context, ActivitySettingLanguage_.class);
    }
}
