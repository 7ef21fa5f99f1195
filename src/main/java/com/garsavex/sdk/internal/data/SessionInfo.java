package com.garsavex.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Objects;

/**
 * Session data passed between components as a Parcelable. Only url, locale, redirectUrl and
 * message are marked nullable.
 */
public class SessionInfo implements Parcelable {

    private final String token;
    private final FeatureFlags featureFlags;

    @Nullable
    private final String url;

    @Nullable
    private final String locale;

    @Nullable
    private final String redirectUrl;

    @Nullable
    private final String message;

    public SessionInfo(String token, FeatureFlags featureFlags, @Nullable String url,
                       @Nullable String locale, @Nullable String redirectUrl, @Nullable String message) {
        this.token = token;
        this.featureFlags = featureFlags;
        this.url = url;
        this.locale = locale;
        this.redirectUrl = redirectUrl;
        this.message = message;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    @Nullable
    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getLocale() {
        return locale;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || SessionInfo.class != o.getClass()) {
            return false;
        }

        SessionInfo that = (SessionInfo) o;

        // featureFlags must be non-null here, or this throws NullPointerException. The nullable
        // strings go through Objects.equals, which accepts null.
        return featureFlags.equals(that.featureFlags)
                && Objects.equals(url, that.url)
                && Objects.equals(locale, that.locale)
                && Objects.equals(redirectUrl, that.redirectUrl)
                && Objects.equals(message, that.message);
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(featureFlags, url, locale, redirectUrl, message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. writeString accepts
        // null, so the nullable fields survive the round trip.
        dest.writeString(this.token);
        dest.writeParcelable(this.featureFlags, flags);
        dest.writeString(this.url);
        dest.writeString(this.locale);
        dest.writeString(this.redirectUrl);
        dest.writeString(this.message);
    }

    protected SessionInfo(Parcel in) {
        this.token = in.readString();
        // Read with the FeatureFlags class loader so the nested Parcelable can be instantiated.
        // This returns null if null was written.
        this.featureFlags = in.readParcelable(FeatureFlags.class.getClassLoader());
        this.url = in.readString();
        this.locale = in.readString();
        this.redirectUrl = in.readString();
        this.message = in.readString();
    }

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel source) {
            return new SessionInfo(source);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
}
