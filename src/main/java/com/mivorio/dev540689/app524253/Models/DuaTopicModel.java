package com.mivorio.dev540689.app524253.Models;

/**
 * Immutable topic row holding the id, name and image file path exactly as passed.
 */
public final class DuaTopicModel {
    private final int id;
    private final String topicName;
    private final String imageFilePath;

    public DuaTopicModel(int id, String topicName, String imageFilePath) {
        this.id = id;
        this.topicName = topicName;
        this.imageFilePath = imageFilePath;
    }

    public int getId() {
        return id;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }
}
