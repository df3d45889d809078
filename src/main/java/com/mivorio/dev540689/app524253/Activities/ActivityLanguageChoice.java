/*
 * Runs a first-launch screen where the user picks Arabic or English before reaching ActivityHome.
 * If ApplicationPrefs says setup is already done, the screen forwards straight to home without
 * building its layout. Otherwise each tap on a language updates the highlight state, previews the
 * screen texts in that locale, flips the layout direction and may switch the app language through
 * LanguageManager. Continue records completion and then launches home; a shared navigating flag
 * keeps both paths from launching twice.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.LanguageManager;
import com.mivorio.dev540689.app524253.R;

import java.util.Locale;

public final class ActivityLanguageChoice extends AppCompatActivity {

    private static final String STATE_LANGUAGE = "selected_language";

    private ApplicationPrefs preferences;
    private String selectedLanguage;
    /**
     * Set once either path starts navigation, so repeated taps or calls cannot start ActivityHome
     * more than once.
     */
    private boolean navigating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new ApplicationPrefs(this);
        // Returns before setContentView, so no views exist on this path; launchHome touches none.
        if (preferences.hasCompletedLanguageSetup()) {
            openNextScreen();
            return;
        }

        setContentView(R.layout.activity_language_choice);
        // A choice saved before recreation takes priority over the default derived from the
        // current language.
        selectedLanguage = savedInstanceState != null
                ? savedInstanceState.getString(STATE_LANGUAGE)
                : null;
        if (selectedLanguage == null) {
            // Any non-English current language defaults to Arabic, e.g. French yields "ar".
            selectedLanguage = LanguageManager.isEnglish(this)
                    ? "en"
                    : "ar";
        }

        findViewById(R.id.languageChoiceArabic).setOnClickListener(
                v -> selectLanguage("ar"));
        findViewById(R.id.languageChoiceEnglish).setOnClickListener(
                v -> selectLanguage("en"));
        findViewById(R.id.languageChoiceContinue).setOnClickListener(v -> completeSelection());
        // With the default choice this only refreshes views: current English gives "en", arabic
        // false, isEnglish true, so setLanguage is skipped.
        selectLanguage(selectedLanguage);
    }

    private void selectLanguage(String languageCode) {
        selectedLanguage = languageCode;
        // Every code other than "ar" takes the English branch for highlight, check marks and
        // direction.
        boolean arabic = "ar".equals(languageCode);
        findViewById(R.id.languageChoiceArabic).setActivated(arabic);
        findViewById(R.id.languageChoiceEnglish).setActivated(!arabic);
        findViewById(R.id.languageChoiceArabic).setSelected(arabic);
        findViewById(R.id.languageChoiceEnglish).setSelected(!arabic);
        findViewById(R.id.languageChoiceArabicCheck).setVisibility(arabic
                ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        findViewById(R.id.languageChoiceEnglishCheck).setVisibility(arabic
                ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
        previewLanguage(languageCode);
        // Apply the app language only when it differs from the current one
        if (LanguageManager.isEnglish(this) == arabic) {
            LanguageManager.setLanguage(languageCode);
        }
    }

    private void previewLanguage(String languageCode) {
        // Copies the configuration so the activity's own resources keep their locale; only this
        // derived context reads strings in the previewed language.
        Configuration configuration =
                new Configuration(getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageCode));
        Context context = createConfigurationContext(configuration);
        setPreviewText(R.id.languageChoiceKicker, context, R.string.language_setup_kicker);
        setPreviewText(R.id.languageChoiceTitle, context, R.string.language_setup_title);
        setPreviewText(R.id.languageChoiceDescription, context,
                R.string.language_setup_description);
        setPreviewText(R.id.languageChoiceContinue, context, R.string.language_continue);
        setPreviewText(R.id.languageChoiceChangeLater, context,
                R.string.language_change_later);
        findViewById(R.id.languageChoiceRoot).setLayoutDirection(
                "ar".equals(languageCode)
                        ? View.LAYOUT_DIRECTION_RTL
                        : View.LAYOUT_DIRECTION_LTR);
    }

    private void setPreviewText(int viewId, Context context, int resourceId) {
        ((TextView) findViewById(viewId)).setText(context.getString(resourceId));
    }

    private void completeSelection() {
        // Ignores further taps once navigation has begun.
        if (navigating) {
            return;
        }
        navigating = true;
        findViewById(R.id.languageChoiceContinue).setEnabled(false);
        // Completion is stored before leaving, so the next onCreate takes the early forward at the
        // setup check.
        preferences.setLanguageSetupCompleted();
        launchHome();
    }

    private void openNextScreen() {
        if (navigating || isFinishing() || isDestroyed()) {
            return;
        }
        navigating = true;
        launchHome();
    }

    private void launchHome() {
        // Re-checked here because completeSelection reaches this without testing the activity
        // state.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        startActivity(new Intent(this, ActivityHome.class));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the current choice across recreation; onCreate reads it back under STATE_LANGUAGE.
        outState.putString(STATE_LANGUAGE, selectedLanguage);
        super.onSaveInstanceState(outState);
    }
}
