/*
 * Callbacks into the upload screen's presenter: start-up and broadcast steps from the view, upload
 * outcomes, the Done click, and the three outcomes of starting a session.
 */
package mobi.evraren.garsavex.views.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.MvpView;

import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;

public interface UploadPresenter extends MvpView {

    void onBroadcastReceiverStarted();

    void onUploadCompleted(@NonNull String sessionId);

    void onUploadFailed();

    void onDoneClicked();

    void onSessionStarted(@Nullable StartSessionResponse response);

    void onSessionStartFailed(@NonNull Throwable throwable);

    void onSessionStartNetworkFailed(@NonNull Throwable throwable);
}
