/*
 * Logs in by POSTing a login and password to the create-token endpoint. The reply is parsed as
 * LoginResponse, whose getAccessToken gives the token for later API-key calls.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends JsonRequest {
    private static final String LOGIN_URI = "/v1/users/create_token.json";
    private static final String LOGIN_PARAM1 = "login";
    private static final String LOGIN_PARAM2 = "password";

    /**
     * Both values go into the JSON body and not the URL, so they stay out of the query string.
     */
    public LoginRequest(String usr, String pwd) {
        Map<String, String> json = new HashMap<String, String>();

        json.put(LOGIN_PARAM1, usr);
        json.put(LOGIN_PARAM2, pwd);

        setUrl(PublicDefines.SERVER_URL + LOGIN_URI);
        setMethod("POST");
        setJsonData(json);
    }

    public LoginResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (LoginResponse)getResponse(LoginResponse.class);
    }
}
