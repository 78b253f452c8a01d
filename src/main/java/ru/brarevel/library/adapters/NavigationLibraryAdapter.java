/*
 * Lists the libraries stored in LibraryRepository as navigation rows sorted by order number, and
 * handles taps on them. loadLibraries rebuilds the row list from the repository. getView binds
 * each row's title, a Glide-loaded icon, a background marking the library whose package matches
 * the running app, a highlight badge and a divider. A tap on a row's container is re-dispatched to
 * the enclosing ListView. onItemClick then clears and saves the library's highlight flag before
 * launching an app or offering to open the market page.
 */
package ru.brarevel.library.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.helpers.Utils;
import ru.brarevel.library.http.ImageUrlBuilder;
import ru.eyescream.kanon.R;

public class NavigationLibraryAdapter extends BaseNavigationAdapter {

    /**
     * Rows in display order, rebuilt by loadLibraries; getItem and onItemClick index into it
     * directly.
     */
    private List<LibraryItem> items;
    private Activity activity;

    public NavigationLibraryAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        loadLibraries();
    }

    /**
     * Clears first, so repeated calls such as the one from NavigationAdapter.refresh replace the
     * rows rather than duplicate them.
     */
    public void loadLibraries() {
        items.clear();
        List<Library> libraries = LibraryRepository.getAllLibraries();
        for (int i = 0; i < libraries.size(); i++) {
            Library library = libraries.get(i);
            LibraryItem item = new LibraryItem();
            item.title = library.getTitle();
            item.library = library;
            // The image URL is computed once here, so getView only has to hand it to Glide.
            item.imageUrl = ImageUrlBuilder.getImageUrl(activity, library.getImageName());
            items.add(item);
        }
        Collections.sort(items, new Comparator<LibraryItem>() {
            @Override
            public int compare(LibraryItem lhs, LibraryItem rhs) {
                // Sorts ascending by order number: orders 2 and 5 compare as -3, so the library
                // with order 2 comes first.
                return lhs.library.getOrderNumber() - rhs.library.getOrderNumber();
            }
        });

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // Views are recycled, so the branches below set each widget in both of its states rather
        // than relying on the inflated defaults.
        LibraryItemViewHolder holder;
        if (view == null) {
            LayoutInflater mInflater = activity.getLayoutInflater();
            view = mInflater.inflate(R.layout.navigation_item, viewGroup, false);
            holder = new LibraryItemViewHolder();
            holder.title = view.findViewById(R.id.tvText);
            holder.icon = view.findViewById(R.id.ivIcon);
            holder.highlightIcon = view.findViewById(R.id.ivHighlighted);
            holder.divider = view.findViewById(R.id.vDivider);
            holder.container = view.findViewById(R.id.llItem);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { // forward the click to the list row
                    // The position is looked up at click time from the row view (the container's
                    // parent) rather than captured from i, so a recycled row reports the data it
                    // currently shows. The cast requires viewGroup to be a ListView.
                    ListView listView = ((ListView) viewGroup);
                    int position = listView.getPositionForView((View)view.getParent());
                    long id = listView.getItemIdAtPosition(position);
                    // performItemClick routes the tap through the ListView's item click listener,
                    // as a tap on the row itself would.
                    listView.performItemClick((View) view.getParent(), position, id);
                }
            });
            view.setTag(holder);
        } else {
            holder = (LibraryItemViewHolder) view.getTag();
        }

        LibraryItem item = items.get(i);
        holder.title.setText(item.title);

        RequestOptions icon = new RequestOptions();
        icon.placeholder(R.mipmap.ic_list);
        // The request is tied to the row view, and the placeholder mipmap shows while the image
        // loads.
        RequestManager imageLoader = Glide.with(view);
        imageLoader.setDefaultRequestOptions(icon);
        imageLoader.load(item.imageUrl).into(holder.icon);

        Library library = item.library;
        // The row for the running app's own package gets the selection colour; every other row
        // gets the normal list background.
        if (library.getPackageName().equals(LibraryApplication.getAppPackage())) {
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.selection_item));
        } else {
            holder.container.setBackgroundResource(R.drawable.list_background);
        }

        if (library.getHighlighted()) {
            holder.highlightIcon.setImageResource(R.mipmap.ic_36);
        } else {
            holder.highlightIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Only the last row of this section hides its divider; NavigationAdapter places a footer
        // right after it.
        if (i == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is this adapter's local index, because NavigationAdapter subtracts earlier rows
        // before forwarding.
        LibraryItem item = items.get(position);
        final Library library = item.library;
        // The highlight is cleared and saved before the package check, so tapping even the running
        // app's own row removes its badge.
        library.setHighlighted(false);
        LibraryRepository.insertOrUpdate(library);
        item.library.setHighlighted(false);
        notifyDataSetChanged();
        if (library.getPackageName().equals(LibraryApplication.getAppPackage())) {
            return;
        }

        // Utils.resolveInstalledPackage picks the package to launch; on null the user is instead
        // asked whether to open the library's package in the market.
        String package_to_open = Utils.resolveInstalledPackage(activity, library);
        if (package_to_open != null) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(package_to_open);
            // CLEAR_TOP removes activities stacked above the target if it is already running.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String text = activity.getString(R.string.navigation_dialog_get_to_market_text);
            builder.setMessage(String.format(text, library.getTitle()));
            builder.setTitle(R.string.message_default);
            builder.setNegativeButton(R.string.navigation_dialog_get_to_market_next_time, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.navigation_dialog_get_to_market_load, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   Utils.openInMarket(activity, library.getPackageName());
               }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            // The buttons are fetched after show() because AlertDialog creates them only then;
            // before that getButton returns null.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        }
    }

    /**
     * Row data copied out of the Library when the list is loaded, so getView does no lookups.
     */
    public static class LibraryItem {
        public String title;
        public Library library;
        public String imageUrl;
    }

    /**
     * Caches the row's child views in the view's tag, so recycled rows skip findViewById.
     */
    static class LibraryItemViewHolder {
        protected TextView title;
        protected ImageView icon;
        protected ImageView highlightIcon;
        protected View divider;
        protected LinearLayout container;
    }


}
