/*
 * Holds a list of cached sessions under the JSON key "sessions", and can also be passed as a
 * Parcel or through Java serialization.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CachedSessions implements Serializable, Parcelable {

    @SerializedName("sessions")
    private ArrayList<CachedSessionData> sessions;

    protected CachedSessions(Parcel in) {
        // Rebuilds each element with CachedSessionData.CREATOR, matching writeTypedList in
        // writeToParcel.
        this.sessions = in.createTypedArrayList(CachedSessionData.CREATOR);
    }

    @Override
    public String toString() {
        return "CachedSessions{" +
            "sessions=" + sessions +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each element through its own writeToParcel, in list order.
        dest.writeTypedList(this.sessions);
    }

    public static final Parcelable.Creator<CachedSessions> CREATOR = new Parcelable.Creator<CachedSessions>() {
        @Override
        public CachedSessions createFromParcel(Parcel source) {
            return new CachedSessions(source);
        }

        @Override
        public CachedSessions[] newArray(int size) {
            return new CachedSessions[size];
        }
    };
}
