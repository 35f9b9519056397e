/*
 * Looks up one file's MediaStore row by its absolute path and turns it into a map of plain keys.
 * The media type picks both the column projection and the content URI, and the matching mapper
 * reads the first row into the map. Each mapper's toMap reads columns by position, so it is tied
 * to the order of its own projection array. The common keys are id, media_id, name, file_path,
 * file_size, album_id, album_name, date_modified and mimetype, plus extra keys per type.
 */
package com.dravavel.shareit.api.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dravavel.shareit.api.entity.ContentType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MediaQuery {

    /**
     * Returns null when the cursor is null, when no row matches, or when the mapper throws. Any
     * other ContentType leaves both the projection and the URI null.
     */
    public static Map<String, Object> queryMediaInfo(Context context, ContentType mediaType, String filePath) {
        Map<String, Object> info = null;
        // Matches the stored data path exactly, so the caller must pass the same absolute path
        // that MediaStore recorded.
        String selection = "_data=?";
        String[] selectionArgs = {filePath};
        String[] projection = null;
        switch (mediaType) {
            case VIDEO:
                projection = VideoMapper.projection;
                break;
            case MUSIC:
                projection = AudioMapper.projection;
                break;
            case PHOTO:
                projection = ImageMapper.projection;
                break;
            default:
                break;
        }
        // This switch must stay in step with the projection switch above, because a mapper's
        // projection only fits its own table's URI.
        Uri baseUri = null;
        switch (mediaType) {
            case VIDEO:
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case MUSIC:
                baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case PHOTO:
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                break;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(baseUri, projection, selection, selectionArgs, null);
        // moveToNext places the cursor on the first row. Only that row is mapped, and any further
        // matches are ignored.
        if (cursor != null && cursor.moveToNext()) {
            // If a mapper throws, the exception is swallowed and info stays null. The finally
            // block still closes the cursor.
            try {
                switch (mediaType) {
                    case VIDEO:
                        info = VideoMapper.toMap(cursor);
                        break;
                    case MUSIC:
                        info = AudioMapper.toMap(cursor);
                        break;
                    case PHOTO:
                        info = ImageMapper.toMap(cursor);
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
            } finally {
                SystemUtils.closeCursor(cursor);
            }
        } else if (cursor != null) {
            // An empty but non-null cursor still has to be closed here, because the try block
            // above runs only when a row exists.
            SystemUtils.closeCursor(cursor);
        }
        return info;
    }

    /**
     * Reads image rows. Each toMap index refers to this projection's order, for example index 3 is
     * DATA and index 2 is SIZE. Reordering the array without updating toMap would put values under
     * the wrong keys.
     */
    public static final class ImageMapper {
        public static final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
        };

        // 从图片资源Cursor里面获取对应的值
        public static Map<String, Object> toMap(Cursor cursor) {
            Map<String, Object> info = new HashMap<>();
            int id = cursor.getInt(0);
            info.put("id", id);
            // The same row id goes under both "id" and "media_id", so callers can use either key.
            info.put("media_id", id);
            info.put("name", cursor.getString(1));
            info.put("file_path", cursor.getString(3));
            info.put("file_size", cursor.getLong(2));
            info.put("album_id", cursor.getInt(4));
            info.put("album_name", cursor.getString(5));
            // MediaStore stores DATE_MODIFIED in seconds, and multiplying by 1000 gives
            // milliseconds. For example, 1 becomes 1000.
            info.put("date_modified", cursor.getLong(6) * 1000);
            // DATE_TAKEN is already in milliseconds, so it is stored without scaling.
            info.put("date_taken", cursor.getLong(8));
            info.put("mimetype", cursor.getString(9));
            info.put("orientation", cursor.getInt(7));
            return info;
        }
    }


    /**
     * Reads video rows. The TITLE column at index 1 is fetched but never read. The name comes from
     * the file path instead.
     */
    public static final class VideoMapper {
        public static final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.MIME_TYPE,
        };

        // 从视频资源Cursor里面获取对应的值
        public static Map<String, Object> toMap(Cursor cursor) {
            Map<String, Object> info = new HashMap<>();
            String filePath = cursor.getString(4);
            int index = -1;
            // The pre-increment makes index 0, so both "id" and "media_id" read column 0.
            info.put("id", cursor.getInt(++index));
            info.put("media_id", cursor.getInt(index));
            info.put("file_path", filePath);
            String title = null;
            // The name is the last path segment without its final extension. For example,
            // "dir/clip.final.mp4" gives "clip.final". A null path leaves the name null.
            if (filePath != null) {
                title = filePath;
                int slash = title.lastIndexOf(File.separatorChar);
                if (slash >= 0) {
                    title = title.substring(slash + 1);
                }
                // The dot search runs on the segment after the slash has been stripped, so dots in
                // directory names cannot cut the name.
                int dot = title.lastIndexOf('.');
                if (dot >= 0) {
                    title = title.substring(0, dot);
                }
            }
            info.put("name", title);
            info.put("file_size", cursor.getLong(3));
            info.put("duration", cursor.getLong(2));
            info.put("album_id", cursor.getInt(5));
            info.put("album_name", cursor.getString(6));
            info.put("date_modified", cursor.getLong(7) * 1000);
            info.put("mimetype", cursor.getString(8));
            return info;
        }
    }

    /**
     * Reads audio rows. Unlike the other mappers it adds artist_id, artist_name and duration, with
     * DATA at index 8 and SIZE at index 7.
     */
    public static final class AudioMapper {
        public static final String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.MIME_TYPE,
        };

        // 从音频资源Cursor里面获取对应的值
        public static Map<String, Object> toMap(Cursor cursor) {
            Map<String, Object> info = new HashMap<>();
            int id = cursor.getInt(0);
            info.put("id", id);
            info.put("media_id", id);
            info.put("name", cursor.getString(1));
            info.put("file_path", cursor.getString(8));
            info.put("file_size", cursor.getLong(7));
            info.put("album_id", cursor.getInt(2));
            info.put("album_name", cursor.getString(3));
            info.put("artist_id", cursor.getInt(4));
            info.put("artist_name", cursor.getString(5));
            info.put("duration", cursor.getLong(6));
            // Index 9 is DATE_MODIFIED in seconds, and it is scaled to milliseconds the same way
            // as in the other mappers.
            info.put("date_modified", cursor.getLong(9) * 1000);
            info.put("mimetype", cursor.getString(10));
            return info;
        }
    }

}
