/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.ai.vshare.contract;

public interface EmptyMarker {
}
