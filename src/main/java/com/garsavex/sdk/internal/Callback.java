/*
 * Single-method interface for a no-argument action with no result.
 */
package com.garsavex.sdk.internal;

public interface Callback {
    void execute();
}
