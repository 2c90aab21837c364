/*
 * Maps a device name or a type id to one of the camera singletons, and extracts a suffix from a
 * name. Name lookup asks each singleton's matchesName in a fixed order. Type lookup compares each
 * singleton's getTypeId. getTypeIdFromName instead searches the raw name for each display name.
 */
package com.lanlevan.vrcamera.hardware.camera;

import android.text.TextUtils;

import java.util.Locale;

public class CameraFinder {

    public static ICamera findCameraByName(String name) {
        ICamera camera = null;
        if (!TextUtils.isEmpty(name)) {
            // Double quotes are stripped and the name is lowercased, so a quoted SphereS-01
            // becomes spheres-01 and matches SphereS. RicohThetaCamera has no prefixes, so it is
            // never returned here, and an empty or unmatched name gives null.
            name = name.replaceAll("\"", "").toLowerCase(Locale.getDefault());
            if (SphereSCamera.getInstance().matchesName(name)) {
                camera = SphereSCamera.getInstance();
            } else if (Sphere800Camera.getInstance().matchesName(name)) {
                camera = Sphere800Camera.getInstance();
            } else if (RicohThetaCamera.getInstance().matchesName(name)) {
                camera = RicohThetaCamera.getInstance();
            } else if (TwinN360Camera.getInstance().matchesName(name)) {
                camera = TwinN360Camera.getInstance();
            } else if (TwinA360Camera.getInstance().matchesName(name)) {
                camera = TwinA360Camera.getInstance();
            } else if (OtusCamera.getInstance().matchesName(name)) {
                camera = OtusCamera.getInstance();
            }
        }

        return camera;
    }

    public static int getTypeIdFromName(String name) {
        int typeId = -1;
        // A null or empty name keeps -1. Any other name that contains no display name falls back
        // to TYPE_RICOH_THETA.
        if (TextUtils.isEmpty(name)) {
        } else if (name.contains(TwinA360Camera.getInstance().getDisplayName())) {
            typeId = ICamera.TYPE_TWIN_A360;
        } else if (name.contains(TwinN360Camera.getInstance().getDisplayName())) {
            typeId = ICamera.TYPE_TWIN_N360;
        } else if (name.contains(SphereSCamera.getInstance().getDisplayName())) {
            typeId = ICamera.TYPE_SPHERE_S;
        } else if (name.contains(Sphere800Camera.getInstance().getDisplayName())) {
            typeId = ICamera.TYPE_SPHERE_800;
        } else if (name.contains(OtusCamera.getInstance().getDisplayName())) {
            typeId = ICamera.TYPE_OTUS;
        } else if (name.contains(RicohThetaCamera.getInstance().getDisplayName())) {
            typeId = ICamera.TYPE_RICOH_THETA;
        } else {
            typeId = ICamera.TYPE_RICOH_THETA;
        }

        return typeId;
    }

    public static ICamera findCameraByType(int typeId) {
        // An id that no listed singleton reports gives null. Each getInstance call here also
        // creates its singleton if it does not exist yet.
        return SphereSCamera.getInstance().getTypeId() == typeId ?
                SphereSCamera.getInstance() :
                Sphere800Camera.getInstance().getTypeId() == typeId ?
                Sphere800Camera.getInstance() :
                RicohThetaCamera.getInstance().getTypeId() == typeId ?
                RicohThetaCamera.getInstance() :
                TwinN360Camera.getInstance().getTypeId() == typeId ?
                TwinN360Camera.getInstance() :
                TwinA360Camera.getInstance().getTypeId() == typeId ?
                TwinA360Camera.getInstance() :
                OtusCamera.getInstance().getTypeId() == typeId ?
                OtusCamera.getInstance() :
                null;
    }

    public static String extractSuffix(String name) {
        String suffix = "";
        // Keeps the text after the last underscore minus its first character, so IMG_A42 gives A42
        // and then 42. A name with no underscore gives an empty string, and a name with nothing
        // after its last underscore makes the second substring throw.
        if (name.contains("_")) {
            suffix = name.substring(name.lastIndexOf("_")+1, name.length());
            suffix = suffix.substring(1, suffix.length());
        }
        return suffix;
    }
}
