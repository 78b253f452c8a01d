package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.eyescream.kanon.R;

public class TrebsTest extends AppTest {
    @Test
    public void theTrebsPageIsSharedWithThePartnerAndCloses() {
        TrebsActivity trebs = Robolectric.buildActivity(TrebsActivity.class).setup().get();
        WebView web = trebs.findViewById(R.id.web_view);
        assertEquals("https://zapiski.elitsy.ru?partner=examplepartner", shadowOf(web).getLastLoadedUrl());
        // The user follows a link on the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://zapiski.elitsy.ru/notes/");
        Menu menu = ((Toolbar) trebs.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_trebs_share, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://zapiski.elitsy.ru/notes?partner=examplepartner", share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.action_close, 0);
        assertTrue(trebs.isFinishing());
    }
}
