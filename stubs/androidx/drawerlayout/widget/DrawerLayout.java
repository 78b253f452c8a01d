// Stand-in for androidx.drawerlayout.widget.DrawerLayout (AndroidX DrawerLayout library), called by
// its shrunk names. A FrameLayout whose first child is the content and whose children with a
// horizontal layout_gravity are drawers: hidden until opened, they slide in over a dimmed content.
// A tap outside the open drawer or Back closes it; while unlocked, a swipe from the drawer's edge
// opens it.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /** The user cannot open the drawers; opening them from code still works. */
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private static final int LOCK_MODE_UNLOCKED = 0;
    private static final int SCRIM_COLOR = 0x99000000;
    private static final int EDGE_DP = 20;
    private static final long SLIDE_MS = 200;

    private int lockMode = LOCK_MODE_UNLOCKED;
    private View content;
    private View openDrawer;
    private final int touchSlop;
    private final int edgeSize;

    // touch state
    private float downX;
    private float downY;
    private View edgeDrawer;
    private boolean closeOnUp;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        setWillNotDraw(false);
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    /** Opens the drawer on the given side (Gravity.LEFT/RIGHT/START/END). */
    public void d(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) {
            open(drawer, true);
        }
    }

    // ---- drawers ----

    private int absoluteGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        if (child == content) {
            return false;
        }
        int horizontal = absoluteGravity(child);
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (isDrawer(child) && absoluteGravity(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    /** How far the drawer moves off screen when closed: left drawers go left, right ones right. */
    private float closedOffset(View drawer) {
        int width = drawer.getWidth() > 0 ? drawer.getWidth() : getWidth();
        return absoluteGravity(drawer) == Gravity.LEFT ? -width : width;
    }

    private void open(final View drawer, boolean animate) {
        if (openDrawer != null && openDrawer != drawer) {
            close(false);
        }
        openDrawer = drawer;
        drawer.animate().cancel();
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        // Keys reach this layout only along the focus path; Back then closes the drawer.
        drawer.requestFocus();
        if (animate && drawer.getWidth() > 0) {
            if (drawer.getTranslationX() == 0f) {
                drawer.setTranslationX(closedOffset(drawer));
            }
            drawer.animate().translationX(0f).setDuration(SLIDE_MS).start();
        } else {
            drawer.setTranslationX(0f);
        }
        invalidate();
    }

    private void close(boolean animate) {
        final View drawer = openDrawer;
        if (drawer == null) {
            return;
        }
        openDrawer = null;
        drawer.animate().cancel();
        if (animate && drawer.getWidth() > 0) {
            drawer.animate().translationX(closedOffset(drawer)).setDuration(SLIDE_MS)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (openDrawer != drawer) {
                                drawer.setVisibility(GONE);
                                drawer.setTranslationX(0f);
                            }
                        }
                    }).start();
        } else {
            drawer.setVisibility(GONE);
            drawer.setTranslationX(0f);
        }
        invalidate();
    }

    /** A closed drawer is gone; it is clickable so touches on it never reach the content below. */
    private void hideDrawer(View drawer) {
        drawer.setVisibility(GONE);
        drawer.setClickable(true);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == content) {
            content = null;
        }
        if (child == openDrawer) {
            openDrawer = null;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null) {
            content = child;
            return;
        }
        if (child != openDrawer && isDrawer(child)) {
            hideDrawer(child);
        }
    }

    // ---- scrim over the content while a drawer is open ----

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (openDrawer != null && child != openDrawer && !isDrawer(child)) {
            int save = canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(SCRIM_COLOR);
            canvas.restoreToCount(save);
        }
        return result;
    }

    // ---- touches ----

    private boolean insideOpenDrawer(float x, float y) {
        View drawer = openDrawer;
        float left = drawer.getLeft() + drawer.getTranslationX();
        float top = drawer.getTop() + drawer.getTranslationY();
        return x >= left && x < left + drawer.getWidth() && y >= top && y < top + drawer.getHeight();
    }

    private View drawerAtEdge(float x) {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (!isDrawer(child)) {
                continue;
            }
            if (absoluteGravity(child) == Gravity.LEFT ? x <= edgeSize : x >= getWidth() - edgeSize) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                closeOnUp = openDrawer != null && !insideOpenDrawer(x, y);
                edgeDrawer = openDrawer == null && lockMode == LOCK_MODE_UNLOCKED ? drawerAtEdge(x) : null;
                // A touch outside the open drawer belongs to this layout: it closes the drawer.
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                if (edgeDrawer != null && isSwipeInto(edgeDrawer, x - downX, y - downY)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isSwipeInto(View drawer, float dx, float dy) {
        float inward = absoluteGravity(drawer) == Gravity.LEFT ? dx : -dx;
        return inward > touchSlop && Math.abs(dy) < inward;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                downX = event.getX();
                downY = event.getY();
                closeOnUp = openDrawer != null && !insideOpenDrawer(downX, downY);
                edgeDrawer = openDrawer == null && lockMode == LOCK_MODE_UNLOCKED ? drawerAtEdge(downX) : null;
                return closeOnUp || edgeDrawer != null;
            case MotionEvent.ACTION_MOVE:
                if (edgeDrawer != null && isSwipeInto(edgeDrawer, event.getX() - downX, event.getY() - downY)) {
                    View drawer = edgeDrawer;
                    edgeDrawer = null;
                    if (lockMode == LOCK_MODE_UNLOCKED) {
                        open(drawer, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (closeOnUp && openDrawer != null && !insideOpenDrawer(event.getX(), event.getY())) {
                    close(true);
                }
                closeOnUp = false;
                edgeDrawer = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                closeOnUp = false;
                edgeDrawer = null;
                return true;
            default:
                return true;
        }
    }

    // ---- Back closes the open drawer ----

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && openDrawer != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                close(true);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
