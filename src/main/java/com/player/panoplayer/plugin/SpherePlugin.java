/*
 * Shows a single-image sphere panorama from a preview and a full image, or from bitmaps and
 * framebuffers that callers push in. Each load completion runs on the render thread: it sizes the
 * image config, may read an annotation from the file's EXIF make tag, and hands the bitmap to the
 * model, so the full image replaces the preview. A load error on the full image is reported as an
 * error, and its completion reports loading done. The two setShowImage overloads share
 * isfirstinit: the first push after SetPanoData does the full model setup, and later pushes only
 * swap the content.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.gl.FrameBuffer;
import com.player.render.GLTask;
import com.player.model.DisplayModel;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.panoplayer.ViewMode;
import com.player.util.HotspotViewListener;
import com.player.util.ImageLoader2;
import com.player.vr.model.ImageConfig;
import com.player.vr.model.SceneConfig;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.IOException;

public class SpherePlugin extends Plugin implements HotspotViewListener {

	DisplayModel model;
	protected Handler	handler					= new Handler();
	/**
	 * False until the first pushed bitmap or buffer has set up the model; SetPanoData resets it
	 * for each scene.
	 */
	boolean isfirstinit = false;

	public SpherePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	public void SetPanoData(SceneConfig pano) {
		super.SetPanoData(pano);
		isfirstinit = false;
		model = pano.image.createRenderer();
		panoplayer.setMode(model);
		// Starts in bitmap mode; only the framebuffer overload switches it to buffer mode.
		model.bufferMode = false;
		ImageLoader2 imageLoader = new ImageLoader2(this);
		imageLoader.add(pano.preview.url);
		imageLoader.add(pano.image.url);
		imageLoader.load();
	}

	public ViewMode getViewMode() {
		return model.viewMode;
	}

	/**
	 * Returns without effect for a null bitmap or before SetPanoData has created a model.
	 */
	public void setShowImage(final Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		
		if (model == null) {
			return;
		}

		GLTask task = new GLTask() {
			@Override
			public void run() {
				if (!isfirstinit) {
					isfirstinit = true;
					panoramaData.image.width = bitmap.getWidth();
					panoramaData.image.height = bitmap.getHeight();
					panoramaData.image.needsLayout = false;
					panoramaData.image.applyBitmap(bitmap);
					model.setScale(Scale3K);
					model.setBitmap(bitmap);
					model.setImage(panoramaData.image);
					model.setContext(context);
				} else {
					model.setBitmap(bitmap);
				}
				// The bitmap is recycled once the model has it, so the caller must not use it
				// after this task runs.
				bitmap.recycle();
			}
		};

		this.panoplayer.events.add(task);
	}

	public void setShowImage(final FrameBuffer buffer) {
		if (buffer == null) {
			return;
		}

		if (model == null) {
			return;
		}

		GLTask task = new GLTask() {
			@Override
			public void run() {

				if (!isfirstinit) {
					isfirstinit = true;
					panoramaData.image.width = buffer.width;
					panoramaData.image.height = buffer.height;
					// Buffer mode is set only on first setup; later buffers only replace the
					// current one.
					model.bufferMode = true;
					model.setBuffer(buffer);
					model.setImage(panoramaData.image);
					model.setContext(context);
				} else {
					model.setBuffer(buffer);
				}
			}
		};

		this.panoplayer.events.add(task);
	}

	public String GetBmpExif(final String imgPath) {

		File imageFile;
		if (imgPath.startsWith("file://")) {
			String loaclPath = imgPath.replace("file://", "");
			imageFile = new File(loaclPath);
		} else {
			imageFile = ImageLoader.getInstance().getDiskCache().get(imgPath);
		}

		ExifInterface exifInterface = null;
		String annotation = null;
		try {
			exifInterface = new ExifInterface();
			exifInterface.readExif(imageFile.getAbsolutePath(), ExifInterface.Options.OPTION_ALL);
			annotation = exifInterface.getTagStringValue(ExifInterface.TAG_MAKE);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return annotation;

	}

	public void onLoadingError(final String imageUri, View view,
			FailReason failReason) {
		// Preview failures are ignored; only the full image's failure reaches the listener.
		if (!imageUri.isEmpty() && imageUri.equals(panoramaData.image.url)) {
			if (panoplayer.getListener() != null)
				panoplayer.getListener().PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
		}
	}

	public void onLoadingComplete(final String imageUri, View view,
			final Bitmap loadedImage) {
		Log.d("sphere", "imageUri loaded" + imageUri);

		GLTask task = new GLTask() {
			@Override
			public void run() {

				if (imageUri == null || imageUri.isEmpty()) {
					return;
				}
				if (imageUri.equals(panoramaData.preview.url)) {
					panoramaData.image.width = loadedImage.getWidth();
					panoramaData.image.height = loadedImage.getHeight();

					// The annotation is parsed only for device codes above 2000 or the fisheye
					// type, so 2001 parses while 2000 does not.
					if (panoramaData.image.device > 2000||panoramaData.image.device == ImageConfig.TYPE_FISHEYE_11) {
						panoramaData.image.parseAnnotation(GetBmpExif(imageUri));
					}
					panoramaData.image.applyBitmap(loadedImage);
				} else if (imageUri.equals(panoramaData.image.url)) {
					panoramaData.image.width = loadedImage.getWidth();
					panoramaData.image.height = loadedImage.getHeight();

					if (panoramaData.image.device > 2000||panoramaData.image.device == ImageConfig.TYPE_FISHEYE_11) {
						panoramaData.image.parseAnnotation(GetBmpExif(imageUri));
					}
					panoramaData.image.applyBitmap(loadedImage);
				}
				// These steps run for any non-empty URI, so the full image replaces the preview
				// bitmap in the model.
				panoramaData.image.needsLayout = false;

				model.setScale(Scale3K);
				model.setBitmap(loadedImage);
				model.setImage(panoramaData.image);
				model.setContext(context);

				// Loading is reported only when the full image completes.
				if (!imageUri.isEmpty() && imageUri.equals(panoramaData.image.url)) {
					if (panoplayer.getListener() != null) {
						panoplayer.getListener().PanoPlayOnLoaded();
					}
				}
			}

		};
		this.panoplayer.events.add(task);
		return;
	}

}
