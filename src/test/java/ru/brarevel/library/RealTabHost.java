package ru.brarevel.library;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run (the settings dialog's tabs): Robolectric's built-in
 * TabHost replacement has no tab widget outside an activity's window.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * The framework's TabSpec likewise.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
