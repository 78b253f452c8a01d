// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library). The framework's
// Activity hosts the fragments; getSupportFragmentManager() wraps its manager, and Back pops its
// back stack.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }

    /** Back first pops this activity's fragment back stack; with none left it goes to the activity. */
    @Override
    public void onBackPressed() {
        android.app.FragmentManager manager = getFragmentManager();
        if (!manager.isStateSaved() && manager.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
