/*
 * An immutable holder of a target ImageView, a URL and a caching flag. The nested Builder collects
 * the values, and buider() copies them into the final fields. Changing the builder later leaves
 * configs already built unchanged.
 */
package com.lanlator.restaurant.util.glide;

import android.widget.ImageView;

/**
 * What GlideLoadUtil loads: the target view, the image url and whether Glide may cache it. Built
 * with builder().img(..).url(..).cachs(..).buider().
 */
public class GlideConfig {
    private final ImageView img;
    private final String url;
    private final boolean cachs;

    /**
     * Takes a snapshot of the builder's current values; nothing is validated, so img or url may be
     * null.
     */
    private GlideConfig(Builder builder) {
        img = builder.img;
        url = builder.url;
        cachs = builder.cachs;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ImageView getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCachs() {
        return cachs;
    }

    public static class Builder {
        private ImageView img;
        private String url;
        /**
         * Caching is on unless cachs(false) is called.
         */
        private boolean cachs = true;

        public Builder img(ImageView img) {
            this.img = img;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder cachs(boolean cachs) {
            this.cachs = cachs;
            return this;
        }

        public GlideConfig buider() {
            return new GlideConfig(this);
        }
    }
}
