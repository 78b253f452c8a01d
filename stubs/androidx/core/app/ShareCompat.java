// Stand-in for androidx.core.app.ShareCompat (AndroidX Core library): its IntentBuilder builds an
// ACTION_SEND intent and starts it through a chooser.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class ShareCompat {

    private ShareCompat() {
    }

    public static class IntentBuilder {

        private final Activity activity;
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence chooserTitle;

        private IntentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** A share builder for the activity. */
        public static IntentBuilder from(Activity activity) {
            return new IntentBuilder(activity);
        }

        /** MIME type of the shared data. */
        public IntentBuilder setType(String type) {
            intent.setType(type);
            return this;
        }

        /** Title of the chooser. */
        public IntentBuilder setChooserTitle(CharSequence title) {
            chooserTitle = title;
            return this;
        }

        /** Shared text. */
        public IntentBuilder setText(String text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /** Starts the chooser. */
        public void startChooser() {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }
}
