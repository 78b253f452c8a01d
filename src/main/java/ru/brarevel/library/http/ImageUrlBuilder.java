package ru.brarevel.library.http;

import android.content.Context;

/**
 * Address of an image on the media server.
 */
public class ImageUrlBuilder {
    public static String getImageUrl(Context context, String imageName) {
        return "http://www.prayer-media.example/images/" + imageName;
    }
}
