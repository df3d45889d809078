/*
 * Holds app-wide constants and mutable static settings: a remote config address, default developer
 * and contact values, an audio asset folder, two file extensions and two integer settings.
 */
package com.mivorio.dev540689.app524253;

public class Config {

    public static final String ONLINE_LINK = "https://app-config.example/app-config/app524253.json";
    public static final String DEFAULT_DEVELOPER_NAME = "sample+developer";
    public static final String DEFAULT_CONTACT_EMAIL = "contact@developer.example";
    public static String AUDIO_ASSET_FOLDER = "player/";
    public static String MP3 = ".mp3";
    public static String AMR = ".amr";
    public static int rotateDuration = 25000;
    public static int SPLASH_TIME = 2;

}
