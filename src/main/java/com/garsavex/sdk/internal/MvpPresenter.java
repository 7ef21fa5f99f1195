package com.garsavex.sdk.internal;

/**
 * Screen side of a screen: it is handed the presenter that drives it.
 */
public interface MvpPresenter<T> {
    void setPresenter(T presenter);
}
