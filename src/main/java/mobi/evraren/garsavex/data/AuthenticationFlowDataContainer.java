/*
 * Turns the photos captured in a session into upload records, then tracks their upload and
 * submission progress so the container can be cached or passed between Android components. The
 * constructor maps each PhotoCapture to an AuthenticationFlowPhoto that holds up to two files, a
 * plain one and a flash one. Progress is kept in two ways: per-photo flags, which
 * allPhotosUploaded and recalculateUploadedCount read, and file counters, which callers bump and
 * which allFilesUploaded and allFilesSubmitted compare against getTotalFileCount. The container is
 * Parcelable, while each photo record travels inside it through Java serialization.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class AuthenticationFlowDataContainer implements Parcelable {

    private final SessionArguments sessionArguments;
    /**
     * Created by createPhotos in the public constructor; the parcel constructor can leave it null
     * when the writer recorded it as absent.
     */
    private LinkedList<AuthenticationFlowPhoto> authenticationFlowPhotos;
    /**
     * Set by markSubmitted or its setter, and carried through the parcel.
     */
    private boolean submitForApprovalRequestDone;

    /** The amount of FILES (could be 2x PHOTOS) that were uploaded. */
    private int uploadedCount;

    /** The amount of FILES (could be 2x PHOTOS) that were submitted. */
    private int submittedCount;

    /**
     * Convert in memory data to a container that could be cached, copied,
     * serialized etc.
     *
     * @param sessionArguments session arguments
     * @param photoCaptures    photos taken so far
     */
    public AuthenticationFlowDataContainer(SessionArguments sessionArguments, List<PhotoCapture> photoCaptures) {
        this.sessionArguments = sessionArguments;
        // Runs before the counters are reset; it fills the list that every count and check below
        // iterates.
        createPhotos(photoCaptures);
        uploadedCount = 0;
        submittedCount = 0;
    }

    /**
     * Keeps the order of photoCaptures, so the list follows the capture order.
     */
    private void createPhotos(List<PhotoCapture> photoCaptures) {
        authenticationFlowPhotos = new LinkedList<>();
        for (PhotoCapture pc : photoCaptures) {
            // The step's pre-name becomes the plain photo's context and its name becomes the flash
            // photo's context; both files are taken as they are and may be null.
            AuthenticationFlowPhoto afp = new AuthenticationFlowPhoto(pc.getType().getPreName(),pc.getType().getName(),
                pc.getPhotoFile(), pc.getPhotoWithFlashFile());
            authenticationFlowPhotos.add(afp);
        }
    }

    /**
     * Returns on the first photo that isUploaded rejects; an empty list counts as fully uploaded.
     */
    public boolean allPhotosUploaded() {
        for (AuthenticationFlowPhoto afp : authenticationFlowPhotos) {
            if (!afp.isUploaded()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only matches after callers have called incrementSubmittedCount once per non-null file, e.g.
     * 5 times for a total of 5.
     */
    public boolean allFilesSubmitted() {
        return submittedCount == getTotalFileCount();
    }

    /**
     * Returns the live list rather than a copy, so flag changes made through it are seen by every
     * check in this container.
     */
    public LinkedList<AuthenticationFlowPhoto> getAuthenticationFlowPhotos() {
        return authenticationFlowPhotos;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    /**
     * Counts files, not photos: three photos where two also have a flash file give 3 + 2 = 5.
     */
    public int getTotalFileCount() {
        int totalCount = 0;
        for (AuthenticationFlowPhoto afp : authenticationFlowPhotos) {
            if (afp.getPhotoFile() != null) {
                totalCount++;
            }
            if (afp.getPhotoWithFlashFile() != null) {
                totalCount++;
            }
        }

        return totalCount;
    }

    public SessionArguments getSessionArguments() {
        return sessionArguments;
    }

    public void incrementUploadedCount() {
        uploadedCount++;
    }

    public void incrementSubmittedCount() {
        submittedCount++;
    }

    /**
     * Reads each photo's submitted flag, which only AuthenticationFlowPhoto.markSubmitted sets;
     * the container's own markSubmitted does not touch it.
     */
    public boolean allPhotosSubmitted() {
        for (AuthenticationFlowPhoto afp : authenticationFlowPhotos) {
            if (!afp.submitted) {
                return false;
            }
        }

        return true;
    }

    public boolean isSubmitForApprovalRequestDone() {
        return submitForApprovalRequestDone;
    }

    /**
     * Sets the approval flag and marks both upload flags of every photo, even where a file is
     * null; afterwards recalculateUploadedCount yields the total file count.
     */
    public void markSubmitted() {
        setSubmitForApprovalRequestDone(true);
        for (AuthenticationFlowPhoto afp : authenticationFlowPhotos) {
            afp.setPhotoFileUploaded(true);
            afp.setPhotoWithFlashFileUploaded(true);
        }
    }

    /**
     * Rebuilds the counter from the per-photo flags, counting a flag only when its file exists, so
     * a flag set on a null file adds nothing.
     */
    public void recalculateUploadedCount() {
        uploadedCount = 0;
        for (AuthenticationFlowPhoto afp : authenticationFlowPhotos) {
            if (afp.getPhotoFile() != null && afp.isPhotoFileUploaded()) {
                uploadedCount++;
            }
            if (afp.getPhotoWithFlashFile() != null && afp.isPhotoWithFlashFileUploaded()) {
                uploadedCount++;
            }
        }
    }

    @Override
    public String toString() {
        return "AuthenticationFlowDataContainer{" +
            "sessionArguments=" + sessionArguments +
            ", authenticationFlowPhotos=" + authenticationFlowPhotos +
            ", isSubmitForApprovalRequestDone=" + submitForApprovalRequestDone +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the parcel constructor: session arguments, list presence byte
     * and list, approval flag, uploaded count.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.sessionArguments);
        // A presence byte lets a null list survive the round trip.
        if (this.authenticationFlowPhotos == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(this.authenticationFlowPhotos);
        }
        dest.writeByte((byte) (this.submitForApprovalRequestDone ? 0x01 : 0x00));
        // submittedCount is not written, so a restored container starts it at 0.
        dest.writeInt(this.uploadedCount);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; a 0 presence byte leaves the photo list
     * null.
     */
    protected AuthenticationFlowDataContainer(Parcel in) {
        this.sessionArguments = (SessionArguments) in.readValue(SessionArguments.class.getClassLoader());
        if (in.readByte() == 0x01) {
            this.authenticationFlowPhotos = new LinkedList<>();
            in.readList(this.authenticationFlowPhotos, AuthenticationFlowPhoto.class.getClassLoader());
        } else {
            this.authenticationFlowPhotos = null;
        }
        this.submitForApprovalRequestDone = in.readByte() != 0x00;
        this.uploadedCount = in.readInt();
    }

    public void setSubmitForApprovalRequestDone(boolean submitForApprovalRequestDone) {
        this.submitForApprovalRequestDone = submitForApprovalRequestDone;
    }

    /**
     * Compares the manual counter with the file total, e.g. 5 increments against 5 files; see
     * recalculateUploadedCount to resync it from the flags.
     */
    public boolean allFilesUploaded() {
        return uploadedCount == getTotalFileCount();
    }


    /**
     * Per-photo record with separate upload flags for the plain and flash files; being
     * Serializable lets writeList put it into the container's parcel.
     */
    public static class AuthenticationFlowPhoto implements Serializable {

        private String photoContext;
        private String photoWithFlashContext;
        private File photoFile;
        private File photoWithFlashFile;

        private boolean photoFileUploaded;
        private boolean photoWithFlashFileUploaded;
        /**
         * Stays false until markSubmitted on this record is called.
         */
        private boolean submitted;

        public AuthenticationFlowPhoto(String photoContext, String photoWithFlashContext, File photoFile,
                                       File photoWithFlashFile) {
            this.photoContext = photoContext;
            this.photoWithFlashContext = photoWithFlashContext;
            this.photoFile = photoFile;
            this.photoWithFlashFile = photoWithFlashFile;

            photoFileUploaded = false;
            photoWithFlashFileUploaded = false;
        }

        public File getPhotoFile() {
            return photoFile;
        }

        public String getPhotoWithFlashContext() {
            return photoWithFlashContext;
        }

        public File getPhotoWithFlashFile() {
            return photoWithFlashFile;
        }

        /**
         * The plain-file flag is always required, while the flash flag only matters when a flash
         * file exists.
         */
        public boolean isUploaded() {
            return photoFileUploaded && (photoWithFlashFile == null || photoWithFlashFileUploaded);
        }

        public boolean isPhotoFileUploaded() {
            return photoFileUploaded;
        }

        public boolean isPhotoWithFlashFileUploaded() {
            return photoWithFlashFileUploaded;
        }

        public void markSubmitted() {
            this.submitted = true;
        }


        @Override
        public String toString() {
            return "AuthenticationFlowPhoto{" +
                "photoContext='" + photoContext + '\'' +
                ", photoWithFlashContext='" + photoWithFlashContext + '\'' +
                ", photoFile=" + photoFile +
                ", photoWithFlashFile=" + photoWithFlashFile +
                ", isPhotoFileUploaded=" + photoFileUploaded +
                ", isPhotoWithFlashFileUploaded=" + photoWithFlashFileUploaded +
                '}';
        }

        public String getPhotoContext() {
            return photoContext;
        }

        public void setPhotoFileUploaded(boolean photoFileUploaded) {
            this.photoFileUploaded = photoFileUploaded;
        }

        public void setPhotoWithFlashFileUploaded(boolean photoWithFlashFileUploaded) {
            this.photoWithFlashFileUploaded = photoWithFlashFileUploaded;
        }
    }

    /**
     * Required by Parcelable; it rebuilds instances through the protected parcel constructor.
     */
    public static final Parcelable.Creator<AuthenticationFlowDataContainer> CREATOR =
        new Parcelable.Creator<AuthenticationFlowDataContainer>() {
            @Override
            public AuthenticationFlowDataContainer createFromParcel(Parcel source) {
                return new AuthenticationFlowDataContainer(source);
            }

            @Override
            public AuthenticationFlowDataContainer[] newArray(int size) {
                return new AuthenticationFlowDataContainer[size];
            }
        };
}
