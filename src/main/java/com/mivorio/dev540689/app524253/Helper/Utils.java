/*
 * Static helpers used across the app. Most public methods build an Intent to open the Play Store,
 * share, open a web link or send email, then pass it through tryStartIntent or startIntent; both
 * add FLAG_ACTIVITY_NEW_TASK for non-Activity contexts and catch ActivityNotFoundException. Store
 * links first try the market URI pinned to the Play Store package, then fall back to the web URL.
 * Bug reports try a mailto intent, then an email chooser, then a toast plus copying the address to
 * the clipboard. The rest cover duration formatting, tap scaling, the status bar,
 * notification-permission checks and a rotation that can pause.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mivorio.dev540689.app524253.R;

import java.util.Locale;

public final class Utils {

    private static final int TAP_FEEDBACK_DURATION_MS = 50;
    private static final String PLAY_STORE_APP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String PLAY_STORE_DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String PLAY_STORE_APP_URI = "market://details?id=";
    private static final String NOT_AVAILABLE_MESSAGE = "There is no app available";

    private Utils() {
    }

    private static String getShareText(Context context) {
        // Produces "<share_text> : <app_name>", a blank line, then "<share_text1> : " and a blank
        // line; shareApplication appends the store URL straight after that.
        return context.getString(R.string.share_text) + " : "
                + context.getString(R.string.app_name) + "\n\n"
                + context.getString(R.string.share_text1) + " : \n\n";
    }

    public static void openMoreApps(Context context) {
        String developerName = new ApplicationPrefs(context).getDeveloperName();
        // Uri.encode keeps "+" unescaped and percent-encodes the rest, so a developer name of "My
        // Apps" becomes "My%20Apps".
        startIntent(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse(PLAY_STORE_DEVELOPER_URL + Uri.encode(developerName, "+"))));
    }

    public static void rateApplication(Context context) {
        // The market intent is limited to the Play Store package, so it fails when that app is
        // absent; the web URL is tried next, and startIntent shows a toast if that also fails.
        if (!tryStartIntent(context, createMarketIntent(context.getPackageName()))) {
            startIntent(context, createWebStoreIntent(context.getPackageName()));
        }
    }

    public static void shareApplication(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(context)
                + PLAY_STORE_APP_URL + context.getPackageName());
        startIntent(context, shareIntent);
    }

    public static void openPrivacyPolicy(Context context, String url) {
        openWebLink(context, url);
    }

    public static void installApp(Context context, String packageName) {
        if (!tryStartIntent(context, createMarketIntent(packageName))) {
            startIntent(context, createWebStoreIntent(packageName));
        }
    }

    public static void openWebLink(Context context, String url) {
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void reportBugs(Context context) {
        String bugReportEmail = new ApplicationPrefs(context).getContactEmail();

        // The catch also covers exceptions other than ActivityNotFoundException, such as one
        // thrown by startActivity or while building the body; the fallback then gets a generic
        // subject and body.
        try {
            String subject = "Bug Report: " + getAppName(context);
            String body = createBugReportBody(context);
            Intent emailIntent = createEmailIntent(bugReportEmail, subject, body);

            // tryStartIntent returns false only when no activity handles mailto, so other launch
            // errors reach the catch below.
            if (!tryStartIntent(context, emailIntent)) {
                openEmailFallback(context, bugReportEmail, subject, body);
            }
        } catch (Exception e) {
            openEmailFallback(context, bugReportEmail, "Bug Report", "Please describe the bug...");
        }
    }

    private static String createBugReportBody(Context context) {
        return "\n\n--- App Info ---\n"
                + "App: " + getAppName(context) + "\n"
                + "Package: " + context.getPackageName() + "\n"
                + "Version: " + getAppVersion(context) + "\n"
                + "\nPlease describe the bug below:\n";
    }

    private static Intent createEmailIntent(String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // "@" is left unescaped so the address stays intact, while subject and body are fully
        // encoded; the body's newlines become %0A.
        intent.setData(Uri.parse("mailto:" + Uri.encode(email, "@")
                + "?subject=" + Uri.encode(subject)
                + "&body=" + Uri.encode(body)));
        // setFlags replaces any existing flags, so NEW_TASK is the only flag on the returned
        // intent before tryStartIntent adds its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static String getAppName(Context context) {
        // Falls back twice: first to the string resource named by labelRes, then to the literal
        // "App" if that lookup throws too.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            try {
                return context.getString(context.getApplicationInfo().labelRes);
            } catch (Exception ex) {
                return "App";
            }
        }
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Gives "name (code)", e.g. versionName "1.2" and versionCode 12 yield "1.2 (12)";
            // only NameNotFoundException is caught here.
            return packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /**
     * Second attempt: a chooser over ACTION_SEND with the message/rfc822 type. Any exception from
     * it ends in the toast and clipboard path.
     */
    private static void openEmailFallback(Context context, String email, String subject, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, "Send email via:");

            // The inner intent already carries NEW_TASK, but the chooser is a separate intent and
            // needs the flag itself when started from a non-Activity context.
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            showNoEmailAppMessage(context, email);
        }
    }

    private static void showNoEmailAppMessage(Context context, String email) {
        Toast.makeText(context,
                "No email app found. Please install an email app or contact: " + email,
                Toast.LENGTH_LONG).show();
        // Copying the address lets the user paste it into whatever mail tool they have.
        copyEmailToClipboard(context, email);
    }

    private static void copyEmailToClipboard(Context context, String email) {
        try {
            // Clipboard errors, including a null service, are logged and swallowed; in that case
            // the confirmation toast is not shown.
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Support Email", email);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Email copied to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Utils", "Error copying to clipboard", e);
        }
    }

    private static Intent createMarketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(PLAY_STORE_APP_URI + packageName));
        intent.setPackage(PLAY_STORE_PACKAGE);
        return intent;
    }

    private static Intent createWebStoreIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse(PLAY_STORE_APP_URL + packageName));
    }

    /**
     * Unlike tryStartIntent, the caller learns nothing; a missing handler only produces a short
     * toast.
     */
    private static void startIntent(Context context, Intent intent) {
        if (!tryStartIntent(context, intent)) {
            Toast.makeText(context, NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean tryStartIntent(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs NEW_TASK. The flag is added to
        // the caller's intent object itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Hours are not wrapped at 24: 3725 gives 1 h, 2 min, 5 s, formatted as "01:02:05", and 360000
     * gives "100:00:00". Locale.ROOT keeps ASCII digits in every locale.
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

    /**
     * Shrinks the view to 96% and restores full size 50 ms later on the main thread. A null view
     * is ignored.
     */
    public static void animateTapFeedback(View view) {
        if (view == null) {
            return;
        }

        view.setScaleX(0.96f);
        view.setScaleY(0.96f);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }, TAP_FEEDBACK_DURATION_MS);
    }

    /**
     * Layout extends under the status bar, and the bar is drawn transparent. setStatusBarColor
     * takes effect only with FLAG_TRANSLUCENT_STATUS cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * set, which is why those two calls come first.
     */
    public static void useTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission from API 33 (TIRAMISU) onward.
     */
    public static boolean requiresNotificationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Below API 33 no runtime grant exists, so this reports true.
     */
    public static boolean hasNotificationPermission(Activity activity) {
        if (!requiresNotificationPermission()) {
            return true;
        }
        return activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hidden once the choice is completed or deferred, or when player notifications were accepted
     * and the permission is either not needed or granted. It shows again if the user accepted but
     * the grant is missing on API 33+.
     */
    public static boolean shouldShowNotificationChoice(Context context) {
        ApplicationPrefs applicationPrefs = new ApplicationPrefs(context);
        if (applicationPrefs.hasCompletedNotificationChoice() || applicationPrefs.isNotificationChoiceDeferred()) {
            return false;
        }

        if (applicationPrefs.hasAcceptedPlayerNotifications()
                && (!requiresNotificationPermission()
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED)) {
            return false;
        }

        return true;
    }

    /**
     * Pausing freezes the current angle by moving the start time forward on each frame, so the
     * elapsed time seen by RotateAnimation stays fixed.
     */
    public static class PausableRotateAnimation extends RotateAnimation {
        private long elapsedAtPause = 0;
        private boolean paused = false;

        public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType,
                                       float pivotXValue, int pivotYType, float pivotYValue) {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation outTransformation) {
            // Zero marks "not yet captured", so the first frame after pause() records how far the
            // animation had run.
            if (paused && elapsedAtPause == 0) {
                elapsedAtPause = currentTime - getStartTime();
            }

            if (paused) {
                // Example: started at 1000 and paused at frame 1600 gives elapsed 600; at frame
                // 2000 the start becomes 1400, so elapsed is still 600.
                setStartTime(currentTime - elapsedAtPause);
            }

            return super.getTransformation(currentTime, outTransformation);
        }

        /**
         * Clearing elapsedAtPause makes the next frame capture a fresh offset. A repeated pause
         * while already paused keeps the existing offset.
         */
        public void pause() {
            if (!paused) {
                elapsedAtPause = 0;
                paused = true;
            }
        }

        /**
         * The last shifted start time remains, so rotation continues from the paused angle rather
         * than jumping ahead.
         */
        public void resume() {
            paused = false;
        }
    }
}
