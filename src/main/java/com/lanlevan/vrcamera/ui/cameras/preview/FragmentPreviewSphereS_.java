/*
 * Supplies the lifecycle plumbing for FragmentPreviewSphereS. onCreate registers this fragment
 * with a private OnViewChangedNotifier, and onCreateView keeps the view returned by super or
 * inflates fragment_preview. onViewCreated then fires the notifier, so onViewChanged binds every
 * view field by id, attaches click handlers and calls afterViews. rootView is the shared state
 * behind every lookup: it is set in onCreateView and cleared in onDestroyView, so views are found
 * only in between. builder() creates instances carrying an argument Bundle.
 */
package com.lanlevan.vrcamera.ui.cameras.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public final class FragmentPreviewSphereS_
        extends FragmentPreviewSphereS
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds what was registered while it was swapped in during
     * onCreate, which is this fragment, and is fired from onViewCreated each time a view is
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * View returned from onCreateView; findViewById searches only inside it, and it is null before
     * onCreateView and after onDestroyView.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the length of onCreate, so the listener registered
        // by init_ goes to this instance's notifier. The previous notifier is restored
        // afterwards so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no hierarchy to search, so each
        // lookup yields null instead of throwing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view built by the superclass takes precedence; fragment_preview is inflated only when
        // super returns null, with attachToRoot false because the fragment manager adds the
        // returned view to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so any findViewById from here on returns null rather
        // than a view from the destroyed hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, when rootView is already set, so the onViewChanged
        // callback it triggers can resolve every id.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentPreviewSphereS_.FragmentBuilder_ builder() {
        return new FragmentPreviewSphereS_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through this class's findViewById; an id missing from the layout leaves
        // its field null, and a view of a different class makes the cast throw ClassCastException.
        openPreviewButton = ((Button) hasViews.findViewById(R.id.bt_openPriview));
        whiteBalanceGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_wb));
        modeToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_mode));
        glView = ((DTPanoPlayerSurfaceView) hasViews.findViewById(R.id.glView));
        previewModeMenu = ((RelativeLayout) hasViews.findViewById(R.id.preview_mode_menu));
        batteryImage = ((ImageView) hasViews.findViewById(R.id.iv_battery));
        liveCloseToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_liveclose));
        exposureRangeBar = ((RangeBar) hasViews.findViewById(R.id.rangeBar));
        albumThumb = ((CircleImageView) hasViews.findViewById(R.id.civ_toAlbum));
        directionMenu = ((RelativeLayout) hasViews.findViewById(R.id.direction_menu));
        isoToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_iso));
        menuLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_menu));
        modeSwitchImage = ((ImageView) hasViews.findViewById(R.id.iv_toMediaType));
        toAlbumImage = ((ImageView) hasViews.findViewById(R.id.iv_toAlbum));
        recordTimer = ((ViewTimer) hasViews.findViewById(R.id.view_timer));
        loadingImage = ((ImageView) hasViews.findViewById(R.id.iv_loading));
        menuModeVerticalGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_mode_vertical));
        resolutionText = ((TextView) hasViews.findViewById(R.id.tv_resolution));
        loadingView = ((LinearLayout) hasViews.findViewById(R.id.loadingView));
        menuDirectionGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_direction));
        whiteBalanceToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_wb));
        menuModeGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_mode));
        hdrToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_hdr));
        isoGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_iso));
        rotateDegreeButton = ((CenterRadioButton) hasViews.findViewById(R.id.rb_rotate_degree));
        exposureToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_exposure));
        takePhotoButton = ((ImageView) hasViews.findViewById(R.id.iv_takePhoto));
        glViewLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_glView));
        // Listeners are attached only to views that were found, so a layout lacking one of these
        // ids still gets the rest wired.
        if (openPreviewButton != null) {
            openPreviewButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onOpenPreviewClicked();
                }

            });
        }
        if (albumThumb!= null) {
            albumThumb.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAlbumClicked();
                }
            });
        }
        if (takePhotoButton!= null) {
            takePhotoButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTakePhotoClicked();
                }
            });
        }
        // The mode switch image calls onCaptureButtonClicked, and a tap on the panorama surface
        // below calls onSettingClicked.
        if (modeSwitchImage!= null) {
            modeSwitchImage.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCaptureButtonClicked();
                }
            });
        }
        if (glView!= null) {
            glView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSettingClicked();
                }
            });
        }
        // Called last, so afterViews sees every field bound and every listener set; it runs again
        // whenever the view is recreated.
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentPreviewSphereS_.FragmentBuilder_, FragmentPreviewSphereS> {

        /**
         * Returns the new subclass typed as FragmentPreviewSphereS, with the builder's collected
         * Bundle attached through setArguments.
         */
        public FragmentPreviewSphereS build() {
            FragmentPreviewSphereS_ fragment_ = new FragmentPreviewSphereS_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
