package com.mivorio.dev540689.app524253;

/**
 * Shared constants; the non-final fields are plain statics that any code can reassign while the
 * app runs.
 */
public class Config {

    public static final String ONLINE_LINK = "https://app-config.example/app-config/app524253.json";
    public static final String DEFAULT_DEVELOPER_NAME = "sample+developer";
    public static final String DEFAULT_CONTACT_EMAIL = "contact@developer.example";
    public static String FILLS = "player/";
    public static String Mp3 = ".mp3";
    public static String AmR = ".amr";
    public static int rotateSpeed = 25000;
    public static int SPLASH_TIME = 2;

}
