/*
 * Subclass of FragmentFind that wires its views and its refresh click in the AndroidAnnotations
 * style. onCreate registers the fragment on its own notifier. onCreateView inflates fragment_find
 * unless the superclass already supplied a view. onViewCreated then fires the notifier, so
 * onViewChanged fills refreshLayout and refreshRecyclerView, hooks the refresh icon, and calls
 * setupViews. findViewById searches only the stored content view, which onDestroyView clears, so
 * lookups made after the view is gone return null. Instances come from builder(), which passes the
 * builder's arguments to a new fragment.
 */
package com.lanlevan.vrcamera.ui.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import space.sye.z.library.RefreshRecyclerView;

public final class FragmentFind_
        extends FragmentFind
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while onCreate runs, so init_ registers
        // this fragment on it. The previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority; fragment_find is inflated only when
        // the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_find, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The reference is dropped before super.onDestroyView, so findViewById returns null from
        // then on instead of reaching into a detached view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification comes after super.onViewCreated, and contentView_ is already set by
        // then, so the lookups in onViewChanged find the inflated views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentFind_.FragmentFindBuilder builder() {
        return new FragmentFind_.FragmentFindBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = hasViews.findViewById(R.id.ll_refush);
        refreshRecyclerView = (RefreshRecyclerView) hasViews.findViewById(R.id.recyclerView);
        View iv_refushView = hasViews.findViewById(R.id.iv_refush);
        // The refresh icon is optional: a layout without iv_refush still gets its other fields and
        // still runs setupViews.
        if (iv_refushView != null) {
            iv_refushView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentFind_.this.refresh();
                }

            }
            );
        }
        // setupViews runs only after refreshLayout and refreshRecyclerView have been assigned, so
        // it can use them.
        setupViews();
    }

    public static class FragmentFindBuilder
            extends FragmentBuilder
    {


        @Override
        public FragmentFind build() {
            FragmentFind_ fragment_ = new FragmentFind_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
