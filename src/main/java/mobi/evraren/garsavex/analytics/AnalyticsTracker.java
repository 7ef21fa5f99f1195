/*
 * Logs each event and enqueues one request per event, carrying it in an EventsRequestPayload under
 * the tracker's session token. Nothing is batched or retried: ten tracked events mean ten separate
 * requests. The success callback does nothing. Refusals and transport failures are only logged
 * with the event's name.
 */
package mobi.evraren.garsavex.analytics;

import com.garsavex.sdk.internal.ApiCall;
import com.garsavex.sdk.internal.ApiCallback;
import com.garsavex.sdk.internal.ApiClient;
import com.garsavex.sdk.internal.ApiResponse;

import mobi.evraren.garsavex.data.api.request.payload.EventsRequestPayload;
import mobi.evraren.garsavex.data.api.request.response.EmptyResponse;
import mobi.evraren.garsavex.util.Logger;

/**
 * Sends each tracked event on its own to the session's events endpoint. A failed send is logged
 * and dropped; tracking never interrupts the flow.
 */
public class AnalyticsTracker {

    private static final Logger LOG = Logger.forClass(AnalyticsTracker.class);

    private final ApiClient apiClient;
    private final String sessionToken;

    public AnalyticsTracker(ApiClient apiClient, String sessionToken) {
        this.apiClient = apiClient;
        this.sessionToken = sessionToken;
    }

    /**
     * Returns as soon as the request is enqueued; callers get no result and cannot learn whether
     * the event arrived.
     */
    public void track(final Event event) {
        LOG.d("track " + event);
        apiClient.request(sessionToken, new EventsRequestPayload(event)).enqueue(new ApiCallback<EmptyResponse>() {
            @Override
            public void onSuccess(ApiCall<EmptyResponse> call, ApiResponse<EmptyResponse> response) {
            }

            @Override
            public void onResponseError(ApiCall<EmptyResponse> call, ApiResponse<EmptyResponse> response, Throwable throwable) {
                // Logs the event's name rather than the whole event, keeping its properties out of
                // the warning.
                LOG.w("Event " + event.getName() + " refused", throwable);
            }

            @Override
            public void onFailure(ApiCall<EmptyResponse> call, Throwable throwable) {
                LOG.w("Event " + event.getName() + " not sent", throwable);
            }
        });
    }
}
