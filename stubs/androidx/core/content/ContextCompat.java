// Stand-in for androidx.core.content.ContextCompat (AndroidX Core library). Calls the framework's
// Context methods.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import java.io.File;

public class ContextCompat {

    protected ContextCompat() {
    }

    /** App-specific directories on every shared storage volume (entries may be null). */
    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    /** A color resource's value. */
    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    /** A drawable resource. */
    public static Drawable getDrawable(Context context, int drawableRes) {
        return context.getDrawable(drawableRes);
    }
}
