/*
 * Fade-and-slide entrance animations. The view starts transparent and offset 48 dp below or to the
 * right, then animates to full opacity and zero offset with a slight overshoot.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.view.View;
import android.view.animation.OvershootInterpolator;

public final class ViewAnimations {

    private ViewAnimations() {
    }

    public static void bounceInUp(View view, long durationMs) {
        animateIn(view, false, durationMs);
    }

    public static void bounceInRight(View view, long durationMs) {
        animateIn(view, true, durationMs);
    }

    private static void animateIn(View view, boolean fromRight, long durationMs) {
        // 48 dp in pixels, e.g. 144 px at density 3.0.
        float distance = 48f * view.getResources().getDisplayMetrics().density;

        // Cancelling first stops a running entrance from overriding the reset values below.
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationX(fromRight ? distance : 0f);
        view.setTranslationY(fromRight ? 0f : distance);

        view.animate()
                .alpha(1f)
                .translationX(0f)
                .translationY(0f)
                .setInterpolator(new OvershootInterpolator(0.8f))
                .setDuration(durationMs)
                .start();
    }
}
