/*
 * Concrete FragmentMineItem that binds its annotated view. onCreate registers this fragment with
 * its own change notifier. onCreateView inflates activity_album_refresh if the superclass returns
 * no view. onViewCreated then fires the notifier, so onViewChanged assigns gridView and calls
 * afterViews. Builder.build creates this subclass and passes it the collected arguments, which is
 * where getArguments reads values such as MODE.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.StickyGridHeadersGridView.PullToRefushStickGridHeaderView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentMineItem_
    extends FragmentMineItem
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is swapped in only for init_, so the listener registers with it. The
        // previous notifier is then restored so other instances are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists and after onDestroyView, instead of searching a
        // stale view.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is preferred. Otherwise the layout is inflated with
        // attachToRoot false, leaving attachment to the fragment manager.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_album_refresh, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // rootView is cleared before super so that lookups during and after teardown return null.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so the view tree is in place when onViewChanged looks
        // up gridView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks refresh_asset_grid, gridView becomes null before afterViews runs.
        gridView = ((PullToRefushStickGridHeaderView) hasViews.findViewById(R.id.refresh_asset_grid));
        afterViews();
    }

    public static class Builder
        extends FragmentBuilder<Builder, FragmentMineItem>
    {


        @Override
        public FragmentMineItem build() {
            FragmentMineItem_ fragment_ = new FragmentMineItem_();
            // args holds what was put into the builder and becomes the fragment's arguments
            // bundle.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
