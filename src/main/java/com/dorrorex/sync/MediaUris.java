package com.dorrorex.sync;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Table URIs of the app's own file_store provider (ContentResolverHolder), one per media type,
 * and the path parts that scans leave out by default.
 */
public final class MediaUris {

    public static final String AUTHORITY = "com.share.aio.filestore";

    static Uri tableUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    public static final class AudioUris {
        public static final Uri uri = tableUri("fs_audio");

        public static Uri getUri() {
            return uri;
        }

        public static Uri get() {
            return uri;
        }
    }

    public static final class VideoUris {
        public static final Uri uri = tableUri("fs_video");

        public static Uri getUri() {
            return uri;
        }

        public static Uri get() {
            return uri;
        }
    }

    public static final class ImageUris {
        public static final Uri uri = tableUri("fs_image");

        public static Uri getUri() {
            return uri;
        }

        public static Uri get() {
            return uri;
        }
    }

    public static final class PackageUris {
        public static final Uri uri = tableUri("fs_app");

        public static Uri getUri() {
            return uri;
        }

        public static Uri get() {
            return uri;
        }
    }

    public static final class ArchiveUris {
        public static final Uri uri = tableUri("fs_archive");

        public static Uri getUri() {
            return uri;
        }

        public static Uri get() {
            return uri;
        }
    }

    public static final class DocumentUris {
        public static final Uri uri = tableUri("fs_document");

        public static Uri getUri() {
            return uri;
        }

        public static Uri get() {
            return uri;
        }
    }

    public static final class TextUris {
        public static final Uri uri = tableUri("fs_webpage");

        public static Uri getUri() {
            return uri;
        }

        public static Uri get() {
            return uri;
        }
    }

    public static final class FileUris {
        public static final Uri secondaryUri = tableUri("fs_file");
        /**
         * Hidden files and folders are left out by default.
         */
        public static final List<String> scanUris = Arrays.asList("/.");
        public static final Collection<String> uris = scanUris;

        public static Uri getUri() {
            return secondaryUri;
        }

        public static Uri get() {
            return secondaryUri;
        }
    }
}
