/*
 * Calls each static account method of User over HTTP against the server in PhoneApplication:
 * login, registration, profile read and update, logout, password reset and change, and the upload
 * token. Each test checks the parsed reply, and where it matters the server's stored users and
 * tokens read through PhoneApplication.server. KEY is the token of the seeded demo account.
 * Several tests change that account, by revoking KEY, changing the email or changing the password,
 * so each test expects to start from the seeded state.
 */
package base.hubble.meapi;

import base.hubble.meapi.user.UploadTokenResponseData;
import base.hubble.meapi.user.UserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import standin.host.PhoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The account calls of the REST client, made as a caller would, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class UserTest {
    private static final String KEY = "demo-api-key-0001";

    @Test
    public void loginGivesTheTokenAndAWrongPasswordIsRefused() throws IOException {
        // login returns the token as getAccessToken; login2 takes the email and returns the same
        // token as getAuthenticationToken.
        assertEquals(KEY, User.login("demo", "demo1234").getAccessToken());
        assertEquals(KEY, User.login2("demo@example.com", "demo1234").getAuthenticationToken());
        assertEquals(401, User.login("demo", "wrong").getStatus());
        // An unknown user gives 401, the same as a wrong password, not 404.
        assertEquals(401, User.login2("nobody", "demo1234").getStatus());
    }

    @Test
    public void registerCreatesTheAccountOnce() throws IOException {
        // The token in the register reply matches both the server's record and the token the next
        // login returns.
        UserInformation info = User.register("newbie", "newbie@example.com", "secret99");
        assertEquals("newbie@example.com", info.getEmail());
        assertEquals(PhoneApplication.server.tokenOf("newbie"), info.getAuthenticationToken());
        assertEquals(info.getAuthenticationToken(), User.login("newbie", "secret99").getAccessToken());
        // The same user name with a different email is refused with 422, so a name is registered
        // only once.
        assertEquals(422, User.register("newbie", "other@example.com", "secret99").getStatus());
    }

    @Test
    public void userInfoAndEmailUpdate() throws IOException {
        UserInformation me = User.getUserInfo(KEY);
        assertEquals(1, me.getId());
        assertEquals("demo", me.getName());
        assertNotNull(me.getCreatedAt());
        // The "+" in the address survives both the request and the server's record, so it is not
        // turned into a space on the way.
        assertEquals("new+demo@example.com", User.updateUserInfo(KEY, "new+demo@example.com").getEmail());
        assertEquals("new+demo@example.com", PhoneApplication.server.user("demo").get("email").getAsString());
        assertEquals(401, User.getUserInfo("bad-key").getStatus());
        assertEquals(401, User.updateUserInfo("bad-key", "x@example.com").getStatus());
    }

    @Test
    public void logoutRevokesTheToken() throws IOException {
        // Logout removes the server's token for the user, so a second logout with the same key
        // gives 401.
        assertEquals(200, User.logout(KEY).getStatus());
        assertNull(PhoneApplication.server.tokenOf("demo"));
        assertEquals(401, User.logout(KEY).getStatus());
    }

    @Test
    public void passwordResetForgotAndChange() throws IOException {
        // "1" matches the demo account's id, asserted as 1 in userInfoAndEmailUpdate.
        assertEquals(200, User.resetPasswordRequest("1").getStatus());
        assertEquals(200, User.forgotPassword("demo").getStatus());
        assertEquals(404, User.forgotPassword("nobody").getStatus());
        // A wrong old password gives 422; the right one returns the user, and the new password
        // then logs in with the same KEY, so changing the password keeps the token.
        assertEquals(422, User.changePassword(KEY, "wrong", "newpass1").getStatus());
        assertEquals("demo", User.changePassword(KEY, "demo1234", "newpass1").getName());
        assertEquals(KEY, User.login("demo", "newpass1").getAccessToken());
    }

    @Test
    public void uploadTokenAndItsReset() throws IOException {
        // The upload token stays the same across reads until it is reset, and after the reset it
        // differs.
        UploadTokenResponseData first = User.getUserUploadToken(KEY).getData();
        assertNotNull(first.getExpire_at());
        assertEquals(first.getUpload_token(), User.getUserUploadToken(KEY).getData().getUpload_token());
        assertEquals(200, User.resetUserUploadToken(KEY).getStatus());
        assertNotEquals(first.getUpload_token(), User.getUserUploadToken(KEY).getData().getUpload_token());
        assertEquals(401, User.resetUserUploadToken("bad-key").getStatus());
    }
}
