/*
 * Stages of one session's upload: not started, running, finished or failed.
 */
package com.garsavex.sdk.internal;

public enum UploadStatus {
    NOT_STARTED,
    IN_PROGRESS,
    DONE,
    FAILED
}
