package com.garsavex.sdk.internal;

/**
 * What the camera presenter asks of the device and the screen before it opens a camera.
 */
public interface CameraEnvironment {

    boolean isCameraFragmentAdded();

    boolean hasAudioPermission();

    boolean hasCameraPermission();

    boolean hasCameraFeature();
}
