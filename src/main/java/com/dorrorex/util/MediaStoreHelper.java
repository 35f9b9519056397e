/*
 * Keeps Android's MediaStore in step with files on disk and builds list data from it.
 * insertAndScan and removeMediaRecord pick the image, video or audio table by MIME prefix through
 * getMediaUri, add or delete the row by its _data path, and then pass the same path to
 * MediaScannerConnection. Other methods read MediaStore back: thumbnail paths, durations for a
 * batch of beans, and one audio record. mergeCameraFolders and buildGroupedList reshape in-memory
 * lists of groups and pictures. Query failures are swallowed and surface as null, false or
 * unchanged input.
 */
package com.dorrorex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.thumb.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class MediaStoreHelper
{
    private static String EMPTY = "";

    /**
     * Merges every group whose nameKey equals ownerName, DCIM or "camera" (ignoring case) into the
     * first such group, which is renamed to ownerName and moved to the front. Example: [A, DCIM,
     * B, Camera] becomes [ownerName, A, B], with Camera's children appended to the former DCIM
     * group.
     */
    public static void mergeCameraFolders(List<GroupBean> path, String ownerName)
    {
        ArrayList removedIndexes = new ArrayList();
        int count = path.size();
        GroupBean mergedGroup = null;
        for (int i = 0; i < count; ++i)
        {
            GroupBean group = (GroupBean) path.get(i);
            if ((group.nameKey.equalsIgnoreCase(ownerName)) || (group.nameKey.equalsIgnoreCase(Environment.DIRECTORY_DCIM)) || (group.nameKey.equalsIgnoreCase("camera")))
            {
                if (mergedGroup == null)
                {
                    group.nameKey = ownerName;
                    mergedGroup = group;

                } else
                {
                    mergedGroup.children.addAll(group.children);
                    removedIndexes.add(Integer.valueOf(i));
                }
            }
        }
        // Indexes are removed from last to first so that earlier removals do not shift positions
        // still waiting to be removed. intValue() selects List.remove(int) rather than
        // remove(Object) with an Integer.
        for (int i = removedIndexes.size() - 1; i >= 0; --i)

        {
            Integer index = (Integer) removedIndexes.get(i);
            path.remove(index.intValue());
        }

        if (mergedGroup != null)
        {
            // Removing by object and then inserting at 0 moves the merged group to the front,
            // wherever it was.
            path.remove(mergedGroup);
            path.add(0, mergedGroup);
        }
    }

    /**
     * 5 selects the images table, 3 video and 4 audio; any other value gives null.
     */
    private static Uri getMediaUri(int type)
    {
        switch (type)
        {
            case 5:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            case 3:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            case 4:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            default:
                break;
        }
        return null;
    }

    private static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            try
            {
                cursor.close();

            } catch (Exception e)
            {
            }
        }
    }

    private static boolean mediaExists(Context context, Uri uri, File file)
    {
        ContentResolver resolver = context.getContentResolver();
        // Matches either the absolute path or the path as given, since the two differ for a
        // relative File; a null cursor counts as not present.
        Cursor cursor = resolver.query(uri, null, "_data = ? or _data = ? ", new String[]{file.getAbsolutePath(), file.getPath()}, null);
        boolean exists = (cursor != null) && (cursor.getCount() > 0);
        closeCursor(cursor);
        return exists;
    }

    /**
     * Inserts one row into the table matching the MIME prefix, and only when no row with this path
     * exists. It returns true only for a new insert. It returns false for a missing file, an
     * existing row, any other MIME type, or any exception.
     */
    private static boolean insertMediaRecord(Context context, File file, int width, int height)
    {
        if ((file == null) || (!(file.exists())))
            return false;
        String mimeType = FileUtils.getMimeType(file);
        try
        {
            if ((mimeType.startsWith("image")) && (!(mediaExists(context, getMediaUri(5), file))))
            {
                ContentValues values = new ContentValues(6);
                values.put("title", file.getName());
                values.put("_display_name", file.getName());
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("mime_type", mimeType);
                values.put("orientation", Integer.valueOf(0));
                values.put("_data", file.getAbsolutePath());
                // Width and height are stored only when both are positive, so the -1 values passed
                // by scanFile leave them out.
                if ((width > 0) && (height > 0))
                {
                    values.put("width", Integer.valueOf(width));
                    values.put("height", Integer.valueOf(height));
                }
                context.getContentResolver().insert(getMediaUri(5), values);
                return true;
            }
            if ((mimeType.startsWith("video")) && (!(mediaExists(context, getMediaUri(3), file))))
            {
                ContentValues values = new ContentValues(6);
                values.put("title", file.getName());
                values.put("_display_name", file.getName());
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("mime_type", mimeType);
                values.put("duration", Integer.valueOf(0));
                values.put("_data", file.getAbsolutePath());
                context.getContentResolver().insert(getMediaUri(3), values);
                return true;
            }
            if ((mimeType.startsWith("audio")) && (!(mediaExists(context, getMediaUri(4), file))))
            {
                ContentValues values = new ContentValues(7);
                values.put("title", file.getName());
                values.put("_display_name", file.getName());
                // Audio rows get date_modified in seconds (milliseconds divided by 1000), while
                // image and video rows store datetaken in milliseconds.
                values.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000));
                values.put("mime_type", mimeType);
                values.put("duration", Integer.valueOf(0));
                values.put("_data", file.getAbsolutePath());
                values.put("is_music", Boolean.TRUE);
                context.getContentResolver().insert(getMediaUri(4), values);
                return true;
            }
        } catch (Exception e)
        {

        }
        return false;
    }

    /**
     * Same as insertAndScan with no known dimensions.
     */
    public static void scanFile(Context context, File file)
    {
        insertAndScan(context, file, -1, -1);
    }

    /**
     * The row is inserted directly first. The scanner is then given the absolute path with no MIME
     * type and no completion callback, and any exception from that call is ignored.
     */
    public static void insertAndScan(Context context, File file, int width, int height)
    {
        StringBuilder logBuilder = new StringBuilder(" insert:");
        logBuilder.append(file);
        if ((file == null) || (!(file.exists())))
            return;
        insertMediaRecord(context, file, width, height);
        try
        {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        } catch (Exception e)
        {
        }
    }

    /**
     * Rows are deleted only when the file is already gone from disk; an existing file keeps its
     * row. In both cases the path is passed to the scanner afterwards.
     */
    public static void removeMediaRecord(Context context, File file)
    {
        StringBuilder logBuilder = new StringBuilder(" delete:");
        logBuilder.append(file);
        if (file == null)
            return;
        if ((file != null) && (!(file.exists())))
            try
            {
                String mimeType = FileUtils.getMimeType(file);
                if (mimeType.startsWith("image"))
                {
                    context.getContentResolver().delete(getMediaUri(5), "_data=?", new String[]{file.getAbsolutePath()});

                } else if (mimeType.startsWith("video"))
                {
                    context.getContentResolver().delete(getMediaUri(3), "_data=?", new String[]{file.getAbsolutePath()});

                } else if (mimeType.startsWith("audio"))
                {
                    context.getContentResolver().delete(getMediaUri(4), "_data=?", new String[]{file.getAbsolutePath()});

                }
            } catch (Exception e)
            {

            }
        try
        {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        } catch (Exception e)
        {
        }
    }

    /**
     * Runs scanFile through ThreadPools.execute, always with AppContext.appContext, so the caller
     * supplies no Context.
     */
    public static void scanFileAsync(final File file)
    {
        ThreadPools.execute(new Runnable()
        {
            @Override
            public final void run()
            {
                MediaStoreHelper.scanFile(AppContext.appContext, file);
            }
        });
    }

    /**
     * Returns the _data of the first thumbnail row for this image id. It returns null when there
     * is no row or any Throwable occurs, and the cursor is closed in every case.
     */
    public static String getThumbnailPath(Context context, int imageId)
    {
        Cursor cursor = null;
        String result = null;
        try
        {
            cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "image_id=?", new String[]{String.valueOf(imageId)}, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                result = cursor.getString(0);

        } catch (Throwable e)
        {

        } finally
        {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Sorts the input list in place and returns a flat display list. That list starts with a total
     * header whose rawId is the item count. Then, for each run of consecutive items with the same
     * picCategoryId, it adds a folder header followed by those items. Example: newest-first
     * categories X, X, Y, X give [total (rawId 4), X header (sequence 2), x, x, Y header (sequence
     * 1), y, X header (sequence 1), x]. An empty input gives an empty list.
     */
    public static ArrayList<PicCategoryBean> buildGroupedList(List<PicCategoryBean> picCategoryList, String id, int categoryIndex)
    {
        // Newest first
        Collections.sort(picCategoryList, new Comparator<PicCategoryBean>()
        {
            @Override
            public int compare(PicCategoryBean first, PicCategoryBean second)
            {
                return Long.valueOf(second.timestamp).compareTo(Long.valueOf(first.timestamp));
            }
        });
        int groupChildCount = 0;
        ArrayList resultList = new ArrayList();
        PicCategoryBean folderHeader = null;
        for (int i = 0; i < picCategoryList.size(); ++i)
        {
            PicCategoryBean item = picCategoryList.get(i);
            // Each item is also changed in place: picName takes the category id, and picKey is id
            // followed by categoryIndex as text, so "abc" and 2 give "abc2".
            item.picName = item.picCategoryId;
            item.picTaskId = PicCategoryBean.picHash(item.picName, PicCategoryBean.DEFAULT_TYPE);
            item.picKey = (id + categoryIndex);
            item.computeTaskId();
            if (i == 0)
            {
                folderHeader = createGroupHeader(item);
                PicCategoryBean totalHeader = new PicCategoryBean();
                int listSize = picCategoryList.size();
                totalHeader.rawId = listSize;
                resultList.add(totalHeader);
                resultList.add(folderHeader);
                resultList.add(item);
                groupChildCount += 1;
                folderHeader.children.add(item);
            } else
            {
                PicCategoryBean previousItem = picCategoryList.get(i - 1);
                // Only adjacent items are compared, and the list is ordered by time, so one
                // category can appear under several headers.
                if (!(previousItem.picCategoryId.equals(item.picCategoryId)))
                {
                    // A header's sequence is written when the next run starts; the last run's
                    // count is written after the loop.
                    folderHeader.sequence = groupChildCount;
                    folderHeader = createGroupHeader(item);
                    resultList.add(folderHeader);
                    groupChildCount = 0;
                }
                resultList.add(item);
                groupChildCount += 1;
                folderHeader.children.add(item);
            }
        }
        if ((folderHeader != null))

        {
            folderHeader.sequence = groupChildCount;
        }
        return resultList;
    }

    /**
     * A header carries the category id as its name and path, and through hashCode as its rawId. It
     * copies fileSize from the first item of its run.
     */
    private static PicCategoryBean createGroupHeader(PicCategoryBean source)
    {
        PicCategoryBean header = new PicCategoryBean();
        header.fileType = 4;
        header.isCategory = true;
        header.categoryId = 5;
        header.picCategoryId = source.picCategoryId;
        header.nameKey = header.picCategoryId;
        header.rawId = header.picCategoryId.hashCode();
        header.filePath = header.picCategoryId;
        header.categoryType = PicCategoryBean.DEFAULT_TYPE;
        header.children = new ArrayList();
        header.fileSize = source.fileSize;
        return header;
    }

    /**
     * Sets modifyTime to the MediaStore duration for each bean whose filePath has a row. mediaType
     * 1 queries audio and 2 queries video; any other value, or an empty list, returns with nothing
     * changed.
     */
    public static void fillDurations(int mediaType, ArrayList<ProgressBean> trFileList)
    {
        if (!(trFileList.size() > 0))
            return;

        StringBuilder selection = new StringBuilder();
        Uri mediaUri = null;

        if (mediaType == 1)
        {
            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        } else if (mediaType == 2)
        {
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else
        {
            return;
        }

        String[] projection = new String[]{"_data", "duration"};
        String[] selectionArgs = new String[trFileList.size()];
        HashMap pathMap = new HashMap();
        for (int j = 0; j < trFileList.size(); ++j)
        {
            TransportBean transportBean = trFileList.get(j);
            // Adds one "_data=? " term per bean, joined by "OR ", so two beans give "_data=? OR
            // _data=? ", with selectionArgs in the same order.
            selection.append("_data" + "=? ");
            selectionArgs[j] = transportBean.filePath;
            if (j < trFileList.size() - 1)
            {
                selection.append("OR ");
            }
            // If two beans share a filePath the map keeps the later one, so only that bean
            // receives the duration.
            pathMap.put(transportBean.filePath, transportBean);
        }
        Cursor cursor = null;
        try
        {
            cursor = AppContext.appContext.getContentResolver().query(mediaUri, projection, selection.toString(), selectionArgs, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    TransportBean bean = (TransportBean) pathMap.get(path);
                    if (bean != null)
                        bean.modifyTime = cursor.getLong(cursor.getColumnIndex("duration"));
                }
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Posts to the main thread and skips the work if the ImageView's context is destroyed. It
     * passes the view and path to the transfer setting only when one is set.
     */
    public static void loadImageAsync(final ImageView imageView, final String path)
    {
        ThreadPools.postToMain(new Runnable()
        {
            @Override
            public final void run()
            {
                if (CommonUtils.isContextDestroyed(imageView.getContext()))
                    return;
                if (TransferManager.getInstance().getTransferSetting() != null)
                    TransferManager.getInstance().getTransferSetting().setImage(imageView, path);
            }
        });
    }

    public static DocGroupBean findAudioByPath(Context context, String path)
    {
        Cursor cursor = null;
        try
        {
            Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Column positions follow this projection: 0 _data, 2 duration, 4 artist, 5 album, 6
            // album_id, 7 title_key.
            cursor = context.getContentResolver().query(audioUri, new String[]{"_data", "_size", "duration", "title", "artist", "album", "album_id", "title_key"}, "_data = ?", new String[]{path}, null);
            DocGroupBean docGroupBean = null;
            // Returns the first row whose file still exists on disk, or null when none does. A
            // null cursor throws inside the try and also ends as null.
            while (cursor.moveToNext())
            {
                docGroupBean = new DocGroupBean();
                docGroupBean.filePath = cursor.getString(0);
                if (!(FileUtils.fileExists(docGroupBean.filePath)))
                {
                    docGroupBean = null;
                } else
                {
                    docGroupBean.nameKey = FileUtils.stripExtension(FileUtils.getFileName(docGroupBean.filePath));
                    docGroupBean.groupKey = FileUtils.getFileSuffix(docGroupBean.filePath, false);
                    String filePath = docGroupBean.filePath;
                    File file = new File(filePath);
                    // Size is taken from the file on disk, not from the row. Duration goes into
                    // modifyTime, artist and album into titleA and titleB, album_id into
                    // groupCount, and the parent folder name into titleC.
                    long fileSize = file.length();
                    docGroupBean.fileSize = fileSize;
                    docGroupBean.fileSizeText = FileUtils.formatSize(docGroupBean.fileSize);
                    docGroupBean.modifyTime = cursor.getLong(2);
                    docGroupBean.fileType = 1;
                    docGroupBean.titleA = cursor.getString(4);
                    docGroupBean.titleB = cursor.getString(5);
                    docGroupBean.groupCount = cursor.getInt(6);
                    File file2 = new File(docGroupBean.filePath);
                    File parentFile = file2.getParentFile();
                    String folderName = parentFile.getName();
                    docGroupBean.titleC = folderName;
                    String subTitleStr = cursor.getString(7);
                    docGroupBean.subtitle = subTitleStr;
                    docGroupBean.refresh();
                }
                if (docGroupBean == null)
                    continue;
                return docGroupBean;
            }
            return null;

        } catch (Exception e)
        {
        } finally
        {
            closeCursor(cursor);
        }
        return null;
    }
}
