/*
 * Holds one scene image's url, type and device code from XML, plus lens geometry worked out once a
 * bitmap is loaded. applyBitmap chooses a setup path by device. It fills points with one or two
 * LensCircle entries, sets fov and maxZoom, and then passes any annotationData to a
 * device-specific tag parser. createRenderer reads device, points, fov and extraTag to pick a
 * DisplayModel, so its result depends on the state applyBitmap leaves. For the flat, 360 and
 * first-time fisheye paths, the analyzer refines the single circle from the pixels.
 */
package com.player.vr.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.player.render.DefaultRenderer;
import com.player.model.DisplayModel;
import com.player.render.FisheyeRenderer;
import com.player.render.Real3DRenderer;
import com.player.render.SphereRenderer;
import com.player.render.TextureRenderer;
import com.player.render.ThetaRenderer;
import com.player.util.DebugLog;
import com.player.util.ImageAnalyzer;
import com.player.util.analysis.AnalysisResult;
import com.player.vr.model.parser.DetuTwinsTagParser;
import com.player.vr.model.parser.Insta360TagParser;
import com.player.vr.model.parser.PanoramaTagParser;
import com.player.vr.model.parser.Real3DTagParser;
import com.player.vr.model.parser.SphereTagParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "image", strict = false)
public class ImageConfig {
    /**
     * These codes are compared with the device attribute, not with the type string; createRenderer
     * also groups every device at or below 2000 together.
     */
    public static final int TYPE_FLAT = 1;
    public static final int TYPE_360 = 360;
    public static final int TYPE_FISHEYE_11 = 11;
    public static final int TYPE_101 = 101;
    public static final int TYPE_2000 = 2000;
    public static final int TYPE_DETUTWINS = 2002;
    public static final int TYPE_THETAS = 2003;
    public static final int TYPE_INSTA360 = 2004;
    public static final int TYPE_REAL3D = 2005;
    public static final int TYPE_4001 = 4001;

    /**
     * The thetas, insta360, detutwins and real3D paths set this to fixed names.
     */
    public String modelName;

    /**
     * Zero means unset: initSpherePoint fills in 180 only while it is still 0, and on one
     * createRenderer branch a positive fov picks ThetaRenderer.
     */
    public float fov;

    public float pitch = 0;


    /**
     * Only createRenderer reads this: on its fallback branch, a non-empty value picks
     * TextureRenderer.
     */
    public String extraTag;

    public float fovH = 0;


    public String extraData;

    @Attribute(name = "url")
    public String url;

    @Attribute(name = "type")
    public String type;

    /**
     * Optional; when it is missing it stays 0, which takes the default branch of applyBitmap and
     * makes parseAnnotation return true without parsing.
     */
    @Attribute(name = "device", required = false)
    public int device;

    /**
     * Not read from XML; applyBitmap parses it when it is non-null.
     */
    public String annotationData;




    /**
     * One circle per lens, and order matters: index 0 is the first or only lens, and index 1
     * exists only on two-lens paths. Several methods index into the list directly, so they need
     * these entries to exist.
     */
    public List<LensCircle> points = new ArrayList<>();

    public int width = 0;

    public int height = 0;

    /**
     * On the fisheye path, non-zero original sizes mean the circle in points is in
     * original-resolution pixels and must be rescaled.
     */
    public int originalWidth = 0;

    public int originalHeight = 0;

    public int offset = 0;

    public float yawOffset = 0;

    public float rollOffset = 0;

    public int outputWidth = 0;

    public int centerX = 0;

    public float offsetX = 0;

    public float offsetY = 0;

    public float offsetZ = 0;

    public float offsetW = 0;

    public boolean processed = false;

    public boolean useConfigSize = true;

    public boolean needsLayout = true;

    public int maxZoom = 100;

    /**
     * 获取影像分析工具
     */
    ImageAnalyzer analyzer = new ImageAnalyzer();

    /**
     * Sets fov to 236 every time. It appends a centred circle whose radius is half the height
     * minus a margin of 50 pixels per 4032 of width; for example, width 4032 and height 3024 give
     * 1512 - 50 = 1462, and maxZoom 160. Because it appends, a second call adds a second circle.
     * With width and height still 0 the result is a zero-radius circle at the origin and maxZoom
     * 0.
     */
    public void initPanoramaPoint() {
        fov = 236;
        LensCircle pcenter = new LensCircle();
        pcenter.radius = (int) (height / 2 - width * 1.0f / 4032 * 50);
        pcenter.centerX = width / 2;
        pcenter.centerY = height / 2;
        points.add(pcenter);
        maxZoom = (int) (width / 4032.0f * 160);
    }

