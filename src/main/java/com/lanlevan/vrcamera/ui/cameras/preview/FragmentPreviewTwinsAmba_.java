package com.lanlevan.vrcamera.ui.cameras.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.CenterRadioButton;
import com.lanlevan.vrcamera.ui.widget.CircleImageView;
import com.lanlevan.vrcamera.ui.widget.LazyToggleButton;
import com.lanlevan.vrcamera.ui.widget.ViewTimer;
import com.lanlevan.vrcamera.ui.widget.rangebar.RangeBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final fragment that binds the fragment_preview views into the inherited fields and wires their
 * clicks. Create it through builder() so arguments are attached; a plain FragmentPreviewTwinsAmba
 * instance gets no binding.
 */
public final class FragmentPreviewTwinsAmba_
        extends FragmentPreviewTwinsAmba
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is handed back to c.a after super.onCreate, so whatever it held
        // before this call is put back. initInjections must stay between the two calls and before
        // super.onCreate.
        OnViewChangedNotifier previousPopulateContext = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousPopulateContext);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView instead of searching a stale
        // hierarchy. The binding in a(...) null-checks each view it wires for this reason.
        return (rootView == null)
                ? null
                : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins. fragment_preview is inflated only when the
        // superclass returns null, with attachToRoot false because the fragment manager adds the
        // view to the container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so lookups made during or after teardown return null
        // rather than views from the destroyed layout.
        rootView = null;
        super.onDestroyView();
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated, so the superclass's onViewCreated cannot rely on
        // these fields being taken from this view yet.
        injectionHelper.notifyViewChanged(this);
    }

    public static FragmentPreviewTwinsAmba_.Builder builder() {
        return new FragmentPreviewTwinsAmba_.Builder();
    }

    // Binds the views and their click listeners once the layout is available.
    @Override
    public void onViewChanged(HasViews aaCallback) {
        isoGroup = (RadioGroup) aaCallback.findViewById(R.id.menu_iso);
        menuDirectionGroup = (RadioGroup) aaCallback.findViewById(R.id.menu_direction);
        recordTimer = (ViewTimer) aaCallback.findViewById(R.id.view_timer);
        liveCloseToggle = (LazyToggleButton) aaCallback.findViewById(R.id.ltb_liveclose);
        menuModeVerticalGroup = (RadioGroup) aaCallback.findViewById(R.id.menu_mode_vertical);
        exposureRangeBar = (RangeBar) aaCallback.findViewById(R.id.rangeBar);
        menuLayout = (RelativeLayout) aaCallback.findViewById(R.id.rl_menu);
        batteryImage = (ImageView) aaCallback.findViewById(R.id.iv_battery);
        resolutionText = (TextView) aaCallback.findViewById(R.id.tv_resolution);
        isoToggle = (LazyToggleButton) aaCallback.findViewById(R.id.ltb_iso);
        loadingImage = (ImageView) aaCallback.findViewById(R.id.iv_loading);
        menuModeGroup = (RadioGroup) aaCallback.findViewById(R.id.menu_mode);
        glView = (DTPanoPlayerSurfaceView) aaCallback.findViewById(R.id.glView);
        whiteBalanceToggle = (LazyToggleButton) aaCallback.findViewById(R.id.ltb_wb);
        previewModeMenu = (RelativeLayout) aaCallback.findViewById(R.id.preview_mode_menu);
        rotateDegreeButton = (CenterRadioButton) aaCallback.findViewById(R.id.rb_rotate_degree);
        glViewLayout = (RelativeLayout) aaCallback.findViewById(R.id.rl_glView);
        modeSwitchImage = (ImageView) aaCallback.findViewById(R.id.iv_toMediaType);
        exposureToggle = (LazyToggleButton) aaCallback.findViewById(R.id.ltb_exposure);
        whiteBalanceGroup = (RadioGroup) aaCallback.findViewById(R.id.menu_wb);
        hdrToggle = (LazyToggleButton) aaCallback.findViewById(R.id.ltb_hdr);
        openPreviewButton = (Button) aaCallback.findViewById(R.id.bt_openPriview);
        toAlbumImage = (ImageView) aaCallback.findViewById(R.id.iv_toAlbum);
        modeToggle = (LazyToggleButton) aaCallback.findViewById(R.id.ltb_mode);
        takePhotoButton = (ImageView) aaCallback.findViewById(R.id.iv_takePhoto);
        directionMenu = (RelativeLayout) aaCallback.findViewById(R.id.direction_menu);
        albumThumb = (CircleImageView) aaCallback.findViewById(R.id.civ_toAlbum);
        loadingView = (LinearLayout) aaCallback.findViewById(R.id.loadingView);
        pushTextView = (TextView) aaCallback.findViewById(R.id.tv_push);
        // A listener is set only when its view exists in the inflated layout; a missing id leaves
        // the field null and skips it.
        if (openPreviewButton != null) {
            openPreviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsAmba_.this.onOpenPreviewClicked();
                }
            });
        }
        if (takePhotoButton != null) {
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsAmba_.this.onTakePhotoClicked();
                }
            });
        }
        // Tapping the panorama surface runs onSettingClicked, not a playback action.
        if (glView != null) {
            glView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsAmba_.this.onSettingClicked();
                }
            });
        }
        if (albumThumb != null) {
            albumThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsAmba_.this.onAlbumClicked();
                }
            });
        }
        if (modeSwitchImage != null) {
            modeSwitchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsAmba_.this.onCaptureButtonClicked();
                }
            });
        }
        if (pushTextView != null) {
            pushTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping pushTextView runs openRtmpPush.
                    FragmentPreviewTwinsAmba_.this.openRtmpPush();
                }
            });
        }
        // afterViews runs last, so it sees every field above already assigned and every listener
        // already set.
        afterViews();
    }

    public static class Builder
            extends FragmentBuilder<FragmentPreviewTwinsAmba_.Builder, FragmentPreviewTwinsAmba> {

        /**
         * Declared to return the base type, but the instance is the binding subclass. Setting
         * arguments must happen before the fragment is added to a manager.
         */
        public FragmentPreviewTwinsAmba build() {
            FragmentPreviewTwinsAmba_ fragment_ = new FragmentPreviewTwinsAmba_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
