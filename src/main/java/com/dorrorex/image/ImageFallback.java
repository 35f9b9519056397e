/*
 * Empty interface that declares no methods for implementers.
 */
package com.dorrorex.image;

public interface ImageFallback {
}
