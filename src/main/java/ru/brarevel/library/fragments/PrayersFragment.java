/*
 * Hosts the prayer screen: a toolbar with menu items, a child prayer list in flContent and, while
 * searching, a search results fragment added over that list. Both child fragments are built in the
 * constructor, so listeners passed through the setters reach them even before the view exists. The
 * search menu item and the close icon switch between normal and search mode through toggleSearch.
 * Typing or the keyboard search action calls search, which adds the results on the back stack the
 * first time, and leaving search mode pops them. Outside search mode the navigation icon carries a
 * badge counting new libraries.
 */
package ru.brarevel.library.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.TrebsActivity;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.dialogs.AdvancedMenu;
import ru.brarevel.library.dialogs.SettingsDialog;
import ru.brarevel.library.drawables.BadgeDrawable;
import ru.brarevel.library.helpers.BaseFragment;
import ru.brarevel.library.helpers.OnPrayerSelectedListener;
import ru.brarevel.library.helpers.PlaybackListener;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.Utils;
import ru.brarevel.library.helpers.AnalyticsHits;
import ru.eyescream.kanon.R;

public class PrayersFragment extends BaseFragment {

    private Toolbar toolbar;
    private TextView title;
    private MenuItem advancedMenuItem;
    private MenuItem searchMenuItem;
    private EditText searchEditText;

    private OnPrayerSelectedListener dataListener;

    private PrayerItemsFragment prayersFragment;
    private SearchInLibrariesFragment searchResultsFragment;
    /**
     * Set only by toggleSearch; it decides which branch toggleSearch takes, what the search item
     * does and whether updateNavigationBadge runs.
     */
    private boolean searchMode = false;
    /**
     * Download mode read when the view was created; needsRefresh compares the stored mode against
     * it.
     */
    private Integer shownDownloadMode;

    /**
     * Kept so toggleSearch can restore it after search mode replaces the navigation handler.
     */
    private View.OnClickListener navigationClickListener;

