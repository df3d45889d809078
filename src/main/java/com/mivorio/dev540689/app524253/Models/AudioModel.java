/*
 * Immutable entry for one audio list item: seven strings (title, number, English title, verse
 * count, image path, icon name, audio path), two ints (position and list type), and two flags
 * (native ad placeholder and locked). Every public constructor passes its values down the chain to
 * the private eleven-argument constructor. Overloads without an icon name store "" for it, and
 * overloads without a list type store 0. Only nativeAdPlaceholder() sets the placeholder flag. The
 * getters return the stored values as given, under names that differ from the field names.
 */
package com.mivorio.dev540689.app524253.Models;

public final class AudioModel {
    private final String title;
    private final String surahNumber;
    private final String englishTitle;
    private final String verseCount;
    private final String imagePath;
    private final String iconName;
    private final String audioPath;
    private final int position;
    private final int listType;
    private final boolean nativeAdPlaceholder;
    private final boolean locked;

    /**
     * Leaves every string null, both ints 0 and both flags false.
     */
    public AudioModel() {
        this(null, null, null, null, null, null, null, 0, 0, false, false);
    }

    /**
     * Builds the only kind of instance whose hasNativeAd() returns true; all of its content
     * getters return null.
     */
    public static AudioModel nativeAdPlaceholder() {
        return new AudioModel(null, null, null, null, null, null, null, 0, 0, true, false);
    }

    public AudioModel(String title, String surahNumber, String englishTitle, String verseCount, String imagePath,
                      String iconName, String audioPath, int position, int listType) {
        this(title, surahNumber, englishTitle, verseCount, imagePath, iconName, audioPath, position, listType, false, false);
    }

    public AudioModel(String title, String surahNumber, String englishTitle, String verseCount, String imagePath,
                      String iconName, String audioPath, int position, int listType, boolean locked) {
        this(title, surahNumber, englishTitle, verseCount, imagePath, iconName, audioPath, position, listType, false, locked);
    }

    /**
     * Takes seven strings and one int, so the seventh string is the icon name; listType defaults
     * to 0 and the item is unlocked.
     */
    public AudioModel(String title, String surahNumber, String englishTitle, String verseCount, String imagePath,
                      String iconName, String audioPath, int position) {
        this(title, surahNumber, englishTitle, verseCount, imagePath, iconName, audioPath, position, 0);
    }

    /**
     * Takes six strings, so there is no icon name and iconName is stored as "" rather than null.
     * OnlineSection's call with six strings, two ints and a boolean resolves to the locked variant
     * below.
     */
    public AudioModel(String title, String surahNumber, String englishTitle, String verseCount, String imagePath,
                      String audioPath, int position, int listType) {
        this(title, surahNumber, englishTitle, verseCount, imagePath, "", audioPath, position, listType);
    }

    public AudioModel(String title, String surahNumber, String englishTitle, String verseCount, String imagePath,
                      String audioPath, int position, int listType, boolean locked) {
        this(title, surahNumber, englishTitle, verseCount, imagePath, "", audioPath, position, listType, locked);
    }

    public AudioModel(String title, String surahNumber, String englishTitle, String verseCount, String imagePath,
                      String audioPath, int position) {
        this(title, surahNumber, englishTitle, verseCount, imagePath, audioPath, position, 0);
    }

    /**
     * Single place where fields are assigned; nativeAdPlaceholder reaches true only through the
     * static factory.
     */
    private AudioModel(String title, String surahNumber, String englishTitle, String verseCount, String imagePath,
                       String iconName, String audioPath, int position, int listType,
                       boolean nativeAdPlaceholder, boolean locked) {
        this.title = title;
        this.surahNumber = surahNumber;
        this.englishTitle = englishTitle;
        this.verseCount = verseCount;
        this.imagePath = imagePath;
        this.iconName = iconName;
        this.audioPath = audioPath;
        this.position = position;
        this.listType = listType;
        this.nativeAdPlaceholder = nativeAdPlaceholder;
        this.locked = locked;
    }

    public String getTrackName() {
        return title;
    }

    public String getTrackNumber() {
        return surahNumber;
    }

    public String getTrackEnglish() {
        return englishTitle;
    }

    /**
     * Returns the verseCount value.
     */
    public String getTrackAya() {
        return verseCount;
    }

    /**
     * Returns imagePath.
     */
    public String getImgMacAndMadina() {
        return imagePath;
    }

    public String getImgName() {
        return iconName;
    }

    public String getTrackPath() {
        return audioPath;
    }

    public int getPosition() {
        return position;
    }

    public int getListType() {
        return listType;
    }

    /**
     * Reports the placeholder flag, set only by nativeAdPlaceholder().
     */
    public boolean hasNativeAd() {
        return nativeAdPlaceholder;
    }

    public boolean isLocked() {
        return locked;
    }
}
