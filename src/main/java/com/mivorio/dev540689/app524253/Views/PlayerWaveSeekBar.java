/*
 * Draws a seek bar as a row of rounded vertical bars whose heights follow a fixed sine-cosine
 * pattern, with a marker at the current position and a rounded time bubble above it. The stock
 * track and thumb are made transparent in initialize, so every visible element comes from onDraw,
 * while the inherited seek bar still handles touch and progress. onTouchEvent sets the tracking
 * flag that enlarges the marker while a finger is down, and setPreviewTime supplies the bubble
 * text; both trigger a redraw.
 */
package com.mivorio.dev540689.app524253.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.mivorio.dev540689.app524253.R;

public final class PlayerWaveSeekBar extends AppCompatSeekBar {

    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unplayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final RectF bubble = new RectF();
    private final Path bubblePointer = new Path();
    private String previewTime;
    private boolean tracking;

    public PlayerWaveSeekBar(Context context){ super(context); initialize(); }
    public PlayerWaveSeekBar(Context context, AttributeSet attrs){ super(context, attrs); initialize(); }
    public PlayerWaveSeekBar(Context context, AttributeSet attrs, int defStyleAttr){ super(context, attrs, defStyleAttr); initialize(); }

    /**
     * Called from every constructor after super, so all sizes come from the current display
     * density through dp.
     */
    private void initialize(){
        playedPaint.setColor(ContextCompat.getColor(getContext(), R.color.background));
        unplayedPaint.setColor(ContextCompat.getColor(getContext(), R.color.muted_gray));
        markerPaint.setColor(ContextCompat.getColor(getContext(), R.color.accent_gold));
        glowPaint.setColor(0x55FBB828);
        bubblePaint.setColor(ContextCompat.getColor(getContext(), R.color.background));
        bubbleTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
        bubbleTextPaint.setTextAlign(Paint.Align.CENTER);
        bubbleTextPaint.setTextSize(dp(11));
        bubbleTextPaint.setFakeBoldText(true);
        // A transparent progress drawable and an 18dp transparent thumb hide the stock visuals but
        // keep a thumb size for touch handling.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(Color.TRANSPARENT);
        thumb.setSize(Math.round(dp(18)), Math.round(dp(18)));
        setThumb(thumb);
        setSplitTrack(false);
        // Horizontal padding is raised to at least 36dp but never lowered; onDraw maps progress
        // into the space between these paddings.
        setPadding(
                Math.max(getPaddingLeft(), Math.round(dp(36))),
                getPaddingTop(),
                Math.max(getPaddingRight(), Math.round(dp(36))),
                getPaddingBottom());
    }

    /**
     * A null or empty value makes the bubble show 00:00.
     */
    public void setPreviewTime(String previewTime){
        this.previewTime = previewTime;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // tracking stays true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and onDraw grows
        // the marker from 43dp to 45dp while it is set.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) tracking = true;
        boolean handled = super.onTouchEvent(event);
        if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        // A click is reported only for an UP that the seek bar handled; invalidate then redraws
        // the marker on every event.
        if (handled && event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        invalidate();
        return handled;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas){
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        if(right <= left) return;
        // Progress is clamped to 0..1 and is 0 when max is 0. For example progress 30 of 100 with
        // left 100px and right 700px puts thumbX at 280px, or at 520px in right-to-left layout.
        float progress = getMax() == 0 ? 0 : Math.max(0, Math.min(1, getProgress() / (float) getMax()));
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float thumbX = rtl
                ? right - progress * (right - left)
                : left + progress * (right - left);

        float centerY = dp(49);
        float maxHeight = dp(38);
        float barWidth = dp(3);
        float drawWidth = right - left;
        // Bar slots are 6dp wide, and there is always at least one. For example, 300dp of track
        // gives 50 bars with slotWidth = 6dp, and the centers fall at 3dp, 9dp, and so on.
        int barCount = Math.max(1, (int) (drawWidth / dp(6)));
        // Dividing the exact width by the count stretches the slots to fill the track, so 303dp
        // gives 50 bars in 6.06dp slots.
        float slotWidth = drawWidth / barCount;
        for(int index = 0 ; index < barCount ; index++){
            float x = left + slotWidth * (index + 0.5f);
            // The wave factor depends only on the bar index and lies between 0.14 and 1, so
            // heights run from about 11.3dp (index 0, where the sine is 0) up to maxHeight of
            // 38dp.
            float wave = (float) (0.14 + 0.86 * Math.abs(Math.sin(index * 0.57) * Math.cos(index * 0.13)));
            float height = dp(7) + (maxHeight - dp(7)) * wave;
            bar.set(x - barWidth / 2, centerY - height / 2, x + barWidth / 2, centerY + height / 2);
            // A bar counts as played when its center is on the start side of the thumb, which is
            // the right side in right-to-left layout.
            boolean played = rtl ? x >= thumbX : x <= thumbX;
            canvas.drawRoundRect(bar, barWidth / 2, barWidth / 2, played ? playedPaint : unplayedPaint);
        }

        // The glow rectangle is 6dp wide; insetting it by 1.5dp and 1dp leaves a 3dp-wide core
        // drawn on top.
        float markerHeight = dp(tracking ? 45 : 43);
        bar.set(thumbX - dp(3), centerY - markerHeight / 2, thumbX + dp(3), centerY + markerHeight / 2);
        canvas.drawRoundRect(bar, dp(3), dp(3), glowPaint);
        bar.inset(dp(1.5f), dp(1));
        canvas.drawRoundRect(bar, dp(1.5f), dp(1.5f), markerPaint);

        String text = previewTime == null || previewTime.isEmpty() ? "00:00" : previewTime;
        float textWidth = bubbleTextPaint.measureText(text);
        // The bubble is at least 54dp wide, or the text width plus 22dp, and its center is clamped
        // to stay 1dp inside the view edges.
        float bubbleHalf = Math.max(dp(27), textWidth / 2f + dp(11));
        float bubbleX = Math.max(bubbleHalf + dp(1), Math.min(getWidth() - bubbleHalf - dp(1), thumbX));
        bubble.set(bubbleX - bubbleHalf, dp(5), bubbleX + bubbleHalf, dp(28));
        canvas.drawRoundRect(bubble, dp(11), dp(11), bubblePaint);
        // The pointer base stays 8dp inside the bubble ends, clear of the 11dp corners, while its
        // tip follows thumbX exactly, 8dp below the bubble; the base starts 1dp inside the bubble
        // so the two shapes overlap.
        float pointerX = Math.max(bubble.left + dp(8), Math.min(bubble.right - dp(8), thumbX));
        bubblePointer.reset();
        bubblePointer.moveTo(pointerX - dp(5), bubble.bottom - dp(1));
        bubblePointer.lineTo(pointerX + dp(5), bubble.bottom - dp(1));
        bubblePointer.lineTo(thumbX, bubble.bottom + dp(8));
        bubblePointer.close();
        canvas.drawPath(bubblePointer, bubblePaint);
        Paint.FontMetrics metrics = bubbleTextPaint.getFontMetrics();
        // Offsetting by half of ascent plus descent centers the glyphs vertically in the bubble.
        canvas.drawText(text, bubbleX, bubble.centerY() - (metrics.ascent + metrics.descent) / 2, bubbleTextPaint);
    }

    /**
     * Converts dp to pixels by display density, so at a density of 2 dp(6) is 12px.
     */
    private float dp(float value){
        return value * getResources().getDisplayMetrics().density;
    }
}
