/*
 * Changes the signed-in user's password with a PUT that carries the API key in the query string.
 * The current password and the new one go in the JSON body, and the reply is parsed as
 * UserInformation.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends JsonRequest {
    private static final String CHANGE_PASSWORD_URI = "/v1/users/me/change_password.json?api_key=%s";
    private static final String CHANGE_PASSWORD_PARAM_CURRENT = "current_password";
    private static final String CHANGE_PASSWORD_PARAM_NEW = "password";
    private static final String CHANGE_PASSWORD_PARAM_CONFIRM = "password_confirmation";

    public ChangePasswordRequest(String api_key, String current_pwd, String new_pwd) {
        Map<String, String> json = new HashMap<String, String>();

        json.put(CHANGE_PASSWORD_PARAM_CURRENT, current_pwd);
        json.put(CHANGE_PASSWORD_PARAM_NEW, new_pwd);
        // The new password is sent under both keys, so the confirmation always matches and the
        // caller never supplies it separately.
        json.put(CHANGE_PASSWORD_PARAM_CONFIRM, new_pwd);

        // The API key is inserted without URL encoding.
        String uri = String.format(CHANGE_PASSWORD_URI, api_key);
        setUrl(PublicDefines.SERVER_URL + uri);
        setMethod("PUT");
        setJsonData(json);
    }

    public UserInformation getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (UserInformation)getResponse(UserInformation.class);
    }
}
