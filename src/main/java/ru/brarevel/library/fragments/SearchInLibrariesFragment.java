/*
 * Searches a remote service for a query across all libraries and shows the hits grouped by library
 * in a sticky-header list. search() lower-cases and stores the query, cancels any running request
 * and starts a new one. Its LibrariesSearchCallback sorts the libraries by order number and builds
 * one section for each library that has hits. Tapping a section header fetches that library's
 * remaining hits through PrayerSearchCallback. Tapping a hit opens it here through the listener,
 * launches the installed app that owns it, or offers the store. The httpRequest field holds the
 * one live request, and the searching flag stops header loads from overlapping.
 */
package ru.brarevel.library.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.adapters.SearchInLibrariesAdapter;
import ru.brarevel.library.adapters.SearchResult;
import ru.brarevel.library.adapters.SearchResultsAdapter;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.helpers.OnPrayerSelectedListener;
import ru.brarevel.library.helpers.Utils;
import ru.brarevel.library.http.TypedHttpRequest;
import ru.brarevel.library.http.data.SearchData;
import ru.brarevel.library.http.data.SearchDataInLibraryResponseInfo;
import ru.brarevel.library.http.data.SearchDataResponseInfo;
import ru.eyescream.kanon.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchInLibrariesFragment extends BaseFragment {

    private SearchInLibrariesAdapter adapter;
    private StickyListHeadersListView resultsList;
    private EditText queryEditText;
    /**
     * The single live request, used for both the whole search and a section load; each new request
     * cancels the one before it.
     */
    private TypedHttpRequest httpRequest;
    /**
     * Stored lower-cased; null until the first search() call, so that first call is never skipped
     * as a repeat.
     */
    private String query;
    private TextView errorView;
    private ProgressBar progressBar;
    private OnPrayerSelectedListener listener;
    /**
     * True while a section header load runs, so further header taps are ignored until
     * PrayerSearchCallback.onFinish clears it.
     */
    private boolean searching;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_in_libraries, container, false);

        searching = false;
        // The stored query, given before the view existed or left from the last view, is searched
        // once the view is there.
        String storedQuery = query;
        // Emptying the field keeps search(storedQuery) below from returning early as a repeat of
        // the same query.
        query = "";
        errorView = view.findViewById(R.id.tvErrorMessage);
        progressBar = view.findViewById(R.id.pbLoading);

        resultsList = view.findViewById(R.id.lvResults);
        LayoutInflater footerInflater = getActivity().getLayoutInflater();
        footerInflater.inflate(R.layout.search_in_libraries_footer, resultsList, false);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // View type 0 is a library header; any other type is a single hit row.
                if (adapter.getItemViewType(position) == 0) {
                    // Section header: load the remaining results of this library
                    if (!searching) {
                        final SearchInLibrariesAdapter.LibrarySection section = (SearchInLibrariesAdapter.LibrarySection) adapter.getItem(position);
                        if (httpRequest != null) {
                            httpRequest.cancel();
                        }
                        searching = true;
                        // The section is flagged as loading and the adapter is refreshed at once,
                        // so the header can show its state before the reply arrives.
                        section.loading = true;
                        adapter.notifyDataSetChanged();

                        httpRequest = new TypedHttpRequest<>(getActivity(), SearchDataInLibraryResponseInfo.class);
                        // The argument indexes put the query at %1$s and the library id at %2$s,
                        // even though the id comes second in the path.
                        httpRequest.execute(String.format("http://search-service.example/api/v1/methods/search/%2$s.json?platform=android&searchString=%1$s", Uri.encode(query), String.valueOf(section.library.getLibraryId())), new PrayerSearchCallback(query, adapter, section));
                    }
                } else {
                    hideKeyboard(queryEditText);
                    SearchResult result = (SearchResult) adapter.getItem(position);
                    final String packageName = result.prayer.getLibrary().getPackageName();
                    final String libraryName = result.prayer.getLibrary().getTitle();
                    // A hit from the library this app serves is opened in place; a hit from any
                    // other library needs the app that owns it.
                    if (packageName.equals(LibraryApplication.getAppPackage())) {
                        // Если искомый вид молитвослова открыт в текущем, то просто открываем найденное
                        if (listener != null) {
                            listener.onPrayerSelected(result.prayer.getElementId(), query);
                        }
                    } else {
                        // Если искомый вид молитвослова открыт в другом, то нужно открыть его
                        String installedPackage = Utils.resolveInstalledPackage(getActivity(), result.prayer.getLibrary());
                        if (installedPackage != null) {
                            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(installedPackage);
                            i.putExtra("elementId", result.prayer.getElementId());
                            i.putExtra("queryString", query);
                            // The element id and query go along as extras, and CLEAR_TOP brings
                            // the target's existing activity to the front instead of stacking a
                            // new one.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(i);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(String.format(getActivity().getString(R.string.navigation_dialog_get_to_market_text), libraryName));
                            builder.setTitle(R.string.message_default);
                            builder.setNegativeButton(R.string.navigation_dialog_get_to_market_next_time, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setPositiveButton(R.string.navigation_dialog_get_to_market_load, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Utils.openInMarket(getActivity(), packageName);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            // The button colours are set after show() because AlertDialog returns
                            // its buttons only once it has been shown.
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                        }
                    }
                }
            }
        });

        // Stays null only if search() was never called; an empty stored query makes search()
        // return at once, since query is now "".
        if (storedQuery != null) {
            search(storedQuery);
        }

        return view;
    }

    public void setQueryEditText(EditText editText) {
        queryEditText = editText;
    }

    public void setListener(OnPrayerSelectedListener listener) {
        this.listener = listener;
    }

    public void search(String query) {
        // A repeat of the current query in any letter case is ignored, so "Bog" after "bog" sends
        // no request.
        if (query.toLowerCase().equals(this.query)) {
            return;
        }

        this.query = query.toLowerCase();
        // Before the view exists the query is only stored, and onCreateView then runs it.
        if (progressBar == null || !isAdded()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        if (httpRequest != null) {
            httpRequest.cancel();
            // A cancelled section load never finishes, so its guard is released here.
            searching = false;
        }

        // The check runs after the cancel, so clearing the field still stops a running search and
        // leaves the spinner hidden.
        if (query.length() == 0) {
            Log.d("SearchInLibraries", "Search query length is empty");
            progressBar.setVisibility(View.GONE);
            return;
        }

        errorView.setVisibility(View.GONE);

        httpRequest = new TypedHttpRequest<>(getActivity(), SearchDataResponseInfo.class);
        httpRequest.execute(String.format("http://search-service.example/api/v1/methods/search.json?platform=android&searchString=%1$s", Uri.encode(this.query)), new LibrariesSearchCallback(this.query));
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Fetches all hits of one library and puts them in that section's adapter in place of the
     * first page.
     */
    private class PrayerSearchCallback implements TypedHttpRequest.ResponseListener<SearchData.Prayer[]> {

        private String query;

        private SearchInLibrariesAdapter adapter;
        private SearchInLibrariesAdapter.LibrarySection item;

        public PrayerSearchCallback(String query, SearchInLibrariesAdapter adapter, SearchInLibrariesAdapter.LibrarySection item) {
            this.item = item;
            this.adapter = adapter;
            this.query = query;
        }

        @Override
        public void onSuccess(SearchData.Prayer[] result) {
            SearchResultsAdapter searchAdapter = (SearchResultsAdapter) item.adapter;
            List<SearchResult> resultsList = new ArrayList<SearchResult>();
            for (int i = 0; i < result.length; i++) {
                SearchResult newResult = new SearchResult();
                // Gives -1 when the context does not contain the query; for query "bog" and
                // context "Slava Bogu" the lower-cased text gives start 6 and length 3.
                newResult.matchStart = result[i].context.toLowerCase().indexOf(query);
                newResult.matchLength = query.length();
                newResult.prayer = PrayerRepository.getPrayerForId(result[i].elementID);
                newResult.searchPrayer = result[i];
                resultsList.add(newResult);
            }
            searchAdapter.setItems(resultsList);
            // All hits are now shown, so the section no longer counts any further results.
            item.moreCount = 0;
        }

        @Override
        public void onProgress(long progress, long size) {

        }

        @Override
        public void onFinish() {
            searching = false;
            item.loading = false;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errorCode) {

        }
    }

    /**
     * Handles the whole search and replaces the list adapter with freshly built sections.
     */
    private class LibrariesSearchCallback implements TypedHttpRequest.ResponseListener<SearchData[]> {

        private String query;

        public LibrariesSearchCallback(String query) {
            this.query = query;
        }

        @Override
        public void onFinish() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(SearchData[] result) {
            // Adds up the hits of every library, so the nothing-found message appears only when
            // all of them report 0.
            Integer count = 0;
            Arrays.sort(result, new Comparator<SearchData>() {
                @Override
                public int compare(SearchData o1, SearchData o2) {
                    Library l1 = LibraryRepository.getLibraryForId(o1.libraryId);
                    Library l2 = LibraryRepository.getLibraryForId(o2.libraryId);
                    // Sorts by ascending library order number; if l1 is 3 and l2 is 5, it returns
                    // -2 and l1 comes first.
                    return l1.getOrderNumber() - l2.getOrderNumber();
                }
            });
            // The field and the list get the new sections, so header taps work on them and no
            // rows of an earlier search stay.
            adapter = new SearchInLibrariesAdapter(getActivity(), resultsList);
            for (int i = 0; i < result.length; i++) {
                SearchData data = result[i];
                count += result[i].allResultsCount;
                if (data.allResultsCount == 0) {
                    continue;
                }

                // This local list hides the resultsList field inside the loop; the field, the list
                // view, is used again at setAdapter below.
                List<SearchResult> resultsList = new ArrayList<SearchResult>();
                for (int j = 0; j < data.prayers.length; j++) {
                    SearchResult newResult = new SearchResult();
                    newResult.matchStart = data.prayers[j].context.toLowerCase().indexOf(query);
                    newResult.matchLength = query.length();
                    newResult.prayer = PrayerRepository.getPrayerForId(data.prayers[j].elementID);
                    newResult.searchPrayer = data.prayers[j];
                    resultsList.add(newResult);
                }
                Library library = LibraryRepository.getLibraryForId(data.libraryId);
                // The last argument is the count still on the server; with 25 hits and 10
                // returned, the header offers 15 more.
                adapter.addSection(library, new SearchResultsAdapter(getActivity(), resultsList), data.allResultsCount - data.prayers.length);
            }
            // The adapter is attached only after every section is added, so the list never shows a
            // half-built result.
            resultsList.setAdapter(adapter);
            if (count == 0) {
                errorView.setText(getString(R.string.search_in_libraries_nothing_found));
                errorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(long progress, long size) {

        }

        @Override
        public void onError(int errorCode) {
            // An unknown code keeps whatever text the view already had, and the view is still
            // shown below.
            switch (errorCode) {
                case TypedHttpRequest.ERROR_SERVER:
                    errorView.setText(getString(R.string.http_internal_error));
                    break;
                case TypedHttpRequest.ERROR_REQUEST:
                    errorView.setText(getString(R.string.http_request_error));
                    break;
                case TypedHttpRequest.ERROR_OFFLINE:
                    errorView.setText(getString(R.string.http_no_online));
                    break;
            }
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
