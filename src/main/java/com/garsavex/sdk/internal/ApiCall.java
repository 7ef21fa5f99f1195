/*
 * execute opens an HttpURLConnection, sends the optional body and reads the answer as UTF-8 text.
 * Gson turns a 2xx body into responseType and any other body into an ErrorResponse. enqueue runs
 * execute on a shared thread pool and then posts the outcome to the main looper. There one of
 * three ApiCallback methods is chosen: a thrown exception goes to onFailure, a 2xx answer to
 * onSuccess, anything else to onResponseError. cancel only sets a flag that is checked at
 * delivery, so a cancelled request may still reach the server.
 */
package com.garsavex.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mobi.evraren.garsavex.data.api.request.response.ErrorResponse;

/**
 * One HTTP request to the verification server. enqueue runs it on a background thread and reports
 * on the main thread; execute runs it on the calling thread. A cancelled call reports nothing.
 */
public class ApiCall<T> {

    /**
     * One cached pool is shared by every call; it creates threads on demand and reuses idle ones.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Gson gson;
    private final String method;
    private final String url;
    @Nullable
    private final byte[] body;
    private final String contentType;
    private final Class<T> responseType;
    /**
     * Volatile because cancel may run on any thread, while the flag is read on the main thread.
     */
    private volatile boolean cancelled;

    ApiCall(Gson gson, String method, String url, @Nullable byte[] body, String contentType, Class<T> responseType) {
        this.gson = gson;
        this.method = method;
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        this.responseType = responseType;
    }

    public void enqueue(final ApiCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse<T> response = null;
                Throwable failure = null;
                try {
                    response = execute();
                } catch (IOException | RuntimeException e) {
                    failure = e;
                }
                deliver(callback, response, failure);
            }
        });
    }

    private void deliver(final ApiCallback<T> callback, final ApiResponse<T> response, final Throwable failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The flag is read only here, after the request has finished, so cancelling stops
                // the callback but not the HTTP exchange.
                if (cancelled) {
                    return;
                }
                if (failure != null) {
                    callback.onFailure(ApiCall.this, failure);
                } else if (response.isSuccessful()) {
                    callback.onSuccess(ApiCall.this, response);
                } else {
                    callback.onResponseError(ApiCall.this, response, new IOException("HTTP " + response.getCode() + " from " + method + " " + url));
                }
            }
        });
    }

    public ApiResponse<T> execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Timeouts are in milliseconds; exceeding either one throws SocketTimeoutException,
            // which is an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // getErrorStream can return null when the error answer has no body, which the next
            // line turns into empty text.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (code >= 200 && code < 300) {
                // An empty 2xx body, as in a 204 answer, yields a null body instead of a parse.
                return new ApiResponse<>(code, text.isEmpty() ? null : gson.fromJson(text, responseType), null);
            }
            // Status codes from 300 to 399 that reach this point are treated like errors and have
            // their body parsed as an ErrorResponse.
            return new ApiResponse<>(code, null, parseError(text));
        } finally {
            // Disconnecting in finally releases the connection even when writing, reading or
            // parsing throws.
            connection.disconnect();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Nullable
    private ErrorResponse parseError(String text) {
        try {
            return gson.fromJson(text, ErrorResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        // The try-with-resources closes the stream the caller passed in, so the caller must not
        // reuse it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
