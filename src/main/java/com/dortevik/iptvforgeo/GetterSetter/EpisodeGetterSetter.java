/*
 * An episode of a series from the panel's get_series_info answer (id, title, season and the info
 * fields), also the row of Database's recently watched episodes table. id is -1 for episodes that
 * come from the panel.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class EpisodeGetterSetter {

    private int id;
    private int episodeID;
    private String title;
    private String kinopoisk_url;
    private int tmdb_id;
    private String cover_big;
    private String movie_image;
    private int season;
    private int series_id;
    private String container_extension;

    public EpisodeGetterSetter(int id, int episodeID, String title, String kinopoisk_url, int tmdb_id, String cover_big, String movie_image,
                               int season, int series_id, String container_extension) {
        this.id = id;
        this.episodeID = episodeID;
        this.title = title;
        this.kinopoisk_url = kinopoisk_url;
        this.tmdb_id = tmdb_id;
        this.cover_big = cover_big;
        this.movie_image = movie_image;
        this.season = season;
        this.series_id = series_id;
        this.container_extension = container_extension;
    }

    public int getEpisodeID() {
        return episodeID;
    }

    public String getTitle() {
        return title;
    }

    public String getKinopoisk_url() {
        return kinopoisk_url;
    }

    public int getTmdb_id() {
        return tmdb_id;
    }

    public String getCover_big() {
        return cover_big;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public int getSeason() {
        return season;
    }

    public int getSeries_id() {
        return series_id;
    }

    public String getContainer_extension() {
        return container_extension;
    }
}
