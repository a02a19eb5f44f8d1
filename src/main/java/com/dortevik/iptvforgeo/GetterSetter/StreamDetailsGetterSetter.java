/*
 * One programme of a channel's EPG listing as EpgCategoryActivity shows it: the listing id, the
 * decoded title and description, the shifted start date and time, and the duration in minutes,
 * which is not 0 only for the programme on air.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class StreamDetailsGetterSetter {

    private int stream_id;
    private String title;
    private String description;
    private String date;
    private String time;
    private int diff;

    public StreamDetailsGetterSetter(int stream_id, String title, String description, String date, String time, int diff) {
        this.stream_id = stream_id;
        this.title = title;
        this.description = description;
        this.date = date;
        this.time = time;
        this.diff = diff;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getDiff() {
        return diff;
    }
}
