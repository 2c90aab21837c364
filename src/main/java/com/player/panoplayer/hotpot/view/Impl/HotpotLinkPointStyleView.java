/*
 * Builds a link-point hotspot: a tunnel image as the backdrop, a circular thumb image placed
 * inside it at an offset, and a progress ring over the thumb. The thumb loads straight into its
 * view, but all sizes wait for the tunnel bitmap. Once it arrives, onLoadingComplete calls
 * computeScale, which fixes sw, sh and a scale factor from the tunnel's height, and then sizes the
 * tunnel, the thumb, the ring and the view itself.
 */
package com.player.panoplayer.hotpot.view.Impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;
import com.player.util.HotspotViewListener;
import com.player.util.ImageLoader2;
import de.hdodenhof.circleimageview.CircleImageView;
import com.player.util.barview.RoundProgressBar;
import com.player.vr.model.Hotspot;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotLinkPointStyleView extends AbsHotspotView implements HotspotViewListener {
	ImageView thumbimageview, tunnelimageview;
	RoundProgressBar progressBar;
	/**
	 * thumbSize, offsetX and offsetY come from "th", "tx" and "ty" rounded to the nearest int; the
	 * offsets are rescaled in place once the tunnel loads.
	 */
	int offsetX,offsetY,thumbSize;
	static final int density=4;
	String hotimg, tunnel;
	float scaleHot;
	
public  HotpotLinkPointStyleView(PanoPlayer  panoplayer, Hotspot hotspot) {
		this(panoplayer, hotspot,null );
	}
	
public HotpotLinkPointStyleView(PanoPlayer panoplayer, Hotspot hotspot, String baseUrl) {
		super(panoplayer, hotspot,baseUrl);
		initHotViewsData();
	}
	
	public void initHotViewsData() {
		try {
			JSONObject object = new JSONObject(hotspot.styleArg);
			if (object.has("thumb")) {
				String thumb = object.getString("thumb");
				// A leading "/" or "\" marks a path relative to basePath, which is prepended;
				// anything else is used unchanged.
				if(thumb.startsWith("/")||thumb.startsWith("\\"))
					hotimg = this.basePath+ thumb; 
				else
					hotimg =thumb; 
			}
			if (object.has("tunnel")) {
				String path = object.getString("tunnel");
				if(path.startsWith("/")||path.startsWith("\\"))
					tunnel =this.basePath+ path;
				else
					tunnel =path; 
			}
			if (object.has("th")) {
				// Adding 0.5 before the cast rounds non-negative values: 12.6 becomes 13.
				thumbSize = (int) (object.getDouble("th")+0.5); }
			if (object.has("tx")) {
				offsetX = (int) (object.getDouble("tx")+0.5); }
			if (object.has("ty")) {
				offsetY = (int) (object.getDouble("ty")+0.5);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Children are added in drawing order: the tunnel at the back, the thumb over it and the
		// progress ring on top.
		tunnelimageview = new ImageView(getContext());
		addView(tunnelimageview);
		thumbimageview=new CircleImageView( getContext());
		addView(thumbimageview);
		
		progressBar = new RoundProgressBar(getContext());
		addView(progressBar);
		progressBar.setVisibility(View.GONE);
		
		if (hotimg != null) {
			ImageLoader.getInstance().displayImage(hotimg, thumbimageview);
		}
		if (tunnel != null) {
			ImageLoader2 manager = new ImageLoader2(this);
			manager.add(tunnel);
			manager.load();
		}
	}

	// derives the hotspot size and thumb offsets from the tunnel bitmap height
	private void computeScale(Bitmap bitmap){
		int tunnelWidth=bitmap.getWidth();
		int tunnelHeight=bitmap.getHeight();
		// A scale of 0 counts as 1. For example, a th of 30 gives yy 120; a 200x240 tunnel then
		// gives scaleHot 0.5, sh 120 and sw 100, and a tx of 20 becomes an offsetX of 10.
		final float s=hotspot.scale==0?1:hotspot.scale;
		final float yy=thumbSize*density*s;
		scaleHot=yy/tunnelHeight;
		sh= (int) (s*(thumbSize*density) + 0.5f);
		sw= (int) (tunnelWidth*scaleHot + 0.5f);
		offsetX= (int) (offsetX*scaleHot + 0.5f);
		offsetY= (int) (offsetY*scaleHot + 0.5f);
	}

	@Override
	public void onLoadingComplete(String  uri, View view, Bitmap loadedImage) {
		if(uri !=null &&uri.equals(tunnel)){
			//compute scale size,.....
			computeScale(loadedImage);
			// The tunnel bitmap is resized only when scaleHot is neither 0 nor 1, which brings it
			// to roughly sw by sh.
			if(scaleHot!=1&&scaleHot!=0){
				Matrix matrix = new Matrix();
				matrix.postScale(scaleHot, scaleHot); // 长和宽放大缩小的比例
				loadedImage = Bitmap.createBitmap(Bitmap.createBitmap(loadedImage, 0,
						0, loadedImage.getWidth(), loadedImage.getHeight(), matrix,
						true));
			}
			 RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			 tunnelimageview.setLayoutParams(lp1);
			 tunnelimageview.setImageBitmap(loadedImage);
			 
			 // hotspot.alpha times 255, rounded: 0.5 gives 128. setImageAlpha exists only from API
			 // 16.
			 int alpha=(int)(hotspot.alpha*255+0.5f);
			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				 tunnelimageview.setImageAlpha(alpha);
			  }
			 // The thumb is a square as wide as the view minus both horizontal offsets: an sw of
			 // 100 and an offsetX of 10 give 80, placed 10 pixels in from the left.
			 int size=sw-offsetX*2;
			 RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(size, size);
			 lp.leftMargin=offsetX;
			 lp.topMargin=offsetY;
			 thumbimageview.setLayoutParams(lp);
			 
			 RelativeLayout.LayoutParams lp3=new RelativeLayout.LayoutParams(sw,sh);
			 lp3.width=(int) (sw+0.5);
			 lp3.height=(int) (sh+0.5);
			 setLayoutParams(lp3);
			// The ring gets the thumb's exact size and margins so it sits over the thumb.
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					size,size); 
			lay.leftMargin=offsetX;
			lay.topMargin=offsetY;
			progressBar.setCricleColor(Color.DKGRAY);
			progressBar.setTextSize(30);
			progressBar.setRoundWidth(7);
			progressBar.setLayoutParams(lay); 
		} 
	}
	
	@Override
	public void onLoadingError(String  uri, View view, FailReason failReason) {
		
	}

	@Override
	public void clickHotView() {
		super.clickHotView();
		// Every click requests Start, whatever the current state.
		eventType.eventTargChange(UIState.Start);
		
	}

	@Override
	public void SetMaskProcess(int progress) {
		// The maximum is fixed at 1500, so 750 fills half the ring; zero or negative hides the
		// ring with GONE.
		if(progress>0){
			progressBar.setVisibility(View.VISIBLE);
			int end=1500;
			progressBar.setMax(end);
			progressBar.setProgress(progress);
		}
		else
			progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onStateChange(UIState state) {
		
	}
	 
}
