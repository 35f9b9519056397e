/*
 * Turns paths reported by a scan into batched ContentProvider inserts, deletes or updates on one
 * media table. A static factory fixes the table URI, schema, extension list, attribute parser and
 * type number; onRow and onPath keep only paths whose suffix matches the list, count them and pass
 * them to processRow, which asks the parser whether the path has attributes to choose insert or
 * delete. Operations collect in one shared list that is applied and cleared once 100 are queued,
 * and flush applies what remains. A batch that changes any row notifies the listener with the type
 * number.
 */
package com.dorrorex.media.sync;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.media.MediaEventListener;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.storage.parser.AppAttrParser;
import com.dorrorex.storage.parser.DefaultAttrParser;
import com.dorrorex.storage.parser.MediaAttributes;
import com.dorrorex.storage.parser.MediaFileAttrParser;
import com.dorrorex.storage.schema.AppTableSchema;
import com.dorrorex.storage.schema.AudioTableSchema;
import com.dorrorex.storage.schema.FileTableSchema;
import com.dorrorex.storage.schema.ImageTableSchema;
import com.dorrorex.storage.schema.TableSchema;
import com.dorrorex.storage.schema.VideoTableSchema;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.StopWatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MediaFileSync implements SyncHandler {
    private static String TAG = "MediaFileSync";
    private static int BATCH_SIZE = 100;

    /**
     * Every queue method appends here; only flushIfFull clears it, so it grows until it reaches
     * 100 entries or flush is called.
     */
    private ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    private TableSchema schema = null;
    /**
     * Passed to listener.onMediaUpdated after a batch that changed rows; set by each factory, e.g.
     * 1 for forImages.
     */
    private int type = 0;
    private Uri uri = null;

    private ContentProvider provider = null;
    /**
     * Suffixes to accept; an empty list accepts every path, which forAll relies on.
     */
    private List<String> extensions = null;
    /**
     * Both parses a row or path and then serves the parsed values to putColumn, so parse must
     * succeed before the column loop reads from it.
     */
    private MediaAttributes filter = null;
    private MediaEventListener listener = null;
    /**
     * Number of paths that passed the extension check, printed in the batch timing message.
     */
    private int count = 0;

    /**
     * Private, so instances come only from the static factories below.
     */
    private MediaFileSync(int type, Uri uri, TableSchema schema, ContentProvider provider, List<String> extensions, MediaAttributes filter, MediaEventListener listener) {
        this.type = type;
        this.uri = uri;
        this.schema = schema;
        this.provider = provider;
        this.extensions = extensions;
        this.filter = filter;
        this.listener = listener;
    }

    /**
     * Plain case-insensitive suffix test: Song.MP3 is lowered to song.mp3 and matches .mp3; an
     * entry without a dot, such as mp3, would also match a name ending in xmp3.
     */
    private boolean matchesExtension(String path) {
        String ext = path.toLowerCase();
        if (extensions.size() == 0) {
            return true;
        }
        for (String filterExt : extensions) {
            if (ext.endsWith(filterExt.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies one attribute, read under key name, into values under column col, with the getter
     * chosen by the schema's type code for that column: 1 long, 2 float, 3 string, 4 bytes, and
     * any other code an explicit null so the column is still present. The index stays -1 when the
     * schema has no index map.
     */
    private static void putColumn(ContentValues values, TableSchema schema, String col, String name, MediaAttributes attrs) {
        int index = -1;
        Map<String, Integer> indexes = schema.columnIndex;
        if (indexes != null) {
            // Unboxing the null returned for a missing key throws NullPointerException, so every
            // column passed in must be present in the index map.
            int x = indexes.get(col);
            index = x;
        }

        switch (schema.getColumnType(index)) {
            case 1:
                values.put(col, attrs.getLong(name));
                break;
            case 2:
                values.put(col, attrs.getFloat(name));
                break;
            case 3:
                values.put(col, attrs.getString(name));
                break;
            case 4:
                values.put(col, attrs.getBytes(name));
                break;
            default:
                values.putNull(col);
        }
    }

    /**
     * Matches rows by the exact _data value bound as a selection argument, so the path needs no
     * quoting. Returns false only when this add filled a batch that then threw
     * OperationApplicationException.
     */
    private boolean queueUpdate(ContentValues values, String path) {
        ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(uri);
        op.withValues(values);
        op.withSelection("_data = ? ", new String[] { path });

        operations.add(op.build());
        return flushIfFull();
    }

    /**
     * Inserts without a selection; processRow has already left the _id column out of values.
     */
    private boolean queueInsert(ContentValues values) {
        ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(uri);
        op.withValues(values);

        operations.add(op.build());
        return flushIfFull();
    }

    /**
     * Deletes the rows whose _data equals path exactly.
     */
    private boolean queueDelete(String path) {
        ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(uri);
        op.withSelection("_data = ? ", new String[] { path });

        operations.add(op.build());
        return flushIfFull();
    }

    /**
     * Reads size and modification time straight from disk for the update case in processRow.
     */
    private static FileEntry buildFileInfo(String path) {
        FileEntry info = new FileEntry();
        File file = new File(path);
        info.path = path;
        // Per java.io.File a missing file gives length 0 and lastModified 0, so its entry reads as
        // empty with time 0; the division truncates, e.g. 5999 ms becomes 5.
        info.size = file.length();
        // stored in seconds
        info.dateModified = file.lastModified() / 1000L;
        return info;
    }

    /**
     * Applies and clears the queue once it holds 100 operations, timing the batch; the queue is
     * cleared even when the batch fails, so those operations are not applied again. Below 100 it
     * returns true without touching the provider.
     */
    private boolean flushIfFull() {
        if (operations.size() >= BATCH_SIZE) {
            StopWatch watch = new StopWatch();
            watch.startTime = System.currentTimeMillis();
            boolean success = applyOperations(operations);
            watch.stop(uri + " save total count:" + count + " cost:");
            operations.clear();
            return success;
        }
        return true;
    }

    @Override
    public final boolean onRow(Cursor cursor, String path) {
        if (matchesExtension(path)) {
            count++;
            return processRow(cursor, path);
        }
        return false;
    }

    /**
     * kindOf yields 1 (insert) when the parser has attributes for path and 2 (delete) otherwise;
     * case 3 rewrites only size and modification time taken from disk.
     */
    private boolean processRow(Cursor cursor, String path) {
        int op = kindOf(path);
        boolean success = false;
        switch (op) {
            case 1:
                // On the onPath route cursor is null here. A failed parse queues nothing and
                // returns false.
                if (!filter.parse(path, cursor)) {
                    return false;
                }
                String[] cols = schema.getColumnNames();
                ContentValues values = new ContentValues(cols.length);
                for (String col : cols) {
                    // _id is skipped so the provider assigns its own row id, and the parsed _id
                    // goes into primary_id instead; e.g. columns [_id, primary_id, _data] yield
                    // primary_id from attribute _id and _data from attribute _data.
                    if (col.equals("_id")) {
                        continue;
                    }
                    String name = col.equals("primary_id") ? "_id" : col;
                    putColumn(values, schema, col, name, filter);
                }
                success = queueInsert(values);
                break;
            case 2:
                success = queueDelete(path);
                break;
            case 3:
                ContentValues imageValues = new ContentValues(3);
                FileEntry info = buildFileInfo(path);
                imageValues.put("_size", info.size);
                imageValues.put("date_modified", info.dateModified);
                success = queueUpdate(imageValues, path);
        }
        return success;
    }

    @Override
    public final boolean onPath(String path) {
        if (matchesExtension(path)) {
            count++;
            // Same flow as onRow, with a null cursor handed to the parser.
            return processRow(null, path);
        }
        return false;
    }

    @Override
    public final boolean flush() {
        StringBuilder sb = new StringBuilder();
        sb.append(uri);
        sb.append(" sync count:");
        sb.append(count);
        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        return applyOperations(operations);
    }

    /**
     * An empty list returns true without calling the provider. Otherwise the batch counts as
     * changing data if any result has a URI other than null or Uri.EMPTY, as inserts report, or a
     * positive count, as updates and deletes report; only then is the listener told. After a batch
     * it returns true whether or not anything changed, and false only on
     * OperationApplicationException.
     */
    private boolean applyOperations(ArrayList<ContentProviderOperation> ops) {
        boolean success = false;
        try {
            if (ops.size() > 0) {
                ContentProviderResult[] result = provider.applyBatch(ops);
                success = false;
                for (ContentProviderResult r : result) {
                    if ((r.uri != Uri.EMPTY) && (r.uri != null)) {
                        success = true;
                        break;
                    }
                    if ((r.count != null) && (r.count.intValue() > 0)) {
                        success = true;
                        break;
                    }
                }
                if (!success || listener == null) return true;
                listener.onMediaUpdated(type);
                return true;
            }
            success = true;
        } catch (OperationApplicationException e) {
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            return false;
        }
        return success;
    }

    /**
     * Builds a type 1 syncer on the audio URI and schema with the configured audio extensions; the
     * parser takes its column list from a second AudioTableSchema.
     */
    public static MediaFileSync forImages(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.AudioUris.getUri();
        AudioTableSchema schema = new AudioTableSchema();
        List<String> config = GlobalConfig.getConfig().audioExtensions;
        MediaFileAttrParser parser = new MediaFileAttrParser(1, new AudioTableSchema().getNonVirtualColumnNames());
        return new MediaFileSync(1, uri, schema, provider, config, parser, listener);
    }

    /**
     * Type 2: video URI, schema and extensions, with a parser over the video table's non-virtual
     * columns.
     */
    public static MediaFileSync forVideos(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.VideoUris.getUri();
        VideoTableSchema schema = new VideoTableSchema();
        List<String> config = GlobalConfig.getConfig().videoExtensions;
        MediaFileAttrParser parser = new MediaFileAttrParser(2, new VideoTableSchema().getNonVirtualColumnNames());
        return new MediaFileSync(2, uri, schema, provider, config, parser, listener);
    }

    /**
     * Type 3: image URI, schema and extensions, with a parser over the image table's non-virtual
     * columns.
     */
    public static MediaFileSync forAudio(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.ImageUris.getUri();
        ImageTableSchema schema = new ImageTableSchema();
        List<String> config = GlobalConfig.getConfig().imageExtensions;
        MediaFileAttrParser parser = new MediaFileAttrParser(3, new ImageTableSchema().getNonVirtualColumnNames());
        return new MediaFileSync(3, uri, schema, provider, config, parser, listener);
    }
    /**
     * Type 4: package URI with the app schema and the configured APK extensions; AppAttrParser is
     * given the application context's PackageManager.
     */
    public static MediaFileSync forApks(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.PackageUris.getUri();
        AppTableSchema schema = new AppTableSchema();
        List<String> config = GlobalConfig.getConfig().apkExtensions;
        AppAttrParser parser = new AppAttrParser(GlobalConfig.getContext().getPackageManager());
        return new MediaFileSync(4, uri, schema, provider, config, parser, listener);
    }

    /**
     * Type 6: document URI, file schema, configured document extensions and a DefaultAttrParser.
     */
    public static MediaFileSync forDownloads(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.DocumentUris.getUri();
        FileTableSchema schema = new FileTableSchema();
        List<String> config = GlobalConfig.getConfig().documentExtensions;
        DefaultAttrParser parser = new DefaultAttrParser();
        return new MediaFileSync(6, uri, schema, provider, config, parser, listener);
    }
    /**
     * Type 5: archive URI, file schema and configured archive extensions.
     */
    public static MediaFileSync forFiles(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.ArchiveUris.getUri();
        FileTableSchema schema = new FileTableSchema();
        List<String> config = GlobalConfig.getConfig().archiveExtensions;
        DefaultAttrParser parser = new DefaultAttrParser();
        return new MediaFileSync(5, uri, schema, provider, config, parser, listener);
    }

    /**
     * Type 7: text URI, file schema and configured text extensions.
     */
    public static MediaFileSync forDocuments(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.TextUris.getUri();
        FileTableSchema schema = new FileTableSchema();
        List<String> config = GlobalConfig.getConfig().textExtensions;
        DefaultAttrParser parser = new DefaultAttrParser();
        return new MediaFileSync(7, uri, schema, provider, config, parser, listener);
    }

    /**
     * Type 0 on the files URI with an empty extension list, so matchesExtension accepts every
     * path.
     */
    public static MediaFileSync forAll(ContentProvider provider, MediaEventListener listener) {
        Uri uri = MediaUris.FileUris.getUri();
        FileTableSchema schema = new FileTableSchema();
        List<String> config = new ArrayList<>();
        DefaultAttrParser parser = new DefaultAttrParser();
        return new MediaFileSync(0, uri, schema, provider, config, parser, listener);
    }

    /**
     * Any path the parser holds no attribute for is queued as a delete.
     */
    private int kindOf(String path) {
        return !filter.hasAttribute(path) ? 2 : 1;
    }
}
