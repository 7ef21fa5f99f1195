package com.garsavex.sdk.internal;

/**
 * Model side of a screen: it reports its results to the presenter it is handed.
 */
public interface ViewContract<T> {
    void setPresenter(T presenter);
}
