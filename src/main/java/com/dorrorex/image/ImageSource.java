package com.dorrorex.image;

/**
 * 图片加载源
 */
public interface ImageSource {

}
