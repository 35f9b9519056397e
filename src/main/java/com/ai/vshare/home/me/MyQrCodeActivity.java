/*
 * Shows a QR code on a screen with a title bar: onCreate encodes a fixed text into a square bitmap
 * of 200 dp per side and puts it in the layout named by getContentLayoutId. getPageId and
 * getCategory give the base class its page tags.
 */
package com.ai.vshare.home.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ai.vshare.base.TitleBarActivity;
import com.ai.vshare.qr.encode.QrBitmapEncoder;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public class MyQrCodeActivity extends TitleBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_qr_code);
        ImageView qrView = (ImageView) findViewById(R.id.iv_qr);
        // Width and height are converted from dp, so the code keeps the same physical size across
        // screen densities.
        Bitmap bitmap = QrBitmapEncoder.encodeBitmap("qr",
                CommonUtils.dpToPx(200.0f), CommonUtils.dpToPx(200.0f));
        qrView.setImageBitmap(bitmap);
    }

    @Override
    public final String getPageId() {
        return "q";
    }

    @Override
    public final String getCategory() {
        return "me";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_my_qr;
    }
}
