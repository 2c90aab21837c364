/*
 * Scenes for this model use a template with three placeholders and no device code, and it takes no
 * part in name lookup.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.app.Application;

import com.lanlevan.module.libs.StringUtils;

/**
 * Has no stream URL and no name prefixes. start and deleteFile do nothing, so their callbacks are
 * never called.
 */
public class RicohThetaCamera extends ICamera {

    /**
     * Has only three %s placeholders and no device attribute, so the sphere and video builders are
     * overridden to pass three values.
     */
    public static final String XML_TEMPLATE_RICOH =
            "<DetuVr><settings init='pano1' initmode='default' enablevr='false' title='' /><scenes><scene name='pano1' title='' thumburl=''><preview url='%s'/><image type='%s' url='%s'/><view hlookat='0' vlookat='0' fov='65' vrfov='90' vrz='0.5' righteye='0' fovmax='130' defovmax='95' viewmode='default'/></scene></scenes></DetuVr>";

    private static RicohThetaCamera instance;

    protected RicohThetaCamera() {

    }

    public static RicohThetaCamera getInstance() {
        if (instance == null) {
            synchronized (RicohThetaCamera.class) {
                if (instance == null)
                    instance = new RicohThetaCamera();
            }
        }

        return instance;
    }

    @Override
    public String[] getNamePrefixes() {
        // With no prefixes, matchesName is always false, so CameraFinder.findCameraByName never
        // picks this camera; getTypeIdFromName still falls back to its type id.
        return new String[]{};
    }

    @Override
    public CameraEntry getEntry() {
        // Reports RICOH_THETA_S, not RICOH_THETA.
        return CameraEntry.RICOH_THETA_S;
    }

    @Override
    public String getDisplayName() {
        return "RICOH THETA-S";
    }

    @Override
    public int getTypeId() {
        return TYPE_RICOH_THETA;
    }

    @Override
    public String getRtspUrl() {
        return null;
    }

    @Override
    public String getXmlTemplate() {
        return XML_TEMPLATE_RICOH;
    }

    @Override
    public String buildRtspScene() {
        // Returns null because there is no RTSP URL to fill in.
        return null;
    }

    @Override
    public String buildSphereScene(String sphereUrl) {
        return String.format(getXmlTemplate(), "", "sphere", StringUtils.formatUrl(sphereUrl));
    }

    @Override
    public String buildVideoScene(String videoUrl) {
        return String.format(getXmlTemplate(), "", "video", StringUtils.formatUrl(videoUrl));
    }

    /**
     * Does nothing, so hasCalibration stays false.
     */
    @Override
    public void readCalibration() {

    }

    @Override
    public void start(final Application context, final InitCallback callback) {
    }

    @Override
    public void deleteFile(final CameraFile file, final DownloadCallback callback) {

    }

    @Override
    public void release() {
        // Clears the singleton so the next getInstance builds a fresh one.
        instance = null;
    }
}
