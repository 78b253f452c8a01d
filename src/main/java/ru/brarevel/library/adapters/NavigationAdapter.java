/*
 * Flattens several section adapters into one list for the navigation page, with one footer row
 * appended after each section's own rows. The constructor registers a library section and then an
 * extras section, so they appear in that order. Every position-based method walks the sections in
 * order, subtracting each section's row count plus one until the position falls inside a section.
 * The last slot of that span is the footer, and any other slot is passed to the section adapter as
 * a local index. Clicks arrive through onItemClick and are routed the same way.
 */
package ru.brarevel.library.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.eyescream.kanon.R;

/**
 * Multiple section adapter for navigation page
 */
public class NavigationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Sections in display order; each contributes its adapter's rows plus one footer row.
     */
    private final List<NavigationSection> sections = new ArrayList<>();
    private NavigationLibraryAdapter libraryAdapter;
    private NavigationExtrasAdapter extrasAdapter;
    private Activity activity;

    public NavigationAdapter(Activity activity) {
        this.activity = activity;
        libraryAdapter = new NavigationLibraryAdapter(activity);
        extrasAdapter = new NavigationExtrasAdapter(activity);
        addSection(libraryAdapter);
        addSection(extrasAdapter);
    }

    /**
     * Only the library section is reloaded; notifying afterwards makes the list recount rows and
     * recompute positions for every section.
     */
    public void refresh() {
        libraryAdapter.loadLibraries();
        notifyDataSetChanged();
    }

    public void addSection(BaseNavigationAdapter adapter) {
        sections.add(new NavigationSection(adapter));
    }

    /**
     * Footers all share view type 0, so a recycled convertView handed in here is already a footer
     * layout and is returned unchanged.
     */
    protected View getFooterView(int i, View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        LayoutInflater mInflater = activity.getLayoutInflater();
        convertView = mInflater.inflate(R.layout.navigation_list_footer, parent, false);
        return convertView;
    }

    @Override
    public int getCount() {
        // For sections with 3 and 2 rows the total is 3+1+2+1 = 7.
        int total = 0;
        for (NavigationSection section : sections) {
            total += section.adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int i) {
        for (NavigationSection section : sections) {
            int size = section.adapter.getCount() + 1;
            if (i < size) {
                if (i == size - 1) {
                    return section;
                } else {
                    return section.adapter.getItem(i);
                }
            }
            i -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 0 is reserved for footers, so each section's own types are shifted past the types
        // of earlier sections. Example: if the first section has 3 rows and one view type,
        // positions 0 to 2 get 1 plus the inner type and position 3 gets 0. Position 4 then maps
        // to the second section's row 0 with an offset of 2.
        int type = 1;
        for (int j = 0; j < sections.size(); j++) {
            NavigationSection section = sections.get(j);
            int size = section.adapter.getCount() + 1;
            if (i < size) {
                if (i == size - 1) {
                    return 0;
                } else {
                    return type + section.adapter.getItemViewType(i);
                }
            }
            i -= size;
            type += section.adapter.getViewTypeCount();
        }
        // IGNORE_ITEM_VIEW_TYPE for positions past the end.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int sectionNum = 0;
        for (NavigationSection section : sections) {
            int size = section.adapter.getCount() + 1;
            if (i < size) {
                if (i == size - 1) {
                    return getFooterView(sectionNum, view, viewGroup);
                } else {
                    return section.adapter.getView(i, view, viewGroup);
                }
            }
            i -= size;
            sectionNum++;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 to count the shared footer type, matching the offsets used in
        // getItemViewType.
        int total = 1;
        for (NavigationSection section : sections) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // The position is rebased to the section's local index before forwarding. For example,
        // position 4 with a first section of 3 rows becomes row 0 of the second section.
        for (int j = 0; j < sections.size(); j++) {
            NavigationSection section = sections.get(j);
            int size = section.adapter.getCount() + 1;
            if (i < size) {
                // the last row of a section is its footer and is not forwarded
                if (i < size - 1) {
                    section.adapter.onItemClick(parent, view, i, id);
                }
                return;
            }
            i -= size;
        }
    }

    public class NavigationSection {
        public BaseNavigationAdapter adapter;

        NavigationSection(BaseNavigationAdapter adapter) {
            this.adapter = adapter;
        }
    }

}
