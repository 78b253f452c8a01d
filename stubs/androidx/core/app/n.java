// Stand-in for androidx.core.app.ShareCompat.IntentBuilder under its shrunk name `n` (AndroidX Core
// library): builds an ACTION_SEND intent and starts it through a chooser.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class n {

    private final Activity activity;
    private final Intent intent = new Intent(Intent.ACTION_SEND);
    private CharSequence chooserTitle;

    private n(Activity activity) {
        this.activity = activity;
    }

    /** A share builder for the activity. */
    public static n a(Activity activity) {
        return new n(activity);
    }

    /** MIME type of the shared data. */
    public n a(String type) {
        intent.setType(type);
        return this;
    }

    /** Title of the chooser. */
    public n a(CharSequence title) {
        chooserTitle = title;
        return this;
    }

    /** Shared text. */
    public n b(String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return this;
    }

    /** Starts the chooser. */
    public void c() {
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
