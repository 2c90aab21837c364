package com.lanlevan.vrcamera.ui.scanner;

import com.lanlevan.vrcamera.ui.ActivityBase;

/**
 * The scanner screen the settings' gesture 2 opens. Its only caller starts it by class and the
 * tree says nothing of what it scans, so it is just that screen, with nothing in it.
 */
public class ActivityScanner_ extends ActivityBase {
}
