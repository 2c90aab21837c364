/*
 * Runs the live preview screen for a networked panoramic camera. initViews takes the camera from
 * NetControl, connects every toggle, radio group and the range bar back to this fragment, and then
 * either starts RTSP playback in the pano surface view or shows an open-preview button. Choices in
 * the settings menus become indices that are passed to abstract setters. The capture button routes
 * by capture mode and camera state to abstract photo and video methods that subclasses supply. The
 * camera's enabled flag and the previewing field decide whether playback starts fresh or replays,
 * and resumePending carries a stopped preview across a trip to the album or settings screens so
 * onResume can restart it.
 */
package com.lanlevan.vrcamera.ui.cameras.preview;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.module.panoplayer.PanoPlayerListener;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.sp800.Sp800Errors;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.ICamera.CameraState;
import com.lanlevan.vrcamera.hardware.camera.ICamera.CaptureMode;
import com.lanlevan.vrcamera.libs.DisplayUtils;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum_;
import com.lanlevan.vrcamera.ui.cameras.FragmentBaseCamera;
import com.lanlevan.vrcamera.ui.cameras.setting.ActivityCameraSetting_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.CenterRadioButton;
import com.lanlevan.vrcamera.ui.widget.CircleImageView;
import com.lanlevan.vrcamera.ui.widget.LazyToggleButton;
import com.lanlevan.vrcamera.ui.widget.ViewTimer;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;
import com.lanlevan.vrcamera.ui.widget.rangebar.RangeBar;
import com.player.vr.model.SceneConfig;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.ViewMode;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 摄像机预览基类
 */
@EFragment
public abstract class FragmentPreview extends FragmentBaseCamera implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PanoPlayerListener, LazyToggleButton.OnCheckLazyToggleButtonListener {

	/**
	 * Uses the concrete subclass's simple name, so Logger lines show which preview subclass logged
	 * them.
	 */
	private final String tag = getClass().getSimpleName();

	@ViewById(R.id.rl_menu)
	RelativeLayout menuLayout;
	@ViewById(R.id.preview_mode_menu)
	RelativeLayout previewModeMenu;
	@ViewById(R.id.direction_menu)
	RelativeLayout directionMenu;
	@ViewById(R.id.rb_rotate_degree)
	CenterRadioButton rotateDegreeButton;
	@ViewById(R.id.rl_glView)
	RelativeLayout glViewLayout;
	@ViewById(R.id.glView)
	DTPanoPlayerSurfaceView glView;
	@ViewById(R.id.bt_openPriview)
	Button openPreviewButton;
	@ViewById(R.id.tv_resolution)
	TextView resolutionText;

	@ViewById(R.id.iv_toAlbum)
	ImageView toAlbumImage;

	@ViewById(R.id.civ_toAlbum)
	CircleImageView albumThumb;

	@ViewById(R.id.iv_takePhoto)
	ImageView takePhotoButton;

	@ViewById(R.id.iv_toMediaType)
	ImageView modeSwitchImage;

	@ViewById(R.id.iv_battery)
	ImageView batteryImage;

	@ViewById(R.id.loadingView)
	LinearLayout loadingView;

	@ViewById(R.id.iv_loading)
	ImageView loadingImage;

	@ViewById(R.id.view_timer)
	ViewTimer recordTimer;

	@ViewById(R.id.ltb_hdr)
	LazyToggleButton hdrToggle;

	@ViewById(R.id.ltb_exposure)
	LazyToggleButton exposureToggle;

	@ViewById(R.id.ltb_iso)
	LazyToggleButton isoToggle;

	@ViewById(R.id.ltb_liveclose)
	LazyToggleButton liveCloseToggle;

	@ViewById(R.id.ltb_mode)
	LazyToggleButton modeToggle;

	@ViewById(R.id.ltb_wb)
	LazyToggleButton whiteBalanceToggle;

	@ViewById(R.id.rangeBar)
	RangeBar exposureRangeBar;

	@ViewById(R.id.menu_mode)
	RadioGroup menuModeGroup;
	@ViewById(R.id.menu_direction)
	RadioGroup menuDirectionGroup;
	@ViewById(R.id.menu_wb)
	RadioGroup whiteBalanceGroup;
	@ViewById(R.id.menu_mode_vertical)
	RadioGroup menuModeVerticalGroup;
	@ViewById(R.id.menu_iso)
	RadioGroup isoGroup;

