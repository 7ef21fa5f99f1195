/*
 * Holds a session token, its FeatureFlags and optional vendor, verification, country and document
 * values, carried between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must handle the six fields in the same order. equals and
 * hashCode compare the flags and the four optional strings but not the token.
 */
package com.garsavex.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Objects;

/**
 * Session data passed between components as a Parcelable. Only vendorName, verificationId,
 * preselectedCountry and preselectedDocument are marked nullable.
 */
public class SessionInfo implements Parcelable {

    /**
     * Not part of equals or hashCode, so two sessions that differ only in token are equal and hash
     * alike.
     */
    private final String token;
    private final FeatureFlags featureFlags;

    @Nullable
    private final String vendorName;

    @Nullable
    private final String verificationId;

    @Nullable
    private final String preselectedCountry;

    @Nullable
    private final String preselectedDocument;

    public SessionInfo(String token, FeatureFlags featureFlags, @Nullable String vendorName,
                       @Nullable String verificationId, @Nullable String preselectedCountry,
                       @Nullable String preselectedDocument) {
        this.token = token;
        this.featureFlags = featureFlags;
        this.vendorName = vendorName;
        this.verificationId = verificationId;
        this.preselectedCountry = preselectedCountry;
        this.preselectedDocument = preselectedDocument;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    @Nullable
    public String getPreselectedCountry() {
        return preselectedCountry;
    }

    @Nullable
    public String getPreselectedDocument() {
        return preselectedDocument;
    }

    @Nullable
    public String getVerificationId() {
        return verificationId;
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

        // featureFlags is dereferenced directly, so it must be non-null on this instance. The
        // nullable strings go through Objects.equals, which treats two nulls as equal.
        return featureFlags.equals(that.featureFlags)
                && Objects.equals(vendorName, that.vendorName)
                && Objects.equals(verificationId, that.verificationId)
                && Objects.equals(preselectedCountry, that.preselectedCountry)
                && Objects.equals(preselectedDocument, that.preselectedDocument);
    }

    @Nullable
    public String getVendorName() {
        return vendorName;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal sessions always get equal hash codes.
        return Objects.hash(featureFlags, vendorName, verificationId, preselectedCountry, preselectedDocument);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so each nullable string round-trips
        // as null.
        dest.writeString(this.token);
        // writeParcelable records the class name before the flags' own bytes, which lets
        // readParcelable find FeatureFlags.CREATOR through the given class loader.
        dest.writeParcelable(this.featureFlags, flags);
        dest.writeString(this.vendorName);
        dest.writeString(this.verificationId);
        dest.writeString(this.preselectedCountry);
        dest.writeString(this.preselectedDocument);
    }

    protected SessionInfo(Parcel in) {
        // Reads must follow the write order token, flags, vendor, verification, country, document;
        // a mismatch would shift every later value.
        this.token = in.readString();
        this.featureFlags = in.readParcelable(FeatureFlags.class.getClassLoader());
        this.vendorName = in.readString();
        this.verificationId = in.readString();
        this.preselectedCountry = in.readString();
        this.preselectedDocument = in.readString();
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
