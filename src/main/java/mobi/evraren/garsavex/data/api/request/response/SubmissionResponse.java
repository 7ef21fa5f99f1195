/*
 * Response model shaped like DocumentResponse: a status string and a nested verification record
 * with timing, terms, layout and document fields, all parsed as strings. Unlike DocumentResponse,
 * it has no supportedDocumentTypes list, and neither class exposes getters.
 */
package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

public class SubmissionResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("verification")
    private Verification verification;

    public class Verification {
        @SerializedName("id")
        private String id;
        @SerializedName("state")
        private String state;
        @SerializedName("lang")
        private String lang;
        @SerializedName("start")
        private String start;
        @SerializedName("end")
        private String end;
        @SerializedName("callback")
        private String callback;
        @SerializedName("tosUrl")
        private String tosUrl;
        @SerializedName("tosName")
        private String tosName;
        @SerializedName("flowLayout")
        private String flowLayout;
        @SerializedName("isInterview")
        private String isInterview;
        @SerializedName("documentType")
        private String documentType;
    }
}
