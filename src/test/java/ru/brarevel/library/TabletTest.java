/*
 * Runs the main screen on a large landscape tablet and checks the two-pane layout. The details
 * pane opens prayer 101 without a tap. A tapped row swaps the pane's title and page but keeps the
 * same details fragment, and the sizes toolbar item hides and then reshows the list. The second
 * test does the same row tap after rotate.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ru.brarevel.library.fragments.DetailsFragment;
import ru.brarevel.library.fragments.PrayersFragment;
import ru.eyescream.kanon.R;

/**
 * These qualifiers set a smallest width of 600dp and a 1024x768dp window, so the wide-screen
 * layout holding both fragments is used.
 */
@Config(qualifiers = "sw600dp-w1024dp-h768dp")
public class TabletTest extends AppTest {
    @Test
    public void bothPanesShowAndTheSizesItemTogglesTheList() {
        startMain();
        PrayersFragment prayers = (PrayersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prayers_fragment);
        DetailsFragment details = (DetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        View pane = details.getView();
        TextView title = pane.findViewById(R.id.tvToolbarTitle);
        WebView web = pane.findViewById(R.id.wvPrayerText);
        // The first page loads with no tap, so the test waits for its title before it checks the
        // URL.
        Host.waitUntil(() -> "Молитва мытаря".equals(title.getText().toString()));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/101.html"));

        row(102).findViewById(R.id.rlItem).performClick();
        idle();
        assertEquals("Царю Небесный", title.getText().toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/102.html"));
        // The same instance is expected: a tap on this layout updates the shown fragment instead
        // of replacing it.
        assertSame(details, activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment));

        Toolbar toolbar = pane.findViewById(R.id.toolbar);
        // Each call toggles the list pane, so the second call brings it back to VISIBLE.
        toolbar.getMenu().performIdentifierAction(R.id.menu_sizes, 0);
        assertEquals(View.GONE, prayers.getView().getVisibility());
        toolbar.getMenu().performIdentifierAction(R.id.menu_sizes, 0);
        assertEquals(View.VISIBLE, prayers.getView().getVisibility());
    }

    @Test
    public void aTurnedTabletShowsOneListWhoseRowsStillOpen() {
        startMain();
        rotate();
        // After rotate, the pane is looked up again from the activity's views rather than reused
        // from before.
        View pane = activity.findViewById(R.id.details_fragment);
        TextView title = pane.findViewById(R.id.tvToolbarTitle);
        Host.waitUntil(() -> "Молитва мытаря".equals(title.getText().toString()));
        row(102).findViewById(R.id.rlItem).performClick();
        idle();
        assertEquals("Царю Небесный", title.getText().toString());
    }
}
