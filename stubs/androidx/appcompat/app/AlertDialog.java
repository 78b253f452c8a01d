// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX AppCompat library), called by its
// shrunk and full names. The framework's android.app.AlertDialog, configured by the Builder through
// its public setters.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /** The button for BUTTON_POSITIVE/NEGATIVE/NEUTRAL; null until the dialog has been shown. */
    public Button b(int which) {
        return getButton(which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        // ---- title ----

        public Builder b(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder b(int titleId) {
            return b(context.getText(titleId));
        }

        public Builder setTitle(int titleId) {
            return b(titleId);
        }

        // ---- message ----

        public Builder a(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder a(int messageId) {
            return a(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            return a(message);
        }

        // ---- cancelable ----

        public Builder a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        // ---- positive button ----

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            return b(context.getText(textId), listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return b(textId, listener);
        }

        // ---- negative button ----

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            return a(context.getText(textId), listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return a(textId, listener);
        }

        // ---- create ----

        /** Creates the dialog without showing it. */
        public AlertDialog a() {
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public AlertDialog create() {
            return a();
        }

        /** Creates and shows the dialog. */
        public AlertDialog c() {
            AlertDialog dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
