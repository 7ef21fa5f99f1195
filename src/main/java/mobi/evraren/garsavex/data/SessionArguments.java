/*
 * Immutable value object passed between components as a Parcelable. The copy constructor and the
 * parcel constructor both go through the main constructor. writeToParcel writes the four strings
 * in field order and the parcel constructor reads them in that same order. Adding a field
 * therefore means changing both sides at the same position.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What the host app hands the SDK for one verification: the server's base URL, the session token
 * (the session's own URL, as the host's server created it), the locale and the folder where the
 * captured photos are written.
 */
public class SessionArguments implements Parcelable {

    private final String baseUrl;
    private final String sessionToken;
    @Nullable
    private final String locale;
    private final String outputDir;

    public SessionArguments(@NonNull String baseUrl, @NonNull String sessionToken, @Nullable String locale, @NonNull String outputDir) {
        this.baseUrl = baseUrl;
        this.sessionToken = sessionToken;
        this.locale = locale;
        this.outputDir = outputDir;
    }

    public SessionArguments(SessionArguments other) {
        this(other.baseUrl, other.sessionToken, other.locale, other.outputDir);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    @Nullable
    public String getLocale() {
        return locale;
    }

    public String getOutputDir() {
        return outputDir;
    }

    @Override
    public String toString() {
        // outputDir is left out of the text.
        return "SessionArguments{baseUrl='" + baseUrl + "', sessionToken='" + sessionToken + "', locale='" + locale + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUrl);
        dest.writeString(sessionToken);
        // Parcel.writeString accepts null, so a null locale comes back as null.
        dest.writeString(locale);
        dest.writeString(outputDir);
    }

    protected SessionArguments(Parcel in) {
        // Java evaluates arguments left to right, so the four reads match the order of the writes:
        // base URL, token, locale, output folder.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<SessionArguments> CREATOR = new Creator<SessionArguments>() {
        @Override
        public SessionArguments createFromParcel(Parcel source) {
            return new SessionArguments(source);
        }

        @Override
        public SessionArguments[] newArray(int size) {
            return new SessionArguments[size];
        }
    };
}
