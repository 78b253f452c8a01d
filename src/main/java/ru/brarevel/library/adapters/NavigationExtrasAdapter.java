/*
 * Supplies the fixed extra rows of a navigation list and acts on the row that is tapped. The
 * constructor builds seven NavigationItem entries, each pairing an icon, a title resolved from
 * resources and an action code. getView binds these into recycled rows through a NavigationHolder
 * kept in each row's tag. onItemClick switches on the tapped item's action code to open a store
 * page, an email chooser, social or web pages, or to restore purchases. Taps on a row's inner
 * layout are turned back into list item clicks so that they reach the item click handling.
 */
package ru.brarevel.library.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.MainActivity;
import ru.eyescream.kanon.R;

public class NavigationExtrasAdapter extends BaseNavigationAdapter {

    private Activity activity;
    /**
     * Filled once in the constructor and never changed afterwards, so getCount is always 7 and a
     * position maps straight into this list.
     */
    private List<NavigationItem> items;

    public NavigationExtrasAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        // Action codes are independent of list order. The restore row sits at position 0 but
        // carries code 6, and onItemClick switches on the code, so rows can be reordered without
        // changing what each one does.
        items.add(createItem(R.mipmap.ic_navigation_restore, R.string.navigation_restore_purchases, 6));
        items.add(createItem(R.mipmap.ic_14, R.string.navigation_estimate, 0));
        items.add(createItem(R.mipmap.ic_15, R.string.navigation_support, 1));
        items.add(createItem(R.mipmap.vk_group, R.string.navigation_vk_group, 2));
        items.add(createItem(R.mipmap.fb_group, R.string.navigation_fb_group, 3));
        items.add(createItem(R.mipmap.ic_17, R.string.navigation_app_site, 4));
        items.add(createItem(R.mipmap.ic_18, R.string.navigation_eyescream, 5));
    }

    private NavigationItem createItem(int iconRes, int stringRes, int action) {
        NavigationItem item = new NavigationItem();
        item.iconRes = iconRes;
        // Titles are resolved once here, so they keep the locale that was in force when the
        // adapter was built.
        item.title = activity.getString(stringRes);
        item.action = action;
        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, and the click forwarding below passes it on through
        // getItemIdAtPosition.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // A holder is created only when a new row is inflated; a recycled row reuses the holder
        // stored in its tag.
        if(view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.navigation_item, parent, false);

            NavigationHolder holder = new NavigationHolder();
            holder.titleView = view.findViewById(R.id.tvText);
            holder.iconView = view.findViewById(R.id.ivIcon);
            holder.highlightIcon = view.findViewById(R.id.ivHighlighted);
            holder.dividerView = view.findViewById(R.id.vDivider);
            holder.itemLayout = view.findViewById(R.id.llItem);
            // Forward clicks on the inner layout to the list as an item click
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Assumes the adapter is attached to a ListView. The parent of the inner
                    // layout is taken as the row view, so llItem must be a direct child of the row
                    // root for getPositionForView to find it.
                    final ListView listView = (ListView) parent;
                    final int position = listView.getPositionForView((View) view.getParent());
                    final long id = listView.getItemIdAtPosition(position);
                    listView.performItemClick((View) view.getParent(), position, id);
                }
            });
            view.setTag(holder);
        }

        NavigationHolder holder = (NavigationHolder) view.getTag();
        NavigationItem item = items.get(position);
        holder.titleView.setText(item.title);
        // Colour, icon and a transparent highlight are set on every bind because a recycled row
        // may have been bound to another position.
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.navigation_system_item));
        holder.iconView.setImageResource(item.iconRes);
        holder.highlightIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With seven items only position 6 hides its divider, so the last row has no trailing
        // line.
        if(position == items.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavigationItem item = items.get(position);
        Intent intent;

        // Dispatches on the item's action code, not on its position.
        switch (item.action) {
            case 0:
                // Tries the store app's market URI first. If no activity handles it, startActivity
                // throws ActivityNotFoundException and the same package id is opened as a web page
                // instead.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + LibraryApplication.getAppPackage())));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + LibraryApplication.getAppPackage())));
                }
                break;
            case 1:
                // A SENDTO intent with a mailto URI limits the chooser to email apps, and the
                // subject is filled in from resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@sampleapp.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.navigation_support_subject));
                activity.startActivity(Intent.createChooser(
                        emailIntent,
                        activity.getString(R.string.navigation_support)));
                break;
            case 2:
                // Each social row tries the app's own URI scheme first and falls back to the web
                // page when no installed app handles that scheme.
                try {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(String.format("vkontakte://profile/-%d", 33431733)));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://vk.com/sampleapp"));
                    activity.startActivity(intent);
                }
                break;
            case 3:
                try {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("fb://page/100000000000000"));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/sampleapp/"));
                    activity.startActivity(intent);
                }
                break;
            case 4:
                // Plain web links are opened directly, with no app-specific URI tried first.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sampleapp.example"));
                activity.startActivity(intent);
                break;
            case 5:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://samplepublisher.example"));
                activity.startActivity(intent);
                break;
            // The activity must be a MainActivity, or the cast throws ClassCastException when this
            // row is tapped.
            case 6:
                ((MainActivity)activity).restorePurchases(true);
            default:
                break;
        }
    }

    static class NavigationHolder {
        protected TextView titleView;
        protected ImageView iconView;
        protected ImageView highlightIcon;
        protected View dividerView;
        protected LinearLayout itemLayout;
    }

    public static class NavigationItem {
        /**
         * A boxed Integer that the switch unboxes. createItem always sets it, so it is never null
         * when a click arrives.
         */
        public Integer action;
        public int iconRes;
        public String title;
    }
}
