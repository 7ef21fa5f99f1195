package com.garsavex.sdk.internal;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * An absolute URL taken apart, to build other URLs from it.
 */
public class UrlParser {

    private final Uri uri;

    private UrlParser(Uri uri) {
        this.uri = uri;
    }

    /**
     * Null when the text is not an absolute URL with a host.
     */
    @Nullable
    public static UrlParser parse(@Nullable String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        return uri == null || uri.getScheme() == null || uri.getHost() == null ? null : new UrlParser(uri);
    }

    public Uri.Builder getBuilder() {
        return uri.buildUpon();
    }
}
