/*
 * A recorded file listed by RecordingActivity: its absolute path, its name without the extension
 * and a status (0 when listed).
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class ModelStatus {

    private String path;
    private String name;
    private int status;

    public ModelStatus(String path, String name, int status) {
        this.path = path;
        this.name = name;
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
