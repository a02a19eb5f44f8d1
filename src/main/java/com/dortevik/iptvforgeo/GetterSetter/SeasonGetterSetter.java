/*
 * A season of a series, as SeasonActivity lists it from the keys of get_series_info's episodes.
 * id is -1 for seasons that come from the panel.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class SeasonGetterSetter {

    private int id;
    private int season;
    private int series_id;

    public SeasonGetterSetter(int id, int season, int series_id) {
        this.id = id;
        this.season = season;
        this.series_id = series_id;
    }

    public int getSeason() {
        return season;
    }
}
