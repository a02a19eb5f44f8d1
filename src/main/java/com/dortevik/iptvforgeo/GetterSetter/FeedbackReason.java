/*
 * One reason of the feedback dialogs: value is sent to the panel as the reason parameter, title is
 * shown in the list. The value "other" asks the user for a text of their own.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class FeedbackReason {

    private String value;
    private String title;

    public FeedbackReason(String value, String title) {
        this.value = value;
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
