package ru.brarevel.library;

import androidx.appcompat.widget.Toolbar;

/**
 * An activity whose toolbar its fragments may change.
 */
public interface ToolbarActivity {
    Toolbar getToolbar();

    void hideNavigationIcon();
}
