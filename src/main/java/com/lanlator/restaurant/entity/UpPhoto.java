package com.lanlator.restaurant.entity;

/**
 * Reply to an image upload: the server paths of the image and its thumbnail.
 */
public class UpPhoto {
    private String filePath;
    private String thumbFilePath;

    public String getFilePath() {
        return filePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }
}