	protected int exposureIndex;
	/**
	 * Last ISO index picked in setIso, in the range 0..4. An unrecognised radio id leaves it
	 * unchanged, so the previous index is sent again.
	 */
	protected int isoIndex;
	/**
	 * Last white balance index picked in setWhiteBalance, in the range 0..4, kept across
	 * unrecognised ids in the same way as isoIndex.
	 */
	protected int whiteBalanceIndex;

	/**
	 * Assigned in initViews from NetControl. Nearly every handler dereferences it, so they all
	 * assume initViews has already run.
	 */
	ICamera camera;

	private DTTipDialog closeTipDialog;

	private AnimationDrawable loadingAnimation;

	/**
	 * Set to true by openAlbum and openSettings only when they stop a live preview. onResume
	 * consumes it once and clears it.
	 */
	protected boolean resumePending = false;

	/**
	 * Becomes true after playXmlContent loads the scene and false after stopPreview releases the
	 * player. togglePlayback reads it to choose between replaying and loading fresh.
	 */
	protected boolean previewing = false;

	protected boolean hdrEnabled = false;

	private SoundPool soundPool;
	private int soundStreamId;

	/**
	 * Pool of up to 10 streams on the system audio stream. The id returned by load is kept so the
	 * beep can be stopped and the pool released in onDestroyView.
	 */
	private void initSoundPool() {
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundStreamId = soundPool.load(getContext(), R.raw.beep, 1);
	}

	/**
	 * Expects initSoundPool to have run, because soundPool is otherwise null. It pairs with
	 * initViews and is called from onDestroyView.
	 */
	private void releaseSoundPool() {
		soundPool.stop(soundStreamId);
		soundPool.release();
	}

	private void clearCaptureState() {
	}

	private String unusedText = "";

	/**
	 * IDLE, TAKEPHOTO and RECORD count as not busy. Every other state, such as SCREENCAP, reports
	 * busy through the default branch.
	 */
	@Override
	protected boolean isBusy() {
		boolean isBusy = false;
		switch (camera.getState()) {
		case IDLE:
		case TAKEPHOTO:
		case RECORD:
			break;
		default:
			isBusy = true;
			break;
		}
		return isBusy;
	}

