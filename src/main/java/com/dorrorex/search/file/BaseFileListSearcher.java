/*
 * Walks the directory trees named in ScanConfig.paths breadth-first and turns each file the
 * subclass's FileFilter lets through into an entry filled from java.io.File metadata. Subclasses
 * supply only the filter and the entry type. getItems runs the walk, and getCount runs the same
 * full walk and returns the list size. A busy flag makes an overlapping call return an empty list
 * instead of starting a second walk.
 */
package com.dorrorex.search.file;

import android.os.Build;
import android.os.CancellationSignal;

import com.dorrorex.file.lock.BooleanFlag;
import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.media.ItemProvider;
import com.dorrorex.scan.ScanConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseFileListSearcher<T extends FileEntry> implements ItemProvider<T>
{
    private static String TAG = "BaseFileListSearcher";
    /**
     * 取消信号，4.1以上
     */
    private CancellationSignal cancelSignal = null;
    /**
     * 是否已经在运行中，不重复运行
     */
    private BooleanFlag busyFlag = new BooleanFlag();
    /**
     * 扫描配置
     */
    protected ScanConfig config;

    public BaseFileListSearcher(ScanConfig config)
    {
        this.config = config;
    }

    @Override
    public final List<T> getItems()
    {
        List<T> items = new ArrayList<T>();

        // 已在运行中则直接返回空结果
        if (busyFlag.getFlag())
        {
            // A call that arrives while a walk is running gets an empty list, so getCount reports
            // 0 for it.
            return items;
        }

        busyFlag.setBoolean(true);

        // CancellationSignal needs API 16; below that cancelSignal stays null and isCancelled
        // reports false.
        if (Build.VERSION.SDK_INT >= 16)
        {
            cancelSignal = new CancellationSignal();
        }

        try
        {
            // 广度优先遍历
            LinkedList<File> deque = new LinkedList<File>();

            for (String path : config.paths)
            {
                deque.add(new File(path));
            }

            FileFilter filter = createFilter();

            // FIFO order means shallower folders are finished first: if root /a holds sub/ and
            // x.apk, x.apk is collected before sub is listed.
            while (!deque.isEmpty() && !isCancelled())
            {
                File dir = deque.removeFirst();

                // The filter also sees directories, so a directory it rejects is never descended
                // into; listFiles returns null for a path that is not a readable directory, and
                // that path is skipped.
                File[] files = dir.listFiles(filter);

                if (files == null)
                {
                    continue;
                }

                for (File file : files)
                {
                    if (isCancelled())
                    {
                        break;
                    }

                    if (file.isDirectory())
                    {
                        deque.add(file);
                    }
                    else
                    {
                        T entry = createEntry();
                        if (fillFileInfo(file, entry))
                        {
                            items.add(entry);
                        }
                    }
                }
            }
        }
        finally
        {
            // Reset in finally so an exception during the walk does not leave later calls
            // returning empty lists.
            busyFlag.setBoolean(false);
        }

        return items;
    }

    abstract FileFilter createFilter();

    abstract T createEntry();

    @Override
    public final int getCount()
    {
        List<T> items = getItems();

        return items != null ? items.size() : 0;
    }

    /**
     * 填充通有信息
     */
    private static boolean fillFileInfo(File file, FileEntry entry)
    {
        // Any throwable while reading File metadata makes this return false, and getItems then
        // drops the entry; dateModified keeps File.lastModified's milliseconds.
        try
        {
            entry.path = file.getAbsolutePath();
            entry.name = file.getName();
            entry.title = FileUtils.fileNameWithoutExtension(entry.path);
            entry.mimeType = FileUtils.mimeType(entry.path);
            entry.dateModified = file.lastModified();
            entry.size = file.length();
            return true;
        }
        catch (Throwable t)
        {
            t.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }
        return false;
    }

    private boolean isCancelled()
    {
        if (Build.VERSION.SDK_INT >= 16)
        {
            if (cancelSignal != null)
            {
                return cancelSignal.isCanceled();
            }
        }
        return false;
    }
}
