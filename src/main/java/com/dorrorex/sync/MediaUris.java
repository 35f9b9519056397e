package com.dorrorex.sync;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Table URIs of the app's own file_store provider (ContentResolverHolder), one per media type,
 * each with its default file extensions.
 */
public final class MediaUris {

    public static final String AUTHORITY = "com.share.aio.filestore";

    static Uri tableUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    public static final class AudioUris {
        public static final Uri URI = tableUri("fs_audio");
        public static final List<String> uri = Arrays.asList(".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".amr", ".wma", ".mid");

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }

    public static final class VideoUris {
        public static final Uri URI = tableUri("fs_video");
        public static final List<String> uri = Arrays.asList(".mp4", ".3gp", ".mkv", ".avi", ".mov", ".flv", ".wmv", ".rmvb", ".webm", ".m4v", ".ts");

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }

    public static final class ImageUris {
        public static final Uri URI = tableUri("fs_image");
        public static final List<String> uri = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }

    public static final class PackageUris {
        public static final Uri URI = tableUri("fs_app");
        public static final List<String> uri = Arrays.asList(".apk");

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }

    public static final class ArchiveUris {
        public static final Uri URI = tableUri("fs_archive");
        public static final List<String> uri = Arrays.asList(".zip", ".rar", ".7z", ".tar", ".gz");

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }

    public static final class DocumentUris {
        public static final Uri URI = tableUri("fs_document");
        public static final List<String> uri = Arrays.asList(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt");

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }

    public static final class TextUris {
        public static final Uri URI = tableUri("fs_webpage");
        public static final List<String> uri = Arrays.asList(".html", ".htm", ".mht", ".mhtml");

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }

    public static final class FileUris {
        public static final Uri URI = tableUri("fs_file");
        /**
         * Hidden files and folders are left out by default.
         */
        public static final List<String> scanUris = Arrays.asList("/.");
        public static final Collection<String> uris = scanUris;
        public static final List<String> secondaryUri = scanUris;

        public static Uri getUri() {
            return URI;
        }

        public static Uri get() {
            return URI;
        }
    }
}
