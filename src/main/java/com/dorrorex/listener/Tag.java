package com.dorrorex.listener;

/**
 * 标注接口
 */
public interface Tag {
}
