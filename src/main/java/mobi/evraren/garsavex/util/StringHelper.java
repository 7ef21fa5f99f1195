/*
 * Static emptiness and equality checks for strings that may be null.
 */
package mobi.evraren.garsavex.util;

import android.support.annotation.Nullable;

/**
 * Null-safe string checks.
 */
public class StringHelper {

    public static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEqual(@Nullable String a, @Nullable String b) {
        // Two nulls are equal, while null and any non-null string, the empty one included, are
        // not.
        return a == null ? b == null : a.equals(b);
    }
}
