/*
 * Holds the catalogue parsed by SplashActivity: live, movie and series categories and streams,
 * the latest movies and series, and the EPG. One instance lives in Constants.AllData; SplashActivity
 * replaces it before each download and the screens read its lists afterwards.
 */
package com.dortevik.iptvforgeo.GetterSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder with no logic: each list field has a getter that returns the held list itself and a
 * setter that swaps in the caller's list, so the class keeps no copies and does no checks.
 */
public class AllData {

    /**
     * Every list starts as an empty ArrayList, so a fresh instance hands out empty lists rather
     * than null until a setter stores something else.
     */
    private List<LiveCategoryGetterSetter> liveCategoryGetterSetters = new ArrayList<>();
    private List<MovieCategoryGetterSetter> movieCategoryGetterSetters = new ArrayList<>();
    private List<SeriesCategoryGetterSetter> seriesCategoryGetterSetters = new ArrayList<>();
    private List<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    private List<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
    /**
     * Same element type as movieStreamsGetterSetters but a separate list, so filling one leaves
     * the other as it was.
     */
    private List<MovieStreamsGetterSetter> latestMovieStreamsGetterSetters = new ArrayList<>();
    private List<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();
    /**
     * Separate from seriesStreamsGetterSetters in the same way; the two series lists can hold the
     * same series independently.
     */
    private List<SeriesStreamsGetterSetter> latestSeriesStreamsGetterSetters = new ArrayList<>();
    private List<LiveEpg> liveEpgGetterSetters = new ArrayList<>();

    /**
     * Returns the stored reference, so adding to or clearing the result changes what every other
     * reader of this instance sees.
     */
    public List<LiveCategoryGetterSetter> getLiveCategoryGetterSetters() {
        return liveCategoryGetterSetters;
    }

    /**
     * Keeps the given reference without a null check; passing null makes the getter return null
     * afterwards, and later edits to the caller's list show up here.
     */
    public void setLiveCategoryGetterSetters(List<LiveCategoryGetterSetter> liveCategoryGetterSetters) {
        this.liveCategoryGetterSetters = liveCategoryGetterSetters;
    }

    public List<MovieCategoryGetterSetter> getMovieCategoryGetterSetters() {
        return movieCategoryGetterSetters;
    }

    public void setMovieCategoryGetterSetters(List<MovieCategoryGetterSetter> movieCategoryGetterSetters) {
        this.movieCategoryGetterSetters = movieCategoryGetterSetters;
    }

    public List<SeriesCategoryGetterSetter> getSeriesCategoryGetterSetters() {
        return seriesCategoryGetterSetters;
    }

    public void setSeriesCategoryGetterSetters(List<SeriesCategoryGetterSetter> seriesCategoryGetterSetters) {
        this.seriesCategoryGetterSetters = seriesCategoryGetterSetters;
    }

    public List<LiveStreamGetterSetter> getLiveStreamGetterSetters() {
        return liveStreamGetterSetters;
    }

    public void setLiveStreamGetterSetters(List<LiveStreamGetterSetter> liveStreamGetterSetters) {
        this.liveStreamGetterSetters = liveStreamGetterSetters;
    }

    public List<MovieStreamsGetterSetter> getMovieStreamsGetterSetters() {
        return movieStreamsGetterSetters;
    }

    /**
     * Holds the full movie list; the latest movies are stored apart through
     * setLatestMovieStreamsGetterSetters.
     */
    public void setMovieStreamsGetterSetters(List<MovieStreamsGetterSetter> movieStreamsGetterSetters) {
        this.movieStreamsGetterSetters = movieStreamsGetterSetters;
    }

    public List<MovieStreamsGetterSetter> getLatestMovieStreamsGetterSetters() {
        return latestMovieStreamsGetterSetters;
    }

    public void setLatestMovieStreamsGetterSetters(List<MovieStreamsGetterSetter> latestMovieStreamsGetterSetters) {
        this.latestMovieStreamsGetterSetters = latestMovieStreamsGetterSetters;
    }

    public List<SeriesStreamsGetterSetter> getSeriesStreamsGetterSetters() {
        return seriesStreamsGetterSetters;
    }

    public void setSeriesStreamsGetterSetters(List<SeriesStreamsGetterSetter> seriesStreamsGetterSetters) {
        this.seriesStreamsGetterSetters = seriesStreamsGetterSetters;
    }

    public List<SeriesStreamsGetterSetter> getLatestSeriesStreamsGetterSetters() {
        return latestSeriesStreamsGetterSetters;
    }

    public void setLatestSeriesStreamsGetterSetters(List<SeriesStreamsGetterSetter> latestSeriesStreamsGetterSetters) {
        this.latestSeriesStreamsGetterSetters = latestSeriesStreamsGetterSetters;
    }

    /**
     * Replaces the guide list as a whole; the previous list is dropped, not merged with the new
     * one.
     */
    public void setLiveEpgGetterSetters(List<LiveEpg> liveEpgGetterSetters) {
        this.liveEpgGetterSetters = liveEpgGetterSetters;
    }
}
