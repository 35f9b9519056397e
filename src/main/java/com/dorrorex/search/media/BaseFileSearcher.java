/*
 * Runs one MediaStore query per call and turns its rows into entries or a count. query3 builds the
 * URI, WHERE clause, arguments and sort from ScanConfig and queries the resolver. It hands the
 * open cursor to a collector, then closes the cursor and clears the shared column-index and
 * file-existence caches. ListCollector fills each entry with fillCommonInfo and the subclass's
 * accept, while CountCollector counts rows that pass isExcluded. Subclasses supply the URI, the
 * entry type, accept and the fields used for name matching, and they may widen selection.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrorex.file.lock.BooleanFlag;
import com.dorrorex.file2.ColumnIndexCache;
import com.dorrorex.file2.FileExistenceCache;
import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.StringBuilderUtil;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.media.ItemProvider;
import com.dorrorex.sync.ContentResolverHolder;
import com.dorrorex.scan.ScanConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileSearcher<T extends FileEntry> implements ItemProvider<T>
{
    /**
     * 初始化类名变量
     */
    private static String TAG = "BaseFileSearcher";
    /**
     * 取消信号，4.1以上
     */
    private CancellationSignal cancelSignal = null;
    /**
     * 是否已经在运行中，不重复运行
     */
    private BooleanFlag busyFlag = new BooleanFlag();
    /**
     * 查找结果列索引缓存
     */
    private ColumnIndexCache columnIndexCache = new ColumnIndexCache();
    /**
     * 存在文件过滤
     */
    private FileExistenceCache pathFilter = new FileExistenceCache();
    /**
     * 扫描配置
     */
    protected ScanConfig config;

    public BaseFileSearcher(ScanConfig config)
    {
        this.config = config;
    }

    /**
     * 向ContentResolver发起查询，结束后关闭游标并清理缓存。
     */
    private void query3(ResultCallback callback)
    {
        // 已在运行中则直接返回
        if (busyFlag.getFlag())
        {
            // No callback runs, so getItems returns an empty list and getCount returns 0 while
            // another query is active.
            return;
        }
        busyFlag.setBoolean(true);
        Cursor cursor = null;
        try
        {
            // A fresh signal per query is handed to queryResolver; below API 16 the field is never
            // set and stays null.
            if (Build.VERSION.SDK_INT >= 16)
            {
                cancelSignal = new CancellationSignal();
            }

            Uri uri = contentUri();
            // selection and buildSelectionArgs are built separately but must produce placeholders
            // and arguments in the same order and number.
            String selection = selection();
            String[] selectionArgs = buildSelectionArgs();
            // With no config, sortOrder stays null and the provider's default order applies.
            String sortOrder = null;
            // sortColumn picks the column: 0 data path, 1 display name, 2 modified date, 3 size.
            // Any other value leaves an empty string and skips the direction step. Example:
            // sortColumn 2 with sortOrder 1 gives "date_modified DESC"; a sortOrder other than 0
            // or 1 leaves the column with no direction.
            if (config != null)
            {
                switch (config.sortColumn)
                {
                    case 1:
                        sortOrder = MediaStore.MediaColumns.DISPLAY_NAME;
                        break;
                    case 2:
                        sortOrder = MediaStore.MediaColumns.DATE_MODIFIED;
                        break;
                    case 3:
                        sortOrder = MediaStore.MediaColumns.SIZE;
                        break;
                    case 0:
                        sortOrder = MediaStore.MediaColumns.DATA;
                        break;
                    default:
                        sortOrder = "";
                }

                if (!TextUtils.isEmpty(sortOrder))
                {
                    switch (config.sortOrder)
                    {
                        case 0:
                            sortOrder += " ASC";
                            break;
                        case 1:
                            sortOrder += " DESC";
                            break;
                        default:
                            break;
                    }
                }
            }

            cursor = queryResolver(uri, selection, selectionArgs, sortOrder, cancelSignal);

            // A null cursor skips the callback, leaving the collector's empty list or zero count.
            if (cursor != null)
            {
                callback.onCursor(cursor);
            }
        }
        catch (Exception e)
        {
            e.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }
        finally
        {
            // Cleanup runs on success and on failure. The cursor is closed here, so a collector
            // must finish with it inside onCursor. Both caches are cleared because column indices
            // and existence results belong to this one query.
            busyFlag.setBoolean(false);
            if (cursor != null)
            {
                cursor.close();
            }
            columnIndexCache.clear();
            pathFilter.clear();
        }
    }

    public Cursor queryResolver(Uri uri, String selection, String[] selectionArgs,
                                String sortOrder, CancellationSignal cancelSignal)
    {
        Cursor cursor;
        // A null projection requests all columns; projection() only names the fields used in the
        // LIKE filter. MediaStoreFileSearcher overrides this method to use another resolver.
        if (Build.VERSION.SDK_INT >= 16 && cancelSignal != null)
        {
            cursor = ContentResolverHolder.get().query(uri, null, selection, selectionArgs,
                    sortOrder, cancelSignal);

        }
        else
        {
            cursor = ContentResolverHolder.get().query(uri, null, selection, selectionArgs,
                    sortOrder);
        }

        return cursor;
    }

    @Override
    public final List<T> getItems()
    {
        // query3 catches its own exceptions, so this returns the collector's list, which may be
        // empty or hold only the rows gathered before a failure.
        ListCollector collector = new ListCollector();
        query3(collector);

        return collector.items;
    }

    private interface ResultCallback
    {
        void onCursor(Cursor cursor);
    }

    private class ListCollector implements ResultCallback
    {
        List<T> items = new ArrayList<T>();

        @Override
        public final void onCursor(Cursor cursor)
        {
            if (cursor != null && items != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        T entry = createEntry();

                        // fillCommonInfo runs first and short-circuits, so accept only sees rows
                        // whose path passed the exclusion test and whose common fields were read.
                        if (fillCommonInfo(cursor, entry) && accept(cursor, entry))
                        {
                            items.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
    }

    /**
     * 创建对象实例
     */
    abstract T createEntry();

    @Override
    public final int getCount()
    {
        // countRows applies only isExcluded, not accept or fillCommonInfo's empty-path check, so
        // the count can differ from getItems().size() for the same config.
        CountCollector collector = new CountCollector();
        query3(collector);

        return collector.count;
    }

    private class CountCollector implements ResultCallback
    {
        int count = 0;

        @Override
        public final void onCursor(Cursor cursor)
        {
            count = countRows(cursor);
        }
    }

    /**
     * 返回未被排除的文件数量<br>
     * 只统计看到的文件，如：对于排除文件夹只统计未排除的，使用过滤器过滤掉不存在的文件
     */
    final int countRows(Cursor cursor)
    {
        int count = 0;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    String path = getString(cursor, MediaStore.MediaColumns.DATA);
                    if (!isExcluded(path))
                    {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        }

        return count;
    }

    /**
     * 是否排除的目录/文件
     */
    private boolean isExcluded(String path)
    {
        // Checks run in this order: a null path, then any excludeKeyword inside the path, then a
        // path beginning with FileUtils.sdcardPath, then pathFilter's existence check. For
        // example, keyword "cache" excludes "/x/cache/a.mp3".
        if (path == null)
        {
            return true;
        }

        if (config.excludeKeywords != null)
        {
            for (String keyword : config.excludeKeywords)
            {
                // String.contains is case-sensitive, so "Cache" does not exclude "/x/cache/a".
                if (path.contains(keyword))
                {
                    return true;
                }
            }
        }

        if (path.startsWith(FileUtils.sdcardPath))
        {
            return true;
        }

        // 缓存存在过滤
        return !pathFilter.exists(path);
    }

    /**
     * 子类实现该方法
     */
    abstract boolean accept(Cursor cursor, T entry);

    /**
     * 填充通有信息
     */
    final boolean fillCommonInfo(Cursor cursor, T entry)
    {
        try
        {
            // The path is read and checked first, so rows that will be dropped skip the other
            // column reads.
            entry.path = getString(cursor, MediaStore.MediaColumns.DATA);
            if (isExcluded(entry.path))
            {
                return false;
            }

            entry.name = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);

            entry.mediaType = getString(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE);
            entry.mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
            entry.title = getString(cursor, MediaStore.MediaColumns.TITLE);
            entry.dateAdded = getLong(cursor, MediaStore.MediaColumns.DATE_ADDED);
            // MediaStore keeps this in seconds; multiplying by 1000 gives milliseconds like
            // File.lastModified, so 1500 becomes 1500000.
            entry.dateModified = getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000;
            entry.size = getLong(cursor, MediaStore.MediaColumns.SIZE);

            return !TextUtils.isEmpty(entry.path);
        }
        catch (Throwable t)
        {
            // Any throwable while reading columns rejects this row instead of ending the cursor
            // loop.
            t.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }
        return false;
    }

    protected final String getString(Cursor cursor, String columnName)
    {
        // Each getter returns null or 0 when the cache gives a negative index, so a column the URI
        // does not provide reads as a default instead of throwing.
        int columnIndex = columnIndexCache.columnIndex(cursor, columnName);
        return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
    }

    protected final long getLong(Cursor cursor, String columnName)
    {
        int columnIndex = columnIndexCache.columnIndex(cursor, columnName);
        return columnIndex >= 0 ? cursor.getLong(columnIndex) : 0;
    }

    protected final int getInt(Cursor cursor, String columnName)
    {
        int columnIndex = columnIndexCache.columnIndex(cursor, columnName);
        return columnIndex >= 0 ? cursor.getInt(columnIndex) : 0;
    }

    protected final double getDouble(Cursor cursor, String columnName)
    {
        int columnIndex = columnIndexCache.columnIndex(cursor, columnName);
        return columnIndex >= 0 ? cursor.getDouble(columnIndex) : 0;
    }

    /**
     * 查询的Uri，由子类实现
     */
    abstract Uri contentUri();

    /**
     * 构造查询条件A
     */
    private String buildDataWhere()
    {
        // Adds one DATA LIKE placeholder per non-empty pathSuffixes entry, joined by OR.
        // buildSelectionArgs skips the same empty entries and supplies "%suffix", so each clause
        // matches paths ending with that suffix.
        StringBuilder where = new StringBuilder();

        if (config.pathSuffixes != null)
        {
            for (String suffix : config.pathSuffixes)
            {
                if (!TextUtils.isEmpty(suffix))
                {
                    if (!TextUtils.isEmpty(where))
                    {
                        where.append(" OR ");
                    }
                    where.append(MediaStore.MediaColumns.DATA).append(" LIKE ? ");
                }
            }
        }

        return where.toString();
    }

    private String buildExtensionWhere()
    {
        // Adds one placeholder per pathKeywords entry, empty ones included, to match
        // buildSelectionArgs, which adds each entry as "%keyword%".
        StringBuilder where = new StringBuilder();

        if (config.pathKeywords != null)
        {
            for (int i = 0; i < config.pathKeywords.size(); i++)
            {
                if (!TextUtils.isEmpty(where))
                {
                    where.append(" OR ");
                }
                where.append(MediaStore.MediaColumns.DATA).append(" LIKE ? ");
            }
        }

        return where.toString();
    }

    /**
     * 构造查询条件B
     */
    private String buildDisplayNameWhere()
    {
        // Each non-empty keyword contributes one clause per projection() field, all joined by OR,
        // with '/' as the LIKE escape character; two keywords and two fields give four
        // placeholders.
        StringBuilder where = new StringBuilder();

        if (config.nameKeywords != null)
        {
            String[] fields = projection();

            for (String keyword : config.nameKeywords)
            {
                if (!TextUtils.isEmpty(keyword))
                {
                    for (String field : fields)
                    {
                        if (!TextUtils.isEmpty(where))
                        {
                            where.append(" OR ");
                        }
                        where.append(field);
                        where.append(" LIKE ? ESCAPE '/' ");
                    }
                }
            }
        }

        return where.toString();
    }

    /**
     * 构造查询条件C
     */
    private String buildPathWhere()
    {
        // One placeholder per configured path; its argument is path + "%", so it matches every
        // data path starting with that text.
        StringBuilder where = new StringBuilder();

        if (config.paths != null)
        {
            for (String path : config.paths)
            {
                if (!TextUtils.isEmpty(where))
                {
                    where.append(" OR ");
                }
                where.append(MediaStore.MediaColumns.DATA).append(" LIKE ? ");
            }
        }

        return where.toString();
    }

    /**
     * 构造搜索条件
     */
    protected String selection()
    {
        // Pieces are appended in this order: size, paths and pathKeywords joined with AND, then
        // the suffix and name-keyword clauses joined with OR as the last AND group.
        // buildSelectionArgs must follow the same order. If no pieces are added, null is returned
        // and the query is unfiltered.
        if (config != null)
        {
            StringBuilder where = new StringBuilder();
            StringBuilder whereTemp = new StringBuilder();
            // A minSize of -1 or less disables the size test; otherwise the argument is the size
            // as text with a strict greater-than.
            if (config.minSize > -1)
            {
                whereTemp.append(MediaStore.MediaColumns.SIZE).append(" > ? ");
            }

            StringBuilderUtil.appendGroup(where, whereTemp.toString(), "AND");
            StringBuilderUtil.appendGroup(where, buildPathWhere(), "AND");
            StringBuilderUtil.appendGroup(where, buildExtensionWhere(), "AND");

            final String AND = "AND";
            whereTemp = new StringBuilder();
            StringBuilderUtil.appendGroup(whereTemp, buildDataWhere(), "OR");
            StringBuilderUtil.appendGroup(whereTemp, buildDisplayNameWhere(), "OR");
            StringBuilderUtil.appendGroup(where, whereTemp.toString(), AND);

            String whereStr = where.toString();
            return TextUtils.isEmpty(whereStr) ? null : whereStr;
        }

        return null;
    }

    /**
     * 查询字段用于模糊查询
     */
    protected String[] projection()
    {
        return new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME
        };
    }

    /**
     * 构造搜索参数
     */
    private String[] buildSelectionArgs()
    {
        // Example: minSize 1024, paths ["/storage/a"], nameKeywords ["50%_off"] and projection
        // [DISPLAY_NAME] give ["1024", "/storage/a%", "%50/%/_off%"], one argument per placeholder
        // in selection().
        List<String> args = new ArrayList<String>();
        if (config != null)
        {
            if (config.minSize > -1)
            {
                args.add(Long.toString(config.minSize));
            }

            if (config.paths != null)
            {
                for (String path : config.paths)
                {
                    args.add(path + "%");
                }
            }

            if (config.pathKeywords != null)
            {
                for (String keyword : config.pathKeywords)
                {
                    args.add("%" + keyword + "%");
                }
            }

            if (config.pathSuffixes != null)
            {
                for (String suffix : config.pathSuffixes)
                {
                    if (!TextUtils.isEmpty(suffix))
                    {
                        args.add("%" + suffix);
                    }
                }
            }

            if (config.nameKeywords != null)
            {
                String[] projection = projection();

                for (String keyword : config.nameKeywords)
                {
                    if (!TextUtils.isEmpty(keyword))
                    {
                        String random = keyword;

                        // '/' is escaped first so the escapes added by later replacements are not
                        // doubled. Each listed character is then prefixed with the '/' escape that
                        // buildDisplayNameWhere declares, so '%' and '_' in a keyword match
                        // literally.
                        random = random.replace("/", "//");
                        random = random.replace("'", "/'");
                        random = random.replace("[", "/[");
                        random = random.replace("]", "/]");
                        random = random.replace("%", "/%");
                        random = random.replace("&", "/&");
                        random = random.replace("_", "/_");

                        // The same argument is added once per projection field, matching the one
                        // clause per field.
                        for (String ignore : projection)
                        {
                            args.add("%" + random + "%");
                        }
                    }
                }
            }
        }

        // An empty list becomes null, so the resolver receives no argument array.
        return args.size() != 0 ? args.toArray(new String[0]) : null;
    }
}
