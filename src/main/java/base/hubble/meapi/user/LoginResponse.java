/*
 * Reads a login reply whose payload sits under a "data" object holding the access token.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

public class LoginResponse extends JsonResponse {
    private LoginResult data;

    /**
     * Dereferences data directly, so a reply without a data object throws NullPointerException.
     */
    public String getAccessToken() {
        return data.access_token;
    }

    class LoginResult {
        private String access_token;
    }
}
