package ru.brarevel.library.helpers;

/**
 * Hears that a prayer was chosen, with the search term that led to it or null.
 */
public interface OnPrayerSelectedListener {
    void onPrayerSelected(Long elementId, String term);
}
