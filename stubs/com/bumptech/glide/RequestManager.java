// Stand-in for com.bumptech.glide.RequestManager (Glide image loading library): starts image
// requests with its default options.
package com.bumptech.glide;

import com.bumptech.glide.request.RequestOptions;

public class RequestManager {

    private RequestOptions defaultOptions = new RequestOptions();

    RequestManager() {
    }

    /** Default options of this manager's requests. */
    public RequestManager setDefaultRequestOptions(RequestOptions options) {
        this.defaultOptions = options != null ? options : new RequestOptions();
        return this;
    }

    /** A request for the image at the URL. */
    public RequestBuilder load(String url) {
        return new RequestBuilder(url, defaultOptions);
    }
}
