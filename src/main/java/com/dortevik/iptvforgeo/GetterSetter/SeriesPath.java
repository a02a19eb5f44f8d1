/*
 * A downloaded series folder: the name shown in the list and the folder's path.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class SeriesPath {

    private String name;
    private String myPath;

    public SeriesPath(String name, String myPath) {
        this.name = name;
        this.myPath = myPath;
    }

    public String getName() {
        return name;
    }

    public String getMyPath() {
        return myPath;
    }
}
