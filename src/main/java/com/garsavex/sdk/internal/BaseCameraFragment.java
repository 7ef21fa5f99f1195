package com.garsavex.sdk.internal;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.util.AesGcmKey;
import mobi.evraren.garsavex.util.Logger;
import mobi.evraren.garsavex.util.PhotoFileWriter;

/**
 * Base of the camera fragments. Its screen (a BaseActivity that is a {@link Listener}) hears the
 * camera's events; each photo is saved encrypted with the session's key.
 */
public abstract class BaseCameraFragment extends Fragment {

    private static final Logger LOG = Logger.forClass(BaseCameraFragment.class);

    /**
     * What the camera screen hears, on the main thread unless said.
     */
    public interface Listener {
        void onCameraOpened();

        void onRecordingStarted();

        void onCameraClosed();

        /**
         * The camera took the requested photo; saving it follows.
         */
        void onPhotoRequestReady(@NonNull PhotoRequest request);

        void onCameraError();

        void onRecordingStopped();

        void onStreamEnded();

        void onWebRtcStartFailed();

        /**
         * The camera answered the request without a photo.
         */
        void onPhotoResponse(PhotoRequest request);

        /**
         * photoFile is null when the photo could not be saved.
         */
        void onPhotoTaken(PhotoRequest request, @Nullable File photoFile);
    }

    /**
     * What a camera fragment reports; {@link #onAttach} hands each report on to the screen.
     */
    protected interface CameraListener {
        void onStarted();

        void onStopped();

        void onStopping();

        void onStreamError();

        void onCaptureStopped();

        void onCaptureStarted(PhotoRequest request);

        void onPhotoSaved(PhotoRequest request, @Nullable File photoFile);

        void onCaptureFailed(PhotoRequest request);
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 1 = front camera, 0 = back camera.
     */
    protected int facing;
    @Nullable
    protected CameraListener listener;
    private AesGcmKey aesGcmKey;
    private int photoKind;
    private boolean paused;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        aesGcmKey = ((BaseActivity) activity).getSessionComponent().getAesGcmKey();
        final Listener screen = (Listener) activity;
        listener = new CameraListener() {
            @Override
            public void onStarted() {
                screen.onCameraOpened();
                screen.onRecordingStarted();
            }

            @Override
            public void onStopped() {
                screen.onStreamEnded();
            }

            @Override
            public void onStopping() {
                screen.onCameraClosed();
            }

            @Override
            public void onStreamError() {
                screen.onWebRtcStartFailed();
                screen.onCameraError();
            }

            @Override
            public void onCaptureStopped() {
                screen.onRecordingStopped();
            }

            @Override
            public void onCaptureStarted(PhotoRequest request) {
                screen.onPhotoRequestReady(request);
            }

            @Override
            public void onPhotoSaved(PhotoRequest request, @Nullable File photoFile) {
                screen.onPhotoTaken(request, photoFile);
            }

            @Override
            public void onCaptureFailed(PhotoRequest request) {
                screen.onPhotoResponse(request);
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The view and its camera exist from here on, so the photo kind set before takes effect now.
     */
    @Override
    public void onStart() {
        super.onStart();
        setPhotoKind(photoKind);
        resumeCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    /**
     * kind is PhotoStep.getKind(): 1 takes the front camera, 0 the back one.
     */
    public void setPhotoKind(int kind) {
        photoKind = kind;
        if (kind == 1) {
            selectFrontCamera();
        } else {
            selectBackCamera();
        }
    }

    public boolean isCameraReady() {
        return !paused && isStreamOpen() && !isCapturing();
    }

    /**
     * A paused camera takes no photo until it is resumed.
     */
    public void pauseCamera() {
        paused = true;
    }

    public void resumeCamera() {
        paused = false;
        if (!isStreamStarted()) {
            startCapture();
        }
    }

    /**
     * Writes the photo, encrypted with the session's key, to name in outputDir. Not on the main
     * thread; null when it fails.
     */
    @Nullable
    protected File savePhoto(byte[] bytes, String name, String outputDir, AnalyticsTracker analytics) {
        File file = new File(outputDir, name);
        try {
            new PhotoFileWriter(file, aesGcmKey).writeBytes(bytes);
            return file;
        } catch (IOException e) {
            LOG.e("Photo not saved", e);
            analytics.track(Analytics.error(e, "BaseCameraFragment.savePhoto"));
            return null;
        }
    }

    protected abstract boolean isStreamOpen();

    protected abstract boolean isStreamStarted();

    protected abstract void selectBackCamera();

    protected abstract void selectFrontCamera();

    public abstract void switchCamera();

    public abstract boolean isCapturing();

    /**
     * Takes a photo and saves it under fileName; the listener hears the outcome.
     */
    public abstract void takePhoto(@NonNull PhotoRequest request, String fileName);

    public abstract void startCapture();
}
