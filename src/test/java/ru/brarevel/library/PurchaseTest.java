/*
 * Robolectric tests of in-app purchases through the test store. Prices and paid or owned products
 * are set on TestStore before or during a test, and taps on buy buttons go through the app's
 * billing flow. Ownership is then read straight from the prayer, section and library repositories.
 * The four constants are the store product ids for two prayers, their section and the whole
 * library.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.solovyev.android.checkout.TestStore;

import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.database.SectionRepository;
import ru.eyescream.kanon.R;

public class PurchaseTest extends AppTest {
    private static final String PRAYER105 = "ru.eyescream.kanon.prayer105";
    private static final String PRAYER106 = "ru.eyescream.kanon.prayer106";
    private static final String SECTION = "ru.eyescream.kanon.section12";
    private static final String LIBRARY = "ru.eyescream.kanon.all";

    private boolean owns(long elementId) {
        // Reads ownership from the stored prayer record, so it reflects what the purchase flow
        // saved rather than what the screen shows.
        return PrayerRepository.getPrayerForId(elementId).getIsOwner();
    }

    /** Taps the button, waits for the store's answer and closes the download prompt it may bring. */
    private boolean buy(View button) {
        button.performClick();
        idle();
        AlertDialog prompt = alert("Внимание");
        if (prompt != null) {
            prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        // True only when the prompt appeared, which the tests treat as the sign that the store
        // accepted the purchase. Pressing the negative button declines the download.
        return prompt != null;
    }

    @Test
    public void aPrayerIsBoughtOnItsPageAtTheStorePriceAndThenDownloaded() {
        // The third argument is the price times 1,000,000, here 45 × 1,000,000. The list shows it
        // as 45 RUB, built from that amount and the currency code, and the page button shows 45 р.
        TestStore.price(PRAYER105, "45,00 ₽", 45_000_000, "RUB");
        startMain();
        Host.waitUntil(() -> "45 RUB".equals(((TextView) row(105).findViewById(R.id.tvStatusDesc)).getText().toString()));
        row(105).findViewById(R.id.rlItem).performClick();
        idle();
        View details = activity.getFragmentManager().findFragmentByTag("DetailsFragment").getView();
        Button pay = details.findViewById(R.id.llActions).findViewById(R.id.btnDownload);
        assertEquals("Купить аудио за 45 р.", pay.getText().toString());

        // Without TestStore.pay the purchase does not complete: no prompt appears and nothing is
        // owned. After paying, the same button succeeds and owns only 105.
        assertFalse(buy(pay));
        assertFalse(owns(105));
        TestStore.pay(PRAYER105);
        assertTrue(buy(pay));
        assertTrue(owns(105));
        assertFalse(owns(106));
        // The download button is looked up again after the purchase. Tapping it now asks where to
        // save the audio instead of buying.
        details.findViewById(R.id.llActions).findViewById(R.id.btnDownload).performClick();
        idle();
        assertTrue(Host.visibleTexts(activity).contains("Куда загрузить аудио?"));
    }

    @Test
    public void aSectionUnlocksItsPrayersAndTheLibraryAllOfItsOwn() {
        startMain();
        // This row button buys the section product, which unlocks both 105 and 106 and hides the
        // button. The library stays unowned.
        View section = row(105).findViewById(R.id.btnDownload);
        assertFalse(buy(section));
        TestStore.pay(SECTION);
        assertTrue(buy(section));
        assertTrue(owns(105) && owns(106));
        assertTrue(SectionRepository.getSectionForId(12L).getIsOwner());
        assertEquals(View.GONE, row(105).findViewById(R.id.btnDownload).getVisibility());
        assertFalse(LibraryRepository.getLibraryForId(1L).getIsOwner());

        TestStore.pay(LIBRARY);
        // The last row of the prayer list holds the buy-all button. Buying the library owns its
        // prayers, such as 101 and 104, but not prayer 201.
        assertTrue(buy(prayerList().getChildAt(prayerList().getChildCount() - 1).findViewById(R.id.btnDownload)));
        assertTrue(LibraryRepository.getLibraryForId(1L).getIsOwner());
        assertTrue(owns(101) && owns(104));
        assertFalse(owns(201));
        assertFalse(Host.visibleTexts(activity).contains("Купить все молитвы за 149 р."));
    }

    @Test
    public void aPrayerOwnsTheSectionOnlyWithItsLastPaidPrayer() {
        TestStore.pay(PRAYER105);
        TestStore.pay(PRAYER106);
        startMain();
        // Both prayers are paid in the store, yet buying 105 alone leaves section 12 unowned. The
        // section counts as owned only after 106 is bought too.
        assertTrue(buy(row(105).findViewById(R.id.rlHitBox)));
        assertTrue(owns(105));
        assertFalse(owns(106));
        assertFalse(SectionRepository.getSectionForId(12L).getIsOwner());
        assertTrue(buy(row(106).findViewById(R.id.rlHitBox)));
        assertTrue(SectionRepository.getSectionForId(12L).getIsOwner());
    }

    @Test
    public void restoringOwnsWhatTheStoreListsAsPurchasedAndNotWhatWasRefunded() {
        TestStore.owned(LIBRARY, false);
        TestStore.owned(SECTION, true);
        TestStore.owned(PRAYER106, false);
        // Ownership is restored from the store at start-up, before any tap. The section marked
        // true makes 105 owned, while 106 and the library, both marked false, stay unowned.
        startMain();
        assertTrue(owns(105));
        assertFalse(owns(106));
        assertFalse(LibraryRepository.getLibraryForId(1L).getIsOwner());

        TestStore.owned(LIBRARY, true);
        // The drawer's restore row queries the store again and picks up the library, which is now
        // marked true. This in turn makes 106 and 101 owned.
        MenuTest.tapDrawer(activity, "Восстановить покупки");
        assertTrue(LibraryRepository.getLibraryForId(1L).getIsOwner());
        assertTrue(owns(106) && owns(101));
        assertEquals(13, statuses().getStatusInfo(106L).getStatus());
    }

    @Test
    public void storePricesReplaceTheCataloguePricesOfPrayersSectionAndLibrary() {
        // Amounts are price × 1,000,000: 45_500_000 shows as 45.50 RUB, 120_000_000 as 120 р. and
        // 200_050_000 as 200.05 р. The euro price of 106 is shown as the store's own string.
        TestStore.price(PRAYER105, "45,50 ₽", 45_500_000, "RUB");
        TestStore.price(PRAYER106, "€0.99", 990_000, "EUR");
        TestStore.price(SECTION, "120,00 ₽", 120_000_000, "RUB");
        TestStore.price(LIBRARY, "200,05 ₽", 200_050_000, "RUB");
        startMain();
        // Store prices arrive asynchronously, so the test waits for one of them before reading all
        // texts. The text list is passed as the failure message.
        Host.waitUntil(() -> Host.visibleTexts(activity).contains("€0.99"));
        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "45.50 RUB", "120 р.", "Купить все молитвы за 200.05 р.")));
    }
}
