// Stand-in for androidx.media.app.NotificationCompat.MediaStyle under its shrunk name (written
// androidx.media.j.a_2; AndroidX Media library). Applied as the framework's
// android.app.Notification.MediaStyle.
package androidx.media.j;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.media.session.MediaSessionCompat;
import androidx.core.app.NotificationCompat;

public class a_2 extends NotificationCompat.Style {

    private MediaSessionCompat.Token token;
    private int[] compactActions;
    private boolean showCancelButton;
    private PendingIntent cancelIntent;

    public a_2() {
    }

    /** The session the notification controls. */
    public a_2 a(MediaSessionCompat.Token token) {
        this.token = token;
        return this;
    }

    /** Indices of the actions shown in the compact notification. */
    public a_2 a(int... actions) {
        this.compactActions = actions;
        return this;
    }

    /** Cancel button; only drawn by pre-Lollipop notifications, so kept but not shown here. */
    public a_2 a(boolean show) {
        this.showCancelButton = show;
        return this;
    }

    /** Intent of the cancel button (see a(boolean)). */
    public a_2 a(PendingIntent intent) {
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
