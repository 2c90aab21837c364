/*
 * Subclass of FragmentConnectChooseCamera that inflates the camera-list layout, binds listView and
 * wires the cancel button. onCreate registers this fragment with its own notifier, and
 * onCreateView inflates the layout when the base class supplies no view. onViewCreated then fires
 * onViewChanged, which sets up the views and calls afterViews. FragmentBuilder builds instances
 * with the collected arguments attached.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentConnectChooseCamera_ extends FragmentConnectChooseCamera
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier swap covers only init_ and the base onCreate, so this fragment's
		// registration stays out of other components.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// This returns null once onDestroyView has cleared the root.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container.
			rootView = inflater.inflate(com.lanlevan.vrcamera.R.layout.fragment_spcamera_choose_camera, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clearing the root releases the destroyed hierarchy and stops lookups into it.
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
		// listView must be set here before afterViews runs, since initViews binds the adapter to
		// it.
		listView = ((ListView) hasViews.findViewById(com.lanlevan.vrcamera.R.id.lv_cameraList));
		{
			View view = hasViews.findViewById(com.lanlevan.vrcamera.R.id.bt_cancel);
			// The cancel handler is attached only when the button exists in the layout.
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCancelClicked();
					}
				});
			}
		}
		// afterViews runs after the list and button are bound.
		afterViews();
	}

	public static class FragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder, FragmentConnectChooseCamera> {

		@Override
		public FragmentConnectChooseCamera build() {
			FragmentConnectChooseCamera_ fragment_ = new FragmentConnectChooseCamera_();
			// The builder's collected args are set on the fragment before it is returned.
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
