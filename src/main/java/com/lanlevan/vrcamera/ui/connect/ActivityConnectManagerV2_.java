/*
 * Subclass of ActivityConnectManagerV2 that binds the AndroidAnnotations view callbacks and offers
 * a typed intent builder for opening the connect screen. onCreate lets the base class run with
 * this activity's notifier installed, restores the prior notifier, then sets the connect layout.
 * Each setContentView overload then fires onViewChanged, which runs setupViews and then
 * afterViews. intent(...) returns a builder that launches the screen from a context, a platform
 * fragment or a support fragment.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityConnectManagerV2_ extends ActivityConnectManagerV2
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This notifier is made current while init_ and the base onCreate run, so listeners
		// registered then belong to this activity. The previous notifier is restored right after.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout after the notifier is restored is what triggers onViewChanged, once
		// the base class has finished onCreate.
		setContentView(com.lanlevan.vrcamera.R.layout.activity_connect_manager_v2);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static IntentBuilder intent(Context context) {
		return new IntentBuilder(context);
	}

	public static IntentBuilder intent(Fragment fragment) {
		return new IntentBuilder(fragment);
	}

	public static IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
		return new IntentBuilder(supportFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only below SDK 5 is a first, non-repeated back press sent to onBackPressed by hand; the
		// key always reaches the base class too.
		if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// setupViews runs before afterViews here, the reverse of the upload-success activity.
		setupViews();
		afterViews();
	}

	public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
		private Fragment fragment;
		private android.support.v4.app.Fragment supportFragment;

		public IntentBuilder(Context context) {
			super(context, ActivityConnectManagerV2_.class);
		}

		public IntentBuilder(Fragment fragment) {
			// The fragment must be attached, because its activity is used as the context for the
			// intent.
			super(fragment.getActivity(), ActivityConnectManagerV2_.class);
			this.fragment = fragment;
		}

		public IntentBuilder(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), ActivityConnectManagerV2_.class);
			supportFragment = fragment;
		}

		@Override
		public void startForResult(int requestCode) {
			// The first non-null launcher wins: support fragment, platform fragment, an Activity
			// context, then any context. Options are passed only on API 16 or later or through
			// ActivityCompat. A non-Activity context starts the screen without a result, so
			// requestCode goes unused there.
			if (supportFragment != null) {
				supportFragment.startActivityForResult(intent, requestCode);
			} else if (fragment != null) {
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					fragment.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					fragment.startActivityForResult(intent, requestCode);
				}
			} else if (context instanceof Activity) {
				ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
			} else {
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					context.startActivity(intent, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
		}
	}
}
