package com.garsavex.sdk.internal;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import org.webrtc.CameraVideoCapturer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.api.request.response.StatusResponse;
import mobi.evraren.garsavex.util.Logger;

/**
 * The camera fragment's video: its camera device and, in the streaming form, the session's
 * stream on the server, to which it reports connect, start, stop and close with the session uuid.
 * Those reports run in order on the executor, and the capture listener hears of them there.
 */
public class WebRtcStream {

    private static final Logger LOG = Logger.forClass(WebRtcStream.class);

    public interface StreamListener {
        /**
         * frontFacing is true while the front camera is in use.
         */
        void onVideoStateChanged(boolean frontFacing);

        /**
         * The far side ended the stream.
         */
        void onStreamStopped();
    }

    public interface CaptureListener {
        /**
         * The server took the start: recording runs.
         */
        void onStarted();

        /**
         * Connect or start failed.
         */
        void onStreamError();

        @MainThread
        void onCaptureStopped();
    }

    private final AnalyticsTracker analytics;
    private final StreamListener streamListener;
    @Nullable
    private final CaptureListener captureListener;
    @Nullable
    private final String webRtcUrl;
    private final String sessionUuid;
    @Nullable
    private final ExecutorThreadPool executor;
    private final CameraVideoCapturer camera;
    private final ApiClient apiClient = new ApiClient(new Gson());
    private volatile boolean connected;
    private volatile boolean started;
    private boolean startRequested;
    private boolean videoEnabled;
    private boolean frontFacing;

    /**
     * Without a webrtc address there is no stream: the camera alone, connected at once.
     */
    WebRtcStream(AnalyticsTracker analytics, StreamListener streamListener, @Nullable CaptureListener captureListener,
                 @Nullable String webRtcUrl, String sessionUuid, @Nullable ExecutorThreadPool executor, CameraVideoCapturer camera) {
        this.analytics = analytics;
        this.streamListener = streamListener;
        this.captureListener = captureListener;
        this.webRtcUrl = webRtcUrl;
        this.sessionUuid = sessionUuid;
        this.executor = executor;
        this.camera = camera;
        connected = webRtcUrl == null;
        if (webRtcUrl != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    connected = send("connect");
                    if (!connected) {
                        captureListener.onStreamError();
                    }
                }
            });
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Enabling the video opens the front camera, disabling it the back one.
     */
    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
        frontFacing = enabled;
        streamListener.onVideoStateChanged(frontFacing);
    }

    public void switchCamera() {
        frontFacing = !frontFacing;
        streamListener.onVideoStateChanged(frontFacing);
    }

    public boolean isCapturing() {
        return camera.isCapturing();
    }

    public void takePhoto(PhotoRequest.CaptureOptions options, CameraVideoCapturer.CaptureCallback callback) {
        camera.takePicture(options.isFlash(), callback);
    }

    /**
     * Starts the recording once it is connected; asking again changes nothing.
     */
    public void startCapture() {
        if (webRtcUrl == null || startRequested) {
            return;
        }
        startRequested = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                started = send("start");
                if (started) {
                    captureListener.onStarted();
                } else {
                    captureListener.onStreamError();
                }
            }
        });
    }

    /**
     * Ends the recording without closing the stream.
     */
    public void stop() {
        end(false);
    }

    /**
     * Ends the recording and closes the stream.
     */
    public void close() {
        end(true);
    }

    private void end(final boolean close) {
        if (webRtcUrl == null) {
            return;
        }
        if (started) {
            captureListener.onCaptureStopped();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    started = false;
                    send("stop");
                }
                if (close) {
                    send("close");
                }
            }
        });
        executor.shutdown();
    }

    private boolean send(String event) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("event", event);
        message.put("sessionUuid", sessionUuid);
        try {
            ApiResponse<StatusResponse> response = apiClient.webRtc(webRtcUrl, message).execute();
            if (response.isSuccessful()) {
                return true;
            }
            throw new IOException("HTTP " + response.getCode());
        } catch (IOException e) {
            LOG.w("webrtc " + event + " failed", e);
            analytics.track(Analytics.error(e, "WebRtcStream." + event));
            return false;
        }
    }
}
