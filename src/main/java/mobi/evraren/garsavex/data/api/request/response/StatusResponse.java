/*
 * Adds a status string to EmptyResponse, and the null initializer is what remains when the key is
 * absent.
 */
package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

public class StatusResponse extends EmptyResponse {
    @SerializedName("status")
    protected String status = null;
}
