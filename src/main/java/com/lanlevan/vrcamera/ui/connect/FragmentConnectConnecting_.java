/*
 * Subclass that supplies the layout, binds the text view and cancel button, and runs afterViews
 * once the view exists. onCreate registers it with its own view-change notifier. onViewCreated
 * fires that notifier, which calls back onViewChanged to do the binding.
 */
package com.lanlevan.vrcamera.ui.connect;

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

public final class FragmentConnectConnecting_
        extends FragmentConnectConnecting
        implements HasViews, OnViewChangedListener {
  private View rootView;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and super.onCreate, so the registration in
    // init_ lands on this fragment's notifier. The previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View findViewById(int id) {
    // Before onCreateView and after onDestroyView there is no root view, so lookups return null.
    if (rootView == null) {
      return null;
    }
    return rootView.findViewById(id);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // A view from the superclass wins. Otherwise the layout is inflated without attaching it,
    // because the fragment host adds it to the container.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_spcamera_connecting , container, false);
    }
    return rootView;
  }
  
  @Override
  public void onDestroyView() {
    rootView = null;
    super.onDestroyView();
  }
  
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static FragmentConnectConnecting_.FragmentConnectConnectingBuilder newBuilder() {
    return new FragmentConnectConnecting_.FragmentConnectConnectingBuilder();
  }
  
  @Override
  public void onViewChanged(HasViews hasViews) {
    waitingToConnectView = ((TextView) hasViews.findViewById(R.id.tv_watingToConnect));
    View view_bt_cancel = hasViews.findViewById(R.id.bt_cancel);
    // A layout without the cancel button simply gets no click handler.
    if (view_bt_cancel!= null) {
      view_bt_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onCancelClicked();
        }
      }
      );
    }
    afterViews();
  }
  
  public static class FragmentConnectConnectingBuilder
      extends FragmentBuilder {
    
    
    @Override
    public Object build() {
      return createFragment();
    }
    
    /**
     * Carries the builder's argument bundle into the new fragment.
     */
    public FragmentConnectConnecting createFragment() {
      FragmentConnectConnecting_ fragment_ = new FragmentConnectConnecting_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
