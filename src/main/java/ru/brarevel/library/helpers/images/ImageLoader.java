package ru.brarevel.library.helpers.images;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import ru.eyescream.kanon.R;

/**
 * Loads an image from its URL into a view, showing the list icon until it arrives.
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_list);
        RequestManager requestManager = Glide.with(imageView);
        requestManager.setDefaultRequestOptions(options);
        requestManager.load(url).into(imageView);
    }
}
