/*
 * Clickable view that draws a rounded-rectangle button whose fill, ink color and center content
 * follow one of seven download states. Callers choose a state through the show methods, all of
 * which go through setState. On a state change, setState recolors the text and symbol paints,
 * rebuilds the fill gradient and plays a short scale-up animation. onDraw paints the gradient
 * background and then, by state, a progress bar with percent text, cycling dots, a clock mark, a
 * pause mark or one of three pre-tinted icons. The gradient depends on height, so it is also
 * rebuilt in onSizeChanged.
 */
package com.mivorio.dev540689.app524253.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.mivorio.dev540689.app524253.R;

public final class DownloadCircleButtonView extends View {
    /**
     * Private state codes; outside code selects a state only through the show methods.
     */
    private static final int IDLE = 0;
    private static final int DOWNLOADING = 1;
    private static final int COMPLETED = 2;
    private static final int FAILED = 3;
    private static final int WAITING = 4;
    private static final int PAUSED = 5;
    private static final int DOWNLOADING_UNKNOWN = 6;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int defaultFillColor;
    private final int completedFillColor;
    private final int warningFillColor;
    private final int defaultInkColor;
    private final int completedInkColor;
    private final int warningInkColor;
    /**
     * Every size below is multiplied by this, so a 2f stroke becomes 6 px at density 3.
     */
    private final float density;
    private Drawable downloadIcon;
    private Drawable completedIcon;
    private Drawable retryIcon;
    /**
     * Stays null until the view has a positive height, and onDraw then fills without a shader.
     */
    private LinearGradient fillGradient;

    private int state = IDLE;
    /**
     * Holds 0 to 100; only DOWNLOADING draws it, and COMPLETED stores 100.
     */
    private int progress;

    public DownloadCircleButtonView(Context context) {
        this(context, null);
    }

    public DownloadCircleButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadCircleButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        defaultFillColor = ContextCompat.getColor(context, R.color.surface_blue);
        completedFillColor = ContextCompat.getColor(context, R.color.color_online);
        warningFillColor = ContextCompat.getColor(context, R.color.color_Dua);
        defaultInkColor = ContextCompat.getColor(context, R.color.primary_blue);
        completedInkColor = ContextCompat.getColor(context, R.color.color_list_online);
        warningInkColor = ContextCompat.getColor(context, R.color.color_title_Dua);
        density = getResources().getDisplayMetrics().density;

