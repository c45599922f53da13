// Stand-in for android.support.v4.app.Fragment (support library, not served here): a thin
// subclass of the platform's android.app.Fragment. The app's fragments use only members the
// platform class already has (getActivity, getView, setHasOptionsMenu, the lifecycle callbacks).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    public Fragment() {
    }
}
