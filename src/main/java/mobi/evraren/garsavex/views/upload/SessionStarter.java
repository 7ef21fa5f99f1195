/*
 * Contract for starting a server session by id and reporting the outcome to an upload presenter.
 */
package mobi.evraren.garsavex.views.upload;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.ViewContract;

public interface SessionStarter extends ViewContract<UploadPresenter> {

    void startSession(@NonNull String sessionId);

}
