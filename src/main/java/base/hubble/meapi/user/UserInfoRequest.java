/*
 * Fetches the signed-in user's profile with a GET that passes the API key as a query parameter.
 * The reply is parsed as UserInformation.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class UserInfoRequest extends JsonRequest {
    private static final String USER_INFO_URI = "/v1/users/me.json";
    private static final String USER_INFO_PARAM = "?api_key=%s";

    public UserInfoRequest(String api_key) {
        // The path and the "?api_key=" suffix are joined here, and the key is not URL-encoded.
        setUrl(PublicDefines.SERVER_URL + USER_INFO_URI + String.format(USER_INFO_PARAM, api_key));
        setMethod("GET");
    }

    public UserInformation getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (UserInformation)getResponse(UserInformation.class);
    }
}
