package com.lanlator.restaurant.entity;

/**
 * A received push message: its id, type code, title and text; extra holds the order of a type
 * 103 message.
 */
public class JpushBean {
    private String _id;
    private String type;
    private String title;
    private String content;
    private PushTimeBean extra;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public PushTimeBean getExtra() {
        return extra;
    }

    public void setExtra(PushTimeBean extra) {
        this.extra = extra;
    }
}
