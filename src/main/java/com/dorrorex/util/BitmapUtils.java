/*
 * Static Bitmap helpers: decode files or byte arrays with power-of-two subsampling, scale or fit
 * bitmaps with a Matrix, encode to PNG bytes or Base64 text, and look up an album's art path in
 * MediaStore. Both decoders share calculateInSampleSize, which needs the image bounds from a
 * bounds-only decode before the real decode runs. Several helpers return null on failure instead
 * of throwing.
 */
package com.dorrorex.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 此类提供BitMap编解码和处理相关的方法
 * 
 *
 */
public final class BitmapUtils {

    /**
     * 缩放位图
     * 
     * @param path 文件路径
     * @param targetWidth 期望宽度
     * @param targetHeight 期望高度
     * @return 缩放后的位图
     */
    public static Bitmap decodeFileScaled(String path, int targetWidth, int targetHeight, int pre_rotate_angle) {
        if (!FileUtils.fileExists(path))
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling happens only when both targets are positive; otherwise the file decodes at
        // full size.
        if (targetWidth > 0 && targetHeight > 0) {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills outWidth and outHeight without
            // allocating pixels.
            BitmapFactory.decodeFile(path, options);
            int inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
            // 计算出最接近目标分辨率的整数倍缩放因子inSampleSize
            options.inSampleSize = inSampleSize;
            // 正式解码
            options.inJustDecodeBounds = false;
        }

        // RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm != null && pre_rotate_angle > 0) {
            Matrix m = new Matrix();
            m.postRotate(pre_rotate_angle);
            // createBitmap returns a new rotated bitmap; an angle of zero or below skips rotation.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        return bm;
    }

    /**
     * Doubles the factor while both halved sides, divided by it, still exceed the request, and
     * stops once either one would fall to the request or below. Example: 4000x3000 with request
     * 1000x750 gives halves 2000x1500; at 1 both exceed, so it becomes 2; at 2, 1500/2=750 is not
     * above 750, so the result is 2 and the decode is 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 缩放Bitmap到指定大小
     * 
     * @param src 源Bitmap
     * @param newWidth 目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
        if (null == src) {
            return null;
        }

        int width = src.getWidth(); // 得到图片的宽，高
        int height = src.getHeight();
        Matrix matrix = new Matrix();// 取得想要缩放的matrix参数
        // Separate x and y factors, so the aspect ratio changes unless the new size keeps it.
        matrix.postScale(newWidth / (float) width, newHeight / (float) height);
        Bitmap newBm = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        return newBm;
    }

    /**
     * 缩放图片
     * 
     * @param src 源图片
     * @param maxW 期望的最大宽度
     * @param maxH 期望的最大高度
     * @return 缩放后的图片 如果图片宽高均不大于期望值则不进行缩放
     */
    public static Bitmap fitBitmap(Bitmap src, int maxW, int maxH) {
        if (null == src) {
            return null;
        } else if (maxW <= 0 || maxH <= 0) {
            // Non-positive bounds mean no limit, so the same source object comes back.
            return src;
        }

        if (src.getWidth() <= maxW && src.getHeight() <= maxH) {
            return src;
        }

        Matrix m = new Matrix();
        float cx, cy;
        // The float casts avoid integer division, which would give 0 for any shrink.
        cx = (float) maxW / (float) src.getWidth();
        cy = (float) maxH / (float) src.getHeight();
        // One factor is applied to both axes, so the aspect ratio is kept; the smaller one keeps
        // both sides within the bounds.
        float c = Math.min(cx, cy);
        m.postScale(c, c);
        Bitmap bm = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        return bm;
    }

    /**
     * Bitmap转byte[]
     * 
     * @param src 要转换的Bitmap
     * @return Bitmap对应的png编码byte[]
     */
    public static byte[] toPngBytes(Bitmap src) {
        byte[] imageBytes = null;
        ByteArrayOutputStream outputStream = null;
        try {

            outputStream = new ByteArrayOutputStream();
            final Bitmap.CompressFormat pngCompressorFormat = Bitmap.CompressFormat.PNG;
            // PNG is lossless, so the quality value 100 does not affect the output.
            src.compress(pngCompressorFormat, 100, outputStream);
            imageBytes = outputStream.toByteArray();
            return imageBytes;
        } catch (Exception e) {
            // ignore
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return null;
    }

    public static String toBase64Png(Bitmap src) {
        try {
            byte[] bitmapBytes = toPngBytes(src);
            if (null == bitmapBytes) {
                // A failed encode gives an empty string, while an exception gives null.
                return "";
            } else {
                return new String(Base64.encode(bitmapBytes, Base64.DEFAULT));
            }
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    public static Bitmap decodeBytes(int w, int h, byte[] dataArray) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (w > 0 && h > 0) {
            options.inJustDecodeBounds = true;
            // dataArray has to be non-null, since its length is read here and in the decode below.
            BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length, options);
            options.inSampleSize = calculateInSampleSize(options, w, h);
            options.inJustDecodeBounds = false;
        }
        Bitmap bm = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length, options);
        return bm;
    }

    public static String getAlbumArtPath(Context context, int album_id) {
        // An album id of 0 returns null without running a query.
        if (context == null || album_id == 0) {
            return null;
        }
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(album_id)).build();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"album_art"}, null, null, null);
            // Only the first row's album_art column is read; a missing row or an exception both
            // lead to null.
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
