/*
 * Renders text as a square QR code bitmap. ZXing encodes the content into a bit matrix of the
 * requested side length. Each set module becomes one pixel of the chosen colour in an ARGB_8888
 * bitmap, and every other pixel is left transparent.
 */
package com.lannezo.huiduteacher.myclass.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
    /**
     * Convenience form with black modules; any WriterException from encoding passes straight to
     * the caller.
     */
    public static Bitmap createQrBitmap(String content, int widthAndHeight)
            throws WriterException {
        return createQrBitmap(content, widthAndHeight, Color.BLACK);
    }

    public static Bitmap createQrBitmap(String content, int widthAndHeight,
                                        int color) throws WriterException {
        // 配置参数
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded. Level H keeps the code readable
        // with roughly 30% of it damaged, at the cost of a denser matrix.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 容错级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // 生成矩阵
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight,
                widthAndHeight, hints);
        // Row-major buffer where index = y * side + x, so for side 200 module (3, 2) lands at 2 *
        // 200 + 3 = 403. Entries never written stay 0, which ARGB_8888 reads as fully transparent,
        // so the background is see-through rather than white.
        int[] pixels = new int[widthAndHeight * widthAndHeight];
        // 下面这里按照二维码的算法，逐个生成二维码的图片，
        // 两个for循环是图片横列扫描的结果
        for (int y = 0; y < widthAndHeight; y++) {
            for (int x = 0; x < widthAndHeight; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * widthAndHeight + x] = color;
                }
            }
        }
        // 生成二维码图片的格式，使用ARGB_8888
        Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight,
                widthAndHeight);
        return bitmap;
    }
}
