/*
 * Builds a 2D hotspot view from the JSON in hotspot.styleArg: a row with an optional left image, a
 * label and a right image sits above an optional main "path" image, with a progress ring centered
 * over everything. The left image loads straight into its ImageView. The right and path images go
 * through an ImageLoader2 whose callbacks land in onLoadingComplete, which scales each bitmap and
 * then re-runs fitToContent so that sw, sh and yoffset follow the content. When a crop spec is
 * given, BitmapSwitcher splits the path image, and onStateChange swaps its halves as the play
 * state moves.
 */
package com.player.panoplayer.hotpot.view.Impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.hotpot.view.AbsHotspotView;
import com.player.panoplayer.hotpot.view.BitmapSwitcher;
import com.player.util.DebugLog;
import com.player.util.HotspotViewListener;
import com.player.util.ImageLoader2;
import com.player.util.barview.RoundProgressBar;
import com.player.vr.model.Hotspot;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotDefaultStyleView extends AbsHotspotView implements HotspotViewListener {
	private final static String TAG = HotpotDefaultStyleView.class
			.getSimpleName();
	/**
	 * hotSize holds the JSON "h" value times density; 0 means no size was given, and the progress
	 * ring then falls back to 100 by 100 pixels.
	 */
	int pathimageview_width, pathimageview_height,hotSize=0;
	ImageView bglimageview, bgrimageview, pathimageview;
	String path;
	String bgl;
	String text;
	int cornerRadius;
	String crop=null;
	String bgcolor;
	String bgr;
	TextView textlabel;
	LinearLayout hotImageViewLay;
	RoundProgressBar progressBar;
	/**
	 * Multiplier applied to the JSON height, to the path bitmap's size and to hotspot.distance; an
	 * "h" of 25 becomes a hotSize of 100.
	 */
	static final int density=4;
	/**
	 * Created only when a crop spec is present and the path image has loaded; while it is null,
	 * onStateChange only stores the state.
	 */
	BitmapSwitcher musicIconSwitcher;
	
public  HotpotDefaultStyleView(PanoPlayer  panoplayer, Hotspot hotspot) {
		this(panoplayer, hotspot,null );
	}
	
	public  HotpotDefaultStyleView(PanoPlayer  panoplayer, Hotspot hotspot, String baseUrl) {
		super(panoplayer, hotspot,baseUrl);
		initHotViewsData();
	}
	
	
	/**
	 * Fields are read before any view exists because the layout branches below depend on which of
	 * them are non-null; a JSONException is only printed, so keys parsed before the failure are
	 * kept and the views are still built.
	 */
	public void initHotViewsData() {
		// sw and sh start at 0 and stay there until fitToContent measures the assembled views.
		sw=0;
		sh=0;
		try {
			JSONObject object = new JSONObject(hotspot.styleArg);
			if (object.has("path")) {
				path = PanoPlayerUrl.filterUrl(object.getString("path"),this.basePath);
			}
			if (object.has("bgl")) {
				bgl = PanoPlayerUrl.filterUrl(object.getString("bgl"),this.basePath);
			}
			if (object.has("bgr")) {
				bgr = PanoPlayerUrl.filterUrl(object.getString("bgr"),this.basePath);
			}
			if (object.has("text")) {
				text = object.getString("text");
			}
			if (object.has("cornerRadius")) {
				cornerRadius = object.getInt("cornerRadius");
			}
			if (object.has("bgcolor")) {
				bgcolor = object.getString("bgcolor");
				// A bare hex value is prefixed so Color.parseColor can read it: "ff3366" becomes
				// "#ff3366", while "#ff3366" is left alone.
				if((!bgcolor.contains("#")))
					bgcolor="#" + bgcolor;
			}
			if (object.has("h")) {
				hotSize=(int) object.getDouble("h");
				hotSize*=density;
			}
			if(object.has("crop")){
				crop=object.getString("crop");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The hotspot reacts to hover exactly when it is clickable.
		hotspot.hovered=hotspot.clickable;
		hotImageViewLay = new LinearLayout(getContext());
		LinearLayout hotpotAllLay = new LinearLayout(getContext());
		bglimageview = new ImageView(getContext());
		textlabel = new TextView(getContext());
		textlabel.setTextSize(12);
		bgrimageview = new ImageView(getContext());
		pathimageview = new ImageView(getContext());
		progressBar = new RoundProgressBar(getContext());
		
		hotpotAllLay.setOrientation(LinearLayout.HORIZONTAL);
		hotpotAllLay.setGravity(Gravity.CENTER_VERTICAL);
		hotImageViewLay.setOrientation(LinearLayout.HORIZONTAL);
		hotImageViewLay.setGravity(Gravity.CENTER_VERTICAL);
		// The left image and the label share hotImageViewLay so that a background colour covers
		// both; the right image sits outside it in hotpotAllLay, and its height is later scaled to
		// match this inner row.
		hotImageViewLay.addView(bglimageview);
		hotImageViewLay.addView(textlabel);
		hotpotAllLay.addView(hotImageViewLay);
		hotpotAllLay.addView(bgrimageview, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LinearLayout layout=new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(hotpotAllLay,lp);
		layout.addView(pathimageview);
		addView(layout,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		progressBar.setCricleColor(Color.DKGRAY);
		progressBar.setTextSize(30);
		progressBar.setRoundWidth(7);
		// The ring stays hidden until SetMaskProcess receives positive progress.
		progressBar.setVisibility(INVISIBLE);
		// A square ring sized by hotSize, centered over the whole column.
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
				hotSize==0?100:hotSize, hotSize==0?100:hotSize); 
		lay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(progressBar,lay); 
		
		// The loader's callbacks come back to this view, so bgr and path are handled in
		// onLoadingComplete; load() runs only after both adds below.
		ImageLoader2 manager = new ImageLoader2(this);
		if (bgl != null) {
			ImageLoader.getInstance().displayImage(bgl, bglimageview);
			LinearLayout.LayoutParams imageLayParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			imageLayParms.leftMargin=20;
			bglimageview.setLayoutParams(imageLayParms);
		} else {
			bglimageview.setVisibility(GONE);
		}
		if (text != null) {
			textlabel.setText(text);
			LinearLayout.LayoutParams textLayParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			textLayParms.leftMargin=20;
			textLayParms.rightMargin=20;
			textlabel.setLayoutParams(textLayParms);
		} else {
			textlabel.setVisibility(GONE);
		}
		if (bgr != null) {
			manager.add(bgr);
			
		} else {
			bgrimageview.setVisibility(GONE);
		}
		// The background colour is applied only when both the left image and the label exist. With
		// no right image, the flat colour is replaced by a three-stop gradient of that same colour
		// with every corner radius at 50, giving a pill-shaped row.
		if(bgl!=null&&text!=null){
			if(!TextUtils.isEmpty(bgcolor)&&!TextUtils.isEmpty(bgcolor))
			hotImageViewLay.setBackgroundColor(Color.parseColor(bgcolor));
			if(bgr==null&&!TextUtils.isEmpty(bgcolor)){
				int parseColor = Color.parseColor(bgcolor);
				GradientDrawable bg=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] { parseColor,parseColor,parseColor});
				bg.setGradientType(GradientDrawable.RECTANGLE);
				bg.setCornerRadii(new float[] { 50, 50, 50, 50, 50, 50, 50, 50 });
				hotImageViewLay.setBackgroundDrawable(bg);
			}
		}
		if (path != null) {
			manager.add(path);
			
		} else {
			pathimageview.setVisibility(GONE);
			// With no path image the size can be taken now; otherwise fitToContent runs once the
			// path bitmap arrives. It runs again when the right image arrives.
			fitToContent();
		}
		manager.load();
		
		DebugLog.log(TAG, "initHotViewsData()  !!! Path:" + path);
	}

	@Override
	public void onLoadingComplete(String  uri, View view, Bitmap loadedImage) {
		// Scales the right image so its height matches the measured row height: a row of 60 and a
		// bitmap of 120 give s = 0.5. An empty row (no left image, no text) keeps the bitmap's size.
		if(!TextUtils.isEmpty(uri)&&uri.equals(bgr)){
			// Measuring with 0 specs (UNSPECIFIED) gives the row's natural height before any
			// layout pass has run.
			hotImageViewLay.measure(0, 0);
			int rowHeight = hotImageViewLay.getMeasuredHeight();
			int bgrHeight = loadedImage.getHeight();//the height of bgr
			float s = rowHeight == 0 ? 1 : rowHeight/(float)bgrHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(s, s); // 长和宽放大缩小的比例
			Bitmap resizeBmp = Bitmap.createBitmap(loadedImage, 0,
					0, loadedImage.getWidth(), loadedImage.getHeight(), matrix,
					true);
			bgrimageview.setImageBitmap(resizeBmp);
			bgrimageview.setVisibility(VISIBLE);
			fitToContent();
		}else if(uri !=null &&uri.equals(path)){
			Bitmap tmp=null;
			// A hotspot scale other than 1 resizes the bitmap first; a scale of 1 keeps the loaded
			// bitmap itself.
			if(hotspot.scale!=1)
			{
				Matrix matrix = new Matrix();
				matrix.postScale(hotspot.scale, hotspot.scale); // 长和宽放大缩小的比例
				tmp = Bitmap.createBitmap(loadedImage, 0,
						 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix,
						true);
			}else
				tmp=loadedImage;
			//to adjust image size
			if(tmp.getWidth()>500||tmp.getHeight()>500)
			{
				// The longer side is capped at 500 pixels, keeping the aspect ratio: 1000x400
				// gives zoom 0.5 and a 500x200 bitmap, and 300x600 gives zoom 500/600 and about
				// 250x500.
				Matrix matrix = new Matrix();
				float zoom=1;
				if(tmp.getWidth()>tmp.getHeight())
					zoom=(float)500/tmp.getWidth();
				else 
					zoom=(float)500/tmp.getHeight();
				matrix.postScale(zoom,zoom); // 长和宽放大缩小的比例
				tmp = Bitmap.createBitmap(tmp, 0,
						 0, tmp.getWidth(), tmp.getHeight(), matrix,
						true);
			}
			
			// With a crop spec the view first shows the switcher's left half; if that is null, a
			// copy of the switcher's source bitmap is shown instead.
			if(!TextUtils.isEmpty(crop)){
				musicIconSwitcher=new BitmapSwitcher(tmp, crop);
				tmp=musicIconSwitcher.getLeftBitmap();
                if(tmp==null)
                	tmp=Bitmap.createBitmap(musicIconSwitcher.getSrcBitmap());
			}
			
			if(tmp!=null){
				// The ImageView is sized to four times the bitmap: a 120x80 bitmap gets a 480x320
				// layout slot.
				pathimageview_width = tmp.getWidth()*density;
				pathimageview_height = tmp.getHeight()*density;
				LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				llp.width = pathimageview_width;
				llp.height = pathimageview_height;
				pathimageview.setLayoutParams(llp);
				pathimageview.setImageBitmap(tmp);
				// hotspot.alpha times 255, truncated: 0.5 gives 127. setImageAlpha exists only
				// from API 16, so older devices skip it.
				int alpha=(int)(hotspot.alpha*255);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					pathimageview.setImageAlpha(alpha);
				} 
			}
			// Re-measures with the path image in place, so the view's size and yoffset include it.
			fitToContent();
		}
	}
	
	@Override
	public void onLoadingError(String  uri, View view, FailReason failReason) {
	}

	@Override
	public void SetMaskProcess(int progress) {
		// Progress runs against a fixed maximum of 1500, so 750 fills half the ring; zero or
		// negative hides the ring again.
		if(progress>0){
			progressBar.setVisibility(VISIBLE);
			int end=1500;
			progressBar.setMax(end);
			progressBar.setProgress(progress);
		}
		else{
			progressBar.setVisibility(INVISIBLE);
			
		}
	}

	@Override
	public void clickHotView() {
		super.clickHotView();
		if(eventType!=null){
			switch (state) {
			case Stop:
			case Pause:
				eventType.eventTargChange(UIState.Start);
				 break;
			case Start:
			case Resume:
				eventType.eventTargChange(UIState.Stop);
				break;
			default:
			break;
			}
		}
	}

	@Override
	public void onStateChange(UIState state) {
		// The left half stands for stopped or paused and the right half for started or resumed;
		// other states, or a null half, leave the current image in place.
		this.state=state;
		if(musicIconSwitcher!=null){
			Bitmap bitmap=null;
			switch (state) {
			case Stop:
			case Pause:
				bitmap=musicIconSwitcher.getLeftBitmap();
				break;
			case Start:
			case Resume:
				bitmap=musicIconSwitcher.getRightBitmap();
				break;
			default:
				break;
			}
			if(bitmap!=null)
				pathimageview.setImageBitmap(bitmap);
		}
		
	}

	/**
	 * Measures unspecified, adds 60 pixels of width, and makes that the view's size in sw and sh.
	 * A non-zero distance puts yoffset at half the height plus distance times density: an sh of 80
	 * and a distance of 10 give 40 + 40 = 80.
	 */
	private void fitToContent(){
		measure(0,0);
		sw =  getMeasuredWidth()+60;
		sh = getMeasuredHeight();
		setLayoutParams(new RelativeLayout.LayoutParams(sw, sh));
		if (hotspot.distance != 0) {
			yoffset = sh/2 + hotspot.distance *density;
		}
	}
}
