/*
 * Boots the app and reports what the main screen shows, without any assertions. It does the same
 * host setup as AppTest (server, media player, bound playback service) before building
 * MainActivity. It then waits until the prayer list has rows, prints every visible text and saves
 * a PNG of the window. It fails only on a 15-second timeout or an exception.
 */
package ru.brarevel.library;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ru.eyescream.kanon.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The app's start under Robolectric, its host here: boots LibraryApplication and MainActivity,
 * prints the texts on the screen and writes target/screenshot-main.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Host setup comes before the activity is built, in the same order as AppTest.startHost.
        Host.startServer();
        Host.installMediaPlayer();
        Host.bindPlaybackService(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows can appear only after background work finishes, so the looper is idled until at
        // least one child is laid out.
        Host.waitUntil(() -> {
            ListView list = findList(activity);
            return list != null && list.getChildCount() > 0;
        });
        for (String text : Host.visibleTexts(activity)) {
            System.out.println(text);
        }
        File shot = new File("target/screenshot-main.png");
        Host.screenshot(activity, shot);
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    private static ListView findList(MainActivity activity) {
        StickyListHeadersListView sticky = activity.findViewById(R.id.lvPrayers);
        // The sticky-header view wraps a plain ListView, and that list's children are the laid-out
        // rows.
        return sticky == null ? null : sticky.getWrappedList();
    }
}
