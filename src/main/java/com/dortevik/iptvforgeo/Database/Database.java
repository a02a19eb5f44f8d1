/*
 * The app's SQLite store. Per user name: favourite and recently watched live channels, favourite
 * and recently watched movies, favourite series and recently watched episodes. For all users: the
 * external players (name and package) and the channels of the last EPG import. Saving an item
 * again replaces its row, so a recently watched item moves to the top of its list.
 */
package com.dortevik.iptvforgeo.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortevik.iptvforgeo.GetterSetter.AppInfo;
import com.dortevik.iptvforgeo.GetterSetter.EpisodeGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.LiveStreamGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.MovieStreamsGetterSetter;
import com.dortevik.iptvforgeo.GetterSetter.SeriesStreamsGetterSetter;
import com.dortevik.iptvforgeo.utility.Constants;
import com.dortevik.iptvforgeo.utility.KtUtil;

import java.util.ArrayList;

/**
 * Every public method opens the helper's database, does one query or write, and closes it again.
 * In the per-user tables, UNIQUE(id, user) ON CONFLICT REPLACE makes a repeat save delete the old
 * row and insert a new one. That new row takes a higher rowid, which is what the "rowid DESC"
 * reads below order by.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "LPTV_DB";
    /**
     * onUpgrade does nothing, so raising this number without adding upgrade code leaves the tables
     * of an existing install as they are.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FAV_LIVE = "fav_live";
    private static final String TABLE_REC_LIVE = "rec_live";
    private static final String TABLE_EPG_STREAMS = "epg_streams";
    private static final String TABLE_FAV_MOVIE = "fav_movie";
    private static final String TABLE_REC_MOVIE = "rec_movie";
    private static final String TABLE_FAV_SERIES = "fav_series";
    private static final String TABLE_REC_EPISODE = "rec_episode";
    private static final String TABLE_PLAYER = "player";

    /**
     * Shared by fav_live, rec_live and epg_streams. The names must match the keys in channelValues
     * and the reads in channel(), since getColumnIndexOrThrow throws IllegalArgumentException for
     * a column the table lacks.
     */
    private static final String LIVE_COLUMNS = "num INTEGER, name TEXT, stream_type TEXT, stream_id INTEGER, stream_icon TEXT, added TEXT, "
            + "category_id INTEGER, tv_archive TEXT, custom_sid INTEGER, epg_channel_id TEXT, tv_archive_duration TEXT, direct_source TEXT";
    private static final String MOVIE_COLUMNS = "num INTEGER, name TEXT, stream_type TEXT, stream_id INTEGER, stream_icon TEXT, rating TEXT, "
            + "rating_5based TEXT, added TEXT, category_id INTEGER, container_extension TEXT, custom_sid INTEGER, direct_source TEXT";
    /**
     * Must match the keys put by addFavSeries and the columns read back by getFavSeries.
     */
    private static final String SERIES_COLUMNS = "num INTEGER, name TEXT, series_id INTEGER, cover TEXT, plot TEXT, cast TEXT, director TEXT, "
            + "genre TEXT, releaseDate TEXT, last_modified TEXT, rating TEXT, rating_5based TEXT, backdrop_path TEXT, youtube_trailer TEXT, "
            + "episode_run_time TEXT, category_id INTEGER";
    /**
     * None of these lists holds the user column; createUserTable appends it, and epg_streams gets
     * none.
     */
    private static final String EPISODE_COLUMNS = "episode_id INTEGER, title TEXT, kinopoisk_url TEXT, tmdb_id INTEGER, cover_big TEXT, "
            + "movie_image TEXT, season INTEGER, series_id INTEGER, container_extension TEXT";

    /**
     * Kept for initializeMyDb, which opens a database file by name through the context rather than
     * through the helper.
     */
    private final Context context;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses CREATE TABLE IF NOT EXISTS, so initializeMyDb can run this again on
        // a database that already has some of the tables.
        createUserTable(db, TABLE_FAV_LIVE, LIVE_COLUMNS, "stream_id");
        createUserTable(db, TABLE_REC_LIVE, LIVE_COLUMNS, "stream_id");
        createUserTable(db, TABLE_FAV_MOVIE, MOVIE_COLUMNS, "stream_id");
        createUserTable(db, TABLE_REC_MOVIE, MOVIE_COLUMNS, "stream_id");
        createUserTable(db, TABLE_FAV_SERIES, SERIES_COLUMNS, "series_id");
        createUserTable(db, TABLE_REC_EPISODE, EPISODE_COLUMNS, "episode_id");
        // epg_streams has no user column and no unique key, so the same channel inserted twice
        // stays as two rows until DeleteEPG_Streams empties the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EPG_STREAMS + " (" + LIVE_COLUMNS + ")");
        // pkg is unique with REPLACE, so adding a package again overwrites its name and moves it
        // to the end of the rowid order that getAllPlayer uses.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYER + " (name TEXT, pkg TEXT UNIQUE ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * For example, saving stream 42 twice for user "a" leaves one row, the newer one. Stream 42
     * for user "b" is a separate row, since the key is the pair.
     */
    private void createUserTable(SQLiteDatabase db, String table, String columns, String idColumn) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ", user TEXT, UNIQUE(" + idColumn + ", user) ON CONFLICT REPLACE)");
    }

    /**
     * Creates (or opens) the database of this name with the app's tables.
     */
    public void initializeMyDb(String name) {
        // This opens a file called name, which is not LPTV_DB unless name is that string. The
        // helper's own getReadableDatabase and getWritableDatabase only open LPTV_DB. MODE_PRIVATE
        // keeps the file to this app.
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        onCreate(db);
        db.close();
    }

    public ArrayList<AppInfo> getAllPlayer() {
        // A null user name reads every row, and rowid order puts players in the order they were
        // last added.
        return rows(TABLE_PLAYER, null, "rowid", c -> new AppInfo(text(c, "name"), text(c, "pkg")));
    }

    public void addPlayer(String appName, String pkgName) {
        ContentValues values = new ContentValues();
        values.put("name", appName);
        values.put("pkg", pkgName);
        insert(TABLE_PLAYER, values);
    }

    public void RemovePlayer(String pkgName) {
        delete(TABLE_PLAYER, "pkg=?", pkgName);
    }

    /**
     * A single transaction makes the whole list one commit instead of one per row. The null user
     * makes channelValues leave out the user key, a column this table does not have. An empty list
     * commits nothing.
     */
    public void addEPGStreams(ArrayList<LiveStreamGetterSetter> streams) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (LiveStreamGetterSetter stream : streams) {
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
            // the loop and the commit go on past it.
            db.insert(TABLE_EPG_STREAMS, null, channelValues(stream, null));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void DeleteEPG_Streams() {
        // A null where clause with no arguments deletes every row of the table.
        delete(TABLE_EPG_STREAMS, null);
    }

    /**
     * The user's favourite channels, in the order they were added, each marked as favourite.
     */
    public ArrayList<LiveStreamGetterSetter> getFavChannels(String userName) {
        // Ascending rowid gives the order of saving; re-saving an existing favourite replaces its
        // row and so moves it to the end.
        ArrayList<LiveStreamGetterSetter> channels = rows(TABLE_FAV_LIVE, userName, "rowid", Database::channel);
        for (LiveStreamGetterSetter channel : channels) {
            // The flag is not a stored column, and every row of this table is a favourite, so it
            // is set here on each one.
            channel.setFave(true);
        }
        return channels;
    }

    public void addFavChannel(LiveStreamGetterSetter stream, String userName) {
        insert(TABLE_FAV_LIVE, channelValues(stream, userName));
    }

    public void RemoveFavChannel(int streamId, String userName) {
        // Both the stream and the user must match, so other users' favourites of the same stream
        // stay.
        delete(TABLE_FAV_LIVE, "stream_id=? AND user=?", String.valueOf(streamId), userName);
    }

    public int getCountFavLive(String userName) {
        return count(TABLE_FAV_LIVE, userName);
    }

    /**
     * The user's recently watched channels, the last watched first.
     */
    public ArrayList<LiveStreamGetterSetter> getRecentWatchChannels(String userName) {
        // A channel watched again was re-inserted with a new, higher rowid, so descending order
        // puts it first.
        return rows(TABLE_REC_LIVE, userName, "rowid DESC", Database::channel);
    }

    public void addRecentWatchChannel(LiveStreamGetterSetter stream, String userName) {
        insert(TABLE_REC_LIVE, channelValues(stream, userName));
    }

    public int getCountRecWatchLive(String userName) {
        return count(TABLE_REC_LIVE, userName);
    }

    public ArrayList<MovieStreamsGetterSetter> getFavMovie(String userName) {
        return rows(TABLE_FAV_MOVIE, userName, "rowid", Database::movie);
    }

    public void addFavMovie(MovieStreamsGetterSetter movie, String userName) {
        insert(TABLE_FAV_MOVIE, movieValues(movie, userName));
    }

    /**
     * Removes the id from the user's favourite movies and favourite series: SeriesDetailActivity
     * removes a favourite series through this method too.
     */
    public void RemoveFavMovie(int id, String userName) {
        delete(TABLE_FAV_MOVIE, "stream_id=? AND user=?", String.valueOf(id), userName);
        delete(TABLE_FAV_SERIES, "series_id=? AND user=?", String.valueOf(id), userName);
    }

    public int getCountFavMovie(String userName) {
        return count(TABLE_FAV_MOVIE, userName);
    }

    /**
     * The user's recently watched movies, the last watched first.
     */
    public ArrayList<MovieStreamsGetterSetter> getRecWatchMovie(String userName) {
        return rows(TABLE_REC_MOVIE, userName, "rowid DESC", Database::movie);
    }

    public void addRecWatchMovie(MovieStreamsGetterSetter movie, String userName) {
        insert(TABLE_REC_MOVIE, movieValues(movie, userName));
    }

    public void RemoveRecWatchMovie(int streamId) {
        // No user condition is given, so the movie leaves the recently watched list of every user.
        delete(TABLE_REC_MOVIE, "stream_id=?", String.valueOf(streamId));
    }

    public int getCountRecWatchMovie(String userName) {
        return count(TABLE_REC_MOVIE, userName);
    }

    /**
     * The name of a movie category of the loaded catalogue, "" when the id is unknown.
     */
    public String getMovieCategoryName(int categoryId) {
        // No database access is involved: the name comes from the category list already loaded
        // into Constants.AllData.
        return KtUtil.Companion.getMovieCatName(categoryId, Constants.AllData.getMovieCategoryGetterSetters());
    }

    public ArrayList<SeriesStreamsGetterSetter> getFavSeries(String userName) {
        // Each column is found by name, so the order of columns in the table does not matter, only
        // the order of the constructor's arguments.
        return rows(TABLE_FAV_SERIES, userName, "rowid", c -> new SeriesStreamsGetterSetter(number(c, "num"), text(c, "name"),
                number(c, "series_id"), text(c, "cover"), text(c, "plot"), text(c, "cast"), text(c, "director"), text(c, "genre"),
                text(c, "releaseDate"), text(c, "last_modified"), text(c, "rating"), text(c, "rating_5based"), text(c, "backdrop_path"),
                text(c, "youtube_trailer"), text(c, "episode_run_time"), number(c, "category_id")));
    }

    public void addFavSeries(SeriesStreamsGetterSetter series, String userName) {
        // One key for each SERIES_COLUMNS column plus user; series_id with user is the unique
        // pair, so saving the same series again replaces its row.
        ContentValues values = new ContentValues();
        values.put("num", series.getNum());
        values.put("name", series.getName());
        values.put("series_id", series.getSeries_id());
        values.put("cover", series.getCover());
        values.put("plot", series.getPlot());
        values.put("cast", series.getCast());
        values.put("director", series.getDirector());
        values.put("genre", series.getGenre());
        values.put("releaseDate", series.getReleaseDate());
        values.put("last_modified", series.getLast_modified());
        values.put("rating", series.getRating());
        values.put("rating_5based", series.getRating_5based());
        values.put("backdrop_path", series.getBackdrop_path());
        values.put("youtube_trailer", series.getYoutube_trailer());
        values.put("episode_run_time", series.getEpisode_run_time());
        values.put("category_id", series.getCategory_id());
        values.put("user", userName);
        insert(TABLE_FAV_SERIES, values);
    }

    public int getCountFavSeries(String userName) {
        return count(TABLE_FAV_SERIES, userName);
    }

    /**
     * The episodes the user watched, the last watched first.
     */
    public ArrayList<EpisodeGetterSetter> getRecWatchSeries(String userName) {
        // The first constructor argument has no column in this table, so -1 is passed for every
        // row read back.
        return rows(TABLE_REC_EPISODE, userName, "rowid DESC", c -> new EpisodeGetterSetter(-1, number(c, "episode_id"), text(c, "title"),
                text(c, "kinopoisk_url"), number(c, "tmdb_id"), text(c, "cover_big"), text(c, "movie_image"), number(c, "season"),
                number(c, "series_id"), text(c, "container_extension")));
    }

    public void addRecWatchSeries(EpisodeGetterSetter episode, String userName) {
        ContentValues values = new ContentValues();
        // The keys match EPISODE_COLUMNS, and episode_id with user is the unique pair that makes a
        // rewatched episode move to the top.
        values.put("episode_id", episode.getEpisodeID());
        values.put("title", episode.getTitle());
        values.put("kinopoisk_url", episode.getKinopoisk_url());
        values.put("tmdb_id", episode.getTmdb_id());
        values.put("cover_big", episode.getCover_big());
        values.put("movie_image", episode.getMovie_image());
        values.put("season", episode.getSeason());
        values.put("series_id", episode.getSeries_id());
        values.put("container_extension", episode.getContainer_extension());
        values.put("user", userName);
        insert(TABLE_REC_EPISODE, values);
    }

    public void RemoveRecWatchEpisode(int episodeId) {
        // Like RemoveRecWatchMovie, there is no user condition, so the episode leaves every user's
        // list.
        delete(TABLE_REC_EPISODE, "episode_id=?", String.valueOf(episodeId));
    }

    public int getCountRecWatchSeries(String userName) {
        return count(TABLE_REC_EPISODE, userName);
    }

    /**
     * Maps the cursor's current row to one object; rows() calls it once after each successful
     * moveToNext.
     */
    private interface Row<T> {
        T read(Cursor c);
    }

    /**
     * The rows of a table for one user (every row when userName is null), read by row.
     */
    private <T> ArrayList<T> rows(String table, String userName, String orderBy, Row<T> row) {
        // An empty table, or a user with no rows, gives an empty list rather than null.
        ArrayList<T> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Passing null columns selects all of them. The user name is a bound argument, not text
        // spliced into the SQL.
        Cursor c = userName == null ? db.query(table, null, null, null, null, null, orderBy)
                : db.query(table, null, "user=?", new String[]{userName}, null, null, orderBy);
        while (c.moveToNext()) {
            list.add(row.read(c));
        }
        // The cursor is closed before the database, and both are closed before returning, so
        // callers get only the list.
        c.close();
        db.close();
        return list;
    }

    /**
     * The inverse of channelValues: the same twelve columns, text or int as LIVE_COLUMNS declares
     * them.
     */
    private static LiveStreamGetterSetter channel(Cursor c) {
        return new LiveStreamGetterSetter(number(c, "num"), text(c, "name"), text(c, "stream_type"), number(c, "stream_id"),
                text(c, "stream_icon"), text(c, "added"), number(c, "category_id"), text(c, "tv_archive"), number(c, "custom_sid"),
                text(c, "epg_channel_id"), text(c, "tv_archive_duration"), text(c, "direct_source"));
    }

    private static MovieStreamsGetterSetter movie(Cursor c) {
        return new MovieStreamsGetterSetter(number(c, "num"), text(c, "name"), text(c, "stream_type"), number(c, "stream_id"),
                text(c, "stream_icon"), text(c, "rating"), text(c, "rating_5based"), text(c, "added"), number(c, "category_id"),
                text(c, "container_extension"), number(c, "custom_sid"), text(c, "direct_source"));
    }

    /**
     * The user key is put only when a name is given, because epg_streams has no user column and an
     * insert naming an unknown column fails.
     */
    private ContentValues channelValues(LiveStreamGetterSetter stream, String userName) {
        ContentValues values = new ContentValues();
        values.put("num", stream.getNum());
        values.put("name", stream.getName());
        values.put("stream_type", stream.getStream_type());
        values.put("stream_id", stream.getStream_id());
        values.put("stream_icon", stream.getStream_icon());
        values.put("added", stream.getAdded());
        values.put("category_id", stream.getCategory_id());
        values.put("tv_archive", stream.getTv_archive());
        values.put("custom_sid", stream.getCustom_sid());
        values.put("epg_channel_id", stream.getEpg_channel_id());
        values.put("tv_archive_duration", stream.getTv_archive_duration());
        values.put("direct_source", stream.getDirect_source());
        if (userName != null) {
            values.put("user", userName);
        }
        return values;
    }

    /**
     * Unlike channelValues, the user is always put, since both movie tables have a user column.
     */
    private ContentValues movieValues(MovieStreamsGetterSetter movie, String userName) {
        ContentValues values = new ContentValues();
        values.put("num", movie.getNum());
        values.put("name", movie.getName());
        values.put("stream_type", movie.getStream_type());
        values.put("stream_id", movie.getStream_id());
        values.put("stream_icon", movie.getStream_icon());
        values.put("rating", movie.getRating());
        values.put("rating_5based", movie.getRating_5based());
        values.put("added", movie.getAdded());
        values.put("category_id", movie.getCategory_id());
        values.put("container_extension", movie.getContainer_extension());
        values.put("custom_sid", movie.getCustom_sid());
        values.put("direct_source", movie.getDirect_source());
        values.put("user", userName);
        return values;
    }

    /**
     * Closing after each write means the next call opens the database again through
     * getWritableDatabase.
     */
    private void insert(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    private void delete(String table, String whereClause, String... whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, whereClause, whereArgs);
        db.close();
    }

    private int count(String table, String userName) {
        SQLiteDatabase db = getReadableDatabase();
        // queryNumEntries runs a COUNT(*) with this filter. Unlike rows(), there is no null case:
        // the user name must be non-null, since binding a null string argument throws.
        int count = (int) DatabaseUtils.queryNumEntries(db, table, "user=?", new String[]{userName});
        db.close();
        return count;
    }

    private static String text(Cursor c, String column) {
        // For a NULL stored value getString returns null; a missing column throws.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor c, String column) {
        // A missing column throws here too. Numbers are read with getInt, matching the int fields
        // the constructors take.
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
