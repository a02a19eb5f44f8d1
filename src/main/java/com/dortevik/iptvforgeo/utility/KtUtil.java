/*
 * List helpers shared by the screens, reached as KtUtil.Companion: filtering streams by category
 * or by name, looking up category names, marking favourites in the cached lists, and writing the
 * per-category stream counts that the category lists show (LPTV_PREF keys tv_, movies_ and
 * series_ + category id + "_" + user name).
 */
package com.dortevik.iptvforgeo.utility;

import android.content.SharedPreferences;

import com.dortevik.iptvforgeo.GetterSetter.LiveCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesCategoryGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KtUtil {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * The channels of one category, in the order of the given list.
         */
        public List<LiveStreamGetterSetter> getLiveStreams(int categoryId, List<LiveStreamGetterSetter> streams) {
            ArrayList<LiveStreamGetterSetter> result = new ArrayList<>();
            for (LiveStreamGetterSetter stream : streams) {
                if (stream.getCategory_id() == categoryId) {
                    result.add(stream);
                }
            }
            return result;
        }

        /**
         * The movies whose name contains the query, ignoring case, leaving out those of categories
         * hidden by the parental lock (a true boolean under the category id in prefs).
         */
        public List<MovieStreamsGetterSetter> getFilteredMovieStreams(String query, SharedPreferences prefs, List<MovieStreamsGetterSetter> streams) {
            String lowerQuery = query.toLowerCase(Locale.ROOT);
            ArrayList<MovieStreamsGetterSetter> result = new ArrayList<>();
            for (MovieStreamsGetterSetter stream : streams) {
                if (stream.getName().toLowerCase(Locale.ROOT).contains(lowerQuery)
                        && !prefs.getBoolean(String.valueOf(stream.getCategory_id()), false)) {
                    result.add(stream);
                }
            }
            return result;
        }

        /**
         * The name of a movie category, or "" when the id is unknown.
         */
        public String getMovieCatName(int categoryId, List<MovieCategoryGetterSetter> categories) {
            for (MovieCategoryGetterSetter category : categories) {
                if (category.getCategory_id() == categoryId) {
                    return category.getCategory_name();
                }
            }
            return "";
        }

        /**
         * The name of a series category, or "" when the id is unknown.
         */
        public String getSeriesCatName(int categoryId, List<SeriesCategoryGetterSetter> categories) {
            for (SeriesCategoryGetterSetter category : categories) {
                if (category.getCategory_id() == categoryId) {
                    return category.getCategory_name();
                }
            }
            return "";
        }

        /**
         * Sets the favourite flag of the movie with this stream id in the list.
         */
        public void setMoviesFav(int streamId, boolean isFave, List<MovieStreamsGetterSetter> streams) {
            for (MovieStreamsGetterSetter stream : streams) {
                if (stream.getStream_id() == streamId) {
                    stream.setFave(isFave);
                }
            }
        }

        public void setLatestMoviesFav(int streamId, boolean isFave, List<MovieStreamsGetterSetter> streams) {
            setMoviesFav(streamId, isFave, streams);
        }

        /**
         * Sets the favourite flag of the series with this series id in the list.
         */
        public void setSeriesFav(int seriesId, boolean isFave, List<SeriesStreamsGetterSetter> series) {
            for (SeriesStreamsGetterSetter item : series) {
                if (item.getSeries_id() == seriesId) {
                    item.setFave(isFave);
                }
            }
        }

        public void setLatestSeriesFav(int seriesId, boolean isFave, List<SeriesStreamsGetterSetter> series) {
            setSeriesFav(seriesId, isFave, series);
        }

        /**
         * Writes the number of channels of each category as text under "tv_<id>_<user>".
         */
        public void setLiveCategoriesCount(SharedPreferences.Editor editor, String userName, List<LiveCategoryGetterSetter> categories,
                                           List<LiveStreamGetterSetter> streams) {
            putCounts(editor, "tv_", userName, categories, LiveCategoryGetterSetter::getCategory_id, streams, LiveStreamGetterSetter::getCategory_id);
        }

        /**
         * Writes the number of movies of each category as text under "movies_<id>_<user>".
         */
        public void setMovieCategoriesCount(SharedPreferences.Editor editor, String userName, List<MovieCategoryGetterSetter> categories,
                                            List<MovieStreamsGetterSetter> streams) {
            putCounts(editor, "movies_", userName, categories, MovieCategoryGetterSetter::getCategory_id, streams, MovieStreamsGetterSetter::getCategory_id);
        }

        /**
         * Writes the number of series of each category as text under "series_<id>_<user>".
         */
        public void setSeriesCategoriesCount(SharedPreferences.Editor editor, String userName, List<SeriesCategoryGetterSetter> categories,
                                             List<SeriesStreamsGetterSetter> series) {
            putCounts(editor, "series_", userName, categories, SeriesCategoryGetterSetter::getCategory_id, series, SeriesStreamsGetterSetter::getCategory_id);
        }

        private interface CategoryId<T> {
            int of(T item);
        }

        private <C, S> void putCounts(SharedPreferences.Editor editor, String prefix, String userName, List<C> categories, CategoryId<C> categoryId,
                                      List<S> items, CategoryId<S> itemCategoryId) {
            Map<Integer, Integer> counts = new HashMap<>();
            for (S item : items) {
                Integer count = counts.get(itemCategoryId.of(item));
                counts.put(itemCategoryId.of(item), count == null ? 1 : count + 1);
            }
            for (C category : categories) {
                Integer count = counts.get(categoryId.of(category));
                editor.putString(prefix + categoryId.of(category) + "_" + userName, String.valueOf(count == null ? 0 : count));
            }
            editor.apply();
        }
    }
}
