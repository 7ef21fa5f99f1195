package com.garsavex.sdk.internal;

/**
 * Presenter side of a screen. The screen calls start() once its view can take commands.
 */
public interface MvpView {
    void start();
}
