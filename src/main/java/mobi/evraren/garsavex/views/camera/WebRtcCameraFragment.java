/*
 * Hosts a WebRTC camera preview inside the inherited camera fragment and turns the stream's
 * callbacks into calls on the inherited listener. onCreate reads the session arguments and UUID
 * from the fragment arguments. onViewCreated then builds a WebRtcStream on the layout's renderer:
 * either a streaming one with a WebRTC URL, UUID and single-thread executor, or a local one
 * without them. Callbacks that can arrive off the main thread are posted to handler before
 * listener is touched, and the query and control methods assert the main thread. The stream
 * reference is the shared state: once stopStream nulls it, every control returns early or reports
 * false.
 */
package mobi.evraren.garsavex.views.camera;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsavex.sdk.internal.BaseCameraFragment;
import com.garsavex.sdk.internal.ExecutorThreadPool;
import com.garsavex.sdk.internal.PhotoRequest;
import com.garsavex.sdk.internal.SdkChecks;
import com.garsavex.sdk.internal.SdkComponentFactory;
import com.garsavex.sdk.internal.SdkFactory;
import com.garsavex.sdk.internal.SessionComponent;
import com.garsavex.sdk.internal.UrlParser;
import com.garsavex.sdk.internal.WebRtcStream;
import com.garsavex.sdk.internal.WebRtcStreamFactory;

import java.io.File;
import java.util.concurrent.Executors;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.Logger;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceViewRenderer;

public class WebRtcCameraFragment extends BaseCameraFragment {
    static final Logger LOG = Logger.forClass(WebRtcCameraFragment.class);

    /**
     * Argument keys written by create and read back in onCreate and onViewCreated, so both sides
     * must use the same constants.
     */
    private static final String STREAM_ARG_KEY = "SHOULD_STREAM";
    private static final String SESSION_UUID_ARG_KEY = "SESSION_UUID";
    private static final String SESSION_ARGUMENTS_ARG_KEY = "SESSION_ARGUMENTS";

