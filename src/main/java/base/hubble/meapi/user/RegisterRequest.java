/*
 * Creates an account by POSTing the name, email and password, with the password repeated as its
 * confirmation. The reply is parsed as UserInformation.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends JsonRequest {
    private static final String REGISTER_URI = "/v1/users/register.json"; 
    private static final String REGISTER_PARAM1 = "name";
    private static final String REGISTER_PARAM2 = "email";
    private static final String REGISTER_PARAM3 = "password";
    private static final String REGISTER_PARAM4 = "password_confirmation";

    /**
     * The argument order is name, password, email, which differs from the order the fields are
     * added. Callers must pass the password second and the email third.
     */
    public RegisterRequest(String name, String pwd, String email) {
        Map<String, String> json = new HashMap<String, String>();

        json.put(REGISTER_PARAM1, name);
        json.put(REGISTER_PARAM2, email);
        // The same password fills both the password and the confirmation key, so the confirmation
        // check always passes.
        json.put(REGISTER_PARAM3, pwd);
        json.put(REGISTER_PARAM4, pwd);

        setUrl(PublicDefines.SERVER_URL + REGISTER_URI);
        setMethod("POST");
        setJsonData(json);

    }

    public UserInformation getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (UserInformation)getResponse(UserInformation.class);
    }
}
