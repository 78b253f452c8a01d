// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core library). Builds
// android.app.Notification through the framework's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    private NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder platform;

        public Builder(Context context, String channelId) {
            platform = new Notification.Builder(context, channelId);
        }

        /** Intent sent when the notification is clicked. */
        public Builder setContentIntent(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        /** Intent sent when the notification is cleared by the user. */
        public Builder setDeleteIntent(PendingIntent intent) {
            platform.setDeleteIntent(intent);
            return this;
        }

        /** Small icon resource. */
        public Builder setSmallIcon(int iconRes) {
            platform.setSmallIcon(iconRes);
            return this;
        }

        /** Title. */
        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        /** Whether a click removes the notification. */
        public Builder setAutoCancel(boolean autoCancel) {
            platform.setAutoCancel(autoCancel);
            return this;
        }

        /** Accent color. */
        public Builder setColor(int color) {
            platform.setColor(color);
            return this;
        }

        /** Lock screen visibility (Notification.VISIBILITY_*). */
        public Builder setVisibility(int visibility) {
            platform.setVisibility(visibility);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            platform.setLargeIcon(icon);
            return this;
        }

        public Builder setStyle(Style style) {
            if (style != null) {
                style.applyTo(platform);
            }
            return this;
        }

        public Builder addAction(Action action) {
            platform.addAction(action.platform);
            return this;
        }

        /** Builds the notification. */
        public Notification build() {
            return platform.build();
        }
    }

    public static class Action {
        final Notification.Action platform;

        public Action(int icon, CharSequence title, PendingIntent intent) {
            platform = new Notification.Action.Builder(icon, title, intent).build();
        }
    }

    /** Changes a builder before its notification is built. */
    public interface Extender {
        Builder extend(Builder builder);
    }

    /** A rich notification style; subclasses set the framework style on the builder. */
    public abstract static class Style {
        protected abstract void applyTo(Notification.Builder builder);
    }
}
