/*
 * Declares a final ImageMarker implementation that adds no members of its own.
 */
package com.ai.vshare.listener;

import com.dorrorex.image.ImageMarker;

public final class NoOpListener implements ImageMarker {
}
