/*
 * Animates a backdrop and a sheet together over 300 ms: show fades the backdrop in from
 * transparent while sliding the sheet up from one sheet-height below its place, and hide runs the
 * reverse and then resets both views for the next show.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.view.View;
import android.view.ViewGroup;

/** Reveals and hides a bottom sheet over a dimmed backdrop. */
public final class BottomSheetOverlay {

    private static final long DURATION_MS = 300L;

    private BottomSheetOverlay() {
    }

    /** Fades the backdrop in and slides the sheet up from its own height. */
    public static void show(View backdrop, View sheet) {
        if (backdrop == null || sheet == null) {
            return;
        }

        // Cancelling running animations first lets show interrupt a hide in progress; a cancelled
        // hide does not run its end action, so the backdrop is not hidden afterwards.
        backdrop.animate().cancel();
        sheet.animate().cancel();
        backdrop.setVisibility(View.VISIBLE);
        backdrop.setAlpha(0f);
        sheet.setTranslationY(travelDistance(sheet));
        backdrop.animate().alpha(1f).setDuration(DURATION_MS).start();
        sheet.animate()
                .translationY(0f)
                .setDuration(DURATION_MS)
                .start();
    }

    public static void hide(View backdrop, View sheet) {
        // Does nothing while the backdrop is not visible, so repeated hide calls are ignored.
        if (backdrop == null || sheet == null || backdrop.getVisibility() != View.VISIBLE) {
            return;
        }

        backdrop.animate().cancel();
        sheet.animate().cancel();
        backdrop.animate().alpha(0f).setDuration(DURATION_MS).start();
        sheet.animate()
                .translationY(travelDistance(sheet))
                .setDuration(DURATION_MS)
                .withEndAction(() -> {
                    backdrop.setVisibility(View.GONE);
                    backdrop.setAlpha(1f);
                    sheet.setTranslationY(0f);
                })
                .start();
    }

    /**
     * Uses the laid-out height; before the first layout the height is 0, so the sheet is measured
     * at an exact width (its layout width if positive, else the screen width) with unbounded
     * height.
     */
    private static float travelDistance(View sheet) {
        int height = sheet.getHeight();
        if (height > 0) return height;

        int width = sheet.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        if (params != null && params.width > 0) {
            width = params.width;
        }
        sheet.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return sheet.getMeasuredHeight();
    }
}
