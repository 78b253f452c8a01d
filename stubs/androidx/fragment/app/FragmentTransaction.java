// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library). Wraps the
// framework's android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    /** Adds a fragment with a tag to the container with the given id. */
    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        platform.add(containerId, fragment, tag);
        return this;
    }

    /** Replaces the fragments of the container with the given id by one with a tag. */
    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        platform.replace(containerId, fragment, tag);
        return this;
    }

    /** Enter and exit animations (res/anim or res/animator) for the fragments of this transaction. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        platform.setCustomAnimations(enter, exit);
        return this;
    }

    /** Puts the transaction on the back stack under the given name (may be null). */
    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    /** Commits; the transaction runs on the main thread shortly after. */
    public int commit() {
        return platform.commit();
    }
}
