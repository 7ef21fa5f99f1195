/*
 * Callbacks into the preview screen's presenter, fed by the view's button and timer events and by
 * the interactor's upload results; implementations drive the view and the interactor from them.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.MvpView;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.util.ArrayList;

import mobi.evraren.garsavex.data.api.request.response.InflowResponse;

public interface PreviewPresenter extends MvpView {

    void onExitConfirmed();

    void onExitCancelled();

    void onRetryClicked();

    void onCloseClicked();

    void onCancelUpload();

    void onPictureOkClicked();

    void onNextClicked();

    void setRetryAfterUpload(boolean isRetry);

    void onPictureRead(@NonNull File exportFile, PhotoStep capturedPhotoSource);

    /**
     * success is true with a null check when nothing failed; otherwise the check names the first
     * recognized failure and checks holds the response's full check list.
     */
    void onInflowUploadComplete(boolean success, @Nullable InflowCheck inflowCheck, ArrayList<InflowResponse.InflowCheck> checks);

    void onInflowUploadFailed(@NonNull Throwable throwable);

    void onInflowTryAgainClicked();

    void onSessionExpired(@NonNull String reason);

    void onTimerDone();
}
