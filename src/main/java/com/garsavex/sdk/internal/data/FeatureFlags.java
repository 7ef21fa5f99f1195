/*
 * Holds seven boolean switches filled from JSON through Gson's SerializedName keys and carried
 * between Android components as a Parcelable. writeToParcel writes each flag as one byte. The
 * Parcel constructor, which CREATOR calls, reads them back in the same order, so the two lists
 * must stay in step. equals and hashCode cover every flag, including the two that have no getter.
 */
package com.garsavex.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FeatureFlags implements Parcelable {

    /**
     * Has no initializer, so it starts false like any unset boolean field. Because the public
     * no-argument constructor exists, Gson keeps initializer values for keys missing from the
     * JSON.
     */
    @SerializedName("inflow_android_sdk")
    private boolean inflowAndroidSdk;

    @SerializedName("show_how_to_android_sdk")
    private boolean showHowToAndroidSdk = false;

    @SerializedName("video_enabled")
    private boolean videoEnabled = false;

    @SerializedName("video_required")
    private boolean videoRequired = false;

    /**
     * The only flag that defaults to true when its key is absent.
     */
    @SerializedName("portrait_document")
    private boolean portraitDocument = true;

    @SerializedName("portrait_document_video_failure")
    private boolean portraitDocumentVideoFailure = false;

    @SerializedName("inflow_feedback_dark_room")
    private boolean inflowFeedbackDarkRoom = false;

    public FeatureFlags() {
    }

    public boolean getInflowFeedbackDarkRoom() {
        return inflowFeedbackDarkRoom;
    }

    public boolean getPortraitDocumentVideoFailure() {
        return portraitDocumentVideoFailure;
    }

    public boolean getPortraitDocument() {
        return portraitDocument;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public boolean getVideoRequired() {
        return videoRequired;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares the exact class, so an instance of a subclass never equals a FeatureFlags.
        if (o == null || FeatureFlags.class != o.getClass()) {
            return false;
        }

        FeatureFlags that = (FeatureFlags) o;

        return inflowAndroidSdk == that.inflowAndroidSdk &&
                showHowToAndroidSdk == that.showHowToAndroidSdk &&
                videoEnabled == that.videoEnabled &&
                videoRequired == that.videoRequired &&
                portraitDocument == that.portraitDocument &&
                portraitDocumentVideoFailure == that.portraitDocumentVideoFailure &&
                inflowFeedbackDarkRoom == that.inflowFeedbackDarkRoom;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inflowAndroidSdk, showHowToAndroidSdk, videoEnabled, videoRequired,
                portraitDocument,
                portraitDocumentVideoFailure, inflowFeedbackDarkRoom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes true as 1 and false as 0. This write order must match the reads in the Parcel
        // constructor, or flags land in the wrong fields.
        dest.writeByte(this.inflowAndroidSdk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showHowToAndroidSdk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.videoEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.videoRequired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.portraitDocument ? (byte) 1 : (byte) 0);
        dest.writeByte(this.portraitDocumentVideoFailure ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inflowFeedbackDarkRoom ? (byte) 1 : (byte) 0);
    }

    protected FeatureFlags(Parcel in) {
        // Any nonzero byte reads as true, so the 1 written for true restores true.
        this.inflowAndroidSdk = in.readByte() != 0;
        this.showHowToAndroidSdk = in.readByte() != 0;
        this.videoEnabled = in.readByte() != 0;
        this.videoRequired = in.readByte() != 0;
        this.portraitDocument = in.readByte() != 0;
        this.portraitDocumentVideoFailure = in.readByte() != 0;
        this.inflowFeedbackDarkRoom = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; the framework calls createFromParcel to rebuild an
     * instance and newArray to create typed arrays of a given size.
     */
    public static final Creator<FeatureFlags> CREATOR = new Creator<FeatureFlags>() {
        @Override
        public FeatureFlags createFromParcel(Parcel source) {
            return new FeatureFlags(source);
        }

        @Override
        public FeatureFlags[] newArray(int size) {
            return new FeatureFlags[size];
        }
    };
}
