package com.dorrorex.image;

import android.widget.ImageView;

/**
 * 设置图片的接口
 */
public interface ImageSetter {

    /**
     * 设置图片
     */
    void setImage(ImageView imageView, String source);
}
