// Stand-in for com.bumptech.glide.Glide (Glide image loading library): the entry point of image
// requests.
package com.bumptech.glide;

import android.view.View;

public final class Glide {

    private Glide() {
    }

    /** A request manager for images shown in (or under) the view. */
    public static RequestManager with(View view) {
        return new RequestManager();
    }
}
