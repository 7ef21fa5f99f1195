/*
 * Serializable set of three link strings, self, upload and submit, parsed from a resource's
 * "links" object.
 */
package mobi.evraren.garsavex.data.api.request.response.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Links implements Serializable {
    @SerializedName("self")
    private String self;
    @SerializedName("upload")
    private String upload;
    @SerializedName("submit")
    private String submit;
}
