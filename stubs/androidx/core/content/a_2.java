// Stand-in for androidx.core.content.ContextCompat under its shrunk name `a` (written a_2; AndroidX
// Core library). Calls the framework's Context methods.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    protected a_2() {
    }

    /** A drawable resource. */
    public static Drawable c(Context context, int drawableRes) {
        return context.getDrawable(drawableRes);
    }
}
