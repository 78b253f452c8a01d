/*
 * A search dialog that forwards queries to a SearchListener and displays the results handed back
 * through showResults. Typing sends a query once the text is longer than two characters, while the
 * keyboard's search action sends it at any length and hides the keyboard. Results may arrive
 * before the view exists; they are stored and replayed in onCreateView. showLoading reveals the
 * loading panel, and showResults hides it again.
 */
package ru.brarevel.library.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.brarevel.library.adapters.SearchTextAdapter;
import ru.brarevel.library.http.data.SearchInTextData;
import ru.eyescream.kanon.R;

public class SearchInTextDialog extends DialogFragment {

	private ListView resultsList;
	private SearchTextAdapter adapter;
	private EditText searchEdit;
	/**
	 * Holds the last query sent, so an identical query is never sent twice in a row.
	 */
	private String lastQuery;
	private TextView emptyText;
	private AdapterView.OnItemClickListener itemClickListener;
	private SearchListener searchListener;
	private ImageButton clearButton;
	private LinearLayout loadingLayout;
	private SearchInTextData[] results;
	private int selectedIndex;

	public interface SearchListener
	{
		void onSearch(String query);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: typing "ab" sends nothing; the next character, making "abc", calls
			// search("abc").
			if (s.length() > 2)
				search(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void search(String query)
	{
		// Without a listener, lastQuery is not updated, so the same text is sent once a listener
		// is set.
		if (searchListener != null
				&& !query.equals(lastQuery))
		{
			searchListener.onSearch(query);
			lastQuery = query;
		}
	}
	
	private void clearQuery()
	{
		// The watcher is detached while the text is cleared, so the clear produces no watcher
		// callback; lastQuery is kept, so retyping the same query sends nothing.
		searchEdit.removeTextChangedListener(textWatcher);
		searchEdit.getText().clear();
		searchEdit.addTextChangedListener(textWatcher);
	}
	
	/**
	 * Results and index are stored before the view check, so a call made before onCreateView is
	 * replayed there; results must not be null, since its length is read.
	 */
	public void showResults(Activity context, SearchInTextData[] results, int selectedIndex)
	{
		this.results = results;
		this.selectedIndex = selectedIndex;
		if (emptyText == null)
			return;
		if (results.length == 0)
			emptyText.setVisibility(View.VISIBLE);
		else
			emptyText.setVisibility(View.GONE);

		adapter = new SearchTextAdapter(context, results);
		adapter.setSelectedPosition(selectedIndex);
		if (resultsList != null)
			resultsList.setAdapter(adapter);

		// Showing results always hides the loading panel.
		loadingLayout.setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.search_in_text_dialog, null);
		
		loadingLayout = view.findViewById(R.id.llLoading);
		// The loading panel starts hidden until showLoading is called.
		loadingLayout.setVisibility(View.GONE);

		searchEdit = view.findViewById(R.id.etSearchQuery);
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
		    @Override 
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)  { 
		        boolean handled = false; 
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
		            search(searchEdit.getText().toString());
		            if (searchEdit != null) {
		            	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            	imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		            }

		            handled = true; 
		        } 
		        return handled; 
		    } 
		});
		
		clearButton = view.findViewById(R.id.ibClear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearQuery();
			}
		});
		
		resultsList = view.findViewById(R.id.lvResults);
		// The adapter is null here until results have arrived.
		resultsList.setAdapter(adapter);
		resultsList.setOnItemClickListener(itemClickListener);
		emptyText = view.findViewById(R.id.tvNothingFound);
		// Applies results that arrived before the view was built.
		if (results != null)
			showResults(getActivity(), results, selectedIndex);

		return view;
	}
	
	/**
	 * Works before or after view creation: a stored listener is attached in onCreateView, and a
	 * live list is updated at once.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener)
	{
		itemClickListener = listener;
		if (resultsList != null)
			resultsList.setOnItemClickListener(itemClickListener);
	}
	
	public void setSearchListener(SearchListener listener)
	{
		searchListener = listener;
	}

	public void showLoading()
	{
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.VISIBLE);
	}

}
