package com.garsavex.sdk.internal;

import com.garsavex.sdk.internal.data.FeatureFlags;
import com.garsavex.sdk.internal.data.SessionInfo;

import mobi.evraren.garsavex.util.LocaleInfo;

/**
 * Where the session load ends: the loaded session, the session's language, or an error code.
 */
public interface StartSessionView {
    void onSessionStarted(SessionInfo data, boolean transition);

    void showError(FeatureFlags featureFlags, int reason);

    void setLocale(LocaleInfo locale);
}
