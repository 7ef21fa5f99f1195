/*
 * Response model that Gson fills from a "data" array of countries, each with a code, a display
 * name, a list of document strings and a matchIp flag. The getters only read back those parsed
 * values.
 */
package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

public class CountriesResponse {
    @SerializedName("data")
    private CountryData[] data;

    /**
     * Null when the JSON has no "data" key, because Gson leaves the field unset.
     */
    public CountryData[] getData() {
        return data;
    }

    public static class CountryData {
        @SerializedName("code")
        private String code;
        @SerializedName("name")
        private String name;
        @SerializedName("documents")
        private String[] documents;
        /**
         * Primitive, so it reads as false when the key is absent.
         */
        @SerializedName("matchIp")
        private boolean matchIp;

        public String getCode() {
            return code;
        }

        public String[] getDocuments() {
            return documents;
        }

        public String getName() {
            return name;
        }

        public boolean isMatchIp() {
            return matchIp;
        }
    }
}
