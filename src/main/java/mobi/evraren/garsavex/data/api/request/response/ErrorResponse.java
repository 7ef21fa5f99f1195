/*
 * Error body model with an optional error message and an optional deprecated flag, where only the
 * flag has a getter.
 */
package mobi.evraren.garsavex.data.api.request.response;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("error")
    @Nullable
    private String error;
    /**
     * Boxed Boolean, so a missing key stays null and is distinct from an explicit false.
     */
    @SerializedName("deprecated")
    @Nullable
    private Boolean deprecated;

    @Nullable
    public Boolean getDeprecated() {
        return deprecated;
    }
}
