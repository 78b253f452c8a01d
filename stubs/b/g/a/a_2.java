// Stand-in for androidx.cursoradapter.widget.CursorAdapter under its shrunk name (written
// b.g.a.a_2; AndroidX CursorAdapter library). The framework's android.widget.CursorAdapter.
package b.g.a;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class a_2 extends CursorAdapter {

    /** flags: CursorAdapter.FLAG_* */
    public a_2(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    public a_2(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    /** Replaces the cursor and closes the old one. */
    public void a(Cursor cursor) {
        changeCursor(cursor);
    }

    /** Replaces the cursor and returns the old one without closing it. */
    public Cursor c(Cursor cursor) {
        return swapCursor(cursor);
    }

    /** The current cursor. */
    public Cursor a() {
        return getCursor();
    }
}
