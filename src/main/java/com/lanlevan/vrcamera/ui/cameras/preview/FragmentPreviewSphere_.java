/*
 * Supplies the lifecycle plumbing for FragmentPreviewSphere. During onCreate it registers itself
 * with its own OnViewChangedNotifier, and onCreateView keeps the view from super or inflates
 * fragment_preview. When onViewCreated fires the notifier, onViewChanged binds each view field by
 * id through findViewById, wires click handlers to the base class's handler methods and finally
 * calls afterViews. All lookups depend on rootView, which exists only between onCreateView and
 * onDestroyView. builder() produces instances with an argument Bundle attached.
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

public final class FragmentPreviewSphere_
    extends FragmentPreviewSphere
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; only listeners registered while it is swapped in during
     * onCreate land here, and onViewCreated fires it once per created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the fragment's hierarchy as returned by onCreateView; null outside the span from
     * onCreateView to onDestroyView.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the length of onCreate, so init_ registers
        // this fragment with its own notifier. The previous notifier is restored afterwards so
        // other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no root view there is nothing to search, so lookups made too early or after the
        // view is destroyed return null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; only when it returns null is fragment_preview
        // inflated, without attaching, since the fragment manager attaches the returned view
        // itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulled before super.onDestroyView so later lookups cannot reach views of the torn-down
        // hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated with rootView already set, because the onViewChanged
        // call it triggers resolves all ids through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentPreviewSphere_.FragmentBuilder_ builder() {
        return new FragmentPreviewSphere_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, while a view of an unexpected class makes its cast
        // throw ClassCastException.
        rotateDegreeButton = ((CenterRadioButton) hasViews.findViewById(R.id.rb_rotate_degree));
        directionMenu = ((RelativeLayout) hasViews.findViewById(R.id.direction_menu));
        glViewLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_glView));
        albumThumb = ((CircleImageView) hasViews.findViewById(R.id.civ_toAlbum));
        toAlbumImage = ((ImageView) hasViews.findViewById(R.id.iv_toAlbum));
        whiteBalanceGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_wb));
        resolutionText = ((TextView) hasViews.findViewById(R.id.tv_resolution));
        modeSwitchImage = ((ImageView) hasViews.findViewById(R.id.iv_toMediaType));
        isoGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_iso));
        hdrToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_hdr));
        menuModeVerticalGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_mode_vertical));
        liveCloseToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_liveclose));
        exposureToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_exposure));
        whiteBalanceToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_wb));
        loadingImage = ((ImageView) hasViews.findViewById(R.id.iv_loading));
        takePhotoButton = ((ImageView) hasViews.findViewById(R.id.iv_takePhoto));
        menuLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_menu));
        isoToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_iso));
        batteryImage = ((ImageView) hasViews.findViewById(R.id.iv_battery));
        previewModeMenu = ((RelativeLayout) hasViews.findViewById(R.id.preview_mode_menu));
        recordTimer = ((ViewTimer) hasViews.findViewById(R.id.view_timer));
        glView = ((DTPanoPlayerSurfaceView) hasViews.findViewById(R.id.glView));
        loadingView = ((LinearLayout)hasViews.findViewById(R.id.loadingView));
        menuModeGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_mode));
        modeToggle = ((LazyToggleButton) hasViews.findViewById(R.id.ltb_mode));
        openPreviewButton = ((Button) hasViews.findViewById(R.id.bt_openPriview));
        menuDirectionGroup = ((RadioGroup) hasViews.findViewById(R.id.menu_direction));
        exposureRangeBar = ((RangeBar)hasViews.findViewById(R.id.rangeBar));
        // Each listener is attached only if its view was found, so a missing id skips just that
        // handler.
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
        // A tap on the panorama surface calls onSettingClicked, and the mode switch image below
        // calls onCaptureButtonClicked.
        if (glView!= null) {
            glView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSettingClicked();
                }
            });
        }
        if (modeSwitchImage!= null) {
            modeSwitchImage.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCaptureButtonClicked();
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
        // Runs after all fields and listeners are in place, and again on every recreation of the
        // view.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentPreviewSphere_.FragmentBuilder_, FragmentPreviewSphere> {

        /**
         * Creates the subclass, attaches the Bundle the builder accumulated via setArguments and
         * returns it as FragmentPreviewSphere.
         */
        public FragmentPreviewSphere build() {
            FragmentPreviewSphere_ fragment_ = new FragmentPreviewSphere_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
