// The start's host (plays the phone): runs the app under Robolectric with its own Application
// class (after PhoneApplication has started the stand-ins), opens the launcher and prints each
// screen the app shows. With -Dhost.login=... -Dhost.password=... it types them into the sign-in
// screen and follows the app on; then it opens the launcher again, as after a restart.
package standin.host;

import android.app.Activity;
import android.widget.EditText;

import com.inanny.camera.R;
import com.syvalia.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AppHost {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Activity screen = follow();
        String login = System.getProperty("host.login");
        if (login != null && screen != null && screen.findViewById(R.id.login_username) != null) {
            ((EditText) screen.findViewById(R.id.login_username)).setText(login);
            ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("host.password", ""));
            screen.findViewById(R.id.login_sign_in).performClick();
            if (follow() == null) {
                Phone.print(screen);
                return;
            }
            System.out.println("-- the launcher again:");
            Robolectric.buildActivity(StartActivity.class).setup();
            follow();
        }
    }

    /** Shows each screen the app opens in turn; returns the last. */
    private static Activity follow() {
        Activity last = null;
        Activity next;
        while ((next = Phone.nextScreen()) != null) {
            Phone.print(next);
            last = next;
        }
        return last;
    }
}
