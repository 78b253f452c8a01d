/*
 * Lists in-text search hits from an array, one context snippet per row, highlighting the matched
 * word and giving one selected row a distinct background. setSelectedPosition only stores the
 * position. Nothing here notifies the list, so a caller must refresh it for a new selection to
 * appear.
 */
package ru.brarevel.library.adapters;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.brarevel.library.http.data.SearchInTextData;
import ru.eyescream.kanon.R;

public class SearchTextAdapter extends ArrayAdapter<SearchInTextData> {

    private Activity activity;
    /**
     * Starts at -1, which matches no position, so at first no row is selected.
     */
    private int selectedPosition;

    public SearchTextAdapter(Activity context, SearchInTextData[] objects) {
        super(context, R.layout.search_in_text_item, objects);
        this.activity = context;
        this.selectedPosition = -1;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.search_in_text_item, parent, false);
            holder = new TextHolder();
            holder.textView = view.findViewById(R.id.tvText);
            view.setTag(holder);
        } else {
            holder = (TextHolder) view.getTag();
        }
        // Both branches set a background because a recycled row may still carry the selection
        // colour from another position.
        if (position == this.selectedPosition) {
            view.setBackgroundColor(activity.getResources().getColor(
                            R.color.selection_item
                    ));
        } else {
            view.setBackgroundResource(R.drawable.list_background);
        }
        SearchInTextData data = getItem(position);
        // A new Spannable is built on every bind, so highlights from a previous row never carry
        // over.
        Spannable text = Spannable.Factory.getInstance().newSpannable(data.context);
        // An index of -1 means no match to highlight. The index plus wordLength must stay within
        // the context.
        if (data.wordIndexInContext > -1) {
            text.setSpan(new BackgroundColorSpan(activity.getResources().getColor(
                    R.color.selection_text)), data.wordIndexInContext, data.wordIndexInContext
                            + data.wordLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.textView.setText(text);
        return view;
    }

    class TextHolder {
        TextView textView;
    }
}
