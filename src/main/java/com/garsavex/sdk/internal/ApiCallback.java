package com.garsavex.sdk.internal;

/**
 * Outcome of an ApiCall, delivered on the main thread: a 2xx answer, an answer with an error
 * status, or no answer at all.
 */
public interface ApiCallback<T> {
    void onSuccess(ApiCall<T> call, ApiResponse<T> response);

    void onResponseError(ApiCall<T> call, ApiResponse<T> response, Throwable throwable);

    void onFailure(ApiCall<T> call, Throwable throwable);
}
