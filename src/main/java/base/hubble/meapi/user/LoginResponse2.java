/*
 * Reads the reply to LoginRequest2, where the token sits under "data" as authentication_token.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

public class LoginResponse2 extends JsonResponse {
	private LoginResult data;

    /**
     * Throws NullPointerException when the reply has no data object.
     */
    public String getAuthenticationToken() {
        return data.authentication_token;
    }

    class LoginResult {
        private String authentication_token;
    }
}
