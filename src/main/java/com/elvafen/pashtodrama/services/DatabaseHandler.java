/*
 * Keeps favourite videos in a one-table SQLite file keyed by video id. Each method asks
 * SQLiteOpenHelper for the database when it is called. Separate handler objects on the same
 * context therefore read and write the same file. YouTubeActivity adds and removes rows, and the
 * favourites list reads them all back.
 */
package com.elvafen.pashtodrama.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvafen.pashtodrama.entities.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite videos stored on the phone, one row a video.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops every stored favourite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favourites.db";
    private static final String TABLE_FAVOURITES = "favourite_videos";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_THUMBNAIL_URL = "thumbnail_url";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The video id is the key, so a video is stored once.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + KEY_VIDEO_ID + " TEXT PRIMARY KEY, "
                + KEY_TITLE + " TEXT, " + KEY_THUMBNAIL_URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITES);
        onCreate(db);
    }

    public void addFavouriteVideo(VideoItem video) {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, video.getId());
        values.put(KEY_TITLE, video.getTitle());
        values.put(KEY_THUMBNAIL_URL, video.getThumbnailURL());
        // The id is the primary key, so CONFLICT_IGNORE keeps the first row when an id is added
        // twice; a second add neither fails nor changes the stored title.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITES, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavouriteVideo(String videoId) {
        // An id with no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE_FAVOURITES, KEY_VIDEO_ID + " = ?", new String[]{videoId});
    }

    public boolean isFavourite(String videoId) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITES, null, KEY_VIDEO_ID + " = ?",
                new String[]{videoId}, null, null, null);
        // moveToFirst is true when at least one row matches; the cursor is closed before the
        // result is returned.
        boolean stored = cursor.moveToFirst();
        cursor.close();
        return stored;
    }

    /**
     * All stored videos in the order they were added. They carry no upload date.
     */
    public List<VideoItem> getAllFavouriteVideos() {
        List<VideoItem> videos = new ArrayList<>();
        // The columns are named in this order so that indexes 0 to 2 below read id, title and
        // thumbnail.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITES,
                new String[]{KEY_VIDEO_ID, KEY_TITLE, KEY_THUMBNAIL_URL}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // An empty table gives an empty list. The date is empty because no column stores one.
            videos.add(new VideoItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), ""));
        }
        cursor.close();
        return videos;
    }
}
