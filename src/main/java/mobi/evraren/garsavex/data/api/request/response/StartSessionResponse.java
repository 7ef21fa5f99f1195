/*
 * Response model for starting a session: a status string and a verification record with an id, a
 * language, layout and document details, feature flags and optional preselections. Only some
 * verification fields have getters, and the rest are parsed but not exposed here. The three
 * @Nullable fields come from keys that may be absent, so callers must null-check what their
 * getters return.
 */
package mobi.evraren.garsavex.data.api.request.response;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.garsavex.sdk.internal.data.FeatureFlags;

public class StartSessionResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("verification")
    private Verification verification;

    public String getStatus() {
        return status;
    }

    public Verification getVerification() {
        return verification;
    }

    /**
     * Static nested class, so it can be created without an outer StartSessionResponse instance.
     */
    public static class Verification {
        @SerializedName("id")
        private String id;
        @SerializedName("state")
        private String state;
        @SerializedName("lang")
        private String lang;
        @SerializedName("callback")
        private String callback;
        @SerializedName("tosUrl")
        private String tosUrl;
        @SerializedName("tosName")
        private String tosName;
        @SerializedName("flowLayout")
        private String flowLayout;
        /**
         * Kept as a string, as in the other verification models, not as a boolean.
         */
        @SerializedName("isInterview")
        private String isInterview;
        @SerializedName("documentType")
        private String documentType;
        @SerializedName("documentCountry")
        private String documentCountry;
        @SerializedName("supportedDocumentTypes")
        private String[] supportedDocumentTypes;
        @SerializedName("vendorCapabilities")
        private String[] vendorCapabilities;
        /**
         * Gson parses the nested "featureFlags" object into the FeatureFlags type.
         */
        @SerializedName("featureFlags")
        private FeatureFlags featureFlags;
        /**
         * Primitive, so a missing key reads as false, and it has no getter here.
         */
        @SerializedName("isPublicHoliday")
        private boolean isPublicHoliday;
        /**
         * Null when the server sends no preselection, and the getters below return the value
         * unchanged.
         */
        @Nullable
        @SerializedName("preselectedDocumentCountry")
        private String preselectedDocumentCountry;
        @Nullable
        @SerializedName("preselectedDocumentType")
        private String preselectedDocumentType;
        @Nullable
        @SerializedName("vendorPublicName")
        private String vendorPublicName;

        public FeatureFlags getFeatureFlags() {
            return featureFlags;
        }

        public String getId() {
            return id;
        }

        public String getLang() {
            return lang;
        }

        @Nullable
        public String getPreselectedDocumentCountry() {
            return preselectedDocumentCountry;
        }

        @Nullable
        public String getPreselectedDocumentType() {
            return preselectedDocumentType;
        }

        public String getState() {
            return state;
        }

        @Nullable
        public String getVendorPublicName() {
            return vendorPublicName;
        }
    }
}
