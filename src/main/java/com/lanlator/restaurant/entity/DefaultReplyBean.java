package com.lanlator.restaurant.entity;

/**
 * A default reply text, kept on the device as a JSON list under the preference "DEFAULT_REPLY".
 */
public class DefaultReplyBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
