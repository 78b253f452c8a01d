// Stand-in for androidx.core.content.ContextCompat (AndroidX Core library), called by its shrunk
// names; the same class as a_2 (which it extends). Calls the framework's Context methods.
package androidx.core.content;

import android.content.Context;
import java.io.File;

public class ContextCompat extends a_2 {

    protected ContextCompat() {
    }

    /** App-specific directories on every shared storage volume (entries may be null). */
    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    /** A color resource's value. */
    public static int a(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
