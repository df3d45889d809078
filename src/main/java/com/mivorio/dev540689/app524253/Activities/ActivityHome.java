/*
 * Runs the app's home screen: a one-column menu list, three in-layout overlay dialogs (exit,
 * about, menu), and a gate that holds back ads and an update prompt until privacy is accepted. The
 * overlays open and close through toggleDialog, which fades the overlay and slides its card, while
 * hideDialogNow resets them at once. Without acceptance, a privacy dialog is scheduled after the
 * first pre-draw plus a short delay, and accepting it builds ads, shows the launch ad and
 * schedules the update sheet. onResume repeats this gate, onPause cancels pending posts and hides
 * overlays instantly, and onDestroy dismisses open windows.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.AdManager;
import com.mivorio.dev540689.app524253.BuildConfig;
import com.mivorio.dev540689.app524253.Adapters.HomeAdapter;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Helper.ViewAnimations;
import com.mivorio.dev540689.app524253.Models.HomeModel;
import com.mivorio.dev540689.app524253.QuranApplication;
import com.mivorio.dev540689.app524253.R;
import com.mivorio.dev540689.app524253.services.PlayerMediaService;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActivityHome extends AppCompatActivity {

    /**
     * Root views of the three overlays; a VISIBLE root means that overlay is open, and the back
     * handler reads this to decide what to close.
     */
    private View exitDialogView;
    private View aboutDialogView;
    private View menuDialogView;
    private ApplicationPrefs appPreferences;
    private AdManager adManager;
    private BottomSheetDialog updateSheet;
    /**
     * Set just before the update sheet is shown and carried through onSaveInstanceState, so a
     * recreated activity does not show the sheet again.
     */
    private boolean updateSheetShown;
    /**
     * Both flags stop a second delayed post while one is pending; they are cleared when the posted
     * runnable runs or in onPause.
     */
    private boolean updateSheetScheduled;
    private boolean privacyDialogScheduled;
    /**
     * Makes repeated taps on the exit button no-ops once the first has started finishing the task.
     */
    private boolean exitRequested;
    /**
     * True only on a fresh creation, so entrance animations are not replayed after a recreation
     * such as rotation.
     */
    private boolean animateEntrance;
    private AlertDialog privacyDialog;
    /**
     * The observed view and its listener are kept so removePrivacyPreDrawListener can detach
     * exactly this listener later.
     */
    private View privacyScheduleView;
    private ViewTreeObserver.OnPreDrawListener privacyPreDrawListener;
    /**
     * Main-thread handler shared by the privacy and update delays, so one
     * removeCallbacksAndMessages(null) clears both.
     */
    private final Handler updateHandler = new Handler(Looper.getMainLooper());

    /**
     * Durations and delays below are in milliseconds.
     */
    private static final int ANIMATION_DURATION = 2000;
    private static final int DIALOG_ANIMATION_DURATION = 300;
    private static final long PRIVACY_DIALOG_DELAY_MS = 180;
    private static final long UPDATE_SHEET_DELAY_MS = 450;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first start, which decides whether entrance animations run.
        animateEntrance = savedInstanceState == null;
        updateSheetShown = savedInstanceState != null && savedInstanceState.getBoolean("update_sheet_shown");
        setContentView(R.layout.activity_home);

        // Order matters: initializeComponents creates appPreferences and adManager, which
        // checkPrivacyPolicy needs, and fills the overlay fields that the back callback reads.
        initializeComponents();
        setupHomeMenu();
        checkPrivacyPolicy();

        // Back closes the menu first, then the about overlay, then the exit overlay; when none is
        // open it opens the exit overlay, so a second back closes it again.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (menuDialogView.getVisibility() == View.VISIBLE) {
                    showMenuDialog(false);
                } else if (aboutDialogView.getVisibility() == View.VISIBLE) {
                    showAboutDialog(false);
                } else if (exitDialogView.getVisibility() == View.VISIBLE) {
                    showExitDialog(false);
                } else {
                    showExitDialog(true);
                }
            }
        });
    }

    private void initializeComponents() {
        appPreferences = new ApplicationPrefs(getApplicationContext());
        adManager = new AdManager(this);

        if (animateEntrance) {
            // One Animation instance is attached to both heart images, so they move together.
            Animation fromTop = AnimationUtils.loadAnimation(this, R.anim.frometope);
            ImageView heart1 = findViewById(R.id.imageView_heart);
            ImageView heart2 = findViewById(R.id.imageView_heart1);
            heart1.setAnimation(fromTop);
            heart2.setAnimation(fromTop);
        }

        initDialogs();
    }

    private void setupHomeMenu() {
        List<HomeModel> homeItems = new ArrayList<>();
        // The adapter is handed the list before the items below are added.
        HomeAdapter homeAdapter = new HomeAdapter(this, homeItems, adManager, HomeAdapter.AdapterType.MAIN_HOME);
        RecyclerView mainMenu = findViewById(R.id.ActRecyclerView);
        mainMenu.setAdapter(homeAdapter);
        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        mainMenu.setLayoutManager(new GridLayoutManager(this, 1));
        mainMenu.setHasFixedSize(false);

        if (animateEntrance) {
            ViewAnimations.bounceInUp(mainMenu, ANIMATION_DURATION);
        }

        homeItems.add(new HomeModel(
                "list_offline",
                ContextCompat.getColor(this, R.color.color_list_offline),
                ContextCompat.getColor(this, R.color.white),
                getString(R.string.title_Quran_offline),
                getString(R.string.Name_ChyAKH),
                R.drawable.ic_music));

        // The online entry is added only when the splash screen filled onlineSections, so the list
        // has either five or six entries, always in this order.
        if (!ActivitySplash.onlineSections.isEmpty()) {
            homeItems.add(new HomeModel(
                    "list_online",
                    ContextCompat.getColor(this, R.color.color_list_online),
                    ContextCompat.getColor(this, R.color.color_online),
                    getString(R.string.title_Quran_online),
                    getString(R.string.Name_ChyAKH),
                    R.drawable.ic_music));
        }

        homeItems.add(new HomeModel(
                "list_Favorite",
                ContextCompat.getColor(this, R.color.primary_blue),
                ContextCompat.getColor(this, R.color.surface_blue),
                getString(R.string.title_Quran_favourite),
                getString(R.string.title_favourite),
                R.drawable.ic_favorite));

        homeItems.add(new HomeModel(
                "list_downloads",
                ContextCompat.getColor(this, R.color.primary_blue),
                ContextCompat.getColor(this, R.color.white),
                getString(R.string.downloads_title),
                getString(R.string.downloads_subtitle),
                R.drawable.ic_download));

        homeItems.add(new HomeModel(
                "title_web",
                ContextCompat.getColor(this, R.color.color_title_web),
                ContextCompat.getColor(this, R.color.color_web),
                getString(R.string.title_Web_Site),
                getString(R.string.title_web),
                R.drawable.ic_web));

        homeItems.add(new HomeModel(
                "title_Dua",
                ContextCompat.getColor(this, R.color.color_title_Dua),
                ContextCompat.getColor(this, R.color.color_Dua),
                getString(R.string.title_Dua_MOsLiM),
                getString(R.string.title_Dua),
                R.drawable.ic_prayer));

        setupMenuButtons();
    }

    private void setupMenuButtons() {
        findViewById(R.id.Settings).setVisibility(View.VISIBLE);
        findViewById(R.id.homeLanguageControl).setVisibility(View.VISIBLE);

        ImageView languageIcon = findViewById(R.id.homeLanguage);
        // The icon reflects the current language: the English icon when LanguageManager reports
        // English, the Arabic one otherwise.
        languageIcon.setImageResource(LanguageManager.isEnglish(this)
                ? R.drawable.ic_language_en
                : R.drawable.ic_language_ar);
        findViewById(R.id.homeLanguageControl).setOnClickListener(view -> LanguageManager.show(this));
        RelativeLayout settings = findViewById(R.id.Settings);
        if (animateEntrance) {
            ViewAnimations.bounceInRight(settings, ANIMATION_DURATION);
        }
        settings.setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            showMenuDialog(true);
        });
    }

    private void initDialogs() {
        initExitDialog();
        initAboutDialog();
        initMenuDialog();
    }

    private void initExitDialog() {
        exitDialogView = findViewById(R.id.lyt_dialog_exit);
        // Tapping the dimmed background outside the card closes the overlay with the slide
        // animation.
        exitDialogView.setOnClickListener(v -> showExitDialog(false));

        LinearLayout btnRate = findViewById(R.id.btn_rate);
        LinearLayout btnExit = findViewById(R.id.btn_exit);

        ImageView btnCancel = findViewById(R.id.btncancel);

        btnCancel.setOnClickListener(v -> showExitDialog(false));
        btnRate.setOnClickListener(v -> {
            // The overlay is hidden at once, without animation, before the rating screen opens.
            hideDialogNow(exitDialogView, findViewById(R.id.dialog_card_view));
            Utils.rateApplication(this);
        });
        btnExit.setOnClickListener(v -> exitApplication());
    }

    /**
     * Hides the exit overlay, stops PlayerMediaService so playback ends, then finishes the task
     * and removes it from recents.
     */
    private void exitApplication() {
        if (exitRequested) {
            return;
        }
        exitRequested = true;
        hideDialogNow(exitDialogView, findViewById(R.id.dialog_card_view));
        stopService(new Intent(this, PlayerMediaService.class));
        finishAndRemoveTask();
    }

    private void initAboutDialog() {
        aboutDialogView = findViewById(R.id.lyt_dialog_about);
        View aboutPanel = findViewById(R.id.lyt_panel_view_about);
        TextView versionText = findViewById(R.id.txt_app_version);
        // Shows the version label followed by BuildConfig.VERSION_NAME.
        versionText.setText(getString(R.string.title_version) + " " + BuildConfig.VERSION_NAME);
        aboutPanel.setOnClickListener(v -> showAboutDialog(false));
        findViewById(R.id.accept).setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            Utils.openMoreApps(getApplicationContext());
        });
        findViewById(R.id.btn_ex).setOnClickListener(v -> showAboutDialog(false));
    }

    private void initMenuDialog() {
        menuDialogView = findViewById(R.id.lyt_dialog_menu);
        ConstraintLayout menuPanel = findViewById(R.id.lyt_panel_view_menu);
        menuPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.semiTransparentColor));
        menuDialogView.setOnClickListener(v -> showMenuDialog(false));
        ConstraintLayout cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> showMenuDialog(false));
        setupMenuDialogItems();
    }
    /**
     * Except for the home entry, which just animates the menu closed, each item hides the menu at
     * once with hideMenuNow before it opens another screen, dialog or form.
     */
    private void setupMenuDialogItems() {
        RelativeLayout homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            showMenuDialog(false);
        });
        findViewById(R.id.changeLanguage).setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            hideMenuNow();
            LanguageManager.show(this);
        });
        findViewById(R.id.aboutSettings).setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            hideMenuNow();
            showAboutDialog(true);
        });
        RelativeLayout privacyButton = findViewById(R.id.pri);
        privacyButton.setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            hideMenuNow();
            startActivity(ActivityWebView.createIntent(this, ActivityWebView.PAGE_PRIVACY));
        });
        findViewById(R.id.website).setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            hideMenuNow();
            startActivity(ActivityWebView.createIntent(this, ActivityWebView.PAGE_WEBSITE));
        });
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The ad-choices row exists only when the consent SDK reports that privacy options are
        // required; it is built in code rather than in the layout.
        if (consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            TextView adChoices = new TextView(this);
            adChoices.setText(R.string.ad_privacy_choices);
            adChoices.setTextColor(ContextCompat.getColor(this, R.color.primary_blue));
            // Converts 16 dp to pixels for the current density; at density 2.0 this gives 32 px,
            // used for both padding and icon spacing.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            adChoices.setPadding(padding, padding, padding, padding);
            adChoices.setCompoundDrawablePadding(padding);
            adChoices.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.drawable.ic_menu_chevron, 0);
            adChoices.setBackgroundResource(R.drawable.bg_menu_item);
            adChoices.setOnClickListener(v -> {
                hideMenuNow();
                UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
                    // Form errors are only logged; the user sees nothing.
                    if (formError != null) {
                        Log.w("ActivityHome", formError.getMessage());
                    }
                });
            });
            ViewGroup menuList = (ViewGroup) privacyButton.getParent();
            int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams adChoicesParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            adChoicesParams.bottomMargin = margin;
            adChoices.setLayoutParams(adChoicesParams);
            // Inserting at the privacy row's index plus one places the ad-choices row directly
            // below it in the same parent.
            menuList.addView(adChoices, menuList.indexOfChild(privacyButton) + 1);
        }
        findViewById(R.id.ra).setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            hideMenuNow();
            Utils.rateApplication(getApplicationContext());
        });
        findViewById(R.id.sha).setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            hideMenuNow();
            Utils.shareApplication(getApplicationContext());
        });
        findViewById(R.id.cont).setOnClickListener(v -> {
            Utils.animateTapFeedback(v);
            hideMenuNow();
            Utils.reportBugs(getApplicationContext());
        });
        findViewById(R.id.apps).setOnClickListener(v -> {
            hideMenuNow();
            // With an empty moreAppsList the external more-apps target opens; otherwise the in-app
            // ActivityApps list is shown.
            if (ActivitySplash.moreAppsList.isEmpty()) {
                Utils.openMoreApps(this);
            } else {
                startActivity(new Intent(this, ActivityApps.class));
            }
        });
    }

    private void showExitDialog(boolean show) {
        toggleDialog(exitDialogView, findViewById(R.id.dialog_card_view), show);
    }

    private void showAboutDialog(boolean show) {
        toggleDialog(aboutDialogView, findViewById(R.id.dialog_card_view_about), show);
    }

    private void showMenuDialog(boolean show) {
        toggleDialog(menuDialogView, findViewById(R.id.dialog_card_view_menu), show);
    }

    /**
     * Running animations are cancelled first so quick open/close taps do not fight. Showing a
     * hidden overlay starts it transparent with its card pushed down by the travel distance; an
     * overlay that is already visible animates from where it is. Hiding an overlay that is not
     * visible does nothing; otherwise the card slides down while the overlay fades, and
     * hideDialogNow runs at the end to reset state.
     */
    private void toggleDialog(View overlay, View card, boolean show) {
        overlay.animate().cancel();
        card.animate().cancel();
        if (show) {
            if (overlay.getVisibility() != View.VISIBLE) {
                overlay.setAlpha(0f);
                card.setTranslationY(getDialogTravelDistance(card));
            }
            overlay.setVisibility(View.VISIBLE);
            overlay.animate().alpha(1f).setDuration(DIALOG_ANIMATION_DURATION).start();
            card.animate().translationY(0f).setDuration(DIALOG_ANIMATION_DURATION).start();
        } else {
            if (overlay.getVisibility() != View.VISIBLE) return;
            card.animate().translationY(getDialogTravelDistance(card)).setDuration(DIALOG_ANIMATION_DURATION).start();
            overlay.animate()
                    .alpha(0f)
                    .setDuration(DIALOG_ANIMATION_DURATION)
                    .withEndAction(() -> hideDialogNow(overlay, card))
                    .start();
        }
    }

    /**
     * Uses the card's laid-out height when it has one; for example, a 600 px card starts 600 px
     * below its place. Before the first layout the height is 0, so the exit and about cards are
     * measured, and any other card uses the full screen height.
     */
    private float getDialogTravelDistance(View card) {
        int height = card.getHeight() > 0 ? card.getHeight()
                : (card.getId() == R.id.dialog_card_view || card.getId() == R.id.dialog_card_view_about)
                ? measureCardHeight(card)
                : getResources().getDisplayMetrics().heightPixels;
        return height;
    }

    /**
     * Measures at exactly the screen width with unlimited height, giving the card's natural height
     * before it has been laid out.
     */
    private int measureCardHeight(View card) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        card.measure(widthSpec, heightSpec);
        return card.getMeasuredHeight();
    }

    /**
     * Restores alpha 1 and translation 0 after hiding, so the next show starts from a known state;
     * toggleDialog then sets the starting alpha and offset again.
     */
    private void hideDialogNow(View overlay, View card) {
        overlay.animate().cancel();
        card.animate().cancel();
        overlay.setVisibility(View.GONE);
        overlay.setAlpha(1f);
        card.setTranslationY(0f);
    }

    private void hideMenuNow() {
        hideDialogNow(menuDialogView, findViewById(R.id.dialog_card_view_menu));
    }


    private void checkPrivacyPolicy() {
        // Once privacy is accepted, the interstitial is built here and the banner in onResume.
        if (!appPreferences.isAcceptPrivacy()) {
            schedulePrivacyDialog();
        } else {

            adManager.buildInterstitial();
        }
    }

    /**
     * Called from both onCreate and onResume, so the scheduled flag, together with the
     * showing-dialog check, stops a duplicate dialog. The dialog waits for the content root's
     * first pre-draw, then a further delay. When the delay ends, the conditions are checked again,
     * since the user may have accepted in the meantime or the activity may be finishing.
     */
    private void schedulePrivacyDialog() {
        if (privacyDialogScheduled || isFinishing() || isDestroyed() ||
                appPreferences.isAcceptPrivacy() ||
                (privacyDialog != null && privacyDialog.isShowing())) return;
        privacyDialogScheduled = true;
        privacyScheduleView = findViewById(android.R.id.content);
        privacyPreDrawListener = () -> {
            removePrivacyPreDrawListener();
            if (privacyDialogScheduled) {
                updateHandler.postDelayed(() -> {
                    privacyDialogScheduled = false;
                    if (!isFinishing() && !isDestroyed() && !appPreferences.isAcceptPrivacy()) {
                        showPrivacyDialog();
                    }
                }, PRIVACY_DIALOG_DELAY_MS);
            }
            // Returning true lets this frame draw as usual.
            return true;
        };
        privacyScheduleView.getViewTreeObserver().addOnPreDrawListener(privacyPreDrawListener);
    }

    private void removePrivacyPreDrawListener() {
        if (privacyScheduleView != null && privacyPreDrawListener != null) {
            // A ViewTreeObserver that is no longer alive throws if a listener is removed from it,
            // hence the check.
            if (privacyScheduleView.getViewTreeObserver().isAlive()) {
                privacyScheduleView.getViewTreeObserver().removeOnPreDrawListener(privacyPreDrawListener);
            }
        }
        // Clearing both references lets this be called repeatedly from onPause, onDestroy and the
        // listener itself.
        privacyScheduleView = null;
        privacyPreDrawListener = null;
    }

    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_privacy, null);
        // The dialog cannot be cancelled with back or an outside tap; only its two buttons close
        // it.
        builder.setView(layout).setCancelable(false);
        privacyDialog = builder.create();
        // Clearing the field on dismiss keeps the showing check in schedulePrivacyDialog accurate.
        privacyDialog.setOnDismissListener(dialog -> privacyDialog = null);
        privacyDialog.show();
        // The window background is made transparent after show() so the layout's own background
        // shape is what appears.
        Objects.requireNonNull(privacyDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        layout.findViewById(R.id.accepts).setOnClickListener(v -> {
            // The flag is stored first because showLaunchAdIfReady's caller and
            // scheduleUpdateSheet both depend on acceptance.
            appPreferences.setAcceptPrivacy(true);
            adManager.buildBanner();
            adManager.buildInterstitial();
            privacyDialog.dismiss();
            showLaunchAdIfReady();
            scheduleUpdateSheet();
        });
        layout.findViewById(R.id.privacy).setOnClickListener(v -> {
            // This path closes the dialog without accepting, so the next onResume schedules it
            // again.
            Utils.openPrivacyPolicy(getApplicationContext(), appPreferences.getPrivacyUrl());
            privacyDialog.dismiss();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: with acceptance it tries the launch ad, builds the banner and
        // schedules the update check; without it, it schedules the privacy dialog.
        if (appPreferences.isAcceptPrivacy()) {
            showLaunchAdIfReady();
            adManager.buildBanner();
            scheduleUpdateSheet();
        } else {
            schedulePrivacyDialog();
        }
    }

    private void showLaunchAdIfReady() {
        // The launch ad is shown only when the application object is a QuranApplication.
        if (getApplication() instanceof QuranApplication) {
            ((QuranApplication) getApplication()).getAppOpenAdManager().showOnFirstHomeEntry(this);
        }
    }

    private void scheduleUpdateSheet() {
        // Skips when the sheet was already shown or is pending, when privacy is not accepted, when
        // no update is flagged, or when the update URL is empty.
        if (updateSheetShown || updateSheetScheduled
                || !appPreferences.isAcceptPrivacy() || !appPreferences.isUpdateAvailable()
                || TextUtils.isEmpty(appPreferences.getUpdateUrl())) {
            return;
        }
        updateSheetScheduled = true;
        updateHandler.postDelayed(() -> {
            updateSheetScheduled = false;
            // Acceptance and the update flag are checked again after the delay, because either may
            // have changed.
            if (!isFinishing() && !isDestroyed() && appPreferences.isAcceptPrivacy()
                    && appPreferences.isUpdateAvailable()) {
                showUpdateSheet();
            }
        }, UPDATE_SHEET_DELAY_MS);
    }

    private void showUpdateSheet() {
        updateSheet = new BottomSheetDialog(this);
        View content = getLayoutInflater().inflate(R.layout.bottom_sheet_update, null, false);
        updateSheet.setContentView(content);
        String title = appPreferences.getUpdateTitle();
        String message = appPreferences.getUpdateMessage();
        // An empty title or message leaves the layout's default text in place.
        if (!title.isEmpty()) {
            TextView headline = content.findViewById(R.id.updateSheetTitle);
            headline.setText(title);
        }
        if (!message.isEmpty()) {
            TextView description = content.findViewById(R.id.updateSheetMessage);
            description.setText(message);
        }
        // The Material sheet container is made transparent once shown, so the rounded content
        // background is visible.
        updateSheet.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = updateSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        });
        content.findViewById(R.id.updateSheetClose).setOnClickListener(v -> updateSheet.dismiss());
        content.findViewById(R.id.updateSheetAction).setOnClickListener(v -> {
            Uri updateUri = Uri.parse(appPreferences.getUpdateUrl());
            String scheme = updateUri.getScheme();
            boolean validLink = scheme != null && (
                    "https".equalsIgnoreCase(scheme)
                            || "http".equalsIgnoreCase(scheme)
                            || "market".equalsIgnoreCase(scheme));
            if (validLink) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, updateUri));
                    // The sheet is dismissed only after the target activity starts; if that fails,
                    // a toast is shown and the sheet stays open.
                    updateSheet.dismiss();
                } catch (ActivityNotFoundException | SecurityException e) {
                    Toast.makeText(this, R.string.update_link_unavailable, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.update_link_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
        // Marked before show() so the flag is saved even if the activity is recreated while the
        // sheet is open.
        updateSheetShown = true;
        updateSheet.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("update_sheet_shown", updateSheetShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Pending posts are dropped and their flags reset, so the next onResume can schedule them
        // again; open overlays are hidden at once.
        updateHandler.removeCallbacksAndMessages(null);
        updateSheetScheduled = false;
        privacyDialogScheduled = false;
        removePrivacyPreDrawListener();
        hideMenuNow();
        hideDialogNow(aboutDialogView, findViewById(R.id.dialog_card_view_about));
        hideDialogNow(exitDialogView, findViewById(R.id.dialog_card_view));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        updateHandler.removeCallbacksAndMessages(null);
        removePrivacyPreDrawListener();
        // Windows still showing are dismissed before the activity goes, so they are not leaked.
        if (updateSheet != null && updateSheet.isShowing()) {
            updateSheet.dismiss();
        }
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        super.onDestroy();
        // The banner is torn down after super.onDestroy.
        if (adManager != null) {
            adManager.onDestroyBanner();
        }
    }

}
