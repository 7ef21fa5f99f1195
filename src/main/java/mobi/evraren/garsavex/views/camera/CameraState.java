/*
 * Read-only queries of camera status and of the current flow session.
 */
package mobi.evraren.garsavex.views.camera;

import com.garsavex.sdk.internal.FlowSession;

public interface CameraState {

    boolean isCameraOpen();

    boolean isCameraReady();

    boolean isCapturing();

    boolean isFinished();

    FlowSession getSession();
}
