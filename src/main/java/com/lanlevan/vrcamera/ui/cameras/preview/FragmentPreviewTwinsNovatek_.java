/*
 * Adds the AndroidAnnotations view binding to FragmentPreviewTwinsNovatek. onCreate registers the
 * fragment on its private notifier, and onCreateView records the root view. onViewCreated fires
 * the notifier, so onViewChanged binds the fields by id and attaches click handlers before calling
 * afterViews. It binds the Amba variant's fields except pushTextView and wires no push handler.
 * Builder produces instances that carry an argument Bundle.
 */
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

public final class FragmentPreviewTwinsNovatek_
        extends FragmentPreviewTwinsNovatek
        implements HasViews, OnViewChangedListener {

    /**
     * The view tree that findViewById searches; it is non-null only between onCreateView and
     * onDestroyView.
     */
    private View rootView;
    /**
     * Holds only this fragment as a listener and is fired once per view creation from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned value is passed back to replaceNotifier once super.onCreate finishes,
        // putting back whatever was held before. Keep init_ ahead of super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is the current notifier so the registration lands
        // on it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no view exists, before onCreateView or after onDestroyView; the
        // null checks in onViewChanged depend on this.
        return (rootView == null)
                ? null
                : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's view when it returns one; only a null result triggers the inflate
        // below.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to
            // container.
            rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulled before super.onDestroyView so lookups during teardown return null instead of
        // searching the old tree.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this fragment to the current notifier, which onCreate has swapped to
        // onViewChangedNotifier_ at this point.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, when rootView is set, so onViewChanged resolves ids
        // against the fresh hierarchy; a re-created view rebinds every field.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentPreviewTwinsNovatek_.Builder builder() {
        return new FragmentPreviewTwinsNovatek_.Builder();
    }

    // Binds the views and their click listeners once the layout is available.
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups use this fragment's findViewById: a missing id leaves the field null, and a view
        // of the wrong type throws ClassCastException at the cast.
        modeSwitchImage = (ImageView) hasViews.findViewById(R.id.iv_toMediaType);
        loadingView = (LinearLayout) hasViews.findViewById(R.id.loadingView);
        liveCloseToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_liveclose);
        openPreviewButton = (Button) hasViews.findViewById(R.id.bt_openPriview);
        glViewLayout = (RelativeLayout) hasViews.findViewById(R.id.rl_glView);
        menuDirectionGroup = (RadioGroup) hasViews.findViewById(R.id.menu_direction);
        modeToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_mode);
        exposureToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_exposure);
        rotateDegreeButton = (CenterRadioButton) hasViews.findViewById(R.id.rb_rotate_degree);
        takePhotoButton = (ImageView) hasViews.findViewById(R.id.iv_takePhoto);
        exposureRangeBar = (RangeBar) hasViews.findViewById(R.id.rangeBar);
        recordTimer = (ViewTimer) hasViews.findViewById(R.id.view_timer);
        hdrToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_hdr);
        albumThumb = (CircleImageView) hasViews.findViewById(R.id.civ_toAlbum);
        directionMenu = (RelativeLayout) hasViews.findViewById(R.id.direction_menu);
        menuModeVerticalGroup = (RadioGroup) hasViews.findViewById(R.id.menu_mode_vertical);
        previewModeMenu = (RelativeLayout) hasViews.findViewById(R.id.preview_mode_menu);
        whiteBalanceGroup = (RadioGroup) hasViews.findViewById(R.id.menu_wb);
        menuLayout = (RelativeLayout) hasViews.findViewById(R.id.rl_menu);
        batteryImage = (ImageView) hasViews.findViewById(R.id.iv_battery);
        loadingImage = (ImageView) hasViews.findViewById(R.id.iv_loading);
        glView = (DTPanoPlayerSurfaceView) hasViews.findViewById(R.id.glView);
        toAlbumImage = (ImageView) hasViews.findViewById(R.id.iv_toAlbum);
        isoToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_iso);
        menuModeGroup = (RadioGroup) hasViews.findViewById(R.id.menu_mode);
        isoGroup = (RadioGroup) hasViews.findViewById(R.id.menu_iso);
        resolutionText = (TextView) hasViews.findViewById(R.id.tv_resolution);
        whiteBalanceToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_wb);
        // Each listener is attached only if its view was found, so one missing id does not stop
        // the others from being wired.
        if (openPreviewButton != null) {
            openPreviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsNovatek_.this.onOpenPreviewClicked();
                }
            });
        }
        if (albumThumb != null) {
            albumThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsNovatek_.this.onAlbumClicked();
                }
            });
        }
        if (takePhotoButton != null) {
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsNovatek_.this.onTakePhotoClicked();
                }
            });
        }
        if (modeSwitchImage != null) {
            modeSwitchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsNovatek_.this.onCaptureButtonClicked();
                }
            });
        }
        if (glView != null) {
            // Tapping the panorama surface anywhere calls onSettingClicked.
            glView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentPreviewTwinsNovatek_.this.onSettingClicked();
                }
            });
        }
        // Called once every field is bound and every listener set, so afterViews can use the
        // fields; any with absent ids are null.
        afterViews();
    }

    /**
     * Stores arguments in the args Bundle from FragmentBuilder; build returns the subclass typed
     * as the base, so this binding runs on the result.
     */
    public static class Builder
            extends FragmentBuilder<FragmentPreviewTwinsNovatek_.Builder, FragmentPreviewTwinsNovatek> {

        public FragmentPreviewTwinsNovatek build() {
            FragmentPreviewTwinsNovatek_ fragment_ = new FragmentPreviewTwinsNovatek_();
            // Arguments are set on the new instance before it is returned and added to any
            // manager.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
