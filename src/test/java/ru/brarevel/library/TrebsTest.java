/*
 * Checks the screen opened by the trebs toolbar item. The loaded URL carries a partner parameter.
 * The toolbar shows a back button only after a second page is loaded. The share item sends the
 * current URL with the partner parameter, and the back button and close item go back and then
 * finish the activity.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.eyescream.kanon.R;

public class TrebsTest extends AppTest {
    /** The host's part of a page load: the page enters the history and the page's client hears it finish. */
    private static void pageLoads(WebView web) {
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    @Test
    public void theTrebsPageStepsBackIsSharedWithThePartnerAndCloses() {
        startMain();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_trebs, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The activity is built from the intent that the main screen started, so it gets the
        // extras the app sends.
        TrebsActivity trebs = Robolectric.buildActivity(TrebsActivity.class, opened).setup().get();
        WebView web = trebs.findViewById(R.id.web_view);
        Toolbar toolbar = trebs.findViewById(R.id.toolbar);
        assertEquals("https://zapiski.elitsy.ru?partner=examplepartner", shadowOf(web).getLastLoadedUrl());
        pageLoads(web);
        assertNull(toolbar.getNavigationIcon());

        // The user follows a link on the page: the toolbar gets a back button.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://zapiski.elitsy.ru/notes/order/17");
        pageLoads(web);
        assertNotNull(toolbar.getNavigationIcon());
        Menu menu = toolbar.getMenu();
        menu.performIdentifierAction(R.id.action_trebs_share, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://zapiski.elitsy.ru/notes/order/17?partner=examplepartner", share.getStringExtra(Intent.EXTRA_TEXT));

        // Clicks every ImageButton in the toolbar, which here is the back button checked above.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The finish is reported by hand after going back, as pageLoads does after a load; the URL
        // is then the first page's again.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals("https://zapiski.elitsy.ru?partner=examplepartner", web.getUrl());
        assertNull(toolbar.getNavigationIcon());
        menu.performIdentifierAction(R.id.action_close, 0);
        assertTrue(trebs.isFinishing());
    }
}
