/*
 * Updates the signed-in user's email with a PUT whose data sits entirely in the query string. The
 * reply is read back as UserInformation.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

public class UpdateUserInfoRequest extends JsonRequest {
    private static final String UPDATE_USER_INFO_URI_PARAM = "/v1/users/me.json?api_key=%s&email=%s";

    public UpdateUserInfoRequest(String api_key, String email) {
        // The email is URL-encoded with the platform default charset, so "first+last" becomes
        // "first%2Blast". A null email is formatted by %s as the text "null", and the API key is
        // not encoded.
        String uri = String.format(UPDATE_USER_INFO_URI_PARAM, api_key, email == null ? null : URLEncoder.encode(email));
        setUrl(PublicDefines.SERVER_URL + uri);
        setMethod("PUT");
    }

    public UserInformation getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (UserInformation)getResponse(UserInformation.class);
    }
}
