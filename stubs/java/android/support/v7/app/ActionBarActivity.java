// Stand-in for android.support.v7.app.ActionBarActivity (appcompat, in no served version): a thin
// subclass of the platform's android.app.Activity whose "support" action bar calls go to the
// platform's setActionBar/getActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends Activity {

    public ActionBarActivity() {
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
