/*
 * Immutable entry holding a string id, a title, a subtitle, an icon resource int and two color
 * ints, all returned exactly as passed.
 */
package com.mivorio.dev540689.app524253.Models;

public final class HomeModel {
    private final String id;
    private final String title;
    private final String subtitle;
    private final int iconResource;
    private final int iconColor;
    private final int indicatorColor;

    /**
     * The parameter order (id, iconColor, indicatorColor, title, subtitle, iconResource) differs
     * from the field order. The three int parameters share a type, so swapping them still
     * compiles.
     */
    public HomeModel(String id, int iconColor, int indicatorColor, String title, String subtitle, int iconResource) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.iconResource = iconResource;
        this.iconColor = iconColor;
        this.indicatorColor = indicatorColor;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }
}
