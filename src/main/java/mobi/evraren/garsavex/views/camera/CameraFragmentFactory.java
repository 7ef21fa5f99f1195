package mobi.evraren.garsavex.views.camera;

import com.garsavex.sdk.internal.BaseCameraFragment;

import mobi.evraren.garsavex.data.SessionArguments;

/**
 * The camera fragments of the camera screen: the default one streams to the session's webrtc
 * address, the alternative one is the camera alone.
 */
class CameraFragmentFactory {

    static BaseCameraFragment createDefault(SessionArguments sessionArguments, String sessionUuid) {
        return WebRtcCameraFragment.newStreamingInstance(sessionArguments, sessionUuid);
    }

    static BaseCameraFragment createAlternative(SessionArguments sessionArguments, String sessionUuid) {
        return WebRtcCameraFragment.newInstance(sessionArguments, sessionUuid);
    }
}
