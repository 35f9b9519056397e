package com.dorrorex.storage.parser;

import android.database.Cursor;

/**
 * Stateful: parse binds the parser to one file, and the getters answer for that file until the
 * next parse.
 */
public abstract interface MediaAttributes {

    /**
     * 解析文件属性.
     *
     * @param path   文件路径
     * @param cursor 媒体库cursor
     * @return true: 解析成功, false: 解析失败
     */
    boolean parse(String path, Cursor cursor);

    /**
     * 根据字段名获取文件属性值.
     *
     * @param name 字段名
     * @return 属性值
     */
    String getString(String name);

    /**
     * 根据字段名获取文件属性值.
     *
     * @param name 字段名
     * @return 属性值
     */
    long getLong(String name);

    /**
     * 根据字段名获取文件属性值.
     *
     * @param name 字段名
     * @return 属性值
     */
    float getFloat(String name);

    /**
     * 根据字段名获取文件属性值.
     *
     * @param name 字段名
     * @return 属性值
     */
    byte[] getBytes(String name);

    /**
     * 判断对应属性是否存在.
     *
     * @param name 属性名
     * @return true: 存在, false: 不存在
     */
    boolean hasAttribute(String name);

}
