/*
 * Shows a sphere panorama split into four images, whose URLs are the scene's image URL with "%s"
 * replaced by 0 to 3, plus a preview. Each completed load queues a GLTask that uploads its part as
 * texture 0 to 3 and adds the part's summed pixel brightness to that part's field. When part 3
 * arrives, the model gets per-part scale factors that pull each part toward the four-part average,
 * then the image config and context, and the listener hears that loading is done. The sums are
 * fields shared across tasks, so the factors reflect only the parts whose tasks ran before part
 * 3's.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.render.GLTask;
import com.player.model.DisplayModel;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.util.HotspotViewListener;
import com.player.util.ImageLoader2;
import com.player.vr.model.SceneConfig;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class Sphere4Plugin extends Plugin implements HotspotViewListener {

    DisplayModel model;
    String Sphereurl0;
    String Sphereurl1;
    String Sphereurl2;
    String Sphereurl3;
    /**
     * Per-part brightness sums; RGBvalue holds their average once part 3 has been processed.
     */
    double RGBvalue0 = 0;
    double RGBvalue1 = 0;
    double RGBvalue2 = 0;
    double RGBvalue3 = 0;
    double RGBvalue = 0;

    public Sphere4Plugin(PanoPlayer panoplayer) {
        super(panoplayer);
    }

    @Override
    public void SetPanoData(SceneConfig pano) {
        super.SetPanoData(pano);
        // Each scene sums its own parts' brightness.
        RGBvalue0 = RGBvalue1 = RGBvalue2 = RGBvalue3 = 0;
        // The renderer type comes from the scene's image config, and the player is switched to it
        // before any image arrives.
        model = pano.image.createRenderer();
        panoplayer.setMode(model);
        ImageLoader2 imageLoader = new ImageLoader2(this);
        String url = panoramaData.image.url;
        Sphereurl0 = url.replaceAll("%s", "0");
        Sphereurl1 = url.replaceAll("%s", "1");
        Sphereurl2 = url.replaceAll("%s", "2");
        Sphereurl3 = url.replaceAll("%s", "3");
        imageLoader.add(pano.preview.url);
        imageLoader.add(Sphereurl0);
        imageLoader.add(Sphereurl1);
        imageLoader.add(Sphereurl2);
        imageLoader.add(Sphereurl3);
        imageLoader.load();
    }

    @Override
    public void onLoadingError(final String imageUri, View view,
                               FailReason failReason) {
    }

    @Override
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
                    // The preview supplies a first size; part 0 later overwrites it with its own
                    // size.
                    panoramaData.image.width = loadedImage.getWidth();
                    panoramaData.image.height = loadedImage.getHeight();
                } else if (imageUri.equals(Sphereurl0)) {
                    panoramaData.image.width = loadedImage.getWidth();
                    panoramaData.image.height = loadedImage.getHeight();
                    Mat srcBmp = new Mat();
                    // The OpenCV Android conversion yields four channels per pixel, so m[0..2] are
                    // the colour channels and alpha is not summed.
                    Utils.bitmapToMat(loadedImage, srcBmp);
                    for (int i = 0; i < srcBmp.height(); i++) {
                        for (int j = 0; j < srcBmp.width(); j++) {
                            double[] m = srcBmp.get(i, j);
                            // Each pixel adds at most 765/65536, about 0.0117, so a 1000x1000
                            // all-white part sums to about 11673.
                            RGBvalue0 = RGBvalue0 + ((m[0]+m[1]+m[2]) / 65536.0);
                        }
                    }
                    // The Mat holds native memory, which release frees.
                    srcBmp.release();
                    // The brightness sum is taken before the bitmap becomes texture 0.
                    model.setTexture(loadedImage, 0);
                } else if (imageUri.equals(Sphereurl1)) {
                    Mat srcBmp = new Mat();
                    Utils.bitmapToMat(loadedImage, srcBmp);
                    for (int i = 0; i < srcBmp.height(); i++) {
                        for (int j = 0; j < srcBmp.width(); j++) {
                            double[] m = srcBmp.get(i, j);
                            RGBvalue1 = RGBvalue1 + ((m[0]+m[1]+m[2]) / 65536.0);
                        }
                    }
                    srcBmp.release();
                    model.setTexture(loadedImage, 1);
                } else if (imageUri.equals(Sphereurl2)) {
                    Mat srcBmp = new Mat();
                    Utils.bitmapToMat(loadedImage, srcBmp);
                    for (int i = 0; i < srcBmp.height(); i++) {
                        for (int j = 0; j < srcBmp.width(); j++) {
                            double[] m = srcBmp.get(i, j);
                            RGBvalue2 = RGBvalue2 + ((m[0]+m[1]+m[2]) / 65536.0);
                        }
                    }
                    srcBmp.release();
                    model.setTexture(loadedImage, 2);
                } else if (imageUri.equals(Sphereurl3)) {
                    Mat srcBmp = new Mat();
                    Utils.bitmapToMat(loadedImage, srcBmp);
                    for (int i = 0; i < srcBmp.height(); i++) {
                        for (int j = 0; j < srcBmp.width(); j++) {
                            double[] m = srcBmp.get(i, j);
                            RGBvalue3 = RGBvalue3 + ((m[0]+m[1]+m[2]) / 65536.0);
                        }
                    }
                    srcBmp.release();
                    model.setTexture(loadedImage, 3);
                }
                if (!imageUri.isEmpty() && imageUri.equals(Sphereurl3)) {
                    // The image config is given part 3's bitmap before it is attached to the
                    // model.
                    panoramaData.image.applyBitmap(loadedImage);
                    // balance the brightness of the four parts against their average
                    RGBvalue = (RGBvalue0 + RGBvalue1 + RGBvalue2 + RGBvalue3) / 4.0;
                    // With sums 10, 12, 8 and 10 the average is 10, giving scales 1.0, 0.833, 1.25
                    // and 1.0, so darker parts get factors above one.
                    model.scale0 = (float) (RGBvalue / RGBvalue0);
                    model.scale1 = (float) (RGBvalue / RGBvalue1);
                    model.scale2 = (float) (RGBvalue / RGBvalue2);
                    model.scale3 = (float) (RGBvalue / RGBvalue3);

                    model.setImage(panoramaData.image);
                    model.setContext(context);
                }
                // Only part 3's completion reports loading, whether or not the other parts have
                // arrived.
                if (!imageUri.isEmpty() && imageUri.equals(Sphereurl3)) {
                    if (panoplayer.getListener() != null)
                        panoplayer.getListener().PanoPlayOnLoaded();
                }
            }

        };
        this.panoplayer.events.add(task);
        return;
    }
}
