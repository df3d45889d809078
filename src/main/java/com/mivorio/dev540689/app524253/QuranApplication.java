/*
 * Creates one AppOpenAdManager for the process, exposes it through a getter and registers itself
 * for activity lifecycle events. Only onActivityCreated does any work. For each AppCompatActivity
 * other than ActivitySplash, it colors the status bar. On Android 15 and newer it also adds a top
 * strip to the window's decor view, with its height following the status-bar inset.
 */
package com.mivorio.dev540689.app524253;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mivorio.dev540689.app524253.Activities.ActivitySplash;
import com.mivorio.dev540689.app524253.AdManager.AppOpenAdManager;

public final class QuranApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();

        appOpenAdManager = new AppOpenAdManager(this);
        // Registered during onCreate so it sees every activity created afterward, including the
        // first.
        registerActivityLifecycleCallbacks(this);
    }

    public AppOpenAdManager getAppOpenAdManager() {
        return appOpenAdManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof AppCompatActivity && !(activity instanceof ActivitySplash)) {
            styleStatusBar(activity);
        }
    }

    private void styleStatusBar(Activity activity) {
        int statusBarColor = ContextCompat.getColor(activity, R.color.status_bar_fallback);
        // This window flag is needed for setStatusBarColor to draw the given color.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(statusBarColor);
        // Below API 35 the color set above is enough, so no strip is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        // On Android 15+ the status bar color is ignored, so a tinted view is drawn under it instead.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        View statusScrim = new View(activity);
        statusScrim.setBackgroundColor(ContextCompat.getColor(activity, R.color.status_bar_tint));
        // Added at the top of the decor view with zero height; the insets listener below gives it
        // its real height.
        decorView.addView(statusScrim, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                0,
                Gravity.TOP
        ));

        ViewCompat.setOnApplyWindowInsetsListener(statusScrim, (view, insets) -> {
            int topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Layout params change only when the inset differs, e.g. a 63px status bar sets height
            // 63 once and later passes reporting 63 cause no relayout.
            if (params.height != topInset) {
                params.height = topInset;
                view.setLayoutParams(params);
            }
            // Insets are returned unconsumed so the activity's own views still receive them.
            return insets;
        });
        // Asks for an inset pass now so the strip gets its height without waiting for the next
        // inset change.
        ViewCompat.requestApplyInsets(statusScrim);
    }

    /**
     * These empty overrides are needed because ActivityLifecycleCallbacks declares them, and
     * nothing happens on these events.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
