/*
 * Logs in like LoginRequest, with the same login and password body, but posts to the
 * authentication-token endpoint. The reply is parsed as LoginResponse2, which exposes an
 * authentication token instead of an access token.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest2 extends JsonRequest {
	/**
	 * This path has no ".json" suffix, unlike the other user endpoints here.
	 */
	private static final String LOGIN_URI = "/v1/users/authentication_token";
	private static final String LOGIN_PARAM1 = "login";
	private static final String LOGIN_PARAM2 = "password";
	
	public LoginRequest2(String usr, String pwd) {
        Map<String, String> json = new HashMap<String, String>();

        json.put(LOGIN_PARAM1, usr);
        json.put(LOGIN_PARAM2, pwd);
        
        setUrl(PublicDefines.SERVER_URL + LOGIN_URI);
        setMethod("POST");
        setJsonData(json);
	}
	
	public LoginResponse2 getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (LoginResponse2)getResponse(LoginResponse2.class);
	}
}
