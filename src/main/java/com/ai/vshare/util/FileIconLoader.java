/*
 * Shows the right icon or thumbnail for a transfer item in an ImageView, choosing the source by
 * the item's fileType. show() tags the view with the item's cache key and uses a live bitmap from
 * BitmapCache if there is one. Otherwise it sets a fixed drawable or starts background work on
 * ThreadPools. Each background loader posts back to the main thread and applies its result only if
 * the view's image_id tag still equals the key it started with, so a view reused for another item
 * never gets a stale image. Several loaders also store what they show in BitmapCache so later
 * calls can skip the work.
 */
package com.ai.vshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ai.vshare.icon.FolderIconTask;
import com.ai.vshare.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.share.aio.R;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.callback.ResultCallback;
import com.dorrorex.thumb.FileThumbnailTask;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.thumb.ThumbnailCache;
import com.dorrorex.thumb.VideoThumbnailTask;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;

/**
 * Loads file icons and thumbnails into image views, backed by a bitmap cache.
 */
public final class FileIconLoader {

    /**
     * Loads a package icon off the main thread, preferring a stored thumbnail, and falls back to
     * the stock package drawable when neither source yields a bitmap.
     */
    private static void loadApkIcon(final Context context, final TransportBean item, final ImageView view) {
        // Clears the old image at once so a reused view does not show the previous item's icon
        // while the worker runs.
        view.setImageDrawable(null);
        ThreadPools.execute(new Runnable() {
            public final void run() {
                // Tries the thumbnail cache keyed by the item's hashId first and extracts the icon
                // from the package file only on a miss.
                Bitmap drawableToBitmap = ThumbnailCache.loadCachedThumbnail(String.valueOf(item.hashId));
                if (drawableToBitmap == null) {
                    drawableToBitmap = FileUtils.loadApkIcon(context, item.filePath);
                }
                final Bitmap bitmap = drawableToBitmap;
                ThreadPools.postToMain(new Runnable() {
                    public final void run() {
                        String path = item.getFilePath();
                        // show() set the tag to cacheKeyOf(item), which for non-folder items is
                        // this same path. A mismatch means the view now belongs to another item,
                        // so the result is dropped and nothing is cached.
                        if (StringUtils.contentEquals(path, (String) view.getTag(R.id.image_id))) {
                            if (bitmap != null) {
                                BitmapCache.put(path, bitmap);
                                view.setImageBitmap(bitmap);
                            } else {
                                view.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_apk));
                            }
                            view.invalidate();
                        }
                    }
                });
            }
        });
    }

    /**
     * Tells show() whether it must redo work. It returns true when the view has no drawable or no
     * image_id tag, or when its String tag differs from this item's key. A tag of another type
     * returns false, as does a tag equal to the key, so an item already on the view is left alone
     * unless show() is called with reload set.
     */
    private static boolean needsReload(ImageView view, TransportBean item) {
        String cacheKey = cacheKeyOf(item);
        if (view.getDrawable() == null) {
            return true;
        }
        if (view.getTag(R.id.image_id) == null) {
            return true;
        }
        if (!(view.getTag(R.id.image_id) instanceof String) || 
            StringUtils.contentEquals(cacheKey, (String) view.getTag(R.id.image_id))) {
            return false;
        }
        return true;
    }

    /**
     * Folder items (fileType 4) take their key from FolderIconTask. Every other type is keyed by
     * its file path, which is also what the loaders compare against the view tag.
     */
    static String cacheKeyOf(TransportBean item) {
        return item.fileType == 4 ? FolderIconTask.getCacheKey(item) : item.getFilePath();
    }

    private static void loadFileThumb(final ImageView view, final TransportBean item, final ResultCallback<Bitmap> callback) {
        view.setImageDrawable(null);
        ThreadPools.execute(new FileThumbnailTask(view, item) {
            @Override
            public final void showBitmap(final Bitmap bitmap) {
                ThreadPools.postToMain(new Runnable() {
                    public final void run() {
                        if (StringUtils.contentEquals(tag, (String) imageView.getTag(R.id.image_id))) {
                            if (bitmap == null) {
                                // Display options are fetched and the wrapper's initLoader is run
                                // with the application context before the library singleton is
                                // taken and used.
                                DisplayImageOptions options = ImageLoader.ImageLoaderHolder.getInstance().getDisplayOptions();
                                ImageLoader.ImageLoaderHolder.getInstance();
                                ImageLoader.initLoader(AppContext.appContext);
                                com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                                // Cancels any earlier display request bound to this view so an
                                // older load cannot finish after this one.
                                loader.cancelDisplayTask(new ImageViewAware(view));
                                // Both setters of the view wrapper are overridden so the library
                                // writes its result only while the view's tag is unchanged, and
                                // stores it in BitmapCache under the item's key.
                                loader.displayImage("file://" + item.filePath, new ImageViewAware(view) {
                                    @Override
                                    public final void setImageBitmapInto(Bitmap loadedImage, View view) {
                                        if (tag.equals(imageView.getTag(R.id.image_id))) {
                                            super.setImageBitmapInto(loadedImage, view);
                                            BitmapCache.put(cacheKeyOf(item), loadedImage);
                                        }
                                    }

                                    @Override
                                    public final void setImageDrawableInto(Drawable drawable, View view) {
                                        if (StringUtils.contentEquals(tag, (String) imageView.getTag(R.id.image_id))) {
                                            super.setImageDrawableInto(drawable, view);
                                            imageView.invalidate();
                                            // Only a BitmapDrawable exposes a bitmap to cache;
                                            // other drawables are shown but not cached.
                                            if (drawable instanceof BitmapDrawable) {
                                                BitmapCache.put(cacheKeyOf(item), ((BitmapDrawable) drawable).getBitmap());
                                            }
                                        }
                                    }
                                }, options, new SimpleImageLoadingListener() {
                                    @Override
                                    public final void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                                    }

                                    @Override
                                    public final void onLoadingFailed(String imageUri, View failedView, FailReason failReason) {
                                        // Failure reaches the callback only for the item the view
                                        // still shows and only when a callback was given.
                                        if (StringUtils.contentEquals(tag, (String) imageView.getTag(R.id.image_id)) && callback != null) {
                                            callback.onResult(null);
                                        }
                                    }
                                });
                                return;
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs a VideoThumbnailTask. While the tag still matches, it reports the task's bitmap to the
     * callback, null included, before showing it.
     */
    private static void loadVideoThumb(final ImageView view, final TransportBean item, final ResultCallback<Bitmap> callback) {
        view.setImageDrawable(null);
        ThreadPools.execute(new VideoThumbnailTask(view, item) {
            @Override
            public final void showBitmap(final Bitmap bitmap) {
                ThreadPools.postToMain(new Runnable() {
                    public final void run() {
                        if (StringUtils.contentEquals(tag, (String) imageView.getTag(R.id.image_id))) {
                            if (callback != null) {
                                callback.onResult(bitmap);
                            }
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.invalidate();
                                return;
                            }
                            // With no thumbnail, the stock video icon is shown and its bitmap is
                            // cached under the item's key. The next show() for this item then
                            // returns from the cache instead of rerunning the task.
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) view.getResources().getDrawable(R.drawable.ic_video);
                            imageView.setImageDrawable(bitmapDrawable);
                            BitmapCache.put(cacheKeyOf(item), bitmapDrawable.getBitmap());
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up album art using the item's groupCount and decodes it scaled to the view's current
     * width and height. The decoded bitmap is cached under the file path from the worker thread,
     * even if the view has since moved on. Unlike the other loaders, it leaves the current
     * drawable in place while loading, and it falls back to the music icon when there is no art
     * file or decoding fails.
     */
    private static void loadMusicCover(final ImageView view, final DocGroupBean item) {
        ThreadPools.execute(new Runnable() {
            public final void run() {
                String artworkQuick = BitmapUtils.getAlbumArtPath(view.getContext(), item.groupCount);
                Bitmap bitmap = null;
                if (artworkQuick != null && new File(artworkQuick).exists()) {
                    bitmap = BitmapUtils.decodeFileScaled(artworkQuick, view.getWidth(), view.getHeight(), 0);
                    if (bitmap != null) {
                        BitmapCache.put(item.getFilePath(), bitmap);
                    }
                }
                final Bitmap cover = bitmap;
                ThreadPools.postToMain(new Runnable() {
                    public final void run() {
                        if (StringUtils.contentEquals(item.getFilePath(), (String) view.getTag(R.id.image_id))) {
                            if (cover != null) {
                                view.setImageBitmap(cover);
                            } else {
                                view.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.ic_music));
                            }
                            view.invalidate();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns without doing anything when needsReload finds the view already showing this item and
     * reload is false. The tag is written before any async work starts, because every loader
     * checks it on completion.
     */
    public static void show(ImageView view, TransportBean item, ResultCallback<Bitmap> callback, boolean reload) {
        if (needsReload(view, item) || reload) {
            String cacheKey = cacheKeyOf(item);
            view.setTag(R.id.image_id, cacheKey);
            Bitmap bitmap = BitmapCache.get(cacheKey);
            if (bitmap != null) {
                // A recycled bitmap cannot be drawn, so its entry is evicted and the item is
                // loaded afresh below.
                if (bitmap.isRecycled()) {
                    BitmapCache.remove(cacheKey);
                } else {
                    view.setImageBitmap(bitmap);
                    return;
                }
            }
            // fileType picks the source. 1 gives a music cover for a DocGroupBean and the music
            // icon otherwise, 2 a video thumbnail, 3 the text icon, 4 a folder icon task, 5 a file
            // thumbnail, 6 a package icon, 13 a fixed settings icon, and anything else the unknown
            // icon. Only types 2 and 5 use callback.
            switch (item.fileType) {
                case 1:
                    if (item instanceof DocGroupBean) {
                        loadMusicCover(view, (DocGroupBean) item);
                        return;
                    } else {
                        view.setImageDrawable(AppContext.appContext.getResources().getDrawable(R.drawable.ic_music));
                        return;
                    }
                case 2:
                    loadVideoThumb(view, item, callback);
                    return;
                case 3:
                    view.setImageDrawable(AppContext.appContext.getResources().getDrawable(R.drawable.ic_txt));
                    return;
                case 4:
                    // FolderIconTask gets the same cache key that was just written to the tag.
                    ThreadPools.execute(new FolderIconTask(item, view, cacheKey));
                    return;
                case 5:
                    loadFileThumb(view, item, callback);
                    return;
                case 6:
                    loadApkIcon(AppContext.appContext, item, view);
                    return;
                case 13:
                    view.setImageDrawable(AppContext.appContext.getResources().getDrawable(R.drawable.icon_phone_clone_settings));
                    return;
                default:
                    view.setImageDrawable(AppContext.appContext.getResources().getDrawable(R.drawable.ic_unknown));
                    return;
            }
        }
    }
}
