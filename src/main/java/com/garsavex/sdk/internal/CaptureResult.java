package com.garsavex.sdk.internal;

/**
 * What asked for the exit confirmation.
 */
public enum CaptureResult {
    CLOSE_BUTTON,
    BACK_BUTTON
}
