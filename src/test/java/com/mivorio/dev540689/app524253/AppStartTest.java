/*
 * Runs the app's launch chain under Robolectric in one test. The splash activity is set up, and
 * the main looper is pumped until the splash finishes. The intent it started then builds the
 * language-choice activity, and that screen's continue click gives the intent that builds the home
 * activity. Each step reads the next started activity from the previous activity's shadow, so the
 * steps must run in this order. The catalog and preference checks hold only once the splash load
 * has completed.
 */
package com.mivorio.dev540689.app524253;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Activities.ActivityHome;
import com.mivorio.dev540689.app524253.Activities.ActivityLanguageChoice;
import com.mivorio.dev540689.app524253.Activities.ActivitySplash;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.PlaylistCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start, as its launcher runs it: splash → language choice → home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLoadsBundledLibraryThenLanguageChoiceThenHome() throws Exception {
        Intent next;
        try (ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup()) {
            // The library loads on a worker thread and answers on the main looper; the hosted
            // link does not resolve here, so the bundled Data.json is used.
            for (int i = 0; i < 200 && !splash.get().isFinishing(); i++) {
                // Sleeping lets the worker thread make progress, while idling the main looper runs
                // the reply it posts. Up to 200 rounds of 50 ms allow about ten seconds before the
                // assertion below fails.
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            assertTrue(splash.get().isFinishing());
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(ActivityLanguageChoice.class.getName(), next.getComponent().getClassName());
        // Three tracks under list type 1 match the bundled data, which shows that the splash load
        // filled PlaylistCatalog.
        assertEquals(3, PlaylistCatalog.snapshot(1, null).size());
        assertEquals("https://app524253.example/privacy",
                new ApplicationPrefs(ApplicationProvider.getApplicationContext()).getPrivacyUrl());

        try (ActivityController<ActivityLanguageChoice> choice =
                     Robolectric.buildActivity(ActivityLanguageChoice.class, next).setup()) {
            choice.get().findViewById(R.id.languageChoiceContinue).performClick();
            next = shadowOf(choice.get()).getNextStartedActivity();
        }
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        try (ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class, next).setup()) {
            RecyclerView rows = home.get().findViewById(R.id.ActRecyclerView);
            // The home list must have at least one row once the earlier steps have loaded the
            // catalog.
            assertTrue(rows.getAdapter().getItemCount() > 0);
        }
    }
}
