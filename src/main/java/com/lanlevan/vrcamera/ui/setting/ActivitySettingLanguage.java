/*
 * Shows the language choices as a single-choice list and ticks the one in use. On a tap it stores
 * the matching Locale, applies it and closes the screen.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.LanguageManager;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

/**
 * The languages LanguageManager offers: follow the system, simplified Chinese, traditional Chinese
 * and English. Choosing one saves it and applies it, which broadcasts the refresh that relabels
 * the open screens.
 */
@EActivity(R.layout.activity_setting_language)
public class ActivitySettingLanguage extends ActivityBase {
    /** Null follows the system. */
    private static final Locale[] LOCALES = {null, Locale.CHINA, Locale.TAIWAN, Locale.ENGLISH};
    /**
     * LABELS and LOCALES are parallel: row i shows LABELS[i] and picks LOCALES[i], so both arrays
     * must keep the same length and order.
     */
    private static final int[] LABELS = {R.string.language_followSys, R.string.language_zh_rcn,
            R.string.language_zh_tw, R.string.language_en};

    @ViewById(R.id.language_list)
    ListView languageList;

    @Override
    protected void initViews() {
        setTitle(R.string.setting_language);
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getString(LABELS[i]);
        }
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < labels.length; i++) {
            // The current choice is found by comparing the shown text with
            // LanguageManager.getLanguageLabel(), so a row is ticked only when that returns the
            // same string as one of these labels; with no match, no row is ticked.
            if (labels[i].equals(LanguageManager.getLanguageLabel())) {
                languageList.setItemChecked(i, true);
            }
        }
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is saved before applyLanguage runs, and position 0 saves null, which
                // follows the system.
                LanguageManager.saveLocale(LOCALES[position]);
                LanguageManager.applyLanguage();
                finish();
            }
        });
    }
}
