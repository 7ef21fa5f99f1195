package com.garsavex.sdk.internal;

import com.garsavex.sdk.internal.data.SessionInfo;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsTracker;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.util.LocaleInfo;

/**
 * Loads the session when the intro opens. The session's language is applied before the intro is
 * built; a session the server refuses ends with 21, an unreachable server with 24.
 */
public class StartSessionPresenter {

    private final StartSessionView view;
    private final StartSessionModel model;
    private final AnalyticsTracker analytics;

    public StartSessionPresenter(StartSessionView view, StartSessionModel model, AnalyticsTracker analytics) {
        this.view = view;
        this.model = model;
        this.analytics = analytics;
    }

    public void start() {
        model.load(new StartSessionModel.Listener() {
            @Override
            public void onLoaded(StartSessionResponse.Verification verification, SessionInfo sessionInfo) {
                LocaleInfo language = findLanguage(verification.getLang());
                if (language != null) {
                    view.setLocale(language);
                }
                view.onSessionStarted(sessionInfo, true);
            }

            @Override
            public void onRefused(Throwable cause) {
                analytics.track(Analytics.error(cause, "StartSessionPresenter.start()"));
                view.showError(null, 21);
            }

            @Override
            public void onFailed(Throwable cause) {
                view.showError(null, 24);
            }
        });
    }

    /**
     * "es-MX" or "es_MX" looks for that region first, then for the language alone.
     */
    private static LocaleInfo findLanguage(String lang) {
        if (lang == null) {
            return null;
        }
        String[] parts = lang.split("[-_]");
        LocaleInfo found = parts.length > 1 ? LanguageManager.findLanguage(parts[0], parts[1]) : null;
        return found != null ? found : LanguageManager.findLanguage(parts[0], null);
    }
}
