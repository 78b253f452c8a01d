package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.brarevel.library.database.LibraryRepository;

public class StartTest extends AppTest {
    @Test
    public void firstStartLoadsTheCatalogueAndShowsTheGroupedList() {
        startMain();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
        assertEquals(3, LibraryRepository.getAllLibraries().size());
        java.util.List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Начальные молитвы", "Молитва мытаря", "Утренние молитвы", "Символ веры")));
    }
}
