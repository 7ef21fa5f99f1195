package com.garsavex.sdk.internal;

/**
 * The state an error view shows; ErrorView.setState takes it.
 */
public enum ErrorState {
}
