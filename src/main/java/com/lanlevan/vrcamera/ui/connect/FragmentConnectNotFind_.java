/*
 * Subclass that provides the not-found layout and wires the acknowledge button. Its own notifier
 * is registered during onCreate and fired from onViewCreated. That leads to onViewChanged, which
 * attaches the click handler and then calls afterViews.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentConnectNotFind_
        extends FragmentConnectNotFind
        implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        // This fragment's notifier is installed only for the span of init_ and super.onCreate, so
        // the registration in init_ attaches to it. The prior notifier is then restored so other
        // components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    @Override
    public View findViewById(
            int id)
    {
        // Returns null while no view exists, that is, before onCreateView or after onDestroyView
        // clears the root.
        if (rootView == null) {
            return (null);
        }
        return (rootView.findViewById(id));
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout only when the superclass produced no view. attachToRoot is false
        // because the fragment manager attaches the view itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_spcamera_nofind, container, false);
        }
        return (rootView);
    }
    @Override
    public void onDestroyView() {
        // Cleared so that lookups after the view is gone return null instead of reaching into a
        // discarded view tree.
        rootView = null;
        super.onDestroyView();
    }
    private void init_(
            Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }
    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }
    public static FragmentConnectNotFind_.FragmentConnectNotFindBuilder newBuilder() {
        return new FragmentConnectNotFind_.FragmentConnectNotFindBuilder();
    }
    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_bt_know = hasViews.findViewById(R.id.bt_know);
        // If the layout has no acknowledge button, no handler is attached and onKnowClicked is
        // never reached.
        if (view_bt_know!= null) {
            view_bt_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onKnowClicked();
                }
            }
            );
        }
        afterViews();
    }
    public static class FragmentConnectNotFindBuilder
            extends FragmentBuilder
    {
        @Override
        public Object build() {
            return createFragment();
        }
        /**
         * The builder's arguments bundle becomes the fragment's arguments.
         */
        public FragmentConnectNotFind createFragment() {
            FragmentConnectNotFind_ fragment_ = new FragmentConnectNotFind_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
