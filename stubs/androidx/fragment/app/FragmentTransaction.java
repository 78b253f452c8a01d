// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library), the
// full-named view of the same transaction as `n`. Wraps the framework's
// android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction extends n {

    FragmentTransaction(android.app.FragmentTransaction platform) {
        super(platform);
    }

    /** Adds a fragment with a tag to the container with the given id. */
    public FragmentTransaction a(int containerId, Fragment fragment, String tag) {
        platform.add(containerId, fragment, tag);
        return this;
    }

    /** Replaces the fragments of the container with the given id by one with a tag. */
    public FragmentTransaction b(int containerId, Fragment fragment, String tag) {
        platform.replace(containerId, fragment, tag);
        return this;
    }

    /** Enter and exit animations (res/anim or res/animator) for the fragments of this transaction. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        platform.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }
}
