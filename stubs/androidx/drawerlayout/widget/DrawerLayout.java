// Stand-in for androidx.drawerlayout.widget.DrawerLayout (AndroidX DrawerLayout library). A
// FrameLayout whose first child is the content and whose children with a horizontal layout_gravity
// are drawers: hidden until openDrawer(gravity) opens one over a dimmed content.
// A tap outside the open drawer or Back closes it. There is no swipe gesture, so a drawer opens
// from code only, as it does while locked closed.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /** The user cannot open the drawers; opening them from code still works. */
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private static final int SCRIM_COLOR = 0x99000000;

    private View openDrawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDrawerLockMode(int lockMode) {
    }

    /** Opens the drawer on the given side (Gravity.LEFT/RIGHT/START/END). */
    public void openDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int index = 1; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (side(child) == wanted) {
                openDrawer = child;
                child.setVisibility(VISIBLE);
                child.bringToFront();
                // Keys reach this layout only along the focus path; Back then closes the drawer.
                child.requestFocus();
                invalidate();
                return;
            }
        }
    }

    private int side(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity == LayoutParams.UNSPECIFIED_GRAVITY ? 0
                : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private void close() {
        if (openDrawer != null) {
            openDrawer.setVisibility(GONE);
            openDrawer = null;
            invalidate();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() > 1 && side(child) != 0) {
            child.setVisibility(GONE);
            // Touches on a drawer never reach the content below it.
            child.setClickable(true);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (openDrawer != null && child != openDrawer && child.getVisibility() == VISIBLE) {
            int save = canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(SCRIM_COLOR);
            canvas.restoreToCount(save);
        }
        return result;
    }

    /** A touch outside the open drawer closes it and goes no further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (openDrawer != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (x < openDrawer.getLeft() || x >= openDrawer.getRight() || y < openDrawer.getTop() || y >= openDrawer.getBottom()) {
                close();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && openDrawer != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                close();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
