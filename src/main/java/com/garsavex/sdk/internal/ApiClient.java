/*
 * Builds ApiCall objects without sending them; the caller chooses execute or enqueue. Session
 * endpoints are formed by appending a path to the session token, and JSON payloads are serialized
 * as UTF-8 by the same Gson that later parses the answers. Image uploads send raw bytes as
 * image/jpeg, with their query value URL-encoded.
 */
package com.garsavex.sdk.internal;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import mobi.evraren.garsavex.data.api.request.payload.DocumentRequestPayload;
import mobi.evraren.garsavex.data.api.request.payload.EventsRequestPayload;
import mobi.evraren.garsavex.data.api.request.payload.StatusRequestPayload;
import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;
import mobi.evraren.garsavex.data.api.request.response.DocumentResponse;
import mobi.evraren.garsavex.data.api.request.response.EmptyResponse;
import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.data.api.request.response.StatusResponse;
import mobi.evraren.garsavex.data.api.request.response.SubmissionResponse;

/**
 * The verification server's calls. A session is addressed by its token, which is the session's URL;
 * the countries list lives under the server's base URL.
 */
public class ApiClient {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String IMAGE = "image/jpeg";

    private final Gson gson;

    public ApiClient(Gson gson) {
        this.gson = gson;
    }

    public ApiCall<StartSessionResponse> getSession(String sessionToken) {
        // With a null body, execute sets no Content-Type, so the JSON type passed here has no
        // effect.
        return new ApiCall<>(gson, "GET", sessionToken, null, JSON, StartSessionResponse.class);
    }

    public ApiCall<CountriesResponse> getCountries(String url, String languageCode) {
        // The language code is form-encoded, so "pt BR" is sent as "pt+BR".
        return new ApiCall<>(gson, "GET", url + "/countries?lang=" + encode(languageCode), null, JSON, CountriesResponse.class);
    }

    /**
     * The three request overloads are chosen by the payload's static type, and each one posts to
     * its own path under the session.
     */
    public ApiCall<DocumentResponse> request(String sessionToken, DocumentRequestPayload payload) {
        return post(sessionToken + "/document", payload, DocumentResponse.class);
    }

    public ApiCall<SubmissionResponse> request(String sessionToken, StatusRequestPayload payload) {
        return post(sessionToken + "/status", payload, SubmissionResponse.class);
    }

    public ApiCall<EmptyResponse> request(String sessionToken, EventsRequestPayload payload) {
        return post(sessionToken + "/events", payload, EmptyResponse.class);
    }

    /**
     * The map is serialized by Gson as a flat JSON object of its entries.
     */
    public ApiCall<StartSessionResponse> startSession(String sessionToken, Map<String, String> params) {
        return post(sessionToken + "/start", params, StartSessionResponse.class);
    }

    public ApiCall<InflowResponse> uploadInflow(String sessionToken, String photoType, byte[] image) {
        return new ApiCall<>(gson, "POST", sessionToken + "/inflow?type=" + encode(photoType), image, IMAGE, InflowResponse.class);
    }

    public ApiCall<StatusResponse> uploadMedia(String sessionToken, String context, byte[] image) {
        return new ApiCall<>(gson, "POST", sessionToken + "/media?context=" + encode(context), image, IMAGE, StatusResponse.class);
    }

    public ApiCall<SubmissionResponse> submit(String sessionToken) {
        // An empty array instead of null makes execute write a zero-length body with a
        // Content-Type header.
        return new ApiCall<>(gson, "POST", sessionToken + "/submit", new byte[0], JSON, SubmissionResponse.class);
    }

    /**
     * One message of the camera stream ({"event", "sessionUuid"}) to the session's webrtc address.
     */
    public ApiCall<StatusResponse> webRtc(String webRtcUrl, Map<String, String> message) {
        return post(webRtcUrl, message, StatusResponse.class);
    }

    private <T> ApiCall<T> post(String url, Object payload, Class<T> responseType) {
        // The bytes are UTF-8, which matches the charset declared in the JSON content type.
        return new ApiCall<>(gson, "POST", url, gson.toJson(payload).getBytes(StandardCharsets.UTF_8), JSON, responseType);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this wraps a checked exception that cannot
            // occur.
            throw new IllegalStateException(e);
        }
    }
}
