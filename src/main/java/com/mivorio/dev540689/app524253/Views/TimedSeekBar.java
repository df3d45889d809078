/*
 * Draws a stock seek bar with a rounded label bubble and pointer above its thumb. The label is the
 * value from setBubbleTextOverride when one is set, otherwise a time built from progress, and
 * thumbCenterX finds the x the pointer aims at.
 */
package com.mivorio.dev540689.app524253.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.mivorio.dev540689.app524253.R;

import java.util.Locale;

public final class TimedSeekBar extends AppCompatSeekBar {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubbleBounds = new RectF();
    private final Path pointer = new Path();
    private String bubbleTextOverride;

    public TimedSeekBar(Context context) { super(context); initialize(); }
    public TimedSeekBar(Context context, AttributeSet attrs) { super(context, attrs); initialize(); }
    public TimedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); initialize(); }

    private void initialize() {
        bubblePaint.setColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(10));
        textPaint.setFakeBoldText(true);
        // Top padding of at least 28dp reserves the band above the track where onDraw places the
        // bubble; the sides get at least 32dp.
        setPadding(Math.max(getPaddingLeft(), Math.round(dp(32))),
                Math.max(getPaddingTop(), Math.round(dp(28))),
                Math.max(getPaddingRight(), Math.round(dp(32))),
                getPaddingBottom());
    }

    public void setBubbleTextOverride(String value) {
        bubbleTextOverride = value;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0) return;
        // Without an override, progress plus one is split into two fields: progress 0 gives
        // 00:01:00 and progress 59 gives 01:00:00. Setting the override back to null returns to
        // this text.
        String text = bubbleTextOverride != null ? bubbleTextOverride :
                String.format(Locale.ROOT, "%02d:%02d:00", (getProgress() + 1) / 60, (getProgress() + 1) % 60);
        float x = thumbCenterX();
        // The bubble is the text width plus 8dp on each side, and its center is clamped so the
        // bubble stays within the view.
        float half = (textPaint.measureText(text) + dp(16)) / 2f;
        float bubbleCenterX = Math.max(half, Math.min(getWidth() - half, x));
        // With 28dp top padding the bubble spans 1dp to 20dp and the pointer tip reaches 26dp;
        // smaller padding pins the top at 1dp.
        float top = Math.max(dp(1), getPaddingTop() - dp(27));
        bubbleBounds.set(bubbleCenterX - half, top, bubbleCenterX + half, top + dp(19));
        canvas.drawRoundRect(bubbleBounds, dp(10), dp(10), bubblePaint);
        // The tip stays 5dp inside the view and the base 5dp inside the bubble, so near an edge
        // the pointer leans toward the thumb.
        float pointerX = Math.max(dp(5), Math.min(getWidth() - dp(5), x));
        float pointerBaseX = Math.max(bubbleBounds.left + dp(5), Math.min(bubbleBounds.right - dp(5), pointerX));
        pointer.reset();
        pointer.moveTo(pointerBaseX - dp(5), bubbleBounds.bottom - dp(1));
        pointer.lineTo(pointerBaseX + dp(5), bubbleBounds.bottom - dp(1));
        pointer.lineTo(pointerX, bubbleBounds.bottom + dp(6));
        pointer.close();
        canvas.drawPath(pointer, bubblePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(text, bubbleCenterX, bubbleBounds.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    /**
     * Thumb bounds are relative to the track origin, which the seek bar places at paddingLeft
     * minus thumbOffset. Until layout gives the thumb a width, the position is computed from
     * progress instead, mirrored in right-to-left layout and 0 when max is 0.
     */
    private float thumbCenterX() {
        if (getThumb() != null) {
            Rect bounds = getThumb().getBounds();
            if (bounds.width() > 0) return getPaddingLeft() - getThumbOffset() + bounds.centerX();
        }
        float progress = getMax() == 0 ? 0 : getProgress() / (float) getMax();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) progress = 1 - progress;
        return getPaddingLeft() + progress * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