    SessionComponent sessionComponent;
    SessionArguments sessionArguments;
    private WebRtcStream webRtcStream;
    private String sessionUuid;
    /**
     * onVideoStateChanged writes facing directly on whatever thread calls it. The stop is posted
     * to handler instead, because stopStream asserts the main thread.
     */
    private WebRtcStream.StreamListener streamListener = new WebRtcStream.StreamListener() {
        @Override
        public void onVideoStateChanged(boolean frontFacing) {
            // 1 = front camera, 0 = back camera
            facing = frontFacing ? 1 : 0;
        }

        @Override
        public void onStreamStopped() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The reference is nulled here, so the later stopStream(true) from onDestroy
                    // returns early: the stream is closed and released now.
                    stopStream(true);
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            });
        }
    };

    /**
     * Passed to the factory only in the streaming branch of onViewCreated. Start and error are
     * posted, then null-checked when the post runs, because listener may have been cleared by
     * then.
     */
    private WebRtcStream.CaptureListener captureListener = new WebRtcStream.CaptureListener() {
        @Override
        public void onStarted() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStarted();
                    }
                }
            });
        }

        @Override
        public void onStreamError() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStreamError();
                    }
                }
            });
        }

        @Override
        @MainThread
        public void onCaptureStopped() {
            // Called directly rather than posted, since the annotation declares that this callback
            // runs on the main thread.
            listener.onCaptureStopped();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances built through create always carry this bundle, and onCreate reads it without a
        // null check.
        Bundle args = getArguments();
        sessionArguments = args.getParcelable(SESSION_ARGUMENTS_ARG_KEY);
        // Each fragment instance gets its own session component, built from the parcelled
        // arguments. Its analytics are used by the stream and by the photo callbacks.
        sessionComponent = SdkComponentFactory.getInstance().createSessionComponent(sessionArguments);
        sessionUuid = args.getString(SESSION_UUID_ARG_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vrff_fragment_webrtc_camera, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.d("onDestroy");
        // Passing true closes and releases the stream, as is also done when the stream ends
        // remotely.
        stopStream(true);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to true when the key is absent, so a fragment whose arguments lack the flag
        // behaves like one from newStreamingInstance.
        boolean shouldStream = getArguments().getBoolean(STREAM_ARG_KEY, true);
        // sessionArguments was set in onCreate, which runs before onViewCreated.
        final String baseUrl = sessionArguments.getBaseUrl();
        if (shouldStream) {
            // findRenderer goes through getView, which returns the inflated layout only after
            // onCreateView has returned, so the stream cannot be built any earlier. getWebRtcUrl
            // can throw IllegalArgumentException here.
            webRtcStream = WebRtcStreamFactory.create(sessionComponent.getAnalytics(), streamListener, captureListener,
                findRenderer(), getAppContext(), getWebRtcUrl(), getSessionUuid(), baseUrl, sessionArguments.getLocale(), new ExecutorThreadPool(Executors.newSingleThreadScheduledExecutor()),
                SdkFactory.getInstance());
        } else {
            webRtcStream = WebRtcStreamFactory.create(sessionComponent.getAnalytics(), streamListener,
                findRenderer(), getAppContext(), sessionArguments.getLocale(),
                SdkFactory.getInstance());
        }
    }

    /**
     * Streaming counterpart of newInstance; the two differ only in the flag passed to create.
     */
    public static WebRtcCameraFragment newStreamingInstance(
        SessionArguments sessionArguments, String sessionUuid) {
        return create(true, sessionArguments, sessionUuid);
    }

    private Context getAppContext() {
        // Requires the fragment to be attached, since getActivity returns null otherwise.
        return getActivity().getApplicationContext();
    }

    private String getSessionToken() {
        return sessionArguments.getSessionToken();
    }

    private SurfaceViewRenderer findRenderer() {
        return (SurfaceViewRenderer) getView().findViewById(R.id.videoRenderer);
    }

    /**
     * Treats the session token as a URL and appends a webrtc path segment. Example: a token whose
     * path is /s/abc yields the same URL with path /s/abc/webrtc. When UrlParser.parse returns
     * null, the exception message includes the raw token.
     */
    private String getWebRtcUrl() {
        String sessionToken = getSessionToken();
        final UrlParser parser = UrlParser.parse(sessionToken);
        if (parser == null) {
            throw new IllegalArgumentException("Malformed URL '" + sessionToken + "'");
        }
        return parser.getBuilder().appendPath("webrtc")
            .build().toString();
    }

    private String getSessionUuid() {
        return sessionUuid;
    }

    @Override
    protected boolean isStreamOpen() {
        // Both stream queries report false when no stream exists, whether it was never built or
        // has already been stopped.
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return false;
        }
        return webRtcStream.isConnected();
    }

    @Override
    protected boolean isStreamStarted() {
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return false;
        }
        return webRtcStream.isStarted();
    }

    @Override
    protected void selectBackCamera() {
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return;
        }
        // While video is off, the enabled flag and facing are set together. This matches
        // onVideoStateChanged, which maps the front camera to 1 and the back one to 0.
        if (!webRtcStream.isVideoEnabled()) {
            facing = 0;
            webRtcStream.setVideoEnabled(false);
        } else if (facing != 0) {
            webRtcStream.switchCamera();
        }
    }

    @Override
    protected void selectFrontCamera() {
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return;
        }
        if (!webRtcStream.isVideoEnabled()) {
            facing = 1;
            webRtcStream.setVideoEnabled(true);
        } else if (facing != 1) {
            webRtcStream.switchCamera();
        }
    }

    @Override
    public void switchCamera() {
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return;
        }
        // Toggles unconditionally, unlike the select methods, which consult facing first.
        webRtcStream.switchCamera();
    }

    /**
     * A new instance is made for each takePhoto call, so every result is reported against the
     * request and file name it was made for.
     */
    private class PhotoCaptureCallback implements CameraVideoCapturer.CaptureCallback {
        final PhotoRequest photoRequest;
        final String photoName;

        PhotoCaptureCallback(final PhotoRequest photoRequest, final String photoName) {
            this.photoRequest = photoRequest;
            this.photoName = photoName;
        }

        @Override
        public void onCaptureCanceled() {
            // Cancellation is only logged and tracked as an analytics error. listener gets neither
            // onPhotoSaved nor onCaptureFailed for this request.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LOG.d("capture canceled from webrtc side... capture already in progress or camera is null");
                    sessionComponent.getAnalytics().track(Analytics.error(new Exception("capture canceled from webrtc side... capture already in progress or camera is null"), "CameraVideoCapturer.CaptureCallback.onCaptureCanceled"));
                }
            });
        }

        public void onDone(final byte[] bytes) {
            // onCaptureStarted is posted before the save is even queued on the executor.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCaptureStarted(photoRequest);
                    }
                }
            });
            // savePhoto runs on executor rather than on handler, and the resulting file is posted
            // back to handler afterwards.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final File savedFile = savePhoto(bytes, photoName, sessionArguments.getOutputDir(), sessionComponent.getAnalytics());
                    // This check runs on the executor thread and only decides whether to post at
                    // all. The posted runnable checks listener again.
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached since the post.
                                if (listener != null) {
                                    listener.onPhotoSaved(photoRequest, savedFile);
                                }
                            }
                        });
                    }
                }
            });
        }

        public void onFailure(final Exception e) {
            // Unlike cancellation, a failure is tracked and also reported to listener as
            // onCaptureFailed for this request.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LOG.e("failure when capturing photo in webrtc", e);
                    sessionComponent.getAnalytics().track(Analytics.error(e, "CameraVideoCapturer.CaptureCallback.onFailure"));
                    if (listener != null) {
                        listener.onCaptureFailed(photoRequest);
                    }
                }
            });
        }
    }

    private CameraVideoCapturer.CaptureCallback createCaptureCallback(final PhotoRequest request, final String fileName) {
        return new PhotoCaptureCallback(request, fileName);
    }

    @Override
    public boolean isCapturing() {
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return false;
        }
        return webRtcStream.isCapturing();
    }

    public static WebRtcCameraFragment newInstance(SessionArguments sessionArguments, String sessionUuid) {
        return create(false, sessionArguments, sessionUuid);
    }

    /**
     * Passing everything through the arguments bundle lets the framework recreate the fragment
     * with the same values. onCreate and onViewCreated read all three keys back.
     */
    private static WebRtcCameraFragment create(boolean shouldStream, SessionArguments sessionArguments, String sessionUuid) {
        WebRtcCameraFragment fragment = new WebRtcCameraFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(STREAM_ARG_KEY, shouldStream);
        arguments.putParcelable(SESSION_ARGUMENTS_ARG_KEY, sessionArguments);
        arguments.putString(SESSION_UUID_ARG_KEY, sessionUuid);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * When release is true the stream is closed; when false it is only stopped, and every caller
     * in this class passes true. onStopping fires before either. The field is nulled afterwards,
     * so a second call, such as onDestroy after a remote stop, does nothing.
     */
    private void stopStream(final boolean release) {
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return;
        }
        if (listener != null) {
            listener.onStopping();
        }
        if (release) {
            webRtcStream.close();
        } else {
            webRtcStream.stop();
        }
        webRtcStream = null;
    }

    @Override
    public void takePhoto(@NonNull PhotoRequest request, String fileName) {
        SdkChecks.assertMainThread();
        LOG.d("Take photo");
        if (webRtcStream == null) {
            return;
        }
        // Silently ignored when no stream exists. Otherwise the capture options come from the
        // request, paired with a fresh callback.
        webRtcStream.takePhoto(request.getCaptureOptions(), createCaptureCallback(request, fileName));
    }

    @Override
    public void startCapture() {
        SdkChecks.assertMainThread();
        if (webRtcStream == null) {
            return;
        }
        // Silently ignored once the stream has been stopped or was never built.
        webRtcStream.startCapture();
    }
}
