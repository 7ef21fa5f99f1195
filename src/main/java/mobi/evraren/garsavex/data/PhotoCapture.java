/*
 * Holds the files taken for one PhotoStep: a plain photo, an optional flash photo and an uploaded
 * flag. The files start null, are set or cleared by the capture flow, and are read back as
 * nullable. It travels in a Parcel by storing the step's enum name and each file's path behind a
 * presence byte.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.data.PhotoStep;

import java.io.File;
import java.util.Objects;

public class PhotoCapture implements Parcelable {

    private final PhotoStep type;
    private File photoFile;
    private File photoWithFlashFile;
    /**
     * Starts false and only markUploaded changes it; nothing here sets it back to false.
     */
    private boolean uploaded = false;

    public PhotoCapture(PhotoStep type) {
        this.type = type;
        photoFile = null;
        photoWithFlashFile = null;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    public void setPhotoWithFlashFile(File photoWithFlashFile) {
        this.photoWithFlashFile = photoWithFlashFile;
    }

    @Nullable
    public File getPhotoFile() {
        return photoFile;
    }

    public PhotoStep getType() {
        return type;
    }

    @Nullable
    public File getPhotoWithFlashFile() {
        return photoWithFlashFile;
    }

    /**
     * All four fields take part, so setting a file or marking it uploaded changes equality and the
     * hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhotoCapture that = (PhotoCapture) o;
        return uploaded == that.uploaded &&
                type == that.type &&
                Objects.equals(photoFile, that.photoFile) &&
                Objects.equals(photoWithFlashFile, that.photoWithFlashFile);
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void markUploaded() {
        this.uploaded = true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, photoFile, photoWithFlashFile, uploaded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the parcel constructor: step name, then a presence byte plus path for
     * each file, then the uploaded flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the enum constant's name, so renaming a PhotoStep constant breaks reading older
        // parcels.
        dest.writeString(this.type.name());
        if (this.photoFile == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.photoFile.toString());
        }
        if (this.photoWithFlashFile == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.photoWithFlashFile.toString());
        }
        dest.writeByte((byte) (uploaded ? 0x01 : 0x00));
    }

    public void clearPhotoFile() {
        photoFile = null;
    }

    public void clearPhotoWithFlashFile() {
        photoWithFlashFile = null;
    }

    /**
     * A presence byte of 0 leaves the matching file null, mirroring writeToParcel.
     */
    protected PhotoCapture(Parcel in) {
        // valueOf throws IllegalArgumentException if the stored name no longer matches any
        // PhotoStep constant.
        this.type = PhotoStep.valueOf(in.readString());
        if (in.readByte() != 0) {
            this.photoFile = new File(in.readString());
        }
        if (in.readByte() != 0) {
            this.photoWithFlashFile = new File(in.readString());
        }
        this.uploaded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PhotoCapture> CREATOR = new Parcelable.Creator<PhotoCapture>() {
        @Override
        public PhotoCapture createFromParcel(Parcel source) {
            return new PhotoCapture(source);
        }

        @Override
        public PhotoCapture[] newArray(int size) {
            return new PhotoCapture[size];
        }
    };
}
