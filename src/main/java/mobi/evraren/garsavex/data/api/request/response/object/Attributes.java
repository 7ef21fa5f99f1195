/*
 * Serializable holder for a resource's "status" attribute, nested inside ResourceObject.
 */
package mobi.evraren.garsavex.data.api.request.response.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attributes implements Serializable {
    @SerializedName("status")
    private String status;
}
