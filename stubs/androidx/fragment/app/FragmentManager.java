// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment library), the full-named
// view of the same manager as `i`. Wraps the framework's android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager extends i {

    FragmentManager(android.app.FragmentManager platform) {
        super(platform);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    /** Pops the newest back stack entry, undoing its transaction, shortly after. */
    public void popBackStack() {
        platform.popBackStack();
    }

    /** The fragment in the given container or with the given layout id; null if none. */
    public Fragment findFragmentById(int id) {
        android.app.Fragment fragment = platform.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
