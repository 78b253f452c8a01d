// Stand-in for androidx.media.app.NotificationCompat (AndroidX Media library): its MediaStyle is
// applied as the framework's android.app.Notification.MediaStyle.
package androidx.media.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.media.session.MediaSessionCompat;

public class NotificationCompat {

    private NotificationCompat() {
    }

    public static class MediaStyle extends androidx.core.app.NotificationCompat.Style {

        private MediaSessionCompat.Token token;
        private int[] compactActions;
        private boolean showCancelButton;
        private PendingIntent cancelIntent;

        public MediaStyle() {
        }

        /** The session the notification controls. */
        public MediaStyle setMediaSession(MediaSessionCompat.Token token) {
            this.token = token;
            return this;
        }

        /** Indices of the actions shown in the compact notification. */
        public MediaStyle setShowActionsInCompactView(int... actions) {
            this.compactActions = actions;
            return this;
        }

        /** Cancel button; only drawn by pre-Lollipop notifications, so kept but not shown here. */
        public MediaStyle setShowCancelButton(boolean show) {
            this.showCancelButton = show;
            return this;
        }

        /** Intent of the cancel button (see setShowCancelButton). */
        public MediaStyle setCancelButtonIntent(PendingIntent intent) {
            this.cancelIntent = intent;
            return this;
        }

        @Override
        protected void applyTo(Notification.Builder builder) {
            Notification.MediaStyle style = new Notification.MediaStyle();
            if (compactActions != null) {
                style.setShowActionsInCompactView(compactActions);
            }
            if (token != null && token.getToken() != null) {
                style.setMediaSession(token.getToken());
            }
            builder.setStyle(style);
        }
    }
}
