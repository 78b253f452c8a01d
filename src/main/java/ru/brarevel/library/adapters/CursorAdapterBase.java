package ru.brarevel.library.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.List;

import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.helpers.MolitvoslovActivity;
import ru.brarevel.library.helpers.PlaybackListener;

/**
 * The prayer list's cursor adapter. PrayerListAdapter loads the rows into it and binds them.
 */
public class CursorAdapterBase extends CursorAdapter {
    private final PrayerListAdapter rows;

    public CursorAdapterBase(MolitvoslovActivity activity) {
        super(activity, null, 0);
        rows = new PrayerListAdapter(activity, this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return rows.newView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        rows.bindView(view, context, cursor);
    }

    public Cursor getDataCursor() {
        return getCursor();
    }

    /**
     * Stops the rows from following status changes.
     */
    public void pause() {
        rows.unregisterListeners();
    }

    /**
     * Binds the rows again, which makes them follow status changes again.
     */
    public void resume() {
        rows.refresh();
    }

    public void reload() {
        getCursor().requery();
        notifyDataSetChanged();
    }

    public void setCurrentId(Long elementId) {
        rows.setSelectedElement(elementId);
    }

    /**
     * A footer stands after the last row, so the row positions stay as they are.
     */
    public void setHasFooter(boolean hasFooter) {
    }

    public void setSelectionMode(boolean selection) {
        rows.setSelectionMode(selection);
    }

    public void selectAll() {
        rows.checkAll();
    }

    public void deselectAll() {
        rows.uncheckAll();
    }

    public List<Prayer> getSelectedPrayers() {
        return rows.getCheckedPrayers();
    }

    public void setSelectedPosition(int position) {
        rows.setSelectedPosition(position);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        rows.setListener(listener);
    }
}
