/*
 * Robolectric tests of the cross-library search opened from the list's toolbar. openSearch must
 * run first, because it stores the field that type and the tests use. Typing adds one character
 * per idle pass, like keystrokes, and then waits for the progress view to hide. Hits are read from
 * the sticky-header list's wrapped ListView. The tests cover grouping per library, loading a
 * library's remaining hits, opening a hit here or in another installed app or store page, marking
 * the match, and empty or hitless queries.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import java.util.List;

import ru.brarevel.library.fragments.DetailsFragment;
import ru.brarevel.library.fragments.SearchInLibrariesFragment;
import ru.eyescream.kanon.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchTest extends AppTest {
    /**
     * Set by openSearch and null until then, so type fails if it is called first.
     */
    private EditText field;

    /** Opens the library search from the list's toolbar. */
    private void openSearch() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_search_in_libraries, 0);
        field = toolbar.findViewById(R.id.edtSearch);
        assertTrue(field.isShown());
    }

    /** Types the text letter by letter, as on a keyboard, and waits until the search's progress is gone. */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Appending rather than setting the text fires one change per letter, and idling after
            // each letter lets the work it posted run before the next one.
            field.append(String.valueOf(c));
            idle();
        }
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.lvResults).getParent();
        // The second child of the results' parent is taken to be the progress view, so this
        // depends on that layout order. Its hiding marks the end of the search.
        Host.waitUntil(() -> screen.getChildAt(1).getVisibility() == View.GONE);
    }

    private ListView results() {
        // The sticky-header view wraps a plain ListView, whose children are the rows actually laid
        // out.
        return ((StickyListHeadersListView) activity.findViewById(R.id.lvResults)).getWrappedList();
    }

    /** The shown hit row of the prayer title. */
    private View hit(String title) {
        ListView list = results();
        // Only laid-out rows are scanned, so a hit outside the visible part gives null just like a
        // missing one. Rows without llItem, such as headers and more rows, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i).findViewById(R.id.llItem);
            if (item != null && title.equals(((TextView) item.findViewById(R.id.tvTitle)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    /** The shown "more" row of a library's hits. */
    private View more() {
        ListView list = results();
        // Returns the first shown more row, which is the one the tests click.
        for (int i = 0; i < list.getChildCount(); i++) {
            View more = list.getChildAt(i).findViewById(R.id.rlItem);
            if (more != null) {
                return more;
            }
        }
        return null;
    }

    @Test
    public void hitsComeGroupedPerLibraryTheRestLoadsAndAHitOpensItsPrayerOrTheStore() throws Exception {
        startMain();
        openSearch();
        type("наш");
        // Five rows are laid out for this query, and the row at index 3 is a more row that is
        // clicked below.
        Host.waitUntil(() -> results().getChildCount() == 5);
        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Канон", "Царю Небесный", "Трисвятое", "Совпадений: 3",
                "Отче наш", "Совпадений: 4", "Показать ещё 1 результат", "Акафисты", "Богородице Дево, радуйся")));
        // Libraries with no hit for the query, here the Psalter, get no group.
        assertFalse(texts.contains("Псалтирь"));

        // The library's remaining hits.
        results().getChildAt(3).findViewById(R.id.rlItem).performClick();
        // After the rest loads, the extra hit shows up and the more row's text is gone.
        Host.waitUntil(() -> hit("Достойно есть") != null);
        assertFalse(Host.visibleTexts(activity).contains("Показать ещё 1 результат"));

        // Another library's hit: its app is not installed, so the store is offered.
        hit("Богородице Дево, радуйся").performClick();
        // Prayer 201 belongs to a library whose app is not installed, so its hit offers the store
        // page instead of opening the prayer.
        idle();
        android.app.AlertDialog store = alert("Внимание");
        assertEquals("Библиотека «Акафисты» не установлена. Открыть её страницу в магазине приложений?",
                shadowOf(store).getMessage().toString());
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=ru.eyescream.akafist", shadowOf(app).getNextStartedActivity().getDataString());

        // Now it is installed, and the hit opens there.
        PackageInfo installed = new PackageInfo();
        // Installing the package and registering a launcher activity for it lets the hit launch
        // that app. The prayer id and the query are passed as extras.
        installed.packageName = "ru.eyescream.akafist";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "ru.eyescream.akafist";
        launcher.activityInfo.name = "ru.eyescream.akafist.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ru.eyescream.akafist"), launcher);
        hit("Богородице Дево, радуйся").performClick();
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals("ru.eyescream.akafist", other.getComponent().getPackageName());
        assertEquals(201L, other.getLongExtra("elementId", 0));
        assertEquals("наш", other.getStringExtra("queryString"));

        // A hit of this library opens its page, which then selects the first hit of the query.
        hit("Отче наш").performClick();
        idle();
        DetailsFragment details = (DetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        android.webkit.WebView web = details.getView().findViewById(R.id.wvPrayerText);
        assertEquals("file:///android_asset/prayers/text/104.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Отче наш", ((TextView) details.getView().findViewById(R.id.tvToolbarTitle)).getText().toString());
        // Once the page load is simulated, the app asks the page for the query's contexts. The
        // simulated answer has one context with index 1 and direction 0, and the app passes
        // exactly those values to selectSearchString.
        TextTest.pageLoads(web, 104);
        assertEquals("javascript:window.Android.onGetContextsResults(\"наш\",getContexts(\"наш\"),\"true\");", shadowOf(web).getLastLoadedUrl());
        TextTest.js(web, "Android", "onGetContextsResults", "наш", "[{\"context\":\"Отче наш, Иже еси\",\"index\":1,\"direction\":0}]", "true");
        assertEquals("javascript:selectSearchString(\"наш\",1,0);", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aHitMarksTheQueryInItsContextWhateverTheCaseAndCountsOnlyRepeats() {
        startMain();
        openSearch();
        type("БОЖЕ");
        Host.waitUntil(() -> hit("Трисвятое") != null);
        // The query is upper case while the text has Боже, so matching ignores case. The span runs
        // from 7 to 11 because Святый plus its space is seven characters and Боже is four.
        TextView context = hit("Трисвятое").findViewById(R.id.tvText);
        assertEquals("Святый Боже, Святый Крепкий, Святый Безсмертный, помилуй нас. Слава…",
                context.getText().toString());
        android.text.Spanned text = (android.text.Spanned) context.getText();
        Object[] marks = text.getSpans(0, text.length(), android.text.style.BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(7, text.getSpanStart(marks[0]));
        assertEquals(11, text.getSpanEnd(marks[0]));
        // With a single marked match in the context, this hit's count line is hidden.
        assertEquals(View.GONE, hit("Трисвятое").findViewById(R.id.tvConformity).getVisibility());
        List<String> texts = Host.visibleTexts(activity);
        // For this query, hits come from two libraries and none from the Akathists.
        assertTrue(texts.toString(), texts.containsAll(List.of("Канон", "Молитва мытаря", "Псалтирь", "Псалом 50")));
        assertFalse(texts.contains("Акафисты"));
    }

    @Test
    public void anEmptiedFieldKeepsTheHitsAndAQueryWithoutHitsSaysSoInsteadOfThem() {
        startMain();
        openSearch();
        type("грешн");
        Host.waitUntil(() -> hit("Молитва мытаря") != null);
        // Clearing the field starts no new search: the previous hits stay and the empty-result
        // text does not appear.
        field.setText("");
        idle();
        assertTrue(hit("Молитва мытаря").isShown());
        assertFalse(Host.visibleTexts(activity).contains("Ничего не найдено"));
        // An empty query given to the results screen itself leaves no spinner behind.
        android.app.Fragment prayers = activity.getFragmentManager().findFragmentByTag("PrayersFragment");
        ((SearchInLibrariesFragment) prayers.getChildFragmentManager().findFragmentById(R.id.flContent)).search("");
        // An empty search run directly on the results fragment, the child of PrayersFragment in
        // flContent, must also hide the spinner and keep the old hits.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
        assertTrue(hit("Молитва мытаря").isShown());
        // Appending to the emptied field gives the query щщщ, which has no hits. The list is
        // emptied and the empty-result text is shown.
        type("щщщ");
        Host.waitUntil(() -> Host.visibleTexts(activity).contains("Ничего не найдено"));
        assertEquals(0, results().getChildCount());

        // Closing the search takes the results away together with their back stack entry.
        TextTest.navigation(activity.findViewById(R.id.toolbar)).performClick();
        // The toolbar's navigation button closes the search. The child back stack is empty again
        // and the prayer list row is shown.
        idle();
        assertEquals(0, prayers.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(row(101).isShown());
    }

    @Test
    public void aPastedQueryIsSearchedAndAPhraseWithAnAmpersandIsSearchedWhole() {
        startMain();
        openSearch();
        // Pasted: one change of the field, which also adds the results screen.
        field.setText("наш");
        // Typing after the paste makes the query наш & хлеб, which is searched as one phrase. That
        // phrase has no hit, even though наш alone does.
        Host.waitUntil(() -> hit("Отче наш") != null);
        type(" & хлеб");
        Host.waitUntil(() -> Host.visibleTexts(activity).contains("Ничего не найдено"));
    }

    @Test
    public void aLibrarysRestLoadsAfterTypingOnWhileAnEarlierRestWasLoading() {
        startMain();
        openSearch();
        // The rest of the first query's library is requested, and then the query changes while
        // that load may still be running.
        type("на");
        Host.waitUntil(() -> more() != null);
        more().performClick();
        type("ш");
        // The new query's more row must appear and load its own rest, showing the extra hit.
        Host.waitUntil(() -> more() != null && Host.visibleTexts(activity).contains("Показать ещё 1 результат"));
        more().performClick();
        Host.waitUntil(() -> hit("Достойно есть") != null);
    }
}
