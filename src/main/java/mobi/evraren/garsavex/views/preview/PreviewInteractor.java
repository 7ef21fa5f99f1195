/*
 * Contract for the preview screen's data side: it reports the current flow step and starts or
 * cancels one photo upload, answering its presenter.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.ViewContract;
import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;

import mobi.evraren.garsavex.data.PhotoCapture;

public interface PreviewInteractor extends ViewContract<PreviewPresenter> {

    PhotoCapture getCurrentStep();

    void startUpload(@NonNull File file, PhotoStep capturedPhotoSource);

    void cancelUpload();

}
