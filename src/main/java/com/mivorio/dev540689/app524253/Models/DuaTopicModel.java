package com.mivorio.dev540689.app524253.Models;

/**
 * Immutable topic row holding the id, name and image name exactly as passed.
 */
public final class DuaTopicModel {
    private final int id;
    private final String topicName;
    private final String imageName;

    public DuaTopicModel(int id, String topicName, String imageName) {
        this.id = id;
        this.topicName = topicName;
        this.imageName = imageName;
    }

    public int getId() {
        return id;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getImageName() {
        return imageName;
    }
}
