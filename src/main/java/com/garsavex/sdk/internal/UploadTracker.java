package com.garsavex.sdk.internal;

/**
 * The upload status of one session, kept while the process lives so that a re-created upload
 * screen finds the upload already running or finished.
 */
public class UploadTracker {
    private volatile UploadStatus status = UploadStatus.NOT_STARTED;

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }
}
