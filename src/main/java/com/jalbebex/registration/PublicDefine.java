package com.jalbebex.registration;

/**
 * Rules by camera model. The model id is characters 2 to 5 of the registration id.
 */
public class PublicDefine {

    /** The model of a shared camera: a computer running the camera software. */
    private static final String SHARED_CAM_MODEL = "0033";

    public static String getModelIdFromRegId(String regId) {
        return regId.substring(2, 6);
    }

    /** A shared camera decides pan/tilt and melody by its operating system instead. */
    public static boolean isSharedCam(String modelId) {
        return SHARED_CAM_MODEL.equals(modelId);
    }

    public static boolean shouldEnableMic(String modelId) {
        return !isSharedCam(modelId);
    }

    public static boolean shouldEnablePanTilt(String modelId) {
        return !isSharedCam(modelId);
    }
}
