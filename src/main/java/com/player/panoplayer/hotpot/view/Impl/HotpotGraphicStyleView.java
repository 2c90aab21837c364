/*
 * Draws a polygon hotspot directly in OpenGL rather than with Android views. initHotData turns
 * hotspot.label, a "|"-separated list of "x,y" angle pairs in degrees, into points on the sphere
 * packed into a direct FloatBuffer. It then creates a MediaPlane for type "video" or loads the
 * path image for type "img". The loaded bitmap reaches the texture through a GLTask queued on the
 * player's events, and HotRender draws the points as a textured triangle strip for "img" only.
 */
package com.player.panoplayer.hotpot.view.Impl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.render.GLTask;
import com.player.render.MediaPlane;
import com.player.render.VectorUtil;
import com.player.panoplayer.GLPlayerView;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;
import com.player.util.HotspotViewListener;
import com.player.util.ImageLoader2;
import com.player.util.TextureHolder;
import com.player.vr.model.Hotspot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotGraphicStyleView extends AbsHotspotView implements
		HotspotViewListener {
	Bitmap  mBitmap = null; 
	MediaPlane mediaPlayer;
	TextureHolder texture;
	/**
	 * Holds three floats per label point, x, y and z in that order.
	 */
	float[] vectorPoint;
	FloatBuffer planePoint, planeTexcoods;
	int vectorPointCount;
	String path, type;

	public HotpotGraphicStyleView(PanoPlayer panoplayer, Hotspot hotspot) {
		this(panoplayer, hotspot, null);
	}

	public HotpotGraphicStyleView(PanoPlayer panoplayer, Hotspot hotspot,
			String baseUrl) {
		super(panoplayer, hotspot, baseUrl);
	}

	@Override
	protected void initHotData() {
		super.initHotData();
		texture = new TextureHolder();
		try {
			JSONObject object = new JSONObject(hotspot.styleArg);
			if (object.has("path")) {
				path = object.getString("path");
			}
			if (object.has("type")) {
				type = object.getString("type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String label = hotspot.label;
		// A label with no "|" is rejected with IllegalArgumentException; a point without a comma
		// fails with ArrayIndexOutOfBoundsException, and a non-number fails with
		// NumberFormatException.
		if (!label.contains("|")) {
			throw new IllegalArgumentException("String " + label
					+ " does not contain |");
		}
		String[] split = label.split("\\|");
		vectorPointCount = split.length;
		vectorPoint = new float[vectorPointCount * 3];
		for (int i = 0; i < vectorPointCount; i++) {
			String[] xy = split[i].split(",");
			float x = Float.parseFloat(xy[0]);
			float y = Float.parseFloat(xy[1]);
			// The first angle is shifted by 90 degrees before conversion, so an x of 0 becomes
			// PI/2 radians; y is converted as it is.
			float xyz[] = VectorUtil.sphericalToCartesian(new float[] {
					(float) (Math.toRadians(x) + Math.PI / 2),
					(float) Math.toRadians(y) });
			vectorPoint[i * 3 + 0] = xyz[0];
			vectorPoint[i * 3 + 1] = xyz[1];
			vectorPoint[i * 3 + 2] = xyz[2];

		}
		planePoint = bufferUtil(vectorPoint);
		initTexcoords();
		if ("video".equals(type)) {
			mediaPlayer = new MediaPlane(this.mpanoplayer, 
					mcontext, path);
		}else if("img".equals(type)){
			ImageLoader2 manager = new ImageLoader2(this);
			manager.add(path);
			manager.load();
		}
	}

	private void initTexcoords() {
		// Corners in strip order (0,0), (1,0), (0,1), (1,1); they pair with the first four label
		// points.
		planeTexcoods = bufferUtil(new float[] { 0f, 0f,  1f, 0f, 0f,
				1f, 1f, 1f });
	}

	private void drawPlane() {
		if (planePoint == null)
			return;
		 if ("img".equals(type) && texture != null) {
			 texture.bind();
			 GLES20.glVertexAttribPointer(
			 mpanoplayer.model.getPositionLocation(), 3, GLES20.GL_FLOAT,
			 false, 0, planePoint);
			 GLES20.glVertexAttribPointer(
			 mpanoplayer.model.getTexcoordLocation(), 2, GLES20.GL_FLOAT,
			 false, 0, planeTexcoods);
			 // Draws vectorPointCount vertices as one strip, so four points make two triangles.
			 GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vectorPointCount);
		 }
	}

	public static FloatBuffer bufferUtil(float[] arr) {
		// GL reads vertex data from a direct buffer in native byte order at 4 bytes per float; the
		// position is reset to 0 so reads start at the first value.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer mBuffer;
		mBuffer = bb.asFloatBuffer();
		mBuffer.put(arr);
		mBuffer.position(0);
		return mBuffer;
	}

	@Override
	public void SetMaskProcess(int progress) {

	}

	@Override
	public void onLoadingComplete(String uri, View view, final Bitmap bitmap) {
		if (uri != null && uri.equals(path)) {
			// texture.setBitmap is not called from the loader callback; it is wrapped in a GLTask
			// and added to the player's events queue.
			GLTask task = new GLTask() {
				@Override
				public void run() {
					if (uri != null) {
						texture.setBitmap(bitmap);
					}
				}
			};
			this.mpanoplayer.events.add(task);
		} 
	}

	@Override
	public void onLoadingError(String uri, View view, FailReason failReason) {
	}

	@Override
	public void HotRender(GLPlayerView.ViewModeType viewModeType) {
		drawPlane();
	}
	
	@Override
	public void release(){
		if(mediaPlayer!=null)
			mediaPlayer.release();
	}
	 
	@Override
	public void onStateChange(UIState state) {
		
	}

}