    /**
     * Same as initPanoramaPoint, except the radius is based on half the width and an existing fov
     * is kept. For example, width 2000 gives 1000 - 24.8 = 975.2, truncated to 975, and maxZoom
     * 79.
     */
    public void initSpherePoint() {
        if (fov == 0)
            fov = 180;
        LensCircle pcenter = new LensCircle();
        pcenter.radius = (int) (width / 2 - width * 1.0f / 4032 * 50);
        pcenter.centerX = width / 2;
        pcenter.centerY = height / 2;
        points.add(pcenter);
        maxZoom = (int) (width / 4032.0f * 160);
    }

    public void setModelName(String name) {
        modelName = name;
    }

    /**
     * Runs once per instance. processed is set before any work, so a later call returns even if
     * the first threw. Annotations are parsed last, so parsers see the geometry set here; an Insta360
     * image's are parsed first, as its step turns the circles they give.
     */
    public void applyBitmap(Bitmap bitmap){
        if (processed){
            return;
        }
        processed = true;
        AnalysisResult result;
        switch (device){
            // The panorama defaults seed the circle, then the analyzer result replaces its centre
            // and radius, truncated to int; fov 236 and maxZoom stay as the defaults set them.
            case TYPE_FLAT:
                //平面
                initPanoramaPoint();
                result = analyzer.analyze(bitmap, this);
                points.get(0).centerX = (int)result.centerX;
                points.get(0).centerY = (int)result.centerY;
                points.get(0).radius = (int)result.radius;
                break;
            case TYPE_360:
                initSpherePoint();
                result = analyzer.analyze(bitmap, this);
                points.get(0).centerX = (int) result.centerX;
                points.get(0).centerY = (int) result.centerY;
                points.get(0).radius = (int) result.radius;
                break;
            case TYPE_FISHEYE_11:
                //11,鱼眼类
                if(originalHeight == 0 && originalWidth == 0){
                    initPanoramaPoint();
                    result  = analyzer.analyze(bitmap, this);
                    points.get(0).centerX = (int) result.centerX;
                    points.get(0).centerY = (int) result.centerY;
                    points.get(0).radius = (int) result.radius;
                }else{
                    float scale = width * 1.0f / originalWidth;
                    points.get(0).centerX *= scale;
                    points.get(0).centerY *= scale;
                    points.get(0).radius *= scale;
                }
                break;
            case TYPE_DETUTWINS:
                // Only the model name is set here; the geometry comes from the DetuTwins parser in
                // the final annotation step.
                initDetuTwins();
                break;
            case TYPE_THETAS:
                //theta
                initThetas(bitmap);
                break;
            case TYPE_INSTA360:
                //insta360
                if (annotationData != null) {
                    parseAnnotation(annotationData);
                }
                // initInsta360 indexes circles 0 and 1, so by this point the parser, or earlier
                // state, must have supplied two circles.
                initInsta360();
                break;
            case TYPE_REAL3D:
                //TYPE_REAL3D
                initReal3D();
                break;
            default:
                // Reached for device 0, TYPE_101, TYPE_2000, TYPE_4001 and any other unlisted
                // code: one centred circle with radius half the height, and fov left unchanged.
                LensCircle pcenter = new LensCircle();
                pcenter.radius = height / 2;
                pcenter.centerX = width / 2;
                pcenter.centerY = height / 2;
                points.add(pcenter);
                break;
        }
        if (annotationData != null && device != TYPE_INSTA360) {
            parseAnnotation(annotationData);
        }
    }


