/*
 * Builds a folder's thumbnail by drawing a preview of its first child inside a shared folder-frame
 * bitmap. run passes the decoded result to showBitmap unless the task was cancelled. decodeBitmap
 * derives a cache key and a type from the children and returns a bitmap from BitmapCache or
 * ThumbnailCache when one exists. Otherwise it composes a new bitmap and stores it in both caches.
 * The placeholder icons and the frame are kept in static weak references shared by all tasks and
 * are decoded again after being collected.
 */
package com.ai.vshare.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.share.aio.R;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.thumb.ThumbnailCache;
import com.dorrorex.thumb.ThumbnailTask;
import com.dorrorex.thumb.VideoThumbnailTask;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.MediaStoreHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FolderIconTask extends ThumbnailTask {
    /**
     * These bitmaps are shared by every task and can be reclaimed once no one else holds them.
     * decodeBitmap and getPlaceholderBitmap reload an icon when get() returns null.
     */
    private static WeakReference<Bitmap> unknownIconRef;
    private static WeakReference<Bitmap> musicIconRef;
    private static WeakReference<Bitmap> videoIconRef;
    private static WeakReference<Bitmap> apkIconRef;
    private static WeakReference<Bitmap> folderBackgroundRef;
    private static WeakReference<Bitmap> photoIconRef;
    private static WeakReference<Bitmap> txtIconRef;

    /**
     * Built lazily, once per task, by getDisplayOptions.
     */
    private DisplayImageOptions displayOptions;
    /**
     * The folder whose children decide which icon is drawn. It is set once in the constructor.
     */
    private TransportBean item;

    public FolderIconTask(TransportBean transportBean, ImageView imageView, String str) {
        super(imageView, str);
        item = transportBean;
    }

    @Override
    public final void run() {
        // A task cancelled before it starts does no decoding at all.
        if (cancelled) {
            return;
        }
        // Any exception from decoding or showing ends the task with nothing shown.
        try {
            showBitmap(decodeBitmap());
        } catch (Exception e) {
        }
    }

    @Override
    public final Bitmap decodeBitmap() {
        int type;
        String firstChildPath;
        ArrayList arrayList = (ArrayList) item.children;
        String cacheKey;
        // Follows the same key rule as getCacheKey. Missing or empty children use the category's
        // default key and type, and a folder-like first child uses its own type's default key. Any
        // other first child keys the icon by its path, for example
        // folder_icon_cache_key_/sdcard/a.mp3.
        if (arrayList == null || arrayList.size() <= 0) {
            cacheKey = getDefaultKey(item.categoryId);
            type = item.categoryId;
            firstChildPath = null;
        } else {
            type = ((TransportBean) arrayList.get(0)).fileType;
            if (isFolderType(type)) {
                cacheKey = getDefaultKey(type);
                firstChildPath = null;
            } else {
                firstChildPath = ((TransportBean) arrayList.get(0)).filePath;
                cacheKey = "folder_icon_cache_key_".concat(String.valueOf(firstChildPath));
            }
        }
        // Lookups run in order: the memory cache by key, then the thumbnail store by the key's
        // hashCode as a string. A hit in the store is copied into memory before it is returned.
        Bitmap bitmap = BitmapCache.get(cacheKey);
        if (bitmap != null) {
            return bitmap;
        }
        Bitmap loadCachedThumbnail = ThumbnailCache.loadCachedThumbnail(String.valueOf(cacheKey.hashCode()));
        if (loadCachedThumbnail != null) {
            BitmapCache.put(cacheKey, loadCachedThumbnail);
            return loadCachedThumbnail;
        }
        // The frame sets the output size. A new ARGB_8888 bitmap of the same size is drawn on, so
        // the shared frame bitmap itself is not changed.
        if (folderBackgroundRef == null || folderBackgroundRef.get() == null) {
            folderBackgroundRef = new WeakReference<>(BitmapFactory.decodeResource(VShareApplication.getContext().getResources(), R.drawable.ic_folder_bg));
        }
        Bitmap bitmap2 = folderBackgroundRef.get();
        Bitmap createBitmap = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        switch (type) {
            case 1:
                // Type 1 only comes from categoryId or a first child, since isFolderType never
                // matches 1. The default key means there was no first file to preview.
                if ("default_key_audio_folder".equals(cacheKey) || item.children == null || item.children.size() == 0) {
                    bitmap = getPlaceholderBitmap(type);
                } else {
                    TransportBean transportBean = (TransportBean) item.children.get(0);
                    // A DocGroupBean child is used as it is. Any other child is looked up by file
                    // path through MediaStoreHelper, and the result's groupCount is passed to
                    // getAlbumArtPath.
                    DocGroupBean findAudioByPath = transportBean instanceof DocGroupBean ? (DocGroupBean) transportBean : MediaStoreHelper.findAudioByPath(VShareApplication.getContext(), transportBean.filePath);
                    String albumArtPath = BitmapUtils.getAlbumArtPath(VShareApplication.getContext(), findAudioByPath.groupCount);
                    bitmap = BitmapCache.get(transportBean.filePath);
                    // Album art is decoded only when nothing is cached under the child's path and
                    // the art file exists on disk.
                    if (bitmap == null && albumArtPath != null && new File(albumArtPath).exists()) {
                        // Make sure the shared image loader is set up before decoding the album art
                        ImageLoader.ImageLoaderHolder.getInstance();
                        Context context = VShareApplication.getContext();
                        String uri = "file://".concat(String.valueOf(albumArtPath));
                        DisplayImageOptions options = getDisplayOptions();
                        ImageLoader.initLoader(context);
                        String fileUri = !uri.startsWith("file://") ? "file://".concat(String.valueOf(uri)) : uri;
                        // The decode is synchronous and at full size, because no target ImageSize
                        // is given.
                        bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(fileUri, (ImageSize) null, options);
                    }
                    if (bitmap == null) {
                        bitmap = getPlaceholderBitmap(type);
                    }
                }
                break;
            case 2:
                if ("default_key_video_folder".equals(cacheKey) || item.children == null || item.children.size() == 0) {
                    bitmap = getPlaceholderBitmap(type);
                } else {
                    TransportBean transportBean2 = (TransportBean) item.children.get(0);
                    VShareApplication.getContext();
                    // The video frame is decoded from the first child. If that fails, the music
                    // icon is not used; the null check below falls back to the video placeholder.
                    bitmap = VideoThumbnailTask.decodeVideoThumbnail(transportBean2, null);
                    if (bitmap == null) {
                        bitmap = getPlaceholderBitmap(type);
                    }
                }
                break;
            case 5:
                if ("default_key_photo_folder".equals(cacheKey)) {
                    bitmap = getPlaceholderBitmap(type);
                } else if (item.children == null || item.children.size() == 0) {
                    bitmap = getPlaceholderBitmap(type);
                } else {
                    bitmap = BitmapCache.get(firstChildPath);
                    if (bitmap == null) {
                        // Photos are decoded synchronously, requesting a 41dp by 41dp size.
                        // Because the options use power-of-two subsampling, the decoded size only
                        // approximates that request.
                        bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file://".concat(String.valueOf(firstChildPath)), new ImageSize(CommonUtils.dpToPx(41.0f), CommonUtils.dpToPx(41.0f)), getDisplayOptions());
                    }
                    if (bitmap == null) {
                        bitmap = getPlaceholderBitmap(type);
                    }
                }
                break;
            // Types 0, 3, 6, 8 and any other value not handled above always get a placeholder,
            // never a preview.
            default:
                bitmap = getPlaceholderBitmap(type);
                break;
        }
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        // The preview is scaled into the frame, inset by 3dp on the left, 4dp on top, 4dp on the
        // right and 5dp at the bottom. With 2 px per dp, a 100x100 frame gives the rect (6, 8, 92,
        // 90).
        canvas.drawBitmap(bitmap, null, new Rect(CommonUtils.dpToPx(3.0f), CommonUtils.dpToPx(4.0f), bitmap2.getWidth() - CommonUtils.dpToPx(4.0f), bitmap2.getHeight() - CommonUtils.dpToPx(5.0f)), paint);
        // The frame is drawn after the preview so its outline sits on top.
        canvas.drawBitmap(bitmap2, null, new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()), paint);
        // The composite is stored the same two ways it is looked up: under the key in memory, and
        // under the key's hashCode string in the thumbnail store.
        BitmapCache.put(cacheKey, createBitmap);
        ThumbnailCache.saveThumbnailAsync(createBitmap, String.valueOf(cacheKey.hashCode()));
        return createBitmap;
    }

    private static Bitmap getPlaceholderBitmap(int type) {
        // Reuse the cached icon, decoding it again until it is available
        while (true) {
            WeakReference<Bitmap> ref;
            // Type 1 maps to the music icon, 2 to video, 3 to text, 5 to photo and 6 to apk. Every
            // other value maps to the unknown icon.
            switch (type) {
                case 1:
                    ref = musicIconRef;
                    break;
                case 2:
                    ref = videoIconRef;
                    break;
                case 3:
                    ref = txtIconRef;
                    break;
                case 5:
                    ref = photoIconRef;
                    break;
                case 6:
                    ref = apkIconRef;
                    break;
                default:
                    ref = unknownIconRef;
                    break;
            }
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
            // After decoding, the loop reads the reference again. The new bitmap is held only
            // weakly, so if it is collected in between, the loop decodes it once more.
            switch (type) {
                case 1:
                    musicIconRef = new WeakReference<>(BitmapFactory.decodeResource(VShareApplication.getContext().getResources(), R.drawable.ic_music));
                    break;
                case 2:
                    videoIconRef = new WeakReference<>(BitmapFactory.decodeResource(VShareApplication.getContext().getResources(), R.drawable.ic_video));
                    break;
                case 3:
                    txtIconRef = new WeakReference<>(BitmapFactory.decodeResource(VShareApplication.getContext().getResources(), R.drawable.ic_txt));
                    break;
                case 5:
                    photoIconRef = new WeakReference<>(BitmapFactory.decodeResource(VShareApplication.getContext().getResources(), R.drawable.ic_photo));
                    break;
                case 6:
                    apkIconRef = new WeakReference<>(BitmapFactory.decodeResource(VShareApplication.getContext().getResources(), R.drawable.ic_apk));
                    break;
                default:
                    unknownIconRef = new WeakReference<>(BitmapFactory.decodeResource(VShareApplication.getContext().getResources(), R.drawable.ic_unknown));
                    break;
            }
        }
    }

    /**
     * Turns on memory caching, power-of-two subsampling and EXIF orientation. RGB_565 uses 2 bytes
     * per pixel instead of the 4 bytes of ARGB_8888.
     */
    private DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            DisplayImageOptions.Builder configured = builder.bitmapConfig(Bitmap.Config.RGB_565);
            configured.considerExifParams(true);
            displayOptions = configured.build();
        }
        return displayOptions;
    }

    /**
     * Key that callers use to find a folder's icon. No children give the category's default key,
     * and a folder-type first child gives that child's type default key. Otherwise the prefix is
     * followed by the first child's path.
     */
    public static String getCacheKey(TransportBean transportBean) {
        int i = transportBean.categoryId;
        if (transportBean.children == null || transportBean.children.size() <= 0) {
            return getDefaultKey(i);
        }
        if (isFolderType(((TransportBean) transportBean.children.get(0)).fileType)) {
            return getDefaultKey(((TransportBean) transportBean.children.get(0)).fileType);
        }
        // String.valueOf in decodeBitmap and concatenation here both turn a null path into "null",
        // so the two key builders agree.
        return "folder_icon_cache_key_" + ((TransportBean) transportBean.children.get(0)).filePath;
    }

    /**
     * Every empty folder of one type maps to the same key, so those folders share a single cached
     * icon.
     */
    private static String getDefaultKey(int i) {
        switch (i) {
            case 1:
                return "default_key_audio_folder";
            case 2:
                return "default_key_video_folder";
            case 3:
                return "default_key_text_folder";
            case 5:
                return "default_key_photo_folder";
            case 6:
                return "default_key_apk_folder";
            default:
                return "default_key_unknown_folder";
        }
    }

    private static boolean isFolderType(int i) {
        // Types 0, 3, 8 and 6 are keyed by type rather than by the first child's path, so all
        // folders whose first child has one of these types share one icon.
        return i == 0 || i == 3 || i == 8 || i == 6;
    }
}
