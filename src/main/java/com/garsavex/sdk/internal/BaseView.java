/*
 * Empty generic marker interface; no member uses its type parameter T.
 */
package com.garsavex.sdk.internal;

public interface BaseView<T> {
}
