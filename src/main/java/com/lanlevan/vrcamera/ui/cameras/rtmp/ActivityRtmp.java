/*
 * Screen that pushes the camera's stream to an RTMP address the user types in, and shows the push
 * state. setupViews sets cameraControl, schedules a single app-status check two seconds later,
 * wires the toggle and starts a poll loop, all sharing cameraControl and handler. Turning the
 * toggle on sends the address and, only from that reply, starts the push; turning it off stops the
 * push. The poll task re-posts itself after each state reply until the activity is destroyed.
 */
package com.lanlevan.vrcamera.ui.cameras.rtmp;

import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.ambarella.ResultHandler;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.ambarella.enitity.AResSetting;
import com.lanlevan.ambarella.type.EnumSetting;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_rtmp_push)
public class ActivityRtmp extends ActivityBase {

	@ViewById(R.id.tv_rtmp_state)
	TextView statusText;
	@ViewById(R.id.et_rtmp_addr)
	EditText addressField;
	@ViewById(R.id.btn_toggle_rtmp)
	ToggleButton toggleButton;


	@Override
	protected void setupViews() {
		// Set before anything is posted, since the delayed check and the poll task both read this
		// field when they run.
		cameraControl = CameraApi.getInstance();
		handler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						cameraControl.fetchSetting(EnumSetting.APP_STATUS, new ResultHandler<AResSetting>() {
							@Override
							public void onSuccess(AResSetting result) {
								// Any status other than "vf", compared without case, sends a
								// resetVf request; its empty onSuccess ignores the reply.
								if (!"vf".equalsIgnoreCase(result.getParam())) {
									CameraApi.getInstance().resetVf(new ResultHandler<AResBase>() {
										@Override
										public void onSuccess(AResBase result) {
										}
									});
								}
								// Set after any successful status reply. It does not wait for
								// resetVf to answer.
								CameraApi.getInstance().enabled = true;
							}
						});

					}
				}, 2000);

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Read at the moment the toggle turns on; an empty field is sent as an empty
					// string.
					String rtmpAddr = addressField.getText().toString();
					// The start request is only sent from this reply's onSuccess, so the push
					// never begins before the camera has taken the new address; nothing here
					// unchecks the toggle if no reply comes.
					cameraControl.setRtmpServerAddr( rtmpAddr, new ResultHandler<AResBase>() {
						@Override
						public void onSuccess(final AResBase result) {
							cameraControl.startRtmpPush(new ResultHandler<AResBase>() {
								@Override
								public void onSuccess(AResBase result) {
									showMessage("启动成功");
								}
							});
						}
					});
				} else {
					cameraControl.stopRtmpPush(new ResultHandler<AResBase>() {
						@Override
						public void onSuccess(AResBase result) {
							showMessage("关闭成功");
						}
					});
				}
			}
		});

		// The first query runs on the handler's next pass, not after a one-second wait.
		handler.post(statusPollTask);
	}

	private CameraApi cameraControl;

	/**
	 * Made when the activity is built, so it posts to that thread's looper; the delayed check and
	 * every poll run there.
	 */
	private Handler handler = new Handler();
	// Queries the push state and schedules the next query one second after each answer
	private Runnable statusPollTask = new Runnable() {
		@Override
		public void run() {
			cameraControl.getRtmpState(new ResultHandler<AResParam>() {
				@Override
				public void onSuccess(AResParam result) {
					// Shows the state text exactly as the camera reports it, with no mapping.
					statusText.setText(result.getParam());
					// A reply that arrives after the screen closed schedules no further query.
					if (!isDestroyed()) {
						handler.postDelayed(statusPollTask, 1000);
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a poll still waiting in the queue; a reply still on its way schedules none.
		handler.removeCallbacks(statusPollTask);
	}

}
