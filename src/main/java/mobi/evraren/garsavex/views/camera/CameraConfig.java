package mobi.evraren.garsavex.views.camera;

import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.data.FeatureFlags;

/**
 * What the camera presenter works from: the session's feature flags and the flow it captures.
 */
class CameraConfig {

    /**
     * Below this ambient light, in lux, the room counts as dark.
     */
    static final double DARK_ROOM_LUX = 20;

    private final FeatureFlags featureFlags;
    private final FlowSession session;

    CameraConfig(FeatureFlags featureFlags, FlowSession session) {
        this.featureFlags = featureFlags;
        this.session = session;
    }

    FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    FlowSession getSession() {
        return session;
    }
}
