package com.player.panoplayer.hotpot.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.player.panoplayer.GLPlayerView;
import com.player.panoplayer.PanoPlayer;
import com.player.vr.model.Hotspot;

/**
 * Stand-in for the pano engine's hotspot view base: a layout for one scene hotspot, which the
 * engine places over the panorama and tells of gaze progress, clicks and state changes.
 */
public abstract class AbsHotspotView extends RelativeLayout {

    public enum UIState {
        Stop, Pause, Start, Resume
    }

    /** Told when a click asks the hotspot's target to start or stop. */
    public interface EventType {
        void eventTargChange(UIState state);
    }

    public Hotspot hotspot;
    public String basePath;
    public int sw;
    public int sh;
    public float yoffset;
    public UIState state = UIState.Stop;
    public EventType eventType;
    protected PanoPlayer mpanoplayer;
    protected Context mcontext;

    public AbsHotspotView(PanoPlayer panoplayer, Hotspot hotspot, String baseUrl) {
        super(panoplayer.getContext());
        this.mpanoplayer = panoplayer;
        this.mcontext = panoplayer.getContext();
        this.hotspot = hotspot;
        this.basePath = baseUrl;
        initHotData();
    }

    protected void initHotData() {
    }

    public void clickHotView() {
    }

    public abstract void SetMaskProcess(int progress);

    public abstract void onStateChange(UIState state);

    public void HotRender(GLPlayerView.ViewModeType viewModeType) {
    }

    public void release() {
    }
}
