// Stand-in for WebRTC's camera capturer, a camera device (the WebRTC library can't be had here).
package org.webrtc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A camera whose every picture is the content of the file that the system property
 * {@value #PICTURE_PROPERTY} names. Each capture runs on its own thread; one asked for while
 * another runs is cancelled.
 */
public class CameraVideoCapturer {

    public static final String PICTURE_PROPERTY = "webrtc.camera.picture";

    private static final String TAG = "CameraVideoCapturer";

    /**
     * Called on the camera's thread with the outcome of one capture.
     */
    public interface CaptureCallback {
        void onCaptureCanceled();

        void onDone(byte[] bytes);

        void onFailure(Exception e);
    }

    private final AtomicBoolean capturing = new AtomicBoolean();

    public boolean isCapturing() {
        return capturing.get();
    }

    public void takePicture(final boolean flash, final CaptureCallback callback) {
        if (!capturing.compareAndSet(false, true)) {
            Logging.log(Logging.Severity.LS_WARNING, TAG, "capture already in progress");
            callback.onCaptureCanceled();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = System.getProperty(PICTURE_PROPERTY);
                Logging.log(Logging.Severity.LS_INFO, TAG, "capture from " + path + (flash ? " with flash" : ""));
                byte[] bytes;
                try {
                    if (path == null) {
                        throw new IOException("no picture: " + PICTURE_PROPERTY + " is not set");
                    }
                    bytes = Files.readAllBytes(Paths.get(path));
                } catch (IOException e) {
                    Logging.log(Logging.Severity.LS_ERROR, TAG, "capture failed: " + e);
                    capturing.set(false);
                    callback.onFailure(e);
                    return;
                }
                capturing.set(false);
                callback.onDone(bytes);
            }
        }, TAG).start();
    }
}
