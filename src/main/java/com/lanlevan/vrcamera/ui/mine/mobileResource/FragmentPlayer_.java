/*
 * Generated subclass that binds FragmentPlayer's views. onCreate registers the fragment with its
 * own view-change notifier, and onViewCreated fires it, which makes onViewChanged look up the
 * RecyclerView and call afterViews. findViewById searches the root view kept from onCreateView,
 * and builder creates instances that carry the builder's arguments.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentPlayer_
        extends FragmentPlayer
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in ActivityPlayer_. Registration in init_ targets
        // onViewChangedNotifier_, and the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);

        init_(savedInstanceState);

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root view, and every lookup
        // returns null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is used when it returns one; otherwise the fragment_player layout
        // is inflated without attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_player, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown runs, so any findViewById during that teardown returns
        // null.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentPlayer_.FragmentBuilder_ builder() {
        return new FragmentPlayer_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field is bound here, after the layout exists, so recyclerView is null until
        // onViewCreated has run.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.mRecyclerView));
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder {

        @Override
        public Object build() {
            return createFragment();
        }

        public FragmentPlayer createFragment() {
            FragmentPlayer_ fragmentPlayer_ = new FragmentPlayer_();
            // args comes from the builder, so arguments set on it before build reach the new
            // fragment.
            fragmentPlayer_.setArguments(args);
            return fragmentPlayer_;
        }

    }

}
