/*
 * Uploads one captured photo with the inflow uploader and turns the outcome into presenter
 * callbacks. startUpload passes the stored aesGcmKey, the file and the step's pre-name as photo
 * type. A successful response is scanned by findFailureReason, and any transport failure or error
 * response becomes onInflowUploadFailed. The presenter must be set before a callback fires, and
 * the handle of the latest upload is kept so cancelUpload can stop it.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.ApiResponse;
import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.InflowUploader;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.io.IOException;

import mobi.evraren.garsavex.data.PhotoCapture;
import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.util.AesGcmKey;

public class PreviewInteractorImpl implements PreviewInteractor {

    private PreviewPresenter presenter;

    private final FlowSession flow;

    private final AesGcmKey aesGcmKey;

    private InflowUploader uploader;

    /**
     * Handle of the most recent upload; each startUpload overwrites it, so cancelUpload reaches
     * only the latest one and does nothing before the first upload.
     */
    private InflowUploader.UploadHandle uploadHandle;

    /**
     * setPresenter must run before any upload callback fires, because every callback calls into
     * presenter.
     */
    PreviewInteractorImpl(InflowUploader uploader, AesGcmKey aesGcmKey, FlowSession flow) {
        this.uploader = uploader;
        this.aesGcmKey = aesGcmKey;
        this.flow = flow;
    }

    @Override
    public PhotoCapture getCurrentStep() { return flow.getCurrentStep(); }

    @Override
    public void setPresenter(PreviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startUpload(@NonNull File file, PhotoStep capturedPhotoSource) {
        String photoType = capturedPhotoSource.getPreName();
        uploadHandle = uploader.upload(aesGcmKey, file, photoType, new InflowUploader.Callback<InflowResponse>() {
            @Override
            public void onSuccess(InflowResponse response) {
                // A null failure means the upload is reported as successful, including when the
                // response itself is null or its combined result is missing.
                final InflowCheck failedCheck = findFailureReason(response);
                if (failedCheck != null) {
                    presenter.onInflowUploadComplete(false, failedCheck, response.getChecks());
                } else {
                    presenter.onInflowUploadComplete(true, null, null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                presenter.onInflowUploadFailed(t);
            }

            @Override
            public void onError(ApiResponse<InflowResponse> response) {
                // The error response is not inspected; every server error reaches the presenter as
                // a plain IOException.
                presenter.onInflowUploadFailed(new IOException());
            }
        });
    }

    /**
     * Returns the first failing check whose name maps to a known InflowCheck, or null when the
     * response or its combined result is missing or passing. Example: combined fails and the
     * checks are [a passes, b fails but is unmapped, c fails and maps], so the result is c's
     * InflowCheck.
     */
    @Nullable
    private static InflowCheck findFailureReason(InflowResponse response) {
        if (response == null) {
            return null;
        }
        if (response.getCombined() == null || response.getCombined().isResult()) {
            return null;
        }
        for (InflowResponse.InflowCheck check : response.getChecks()) {
            if (!check.isResult()) {
                InflowCheck failedCheck = InflowCheck.fromCheckId(check.getName());
                if (failedCheck != null) {
                    return failedCheck;
                }
            }
        }
        return null;
    }

    @Override
    public void cancelUpload() {
        if (uploadHandle != null) {
            uploadHandle.cancel();
        }
    }
}
