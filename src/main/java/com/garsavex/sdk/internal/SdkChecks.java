/*
 * Tells whether the caller is on the main thread by comparing loopers, and can throw
 * IllegalStateException otherwise.
 */
package com.garsavex.sdk.internal;

import android.os.Looper;

public class SdkChecks {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
