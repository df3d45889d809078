package com.mivorio.dev540689.app524253.Models;

/**
 * Immutable promoted-app entry. Name, icon, download value and package name are stored as given,
 * with no validation.
 */
public final class PromotedApp {
    private final String name;
    private final String icon;
    private final String download;
    private final String packageName;

    public PromotedApp(String name, String icon, String download, String packageName) {
        this.name = name;
        this.icon = icon;
        this.download = download;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDownload() {
        return download;
    }

    public String getPackageName() {
        return packageName;
    }
}
