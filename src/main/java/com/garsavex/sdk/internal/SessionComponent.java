package com.garsavex.sdk.internal;

import com.google.gson.Gson;

import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.AesGcmKey;

/**
 * What every screen of one session shares: the server client, analytics, the in-flow uploader,
 * the upload status and the key that encrypts the session's photo files.
 */
public class SessionComponent {

    private final ApiClient apiClient = new ApiClient(new Gson());
    private final AnalyticsTracker analytics;
    private final InflowUploader inflowUploader;
    private final UploadTracker uploadTracker = new UploadTracker();
    private final AesGcmKey aesGcmKey = AesGcmKey.generate();

    SessionComponent(SessionArguments arguments) {
        analytics = new AnalyticsTracker(apiClient, arguments.getSessionToken());
        inflowUploader = new InflowUploader(apiClient, arguments.getSessionToken());
    }

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public InflowUploader getInflowUploader() {
        return inflowUploader;
    }

    public UploadTracker getUploadTracker() {
        return uploadTracker;
    }

    public AesGcmKey getAesGcmKey() {
        return aesGcmKey;
    }
}
