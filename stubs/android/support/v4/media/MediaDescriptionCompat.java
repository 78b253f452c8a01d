// Stand-in for android.support.v4.media.MediaDescriptionCompat (Android Support / AndroidX Media
// library), called by its shrunk names. Wraps the framework's android.media.MediaDescription.
package android.support.v4.media;

import android.media.MediaDescription;

public final class MediaDescriptionCompat {

    private final MediaDescription platform;

    MediaDescriptionCompat(MediaDescription platform) {
        this.platform = platform;
    }

    /** Title. */
    public CharSequence d() {
        return platform.getTitle();
    }

    /** Subtitle. */
    public CharSequence c() {
        return platform.getSubtitle();
    }
}
