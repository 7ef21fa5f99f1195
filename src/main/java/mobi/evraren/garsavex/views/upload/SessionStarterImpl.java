/*
 * Starts a server session through the session component's API client and routes the asynchronous
 * result to the upload presenter. A success passes on the response body, a server-side error goes
 * to onSessionStartFailed, and a transport failure goes to onSessionStartNetworkFailed, which the
 * presenter maps to different error codes. setPresenter must be called before startSession.
 */
package mobi.evraren.garsavex.views.upload;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.ApiCall;
import com.garsavex.sdk.internal.ApiCallback;
import com.garsavex.sdk.internal.ApiResponse;
import com.garsavex.sdk.internal.SessionComponent;

import java.util.Collections;

import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.util.Logger;

public class SessionStarterImpl implements SessionStarter {

    private static final String TAG = SessionStarterImpl.class.getSimpleName();

    private static final Logger LOG = Logger.forTag(TAG);

    private SessionComponent sessionApi;
    private UploadPresenter presenter;

    public SessionStarterImpl(@NonNull SessionComponent sessionApi) {
        this.sessionApi = sessionApi;
    }

    @Override
    public void setPresenter(@NonNull UploadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startSession(@NonNull String sessionId) {
        LOG.d("Logging session initialisation");
        // Sends an empty parameter map; enqueue does not block, so the outcome arrives later
        // through one of the callbacks below.
        sessionApi.getApiClient().startSession(sessionId, Collections.emptyMap()).enqueue(new ApiCallback<StartSessionResponse>() {
            @Override
            public void onResponseError(ApiCall<StartSessionResponse> call,
                                ApiResponse<StartSessionResponse> response,
                                Throwable throwable) {
                presenter.onSessionStartFailed(throwable);
            }

            @Override
            public void onSuccess(ApiCall<StartSessionResponse> call,
                                  ApiResponse<StartSessionResponse> response) {
                LOG.d("Session start success");
                // The body may be null; onSessionStarted accepts a null response.
                presenter.onSessionStarted(response.getBody());
            }

            @Override
            public void onFailure(ApiCall<StartSessionResponse> call,
                                  Throwable throwable) {
                presenter.onSessionStartNetworkFailed(throwable);
            }
        });
    }

}
