/*
 * Empty marker interface; it declares no methods, so implementing it adds nothing.
 */
package com.garsavex.sdk.internal;

public interface BasePresenter {
}
