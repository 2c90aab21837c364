/*
 * Plays a local panorama video named in the launching intent and shows playback progress. When
 * playback finishes, it starts a ConvertMedia conversion into the output directory and tells the
 * media scanner about the new file. initViews reads the file entry and camera type from the
 * intent, makes the window fullscreen, attaches this activity as the player listener, and starts
 * playback only if the panorama file exists; otherwise it shows a toast and finishes. The player
 * then drives the rest: error callbacks map codes to messages, progress updates feed the
 * ProgressBar, and the FINISH status triggers the conversion and a notice dialog whose button
 * closes the activity.
 */
package com.lanlevan.vrcamera.ui.browser;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.lanlevan.module.libs.DebugLog;
import com.lanlevan.module.panoplayer.DTPanoPlayerSurfaceView;
import com.lanlevan.module.panoplayer.PanoPlayerListener;
import com.lanlevan.spatialmedia.ConvertMedia;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.widget.dialog.DTNoticeDialog;
import com.player.panoplayer.PanoPlayer;
import com.player.vr.model.SceneConfig;

import java.io.File;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description : 视频转码
 */
@EActivity(R.layout.activity_screencap)
public class ActivityScreencap extends ActivityBase implements PanoPlayerListener {

	private static final String TAG = ActivityScreencap.class
			.getSimpleName();

	/**
	 * Intent extra keys read in initViews. EXTRA_DATA is required, since getFile is called on it
	 * directly.
	 */
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_SOURCE = "source";
	public static final String EXTRA_CAMERA = "camera";


	/**
	 * Path of the source panorama, used both to build the playback URL and as the input of the
	 * conversion.
	 */
	private String panoPath;

	@ViewById(R.id.pano_player)
	DTPanoPlayerSurfaceView panoPlayer;
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;

	private ICamera camera;
	private DBFileListHelper.DataFileList dataFileList;
	private CameraFile cameraFile;
	/**
	 * Stays -1 when the intent carries no EXTRA_SOURCE.
	 */
	private int sourceType = -1;

	@Override
	protected void initViews() {
		setTitleBarVisible(false);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		Intent intent = this.getIntent();
		sourceType = intent.getIntExtra(EXTRA_SOURCE, -1);
		dataFileList = (DBFileListHelper.DataFileList) intent
				.getSerializableExtra(EXTRA_DATA);
		cameraFile = dataFileList.getFile();
		// A missing EXTRA_CAMERA falls back to type 0 for the camera lookup.
		camera = CameraFinder.findCameraByType(intent.getIntExtra(EXTRA_CAMERA, 0));
		DebugLog.debug(TAG, "title :" + dataFileList.getTitle());
		DebugLog.debug(TAG, "fileName :" + cameraFile.getName());

		panoPlayer.setGyroEnable(false);
		panoPlayer.setPanoPlayerListener(this);
		// 播放
		String videoName = dataFileList.getTitle();
		this.panoPath=dataFileList.getPanoPath();
		File videoFile = new File(panoPath);
		if (videoFile.exists()) {
			startPlayback(camera,videoName, "file://" + panoPath);
		} else {
			showToast(R.string.not_exist);
			finish();
		}
	}

	private void startPlayback(ICamera camera,String videoName, String videoUrl) {
		Logger.debug(TAG, "相机名称:" + camera.getEntry() + "\t 相机编号:" + camera.getDeviceCode());
		// buildVideoScene runs once for the log and again for playback. The player receives the
		// scene text built around the URL, not the bare URL.
		Logger.info(TAG, "播放地址--->" + camera.buildVideoScene(videoUrl));
		panoPlayer.playXmlContent(camera.buildVideoScene(videoUrl));
	}

	@Override
	public void onLoading() {

	}

	@Override
	public void onLoaded() {

	}

	@Override
	public void onPanoEvent(SceneConfig config) {

	}

	@Override
	public void onPlayerError(PanoPlayer.PanoPlayerErrorCode panoPlayerErrorCode) {
		// The three empty-data codes share the parse-error message, success shows nothing, and any
		// code not listed falls to the unknown-error message.
		switch (panoPlayerErrorCode) {

		case PANO_PLAY_SUCCESS:
			break;
		case PANO_PLAY_MANAGER_DATA_IS_EMPTY:
			showToast(R.string.net_error_dataparse);
			break;
		case PANO_SETTING_DATA_IS_EMPTY:
			showToast(R.string.net_error_dataparse);
			break;
		case PANO_PANORAMALIST_IS_EMPTY:
			showToast(R.string.net_error_dataparse);
			break;
		case PANO_PLAY_URL_IS_EMPTY:
			// This case shows the raw enum name rather than a string resource.
			showMessage(panoPlayerErrorCode.name());
			break;
		default:
			showToast(R.string.net_error_unknown);
			break;
		}
	}

	@Override
	public void onVideoPluginError(PanoPlayer.PanoPlayerErrorStatus status) {
		switch (status) {
		case ERRORSTATUS_NERWORK:
			showToast(R.string.net_error_nonet);
			break;
		case ERRORSTATUS_FORMAT:
			showToast(R.string.net_error_dataparse);
			break;
		default:
			showToast(R.string.net_error_unknown);
			break;
		}
	}

	@Override
	public void onProgressChanged(int current, int cache, int duration) {
		Log.i(TAG, "progress :" + current + ",max " + duration);
		// Max is set before progress because ProgressBar clamps progress to its current max. With
		// an old max of 100, a duration of 300 and a current value of 150, the reverse order would
		// leave 100 of 300 showing.
		progressBar.setMax(duration);
		progressBar.setProgress(current);
	}

	@Override
	public void onVideoPluginStatusChanged(
			PanoPlayer.PanoVideoPluginStatus status) {
		// Only FINISH is handled; every other status is ignored.
		switch (status) {
		case VIDEO_STATUS_FINISH:

			Log.d("PanoPlay", "PluginVideoOnStatusChanged to FINISH");
			{
				// The output keeps the camera file's name but is placed under
				// CameraFileMapper.getOutputDir().
				File file = new File(CameraFileMapper.getOutputDir(),cameraFile.getName());
				ConvertMedia.startConvert(panoPath,file.getAbsolutePath());
				// The broadcast asks the media scanner to index the output path, so other apps can
				// see the file.
				App.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ file.getAbsolutePath())));
				DTNoticeDialog dialog=new DTNoticeDialog(this);
    			dialog.setText(getResources().getString(R.string.transcode_over));
    			// The activity closes only when the dialog button is clicked, so the notice stays
    			// up until then.
    			dialog.setButtonClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    						finish();
    				}
    			});
    			dialog.show();
			}
			break;
		}
	}
}
