// Stand-in for se.emilsjolander.stickylistheaders.StickyListHeadersListView (StickyListHeaders
// library). A FrameLayout wrapping a ListView; with a StickyListHeadersAdapter, each row that starts
// a group (its header id differs from the previous row's) shows the group's header view above the
// row's own view.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Unlike the StickyListHeaders library, whose list keeps the current group's header pinned at the
 * top while the rows scroll beneath it, this stub only shows each header inline above the first
 * row of its group, so the header scrolls away with that row.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView list;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list takes the XML's list attributes (divider, selector, padding, ...); the frame
        // keeps only its id and layout.
        list = new ListView(context, attrs, defStyleAttr != 0 ? defStyleAttr : android.R.attr.listViewStyle);
        list.setId(View.generateViewId());
        setPadding(0, 0, 0, 0);
        setBackground(null);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The ListView that shows the rows. */
    public ListView getWrappedList() {
        return list;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        list.setAdapter(adapter == null ? null : new HeaderRowsAdapter(adapter));
    }

    public void setDivider(Drawable divider) {
        list.setDivider(divider);
    }

    /** Adds a footer view below the rows. */
    public void addFooterView(View footer) {
        list.addFooterView(footer);
    }

    /** Removes a footer view. */
    public void removeFooterView(View footer) {
        list.removeFooterView(footer);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        list.setOnItemLongClickListener(listener);
    }

    public int getFirstVisiblePosition() {
        return list.getFirstVisiblePosition();
    }

    public int getPositionForView(View view) {
        return list.getPositionForView(view);
    }

    public long getItemIdAtPosition(int position) {
        return list.getItemIdAtPosition(position);
    }

    /** A row: the group header (when the row starts a group) above the row's own view. */
    private static final class Row extends LinearLayout {
        final FrameLayout headerHolder;
        View header;
        View item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
            headerHolder = new FrameLayout(context);
            // Touches on the header stay there instead of becoming a click on the row.
            headerHolder.setClickable(true);
            addView(headerHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void setHeader(View newHeader) {
            if (newHeader != header) {
                if (header != null) {
                    headerHolder.removeView(header);
                }
                detach(newHeader);
                if (newHeader != null) {
                    headerHolder.addView(newHeader);
                }
                header = newHeader;
            }
            headerHolder.setVisibility(newHeader != null ? VISIBLE : GONE);
        }

        void hideHeader() {
            headerHolder.setVisibility(GONE);
        }

        void setItem(View newItem) {
            if (newItem == item) {
                return;
            }
            if (item != null) {
                removeView(item);
            }
            detach(newItem);
            if (newItem != null) {
                addView(newItem);
            }
            item = newItem;
        }

        private static void detach(View view) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /** Passes everything to the app's adapter, adding the group headers to the row views. */
    private final class HeaderRowsAdapter implements WrapperListAdapter {
        private final StickyListHeadersAdapter delegate;

        HeaderRowsAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return delegate;
        }

        private boolean startsGroup(int position) {
            return position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            // The app's adapter sees the ListView as the parent of its row views.
            row.setItem(delegate.getView(position, row.item, list));
            if (startsGroup(position)) {
                row.setHeader(delegate.getHeaderView(position, row.header, row.headerHolder));
            } else {
                row.hideHeader();
            }
            return row;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return delegate.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }
    }
}
