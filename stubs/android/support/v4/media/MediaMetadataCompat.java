// Stand-in for android.support.v4.media.MediaMetadataCompat (Android Support / AndroidX Media
// library). Wraps the framework's android.media.MediaMetadata.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

/**
 * Keeps no values of its own: every put goes straight to a framework MediaMetadata.Builder, and
 * reads go through the built framework object. The library's class instead keeps its values in its
 * own bundle.
 */
public final class MediaMetadataCompat {

    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_DURATION = MediaMetadata.METADATA_KEY_DURATION;
    public static final String METADATA_KEY_TRACK_NUMBER = MediaMetadata.METADATA_KEY_TRACK_NUMBER;
    public static final String METADATA_KEY_NUM_TRACKS = MediaMetadata.METADATA_KEY_NUM_TRACKS;
    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;

    private final MediaMetadata platform;

    private MediaMetadataCompat(MediaMetadata platform) {
        this.platform = platform;
    }

    /** The framework metadata. */
    public MediaMetadata toPlatform() {
        return platform;
    }

    /** A description for display: title, subtitle, icon. */
    public MediaDescriptionCompat getDescription() {
        return new MediaDescriptionCompat(platform.getDescription());
    }

    public static final class Builder {
        private final MediaMetadata.Builder platform = new MediaMetadata.Builder();

        public Builder() {
        }

        /** Puts a text value. */
        public Builder putString(String key, String value) {
            platform.putString(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            platform.putLong(key, value);
            return this;
        }

        public Builder putBitmap(String key, Bitmap value) {
            platform.putBitmap(key, value);
            return this;
        }

        public MediaMetadataCompat build() {
            return new MediaMetadataCompat(platform.build());
        }
    }
}
