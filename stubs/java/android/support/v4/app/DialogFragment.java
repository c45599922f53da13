// Stand-in for android.support.v4.app.DialogFragment (support library, not served here): a thin
// subclass of the platform's android.app.DialogFragment.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public DialogFragment() {
    }
}
