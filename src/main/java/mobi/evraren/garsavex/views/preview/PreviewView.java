/*
 * Screen operations the preview presenter calls: loading and upload progress indicators, the
 * result pages for an inflow outcome, an exit dialog, and several ways to close the screen with a
 * result.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.CaptureResult;
import com.garsavex.sdk.internal.MvpPresenter;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.util.ArrayList;

import mobi.evraren.garsavex.data.api.request.response.InflowResponse;

public interface PreviewView extends MvpPresenter<PreviewPresenter> {

    void showPreviewLoading();

    void hideProgress();

    void showNewView();

    void showPreviewPage();

    void showUploadProgress();

    void showFlowResult(@NonNull InflowCheck inflowCheck, ArrayList<InflowResponse.InflowCheck> checks);

    void showNoResult();

    void showUploadError();

    void closeWithSessionExpired();

    void showRetryFlowResult(@NonNull InflowCheck inflowCheck, ArrayList<InflowResponse.InflowCheck> checks);

    void showExitDialog(CaptureResult reason, PhotoStep photoStep);

    void closeWithUserCancelled();

    void hideUploadProgress();

    /**
     * The presenter passes true after an inflow failure's try-again and false for a plain retry.
     */
    void closeWithResult(boolean inflowFailed);

    void closeWithOk();
}
