/*
 * Works out and changes the app's UI language. isEnglish checks the first locale of the current
 * configuration, and setLanguage passes a language tag to AppCompat. show builds a bottom sheet
 * that holds the choice locally until Apply is pressed. trackName and surahOrigin use isEnglish
 * and string resources to pick the text shown in lists.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivorio.dev540689.app524253.R;

import java.util.Locale;

/**
 * The app's UI language (Arabic by default, or English): read from the configuration, switched
 * for the whole app through AppCompat's per-app locales, which also persist the choice.
 */
public final class LanguageManager {

    private LanguageManager() {
    }

    public static boolean isEnglish(Context context) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        // Only the language part counts, so en-GB and en-US are both English. Any other language,
        // or an empty locale list (get(0) returns null), counts as not English.
        return locale != null && "en".equals(locale.getLanguage());
    }

    /** "ar" or "en"; the running activities are recreated in the new language. */
    public static void setLanguage(String code) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code));
    }

    /** The language picker: the current language is marked, Apply switches to the marked one. */
    public static void show(Activity activity) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View sheet = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_language, null);
        dialog.setContentView(sheet);
        View arabic = sheet.findViewById(R.id.languageArabic);
        View english = sheet.findViewById(R.id.languageEnglish);
        // A one-element array, so the click lambdas can change the pending choice. It starts at
        // the current language.
        boolean[] englishChosen = {isEnglish(activity)};
        // Marks exactly one row, as both selected and activated, from the pending choice.
        Runnable mark = () -> {
            arabic.setSelected(!englishChosen[0]);
            arabic.setActivated(!englishChosen[0]);
            english.setSelected(englishChosen[0]);
            english.setActivated(englishChosen[0]);
        };
        arabic.setOnClickListener(v -> {
            englishChosen[0] = false;
            mark.run();
        });
        english.setOnClickListener(v -> {
            englishChosen[0] = true;
            mark.run();
        });
        sheet.findViewById(R.id.languageCancel).setOnClickListener(v -> dialog.dismiss());
        sheet.findViewById(R.id.languageApply).setOnClickListener(v -> {
            dialog.dismiss();
            // Apply with the language unchanged does nothing, so no locale switch happens and the
            // activities are not recreated.
            if (englishChosen[0] != isEnglish(activity)) {
                setLanguage(englishChosen[0] ? "en" : "ar");
            }
        });
        // Marks the starting row before the sheet appears.
        mark.run();
        dialog.show();
    }

    /** The English text when the app is in English and that text is not empty, else the primary. */
    public static String trackName(Context context, String primary, String english) {
        // Example: in an English UI, an english value of null or empty falls back to primary; in
        // any other UI, primary is always returned.
        return isEnglish(context) && !TextUtils.isEmpty(english) ? english : primary;
    }

    /**
     * The surah's origin label, read from its image file name ("...makki..." or "...madani..."),
     * or "" when the name tells neither.
     */
    public static String surahOrigin(Context context, String imagePath) {
        // Only the file name after the last slash is tested, in lower case, so a folder name
        // cannot match. For a path without a slash, lastIndexOf gives -1 and the whole path is
        // used.
        String name = imagePath == null ? "" : imagePath.substring(imagePath.lastIndexOf('/') + 1)
                .toLowerCase(Locale.ROOT);
        // makki is tested first, so a name that contains both words gets the Meccan label.
        if (name.contains("makki")) return context.getString(R.string.surah_meccan);
        if (name.contains("madani")) return context.getString(R.string.surah_medinan);
        return "";
    }
}
