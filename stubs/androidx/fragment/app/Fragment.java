// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library). The framework's
// android.app.Fragment: the fragments override its callbacks and call its accessors.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {

    public Fragment() {
    }
}
