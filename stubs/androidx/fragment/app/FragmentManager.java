// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment library). Wraps the
// framework's android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    /** The fragment in the given container or with the given layout id; null if none. */
    public Fragment findFragmentById(int id) {
        android.app.Fragment fragment = platform.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
