/*
 * Implements the empty MediaKind marker and adds no state or behavior.
 */
package com.dorrorex.media.scan.kind.impl;

import com.dorrorex.media.scan.kind.MediaKind;

public final class DefaultMediaKind implements MediaKind {
}
