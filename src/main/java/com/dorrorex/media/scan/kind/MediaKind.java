/*
 * Marker interface with no members, implemented by DefaultMediaKind.
 */
package com.dorrorex.media.scan.kind;

public interface MediaKind {
}
