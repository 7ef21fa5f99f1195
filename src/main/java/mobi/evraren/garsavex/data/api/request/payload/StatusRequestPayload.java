/*
 * Request body that serializes a single status string as {"status":..}.
 */
package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

public class StatusRequestPayload {
    @SerializedName("status")
    private String status;

    public StatusRequestPayload(String status) {
        this.status = status;
    }
}
