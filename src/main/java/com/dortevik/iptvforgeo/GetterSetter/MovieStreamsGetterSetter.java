/*
 * A movie from the panel's get_vod_streams or get_vod_latest answer, also the row of Database's
 * favourite and recently watched movie tables. fave marks a favourite of the user.
 */
package com.dortevik.iptvforgeo.GetterSetter;

/**
 * Movie record that is fixed after construction except for fave, the one field with a setter.
 */
public class MovieStreamsGetterSetter {

    private int num;
    private String name;
    private String stream_type;
    private int stream_id;
    private String stream_icon;
    /**
     * rating and rating_5based are both kept as Strings as passed in; nothing here converts or
     * checks them, so a missing value stays null or whatever text the caller gave.
     */
    private String rating;
    private String rating_5based;
    private String added;
    private int category_id;
    /**
     * Held verbatim; this class neither adds a dot nor checks the extension.
     */
    private String container_extension;
    private int custom_sid;
    private String direct_source;
    /**
     * Defaults to false because the constructor leaves it out; an instance shows as a favourite
     * only after setFave(true).
     */
    private boolean fave;

    /**
     * Takes twelve positional parameters; rating, rating_5based and added are three Strings in a
     * row, so swapping any two of them compiles without error.
     */
    public MovieStreamsGetterSetter(int num, String name, String stream_type, int stream_id, String stream_icon, String rating, String rating_5based,
                                    String added, int category_id, String container_extension, int custom_sid, String direct_source) {
        this.num = num;
        this.name = name;
        this.stream_type = stream_type;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.rating = rating;
        this.rating_5based = rating_5based;
        this.added = added;
        this.category_id = category_id;
        this.container_extension = container_extension;
        this.custom_sid = custom_sid;
        this.direct_source = direct_source;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStream_type() {
        return stream_type;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getRating() {
        return rating;
    }

    public String getRating_5based() {
        return rating_5based;
    }

    public String getAdded() {
        return added;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public int getCustom_sid() {
        return custom_sid;
    }

    public String getDirect_source() {
        return direct_source;
    }

    public boolean isFave() {
        return fave;
    }

    /**
     * Affects this instance alone, and any list holding the same object sees the change.
     */
    public void setFave(boolean fave) {
        this.fave = fave;
    }
}
