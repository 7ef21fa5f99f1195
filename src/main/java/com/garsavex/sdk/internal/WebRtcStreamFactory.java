package com.garsavex.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;

import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.util.Logger;
import mobi.evraren.garsavex.util.WebRtcLogger;

/**
 * Builds a camera fragment's stream, streaming to the session's webrtc address or the camera
 * alone, and hands WebRTC's log lines to the SDK's logger. The renderer, context, base URL and
 * locale go unused: the stand-in camera shows no video.
 */
public class WebRtcStreamFactory {

    public static WebRtcStream create(AnalyticsTracker analytics, WebRtcStream.StreamListener streamListener,
                                      WebRtcStream.CaptureListener captureListener, SurfaceViewRenderer renderer,
                                      Context appContext, String webRtcUrl, String sessionUuid, String baseUrl,
                                      @Nullable String locale, ExecutorThreadPool executor, SdkFactory sdkFactory) {
        Logging.setLoggable(new WebRtcLogger(Logger.forTag("WebRTC")));
        return new WebRtcStream(analytics, streamListener, captureListener, webRtcUrl, sessionUuid, executor, sdkFactory.createCamera());
    }

    public static WebRtcStream create(AnalyticsTracker analytics, WebRtcStream.StreamListener streamListener,
                                      SurfaceViewRenderer renderer, Context appContext, @Nullable String locale,
                                      SdkFactory sdkFactory) {
        Logging.setLoggable(new WebRtcLogger(Logger.forTag("WebRTC")));
        return new WebRtcStream(analytics, streamListener, null, null, null, null, sdkFactory.createCamera());
    }
}
