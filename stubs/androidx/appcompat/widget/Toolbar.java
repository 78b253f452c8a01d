// Stand-in for androidx.appcompat.widget.Toolbar (AndroidX AppCompat library), called by its shrunk
// names. The framework's android.widget.Toolbar.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

public class Toolbar extends android.widget.Toolbar {

    /**
     * Menu item click listener, set with setOnMenuItemClickListener (it is the framework
     * toolbar's listener type as well).
     */
    public interface f extends android.widget.Toolbar.OnMenuItemClickListener {
        @Override
        boolean onMenuItemClick(MenuItem item);
    }

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Inflates a menu resource into the toolbar's menu. */
    public void a(int menuRes) {
        inflateMenu(menuRes);
    }
}
