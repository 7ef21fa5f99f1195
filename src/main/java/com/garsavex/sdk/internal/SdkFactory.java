package com.garsavex.sdk.internal;

import org.webrtc.CameraVideoCapturer;

/**
 * Makes what the camera screen's parts ask for: photo requests for the presenter and the camera
 * device for the stream.
 */
public class SdkFactory {

    private static final SdkFactory INSTANCE = new SdkFactory();

    public static SdkFactory getInstance() {
        return INSTANCE;
    }

    public PhotoRequest createPhotoRequest(boolean flash) {
        return new PhotoRequest(new PhotoRequest.CaptureOptions(flash));
    }

    CameraVideoCapturer createCamera() {
        return new CameraVideoCapturer();
    }
}
