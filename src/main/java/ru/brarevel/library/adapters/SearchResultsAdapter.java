/*
 * Shows prayer search results as rows with the prayer's title, a context snippet with the match
 * highlighted and, when there are several matches, a count line. The adapter keeps the list passed
 * to its constructor rather than a copy; setItems clears and refills that same list and then
 * notifies the view. getView binds rows through a SearchResultHolder stored in the row's tag. Taps
 * on a row's inner layout are forwarded to the ListView as item clicks.
 */
package ru.brarevel.library.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

import ru.eyescream.kanon.R;

public class SearchResultsAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, which setItems changes in place, so it must be modifiable,
     * and the caller sees the new contents.
     */
    private List<SearchResult> items;

    private Activity activity;

    public SearchResultsAdapter(Activity act, List<SearchResult> items) {
        this.activity = act;
        this.items = items;
    }

    /**
     * Passing the adapter's own list empties it, because clear runs before addAll copies from the
     * same collection.
     */
    public void setItems(Collection<SearchResult> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = this.activity.getLayoutInflater().inflate(
                    R.layout.search_in_libraries_item,
                    parent,
                    false);
            SearchResultHolder holder = new SearchResultHolder();
            holder.conformityView = view.findViewById(R.id.tvConformity);
            holder.titleView = view.findViewById(R.id.tvTitle);
            holder.textView = view.findViewById(R.id.tvText);
            holder.itemLayout = view.findViewById(R.id.llItem);
            // Forward clicks on the inner layout to the list as an item click
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Assumes the adapter is attached to a ListView; the parent of the inner
                    // layout is taken as the row view.
                    final ListView listView = (ListView) parent;
                    final int position = listView.getPositionForView((View) view.getParent());
                    final long id = listView.getItemIdAtPosition(position);
                    listView.performItemClick((View) view.getParent(), position, id);
                }
            });
            holder.dividerView = view.findViewById(R.id.vDivider);
            view.setTag(holder);
        }

        SearchResult result = this.items.get(position);
        SearchResultHolder holder = (SearchResultHolder) view.getTag();
        holder.titleView.setText(result.prayer.getTitle());

        // Only the final row hides its divider.
        if(position == items.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // Highlight the matched word inside the context snippet
        Spannable text = Spannable.Factory.getInstance().newSpannable(result.searchPrayer.context);
        // A matchStart of -1 means no match to highlight. Otherwise matchStart plus matchLength must
        // not exceed the context length, or setSpan throws.
        if (result.matchStart > -1) {
            // Two spans cover the same range and draw the match as black text on the selection
            // colour.
            text.setSpan(new ForegroundColorSpan(Color.BLACK), result.matchStart,
                    result.matchStart + result.matchLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new BackgroundColorSpan(this.activity.getResources()
                                    .getColor(R.color.selection_text)
                    ),
                    result.matchStart,
                    result.matchStart + result.matchLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.textView.setText(text);

        // A single match shows no count line; a count of 2 or more shows it with the matching word
        // form.
        if(result.searchPrayer.allContextCount > 1)
        {
            holder.conformityView.setVisibility(View.VISIBLE);
            int resId;
            // The word form is chosen from the last digit: 21 takes form 1, while 11, 12 and 25
            // take form 2.
            if(result.searchPrayer.allContextCount % 10 == 1 && result.searchPrayer.allContextCount % 100 != 11)
            {
                resId = R.string.search_in_libraries_conformity_1;
            }
            else
            {
                resId = R.string.search_in_libraries_conformity_2;
            }
            holder.conformityView.setText(String.format(activity
                    .getString(resId), result.searchPrayer.allContextCount));
        } else {
            holder.conformityView.setVisibility(View.GONE);
        }
        return view;
    }

    class SearchResultHolder {
        TextView titleView;
        TextView conformityView;
        TextView textView;
        LinearLayout itemLayout;
        View dividerView;
    }
}
