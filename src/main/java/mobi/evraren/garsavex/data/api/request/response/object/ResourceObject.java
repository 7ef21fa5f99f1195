/*
 * Serializable resource with an id, a type, attributes and links, whose nested types also
 * implement Serializable so the whole object can be Java-serialized.
 */
package mobi.evraren.garsavex.data.api.request.response.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceObject implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("attributes")
    private Attributes attributes;
    @SerializedName("links")
    private Links links;
}
