/*
 * Exercises the home screen and the screens it leads to under Robolectric with Arabic resources,
 * from language choice and home rows through overlays, dialogs, web pages and outgoing intents.
 * Each test puts its inputs in first, through ApplicationPrefs and the static lists on
 * ActivitySplash, before an activity is built. It then reads results from the shadow application's
 * started intents, the latest shown dialog and the visibility of views. Overlays hide after a
 * delay, so tests advance the main looper clock with idle before checking them. The After hook
 * empties the static lists so one test's data never reaches the next.
 */
package com.mivorio.dev540689.app524253;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.LocaleList;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.Activities.ActivityApps;
import com.mivorio.dev540689.app524253.Activities.ActivityDownloads;
import com.mivorio.dev540689.app524253.Activities.ActivityFavourite;
import com.mivorio.dev540689.app524253.Activities.ActivityHome;
import com.mivorio.dev540689.app524253.Activities.ActivityLanguageChoice;
import com.mivorio.dev540689.app524253.Activities.ActivityList;
import com.mivorio.dev540689.app524253.Activities.ActivitySplash;
import com.mivorio.dev540689.app524253.Activities.ActivityWebView;
import com.mivorio.dev540689.app524253.Activities.DuaCategoryActivity;
import com.mivorio.dev540689.app524253.Activities.MenuHome;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Helper.UpdateConfig;
import com.mivorio.dev540689.app524253.Models.OnlineSection;
import com.mivorio.dev540689.app524253.Models.PromotedApp;
import com.mivorio.dev540689.app524253.services.PlayerMediaService;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Jobs 2-11: language choice, home, its overlays and menus, web pages, more apps. Arabic is the app's default. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar")
public class HomeTest {

    /**
     * The Robolectric application, shared by the prefs and by next(), which reads intents started
     * from any activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApplicationPrefs prefs = new ApplicationPrefs(app);

    @After
    public void resetLibrary() {
        // ActivitySplash holds these lists in static fields that outlive the activity, so they are
        // reset after every test.
        ActivitySplash.onlineSections = new ArrayList<>();
        ActivitySplash.moreAppsList = new ArrayList<>();
    }

    /**
     * Advances the main looper clock by ms and runs what falls due; idle(0) only runs tasks that
     * are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns and consumes the oldest intent not yet read, or null when none was started, which
     * updateLinkSchemes relies on.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * An online section with an empty third field and no entries; only its id and title matter to
     * these tests.
     */
    private static OnlineSection section(String id, String title) {
        return new OnlineSection(id, title, "", Collections.emptyList());
    }

    /** Home with privacy accepted (no privacy dialog in front). */
    private ActivityController<ActivityHome> home() {
        // Accepting first keeps the privacy dialog away, so clicks reach the home views.
        prefs.setAcceptPrivacy(true);
        return Robolectric.buildActivity(ActivityHome.class).setup();
    }