        fillPaint.setStyle(Paint.Style.FILL);
        // Alpha 75 out of 255 gives the bar track roughly 29% opacity in the default ink color.
        progressTrackPaint.setColor(Color.argb(75, Color.red(defaultInkColor),
                Color.green(defaultInkColor), Color.blue(defaultInkColor)));
        progressTrackPaint.setStrokeWidth(2f * density);
        progressTrackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint.setColor(completedInkColor);
        progressPaint.setStrokeWidth(2f * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setColor(defaultInkColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        symbolPaint.setColor(defaultInkColor);
        symbolPaint.setStrokeWidth(2f * density);
        symbolPaint.setStrokeCap(Paint.Cap.ROUND);

        // Each icon is tinted once here; state changes only pick among them.
        downloadIcon = tintedIcon(R.drawable.ic_download, defaultInkColor);
        completedIcon = tintedIcon(R.drawable.ic_download_done, completedInkColor);
        retryIcon = tintedIcon(R.drawable.ic_refresh, warningInkColor);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * mutate() gives this drawable its own state, so the color filter does not spread to other
     * users of the same resource; it returns null if the resource fails to load, and onDraw skips
     * a null icon.
     */
    private Drawable tintedIcon(int resource, int color) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resource);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    public void showIdle() {
        setState(IDLE, 0);
    }

    public void showDownloading(int value) {
        // Clamps the value, so -5 becomes 0 and 140 becomes 100.
        setState(DOWNLOADING, Math.max(0, Math.min(100, value)));
    }

    public void showCompleted() {
        setState(COMPLETED, 100);
    }

    public void showWaiting() {
        setState(WAITING, 0);
    }

    public void showPaused() {
        setState(PAUSED, 0);
    }

    public void showDownloadingUnknown() {
        setState(DOWNLOADING_UNKNOWN, 0);
    }

    public void showFailed() {
        setState(FAILED, 0);
    }

    private void setState(int nextState, int nextProgress) {
        // Repeated identical calls, such as showDownloading(40) twice, return without animating or
        // redrawing.
        if (state == nextState && progress == nextProgress) {
            return;
        }

        // A progress-only change, such as 40 to 41, skips the recolor and animation but still
        // invalidates.
        boolean changedState = state != nextState;
        state = nextState;
        progress = nextProgress;
        if (changedState) {
            // Uses the same state-to-color rule as the fill in updateFillGradient.
            int ink = defaultInkColor;
            if (nextState == COMPLETED) {
                ink = completedInkColor;
            } else if (nextState == FAILED || nextState == PAUSED) {
                ink = warningInkColor;
            }
            textPaint.setColor(ink);
            symbolPaint.setColor(ink);
            // Must run after state is assigned above, because updateFillGradient reads the new
            // state.
            updateFillGradient();
        }
        // The animation runs only while attached; any running animation is cancelled first so it
        // cannot override the 0.88 starting scale.
        if (changedState && isAttachedToWindow()) {
            animate().cancel();
            setScaleX(0.88f);
            setScaleY(0.88f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The gradient spans the full height, so a resize needs a new one.
        updateFillGradient();
    }

    private void updateFillGradient() {
        // Before layout the height is 0, so the old gradient (or null) is kept until onSizeChanged
        // supplies a height.
        if (getHeight() <= 0) {
            return;
        }
        int color = defaultFillColor;
        if (state == COMPLETED) {
            color = completedFillColor;
        } else if (state == FAILED || state == PAUSED) {
            color = warningFillColor;
        }
        // Vertical gradient from the state color at the top to that color moved 8% toward white at
        // the bottom.
        fillGradient = new LinearGradient(0f, 0f, 0f, getHeight(), color,
                blendWithWhite(color, 0.08f), Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = 8f * density;
        fillPaint.setShader(fillGradient);
        canvas.drawRoundRect(0f, 0f, width, height, radius, radius, fillPaint);
        fillPaint.setShader(null);

        float centerX = width / 2f;
        float centerY = height / 2f;
        if (state == DOWNLOADING) {
            // The bar is inset 7dp on each side and sits 6dp above the bottom. At width 48 px and
            // density 1 it is 34 px long, so 50% ends at x 24.
            float margin = 7f * density;
            float horizontalInsets = margin * 2;
            float available = Math.max(0, width - horizontalInsets);
            float barY = height - 6f * density;
            canvas.drawLine(margin, barY, margin + available, barY, progressTrackPaint);
            // Skips the zero-length line, which a round cap would still draw as a dot.
            if (progress > 0) {
                canvas.drawLine(margin, barY, margin + available * progress / 100f, barY, progressPaint);
            }
            // The text is lifted 2dp to clear the bar.
            drawCenteredText(canvas, progress + "%", centerX, centerY - 2f * density);
        } else if (state == DOWNLOADING_UNKNOWN) {
            // Animated "." / ".." / "..." cycling every 450 ms
            int frame = (int) ((SystemClock.uptimeMillis() / 450L) % 3L) + 1;
            // Picks the frame from uptime, so 1000 ms gives 1000/450 = 2, 2 % 3 = 2, plus 1 = 3,
            // which shows "...". postInvalidateDelayed keeps redrawing every 450 ms only while
            // this state is drawn.
            drawCenteredText(canvas, "...".substring(0, frame), centerX, centerY);
            postInvalidateDelayed(450L);
        } else if (state == WAITING) {
            // Waiting and paused both draw with symbolPaint, so each branch sets the paint style
            // itself. This one draws an 8dp circle with one 5dp upward line and one short line
            // toward the lower right.
            symbolPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, 8f * density, symbolPaint);
            canvas.drawLine(centerX, centerY, centerX, centerY - 5f * density, symbolPaint);
            canvas.drawLine(centerX, centerY, centerX + 4f * density, centerY + 2f * density, symbolPaint);
        } else if (state == PAUSED) {
            symbolPaint.setStyle(Paint.Style.FILL);
            // Two bars 5dp wide and 16dp tall, 4dp apart, with 1dp corner radius.
            canvas.drawRoundRect(centerX - 7f * density, centerY - 8f * density,
                    centerX - 2f * density, centerY + 8f * density, density, density, symbolPaint);
            canvas.drawRoundRect(centerX + 2f * density, centerY - 8f * density,
                    centerX + 7f * density, centerY + 8f * density, density, density, symbolPaint);
        } else {
            // Idle and any other state fall through to the download icon.
            Drawable active = state == COMPLETED ? completedIcon : (state == FAILED ? retryIcon : downloadIcon);
            if (active != null) {
                // Half of a 19dp square: at density 2 the size is 19, so the bounds are 38 px
                // across.
                int size = Math.round(19f * density / 2f);
                active.setBounds(Math.round(centerX) - size, Math.round(centerY) - size,
                        Math.round(centerX) + size, Math.round(centerY) + size);
                active.draw(canvas);
            }
        }
    }

    private void drawCenteredText(Canvas canvas, String value, float x, float y) {
        // Text size is set on each call at 9.2dp, scaled by density.
        textPaint.setTextSize(9.2f * density);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centers the glyphs on y: with ascent -10 and descent 3 the baseline is y + 3.5.
        float baseline = y - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(value, x, baseline, textPaint);
    }

    /**
     * Moves each channel the given fraction toward 255 and always returns an opaque color: red 100
     * at 0.08 becomes round(112.4) = 112.
     */
    private static int blendWithWhite(int color, float amount) {
        return Color.rgb(
                Math.round(Color.red(color) + (255 - Color.red(color)) * amount),
                Math.round(Color.green(color) + (255 - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (255 - Color.blue(color)) * amount));
    }
}
