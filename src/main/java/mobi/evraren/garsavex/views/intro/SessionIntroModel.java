/*
 * Adapts a SessionInfo to IntroModel by reading each value directly from it. The session token is
 * the verification id, and both video flags come from the session's feature flags.
 */
package mobi.evraren.garsavex.views.intro;

import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.SessionInfo;

public class SessionIntroModel implements IntroModel {
    private final SessionInfo sessionData;

    SessionIntroModel(SessionInfo data) {
        sessionData = data;
    }

    @Override
    public boolean isVideoRequired() {
        // The presenter treats a microphone denial as fatal only when this and isVideoEnabled are
        // both true.
        return getFeatureFlags().getVideoRequired();
    }

    @Override
    public boolean isVideoEnabled() {
        return getFeatureFlags().getVideoEnabled();
    }

    @Nullable
    @Override
    public String getVendorName() {
        return sessionData.getVendorName();
    }

    @Override
    public String getSessionToken() {
        return sessionData.getVerificationId();
    }

    @Override
    public FeatureFlags getFeatureFlags() {
        return sessionData.getFeatureFlags();
    }

    @Nullable
    @Override
    public String getPreselectedCountry() {
        return sessionData.getPreselectedCountry();
    }

    @Nullable
    @Override
    public String getPreselectedDocument() {
        return sessionData.getPreselectedDocument();
    }

    /**
     * Returns the wrapped SessionInfo itself, which IntroActivity saves in the instance state and
     * later passes back into onSessionStarted.
     */
    public SessionInfo getSessionData() {
        return sessionData;
    }
}
