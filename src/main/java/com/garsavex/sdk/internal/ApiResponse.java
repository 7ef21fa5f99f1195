package com.garsavex.sdk.internal;

import android.support.annotation.Nullable;

import mobi.evraren.garsavex.data.api.request.response.ErrorResponse;

/**
 * An HTTP answer: its status, the parsed body of a 2xx answer, or the ErrorResponse of any other.
 */
public class ApiResponse<T> {
    private final int code;
    @Nullable
    private final T body;
    @Nullable
    private final ErrorResponse error;

    ApiResponse(int code, @Nullable T body, @Nullable ErrorResponse error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public T getBody() {
        return body;
    }

    @Nullable
    public ErrorResponse getError() {
        return error;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
