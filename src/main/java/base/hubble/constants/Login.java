/*
 * Holds string constants for stored login state: a user token and a logged-in flag.
 */
package base.hubble.constants;

public class Login {
	
	/*
	 * Login Information
	 */
	public static final String STR_USER_TOKEN = "userToken";
	public static final String bool_isLoggedIn = "isLoggedIn";
}
