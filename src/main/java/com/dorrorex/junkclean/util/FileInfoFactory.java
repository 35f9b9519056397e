/*
 * Converts scanned FileEntry objects into TransportBean subclasses for display, and also holds a
 * few package and permission checks. createInfo is the single entry point: it fills a missing name
 * from the path, then dispatches on the entry's runtime type to a builder that copies the shared
 * fields plus type-specific ones. Each builder routes the size through resolveSize, which falls
 * back to the on-disk length when the recorded size is out of range. The usage-access and user-app
 * helpers are independent of the conversion path.
 */
package com.dorrorex.junkclean.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.FileTransportBean;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.entry.ApkScanEntry;
import com.dorrorex.scan.entry.AppScanItem;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.scan.entry.MediaScanEntry;
import com.dorrorex.scan.entry.PackageScanEntry;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;

import java.io.File;

/**
 * FileEntry转为各种Bean类
 */
public final class FileInfoFactory {

    /**
     * 判断系统是否提供使用情况访问权限的设置页面
     * @return true if the settings activity can be resolved
     */
    public static boolean isUsageSettingsAvailable(Context mContxt) {
        PackageManager packageManager = mContxt.getPackageManager();
        final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This only asks the PackageManager whether some activity handles the usage-access
        // settings action; nothing is launched.
        return intent.resolveActivity(packageManager) != null;
    }
    /**
     * 使用系统API判断使用情况权限是否开启
     * @return true if permission is granted
     */
    public static boolean hasUsageStatsPermission(Context context) {
        // Below Lollipop the method returns false without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                // If the app's own package name cannot be found, permission is reported as not
                // granted.
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            boolean granted = false;
            if (appOpsManager != null) {
                appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid,
                        applicationInfo.packageName);
                // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED or
                // MODE_ERRORED all give false, as does a null AppOpsManager.
                granted = (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName)
                        == AppOpsManager.MODE_ALLOWED);
            }
            if (granted) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static TransportBean createInfo(FileEntry fileEntry) {
        // The entry's name is changed in place when empty; for example, path "/sdcard/a/b.mp3"
        // gives the name "b.mp3".
        if (TextUtils.isEmpty(fileEntry.name)) {
            fileEntry.name = new File(fileEntry.path).getName();
        }
        // The instanceof checks run in order and the first match wins, so a class matching several
        // of them gets the earlier builder. Any other entry gets the base bean. The AppScanItem
        // branch may return null, so callers must handle null.
        if (fileEntry instanceof ApkScanEntry) {
            return createApkInfo(fileEntry);
        }
        if (fileEntry instanceof MediaScanEntry) {
            return createMediaInfo(fileEntry);
        }
        if (fileEntry instanceof AppScanItem) {
            return createGenericInfo(fileEntry);
        }
        if (fileEntry instanceof PackageScanEntry) {
            return createPackageInfo(fileEntry);
        }
        return createBaseInfo(fileEntry);

    }

    /**
     * Base bean for entries of no listed subtype; its fileType comes from the path's category
     * rather than from a fixed code.
     */
    private static TransportBean createBaseInfo(FileEntry fileEntry) {
        TransportBean result = new TransportBean();
        result.nameKey = fileEntry.name;
        result.filePath = fileEntry.path;
        result.fileSize = resolveSize(fileEntry.size, fileEntry.path);
        result.fileSizeText = FileUtils.formatSize(result.fileSize);
        result.fileType = FileUtils.getCategoryType(result.filePath);
        result.timestamp = fileEntry.dateModified;
        return result;
    }

    /**
     * Recorded sizes below zero, or at or above 0x40000000 (1,073,741,824), are replaced by the
     * on-disk length. For example, -1 and 2,000,000,000 both trigger a file read, while 2048 is
     * returned unchanged.
     */
    private static long resolveSize(long size, String path) {
        if (size < 0L || size >= 0x40000000L) {
            return fileSize(path);
        }
        return size;
    }

    /**
     * 路径为空或文件不存在时返回0
     */
    private static long fileSize(String path) {
        // An empty or null path yields 0, as does a path whose file does not exist.
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        if (new File(path).exists()) {
            return new File(path).length();
        }
        return 0L;
    }

    /**
     * Package entries reuse duration as modifyTime and primaryId as status. groupKey comes from
     * FileUtils.getFileSuffix, and salt is the name of the containing directory; for example,
     * "/sdcard/x/y.zip" gives salt "x".
     */
    private static TransportBean createPackageInfo(FileEntry fileEntry) {
        FileTransportBean fileTransportBean = new FileTransportBean();
        fileTransportBean.filePath = fileEntry.path;
        fileTransportBean.nameKey = fileEntry.name;
        fileTransportBean.groupKey = FileUtils.getFileSuffix(fileTransportBean.filePath, false);
        fileTransportBean.fileSize = resolveSize(fileEntry.size, fileEntry.path);
        fileTransportBean.fileSizeText = FileUtils.formatSize(fileTransportBean.fileSize);
        fileTransportBean.modifyTime = ((PackageScanEntry) fileEntry).duration;
        fileTransportBean.fileType = 2;
        fileTransportBean.status = ((PackageScanEntry) fileEntry).primaryId;
        fileTransportBean.salt = new File(fileTransportBean.filePath).getParentFile().getName();
        return fileTransportBean;
    }

    private static TransportBean createGenericInfo(FileEntry fileEntry) {
        final AppBean result = new AppBean();
        // Falls back to reading details from the file itself when the title, version name or
        // modification time is missing. If FileUtils.fillFileInfo fails, the method returns null,
        // which DuplicateFinder.buildItems skips.
        if (TextUtils.isEmpty(fileEntry.title) || !(fileEntry instanceof AppScanItem)
                || TextUtils.isEmpty(((AppScanItem)fileEntry).versionName)
                || fileEntry.dateModified == 0L) {
            final File file = new File(fileEntry.path);
            if (FileUtils.fillFileInfo(file, result)) {
                return result;
            } else {
                return null;
            }
        }
        result.nameKey = fileEntry.name;
        //去掉名称中的不换行空格
        result.nameKey = result.nameKey.replace("\u00A0","");
        result.filePath = fileEntry.path;
        result.fileSize = resolveSize(fileEntry.size, fileEntry.path);
        result.fileSizeText = FileUtils.formatSize(result.fileSize);
        result.packageName = ((AppScanItem)fileEntry).packageName;
        // fileSize2 takes the first-install time (the PC page shows it as installTime).
        result.fileSize2 = ((AppScanItem)fileEntry).dateFirstInstall;
        result.fileType = 6;
        result.versionName = ((AppScanItem)fileEntry).versionName;
        result.timestamp = fileEntry.dateModified;
        return result;
    }

    /**
     * Media entries keep duration in modifyTime, title and artist in titleA and titleB, the album
     * id in groupCount, the album in subtitle, and the parent directory name in titleC.
     */
    private static DocGroupBean createMediaInfo(FileEntry fileEntry) {
        DocGroupBean docGroupBean = new DocGroupBean();
        docGroupBean.filePath = fileEntry.path;
        docGroupBean.nameKey = fileEntry.name;
        docGroupBean.groupKey = FileUtils.getFileSuffix(docGroupBean.filePath, false);
        docGroupBean.fileSize = resolveSize(fileEntry.size, fileEntry.path);
        docGroupBean.fileSizeText = FileUtils.formatSize(docGroupBean.fileSize);
        MediaScanEntry mediaScanEntry = (MediaScanEntry) fileEntry;
        docGroupBean.modifyTime = mediaScanEntry.duration;
        docGroupBean.fileType = 1;
        docGroupBean.titleA = mediaScanEntry.title;
        docGroupBean.titleB = mediaScanEntry.artist;
        docGroupBean.groupCount = mediaScanEntry.albumId;
        docGroupBean.titleC = new File(docGroupBean.filePath).getParentFile().getName();
        docGroupBean.subtitle = mediaScanEntry.album;
        return docGroupBean;
    }

    /**
     * APK entries carry picCount and picFlag over from ApkScanEntry unchanged, with a fixed
     * fileType code.
     */
    private static PicCategoryBean createApkInfo(FileEntry fileEntry) {
        PicCategoryBean entry = new PicCategoryBean();
        entry.nameKey = fileEntry.name;
        entry.timestamp = fileEntry.dateModified;
        entry.fileType = 5;
        entry.filePath = fileEntry.path;
        entry.fileSize = resolveSize(fileEntry.size, fileEntry.path);
        entry.fileSizeText = FileUtils.formatSize(entry.fileSize);
        entry.picCount = ((ApkScanEntry) fileEntry).picCount;
        entry.picFlag = ((ApkScanEntry) fileEntry).picFlag;
        return entry;

    }

    /**
     * 是否是用户应用
     */
    public static boolean isUserInstalled(ApplicationInfo applicationInfo) {
        // Three checks run in order: a sourceDir under the system root directory, then the custom
        // seinfo test, then FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP. Any hit returns false, so only
        // apps passing all three count as user-installed.
        if (applicationInfo.sourceDir.startsWith(Environment.getRootDirectory().getAbsolutePath())) {
            //通过文件夹筛选一次
            return false;
        }
        if (hasCustomSeinfo(applicationInfo)) {
            return false;
        }
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return false;
        }
        return true;
    }

    /**
     * 魅族机型上seinfo不为default的应用不视为用户应用
     */
    private static boolean hasCustomSeinfo(final ApplicationInfo appInfo) {
        // The seinfo check applies only when Build.MANUFACTURER equals the literal, ignoring case;
        // on any other device the method returns false.
        if ("meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            // The field is read by name through CommonUtils. A null result is treated like
            // "default" and gives false, while any other value unequal to "default" gives true.
            Object ret = CommonUtils.getFieldValueSafe(appInfo, "seinfo");
            if (ret != null) {
                if (!"default".equals(ret)) {
                    return true;
                }
            }
        }
        return false;
    }
}
