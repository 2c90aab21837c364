/*
 * Subclass of FragmentConnectCameraTo that inflates the tip layout, looks up the annotated views
 * and attaches their click handlers. onCreate registers this fragment with its own notifier, and
 * onCreateView falls back to inflating the layout. onViewCreated fires onViewChanged, which fills
 * tvConnectTo, tvConnectStep and btToSetting, wires the cancel and settings buttons, and then
 * calls afterViews. FragmentBuilder creates instances with the collected arguments attached.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentConnectCameraTo_ extends FragmentConnectCameraTo
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is current only while init_ and the base onCreate run, so its
		// registration does not affect other components.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Lookups go through the root kept from onCreateView and return null once the view has
		// been destroyed.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class may supply its own view; the tip layout is inflated only when it returns
		// null. attachToRoot is false so that the container adds the view itself.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(com.lanlevan.vrcamera.R.layout.fragment_spcamera_choosed_camera_tip, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clearing the root lets the old view hierarchy be released and makes later lookups return
		// null.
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

	public static FragmentBuilder builder() {
		return new FragmentBuilder();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		tvConnectTo = ((TextView) hasViews.findViewById(com.lanlevan.vrcamera.R.id.tv_connectTo));
		tvConnectStep = ((TextView) hasViews.findViewById(com.lanlevan.vrcamera.R.id.tv_connect_step));
		btToSetting = ((Button) hasViews.findViewById(com.lanlevan.vrcamera.R.id.bt_toSetting));
		{
			View view = hasViews.findViewById(com.lanlevan.vrcamera.R.id.bt_cancel);
			// A handler is attached only when the button exists in the layout, so a layout without
			// it does not throw.
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCancelClicked();
					}
				});
			}
		}
		if (btToSetting!= null) {
			btToSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSettingsClicked();
				}
			});
		}
		// afterViews runs last, after every view field and click handler is in place.
		afterViews();
	}

	public static class FragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder, FragmentConnectCameraTo> {

		@Override
		public FragmentConnectCameraTo build() {
			FragmentConnectCameraTo_ fragment_ = new FragmentConnectCameraTo_();
			// args holds what the builder collected; it is set before the fragment is returned,
			// and so before it is attached.
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
