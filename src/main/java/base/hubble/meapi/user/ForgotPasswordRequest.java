/*
 * Starts the forgotten-password flow by POSTing only the user's login to a public endpoint that
 * needs no API key. The reply is read as a SimpleJsonResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordRequest extends JsonRequest {
    private static final String FORGOT_PASSWORD_URI = "/v1/users/forgot_password.json";
    /**
     * The server field is "login", so the value can be any identifier the server accepts as a
     * login.
     */
    private static final String FORGOT_PASSWORD_PARAM_USER_ID = "login";
    
    public ForgotPasswordRequest(String user_id) {
        Map<String, String> json = new HashMap<String, String>();

        setUrl(PublicDefines.SERVER_URL + FORGOT_PASSWORD_URI);
        json.put(FORGOT_PASSWORD_PARAM_USER_ID, user_id);

        setMethod("POST");
        setJsonData(json);
    }
    
    public SimpleJsonResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SimpleJsonResponse)getResponse(SimpleJsonResponse.class);
    }
}
