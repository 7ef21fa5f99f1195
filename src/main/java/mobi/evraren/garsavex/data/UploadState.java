/*
 * Immutable snapshot of a session's upload progress: the session token, photo counts and outcome
 * flags, set once in the constructor and read through getters. It is Parcelable, which lets it
 * travel as an Android extra, with fields written and read in the same fixed order.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadState implements Parcelable {

    private String sessionToken;
    private int nrOfPhotosUploaded;
    private int nrOfPhotosToUpload;
    private boolean submitted;
    private boolean failed;

    /**
     * No checks: counts and flags are stored as given, so uploaded can exceed to-upload, and
     * submitted and failed can both be true.
     */
    public UploadState(String sessionToken, int nrOfPhotosUploaded, int nrOfPhotosToUpload, boolean submitted, boolean failed) {
        this.sessionToken = sessionToken;
        this.nrOfPhotosUploaded = nrOfPhotosUploaded;
        this.nrOfPhotosToUpload = nrOfPhotosToUpload;
        this.submitted = submitted;
        this.failed = failed;
    }

    public int getNrOfPhotosToUpload() {
        return nrOfPhotosToUpload;
    }

    public int getNrOfPhotosUploaded() {
        return nrOfPhotosUploaded;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    public String toString() {
        return "UploadState{" +
            "sessionToken='" + sessionToken + '\'' +
            ", nrOfPhotosUploaded=" + nrOfPhotosUploaded +
            ", nrOfPhotosToUpload=" + nrOfPhotosToUpload +
            ", isSubmitted=" + submitted +
            ", isFailed=" + failed +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionToken);
        dest.writeInt(this.nrOfPhotosUploaded);
        dest.writeInt(this.nrOfPhotosToUpload);
        dest.writeByte(this.submitted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.failed ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in write order; any nonzero byte reads back as true.
     */
    protected UploadState(Parcel in) {
        this.sessionToken = in.readString();
        this.nrOfPhotosUploaded = in.readInt();
        this.nrOfPhotosToUpload = in.readInt();
        this.submitted = in.readByte() != 0;
        this.failed = in.readByte() != 0;
    }

    public static final Creator<UploadState> CREATOR = new Creator<UploadState>() {
        @Override
        public UploadState createFromParcel(Parcel source) {
            return new UploadState(source);
        }

        @Override
        public UploadState[] newArray(int size) {
            return new UploadState[size];
        }
    };
}
