/*
 * Adds the AndroidAnnotations lifecycle hooks that bind the views and click handlers of
 * FragmentPreviewTwinsAmba. In onCreate the fragment registers itself on its own
 * OnViewChangedNotifier, and onCreateView keeps the root view in rootView. onViewCreated then
 * fires the notifier, which calls onViewChanged with this fragment as the view source.
 * onViewChanged looks each field up through the overridden findViewById, attaches click listeners
 * to the views that were found, and then runs afterViews. onDestroyView clears rootView so later
 * lookups return null, and Builder creates instances that carry their argument Bundle.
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

public final class FragmentPreviewTwinsAmba_
        extends FragmentPreviewTwinsAmba
        implements HasViews, OnViewChangedListener {

    /**
     * Root of the current view hierarchy and the only tree findViewById searches; set in
     * onCreateView and cleared in onDestroyView.
     */
    private View rootView;
    /**
     * Per-instance notifier that gets this fragment as its listener during onCreate and is fired
     * from onViewCreated each time a view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is handed back to replaceNotifier after super.onCreate, so
        // whatever it held before this call is put back. init_ must stay between the two
        // calls and before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers this fragment on whichever notifier is current, which is the one swapped in on
        // the line above; moving it after the restore would register it elsewhere.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView instead of searching a stale
        // hierarchy. The binding in onViewChanged null-checks each view it wires for this reason.
        return (rootView == null)
                ? null
                : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent is kept; only a null result falls through to inflating
        // fragment_preview.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so any lookup made during teardown already sees null
        // rather than the old hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, with rootView already set, so every lookup in
        // onViewChanged resolves against the new hierarchy; each view re-creation fires it again
        // and rebinds every field.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentPreviewTwinsAmba_.Builder builder() {
        return new FragmentPreviewTwinsAmba_.Builder();
    }

    // Binds the views and their click listeners once the layout is available.
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through this fragment's findViewById; an id absent from the layout
        // leaves the field null, and a view of another type makes the cast throw
        // ClassCastException.
        isoGroup = (RadioGroup) hasViews.findViewById(R.id.menu_iso);
        menuDirectionGroup = (RadioGroup) hasViews.findViewById(R.id.menu_direction);
        recordTimer = (ViewTimer) hasViews.findViewById(R.id.view_timer);
        liveCloseToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_liveclose);
        menuModeVerticalGroup = (RadioGroup) hasViews.findViewById(R.id.menu_mode_vertical);
        exposureRangeBar = (RangeBar) hasViews.findViewById(R.id.rangeBar);
        menuLayout = (RelativeLayout) hasViews.findViewById(R.id.rl_menu);
        batteryImage = (ImageView) hasViews.findViewById(R.id.iv_battery);
        resolutionText = (TextView) hasViews.findViewById(R.id.tv_resolution);
        isoToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_iso);
        loadingImage = (ImageView) hasViews.findViewById(R.id.iv_loading);
        menuModeGroup = (RadioGroup) hasViews.findViewById(R.id.menu_mode);
        glView = (DTPanoPlayerSurfaceView) hasViews.findViewById(R.id.glView);
        whiteBalanceToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_wb);
        previewModeMenu = (RelativeLayout) hasViews.findViewById(R.id.preview_mode_menu);
        rotateDegreeButton = (CenterRadioButton) hasViews.findViewById(R.id.rb_rotate_degree);
        glViewLayout = (RelativeLayout) hasViews.findViewById(R.id.rl_glView);
        modeSwitchImage = (ImageView) hasViews.findViewById(R.id.iv_toMediaType);
        exposureToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_exposure);
        whiteBalanceGroup = (RadioGroup) hasViews.findViewById(R.id.menu_wb);
        hdrToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_hdr);
        openPreviewButton = (Button) hasViews.findViewById(R.id.bt_openPriview);
        toAlbumImage = (ImageView) hasViews.findViewById(R.id.iv_toAlbum);
        modeToggle = (LazyToggleButton) hasViews.findViewById(R.id.ltb_mode);
        takePhotoButton = (ImageView) hasViews.findViewById(R.id.iv_takePhoto);
        directionMenu = (RelativeLayout) hasViews.findViewById(R.id.direction_menu);
        albumThumb = (CircleImageView) hasViews.findViewById(R.id.civ_toAlbum);
        loadingView = (LinearLayout) hasViews.findViewById(R.id.loadingView);
        pushTextView = (TextView) hasViews.findViewById(R.id.tv_push);
        // Listeners are attached only to views that were found, so a layout lacking one of these
        // ids still gets the rest wired.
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
        if (glView != null) {
            // A tap anywhere on the panorama surface calls onSettingClicked.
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
        // Runs last, after every field is assigned and every listener attached, so afterViews can
        // read any bound field; fields whose ids were absent are null.
        afterViews();
    }

    /**
     * Fills the args Bundle inherited from FragmentBuilder; build hands back the subclass typed as
     * the base, so the fragment gets the binding above.
     */
    public static class Builder
            extends FragmentBuilder<FragmentPreviewTwinsAmba_.Builder, FragmentPreviewTwinsAmba> {

        public FragmentPreviewTwinsAmba build() {
            FragmentPreviewTwinsAmba_ fragment_ = new FragmentPreviewTwinsAmba_();
            // Arguments are attached before the fragment is returned, before any caller can add it
            // to a manager.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
