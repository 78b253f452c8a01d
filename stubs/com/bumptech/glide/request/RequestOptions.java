// Stand-in for com.bumptech.glide.request.RequestOptions (Glide image loading library): the options
// of an image request.
package com.bumptech.glide.request;

public class RequestOptions {

    private int placeholder;

    public RequestOptions() {
    }

    /** Drawable resource shown while the image loads and when it fails. */
    public RequestOptions placeholder(int placeholderRes) {
        this.placeholder = placeholderRes;
        return this;
    }

    /** The placeholder resource; 0 for none. */
    public int getPlaceholderId() {
        return placeholder;
    }
}
