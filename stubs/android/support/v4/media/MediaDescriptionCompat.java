// Stand-in for android.support.v4.media.MediaDescriptionCompat (Android Support / AndroidX Media
// library). Wraps the framework's android.media.MediaDescription.
package android.support.v4.media;

import android.media.MediaDescription;

public final class MediaDescriptionCompat {

    private final MediaDescription platform;

    MediaDescriptionCompat(MediaDescription platform) {
        this.platform = platform;
    }

    /** Title. */
    public CharSequence getTitle() {
        return platform.getTitle();
    }

    /** Subtitle. */
    public CharSequence getSubtitle() {
        return platform.getSubtitle();
    }
}
