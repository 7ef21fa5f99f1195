/*
 * Each request is built from the session token and a payload and enqueued on the session's API
 * client. Its callback maps the three outcomes to controller methods: a server error response, a
 * transport failure, or success. The presenter calls changeStatusToStarted only after
 * selectDocument has succeeded and the document type is registered.
 */
package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsavex.sdk.internal.ApiCall;
import com.garsavex.sdk.internal.ApiCallback;
import com.garsavex.sdk.internal.ApiResponse;
import com.garsavex.sdk.internal.SessionComponent;

import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.data.api.request.payload.DocumentRequestPayload;
import mobi.evraren.garsavex.data.api.request.payload.StatusRequestPayload;
import mobi.evraren.garsavex.data.api.request.response.DocumentResponse;
import mobi.evraren.garsavex.data.api.request.response.SubmissionResponse;

/**
 * Sends the document selection and the status update for the session. Every outcome goes to the
 * controller, so setPresenter must run before either request.
 */
public class DocumentRepositoryImpl implements DocumentRepository {

    private SessionArguments sessionArguments;
    private SessionComponent sessionComponent;
    /**
     * Set only through setPresenter, which DocumentPresenter's constructor calls once it receives
     * this repository.
     */
    private DocumentController controller;

    public DocumentRepositoryImpl(SessionArguments sessionArguments, SessionComponent sessionComponent) {
        this.sessionArguments = sessionArguments;
        this.sessionComponent = sessionComponent;
    }

    @Override
    public void changeStatusToStarted() {
        // The payload marks the session as started. Success lets the presenter open the camera, a
        // server error goes to onStatusChangeFailed, and a transport failure goes to
        // onRequestFailed.
        sessionComponent.getApiClient().request(sessionArguments.getSessionToken(), new StatusRequestPayload("started")).enqueue(new ApiCallback<SubmissionResponse>() {
            @Override
            public void onResponseError(ApiCall<SubmissionResponse> call, ApiResponse<SubmissionResponse> response, Throwable cause) {
                controller.onStatusChangeFailed(cause);
            }

            @Override
            public void onSuccess(ApiCall call, ApiResponse response) {
                controller.onStatusChangeSuccess();
            }

            @Override
            public void onFailure(ApiCall call, Throwable cause) {
                controller.onRequestFailed(cause, "changeStatusToStarted()");
            }
        });
    }

    @Override
    public void setPresenter(DocumentController controller) {
        this.controller = controller;
    }

    @Override
    public void selectDocument(@NonNull String documentType, @NonNull String countryCode) {
        final String sessionToken = sessionArguments.getSessionToken();
        // TextUtils.isEmpty is true for both a null and an empty token. In either case no request
        // is sent and the presenter shows the invalid-session error.
        if (TextUtils.isEmpty(sessionToken)) {
            controller.onInvalidSession();
            return;
        }
        sessionComponent.getApiClient().request(sessionToken, new DocumentRequestPayload(documentType, countryCode)).enqueue(new ApiCallback<DocumentResponse>() {
            @Override
            public void onResponseError(ApiCall<DocumentResponse> call, ApiResponse<DocumentResponse> response, Throwable cause) {
                controller.onDocumentSelectFailed(cause);
            }

            @Override
            public void onSuccess(ApiCall<DocumentResponse> call, ApiResponse<DocumentResponse> response) {
                if (response.getBody() != null) {
                    // The requested type is passed on rather than anything read from the body; the
                    // body only has to be present.
                    controller.onDocumentTypeRegistered(documentType);
                } else {
                    // A success without a body is treated as a transport failure, so it reaches
                    // onRequestFailed with the description "Document selection".
                    onFailure(call, new Throwable("Response has no body"));
                }
            }

            @Override
            public void onFailure(ApiCall<DocumentResponse> call, Throwable cause) {
                controller.onRequestFailed(cause, "Document selection");
            }
        });
    }
}
