// Stand-in for androidx.fragment.app.FragmentTransaction under its shrunk name `n` (AndroidX
// Fragment library). Wraps the framework's android.app.FragmentTransaction.
package androidx.fragment.app;

public class n {

    final android.app.FragmentTransaction platform;

    n(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    /** Adds a fragment to the container with the given id. */
    public n a(int containerId, Fragment fragment) {
        platform.add(containerId, fragment);
        return this;
    }

    /** Replaces the fragments of the container with the given id. */
    public n b(int containerId, Fragment fragment) {
        platform.replace(containerId, fragment);
        return this;
    }

    /** Removes a fragment. */
    public n a(Fragment fragment) {
        platform.remove(fragment);
        return this;
    }

    /** Puts the transaction on the back stack under the given name (may be null). */
    public n a(String name) {
        platform.addToBackStack(name);
        return this;
    }

    /** Commits; the transaction runs on the main thread shortly after. */
    public int a() {
        return platform.commit();
    }
}