    /** Lays a list out tall enough for every row, then returns row i. */
    private static View row(Activity activity, int listId, int i) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        // Assumes the row exists after layout; findViewHolderForAdapterPosition returns null
        // otherwise and the call fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Job 2
    @Test
    public void languageChoicePreviewsThePickThenContinuesHomeOnce() {
        try (ActivityController<ActivityLanguageChoice> c =
                     Robolectric.buildActivity(ActivityLanguageChoice.class).setup()) {
            // The ar qualifier makes Arabic the starting pick, so its check mark shows first.
            Activity a = c.get();
            assertTrue(shown(a, R.id.languageChoiceArabicCheck));
            assertEquals(a.getString(R.string.language_setup_title), text(a, R.id.languageChoiceTitle));

            // Picking English previews it at once: the check moves, the title switches to English
            // text, the root lays out left to right and the app locales become en.
            click(a, R.id.languageChoiceEnglish);
            assertTrue(shown(a, R.id.languageChoiceEnglishCheck));
            assertFalse(shown(a, R.id.languageChoiceArabicCheck));
            assertTrue(a.findViewById(R.id.languageChoiceEnglish).isActivated());
            assertEquals("Choose the app language", text(a, R.id.languageChoiceTitle));
            assertEquals(View.LAYOUT_DIRECTION_LTR, a.findViewById(R.id.languageChoiceRoot).getLayoutDirection());
            assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());

            // Continue starts home, closes this screen and records that setup is done, which the
            // second launch below relies on.
            click(a, R.id.languageChoiceContinue);
            assertEquals(ActivityHome.class.getName(), target(next()));
            assertTrue(a.isFinishing());
            assertTrue(prefs.hasCompletedLanguageSetup());
        }
        // Once set up, the screen passes straight on.
        try (ActivityController<ActivityLanguageChoice> c =
                     Robolectric.buildActivity(ActivityLanguageChoice.class).setup()) {
            // With the setup flag stored, the screen goes straight to home during setup.
            assertEquals(ActivityHome.class.getName(), target(next()));
            assertTrue(c.get().isFinishing());
        }
    }

    // Job 3
    @Test
    public void homeRowsOpenTheirScreens() {
        // Two online sections make the second home row open the sections menu (MenuHome) rather
        // than a single list.
        ActivitySplash.onlineSections = new ArrayList<>(Arrays.asList(section("s1", "One"), section("s2", "Two")));
        try (ActivityController<ActivityHome> c = home()) {
            ActivityHome a = c.get();
            assertEquals(6, ((RecyclerView) a.findViewById(R.id.ActRecyclerView)).getAdapter().getItemCount());
            Class<?>[] screens = {ActivityList.class, MenuHome.class, ActivityFavourite.class,
                    ActivityDownloads.class, ActivityWebView.class, DuaCategoryActivity.class};
            // Each row i must start screens[i]; next() consumes the intent, so each following row
            // reads its own.
            for (int i = 0; i < screens.length; i++) {
                row(a, R.id.ActRecyclerView, i).performClick();
                Intent started = next();
                assertEquals(screens[i].getName(), target(started));
                if (i == 0) assertEquals(1, started.getIntExtra("LIST_TYPE", 0));
            }
        }
        // A single online section opens its list directly.
        ActivitySplash.onlineSections = new ArrayList<>(Collections.singletonList(section("only", "Only")));
        try (ActivityController<ActivityHome> c = home()) {
            // With one section, row 1 opens that section's list directly: list type 8 plus the
            // section id.
            row(c.get(), R.id.ActRecyclerView, 1).performClick();
            Intent started = next();
            assertEquals(ActivityList.class.getName(), target(started));
            assertEquals(8, started.getIntExtra("LIST_TYPE", 0));
            assertEquals("only", started.getStringExtra("ONLINE_SECTION_ID"));
        }
    }

    // Job 4: the settings menu, about and exit overlays and their entries
    @Test
    public void overlayEntriesDoTheirWork() {
        ActivitySplash.moreAppsList = new ArrayList<>(Collections.singletonList(new PromotedApp("A", "", "1", "com.example.a")));
        try (ActivityController<ActivityHome> c = home()) {
            ActivityHome a = c.get();
            // Each block reopens the menu first, because every entry closes it or leads elsewhere.
            click(a, R.id.Settings);
            assertTrue(shown(a, R.id.lyt_dialog_menu));
            click(a, R.id.home);
            // The menu hides after an animation, so the clock is advanced 400 ms before checking.
            idle(400);
            assertFalse(shown(a, R.id.lyt_dialog_menu));

            click(a, R.id.Settings);
            click(a, R.id.changeLanguage);
            // idle(0) runs the posted step that hides the menu and shows the language sheet.
            idle(0);
            assertFalse(shown(a, R.id.lyt_dialog_menu));
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
            sheet.dismiss();

            click(a, R.id.Settings);
            click(a, R.id.apps);
            assertEquals(ActivityApps.class.getName(), target(next()));

            click(a, R.id.Settings);
            click(a, R.id.aboutSettings);
            assertTrue(shown(a, R.id.lyt_dialog_about));
            assertTrue(text(a, R.id.txt_app_version).endsWith("5.0.0"));
            click(a, R.id.accept);
            // Accept on the about overlay opens the developer's store page.
            assertTrue(next().getData().toString().startsWith("https://play.google.com/store/apps/developer?id="));
            click(a, R.id.btn_ex);
            idle(400);
            assertFalse(shown(a, R.id.lyt_dialog_about));

            // With nothing open, Back brings up the exit overlay, whose exit button finishes home
            // and stops the player service.
            a.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(shown(a, R.id.lyt_dialog_exit));
            click(a, R.id.btn_exit);
            assertTrue(a.isFinishing());
            assertEquals(PlayerMediaService.class.getName(), target(shadowOf(app).getNextStoppedService()));
        }
    }

    // Job 4: the ad privacy entry follows the privacy entry only when UMP says REQUIRED.
    @Test
    public void adPrivacyEntryOnlyWhenRequired() {
        try (ActivityController<ActivityHome> c = home()) {
            // The privacy entry's parent is the settings menu, which is searched for the ad
            // privacy label.
            ViewGroup menu = (ViewGroup) c.get().findViewById(R.id.pri).getParent();
            assertEquals(-1, indexOfText(menu, app.getString(R.string.ad_privacy_choices)));
        }
        // Flips the UMP test hook so privacy options report REQUIRED for the next home; the
        // finally block sets it back so other tests see the default.
        UserMessagingPlatform.setTestPrivacyOptionsRequired(true);
        try (ActivityController<ActivityHome> c = home()) {
            ActivityHome a = c.get();
            ViewGroup menu = (ViewGroup) a.findViewById(R.id.pri).getParent();
            int entry = indexOfText(menu, app.getString(R.string.ad_privacy_choices));
            // The entry must be inserted right after the privacy entry.
            assertEquals(menu.indexOfChild(a.findViewById(R.id.pri)) + 1, entry);
            click(a, R.id.Settings);
            // Clicking it closes the menu once its 400 ms hide finishes.
            menu.getChildAt(entry).performClick();
            idle(400);
            assertFalse(shown(a, R.id.lyt_dialog_menu));
        } finally {
            UserMessagingPlatform.setTestPrivacyOptionsRequired(false);
        }
    }

    /**
     * Finds the first TextView child whose text matches; contentEquals compares a String with any
     * CharSequence, including styled text. Returns -1 when no child matches.
     */
    private static int indexOfText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return i;
        }
        return -1;
    }

    // Job 4 rule: Back closes menu, then about, then exit; with none open it opens exit.
    @Test
    public void backClosesTheTopmostOverlayFirst() {
        try (ActivityController<ActivityHome> c = home()) {
            ActivityHome a = c.get();
            // Opens the overlays bottom-up: exit by Back, about from the menu, then the menu
            // again, so all three are stacked with the menu on top.
            a.getOnBackPressedDispatcher().onBackPressed();
            click(a, R.id.Settings);
            click(a, R.id.aboutSettings);
            click(a, R.id.Settings);
            // After each Back: the menu goes, leaving about and exit; then about goes; then exit
            // goes; then, with nothing open, the exit overlay returns.
            int[][] expected = {
                    {R.id.lyt_dialog_about, R.id.lyt_dialog_exit},
                    {R.id.lyt_dialog_exit},
                    {},
                    {R.id.lyt_dialog_exit}};
            for (int[] open : expected) {
                a.getOnBackPressedDispatcher().onBackPressed();
                idle(400);
                int visible = 0;
                for (int id : new int[]{R.id.lyt_dialog_menu, R.id.lyt_dialog_about, R.id.lyt_dialog_exit}) {
                    if (shown(a, id)) visible++;
                }
                // Counting all three and then checking each expected id proves no extra overlay is
                // left open.
                assertEquals(open.length, visible);
                for (int id : open) assertTrue(shown(a, id));
            }
        }
    }

    // Job 5
    @Test
    public void privacyDialogUntilAcceptedAndItsPolicyLink() {
        // Privacy is not accepted here, so home shows the privacy dialog after a short delay,
        // covered by idle(300).
        prefs.setPrivacyUrl("https://example.org/privacy");
        try (ActivityController<ActivityHome> c = Robolectric.buildActivity(ActivityHome.class).setup()) {
            idle(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.privacy).performClick();
            assertEquals("https://example.org/privacy", next().getDataString());
            assertFalse(dialog.isShowing());
            // Following the policy link dismisses the dialog without accepting.
            assertFalse(prefs.isAcceptPrivacy());

            // Back from the policy page: the screen resumes and lays out again.
            c.pause().stop().restart().start().resume();
            c.get().getWindow().getDecorView().requestLayout();
            idle(300);
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The banner slot stays visible while the dialog is up; accepting stores the flag and
            // closes the dialog.
            assertTrue(shown(c.get(), R.id.bodyBanner));
            dialog.findViewById(R.id.accepts).performClick();
            assertTrue(prefs.isAcceptPrivacy());
            assertFalse(dialog.isShowing());
            // Accepting builds the banner: with no ad unit its slot hides.
            assertFalse(shown(c.get(), R.id.bodyBanner));
        }
    }

    /**
     * Stores an available update with an empty message, so the sheet falls back to the default
     * update description.
     */
    private void announceUpdate(String url) {
        prefs.setUpdateAvailable(true);
        prefs.setUpdateUrl(url);
        prefs.setUpdateTitle("Version 6");
        prefs.setUpdateMessage("");
    }

    // Job 6
    @Test
    public void updateSheetShowsOnceAndOpensItsLink() {
        announceUpdate("https://example.org/update");
        try (ActivityController<ActivityHome> c = home()) {
            // The sheet appears after a delay, covered by 500 ms of idling.
            idle(500);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
            assertEquals("Version 6", text(sheet.getWindow().getDecorView(), R.id.updateSheetTitle));
            assertEquals(c.get().getString(R.string.update_log_description),
                    text(sheet.getWindow().getDecorView(), R.id.updateSheetMessage));
            // The action opens the stored link and dismisses the sheet.
            sheet.findViewById(R.id.updateSheetAction).performClick();
            assertEquals("https://example.org/update", next().getDataString());
            assertFalse(sheet.isShowing());

            // After a full pause-to-resume cycle no new dialog is created: the latest one is still
            // the dismissed sheet.
            c.pause().stop().restart().start().resume();
            idle(500);
            assertSame(sheet, ShadowDialog.getLatestDialog());
        }
    }

    // Job 6 rule: only http, https and market links open; others toast and keep the sheet.
    @Test
    public void updateLinkSchemes() {
        // ShadowToast counts every toast shown in this test, so the expected count rises by one
        // per rejected link: 1 for the javascript link, 2 for the link without a scheme.
        int toasts = 0;
        for (String url : new String[]{"market://details?id=x", "javascript:alert(1)", "example.org/app"}) {
            // Each pass overwrites the stored update and builds a fresh home.
            announceUpdate(url);
            try (ActivityController<ActivityHome> c = home()) {
                idle(500);
                Dialog sheet = ShadowDialog.getLatestDialog();
                sheet.findViewById(R.id.updateSheetAction).performClick();
                Intent started = next();
                if (url.startsWith("market")) {
                    assertEquals(url, started.getDataString());
                } else {
                    // A rejected link starts nothing and leaves the sheet open.
                    assertNull(started);
                    assertTrue(sheet.isShowing());
                    assertEquals(++toasts, ShadowToast.shownToastCount());
                    assertEquals(app.getString(R.string.update_link_unavailable), ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }

    @Test
    public void updateConfigAnnouncesOnlyANewerVersionWithALink() throws Exception {
        // Shown only when versionCode is above the installed 2000 and the url is not blank: 2001
        // passes, an equal 2000 fails, a space-only url fails, and a null JSON object yields a
        // config that never shows.
        assertTrue(UpdateConfig.fromJson(new JSONObject("{\"versionCode\":2001,\"url\":\"https://x.org\"}")).shouldShow(2000));
        assertFalse(UpdateConfig.fromJson(new JSONObject("{\"versionCode\":2000,\"url\":\"https://x.org\"}")).shouldShow(2000));
        assertFalse(UpdateConfig.fromJson(new JSONObject("{\"versionCode\":2001,\"url\":\" \"}")).shouldShow(2000));
        assertFalse(UpdateConfig.fromJson(null).shouldShow(2000));
    }

    // Job 7: the picker's Apply switches the app language; the test plays the system's part.
    @Test
    public void languagePickerApplySwitchesTheAppLanguage() {
        try (ActivityController<ActivityHome> c = home()) {
            // idle(0) lets the sheet's show step run so it becomes the latest dialog.
            click(c.get(), R.id.homeLanguageControl);
            idle(0);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.findViewById(R.id.languageArabic).isActivated());
            sheet.findViewById(R.id.languageEnglish).performClick();
            assertTrue(sheet.findViewById(R.id.languageEnglish).isActivated());
            // Apply closes the sheet and sets the AppCompat application locales to en.
            sheet.findViewById(R.id.languageApply).performClick();
            assertFalse(sheet.isShowing());
            assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());

            // The system would deliver the new locales as a configuration change; here the test
            // builds that configuration from the app locales and delivers it itself.
            Configuration config = new Configuration(c.get().getResources().getConfiguration());
            config.setLocales(LocaleList.forLanguageTags(AppCompatDelegate.getApplicationLocales().toLanguageTags()));
            c.configurationChange(config);
            assertTrue(LanguageManager.isEnglish(c.get()));
            assertEquals("Our website", text(c.get(), R.id.website));
        }
    }

    // Job 8
    @Test
    public void onlineSectionsMenuOpensASectionList() {
        ActivitySplash.onlineSections = new ArrayList<>(Arrays.asList(section("s1", "One"), section("s2", "Two")));
        // MenuHome reads the same static sections, so row 1 is the second section, Two.
        try (ActivityController<MenuHome> c = Robolectric.buildActivity(MenuHome.class).setup()) {
            Activity a = c.get();
            View second = row(a, R.id.ActRecyclerView, 1);
            assertEquals("Two", text(second, R.id.tvDescription));
            second.performClick();
            Intent started = next();
            assertEquals(ActivityList.class.getName(), target(started));
            assertEquals(8, started.getIntExtra("LIST_TYPE", 0));
            assertEquals("s2", started.getStringExtra("ONLINE_SECTION_ID"));
            // No native ad unit in the library: the native slot hides.
            assertFalse(shown(a, R.id.bodyNative));
            assertEquals(a.getString(R.string.title_Quran_online), text(a, R.id.toolbar_title));
        }
    }

    // Job 9
    @Test
    public void moreAppsRowsOrTheStoreDeveloperPage() {
        // Three kinds of link: a package name, a web link and an empty one.
        ActivitySplash.moreAppsList = new ArrayList<>(Arrays.asList(
                new PromotedApp("Store app", "", "1000", "com.example.one"),
                new PromotedApp("Web app", "", "5", "https://example.org/app"),
                new PromotedApp("Self", "", "", "")));
        try (ActivityController<ActivityApps> c = Robolectric.buildActivity(ActivityApps.class).setup()) {
            Activity a = c.get();
            assertEquals("Store app", text(row(a, R.id.recyclerView, 0), R.id.app_name));
            // A package name becomes a market details link.
            row(a, R.id.recyclerView, 0).performClick();
            assertEquals("market://details?id=com.example.one", next().getDataString());
            // A web link opens as-is from the install button.
            row(a, R.id.recyclerView, 1).findViewById(R.id.install).performClick();
            assertEquals("https://example.org/app", next().getDataString());
            // An empty link falls back to this app's own store page.
            row(a, R.id.recyclerView, 2).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        }
        // With no apps listed the screen finishes at once and opens the developer page, with the
        // stored name encoded so its space becomes %20.
        ActivitySplash.moreAppsList = new ArrayList<>();
        prefs.setDeveloperName("Dev Name");
        try (ActivityController<ActivityApps> c = Robolectric.buildActivity(ActivityApps.class).setup()) {
            assertTrue(c.get().isFinishing());
            assertEquals("https://play.google.com/store/apps/developer?id=Dev%20Name", next().getDataString());
        }
    }

    // Job 10: the menu's privacy (page 1) and website (page 2) entries
    @Test
    public void webPagesLoadTheLibraryUrls() {
        prefs.setPrivacyUrl("https://example.org/privacy");
        prefs.setWebUrl("https://example.org/");
        Intent privacy;
        Intent website;
        try (ActivityController<ActivityHome> c = home()) {
            // The menu entries are clicked directly, without opening the menu; their intents are
            // kept and replayed into ActivityWebView after home is closed.
            click(c.get(), R.id.pri);
            privacy = next();
            click(c.get(), R.id.website);
            website = next();
        }
        String[][] pages = {{"https://example.org/privacy", app.getString(R.string.title_privacy)},
                {"https://example.org/", app.getString(R.string.title_Web_Site)}};
        Intent[] intents = {privacy, website};
        for (int i = 0; i < 2; i++) {
            // Each intent must make the web view load the stored URL and set the matching toolbar
            // title.
            try (ActivityController<ActivityWebView> c = Robolectric.buildActivity(ActivityWebView.class, intents[i]).setup()) {
                WebView web = c.get().findViewById(R.id.myWebView);
                assertEquals(pages[i][0], shadowOf(web).getLastLoadedUrl());
                assertEquals(pages[i][1], text(c.get(), R.id.toolbar_title));
            }
        }
    }

    // Job 10 rules: a missing or non-web link is never loaded; a failed page shows its message.
    @Test
    public void webPageWithoutAUsableLinkOrFailing() {
        // A javascript link for page 1 is not loaded; the page shows the link-unavailable message
        // instead.
        prefs.setPrivacyUrl("javascript:alert(1)");
        try (ActivityController<ActivityWebView> c = Robolectric.buildActivity(ActivityWebView.class,
                ActivityWebView.createIntent(app, 1)).setup()) {
            assertNull(shadowOf((WebView) c.get().findViewById(R.id.myWebView)).getLastLoadedUrl());
            assertEquals(app.getString(R.string.web_link_unavailable_title), text(c.get(), R.id.txtNoConnection));
        }
        prefs.setWebUrl("https://example.org/");
        try (ActivityController<ActivityWebView> c = Robolectric.buildActivity(ActivityWebView.class,
                ActivityWebView.createIntent(app, 2)).setup()) {
            WebView web = c.get().findViewById(R.id.myWebView);
            // Simulates a failed main-frame load with a null error; the failure view then shows
            // the page-unavailable message.
            shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame(), null);
            assertTrue(shown(c.get(), R.id.failed));
            assertEquals(app.getString(R.string.web_page_unavailable_title), text(c.get(), R.id.txtNoConnection));
        }
    }

    /**
     * Builds a fixed GET request that reports itself as the main frame, passed to onReceivedError
     * above.
     */
    private static WebResourceRequest mainFrame() {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.org/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // Job 11: the menu's rate, share and contact entries
    @Test
    public void rateShareAndContactSendTheirIntents() {
        prefs.setContactEmail("help@example.org");
        String pkg = app.getPackageName();
        try (ActivityController<ActivityHome> c = home()) {
            // Rate targets the store app package with a market link.
            click(c.get(), R.id.ra);
            Intent rate = next();
            assertEquals("market://details?id=" + pkg, rate.getDataString());
            assertEquals("com.android.vending", rate.getPackage());

            click(c.get(), R.id.sha);
            Intent share = next();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The share text ends with the app's store web link.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg));

            click(c.get(), R.id.cont);
            Intent mail = next();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            // Contact opens a mailto link to the stored address, with a subject.
            assertTrue(mail.getDataString().startsWith("mailto:help@example.org?subject="));

            // Without the store app, rating falls back to the store's web page.
            shadowOf(app).checkActivities(true);
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "org.example.browser";
            browser.activityInfo.name = "Browser";
            // Registers a browser for that exact web store intent so the fallback resolves.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
            click(c.get(), R.id.ra);
            assertEquals(web.getDataString(), next().getDataString());
        }
    }

    @Test
    public void trackNameAndSurahOriginFollowTheLanguage() {
        // An English context is built from the app's configuration, while the app context itself
        // stays Arabic.
        Configuration en = new Configuration(app.getResources().getConfiguration());
        en.setLocales(LocaleList.forLanguageTags("en"));
        android.content.Context english = app.createConfigurationContext(en);
        // trackName picks the English name in English, falls back to the Arabic name when the
        // English one is empty, and uses the Arabic name in Arabic.
        assertEquals("Al-Fatiha", LanguageManager.trackName(english, "الفاتحة", "Al-Fatiha"));
        assertEquals("الفاتحة", LanguageManager.trackName(english, "الفاتحة", ""));
        assertEquals("الفاتحة", LanguageManager.trackName(app, "الفاتحة", "Al-Fatiha"));

        // surahOrigin maps the makki image path to the Meccan label and madani to the Medinan one;
        // any other path, or null, gives an empty string.
        assertEquals(english.getString(R.string.surah_meccan), LanguageManager.surahOrigin(english, "images/makki.png"));
        assertEquals(app.getString(R.string.surah_medinan), LanguageManager.surahOrigin(app, "images/madani.png"));
        assertEquals("", LanguageManager.surahOrigin(app, "images/other.png"));
        assertEquals("", LanguageManager.surahOrigin(app, null));
    }
}
