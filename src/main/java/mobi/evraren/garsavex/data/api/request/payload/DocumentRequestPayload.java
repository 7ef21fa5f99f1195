/*
 * Request body that Gson serializes as {"document":{"type":..,"code":..}}, with the constructor
 * wrapping both strings in one nested Document object.
 */
package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

public class DocumentRequestPayload {
    @SerializedName("document")
    private Document document;

    /**
     * Null arguments are stored as they are, and Gson leaves null fields out of the JSON by
     * default.
     */
    public DocumentRequestPayload(String type, String code) {
        document = new Document(type, code);
    }

    class Document {
        @SerializedName("type")
        protected String type;
        @SerializedName("code")
        protected String code;

        public Document(String type, String code) {
            this.type = type;
            this.code = code;
        }
    }
}
