/*
 * Response model for a JSON object with a status string and a nested verification record. Neither
 * class exposes getters, so the values are held only in the parsed fields.
 */
package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

public class DocumentResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("verification")
    private Verification verification;

    /**
     * Inner (non-static) class in which every field is parsed as a string, including isInterview,
     * and supportedDocumentTypes is parsed as a string array.
     */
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
        @SerializedName("supportedDocumentTypes")
        private String[] supportedDocumentTypes;
    }
}
