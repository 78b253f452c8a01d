// Stand-in for androidx.fragment.app.FragmentManager under its shrunk name `i` (AndroidX Fragment
// library). Wraps the framework's android.app.FragmentManager.
package androidx.fragment.app;

public class i {

    final android.app.FragmentManager platform;

    i(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    /** Begins a transaction. */
    public n a() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    /** Runs the committed transactions now; true when any ran. */
    public boolean b() {
        return platform.executePendingTransactions();
    }
}
