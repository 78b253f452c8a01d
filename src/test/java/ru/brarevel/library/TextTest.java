/*
 * Drives the phone layout of a prayer page under Robolectric. A row tap puts the details fragment
 * into the content frame. pageLoads then plays the page's side: it fires onPageFinished and calls
 * the app's JavaScript interfaces by reflection, and the app's replies are read back from the
 * WebView's last loaded URL. The tests cover opening and closing a page, the search panel and its
 * hits, the selection menu's copy, share and play, a query passed in the start intent, and the
 * search dialog on tablets. The static helpers can be called with any WebView.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import ru.brarevel.library.fragments.DetailsFragment;
import ru.eyescream.kanon.R;

public class TextTest extends AppTest {
    /**
     * Set by open, or by a test itself; the instance helpers below read them, so they must be set
     * first.
     */
    private DetailsFragment details;
    private WebView web;

    /** Taps the prayer's row in the list. */
    private void open(long id) {
        row(id).findViewById(R.id.rlItem).performClick();
        idle();
        // On this layout the details fragment is found in flContent, the frame that the row tap
        // fills.
        details = (DetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        web = details.getView().findViewById(R.id.wvPrayerText);
    }

    /** The page finishes loading and its JavaScript reports back as prayer.js would. */
    private void pageLoads(long id) throws Exception {
        pageLoads(web, id);
    }

    /**
     * The order is four margin reports, then the font size, then the HTML, so the page text
     * reaches processHTML last.
     */
    static void pageLoads(WebView web, long id) throws Exception {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        for (int i = 0; i < 4; i++) {
            js(web, "Android", "onChangeMargin", "0px");
        }
        js(web, "Android", "onChangeFontSize", "23");
        // The asset is read from the project tree, so this relative path needs the module folder
        // as the working directory. The text is wrapped in a head element before it is handed
        // over.
        byte[] html = Files.readAllBytes(Paths.get("src/main/assets/prayers/text/" + id + ".html"));
        js(web, "Android", "processHTML", "<head>" + new String(html, StandardCharsets.UTF_8) + "</head>");
        // A second of main-looper time lets work that the app posted with a delay run before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Calls a method of a JavaScript interface the app registered on the WebView, as the page does. */
    private void js(String name, String method, String... args) {
        js(web, name, method, args);
    }

    /**
     * Every declared method with that name is invoked with the strings as its arguments, so a
     * matching method must take exactly that many String parameters. A name with no method calls
     * nothing. An exception thrown inside the call comes back as InvocationTargetException and is
     * rethrown as AssertionError.
     */
    static void js(WebView web, String name, String method, String... args) {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // Reflection refuses to call a method that is not accessible, such as one on a
                // non-public bridge class, unless this is set.
                m.setAccessible(true);
                try {
                    m.invoke(bridge, (Object[]) args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Runs whatever the call posted to the main thread, so its effects are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Toolbar toolbar() {
        return details.getView().findViewById(R.id.toolbar);
    }

    /**
     * Takes the first ImageButton child as the toolbar's navigation button and fails the test if
     * there is none.
     */
    static ImageButton navigation(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void aTappedPrayerShowsItsPageAndTitleAndBackReturnsToTheList() throws Exception {
        startMain();
        open(102);
        assertEquals("file:///android_asset/prayers/text/102.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Царю Небесный", ((TextView) details.getView().findViewById(R.id.tvToolbarTitle)).getText().toString());
        // The page stays hidden until pageLoads reports it finished; then it shows and the loading
        // view goes.
        assertEquals(View.INVISIBLE, web.getVisibility());
        pageLoads(102);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, details.getView().findViewById(R.id.llLoading).getVisibility());

        navigation(toolbar()).performClick();
        idle();
        // The navigation button removes the details fragment, and the list row is visible again.
        assertFalse(details.isAdded());
        assertTrue(row(102).isShown());
    }

    /** Opens prayer 101 from the list and its search panel; the panel's query field. */
    private EditText openSearchPanel() throws Exception {
        startMain();
        open(101);
        pageLoads(101);
        toolbar().getMenu().performIdentifierAction(R.id.menu_search_in_prayer, 0);
        return toolbar().findViewById(R.id.edtSearch);
    }

    @Test
    public void theSearchPanelListsThePagesHitsAndAChosenHitIsSelectedOnThePage() throws Exception {
        EditText query = openSearchPanel();
        assertTrue(query.isShown());
        query.setText("господи");
        idle();
        // A typed query is sent to the page as a javascript URL whose last argument is "false".
        // The reply below stands in for getContexts: a JSON list of hits, each with its context,
        // word index and direction.
        assertEquals("javascript:window.Android.onGetContextsResults(\"господи\",getContexts(\"господи\"),\"false\");",
                shadowOf(web).getLastLoadedUrl());
        js("Android", "onGetContextsResults", "господи", "[{\"context\":\"Создавый мя, Господи, и помилуй мя.\",\"index\":7,\"direction\":0},"
                + "{\"context\":\"…числа согреших, Господи, прости мя.\",\"index\":14,\"direction\":0}]", "false");
        ListView hits = details.getView().findViewById(R.id.flSearch).findViewById(R.id.lvResults);
        Host.waitUntil(() -> hits.getChildCount() == 2);
        assertEquals("…числа согреших, Господи, прости мя.", ((TextView) hits.getChildAt(1).findViewById(R.id.tvText)).getText().toString());

        // Choosing the second hit passes its index 14 and direction 0 to selectSearchString. It
        // also stores a reading position for prayer 101 and ends search mode, which removes the
        // result list.
        hits.performItemClick(hits.getChildAt(1), 1, hits.getItemIdAtPosition(1));
        idle();
        assertEquals("javascript:selectSearchString(\"господи\",14,0);", shadowOf(web).getLastLoadedUrl());
        assertEquals(7.443, statuses().getPosition(101L), 0.001);
        assertFalse(details.isSearchMode());
        assertFalse(query.isShown());
        assertNull(details.getView().findViewById(R.id.lvResults));
    }

    /** Starts a floating selection on the page, as a long press on a word does. */
    private android.view.Menu selectionMenu() {
        // The callback adds no items itself. The test finds the app's copy, share and play items
        // by id in the returned menu, and answers each pick by calling the page side by hand.
        ActionMode mode = web.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        return mode.getMenu();
    }

    @Test
    public void theSelectionMenuCopiesSharesAndPlaysFromTheSelectedWord() throws Exception {
        // Written with commit, so the value is saved before startMain runs.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("downloadMode", 3).commit();
        startMain();
        open(101);
        pageLoads(101);
        selectionMenu().performIdentifierAction(R.id.menu_copy, 0);
        // Copying goes through the page: the app loads a URL that hands the selection to the
        // BrareVel interface, and the test makes that call itself.
        assertEquals("javascript:window.BrareVel.copy(window.getSelection().toString());", shadowOf(web).getLastLoadedUrl());
        js("BrareVel", "copy", "милостив буди");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("милостив буди", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        selectionMenu().performIdentifierAction(R.id.menu_share_prayer, 0);
        js("BrareVel", "share", "милостив буди");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the prayer's title, a blank line, then the selected text.
        assertEquals("Молитва мытаря\n\nмилостив буди", share.getStringExtra(Intent.EXTRA_TEXT));

        selectionMenu().performIdentifierAction(R.id.menu_play_from_position, 0);
        // The app asks the page for the selected word's index; the reply 5 starts playback of
        // prayer 101.
        assertEquals("javascript:window.Android.onGetIndexFromSelection(getWordIndexByUserSelection());", shadowOf(web).getLastLoadedUrl());
        js("Android", "onGetIndexFromSelection", "5");
        Host.waitUntil(() -> ru.brarevel.library.audio.AudioController.isPlaying());
        assertEquals(101L, statuses().getCurrentId());
        // The playback runs on from the selected word's start (2658 ms), still within the word.
        double position = ru.brarevel.library.audio.AudioController.getPosition();
        assertTrue(String.valueOf(position), position >= 2.658 && position < 3.189);

        // Played on past the last word's start (8506 ms), the last word is marked.
        selectionMenu().performIdentifierAction(R.id.menu_play_from_position, 0);
        js("Android", "onGetIndexFromSelection", "15");
        // Advances the main looper 700 ms so that playback moves on; the test then waits for the
        // selectWord call that the app loads into the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Host.waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("selectWord(16,false)"));
    }

    @Test
    public void aStoredQueryThatThePageLacksSelectsNothing() throws Exception {
        // The start intent carries a prayer id and a stored query, so the page opens with no row
        // tap and the search runs once the page loads.
        startMain(new Intent(app, MainActivity.class).putExtra("elementId", 101L).putExtra("queryString", "щщщ"));
        idle();
        details = (DetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        web = details.getView().findViewById(R.id.wvPrayerText);
        pageLoads(101);
        // A query that comes from the intent is sent with "true" as the last argument, unlike a
        // typed one.
        String search = "javascript:window.Android.onGetContextsResults(\"щщщ\",getContexts(\"щщщ\"),\"true\");";
        assertEquals(search, shadowOf(web).getLastLoadedUrl());
        js("Android", "onGetContextsResults", "щщщ", "[]", "true");
        // An empty hit list makes the app load nothing more, so the search URL is still the last
        // one.
        assertEquals(search, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aShortQueryIsNotSearchedALateReplyIsDroppedAndNoHitsSaySo() throws Exception {
        EditText query = openSearchPanel();
        String loaded = shadowOf(web).getLastLoadedUrl();
        query.setText("мя");
        idle();
        // A two-letter query loads no URL at all.
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        query.setText("господи");
        query.setText("щщщ");
        idle();
        // Only the last typed query counts. Its empty reply shows the nothing-found view, and the
        // later reply for the earlier query leaves the list empty.
        js("Android", "onGetContextsResults", "щщщ", "[]", "false");
        js("Android", "onGetContextsResults", "господи", "[{\"context\":\"мя, Господи, и\",\"index\":7,\"direction\":0}]", "false");
        View panel = details.getView().findViewById(R.id.flSearch);
        assertTrue(panel.findViewById(R.id.tvNothingFound).isShown());
        assertEquals(0, ((ListView) panel.findViewById(R.id.lvResults)).getCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void onTabletsTheSearchIsADialogThatClosesOnTheChosenHit() throws Exception {
        startMain();
        details = (DetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        web = details.getView().findViewById(R.id.wvPrayerText);
        // The details pane loads prayer 101 by itself here, so the test waits for that URL instead
        // of tapping a row.
        Host.waitUntil(() -> "file:///android_asset/prayers/text/101.html".equals(shadowOf(web).getLastLoadedUrl()));
        pageLoads(101);
        toolbar().getMenu().performIdentifierAction(R.id.menu_search_in_prayer, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etSearchQuery)).setText("помилуй");
        idle();
        assertEquals("javascript:window.Android.onGetContextsResults(\"помилуй\",getContexts(\"помилуй\"),\"false\");",
                shadowOf(web).getLastLoadedUrl());
        js("Android", "onGetContextsResults", "помилуй", "[{\"context\":\"Создавый мя, Господи, и помилуй мя.\",\"index\":9,\"direction\":0}]", "false");
        ListView hits = dialog.findViewById(R.id.lvResults);
        Host.waitUntil(() -> hits.getChildCount() == 1);
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        idle();
        assertEquals("javascript:selectSearchString(\"помилуй\",9,0);", shadowOf(web).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }
}
