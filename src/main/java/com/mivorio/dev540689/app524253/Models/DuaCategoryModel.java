/*
 * Immutable category entry holding a name, an integer id and an image name, stored and returned
 * unchanged with no validation.
 */
package com.mivorio.dev540689.app524253.Models;

public final class DuaCategoryModel {
    private final String categoryName;
    private final int id;
    private final String imageName;

    public DuaCategoryModel(String categoryName, int id, String imageName) {
        this.categoryName = categoryName;
        this.id = id;
        this.imageName = imageName;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageName() {
        return imageName;
    }
}
