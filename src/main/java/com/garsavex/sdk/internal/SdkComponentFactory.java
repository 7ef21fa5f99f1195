package com.garsavex.sdk.internal;

import java.util.HashMap;
import java.util.Map;

import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.LogcatLogAccess;
import mobi.evraren.garsavex.util.Logger;

/**
 * Keeps one SessionComponent per session, so that every screen and the upload service of a session
 * share it. The SDK's log lines go to logcat from the first session on.
 */
public class SdkComponentFactory {

    private static final SdkComponentFactory INSTANCE = new SdkComponentFactory();

    private final Map<String, SessionComponent> components = new HashMap<>();

    private SdkComponentFactory() {
        Logger.setDelegate(new LogcatLogAccess("Garsavex"));
    }

    public static SdkComponentFactory getInstance() {
        return INSTANCE;
    }

    public synchronized SessionComponent createSessionComponent(SessionArguments arguments) {
        SessionComponent component = components.get(arguments.getSessionToken());
        if (component == null) {
            component = new SessionComponent(arguments);
            components.put(arguments.getSessionToken(), component);
        }
        return component;
    }
}
