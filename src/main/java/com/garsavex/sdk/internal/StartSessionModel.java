/*
 * Fetches the session named by the host's token through the session component's API client and
 * reports exactly one outcome to a Listener per callback branch. A usable answer produces both the
 * raw verification and a SessionInfo derived from it. An answer with no body or no verification is
 * sent down the same refused path as a server error answer. Only the callback's onFailure reaches
 * onFailed.
 */
package com.garsavex.sdk.internal;

import android.content.Context;

import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.SessionInfo;
import com.google.gson.Gson;

import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.util.Logger;

/**
 * Loads the session that the host's server created and turns the answer into the SessionInfo the
 * intro reads.
 */
public class StartSessionModel {

    private static final Logger LOG = Logger.forClass(StartSessionModel.class);

    /**
     * Each branch of the ApiCallback in load calls exactly one of these methods and then stops.
     */
    interface Listener {
        void onLoaded(StartSessionResponse.Verification verification, SessionInfo sessionInfo);

        void onRefused(Throwable cause);

        void onFailed(Throwable cause);
    }

    private final SessionArguments arguments;
    private final SessionComponent component;
    private final Gson gson;

    public StartSessionModel(Context context, SessionArguments arguments, SessionComponent component, Gson gson) {
        this.arguments = arguments;
        this.component = component;
        this.gson = gson;
    }

    /**
     * Returns at once, because the request is enqueued; the listener hears the result later from
     * the callback.
     */
    void load(final Listener listener) {
        component.getApiClient().getSession(arguments.getSessionToken()).enqueue(new ApiCallback<StartSessionResponse>() {
            @Override
            public void onSuccess(ApiCall<StartSessionResponse> call, ApiResponse<StartSessionResponse> response) {
                StartSessionResponse body = response.getBody();
                // A successful HTTP answer that lacks a verification counts as a refusal rather
                // than a failure, so the presenter shows the same error as when the server rejects
                // the session.
                if (body == null || body.getVerification() == null) {
                    listener.onRefused(new IllegalStateException("Session answer without verification"));
                    return;
                }
                LOG.d("Session loaded: " + gson.toJson(body.getVerification()));
                listener.onLoaded(body.getVerification(), toSessionInfo(body.getVerification()));
            }

            @Override
            public void onResponseError(ApiCall<StartSessionResponse> call, ApiResponse<StartSessionResponse> response, Throwable throwable) {
                listener.onRefused(throwable);
            }

            @Override
            public void onFailure(ApiCall<StartSessionResponse> call, Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }

    /**
     * SessionIntroModel reads the verification id as the session token.
     */
    private SessionInfo toSessionInfo(StartSessionResponse.Verification verification) {
        // A missing flags object becomes a default FeatureFlags, so the SessionInfo built here
        // never holds null flags.
        FeatureFlags flags = verification.getFeatureFlags() != null ? verification.getFeatureFlags() : new FeatureFlags();
        // The token comes from the host's arguments, not from the answer; the verification id is
        // passed as its own argument.
        return new SessionInfo(arguments.getSessionToken(), flags, verification.getVendorPublicName(), verification.getId(),
                verification.getPreselectedDocumentCountry(), verification.getPreselectedDocumentType());
    }
}
