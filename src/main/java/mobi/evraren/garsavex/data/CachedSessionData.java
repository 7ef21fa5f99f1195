/*
 * Pairs session arguments with a creation timestamp so a session can be cached. The fields carry
 * Gson key names for JSON storage, and the same pair is written to and read back from a Parcel in
 * that order.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CachedSessionData implements Parcelable {

    @SerializedName("sessionArguments")
    private SessionArguments sessionArguments;

    @SerializedName("creationTimestamp")
    private long creationTimestamp;

    /**
     * Reads in the order writeToParcel writes: the session arguments, then the timestamp as a
     * long.
     */
    protected CachedSessionData(Parcel in) {
        this.sessionArguments = in.readParcelable(SessionArguments.class.getClassLoader());
        this.creationTimestamp = in.readLong();
    }

    @Override
    public String toString() {
        return "CachedSessionData{" +
            "sessionArguments=" + sessionArguments +
            ", creationTimestamp=" + creationTimestamp +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Needs SessionArguments to be Parcelable, since it goes through writeParcelable.
        dest.writeParcelable(this.sessionArguments, flags);
        dest.writeLong(this.creationTimestamp);
    }

    public static final Parcelable.Creator<CachedSessionData> CREATOR =
        new Parcelable.Creator<CachedSessionData>() {
            @Override
            public CachedSessionData createFromParcel(Parcel source) {
                return new CachedSessionData(source);
            }

            @Override
            public CachedSessionData[] newArray(int size) {
                return new CachedSessionData[size];
            }
        };
}
