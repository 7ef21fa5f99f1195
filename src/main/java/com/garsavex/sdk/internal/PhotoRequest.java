package com.garsavex.sdk.internal;

/**
 * One photo asked of the camera fragment, with the options the camera takes it with.
 */
public class PhotoRequest {

    /**
     * How the camera takes the photo.
     */
    public static class CaptureOptions {
        private final boolean flash;

        CaptureOptions(boolean flash) {
            this.flash = flash;
        }

        public boolean isFlash() {
            return flash;
        }
    }

    private final CaptureOptions captureOptions;

    PhotoRequest(CaptureOptions captureOptions) {
        this.captureOptions = captureOptions;
    }

    public CaptureOptions getCaptureOptions() {
        return captureOptions;
    }
}
