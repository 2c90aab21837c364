/*
 * Drives a video panorama scene. SetPanoData builds a renderer from the scene's image config,
 * frees any previous MediaPlane player, then opens the new video; the player callback copies the
 * video size into the config and sets the aspect ratio. Each startdraw call sets the model up,
 * sizes the config from the first decoded frame, draws the current frame through the external OES
 * texture and reports loading once per scene. enddraw disables that texture target again.
 * setStaticTexture queues a GL task that snapshots the current frame, and startdraw draws that
 * snapshot whenever no video frame was drawn.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.render.GLTask;
import com.player.render.MediaPlane;
import com.player.render.MediaPlane.MediaPlaneListener;
import com.player.model.DisplayModel;
import com.player.util.DebugLog;
import com.player.util.TextureHolder;
import com.player.vr.model.ImageConfig;
import com.player.vr.model.SceneConfig;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class VideoPlugin extends Plugin {
	private static final String TAG = VideoPlugin.class.getSimpleName();

	/**
	 * First frame taken from the player; it stays null until startdraw gets one and is cleared per
	 * scene so sizing runs again.
	 */
	private Bitmap mBitmap = null;

	DisplayModel model;
	MediaPlane mpPlane;
	/**
	 * Static snapshot texture and its source bitmap; setStaticTexture's GL task sets both, and
	 * release clears them.
	 */
	TextureHolder texture;
	Bitmap rebitmap = null;
	/**
	 * True once initVideoProgram has run since the last scene change or static-snapshot draw.
	 */
	private boolean isInitProViedo = false;
	public VideoPlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
		release();
	}
	/**
	 * Makes PanoPlayOnLoaded fire only once per scene; SetPanoData resets it.
	 */
	private boolean isfirst =false;
	@Override
	synchronized public void SetPanoData(SceneConfig panoramaData) {
		super.SetPanoData(panoramaData);
		mBitmap = null;
		isInitProViedo = false;
		isfirst = false ;
		model = panoramaData.image.createRenderer();
		// The previous scene's player is freed before this scene's is made.
		release();
		mpPlane = new MediaPlane(panoplayer, context, panoramaData);
		mpPlane.setVideoPluginListener(panoplayer.getVideoPluginListener());
		mpPlane.setMediaPlaneListener(new MediaPlaneListener() {
			@Override
			public void run(IMediaPlayer mediaPlayer) {
				// Read as floats so the ratio below is float division; the config gets them cast
				// back to int.
				float videoWidth = mediaPlayer.getVideoWidth();
				float videoHeight = mediaPlayer.getVideoHeight();
				VideoPlugin.this.panoramaData.image.width = (int) videoWidth;
				VideoPlugin.this.panoramaData.image.height = (int) videoHeight;
				// Both sides must be positive, so a zero height never gives an infinite or NaN
				// ratio; 3840x1920 gives 2.0.
				if(videoWidth > 0 && videoHeight > 0 ){
					model.setAspectRatio(videoWidth/videoHeight);
				}
			}
		});
		panoplayer.setMode(model);
		mpPlane.openVideo();
	}


	/**
	 * Reads "original_format" for TYPE_FISHEYE_11, TYPE_DETUTWINS and TYPE_REAL3D, or
	 * "description" for TYPE_INSTA360, and hands the string, possibly null, to parseAnnotation.
	 */
	private void readMetaData(){
		// Only device type 11 or types above 2000 touch meta info. Types above 2000 with no case
		// of their own pass null to parseAnnotation.
		if(panoramaData.image.device > 2000 || panoramaData.image.device ==ImageConfig.TYPE_FISHEYE_11){
			IjkMediaMeta ijkMediaMeta = mpPlane.getMediaMeta();
			String infodata = null;
			switch (panoramaData.image.device){
				case ImageConfig.TYPE_FISHEYE_11:
					infodata = ijkMediaMeta.getString("original_format");
					Log.e(TAG, "detusphere800 infodata:" + infodata);
					break;
				case ImageConfig.TYPE_DETUTWINS:
					infodata = ijkMediaMeta.getString("original_format");
					Log.e(TAG, "detutwins infodata:" + infodata);
					break;
				case ImageConfig.TYPE_INSTA360:
					infodata = ijkMediaMeta.getString("description");
					break;
				case ImageConfig.TYPE_REAL3D:
					infodata = ijkMediaMeta.getString("original_format");

					break;
				default:
					break;
			}
			panoramaData.image.parseAnnotation(infodata);
		}
	}
	/**
	 * Every control below forwards to the current player and is a no-op before SetPanoData or
	 * after release.
	 */
	public void setLogLevel(int level) {
		if (mpPlane != null) {
			mpPlane.setLogLevel(level);
		}

	}

	public void setOption(int category, String name,
			String value) {
		if (mpPlane != null) {
			mpPlane.setOption(category, name, value);
		}
	}

	public void setOption(int category, String name, long value) {
		if (mpPlane != null) {
			mpPlane.setOption(category, name, value);
		}
	}

	/**
	 * Returns 0 while there is no player, which the caller cannot tell apart from a real 0.
	 */
	public int getCurPosition() {
		int mCurPosition = 0;
		if (mpPlane != null) {
			mCurPosition = mpPlane.getCurrentPosition();
		}
		return mCurPosition;
	}

	public int getDuration() {
		int mDuration = 0;
		if (mpPlane != null) {
			mDuration = mpPlane.getDuration();
		}
		return mDuration;
	}

	public int getBufferingTime() {
		int buffertime = 0;
		if (mpPlane != null) {
			buffertime = mpPlane.getBufferingTime();
		}
		return buffertime;
    }

	public int getreadBufferingPercent() {
		int bufferingpercent = 0;
		if (mpPlane != null) {
			bufferingpercent = mpPlane.getReadBufferingPercent();
		}
		return bufferingpercent;
	}

	public void pause() {
		if (mpPlane != null) {
			mpPlane.pause();
		}
	}

	public void stop() {
		if (mpPlane != null) {
			mpPlane.stop();
		}
	}

	public void start() {
		if (mpPlane != null) {
			mpPlane.start();
		}
	}

	public void seekTo(int timeMs) {
		if (mpPlane != null) {
			mpPlane.seekTo(timeMs);
		}
	}

	/*
	 * 释放播放器，回收资源
	 */
	synchronized public void release() {
		Log.d(TAG, "mpPlane release");
		// The snapshot fields are cleared only when a player existed.
		if (mpPlane != null) {
			mpPlane.release();
			mpPlane = null;
			texture = null;
			rebitmap = null;
		}
	}

	public void reset() {
		Log.d(TAG, "mpPlane reset");
		if (mpPlane != null) {
			mpPlane.reset (true);
		}
	}

	public Bitmap getCurrentFrame() {
		Bitmap bitmap = null;
		if (mpPlane != null) {
			bitmap = mpPlane.getCurrentFrame();
		}
		return bitmap;
	}

	synchronized public void startdraw() {
		boolean isPrepared = false;
		// Nothing is drawn until a ready player and a model exist; isPrepared records whether a
		// video frame was drawn.
		if ((mpPlane != null) && (mpPlane.isReady()) && (model != null) && (mpPlane != null)) {
			// 第一次进入，初始化，将拼图数据载入
			if (!model.isInitialized()) {
				model.setImageData(panoramaData.image);
				model.initVideoProgram(context);
			}
			// The first frame's size overrides the configured size; 1920x960 gives ratio 2.0, and
			// setImageData runs again so the model sees the new size.
			if (mBitmap == null) {
				DebugLog.log(
						TAG,
						"获取视频第一帧,计算宽高和缩放比.如果标定数据没有,采取自动找圆,可在onLoaded()中获取 找圆后的标定数据 !!!");
				mBitmap = mpPlane.getCurrentFrame();
				if (mBitmap != null) {
					panoramaData.image.width = mBitmap.getWidth();
					panoramaData.image.height = mBitmap.getHeight();
					panoramaData.image.useConfigSize = false;
					panoramaData.image.applyBitmap(mBitmap);
					model.setAspectRatio(mBitmap.getWidth() * 1.0F / mBitmap.getHeight());
                    model.setImageData(panoramaData.image);
					DebugLog.log(TAG, "width = " + mBitmap.getWidth() + ",height"
							+ mBitmap.getHeight());
				}
			}
			// Runs once after each reset of the flag, so it repeats after a static-snapshot draw.
			if(!isInitProViedo){
			model.initVideoProgram(context);
				isInitProViedo = true;
			}
			
			if ((mpPlane != null)) {
				if (model.isInitialized()) {					
					GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
					mpPlane.drawFrame();
					isPrepared = true;
				}
			}
		}
		// Fires once the model is initialised, even if no video frame has been drawn yet.
		if(panoplayer.getListener()!=null &&!isfirst&& model.isInitialized()){
			isfirst = true ;
			panoplayer.getListener().PanoPlayOnLoaded();
		}
		// Falls back to the static snapshot when no video frame was drawn; clearing the flag makes
		// the next video frame re-run initVideoProgram.
		if(texture!=null&&rebitmap!=null && !isPrepared){
			texture.draw();
			isInitProViedo = false ;
		}
	}

	synchronized public void enddraw() {
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
		
	}

	public boolean GetVideoHardcodecs() {
		return mpPlane != null && mpPlane.isHardwareDecoding();
	}

	// 获取当前视频画面转换为Texture渲染
	synchronized public void setStaticTexture() {
			// Runs later from panoplayer.events, not on the caller's thread; the old texture is
			// released first, and both fields stay null without a ready player or frame.
			GLTask glTask = new GLTask() {
				@Override
				public void run() {
					if (texture != null){
						texture.release();
					}
					rebitmap = null;
					texture = null;
					if ((mpPlane != null) && (mpPlane.isReady())) {
						rebitmap = mpPlane.getCurrentFrame();
					}
					if (rebitmap != null) {
						texture = new TextureHolder();
						if ((rebitmap != null) && texture != null) {
							if (panoplayer.model != null) {
								panoplayer.model.initProgram(context);
							}

							texture.loadBitmap(rebitmap);
						}
					}
				}
			};
			panoplayer.events.add(glTask);

	}
	public void replayer() {
		if (mpPlane != null) {
			// Without a snapshot, the model's static texture is turned off before replaying.
			if ((texture == null) || (rebitmap == null)) {
				panoplayer.model.useStaticTexture = false;
			}
			mpPlane.replay();
		}
	}

}
