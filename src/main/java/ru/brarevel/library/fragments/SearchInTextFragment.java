/*
 * Shows in-text search results in a list, keeping the data, the selected position and the click
 * listener in fields so they can be handed over before the view exists and applied in
 * onCreateView. showLoading reveals the loading layout, and showResults hides it again once it has
 * built a new adapter.
 */
package ru.brarevel.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.brarevel.library.adapters.SearchTextAdapter;
import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.http.data.SearchInTextData;
import ru.eyescream.kanon.R;

public class SearchInTextFragment extends BaseFragment {

    /**
     * Kept so onCreateView can rebuild the list from the latest results after the view is
     * recreated.
     */
    private SearchInTextData[] searchData;
    private int selectedPosition;
    private SearchTextAdapter adapter;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;
    private TextView nothingFoundView;
    private LinearLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_in_text, container, false);

        listView = view.findViewById(R.id.lvResults);
        // The adapter is still null here if showResults has not been called yet.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        nothingFoundView = view.findViewById(R.id.tvNothingFound);
        loadingLayout = view.findViewById(R.id.llLoading);

        // Replays the last results with their selection once the views exist.
        if (searchData != null) {
            showResults(getActivity(), searchData, selectedPosition);
        }

        return view;
    }

    public void showResults(Activity activity, SearchInTextData[] data, int position) {
        searchData = data;
        selectedPosition = position;
        // Without views the data is only stored, and onCreateView shows it later.
        if (nothingFoundView == null) {
            return;
        }
        // An empty array shows the nothing-found text, and the list then gets an empty adapter.
        if (data.length == 0) {
            nothingFoundView.setVisibility(View.VISIBLE);
        } else {
            nothingFoundView.setVisibility(View.GONE);
        }

        adapter = new SearchTextAdapter(activity, data);
        adapter.setSelectedPosition(position);
        if (listView != null) {
            listView.setAdapter(adapter);
        }

        loadingLayout.setVisibility(View.GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        // Applied at once if the list exists; otherwise onCreateView applies it later.
        if (listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }
}
