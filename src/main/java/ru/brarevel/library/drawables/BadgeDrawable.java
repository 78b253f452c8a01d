/*
 * Draws a count badge: a background image chosen by how many characters the count has, with the
 * count text centred on it, placed at the top-right corner of the drawable's bounds. setCount
 * formats the number, switches drawing on or off and asks for a redraw. draw then sizes the chosen
 * image from its intrinsic size and centres the text over it. The colour given to the constructor
 * picks one of two sets of three images.
 */
package ru.brarevel.library.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import ru.eyescream.kanon.R;

public class BadgeDrawable extends Drawable {

    public enum BadgeColor {
        bcRed, bcYellow
    }

    private Context context;
    private String text = "";
    private Paint textPaint;
    private float textSize;
    private boolean visible = false;
    /**
     * Reused by every draw call to measure the text, so no Rect is allocated while drawing.
     */
    private Rect textBounds = new Rect();
    /**
     * Index 0 is the image for one character, 1 for two characters, 2 for three ("99+").
     */
    private Drawable badgeDrawables[];

    public BadgeDrawable(Context context, BadgeColor badgeColor) {
        this.context = context;
        // getDimension returns the size already scaled to pixels, so it goes straight to
        // setTextSize.
        textSize = context.getResources().getDimension(R.dimen.badge_text_size);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf"));
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        badgeDrawables = new BitmapDrawable[3];

        // Any colour other than bcYellow, which here means bcRed, takes the second image set.
        if (badgeColor.equals(BadgeColor.bcYellow)) {
            badgeDrawables[0] = context.getResources().getDrawable(R.mipmap.ic_21);
            badgeDrawables[1] = context.getResources().getDrawable(R.mipmap.ic_22);
            badgeDrawables[2] = context.getResources().getDrawable(R.mipmap.ic_23);

        } else {
            badgeDrawables[0] = context.getResources().getDrawable(R.mipmap.ic_24);
            badgeDrawables[1] = context.getResources().getDrawable(R.mipmap.ic_25);
            badgeDrawables[2] = context.getResources().getDrawable(R.mipmap.ic_26);
        }
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero; for example, 9 dp at 480 dpi gives 9 *
     * 3 = 27 px.
     */
    public int dpToPx(float dp){
        int px = (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public void setCount(int count) {
        // Counts above 99 collapse to "99+", so the text is one, two or three characters long; for
        // example, 150 gives "99+" and 7 gives "7".
        text = count > 99 ? "99+" : Integer.toString(count);
        // Zero and negative counts still set text but hide the badge, so draw only ever sees "1"
        // to "99" or "99+".
        visible = count > 0;
        // redraw ourselves
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn before the first positive setCount.
        if (!visible) {
            return;
        }

        // position the badge in the top-right corner
        Rect bounds = getBounds();

        // get the background shape dimensions
        float x1 = bounds.right + dpToPx(9);
        float x2;
        // The image's top edge sits 5 dp above the bounds, and its right edge sits 9, 14 or 15 dp
        // past bounds.right depending on text length, so the badge overhangs the bounds.
        int y1 = bounds.top - dpToPx(5);
        float y2;

        // Each branch anchors the image by its right edge: x2 = x1 minus the intrinsic width, and
        // y2 = y1 plus the intrinsic height.
        if (text.length() == 1) {
            x1 = bounds.right + dpToPx(9);
            x2 = x1 - badgeDrawables[0].getIntrinsicWidth();
            y2 = y1 + badgeDrawables[0].getIntrinsicHeight();
            badgeDrawables[0].setBounds((int) x2, y1, (int) x1, (int) y2);
            badgeDrawables[0].draw(canvas);
        } else if (text.length() == 2){
            x1 = bounds.right + dpToPx(15);
            x2 = x1 - badgeDrawables[1].getIntrinsicWidth();
            y2 = y1 + badgeDrawables[1].getIntrinsicHeight();
            badgeDrawables[1].setBounds((int) x2, y1, (int) x1, (int) y2);
            badgeDrawables[1].draw(canvas);
        } else {
            x1 = bounds.right + dpToPx(14);
            x2 = x1 - badgeDrawables[2].getIntrinsicWidth();
            y2 = y1 + badgeDrawables[2].getIntrinsicHeight();
            badgeDrawables[2].setBounds((int) x2, y1, (int) x1, (int) y2);
            badgeDrawables[2].draw(canvas);
        }

        // draw some text
        float tx = x2 + (x1 - x2) / 2;
        // Baseline starts 1 px above the image's vertical middle.
        float ty = y1 + (y2 - y1) / 2 - 1;
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Shifts the baseline down by the text height divided by 2.5; for example, an image from
        // y1 = 0 to y2 = 40 and text bounds 20 px tall give 19 + 8 = 27.
        ty += (textBounds.bottom - textBounds.top) / 2.5f;
        canvas.drawText(text, tx, ty, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    /**
     * UNKNOWN makes no claim about whether the badge is opaque or translucent.
     */
    @Override
    public int getOpacity() { return PixelFormat.UNKNOWN; }
}
