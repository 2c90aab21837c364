/*
 * Subclass that binds the base fragment's views and clicks. onCreate registers the fragment with
 * its own OnViewChangedNotifier, and onCreateView keeps the root view. onViewCreated fires that
 * notifier, which calls onViewChanged to assign the four labels, attach the four icon click
 * handlers and then run afterViews. findViewById searches only the kept root, which onDestroyView
 * clears.
 */
package com.lanlevan.vrcamera.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentNavigation_ extends FragmentNavigation implements HasViews, OnViewChangedListener {


    /**
     * Set in onCreateView and cleared in onDestroyView; outside that window findViewById returns
     * null.
     */
    private View rootView;

    /**
     * This fragment is added to it as a listener by init_ while it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate. The notifier replaceNotifier returns is handed back to
        // replaceNotifier once base creation is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // registerOnViewChangedListener adds to whichever notifier is current, so init_ must run
        // between the two replaceNotifier calls.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root returned by the base class takes precedence. Only a null result makes this
        // inflate fragment_me_v3 without attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me_v3, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The root is dropped before the base teardown, so any lookup from then on gets null
        // instead of views from the destroyed tree.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification follows super.onViewCreated, so base view setup has run by the time
        // onViewChanged binds fields and calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentNavigationBuilder builder() {
        return new FragmentNavigationBuilder();
    }

    public static class FragmentNavigationBuilder extends FragmentBuilder {

        /**
         * Returns a FragmentNavigation_ instance rather than the plain base class, so the binding
         * above is present. args is the bundle collected by FragmentBuilder.
         */
        public FragmentNavigation build() {
            FragmentNavigation_ fragment = new FragmentNavigation_();
            fragment.setArguments(args);
            return fragment;
        }

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The labels are cast without a null check, so a missing id leaves that field null. The
        // click views below are wired only when found.
        cloudTab = (TextView) hasViews.findViewById(R.id.tv_cloud);
        cameraTab = (TextView) hasViews.findViewById(R.id.tv_camera);
        mineTab = (TextView) hasViews.findViewById(R.id.tv_mine);
        localTab = (TextView) hasViews.findViewById(R.id.tv_local);
        View view_cloud = hasViews.findViewById(R.id.iv_cloud);
        if (view_cloud != null) {
            view_cloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentNavigation_.this.openCloud();
                }
            });
        }
        View view_local = hasViews.findViewById(R.id.iv_local);
        if (view_local != null) {
            view_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentNavigation_.this.openLocal();
                }
            });
        }
        View view_mine = hasViews.findViewById(R.id.iv_mine);
        if (view_mine != null) {
            view_mine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentNavigation_.this.openMine();
                }
            });
        }
        View view_camera = hasViews.findViewById(R.id.iv_camera);
        if (view_camera != null) {
            view_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentNavigation_.this.openCamera();
                }
            });
        }
        // afterViews runs last, after every field and listener is in place.
        afterViews();
    }

}
