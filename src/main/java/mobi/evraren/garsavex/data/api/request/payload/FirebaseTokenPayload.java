package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Sent as {"device":{"token":..,"platform":..}}. No shown code assigns device, and with Gson's
 * default settings a null device is left out of the JSON.
 */
public class FirebaseTokenPayload {
    @SerializedName("device")
    private Device device;

    public class Device {
        @SerializedName("token")
        public String token;
        @SerializedName("platform")
        public String platform;
    }
}
