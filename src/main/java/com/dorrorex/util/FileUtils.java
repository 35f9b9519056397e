/*
 * Static helpers for a file-sharing app. They map file names to MIME strings and numeric category
 * codes, format byte counts and durations for display, delete, copy, rename, zip and unzip files,
 * and read APK metadata through PackageManager into the bean objects used by file lists. A second
 * group reads and rewrites the comment field of a ZIP end-of-central-directory record so a "UMT:"
 * tag can travel inside an APK; writeApkExtra, readApkExtra and readShareText share the same
 * offset arithmetic. The static mimeTypeMap is filled once when the class loads and is read by
 * getMimeType and getCategoryType, both through getDotExtension, so its keys must stay lowercase
 * with a leading dot. Several helpers rely on AppContext.appContext being set before they run.
 */
package com.dorrorex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;

import com.share.data.storage.ExternalStorage;
import com.dorrorex.apk.zip.ZipEndLocator;
import com.dorrorex.apk.zip.ZipEndRecord;
import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

    /**
     * Lookup table keyed by lowercase extension including the leading dot, such as ".mp4".
     * getCategoryType classifies by the prefix of the value, so the "text/" and "archive/" values
     * here act as category tags as well as type strings, and changing a prefix moves that
     * extension into another category.
     */
    private static Map<String, String> mimeTypeMap;
    /**
     * Set by getFileUri after it first replaces the StrictMode VM policy on API 24 and above, so
     * the replacement happens once per process. It is public and unsynchronized, so any code may
     * read or reset it.
     */
    public static boolean vmPolicyApplied;

    static {
        // Written only in this initializer; after class loading, every method only reads the map.
        mimeTypeMap = new HashMap<>();
        // The APK value is compared by exact string in getApkPackageName, while getCategoryType
        // tests APK names before it consults this map.
        mimeTypeMap.put(".apk", "application/vnd.android.package-archive");

        mimeTypeMap.put(".3gp", "video/3gpp");
        mimeTypeMap.put(".3gpp", "video/3gpp");

        mimeTypeMap.put(".avi", "video/x-msvideo");
        mimeTypeMap.put(".asf", "video/x-ms-asf");
        mimeTypeMap.put(".asx", "video/x-ms-asf");
        mimeTypeMap.put(".fvi", "video/isivideo");
        mimeTypeMap.put(".flv", "video/x-msvideo");
        mimeTypeMap.put(".lsf", "video/x-ms-asf");
        mimeTypeMap.put(".lsx", "video/x-ms-asf");
        mimeTypeMap.put(".m4u", "video/vnd.mpegurl");
        mimeTypeMap.put(".m4v", "video/x-m4v");
        mimeTypeMap.put(".mov", "video/quicktime");
        mimeTypeMap.put(".mp4", "video/mp4");
        mimeTypeMap.put(".mpe", "video/mpeg");
        mimeTypeMap.put(".mpeg", "video/mpeg");
        mimeTypeMap.put(".mpg", "video/mpeg");
        mimeTypeMap.put(".mpg4", "video/mp4");
        mimeTypeMap.put(".mng", "video/x-mng");
        mimeTypeMap.put(".movie", "video/x-sgi-movie");
        mimeTypeMap.put(".pvx", "video/x-pv-pvx");
        mimeTypeMap.put(".qt", "video/quicktime");

        mimeTypeMap.put(".rv", "video/vnd.rn-realvideo");
        mimeTypeMap.put(".rmvb", "video/x-pn-realvideo");
        mimeTypeMap.put(".rm", "video/x-pn-realvideo");

        mimeTypeMap.put(".letv", "video/letv");

        mimeTypeMap.put(".vdo", "video/vdo");
        mimeTypeMap.put(".viv", "video/vivo");
        mimeTypeMap.put(".vivo", "video/vivo");

        mimeTypeMap.put(".wm", "video/x-ms-wm");
        mimeTypeMap.put(".wmv", "video/x-ms-wmv");
        mimeTypeMap.put(".wmx", "video/x-ms-wmx");
        mimeTypeMap.put(".wv", "video/wavelet");
        mimeTypeMap.put(".wvx", "video/x-ms-wvx");

        mimeTypeMap.put(".mkv", "video/mkv");
        mimeTypeMap.put(".webm", "video/webm");
        mimeTypeMap.put(".vob", "video/vob");
        mimeTypeMap.put(".m4r", "video/m4r");
        // Playlist extensions such as .m3u are listed under video here, so getCategoryType gives
        // them the video code.
        mimeTypeMap.put(".m3u", "video/x-mpegurl");

        mimeTypeMap.put(".aac", "audio/x-mpeg");
        mimeTypeMap.put(".amr", "audio/x-mpeg");
        mimeTypeMap.put(".aif", "audio/x-aiff");
        mimeTypeMap.put(".aifc", "audio/x-aiff");
        mimeTypeMap.put(".aiff", "audio/x-aiff");
        mimeTypeMap.put(".als", "audio/X-Alpha5");
        mimeTypeMap.put(".au", "audio/basic");
        mimeTypeMap.put(".awb", "audio/amr-wb");

        mimeTypeMap.put(".es", "audio/echospeech");
        mimeTypeMap.put(".esl", "audio/echospeech");

        mimeTypeMap.put(".imy", "audio/melody");
        mimeTypeMap.put(".it", "audio/x-mod");
        mimeTypeMap.put(".itz", "audio/x-mod");
        mimeTypeMap.put(".ape", "audio/ape");

        mimeTypeMap.put(".flac", "audio/flac");

        mimeTypeMap.put(".m15", "audio/x-mod");
        mimeTypeMap.put(".m3url", "audio/x-mpegurl");
        mimeTypeMap.put(".ma1", "audio/ma1");
        mimeTypeMap.put(".ma2", "audio/ma2");
        mimeTypeMap.put(".ma3", "audio/ma3");
        mimeTypeMap.put(".ma5", "audio/ma5");
        mimeTypeMap.put(".mdz", "audio/x-mod");
        mimeTypeMap.put(".mid", "audio/midi");
        mimeTypeMap.put(".midi", "audio/midi");
        mimeTypeMap.put(".m4a", "audio/mp4a-latm");
        mimeTypeMap.put(".m4b", "audio/mp4a-latm");
        mimeTypeMap.put(".m4p", "audio/mp4a-latm");
        mimeTypeMap.put(".mp2", "audio/x-mpeg");
        mimeTypeMap.put(".mp3", "audio/x-mpeg");
        mimeTypeMap.put(".mpga", "audio/mpeg");
        mimeTypeMap.put(".mio", "audio/x-mio");
        mimeTypeMap.put(".mod", "audio/x-mod");

        mimeTypeMap.put(".nsnd", "audio/nsnd");

        mimeTypeMap.put(".ogg", "audio/ogg");
        mimeTypeMap.put(".pac", "audio/x-pac");
        mimeTypeMap.put(".pae", "audio/x-epac");
        mimeTypeMap.put(".qcp", "audio/vnd.qcelp");

        mimeTypeMap.put(".ra", "audio/x-pn-realaudio");
        mimeTypeMap.put(".ram", "audio/x-pn-realaudio");
        mimeTypeMap.put(".rmf", "audio/x-rmf");
        mimeTypeMap.put(".rmm", "audio/x-pn-realaudio");
        mimeTypeMap.put(".rpm", "audio/x-pn-realaudio-plugin");
        mimeTypeMap.put(".s3m", "audio/x-mod");
        mimeTypeMap.put(".s3z", "audio/x-mod");
        mimeTypeMap.put(".smd", "audio/x-smd");
        mimeTypeMap.put(".smz", "audio/x-smd");
        mimeTypeMap.put(".snd", "audio/basic");
        mimeTypeMap.put(".vox", "audio/voxware");
        mimeTypeMap.put(".vqe", "audio/x-twinvq-plugin");
        mimeTypeMap.put(".vqf", "audio/x-twinvq");
        mimeTypeMap.put(".vql", "audio/x-twinvq");
        mimeTypeMap.put(".stm", "audio/x-mod");
        mimeTypeMap.put(".vib", "audio/vib");
        mimeTypeMap.put(".tsi", "audio/tsplayer");
        mimeTypeMap.put(".ult", "audio/x-mod");
        mimeTypeMap.put(".wav", "audio/x-wav");
        mimeTypeMap.put(".wma", "audio/x-ms-wma");
        mimeTypeMap.put(".wax", "audio/x-ms-wax");
        mimeTypeMap.put(".xm", "audio/x-mod");
        mimeTypeMap.put(".xmz", "audio/x-mod");

        mimeTypeMap.put(".bmp", "image/bmp");
        mimeTypeMap.put(".cal", "image/x-cals");
        mimeTypeMap.put(".cod", "image/cis-cod");
        mimeTypeMap.put(".dcx", "image/x-dcx");
        mimeTypeMap.put(".eri", "image/x-eri");
        mimeTypeMap.put(".fh4", "image/x-freehand");
        mimeTypeMap.put(".fh5", "image/x-freehand");
        mimeTypeMap.put(".fhc", "image/x-freehand");
        mimeTypeMap.put(".fif", "image/fif");
        mimeTypeMap.put(".fpx", "image/x-fpx");
        mimeTypeMap.put(".gif", "image/gif");
        mimeTypeMap.put(".ief", "image/ief");
        mimeTypeMap.put(".ifm", "image/gif");
        mimeTypeMap.put(".ifs", "image/ifs");
        mimeTypeMap.put(".j2k", "image/j2k");
        mimeTypeMap.put(".jpe", "image/jpeg");
        mimeTypeMap.put(".jpz", "image/jpeg");
        mimeTypeMap.put(".jpeg", "image/jpeg");
        mimeTypeMap.put(".jpg", "image/jpeg");
        mimeTypeMap.put(".mil", "image/x-cals");
        mimeTypeMap.put(".xbm", "image/x-xbitmap");
        mimeTypeMap.put(".nbmp", "image/nbmp");
        mimeTypeMap.put(".nokia-op-logo", "image/vnd.nok-oplogo-color");
        mimeTypeMap.put(".pbm", "image/x-portable-bitmap");
        mimeTypeMap.put(".pcx", "image/x-pcx");
        mimeTypeMap.put(".pda", "image/x-pda");
        mimeTypeMap.put(".pgm", "image/x-portable-graymap");
        mimeTypeMap.put(".pict", "image/x-pict");
        mimeTypeMap.put(".png", "image/png");
        mimeTypeMap.put(".pnm", "image/x-portable-anymap");
        mimeTypeMap.put(".pnz", "image/png");
        mimeTypeMap.put(".ppm", "image/x-portable-pixmap");
        mimeTypeMap.put(".qti", "image/x-quicktime");
        mimeTypeMap.put(".qtif", "image/x-quicktime");
        mimeTypeMap.put(".ras", "image/x-cmu-raster");
        mimeTypeMap.put(".rf", "image/vnd.rn-realflash");
        mimeTypeMap.put(".rgb", "image/x-rgb");
        mimeTypeMap.put(".rp", "image/vnd.rn-realpix");
        mimeTypeMap.put(".si6", "image/si6");
        mimeTypeMap.put(".si7", "image/vnd.stiwap.sis");
        mimeTypeMap.put(".si9", "image/vnd.lgtwap.sis");
        mimeTypeMap.put(".svf", "image/vnd");
        mimeTypeMap.put(".svg", "image/svg-xml");
        mimeTypeMap.put(".svh", "image/svh");
        mimeTypeMap.put(".tif", "image/tiff");
        mimeTypeMap.put(".tiff", "image/tiff");
        mimeTypeMap.put(".toy", "image/toy");
        mimeTypeMap.put(".wbmp", "image/vnd.wap.wbmp");
        mimeTypeMap.put(".wi", "image/wavelet");
        mimeTypeMap.put(".xpm", "image/x-xpixmap");
        mimeTypeMap.put(".xwd", "image/x-xwindowdump");
        mimeTypeMap.put(".wpng", "image/x-up-wpng");

        mimeTypeMap.put(".asc", "text/plain");
        mimeTypeMap.put(".c", "text/plain");
        mimeTypeMap.put(".conf", "text/plain");
        mimeTypeMap.put(".cpp", "text/plain");
        mimeTypeMap.put(".css", "text/css");
        mimeTypeMap.put(".dhtml", "text/html");
        mimeTypeMap.put(".etx", "text/x-setext");
        mimeTypeMap.put(".h", "text/plain");
        mimeTypeMap.put(".hdm", "text/x-hdml");
        mimeTypeMap.put(".hdml", "text/x-hdml");
        mimeTypeMap.put(".htm", "text/html");
        mimeTypeMap.put(".html", "text/html");
        mimeTypeMap.put(".uhtml", "text/uhtml");
        mimeTypeMap.put(".mht", "text/mht");
        mimeTypeMap.put(".xmls", "text/xmls");
        mimeTypeMap.put(".hts", "text/html");
        mimeTypeMap.put(".jad", "text/vnd.sun.j2me.app-descriptor");
        mimeTypeMap.put(".java", "text/plain");
        mimeTypeMap.put(".log", "text/plain");
        mimeTypeMap.put(".mrl", "text/x-mrml");
        mimeTypeMap.put(".mel", "text/x-vmel");
        mimeTypeMap.put(".talk", "text/x-speech");
        mimeTypeMap.put(".prop", "text/plain");
        mimeTypeMap.put(".r3t", "text/vnd.rn-realtext3d");
        mimeTypeMap.put(".rt", "text/vnd.rn-realtext");
        mimeTypeMap.put(".rtx", "text/richtext");
        mimeTypeMap.put(".rc", "text/plain");
        mimeTypeMap.put(".sgm", "text/x-sgml");
        mimeTypeMap.put(".sgml", "text/x-sgml");
        mimeTypeMap.put(".spc", "text/x-speech");
        mimeTypeMap.put(".tsv", "text/tab-separated-values");
        mimeTypeMap.put(".txt", "text/plain");
        mimeTypeMap.put(".vcf", "text/x-vcard");
        mimeTypeMap.put(".xsit", "text/xml");
        mimeTypeMap.put(".xsl", "text/xml");
        // Office and PDF extensions carry "text/" values here, which makes getCategoryType give
        // them the same code as plain text files.
        mimeTypeMap.put(".pdf", "text/pdf");
        mimeTypeMap.put(".plist", "text/plist");
        mimeTypeMap.put(".doc", "text/msword");
        mimeTypeMap.put(".docx", "text/msword");
        mimeTypeMap.put(".xls", "text/vnd.ms-excel");
        mimeTypeMap.put(".xlsx", "text/vnd.ms-excel");

        mimeTypeMap.put(".ppt", "text/vnd.ms-powerpoint");
        mimeTypeMap.put(".pps", "text/pps");
        mimeTypeMap.put(".pptx", "text/vnd.ms-powerpoint");

        mimeTypeMap.put(".xul", "text/xul");
        mimeTypeMap.put(".wml", "text/vnd.wap.wml");
        mimeTypeMap.put(".wmls", "text/vnd.wap.wmlscript");
        mimeTypeMap.put(".wmlscript", "text/vnd.wap.wmlscript");
        mimeTypeMap.put(".xml", "text/xml");
        mimeTypeMap.put(".ws", "text/vnd.wap.wmlscript");

        // Values under "archive/" let getCategoryType return 14 for these extensions; getMimeType
        // hands the same strings out unchanged.
        mimeTypeMap.put(".rar", "archive/rar");
        mimeTypeMap.put(".zip", "archive/zip");
        mimeTypeMap.put(".tar", "archive/tar");
        mimeTypeMap.put(".jar", "archive/jar");
        mimeTypeMap.put(".7z", "archive/7z");
        mimeTypeMap.put(".gz", "archive/gz");
        mimeTypeMap.put(".tgz", "archive/tgz");
        mimeTypeMap.put(".bz", "archive/bz");
        mimeTypeMap.put(".cab", "archive/cab");
        mimeTypeMap.put(".iso", "archive/iso");
        mimeTypeMap.put(".ace", "archive/ace");
        mimeTypeMap.put(".bz2", "archive/bz2");
        mimeTypeMap.put(".z", "archive/z");
        mimeTypeMap.put(".gzip", "archive/gzip");
    }

    public static String getMimeType(final File file) {
        String dotExtension = getDotExtension(file.getName());
        String s = mimeTypeMap.get(dotExtension);
        return s == null ? "*/*" : s;
    }

    /**
     * Takes the text after the last dot, lowercases it and puts one dot in front. A name with no
     * dot, or with the dot as its last character, is kept whole and only gets a dot prefixed.
     * Examples: "a.tar.gz" gives ".gz", "notes" gives ".notes", "file." gives ".file.", and
     * ".bashrc" gives ".bashrc". The caller must pass a non-null name.
     */
    public static String getDotExtension(String s) {
        if (s != null && s.length() > 0) {
            int i = s.lastIndexOf('.');
            if (i >= 0 && i < s.length() - 1) {
                s = s.substring(i + 1);
            }
        }
        // Puts back the dot that the substring above removed; a string that already starts with a
        // dot, such as ".", is left as it is.
        if (!s.startsWith(".")) {
            s = ".".concat(String.valueOf(s));
        }
        return s.toLowerCase();
    }

    /**
     * Same split as getDotExtension, but the result has no leading dot: "Photo.JPG" gives "jpg". A
     * name with no usable dot comes back whole in lowercase, so "Makefile" gives "makefile".
     */
    public static String getExtensionLower(String s) {
        if (s != null && s.length() > 0) {
            int i = s.lastIndexOf('.');
            if (i >= 0 && i < s.length() - 1) {
                s = s.substring(i + 1);
            }
        }
        return s.toLowerCase();
    }

    /**
     * Takes milliseconds and renders hours:minutes:seconds with two-digit fields, dropping the
     * part below one second. Zero shows the dashed placeholder, while any value from 1 to 999 ms
     * shows "00:00:00". Example: 3,725,000 ms is 3725 s, which is 1 hour with 125 s left, then 2
     * minutes and 5 s, giving "01:02:05". Hours are not capped at 24, so 90,000,000 ms gives
     * "25:00:00".
     */
    public static String formatDuration(final long n) {
        String str;
        if (n == 0L) {
            str = "--:--:--";
        } else {
            long n2 = n / 1000L;
            final int n3 = (int) (n2 / 3600L);
            long n4 = n2 - n3 * 3600;
            final int n5 = (int) (n4 / 60L);
            n4 = n4 - n5 * 60;
            str = StringUtils.format("%02d:%02d:%02d", Integer.valueOf(n3), Integer.valueOf(n5), Long.valueOf(n4));
        }
        return str;
    }

    /**
     * Joins the number and unit from formatSizeParts with no space between them. Example:
     * 1,572,864 bytes is divided twice to 1.5 and shown as "1.5MB".
     */
    public static String formatSize(final long n) {
        final String[] formatSizeParts = formatSizeParts(n);
        return formatSizeParts[0] + formatSizeParts[1];
    }

    /**
     * Divides by 1024 until the value drops below 1024, counting the steps to choose a
     * single-letter unit. Precision grows with the unit: whole K, one decimal for M, two for G.
     * Values of 1024^4 or more reach the default branch and come out as the raw byte count with
     * "B". Example: 1,500 bytes is about 1.46 after one step, so it is shown with no decimals and
     * "K".
     */
    public static String formatSizeDecimal(final long n) {
        double n2 = n;
        int n3 = 0;
        while (n2 >= 1024.0) {
            n2 /= 1024.0;
            ++n3;
        }
        String[] formatSizeParts = null;
        switch (n3) {
            case 1:
                formatSizeParts = new String[] {StringUtils.format("%.0f", n2), "K"};
                break;
            case 2:
                formatSizeParts = new String[] {StringUtils.format("%.1f", n2), "M"};
                break;
            case 3:
                formatSizeParts = new String[] {StringUtils.format("%.2f", n2), "G"};
                break;
            default:
                formatSizeParts = new String[] {String.valueOf(n), "B"};
                break;
        }
        return formatSizeParts[0] + formatSizeParts[1];
    }

    /**
     * Uses the same unit loop as formatSizeDecimal, but every unit is printed with no decimals.
     * Example: 1,572,864 bytes is 1.5 after two divisions and is printed whole with "M". Values of
     * 1024^4 or more also fall back to raw bytes with "B".
     */
    public static String formatSizeRounded(final long n) {
        double n2 = n;
        int n3 = 0;
        while (n2 >= 1024.0) {
            n2 /= 1024.0;
            ++n3;
        }
        String[] formatSizeParts = null;
        switch (n3) {
            case 1:
                formatSizeParts = new String[] {StringUtils.format("%.0f", n2), "K"};
                break;
            case 2:
                formatSizeParts = new String[] {StringUtils.format("%.0f", n2), "M"};
                break;
            case 3:
                formatSizeParts = new String[] {StringUtils.format("%.0f", n2), "G"};
                break;
            default:
                formatSizeParts = new String[] {String.valueOf(n), "B"};
                break;
        }
        return formatSizeParts[0] + formatSizeParts[1];
    }

    /**
     * Returns the number and the unit as separate strings so callers can style them apart. This
     * variant also knows TB; inputs below 1024, inputs at 1024^5 or more, and negative inputs
     * (which never enter the loop) are all shown as the exact byte count with "B".
     */
    public static String[] formatSizeParts(final long n) {
        double n2 = n;
        int n3 = 0;
        while (n2 >= 1024.0) {
            n2 /= 1024.0;
            ++n3;
        }
        String[] formatSizeParts = null;
        switch (n3) {
            case 1:
                formatSizeParts = new String[] {StringUtils.format("%.0f", n2), "KB"};
                break;
            case 2:
                formatSizeParts = new String[] {StringUtils.format("%.1f", n2), "MB"};
                break;
            case 3:
                formatSizeParts = new String[] {StringUtils.format("%.2f", n2), "GB"};
                break;
            case 4:
                formatSizeParts = new String[] {StringUtils.format("%.2f", n2), "TB"};
                break;
            default:
                formatSizeParts = new String[] {String.valueOf(n), "B"};
                break;
        }
        return formatSizeParts;
    }

    /**
     * Returns the text after the last platform separator, or the whole string when there is none;
     * null stays null. Example: "/sdcard/a/b.apk" gives "b.apk".
     */
    public static String getFileName(String s) {
        if (s == null) {
            s = null;
        } else {
            final int lastIndex = s.lastIndexOf(File.separatorChar);
            if (lastIndex >= 0) {
                s = s.substring(lastIndex + 1);
            }
        }
        return s;
    }

    /**
     * Queues the deletion on the work pool and returns at once, so the caller gets no result.
     * Besides the path itself, it also removes the sibling path with ".tmp" appended.
     */
    public static void deleteFileAsync(final String s) {
        if (s == null) {
            return;
        }
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                deleteRecursive(new File(s));
                deleteRecursive(new File(s + ".tmp"));
            }
        });
    }

    /**
     * Deletes depth first and returns true only if the file or the whole tree was removed; a null
     * or missing file returns false. Each regular file is passed to
     * MediaStoreHelper.removeMediaRecord before it is deleted, while directories are not.
     */
    public static boolean deleteRecursive(final File file) {
        boolean b = false;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                final File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    File[] array;
                    for (int length = (array = listFiles).length, i = 0; i < length; ++i) {
                        // Stops at the first child that cannot be removed: the siblings after it
                        // and the directory itself stay in place, and the method returns false.
                        if (!deleteRecursive(array[i])) {
                            return b;
                        }
                    }
                }
            } else {
                MediaStoreHelper.removeMediaRecord(AppContext.appContext, file);
            }
            // Reached for plain files, and for directories once every child is gone. A directory
            // whose listing came back null still gets a delete attempt, which fails if it is not
            // empty.
            b = file.delete();
        }
        return b;
    }

    /**
     * Works like deleteFileAsync, but blank paths are ignored, no ".tmp" sibling is touched, and
     * any exception thrown during deletion is dropped on the work thread.
     */
    public static void deleteFileQuietlyAsync(final String s) {
        if (StringUtils.isBlank(s)) {
            return;
        }
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                try {
                    deleteRecursive(new File(s));
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Parses an APK file that need not be installed. The application's sourceDir and
     * publicSourceDir are pointed at the file before loadIcon so the icon can be read from this
     * archive's resources. Returns a bitmap of at most 60 dp per side, or null when the archive
     * cannot be parsed, there is no icon, memory runs out, or any other exception occurs.
     */
    public static Bitmap loadApkIcon(final Context context, final String sourceDir) {
        final PackageManager packageManager = context.getPackageManager();
        Bitmap fitBitmap = null;
        final PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(sourceDir, 1);
        if (packageArchiveInfo != null) {
            final ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
            applicationInfo.sourceDir = sourceDir;
            applicationInfo.publicSourceDir = sourceDir;
            try {
                final int pxToPhone = CommonUtils.dpToPx(60.0f);
                final Drawable loadIcon = applicationInfo.loadIcon(packageManager);
                if (loadIcon == null) {
                    return fitBitmap;
                }
                // An icon backed by a bitmap is passed to BitmapUtils.fitBitmap with the 60 dp
                // bounds. Any other drawable is drawn onto a new ARGB canvas below.
                if (loadIcon instanceof BitmapDrawable && ((BitmapDrawable) loadIcon).getBitmap() != null) {
                    return BitmapUtils.fitBitmap(((BitmapDrawable) loadIcon).getBitmap(), pxToPhone, pxToPhone);
                }
                // The canvas takes the icon's intrinsic size capped at 60 dp. A drawable with no
                // intrinsic size reports -1, which makes createBitmap throw, and the method then
                // returns null through the Exception branch.
                final int n = Math.min(pxToPhone, loadIcon.getIntrinsicWidth());
                final int n2 = Math.min(pxToPhone, loadIcon.getIntrinsicHeight());
                final Bitmap bitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                loadIcon.setBounds(0, 0, n, n2);
                loadIcon.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError outOfMemoryError) {
                return fitBitmap;
            } catch (Exception ex) {
                fitBitmap = null;
            }
        }
        return fitBitmap;
    }

    /**
     * Finds the last '.' (char code 46) and returns the text from it onward: with the dot when b
     * is true, without it otherwise. The dot must be neither the first nor the last character, so
     * ".hidden", "draft." and null all give "". Example: "a.tar.gz" gives ".gz" with b true and
     * "gz" with b false.
     */
    public static String getFileSuffix(final String s, final boolean b) {
        String s2;
        if (s == null) {
            s2 = "";
        } else {
            s2 = "";
            final int lastIndex = s.lastIndexOf(46);
            if (lastIndex > 0 && lastIndex != s.length() - 1) {
                int n;
                if (b) {
                    n = lastIndex;
                } else {
                    n = lastIndex + 1;
                }
                s2 = s.substring(n);
            }
        }
        return s2;
    }

    /**
     * Adds the dotted suffix of path s to fileSuffix unless fileSuffix already ends with it; a
     * null s or a directory leaves fileSuffix unchanged. Example: ("report", "/x/data.pdf") gives
     * "report.pdf", and ("report.pdf", "/x/data.pdf") stays as it is. When s has no suffix, the
     * empty string is appended, which changes nothing.
     */
    public static String appendExtension(String fileSuffix, final String s) {
        if (s != null && !new File(s).isDirectory()) {
            final String fileSuffix2 = getFileSuffix(s, true);
            if (!fileSuffix.endsWith(fileSuffix2)) {
                fileSuffix += fileSuffix2;
            }
        }
        return fileSuffix;
    }

    /**
     * Cuts the name at its last '.' unless that dot is the first or last character; null gives "".
     * Example: "song.mp3" gives "song", while ".nomedia" and "draft." are returned as given.
     */
    public static String stripExtension(final String s) {
        String substring = "";
        String substring2;
        if (s == null) {
            substring2 = substring;
        } else {
            final int lastIndex = s.lastIndexOf(46);
            substring2 = s;
            if (lastIndex > 0) {
                substring2 = s;
                if (lastIndex != s.length() - 1) {
                    substring2 = s.substring(0, lastIndex);
                }
            }
        }
        return substring2;
    }

    /**
     * Only parses files whose extension maps to the APK type and that exist. Any failure is caught
     * and gives null, including the NullPointerException that a null PackageInfo for a damaged
     * archive would cause.
     */
    public static String getApkPackageName(final File file) {
        String packageName = null;
        if (getMimeType(file).equals("application/vnd.android.package-archive") && file.exists()) {
            try {
                packageName = AppContext.appContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 1).packageName;
            } catch (Exception ex) {
                packageName = null;
            }
        }
        return packageName;
    }

    /**
     * Asks PackageManager for an installed package by name; NameNotFoundException means it is not
     * installed. A null name gives false, so isApkInstalled can pass a failed getApkPackageName
     * straight through.
     */
    private static boolean isPackageInstalled(final String packageName) {
        final boolean b = false;
        if (packageName == null) {
            return b;
        }
        try {
            AppContext.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return b;
        }
    }

    /**
     * Starts the system application-details screen for package s from the application context.
     * Nothing here catches the exception startActivity throws when no activity can handle the
     * intent.
     */
    public static void openAppSettings(final String s) {
        final Context appContext = AppContext.appContext;
        final Intent intent = new Intent();
        intent.addFlags(268435456);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", s, null));
        appContext.startActivity(intent);
    }

    /**
     * Reads the package name from the archive at path s and checks whether that package is
     * installed; a file that is not an APK, is missing or cannot be parsed gives false.
     */
    public static boolean isApkInstalled(final String s) {
        return isPackageInstalled(getApkPackageName(new File(s)));
    }

    /**
     * Joins the folder TransferManager returns for name s with s itself: folder "/d" and name
     * "a.mp3" give "/d/a.mp3".
     */
    public static String resolveFilePath(final String s) {
        return TransferManager.getInstance().getFilePath(s) + File.separator + s;
    }

    /**
     * Classifies a name by its extension. The APK test comes first, then the prefix of the mapped
     * value picks the code: audio 1, video 2, image 5, text 3, archive 14. Blank names and
     * extensions missing from the map give 0. Example: "clip.MP4" gives ".mp4", then "video/mp4",
     * so 2, which getCategoryFolderName turns into "Videos".
     */
    public static int getCategoryType(final String s) {
        int n = 0;
        if (!StringUtils.isBlank(s)) {
            final String dotExtension = getDotExtension(s);
            // Uses startsWith rather than equals, so any extension that begins with ".apk", such
            // as ".apks", is also given the APK code 6.
            if (dotExtension.startsWith(".apk")) {
                n = 6;
            } else {
                final String se = mimeTypeMap.get(dotExtension);
                if (se != null) {
                    if (se.startsWith("audio")) {
                        n = 1;
                    } else if (se.startsWith("video")) {
                        n = 2;
                    } else if (se.startsWith("image")) {
                        n = 5;
                    } else if (se.startsWith("text")) {
                        n = 3;
                    } else if (se.startsWith("archive")) {
                        n = 14;
                    }
                }
            }
        }
        return n;
    }

    // Replaces the zip comment of the end-of-central-directory record, padded to the old comment length.
    public static void writeApkExtra(final File file, String concat) throws IOException {
        RandomAccessFile randomAccessFile = null;
        ZipFile zipFile = null;
        try {
            // The ZipFile is opened but never read; its constructor throws when the file is not a
            // readable archive, before any byte is written.
            zipFile = new ZipFile(file);
            randomAccessFile = new RandomAccessFile(file, "rw");
            // ZipEndLocator searches the file for the end-of-central-directory record; null means
            // none was found, and the file is left untouched.
            final ZipEndRecord endRecord = ZipEndLocator.findEndRecord(randomAccessFile);
            if (endRecord == null) {
                return;
            }
            long n = (Long) endRecord.offset;
            final byte[] array = new byte[2];
            // In the ZIP format, offset 20 inside the end record holds the two-byte little-endian
            // length of the comment that follows the record's 22-byte fixed part.
            randomAccessFile.seek(20L + n);
            randomAccessFile.readFully(array);
            // Pads the new text with spaces up to the old comment length, so a shorter tag fully
            // covers the previous one. Example: an old length of 40 and new text of 30 characters
            // add 10 spaces. Text longer than the old comment is written whole and extends the
            // file.
            final int n2 = readLeShort(array) - concat.length();
            if (n2 > 0) {
                for (int i = 0; i < n2; ++i) {
                    concat += " ";
                }
            }
            // Encoded with the platform default charset; readApkExtra reads the bytes back as
            // UTF-8.
            final byte[] bytes = concat.getBytes();
            randomAccessFile.seek(20L + n);
            // The length field is rewritten from the encoded byte count, and the comment bytes
            // then follow it directly at offset 22.
            final short n3 = (short) bytes.length;
            final ByteBuffer allocate = ByteBuffer.allocate(2);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            allocate.putShort(n3);
            ((Buffer) allocate).flip();
            randomAccessFile.write(allocate.array());
            randomAccessFile.write(bytes);
        } finally {
            // Both handles are closed even when an earlier step throws, and close errors are
            // ignored so they cannot replace the original exception.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    // Reads the zip comment of the end-of-central-directory record; only comments starting with "UMT:" are returned.
    public static String readApkExtra(final File file) {
        // A null file gives "" rather than null, so callers such as readShareText can test the
        // result with TextUtils.isEmpty.
        if (file == null) {
            return "";
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            final ZipEndRecord endRecord = ZipEndLocator.findEndRecord(randomAccessFile);
            if (endRecord == null) {
                return "";
            }
            long n = (Long) endRecord.offset;
            final byte[] array = new byte[2];
            randomAccessFile.seek(20L + n);
            randomAccessFile.readFully(array);
            // Reads the comment length from offset 20 of the end record; the comment itself starts
            // right after the 22-byte fixed part.
            final int shortValue = readLeShort(array);
            n += 22L;
            final byte[] array2 = new byte[shortValue];
            randomAccessFile.seek(n);
            randomAccessFile.readFully(array2);
            // Decoding as UTF-8 and trimming also removes the space padding that writeApkExtra
            // adds.
            final String s = new String(array2, "utf-8").trim();
            // Only comments with the "UMT:" prefix count as a tag; any other comment gives "".
            if (s.startsWith("UMT:")) {
                return s;
            }
            return "";
        } catch (Exception ex) {
            return "";
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ex2) {
                }
            }
        }
    }

    /**
     * Combines two bytes in little-endian order, low byte first, into a signed short. Example:
     * bytes 0x28 and 0x00 give 40.
     */
    private static short readLeShort(final byte[] array) {
        final ByteBuffer allocate = ByteBuffer.allocate(2);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put(array[0]);
        allocate.put(array[1]);
        return allocate.getShort(0);
    }

    /**
     * Existence check that treats null as not existing.
     */
    public static boolean fileExists(final String s) {
        return s != null && new File(s).exists();
    }

    /**
     * Returns the absolute path of a hidden ".share_app" folder inside the public Downloads
     * directory, creating it if needed. When the folder is missing and mkdirs fails, a
     * "get_f_error" event is sent through WaLog and "" is returned, so callers must handle an
     * empty path. The returned path has no trailing separator, because File drops it from the
     * string built here.
     */
    public static String getShareDirectory() {
        final String string = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + ".share_app" + File.separator;
        final File file = new File(string);
        if (!file.exists() && !file.mkdirs()) {
            final WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "share";
            builder.action = "get_f_error";
            builder.send();
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletes recursively like deleteRecursive, but with no media-store update and no existence
     * check. It returns false at the first child that cannot be removed, turns any Throwable from
     * delete into false, and gives false for a missing path because File.delete does.
     */
    public static boolean deleteDirectory(final File file) {
        final boolean directory = file.isDirectory();
        final boolean b = false;
        if (directory) {
            final String[] list = file.list();
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; ++i) {
                    if (!deleteDirectory(new File(file, list[i]))) {
                        return b;
                    }
                }
            }
        }
        boolean delete;
        try {
            delete = file.delete();
        } catch (Throwable t) {
            delete = b;
        }
        return delete;
    }

    /**
     * Chains getCategoryType and getCategoryFolderName. Example: "a.png" gives 5 and then
     * "Photos", while "a.pdf" gives 3 and then "Files".
     */
    public static String getCategoryName(final String s) {
        return getCategoryFolderName(getCategoryType(s));
    }

    /**
     * Parses an APK file and copies its label, package name, version name, path, size,
     * modification time and formatted size into appBean. Returns false without touching the bean
     * when the archive cannot be parsed.
     */
    public static boolean fillFileInfo(final File file, final AppBean appBean) {
        final Context appContext = AppContext.appContext;
        final PackageManager packageManager = appContext.getPackageManager();
        final PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 1);
        if (packageArchiveInfo == null) {
            return false;
        }
        final ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
        // The source paths must point at the archive before getApplicationLabel so the label can
        // be read from this archive's resources.
        if (Build.VERSION.SDK_INT >= 8) {
            packageArchiveInfo.applicationInfo.sourceDir = file.getAbsolutePath();
            packageArchiveInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
        }
        appBean.filePath = file.getAbsolutePath();
        appBean.nameKey = packageManager.getApplicationLabel(applicationInfo).toString();
        appBean.nameKey = appBean.nameKey.replace("\u00a0", "");
        // ownerName holds the file name taken from the path, not the app label.
        appBean.ownerName = getFileName(appBean.filePath);
        appBean.fileSize = file.length();
        appBean.timestamp = file.lastModified();
        appBean.fileSizeText = formatSize(appBean.fileSize);
        appBean.packageName = applicationInfo.packageName;
        appBean.versionName = packageArchiveInfo.versionName;
        // 6 is the code getCategoryType gives APK names, which getCategoryFolderName maps to
        // "Apps".
        appBean.fileType = 6;
        return true;
    }

    /**
     * Creates or truncates file2 and copies the whole content with one transferTo call. All four
     * handles are closed quietly whatever happens, while exceptions from opening or copying reach
     * the caller.
     */
    public static void copyFile(final File file, final File file2) throws IOException {
        FileChannel channel2 = null;
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        FileChannel channel = null;
        try {
            fileInputStream = new FileInputStream(file);
            channel = fileInputStream.getChannel();
            fileOutputStream = new FileOutputStream(file2);
            channel2 = fileOutputStream.getChannel();
            channel.transferTo(0L, channel.size(), channel2);
        } finally {
            IoUtils.closeQuietly(channel);
            IoUtils.closeQuietly(channel2);
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Copies the stream into the file in 1444-byte chunks and closes both the input and the
     * output, so the caller must not use inputStream afterwards. A null stream does nothing, and
     * the target file is not even created.
     */
    public static void writeStreamToFile(final InputStream inputStream, final File file) throws IOException {
        FileOutputStream fileOutputStream = null;
        if (inputStream != null) {
            int n = 0;
            try {
                fileOutputStream = new FileOutputStream(file);
                final byte[] array = new byte[1444];
                while (true) {
                    final int read = inputStream.read(array);
                    if (read == -1) {
                        break;
                    }
                    n += read;
                    System.out.println(n);
                    fileOutputStream.write(array, 0, read);
                }
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    /**
     * Skips any path inside the folder from getShareDirectory. Otherwise, for an existing file
     * with a positive caller-supplied size n, it adds an AppBean when fillFileInfo can parse the
     * archive. n comes from the caller and is not the file's length.
     */
    public static void addApkItem(final String s, final long n, final List list) {
        if (s.contains(getShareDirectory() + File.separator)) {
            return;
        }
        final File file = new File(s);
        if (file.exists() && n > 0L) {
            final AppBean appBean = new AppBean();
            if (fillFileInfo(file, appBean)) {
                list.add(appBean);
            }
        }
    }

    /**
     * Builds a PicCategoryBean for an existing file with a positive n. nameKey is the file name
     * without its extension, fileType 5 is the image code from getCategoryType, and picCategoryId
     * is the text StringUtils.formatDate makes from the modification time. rawId is the current
     * time plus a random long, cast to int, so it does not depend on the file and differs between
     * calls.
     */
    public static void addImageItem(final String s, final long n, final List list) {
        final File file = new File(s);
        if (file.exists() && n > 0L) {
            final PicCategoryBean picCategoryBean = new PicCategoryBean();
            picCategoryBean.filePath = file.getAbsolutePath();
            picCategoryBean.rawId = (int)(System.currentTimeMillis() + new Random().nextLong());
            picCategoryBean.nameKey = stripExtension(file.getName());
            picCategoryBean.fileSize = file.length();
            picCategoryBean.fileSizeText = formatSize(picCategoryBean.fileSize);
            picCategoryBean.fileType = 5;
            picCategoryBean.timestamp = file.lastModified();
            picCategoryBean.picCategoryId = StringUtils.formatDate(picCategoryBean.timestamp);
            list.add(picCategoryBean);
        }
    }

    /**
     * Works like the audio and video variants, but fileType comes from getCategoryType on the
     * path, so an unknown extension gives 0.
     */
    public static void addCategoryItem(final String s, final long n, final List list) {
        final File file = new File(s);
        if (file.exists() && n > 0L) {
            final TransportBean transportBean = new TransportBean();
            transportBean.filePath = file.getAbsolutePath();
            transportBean.rawId = (int)(System.currentTimeMillis() + new Random().nextLong());
            transportBean.nameKey = stripExtension(file.getName());
            transportBean.fileSize = file.length();
            transportBean.fileSizeText = formatSize(transportBean.fileSize);
            transportBean.fileType = getCategoryType(s);
            list.add(transportBean);
        }
    }

    /**
     * fileType is fixed at 1 whatever the extension, so the caller decides that the file is audio.
     */
    public static void addAudioItem(final String s, final long n, final List list) {
        final File file = new File(s);
        if (file.exists() && n > 0L) {
            final TransportBean transportBean = new TransportBean();
            transportBean.filePath = file.getAbsolutePath();
            transportBean.rawId = (int)(System.currentTimeMillis() + new Random().nextLong());
            transportBean.nameKey = stripExtension(file.getName());
            transportBean.fileSize = file.length();
            transportBean.fileSizeText = formatSize(transportBean.fileSize);
            transportBean.fileType = 1;
            list.add(transportBean);
        }
    }

    /**
     * fileType is fixed at 2 whatever the extension, so the caller decides that the file is video.
     */
    public static void addVideoItem(final String s, final long n, final List list) {
        final File file = new File(s);
        if (file.exists() && n > 0L) {
            final TransportBean transportBean = new TransportBean();
            transportBean.filePath = file.getAbsolutePath();
            transportBean.rawId = (int)(System.currentTimeMillis() + new Random().nextLong());
            transportBean.nameKey = stripExtension(file.getName());
            transportBean.fileSize = file.length();
            transportBean.fileSizeText = formatSize(transportBean.fileSize);
            transportBean.fileType = 2;
            list.add(transportBean);
        }
    }

    /**
     * Sums the lengths of all regular files under a directory, recursing into subfolders; the
     * folders' own sizes are not counted. A plain file gives its length, a missing path gives 0
     * through File.length, and a directory that cannot be listed counts as 0.
     */
    public static long getFolderSize(final File file) {
        long folderSize;
        if (file.isDirectory()) {
            folderSize = 0L;
            File[] listFiles;
            for (int length = (listFiles = file.listFiles()) == null ? 0 : listFiles.length, i = 0; i < length; ++i) {
                final File file2 = listFiles[i];
                if (file2.isDirectory()) {
                    folderSize += getFolderSize(file2);
                } else {
                    folderSize += file2.length();
                }
            }
        } else {
            folderSize = file.length();
        }
        return folderSize;
    }

    /**
     * Returns s itself when it names an existing directory, otherwise the text before the last
     * separator. Null or empty input is returned as given, and a name with no separator gives "".
     * Examples: "/sdcard/x/a.txt" gives "/sdcard/x", and "/a.txt" gives "" because the separator
     * is at index 0.
     */
    public static String getParentPath(final String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        final File file = new File(s);
        if (file.exists() && file.isDirectory()) {
            return s;
        }
        final int lastIndex = s.lastIndexOf(File.separator);
        String substring;
        if (lastIndex == -1) {
            substring = "";
        } else {
            substring = s.substring(0, lastIndex);
        }
        return substring;
    }

    /**
     * Makes sure the folder that will hold s exists, creating any missing levels. Returns false
     * when getParentPath gives an empty string, as for "a.txt" or "/a.txt", or when mkdirs fails.
     */
    public static boolean ensureParentDir(final String s) {
        final String parentPath = getParentPath(s);
        if (TextUtils.isEmpty(parentPath)) {
            return false;
        }
        final File file = new File(parentPath);
        return (file.exists() && file.isDirectory()) || file.mkdirs();
    }

    /**
     * Moves pathname to s. Any existing file at s is deleted first, and the target's parent
     * folders are created. Returns false if the source is missing, the folders cannot be made,
     * renameTo fails (which File.renameTo may do across file systems), or anything throws. When
     * the rename fails after the delete, the old target is already gone.
     */
    public static boolean renameFile(final String pathname, final String s) {
        boolean b;
        try {
            final File file = new File(pathname);
            if (!file.exists()) {
                b = false;
            } else {
                final File file2 = new File(s);
                if (file2.exists()) {
                    file2.delete();
                }
                b = (ensureParentDir(s) && file.renameTo(file2));
            }
        } catch (Exception ex) {
            b = false;
        }
        return b;
    }

    /**
     * Reads the whole file into memory through IoUtils.readFully, using the file length cast to
     * int as the expected size. Gives null when the file is null, missing or unreadable.
     */
    public static byte[] readFileBytes(final File file) {
        final byte[] array = null;
        byte[] readFully;
        if (file == null || !file.exists()) {
            readFully = array;
        } else {
            FileInputStream fileInputStream = null;
            try {
                try {
                    readFully = IoUtils.readFully(fileInputStream = new FileInputStream(file), (int)file.length(), 1024);
                } catch (Exception ex) {
                    readFully = array;
                    return readFully;
                }
            } finally {
                IoUtils.closeQuietly(fileInputStream);
            }
        }
        return readFully;
    }

    /**
     * Reads the file the same way as readFileBytes, then encodes it with Base64 flags 0, the same
     * flags writeBase64ToFile decodes with. Gives null for a missing file or on any failure.
     */
    public static String readFileBase64(final File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            final byte[] readFully = IoUtils.readFully(fileInputStream, (int)file.length(), 1024);
            return new String(Base64.encode(readFully, 0));
        } catch (Exception ex) {
            return null;
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Decodes the text on a pool thread and writes the bytes to tmp, replacing its content. run is
     * called only after a successful write, on that pool thread, before the stream is closed.
     * Blank input does nothing, and decode or write errors are dropped with no callback.
     */
    public static void writeBase64ToFile(final String tmpval, final File tmp, final Runnable run) {
        if (StringUtils.isBlank(tmpval)) {
            return;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                FileOutputStream fileOutputStream = null;
                try {
                    final byte[] decode = Base64.decode(tmpval, 0);
                    fileOutputStream = new FileOutputStream(tmp);
                    fileOutputStream.write(decode);
                    if (run != null) {
                        run.run();
                    }
                } catch (Exception ex) {
                } finally {
                    IoUtils.closeQuietly(fileOutputStream);
                }
            }
        });
    }

    /**
     * Starts the system uninstall prompt for package s from the application context and returns
     * without waiting for the user's choice.
     */
    public static void uninstallApp(final String s) {
        final Uri fromParts = Uri.fromParts("package", s, null);
        AppContext.appContext.startActivity(new Intent("android.intent.action.DELETE", fromParts).addFlags(268435456));
    }

    /**
     * Extracts every file entry of archive str into folder str2, creating the folder and any
     * parent folders and overwriting files already there. Directory entries are not created on
     * their own; a folder appears only when a file inside it is written. Blank arguments throw
     * before any file is touched.
     */
    public static void unzipFile(String str, String str2) throws Exception {
        if (StringUtils.isBlank(str) || StringUtils.isBlank(str2)) {
            throw new Exception("PARAMETER_IS_NULL");
        }
        // One 16 KB buffer is reused for every entry.
        final byte[] array = new byte[16384];
        final File zipFilePath = new File(str);
        final File tmp = new File(str2);
        // The result of mkdirs is not checked; if it fails, opening the first output file throws.
        if (!tmp.exists() || !tmp.isDirectory()) {
            tmp.mkdirs();
        }
        // Entries resolving outside the target folder are skipped.
        final String targetRoot = tmp.getCanonicalPath() + File.separator;
        BufferedInputStream bufferedInputStream = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            BufferedOutputStream bufferedOutputStream = null;
            while (true) {
                if (!entries.hasMoreElements()) {
                    return;
                }
                final ZipEntry zipEntry = entries.nextElement();
                if (!zipEntry.isDirectory()) {
                    // The entry name is joined as stored in the archive, where ZIP names use '/'.
                    String string = str2 + File.separator + zipEntry.getName();
                    final File outFile = new File(string);
                    // The canonical path resolves ".." segments, so an entry named "../x" lands
                    // outside targetRoot and is not written.
                    if (!outFile.getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    int n;
                    // Takes whichever separator occurs later, so the parent folder is found for
                    // both platform and ZIP-style names; where File.separator is already '/', both
                    // lookups return the same index.
                    if (string.lastIndexOf(File.separator) > string.lastIndexOf("/")) {
                        n = string.lastIndexOf(File.separator);
                    } else {
                        n = string.lastIndexOf("/");
                    }
                    String parentPath;
                    if (n != -1) {
                        parentPath = string.substring(0, n);
                    } else {
                        parentPath = "";
                    }
                    final File parentDir = new File(parentPath);
                    if (!parentDir.exists() || !parentDir.isDirectory()) {
                        parentDir.mkdirs();
                    }
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    try {
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));
                        bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        while (true) {
                            final int read = bufferedInputStream.read(array, 0, 16384);
                            if (read == -1) {
                                break;
                            }
                            bufferedOutputStream.write(array, 0, read);
                        }
                        bufferedOutputStream.flush();
                    } finally {
                        // Each entry's streams are closed before the next entry opens new ones,
                        // and a failed entry still has its streams closed as the exception leaves
                        // the method.
                        IoUtils.closeQuietly(bufferedOutputStream);
                        IoUtils.closeQuietly(bufferedInputStream);
                    }
                }
            }
        } finally {
            // The archive is closed both when the loop returns after the last entry and when an
            // entry fails.
            IoUtils.closeQuietly(zipFile);
        }
    }

    // On API 24+ the VM policy is relaxed once so file:// URIs can be handed to other apps.
    public static Uri getFileUri(File file) {
        // An empty VmPolicy builder turns off every VM policy check for the whole process, not
        // only the one about file URIs.
        if ( Build.VERSION.SDK_INT >= 24 && !vmPolicyApplied) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            vmPolicyApplied = true;
        }
        return Uri.fromFile(file);
    }

    /**
     * Appends three backtick-separated key=value fields to s: vsId from the formatted current
     * time, vsharetime from ExternalStorage, and srcPrd from the channel code of TransferManager's
     * local name. The result uses the same backtick layout as the UMT tags that readShareText
     * compares against.
     */
    public static String appendShareParams(final String s) {
        final String shareTime = ExternalStorage.getShareTime(AppContext.appContext);
        final StringBuilder sb = new StringBuilder();
        sb.append(s);
        sb.append("`vsId=");
        sb.append(CommonUtils.getFormattedNow());
        sb.append("`vsharetime=");
        sb.append(shareTime);
        sb.append("`srcPrd=");
        sb.append(StatCodes.channelCode(TransferManager.getInstance().getLocalName()));
        return sb.toString();
    }

    /**
     * Returns the UMT tag from an APK's ZIP comment. When the tag starts with one of three known
     * prefixes, only that prefix is returned and any fields after it are dropped; any other tag
     * comes back whole, and a missing one as "". Example: a comment that continues a known prefix
     * with "`vsId=..." is returned as the prefix alone.
     */
    public static String readShareText(File file) {
        String str = readApkExtra(file);
        if (!TextUtils.isEmpty(str)) {
            System.out.println("robin :".concat(String.valueOf(str)));
            if (str.startsWith("UMT:click_id=`pub=mlopez@sharetoproduct#vshare_bp`subpub=vshare_bp")) {
                return "UMT:click_id=`pub=mlopez@sharetoproduct#vshare_bp`subpub=vshare_bp";
            }
            if (str.startsWith("UMT:click_id=`pub=mlopez@sharetoproduct#vshare_ap`subpub=vshare_ap")) {
                return "UMT:click_id=`pub=mlopez@sharetoproduct#vshare_ap`subpub=vshare_ap";
            }
            if (str.startsWith("UMT:click_id=`pub=mlopez@sharetoproduct#vshare_uc`subpub=vshare_uc")) {
                return "UMT:click_id=`pub=mlopez@sharetoproduct#vshare_uc`subpub=vshare_uc";
            }
        }
        return str;
    }

    /**
     * Root of primary external storage as a string, with no check that it exists or is mounted.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Writes a ZIP to outputStream. A single file becomes one top-level entry, while a folder's
     * children become top-level entries with the folder's own name left out. Example: folder
     * "pics" holding "a.jpg" and "sub/b.jpg" gives the entries "a.jpg" and "sub/b.jpg". Closing
     * the ZIP stream also closes outputStream, so the caller should not write to it afterwards.
     */
    public static void zipFiles(final File file, final OutputStream outputStream, final ProgressListener progressListener) throws IOException {
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(outputStream);
            if (file.isFile()) {
                addFileToZip(zipOutputStream, file, "", progressListener);
            } else {
                final File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; ++i) {
                        addFileToZip(zipOutputStream, listFiles[i], "", progressListener);
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(zipOutputStream);
        }
    }

    /**
     * s is the entry path of the parent folder; each level adds its own name and "/". Empty
     * folders produce no entry, because only files are written.
     */
    private static void addFileToZip(ZipOutputStream zipOutputStream, final File file, final String s, final ProgressListener progressListener) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            if (!file.isDirectory()) {
                final byte[] array = new byte[4096];
                fileInputStream = new FileInputStream(file);
                zipOutputStream.putNextEntry(new ZipEntry(s + file.getName()));
                while (true) {
                    final int read = fileInputStream.read(array);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(array, 0, read);
                    if (progressListener != null) {
                        // Reports each chunk of at most 4096 bytes, not a running total, so a
                        // listener that needs the total must add the values up.
                        progressListener.onProgress(read);
                    }
                }
                zipOutputStream.closeEntry();
            } else {
                final File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; ++i) {
                        addFileToZip(zipOutputStream, listFiles[i], s + file.getName() + "/", progressListener);
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Codes other than 1, 2, 5 and 6, including 0, 3 and 14 from getCategoryType, give "Files".
     */
    public static String getCategoryFolderName(final int n) {
        switch (n) {
            case 1:
                return "Audios";
            case 2:
                return "Videos";
            case 5:
                return "Photos";
            case 6:
                return "Apps";
            default:
                return "Files";
        }
    }

    /**
     * True only for codes 9, 10, 11 and 13; code 3, which getCategoryType gives text-mapped names,
     * is not among them.
     */
    public static boolean isDocumentCategory(final int n) {
        boolean b = true;
        if (n != 10 && n != 9 && n != 11 && n != 13) {
            b = false;
        }
        return b;
    }

    /**
     * Called by addFileToZip with the size in bytes of the chunk just written, on the thread that
     * runs zipFiles.
     */
    public interface ProgressListener {
        void onProgress(int p0);
    }

}