	@Override
	public void clickLazyToggleButtonListener(LazyToggleButton lazyToggleButton, boolean checked) {
		// HDR passes the toggle's checked state straight through. Exposure, ISO, white balance and
		// mode each show their own menu group and hide the rest. Live-close opens a confirmation
		// dialog and does nothing when activity is null.
		switch (lazyToggleButton.getId()) {
		case R.id.ltb_hdr:
			setHdrEnabled(checked);
			break;
		case R.id.ltb_exposure:
			showMenuGroup(R.id.menu_exposure);
			break;
		case R.id.ltb_iso:
			showMenuGroup(R.id.menu_iso);
			break;

		case R.id.ltb_wb:
			showMenuGroup(R.id.menu_wb);
			break;

		case R.id.ltb_mode:
			showMenuGroup(R.id.menu_mode);
			break;

		case R.id.ltb_liveclose:
			if (activity != null) {
				// A fresh dialog is built on every tap. Keeping it in the field lets both
				// anonymous listeners dismiss it.
				closeTipDialog = new DTTipDialog(activity);
				closeTipDialog.updataMessage(R.string.closePriviewTip);
				closeTipDialog.setTitle(R.string.tip);
				closeTipDialog.setOnPositiveClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeTipDialog.dismiss();
						// Only the positive button stops the preview; the negative button just
						// closes the dialog.
						setLivePreview(false);
					}
				});
				closeTipDialog.setOnNegativeClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeTipDialog.dismiss();
					}
				});
				closeTipDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置预览
	 */
	protected void setLivePreview(boolean isOpen) {

		// Both branches hide the controls. On open they stay hidden until the player calls
		// onLoaded. On close the camera is disabled before stopPreview releases the surface view,
		// so later onLoading and onLoaded callbacks skip the spinner.
		if (isOpen) {
			camera.setEnabled(true);
			onPreviewStarted();
			setControlsEnabled(false);
			openPreviewButton.setVisibility(View.INVISIBLE);
		} else {
			onPreviewStopped();
			setControlsEnabled(false);
			openPreviewButton.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			camera.setEnabled(false);
			stopPreview();
		}
	}

	/**
	 * Shows exactly one child of menuLayout, chosen by id. INVISIBLE rather than GONE keeps each
	 * child's space, so the fixed menu height from setupViews still fits. An id with no matching
	 * child hides every group.
	 */
	private void showMenuGroup(@IdRes int id) {
		int childCount = menuLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = menuLayout.getChildAt(i);
			v.setVisibility(v.getId() == id ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Routes by the group's id. View mode comes from the vertical mode group; direction, ISO
		// and white balance each map to their own setter.
		switch (group.getId()) {
		case R.id.menu_mode_vertical:
			setViewMode(checkedId);
			break;
		case R.id.menu_direction:
			setViewDirection(checkedId);
			break;
		case R.id.menu_iso:
			setIso(checkedId);
			break;
		case R.id.menu_wb:
			setWhiteBalance(checkedId);
			break;
		default:
			break;
		}
	}

	void setViewDirection(int checkedId) {

		// Stores the direction on the view and also applies it for the camera's type id.
		// Unrecognised ids change neither.
		switch (checkedId) {
		case R.id.rb_upwards:
			glView.direction = DTPanoPlayerSurfaceView.SphereDirection.Up;
			glView.setCameraDirection(camera.getTypeId(), DTPanoPlayerSurfaceView.SphereDirection.Up);
			break;

		case R.id.rb_forward:
			glView.direction = DTPanoPlayerSurfaceView.SphereDirection.Forward;
			glView.setCameraDirection(camera.getTypeId(), DTPanoPlayerSurfaceView.SphereDirection.Forward);
			break;

		case R.id.rb_down:
			glView.direction = DTPanoPlayerSurfaceView.SphereDirection.Down;
			glView.setCameraDirection(camera.getTypeId(), DTPanoPlayerSurfaceView.SphereDirection.Down);
			break;
		default:
			break;
		}
	}

	void setViewMode(int checkedId) {
		// Only VR turns the gyro on; every other mode turns it off first. Switching from VR to
		// planet, for example, stops gyro steering before the new view is applied.
		switch (checkedId) {
		case R.id.rb_mode_hemisphere:
			glView.setGyroEnable(false);
			glView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODEL_SPHERE, true);
			break;
		case R.id.rb_mode_panorama:
			glView.setGyroEnable(false);
			glView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_DEF, true);
			break;
		case R.id.rb_mode_fishEye:
			glView.setGyroEnable(false);
			glView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_FISHEYE, true);
			break;
		case R.id.rb_mode_planet:
			glView.setGyroEnable(false);
			glView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_LITTLEPLANET, true);
			break;
		case R.id.rb_mode_vr:
			glView.setGyroEnable(true);
			glView.applyCameraView(camera.getTypeId(), ViewMode.VIEWMODE_VR, true);
			break;

		default:
			break;
		}
	}

	void setWhiteBalance(int checkedId) {

		// Radio ids map to 0..4 in menu order: cloudy gives 2, which is then passed to
		// setWhiteBalanceValue(2).
		switch (checkedId) {
		case R.id.rb_wb_auto:
			whiteBalanceIndex = 0;
			break;
		case R.id.rb_wb_sunlight:
			whiteBalanceIndex = 1;
			break;
		case R.id.rb_wb_cloudy:
			whiteBalanceIndex = 2;
			break;
		case R.id.rb_wb_tungsten:
			whiteBalanceIndex = 3;
			break;
		case R.id.rb_wb_fluorescent:
			whiteBalanceIndex = 4;
			break;
		default:
			break;
		}

		setWhiteBalanceValue(whiteBalanceIndex);
	}

	void setIso(int checkedId) {

		// Radio ids map to 0..4 in menu order: ISO 400 gives isoIndex 3, which is passed to
		// setIsoValue(3).
		switch (checkedId) {
		case R.id.rb_iso_auto:
			isoIndex = 0;
			break;
		case R.id.rb_iso_100:
			isoIndex = 1;
			break;
		case R.id.rb_iso_200:
			isoIndex = 2;
			break;
		case R.id.rb_iso_400:
			isoIndex = 3;
			break;
		case R.id.rb_iso_800:
			isoIndex = 4;
			break;
		default:
			break;
		}

		setIsoValue(isoIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_rotate_degree:
			// The rotate button nudges the direction and then unchecks itself, so it behaves as a
			// momentary button that can be clicked again.
			glView.nudgeDirection();
			rotateDegreeButton.setChecked(false);
			break;

		default:
			break;
		}
	}

	@Click(R.id.bt_openPriview)
	void onOpenPreviewClicked() {
		setLivePreview(true);
	}

	private void setControlsEnabled(boolean enabled) {
		// INVISIBLE keeps the hidden panels' layout space. The surface view's enabled state
		// follows the same flag.
		int visability = enabled ? View.VISIBLE : View.INVISIBLE;
		menuLayout.setVisibility(visability);
		previewModeMenu.setVisibility(visability);
		directionMenu.setVisibility(visability);
		rotateDegreeButton.setVisibility(visability);
		glView.setEnabled(enabled);
	}

	@Click(R.id.iv_setting)
	void onSettingClicked() {

		// Selects the settings group first. The four panels are then each flipped on their own;
		// they stay in step because setControlsEnabled always sets them together.
		showMenuGroup(R.id.menu_settingMenu);

		menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		previewModeMenu.setVisibility(previewModeMenu.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		directionMenu.setVisibility(directionMenu.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		rotateDegreeButton.setVisibility(rotateDegreeButton.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

		// When recording in landscape, the timer follows the menu's new visibility: it shows with
		// the menu and hides with it.
		if (camera.getState() == CameraState.RECORD && isLandscape()) {
			recordTimer.setVisibility(menuLayout.getVisibility());
		}

		dismissModePopup();
	}

	@Override
	public void onLoading() {
		// The spinner shows only while the camera is enabled, so a load that is still running
		// after the preview was closed shows nothing.
		if (camera.getEnabled()) {
			setLoading(true);
		}
	}

	@Override
	public void onLoaded() {
		if (camera.getEnabled()) {
			setLoading(false);
		}
		// Controls come back here, after setLivePreview hid them.
		setControlsEnabled(true);
		ViewMode mode = glView.getCurrentViewMode();
		if (mode != null) {
			// The listener is detached while the group is synced to the player's current mode.
			// Otherwise check() would call setViewMode and apply the same view again. The sphere
			// mode has no branch here, so the group keeps its previous check.
			menuModeVerticalGroup.setOnCheckedChangeListener(null);
			if (ViewMode.VIEWMODE_FISHEYE.equals(mode)) {
				menuModeVerticalGroup.check(R.id.rb_mode_fishEye);
			} else if (ViewMode.VIEWMODE_DEF.equals(mode)) {
				menuModeVerticalGroup.check(R.id.rb_mode_panorama);
			} else if (ViewMode.VIEWMODE_LITTLEPLANET.equals(mode)) {
				menuModeVerticalGroup.check(R.id.rb_mode_planet);
			} else if (ViewMode.VIEWMODE_VR.equals(mode)) {
				menuModeVerticalGroup.check(R.id.rb_mode_vr);
				// Gyro is re-enabled for VR because check() ran with no listener attached.
				glView.setGyroEnable(true);
			}
			menuModeVerticalGroup.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onPanoEvent(SceneConfig data) {

	}

	@Override
	public void onProgressChanged(int position, int buffered, int duration) {

	}

	@Override
	public void onPlayerError(PanoPlayer.PanoPlayerErrorCode itemStatus) {
		// Player errors are only logged; the UI state is not changed.
		Logger.error(tag, "onPlayLoadError:" + itemStatus);
	}

	@Override
	public void onVideoPluginStatusChanged(PanoPlayer.PanoVideoPluginStatus status) {

	}

	@Override
	public void onVideoPluginError(PanoPlayer.PanoPlayerErrorStatus status) {

		// Plugin errors are likewise only logged, using the status enum name.
		Logger.error(tag, "onPlayError:" + status.name());
	}
	public void togglePlayback(){
		// Does nothing while the camera is disabled. The first call builds the RTSP scene XML from
		// the camera and plays it; later calls made while previewing replay it instead.
		if( camera.getEnabled() ){
			if(previewing) {
				glView.replay();
			} else {
				glView.playXmlContent(camera.buildRtspScene());
				previewing = true;
			}
		}
	}

	public void stopPreview(){
		// Releases the player and resets previewing, so the next togglePlayback loads the scene
		// again instead of replaying.
		glView.release();
		previewing = false;
	}

	@Override
	protected void initViews() {
		// The listener and camera index are set before setupViews, which reads the camera's
		// capture mode, state and orientation-dependent layout.
		glView.setPanoPlayerListener(this);
		camera = NetControl.getInstance().getCamera();
		glView.setCameraIndex(camera.getTypeId());
		setupViews();
		// Pins the thumbnail's layout size to its first measured size. The listener then removes
		// itself so this runs once, and returning true lets that frame draw.
		albumThumb.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

                ViewGroup.LayoutParams layoutParams = albumThumb.getLayoutParams();
                layoutParams.width = albumThumb.getWidth();
                layoutParams.height = albumThumb.getHeight();
                albumThumb.setLayoutParams(layoutParams);
                albumThumb.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		initSoundPool();
		// If the camera is already enabled, playback starts at once with controls hidden until
		// onLoaded. Otherwise the user must press the open-preview button.
		if( camera.getEnabled() ) {
			setControlsEnabled(false);
			openPreviewButton.setVisibility(View.INVISIBLE);
			togglePlayback();
		} else {
			setControlsEnabled(false);
			openPreviewButton.setVisibility(View.VISIBLE);
		}
	}

	protected abstract void startPhotoCapture();

	protected abstract void startVideoRecord();

	protected abstract void stopVideoRecord();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the sound pool that initViews created.
		releaseSoundPool();
	}

	public void setLoading(boolean isLoading) {
		if (isLoading) {
			// The drawable is fetched again on each call, and the cast requires loadingImage to
			// hold an AnimationDrawable.
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			loadingAnimation.start();
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			loadingAnimation.stop();
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化或更新界面不同状态下的显示
	 */
	private void setupViews() {
		// Runs first so the mode switch icon has its drawable before it is measured below. The
		// thumbnail's height is then matched to that icon's measured height.
		setCaptureMode(camera.getCaptureMode());
		recordTimer.setVisibility(View.INVISIBLE);

		LayoutParams layoutParams = (LayoutParams) albumThumb.getLayoutParams();
		modeSwitchImage.measure(0, 0);
		layoutParams.height = modeSwitchImage.getMeasuredHeight();
		albumThumb.setLayoutParams(layoutParams);
		albumThumb.setImageResource(R.drawable.photos_thumb);
		albumThumb.setBorderColor(getResources().getColor(android.R.color.white));
		albumThumb.setBorderWidth(DisplayUtils.dpToPx(1));
		// 设置图片的偏移量 以及图片的缩放比例
		albumThumb.updateShaderMatrix(1f, 1, -0f, -0f, -5);

		// Applies the orientation-specific preview, title bar and timer layout before the menus
		// are measured.
		updateCameraLayout();

		// Fixes menuLayout at the height of its tallest measured child. Because showMenuGroup
		// swaps children by visibility, this fixed height keeps the layout from jumping.
		int childCount = menuLayout.getChildCount();
		int maxHeight = 0;
		for (int i = 0; i < childCount; i++) {
			View v = menuLayout.getChildAt(i);
			// the exposure menu is left out of the height measurement
			if (v.getId() != R.id.menu_exposure) {
				v.measure(0, 0);
				int h = v.getMeasuredHeight();
				maxHeight = h > maxHeight ? h : maxHeight;
			}
		}
		menuLayout.getLayoutParams().height = maxHeight;

		// Gives 13 ticks with a label on every third one: index 0 is labelled -2, index 6 is 0 and
		// index 12 is 2. setExposureValue receives the raw left thumb index 0..12, not the label.
		String[] values = new String[] { "-2", "", "", "-1", "", "", "0", "", "", "1", "", "", "2" };
		exposureRangeBar.setTickTexts(values);
		exposureRangeBar.setTickCount(values.length);
		exposureRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				setExposureValue(leftThumbIndex);
			}
		});

		hdrToggle.setOnCheckLazyToggleButtonListener(this);
		exposureToggle.setOnCheckLazyToggleButtonListener(this);
		isoToggle.setOnCheckLazyToggleButtonListener(this);
		whiteBalanceToggle.setOnCheckLazyToggleButtonListener(this);
		modeToggle.setOnCheckLazyToggleButtonListener(this);
		liveCloseToggle.setOnCheckLazyToggleButtonListener(this);

		isoGroup.setOnCheckedChangeListener(this);
		menuModeGroup.setOnCheckedChangeListener(this);
		menuModeVerticalGroup.setOnCheckedChangeListener(this);
		menuDirectionGroup.setOnCheckedChangeListener(this);
		whiteBalanceGroup.setOnCheckedChangeListener(this);

		rotateDegreeButton.setOnClickListener(this);
	}

	protected void setCaptureMode(CaptureMode m) {
		// Stores the mode on the camera before updating the title and icons. RECORD and RECORDING
		// share the same visuals, and SCREENCAP uses the video title.
		camera.setCaptureMode(m);

		switch (m) {
		case PIC:
			setTitleText(R.string.shoot_photo);
			takePhotoButton.setImageResource(R.drawable.btn_capture_photo);
			modeSwitchImage.setImageResource(R.drawable.tocamera);
			break;
		case RECORD:
			setTitleText(R.string.shoot_video);
			takePhotoButton.setImageResource(R.drawable.btn_record_video);
			modeSwitchImage.setImageResource(R.drawable.tovideo);
			break;
		case RECORDING:
			setTitleText(R.string.shoot_video);
			takePhotoButton.setImageResource(R.drawable.btn_record_video);
			modeSwitchImage.setImageResource(R.drawable.tovideo);
			break;
		case SCREENCAP:
			setTitleText(R.string.shoot_video);
			takePhotoButton.setImageResource(R.drawable.open_screencap);
			modeSwitchImage.setImageResource(R.drawable.icon_screencap_mode);
			break;
		default:
			break;
		}
	}

	private void updateCameraLayout() {
		// Landscape fills the height and hides the title bar. Portrait uses 0.85 of the screen
		// width: a 1080 px width gives a 918 px preview.
		if (isLandscape()) {
			setTimerLayout(true);
			setTitleBarVisible(false);
			setPreviewHeight(LayoutParams.MATCH_PARENT);
		} else {
			setTimerLayout(false);
			setTitleBarVisible(true);
			setPreviewHeight((int) (getScreenWidth() * 0.85));
		}
	}

	private void setPreviewHeight(int height) {
		LayoutParams lp = (LayoutParams) glViewLayout.getLayoutParams();
		lp.height = height;
		glViewLayout.setLayoutParams(lp);
	}

	private void setTimerLayout(boolean isLandscap) {
		// 计时布局
		LayoutParams timerParams = (LayoutParams) findViewById(R.id.view_timer).getLayoutParams();
		if (isLandscap) {
			// MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so the landscape branch
			// switches these rules on. The portrait branch passes 0 to clear the top rule and
			// anchors the timer between ll_bottom and rl_macInfo.
			timerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
			timerParams.addRule(RelativeLayout.ABOVE, LayoutParams.MATCH_PARENT);
			timerParams.addRule(RelativeLayout.BELOW, LayoutParams.MATCH_PARENT);
			recordTimer.setLayoutParams(timerParams);
			recordTimer.setBackgroundResource(R.drawable.border_button_big_gray_transparent);

			int padding = DisplayUtils.dpToPx(getResources().getDimensionPixelSize(R.dimen.takephoto_recordTime_panding_land));
			recordTimer.setPadding(padding, padding, padding, padding);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		} else {
			timerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			timerParams.addRule(RelativeLayout.ABOVE, R.id.ll_bottom);
			timerParams.addRule(RelativeLayout.BELOW, R.id.rl_macInfo);
			recordTimer.setLayoutParams(timerParams);
			recordTimer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			recordTimer.resetPadding();

			// In portrait the timer is shown only while the camera state is RECORD.
			if (CameraState.RECORD.equals(camera.getState())) {
				recordTimer.setVisibility(View.VISIBLE);
			} else {
				recordTimer.setVisibility(View.GONE);
			}
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Built lazily on the first showModePopup and reused after that. dismissModePopup checks it
	 * for null.
	 */
	PopupWindow modePopup;

	void showModePopup() {
		// The popup takes the mode switch icon's width and the inflated layout's measured height.
		// All three entries share modeClickListener.
		if (null == modePopup) {
			LinearLayout popMode = (LinearLayout) View.inflate(activity, R.layout.layout_choose_camera_mode, null);
			popMode.measure(0, 0);

			modePopup = new PopupWindow(popMode);

			modePopup.setWidth(modeSwitchImage.getWidth());
			modePopup.setHeight(popMode.getMeasuredHeight());
			modePopup.setTouchable(true);
			modePopup.setOutsideTouchable(true);

			popMode.findViewById(R.id.screencap_mode).setOnClickListener(modeClickListener);
			popMode.findViewById(R.id.photo_mode).setOnClickListener(modeClickListener);
			popMode.findViewById(R.id.video_mode).setOnClickListener(modeClickListener);
		}
		if (!modePopup.isShowing()) {
		}
	}

	public void dismissModePopup() {
		// No-op when the popup was never built or is not showing. Most user actions and
		// configuration changes call it.
		if (modePopup != null && modePopup.isShowing()) {
			modePopup.dismiss();
		}
	}

	private View.OnClickListener modeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each entry maps to one capture mode, and the popup is dismissed whichever entry was
			// picked.
			switch (v.getId()) {
			case R.id.screencap_mode:
				switchCaptureMode(ICamera.CaptureMode.SCREENCAP);
				break;
			case R.id.photo_mode:
				switchCaptureMode(CaptureMode.PIC);
				break;
			case R.id.video_mode:
				switchCaptureMode(CaptureMode.RECORD);
				break;
			}
			dismissModePopup();
		}
	};

	@Click(R.id.iv_toMediaType)
	void onCaptureButtonClicked() {
		// Mode switching is allowed only from IDLE. PIC switches to RECORD, and any other capture
		// mode, SCREENCAP included, switches to PIC.
		switch (camera.getState()) {
		case IDLE:
			switchCaptureMode(ICamera.CaptureMode.PIC.equals(camera.getCaptureMode()) ? ICamera.CaptureMode.RECORD : ICamera.CaptureMode.PIC);
			break;
		case TAKEPHOTO:
			showShortToast(R.string.photoIng);
			break;
		case RECORD:
			showShortToast(R.string.wifi_mediaIsRecording);
			break;
		case SCREENCAP:
			showShortToast(R.string.wifi_mediaIsRecording);
			break;
		default:
			break;
		}
	}

	protected abstract void switchCaptureMode(CaptureMode mode);

	@Click(R.id.iv_takePhoto)
	void onTakePhotoClicked() {
		// The button is disabled before each start or stop call, so repeated taps do not trigger
		// the action twice.
		switch (camera.getCaptureMode()) {
		case PIC:
			if (ICamera.CameraState.IDLE.equals(camera.getState())) {
				takePhotoButton.setEnabled(false);
				startPhotoCapture();
				clearCaptureState();
			}
			break;
		case RECORD:
			if (ICamera.CameraState.IDLE.equals(camera.getState())) {
				takePhotoButton.setEnabled(false);
				startVideoRecord();
				clearCaptureState();
			} else if (ICamera.CameraState.RECORD.equals(camera.getState())) {

			}
			break;
		case RECORDING:
			// Recordings shorter than 5000 ms cannot be stopped: 3200 ms shows a toast, while 5000
			// ms or more stops the recording.
			if (recordTimer.getCurrentTime() < 5 * 1000) {
				showShortToast(R.string.recordingTimetoShort);
			} else {
				takePhotoButton.setEnabled(false);
				stopVideoRecord();
				clearCaptureState();
			}
			break;
		default:
			break;
		}
		dismissModePopup();
	}

	/**
	 * 预览开始前的初始化
	 */
	protected abstract void onPreviewStarted();

	/**
	 * 预览结束后的回收
	 */
	protected abstract void onPreviewStopped();

	protected void startRecordTimer(long base) {
		Logger.info(tag, "录制视频继续");
		// base is the time already recorded, in ms. Backdating the timer's base by that amount
		// makes it count on from there, and the camera state is then set to RECORD.
		recordTimer.setBase(SystemClock.elapsedRealtime() - base);
		recordTimer.start();
		recordTimer.setVisibility(View.VISIBLE);
		camera.setState(CameraState.RECORD);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the preview only when a trip to the album or settings screens stopped it.
		if( resumePending ) {
			setLivePreview(true);
			resumePending = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the preview height, title bar and timer layout for the new orientation.
		updateCameraLayout();
		dismissModePopup();
	}

	@Override
	protected boolean onMenuItemSelected(DTMenuItem menuItem) {
		return super.onMenuItemSelected(menuItem);
	}

	/**
	 * 判断是否挂载了sdcard
	 */
	public boolean isStorageMounted() {
		// Only MEDIA_MOUNTED counts. A read-only mount reports a different state string and
		// returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Click(R.id.civ_toAlbum)
	void onAlbumClicked() {

		dismissModePopup();
		// The album opens only from IDLE; photo and recording states show a toast instead.
		switch (camera.getState()) {
		case IDLE:
			openAlbum();
			break;
		case TAKEPHOTO:
			showShortToast(R.string.photoIng);
			break;
		case RECORD:
			showShortToast(R.string.wifi_mediaIsRecording);
			break;
		default:
			break;
		}
	}


	protected void openAlbum() {
		// Starts the album first. If the preview is live it is stopped and flagged for onResume,
		// and the open button stays hidden so it does not flash before playback resumes.
		ActivityCameraAlbum_.intentBuilder(this).extra(ActivityCameraAlbum.EXTRA_SOURCE, ActivityCameraAlbum.SOURCE_CAMERA_ALBUM).extra(ActivityCameraAlbum.EXTRA_FROM, ActivityCameraAlbum.ENUM_FROM.PREVIEW).start();
		if( camera.getEnabled() ){
			setLivePreview(false);
			resumePending = true;
			openPreviewButton.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	protected boolean onMenuItemClicked(DTMenuItem menuItem) {
		// Settings open only from IDLE. The method returns true in every case, so the menu click
		// is always consumed.
		switch (camera.getState()) {
		case IDLE:
			openSettings();
			break;
		case TAKEPHOTO:
			showShortToast(R.string.photoIng);
			break;
		case RECORD:
			showShortToast(R.string.wifi_mediaIsRecording);
			break;
		default:
			break;
		}
		dismissModePopup();
		return true;
	}

	protected void openSettings() {
		// Uses the same stop-and-resume handoff as openAlbum.
		ActivityCameraSetting_.intentBuilder(this).start();
		if( camera.getEnabled() ){
			setLivePreview(false);
			resumePending = true;
			openPreviewButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// The camera is released before the superclass teardown, and the player is released
		// afterwards by stopPreview.
		camera.release();

		super.onDestroy();

		stopPreview();
	}

	protected void showCodeMessage(int code) {
		// Code -3 shows nothing. Every other code is turned into text by the error lookup and
		// shown as a toast.
		switch (code) {
		case -3:
			break;
		default:
			showMessage(Sp800Errors.getMessage(code));
			break;
		}
	}

	protected void showMessage(String message) {
		showShortToast(message);
	}

	protected void startTimer() {
		// init resets the timer to zero before starting, unlike startRecordTimer, which continues
		// from a given base.
		recordTimer.init();
		recordTimer.start();
		recordTimer.setVisibility(View.VISIBLE);
	}

	protected void stopTimer() {
		// GONE removes the timer from the layout until the next start.
		recordTimer.stop();
		recordTimer.setVisibility(View.GONE);
	}

	/**
	 * Subclasses receive the HDR toggle state and the exposure tick index 0..12.
	 */
	protected abstract void setHdrEnabled(boolean enabled);
	protected abstract void setExposureValue(int ev);

	/**
	 * Both receive the 0..4 index from the matching radio group.
	 */
	abstract void setWhiteBalanceValue(int index);
	abstract void setIsoValue(int index);

}
