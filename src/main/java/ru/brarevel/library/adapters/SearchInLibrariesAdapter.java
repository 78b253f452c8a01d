/*
 * Merges several per-library result adapters into one list with sticky headers. Each
 * LibrarySection holds a library, the adapter for its rows and a count of further results; when
 * that count is above zero, the section gets one extra "more" row at its end. Every positional
 * method walks the sections in order, subtracting each section's row count until the position
 * falls inside one. It then either answers for the "more" row or delegates to that section's
 * adapter with the local position. Headers show the library's title and image, keyed by library
 * id, and sections keep the order in which addSection added them.
 */
package ru.brarevel.library.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.helpers.images.ImageLoader;
import ru.brarevel.library.http.ImageUrlBuilder;
import ru.eyescream.kanon.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchInLibrariesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private ImageLoader imageLoader;
    private Activity activity;
    private StickyListHeadersListView listView;

    /**
     * List order is display order, and the position walk in every method depends on it.
     */
    private final List<LibrarySection> sections;

    public SearchInLibrariesAdapter(Activity activity,
            StickyListHeadersListView listView) {
        this.sections = new ArrayList<LibrarySection>();
        this.activity = activity;
        imageLoader = new ImageLoader(activity.getApplicationContext());
        this.listView = listView;
    }

    @Override
    public long getHeaderId(int position) {
        // Example: a section of 3 rows with more results counts 4, and a following section of 2
        // rows counts 2. Position 5 becomes 1 after the first section and falls in the second, so
        // the second library's id is returned.
        for (LibrarySection sec : sections) {
            int count = sec.adapter.getCount();
            if (sec.moreCount > 0) {
                count++;
            }
            if (position < count) {
                return sec.library.getLibraryId();
            }
            position -= count;
        }
        // Returned for a position past the last section.
        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView,
            final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.search_in_libraries_header,
                    parent,
                    false);
        }
        for (LibrarySection sec : sections) {
            int count = sec.adapter.getCount();
            if (sec.moreCount > 0) {
                count++;
            }
            if (position < count) {
                TextView label = view.findViewById(R.id.tvTitle);
                ImageView iconView = view.findViewById(R.id.ivIcon);
                label.setText(sec.library.getTitle());

                // The icon URL is built from the library's image name and handed to the shared
                // ImageLoader for this header's ImageView.
                String url = ImageUrlBuilder
                        .getImageUrl(activity, sec.library.getImageName());
                this.imageLoader.displayImage(url, iconView);
                return view;
            }
            position -= count;
        }
        // Returned for a position beyond all sections.
        return null;
    }

    protected View getMoreView(int moreCount, boolean loading,
            final int index, View convertView,
            final ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.search_in_libraries_more,
                    null);
        }
        TextView label = view.findViewById(R.id.tvMore);
        int resId;
        // Word form: a last digit 1 outside the teens takes result_1 (1, 21). Otherwise a last
        // digit 2 to 4 outside the teens takes result_2 (3, 22), and everything else takes
        // result_3 (5, 10, 11, 12).
        if (moreCount % 10 == 1 && moreCount % 100 != 11) {
            resId = R.string.search_in_libraries_result_1;
        } else {
            resId = (moreCount % 10 >= 2) && (moreCount % 10 <= 4) && (moreCount % 100 / 10 != 1)
                    ? R.string.search_in_libraries_result_2
                    : R.string.search_in_libraries_result_3;
        }
        // The count phrase is formatted first and then placed into the outer "more" template. For
        // example, a moreCount of 22 picks result_2, which is formatted with 22.
        String res = String.format(
                activity.getString(R.string.search_in_libraries_more),
                String.format(activity.getString(resId), moreCount));
        RelativeLayout moreLayout = (RelativeLayout) view
                .findViewById(R.id.rlItem);
        // Set on every bind. It turns a tap on the inner layout into an item click on the wrapped
        // list, so the "more" row reaches the same item click handling as result rows.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = listView.getPositionForView((View) view
                        .getParent());
                long id = listView
                        .getItemIdAtPosition(position);
                listView.getWrappedList().performItemClick(
                        listView,
                        position,
                        id);
            }
        });
        label.setText(res);

        ProgressBar progressV = view.findViewById(R.id.pbLoading);
        // loading is a public field of LibrarySection, and getItem returns that LibrarySection for
        // the "more" row.
        if (loading) {
            progressV.setVisibility(View.VISIBLE);
        } else {
            progressV.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Appends a section at the end. Nothing is refreshed here, so notifyDataSetChanged has to
     * follow if the adapter is already attached.
     */
    public void addSection(Library lib, Adapter adapter, int moreCount) {
        this.sections.add(new LibrarySection(lib, adapter, moreCount));
    }

    /**
     * A moreCount above zero adds the trailing "more" row; loading only drives the progress bar in
     * that row.
     */
    public class LibrarySection {
        LibrarySection(Library lib, Adapter adapter, int moreCount) {
            library = lib;
            this.adapter = adapter;
            this.moreCount = moreCount;
            loading = false;
        }

        public Library library;
        public Adapter adapter;
        public int moreCount;
        public boolean loading;
    }

    @Override
    public int getCount() {
        // Example: a section of 3 rows with more results and a section of 2 rows without give 3 +
        // 1 + 2 = 6.
        int count = 0;
        for (LibrarySection sec : sections) {
            count += sec.adapter.getCount();
            if (sec.moreCount > 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (LibrarySection sec : sections) {
            int count = sec.adapter.getCount();
            if (sec.moreCount > 0) {
                count++;
            }
            if (position < count) {
                // The last row of a section with more results is the section itself
                if (sec.moreCount > 0 && position == count - 1) {
                    return sec;
                }
                return sec.adapter.getItem(position);
            }
            position -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the "more" row; section types follow, offset by the preceding sections
        int start = 1;
        for (int i = 0; i < sections.size(); i++) {
            LibrarySection sec = sections.get(i);
            int count = sec.adapter.getCount();
            if (sec.moreCount > 0) {
                count++;
            }
            if (position < count) {
                if (sec.moreCount > 0 && position == count - 1) {
                    return 0;
                }
                // Example: if the first section's adapter has two view types, they become types 1
                // and 2, so type 0 of the second section maps to 3.
                return start + sec.adapter.getItemViewType(position);
            }
            position -= count;
            start += sec.adapter.getViewTypeCount();
        }
        // For a position past the end, IGNORE_ITEM_VIEW_TYPE tells the list not to recycle the
        // view.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        int sectionNum = 0;
        for (LibrarySection sec : sections) {
            int count = sec.adapter.getCount();
            if (sec.moreCount > 0) {
                count++;
            }

            if (position < count) {
                if (sec.moreCount > 0 && position == count - 1) {
                    return getMoreView(sec.moreCount,
                            sec.loading,
                            sectionNum,
                            convertView,
                            parent);
                }
                // Delegates with the section-local position. getItemViewType keeps each section's
                // types distinct, so the recycled convertView has the same type as this row.
                return sec.adapter.getView(position, convertView, parent);
            }
            position -= count;
            sectionNum++;
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the "more" type and adds each section's type count, plus one more the
        // first time a section with more results appears. Example: two single-type sections, one
        // with more results, give 1 + 1 + 1 + 1 = 4.
        int count = 1;
        boolean flag = false;

        for (LibrarySection sec : sections) {
            count += sec.adapter.getViewTypeCount();
            if (sec.moreCount > 0 && !flag) {
                count++;
                flag = true;
            }
        }

        return count;
    }
}
