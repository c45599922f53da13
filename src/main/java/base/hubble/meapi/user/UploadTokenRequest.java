/*
 * Gets an upload token by POSTing the API key in the JSON body. The reply is parsed as
 * UploadTokenResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class UploadTokenRequest extends JsonRequest {
    private static final String UPLOAD_TOKEN_URI = "/v1/users/upload_token.json";
    private static final String UPLOAD_TOKEN_PARAM_API_KEY = "api_key";

    public UploadTokenRequest(String api_key) {
        Map<String, String> json = new HashMap<String, String>();

        json.put(UPLOAD_TOKEN_PARAM_API_KEY, api_key);

        setUrl(PublicDefines.SERVER_URL + UPLOAD_TOKEN_URI);
        setMethod("POST");
        setJsonData(json);
    }

    public UploadTokenResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (UploadTokenResponse)getResponse(UploadTokenResponse.class);
    }
}