    /**
     * The children exist before onCreateView, so the setters below can forward to them at any
     * time.
     */
    public PrayersFragment() {
        prayersFragment = new PrayerItemsFragment();
        searchResultsFragment = new SearchInLibrariesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.prayers, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        Utils.styleToolbar(getResources(), toolbar);

        // Tablets and phones get different toolbar menus.
        int menuResId = LibraryApplication.isTablet() ? R.menu.prayer_menu_tablet : R.menu.prayers_menu_phone;
        toolbar.inflateMenu(menuResId);

        SettingsDialog.setDismissListener(prayersFragment.dismissListener);

        // May still be null here; setNavigationClickListener applies a later listener to the
        // toolbar.
        toolbar.setNavigationOnClickListener(navigationClickListener);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Switches the settings dialog to prayer mode before opening the advanced menu;
                // the menu's action callback does nothing.
                if(item.getItemId()==R.id.menu_advanced) {
                    SettingsDialog.setPrayerMode(true);
                    AdvancedMenu advancedMenu = new AdvancedMenu(getActivity(), toolbar, getChildFragmentManager());
                    advancedMenu.setMenuListener(new AdvancedMenu.MenuListener() {
                        @Override
                        public void onMenuAction(int menuId) {

                        }
                    });
                    advancedMenu.showAlignedRight();
                }
                // One item does two jobs: it opens search when closed and only clears the text
                // when already searching.
                if(item.getItemId()==R.id.menu_search_in_libraries) {
                    if(searchMode) {
                        clearSearchText();
                    } else {
                        toggleSearch();
                    }
                }

                if(item.getItemId()==R.id.menu_trebs) {
                    Intent intent = new Intent(getContext(), TrebsActivity.class);
                    getContext().startActivity(intent);
                }
                // Reports every item as handled, including ones matched by no branch.
                return true;
            }
        });

        title = v.findViewById(R.id.tvToolbarTitle);
        title.setText(R.string.app_name);

        // Kept so toggleSearch can hide the advanced item and swap the search icon.
        advancedMenuItem = toolbar.getMenu().findItem(R.id.menu_advanced);
        searchMenuItem = toolbar.getMenu().findItem(R.id.menu_search_in_libraries);

        RelativeLayout flContent = v.findViewById(R.id.flContent);

        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();

        // Replaces a list restored with the fragment, so only this one, with its listeners, shows.
        fragmentTransaction.replace(R.id.flContent, prayersFragment);
        fragmentTransaction.commit();

        // Puts the badged navigation icon on the freshly built toolbar.
        updateNavigationBadge();

        PrayerStorage prayerStorage = new PrayerStorage(getActivity());
        // Recorded as the mode the rows were drawn with, for needsRefresh.
        shownDownloadMode = prayerStorage.getDownloadMode();

        return v;
    }

    public View getPrayersView() {
        return getView();
    }

    /**
     * True when the download mode, which picks the rows' download icons, changed since the rows
     * were drawn; the mode is then taken as drawn.
     */
    public boolean needsRefresh() {
        if (getActivity() == null) {
            return false;
        }
        Integer downloadMode = new PrayerStorage(getActivity()).getDownloadMode();
        boolean changed = !downloadMode.equals(shownDownloadMode);
        shownDownloadMode = downloadMode;
        return changed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.prayers_menu_phone, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Applied now when the toolbar exists; otherwise onCreateView applies the stored listener.
     */
    public void setNavigationClickListener(View.OnClickListener listener) {
        navigationClickListener = listener;
        if(toolbar!=null) {
            toolbar.setNavigationOnClickListener(navigationClickListener);
        }
    }

    public void setPrayerId(Long trackId) {
        if(prayersFragment!=null) {
            prayersFragment.setTrackId(trackId);
        }
    }

    public void setItemPlayListener(PlaybackListener listener) {
        prayersFragment.setItemPlayListener(listener);
    }

    /**
     * The same listener serves both the prayer list and the search results.
     */
    public void setOnPrayerSelectedListener(OnPrayerSelectedListener listener) {
        dataListener = listener;
        prayersFragment.setItemClickListener(dataListener);
        searchResultsFragment.setListener(dataListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Leaving search restores the toolbar look, the navigation handler and the advanced item,
     * hides the keyboard and pops the results. Entering search logs an analytics event, shows the
     * search field with a fresh watcher and opens the keyboard.
     */
    protected void toggleSearch() {
        if (searchMode) {
            toolbar.setBackgroundResource(R.drawable.toolbar_background);
            Utils.styleToolbar(getResources(), toolbar);
            toolbar.setNavigationOnClickListener(navigationClickListener);
            if (advancedMenuItem != null) {
                advancedMenuItem.setVisible(true);
            }
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            title.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            searchMenuItem.setIcon(R.mipmap.ic_02);
            if (searchResultsFragment.isAdded()) {
                // search() put the results on the back stack; popping that entry removes them.
                getChildFragmentManager().popBackStack();
            }
            // Must be cleared before updateNavigationBadge, which returns early while searchMode
            // is true and would leave the close icon in place.
            searchMode = false;
            updateNavigationBadge();
        } else {
            // Each entry into search mode sends one "PRAYERS.SEARCH" event.
            com.google.android.gms.analytics.Tracker t = getTracker();
            AnalyticsHits.EventBuilder event = new AnalyticsHits
                    .EventBuilder();

            event.setName("PRAYERS.SEARCH");

            t.send(event.build());

            toolbar.setBackgroundResource(R.drawable.search_in_actionbar);
            // The navigation button becomes a close button whose tap leaves search mode.
            toolbar.setNavigationIcon(R.mipmap.ic_05);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toggleSearch();
                }
            });
            if (advancedMenuItem != null) {
                advancedMenuItem.setVisible(false);
            }
            TextView title = toolbar.findViewById(R.id.tvToolbarTitle);
            title.setVisibility(View.GONE);
            searchEditText = toolbar.findViewById(R.id.edtSearch);
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.setHint(R.string.menu_search_in_libraries);
            // Detaching first means clearing the field does not fire searchWatcher, and re-adding
            // below keeps exactly one watcher after repeated toggles.
            searchEditText.removeTextChangedListener(searchWatcher);
            searchEditText.getText().clear();
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action runs a search and closes the keyboard;
                    // returning false lets other actions keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search(searchEditText.getText().toString());
                        hideKeyboard(searchEditText);
                        return true;
                    }
                    return false;
                }
            });

            searchEditText.addTextChangedListener(searchWatcher);
            searchEditText.requestFocus();
            // The search item's icon changes while searching, matching its clear-text role.
            searchMenuItem.setIcon(R.mipmap.ic_06);
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            searchMode = true;
        }
    }

    /**
     * Empty queries are ignored, so clearing the field leaves the previous results on screen. The
     * results fragment is placed in flContent only when isAdded() is false.
     */
    private void search(String query) {
        if(query.isEmpty()) {
            return;
        }
        if (!searchResultsFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.flContent, searchResultsFragment);
            // The back-stack entry lets toggleSearch remove the results with popBackStack.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        // Runs on every non-empty query, whether the results fragment was just added or already
        // shown.
        searchResultsFragment.search(query);
        searchResultsFragment.setQueryEditText(searchEditText);
    }

    public void refreshPrayersList() {
        prayersFragment.refreshAdapter();
    }

    public void clearPrayersSelection() {
        prayersFragment.reloadPrayers();
    }

    /**
     * Returns early when getActivity() is null or in search mode, where the navigation icon is the close
     * icon. The count is applied only when a Library matches the package name; otherwise the
     * drawable is shown as loaded.
     */
    public void updateNavigationBadge() {
        if(getActivity()==null || searchMode) return;
        LayerDrawable drawable = (LayerDrawable) androidx.core.content.ContextCompat
                .getDrawable(getActivity(), R.drawable.ic_new_libraries_badge);

        Library library = LibraryRepository.getLibraryForPackageName(getActivity().getPackageName());
        if (library != null) {
            // The count comes from LibraryRepository, chosen by whether the matching library is
            // free.
            Utils.setBadgeCount(getActivity(), drawable, BadgeDrawable.BadgeColor.bcRed,
                    LibraryRepository.getNewLibrariesCount(library.getIsFree()));
        }

        toolbar.setNavigationIcon(drawable);
    }

    /**
     * The watcher is detached while clearing so the empty text triggers no search; results stay
     * visible until the next query.
     */
    private void clearSearchText() {
        searchEditText.removeTextChangedListener(searchWatcher);
        searchEditText.getText().clear();
        searchEditText.addTextChangedListener(searchWatcher);
    }

    /**
     * Runs search on every edit, so results follow each typed character; empty text is ignored by
     * search.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = s.toString();
            // If the text has been changed, refresh the search results
            search(newText);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
}
