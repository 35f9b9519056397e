/*
 * Turns a text string into a QR code Bitmap of the requested size. ZXing's Encoder builds the
 * symbol with UTF-8 text and error correction level H, and QRCodeWriter.renderResult places it
 * into a BitMatrix with a 4-module quiet zone. Each matrix cell is then copied into an ARGB pixel
 * array that fills the Bitmap; null or empty text and encoder failures give null.
 */
package com.ai.vshare.qr.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码编码工具类
 */
public final class QrBitmapEncoder {
    /**
     * @param str    要把转换成图片的文字
     * @param width  生成图片的宽
     * @param height 生成图片的高
     * @return 二维码Bitmap
     */
    public static Bitmap encodeBitmap(String str, int width, int height) {
        // Null and empty input both return null before any encoding work, so callers must handle a
        // null Bitmap.
        if (str == null || "".equals(str)) {
            return null;
        }

        try {
            // 根据编码的提示（编码方式与纠错等级），编码生成需要bit矩阵
            Map<EncodeHintType, Object> options = new HashMap<EncodeHintType, Object>();
            options.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 纠错等级
            options.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BarcodeFormat format = BarcodeFormat.QR_CODE;

            if (str.isEmpty()) {
                throw new IllegalArgumentException("Found empty contents");
            }

            if (format != BarcodeFormat.QR_CODE) {
                throw new IllegalArgumentException(
                        "Can only encode QR_CODE, but got " + format);
            }

            // Only negative sizes are rejected here; this IllegalArgumentException is not caught
            // by the WriterException handler below and reaches the caller.
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException(
                        "Requested dimensions are too small: " + width + 'x' +
                                height);
            }

            // L is only the fallback; the options map above always carries H, so H is what the
            // encoder receives.
            ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
            ErrorCorrectionLevel requestedECLevel = (ErrorCorrectionLevel) options.get(EncodeHintType.ERROR_CORRECTION);
            if (requestedECLevel != null) {
                errorCorrectionLevel = requestedECLevel;
            }
            // 边框大小，未设置时为 4
            Integer margin = (Integer) options.get(EncodeHintType.MARGIN);
            // No MARGIN hint is put in the map, so the quiet zone is always 4 modules.
            int quietZone = margin != null ? margin.intValue() : 4;

            BitMatrix result = QRCodeWriter.renderResult(
                    Encoder.encode(str, errorCorrectionLevel, options), width, height, quietZone);

            // C. 根据 基本放入matrix 中的比特矩阵，使用Bitmap 生成与矩阵等宽高的图片，矩阵中的1==>黑色，0==>白色
            int pixels[] = new int[width * height];
            // 两个for循环 制造出一个二维码
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // 将要输出的文字转换成bit矩阵，由matrix类保存，逻辑判断 需要填充的地方为true
                    if (result.get(x, y)) {
                        // Row-major indexing: for width 300, cell (x=2, y=1) lands at pixels[302];
                        // set cells become opaque black and the rest opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }
            // RGB_565 has no alpha channel, which loses nothing since every pixel written above is
            // opaque.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }

    }
}
