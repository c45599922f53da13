/*
 * Wraps a user record returned under "data" by the register, profile, update and change-password
 * calls. Each getter reads one field of the nested RegisterResult.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

import java.util.Date;

public class UserInformation extends JsonResponse {
    private RegisterResult data;

    /**
     * This and every other getter dereference data, so a reply without a data object throws
     * NullPointerException.
     */
    public int getId() {
        return data.id;
    }

    public String getEmail() {
        return data.email;
    }

    public String getName() {
        return data.name;
    }

    public String getAuthenticationToken() {
        return data.authentication_token;
    }

    public String getRole() {
        return data.role;
    }

    public Date getCreatedAt() {
        return data.created_at;
    }

    public Date getUpdatedAt() {
        return data.updated_at;
    }
    
    /**
     * Reads the accepted_policy field, even though the getter name speaks of a policy version.
     */
    public String getAcceptedPolicyVersion() {
    	return data.accepted_policy;
    }

    class RegisterResult {
        private int id;
        private String email;
        private String name;
        private String authentication_token;
        private Date created_at;
        private Date updated_at;
        private String role;
        private String accepted_policy;
    }
}
