/*
 * Each upload runs on a shared cached thread pool, which starts a new thread when none is idle:
 * the photo file is decrypted and sent in one blocking call, then one of the three callbacks is
 * posted to the main looper. The returned handle only marks the upload cancelled; the request
 * itself goes on, and the flag is checked on the main thread just before a callback would fire, so
 * a cancel that lands after that point has no effect.
 */
package com.garsavex.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.util.AesGcmKey;

/**
 * Sends one captured photo, decrypted with the session's key, to the server's in-flow checks.
 * The outcome is reported on the main thread unless the upload was cancelled first.
 */
public class InflowUploader {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback<T> {
        void onSuccess(T response);

        void onFailure(Throwable throwable);

        void onError(ApiResponse<T> response);
    }

    public interface UploadHandle {
        void cancel();
    }

    private final ApiClient apiClient;
    private final String sessionToken;

    InflowUploader(ApiClient apiClient, String sessionToken) {
        this.apiClient = apiClient;
        this.sessionToken = sessionToken;
    }

    public UploadHandle upload(final AesGcmKey key, final File file, final String photoType, final Callback<InflowResponse> callback) {
        // A one-element array so the anonymous handle and the posted runnable share a flag that a
        // captured local, being final, could not hold.
        final boolean[] cancelled = new boolean[1];
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse<InflowResponse> response = null;
                Throwable failure = null;
                try {
                    response = apiClient.uploadInflow(sessionToken, photoType, readPhoto(key, file)).execute();
                } catch (IOException | RuntimeException e) {
                    failure = e;
                }
                final ApiResponse<InflowResponse> result = response;
                final Throwable error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled[0]) {
                            return;
                        }
                        // A thrown error wins; otherwise a successful response hands its body to
                        // onSuccess and any other response goes whole to onError.
                        if (error != null) {
                            callback.onFailure(error);
                        } else if (result.isSuccessful()) {
                            callback.onSuccess(result.getBody());
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        });
        return new UploadHandle() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
    }

    /**
     * Reads a photo file that PhotoFileWriter wrote, decrypting it with the key it was written with.
     */
    public static byte[] readPhoto(AesGcmKey key, File file) throws IOException {
        return ApiCall.readAll(key.decryptStream(new FileInputStream(file)));
    }
}