    /**
     * Width and height come from the bitmap, not from the config. The fixed calibration covers
     * only widths 1920, 1280 and 32. For any other width, both circles are still appended, but
     * this method sets only their angles, and centerX and outputWidth keep their earlier values.
     */
    public void initThetas(Bitmap bitmap) {
        modelName = "thetas";
        LensCircle p1 = new LensCircle();
        LensCircle p2 = new LensCircle();
        pitch = -90;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        originalWidth = width;
        originalHeight = height;
        fov = 188.6f;
        fovH = 186.6f;
        // The lens orientations are the same for every width; only the circle positions depend on
        // resolution.
        p1.yaw = -180;
        p1.pitch = 89.3f;
        p1.roll = 90.898f;
        p2.yaw = 0.2f;
        p2.pitch = -85.2f;
        p2.roll = -90.688f;
        if (width == 1920) {
            p1.centerX = 471;
            p1.centerY = 480;
            p1.radius = 445;
            p2.centerX = 1449;
            p2.centerY = 477;
            p2.radius = 445;
            centerX = 960;
            outputWidth = 1920;
        } else if (width == 1280) {
            p1.centerX = 314;
            p1.centerY = 320;
            p1.radius = 297;
            p2.centerX = 967;
            p2.centerY = 318;
            p2.radius = 297;
            centerX = 640;
            outputWidth = 1280;
        } else if (width == 32) {
            p1.centerX = 16;
            p1.centerY = 16;
            p1.radius = 15;
            p2.centerX = 48;
            p2.centerY = 16;
            p2.radius = 15;
            centerX = 32;
            outputWidth = 64;
        }
        points.add(p1);
        points.add(p2);
    }

    /**
     * Rotates the parsed angles: the first lens gets yaw +180, both lenses get roll -90, and the
     * pitches are pushed apart, so parsed pitches of 0 and 0 become 90 and -90. The processed
     * guard in applyBitmap keeps this from running twice.
     */
    public void initInsta360() {
        modelName = "insta360";
        points.get(0).yaw += 180;
        points.get(0).roll -= 90;
        points.get(1).roll -= 90;
        points.get(0).pitch += 90;
        points.get(1).pitch -= 90;
    }

    public void initDetuTwins() {
        modelName = "detutwins";
    }

    public void initReal3D() {
        modelName = "real3D";
    }


    /**
     * Checks are tried in order. TYPE_4001 gives SphereRenderer and TYPE_REAL3D gives
     * Real3DRenderer. A device at or below 2000 with no usable second circle, meaning none or one
     * whose centreX is at most 0, gives ThetaRenderer, TextureRenderer or DefaultRenderer.
     * Everything else gives FisheyeRenderer; a Theta image (2003), for example, is above 2000 and
     * so gets FisheyeRenderer.
     */
    public DisplayModel createRenderer() {
        DisplayModel current = null;
        if (device == TYPE_4001){
            current = new SphereRenderer();
        } else if(device == TYPE_REAL3D){
            current = new Real3DRenderer();
        } else if(device <= 2000 && (points.size() <= 1 || points.get(1).centerX <= 0)){
            // For example, device 0 with fov 0 and an empty extraTag ends in DefaultRenderer.
            if(fov > 0 || device ==TYPE_FLAT || device == TYPE_360 || device == TYPE_FISHEYE_11){
                current = new ThetaRenderer();
            } else {
                if (extraTag != null && !extraTag.equals("")) {
                    current = new TextureRenderer();
                } else {
                    current = new DefaultRenderer();
                }
            }
        } else {
            current = new FisheyeRenderer();
        }
        return  current;
    }

    /**
     * Dispatches by device to a tag parser and passes its return value through. Devices without a
     * parser, such as flat, 360 and Theta, return true without reading data. Only ParseException
     * is caught: it is logged and turned into false, while any other exception reaches the caller.
     */
    public boolean parseAnnotation(String data){
        boolean success = true;
        try {
            switch (device){
                case TYPE_4001:
                    success = new PanoramaTagParser().parse(this, data);
                    break;
                case TYPE_FISHEYE_11:
                    success = new SphereTagParser().parse(this, data);
                    break;
                case TYPE_DETUTWINS:
                    success = new DetuTwinsTagParser().parse(this, data);
                    break;
                case TYPE_INSTA360:
                    success = new Insta360TagParser().parse(this, data);
                    break;
                case TYPE_REAL3D:
                    success = new Real3DTagParser().parse(this, data);
                    break;
                default:
                    success = true;
                    break;
            }

        }catch (ParseException e)
        {
            success = false;
            String TAG = "Image";
            // Logs that the data is empty or not purely numeric.
            Log.e(TAG, "标注数据为空 或 不是 纯 数字");
            DebugLog.logException(TAG, e);
        }

        return success;
    }

}
