/*
 * Request body carrying a device token and a platform string, which the constructor nests in a
 * single Device object.
 */
package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Sent as {"device":{"token":..,"platform":..}}.
 */
public class FirebaseTokenPayload {
    @SerializedName("device")
    private Device device;

    public FirebaseTokenPayload(String token, String platform) {
        device = new Device();
        device.token = token;
        device.platform = platform;
    }

    /**
     * Non-static inner class, so it is created through an outer instance, as the constructor does,
     * and its public fields are set directly.
     */
    public class Device {
        @SerializedName("token")
        public String token;
        @SerializedName("platform")
        public String platform;
    }
}
