/*
 * Builds a PUT request that updates a device's settings, serializing the given Setting object to
 * JSON with the inherited gson instance; getResponse parses the reply into a SettingResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class SettingRequest extends JsonRequest {

    /**
     * Unlike the other device requests, this path has no version prefix and no api_key query
     * parameter; the key travels inside the serialized Setting body.
     */
    private static final String SETTING_URL = "/devices/%s/settings.json";

    public SettingRequest(String apiKey, String deviceID, Setting settings){
        String requestURL = String.format(SETTING_URL, deviceID);
        this.setUrl(PublicDefines.SERVER_URL + requestURL);

        this.setMethod("PUT");
        this.setJsonData(gson.toJson(settings));
    }

    public SettingResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SettingResponse) this.getResponse(SettingResponse.class);
    }

    class SettingRequestData{
        private String api_key;
        private Setting[] settings;

        public SettingRequestData(String apiKey,Setting[] settings){
            this.api_key = apiKey;
            this.settings = settings;
        }
    }
}
