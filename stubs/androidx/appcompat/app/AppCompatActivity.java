// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat library): a
// FragmentActivity whose support action bar is the framework's action bar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /** Uses the toolbar as this activity's action bar (the theme must have no window action bar). */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
