/*
 * Static facade for account operations: each method builds one request object from its arguments
 * and returns that request's parsed response, passing network exceptions on. The methods keep no
 * state. Those that take apiKey act on the account the key identifies, while login, register and
 * the reset and forgot calls work from credentials or a user ID.
 */
package base.hubble.meapi;

import base.hubble.meapi.user.ChangePasswordRequest;
import base.hubble.meapi.user.ForgotPasswordRequest;
import base.hubble.meapi.user.LoginRequest;
import base.hubble.meapi.user.LoginRequest2;
import base.hubble.meapi.user.LoginResponse;
import base.hubble.meapi.user.LoginResponse2;
import base.hubble.meapi.user.LogoutRequest;
import base.hubble.meapi.user.RegisterRequest;
import base.hubble.meapi.user.ResetPasswordRequest;
import base.hubble.meapi.user.ResetUploadTokenRequest;
import base.hubble.meapi.user.ResetUploadTokenResponse;
import base.hubble.meapi.user.UpdateUserInfoRequest;
import base.hubble.meapi.user.UploadTokenRequest;
import base.hubble.meapi.user.UploadTokenResponse;
import base.hubble.meapi.user.UserInfoRequest;
import base.hubble.meapi.user.UserInformation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class User {
    
    /**
     * Returns the response of LoginRequest for the given user name and password.
     */
    public static LoginResponse login(String usr, String pwd) throws MalformedURLException, SocketTimeoutException, IOException {
        return new LoginRequest(usr, pwd).getResponse();
    }    
    
    /**
     * Sends the same two arguments through LoginRequest2 and returns its own response type,
     * LoginResponse2.
     */
    public static LoginResponse2 login2(String usr, String pwd) throws SocketTimeoutException, MalformedURLException, IOException {
        return new LoginRequest2(usr, pwd).getResponse();
    }    
    
    /**
     * The argument order differs: this method takes email before password, but RegisterRequest
     * receives password before email.
     */
    public static UserInformation register(String usr, String email, String pwd) throws MalformedURLException, SocketTimeoutException, IOException {
        return new RegisterRequest(usr, pwd, email).getResponse();
    }
    
    /**
     * Fetches the account data for the user that apiKey identifies.
     */
    public static UserInformation getUserInfo(String apiKey) throws MalformedURLException, SocketTimeoutException, IOException {
        return new UserInfoRequest(apiKey).getResponse();
    }
    
    /**
     * Returns only a simple status response, with no user data.
     */
    public static SimpleJsonResponse logout(String apiKey) throws MalformedURLException, SocketTimeoutException, IOException {
        return new LogoutRequest(apiKey).getResponse();
    }
    
    /**
     * Sends the new email with the key and returns the account data as the server sends it back.
     */
    public static UserInformation updateUserInfo(String apiKey, String newEmail) throws MalformedURLException, SocketTimeoutException, IOException {
        return new UpdateUserInfoRequest(apiKey, newEmail).getResponse();
    }
    
    /* 
     * Request a password reset by user_id
     */
    public static SimpleJsonResponse resetPasswordRequest(String user_id) 
            throws MalformedURLException, SocketTimeoutException, IOException {
        // Returns a simple status response, not user data.
        return new ResetPasswordRequest(user_id).getResponse();
    }
    
    /*
     * Change the password from the current one to the new one
     */
    public static UserInformation changePassword(String apiKey, String currentPassword, String newPassword) 
            throws MalformedURLException, SocketTimeoutException, IOException {
        // Both passwords travel in one request, and the account data comes back rather than a
        // plain status.
        return new ChangePasswordRequest(apiKey, currentPassword, newPassword).getResponse();
    }    
    
    /*
     * Ask the server to start the forgotten-password flow for the given user
     */
    public static SimpleJsonResponse forgotPassword(String userID) 
            throws SocketTimeoutException, MalformedURLException, IOException {
        return new ForgotPasswordRequest(userID).getResponse();
    }
    
    /**
	 * Get the user's upload token.
	 * 
	 * @param apiKey
	 * @return UploadTokenResponse
	 * @throws MalformedURLException
	 * @throws SocketTimeoutException
	 * @throws IOException
	 */
    public static UploadTokenResponse getUserUploadToken(String apiKey) throws MalformedURLException, SocketTimeoutException, IOException {
        // The key alone selects the account whose upload token is returned.
        return new UploadTokenRequest(apiKey).getResponse();
    }
    
    /**
     * Reset upload token
     * 
     * @param apiKey
     * @return ResetUploadTokenResponse
     * @throws MalformedURLException
     * @throws SocketTimeoutException
     * @throws IOException
     */
    public static ResetUploadTokenResponse resetUserUploadToken(String apiKey) throws MalformedURLException, SocketTimeoutException, IOException {
    	// Returns the response of ResetUploadTokenRequest for the account that apiKey identifies.
    	return new ResetUploadTokenRequest(apiKey).getResponse();
    }
	
}
