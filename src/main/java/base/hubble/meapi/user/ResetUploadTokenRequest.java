/*
 * Renews the user's upload token with a PUT to the reset endpoint. The reply is parsed as
 * ResetUploadTokenResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ResetUploadTokenRequest extends JsonRequest {
    private static final String RESET_UPLOAD_TOKEN_URI = "/v1/users/reset_upload_token.json";
    /**
     * Unlike most user endpoints here, the API key travels as a field in the JSON body, not in the
     * query string.
     */
    private static final String RESET_UPLOAD_TOKEN_PARAM_API_KEY = "api_key";

    public ResetUploadTokenRequest(String api_key) {
        Map<String, String> json = new HashMap<String, String>();

        json.put(RESET_UPLOAD_TOKEN_PARAM_API_KEY, api_key);

        setUrl(PublicDefines.SERVER_URL + RESET_UPLOAD_TOKEN_URI);
        setMethod("PUT");
        setJsonData(json);
    }

    public ResetUploadTokenResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (ResetUploadTokenResponse)getResponse(ResetUploadTokenResponse.class);
    }
}
