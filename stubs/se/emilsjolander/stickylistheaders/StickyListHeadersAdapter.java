// Stand-in for se.emilsjolander.stickylistheaders.StickyListHeadersAdapter (StickyListHeaders
// library): a list adapter whose rows are grouped under header views.
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    /** The group of the row; rows with the same id next to each other share one header. */
    long getHeaderId(int position);

    /** The header view of the row's group. */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
