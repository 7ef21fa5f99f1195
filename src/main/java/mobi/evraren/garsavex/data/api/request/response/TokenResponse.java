/*
 * Response holding a status and a token, where only the token is exposed, through getToken.
 */
package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
