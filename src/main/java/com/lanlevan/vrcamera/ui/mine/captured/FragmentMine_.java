/*
 * Concrete FragmentMine that binds its annotated views and click handlers. onCreate registers this
 * fragment with its own change notifier. onCreateView inflates fragment_me when the superclass
 * returns no view. onViewCreated fires the notifier, so onViewChanged assigns the anchor, pager,
 * upload-task text, indicator and empty-content layout. It then wires the upload-task and connect
 * clicks to openUploadTasks and connectCamera, and finally calls afterViews, so all of these are
 * already set when afterViews runs. Builder.build returns this subclass with the builder's
 * arguments.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.Indicator.ViewPagerIndicator;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentMine_
        extends FragmentMine
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is active only while init_ registers this fragment, and the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // findViewById answers null before the view is created or after it is destroyed.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins. fragment_me is inflated only as a fallback, without attaching
        // it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that later lookups return null rather than views from the old
        // tree.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so every view looked up in onViewChanged already exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when its id is not in the layout. The fields are assigned as
        // found.
        anchorDownView = hasViews.findViewById(R.id.viewAnchorDown);
        viewPager = ((DTViewPager) hasViews.findViewById(R.id.vp));
        uploadTaskView = ((TextView) hasViews.findViewById(R.id.tv_upload_task));
        indicator = ((ViewPagerIndicator) hasViews.findViewById(R.id.indicator));
        noContentLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_no_content));
        // A click handler is attached only when the view exists, so a layout without
        // tv_upload_task simply has no upload-task action.
        if (uploadTaskView != null) {
            uploadTaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUploadTasks();
                }
            });
        }
        {
            // The braces scope this view variable, so the connect button lookup cannot clash with
            // other names. A missing bt_connect leaves connectCamera unreachable from this layout.
            View view = hasViews.findViewById(R.id.bt_connect);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        connectCamera();
                    }
                });
            }
        }
        // Called last, after all fields and listeners are in place.
        afterViews();
    }

    public static class Builder
            extends FragmentBuilder<Builder, FragmentMine> {


        @Override
        public FragmentMine build() {
            FragmentMine_ fragment_ = new FragmentMine_();
            // The builder's argument bundle becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
