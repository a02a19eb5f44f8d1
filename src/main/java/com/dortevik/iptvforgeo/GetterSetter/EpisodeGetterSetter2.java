/*
 * An episode as SeasonActivity lists it: the fields of EpisodeGetterSetter plus the description
 * and duration from the episode's info.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class EpisodeGetterSetter2 extends EpisodeGetterSetter {

    private String description;
    private String duration;

    public EpisodeGetterSetter2(int id, int episodeID, String title, String kinopoisk_url, int tmdb_id, String cover_big, String movie_image,
                                int season, int series_id, String container_extension, String description, String duration) {
        super(id, episodeID, title, kinopoisk_url, tmdb_id, cover_big, movie_image, season, series_id, container_extension);
        this.description = description;
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }
}
