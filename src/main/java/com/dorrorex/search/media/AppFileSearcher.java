/*
 * Queries the package content URI through BaseFileSearcher, keeps only rows with is_system = 0,
 * and adds package and version details to each AppScanItem after the common fields. Name keywords
 * are matched against both versionname and title.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.StringBuilderUtil;
import com.dorrorex.scan.entry.AppScanItem;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public final class AppFileSearcher extends BaseFileSearcher<AppScanItem>
{
    private static String TAG = "AppFileSearcher";

    public AppFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaUris.PackageUris.get();
    }

    @Override
    final AppScanItem createEntry()
    {
        return new AppScanItem();
    }


    @Override
    final boolean accept(Cursor cursor, AppScanItem entry)
    {
        return fillAppInfo(cursor, entry);
    }

    /**
     * 应用的扩展信息
     */
    private boolean fillAppInfo(Cursor cursor, AppScanItem entry)
    {
        // Missing columns read as null or 0 through the base getters; a throwable during these
        // reads makes accept false, so the row is dropped from getItems.
        try
        {
            // 应用包名
            entry.packageName = getString(cursor, "package");
            // 版本名字
            entry.versionName = getString(cursor, "versionname");
            // 版本号
            entry.versionCode = getLong(cursor, "versioncode");
            // 第一次安装时间
            entry.dateFirstInstall = getLong(cursor, "date_firstinstall");
            // 上次更新时间
            entry.dateLastUpdate = getLong(cursor, "date_lastupdate");
            // 是否为系统应用
            entry.isSystem = getLong(cursor, "is_system");

            return true;
        }
        catch (Throwable t)
        {
            t.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }

        return false;
    }

    @Override
    protected final String[] projection()
    {
        // With two fields, each name keyword adds two LIKE placeholders, and buildSelectionArgs
        // adds the escaped keyword twice, so the counts stay aligned.
        return new String[]{
                "versionname",
                MediaStore.MediaColumns.TITLE
        };
    }

    @Override
    protected final String selection()
    {
        // The base selection comes first and the system-app test is ANDed after it; the added
        // clause has no placeholder, so the base argument list still lines up.
        String oldWhere = super.selection();

        StringBuilder where = new StringBuilder();

        if (oldWhere != null)
        {
            StringBuilderUtil.appendGroup(where, oldWhere, "AND");
        }

        StringBuilderUtil.appendGroup(where, "is_system = 0 ", "AND");

        return where.toString();
    }
}
